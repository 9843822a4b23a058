// Stand-in for the Qihoo statistics SDK's session preference helper (not served by any reachable
// registry): only the members SessionManager calls. It keeps its values through the SDK's
// own PrefsUtils; the forms without a file name use PrefsUtils' user-data file.
package com.qihoo.sdk.report.internal;

import android.content.Context;

class SessionPrefs {

    static String getString(String prefsName, Context context, String key, String defVal) {
        return PrefsUtils.getStringValue(prefsName, context, key, defVal);
    }

    static void setString(String prefsName, Context context, String key, String value) {
        PrefsUtils.putValue(prefsName, context, key, value);
    }

    static long getLong(String prefsName, Context context, String key, long defVal) {
        return PrefsUtils.getLongValue(prefsName, context, key, defVal);
    }

    static void setLong(String prefsName, Context context, String key, long value) {
        PrefsUtils.putValue(prefsName, context, key, value);
    }

    static long getLong(Context context, String key, long defVal) {
        return PrefsUtils.getUserLong(context, key, defVal);
    }

    static void setLong(Context context, String key, long value) {
        PrefsUtils.putUserData(context, key, value);
    }

    static void remove(Context context, String key) {
        PrefsUtils.removeUserData(context, key);
    }
}
