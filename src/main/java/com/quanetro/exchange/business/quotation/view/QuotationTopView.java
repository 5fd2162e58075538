/*
 * Shows a horizontally scrolling header with three sortable columns and reports the user's sort
 * choice and the header's scroll position. Each column label is HTML text drawn in an icon font
 * loaded from assets. A tap first resets all three labels to their neutral text and color, then
 * toggles the tapped column between descending and ascending, highlights it and passes the new
 * SortType to the listener. type holds the single active sort, starting at INCREASE_DESC, and
 * onScrollChanged forwards every horizontal scroll position to the scroll listener.
 */
package com.quanetro.exchange.business.quotation.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;

public class QuotationTopView extends HorizontalScrollView {

    /**
     * Each column has three labels that differ only in the trailing HTML entity; the DESC and ASC
     * ones are set on the tapped column, and the DEFAULT ones are set by reset.
     */
    private static String INCREASE_DESC = "涨幅&#xe60c;";
    private static String INCREASE_ASC = "涨幅&#xe60d;";
    private static String INCREASE_DEFAULT = "涨幅&#xe60e;";


    private static String TRANS_MONEY_DESC = "成交金额&#xe60c;";
    private static String TRANS_MONEY_ASC = "成交金额&#xe60d;";
    private static String TRANS_MONEY_DEFAULT = "成交金额&#xe60e;";


    private static String TRANS_AMOUNT_DESC = "成交量&#xe60c;";
    private static String TRANS_AMOUNT_ASC = "成交量&#xe60d;";
    private static String TRANS_AMOUNT_DEFAULT = "成交量&#xe60e;";

    private LinearLayout container;

    private TextView tvIncrease;
    private TextView tvTransMoney;
    private TextView tvTransAmount;

    /**
     * Active sort; it matches the label init shows, so the first tap on the increase column
     * switches to INCREASE_ASC.
     */
    private SortType type = SortType.INCREASE_DESC;

    private OnScrollListener onScrollListener;

    private OnSortTypeSelectListener onSortTypeSelectListener;

    public void setOnScrollListener(OnScrollListener onScrollListener) {

        this.onScrollListener = onScrollListener;
    }

    public void setOnSortTypeSelectListener(OnSortTypeSelectListener onSortTypeSelectListener) {

        this.onSortTypeSelectListener = onSortTypeSelectListener;
    }

    /**
     * orderField picks the column, 1 for increase, 2 for trans money and 3 for trans amount, and
     * orderFlag is 0 for the DESC constants and 1 for the ASC ones.
     */
    public enum SortType {

        INCREASE_DESC("1", "0"),
        INCREASE_ASC("1", "1"),
        TRANS_MONEY_DESC("2", "0"),
        TRANS_MONEY_ASC("2", "1"),
        TRANS_AMOUNT_DESC("3", "0"),
        TRANS_AMOUNT_ASC("3", "1");

        private String orderField;
        private String orderFlag;

        SortType(String orderFiled, String orderFlag) {
            this.orderField = orderFiled;
            this.orderFlag = orderFlag;
        }

        public String getOrderField() {
            return orderField;
        }

        public String getOrderFlag() {
            return orderFlag;
        }
    }


    public QuotationTopView(Context context) {

        super(context);

        init();
    }

    public QuotationTopView(Context context, AttributeSet attrs) {

        super(context, attrs);

        init();
    }

    private void init() {

        // The layout is inflated before any lookup, and all three TextViews must be found before
        // reset runs, since it touches each of them.
        LayoutInflater.from(getContext()).inflate(R.layout.quotation_top_view, this);

        // The font is loaded from assets once per instance and set on each column so the entities
        // in the labels use its glyphs.
        Typeface iconfont = Typeface.createFromAsset(getResources().getAssets(), "fonts/iconfont.ttf");

        tvIncrease = (TextView) findViewById(R.id.tv_increase);
        tvIncrease.setTypeface(iconfont);
        tvIncrease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // reset clears the previous column's label and color first, so only the tapped
                // column ends up highlighted in C5.
                reset();
                // Toggle rule: if this column is already descending it turns ascending; from
                // ascending or from any other column it turns descending. Example: from
                // TRANS_MONEY_ASC, tapping here gives INCREASE_DESC, then INCREASE_ASC, then
                // INCREASE_DESC again.
                if (type == SortType.INCREASE_DESC) {
                    type = SortType.INCREASE_ASC;
                    tvIncrease.setText(Html.fromHtml(INCREASE_ASC));
                } else {
                    type = SortType.INCREASE_DESC;
                    tvIncrease.setText(Html.fromHtml(INCREASE_DESC));
                }
                tvIncrease.setTextColor(getResources().getColor(R.color.C5));

                // The listener is called after the label is updated, on every tap, since each tap
                // changes the type.
                if (onSortTypeSelectListener != null) {
                    onSortTypeSelectListener.onTypeSelected(type);
                }
            }
        });

        tvTransMoney = (TextView) findViewById(R.id.tv_trans_money);
        tvTransMoney.setTypeface(iconfont);
        tvTransMoney.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                reset();
                if (type == SortType.TRANS_MONEY_DESC) {
                    type = SortType.TRANS_MONEY_ASC;
                    tvTransMoney.setText(Html.fromHtml(TRANS_MONEY_ASC));
                } else {
                    type = SortType.TRANS_MONEY_DESC;
                    tvTransMoney.setText(Html.fromHtml(TRANS_MONEY_DESC));
                }
                tvTransMoney.setTextColor(getResources().getColor(R.color.C5));

                if (onSortTypeSelectListener != null) {
                    onSortTypeSelectListener.onTypeSelected(type);
                }
            }
        });

        tvTransAmount = (TextView) findViewById(R.id.tv_trans_amount);
        tvTransAmount.setTypeface(iconfont);
        tvTransAmount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                reset();
                if (type == SortType.TRANS_AMOUNT_DESC) {
                    type = SortType.TRANS_AMOUNT_ASC;
                    tvTransAmount.setText(Html.fromHtml(TRANS_AMOUNT_ASC));
                } else {
                    type = SortType.TRANS_AMOUNT_DESC;
                    tvTransAmount.setText(Html.fromHtml(TRANS_AMOUNT_DESC));
                }
                tvTransAmount.setTextColor(getResources().getColor(R.color.C5));

                if (onSortTypeSelectListener != null) {
                    onSortTypeSelectListener.onTypeSelected(type);
                }
            }
        });

        // Start state: all columns neutral, then the increase column shown as descending to match
        // the initial type.
        reset();

        tvIncrease.setText(Html.fromHtml(INCREASE_DESC));
        tvIncrease.setTextColor(getResources().getColor(R.color.C5));
    }

    /**
     * Puts every column back to its DEFAULT label in color C7; each caller then highlights one
     * column.
     */
    private void reset() {

        tvIncrease.setText(Html.fromHtml(INCREASE_DEFAULT));
        tvIncrease.setTextColor(getResources().getColor(R.color.C7));

        tvTransMoney.setText(Html.fromHtml(TRANS_MONEY_DEFAULT));
        tvTransMoney.setTextColor(getResources().getColor(R.color.C7));

        tvTransAmount.setText(Html.fromHtml(TRANS_AMOUNT_DEFAULT));
        tvTransAmount.setTextColor(getResources().getColor(R.color.C7));
    }

    public interface OnScrollListener {

        void onScrollChange(View v, int x);
    }

    public interface OnSortTypeSelectListener {

        void onTypeSelected(SortType type);
    }

    /**
     * Runs for every change of the horizontal scroll position, including ones made in code, and
     * forwards getScrollX to the listener.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);

        if (onScrollListener != null) {
            onScrollListener.onScrollChange(this, getScrollX());
        }
    }

}
