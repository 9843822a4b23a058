/*
 * Shows Toasts through the application context. The string overload keeps one static Toast and
 * cancels the previous one before showing the next. showCustomToast creates an independent Toast
 * each time and never touches the shared one.
 */
package com.bralefen.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.bralefen.base.BaseApplication;

/**
 * Toast 提示（只在 UI 线程调用）
 */
public class ToastUtils {

    private static Toast sToast;

    /**
     * 短提示；连续调用时复用同一个 Toast，新文字替换旧文字，不会排队
     */
    public static void showToast(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Using the application context keeps the static Toast from holding an Activity; with a
        // null context the BaseApplication context is used.
        Context appContext = context != null ? context.getApplicationContext() : BaseApplication.getContext();
        if (appContext == null) {
            return;
        }
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
        sToast.show();
    }

    public static void showToast(Context context, int resId) {
        Context appContext = context != null ? context : BaseApplication.getContext();
        if (appContext == null) {
            return;
        }
        // Resolves the string with the given context, then reuses the string overload, so an empty
        // resource string shows nothing.
        showToast(appContext, appContext.getString(resId));
    }

    /**
     * @param longDuration true 显示 Toast.LENGTH_LONG
     * @param center       true 显示在屏幕中央
     */
    public static void showCustomToast(Context context, String text, boolean longDuration, boolean center) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Context appContext = context != null ? context.getApplicationContext() : BaseApplication.getContext();
        if (appContext == null) {
            return;
        }
        Toast toast = Toast.makeText(appContext, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
