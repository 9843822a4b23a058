// Stand-in for the LiveCloud SDK's Logger (SDK not served by any reachable registry): only the members
// this project calls.
package com.qihoo.livecloud.tools;

import android.util.Log;

public class Logger {
    public static boolean LOG_ENABLE = false;

    public static void enable() {
        LOG_ENABLE = true;
    }

    public static void disable() {
        LOG_ENABLE = false;
    }

    public static void d(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.i(tag, msg);
        }
    }
}
