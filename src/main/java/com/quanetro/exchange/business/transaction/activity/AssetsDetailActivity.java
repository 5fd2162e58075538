/*
 * Token-detail screen: a pull-to-refresh list of change records below a header showing the
 * available and frozen token amounts, plus a pinned copy of those amounts that appears once the
 * list is scrolled off its top. The starting amounts arrive as Intent extras. onResume and each
 * pull-down reload page 0 of the records together with the amounts, while each pull-up asks for
 * the next page and passes the change time of the last loaded record. Page 0 replaces the list and
 * later pages append to it, and a page whose size differs from pageSize marks the end.
 */
package com.quanetro.exchange.business.transaction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.request.model.AssetsCommonModel;
import com.quanetro.exchange.business.transaction.adapter.AssetsDaiBiDetailAdapter;
import com.quanetro.exchange.business.transaction.request.model.AssetsDaiBiDetailModel;
import com.quanetro.exchange.business.transaction.request.model.AssetsDaiBiDetailSingleModel;
import com.quanetro.exchange.business.transaction.view.AssetsDaiBiView;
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
import com.quanetro.exchange.common.widget.xlistview.XListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetsDetailActivity extends BaseActivity {
    private LinearLayout assetsDaiBiViewForTop; //置顶部分布局
    private TextView tvAssetsDaibiEnableForTop; //可用
    private TextView tvAssetsDaibiFrozenForTop; //冻结
    private XListView listView;
    private List<AssetsDaiBiDetailSingleModel> itemList = new ArrayList<AssetsDaiBiDetailSingleModel>();
    private AssetsDaiBiDetailAdapter adapter;

    private AssetsDaiBiView assetsDaiBiView;
    /**
     * Zero-based index of the latest records request; it is reset to 0 on refresh and incremented
     * on each pull-up.
     */
    private int pageCount = 0;
    private int pageSize = 20;

    private String daibiEnable = "0"; //可用代币数量
    private String daibiForzen = "0"; //冻结代币数量
    /**
     * Mirrors the pinned view's visibility so onScroll calls setVisibility only when it changes.
     * It starts true, so the pinned copy shows until the first scroll callback.
     */
    private boolean showAssetsDaiBiView = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_assets_detail_activity);
        this.getTitleBar().setTitle("代币明细");

        Intent intent = getIntent();
        if (intent != null) {
            daibiEnable = intent.getStringExtra("enable");
            daibiForzen = intent.getStringExtra("forzen");
        }
        listView = (XListView) this.findViewById(R.id.lv_transaction_assetsDaiBiDetail_list);
        adapter = new AssetsDaiBiDetailAdapter(this, itemList);
        assetsDaiBiView = new AssetsDaiBiView(this);
        // The header gets the Intent values at once, but the pinned text views are filled only
        // after the amounts request succeeds.
        assetsDaiBiView.setData(StringFormatUtil.formatData(daibiEnable), StringFormatUtil.formatData(daibiForzen));

        listView.addHeaderView(assetsDaiBiView);
        // Both pull directions are enabled: the callback below maps pull-down to a refresh and
        // pull-up to the next page.
        listView.showHeader(true);
        listView.showFooter(true);
        listView.setCallback(new XListView.Callback() {
            @Override
            public void onHeaderTriggerd() {
                // A pull-down restarts paging at 0 with an empty time, and page 0 also makes the
                // response clear the list.
                pageCount = 0;
                requestAssetsDaiBiDetail(pageCount, pageSize, "");
                requestAssetsDaiBi();    //可用、冻结
            }

            @Override
            public void onFooterTriggerd() {
                pageCount++;
                // The next page is keyed by the last record's change time. With an empty list this
                // sends an empty string, as a refresh does.
                requestAssetsDaiBiDetail(pageCount, pageSize, getLastTime());
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The list sits at its very top only when the first visible position is 0 and that
                // child's top edge is at 0. In that case the pinned copy is hidden; at every other
                // scroll position it is shown.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = listView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        if (showAssetsDaiBiView) {
                            showAssetsDaiBiView = false;
                            assetsDaiBiViewForTop.setVisibility(showAssetsDaiBiView ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        if (!showAssetsDaiBiView) {
                            showAssetsDaiBiView = true;
                            assetsDaiBiViewForTop.setVisibility(showAssetsDaiBiView ? View.VISIBLE : View.GONE);
                        }
                    }
                } else {
                    if (!showAssetsDaiBiView) {
                        showAssetsDaiBiView = true;
                        assetsDaiBiViewForTop.setVisibility(showAssetsDaiBiView ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });

        //置顶部分
        assetsDaiBiViewForTop = (LinearLayout) findViewById(R.id.llyt_assets_daibi_view_for_top);
        // The initial state is applied here once, because onScroll changes visibility only when
        // the flag flips.
        assetsDaiBiViewForTop.setVisibility(showAssetsDaiBiView ? View.VISIBLE : View.GONE);
        tvAssetsDaibiEnableForTop = (TextView) findViewById(R.id.tv_transaction_assets_daibi_enable_for_top);
        tvAssetsDaibiFrozenForTop= (TextView) findViewById(R.id.tv_transaction_assets_daibi_frozen_for_top);
        tvAssetsDaibiEnableForTop.setTypeface(TextUtil.getTypefaceDinproMedium());
        tvAssetsDaibiFrozenForTop.setTypeface(TextUtil.getTypefaceDinproMedium());
    }

    private String getLastTime() {
        if (itemList == null || itemList.size() <= 0) {
            return "";
        }
        // Records are appended in the order they arrive, so the last entry's changeTime is what
        // the next request sends as startRow.
        return itemList.get(itemList.size() - 1).getChangeTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取数据: from the first page, as a pull-down does; later pages load again from the footer
        pageCount = 0;
        listView.showFooter(true);
        requestAssetsDaiBiDetail(pageCount, pageSize, "");
        requestAssetsDaiBi();    //可用、冻结
    }

    private void requestAssetsDaiBiDetail(final int page, final int size, final String time) {
        showLoading();
        Map<String, String> map = new HashMap<String, String>();
        map.put("pagesize", String.valueOf(size));
        map.put("page", String.valueOf(page));
        // startRow carries the last record's change time for pull-ups and an empty string for page
        // 0.
        map.put("startRow",time);
        RequestHelper.getRequestSign(map);
        RequestClient.request(this, ServerUrl.ASSETS_DAIBI_DETAIL.getUrl(), map, new HttpHandler<JsonModel<AssetsDaiBiDetailModel>>() {
            @Override
            public void onSuccess(JsonModel<AssetsDaiBiDetailModel> rsp) {
                dismissLoading();
                if (rsp.isSuccess()) {
                    // A reply with no data counts as an empty page: on page 0 it clears the list,
                    // and paging ends either way.
                    if (rsp.getData() == null || rsp.getData().getData() == null) {
                        updateListView(new ArrayList<AssetsDaiBiDetailSingleModel>(), page == 0);
                        listView.reachEnd(); //已加载到末尾
                    } else {
                        updateListView(rsp.getData().getData(), page == 0);
                        // Any count other than the requested size ends paging. For example, asking
                        // for 20 and getting 13 stops further pull-ups, while exactly 20 leaves
                        // them open.
                        if (rsp.getData().getData().size() != size) {
                            listView.reachEnd(); //已加载到末尾
                        }
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
                }
                // Both the header and the footer are finished after every reply, since either pull
                // could have started this request.
                listView.headerFinished(true);
                listView.footerFinished();
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
                dismissLoading();
                // A failed page is asked for again by the next pull-up.
                if (page > 0) pageCount = page - 1;
                listView.headerFinished(false);
                listView.footerFinished();
            }
        }, new TypeToken<JsonModel<AssetsDaiBiDetailModel>>() {
        }.getType(), RequestMethod.GET);
    }

    /**
     * clearData is true only for page 0, so a refresh replaces the list and later pages append to
     * it.
     */
    private void updateListView(List<AssetsDaiBiDetailSingleModel> data, boolean clearData) {
        if (clearData) {
            itemList.clear();
        }
        itemList.addAll(data);
        adapter.notifyDataSetChanged();
    }


    /**
     * 资产->代币数量请求
     */
    private void requestAssetsDaiBi() {
        showLoading();
        Map<String, String> map = new HashMap<String, String>();
        RequestHelper.getRequestSign(map);
        // Sends an empty parameter map as a GET; the reply's available and reserved balances
        // become the enable and frozen amounts.
        RequestClient.request(this, ServerUrl.ASSETS_DAIBI.getUrl(), map, new HttpHandler<JsonModel<AssetsCommonModel>>() {
            @Override
            public void onSuccess(JsonModel<AssetsCommonModel> rsp) {
                dismissLoading();
                if (rsp.isSuccess()) {
                    // On a server error both amounts show 0; on a network failure or an empty
                    // reply the earlier values stay.
                    if (rsp.getData() != null) {
                        daibiEnable = rsp.getData().getAvailableBalance();
                        daibiForzen = rsp.getData().getReservedBalance();
                        updateAssetsDaiBiView(daibiEnable, daibiForzen);
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
                    updateAssetsDaiBiView("0", "0");
                }
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
                dismissLoading();
            }
        }, new TypeToken<JsonModel<AssetsCommonModel>>() {
        }.getType(), RequestMethod.GET);

    }

    /**
     * 设置代币数量显示
     * @param enable
     * @param frozen
     */
    private void updateAssetsDaiBiView(String enable, String frozen){
        // The scrolling header and the pinned copy get the same formatted values, so they match
        // whichever one is visible.
        assetsDaiBiView.setData(StringFormatUtil.formatData(enable), StringFormatUtil.formatData(frozen));
        tvAssetsDaibiEnableForTop.setText(StringFormatUtil.formatData(enable));
        tvAssetsDaibiFrozenForTop.setText(StringFormatUtil.formatData(frozen));
    }
}
