/*
 * Shows one asset's quote screen: a top price panel, a description and purpose text switch, a
 * top-five view and a trend chart. Each is filled by its own GET request keyed on the exCode
 * extra. onCreate fires all four requests once. While the screen is in the foreground, two timers
 * post refreshes to the main thread: price and top-five every 5 seconds, and the trend every 60
 * seconds from the last trade time seen. Each price response is also merged into the chart data.
 * The buy and sell buttons first run a merchant score request, then open a trade page or a bind
 * page.
 */
package com.quanetro.exchange.business.quotation.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.request.model.AssetsCommonModel;
import com.quanetro.exchange.business.quotation.manager.QuotationTrendManager;
import com.quanetro.exchange.business.quotation.request.model.QuotationAssetDetailsModel;
import com.quanetro.exchange.business.quotation.request.model.QuotationItemModel;
import com.quanetro.exchange.business.quotation.request.model.QuotationTopFiveModel;
import com.quanetro.exchange.business.quotation.request.model.QuotationTrendItem;
import com.quanetro.exchange.business.quotation.request.model.QuotationTrendModel;
import com.quanetro.exchange.business.quotation.view.QuotationDetailTopFiveView;
import com.quanetro.exchange.business.quotation.view.QuotationDetailTopView;
import com.quanetro.exchange.business.quotation.view.QuotationTrendView;
import com.quanetro.exchange.common.base.BaseActivity;
import com.quanetro.exchange.common.redirect.Keyword;
import com.quanetro.exchange.common.redirect.KeywordRedirect;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestHelper;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class QuotationDetailActivity extends BaseActivity {
    /**
     * Keys for the extras read in onCreate: the asset code sent with every request, and the name
     * used as the title and passed to trade pages.
     */
    public static final String INTENT_EXTRA_EXCODE = "excode";
    public static final String INTENT_EXTRA_EXNAME = "exname";

    private QuotationDetailTopView topView;

    private QuotationTrendView trendView;
    /**
     * Accumulated chart data, replaced by the QuotationTrendManager result after each successful
     * trend or price response and pushed whole into trendView.
     */
    private QuotationTrendItem trendItem;

    private QuotationDetailTopFiveView topFiveView;

    private Button btnDes;
    private Button btnUse;
    private TextView tvPointText;
    /**
     * Null until requestDescription succeeds, so tab clicks before then switch the selection but
     * leave the text unchanged.
     */
    private QuotationAssetDetailsModel assetDetails;

    /**
     * Both timers exist only between onResume and onPause; startTimer cancels any old one before
     * creating a new one.
     */
    private Timer topTimer;
    private Timer trendTimer;

    private String exName;
    private String exCode;

    /**
     * Latest live price, kept so the top panel can return to it when a chart press ends. It is
     * null until the first price response arrives.
     */
    private QuotationItemModel lastTopItem;

    /**
     * True while a chart point is held; requestTop then stores the new price without redrawing the
     * top panel.
     */
    private boolean isTrendLongPressed = false;

    /**
     * Trade time of the last point in the latest trend response, sent as offsetTime on timed
     * refreshes. An empty value makes requestTrend omit offsetTime.
     */
    private String lastTrendTradeTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quotation_detail_activity);

        // Views are looked up before any request starts, since every response handler writes into
        // these fields.
        initTopView();
        initDescriptionView();
        initTopFiveView();
        initTrendView();
        initBottomBtns();

        // Must exist before requestTop or requestTrend hand it to QuotationTrendManager.
        trendItem = new QuotationTrendItem();

        String exCode = getIntent().getStringExtra(INTENT_EXTRA_EXCODE);
        String exName = getIntent().getStringExtra(INTENT_EXTRA_EXNAME);

        getTitleBar().setTitle(exName);

        this.exCode = exCode;
        this.exName = exName;

        // First load only; the timers started in onResume wait a full period before their first
        // refresh.
        requestTop(exCode);
        requestDescription(exCode);
        // A null offset requests the trend without offsetTime.
        requestTrend(exCode, null);
        requestTopFive(exCode);
    }

    private void initBottomBtns() {
        // Both buttons go through the same merchant check; only the isBuy flag differs, and it
        // picks the trade page.
        Button btnBuy = (Button) findViewById(R.id.btn_buy);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMerchantScoreDetail(exCode, true);
            }
        });

        Button btnSale = (Button) findViewById(R.id.btn_sale);
        btnSale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMerchantScoreDetail(exCode, false);
            }
        });
    }

    private void initTrendView() {
        trendView = (QuotationTrendView) findViewById(R.id.trend_view);
        trendView.setOnQuotationTrendItemSelectedListener(new QuotationTrendView.OnQuotationTrendItemSelectedListener() {
            @Override
            public void onSelected(QuotationItemModel item) {
                // Shows the touched point in the top panel with false, while live updates pass
                // true.
                isTrendLongPressed = true;
                topView.updateTopView(item, false);
            }

            @Override
            public void onRelease() {
                // Release and an empty selection both restore lastTopItem, which may still be null
                // if no price has arrived.
                isTrendLongPressed = false;
                topView.updateTopView(lastTopItem, true);
            }

            @Override
            public void onEmpty() {
                isTrendLongPressed = false;
                topView.updateTopView(lastTopItem, true);
            }
        });
    }

    private void initTopFiveView() {
        topFiveView = (QuotationDetailTopFiveView) findViewById(R.id.top_five_view);
    }

    private void initTopView() {
        topView = (QuotationDetailTopView) findViewById(R.id.top_view);
    }

    private void initDescriptionView() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both tab buttons. Their selected state also tells
                // requestDescription which text to show when the data arrives.
                switch (v.getId()){
                    case R.id.btn_des:
                        btnDes.setSelected(true);
                        btnUse.setSelected(false);
                        if (assetDetails != null) {
                            tvPointText.setText(assetDetails.getExIntroduction());
                        }
                        break;
                    case R.id.btn_use:
                        btnDes.setSelected(false);
                        btnUse.setSelected(true);
                        if (assetDetails != null) {
                            tvPointText.setText(assetDetails.getExPurpose());
                        }
                        break;
                }
            }
        };

        btnDes = (Button) findViewById(R.id.btn_des);
        btnDes.setOnClickListener(onClickListener);
        btnUse = (Button) findViewById(R.id.btn_use);
        btnUse.setOnClickListener(onClickListener);

        tvPointText = (TextView) findViewById(R.id.tv_point_text);

        // The description tab starts selected.
        btnDes.setSelected(true);
        btnUse.setSelected(false);
    }

    private void requestDescription(String exCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("exCode", exCode);

        RequestClient.request(this, ServerUrl.ASSET_DETAILS.getUrl(), params,
                new HttpHandler<JsonModel<QuotationAssetDetailsModel>>() {
                    @Override
                    public void onSuccess(JsonModel<QuotationAssetDetailsModel> rsp) {
                        if (rsp.isSuccess()) {
                            assetDetails = rsp.getData();
                            if (assetDetails != null) {
                                // Chooses text by the tab selected at response time, so a tab
                                // switch made while the request was pending still applies.
                                if (btnDes.isSelected()) {
                                    tvPointText.setText(assetDetails.getExIntroduction());
                                    tvPointText.invalidate();
                                } else {
                                    tvPointText.setText(assetDetails.getExPurpose());
                                    tvPointText.invalidate();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpError errCode, String json) {

                    }
                }, new TypeToken<JsonModel<QuotationAssetDetailsModel>>() {
                }.getType(), RequestMethod.GET);
    }

    private void requestTrend(String exCode, String offsetTime) {
        // The loading indicator is shown for every trend request, including the 60-second timed
        // ones, and hidden on success or failure.
        showLoading();

        Map<String, String> params = new HashMap<String, String>();
        params.put("exCode", exCode);

        if(!TextUtils.isEmpty(offsetTime)) {
            params.put("offsetTime", offsetTime);
        }

        RequestClient.request(this, ServerUrl.MARKET_DETAILS.getUrl(), params,
                new HttpHandler<JsonModel<List<QuotationTrendModel>>>() {
                    @Override
                    public void onSuccess(JsonModel<List<QuotationTrendModel>> rsp) {
                        dismissLoading();

                        if (rsp.isSuccess()) {
                            // Cleared on every successful response. If the list is empty or null,
                            // the next timed refresh is sent without offsetTime.
                            lastTrendTradeTime = "";

                            List<QuotationTrendModel> list = rsp.getData();

                            // The manager merges the new points into trendItem; its result
                            // replaces the field and is pushed to the chart.
                            trendItem = QuotationTrendManager.INSTANCE.setData(trendItem, list);
                            trendView.setData(trendItem);

                            if(list != null && !list.isEmpty()) {
                                // The next timed call continues from the time of the list's last
                                // element.
                                lastTrendTradeTime = list.get(list.size() - 1).getTradeTime();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpError errCode, String json) {
                        dismissLoading();
                    }
                }, new TypeToken<JsonModel<List<QuotationTrendModel>>>() {
                }.getType(), RequestMethod.GET);
    }

    private void requestTop(String exCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("exCode", exCode);

        RequestClient.request(this, ServerUrl.REAL_PRICE.getUrl(), params,
                new HttpHandler<JsonModel<QuotationItemModel>>() {
                    @Override
                    public void onSuccess(JsonModel<QuotationItemModel> rsp) {
                        if (rsp.isSuccess()) {
                            // Stored even during a long press, so onRelease and onEmpty show the
                            // newest price.
                            lastTopItem = rsp.getData();
                            if(!isTrendLongPressed) {
                                topView.updateTopView(rsp.getData(), true);
                            }

                            // Each price response also rebuilds the chart data through the manager
                            // and redraws it, so prices reach the chart between 60-second trend
                            // fetches.
                            trendItem = QuotationTrendManager.INSTANCE.setLastItem(trendItem, lastTopItem);
                            trendView.setData(trendItem);
                        }
                    }

                    @Override
                    public void onFailure(HttpError errCode, String json) {

                    }
                }, new TypeToken<JsonModel<QuotationItemModel>>() {
                }.getType(), RequestMethod.GET);
    }

    private void requestTopFive(String exCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("exCode", exCode);

        RequestClient.request(this, ServerUrl.TOP_FIVE.getUrl(), params,
                new HttpHandler<JsonModel<QuotationTopFiveModel>>() {
                    @Override
                    public void onSuccess(JsonModel<QuotationTopFiveModel> rsp) {
                        if (rsp.isSuccess()) {
                            topFiveView.setData(rsp.getData());
                        }
                    }

                    @Override
                    public void onFailure(HttpError errCode, String json) {

                    }
                }, new TypeToken<JsonModel<QuotationTopFiveModel>>() {
                }.getType(), RequestMethod.GET);
    }

    private void requestMerchantScoreDetail(final String exCode, final boolean isBuy) {
        showLoading();

        Map<String, String> params = new HashMap<String, String>();
        params.put("exCode", exCode);
        // getRequestSign is applied to the params map before sending; this is the only request
        // here passed through it, and its return value is not used.
        RequestHelper.getRequestSign(params);

        RequestClient.request(this, ServerUrl.ASSET_MERCHANT_SCORE_DETAIL.getUrl(), params,
                new HttpHandler<JsonModel<AssetsCommonModel>>() {
                    @Override
                    public void onSuccess(JsonModel<AssetsCommonModel> rsp) {
                        dismissLoading();

                        // Any reply that is not a success opens the bind page for this exCode. A
                        // transport failure only hides the loading indicator.
                        if (rsp.isSuccess()) {
                            gotoPointTransaction(isBuy);
                        } else {
                            gotoBindPoint(exCode);
                        }
                    }

                    @Override
                    public void onFailure(HttpError errCode, String json) {
                        dismissLoading();
                    }
                }, new TypeToken<JsonModel<AssetsCommonModel>>() {
                }.getType(), RequestMethod.GET);
    }

    private void gotoBindPoint(String exCode) {
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("exCode", exCode);

        KeywordRedirect.gotoKeyword(this, Keyword.BIND_MERCHANT_WEBVIEW, extra);
    }

    private void gotoPointTransaction(boolean isBuy) {
        Map<String, String> extra = new HashMap<String, String>();
        // Uses the activity's exCode and exName fields, set in onCreate.
        extra.put("exCode", exCode);
        extra.put("merchantName", exName);

        if (isBuy) {
            KeywordRedirect.gotoKeyword(this, Keyword.POINT_BUY, extra);
        } else {
            KeywordRedirect.gotoKeyword(this, Keyword.POINT_SALE, extra);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Timers run only while the screen is in the foreground; onPause stops them so no
        // refreshes fire in the background.
        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
    }

    private void startTimer() {
        if (topTimer != null) {
            topTimer.cancel();
        }
        topTimer = new Timer();
        topTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on a background thread, so each tick posts the requests to the
                // main looper where views can be updated.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        requestTop(exCode);
                        requestTopFive(exCode);
                    }
                });

            }
        }, 5000, 5000);

        if (trendTimer != null) {
            trendTimer.cancel();
        }
        trendTimer = new Timer();
        trendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads lastTrendTradeTime when the tick runs, so each refresh starts from
                        // the newest point of the previous response.
                        requestTrend(exCode, lastTrendTradeTime);
                    }
                });
            }
        }, 60000, 60000);
    }

    private void stopTimer() {
        if (topTimer != null) {
            // Cancel stops future ticks, but a Runnable already posted to the main thread still
            // runs once.
            topTimer.cancel();
            topTimer = null;
        }

        if (trendTimer != null) {
            trendTimer.cancel();
            trendTimer = null;
        }
    }
}
