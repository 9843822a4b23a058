/*
 * A player view that takes its display behaviour from CycleDisplayView and accepts
 * ScrollController calls, but setCanScroll has no effect here.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.util.AttributeSet;

public class CycleLivePlayerView extends CycleDisplayView implements ScrollController {

	public CycleLivePlayerView(Context context) {
		super(context);
	}

	public CycleLivePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCanScroll(boolean canScroll) {

	}

}
