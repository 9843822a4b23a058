/*
 * Transition hooks, one for each ordered pair of footer states, called by AbsFooter when its state
 * changes.
 */
package com.bralefen.views.listview.footer;

public interface Footer {
	
	public void action_normal_to_refresh();
	
	public void action_normal_to_nomore();

	public void action_refresh_to_normal();
	
	public void action_refresh_to_nomore();

	public void action_nomore_to_normal();
	
	public void action_nomore_to_refresh();
	
}
