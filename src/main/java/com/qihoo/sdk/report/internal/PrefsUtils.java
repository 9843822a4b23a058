/*
 * Wraps Android SharedPreferences to store, read and remove typed values in a named file, with
 * shortcuts for the shared user-data file. Put and get calls catch exceptions and log them. When
 * the configured log level permits, they also forward the stack trace through QHStatAgent.onError.
 * Reads then return the caller's default. removeValue catches nothing, so its failures reach the
 * caller.
 */
package com.qihoo.sdk.report.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.qihoo.sdk.report.QHStatAgent;

public class PrefsUtils {

    /**
     * 保存长期用户数据
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putUserData(Context context, String key, Object value) {
        putValue("QH_SDK_UserData", context, key, value);
    }

    @SuppressLint("InlinedApi")
    private static SharedPreferences getPrefs(Context context, String prefsName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final int mode = Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS;
            return context.getApplicationContext().getSharedPreferences(prefsName, mode);
        } else {
            return context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }

    /**
     * Chooses the editor method from the value's runtime type. String, Integer, Boolean, Float and
     * Long keep their type, and any other object is stored as its toString.
     */
    public static void putValue(String prefsName, Context context, String key, Object value) {
        try {
            final SharedPreferences prefs = getPrefs(context, prefsName);

            final SharedPreferences.Editor editor = prefs.edit();
            if (value == null) {
                // A null value passed to putString acts as removing the key.
                editor.putString(key, null);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                editor.putString(key, value.toString());
            }

            // commit writes synchronously before returning.
            editor.commit();
        } catch (Exception e) {
            if (CommonUtils.shouldLog(ReportConfig.getLogLevel(context), 3)) {
                QHStatAgent.onError(context, CommonUtils.getStackTrace(e), "dcsdk");
            }
            CommonUtils.logError("SPUtils", "", e);
        }
    }


    public static String getUserString(Context context, String key, String defVal) {
        return getStringValue("QH_SDK_UserData", context, key, defVal);
    }

    public static String getStringValue(String prefsName, Context context, String key, String defVal) {
        try {
            return getPrefs(context, prefsName).getString(key, defVal);
        } catch (Exception e) {
            if (CommonUtils.shouldLog(ReportConfig.getLogLevel(context), 3)) {
                QHStatAgent.onError(context, CommonUtils.getStackTrace(e), "dcsdk");
            }
        }
        return defVal;
    }


    public static Long getUserLong(Context context, String key, Long defVal) {
        return getLongValue("QH_SDK_UserData", context, key, defVal);
    }

    public static Long getLongValue(String prefsName, Context context, String key, Long defVal) {
        try {
            // getLong throws ClassCastException when the key holds a different type; that is
            // caught below and defVal is returned.
            return getPrefs(context, prefsName).getLong(key, defVal);
        } catch (Exception e) {
            if (CommonUtils.shouldLog(ReportConfig.getLogLevel(context), 3)) {
                QHStatAgent.onError(context, CommonUtils.getStackTrace(e), "dcsdk");
            }
        }
        return defVal;
    }

    public static void removeUserData(Context context, String key) {
        removeValue("QH_SDK_UserData", context, key);
    }

    /**
     * Not wrapped in a try, so any failure propagates to the caller.
     */
    public static void removeValue(String prefsName, Context context, String key) {
        final SharedPreferences prefs = getPrefs(context, prefsName);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }
}
