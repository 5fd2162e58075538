/*
 * Shows the merchant accounts bound to the user in a pull-to-refresh list and opens the screen for
 * binding another. requestBindMerchantList fetches the list with a GET request.
 * updateBindMerchanrList copies the result into listData, the list the adapter was built over, and
 * then notifies the adapter. The fetch runs on every onResume while the user is logged in and
 * whenever the list header is pulled; when logged out, onResume just empties the list.
 */
package com.quanetro.exchange.business.transaction.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.home.request.model.AssetsCommonModel;
import com.quanetro.exchange.business.transaction.adapter.BindMerchantListAdapter;
import com.quanetro.exchange.business.transaction.request.model.BindMerchantListModel;
import com.quanetro.exchange.common.base.BaseActivity;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestHelper;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.util.ToastUtils;
import com.quanetro.exchange.common.widget.xlistview.XListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 商家会员列表
 */
public class ManagerMerchantListActivity extends BaseActivity {
    private XListView listView;
    private BindMerchantListAdapter listAdapter;
    /**
     * Handed to the adapter by reference. It is only cleared and refilled in place, never
     * reassigned, so the adapter keeps seeing it after notifyDataSetChanged.
     */
    private List<AssetsCommonModel> listData = new ArrayList<>();
    private Button bindMerchant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_merchant_list_manager_activity);
        getTitleBar().setTitle("商家会员账号管理");

        listView = (XListView) findViewById(R.id.lv_transaction_merchantList);
        // Only the header refresh is enabled. With the footer hidden and its callback empty, the
        // whole list arrives in one request with no paging.
        listView.showHeader(true);
        listView.showFooter(false);
        listView.setCallback(new XListView.Callback() {
            @Override
            public void onHeaderTriggerd() {
                requestBindMerchantList();
            }

            @Override
            public void onFooterTriggerd() {

            }
        });
        listAdapter = new BindMerchantListAdapter(this, listData);
        listView.setAdapter(listAdapter);
        // The list is still empty here; data arrives from onResume, which runs after onCreate.
        listAdapter.notifyDataSetChanged();

        bindMerchant = (Button) findViewById(R.id.btn_transaction_bindMerchant);
        // icon font
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/iconfont.ttf");
        bindMerchant.setTypeface(tf);
        bindMerchant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerMerchantListActivity.this, BindMerchantListActivity.class);
                // Started without a result. onResume refetches the list when the user comes back,
                // which shows any new binding.
                startActivity(intent);
            }
        });
    }
    /**
     * @description: request data
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when returning from other screens, so the list is refreshed each time
        // this page comes to the front.
        if (UserSession.INSTANCE.isLogin()) {
            requestBindMerchantList();
        } else {
            // A logged-out user sees an empty list rather than whatever was loaded earlier.
            listData.clear();
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @description: request
     */
    private void requestBindMerchantList() {
        // Both callbacks dismiss this loading indicator.
        showLoading();
        Map<String, String> requestData = new HashMap<>();
        // The request has no parameters of its own; the empty map is still passed to
        // RequestHelper.getRequestSign before sending.
        RequestHelper.getRequestSign(requestData);
        RequestClient.request(this, ServerUrl.BIND_MERCHANT_LIST.getUrl(), requestData,
                new HttpHandler<JsonModel<BindMerchantListModel>>() {
                    @Override
                    public void onSuccess(JsonModel<BindMerchantListModel> rsp) {
                        dismissLoading();
                        if (rsp.isSuccess()) {
                            // A successful reply with null data leaves the current list unchanged.
                            // getData on the envelope gives the BindMerchantListModel, and its
                            // getData gives the rows.
                            if (rsp.getData() != null) {
                                updateBindMerchanrList(rsp.getData().getData());
                            }
                        } else {
                            ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
                        }
                        // The header is finished with true for any server reply, successful or
                        // not; only a transport failure in onFailure passes false.
                        listView.headerFinished(true);
                    }

                    @Override
                    public void onFailure(HttpError errCode, String response) {
                        dismissLoading();
                        listView.headerFinished(false);
                    }
                }, new TypeToken<JsonModel<BindMerchantListModel>>() {
        }.getType(), RequestMethod.GET);
    }

    /**
     * @description: update merchantList
     */
    private void updateBindMerchanrList(List<AssetsCommonModel> data) {
        // The old rows are always dropped first, so a null list from the server leaves the list
        // empty. For example, 3 shown rows and a reply of 2 leave exactly 2.
        listData.clear();
        if (data != null) {
            listData.addAll(data);
        }
        listAdapter.notifyDataSetChanged();
    }
}
