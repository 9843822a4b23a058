/*
 * Contract for a source whose list shows full-width single-column items before or after rows of
 * multi-column grid items, adding counts, views, widths and ordering on top of BaseGrid.
 */
package com.bralefen.views.listview.mixedgrid;

import android.view.View;
import android.view.ViewGroup;

import com.bralefen.views.listview.grid.BaseGrid;

public interface MixedGrid extends BaseGrid {
	
	/**
	 * 获取单列的子item数目
	 */
	int getOneColumnChildCount();
	
	/**
	 * 获取一列的位置上的item的View
	 */
	View getOneColumnChildView(int position, View convertView, ViewGroup parent);
	
	/**
	 * 获取grid的每一项
	 */
	Object getGridItem(int position);
	
	/**
	 * 获取多列的子item的总数目
	 */
	int getMultiColumntChildCount();
	
	/**
	 * 获取多列的位置上的item的View
	 */
	View getMultiColumnChildView(int position, View convertView, ViewGroup parent);
	
	/**
	 * 获取一列宽度
	 */
	int getOneColumnWidth();
	
	/**
	 * 一列是否在顶部
	 */
	boolean isOneColumnTop();

}
