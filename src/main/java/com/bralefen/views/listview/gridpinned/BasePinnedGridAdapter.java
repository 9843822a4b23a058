/*
 * Applies the same row-grid scheme within each section of a pinned-header adapter: a section's
 * items are folded into rows of up to getColumnCount views, built by getItemView as horizontal
 * LinearLayouts. Per-section item and row counts sit in SparseArrays keyed by section, and each
 * row's size in a map keyed by section and row. notifyDataSetChanged and notifyDataSetInvalidated
 * empty these and reset the scalar caches, so one must be called after data or layout values
 * change. Column count, spacings and column width are shared by all sections.
 */
package com.bralefen.views.listview.gridpinned;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.bralefen.views.listview.pinned.PinnedHeaderFrameAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义的基类
 * 网格进行了规定
 */
public abstract class BasePinnedGridAdapter extends PinnedHeaderFrameAdapter implements PinnedGrid {

	private Context context = null;
	private int columnCount = -1;
	private int columnWidth = -1;
	private int horizontalSpacing = -1;
	private int verticalSpacing = -1;
	private SparseArray<Integer> sectionChildCountArray = null;
	private SparseArray<Integer> sectionChildRowsCountArray = null;
	/**
	 * Keys join section and row with a dash, for example "2-0" for the first row of section 2.
	 */
	private Map<String, Integer> columnCountMap = null;
	
	public BasePinnedGridAdapter(Context context) {
		super();
		this.context = context;
		this.columnCountMap = new HashMap<String, Integer>();
		this.sectionChildCountArray = new SparseArray<Integer>();
		this.sectionChildRowsCountArray = new SparseArray<Integer>();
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
		columnCount = -1;
		columnWidth = -1;
		columnCountMap.clear();
		sectionChildCountArray.clear();
		sectionChildRowsCountArray.clear();
		horizontalSpacing = -1;
		verticalSpacing   = -1;
	}
	
	/**
	 * 网格区域的宽度，默认是屏幕宽度
	 * @return 返回一个像素值
	 */
	public int getContentViewWidth() {
		// Defaults to the full screen width in pixels; a grid inside a narrower view needs this
		// overridden for the columns to fit.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * 单列宽度
	 * @return 返回一个像素值
	 */
	public final int getColumnWidth() {
		if (columnWidth == -1) {
			// Example: 720px width, padding 16 on each side, spacing 8, 4 columns gives (720 - 32
			// - 24) / 4 = 166.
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
	public final Object getChildItem(int section, int position) {
		return null;
	}
	
	@Override
	public final int getItemCountInSection(int section) {
		// Rows per section, rounded up: 7 items in 3 columns gives 2 + 1 = 3 rows; a section with
		// 0 items has 0 rows.
		Integer count = sectionChildRowsCountArray.get(section);
		if (count != null) {
			return count;
		}
		int gridCount = getGridCountCached(section);
		int rowsCount = gridCount / getColumnCountCached() + (gridCount % getColumnCountCached() > 0 ? 1 : 0);
		sectionChildRowsCountArray.put(section, rowsCount);
		return rowsCount;
	}
	
	private int getColumnsCached(int section, int position) {
		Integer columns = columnCountMap.get(section+"-"+position);
		if (columns != null) {
			return columns;
		}
		// Any row is checked here, not only a section's last: with 7 items and 3 columns, row 2
		// needs 9 > 7 slots and holds 7 - 6 = 1 item, while rows 0 and 1 hold 3.
		if ((position + 1) * getColumnCountCached() > getGridCountCached(section)) {
			//断定这几行有空白
			columns = getGridCountCached(section) - (getColumnCountCached() * position);
		} else {
			columns = getColumnCountCached();
		}
		columnCountMap.put(section+"-"+position, columns);
		return columns;
	}
	
	private int getColumnCountCached() {
		if (columnCount == -1) {
			columnCount = getColumnCount();
		}
		return columnCount;
	}
	
	private int getGridCountCached(int section) {
		Integer count = sectionChildCountArray.get(section);
		if (count != null) {
			return count;
		}
		int gridCount = getGridCount(section);
		sectionChildCountArray.put(section, gridCount);
		return gridCount;
	}
	
	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LinearLayout layout = new LinearLayout(context);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParams);
			addLayoutChild(layout, section, position, parent);
			convertView = layout;
		} else {
			LinearLayout layout = (LinearLayout) convertView;
			int columns = getColumnsCached(section, position);
			// A recycled row with a different number of children than this row needs is cleared
			// and rebuilt; a matching one has each child offered back to getGridView.
			if (layout.getChildCount() != columns) {
				layout.removeAllViews();
				addLayoutChild(layout, section, position, parent);
			} else {
				//如果LinearLayout有子View，那么去更新这些View
				for (int i = 0; i < columns; i++) {
					// gridIndex counts within the section only: row 1, column 2 with 3 columns is
					// item 5 of that section.
					int gridIndex = getColumnCountCached() * position + i;
					View itemView = getGridView(section, gridIndex, layout.getChildAt(i), parent);
					setChildLayoutParams(itemView, i);
					// The view returned by getGridView replaces the old child at the same slot, so
					// a subclass may return the recycled child or a new view.
					layout.removeViewAt(i);
					layout.addView(itemView, i);
				}
			}
		}
		return convertView;
	}
	
	private void addLayoutChild(LinearLayout layout, int section, int position, ViewGroup parent) {
		int columns = getColumnsCached(section, position);
		for (int i = 0; i < columns; i++) {
			int gridIndex = getColumnCountCached() * position + i;
			View itemView = getGridView(section, gridIndex, null, parent);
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
		if (column >= 1) {
			//第一列不设置,也没必要
			llp.leftMargin = getHorizontalSpacingCached();
		}
		// The bottom margin is only written when spacing is positive, so with spacing 0 a reused
		// child keeps whatever bottom margin its params already had.
		if (getVerticalSpacingCached() > 0) {
			llp.bottomMargin = getVerticalSpacingCached();
		}
		child.setLayoutParams(llp);
	}

}
