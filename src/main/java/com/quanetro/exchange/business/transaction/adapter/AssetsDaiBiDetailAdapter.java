/*
 * Feeds a token detail list with one row per change record: its time, its reason and a signed
 * amount. When the list is null or empty it shows a single full-height empty-state row instead.
 * getCount, getItemViewType and getView share the same empty test, so the list reports one item of
 * type 0 when empty and real rows of type 1 otherwise.
 */
package com.quanetro.exchange.business.transaction.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.transaction.request.model.AssetsDaiBiDetailSingleModel;
import com.quanetro.exchange.common.util.ScreenUtil;
import com.quanetro.exchange.common.util.StringFormatUtil;
import com.quanetro.exchange.common.util.TextUtil;

import java.util.List;

/**
 * 代币明细适配器
 * */
public class AssetsDaiBiDetailAdapter extends BaseAdapter {
	private List<AssetsDaiBiDetailSingleModel> list;
	private Context context;

	public AssetsDaiBiDetailAdapter(Context context, List<AssetsDaiBiDetailSingleModel> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Reports one item when the list is empty so that the empty-state row is still drawn.
		return list == null || list.isEmpty() ? 1 : list.size();
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep the empty-state view and the data rows in separate recycle pools.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return list == null || list.size() == 0 ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list != null && list.size() != 0) {
			ViewHolder viewHolder;
			// The empty-state view carries no ViewHolder tag, so a recycled one fails this check
			// and a row layout is inflated instead.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.transaction_assets_daibi_detail_list_item, parent, false);
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_transaction_assetsDaibiDetailSingle_time);
				viewHolder.tvDescription = (TextView) convertView
						.findViewById(R.id.tv_transaction_assetsDaibiDetailSingle_description);
				viewHolder.tvAmount = (TextView) convertView
						.findViewById(R.id.tv_transaction_assetsDaibiDetailSingle_Amount);
				convertView.setTag(viewHolder);
			}
			viewHolder = (ViewHolder) convertView.getTag();
			AssetsDaiBiDetailSingleModel model = list.get(position);
			viewHolder.tvTime.setText(model.getChangeTime());
			viewHolder.tvDescription.setText(model.getChangeReason());
			// Change type "0" gets a minus sign; any other value, null included, gets a plus
			// before the formatted amount.
			viewHolder.tvAmount.setText((TextUtils.equals("0", model.getChangeType()) ? "-" : "+")
					+ StringFormatUtil.formatData(model.getChangeAmount()));
			viewHolder.tvAmount.setTypeface(TextUtil.getTypefaceDinproMedium());
		} else {
			// Inflated fresh on every call; convertView is not reused for the empty state.
			convertView = LayoutInflater.from(context).inflate(R.layout.order_list_empty_view, null);
			TextView tvDes = (TextView) convertView.findViewById(R.id.tv_des);
			tvDes.setText("您当前还没有任何代币明细");

			// Height is the screen height less ScreenUtil.dipToPixel(96) less the status bar
			// height. For example, a 1920 px screen, a converted value of 288 px and a 72 px
			// status bar give 1560 px.
			int titleHeight = 96;
			int height = ScreenUtil.getScreenHeight(context) - ScreenUtil.dipToPixel(titleHeight)
					- ScreenUtil.getStatusHeight(context);

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
			convertView.setLayoutParams(lp);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvTime;
		TextView tvDescription;
		TextView tvAmount;
	}

}
