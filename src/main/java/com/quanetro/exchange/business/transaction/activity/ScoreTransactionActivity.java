/*
 * Runs one screen for placing a limit order that either sells a merchant's points for tokens or
 * buys them with tokens, with the mode taken from the launching intent. Three network responses
 * fill shared fields: the token balance, the merchant's point balance and price step, and the
 * five-level quote whose last price seeds the price box. The two text watchers read those fields
 * to check each price or quantity edit as it is typed. A rejected edit is reverted and the
 * estimated token amount (price times quantity) is refreshed. The confirm button forwards the
 * checked values to a confirmation screen and closes this one once that screen reports success.
 */
package com.quanetro.exchange.business.transaction.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.request.model.AssetsCommonModel;
import com.quanetro.exchange.business.home.request.model.AssetsMerchantInfoModel;
import com.quanetro.exchange.business.quotation.request.model.QuotationTopFiveModel;
import com.quanetro.exchange.business.transaction.utils.TransactionIntentParam;
import com.quanetro.exchange.business.transaction.view.ScoreFivePriceView;
import com.quanetro.exchange.business.transaction.view.TransactionLimitOrderPopupWindow;
import com.quanetro.exchange.common.base.BaseActivity;
import com.quanetro.exchange.common.redirect.Keyword;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestHelper;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.util.DoubleCaculaterUtil;
import com.quanetro.exchange.common.util.StringFormatUtil;
import com.quanetro.exchange.common.util.TextUtil;
import com.quanetro.exchange.common.util.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Until a merchant is known, the quantity box is covered by an overlay and the balance fields stay
 * at zero, so the buy and sell checks compare against zero until the responses arrive.
 */
public class ScoreTransactionActivity extends BaseActivity {

    private String exCode;                   //商户Excode
    private String merchantName;
    private int pageStatus = TransactionIntentParam.ACTION_TYPE_NULL;             //0:卖出均码    1:买入均码

    private LinearLayout llytScoreType;
    private TextView tvScoreType;            //积分类型
    private TextView tvScoreTypeArrow;       //积分类型右箭头
    private LinearLayout llytEnableScore;
    private TextView tvEnableScore;          //可用积分（买入不显示）
    private ImageView ivEnableScoreDivider;  //可用积分下方的线（买入不显示）
    private TextView tvScoreFivePriceTitle;  //交易价格文字
    private TextView tvScoreFivePrice;       //最新5档价格入口
    private ScoreFivePriceView scoreFivePriceView;   //最新5档价格view
    private TextView tvScorePriceMinus;      //交易价格-
    private EditText etScorePrice;           //交易价格输入框
    private TextView tvScorePricePlus;       //交易价格+
    private TextView tvScoreTransactionNumberTitle;    //交易数量文字
    private EditText etScoreTransactionNumber;         //交易数量输入框
    private TextView tvScoreTransactionNumberCancel;   //交易数量输入框清空
    private ImageView ivScoreTransactionNumber; //交易数量遮挡
    private TextView tvScoreTransactionTypeHelpText;   //交易类型说明（文字）-限价买入均码
    private TextView tvScoreTransactionTypeHelp;       //交易类型说明（?）-限价买入均码
    private LinearLayout llytDaibiNumber;
    private TextView tvDaibiNumber;          //可用代币（买入显示，卖出不显示）
    private ImageView ivDaibiNumberDivider;  //可用代币下方线（买入显示，卖出不显示）
    private TextView tvUseDaibiNumberTitle;  //使用代币文字
    private TextView tvUseDaibiNumber;       //使用代币
    private Button btnTransactionConfirm;    //确认交易

    /**
     * Kept only as the latest quote response; the screen reads just its last price, once, when the
     * response arrives.
     */
    private QuotationTopFiveModel currentQuotationTopFiveModel;

    private double currentIncreaseNum = 0;      //价格变化增量
    private double canUseDaibi = 0;             //可用代币数量
    private double canUseMerchantScore = 0;     //可用积分数量
    private boolean showScoreFivePriceView = false;         //是否显示最新5档价格
    /**
     * Snapshots of each box's text taken in beforeTextChanged, so the matching change check can
     * put the last text back when a new edit is rejected.
     */
    private String inputBeforeForNumber = "";
    private String inputBeforeForPrice = "";
    /**
     * Cleared when the intent already names a merchant, which locks the merchant row to that
     * merchant.
     */
    private boolean canChangeMerchant = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transaction_score_transaction_activity);

        Intent intent = getIntent();
        if (intent != null) {
            pageStatus = intent.getIntExtra("pageStatus", TransactionIntentParam.ACTION_TYPE_NULL);
            exCode = intent.getStringExtra("exCode");
            merchantName = intent.getStringExtra("merchantName");
        }

        // A redirect URL that matches a buy or sale keyword takes precedence over the pageStatus
        // extra; if neither matches, the extra's value stays.
        String url = getIntent().getStringExtra("REDIRECT_URL");
        if (Keyword.POINT_BUY.matchUrl(url)) {
            pageStatus = TransactionIntentParam.ACTION_TYPE_BUY;
        } else if (Keyword.POINT_SALE.matchUrl(url)) {
            pageStatus = TransactionIntentParam.ACTION_TYPE_SALE;
        }

        // The views must be bound before listeners are attached and before updatePageStatus
        // touches them, so these three calls keep this order.
        initView();
        initListener();
        updatePageStatus();

        // A merchant is treated as preselected only when both the code and the name are non-empty;
        // otherwise the user must pick one via the merchant list.
        if (!TextUtils.isEmpty(exCode) && !TextUtils.isEmpty(merchantName)) {
            canChangeMerchant = false;
            tvScoreTypeArrow.setVisibility(View.GONE);
            tvScoreType.setText(merchantName);
            requestTopFive(exCode);
            requestMerchantScoreDetail(exCode);
            // Removing the overlay lets the quantity box take input; it is hidden here and again
            // after a merchant is chosen in onActivityResult.
            ivScoreTransactionNumber.setVisibility(View.GONE);
        }

        // The token balance is fetched in every mode because buy-mode checks compare price times
        // quantity against it.
        requestAssetsDaiBi();
    }

    private void initView() {
        llytScoreType = (LinearLayout) findViewById(R.id.llyt_transaction_score_type);
        tvScoreType = (TextView) findViewById(R.id.tv_transaction_score_type);
        tvScoreTypeArrow = (TextView) findViewById(R.id.tv_transaction_score_type_arrow);
        llytEnableScore = (LinearLayout) findViewById(R.id.llyt_transaction_enable_score);
        tvEnableScore = (TextView) findViewById(R.id.tv_transaction_enable_score);
        ivEnableScoreDivider = (ImageView) findViewById(R.id.iv_transaction_enable_score_divider);
        tvScoreFivePriceTitle = (TextView) findViewById(R.id.tv_transaction_score_fivePrice_title);
        tvScoreFivePrice = (TextView) findViewById(R.id.tv_transaction_score_fivePrice);
        scoreFivePriceView = (ScoreFivePriceView) findViewById(R.id.myView_scoreFivePrice);
        tvScorePriceMinus = (TextView) findViewById(R.id.tv_transaction_score_price_minus);
        etScorePrice = (EditText) findViewById(R.id.et_transaction_score_price);
        tvScorePricePlus = (TextView) findViewById(R.id.tv_transaction_score_price_plus);
        tvScoreTransactionNumberTitle = (TextView) findViewById(R.id.tv_transaction_score_transactionNumber_title);
        etScoreTransactionNumber = (EditText) findViewById(R.id.et_transaction_score_transactionNumber);
        tvScoreTransactionNumberCancel = (TextView) findViewById(R.id.tv_transaction_score_transactionNumber_cancel);
        ivScoreTransactionNumber = (ImageView) findViewById(R.id.iv_transaction_score_transactionNumber);
        tvScoreTransactionTypeHelpText = (TextView) findViewById(R.id.tv_transaction_score_transactionType_help_text);
        tvScoreTransactionTypeHelp = (TextView) findViewById(R.id.tv_transaction_score_transactionType_help);
        llytDaibiNumber = (LinearLayout) findViewById(R.id.llyt_transaction_daibi_number);
        tvDaibiNumber = (TextView) findViewById(R.id.tv_transaction_daibi_number);
        ivDaibiNumberDivider = (ImageView) findViewById(R.id.iv_transaction_daibi_number_divider);
        tvUseDaibiNumberTitle = (TextView) findViewById(R.id.tv_transaction_use_daibi_number_title);
        tvUseDaibiNumber = (TextView) findViewById(R.id.tv_transaction_use_daibi_number);
        btnTransactionConfirm = (Button) findViewById(R.id.tv_transaction_score_confirm);

        Typeface iconfont = Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf");
        tvScoreTypeArrow.setTypeface(iconfont);
        tvScorePriceMinus.setTypeface(iconfont);
        tvScorePricePlus.setTypeface(iconfont);
        tvScoreTransactionTypeHelp.setTypeface(iconfont);
        tvScoreTransactionNumberCancel.setTypeface(iconfont);

        tvEnableScore.setTypeface(TextUtil.getTypefaceDinproMedium());
        etScorePrice.setTypeface(TextUtil.getTypefaceDinproMedium());
        etScoreTransactionNumber.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvDaibiNumber.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvUseDaibiNumber.setTypeface(TextUtil.getTypefaceDinproMedium());
    }

    private void initListener() {
        // Both boxes validate through their watchers, so prices written by code (the quote, the
        // plus and minus buttons, a revert) go through the same checks as typed text.
        etScorePrice.addTextChangedListener(textWatcherForPrice);
        etScoreTransactionNumber.addTextChangedListener(textWatcherForNumber);

        tvScoreTransactionNumberCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etScoreTransactionNumber.setText("");
            }
        });

        // The overlay sits above the quantity box while no merchant is chosen, so taps land here
        // instead of opening the keyboard.
        ivScoreTransactionNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(getApplicationContext(), "请先选择积分");
            }
        });

        llytScoreType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current exCode is passed along, presumably for the list to mark it; the
                // chosen merchant comes back through onActivityResult.
                if (canChangeMerchant) {
                    Intent intent = new Intent(ScoreTransactionActivity.this, SelectMerchantListActivity.class);
                    intent.putExtra("exCode", exCode);
                    startActivityForResult(intent, TransactionIntentParam.ACTIVITY_RESULT_CODE_SELECT_MERCHANT_LIST);
                } else
                    ToastUtils.showToast(ScoreTransactionActivity.this, "选定商户不可更改");
            }
        });

        tvScoreFivePrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The five-level view starts hidden and each tap flips its visibility.
                showScoreFivePriceView = !showScoreFivePriceView;
                scoreFivePriceView.setVisibility(showScoreFivePriceView ? View.VISIBLE : View.GONE);
            }
        });

        tvScorePriceMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price moves down by the merchant's price step; for example, 1.50 with a step
                // of 0.01 becomes 1.49. A result below zero is ignored, and with a step of 0 (the
                // fallback when it can't be parsed) the button has no effect.
                double newPriceDouble = DoubleCaculaterUtil.sub(getPriceFromStr(etScorePrice.getText().toString().trim()),
                        currentIncreaseNum);
                if (newPriceDouble >= 0) {
                    String newPrice = StringFormatUtil.formatData(String.valueOf(newPriceDouble));
                    etScorePrice.setText(newPrice);
                }

            }
        });

        tvScorePricePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no cap here; the price watcher rejects any result of 100 or more and
                // restores the previous text.
                String newPrice = StringFormatUtil.formatData(String.valueOf(DoubleCaculaterUtil.sum(
                        getPriceFromStr(etScorePrice.getText().toString().trim()), currentIncreaseNum)));
                etScorePrice.setText(newPrice);

            }
        });

        tvScoreTransactionTypeHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon and the text next to it open the same explanation popup: the sale
                // layout in sell mode, the buy layout in buy mode, and nothing in any other mode.
                // Both are centred relative to the help icon.
                if (pageStatus == TransactionIntentParam.ACTION_TYPE_SALE) {
                    TransactionLimitOrderPopupWindow ppwSale = new TransactionLimitOrderPopupWindow(ScoreTransactionActivity.this, R.layout.transaction_limit_order_sale_popup_window);
                    ppwSale.showAtLocation((View) findViewById(R.id.tv_transaction_score_transactionType_help), Gravity.CENTER, 0, 0);
                } else if (pageStatus == TransactionIntentParam.ACTION_TYPE_BUY) {
                    TransactionLimitOrderPopupWindow ppwBuy = new TransactionLimitOrderPopupWindow(ScoreTransactionActivity.this, R.layout.transaction_limit_order_buy_popup_window);
                    ppwBuy.showAtLocation((View) findViewById(R.id.tv_transaction_score_transactionType_help), Gravity.CENTER, 0, 0);
                }
            }
        });

        tvScoreTransactionTypeHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageStatus == TransactionIntentParam.ACTION_TYPE_SALE) {
                    TransactionLimitOrderPopupWindow ppwSale = new TransactionLimitOrderPopupWindow(ScoreTransactionActivity.this, R.layout.transaction_limit_order_sale_popup_window);
                    ppwSale.showAtLocation((View) findViewById(R.id.tv_transaction_score_transactionType_help), Gravity.CENTER, 0, 0);
                } else if (pageStatus == TransactionIntentParam.ACTION_TYPE_BUY) {
                    TransactionLimitOrderPopupWindow ppwBuy = new TransactionLimitOrderPopupWindow(ScoreTransactionActivity.this, R.layout.transaction_limit_order_buy_popup_window);
                    ppwBuy.showAtLocation((View) findViewById(R.id.tv_transaction_score_transactionType_help), Gravity.CENTER, 0, 0);
                }
            }
        });

        btnTransactionConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: a merchant name must be
                // shown, the parsed price must be nonzero (text that doesn't parse counts as
                // zero), and the quantity must be non-empty.
                if (TextUtils.isEmpty(tvScoreType.getText().toString())) {
                    ToastUtils.showToast(ScoreTransactionActivity.this, "请选择交易积分");
                } else if (getPriceFromStr(etScorePrice.getText().toString().trim()) == 0) {
                    ToastUtils.showToast(ScoreTransactionActivity.this, "交易价格不能为0");
                } else if (TextUtils.isEmpty(etScoreTransactionNumber.getText().toString())) {
                    ToastUtils.showToast(ScoreTransactionActivity.this, "交易数量不能空");
                } else if (getPriceFromStr(etScorePrice.getText().toString().trim()) != 0
                        && !TextUtils.isEmpty(etScoreTransactionNumber.getText().toString())) {
                    // This branch is reached only when both of the earlier conditions hold, so it
                    // runs whenever none of the error branches fired.
                    Intent intent = new Intent(ScoreTransactionActivity.this, ScoreTransactionConfirmActivity.class);
                    intent.putExtra("exCode", exCode);
                    intent.putExtra("merchantName", merchantName);
                    intent.putExtra("actionType", pageStatus);
                    // The price is re-parsed and re-formatted rather than sent as typed, so forms
                    // such as "1." reach the confirmation screen in the formatter's shape.
                    intent.putExtra("price", StringFormatUtil.formatData(String.valueOf(getPriceFromStr(etScorePrice.getText().toString().trim()))));
                    // The quantity is sent as the parsed int, so text that doesn't parse is sent
                    // as "0".
                    intent.putExtra("number", String.valueOf(getNumberFromStr(etScoreTransactionNumber.getText().toString())));
                    startActivityForResult(intent, TransactionIntentParam.ACTIVITY_RESULT_CODE_TRANSACTION_CONFIRM);
                }
            }
        });
    }

    /**
     * A rejected edit triggers a nested pass through this watcher. changePrice calls setText with
     * the previous text, which re-enters before/afterTextChanged; that inner pass normally accepts
     * the old text and recomputes the estimate. The outer pass then sees false and skips its own
     * update.
     */
    TextWatcher textWatcherForPrice = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Captured before each edit so changePrice has the text to fall back to.
            inputBeforeForPrice = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (changePrice(inputBeforeForPrice, s.toString())) {
                double price = getPriceFromStr(etScorePrice.getText().toString().trim());
                int number = getNumberFromStr(etScoreTransactionNumber.getText().toString().trim());
                // The estimate is price times the parsed quantity; for example, price 2.5 and
                // quantity 40 shows 100. An empty quantity parses to 0, which gives an estimate of
                // 0.
                tvUseDaibiNumber.setText(StringFormatUtil.formatData(String.valueOf(DoubleCaculaterUtil.mul(price, number))));
            }
        }
    };

    /**
     * The clear button is visible only while the quantity is non-empty. The estimate is recomputed
     * the same way as for the price, and also when the quantity is cleared.
     */
    TextWatcher textWatcherForNumber = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            inputBeforeForNumber = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is shown only while there is text to clear.
            if (!TextUtils.isEmpty(s.toString())) {
                tvScoreTransactionNumberCancel.setVisibility(View.VISIBLE);
            } else {
                tvScoreTransactionNumberCancel.setVisibility(View.GONE);
            }
            // An empty box still recomputes, because changeNumber returns false for empty text.
            // Without this, clearing the quantity would leave a stale estimate.
            if (changeNumber(inputBeforeForNumber, s.toString()) || TextUtils.isEmpty(s.toString())) {
                double price = getPriceFromStr(etScorePrice.getText().toString().trim());
                int number = getNumberFromStr(etScoreTransactionNumber.getText().toString().trim());
                tvUseDaibiNumber.setText(StringFormatUtil.formatData(String.valueOf(DoubleCaculaterUtil.mul(price, number))));
            }
        }
    };

    /**
     * Returns true when newStr is accepted. On rejection it restores previousStr, moves the cursor
     * to the end and shows a toast. The checks run in order: the cap, then decimal places, then,
     * in buy mode only, the token balance. Text that doesn't parse counts as price 0 and passes
     * the cap.
     */
    public boolean changePrice(String previousStr, String newStr) {
        boolean result = true;
        int number = getNumberFromStr(etScoreTransactionNumber.getText().toString().trim());
        double newPrice = getPriceFromStr(newStr);
        // The cap is exclusive: 99.99 passes and 100 is rejected.
        if (newPrice >= 100) {
            etScorePrice.setText(previousStr);
            etScorePrice.setSelection(etScorePrice.length());
            ToastUtils.showToast(getApplicationContext(), "输入价格超过上限");
            result = false;
        } else {
            if (checkInputString(newStr)) {
                if (pageStatus == TransactionIntentParam.ACTION_TYPE_BUY) {
                    // For example, with 50 tokens available and a quantity of 10, typing a price
                    // of 6 gives 60 > 50, so the edit is reverted. With no quantity entered the
                    // product is 0 and any price under the cap passes.
                    if (DoubleCaculaterUtil.mul(newPrice, number) > canUseDaibi) {
                        etScorePrice.setText(previousStr);
                        etScorePrice.setSelection(etScorePrice.length());
                        ToastUtils.showToast(getApplicationContext(), "可用代币余额不足");
                        result = false;
                    }
                }
            } else {
                etScorePrice.setText(previousStr);
                etScorePrice.setSelection(etScorePrice.length());
                ToastUtils.showToast(getApplicationContext(), "小数点后不能超过两位");
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns true when newStr is an acceptable positive quantity. Zero and empty text return
     * false; text that doesn't parse is treated the same way. In sell mode the quantity is checked
     * against available points, and in buy mode price times quantity is checked against available
     * tokens.
     */
    public boolean changeNumber(String previousStr, String newStr) {
        boolean result = true;
        double price = getPriceFromStr(etScorePrice.getText().toString().trim());
        int newNumber = getNumberFromStr(newStr);
        // A parsed value of 0 covers "0", "00", decimals and values too large for an int, since
        // getNumberFromStr maps every parse failure to 0.
        if (TextUtils.equals(newStr, "0") || newNumber == 0) {
            if (!TextUtils.isEmpty(newStr)) {
                // Clearing re-enters the watcher with empty text, which recomputes the estimate to
                // 0. The guard keeps an already empty box from being set again.
                etScoreTransactionNumber.setText("");
            }
            result = false;
        } else {
            if (newNumber > 0) {
                if (pageStatus == TransactionIntentParam.ACTION_TYPE_SALE) {
                    // For example, with 100 points available, typing 150 restores the previous
                    // quantity. The comparison is int against the double balance, so a balance of
                    // 100.5 allows at most 100.
                    if (newNumber > canUseMerchantScore) {
                        etScoreTransactionNumber.setText(previousStr);
                        etScoreTransactionNumber.setSelection(etScoreTransactionNumber.length());
                        ToastUtils.showToast(getApplicationContext(), "可用积分余额不足");
                        result = false;
                    }
                } else if (pageStatus == TransactionIntentParam.ACTION_TYPE_BUY) {
                    // Uses the price currently in the box; if no price is set it parses as 0 and
                    // the product never exceeds the balance.
                    if (DoubleCaculaterUtil.mul(price, newNumber) > canUseDaibi) {
                        etScoreTransactionNumber.setText(previousStr);
                        etScoreTransactionNumber.setSelection(etScoreTransactionNumber.length());
                        ToastUtils.showToast(getApplicationContext(), "可用代币余额不足");
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Any exception, including empty, null, decimal or out-of-range text, yields 0; callers rely
     * on 0 to mean "no usable quantity".
     */
    private int getNumberFromStr(String numberStr) {
        int result = 0;
        try {
            result = Integer.parseInt(numberStr);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Any exception, including empty or null text, yields 0.0, which the confirm button treats as
     * "price missing".
     */
    private double getPriceFromStr(String priceStr) {
        double result = 0;
        try {
            result = Double.parseDouble(priceStr);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Allows at most two digits after the first dot. Text without a dot always passes.
     */
    private boolean checkInputString(String inputStr) {
        boolean back = true;
        if (inputStr.contains(".")) {
            // For example, "1.234" splits into "1" and "234", which is three digits and fails.
            // "1." splits into just "1" because split drops trailing empty parts, so a trailing
            // dot passes. ".5" splits into "" and "5" and passes.
            String[] tempS = inputStr.split("\\.");
            if (tempS.length >= 2) {
                if (tempS[1].length() > 2) {
                    back = false;
                }
            }
        }
        return back;
    }

    /**
     * Sell mode shows the available-points row and hides the token rows; buy mode does the
     * reverse. Both modes relabel the price, quantity, estimate and button texts for their
     * direction.
     */
    private void updatePageStatus() {
        if (pageStatus == TransactionIntentParam.ACTION_TYPE_SALE) {
            getTitleBar().setTitle("积分卖出");

            llytEnableScore.setVisibility(View.VISIBLE);
            ivEnableScoreDivider.setVisibility(View.VISIBLE);
            tvScoreFivePriceTitle.setText("卖出价格");
            tvScoreTransactionNumberTitle.setText("卖出数量");
            llytDaibiNumber.setVisibility(View.GONE);
            ivDaibiNumberDivider.setVisibility(View.GONE);
            tvUseDaibiNumberTitle.setText("预估获得代币");
            btnTransactionConfirm.setText("确认卖出");

        } else if (pageStatus == TransactionIntentParam.ACTION_TYPE_BUY) {
            getTitleBar().setTitle("积分买入");

            llytEnableScore.setVisibility(View.GONE);
            ivEnableScoreDivider.setVisibility(View.GONE);
            tvScoreFivePriceTitle.setText("买入价格");
            tvScoreTransactionNumberTitle.setText("买入数量");
            llytDaibiNumber.setVisibility(View.VISIBLE);
            ivDaibiNumberDivider.setVisibility(View.VISIBLE);
            tvUseDaibiNumberTitle.setText("预估消耗代币");
            btnTransactionConfirm.setText("确认买入");

        } else {
            // Reached when neither the extra nor the redirect URL set a known mode; the screen
            // stays up with a dialog.
            showCommonDialog("页面类型异常");
        }
    }

    //获取用户代币余额
    private void requestAssetsDaiBi() {
        // The map starts empty and gets only the request signature; no merchant is involved.
        Map<String, String> map = new HashMap<>();
        RequestHelper.getRequestSign(map);
        RequestClient.request(this, ServerUrl.ASSETS_DAIBI.getUrl(), map, new HttpHandler<JsonModel<AssetsCommonModel>>() {
            @Override
            public void onSuccess(JsonModel<AssetsCommonModel> rsp) {
                if (rsp.isSuccess()) {
                    // The balance string goes through getPriceFromStr, so a missing or malformed
                    // value becomes 0. At 0, every buy with a nonzero cost is rejected.
                    canUseDaibi = getPriceFromStr(rsp.getData().getAvailableBalance());
                    tvDaibiNumber.setText(StringFormatUtil.formatData(String.valueOf(canUseDaibi)));
                } else {
                    ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
                }
            }

            // On failure the token balance stays at its last value, 0 if it never loaded.
            @Override
            public void onFailure(HttpError errCode, String json) {

            }
        }, new TypeToken<JsonModel<AssetsCommonModel>>() {
        }.getType(), RequestMethod.GET);
    }

    //获取用户某商户的积分可用余额
    private void requestMerchantScoreDetail(String exCode) {
        // Only this request shows the loading indicator; each callback dismisses it.
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("exCode", exCode);
        RequestHelper.getRequestSign(map);
        RequestClient.request(this, ServerUrl.ASSET_MERCHANT_SCORE_DETAIL.getUrl(), map, new HttpHandler<JsonModel<AssetsCommonModel>>() {
            @Override
            public void onSuccess(JsonModel<AssetsCommonModel> rsp) {
                dismissLoading();
                if (rsp.isSuccess()) {
                    canUseMerchantScore = getPriceFromStr(rsp.getData().getAvailableBalance());
                    tvEnableScore.setText(StringFormatUtil.formatData(String.valueOf(canUseMerchantScore)));
                    //更新价格增量的值
                    try {
                        // This response's price step replaces the one taken from the merchant
                        // list, whichever arrives last wins; a value that can't be parsed sets the
                        // step to 0.
                        currentIncreaseNum = Double.parseDouble(rsp.getData().getAsset().getIncreaseNum());
                    } catch (Exception e) {
                        currentIncreaseNum = 0;
                    }
                } else {
                    ToastUtils.showToast(ScoreTransactionActivity.this, rsp.getInfo());
                }
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
                dismissLoading();
            }
        }, new TypeToken<JsonModel<AssetsCommonModel>>() {
        }.getType(), RequestMethod.GET);
    }

    //请求商户top5五档数据
    private void requestTopFive(String exCode) {
        // The quote is requested for the merchant's exCode; failures and unsuccessful responses
        // leave the view and the price box unchanged.
        Map<String, String> map = new HashMap<>();
        map.put("exCode", exCode);
        RequestHelper.getRequestSign(map);
        RequestClient.request(this, ServerUrl.TOP_FIVE.getUrl(), map, new HttpHandler<JsonModel<QuotationTopFiveModel>>() {
            @Override
            public void onSuccess(JsonModel<QuotationTopFiveModel> rsp) {
                if (rsp.isSuccess()) {
                    currentQuotationTopFiveModel = rsp.getData();
                    scoreFivePriceView.setData(currentQuotationTopFiveModel);
                    // Writing the last price runs the price watcher. In buy mode with a quantity
                    // already entered, a price that costs more than the tokens available is
                    // reverted, and a price of 100 or more is always reverted.
                    etScorePrice.setText(StringFormatUtil.formatData(String.valueOf(currentQuotationTopFiveModel.getLastPrice())));
                }
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
            }
        }, new TypeToken<JsonModel<QuotationTopFiveModel>>() {
        }.getType(), RequestMethod.GET);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The merchant list returns the chosen merchant as a serialized "model" extra; cancelling
        // or any other result code leaves the current merchant as it was.
        if (requestCode == TransactionIntentParam.ACTIVITY_RESULT_CODE_SELECT_MERCHANT_LIST) {
            if (resultCode == RESULT_OK) {
                try {

                    // The outer catch absorbs failures here, such as a null data intent, in which
                    // case nothing after the failing line runs.
                    AssetsMerchantInfoModel currentMerchantInfoModel = (AssetsMerchantInfoModel) data.getSerializableExtra("model");
                    exCode = currentMerchantInfoModel.getExCode();
                    merchantName = currentMerchantInfoModel.getChineseName();
                    try {
                        // The list's price step is used until the score-detail response replaces
                        // it.
                        currentIncreaseNum = Double.parseDouble(currentMerchantInfoModel.getIncreaseNum());
                    } catch (Exception e) {
                        e.printStackTrace();
                        currentIncreaseNum = 0;
                    }
                    tvScoreType.setText(merchantName);
                    requestTopFive(exCode);
                    // Both requests are reissued for the new merchant, so the quote, point balance
                    // and price step are refreshed from the server.
                    requestMerchantScoreDetail(exCode);

                    ivScoreTransactionNumber.setVisibility(View.GONE);
                    // Clearing the quantity keeps an amount checked against the previous
                    // merchant's balance from carrying over; the watcher then resets the estimate
                    // to 0.
                    etScoreTransactionNumber.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (requestCode == TransactionIntentParam.ACTIVITY_RESULT_CODE_TRANSACTION_CONFIRM) {
            if (resultCode == RESULT_OK) {
                // A successful confirmation is passed up to this screen's caller and this screen
                // closes; any other result leaves the form open for another try.
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
