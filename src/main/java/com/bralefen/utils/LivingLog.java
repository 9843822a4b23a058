/*
 * Wraps android.util.Log behind the AppEnv.DEBUG flag; String.valueOf makes a null message print
 * as null rather than throw.
 */
package com.bralefen.utils;

import android.util.Log;

import com.bralefen.env.AppEnv;

/**
 * android.util.Log 的包装：d/v 只在调试包输出，e 总是输出
 */
public class LivingLog {

    public static void d(String tag, String msg) {
        if (AppEnv.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (AppEnv.DEBUG) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * 记下一段耗时操作开始的时间点
     */
    public static void startTimer(String name) {
        // Goes through d, so it prints only in debug builds and stores nothing.
        d("LivingLog", "timer " + name + " start at " + System.currentTimeMillis());
    }
}
