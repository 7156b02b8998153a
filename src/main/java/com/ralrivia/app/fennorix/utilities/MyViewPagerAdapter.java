/*
 * Backs a ViewPager with a plain list of fragments: each addFragments call appends one page,
 * getItem returns the fragment at that index and getCount the list size; a position outside 0 to
 * size-1 throws IndexOutOfBoundsException.
 */
package com.ralrivia.app.fennorix.utilities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are the fragments in the order they were added.
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public MyViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragments(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
