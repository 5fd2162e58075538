/*
 * Shows a market quotation list that refreshes itself while the page is visible. getContentView
 * binds the QuotationView and its listeners: picking a sort type stores it and requests data at
 * once, and tapping an item opens the detail screen with the item's name and code. onResume starts
 * a Timer whose task posts to the main thread, first after 2 seconds and then every 5 seconds,
 * reloading with the stored sortType; onPause cancels it. Each load shows a loading indicator,
 * fills the view on a successful reply and hides the indicator either way.
 */
package com.quanetro.exchange.business.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.quotation.activity.QuotationDetailActivity;
import com.quanetro.exchange.business.quotation.request.model.QuotationItemModel;
import com.quanetro.exchange.business.quotation.request.model.QuotationListModel;
import com.quanetro.exchange.business.quotation.view.OnQuotationItemClickListener;
import com.quanetro.exchange.business.quotation.view.QuotationTopView;
import com.quanetro.exchange.business.quotation.view.QuotationView;
import com.quanetro.exchange.common.base.BaseFragment;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.util.ConnectUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 行情fragment
 */
public class QuotationFragment extends BaseFragment {

    private Timer timer;

    private QuotationView qtView;

    /**
     * Holds the last chosen sort. The timer task reads it on each tick, so refreshes keep the
     * user's chosen order.
     */
    private QuotationTopView.SortType sortType = QuotationTopView.SortType.INCREASE_DESC;

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.main_quotation_fragment, null);

        qtView = (QuotationView) view.findViewById(R.id.qt_view);
        qtView.setOnSortTypeSelectListener(new QuotationTopView.OnSortTypeSelectListener() {
            @Override
            public void onTypeSelected(QuotationTopView.SortType type) {
                sortType = type;
                requestData(type);
            }
        });
        qtView.setOnQuotationItemClickListener(new OnQuotationItemClickListener() {
            @Override
            public void onClick(QuotationItemModel item) {
                Intent intent = new Intent(getActivity(), QuotationDetailActivity.class);
                // The extras keyed exname and excode carry the tapped item to
                // QuotationDetailActivity.
                intent.putExtra("exname", item.getExName());
                intent.putExtra("excode", item.getExCode());
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resets the sort to descending increase on each activity creation, so a recreated page
        // starts from the default order.
        sortType = QuotationTopView.SortType.INCREASE_DESC;
    }

    private void requestData(QuotationTopView.SortType sortType){
        showLoading();
        Map<String, String> params = new HashMap<>();
        // Always asks for the first page, page 0, with 50 rows; rows past the first 50 are not
        // fetched.
        params.put("orderField", sortType.getOrderField());
        params.put("orderFlag", sortType.getOrderFlag());
        params.put("page", "0");
        params.put("pagesize", "50");
        RequestClient.request(getActivity(), ServerUrl.QUOTATION_LIST.getUrl(), params, new HttpHandler<JsonModel<QuotationListModel>>() {
            @Override
            public void onSuccess(JsonModel<QuotationListModel> rsp) {
                if(rsp.isSuccess()){
                    qtView.setData(rsp.getData());
                }

                // Called on both success and failure, so the loading indicator is dismissed after
                // every reply.
                dismissLoading();
            }

            @Override
            public void onFailure(HttpError errCode, String strCode) {
                dismissLoading();
            }
        }, new TypeToken<JsonModel<QuotationListModel>>() {}.getType(), RequestMethod.GET);
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }

    private void startTimer(){
        // Cancels any timer still running, so repeated resumes do not leave two schedules firing.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The TimerTask runs on the timer's background thread. Posting to the main looper
                // makes requestData and its view updates run on the UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        // The refresh is skipped when the fragment has no context any more or
                        // there is no network.
                        if (null != getContext() && ConnectUtil.isNetworkAvailable(getContext())) {
                            requestData(sortType);
                        }
                    }
                });
            }
        }, 2000, 5000);
    }

    private void stopTimer(){
        if(timer != null){
            // Nulled after cancel because a cancelled Timer cannot schedule again; the next
            // startTimer creates a fresh one.
            timer.cancel();
            timer = null;
        }
    }

}
