/*
 * A contract for views whose scrolling, and whose parent's touch interception, callers can switch
 * on or off.
 */
package com.bralefen.detail.view;

public interface ScrollController {
	
	public void setCanScroll(boolean canScroll);
	
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept);
}
