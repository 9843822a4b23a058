// Stand-in for the Qihoo statistics SDK's CommonUtils (not served by any reachable registry): only the
// members this project calls.
package com.qihoo.sdk.report.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.qihoo.sdk.report.QHStatAgent;

import java.io.Closeable;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.UUID;

public class CommonUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static void log(String tag, String msg) {
        if (QHStatAgent.isLoggingEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (QHStatAgent.isLoggingEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }

    public static String getStackTrace(Throwable tr) {
        return stackTraceOf(tr);
    }

    public static String getStackTraceString(Throwable tr) {
        return stackTraceOf(tr);
    }

    public static String stackTraceOf(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.close();
        return sw.toString();
    }

    /**
     * 配置的级别达到level时才把SDK自身的错误上报
     */
    public static boolean shouldLog(int logLevel, int level) {
        return logLevel >= level;
    }

    public static boolean shouldReportError(int reportKey, int level) {
        return reportKey >= level;
    }

    public static boolean isFlagEnabled(int flags, int flag) {
        return (flags & flag) != 0;
    }

    /**
     * 把字节原样转成文本（数据文件里存的是编码后的ASCII文本）
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return new String(bytes, UTF8);
    }

    /**
     * 编码：UTF-8后做不换行的Base64，一条记录不会含有换行
     */
    public static String encodeText(String text) {
        return new String(encodeBytes(text), UTF8);
    }

    public static byte[] encodeBytes(String text) {
        if (text == null) {
            text = "";
        }
        return Base64.encode(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    /**
     * encodeText/encodeBytes的逆过程，无法解码时返回空串
     */
    public static String decodeToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        try {
            return new String(Base64.decode(bytesToString(bytes).trim(), Base64.NO_WRAP), UTF8);
        } catch (IllegalArgumentException e) {
            logError("QHFile", "", e);
            return "";
        }
    }

    public static String getActivityName(Context context) {
        if (context instanceof Activity) {
            return context.getClass().getName();
        }
        return "";
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id != null ? id : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * QHConfig.setAppkey保存的appkey
     */
    public static String getAppKey(Context context) {
        return PrefsUtils.getUserString(context, "appkey", "");
    }

    /**
     * QHStatAgent.setChannel保存的渠道
     */
    public static String getChannel(Context context) {
        return PrefsUtils.getUserString(context, "channel", "");
    }

    public static String getNonce() {
        return UUID.randomUUID().toString() + System.nanoTime();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager != null ? manager.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 当前网络类型（ConnectivityManager.TYPE_*），无网络时为-1
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isSessionLogEnabled(Context context) {
        return PrefsUtils.getUserLong(context, "sessionLog", 0L) != 0L;
    }

    public static void setSessionLogEnabled(Context context, boolean enabled) {
        PrefsUtils.putUserData(context, "sessionLog", enabled ? 1L : 0L);
    }

    /**
     * 各级数据合并进上报文件的间隔：L1每天一次，其余每次都合并
     */
    public static long getUploadInterval(Context context, QHStatAgent.DataUploadLevel level) {
        if (level == QHStatAgent.DataUploadLevel.L1) {
            return 24 * 60 * 60 * 1000L;
        }
        return 0;
    }
}
