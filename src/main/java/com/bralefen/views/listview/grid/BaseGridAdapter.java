/*
 * Turns a flat list of grid items into list rows, where each row is a horizontal LinearLayout
 * holding up to getColumnCount item views supplied by the subclass through getGridView. The row
 * count, column count, item count, spacings, column width and last-row size are computed lazily
 * and cached in fields that hold -1 when unset. notifyDataSetChanged and notifyDataSetInvalidated
 * reset every cache, so one of them must be called after the data or any layout value changes.
 * Column width is the content width minus padding and inner spacing, shared evenly among the
 * columns.
 */
package com.bralefen.views.listview.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public abstract class BaseGridAdapter extends BaseAdapter implements Grid {
	
	private Context context = null;
	/**
	 * Every cache field below uses -1 to mean not yet computed; clear restores that state.
	 */
	private int count = -1;
	private int gridCount = -1;
	private int columnCount = -1;
	private int columnWidth = -1;
	private int columnNumLastRow = -1;
	private int horizontalSpacing = -1;
	private int verticalSpacing = -1;
	
	public BaseGridAdapter(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	public void notifyDataSetChanged() {
		clear();
		super.notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetInvalidated() {
		clear();
		super.notifyDataSetInvalidated();
	}
	
	private void clear()
	{
		count = -1;
		columnCount = -1;
		gridCount = -1;
		columnWidth = -1;
		horizontalSpacing = -1;
		verticalSpacing = -1;
		columnNumLastRow = -1;
	}

	/**
	 * 网格区域的宽度，默认是屏幕宽度
	 * @return 返回一个像素值
	 */
	public int getContentViewWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * 单列宽度
	 * @return 返回一个像素值
	 */
	public final int getColumnWidth() {
		if (columnWidth == -1) {
			// Example: width 1080, no padding, spacing 10, 3 columns gives (1080 - 20) / 3 = 353,
			// with integer division dropping the remainder.
			columnWidth = (getContentViewWidth() - getPaddingLeft() - getPaddingRight() - getHorizontalSpacingCached() * (getColumnCountCached() - 1 )) / getColumnCountCached();
		}
		return columnWidth;
	}
	
	/**
	 * 垂直间距
	 * @return 返回一个像素值，默认返回<code>0px</code>
	 */
	public int getVerticalSpacing() {
		return 0;
	}
	
	private int getVerticalSpacingCached() {
		if (verticalSpacing == -1) {
			verticalSpacing = getVerticalSpacing();
		}
		return verticalSpacing;
	}
	
	/**
	 * 水平间距
	 * @return 返回一个像素值，默认返回<code>0px</code>
	 */
	public int getHorizontalSpacing() {
		return 0;
	}
	
	private int getHorizontalSpacingCached() {
		if (horizontalSpacing == -1) {
			horizontalSpacing = getHorizontalSpacing();
		}
		return horizontalSpacing;
	}
	
	/**
	 * 网格内容区域相对左边的偏移
	 * @return 返回一个像素值，默认返回<code>0px</code>
	 */
	public int getPaddingLeft() {
		return 0;
	}
	
	/**
	 * 网格内容区域相对右边的偏移
	 * @return 返回一个像素值，默认返回<code>0px</code>
	 */
	public int getPaddingRight() {
		return 0;
	}

	@Override
	public final int getCount() {
		if (count == -1) {
			// Rows are items divided by columns, rounded up: 10 items in 3 columns gives 3 + 1 = 4
			// rows.
			count = getGridCountCached() / getColumnCountCached() + (getGridCountCached() % getColumnCountCached() > 0 ? 1 : 0);
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	/**
	 * Kept final at the inherited single view type, so every recycled convertView is one of this
	 * adapter's LinearLayout rows, which the cast in getView relies on.
	 */
	@Override
	public final int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	
	@Override
	public final int getViewTypeCount() {
		return super.getViewTypeCount();
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LinearLayout layout = new LinearLayout(context);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParams);
			addItem(layout, position, parent);
			convertView = layout;
		} else {
			LinearLayout layout = (LinearLayout) convertView;
			int columns = getColumnsCached(position);
			// A recycled row whose child count differs from this row's size, such as a short last
			// row reused for a full one, is rebuilt; otherwise each existing child is offered to
			// getGridView for reuse.
			if (layout.getChildCount() != columns) {
				layout.removeAllViews();
				addItem(layout, position, parent);
			} else {
				//如果LinearLayout有子View，那么去更新这些View
				for (int i = 0; i < columns; i++) {
					// Flat item index is row times columns plus column: row 2, column 1 with 3
					// columns is item 7.
					int index = getColumnCountCached() * position + i;
					View itemView = getGridView(index, layout.getChildAt(i), parent);
					setChildLayoutParams(itemView, i);
					// Removing and re-adding at the same index puts back whatever view getGridView
					// returned, whether the recycled child or a new one.
					layout.removeViewAt(i);
					layout.addView(itemView, i);
				}
			}
		}
		return convertView;
	}
	
	private void addItem(LinearLayout layout, int position, ViewGroup parent) {
		int columns = getColumnsCached(position);
		for (int i = 0; i < columns; i++) {
			int index = getColumnCountCached() * position + i;
			View itemView = getGridView(index, null, parent);
			setChildLayoutParams(itemView, i);
			layout.addView(itemView);
		}
	}
	
	private void setChildLayoutParams(View child, int column) {
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) child.getLayoutParams();
		if (llp == null) {
			llp = new LinearLayout.LayoutParams(getColumnWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			llp.width = getColumnWidth();
		}
		// Only columns after the first get a left margin, so spacing falls between columns and not
		// at the row's left edge; the bottom margin gives the gap between rows.
		if (column > 0) {
			llp.leftMargin = getHorizontalSpacingCached();
		}
		llp.bottomMargin = getVerticalSpacingCached();
		child.setLayoutParams(llp);
	}
	
	private int getColumnsCached(int position) {
		int columns = 0;
		// Only the last row can be short, and its size is cached on its own. Example: 10 items, 3
		// columns, last row 3: 4 * 3 = 12 > 10, so it holds 10 - 9 = 1 item.
		if (position == (getCount() - 1)) {  //最后一行
			if (columnNumLastRow == -1) {
				//断定这几行有空白
				if ((position + 1) * getColumnCountCached() > getGridCountCached()) {
					columnNumLastRow = getGridCountCached() - (getColumnCountCached() * position);
				} else {
					columnNumLastRow = getColumnCountCached();
				}
			}
			columns = columnNumLastRow;
		} else {
			columns = getColumnCountCached();
		}
		return columns;
	}
	
	private int getColumnCountCached() {
		if (columnCount == -1) {
			columnCount = getColumnCount();
		}
		return columnCount;
	}
	
	private int getGridCountCached() {
		if (gridCount == -1) {
			gridCount = getGridCount();
		}
		return gridCount;
	}
	
}
