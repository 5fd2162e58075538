/*
 * Shows a limit order for confirmation and submits it with the user's transaction PIN. onCreate
 * reads the side, market code, display name, price and amount from the intent, derives the total
 * and fills the views. The confirm button opens the PIN keyboard, or the set-password screen when
 * the session has no transaction password. onActivityResult takes the PIN and calls
 * requestConfirmOrder, which posts the order. A successful order opens the success page, whose
 * RESULT_OK also closes this page with RESULT_OK; a rejected order or a verified error payload
 * opens a dialog to re-enter the PIN or reset it.
 */
package com.quanetro.exchange.business.transaction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanetro.exchange.MyApplication;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserCache;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.security.activity.CheckPhoneNumberForResetActivity;
import com.quanetro.exchange.business.security.activity.SetTransactionPasswordActivity;
import com.quanetro.exchange.business.security.utils.SecurityIntentParam;
import com.quanetro.exchange.business.transaction.request.model.ConfirmTransactionErrorModel;
import com.quanetro.exchange.business.transaction.request.model.ConfirmTransactionModel;
import com.quanetro.exchange.business.transaction.utils.TransactionIntentParam;
import com.quanetro.exchange.common.base.BaseActivity;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestHelper;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.CommonResponse;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.util.DoubleCaculaterUtil;
import com.quanetro.exchange.common.util.JsonUtil;
import com.quanetro.exchange.common.util.StringFormatUtil;
import com.quanetro.exchange.common.util.TextUtil;
import com.quanetro.exchange.common.util.ToastUtils;
import com.quanetro.exchange.common.widget.dialog.CommonTwoButtonDialog;
import com.quanetro.exchange.common.widget.input.NumberKeyboardActivity;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 确定订单
 */
public class ScoreTransactionConfirmActivity extends BaseActivity {
    private TextView tvActionType;
    private TextView tvScoreType;
    private TextView tvPrice;
    private TextView tvNumber;
    private TextView tvTotalPriceTitle;
    private TextView tvTotalPrice;
    private TextView tvOrderType;
    private Button btnConfirmOrder;

    /**
     * Stays ACTION_TYPE_NULL when the intent has no actionType. In that case neither side label is
     * shown and the request carries no side.
     */
    private int actionType = TransactionIntentParam.ACTION_TYPE_NULL;    // 行为  买入or卖出
    private String exCode;          // 市场标识代码
    private String merchantName;    // 代币名称  , 展示用
    /**
     * price and number are shown as given and sent to the server unchanged as price and size.
     */
    private String price;           // 单价
    private String number;          // 数量
    private String totalPrice;      // 总价,   单价*数量
    private String orderType;       // 委托类型  限价委托

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_score_transaction_confirm_activity);
        getTitleBar().setTitle("确认订单");

        Intent intent = getIntent();
        if (intent != null) {
            actionType = intent.getIntExtra("actionType", TransactionIntentParam.ACTION_TYPE_NULL);
            exCode = intent.getStringExtra("exCode");
            merchantName = intent.getStringExtra("merchantName");
            price = intent.getStringExtra("price");
            number = intent.getStringExtra("number");
            // Precondition: the price and number extras must be present and numeric, or
            // Double.parseDouble throws and onCreate fails. The product from
            // DoubleCaculaterUtil.mul is turned into a string and formatted for display only; for
            // example, "0.5" and "200" give 100.0 before formatting.
            totalPrice = StringFormatUtil.formatData(String.valueOf(DoubleCaculaterUtil.mul(Double.parseDouble(price), Double.parseDouble(number))));
            // Fixed label that matches the "limit" order_type that requestConfirmOrder always
            // sends.
            orderType = "限价委托";
        }

        // initView must run first, because initListener and updateView use the views it looks up.
        initView();
        initListener();
        updateView();
    }

    private void initView() {
        tvActionType = (TextView) findViewById(R.id.tv_transaction_confirmOrder_actionType);
        tvScoreType = (TextView) findViewById(R.id.tv_transaction_confirmOrder_scoreType);
        tvPrice = (TextView) findViewById(R.id.tv_transaction_confirmOrder_price);
        tvNumber = (TextView) findViewById(R.id.tv_transaction_confirmOrder_number);
        tvTotalPriceTitle = (TextView) findViewById(R.id.tv_transaction_confirmOrder_totalPrice_title);
        tvTotalPrice = (TextView) findViewById(R.id.tv_transaction_confirmOrder_totalPrice);
        tvOrderType = (TextView) findViewById(R.id.tv_transaction_confirmOrder_orderType);
        btnConfirmOrder = (Button) findViewById(R.id.btn_transaction_confirmOrder);
    }

    private void initListener() {
        // confirm button click
        btnConfirmOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputTransactionPassword();
            }
        });
    }

    /**
     * @description: view
     */
    private void updateView() {
        // 1 = 买入, 0 = 卖出
        if (actionType == TransactionIntentParam.ACTION_TYPE_BUY) {
            tvActionType.setText("买入");
            tvActionType.setTextColor(ContextCompat.getColor(this, R.color.text_red));
            // The total is labelled as estimated tokens spent for a buy and estimated tokens
            // received for a sale. Any other actionType keeps the layout's own texts.
            tvTotalPriceTitle.setText("预估消耗代币");
        } else if (actionType == TransactionIntentParam.ACTION_TYPE_SALE) {
            tvActionType.setText("卖出");
            tvActionType.setTextColor(ContextCompat.getColor(this, R.color.text_green));
            tvTotalPriceTitle.setText("预估获得代币");
        }
        tvScoreType.setText(merchantName);
        // Units are appended only for display; the stored price and number stay bare for the
        // request.
        tvPrice.setText(price + " 代币/积分");
        tvNumber.setText(number + "分");
        tvTotalPrice.setText(totalPrice);
        tvOrderType.setText(orderType);
        tvPrice.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvNumber.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvTotalPrice.setTypeface(TextUtil.getTypefaceDinproMedium());
    }

    /**
     * @description: request orderId form service
     */
    private void requestConfirmOrder(String pin) {
        // Modal loading blocks input while the order is posted; both callbacks dismiss it first.
        showModalLoading();
        Map<String, String> requestData = new HashMap<>();
        // 委托类型
        requestData.put("order_type", "limit");
        // 买卖方向
        if (actionType == TransactionIntentParam.ACTION_TYPE_BUY) {
            requestData.put("side", "buy");
        } else if (actionType == TransactionIntentParam.ACTION_TYPE_SALE) {
            requestData.put("side", "sell");
        }
        // 交易标识
        requestData.put("exCode", exCode);
        // 价格
        requestData.put("price", price);
        // 数量
        requestData.put("size", number);
        // pin
        requestData.put("txPIN", pin);
        // Called once every field, the PIN included, is in the map and before the map is sent.
        RequestHelper.getRequestSign(requestData);
        RequestClient.request(this, ServerUrl.CONFIRM_ORDER.getUrl(), requestData,
                new HttpHandler<JsonModel<ConfirmTransactionModel>>() {
                    @Override
                    public void onSuccess(JsonModel<ConfirmTransactionModel> rsp) {
                        dismissLoading();
                        if (rsp.isSuccess()) {
                            // A successful reply is expected to carry data with an order id, which
                            // is handed to the success page.
                            gotoOrderSuccess(rsp.getData().getId());
                        } else {
                            // A rejected order goes to the same dialog as a verified error payload
                            // from onFailure.
                            showErrorPasswordDialog(rsp.getInfo());
                        }
                    }

                    @Override
                    public void onFailure(HttpError errCode, String response) {
                        dismissLoading();
                        // Only JSON_PARSE_ERROR is examined: a reply that failed to parse as
                        // JsonModel<ConfirmTransactionModel> is re-read here as an error payload.
                        // Any other failure just ends the loading state.
                        if (errCode == HttpError.JSON_PARSE_ERROR) {
                            try {
                                CommonResponse commonResponse = JsonUtil.fromJson(response, CommonResponse.class);
                                String json = commonResponse.getJson();
                                String sign = commonResponse.getSign();
                                // The json part is used only if its sign verifies. Otherwise a
                                // toast reports the signature failure and nothing else happens.
                                if (!RequestHelper.checkSign(json, sign)) {
                                    ToastUtils.showToast(MyApplication.getInstance(), "验证签名失败!");
                                    return;
                                }
                                if (!TextUtils.isEmpty(json)) {
                                    // A value written as the quoted string "{}" becomes a bare {}
                                    // so it parses as an object; for example, "x":"{}" turns into
                                    // "x":{}.
                                    json = json.replace("\"{}\"", "{}");
                                }
                                ConfirmTransactionErrorModel errorModel = JsonUtil.fromJson(json, ConfirmTransactionErrorModel.class);
                                showErrorPasswordDialog(errorModel.getInfo());
                            } catch (JsonSyntaxException e) {
                                ToastUtils.showToast(getApplicationContext(), "异常解析失败");
                            }
                        }
                    }
                }, new TypeToken<JsonModel<ConfirmTransactionModel>>() {
        }.getType(), RequestMethod.POST);
    }

    /**
     * @description: 下单失败提示, 可重新输入或忘记密码
     */
    private void showErrorPasswordDialog(String text) {
        final CommonTwoButtonDialog dialog = new CommonTwoButtonDialog(this);
        // The first button closes the dialog and reopens the PIN keyboard with the same request
        // code, so a new PIN flows back through onActivityResult into another order request. The
        // second button opens the reset flow.
        dialog.setDialog(text, "", "重新输入", "忘记密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(ScoreTransactionConfirmActivity.this, NumberKeyboardActivity.class);
                startActivityForResult(intent, NumberKeyboardActivity.ACTIVITY_REQUEST_CODE);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoForgetTransactionPassword();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * @description: success page
     */
    private void gotoOrderSuccess(String orderId) {
        Intent intent = new Intent(ScoreTransactionConfirmActivity.this, ScoreTransactionSuccessActivity.class);
        intent.putExtra("actionType", actionType);
        intent.putExtra("orderId", orderId);
        // Started for a result so that the success page's RESULT_OK can also close this page, in
        // onActivityResult.
        startActivityForResult(intent, TransactionIntentParam.ACTIVITY_RESULT_CODE_TRANSACTION_SUCCESS);
    }

    private void inputTransactionPassword() {
        // TextUtils.equals treats a null flag as not set, which leads to the set-password screen.
        boolean hasSetTransactionPassword = TextUtils.equals(UserSession.INSTANCE.getUserIsPaymentPwdSeted(), UserCache.ISPAYMENTPWDSETED_YES);

        if (hasSetTransactionPassword) {
            Intent intent = new Intent(this, NumberKeyboardActivity.class);
            startActivityForResult(intent, NumberKeyboardActivity.ACTIVITY_REQUEST_CODE);
        } else {
            Intent setTPIntent = new Intent(ScoreTransactionConfirmActivity.this, SetTransactionPasswordActivity.class);
            setTPIntent.putExtra("SMSVCode", "");
            setTPIntent.putExtra("showPrompt", false);
            setTPIntent.putExtra("pageStatus", SetTransactionPasswordActivity.PAGE_STATUS_NEW_PWD);
            setTPIntent.putExtra("actionType", SetTransactionPasswordActivity.ACTION_TYPE_SET_PWD);
            setTPIntent.putExtra("oldPassword", "");
            setTPIntent.putExtra("newPassword", "");
            setTPIntent.putExtra("confirmPassword", "");
            // onActivityResult has no branch for this request code, so after setting a password
            // the user taps confirm again to enter the PIN.
            startActivityForResult(setTPIntent, SecurityIntentParam.ACTIVITY_RESULT_CODE_SET_TRANSACTION_PASSWORD);
        }
    }

    private void gotoForgetTransactionPassword() {
        Intent intent = new Intent(this, CheckPhoneNumberForResetActivity.class);
        intent.putExtra("resetForWhat", CheckPhoneNumberForResetActivity.PAGE_STATUS_FOR_TRANSACTION);
        // onActivityResult has no branch for this request code either, so the user returns to this
        // page unchanged.
        startActivityForResult(intent, SecurityIntentParam.ACTIVITY_RESULT_CODE_FORGET_TRANSACTION_PASSWORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by request code; keyboard results carry either the PIN or a
        // forgot-password signal.
        if (requestCode == NumberKeyboardActivity.ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A RESULT_OK without data sends nothing. Any other result code except
                // forgot-password also leaves the order unsent.
                if (data != null) {
                    String pin = data.getStringExtra("pwd");
                    requestConfirmOrder(pin);
                }
            } else if (resultCode == NumberKeyboardActivity.RESULT_FORGET_PASSWORD) {
                gotoForgetTransactionPassword();
            }
        } else if (requestCode == TransactionIntentParam.ACTIVITY_RESULT_CODE_TRANSACTION_SUCCESS) {
            if (resultCode == RESULT_OK) {
                // Passes the success on to the screen that opened this one, then closes.
                setResult(RESULT_OK);
                finish();
            }
        }
        // The base class still sees every result after this activity's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
