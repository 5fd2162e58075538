package com.quanetro.exchange.business.startpage.adapter;

import android.support.v4.app.FragmentManager;

import com.quanetro.exchange.business.home.adapter.NewUserGuideAdapter;
import com.quanetro.exchange.business.startpage.fragment.StartPageFragment;

import java.util.List;

/**
 * 启动引导页的ViewPager适配器, one page per fragment of the list.
 */
public class StartPageAdapter extends NewUserGuideAdapter {

    public StartPageAdapter(FragmentManager fm, List<StartPageFragment> fragments) {
        super(fm, fragments);
    }
}
