/*
 * Renders the merchant list for SelectMerchantListActivity, splitting rows into bound and unbound
 * and passing taps on through ItemClickListener. A bound row is selectable as a whole and shows a
 * check glyph when its exCode matches the preselected one. An unbound row shows a bind button
 * instead. A section header appears above a row when the row is first or its bound state differs
 * from the row above, so the list must arrive grouped by isBound.
 */
package com.quanetro.exchange.business.transaction.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.request.model.AssetsMerchantInfoModel;
import com.quanetro.exchange.business.transaction.enmu.MerchantEnum;

import java.util.List;

/**
 * 选择商家
 * */
public class SelectMerchantListAdapter extends BaseAdapter {

	private List<AssetsMerchantInfoModel> list;
	private Context context;
	private ItemClickListener itemClickListener;
	/** 已经选中的交易商代号 */
	private String exCode;

	public SelectMerchantListAdapter(Context context, List<AssetsMerchantInfoModel> list,
			ItemClickListener itemClickListener, String exCode) {
		this.list = list;
		this.context = context;
		this.itemClickListener = itemClickListener;
		this.exCode = exCode;
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Each new holder loads the icon font from assets for the check glyph; recycled views keep
		// the typeface already set.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.transaction_assets_select_merchent_list_item, parent, false);
			viewHolder.llytTop = (LinearLayout) convertView
                    .findViewById(R.id.llyt_transaction_selectMerchantList_top);
			viewHolder.tvTopTitle = (TextView) convertView
                    .findViewById(R.id.tv_transaction_selectMerchantList_top_title);
			viewHolder.llytItem = (LinearLayout) convertView
					.findViewById(R.id.llyt_transaction_selectMerchantList_item);
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_transaction_selectMerchantList_icon);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_transaction_selectMerchantList_name);
			viewHolder.tvBind = (TextView) convertView.findViewById(R.id.tv_transaction_selectMerchantList_bind);
			viewHolder.tvGou = (TextView) convertView.findViewById(R.id.tv_transaction_selectMerchantList_selected);
			Typeface fontFace = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
			viewHolder.tvGou.setTypeface(fontFace);
			convertView.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) convertView.getTag();
        AssetsMerchantInfoModel model = list.get(position);
		viewHolder.ivIcon.setImageResource(MerchantEnum.getMerchantIcon(model.getExCode()));
		viewHolder.tvName.setText(model.getChineseName());
		// Only the exact string "true" counts as bound; null or any other text takes the unbound
		// branch.
		if (TextUtils.equals(model.getIsBound(), Boolean.TRUE.toString())) {
			viewHolder.tvTopTitle.setText("已绑定积分");
			// The listener captures this call's final position and reports it to onSelectItem as
			// an index into the shared list.
			viewHolder.llytItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onSelectItem(position);
                }
            });
			viewHolder.tvBind.setVisibility(View.GONE);
			// Listeners and visibility are set in both branches because a recycled view may still
			// carry the other state's listener, which would otherwise fire on the wrong kind of
			// row.
			viewHolder.tvBind.setOnClickListener(null);
			// The comparison uses TextUtils.equals, so a null exCode on both sides also counts as
			// a match.
			if (TextUtils.equals(model.getExCode(), exCode)) {
				viewHolder.tvGou.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvGou.setVisibility(View.GONE);
			}
		} else {
			viewHolder.tvTopTitle.setText("未绑定积分");
			viewHolder.llytItem.setOnClickListener(null);
			viewHolder.tvBind.setVisibility(View.VISIBLE);
			viewHolder.tvBind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onClick(position);
				}
			});
			viewHolder.tvGou.setVisibility(View.GONE);
		}

        // For example, with [bound, bound, unbound] the header shows only on rows 0 and 2,
        // carrying the bound title and then the unbound title set above.
        if(position == 0){
            viewHolder.llytTop.setVisibility(View.VISIBLE);
        }else {
            if (!TextUtils.equals(model.getIsBound(), list.get(position - 1).getIsBound())) {
                viewHolder.llytTop.setVisibility(View.VISIBLE);
            } else {
                viewHolder.llytTop.setVisibility(View.GONE);
            }
        }
		return convertView;
	}

	/**
	 * Holds the row's views so recycled rows skip findViewById. tvGou is the view whose visibility
	 * marks the preselected bound row.
	 */
	class ViewHolder {
		LinearLayout llytTop;
		TextView tvTopTitle;
		LinearLayout llytItem;
		ImageView ivIcon;
		TextView tvName;
		TextView tvBind;
		TextView tvGou;
	}

    /**
     * 回调
     * */
    public interface ItemClickListener{
		/** 绑定 */
        void onClick(int position);
		/** 选择 */
		void onSelectItem(int position);
    }
}
