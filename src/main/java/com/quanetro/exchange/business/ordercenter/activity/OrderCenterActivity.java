/*
 * Shows a title bar over a tabbed pager of order lists, one page per entry in CONTENT. MyAdapter
 * builds each page by passing its position to OrderListFragment.newInstance. For that reason the
 * ORDER_* constants, 0 to 3, must stay in the same order as the CONTENT titles. The indicator is
 * attached to the pager and then moved to the ORDER_WAIT tab, so the screen opens on the second
 * tab.
 */
package com.quanetro.exchange.business.ordercenter.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.ordercenter.fragment.OrderListFragment;
import com.quanetro.exchange.common.base.BaseActivity;
import com.quanetro.exchange.common.widget.MyViewPager;
import com.quanetro.exchange.common.widget.indicator.TabPageIndicator;

/**
 * Order center: one tab per order state, each showing an order list.
 */
public class OrderCenterActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private TabPageIndicator indicator;
    private MyViewPager viewPager;

    /**
     * Tab titles: the array length sets the page count, and each index is the order-state code
     * handed to the fragment for that page.
     */
    private static final String[] CONTENT = new String[]{"全部", "待成交", "已完成", "全部撤单"};
    private int selected = 0;

    public static final int ORDER_ALL = 0;
    public static final int ORDER_WAIT = 1;
    public static final int ORDER_FINISH = 2;
    public static final int ORDER_ALL_CANCEL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity);
        getTitleBar().setTitle("查询交易");
        viewPager = (MyViewPager)findViewById(R.id.view_pager);
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With four pages and a limit of 4, every page stays attached once created, so switching
        // tabs does not rebuild any list.
        viewPager.setOffscreenPageLimit(4);
        indicator = (TabPageIndicator)findViewById(R.id.tab_page_indicator);
        // Attaches at position selected (0) first; the setCurrentItem call below then moves to
        // ORDER_WAIT, so the first visible tab is index 1.
        indicator.setViewPager(viewPager ,selected);
        indicator.setOnPageChangeListener(this);
        indicator.setCurrentItem(ORDER_WAIT);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int location) {
            // The page position doubles as the order-state code, so position 2 yields the list for
            // ORDER_FINISH.
            return OrderListFragment.newInstance(location);
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // For valid positions 0 to 3 the modulo changes nothing (2 % 4 = 2); it only keeps the
            // index within bounds.
            return CONTENT[position % CONTENT.length];
        }

    }

}
