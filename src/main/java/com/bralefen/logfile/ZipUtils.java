/*
 * Packs the top-level .txt files of a folder into a flat zip archive.
 */
package com.bralefen.logfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * 把 folderPath 目录下的 .txt 日志文件（不含子目录）打包到 zipPath
     */
    public static void zipFolderWithTxt(String folderPath, String zipPath) {
        File[] files = new File(folderPath).listFiles();
        // listFiles returns null when the path is not a directory or cannot be read; then no zip
        // file is created.
        if (files == null) {
            return;
        }
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipPath));
            byte[] buffer = new byte[8192];
            for (File file : files) {
                // The extension check ignores case, so ".TXT" matches. Subdirectories and other
                // files are skipped.
                if (!file.isFile() || !file.getName().toLowerCase().endsWith(".txt")) {
                    continue;
                }
                // Entries use bare file names, so the archive has no folder structure.
                zos.putNextEntry(new ZipEntry(file.getName()));
                FileInputStream in = new FileInputStream(file);
                try {
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, len);
                    }
                } finally {
                    // Closed in finally so a failed write does not leak the file handle.
                    in.close();
                }
                zos.closeEntry();
            }
        } catch (IOException e) {
            // A failure is only printed. The archive written so far is still closed below, so it
            // may be incomplete.
            e.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    // Closing also finishes the zip structure. Errors from this close are ignored.
                    zos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
