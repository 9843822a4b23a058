/*
 * Wraps the inflated common error layout in a transparent container sized to a fixed pixel width
 * and height computed once at construction. A height given by the caller is used as is; zero asks
 * initView to derive one from the screen.
 */
package com.bralefen.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.plugin.R;
import com.bralefen.utils.ConfigUtils;

public class ViewItemError extends RelativeLayout {
	private int height;
	private int width;
	
	public ViewItemError(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context, 0);
	}

	public ViewItemError(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context, 0);
	}

	public ViewItemError(Context context, int height) {
		super(context);
		this.initView(context, height);
	}
	
	public ViewItemError(Context context) {
		super(context);
		this.initView(context, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void initView(Context context, int height) {
		// Inflated without a parent, so its root layout params are dropped and only remindParams
		// below govern its size.
		View v = View.inflate(context, R.layout.common_error_view, null);
		this.setBackgroundResource(android.R.color.transparent);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		if(height == 0) {
			int titleBarHeight = (int)(ConfigUtils.getStatusBarHeight(context) + dm.density * 48 * 2);
			this.height = dm.heightPixels - titleBarHeight;
		} else {
			this.height = height;
		}
		width = dm.widthPixels;
		
		// Width is the full screen width in pixels, not the parent's width. Height follows the
		// same zero-means-derive rule as the sibling state views.
		LayoutParams remindParams = new RelativeLayout.LayoutParams(width, this.height);
		this.addView(v, remindParams);
	}
	
}
