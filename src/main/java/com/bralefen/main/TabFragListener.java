/*
 * Contract for a tab page that can be told to scroll to its top and refresh, or to check whether
 * it should refresh.
 */
package com.bralefen.main;

public interface TabFragListener {
	public void scrollTopAndRefresh();
	public void checkRefresh();
}
