/*
 * Holds build-time constants (the debug flag and a fixed channel) and lazily loads the app's
 * version name and code from the PackageManager into static fields. Both getters call initVersion
 * while the name is still null, so a value read before startup initialization is fetched on the
 * spot.
 */
package com.bralefen.env;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.bralefen.base.BaseApplication;
import com.bralefen.plugin.BuildConfig;

/**
 * 运行环境：调试开关、渠道、版本号
 */
public class AppEnv {

    public static final boolean DEBUG = BuildConfig.DEBUG;

    // 渠道号，与 BaseApplication 里给统计 SDK 设置的渠道一致
    public static final String CHANNEL = "bralefen_plugin";

    private static String sVersionName = null;
    private static int sVersionCode = 0;

    /**
     * 从 PackageManager 读取版本信息（BaseApplication 在后台线程里调用）
     */
    public static synchronized void initVersion() {
        Context context = BaseApplication.getContext();
        if (context == null) {
            return;
        }
        try {
            // On failure the error is only printed and the fields keep their old values, so
            // getVersionName falls back to an empty string and getVersionCode to 0.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sVersionName = info.versionName;
            sVersionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 版本名；LogSave 的静态常量会在 initVersion 之前读取，所以这里按需读取，读不到时返回空串
     */
    public static String getVersionName() {
        if (sVersionName == null) {
            initVersion();
        }
        return sVersionName == null ? "" : sVersionName;
    }

    public static int getVersionCode() {
        // The name serves as the loaded marker, so while the lookup keeps failing every call
        // retries it.
        if (sVersionName == null) {
            initVersion();
        }
        return sVersionCode;
    }

    public static String getChannel() {
        return CHANNEL;
    }
}
