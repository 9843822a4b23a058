package com.bralefen.views.listview.grid;

/**
 * Layout metrics a grid adapter uses to size its columns; all values are pixels.
 */
public interface BaseGrid {
	
	/**
	 * 网格区域的宽度，默认是屏幕宽度
	 * @return 返回一个像素值
	 */
	public int getContentViewWidth();
	/**
	 * 列的个数
	 * @return 返回一个列的个数
	 */
	public int getColumnCount();
	/**
	 * 单列宽度
	 * @return 返回一个像素值
	 */
	public int getColumnWidth();
	/**
	 * 水平间距
	 * @return 返回一个像素值
	 */
	public int getHorizontalSpacing();
	/**
	 * 垂直间距
	 * @return 返回一个像素值
	 */
	public int getVerticalSpacing();
	
	public int getPaddingLeft();
	public int getPaddingRight();
	
}
