/*
 * Adapts ViewpagerIndicator to pixel sizes: setIndicatorShape divides both values by the screen
 * density before passing them to SetIndicatorShape, and setCurrentIndexAndCount passes its
 * arguments unchanged to SetCurrentIndexAndToll.
 */
package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.views.emojiedit.ViewpagerIndicator;

/**
 * 页面圆点指示器：即 emojiedit 的 ViewpagerIndicator，这里的参数是像素
 */
public class ViewPagerDotIndicator extends ViewpagerIndicator {

	public ViewPagerDotIndicator(Context context) {
		super(context);
	}

	public ViewPagerDotIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPagerDotIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** @param width 圆点半径（像素） @param spacing 间距（像素） */
	public void setIndicatorShape(int width, int spacing) {
		// Example: at density 3, a width of 30 and a spacing of 12 pixels reach SetIndicatorShape
		// as 10 and 4.
		float density = getResources().getDisplayMetrics().density;
		SetIndicatorShape(width / density, spacing / density);
	}

	/** count 为 0 时（初始化）不显示 */
	public void setCurrentIndexAndCount(int index, int count) {
		SetCurrentIndexAndToll(index, count);
	}
}
