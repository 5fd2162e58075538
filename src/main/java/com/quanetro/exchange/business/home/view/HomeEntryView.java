/*
 * Inflates a row of home-screen entry buttons and routes each tap through one shared listener that
 * switches on the view id. Most entries map to a fixed Keyword handed to KeywordRedirect, while
 * the quotation entry calls an optional ChangeHomeTabListener instead of navigating. A red-point
 * image can be shown or hidden through showReadPoint. The clickListener field is initialized after
 * super() returns but before init runs, so it is already non-null when init attaches it.
 */
package com.quanetro.exchange.business.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quanetro.exchange.R;
import com.quanetro.exchange.common.redirect.Keyword;
import com.quanetro.exchange.common.redirect.KeywordRedirect;

public class HomeEntryView extends LinearLayout {

    private ImageView ivRedPoint;

    private ChangeHomeTabListener changeHomeTabListener;

    public HomeEntryView(Context context) {
        super(context);
        init(context);
    }

    public HomeEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflation must come first: every findViewById below depends on the inflated children, and
     * all entries share the single clickListener.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.home_entry_view, this);
        findViewById(R.id.tv_home_buying).setOnClickListener(clickListener);
        findViewById(R.id.tv_home_sailing).setOnClickListener(clickListener);
        findViewById(R.id.tv_home_quotation).setOnClickListener(clickListener);
        findViewById(R.id.tv_home_search).setOnClickListener(clickListener);
        findViewById(R.id.tv_home_cancel).setOnClickListener(clickListener);
        findViewById(R.id.tv_home_account).setOnClickListener(clickListener);
        findViewById(R.id.tv_home_message).setOnClickListener(clickListener);
        findViewById(R.id.tv_home_information).setOnClickListener(clickListener);

        ivRedPoint = (ImageView) findViewById(R.id.iv_red_point);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden red point takes no layout space; ivRedPoint is
     * assigned in init, so this works once a constructor has finished.
     */
    public void showReadPoint(boolean show) {
        if (show) {
            ivRedPoint.setVisibility(VISIBLE);
        } else {
            ivRedPoint.setVisibility(GONE);
        }
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_home_buying:
                    KeywordRedirect.gotoKeyword(getContext(), Keyword.POINT_BUY);
                    break;
                case R.id.tv_home_sailing:
                    KeywordRedirect.gotoKeyword(getContext(), Keyword.POINT_SALE);
                    break;
                case R.id.tv_home_quotation:
                    // The listener is optional; with none set, tapping the quotation entry has no
                    // effect.
                    if (changeHomeTabListener != null) {
                        changeHomeTabListener.changHomeTab();
                    }
                    break;
                case R.id.tv_home_search:
                    KeywordRedirect.gotoKeyword(getContext(), Keyword.ORDER_CENTER);
                    break;
                case R.id.tv_home_cancel:
                    KeywordRedirect.gotoKeyword(getContext(), Keyword.ORDER_CANCEL_LIST);
                    break;
                case R.id.tv_home_account:
                    KeywordRedirect.gotoKeyword(getContext(),Keyword.ASSET_DETAIL);
                    break;
                case R.id.tv_home_message:
                    KeywordRedirect.gotoKeyword(getContext(), Keyword.MESSAGE);
                    break;
                case R.id.tv_home_information:
                    break;
            }
        }
    };

    /**
     * Implemented by the host to switch the home tab when the quotation entry is tapped.
     */
    public interface ChangeHomeTabListener {
        void changHomeTab();
    }

    /**
     * Replaces any earlier listener; passing null turns the quotation entry into a no-op.
     */
    public void setChangeHomeTabListener(ChangeHomeTabListener changeHomeTabListener) {
        this.changeHomeTabListener = changeHomeTabListener;
    }
}
