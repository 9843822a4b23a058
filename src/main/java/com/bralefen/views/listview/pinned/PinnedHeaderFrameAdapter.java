/*
 * Implements PinnedHeader on BaseAdapter by laying sections out as one flat list, where each
 * section is a header row followed by its visible items. Each flat position is mapped back to its
 * section and item index by walking the section sizes in order. Subclasses supply section counts,
 * item counts and the header and item views, and the final getView and getItemViewType route each
 * position to one of them. The section count, per-section item counts, the total and the
 * per-position section and item lookups are cached. notifyDataSetChanged and
 * notifyDataSetInvalidated drop these caches, so the data source must call one of them after any
 * change.
 */
package com.bralefen.views.listview.pinned;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

public abstract class PinnedHeaderFrameAdapter extends BaseAdapter implements PinnedHeader {
	/**
	 * By default headers use view type 0 and items use type 1, which fits the count of 2 returned
	 * by getViewTypeCount. BaseAdapter requires every type to lie below that count, so a subclass
	 * that adds types must also raise the count.
	 */
	private static final int TYPE_SECTION_DEFAULT = 0;
	private static final int TYPE_ITEM_DEFAULT = 1;
	private static final int TYPE_COUNT_DEFAULT = 2;
	
	/**
	 * Total row count, or -1 until getCount computes it; -1 marks "not computed" because 0 is a
	 * real count for an empty adapter.
	 */
	private int mCount;
	
	private int mSectionCount;
	
	/**
	 * Caches keyed by flat position: the section index, the item index inside the section (-1 for
	 * a header) and the header flag. mSectionItemCount is keyed by section index instead.
	 */
	private SparseArray<Integer> mSectionPositionArray;
	private SparseArray<Integer> mSectionItemPositionArray;
	private SparseArray<Integer> mSectionItemCount;
	private SparseArray<Boolean> mSectionHeaderArray;
	
	/**
	 * Holds one reusable floating header view per section view type, used only when the adapter
	 * declares more than the two default view types.
	 */
	private Map<Integer, View> mCacheHeaderMap;
	
	public PinnedHeaderFrameAdapter() {
		mCount = -1;
		mSectionCount = -1;
		
		mSectionPositionArray = new SparseArray<Integer>();
		mSectionItemPositionArray = new SparseArray<Integer>();
		mSectionItemCount = new SparseArray<Integer>();
		mSectionHeaderArray = new SparseArray<Boolean>();
		
		mCacheHeaderMap = new HashMap<Integer, View>();
	}
	
	/**
	 * Caches are cleared before observers are told, so the list's next getCount and getView calls
	 * recompute from the new data instead of reading old sizes.
	 */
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
	
	private void clear() {
		mCount = -1;
		mSectionCount = -1;
		
		mSectionPositionArray.clear();
		mSectionItemPositionArray.clear();
		mSectionItemCount.clear();
		mSectionHeaderArray.clear();
		
		mCacheHeaderMap.clear();
	}

	/**
	 * Rows carry no item object here; data is reached through getChildItem and getSectionItem, and
	 * a row's id is just its flat position.
	 */
	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final int getItemViewType(int position) {
		return isSectionHeader(position) ? getSectionViewType(getSectionPosition(position)) : 
			getSectionChildViewType(getSectionPosition(position), getItemPositionInSection(position));
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT_DEFAULT;
	}
	
	@Override
	public int getSectionViewType(int section) {
		return TYPE_SECTION_DEFAULT;
	}

	@Override
	public int getSectionChildViewType(int section, int position) {
		return TYPE_ITEM_DEFAULT;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return isSectionHeader(position) ? getSectionView(getSectionPosition(position), convertView, parent) : 
			getItemView(getSectionPosition(position), getItemPositionInSection(position), convertView, parent);
	}

	/**
	 * With only the default two view types, convertView is passed straight through. Otherwise a
	 * null convertView builds a fresh header and stores it for its type. A non-null convertView is
	 * replaced by the view stored for that type, and the filled view is stored if none existed
	 * yet.
	 */
	@Override
	public final View getSectionViewCache(int section, View convertView, ViewGroup parent) {
		View headerView = null;
		if (getViewTypeCount() == TYPE_COUNT_DEFAULT) {
			headerView = getSectionView(section, convertView, parent);
		} else {
			int viewType = getSectionViewType(section);
			if (convertView == null) {
				headerView = getSectionView(section, convertView, parent);
				mCacheHeaderMap.put(viewType, headerView);
			} else {
				View headerTemp = mCacheHeaderMap.get(viewType);
				headerView = getSectionView(section, headerTemp, parent);
				if (headerTemp == null) {
					mCacheHeaderMap.put(viewType, headerView);
				}
			}
		}
		return headerView;
	}
	
	/**
	 * Walks the sections while maxCount tracks the flat position of the current section's last
	 * item, so the section spans maxCount - count through maxCount, its header plus its items.
	 * With item counts 2 and 3, section 0 covers 0..2, maxCount steps to 3, and section 1 covers
	 * 3..6. A position past the last row is not cached and gives 0.
	 */
	@Override
	public final int getSectionPosition(int position) {
		Integer sectionIndex = mSectionPositionArray.get(position);
		if (sectionIndex == null) {
			int maxCount = 0;
			for (int index = 0; index < getSectionCountCached(); index++) {
				maxCount += getItemCountInSectionCached(index);
				if (position >= (maxCount - getItemCountInSectionCached(index)) && position <= maxCount) {
					mSectionPositionArray.put(position, index);
					sectionIndex = index;
					break;
				}
				maxCount++;
			}
		} else {
			return sectionIndex;
		}
		return sectionIndex == null ? 0 : sectionIndex;
	}
	
	/**
	 * Uses the same walk as getSectionPosition and returns the offset from the section's header
	 * minus one. With counts 2 and 3, position 3 gives -1 and position 6 gives 2. An out-of-range
	 * position returns 0 and is not cached.
	 */
	@Override
	public final int getItemPositionInSection(int position) {
		Integer itemIndex = mSectionItemPositionArray.get(position);
		if (itemIndex == null) {
			int maxCount = 0;
			for (int index = 0; index < getSectionCountCached(); index++) {
				maxCount += getItemCountInSectionCached(index);
				if (position >= (maxCount - getItemCountInSectionCached(index)) && position <= maxCount) {
					// the section header itself yields -1
					int itemIndex0 = position - (maxCount - getItemCountInSectionCached(index))  - 1;
					mSectionItemPositionArray.put(position, itemIndex0);
					itemIndex = itemIndex0;
					break;
				}
				maxCount++;
			}
		} else {
			return itemIndex;
		}
		return itemIndex == null ? 0 : itemIndex;
	}

	@Override
	public final boolean isSectionHeader(int position) {
		Boolean result = mSectionHeaderArray.get(position);
		if (result != null) {
			result.booleanValue();
		}
		
		// Headers sit at 0 and then at each previous header plus that section's item count plus
		// one, so counts 2 and 3 put headers at 0 and 3. The loop stops once position falls below
		// the next header.
		int count = 0;
		boolean headerResult = false;
		int sectionCount = getSectionCountCached();
		for (int index = 0; index < sectionCount; index++) {
			if (position == count) {
				headerResult = true;
				break;
			}
			if (position < count) {
				headerResult = false;
				break;
			}
			count += getItemCountInSectionCached(index) + 1;
		}
		mSectionHeaderArray.put(position, headerResult);
		return headerResult;
	}

	/**
	 * The total is every visible item count plus one header per section, so counts 2 and 3 give 7.
	 */
	@Override
	public final int getCount() {
		if (mCount >= 0) {
			return mCount;
		}
		int count = 0;
		int sectionCount = getSectionCountCached();
		for (int index = 0; index < sectionCount; index++) {
			count += getItemCountInSectionCached(index);
		}
		count += sectionCount;
		mCount = count;
		return mCount;
	}
	
	public final int getSectionCountCached() {
		if (mSectionCount >= 0) {
			return mSectionCount;
		}
		mSectionCount = getSectionCount();
		return mSectionCount;
	}
	
	/**
	 * A section whose children are not visible counts as zero items and shows only its header row;
	 * getItemCountInSection is not asked for it.
	 */
	public final int getItemCountInSectionCached(int index) {
		Integer itemCount = mSectionItemCount.get(index);
		if (itemCount != null) {
			return itemCount;
		}
		itemCount = 0;
		if (isSectionChildVisible(index)) {
			itemCount = getItemCountInSection(index);
		}
		mSectionItemCount.put(index, itemCount);
		return itemCount;
	}
}
