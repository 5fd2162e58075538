package com.quanetro.exchange.business.transaction.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.common.util.ScreenUtil;

/**
 * Header of the merchant list while no member account is bound; binding is done from the rows
 * below it.
 */
public class SelectMerchantNoBindView extends LinearLayout {

    public SelectMerchantNoBindView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.C14);
        int padding = ScreenUtil.dipToPixel(15);
        setPadding(padding, padding, padding, padding);

        TextView tvHint = new TextView(context);
        tvHint.setText("您还没有绑定商家会员账号,请先在下方选择积分进行绑定");
        tvHint.setTextSize(14);
        tvHint.setTextColor(getResources().getColor(R.color.C7));
        tvHint.setGravity(Gravity.CENTER);
        addView(tvHint, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
