package com.quanetro.exchange.business.message.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.message.fragment.MessageListFragment;
import com.quanetro.exchange.business.message.manager.RedPointManager;
import com.quanetro.exchange.common.base.BaseActivity;
import com.quanetro.exchange.common.widget.MyViewPager;
import com.quanetro.exchange.common.widget.indicator.TabPageIndicator;

/**
 * 消息中心: 交易、活动、系统消息各一个选项卡, 有未读消息的选项卡标题后带红点.
 */
public class MessageActivity extends BaseActivity {
    private TabPageIndicator indicator;

    /**
     * Tab order is the MessageListFragment index: 0 trade, 1 activity, 2 system.
     */
    private static final String[] CONTENT = new String[]{"交易", "活动", "系统"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity);
        getTitleBar().setTitle("消息中心");
        MyViewPager viewPager = (MyViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        viewPager.setOffscreenPageLimit(CONTENT.length);
        indicator = (TabPageIndicator) findViewById(R.id.tab_page_indicator);
        indicator.setViewPager(viewPager, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the tab titles, so the red points follow the current unread counts.
        indicator.notifyDataSetChanged();
    }

    private int getUnread(int position) {
        if (position == 0) {
            return RedPointManager.INSTANCE.getTradeMsg();
        } else if (position == 1) {
            return RedPointManager.INSTANCE.getActivityMsg();
        }
        return RedPointManager.INSTANCE.getSystemMsg();
    }

    private class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int location) {
            return MessageListFragment.newInstance(location);
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (getUnread(position) <= 0) {
                return CONTENT[position];
            }
            // 红点
            SpannableString title = new SpannableString(CONTENT[position] + " ●");
            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MessageActivity.this, R.color.text_red)),
                    CONTENT[position].length(), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return title;
        }
    }
}
