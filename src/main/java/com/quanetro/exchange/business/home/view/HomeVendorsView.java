/*
 * Builds, in code, a vertical block with a title line followed by a grid of banner images, two per
 * row. setData clears earlier children, adds the title, then walks the list, opening a new
 * horizontal row at each even index and adding one weighted image cell per item. An odd count is
 * padded with one empty cell of the same 137:100 shape, so the last image keeps half the width
 * instead of stretching across the row.
 */
package com.quanetro.exchange.business.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.request.model.BannerModel;
import com.quanetro.exchange.common.util.ScreenUtil;
import com.quanetro.exchange.common.widget.ScaledImageView;

import java.util.List;

public class HomeVendorsView extends LinearLayout {
    public HomeVendorsView(Context context) {
        super(context);
        init(context);
    }

    public HomeVendorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.C14);
        // 10 dp is converted to pixels; top padding is zero, so the 40 dp title row sits at the
        // top edge.
        int padding = ScreenUtil.dipToPixel(10);
        setPadding(padding, 0, padding, padding);
    }

    public void setData(List<BannerModel> list) {
        // Clearing first makes setData repeatable: each call rebuilds the whole block instead of
        // appending to it.
        removeAllViews();
        //block title
        TextView description = new TextView(getContext());
        description.setText("积分优惠活动");
        description.setTextSize(14);
        description.setTextColor(getResources().getColor(R.color.C7));
        description.setGravity(Gravity.CENTER_VERTICAL);
        ViewGroup.LayoutParams lpDescription = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dipToPixel(40));
        this.addView(description, lpDescription);

        // The title is added before this check, so a null or empty list leaves only the title.
        if (list == null || list.size() == 0) {
            return;
        }

        LinearLayout layout = new LinearLayout(getContext());
        for (int i = 0; i < list.size(); i++) {
            // Even indices open a new row, so items 0 and 1 share the first row, 2 and 3 the
            // second, and so on.
            if (i % 2 == 0) {
                layout = new LinearLayout(getContext());
                LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.addView(layout, lp);
                this.addHorizontalDivider(this);
            }
            addItem(layout, list.get(i));
            // An odd index is the second cell of its row, after which the vertical divider hook
            // runs on that row.
            if (i % 2 != 0) {
                addVerticalDivider(layout);
            }
        }
        int fillSize = list.size() % 2;
        // Counts the cells the last row lacks: 5 items gives 5 % 2 = 1, then (2 - 1) % 2 = 1 empty
        // cell; 4 items gives 0, then (2 - 0) % 2 = 0, so no padding.
        fillSize = (2 - fillSize) % 2;
        if (fillSize > 0) {
            for (int i = 0; i < fillSize; i++) {
                addEmpteyItem(layout);
            }
        }
    }

    /**
     * Zero width with weight 1 makes the cells in a row split its width equally.
     */
    public void addItem(LinearLayout layout, BannerModel model) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        SimpleDraweeView ivImage = new SimpleDraweeView(getContext());
        int padding = ScreenUtil.dipToPixel(2);
        ivImage.setPadding(padding, padding, padding, padding);

        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(R.drawable.default_big, ScalingUtils.ScaleType.FIT_XY).build();
        ivImage.setHierarchy(hierarchy);
        ivImage.setImageURI(model.getPicUrl());
        // Width over height is 1.37, matching the 137 by 100 scale of the empty cell, so filled
        // and empty cells in one row share a height.
        ivImage.setAspectRatio((137f / 100f));
        ivImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        layout.addView(ivImage, lp);
    }

    public void addEmpteyItem(LinearLayout layout) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        ScaledImageView ivImage = new ScaledImageView(getContext());
        ivImage.setScale(137, 100);
        layout.addView(ivImage, lp);
    }

    public void addHorizontalDivider(LinearLayout parent) {
    }

    public void addVerticalDivider(LinearLayout parent) {
    }
}
