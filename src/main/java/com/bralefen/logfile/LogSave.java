/*
 * Writes timestamped diagnostic text into per-category files under one lazily chosen log folder,
 * then zips that folder for upload. The public loggers resolve the folder through initPath on
 * first use and send each entry through saveFile, which adds the current time and appends to the
 * file. doZip packs the folder, deletes everything except zip files and returns the zip paths for
 * UploadLogZipUtils to send. The folder path, the reused Date and the formatter are static state
 * shared by all these calls.
 */
package com.bralefen.logfile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.engine.http.adapter.HttpPair;
import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnv;
import com.bralefen.location.Location;
import com.bralefen.network.HttpUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

public class LogSave {

    private static final String LOG_PHONE_INFO = "phoneinfo.txt";
    private static final String LOG_REDPACKAGE = "redpackage.txt";
    private static final String LOG_PLAY = "play.txt";
    private static final String LOG_CAPTURE = "capture.txt";
    private static final String LOG_EXCEPTION = "exception.txt";

    /**
     * Each key ends with the app version name, so a value stored under one version is not read
     * back by another.
     */
    public static final String KEY_ZIP_LOG_MODE = "key_zip_log_mode_" + AppEnv.getVersionName();
    public static final String KEY_ZIP_LOG_SWITCH = "key_zip_log_switch_" + AppEnv.getVersionName();
    public static final String KEY_WATCHES_TOAST_SWITCH = "key_watches_toast_switch" + AppEnv.getVersionName();
    
    //LOG存放的地址
    private static String BASE_PATH = null;
    //LOG存放最多保存的时长
    private static long KEEP_TIME = 86400 * 1000L;
    public static boolean WRITE = true;

    /**
     * Reused Date, reset to the current time before every format call instead of allocating a new
     * one; saveFile, saveException and doZip all share it.
     */
    private static Date mDate = null;
    /**
     * Second-resolution timestamp used as the prefix of each log line and, once its separators are
     * replaced, inside zip file names.
     */
    private static SimpleDateFormat formatterZip = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Writes a header with the epoch millis, device model, OS release, app version, channel and
     * user id, each on its own line. It goes straight to writeFileSdcard because the first line
     * already holds the time. Only the play, capture and red package loggers call it, right after
     * the folder is first resolved.
     */
    private static void savePhoneInfo() {
        String msg = System.currentTimeMillis() + "\n";
        msg = msg + "MODEL:" + Build.MODEL + "\n";
        msg = msg + "系统版本:" + Build.VERSION.RELEASE + "\n";
        msg = msg + "app版本: " + AppEnv.getVersionName() + "\n";
        msg = msg + "渠道: " + AppEnv.getChannel() + "\n";
        msg = msg + "uid:" + UserUtils.getUserId() + "\n";
        writeFileSdcard(BASE_PATH + LOG_PHONE_INFO, msg);
    }

    /**
     * Always appends the tag. Only when baseurl is non-empty does it add the URL, each non-null
     * parameter as name:value on its own line, and then the user, network and location fields.
     * With an empty baseurl the result is just the tag text. Pass the result to
     * appendRequestResult.
     */
    public static String createRequestLog(String requestTag, String baseurl, List<HttpPair> params) {
        StringBuffer sb = new StringBuffer();
        sb.append("请求Tag:" + requestTag);
        if (!TextUtils.isEmpty(baseurl)) {
            sb.append("请求接口:" + baseurl);
            sb.append("\n");

            if (params != null && !params.isEmpty()) {
                sb.append("请求参数：");
                for (HttpPair mHttpPair : params) {
                    if (mHttpPair == null) {
                        continue;
                    }
                    sb.append(mHttpPair.getName() + ":" + mHttpPair.getValue());
                    sb.append("\n");
                }
            }

            sb.append("uid:" + UserUtils.getUserId());
            sb.append("network:" + HttpUtils.getNetWorkTypeToString(BaseApplication.getContext()));
            sb.append("province:" + Location.getLocationProvince());
            sb.append("city:" + Location.getLocationCity());
            sb.append("district:" + Location.getLocationDistrict());
            sb.append("location:" + Location.getLocationLoc());
            sb.append("latitude:" + Location.getLatitude());
            sb.append("longtitude:" + Location.getLongtitude());
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * An errno of 0 counts as success and only adds OK, ignoring error. Any other value adds ERROR
     * plus the code and description on separate lines. The text is also sent to the debug log
     * before it is returned.
     */
    public static String appendRequestResult(String requestStr, int errno, String error) {
        StringBuffer sb = new StringBuffer(requestStr);
        sb.append("请求结果：");
        if (errno == 0) {
            sb.append("OK");
        } else {
            sb.append("ERROR");
            sb.append("\n");
            sb.append("错误码：" + errno);
            sb.append("\n");
            sb.append("错误描述：" + error);
        }

        LivingLog.d("logfile", sb.toString());

        return sb.toString();

    }

    public static void playLog(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // The first call resolves and creates the folder and writes the device header. Later
            // calls skip this because BASE_PATH stays set from then on.
            if (BASE_PATH == null) {
                initPath(BaseApplication.getContext());
                savePhoneInfo();
            }
            saveFile(BASE_PATH + LOG_PLAY, msg);
        }

    }

    public static void captureLog(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (BASE_PATH == null) {
                initPath(BaseApplication.getContext());
                savePhoneInfo();
            }
            saveFile(BASE_PATH + LOG_CAPTURE, msg);
        }
    }

    public static void redPackageLog(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (BASE_PATH == null) {
                initPath(BaseApplication.getContext());
                savePhoneInfo();
            }
            saveFile(BASE_PATH + LOG_REDPACKAGE, msg);
        }
    }
    
    /**
     * Writes to a file name chosen by the caller inside the log folder and returns its full path.
     * It returns null, writing nothing, when msg is empty. Unlike the fixed-file loggers it writes
     * no device header.
     */
    public static String startLiveLog(String filePath, String msg) {
        String path = null;
        if (!TextUtils.isEmpty(msg)) {
            if (BASE_PATH == null) {
                initPath(BaseApplication.getContext());
            }
            saveFile(BASE_PATH + filePath, msg);
            path = BASE_PATH + filePath;
        }
        return path;
    }

    private static String singlePointLog(String filePath, String msg) {
        String path = null;
        if (!TextUtils.isEmpty(msg)) {
            if (BASE_PATH == null) {
                initPath(BaseApplication.getContext());
            }
            saveFile(BASE_PATH + filePath, msg);
            path = BASE_PATH + filePath;
        }
        return path;
    }

    /**
     * Gives each request result its own file named by the current epoch millis plus .txt, then
     * uploads only that file on a background thread. A new cached pool is created for every call.
     */
    public static void singlePointUploadLog(final String requestStr, final int errno, final String error) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Catches any failure in writing or uploading so the background task ends without
                // propagating it.
                try {
                    String filteName = System.currentTimeMillis() + ".txt";
                    String path = singlePointLog(filteName, appendRequestResult(requestStr, errno, error));
                    File file = new File(path);
                    if (file != null && file.exists())
                        UploadLogZipUtils.upload(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        task.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }
    
    /**
     * Appends the time, a blank line and the stack trace to the exception file, swallowing write
     * errors. It does nothing until another logger has set BASE_PATH, so exceptions raised before
     * the first log call are not recorded.
     */
    public static void saveException(Throwable e) {
        if (BASE_PATH != null) {
            if (mDate == null) {
                mDate = new Date(System.currentTimeMillis());
            } else {
                mDate.setTime(System.currentTimeMillis());
            }
            String time = formatterZip.format(mDate);
            File f = new File(BASE_PATH + LOG_EXCEPTION);
            try {
                PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(f, true)));
                pw.println(time);
                pw.println();
                e.printStackTrace(pw);
                pw.close();
            } catch (Exception ex) {
            }
        }
    }

    //压缩并删除原文件-返回压缩zip
    public static synchronized ArrayList<String> doZip() {
        // Returns null when the folder is unset, lists nothing, or holds no zip after cleanup.
        // Otherwise it returns the absolute path of every zip in the folder, including older ones
        // whose upload did not delete them. It is synchronized on the class like saveFile, so a
        // log write cannot interleave with zipping.
        LivingLog.d("logfile", "BASE_PATH=" + BASE_PATH);
        if (BASE_PATH != null) {
            //获取用户名
            String userId = UserUtils.getUserId();
            
            //压缩LOG
            if (mDate == null) {
                mDate = new Date(System.currentTimeMillis());
            } else {
                mDate.setTime(System.currentTimeMillis());
            }
            String timeStr = formatterZip.format(mDate);
            // Replacing dashes, colons and the space with underscores makes the time safe for a
            // file name: yyyy-MM-dd HH:mm:ss becomes yyyy_MM_dd_HH_mm_ss.
            timeStr = timeStr.replaceAll("-", "_").replaceAll(":", "_").replaceAll(" ", "_");
            
            String name = null;
            // Users without an id get a fixed prefix in place of the id.
            if (TextUtils.isEmpty(userId)) {
                
                name = "youke_" + timeStr + ".zip";
                
            } else {
                
                name = userId + "_" + timeStr + ".zip";
                
            }
            
            File parentFile = new File(BASE_PATH);
            // Returns before zipping when the folder can't be listed or is empty, so no archive is
            // made from nothing.
            if (parentFile == null || parentFile.listFiles() == null || parentFile.listFiles().length == 0) {
                return null;
            }
            
            // The archive is written inside the folder it packs, so the listing below finds it
            // alongside any older zips.
            ZipUtils.zipFolderWithTxt(BASE_PATH, BASE_PATH + name);
            
            LivingLog.d("logfile", "ZipUtils-path=" + BASE_PATH + name);
            
            //删除无用文件
            File[] files = parentFile.listFiles();
            if (files != null) {
                LivingLog.d("logfile", "files----");
                ArrayList<String> zipList = new ArrayList<String>();
                for (int i = 0; i < files.length; i++) {
                    LivingLog.d("logfile", "files----i=" + i);
                    File f = files[i];
                    if (f != null && f.exists()) {
                        // Zip files are collected for upload. Every other entry, including the
                        // text logs just packed, goes to FileUtils.deleteFile, so later writes
                        // start new files.
                        if (f.isFile() && f.getAbsolutePath().toLowerCase().endsWith(".zip")) {
                            zipList.add(f.getAbsolutePath());
                        } else {
                            FileUtils.deleteFile(f);
                        }
                    }
                }
                
                if (zipList.size() > 0) {
                    return zipList;
                }
               
            }
            
        }
        return null;

    }

    /**
     * Sets BASE_PATH to a log subfolder of the app's private files directory, ending in a slash so
     * a file name can be appended directly, and creates it if missing. The first attempt requires
     * the directory to exist and be readable and writable. The fallback skips those checks, and a
     * fixed external path is used only when context is null.
     */
    private static void initPath(Context context) {
        //找到符合条件的BASE_PATH
        File destDir = null;

        if (BASE_PATH == null) {
            //首先，找到应用私有目录是否存在。
            try {
                //找到应用私有目录
                destDir = context.getFilesDir();
                //目录存在
                if (destDir.exists() && destDir.canRead() && destDir.canWrite()) {
                    //保证后面有/
                    if (destDir.getAbsolutePath().endsWith("/")) {
                        BASE_PATH = destDir.getAbsolutePath() + "huajiaoliving/log_folder/";
                    } else {
                        BASE_PATH = destDir.getAbsolutePath() + "/huajiaoliving/log_folder/";
                    }
                }
            } catch (Exception e) {
            }

            if (BASE_PATH == null) {
                if (context != null) {
                    destDir = context.getFilesDir();
                    //保证后面有/
                    if (destDir.getAbsolutePath().endsWith("/")) {
                        BASE_PATH = destDir.getAbsolutePath() + "huajiaoliving/log_folder/";
                    } else {
                        BASE_PATH = destDir.getAbsolutePath() + "/huajiaoliving/log_folder/";
                    }
                } else {
                    BASE_PATH = "/sdcard/huajiaoliving/log_folder/";
                }
            }
        }

        File f = new File(BASE_PATH);

        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * Prefixes the message with the time and " : " and adds a newline; for msg "start" the line
     * becomes "<time> : start\n". Being synchronized keeps the shared mDate from being reset by
     * two writers at once.
     */
    private static synchronized void saveFile(String path, String msg) {
        if (mDate == null) {
            mDate = new Date(System.currentTimeMillis());
        } else {
            mDate.setTime(System.currentTimeMillis());
        }
        String timeStr = formatterZip.format(mDate);
        String log = timeStr + " : " + msg + "\n";
        writeFileSdcard(path, log);
    }

    /**
     * Append mode makes each call add to the file, creating it if absent. The text is encoded with
     * the platform default charset, and failures are printed and dropped.
     */
    private static void writeFileSdcard(String path, String log) {
        try {
            FileOutputStream fout = new FileOutputStream(path, true);
            byte[] bytes = log.getBytes();
            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
