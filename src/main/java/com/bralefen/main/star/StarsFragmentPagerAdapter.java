/*
 * Supplies a fixed, caller-owned list of fragments to a ViewPager, one page per list entry.
 */
package com.bralefen.main.star;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 按给定的Fragment列表逐页显示
 */
public class StarsFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;

    public StarsFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // The position indexes the list directly. FragmentPagerAdapter calls this only when its
        // FragmentManager does not already hold that page.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of throwing.
        return fragmentList == null ? 0 : fragmentList.size();
    }
}
