/*
 * Looks up color and drawable resource ids by name through Resources.getIdentifier, searching the
 * calling context's own package rather than the system one.
 */
package com.bralefen.utils;

import android.content.Context;

/**
 * 按名字查资源 id，找不到时返回 0
 */
public class HJUIUtils {

    public static int getColorIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getDrawableIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
