/*
 * Base class for pull-to-refresh list headers. It stores the current state, the normal height, the
 * visible height and the time the last refresh began. Every state change goes through setState,
 * which calls the matching action_* hook from RefreshHeaderInterface so the subclass can redraw.
 * Subclasses build the views and implement the height methods. The normal height should be set
 * before any drags are fed in, because with its default of 0 every height counts as already past
 * the threshold.
 */
package com.bralefen.views.listview.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AbsRefreshHeader extends LinearLayout implements RefreshHeaderInterface {

	/**
	 * Lifecycle of one pull: NORMAL while the header is pulled short, READY once it is past the
	 * normal height, REFRESH while loading, then SUCCESS or FAILED until it is reset to NORMAL.
	 */
	protected enum State {
		NORMAL, READY, REFRESH, SUCCESS, FAILED
	}

	protected final int ROTATE_ANIM_DURATION = 300;
	protected State mLastState = State.NORMAL;
	// 头部正常状态的高度,头部最大的高度为2倍头部正常状态的高度
	private int mNormalHeight = 0;
	/**
	 * Visible height in pixels as last applied by setVisiableHeight; -1 means no height has been
	 * applied yet.
	 */
	protected int height = -1;
	/**
	 * Wall-clock milliseconds at which the header last entered REFRESH, readable through
	 * getBeginMillis.
	 */
	protected long beginMillis = 0;
	
	public AbsRefreshHeader(Context context) {
		super(context);
	}

	public AbsRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsRefreshHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract TextView getTipsStatusTv();

	public abstract TextView getTipsContentTv();
	
	public State getStatus(){
		return mLastState;
	}

	public abstract void setShowTips(boolean showTips);

	/** 如果是按压状态, 那么height是同normalHeight进行比较 ,如果是释放或者刷新状态，那么height是同maxHeight进行比较 */
	public void setHeaderNormalHeight(int height) {
		mNormalHeight = height;
	}

	/** 如果是按压状态, 那么height是同normalHeight进行比较 ,如果是释放或者刷新状态，那么height是同maxHeight进行比较 */
	public int getHeaderNormalHeight() {
		return mNormalHeight;
	}

	public long getBeginMillis() {
		return beginMillis;
	}

	public int getVisiableHeight() {
		return height;
	}

	public boolean isStateNormal() {
		return mLastState == State.NORMAL;
	}

	public boolean isStateReady() {
		return mLastState == State.READY;
	}

	public boolean isStateFinish() {
		return (mLastState == State.FAILED || mLastState == State.SUCCESS);
	}

	public boolean isStateSuccess() {
		return mLastState == State.SUCCESS;
	}

	public boolean isStateFailed() {
		return mLastState == State.FAILED;
	}

	public void setStateNormal() {
		setState(State.NORMAL);
	}

	public void setStateReady() {
		setState(State.READY);
	}

	public void setStateRefresh() {
		setState(State.REFRESH);
	}

	public boolean isStateRefresh() {
		return mLastState == State.REFRESH;
	}

	public void setStateSuccess() {
		setState(State.SUCCESS);
	}

	public void setStateFailed() {
		setState(State.FAILED);
	}

	/**
	 * A repeat of the current state does nothing. Only the listed transitions run a hook: for
	 * example, READY to REFRESH stamps beginMillis and calls action_ready_to_refresh. A jump such
	 * as NORMAL to SUCCESS runs no hook but still records the new state. mLastState is written
	 * after the hook, so inside a hook the isState checks still report the old state.
	 */
	public void setState(State state) {
		if (mLastState != state) {
			if (isStateNormal()) {
				if (state == State.READY) {
					action_normal_to_ready();
				} else if (state == State.REFRESH) {
					beginMillis = System.currentTimeMillis();
					action_normal_to_refresh();
				}
			} else if (isStateReady()) {
				if (state == State.REFRESH) {
					beginMillis = System.currentTimeMillis();
					action_ready_to_refresh();
				} else if (state == State.NORMAL) {
					action_ready_to_normal();
				}
			} else if (isStateRefresh()) {
				if (state == State.SUCCESS) {
					action_refresh_to_success();
				} else if (state == State.FAILED) {
					action_refresh_to_failed();
				} else if (state == State.NORMAL) {
					action_refresh_to_normal();
				}
			} else if (isStateSuccess()) {
				if (state == State.NORMAL) {
					action_success_to_normal();
				}
			} else if (isStateFailed()) {
				if (state == State.NORMAL) {
					action_failed_to_normal();
				}
			}
			mLastState = state;
		}
	}

	public abstract void updateHeaderHeight(int detaHeight);

	public abstract void setVisiableHeight(int height);

}
