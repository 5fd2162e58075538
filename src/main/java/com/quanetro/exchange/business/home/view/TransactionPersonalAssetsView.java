/*
 * Inflates the personal assets panel of the trading home screen and forwards each tap to a single
 * host-supplied TransactionPersonalAssetsViewActionListener. The host controls what is visible:
 * showPersonalAssetsView switches between the login button and the balance and merchant areas,
 * updatePersonalAssets fills the available and frozen balances, and showNoDataView toggles the
 * empty merchant state and relabels its header. All three rely on views that initView looks up,
 * which every constructor calls before returning.
 */
package com.quanetro.exchange.business.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.common.util.StringFormatUtil;
import com.quanetro.exchange.common.util.TextUtil;

public class TransactionPersonalAssetsView extends LinearLayout {

    private LinearLayout llytMallAssets;         //个人资产布局
    private TextView tvMallAssetsDetail;         //查看资产详情
    private TextView tvAssetsDaibiEnable;        //可用币
    private TextView tvAssetsDaibiFrozen;        //锁定币

    private Button btnLoginRegister;             //未登录时显示的登录注册按钮

    private LinearLayout llytBuy;      //购买
    private LinearLayout llytSale;     //出售
    private LinearLayout llytCancelOrder;     //取消挂单
    private LinearLayout llytQuery;       //查询

    private LinearLayout llytBindMerchantList;         //绑定商家
    private TextView tvBindMerchantListTop;      //绑定商家置顶显示的titile
    private LinearLayout llytNoData;

    private Context context;

    private TransactionPersonalAssetsViewActionListener actionListener;

    /**
     * Each of the three constructors stores the context and calls initView, so every creation path
     * inflates the layout and wires the handlers.
     */
    public TransactionPersonalAssetsView(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    public TransactionPersonalAssetsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public TransactionPersonalAssetsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * 初始化View，并设置点击监听
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.transaction_personal_assets_view, this);
        //初始化 个人资产View
        llytMallAssets = (LinearLayout) findViewById(R.id.llyt_home_mall_assets);
        tvMallAssetsDetail = (TextView) findViewById(R.id.tv_home_mall_assets_detail);
        // Every handler reads actionListener at tap time and skips the call when it is null, so
        // taps before setActionListener are ignored and a listener set later still receives them.
        tvMallAssetsDetail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.gotoPersonalAssetsDetail();
                }
            }
        });
        tvAssetsDaibiEnable = (TextView) findViewById(R.id.tv_transaction_assets_daibi_enable);
        tvAssetsDaibiEnable.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvAssetsDaibiFrozen = (TextView) findViewById(R.id.tv_transaction_assets_daibi_frozen);
        tvAssetsDaibiFrozen.setTypeface(TextUtil.getTypefaceDinproMedium());
        btnLoginRegister = (Button) findViewById(R.id.btn_home_mall_loginOrRegister);
        btnLoginRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.gotoLoginOrRegister();
                }
            }
        });
        //初始化功能切换View
        llytBuy = (LinearLayout) findViewById(R.id.llyt_home_mall_buy);
        llytBuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.gotoBuy();
                }
            }
        });
        llytSale = (LinearLayout) findViewById(R.id.llyt_home_mall_sale);
        llytSale.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.gotoSale();
                }
            }
        });
        llytCancelOrder = (LinearLayout) findViewById(R.id.llyt_home_mall_cancelOrder);
        llytCancelOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.gotoCancelOrder();
                }
            }
        });
        llytQuery = (LinearLayout) findViewById(R.id.llyt_home_mall_query);
        llytQuery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.gotoQuery();
                }
            }
        });
        // This container is what showPersonalAssetsView shows or hides; the tappable text inside
        // it is what showNoDataView relabels.
        llytBindMerchantList = (LinearLayout) findViewById(R.id.llyt_home_mall_bindMerchantList_top);
        tvBindMerchantListTop = (TextView) findViewById(R.id.tv_home_mall_bindMerchantList_top);
        tvBindMerchantListTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.gotoManagerMerchantList();
                }
            }
        });
        // Its visibility before the first showNoDataView call comes from the inflated layout.
        llytNoData = (LinearLayout) findViewById(R.id.llyt_home_mall_bindMerchantList_noData);
    }

    /**
     * 设置功能入口点击监听
     *
     * @param actionListener
     */
    public void setActionListener(TransactionPersonalAssetsViewActionListener actionListener) {
        // Holds at most one listener; a later call replaces the earlier one, and null silences
        // every handler.
        this.actionListener = actionListener;
    }

    /**
     * 显示个人资产详情界面
     *
     * @param isLogin ture为登录，否则为未登录
     */
    public void showPersonalAssetsView(boolean isLogin) {
        // Logged in, the login button goes and the balances and merchant list show. Logged out,
        // the balance area is INVISIBLE and keeps its space, while the merchant list is GONE and
        // collapses.
        if (isLogin) {//如果已登录
            btnLoginRegister.setVisibility(View.GONE);
            llytMallAssets.setVisibility(View.VISIBLE);
            llytBindMerchantList.setVisibility(View.VISIBLE);
        } else {//如果未登录
            btnLoginRegister.setVisibility(View.VISIBLE);
            llytMallAssets.setVisibility(View.INVISIBLE);
            llytBindMerchantList.setVisibility(View.GONE);
        }
    }

    /**
     * 更新个人资产
     *
     * @param assetsEnable  可用代币
     * @param assetsForzen  冻结代币
     */
    public void updatePersonalAssets(String assetsEnable, String assetsForzen){
        // Both raw strings pass through StringFormatUtil.formatData, so its formatting and its
        // handling of null or malformed input decide what is shown.
        tvAssetsDaibiEnable.setText(StringFormatUtil.formatData(assetsEnable));

        tvAssetsDaibiFrozen.setText(StringFormatUtil.formatData(assetsForzen));
    }

    /**
     * 显示绑定商家数据
     * @param noData ture为无数据显示，否则为有数据显示
     */
    public void showNoDataView(boolean noData){
        // With no bound merchants, the empty view shows and the header reads "绑定"; otherwise the
        // empty view is GONE and it reads "管理". Either way the header tap calls
        // gotoManagerMerchantList.
        llytNoData.setVisibility(noData?VISIBLE:GONE);
        tvBindMerchantListTop.setText(noData ? "绑定" : "管理");
    }

    /**
     * Implemented by the host; each method answers one tappable area wired in initView: the login
     * button, the assets-detail text, the buy, sale, cancel-order and query entries, and the
     * merchant header.
     */
    public interface TransactionPersonalAssetsViewActionListener {

        /**
         * 打开登录界面
         */
        void gotoLoginOrRegister();

        /**
         * 打开个人资产详情界面
         */
        void gotoPersonalAssetsDetail();

        /**
         * 打开我要购买界面
         */
        void gotoBuy();

        /**
         * 打开我要出售界面
         */
        void gotoSale();

        /**
         * 打开取消挂单界面
         */
        void gotoCancelOrder();

        /**
         * 打开订单查询界面
         */
        void gotoQuery();

        /**
         * 打开管理绑定商家界面
         */
        void gotoManagerMerchantList();
    }
}
