/*
 * ListView for live comments. init turns on a top-only fading edge and turns off dividers, the
 * selector, the scrollbar and overscroll; it also stacks rows from the bottom and uses normal
 * transcript mode, so the list follows new rows when it is already at the end. setAdapter wraps
 * any adapter in NewestAdapter, which exposes only the last MAX_SHOW_COUNT items by shifting every
 * position by an offset, and which relays the wrapped adapter's change notifications.
 */
package com.bralefen.views.gradual;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 直播评论列表：顶部渐隐，只显示最新的 MAX_SHOW_COUNT 条，停在底部时新消息自动滚到最后
 */
public class GradualListView extends ListView {

	/** 最多显示的条数 **/
	public static final int MAX_SHOW_COUNT = 100;

	public GradualListView(Context context) {
		super(context);
		init();
	}

	public GradualListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GradualListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setVerticalFadingEdgeEnabled(true);
		// The fade length is 40 times the density, for example 80 px at density 2.
		setFadingEdgeLength((int) (40 * getResources().getDisplayMetrics().density));
		setDivider(null);
		setDividerHeight(0);
		setSelector(android.R.color.transparent);
		// A zero cache color hint keeps the fading edge and scrolling transparent, so whatever
		// lies under the list still shows through.
		setCacheColorHint(0);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
		setStackFromBottom(true);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// After this, every position the ListView reports, such as in clicks or getCount, is a
		// wrapper position from 0 to MAX_SHOW_COUNT − 1.
		super.setAdapter(adapter == null ? null : new NewestAdapter(adapter));
	}

	/** 只有顶部渐隐 **/
	@Override
	protected float getBottomFadingEdgeStrength() {
		// A bottom strength of 0 leaves only the top edge faded.
		return 0;
	}

	/** 滚到最新一条 **/
	public void scrollToBottom() {
		if (getCount() > 0) {
			// The last wrapper position is the newest item.
			setSelection(getCount() - 1);
		}
	}

	/** 只露出 被包装数据 的最后 MAX_SHOW_COUNT 条 **/
	private static class NewestAdapter extends BaseAdapter {

		private final ListAdapter mAdapter;

		NewestAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			// Relays the wrapped adapter's notifications, so calling notifyDataSetChanged on the
			// caller's adapter refreshes the list, which observes only the wrapper.
			mAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		private int offset() {
			// Worked out on every call, so positions keep shifting as data grows. With 130 items
			// the offset is 30, wrapper position 0 maps to item 30 and position 99 to item 129;
			// with 60 items the offset is 0.
			return Math.max(0, mAdapter.getCount() - MAX_SHOW_COUNT);
		}

		@Override
		public int getCount() {
			// Capped so the list never shows more than MAX_SHOW_COUNT rows.
			return Math.min(mAdapter.getCount(), MAX_SHOW_COUNT);
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position + offset());
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position + offset());
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position + offset());
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position + offset());
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mAdapter.getView(position + offset(), convertView, parent);
		}
	}
}
