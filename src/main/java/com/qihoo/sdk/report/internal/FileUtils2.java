/*
 * Filesystem helpers for the report cache. They choose a base directory on mounted external
 * storage or in the app cache, and copy, append, read, write and delete files by path. The base
 * and report directory paths are computed once and kept in static fields, so later calls reuse the
 * first answer even if storage state changes. getAvailableSpace, and therefore every write,
 * depends on getBaseDir having run. Failures are reported as false or empty results and logged
 * rather than thrown. Reads delete files larger than the configured cache size, and writes are
 * skipped when free space is not above the configured minimum.
 */
package com.qihoo.sdk.report.internal;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHStatAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;

public class FileUtils2 {
    /**
     * Report directory path under the base directory, cached by the first getReportDir call.
     */
    private static String reportDir;

    public static String getReportDir(Context ctx) {
        // ensureDirectory runs on every call, not only the first, so the directory is recreated if
        // it has been removed since.
        if (reportDir == null) {
            reportDir = joinPath(getBaseDir(ctx), ReportConfig.REPORT_DIR_NAME);
            ensureDirectory(reportDir);
        } else {
            ensureDirectory(reportDir);
        }

        return reportDir;
    }

    /**
     * Stays null until getBaseDir runs; getAvailableSpace returns -1 while it is null.
     */
    private static String baseDir;

    public static String getBaseDir(Context context) {
        if (baseDir == null) {
            String dir = null;
            // Prefers the external storage root when it is mounted and its path can be read;
            // otherwise uses the app's internal cache directory.
            if (isExternalStorageMounted()) {
                dir = FileUtils2.getExternalDirPath();
                if (dir == null) {
                    dir = getCacheDirPath(context);
                }
            } else {
                dir = getCacheDirPath(context);
            }

            baseDir = dir;
        }

        return baseDir;
    }

    private static String getCacheDirPath(Context ctx) {
        return ctx.getCacheDir().getAbsolutePath();
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        boolean mounted;
        if (TextUtils.isEmpty(state)) {
            mounted = false;
        } else if (state.equals(Environment.MEDIA_MOUNTED)) {
            mounted = true;
        } else {
            mounted = false;
        }
        return mounted;
    }

    /**
     * Re-checks the mounted state and returns null on any exception, which makes getBaseDir fall
     * back to the cache directory.
     */
    private static String getExternalDirPath() {
        String dir;

        try {
            String state = Environment.getExternalStorageState();
            if (TextUtils.isEmpty(state)) {
                dir = null;
            } else if (!state.equals(Environment.MEDIA_MOUNTED)) {
                dir = null;
            } else {
                dir = Environment.getExternalStorageDirectory().toString();
            }
        } catch (Exception e) {
            dir = null;
        }

        return dir;
    }

    /**
     * Adds a slash only when the first part lacks a trailing one, and treats null parts as empty
     * strings. Example: "/sdcard" and "reports" give "/sdcard/reports", and null and "x" give
     * "/x".
     */
    public static String joinPath(String path1, String path2) {
        if (path1 == null) {
            path1 = "";
        }

        if (path2 == null) {
            path2 = "";
        }

        StringBuffer buffer = new StringBuffer(path1);
        if (!path1.endsWith("/")) {
            buffer.append('/');
        }

        buffer.append(path2);
        return buffer.toString();
    }

    /**
     * True if the path is already a directory or mkdirs succeeds; false when a non-directory entry
     * already occupies the path.
     */
    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        boolean result;
        if (dir.isDirectory()) {
            result = true;
        } else if (!dir.exists()) {
            result = dir.mkdirs();
        } else {
            result = false;
        }

        return result;
    }

    public static long getAvailableSpace() {
        long availableSpare = -1L;
        if (baseDir != null) {
            try {
                StatFs stat = new StatFs(baseDir);
                // The cast to long makes the multiplication run in 64 bits, so byte counts of
                // large volumes do not overflow int.
                availableSpare = (long) stat.getBlockSize() * stat.getAvailableBlocks();
            } catch (Exception e) {
                CommonUtils.logError("ReportEnv", "", e);
            }
        }

        return availableSpare;
    }

    /**
     * Copies only when the source exists, the target does not, and the source is not a directory,
     * creating the target's missing parent directories first. Any other case, and any exception,
     * returns false.
     */
    public static boolean copyFile(String src, String target) {
        boolean result = false;

        try {
            File srcFile = new File(src);
            File targetFile = new File(target);
            if (srcFile.exists() && !targetFile.exists()) {
                File targetDir = targetFile.getParentFile();
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }

                if (!srcFile.isDirectory()) {
                    copyFileContents(srcFile, targetFile, true);
                    result = true;
                }
            }
        } catch (Exception e) {
            CommonUtils.logError("ReportEnv", "", e);
        }

        return result;
    }

    private static void copyFileContents(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination \'" + destFile + "\' exists but is a directory");
        } else {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            FileChannel input = null;
            FileChannel output = null;

            try {
                fis = new FileInputStream(srcFile);
                fos = new FileOutputStream(destFile);
                input = fis.getChannel();
                output = fos.getChannel();
                // Transfers in chunks of at most 256 KiB and advances by the count actually moved,
                // since transferFrom may move fewer bytes than asked. Example: a 600 KiB file
                // moves as 256, 256 and 88 KiB.
                for (long size = input.size(), pos = 0L; pos < size; ) {
                    long count = size - pos > 256 * 1024L ? 256 * 1024L : size - pos;
                    pos += output.transferFrom(input, pos, count);
                }
            } finally {
                CommonUtils.closeQuietly(output);
                CommonUtils.closeQuietly(fos);
                CommonUtils.closeQuietly(input);
                CommonUtils.closeQuietly(fis);
            }

            // The lengths are compared after the channels are closed; a short copy throws, and
            // otherwise the source's modification time is copied when requested.
            if (srcFile.length() != destFile.length()) {
                throw new IOException("Failed to copy full contents from \'" + srcFile + "\' to \'" + destFile + "\'");
            } else {
                if (preserveFileDate) {
                    destFile.setLastModified(srcFile.lastModified());
                }

            }
        }
    }

    /**
     * Appends the source's lines to the end of the target using the platform default charset. Both
     * files must already exist and neither may be a directory, else the result is false. Every
     * copied line, including the last, is followed by a line separator.
     */
    public static boolean appendFile(String fromPath, String toPath) {
        boolean result = true;
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter writer = null;
        FileInputStream fis = null;
        InputStreamReader isw = null;
        BufferedReader reader = null;

        try {
            File srcFile = new File(fromPath);
            File targetFile = new File(toPath);
            String line;
            if (srcFile.exists() && targetFile.exists()) {
                if (!srcFile.isDirectory() && !targetFile.isDirectory()) {
                    fos = new FileOutputStream(toPath, true);
                    osw = new OutputStreamWriter(fos);
                    writer = new BufferedWriter(osw);
                    fis = new FileInputStream(fromPath);
                    isw = new InputStreamReader(fis);
                    reader = new BufferedReader(isw);
                    try {
                        // A target of 10 bytes or more first gets a line break so that the
                        // appended text starts on its own line; shorter targets get none.
                        if (targetFile.length() >= 10L) {
                            writer.newLine();
                        }

                        while((line = reader.readLine()) != null) {
                            writer.append(line);
                            writer.newLine();
                        }

                        writer.flush();
                    } catch (Exception e) {
                        CommonUtils.logError("ReportEnv", "", e);
                        result = false;
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            CommonUtils.logError("ReportEnv", "", e);
            result = false;
        } finally {
            CommonUtils.closeQuietly(reader);
            CommonUtils.closeQuietly(isw);
            CommonUtils.closeQuietly(fis);
            CommonUtils.closeQuietly(writer);
            CommonUtils.closeQuietly(osw);
            CommonUtils.closeQuietly(fos);
        }

        return result;
    }

    /**
     * False when the file is absent or the delete fails.
     */
    public static boolean deleteFile(String filePath) {
        boolean result = false;
        File file = new File(filePath);
        CommonUtils.log("ReportEnv", "\u5220\u9664\u6587\u4ef6" + filePath);
        if (file.exists()) {
            result = file.delete();
        }

        return result;
    }

    /**
     * Decodes with the platform default charset; an OutOfMemoryError while reading or decoding
     * yields an empty string.
     */
    public static String readFile(String filePath, long length) {
        String result = "";

        try {
            byte[] readBytes = readFileBytes(filePath, length);
            result = new String(readBytes);
        } catch (OutOfMemoryError e) {
            CommonUtils.logError("ReportEnv", "", e);
        }

        return result;
    }

    /**
     * Returns an empty array for an empty path, a missing file, a file larger than the configured
     * cache size (which is deleted) or a read error (the file is also deleted).
     */
    protected static byte[] readFileBytes(String filePath, long length) {
        byte[] result;
        if (TextUtils.isEmpty(filePath)) {
            result = new byte[0];
        } else {
            File file = new File(filePath);
            if (!file.exists()) {
                result = new byte[0];
            } else if (file.length() > ReportConfig.getMaxCacheSize()) {
                CommonUtils.log("ReportEnv", "\u8d85\u51fa\u7f13\u5b58\u5927\u5c0f\u9650\u5236:" + ReportConfig.getMaxCacheSize());
                file.delete();
                result = new byte[0];
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                FileInputStream fis = null;

                try {
                    fis = new FileInputStream(file);
                    byte[] bufferOut = new byte[1024];

                    // Reads 1 KiB chunks until end of file, but stops after any single read that
                    // returns at least length bytes; a length of zero or less reads the whole
                    // file. Example: with length 512 and a 3000-byte file, the first read returns
                    // 1024 bytes and reading stops there. With length 2048, no 1 KiB read can
                    // reach it, so the whole file is read.
                    while(true) {
                        int rb;
                        do {
                            if ((rb = fis.read(bufferOut)) <= 0) {
                                result = baos.toByteArray();
                                return result;
                            }

                            baos.write(bufferOut, 0, rb);
                        } while(rb < length || length <= 0L);

                        result = baos.toByteArray();
                        return result;
                    }
                } catch (Exception e) {
                    CommonUtils.logError("ReportEnv", "", e);
                    file.delete();
                } finally {
                    CommonUtils.closeQuietly(fis);
                    CommonUtils.closeQuietly(baos);
                }

                result = new byte[0];
            }
        }

        return result;
    }

    /**
     * Encodes with the platform default charset; null data throws inside the try and yields false.
     */
    public static boolean writeFile(String filePath, String data) {
        boolean isWriteSuccess = false;

        try {
            isWriteSuccess = writeFileBytes(filePath, data.getBytes());
        } catch (Exception e) {
            CommonUtils.logError("ReportEnv", "", e);
        }

        return isWriteSuccess;
    }

    protected static boolean writeFileBytes(String filePath, byte[] data) {
        boolean isWriteSuccess = false;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // Missing parent directories and an empty file are created before the space check, so
            // the file can exist even when nothing is written to it.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (!file.exists()) {
                CommonUtils.log("ReportEnv", "\u5f00\u59cb\u521b\u5efa\u6587\u4ef6" + filePath);
                File file1 = new File(filePath);

                try {
                    file1.createNewFile();
                    CommonUtils.log("ReportEnv", "\u6587\u4ef6" + filePath + "\u521b\u5efa\u6210\u529f");
                } catch (IOException e) {
                    CommonUtils.logError("ReportEnv", "", e);
                }
            }

            // getAvailableSpace returns -1 until the base directory is cached, so writes here need
            // getBaseDir to have run first.
            if (data != null && getAvailableSpace() > ReportConfig.getMinFreeSpace()) {
                FileOutputStream fos = null;

                try {
                    // Opens without append, replacing any earlier content of the file.
                    fos = new FileOutputStream(filePath, false);
                    fos.write(data);
                    fos.flush();
                    isWriteSuccess = true;
                } catch (Exception e) {
                    if (QHStatAgent.isLoggingEnabled()) {
                        e.printStackTrace();
                    }

                    CommonUtils.log("ReportEnv", e.toString());
                } finally {
                    CommonUtils.closeQuietly(fos);
                }
            }
        }

        return isWriteSuccess;
    }
}
