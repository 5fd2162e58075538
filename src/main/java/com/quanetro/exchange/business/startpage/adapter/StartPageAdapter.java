package com.quanetro.exchange.business.startpage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quanetro.exchange.business.startpage.fragment.StartPageFragment;

import java.util.List;

/**
 * 启动引导页的ViewPager适配器, one page per fragment of the list.
 */
public class StartPageAdapter extends FragmentPagerAdapter {
    private List<StartPageFragment> fragments;

    public StartPageAdapter(FragmentManager fm, List<StartPageFragment> fragments) {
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
