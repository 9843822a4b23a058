/*
 * Measures a ListView to its items' full height, not its parent's.
 */
package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 不滚动的 ListView：高度撑开到全部内容，可放在可滚动的父控件中 */
public class MyNoScrollListView extends ListView {

	public MyNoScrollListView(Context context) {
		super(context);
	}

	public MyNoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyNoScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the size is shifted to fit; AT_MOST
		// lets the list grow as tall as its items.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
