/*
 * Loads one order by the id passed in the launching intent, renders it, and lets the user cancel
 * it. onCreate sends the detail GET request and binds the views; a successful response reaches
 * updateView. updateView fills the fields, stores the model in currentModel, and chooses which
 * sections and whether the cancel button appear based on the order status. Tapping cancel opens a
 * confirmation dialog that calls requestCancelOrder with currentModel, and a successful cancel
 * POST opens the transaction success screen.
 */
package com.quanetro.exchange.business.ordercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.ordercenter.enmu.OrderCancelModeEnum;
import com.quanetro.exchange.business.ordercenter.enmu.OrderStatusEnum;
import com.quanetro.exchange.business.ordercenter.request.model.OrderBaseModel;
import com.quanetro.exchange.business.ordercenter.request.model.OrderCancelModel;
import com.quanetro.exchange.business.ordercenter.request.model.OrderDetailModel;
import com.quanetro.exchange.business.transaction.activity.ScoreTransactionSuccessActivity;
import com.quanetro.exchange.business.transaction.enmu.MerchantEnum;
import com.quanetro.exchange.business.transaction.utils.TransactionIntentParam;
import com.quanetro.exchange.common.base.BaseActivity;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestHelper;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.util.StringFormatUtil;
import com.quanetro.exchange.common.util.TextUtil;
import com.quanetro.exchange.common.util.ToastUtils;
import com.quanetro.exchange.common.widget.dialog.CommonTwoButtonDialog;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the details of a single order and allows cancelling it.
 */
public class OrderDetailActivity extends BaseActivity {

    private LinearLayout llytOrderBg;
    private TextView tvOrderStatus;
    private ImageView ivIcon;
    private TextView tvName;
    private TextView tvOrderAction;
    private ImageView ivWaterMark;
    private TextView tvOrderDealNumber;
    private TextView tvOrderDealTotalPrice;
    private TextView tvNumber;
    private TextView tvPrice;
    private TextView tvOrderId;
    private TextView tvReleaseTime;
    private TextView tvEffectiveTime;
    private LinearLayout llytOrderDealInfo;
    private TextView tvOrderDealPrice;
    private TextView tvOrderDealTime;
    private LinearLayout llytOrderCancelInfo;
    private TextView tvOrderCancelNumber;
    private TextView tvOrderCancelMode;
    private TextView tvOrderCancelTime;
    private Button btnOrderCancel;
    private LinearLayout llytOrderDetail;

    /**
     * Taken from the "orderId" intent extra; stays null if the activity was started without an
     * intent.
     */
    private String orderId;
    /**
     * Set only by updateView; the cancel flow reads it, and the cancel button stays invisible
     * until that assignment happens, so a click implies it is set.
     */
    private OrderDetailModel currentModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_activity);
        getTitleBar().setTitle("订单详情");
        Intent intent = getIntent();
        if (intent != null) {
            orderId = intent.getStringExtra("orderId");
        }
        // The response handler calls updateView, which dereferences the view fields that initView
        // assigns, so initView must have run before any response is handled.
        requestOrderDetail(orderId);
        initView();
        btnOrderCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });
    }


    /**
     * Confirmation before cancelling: the positive button dismisses the dialog and then sends the
     * cancel request for currentModel; the negative button has a null listener.
     */
    private void showCancelDialog() {
        final CommonTwoButtonDialog dialog = new CommonTwoButtonDialog(this);
        dialog.setDialog("确认要取消订单吗?", "", "确定", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestCancelOrder(currentModel);
            }
        }, null);
        dialog.show();
    }


    /**
     * Fetches the order by id with a signed GET. On a response whose isSuccess is true it renders
     * the data; otherwise it shows the server's info text as a toast.
     */
    private void requestOrderDetail(String orderId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderId);
        // Signing runs after every parameter is in the map, so a parameter added after this call
        // would not be covered by it.
        RequestHelper.getRequestSign(map);
        RequestClient.request(this, ServerUrl.GET_ORDER_DETAIL.getUrl(), map, new HttpHandler<JsonModel<OrderDetailModel>>() {
            @Override
            public void onSuccess(JsonModel<OrderDetailModel> rsp) {
                if (rsp.isSuccess()) {
                    updateView(rsp.getData());
                } else {
                    ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
                }
            }

            @Override
            public void onFailure(HttpError errCode, String json) {

            }
        }, new TypeToken<JsonModel<OrderDetailModel>>() {
        }.getType(), RequestMethod.GET);
    }


    /**
     * Renders the order and decides section visibility. Status codes 0 and 1 hide the watermark
     * and keep the cancel button, and 1 also shows deal info. Status 2 shows deal info, 3 shows
     * cancel info, and 4 shows both; none of these three shows the button. Any other status hides
     * both sections and the button. The cancel-info choice made per status is then overridden by
     * the final check on the cancel fields.
     */
    private void updateView(OrderDetailModel model) {
        llytOrderDetail.setVisibility(View.VISIBLE);
        // Made visible here but reset by the status branch below, which has the final say on the
        // button.
        btnOrderCancel.setVisibility(View.VISIBLE);
        currentModel = model;
        // Any orderSide other than the buy constant, including null, is drawn as a sell with the
        // green background.
        if (TextUtils.equals(model.getOrderSide(), OrderBaseModel.ORDER_TYPE_BUY)) {
            llytOrderBg.setBackgroundResource(R.drawable.bg_red_radius);
            tvOrderAction.setText("买入");
        } else {
            llytOrderBg.setBackgroundResource(R.drawable.bg_green_radius);
            tvOrderAction.setText("卖出");
        }
        tvOrderStatus.setText(OrderStatusEnum.getOrderTypeStr(model.getOrderStatus()));
        ivIcon.setImageResource(MerchantEnum.getMerchantIcon(model.getExCode()));
        tvName.setText(model.getCodeName());

        if (TextUtils.equals(model.getOrderStatus(), OrderStatusEnum.ORDER_STATUS_0.getResponseCode())
                || TextUtils.equals(model.getOrderStatus(), OrderStatusEnum.ORDER_STATUS_1.getResponseCode())) {
            ivWaterMark.setVisibility(View.GONE);
        } else {
            ivWaterMark.setVisibility(View.VISIBLE);
        }
        // Quantities go through formatDataToIntString, while price and trade value are shown as
        // received.
        tvOrderDealNumber.setText(StringFormatUtil.formatDataToIntString(model.getTradeSize()));
        tvOrderDealTotalPrice.setText(model.getTradeValue());
        tvNumber.setText(StringFormatUtil.formatDataToIntString(model.getQuantity()));
        tvPrice.setText(model.getPrice());
        tvOrderId.setText(orderId);
        tvReleaseTime.setText(model.getOrderTime());
        tvEffectiveTime.setText(model.getOrderValidity());
        tvOrderDealPrice.setText(model.getOrderDealAvgPrice() + "代币/积分");
        tvOrderDealTime.setText(model.getLastTradeTime());
        // getCancelCount shows the cancelled amount as a whole number, falling back to the raw
        // text if it does not parse.
        tvOrderCancelNumber.setText(getCancelCount(model.getCancelAmount()));
        tvOrderCancelMode.setText(OrderCancelModeEnum.getOrderCancelModeStr(model.getLastCancelReason()));
        tvOrderCancelTime.setText(model.getLastCancelTime());

        if (TextUtils.equals(model.getOrderStatus(), OrderStatusEnum.ORDER_STATUS_0.getResponseCode())) {
            llytOrderCancelInfo.setVisibility(View.GONE);
            llytOrderDealInfo.setVisibility(View.GONE);
            btnOrderCancel.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(model.getOrderStatus(), OrderStatusEnum.ORDER_STATUS_1.getResponseCode())) {
            llytOrderCancelInfo.setVisibility(View.GONE);
            llytOrderDealInfo.setVisibility(View.VISIBLE);
            btnOrderCancel.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(model.getOrderStatus(), OrderStatusEnum.ORDER_STATUS_2.getResponseCode())) {
            llytOrderDealInfo.setVisibility(View.VISIBLE);
            llytOrderCancelInfo.setVisibility(View.GONE);
            btnOrderCancel.setVisibility(View.GONE);
        } else if (TextUtils.equals(model.getOrderStatus(), OrderStatusEnum.ORDER_STATUS_3.getResponseCode())) {
            llytOrderDealInfo.setVisibility(View.GONE);
            llytOrderCancelInfo.setVisibility(View.VISIBLE);
            btnOrderCancel.setVisibility(View.GONE);
        } else if (TextUtils.equals(model.getOrderStatus(), OrderStatusEnum.ORDER_STATUS_4.getResponseCode())) {
            llytOrderDealInfo.setVisibility(View.VISIBLE);
            llytOrderCancelInfo.setVisibility(View.VISIBLE);
            btnOrderCancel.setVisibility(View.GONE);
        } else {
            llytOrderDealInfo.setVisibility(View.GONE);
            llytOrderCancelInfo.setVisibility(View.GONE);
            btnOrderCancel.setVisibility(View.GONE);
        }
        // Overrides the status-based choice above: cancel info is hidden only when all three
        // cancel fields are empty. For example, status 0 with a non-empty cancel amount still
        // shows the section.
        if (TextUtils.isEmpty(model.getCancelAmount())
                && TextUtils.isEmpty(model.getLastCancelReason())
                && TextUtils.isEmpty(model.getLastCancelTime())) {
            llytOrderCancelInfo.setVisibility(View.GONE);
        } else {
            llytOrderCancelInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Truncates a decimal string to an integer string by casting the parsed double. For example,
     * "12.8" gives "12" and "-3.7" gives "-3". Values beyond int range saturate, so "1e10" gives
     * "2147483647". On null, empty or non-numeric input the parse throws, and the original string
     * is returned unchanged.
     */
    private String getCancelCount(String cancelAmount) {
        String result = cancelAmount;
        try {
            int count = (int) Double.parseDouble(cancelAmount);
            result = String.valueOf(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Binds every view and hides the detail container and cancel button with INVISIBLE, which
     * keeps their layout space until updateView makes them visible. The medium typeface is applied
     * to the numeric and time fields only; name, status, action and cancel mode keep their default
     * font.
     */
    private void initView() {
        llytOrderDetail = (LinearLayout) findViewById(R.id.llyt_orderDetail);
        llytOrderDetail.setVisibility(View.INVISIBLE);
        llytOrderBg = (LinearLayout) findViewById(R.id.llyt_orderDetail_bg);
        tvOrderStatus = (TextView) findViewById(R.id.tv_orderDetail_orderStatus);
        ivIcon = (ImageView) findViewById(R.id.iv_orderDetail_icon);
        tvName = (TextView) findViewById(R.id.tv_orderDetail_name);
        tvOrderAction = (TextView) findViewById(R.id.tv_orderDetail_orderAction);
        ivWaterMark = (ImageView) findViewById(R.id.tv_orderDetail_waterMark);
        tvOrderDealNumber = (TextView) findViewById(R.id.tv_orderDetail_dealNumber);
        tvOrderDealTotalPrice = (TextView) findViewById(R.id.tv_orderDetail_dealTotalPrice);
        tvNumber = (TextView) findViewById(R.id.tv_orderDetail_number);
        tvPrice = (TextView) findViewById(R.id.tv_orderDetail_price);
        tvOrderId = (TextView) findViewById(R.id.tv_orderDetail_orderId);
        tvReleaseTime = (TextView) findViewById(R.id.tv_orderDetail_releaseTime);
        tvEffectiveTime = (TextView) findViewById(R.id.tv_orderDetail_effectiveTime);
        llytOrderDealInfo = (LinearLayout) findViewById(R.id.llyt_orderDetail_dealInfo);
        tvOrderDealPrice = (TextView) findViewById(R.id.tv_orderDetail_dealInfo_price);
        tvOrderDealTime = (TextView) findViewById(R.id.tv_orderDetail_dealInfo_time);
        llytOrderCancelInfo = (LinearLayout) findViewById(R.id.llyt_orderDetail_cancelInfo);
        tvOrderCancelNumber = (TextView) findViewById(R.id.tv_orderDetail_cancelInfo_number);
        tvOrderCancelMode = (TextView) findViewById(R.id.tv_orderDetail_cancelInfo_mode);
        tvOrderCancelTime = (TextView) findViewById(R.id.tv_orderDetail_cancelInfo_time);
        btnOrderCancel = (Button) findViewById(R.id.btn_orderDetail_cancelOrder);
        btnOrderCancel.setVisibility(View.INVISIBLE);

        tvOrderDealNumber.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvOrderDealTotalPrice.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvNumber.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvPrice.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvOrderId.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvReleaseTime.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvEffectiveTime.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvOrderDealPrice.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvOrderDealTime.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvOrderCancelNumber.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvOrderCancelTime.setTypeface(TextUtil.getTypefaceDinproMedium());

    }


    /**
     * Sends a signed POST to cancel the order. The amount comes from getOrderCancelAmount, not the
     * getCancelAmount value shown on screen. The orderId comes from the field rather than from the
     * model.
     */
    private void requestCancelOrder(OrderDetailModel model) {
        String cancelAmount = model.getOrderCancelAmount();
        // The check is textual: null, "" and "0" are rejected with a toast and no request is sent,
        // but "0.0" passes because it is not equal to "0".
        if (TextUtils.isEmpty(cancelAmount) || TextUtils.equals(cancelAmount, "0")) {
            ToastUtils.showToast(getApplicationContext(), "撤单数量异常");
            return;
        }
        // The modal loading indicator is dismissed in both onSuccess and onFailure, so every
        // completed request clears it.
        showModalLoading();
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderId);
        map.put("orderSide", model.getOrderSide());
        map.put("exCode", model.getExCode());
        map.put("amount", cancelAmount);
        RequestHelper.getRequestSign(map);
        RequestClient.request(this, ServerUrl.ORDER_CANCEL.getUrl(), map, new HttpHandler<JsonModel<OrderCancelModel>>() {
            @Override
            public void onSuccess(JsonModel<OrderCancelModel> rsp) {
                dismissLoading();
                if (rsp.isSuccess()) {
                    gotoSuccessPage(orderId);
                } else {
                    ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
                }
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
                dismissLoading();
            }
        }, new TypeToken<JsonModel<OrderCancelModel>>() {
        }.getType(), RequestMethod.POST);
    }

    /**
     * Opens the success screen in cancel mode for the given order id, using startActivityForResult
     * with the transaction-success request code so the result comes back to this activity.
     */
    private void gotoSuccessPage(String id) {
        Intent intent = new Intent(this, ScoreTransactionSuccessActivity.class);
        intent.putExtra("actionType", TransactionIntentParam.ACTION_TYPE_CANCEL_ORDER);
        intent.putExtra("orderId", id);
        startActivityForResult(intent, TransactionIntentParam.ACTIVITY_RESULT_CODE_TRANSACTION_SUCCESS);
    }


}
