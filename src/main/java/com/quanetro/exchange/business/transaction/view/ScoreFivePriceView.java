/*
 * Shows a five-level order book: up to five sell levels and five buy levels, each with a price and
 * an amount. initView binds the twenty text views into four lists ordered by level, and setData
 * copies the model's buy and sell lists into fields before updateView fills them in. Any level
 * without an order shows "--". Prices are shown through String.valueOf, and amounts as whole
 * numbers through formatAmount.
 */
package com.quanetro.exchange.business.transaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.quotation.request.model.QuotationTopFiveModel;
import com.quanetro.exchange.business.quotation.request.model.QuotationTopFiveOrderModel;
import com.quanetro.exchange.common.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class ScoreFivePriceView  extends LinearLayout{

    /**
     * Number of rows drawn per side. It must not exceed the five text views held in each list, or
     * get(i) in updateView would throw.
     */
    private static int MAX_SIZE = 5;
    private static String DEFAULT_STR = "--";

    private TextView tvSale1Number;
    private TextView tvSale2Number;
    private TextView tvSale3Number;
    private TextView tvSale4Number;
    private TextView tvSale5Number;
    private TextView tvBuy1Number;
    private TextView tvBuy2Number;
    private TextView tvBuy3Number;
    private TextView tvBuy4Number;
    private TextView tvBuy5Number;
    private TextView tvSale1Price;
    private TextView tvSale2Price;
    private TextView tvSale3Price;
    private TextView tvSale4Price;
    private TextView tvSale5Price;
    private TextView tvBuy1Price;
    private TextView tvBuy2Price;
    private TextView tvBuy3Price;
    private TextView tvBuy4Price;
    private TextView tvBuy5Price;

    /**
     * Index i in each of these lists is level i + 1, fixed by the order in which initView adds the
     * views.
     */
    private List<TextView> listSalePrice = new ArrayList<>();
    private List<TextView> listSaleNumber = new ArrayList<>();
    private List<TextView> listBuyPrice = new ArrayList<>();
    private List<TextView> listBuyNumber = new ArrayList<>();

    /**
     * Hold references copied from the latest model. They start empty and are cleared on each
     * setData, so a new model replaces the old levels instead of adding to them.
     */
    private List<QuotationTopFiveOrderModel> buyOrder = new ArrayList<QuotationTopFiveOrderModel>();
    private List<QuotationTopFiveOrderModel> sellOrder = new ArrayList<QuotationTopFiveOrderModel>();

    private Context context;

    public ScoreFivePriceView(Context context){
        super(context);
        this.context = context;
        initView();
    }

    public ScoreFivePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ScoreFivePriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.transaction_score_transaction_five_price_view, this);

        tvSale1Number = findViewById(R.id.tv_transaction_fivePriceView_sale_1_number);
        tvSale2Number = findViewById(R.id.tv_transaction_fivePriceView_sale_2_number);
        tvSale3Number = findViewById(R.id.tv_transaction_fivePriceView_sale_3_number);
        tvSale4Number = findViewById(R.id.tv_transaction_fivePriceView_sale_4_number);
        tvSale5Number = findViewById(R.id.tv_transaction_fivePriceView_sale_5_number);
        // The order of these adds sets the level order: level 1 sits at index 0.
        listSaleNumber.add(tvSale1Number);
        listSaleNumber.add(tvSale2Number);
        listSaleNumber.add(tvSale3Number);
        listSaleNumber.add(tvSale4Number);
        listSaleNumber.add(tvSale5Number);

        tvSale1Price = findViewById(R.id.tv_transaction_fivePriceView_sale_1_price);
        tvSale2Price = findViewById(R.id.tv_transaction_fivePriceView_sale_2_price);
        tvSale3Price = findViewById(R.id.tv_transaction_fivePriceView_sale_3_price);
        tvSale4Price = findViewById(R.id.tv_transaction_fivePriceView_sale_4_price);
        tvSale5Price = findViewById(R.id.tv_transaction_fivePriceView_sale_5_price);
        listSalePrice.add(tvSale1Price);
        listSalePrice.add(tvSale2Price);
        listSalePrice.add(tvSale3Price);
        listSalePrice.add(tvSale4Price);
        listSalePrice.add(tvSale5Price);

        tvBuy1Number = findViewById(R.id.tv_transaction_fivePriceView_buy_1_number);
        tvBuy2Number = findViewById(R.id.tv_transaction_fivePriceView_buy_2_number);
        tvBuy3Number = findViewById(R.id.tv_transaction_fivePriceView_buy_3_number);
        tvBuy4Number = findViewById(R.id.tv_transaction_fivePriceView_buy_4_number);
        tvBuy5Number = findViewById(R.id.tv_transaction_fivePriceView_buy_5_number);
        listBuyNumber.add(tvBuy1Number);
        listBuyNumber.add(tvBuy2Number);
        listBuyNumber.add(tvBuy3Number);
        listBuyNumber.add(tvBuy4Number);
        listBuyNumber.add(tvBuy5Number);

        tvBuy1Price = findViewById(R.id.tv_transaction_fivePriceView_buy_1_price);
        tvBuy2Price = findViewById(R.id.tv_transaction_fivePriceView_buy_2_price);
        tvBuy3Price = findViewById(R.id.tv_transaction_fivePriceView_buy_3_price);
        tvBuy4Price = findViewById(R.id.tv_transaction_fivePriceView_buy_4_price);
        tvBuy5Price = findViewById(R.id.tv_transaction_fivePriceView_buy_5_price);
        listBuyPrice.add(tvBuy1Price);
        listBuyPrice.add(tvBuy2Price);
        listBuyPrice.add(tvBuy3Price);
        listBuyPrice.add(tvBuy4Price);
        listBuyPrice.add(tvBuy5Price);

        // Applies the same typeface to all twenty cells.
        for (TextView tv: listSaleNumber) {
            tv.setTypeface(TextUtil.getTypefaceDinproMedium());
        }
        for (TextView tv: listSalePrice) {
            tv.setTypeface(TextUtil.getTypefaceDinproMedium());
        }
        for (TextView tv: listBuyNumber) {
            tv.setTypeface(TextUtil.getTypefaceDinproMedium());
        }
        for (TextView tv: listBuyPrice) {
            tv.setTypeface(TextUtil.getTypefaceDinproMedium());
        }
    }

    /**
     * Both getBuyOrder and getSellOrder must return non-null lists, since addAll is called on them
     * directly.
     */
    public void setData(QuotationTopFiveModel model){
        buyOrder.clear();
        buyOrder.addAll(model.getBuyOrder());
        sellOrder.clear();
        sellOrder.addAll(model.getSellOrder());

        updateView();
    }

    private void updateView(){
        QuotationTopFiveOrderModel item;
        for (int i = 0; i < MAX_SIZE; i++){
            // The size check lets a side have fewer than five orders: with three sell orders, rows
            // 1 to 3 are filled and rows 4 and 5 show "--".
            if (sellOrder  != null && i < sellOrder.size()) {
                item = sellOrder.get(i);
                // The price is shown exactly as String.valueOf renders it, with no rounding.
                listSalePrice.get(i).setText(String.valueOf(item.getPrice()));
                listSaleNumber.get(i).setText(formatAmount(item.getAmount()));
            } else {
                listSalePrice.get(i).setText(DEFAULT_STR);
                listSaleNumber.get(i).setText(DEFAULT_STR);
            }
        }

        // Fills the buy side the same way, independently of the sell side, so each side can show a
        // different number of levels.
        for (int i = 0; i < MAX_SIZE; i++){
            if (buyOrder != null && i < buyOrder.size()) {
                item = buyOrder.get(i);
                listBuyPrice.get(i).setText(String.valueOf(item.getPrice()));
                listBuyNumber.get(i).setText(formatAmount(item.getAmount()));
            } else {
                listBuyPrice.get(i).setText(DEFAULT_STR);
                listBuyNumber.get(i).setText(DEFAULT_STR);
            }
        }
    }

     /**
      * Casting to int drops the fraction and rounds toward zero: 1500.0 shows as "1500", 12.9 as
      * "12" and -3.7 as "-3". Values beyond the int range are clamped to Integer.MAX_VALUE or
      * MIN_VALUE, and NaN becomes "0".
      */
     public String formatAmount(double amount) {
        String result = String.valueOf(amount);
        int temp = (int) amount;
        try {
            result = String.valueOf(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
