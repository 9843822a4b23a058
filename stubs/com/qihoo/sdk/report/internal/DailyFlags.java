// Stand-in for the Qihoo statistics SDK's DailyFlags (not served by any reachable registry): only the
// members this project calls. "Once a day" marks and last-done times kept in SharedPreferences.
package com.qihoo.sdk.report.internal;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DailyFlags {

    private static final String PREFS_NAME = "QH_SDK_DailyFlags";

    public enum SendStateKey {
        LastSendDate, TodayExceptionDate, TodayNumber
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * key今天是否已经发送过
     */
    public static boolean isSent(Context context, String key) {
        return isSet(context, key);
    }

    /**
     * key今天是否已经标记过
     */
    public static boolean isSet(Context context, String key) {
        return today().equals(PrefsUtils.getStringValue(PREFS_NAME, context, key, ""));
    }

    /**
     * 标记key今天已完成
     */
    public static void set(Context context, String key) {
        PrefsUtils.putValue(PREFS_NAME, context, key, today());
    }

    /**
     * 记下key最后一次完成的时间
     */
    public static void markDone(Context context, String key) {
        PrefsUtils.putValue(PREFS_NAME, context, key + "_time", System.currentTimeMillis());
    }

    /**
     * 距离key最后一次完成已过intervalMs毫秒
     */
    public static boolean shouldMerge(Context context, String key, long intervalMs) {
        long last = PrefsUtils.getLongValue(PREFS_NAME, context, key + "_time", 0L);
        return System.currentTimeMillis() - last >= intervalMs;
    }
}
