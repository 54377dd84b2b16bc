package com.cyrolor.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.cyrolor.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments in the order they are added. Each page is told its index (setPager), and
 * the adapter keeps the index of the page shown.
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment<?>> mFragments = new ArrayList<BaseFragment<?>>();
    private int mCurPager = 0;

    public BaseFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    /**
     * The index given is the list size before adding, so the first page gets 0, the second 1.
     */
    public void addFragment(BaseFragment<?> fragment) {
        fragment.setPager(mFragments.size());
        mFragments.add(fragment);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * The pager calls this for the page it shows; its position is kept for getCurPager.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurPager = position;
        super.setPrimaryItem(container, position, object);
    }

    /**
     * 0 until the pager first sets a primary item.
     */
    public int getCurPager() {
        return mCurPager;
    }
}
