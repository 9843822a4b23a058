/*
 * Forwards status bar height lookups to DisplayUtils, passing the context unchanged.
 */
package com.bralefen.utils;

import android.content.Context;

public class ConfigUtils {

    public static int getStatusBarHeight(Context context) {
        return DisplayUtils.getStatusBarHeight(context);
    }
}
