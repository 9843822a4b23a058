/*
 * Supplies three fixed tabs (gifts, shares, duration) whose fragments are created up front for one
 * uid. The titles array sets the page count and labels, and the INDEX constants follow the same
 * order.
 */
package com.bralefen.ranklist.hostranks;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HostRankListPagerAdapter extends FragmentPagerAdapter {

    public static final int INDEX_GIFT_RANK_LIST = 0;
    public static final int INDEX_SHARE_RANK_LIST = 1;
    public static final int INDEX_DURATION_RANK_LIST = 2;
	
    private static final String[] titles = new String[] {"送礼榜", "分享榜", "时长榜"};
	
    private List<BaseListFragment> fragmentList = new ArrayList<BaseListFragment>();
    
	public HostRankListPagerAdapter(FragmentManager fm, String uid) {
		super(fm);
		fragmentList.add(HostGiftRankFragment.newInstance(uid));//送礼榜
		fragmentList.add(HostShareRankFragment.newInstance(uid));//分享榜
		fragmentList.add(HostDurationRankFragment.newInstance(uid));//时长榜
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
	
	@Override
	public Fragment getItem(int position) {
        // Returns the fragment created in the constructor for that position.
        return fragmentList.isEmpty() ? null : fragmentList.get(position);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		// After the activity is recreated, the FragmentManager may return a restored fragment
		// rather than calling getItem. Storing whatever it returns keeps refreshFragment pointed
		// at the fragment actually on screen.
		if (item instanceof BaseListFragment) {
			fragmentList.set(position, (BaseListFragment) item);
		}
		return item;
	}
	
	@Override
	public int getCount() {
		return titles != null ? titles.length : 0;
	}

    public void refreshFragment(int position, String uid, boolean isFollow) {
        fragmentList.get(position).refreshList(uid, isFollow);
    }

}
