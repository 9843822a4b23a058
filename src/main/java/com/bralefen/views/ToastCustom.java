/*
 * Builds a short centered Toast on the application context without showing it; callers call show
 * themselves.
 */
package com.bralefen.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/** 屏幕居中显示的提示 */
public class ToastCustom {

	public static Toast makeText(Context context, String text) {
		Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}
}
