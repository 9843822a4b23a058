package com.bralefen.views.listview.gridpinned;

import android.view.View;
import android.view.ViewGroup;

import com.bralefen.views.listview.grid.BaseGrid;

/**
 * 不要用来作为Adapter直接调用
 */
public interface PinnedGrid extends BaseGrid {
	
	/**
	 * 获取所有子项的个数
	 * @param section 组标
	 * @return 返回一个总个数值
	 */
	public int getGridCount(int section);
	/**
	 * 子项元素，既使用者需要使用的数据
	 * @param section 组标
	 * @param position 子项的位置
	 * @return a data object for the specified position
	 */
	public Object getGridItem(int section, int position);
	/**
	 * 返回子项使用的视图，将被添加到父布局中
	 * @param section 组标
	 * @param position 子项的位置
	 * @param convertView 可重用的view，由于是一个布局，所以重用的几率不大
	 * @param parent 父布局
	 * @return 返回子项使用的视图
	 */
	public View getGridView(int section, int position, View convertView, ViewGroup parent);
	
}
