/*
 * FrameLayout that creates a GradualListView filling itself and a hidden rounded tip TextView at
 * the bottom left, and listens to the list's scrolling. onScroll keeps mAtBottom current.
 * addUnReadTip, called by the owner when messages arrive, adds to mUnReadCount and shows the tip
 * only when the list is not at the bottom. Tapping the tip or scrolling back to the bottom resets
 * the count and hides the tip.
 */
package com.bralefen.views.gradual;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 直播评论区：内含 GradualListView；用户上翻查看历史时，新消息到来在底部显示"N条新消息"，
 * 点击提示 或 翻回底部 后隐藏
 */
public class GradualLayout extends FrameLayout implements AbsListView.OnScrollListener {

	private GradualListView mListView;
	private TextView mTipView;
	/** 列表 是否停在最新一条 **/
	private boolean mAtBottom = true;
	/** 未读条数 **/
	private int mUnReadCount = 0;

	public GradualLayout(Context context) {
		super(context);
		init(context);
	}

	public GradualLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GradualLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Sizes below are multiplied by density; at density 2 the tip gets 20/6 px padding, a 24
		// px corner radius and an 8 px bottom margin.
		float density = getResources().getDisplayMetrics().density;
		mListView = new GradualListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mTipView = new TextView(context);
		mTipView.setTextColor(0xffffffff);
		mTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mTipView.setGravity(Gravity.CENTER);
		mTipView.setPadding((int) (10 * density), (int) (3 * density), (int) (10 * density), (int) (3 * density));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xccff4f6e);
		bg.setCornerRadius(12 * density);
		mTipView.setBackgroundDrawable(bg);
		mTipView.setVisibility(GONE);
		mTipView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.scrollToBottom();
				hideTip();
			}
		});
		LayoutParams tipLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.LEFT);
		tipLp.bottomMargin = (int) (4 * density);
		addView(mTipView, tipLp);
		// AbsListView holds a single scroll listener, so calling setOnScrollListener again on
		// getGradualListView() replaces this one and mAtBottom stops updating.
		mListView.setOnScrollListener(this);
	}

	public GradualListView getGradualListView() {
		return mListView;
	}

	/**
	 * 新消息到来时调用：停在底部时列表自己滚到最新，不提示；否则累计未读并显示提示
	 * @param count 本次新增的未读条数，0 只提示有新消息
	 */
	public void addUnReadTip(int count) {
		// At the bottom nothing is counted, because GradualListView's transcript mode keeps the
		// newest rows in view.
		if (mAtBottom) {
			return;
		}
		mUnReadCount += count;
		// Example: calls with 3 and then 2 show "5条新消息"; a first call with 0 shows "有新消息".
		mTipView.setText(mUnReadCount > 0 ? mUnReadCount + "条新消息" : "有新消息");
		mTipView.setVisibility(VISIBLE);
	}

	private void hideTip() {
		mUnReadCount = 0;
		mTipView.setVisibility(GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Counts as at the bottom when the last visible row reaches the total; for example, first
		// 95 plus 5 visible reaches 100. An empty list gives 0 + 0 >= 0, which also counts.
		mAtBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
		// The visibility check avoids resetting on every scroll frame.
		if (mAtBottom && mTipView.getVisibility() == VISIBLE) {
			hideTip();
		}
	}
}
