/*
 * An ImageView whose height follows its width at a settable ratio, 1:1 by default.
 */
package com.quanetro.exchange.common.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * 按宽高比决定高度的ImageView
 */
public class ScaledImageView extends ImageView {

	private int scaleWidth = 1;
	private int scaleHeight = 1;

	public ScaledImageView(Context context) {
		super(context);
	}

	/**
	 * 设置宽高比, 例如 setScale(137, 100)
	 */
	public void setScale(int width, int height) {
		scaleWidth = width;
		scaleHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Without a usable width the ratio cannot apply, so normal ImageView measuring is used.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Integer math truncates: width 411 at 137:100 gives 411 * 100 / 137 = 300. setScale needs
		// a non-zero width part.
		setMeasuredDimension(width, width * scaleHeight / scaleWidth);
	}
}
