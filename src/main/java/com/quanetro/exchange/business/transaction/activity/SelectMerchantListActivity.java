/*
 * Lists merchant member accounts so the user can pick a bound one or start binding an unbound one.
 * On each onResume, or on a pull of the list header, it fetches the full list when the user is
 * logged in. The result is reordered with bound entries first and copied into listData, which the
 * adapter shares, and a no-bind header view is then added or removed. Choosing a bound row returns
 * its exCode and model as the result; tapping bind on an unbound row opens
 * BindMerchantWebViewActivity.
 */
package com.quanetro.exchange.business.transaction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.home.request.model.AssetsMerchantInfoModel;
import com.quanetro.exchange.business.transaction.adapter.SelectMerchantListAdapter;
import com.quanetro.exchange.business.transaction.request.model.UnBindMerchantListModel;
import com.quanetro.exchange.business.transaction.view.SelectMerchantNoBindView;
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
 * 选择商家
 * */
public class SelectMerchantListActivity extends BaseActivity implements SelectMerchantListAdapter.ItemClickListener {

	/** 已经选中的交易商代号 */
	private String exCode;
	private XListView listView;
	/** 列表数据 */
	private List<AssetsMerchantInfoModel> listData = new ArrayList<>();
	private SelectMerchantListAdapter listAdapter;
	/**
	 * Tracks whether noBindView is currently attached as a list header, so that it is added or
	 * removed only once however many refreshes arrive.
	 */
	private boolean showNoBindView = false;
	private SelectMerchantNoBindView noBindView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_merchant_list_select);
		getTitleBar().setTitle("选择商家会员账号");

		Intent intent = getIntent();
		if (intent != null) {
			exCode = intent.getStringExtra("exCode");
		}

		initView();
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.lv_transaction_selectMerchantList);
		noBindView = new SelectMerchantNoBindView(this);

		// Pulling down the header triggers a reload. The footer is hidden and its callback is
		// empty, so there is no paging.
		listView.showHeader(true);
		listView.showFooter(false);
		listView.setCallback(new XListView.Callback() {
			@Override
			public void onHeaderTriggerd() {
				requestAllMerchantList();
			}

			@Override
			public void onFooterTriggerd() {
				// empty method
			}
		});

		// The adapter receives this same listData instance, so clear/addAll on listData followed
		// by notifyDataSetChanged is how new data reaches the screen.
		listAdapter = new SelectMerchantListAdapter(this, listData, this, exCode);
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to this screen, for example after binding in the web page, so
		// newly bound accounts appear. When the user is logged out the list is emptied instead.
		if (UserSession.INSTANCE.isLogin()) {
			requestAllMerchantList();
		} else {
			listData.clear();
			listAdapter.notifyDataSetChanged();
		}
	}

	private void requestAllMerchantList() {
		showLoading();
		Map<String, String> param = new HashMap<>();
		// Signing fills the otherwise empty parameter map before the GET request is sent.
		RequestHelper.getRequestSign(param);

		RequestClient.request(this, ServerUrl.ALL_MERCHANT_LIST.getUrl(), param,
				new HttpHandler<JsonModel<UnBindMerchantListModel>>() {
					@Override
					public void onSuccess(JsonModel<UnBindMerchantListModel> rsp) {
						dismissLoading();
						if (rsp.isSuccess()) {
							if (rsp.getData() != null) {
								// The nested getData holds the merchant list; a missing data
								// object leaves the current list untouched.
								updateSelectMerchanrList(rearrange(rsp.getData().getData()));
							}
						} else {
							ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
						}
						// Reports headerFinished(true) for any server answer, even an error
						// message; only a transport failure reports false.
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

	/**
	 * Builds a new list with every entry whose isBound equals the string "true" first and all
	 * others after, each group keeping server order. For example, [A false, B true, C false]
	 * becomes [B, A, C]. The adapter's section headers depend on this grouping.
	 */
	private List<AssetsMerchantInfoModel> rearrange(List<AssetsMerchantInfoModel> list) {
		List<AssetsMerchantInfoModel> resultList = new ArrayList<>();
		for (AssetsMerchantInfoModel assetsMerchantInfoModel : list) {
			if (TextUtils.equals(assetsMerchantInfoModel.getIsBound(), Boolean.TRUE.toString())) {
				resultList.add(assetsMerchantInfoModel);
			}
		}
		for (AssetsMerchantInfoModel assetsMerchantInfoModel : list) {
			if (!TextUtils.equals(assetsMerchantInfoModel.getIsBound(), Boolean.TRUE.toString())) {
				resultList.add(assetsMerchantInfoModel);
			}
		}
		return resultList;
	}

	private void updateSelectMerchanrList(List<AssetsMerchantInfoModel> modelList) {
		listData.clear();
		if (modelList != null) {
			listData.addAll(modelList);
		}
		// An empty list also counts as having no binding, so the no-bind header shows in that case
		// too.
		if (isNoBind(listData)) {
			if (!showNoBindView) {
				listView.addHeaderView(noBindView);
				showNoBindView = true;
			}
		} else {
			if (showNoBindView) {
				listView.removeHeaderView(noBindView);
				showNoBindView = false;
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns true unless at least one entry has isBound equal to "true".
	 */
	private boolean isNoBind(List<AssetsMerchantInfoModel> list) {
		boolean result = true;
		for (AssetsMerchantInfoModel assetsMerchantInfoModel : list) {
			if (TextUtils.equals(assetsMerchantInfoModel.getIsBound(), Boolean.TRUE.toString())) {
				result = false;
			}
		}
		return result;
	}

	@Override
	public void onClick(int position) {
		// The position comes straight from the adapter's getView and indexes listData directly.
		Intent intent = new Intent(this, BindMerchantWebViewActivity.class);
		intent.putExtra("exCode", listData.get(position).getExCode());
		startActivity(intent);
	}

	@Override
	public void onSelectItem(int position) {
		// 带值会上一个界面
		Intent intent = new Intent();
		// Both the exCode and the whole model go back to the caller, so the model has to be
		// storable as an intent extra.
		intent.putExtra("exCode", listData.get(position).getExCode());
		intent.putExtra("model", listData.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}

}
