/*
 * Describes a sectioned data source as flat list positions, where each section gives a header row
 * followed by its item rows. The methods convert between a flat position and a section and item
 * pair, and build header views, item views and cached floating header views.
 */
package com.bralefen.views.listview.pinned;

import android.view.View;
import android.view.ViewGroup;

public interface PinnedHeader {
	
	public View getSectionViewCache(int section, View convertView,
			ViewGroup parent);

	public int getSectionViewType(int section);
	
	public int getSectionPosition(int position);
	
	public int getItemPositionInSection(int position);
	
	public boolean isSectionHeader(int position);
	
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent);
	
	public View getSectionView(int section, View convertView,
			ViewGroup parent);

	public Object getChildItem(int section, int position);

	public Object getSectionItem(int section);

	public int getItemCountInSection(int section);

	public int getSectionCount();
	
	public int getSectionChildViewType(int section, int position);
	
	public boolean isSectionChildVisible(int section);
	
	public int getCount();
}
