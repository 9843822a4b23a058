/*
 * Collects static helpers for the soft keyboard, notifications through the application's
 * NotificationManager, a cached ANDROID_ID, short count labels in 万 and 亿, and colored placeholder
 * substitution into a SpannableStringBuilder. The only shared state is sDeviceId, filled on the
 * first call that finds a non-empty id.
 */
package com.bralefen.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bralefen.base.BaseApplication;

public class Utils {

    private static String sDeviceId;

    /**
     * 弹出软键盘
     */
    public static void ShowImm(EditText editText) {
        // Focus comes first because the input method only shows for the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 收起软键盘
     */
    public static void HideImm(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void cancelNotification(String tag, int id) {
        NotificationManager nm = (NotificationManager) BaseApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // A null tag is accepted here and matches notifications posted without a tag.
            nm.cancel(tag, id);
        }
    }

    public static void cancelAllNotification() {
        NotificationManager nm = (NotificationManager) BaseApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    /**
     * 设备标识（ANDROID_ID），取不到时为空串，不返回 null
     */
    public static String getDeviceId() {
        if (sDeviceId == null) {
            String id = null;
            Context context = BaseApplication.getContext();
            if (context != null) {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            // An empty result is not cached, so each later call queries Settings again until a
            // non-empty id is found.
            if (TextUtils.isEmpty(id)) {
                return "";
            }
            sDeviceId = id;
        }
        return sDeviceId;
    }

    /**
     * 人数/条数显示：不足一万原样显示；一万以上为"x.x万"，一亿以上为"x.x亿"（保留一位小数、舍去不进位，".0" 省略）
     */
    public static String getFormatUserNum(int num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        if (num < 100000000) {
            // num / 1000 gives tenths of 万 and drops the rest, e.g. 12345 gives 12, shown as 1.2万,
            // and 10000 gives 10, shown as 1万.
            return oneDecimal(num / 1000) + "万";
        }
        // Tenths of 亿, e.g. 123456789 / 10000000 gives 12, shown as 1.2亿.
        return oneDecimal(num / 10000000) + "亿";
    }

    // tenths: 以 0.1 为单位的整数
    private static String oneDecimal(int tenths) {
        int integer = tenths / 10;
        int decimal = tenths % 10;
        // E.g. 99999 tenths gives 9999.9, while 20 gives 2 with no .0.
        return decimal == 0 ? String.valueOf(integer) : integer + "." + decimal;
    }

    /**
     * 把 format 里的 %s 依次换成 args，并把换进去的文字设为 colorResId 的颜色；
     * textSizeSp 大于 0 时这些文字同时使用该字号（sp），-1 表示不改字号
     */
    public static SpannableStringBuilder getSpannableStringBuilder(Context context, String format, int colorResId,
                                                                   int textSizeSp, String[] args) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int color = context.getResources().getColor(colorResId);
        int argIndex = 0;
        int start = 0;
        int pos;
        // Each pass copies the literal text up to the next %s, then the next argument; there is no
        // escape for a literal %s.
        while ((pos = format.indexOf("%s", start)) >= 0) {
            ssb.append(format, start, pos);
            // Missing or null arguments become empty text and extra arguments are ignored, e.g.
            // format 收到%s和%s with args [A] yields 收到A和.
            String arg = (args != null && argIndex < args.length) ? args[argIndex] : "";
            if (arg == null) {
                arg = "";
            }
            argIndex++;
            int spanStart = ssb.length();
            ssb.append(arg);
            int spanEnd = ssb.length();
            // An empty argument gets no span, since a zero-length span would style nothing.
            if (spanEnd > spanStart) {
                ssb.setSpan(new ForegroundColorSpan(color), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (textSizeSp > 0) {
                    ssb.setSpan(new AbsoluteSizeSpan(textSizeSp, true), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            start = pos + 2;
        }
        ssb.append(format, start, format.length());
        return ssb;
    }
}
