/*
 * Compound view that shows up to five sell rows and five buy rows, each with a price cell and an
 * amount cell, filled from a QuotationTopFiveModel. Both constructors run init, which inflates the
 * layout, looks up the twenty TextViews, gives them the medium typeface, and groups them into four
 * column lists ordered by row. setData then walks five rows per side. It fills each row from the
 * matching list entry, or writes the "--" placeholder when the entry is absent. init must have run
 * before setData, because setData addresses cells only through those lists.
 */
package com.quanetro.exchange.business.quotation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.quotation.helper.QuotationHelper;
import com.quanetro.exchange.business.quotation.request.model.QuotationTopFiveModel;
import com.quanetro.exchange.business.quotation.request.model.QuotationTopFiveOrderModel;
import com.quanetro.exchange.common.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class QuotationDetailTopFiveView extends LinearLayout {
    /**
     * Row count used by setData; it must not exceed the five views placed in each column list, or
     * the list lookups throw IndexOutOfBoundsException.
     */
    private static int MAX_SIZE = 5;
    /**
     * Placeholder written into both cells of any row that has no matching order entry.
     */
    private static String DEFAULT_STR = "--";

    /**
     * Cells are named by side, row and column: column 1 gets the price and column 2 gets the
     * formatted amount in setData.
     */
    private TextView tv_sale_1_1;
    private TextView tv_sale_1_2;
    private TextView tv_sale_2_1;
    private TextView tv_sale_2_2;
    private TextView tv_sale_3_1;
    private TextView tv_sale_3_2;
    private TextView tv_sale_4_1;
    private TextView tv_sale_4_2;
    private TextView tv_sale_5_1;
    private TextView tv_sale_5_2;

    private TextView tv_buy_1_1;
    private TextView tv_buy_1_2;
    private TextView tv_buy_2_1;
    private TextView tv_buy_2_2;
    private TextView tv_buy_3_1;
    private TextView tv_buy_3_2;
    private TextView tv_buy_4_1;
    private TextView tv_buy_4_2;
    private TextView tv_buy_5_1;
    private TextView tv_buy_5_2;

    /*********************************list******************************************/
    private List<TextView> listSale_1;
    /**
     * Together with listSale_1, this holds the sell price and amount cells, with index 0 being row
     * 1, so setData can reach a cell by row index.
     */
    private List<TextView> listSale_2;
    private List<TextView> listBuy_1;
    private List<TextView> listBuy_2;
    private List<QuotationTopFiveOrderModel> sellOrder;
    private List<QuotationTopFiveOrderModel> buyOrder;

    /**
     * Both constructors call init, so the cells exist whether the view is built in code or
     * inflated from XML.
     */
    public QuotationDetailTopFiveView(Context context) {
        super(context);
        init();
    }

    public QuotationDetailTopFiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated children straight into this LinearLayout,
        // so findViewById below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.quotation_detail_top_five_view, this);

        /***************************sale********************************************/
        tv_sale_1_1 = findViewById(R.id.tv_sale_1_1);
        tv_sale_1_2 = findViewById(R.id.tv_sale_1_2);
        tv_sale_2_1 = findViewById(R.id.tv_sale_2_1);
        tv_sale_2_2 = findViewById(R.id.tv_sale_2_2);
        tv_sale_3_1 = findViewById(R.id.tv_sale_3_1);
        tv_sale_3_2 = findViewById(R.id.tv_sale_3_2);
        tv_sale_4_1 = findViewById(R.id.tv_sale_4_1);
        tv_sale_4_2 = findViewById(R.id.tv_sale_4_2);
        tv_sale_5_1 = findViewById(R.id.tv_sale_5_1);
        tv_sale_5_2 = findViewById(R.id.tv_sale_5_2);


        tv_sale_1_1.setTypeface(TextUtil.getTypefaceDinproMedium());
        tv_sale_1_2.setTypeface(TextUtil.getTypefaceDinproMedium());
        tv_sale_2_1.setTypeface(TextUtil.getTypefaceDinproMedium());
        tv_sale_2_2.setTypeface(TextUtil.getTypefaceDinproMedium());
        tv_sale_3_1.setTypeface(TextUtil.getTypefaceDinproMedium());
        tv_sale_3_2.setTypeface(TextUtil.getTypefaceDinproMedium());
        tv_sale_4_1.setTypeface(TextUtil.getTypefaceDinproMedium());
        tv_sale_4_2.setTypeface(TextUtil.getTypefaceDinproMedium());
        tv_sale_5_1.setTypeface(TextUtil.getTypefaceDinproMedium());
        tv_sale_5_2.setTypeface(TextUtil.getTypefaceDinproMedium());

        // The order of these add calls sets which row each index maps to; reordering them would
        // shift the displayed prices and amounts to other rows.
        listSale_1 = new ArrayList<>();
        listSale_2 = new ArrayList<>();
        listSale_1.add(tv_sale_1_1);
        listSale_1.add(tv_sale_2_1);
        listSale_1.add(tv_sale_3_1);
        listSale_1.add(tv_sale_4_1);
        listSale_1.add(tv_sale_5_1);
        listSale_2.add(tv_sale_1_2);
        listSale_2.add(tv_sale_2_2);
        listSale_2.add(tv_sale_3_2);
        listSale_2.add(tv_sale_4_2);
        listSale_2.add(tv_sale_5_2);


        /***************************buy********************************************/
        tv_buy_1_1 = findViewById(R.id.tv_buy_1_1);
        tv_buy_1_2 = findViewById(R.id.tv_buy_1_2);
        tv_buy_2_1 = findViewById(R.id.tv_buy_2_1);
        tv_buy_2_2 = findViewById(R.id.tv_buy_2_2);
        tv_buy_3_1 = findViewById(R.id.tv_buy_3_1);
        tv_buy_3_2 = findViewById(R.id.tv_buy_3_2);
        tv_buy_4_1 = findViewById(R.id.tv_buy_4_1);
        tv_buy_4_2 = findViewById(R.id.tv_buy_4_2);
        tv_buy_5_1 = findViewById(R.id.tv_buy_5_1);
        tv_buy_5_2 = findViewById(R.id.tv_buy_5_2);


        tv_buy_1_1.setTypeface(TextUtil.getTypefaceDinproMedium());
        tv_buy_1_2.setTypeface(TextUtil.getTypefaceDinproMedium());
        tv_buy_2_1.setTypeface(TextUtil.getTypefaceDinproMedium());
        tv_buy_2_2.setTypeface(TextUtil.getTypefaceDinproMedium());
        tv_buy_3_1.setTypeface(TextUtil.getTypefaceDinproMedium());
        tv_buy_3_2.setTypeface(TextUtil.getTypefaceDinproMedium());
        tv_buy_4_1.setTypeface(TextUtil.getTypefaceDinproMedium());
        tv_buy_4_2.setTypeface(TextUtil.getTypefaceDinproMedium());
        tv_buy_5_1.setTypeface(TextUtil.getTypefaceDinproMedium());
        tv_buy_5_2.setTypeface(TextUtil.getTypefaceDinproMedium());

        // The buy lists mirror the sell lists: index i is buy row i + 1, price in listBuy_1 and
        // amount in listBuy_2.
        listBuy_1 = new ArrayList<>();
        listBuy_2 = new ArrayList<>();
        listBuy_1.add(tv_buy_1_1);
        listBuy_1.add(tv_buy_2_1);
        listBuy_1.add(tv_buy_3_1);
        listBuy_1.add(tv_buy_4_1);
        listBuy_1.add(tv_buy_5_1);

        listBuy_2.add(tv_buy_1_2);
        listBuy_2.add(tv_buy_2_2);
        listBuy_2.add(tv_buy_3_2);
        listBuy_2.add(tv_buy_4_2);
        listBuy_2.add(tv_buy_5_2);
    }


    /**
     * data must be non-null because it is dereferenced at once, while either order list may be
     * null and is then shown as five placeholder rows.
     */
    public void setData(QuotationTopFiveModel data) {
        List<QuotationTopFiveOrderModel> sellOrder = data.getSellOrder();

        // The loop always covers all five rows, so rows left over from an earlier call are
        // overwritten. For example, with three sell entries, rows 1 to 3 get data and rows 4 and 5
        // show "--".
        for (int i = 0; i < MAX_SIZE; i++) {
            if (sellOrder != null && i < sellOrder.size()) {
                QuotationTopFiveOrderModel item = sellOrder.get(i);
                // The price is shown through String.valueOf with no formatting, while the amount
                // goes through QuotationHelper.formatNum.
                listSale_1.get(i).setText(String.valueOf(item.getPrice()));
                listSale_2.get(i).setText(QuotationHelper.formatNum(item.getAmount()));
            } else {
                listSale_1.get(i).setText(DEFAULT_STR);
                listSale_2.get(i).setText(DEFAULT_STR);
            }
        }


        // The buy side repeats the sell logic, with the same null and short-list handling.
        List<QuotationTopFiveOrderModel> buyOrder = data.getBuyOrder();
        for (int i = 0; i < MAX_SIZE; i++) {
            if (buyOrder != null && i < buyOrder.size()) {
                QuotationTopFiveOrderModel item = buyOrder.get(i);
                listBuy_1.get(i).setText(String.valueOf(item.getPrice()));
                listBuy_2.get(i).setText(QuotationHelper.formatNum(item.getAmount()));
            } else {
                listBuy_1.get(i).setText(DEFAULT_STR);
                listBuy_2.get(i).setText(DEFAULT_STR);
            }
        }


    }
}
