/*
 * Adapts a mixed grid to a ListView in which each list row is either one full-width item or a
 * horizontal LinearLayout holding up to columnCount grid items. Counts, widths and spacings come
 * from overridable methods and are cached in fields that use -1 as "not computed". Per-row view
 * types and grid start positions are memoized in two SparseArrays. `notifyDataSetChanged` and
 * `notifyDataSetInvalidated` wipe every cache so the next layout pass recomputes from current
 * data. `getView` maps a row to grid positions and asks the subclass for one view or for several
 * child views.
 */
package com.bralefen.views.listview.mixedgrid;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public abstract class MixedGridAdapter extends BaseAdapter implements MixedGrid {
	
	private Context context = null;
	
	/**
	 * Every cached value below resets to -1 through `clear`, so a subclass whose data changes must
	 * call one of the notify methods or it keeps stale counts.
	 */
	private int count = -1;
	
	private int columnCount = -1; //列数
	
	private int oneColumnWidth = -1; //一列的宽度
	
	private int multiColumnWidth = -1; //多列中每列的宽度
	
	private int multiColumnRowsCount = -1; //多列中的行数
	
	private int oneColumnChildCount = -1; //一列中的子item的数目
	
	private int multiColumnChildCount = -1; //多列中的子item的数目
	
	private int multiColumnLastRowChildCount = -1; //多列中最后一行的子item的数目
	
	private int horizontalSpacing = -1;
	
	private int verticalSpacing = -1;
	
	private SparseArray<Integer> typeArray = null; //保存每个位置应该返回的getItemViewType的值
	
	/** 保存每行对应到原始grid上的位置 */
	private SparseArray<Integer> rowToGridPositionArray = null;
	
	private static final int TYPE_COUNT = 2;
	
	private static final int TYPE_ONE_COLUMN = 0;
	private static final int TYPE_MULTI_COLUMN = 1;
	
	public MixedGridAdapter(Context context) {
		super();
		this.context = context;
		typeArray = new SparseArray<Integer>();
		rowToGridPositionArray = new SparseArray<Integer>();
	}
	
	@Override
	public void notifyDataSetChanged() {
		clear(); //清数据，为了重新加入
		super.notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetInvalidated() {
		clear(); //清数据，为了重新加入
		super.notifyDataSetInvalidated();
	}
	
	private void clear() {
		count = -1;
		columnCount = -1;
		oneColumnWidth = -1;
		multiColumnWidth = -1;
		multiColumnRowsCount = -1;
		oneColumnChildCount = -1;
		multiColumnChildCount = -1;
		multiColumnLastRowChildCount = -1;
		horizontalSpacing = -1;
		verticalSpacing = -1;
		
		typeArray.clear();
		rowToGridPositionArray.clear();
	}
	
	@Override
	public final int getItemViewType(int position) {
		int type = -1;
		Integer itemType = typeArray.get(position);
		if (itemType != null) {
			type = itemType.intValue();
		} else {
			final boolean isOneColumnTop = this.isOneColumnTop(); //一列是否在顶部
			if (isOneColumnTop) { //一列在顶部
				if (position < this.getOneColumnChildCountCached()) { //小于单列的item数量
					type = TYPE_ONE_COLUMN;
				} else { //大于等于 
					type = TYPE_MULTI_COLUMN;
				}
			} else { //一列在底部
				if (position < this.getMultiRowsCount()) { //小于多列中的行数
					type = TYPE_MULTI_COLUMN;
				} else { //大于等于多列中的行数
					type = TYPE_ONE_COLUMN;
				}
			}
			
			//保存起来方便后面使用
			typeArray.put(position, type);
		}
		
		return type;
	}

	@Override
	public final int getViewTypeCount() {
		// ListView recycles views per type, so a multi-column row only ever gets back a
		// LinearLayout that this adapter built, and the cast in `getView` relies on that.
		return TYPE_COUNT;
	}

	@Override
	public int getCount() {
		if (count == -1) {
			count = this.getOneColumnChildCountCached() + this.getMultiRowsCount();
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
	
	@Override
	public int getVerticalSpacing() {
		return 0;
	}

	private int getVerticalSpacingCached() {
		if (verticalSpacing == -1) {
			verticalSpacing = this.getVerticalSpacing();
		}
		return verticalSpacing;
	}
	
	@Override
	public int getHorizontalSpacing() {
		return 0;
	}
	
	private int getHorizontalSpacingCached() {
		if (horizontalSpacing == -1) {
			horizontalSpacing = this.getHorizontalSpacing();
		}
		return horizontalSpacing;
	}

	@Override
	public int getPaddingLeft() {
		return 0;
	}

	@Override
	public int getPaddingRight() {
		return 0;
	}
	
	@Override
	public int getContentViewWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	@Override
	public int getColumnWidth() {
		if (multiColumnWidth == -1) {
			multiColumnWidth = (this.getContentViewWidth() - this.getPaddingLeft() - this.getPaddingRight() - this.getHorizontalSpacingCached() * (this.getColumnCountCached() - 1)) / this.getColumnCountCached();
		}
		return multiColumnWidth;
	}
	
	@Override
	public int getOneColumnWidth() {
		if (oneColumnWidth == -1) {
			oneColumnWidth = this.getContentViewWidth() - this.getPaddingLeft() - this.getPaddingRight();
		}
		return oneColumnWidth;
	}
	
	@Override
	public boolean isOneColumnTop() {
		return true;
	}
	
	private int getColumnCountCached() {
		if (columnCount == -1) {
			columnCount = this.getColumnCount();
		}
		return columnCount;
	}
	
	private int getOneColumnChildCountCached() {
		if (oneColumnChildCount == -1) {
			oneColumnChildCount = this.getOneColumnChildCount();
		}
		return oneColumnChildCount;
	}
	
	private int getMultiColumnChildCountCached() {
		if (multiColumnChildCount == -1) {
			multiColumnChildCount = this.getMultiColumntChildCount();
		}
		return multiColumnChildCount;
	}
	
	/**
	 * 获取多列的行数，如果多列中的余数不为0，那么还要+1
	 */
	private int getMultiRowsCount() {
		if (multiColumnRowsCount == -1) {
			multiColumnRowsCount = this.getMultiColumnChildCountCached() / this.getColumnCountCached() + (this.getMultiColumnChildCountCached() % this.getColumnCountCached() > 0 ? 1 : 0);
		}
		return multiColumnRowsCount;
	}
	
	/**
	 * 获取多列中每一行的子item数目
	 */
	private int getChildCountInMultiColumnRows(int row) {
		int cnt = 1;
		
		final boolean isOneColumnTop = this.isOneColumnTop();
		
		if (isOneColumnTop ? (row >= this.getOneColumnChildCountCached()) : (row < this.getMultiRowsCount())) {
			int inMultiColumnPosition = row; //多列中的下标
			
			if (isOneColumnTop) { //一列在顶部
				inMultiColumnPosition -= this.getOneColumnChildCountCached();
			} 
			
			if (inMultiColumnPosition == this.getMultiRowsCount() - 1) { //多列中的最后一行
				if (multiColumnLastRowChildCount == -1) {
					if ((inMultiColumnPosition + 1) * this.getColumnCountCached() > this.getMultiColumnChildCountCached()) { //最后一行未排满
						//最后一行的子item数目为总数减去前面各行的子item数目
						multiColumnLastRowChildCount = this.getMultiColumnChildCountCached() - this.getColumnCountCached() * inMultiColumnPosition;
					} else {
						multiColumnLastRowChildCount = this.getColumnCountCached();
					}
				}
				cnt = multiColumnLastRowChildCount;
			} else {
				cnt = this.getColumnCountCached();
			}
		}
		
		return cnt;
	}
	
	/**
	 * 获取row中的第一个子item在grid中的下标值
	 */
	private int getRowToGridPosition(int row) {
		int position = -1;
		Integer itemPosition = rowToGridPositionArray.get(row);
		if (itemPosition != null) {
			position = itemPosition.intValue();
		} else {
			final boolean isOneColumnTop = this.isOneColumnTop(); //一列是否在顶部
			
			if (isOneColumnTop) {
				if (row < this.getOneColumnChildCountCached()) { //一列中的行
					position = row;
				} else { //多列中的行
					//(row - this.getOneColumnChildCountCached())表示row在多列中是第几行，0表示第一行
					//* this.getColumnCountCached() 表示多列中排好的列数，(row - this.getOneColumnChildCountCached()) * this.getColumnCountCached()表示row之前有多少列
					//+ this.getOneColumnChildCountCached()表示原始grid中的第一列和原始grid中排好的多列，所以就表示row在原始grid中的位置
					position = (row - this.getOneColumnChildCountCached()) * this.getColumnCountCached() + this.getOneColumnChildCountCached(); 
				}
			} else { //一列在底部
				if (row < this.getMultiRowsCount()) { //多列的行中
					//row * this.getColumnCountCached()表示row之前有多少列，同样这里表示row在多列中的位置
					position = row * this.getColumnCountCached();
				} else { //一列的行中
					//(row - this.getMultiRowsCount())表示row在一列中第几行中，0表示第一行
					//+ this.getMultiColumnChildCountCached() 表示原始grid的所有多列中排列的item数目，同样表示row在原始grid中的位置
					position = this.getMultiColumnChildCountCached() + (row - this.getMultiRowsCount()); 
				}
			}
			
			//保存起来方便后面使用
			rowToGridPositionArray.put(row, position);
		}
		
		return position;
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		final int type = this.getItemViewType(row);
		
		if (type == TYPE_ONE_COLUMN) { //一列
			int position = this.getRowToGridPosition(row);
			convertView = this.getOneColumnChildView(position, convertView, parent);
		} else if (type == TYPE_MULTI_COLUMN) { //多列
			// A fresh row gets a new LinearLayout with AbsListView params, as ListView requires
			// for its direct children.
			if (convertView == null) {
				LinearLayout body = new LinearLayout(context);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				body.setLayoutParams(params);
				
				this.addItem(body, row, parent);
				
				convertView = body;
			} else {
				final int cnt = this.getChildCountInMultiColumnRows(row); //获取row对应的子item数
				LinearLayout body = (LinearLayout) convertView;
				// A recycled row with a different child count (for example, a reused full row
				// shown as a short last row) is emptied and rebuilt.
				if (body.getChildCount() != cnt) {
					body.removeAllViews();
					this.addItem(body, row, parent);
				} else {
					// When the counts match, each old child is passed back as convertView for
					// reuse. The result replaces the child at the same index, which keeps the
					// order even when a new view is returned.
					for (int i = 0; i < cnt; i++) {
						final int position = this.getRowToGridPosition(row) + i;
						View v = this.getMultiColumnChildView(position, body.getChildAt(i), parent);
						setChildLayoutParams(v, i);
						body.removeViewAt(i);
						body.addView(v, i);
					}
				}
			}
		}
		
		return convertView;
	}
	
	/**
	 * 给body添加多个子item
	 */
	private void addItem(LinearLayout body, int row, ViewGroup parent) {
		final int cnt = this.getChildCountInMultiColumnRows(row); //获取row对应的子item数
		for (int i = 0; i < cnt; i++) {
			final int position = this.getRowToGridPosition(row) + i; //获取row对应到原始grid中的下标值+i,就是row对应的实际项的下标值
			
			View v = this.getMultiColumnChildView(position, null, parent); //获取这一项对应的View
			
			setChildLayoutParams(v, i);
			
			body.addView(v);
		}
	}
	
	/**
	 * 设置子View的margin和宽度
	 * @param i 第几个子item
	 */
	private void setChildLayoutParams(View v, int i) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();
		if (params == null) {
			params = new LinearLayout.LayoutParams(this.getColumnWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			params.width = this.getColumnWidth();
		}
		
		if (i >= 1) {
			params.leftMargin = this.getHorizontalSpacingCached();
		}
		
		if (this.getVerticalSpacingCached() > 0) {
			params.bottomMargin = this.getVerticalSpacingCached();
		}
		
		v.setLayoutParams(params);
	}
}
