/*
 * Serves a ViewPager's pages from a list of fragments kept by reference: page n is element n of
 * the list, and the page count is the list's size, so an empty list gives no pages.
 */
package com.evvenix.module.sns.topic.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * Pages of a ViewPager from a list of fragments, one page each.
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private final ArrayList<Fragment> mFragments;

    public FragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
