/*
 * Shows each bound merchant asset as a row with its merchant icon, Chinese name and formatted
 * available balance, taken from a list the caller owns. Rows reuse inflated views through a
 * ViewHolder stored in the view tag.
 */
package com.quanetro.exchange.business.transaction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.request.model.AssetsCommonModel;
import com.quanetro.exchange.business.transaction.enmu.MerchantEnum;
import com.quanetro.exchange.common.util.StringFormatUtil;
import com.quanetro.exchange.common.util.TextUtil;

import java.util.List;

/**
 * 绑定的商家列表
 * */
public class BindMerchantListAdapter extends BaseAdapter {

	private List<AssetsCommonModel> list;

	private Context context;

	public BindMerchantListAdapter(Context context, List<AssetsCommonModel> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
		return list == null ? 0 : list.size();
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
		ViewHolder viewHolder;
		// Inflates only when no reusable view with a ViewHolder tag is given; otherwise the tagged
		// holder's views are refilled.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.transaction_assets_bind_merchent_list_item, parent, false);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_transaction_bindMerchantList_icon);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_transaction_bindMerchantList_name);
			viewHolder.tvAmount = (TextView) convertView.findViewById(R.id.tv_transaction_bindMerchantList_amount);
			convertView.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) convertView.getTag();
		AssetsCommonModel model = list.get(position);
        // The icon resource is looked up through MerchantEnum by the asset's exCode, so getAsset
        // must return a non-null object for every entry.
        viewHolder.ivIcon.setImageResource(MerchantEnum.getMerchantIcon(model.getAsset().getExCode()));
		viewHolder.tvName.setText(model.getAsset().getChineseName());
		// The balance is formatted by StringFormatUtil and drawn in the typeface returned by
		// TextUtil.getTypefaceDinproMedium.
		viewHolder.tvAmount.setText(StringFormatUtil.formatData(model.getAvailableBalance()));
		viewHolder.tvAmount.setTypeface(TextUtil.getTypefaceDinproMedium());
		return convertView;
	}

	class ViewHolder {
        ImageView ivIcon;
		TextView tvName;
		TextView tvAmount;
	}
}
