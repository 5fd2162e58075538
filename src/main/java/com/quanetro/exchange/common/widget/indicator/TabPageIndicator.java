/*
 * Builds one equal-width text tab per page of a bound ViewPager and keeps the tabs' selected state
 * in step with the pager's current page. setViewPager registers the indicator as the pager's
 * page-change listener and builds the tabs through notifyDataSetChanged. After that,
 * onPageSelected marks the matching tab, and all three page callbacks are passed on to any
 * listener set with setOnPageChangeListener. A tab click either reports a reselect, or reports the
 * target and then jumps there through setCurrentItem. Both setCurrentItem and notifyDataSetChanged
 * read the bound pager, so setViewPager has to come first.
 */
package com.quanetro.exchange.common.widget.indicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 等宽排列的选项卡, 每页一个, 标题取自ViewPager的Adapter; Adapter实现IconPagerAdapter时带图标.
 * 当前选项卡处于selected状态, 图标和文字颜色随之变化.
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {

    /**
     * Text colours for the two tab states; the ColorStateList built in addTab shows
     * TEXT_COLOR_SELECTED while a tab is selected and TEXT_COLOR otherwise.
     */
    private static final int TEXT_COLOR = 0xFF8B929C;
    private static final int TEXT_COLOR_SELECTED = 0xFF3D8BFF;

    /**
     * 选项卡点击回调
     */
    public interface OnTabClickListener {
        /**
         * 点击了当前已选中的选项卡
         */
        void onTabReselected(int position);

        /**
         * 点击了另一个选项卡, 在切换到该页之前调用
         */
        void onInterceptTabSelected(int position);
    }

    /**
     * Null until setViewPager runs; the tabs only exist after that, so the click handler can read
     * it without a check.
     */
    private ViewPager viewPager;
    /**
     * Receives the pager's callbacks only after the indicator has done its own handling, such as
     * marking the tab in onPageSelected.
     */
    private ViewPager.OnPageChangeListener listener;
    private OnTabClickListener tabClickListener;

    /**
     * One handler is shared by all tabs, and the Integer tag set in addTab gives the page index.
     * For example, tapping tab 2 while page 0 shows calls onInterceptTabSelected(2) before the
     * pager moves, then setCurrentItem(2). Tapping tab 0 while page 0 shows only calls
     * onTabReselected(0).
     */
    private final OnClickListener tabClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (Integer) view.getTag();
            if (viewPager.getCurrentItem() == index) {
                if (tabClickListener != null) {
                    tabClickListener.onTabReselected(index);
                }
            } else {
                if (tabClickListener != null) {
                    tabClickListener.onInterceptTabSelected(index);
                }
                // Moves the pager without animation and marks the tab at once.
                setCurrentItem(index);
            }
        }
    };

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * There is a single slot: a later call replaces the listener, and null turns the tab callbacks
     * off.
     */
    public void setOnTabReselectedListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early, so the tabs are not rebuilt. The adapter
        // check comes before anything changes, so a throwing call leaves the old binding in place.
        if (viewPager == view) {
            return;
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (viewPager != null) {
            // Detaching from the previous pager stops its page changes from driving these tabs.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        view.addOnPageChangeListener(this);
        // Builds the tabs from the new adapter and selects whatever page the pager already shows.
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // Binds first, because setCurrentItem throws while no pager is bound.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // Tabs jump straight to the page; the pages in between are not scrolled past.
        viewPager.setCurrentItem(item, false);
        // Marks the tab directly instead of waiting for a page callback.
        setSelectedTab(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every tab is rebuilt from scratch, so index tags and selection always match the
        // adapter's current count. A count of 0 leaves an empty strip.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Only an IconPagerAdapter supplies icons; with any other adapter this is null and every
        // tab is text only.
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, adapter.getPageTitle(i), iconAdapter);
        }
        setSelectedTab(viewPager.getCurrentItem());
        requestLayout();
    }

    /**
     * Each tab takes layout weight 1 with width 0, so all tabs share the width equally. A null
     * title is shown as empty text.
     */
    private void addTab(int index, CharSequence title, IconPagerAdapter iconAdapter) {
        TextView tab = new TextView(getContext());
        tab.setTag(index);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setText(title == null ? "" : title);
        tab.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{TEXT_COLOR_SELECTED, TEXT_COLOR}));
        // Resource id 0 means no icon, both when the adapter has no icons and when it returns 0
        // for this page.
        int iconRes = iconAdapter != null ? iconAdapter.getIconResId(index) : 0;
        if (iconRes != 0) {
            Drawable icon = getResources().getDrawable(iconRes);
            int position = iconAdapter.getIconPosition();
            // The icon goes into the one slot that matches getIconPosition. A value matching none
            // of the four constants draws no icon, but the tab still gets the icon-sized text and
            // padding below.
            tab.setCompoundDrawablesWithIntrinsicBounds(
                    position == IconPagerAdapter.POSITION_LEFT ? icon : null,
                    position == IconPagerAdapter.POSITION_TOP ? icon : null,
                    position == IconPagerAdapter.POSITION_RIGHT ? icon : null,
                    position == IconPagerAdapter.POSITION_BOTTOM ? icon : null);
            tab.setCompoundDrawablePadding(dp(3));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tab.setPadding(0, dp(6), 0, dp(4));
        } else {
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(0, dp(12), 0, dp(12));
        }
        tab.setOnClickListener(tabClick);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Selects only the child at index and clears all others; an index outside the children, such
     * as -1, clears every tab.
     */
    private void setSelectedTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates; for example dp(3) is 6 px at density 2.0, and 4 px
        // at density 1.5, cut down from 4.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tab is marked before the outside listener runs, so that listener already sees the
        // new selection.
        setSelectedTab(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
