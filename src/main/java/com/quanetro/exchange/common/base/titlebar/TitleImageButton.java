/*
 * FrameLayout that inflates common_title_image_button and shows an image through its single
 * ImageView. TitleBar uses it for the back button and for added image buttons. All three
 * constructors call init, so ivImage is set before setResId runs.
 */
package com.quanetro.exchange.common.base.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quanetro.exchange.R;

public class TitleImageButton extends FrameLayout {
	private ImageView ivImage;

	public TitleImageButton(Context context) {
		super(context);
		init(context);
	}

	public TitleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TitleImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.common_title_image_button, this);
		ivImage = (ImageView) this.findViewById(R.id.iv_image);
	}

	// 设置图片
	public void setResId(int resId) {
		ivImage.setImageResource(resId);
	}
}
