package com.quanetro.exchange.business.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.message.manager.ExPushManager;
import com.quanetro.exchange.business.message.model.MessageModel;
import com.quanetro.exchange.business.ordercenter.activity.OrderDetailActivity;
import com.quanetro.exchange.common.redirect.KeywordRedirect;

import java.util.List;

/**
 * Message rows of one category. Tapping a row marks it read and opens its order detail or its link.
 * With an empty list, one empty-state row is shown once a request has answered.
 */
public class MessageListAdapter extends BaseAdapter {

    private static final String[] EMPTY_TEXT = new String[]{"暂无交易消息", "暂无活动消息", "暂无系统消息"};

    private List<MessageModel> list;
    private Context context;
    private int index;
    private boolean afterRequest;

    public MessageListAdapter(Context context, List<MessageModel> listData, int index) {
        this.list = listData;
        this.context = context;
        this.index = index;
    }

    /**
     * false before the first response, so an empty list shows nothing instead of the empty text.
     */
    public void setAfterRequest(boolean afterRequest) {
        this.afterRequest = afterRequest;
    }

    private boolean isEmpty(List<MessageModel> list) {
        return list == null || list.isEmpty();
    }

    @Override
    public int getCount() {
        if (isEmpty(list)) {
            return afterRequest ? 1 : 0;
        }
        return list.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isEmpty(list) ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        return isEmpty(list) ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isEmpty(list)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.order_list_empty_view, parent, false);
            TextView tvDes = (TextView) convertView.findViewById(R.id.tv_des);
            if (index >= 0 && index < EMPTY_TEXT.length) {
                tvDes.setText(EMPTY_TEXT[index]);
            }
            return convertView;
        }
        ViewHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
            holder.ivRedPoint = (ImageView) convertView.findViewById(R.id.iv_messageListItem_redPoint);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_messageListItem_title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_messageListItem_time);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_messageListItem_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MessageModel bean = list.get(position);
        holder.tvTitle.setText(bean.getTitle());
        holder.tvTime.setText(bean.getCreateTime());
        holder.tvContent.setText(bean.getMsg());
        // Unread rows: red point and white title; read rows: gray title.
        holder.ivRedPoint.setVisibility(bean.isRead() ? View.GONE : View.VISIBLE);
        holder.tvTitle.setTextColor(ContextCompat.getColor(context, bean.isRead() ? R.color.text_gray : R.color.text_white));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessage(bean);
            }
        });
        return convertView;
    }

    private void openMessage(MessageModel bean) {
        if (!bean.isRead()) {
            bean.setRead();
            if (!TextUtils.isEmpty(bean.getRowId())) {
                //上报已读
                ExPushManager.requestSetReadMsg(context, bean.getRowId());
            }
            notifyDataSetChanged();
        }
        if (!TextUtils.isEmpty(bean.getOrderId())) {
            Intent intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtra("orderId", bean.getOrderId());
            context.startActivity(intent);
        } else if (!TextUtils.isEmpty(bean.getLinkUrl())) {
            KeywordRedirect.gotoKeyword(context, bean.getLinkUrl(), false);
        }
    }

    class ViewHolder {
        ImageView ivRedPoint;
        TextView tvTitle;
        TextView tvTime;
        TextView tvContent;
    }
}
