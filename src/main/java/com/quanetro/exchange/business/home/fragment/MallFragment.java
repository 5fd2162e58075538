/*
 * Shows the points mall tab, with a personal assets header view above a list of bound merchants,
 * and routes the header's actions to other screens. On each resume it switches the header to the
 * logged-in or logged-out state. When logged in it requests the points-coin balance and the bound
 * merchant list; otherwise it clears the list. Balance values are kept in two string fields so the
 * asset detail page can receive them. Whether the merchant list is empty decides both the header's
 * no-data view and whether the merchant button opens the manage page or the bind page.
 */
package com.quanetro.exchange.business.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.home.request.model.AssetsCommonModel;
import com.quanetro.exchange.business.home.view.TransactionPersonalAssetsView;
import com.quanetro.exchange.business.login.activity.LoginByPhoneActivity;
import com.quanetro.exchange.business.quotation.activity.QuotationDetailActivity;
import com.quanetro.exchange.business.transaction.adapter.BindMerchantListAdapter;
import com.quanetro.exchange.business.transaction.request.model.BindMerchantListModel;
import com.quanetro.exchange.common.base.BaseFragment;
import com.quanetro.exchange.common.redirect.Keyword;
import com.quanetro.exchange.common.redirect.KeywordRedirect;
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
 * 交易(积分商城)
 */
public class MallFragment extends BaseFragment implements TransactionPersonalAssetsView.TransactionPersonalAssetsViewActionListener {
    private TransactionPersonalAssetsView personalAssetsView ;
    /**
     * Rows are changed in place with clear and addAll, and every change is followed by
     * notifyDataSetChanged; this is the list handed to the adapter.
     */
    private List<AssetsCommonModel> listData  = new ArrayList<>();
    private XListView listView;
    private BindMerchantListAdapter listAdapter;

    /**
     * Both balances stay "0" until a successful balance reply arrives, and
     * gotoPersonalAssetsDetail passes them on.
     */
    private String daibiEnable="0";//积分币可用余额
    private String daibiForzen="0";//积分币冻结余额

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the list and header are wired in onActivityCreated, once
        // getView() returns this view.
        return inflater.inflate(R.layout.main_mall_fragment,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (XListView) getView().findViewById(R.id.lv_home_mall_merchant_list);
        personalAssetsView = new TransactionPersonalAssetsView(getActivity());
        personalAssetsView.setActionListener(this);
        listView.addHeaderView(personalAssetsView);
        listView.showFooter(false);
        // Neither pull-to-refresh nor load-more is used; data reloads in onResume instead.
        listView.showHeader(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first two list positions are treated as non-data rows: position 2 opens
                // listData.get(0), position 5 opens listData.get(3), and positions 0 and 1 do
                // nothing.
                if((position-2)>=0){
                    gotoQuotationDetail(listData.get(position-2));
                }

            }
        });
        listAdapter = new BindMerchantListAdapter(getActivity(),listData);
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    private void gotoQuotationDetail(AssetsCommonModel assetsCommonModel){
        Intent intent=new Intent(getActivity(),QuotationDetailActivity.class);
        // The asset's Chinese name and exchange code travel as the "exname" and "excode" extras.
        intent.putExtra("exname",assetsCommonModel.getAsset().getChineseName());
        intent.putExtra("excode", assetsCommonModel.getAsset().getExCode());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // personalAssetsView already exists here because onActivityCreated runs before onResume.
        personalAssetsView.showPersonalAssetsView(UserSession.INSTANCE.isLogin());
        if(UserSession.INSTANCE.isLogin()) {
            requestAssetsDaiBi();
            // Both requests run on every resume, so the balance and the list pick up changes made
            // on other screens.
            requestBindMerchantList();
        }else {
            // When logged out, the rows are cleared so the merchants shown earlier do not stay on
            // screen.
            listData.clear();
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求绑定商户列表
     */
    private void requestBindMerchantList(){
        Map<String, String> map = new HashMap<>();
        // The map has no parameters of its own; it only passes through
        // RequestHelper.getRequestSign.
        RequestHelper.getRequestSign(map);
        RequestClient.request(getActivity(), ServerUrl.BIND_MERCHANT_LIST.getUrl(), map, new HttpHandler<JsonModel<BindMerchantListModel>>() {
            @Override
            public void onSuccess(JsonModel<BindMerchantListModel> rsp) {
                if (rsp.isSuccess()) {
                    if(rsp.getData()!=null){
                        // The response wrapper's data is a BindMerchantListModel whose own getData
                        // holds the rows. A null wrapper skips the update and leaves the current
                        // list.
                        updateBindMerchanrList(rsp.getData().getData());
                    }
                } else {
                    // The activity can be gone by the time the reply arrives, hence the null
                    // check; the toast uses the application context.
                    if (getActivity() != null) ToastUtils.showToast(getActivity().getApplicationContext(), rsp.getInfo());
                }
            }
            @Override
            public void onFailure(HttpError errCode, String json) {
            }
        }, new TypeToken<JsonModel<BindMerchantListModel>>() {
        }.getType(), RequestMethod.GET);
    }

    private void updateBindMerchanrList(List<AssetsCommonModel> data){
        // A null list leaves listData empty, which turns the no-data view on below.
        listData.clear();
        if(data!=null) {
            listData.addAll(data);
        }
        listAdapter.notifyDataSetChanged();
        // For example, 3 merchants hide the no-data view and 0 merchants show it.
        if(listData!=null && listData.size()>0){
            personalAssetsView.showNoDataView(false);
        }else {
            personalAssetsView.showNoDataView(true);

        }
    }

    /**
     * 请求积分币余额
     */
    private void requestAssetsDaiBi(){
        Map<String, String> map = new HashMap<>();
        RequestHelper.getRequestSign(map);
        RequestClient.request(getActivity(), ServerUrl.ASSETS_DAIBI.getUrl(), map, new HttpHandler<JsonModel<AssetsCommonModel>>() {
            @Override
            public void onSuccess(JsonModel<AssetsCommonModel> rsp) {
                if (rsp.isSuccess()) {
                    if(rsp.getData()!=null){
                     // The fields are updated before the view so that gotoPersonalAssetsDetail
                     // passes the latest balances.
                     daibiEnable= rsp.getData().getAvailableBalance();//可用
                    daibiForzen= rsp.getData().getReservedBalance();//冻结
                    updateAssetsPersonalView(daibiEnable,daibiForzen);
                    }
                } else {
                    if (getActivity() != null) ToastUtils.showToast(getActivity().getApplicationContext(), rsp.getInfo());
                    // A non-success reply shows zero balances, but the fields keep their earlier
                    // values.
                    updateAssetsPersonalView("0","0");
                }
            }
            // On a network failure, neither the view nor the stored balances change.
            @Override
            public void onFailure(HttpError errCode, String json) {
            }
        }, new TypeToken<JsonModel<AssetsCommonModel>>() {
        }.getType(), RequestMethod.GET);
    }

    private void updateAssetsPersonalView(String ableAsset,String forzenAsset){
        personalAssetsView.updatePersonalAssets(ableAsset,forzenAsset);
    }

    @Override
    public void gotoLoginOrRegister() {
        startActivity(new Intent(getActivity(), LoginByPhoneActivity.class));
    }

    @Override
    public void gotoPersonalAssetsDetail() {
        Map<String, String> params = new HashMap<>();
        // The "enable" and "forzen" keys carry the balance strings, which are "0" if no successful
        // reply has arrived yet.
        params.put("enable", daibiEnable);
        params.put("forzen", daibiForzen);
        KeywordRedirect.gotoKeyword(getActivity(), Keyword.ASSET_DETAIL, params);
    }

    @Override
    public void gotoManagerMerchantList() {
        // An empty list leads to the bind page, and at least one merchant leads to the manage
        // page.
        if(listData!=null && listData.size()>0){
            KeywordRedirect.gotoKeyword(getActivity(), Keyword.MANAGER_MERCHANT_LIST);
        }else {
            KeywordRedirect.gotoKeyword(getActivity(), Keyword.BIND_MERCHANT_LIST);
        }

    }

    @Override
    public void gotoBuy() {
        KeywordRedirect.gotoKeyword(getActivity(), Keyword.POINT_BUY);
    }

    @Override
    public void gotoSale() {
        KeywordRedirect.gotoKeyword(getActivity(), Keyword.POINT_SALE);

    }

    @Override
    public void gotoCancelOrder() {
        KeywordRedirect.gotoKeyword(getActivity(), Keyword.ORDER_CANCEL_LIST);

    }

    @Override
    public void gotoQuery() {
        KeywordRedirect.gotoKeyword(getActivity(), Keyword.ORDER_CENTER);

    }
}
