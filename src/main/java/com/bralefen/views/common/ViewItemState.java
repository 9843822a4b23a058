/*
 * Stacks three state panels (loading, empty and error) in one RelativeLayout so a page can switch
 * between them by visibility alone. initView builds all three at one shared height and starts in
 * the normal state, where all are hidden. Callers switch states with showPagerStatus and pick the
 * empty panel's look through setEmptyStyle. They can also register a reload callback that fires
 * when the error panel is clicked.
 */
package com.bralefen.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.recommend.ErrorReloadInterface;
import com.bralefen.utils.ConfigUtils;

public class ViewItemState extends RelativeLayout {
	public static final int STATE_NORMAL = 0;	
	public static final int STATE_LOADING = 1;
	public static final int STATE_FAILED = 2;
	public static final int STATE_EMPTY = 3;
	
	private ViewItemLoading loading;
	private ViewItemEmpy empty;
	private ViewItemError error;
	/**
	 * Null until setErrorReloadInterface is called; while it is null, clicks on the error panel do
	 * nothing.
	 */
	private ErrorReloadInterface errorReloadInterface;

	public ViewItemState(Context context, int height) {
		super(context);
		errorReloadInterface = null;
		loading = null;
		empty = null;
		error = null;
		initView(context, height);
	}
	
	public ViewItemState(Context context, AttributeSet attrs) {
		super(context, attrs);
		errorReloadInterface = null;
		loading = null;
		empty = null;
		error = null;
		initView(context, 0);
	}

	public ViewItemState(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		errorReloadInterface = null;
		loading = null;
		empty = null;
		error = null;
		initView(context, 0);
	}

	public ViewItemState(Context context) {
		super(context);
		errorReloadInterface = null;
		loading = null;
		empty = null;
		error = null;
		initView(context, 0);
	}
	
	private void initView(Context context, int height) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int mHeight = 0;
		if (height == 0 ) {
			int titleBarHeight = (int)(ConfigUtils.getStatusBarHeight(context) + dm.density * 48 * 2);
			mHeight = dm.heightPixels - titleBarHeight;
		} else {
			mHeight = height;
		}
		
		// One LayoutParams object is passed to all three children, so each gets the parent's width
		// and the same height.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeight);
		
		// Passing mHeight makes each child use it instead of recomputing its own. If it is zero,
		// each child derives the same screen-based value.
		loading = new ViewItemLoading(context, mHeight);
		empty = new ViewItemEmpy(context, mHeight);
		error = new ViewItemError(context, mHeight);
		
		this.addView(loading, lp);
		this.addView(empty, lp);
		this.addView(error, lp);
		
		error.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so a callback set after construction still
				// takes effect.
				if(errorReloadInterface != null) {
					errorReloadInterface.reload();
				}
			}
		});

		showPagerStatus(STATE_NORMAL);
	}
	
	/**
	 * Exactly one panel is visible for LOADING, FAILED and EMPTY, and none for NORMAL; any other
	 * value leaves visibility unchanged.
	 */
	public void showPagerStatus(int status) {
		switch (status) {
		case STATE_NORMAL:
			loading.setVisibility(GONE);
			error.setVisibility(GONE);
			empty.setVisibility(GONE);
			break;
		case STATE_LOADING:
			loading.setVisibility(VISIBLE);
			error.setVisibility(GONE);
			empty.setVisibility(GONE);
			break;
		case STATE_FAILED:
			loading.setVisibility(GONE);
			error.setVisibility(VISIBLE);
			empty.setVisibility(GONE);
			break;
		case STATE_EMPTY:
			loading.setVisibility(GONE);
			error.setVisibility(GONE);
			empty.setVisibility(VISIBLE);
			break;
		}
	}
	
	public void setErrorReloadInterface(ErrorReloadInterface errorReloadInterface) {
		this.errorReloadInterface = errorReloadInterface;
	}
	
	public void setEmptyStyle(int style){
		empty.setEmptyStyle(style);
	}
}
