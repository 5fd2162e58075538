/*
 * Compound title bar that inflates common_title_bar directly into itself. It exposes a back
 * button, a title text, a single right-side custom view slot, and a container row to which extra
 * buttons are appended. Both constructors run init, so every view field is set before any method
 * is called. BaseActivity wires the back button to its onTitleBarBackPressed hook.
 */
package com.quanetro.exchange.common.base.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;

public class TitleBar extends LinearLayout {
	private LinearLayout llytContainer;
	private TitleImageButton tibBack;
	private TextView tvTitle;
	private RelativeLayout rlylCustomViewContaner;
	
	public TitleBar(Context context) {
		super(context);
		init(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		// Inflating with this as the root attaches the layout's children directly to TitleBar.
		LayoutInflater.from(context).inflate(R.layout.common_title_bar, this);
		llytContainer = (LinearLayout) this.findViewById(R.id.llyt_container);
		tibBack = (TitleImageButton) this.findViewById(R.id.tib_back);
		// Sets the default back icon, which callers can change through getBackButton.
		tibBack.setResId(R.drawable.common_btn_back);
		tvTitle = (TextView) this.findViewById(R.id.tv_title);
		rlylCustomViewContaner = (RelativeLayout) this.findViewById(R.id.rlyt_custom_view_container);
	}

	// 设置标题文字
	public void setTitle(int resId) {
		// The title setters do nothing when tv_title is absent, and getTitle then returns null.
		if (tvTitle != null) {
			tvTitle.setText(resId);
		}
	}
	
	// 设置标题文字
	public void setTitle(String title) {
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	// 设置标题文字
	public void setTitle(CharSequence title) {
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	// 获取标题文字
	public CharSequence getTitle() {
		return tvTitle != null ? tvTitle.getText() : null;
	}

	public void setBackButtonClickListener(OnClickListener listener) {
		tibBack.setOnClickListener(listener);
	}

	public void addRightCustomView(View view, RelativeLayout.LayoutParams lp) {
		// The cast needs the slot's parent to be a LinearLayout. Setting weight 0 stops the slot
		// from taking leftover width, so it sizes to its own content.
		LinearLayout.LayoutParams lpContianer = (LinearLayout.LayoutParams) rlylCustomViewContaner.getLayoutParams();
		lpContianer.weight = 0;
		rlylCustomViewContaner.setLayoutParams(lpContianer);
		// The slot holds one view at a time; each call replaces the previous custom view.
		rlylCustomViewContaner.removeAllViews();
		rlylCustomViewContaner.addView(view, lp);
	}

	public TitleImageButton addRightImageButton(int imageResId) {
		TitleImageButton tibtn = new TitleImageButton(getContext());
		tibtn.setResId(imageResId);
		// Appended after the container's existing children, so buttons appear in the order they
		// are added.
		llytContainer.addView(tibtn);
		return tibtn;
	}

	public TitleButton addRightButton(int textResId) {
		TitleButton tbtn = new TitleButton(getContext());
		tbtn.setText(textResId);
		llytContainer.addView(tbtn);
		return tbtn;
	}

	public TitleButton addRightButton(String text) {
		TitleButton tbtn = new TitleButton(getContext());
		tbtn.setText(text);
		llytContainer.addView(tbtn);
		return tbtn;
	}

	public TitleImageButton getBackButton() {
		return tibBack;
	}
}
