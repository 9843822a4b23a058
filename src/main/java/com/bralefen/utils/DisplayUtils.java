/*
 * Converts between dp and pixels and reads the screen width, all from the application's display
 * metrics. The status bar height is read from the system's dimen resource using the caller's
 * context.
 */
package com.bralefen.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.bralefen.base.BaseApplication;

/**
 * 屏幕尺寸换算，使用 Application 的 DisplayMetrics
 */
public class DisplayUtils {

    private static DisplayMetrics getDisplayMetrics() {
        return BaseApplication.getContext().getResources().getDisplayMetrics();
    }

    public static int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest, e.g. 10dp at density 2.75 is 27.5 +
        // 0.5 = 28px.
        return (int) (dpValue * getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(float pxValue) {
        return (int) (pxValue / getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * 状态栏高度（像素），取系统的 status_bar_height，没有时返回 0
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }
}
