/*
 * Abstract list footer that tracks one of three states (normal, refreshing, no more) and turns
 * each real state change into one call of the matching Footer transition hook, which subclasses
 * implement to update their views. Setting the state it is already in does nothing, so hooks fire
 * only on an actual change. It also stores a normal height and the text for the no-more state, and
 * leaves resizing to subclasses through setVisiableHeight and updateFooterHeight.
 */
package com.bralefen.views.listview.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class AbsFooter extends LinearLayout implements Footer {

	/**
	 * Visible height last applied by a subclass; -1 means no height has been set yet.
	 */
	protected int height = -1;
	private int mNormalHeight;
	private String noMoreTip = "没有更多了";
	/** 当前状态 */
	private enum State {
		NORMAL, REFRESH, NO_MORE;
	}
	/** 上次的状态 */
	private AbsFooter.State mLastState = AbsFooter.State.NORMAL;
	
	public AbsFooter(Context context) {
		super(context);
	}
	
	public AbsFooter(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setFooterNormalHeight(int paramInt) {
		mNormalHeight = paramInt;
	}
	public int getFooterNormalHeight() {
		return mNormalHeight;
	}
	public void setStateNormal() {
		setState(AbsFooter.State.NORMAL);
	}
	public boolean isStateNormal(){
		return mLastState == AbsFooter.State.NORMAL;
	}
	
	public void setStateRefresh() {
		setState(AbsFooter.State.REFRESH);
	}
	public boolean isStateRefresh() {
		return mLastState == AbsFooter.State.REFRESH;
	}
	
	public void setStateNoMore() {
		setState(AbsFooter.State.NO_MORE);
	}
	public boolean isStateNoMore() {
		return mLastState == AbsFooter.State.NO_MORE;
	}
	
	/** 根据状态更新动画 */
	private void setState(AbsFooter.State state) {
		// Each branch picks the hook from the old state and the requested one, so every one of the
		// six ordered pairs maps to exactly one hook.
		if (mLastState != state) {
			if (isStateNormal()) {
				if(state == AbsFooter.State.REFRESH){
					action_normal_to_refresh();
				}else if(state == AbsFooter.State.NO_MORE){
					action_normal_to_nomore();
				}
			} else if (isStateRefresh()) {
				if(state == AbsFooter.State.NORMAL){
					action_refresh_to_normal();
				}else if(state == AbsFooter.State.NO_MORE){
					action_refresh_to_nomore();
				}
			} else if (isStateNoMore()) {
				if(state == AbsFooter.State.NORMAL){
					action_nomore_to_normal();
				}else if(state == AbsFooter.State.REFRESH){
					action_nomore_to_refresh();
				}
			}
			// Assigned only after the hook returns, so a hook that calls isStateNormal,
			// isStateRefresh or isStateNoMore still sees the old state.
			mLastState = state;
		}
	}
	
	public int getVisiableHeight() {
		return height;
	}
	
	public abstract void setVisiableHeight(int tempHeight);
	
	public void setFootText(String tip)
	{
		noMoreTip = tip;
	}
	public String getFooterNoMoreTips()
	{
		return noMoreTip;
	}

	public abstract void updateFooterHeight(int deta);
	
}
