/*
 * Screen for choosing a merchant member account. It loads merchants from the unbind-merchant-list
 * endpoint into a pull-to-refresh list and, when a row is tapped, opens
 * BindMerchantWebViewActivity with that merchant's exCode. The activity itself acts as the
 * adapter's click listener. The list reloads on every resume while a user is logged in and is
 * emptied when no one is; pull-down is the only other way to refresh it.
 */
package com.quanetro.exchange.business.transaction.activity;

import android.content.Intent;
import android.os.Bundle;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.home.request.model.AssetsMerchantInfoModel;
import com.quanetro.exchange.business.transaction.adapter.UnBindMerchantListAdapter;
import com.quanetro.exchange.business.transaction.request.model.UnBindMerchantListModel;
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

public class BindMerchantListActivity extends BaseActivity implements UnBindMerchantListAdapter.ItemClickListener {
    private XListView listView;
    private UnBindMerchantListAdapter listAdapter;
    private List<AssetsMerchantInfoModel> listData = new ArrayList<AssetsMerchantInfoModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_merchant_list_bind_activity);
        this.getTitleBar().setTitle("选择商家会员账号");

        listView = (XListView) findViewById(R.id.lv_transaction_unBindMerchantList);
        listView.showHeader(true);
        // The footer is off because the whole list comes back from one request with no paging
        // parameters.
        listView.showFooter(false);
        listView.setCallback(new XListView.Callback() {
            @Override
            public void onHeaderTriggerd() {
                requestUnBindMerchantList();
            }
            @Override
            public void onFooterTriggerd() {
            }
        });
        listAdapter = new UnBindMerchantListAdapter(this, listData, this);
        listView.setAdapter(listAdapter);
        // The list is still empty here; the first data arrives from onResume, which runs after
        // onCreate.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged-out users see an empty list instead of merchants loaded earlier.
        if (UserSession.INSTANCE.isLogin()) {
            requestUnBindMerchantList();
        } else {
            listData.clear();
            listAdapter.notifyDataSetChanged();
        }
    }

    private void requestUnBindMerchantList() {
        showLoading();
        Map<String, String> map = new HashMap<String, String>();
        RequestHelper.getRequestSign(map);
        RequestClient.request(this, ServerUrl.UNBIND_MERCHANT_LIST.getUrl(), map, new HttpHandler<JsonModel<UnBindMerchantListModel>>() {
            @Override
            public void onSuccess(JsonModel<UnBindMerchantListModel> rsp) {
                dismissLoading();
                if (rsp.isSuccess()) {
                    // A success with no data leaves the current list as it is, while a null list
                    // inside the data clears it through updateUnBindMerchanrList.
                    if (rsp.getData() != null) {
                        updateUnBindMerchanrList(rsp.getData().getData());
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
                }
                // This ends the pull-down after both a success and a server-reported error; a
                // network failure passes false instead.
                listView.headerFinished(true);
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
                dismissLoading();
                listView.headerFinished(false);
            }
        }, new TypeToken<JsonModel<UnBindMerchantListModel>>() {
        }.getType(), RequestMethod.GET);

    }

    private void updateUnBindMerchanrList(List<AssetsMerchantInfoModel> data){
        // The list is replaced rather than appended to, since each request returns the full list;
        // a null list leaves it empty.
        listData.clear();
        if (data != null) {
            listData.addAll(data);
        }
        listAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(int position) {
        // 跳转到绑定商家界面
        Intent intent = new Intent(BindMerchantListActivity.this, BindMerchantWebViewActivity.class);
        // position indexes listData directly, so it must be within the current list; the exCode
        // extra is the value the web view screen receives.
        intent.putExtra("exCode", listData.get(position).getExCode());
        startActivity(intent);
    }

}
