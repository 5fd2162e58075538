/*
 * Backs a list view of merchant accounts: each row shows an icon looked up from the merchant's
 * exchange code through MerchantEnum, the merchant's Chinese name, and a bind control whose tap
 * reports the row position to the ItemClickListener given at construction. When the list is null
 * or empty, the adapter shows one full-height message row instead. That row uses a separate view
 * type and carries no ViewHolder tag, so a recycled view is never reused for the wrong kind of
 * row.
 */
package com.quanetro.exchange.business.transaction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.request.model.AssetsMerchantInfoModel;
import com.quanetro.exchange.business.transaction.enmu.MerchantEnum;
import com.quanetro.exchange.common.util.ScreenUtil;

import java.util.List;

public class UnBindMerchantListAdapter extends BaseAdapter {

    public interface ItemClickListener{
        void onClick(int position);
    }

    private ItemClickListener itemClickListener;
    private List<AssetsMerchantInfoModel> list;
    private Context context;

    public UnBindMerchantListAdapter(Context context, List<AssetsMerchantInfoModel> list, ItemClickListener itemClickListener) {
        this.list = list;
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        // Returns 1 for a null or empty list so that the single placeholder row still gets drawn.
        return list != null && !list.isEmpty() ? list.size() : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list has data, not on position: 0 for the
        // placeholder, 1 for every merchant row. This matches the two types declared by
        // getViewTypeCount.
        return list != null && list.size() != 0 ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Never returns a model; getView reads each row's model directly from list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated without a parent, so the layout's own root size is ignored and the height has
        // to be set explicitly below.
        if (list == null || list.size() == 0) {
            convertView = LayoutInflater.from(context).inflate(R.layout.transaction_merchant_list_all_bind, null);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_des);
            textView.setText("您已经绑定了所有平台支持的商家会员账号");
            // Fills the screen below the status bar and a 48-dip band: if those calls give 1920,
            // 144 and 72 pixels, the row is 1704 pixels tall.
            int height = ScreenUtil.getScreenHeight(context) - ScreenUtil.dipToPixel(48) - ScreenUtil.getStatusHeight(context);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            convertView.setLayoutParams(lp);
        } else {
            // A fresh holder is also built when the recycled view is the placeholder, whose tag is
            // not a ViewHolder.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_assets_unbind_merchent_list_item, parent, false);
                holder.ivIcon = convertView.findViewById(R.id.iv_transaction_unBindMerchantList_icon);
                holder.tvName = convertView.findViewById(R.id.tv_transaction_unBindMerchantList_name);
                holder.tvBind = convertView.findViewById(R.id.tv_transaction_unBindMerchantList_bind);
                convertView.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            AssetsMerchantInfoModel model = list.get(position);
            // An exchange code not listed in MerchantEnum yields resource id 0 here.
            holder.ivIcon.setImageResource(MerchantEnum.getMerchantIcon(model.getExCode()));
            holder.tvName.setText(model.getChineseName());
            // The listener is set again on every bind so that a recycled row reports its current
            // position, not the one it was first built for.
            holder.tvBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onClick(position);
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvBind;
    }
}
