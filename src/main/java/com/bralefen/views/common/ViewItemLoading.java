/*
 * Shows the inflated common loading layout inside a transparent RelativeLayout. It fills the
 * parent's width at a height that is either passed in or, when zero, derived from the screen.
 */
package com.bralefen.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralefen.plugin.R;
import com.bralefen.utils.ConfigUtils;

public class ViewItemLoading extends RelativeLayout {
	public ViewItemLoading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, 0);
	}
	
	public ViewItemLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, 0);
	}
	
	public ViewItemLoading(Context context) {
		super(context);
		initView(context, 0);
	}
	
	public ViewItemLoading(Context context, int height) {
		super(context);
		initView(context, height);
	}

	private void initView(Context context, int height) {
		this.setBackgroundResource(android.R.color.transparent);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int mHeight = 0;
		// The derived height is the screen height less the ConfigUtils status bar height and 2 ×
		// 48dp, converted to pixels with the display density.
		if (height == 0 ) {
			int titleBarHeight = (int)(ConfigUtils.getStatusBarHeight(context) + dm.density * 48 * 2);
			mHeight = dm.heightPixels - titleBarHeight;
		} else {
			mHeight = height;
		}
		
		LayoutParams loadingParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeight);
		
		// Inflated with no parent, so loadingParams alone sets its size within this layout.
		ViewGroup v = (ViewGroup) View.inflate(context, R.layout.common_loading_view, null);
		this.addView(v, loadingParams);
	}
	
}
