/*
 * Renders the order rows of a list view, or one full-height placeholder row when there are no
 * orders. getCount reports one row for an empty list, and getItemViewType gives that row its own
 * type so it is never recycled into an order row. Each order row is bound through a cached
 * ViewHolder. Pending rows (status codes 0 and 1) show a cancel button that reports the row
 * position to the ItemCancelListener, and every other status shows a watermark instead. The list
 * is held by reference, so the owner changes it and then calls notifyDataSetChanged.
 */
package com.quanetro.exchange.business.ordercenter.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.ordercenter.activity.OrderCenterActivity;
import com.quanetro.exchange.business.ordercenter.enmu.OrderStatusEnum;
import com.quanetro.exchange.business.ordercenter.request.model.OrderBaseModel;
import com.quanetro.exchange.business.ordercenter.request.model.OrderModel;
import com.quanetro.exchange.business.transaction.enmu.MerchantEnum;
import com.quanetro.exchange.common.util.ScreenUtil;
import com.quanetro.exchange.common.util.StringFormatUtil;
import com.quanetro.exchange.common.util.TextUtil;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    /**
     * The owner's own list, read on every call, so changes to it show after notifyDataSetChanged.
     */
    private List<OrderModel> list;
    private Context context;
    private ItemCancelListener itemCancelListener;
    /**
     * Compared with the OrderCenterActivity tab constants to pick the empty-state text;
     * isCancelList only changes the text for ORDER_WAIT.
     */
    private int index;
    private boolean isCancelList;

    public OrderListAdapter(Context context,List<OrderModel> listData, ItemCancelListener itemCancelListener, int index, boolean isCancelList) {
        list = listData;
        this.context = context;
        this.itemCancelListener = itemCancelListener;
        this.index = index;
        this.isCancelList = isCancelList;
    }

    @Override
    public int getCount() {
        // A null or empty list still counts as one row so the placeholder is drawn: 0 orders give
        // 1, 20 orders give 20.
        return  list==null || list.isEmpty()? 1:list.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows the state of the whole list, not the position, so at any moment every
        // row has the same type.
        return list==null || list.size()==0? 0:1;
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

        // The placeholder is inflated fresh on each call and ignores convertView.
        if (list==null || list.size()==0) {
            convertView = LayoutInflater.from(context).inflate(R.layout.order_list_empty_view,null);
            TextView tvDes = (TextView) convertView.findViewById(R.id.tv_des);
            // If index matches none of the four constants, the text keeps whatever the layout
            // sets.
            if (index == OrderCenterActivity.ORDER_ALL){
                tvDes.setText("您当前还没有订单");
            }else if (index == OrderCenterActivity.ORDER_WAIT){
                if (isCancelList){
                    tvDes.setText("您当前还没有可撤销的订单");
                }else {
                    tvDes.setText("您当前还没有待成交的订单");
                }
            }else if (index == OrderCenterActivity.ORDER_FINISH){
                tvDes.setText("您当前还没有已完成的订单");
            }else if (index == OrderCenterActivity.ORDER_ALL_CANCEL){
                tvDes.setText("您当前还没有全部撤单的订单");
            }
            // Fills the space under a 48-dip bar and the status bar: on a 1920 px screen where 48
            // dip is 144 px and the status bar is 72 px, the row is 1920 - 144 - 72 = 1704 px
            // tall.
            int height = ScreenUtil.getScreenHeight(context) - ScreenUtil.dipToPixel(48) -ScreenUtil.getStatusHeight(context);
            // A list child needs AbsListView.LayoutParams. The view was inflated without a parent,
            // so it has no params of its own.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, height);
            convertView.setLayoutParams(lp);
            return convertView;
        }
        ViewHolder headerHolder;
        // A recycled view may be the placeholder, which has no ViewHolder tag, so the row layout
        // is inflated again in that case.
        if (convertView == null || (!(convertView.getTag() instanceof ViewHolder))) {
            headerHolder = new ViewHolder();
            // Inflating against the parent without attaching gives the row its layout params from
            // the XML.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_list_item, parent, false);
            headerHolder.orderAction = (TextView) convertView.findViewById(R.id.tv_orderListItem_action);
            headerHolder.orderType = (TextView) convertView.findViewById(R.id.tv_orderListItem_type);
            headerHolder.orderTime = (TextView) convertView.findViewById(R.id.tv_orderListItem_time);
            headerHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_orderListItem_icon);
            headerHolder.tvName = (TextView) convertView.findViewById(R.id.tv_orderListItem_name);
            headerHolder.tvParice = (TextView) convertView.findViewById(R.id.tv_orderListItem_price);
            headerHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_orderListItem_number);
            headerHolder.tvDealNumber = (TextView) convertView.findViewById(R.id.tv_orderListItem_deal_number);
            headerHolder.ivWaterMark = (ImageView) convertView.findViewById(R.id.iv_orderListItem_watermark);
            headerHolder.llytCancelOrder = (LinearLayout) convertView.findViewById(R.id.llyt_orderListItem_cancelOrder);
            headerHolder.tvCancelOrder = (TextView) convertView.findViewById(R.id.tv_orderListItem_cancelOrder);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (ViewHolder) convertView.getTag();
        }
        // The adapter position is used directly as the list index, with no offset for a list
        // header.
        OrderModel bean = list.get(position);
        // Any side other than the buy code, null included, is drawn as a sell.
        if (TextUtils.equals(bean.getOrderSide(),OrderBaseModel.ORDER_TYPE_BUY)){
            headerHolder.orderAction.setText("买");
            headerHolder.orderAction.setTextColor(ContextCompat.getColor(context,R.color.text_red_order));
            headerHolder.orderAction.setBackgroundResource(R.drawable.icon_order_list_buy);
        }else{
            headerHolder.orderAction.setText("卖");
            headerHolder.orderAction.setTextColor(ContextCompat.getColor(context,R.color.text_green_order));
            headerHolder.orderAction.setBackgroundResource(R.drawable.icon_order_list_sell);
        }
        headerHolder.orderType.setText(OrderStatusEnum.getOrderTypeStr(bean.getOrderStatus()));
        // Both branches set visibility and the click listener, so a recycled row never keeps the
        // previous order's cancel state.
        if(TextUtils.equals(bean.getOrderStatus(),OrderStatusEnum.ORDER_STATUS_0.getResponseCode()) || TextUtils.equals(bean.getOrderStatus(),OrderStatusEnum.ORDER_STATUS_1.getResponseCode())){
            headerHolder.ivWaterMark.setVisibility(View.INVISIBLE);
            headerHolder.llytCancelOrder.setVisibility(View.VISIBLE);
            // The listener captures this bind's position and is replaced on every bind.
            headerHolder.tvCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemCancelListener!=null){
                        itemCancelListener.cancel(position);
                    }
                }
            });
        }else{
            headerHolder.ivWaterMark.setVisibility(View.VISIBLE);
            headerHolder.llytCancelOrder.setVisibility(View.GONE);
            // Cleared so a recycled row can no longer fire a cancel for the position it showed
            // before.
            headerHolder.tvCancelOrder.setOnClickListener(null);
        }
        headerHolder.orderTime.setText("发布时间:"+bean.getOrderTime());
        headerHolder.ivIcon.setImageResource(MerchantEnum.getMerchantIcon(bean.getExCode()));
        headerHolder.tvName.setText(bean.getCodeName());
        headerHolder.tvParice.setText(bean.getPrice());
        // Quantity and traded size both go through the same integer formatting.
        headerHolder.tvNumber.setText(StringFormatUtil.formatDataToIntString(bean.getQuantity()));
        headerHolder.tvDealNumber.setText(StringFormatUtil.formatDataToIntString(bean.getTradeSize()));
        // The typeface is set on every bind, not only when the row is created.
        headerHolder.tvParice.setTypeface(TextUtil.getTypefaceDinproMedium());
        headerHolder.tvNumber.setTypeface(TextUtil.getTypefaceDinproMedium());
        headerHolder.tvDealNumber.setTypeface(TextUtil.getTypefaceDinproMedium());

        return convertView;
    }


    /**
     * Holds the row's views after one lookup each and is stored as the row's tag. The tag is also
     * how getView tells order rows from the placeholder.
     */
    class ViewHolder {
        TextView orderAction;
        TextView orderType;
        TextView orderTime;
        ImageView ivIcon;
        TextView tvName;
        TextView tvParice;
        TextView tvNumber;
        TextView tvDealNumber;
        ImageView ivWaterMark;
        LinearLayout llytCancelOrder;
        TextView tvCancelOrder;

    }

    /**
     * Receives the adapter position, which is also the index into the list that was passed in.
     */
    public interface ItemCancelListener {
        void cancel(int position);
    }


}
