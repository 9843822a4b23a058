package com.bralefen.views.listview.grid;

import android.view.View;
import android.view.ViewGroup;

public interface Grid extends BaseGrid {
	
	/**
	 * 获取所有子项的个数
	 * @return 返回一个总个数值
	 */
	public int getGridCount();
	/**
	 * 子项元素，既使用者需要使用的数据
	 * @param position 子项的位置
	 * @return a data object for the specified position
	 */
	public Object getGridItem(int position);
	/**
	 * 返回子项使用的视图，将被添加到父布局中
	 * @param position 子项的位置
	 * @param convertView 可重用的view，由于是一个布局，所以重用的几率不大
	 * @param parent 父布局
	 * @return 返回子项使用的视图
	 */
	public View getGridView(int position, View convertView, ViewGroup parent);
	
}
