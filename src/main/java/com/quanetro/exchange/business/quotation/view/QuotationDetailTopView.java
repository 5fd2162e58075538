/*
 * Header view that shows seven figures of one quotation item in fixed cells: last price, two
 * change values, high, low, and two traded totals. init inflates the layout and sets the
 * typefaces. updateTopView copies the values into the cells and colours the first three by the
 * sign of amountIncrease. A flag lets the caller leave the high and low cells untouched, and a
 * null item changes nothing.
 */
package com.quanetro.exchange.business.quotation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.quotation.helper.QuotationHelper;
import com.quanetro.exchange.business.quotation.request.model.QuotationItemModel;
import com.quanetro.exchange.common.util.FloatUtil;
import com.quanetro.exchange.common.util.TextUtil;

public class QuotationDetailTopView extends LinearLayout {
    private TextView tvTop1;
    private TextView tvTop2;
    private TextView tvTop3;
    private TextView tvTop4;
    private TextView tvTop5;
    private TextView tvTop6;
    private TextView tvTop7;

    public QuotationDetailTopView(Context context) {
        super(context);
        init();
    }

    public QuotationDetailTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.quotation_detail_top_view, this);
        tvTop1 = findViewById(R.id.tv_top_1);
        tvTop2 = findViewById(R.id.tv_top_2);
        tvTop3 = findViewById(R.id.tv_top_3);
        tvTop4 = findViewById(R.id.tv_top_4);
        tvTop5 = findViewById(R.id.tv_top_5);
        tvTop6 = findViewById(R.id.tv_top_6);
        tvTop7 = findViewById(R.id.tv_top_7);

        // Only the first cell uses the regular typeface; the other six use medium.
        tvTop1.setTypeface(TextUtil.getTypefaceDinproRegular());
        tvTop2.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvTop3.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvTop4.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvTop5.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvTop6.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvTop7.setTypeface(TextUtil.getTypefaceDinproMedium());
    }

    /**
     * When item is null, every cell keeps its previous text and colour.
     */
    public void updateTopView(QuotationItemModel item, boolean isUpdateMaxAndMinPrice) {
        if (item != null) {
            double lastPrice = item.getLastPrice();
            double maxPrice = item.getMaxPrice();
            double minPrice = item.getMinPrice();
            double amountIncrease = item.getAmountIncrease();
            double numberIncrease = item.getNumberIncrease();
            double numberTrans = item.getNumberTrans();
            double transAmount = item.getTransAmount();

            // The last price takes its colour from the sign of amountIncrease rather than from its
            // own value.
            tvTop1.setText(QuotationHelper.format2(lastPrice));
            tvTop1.setTextColor(QuotationHelper.getTextColor(amountIncrease));

            // The "+" prefix is added only when amountIncrease compares above zero. For zero or
            // negative values the prefix stays empty, so any sign comes from the formatted number
            // itself.
            String prefix = "";
            if (FloatUtil.compare(amountIncrease, 0) > 0) {
                prefix = "+";
            } else if (FloatUtil.compare(amountIncrease, 0) < 0) {
                prefix = "";
            }
            // This cell shows numberIncrease, but its prefix and colour still follow
            // amountIncrease.
            tvTop2.setText(prefix + QuotationHelper.format2(numberIncrease));
            tvTop2.setTextColor(QuotationHelper.getTextColor(amountIncrease));

            // For example, if amountIncrease is 1.5, this cell shows "+" followed by format2(1.5)
            // and then "%".
            tvTop3.setText(prefix + QuotationHelper.format2(amountIncrease) + "%");
            tvTop3.setTextColor(QuotationHelper.getTextColor(amountIncrease));


            // When false, tvTop4 and tvTop5 keep whatever high and low text and colours they
            // already had.
            if (isUpdateMaxAndMinPrice) {
                tvTop4.setText(QuotationHelper.format2(maxPrice));
                tvTop4.setTextColor(QuotationHelper.COLOR_RED);
                tvTop5.setText(QuotationHelper.format2(minPrice));
                tvTop5.setTextColor(QuotationHelper.COLOR_GREEN);
            }

            // Both traded totals are shown in white regardless of the price direction, with
            // numberTrans going through formatNum and transAmount through formatAmount.
            tvTop6.setText(QuotationHelper.formatNum(numberTrans));
            tvTop6.setTextColor(QuotationHelper.COLOR_WHITE);

            tvTop7.setText(QuotationHelper.formatAmount(transAmount));
            tvTop7.setTextColor(QuotationHelper.COLOR_WHITE);
        }
    }
}
