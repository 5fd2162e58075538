/*
 * A RelativeLayout whose height follows its width at 750:360, unless the parent fixes the height.
 */
package com.quanetro.exchange.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 按宽高比决定高度的RelativeLayout, 默认宽高比为广告图的750:360
 */
public class ScaledRelativeLayout extends RelativeLayout {

	private int scaleWidth = 750;
	private int scaleHeight = 360;

	public ScaledRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// An exact height from the parent wins; otherwise the height follows the width.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && width > 0) {
			// Width 1080 gives 1080 * 360 / 750 = 518, truncated from 518.4, and is raised to the
			// minimum height if that is larger.
			int height = Math.max(width * scaleHeight / scaleWidth, getSuggestedMinimumHeight());
			// Passing the height as EXACTLY makes RelativeLayout take it as its own height and lay
			// out its children within it.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
