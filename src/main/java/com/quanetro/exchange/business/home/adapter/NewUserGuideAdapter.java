package com.quanetro.exchange.business.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 新手引导页面的ViewPager适配器, one page per fragment of the list.
 */
public class NewUserGuideAdapter extends FragmentPagerAdapter {
    private List<? extends Fragment> fragments;

    public NewUserGuideAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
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
