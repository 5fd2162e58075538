/*
 * Inflates a layout into this centred RelativeLayout and forwards show and hide to the
 * LoadingIndicatorView found in it, while tracking whether the display is modal. The modal mode
 * attaches a do-nothing click listener so taps on the overlay are consumed; hide clears the
 * listener and the flag at once, with no delay.
 */
package com.quanetro.exchange.common.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.quanetro.exchange.R;

/**
 * 自定义的Loading View
 * 
 */
public class LoadingViewBak extends RelativeLayout {

	private LoadingIndicatorView loadingIndicatorView;
	private boolean isModalShow = false;
	
	private OnClickListener onClickListener;
	
	public LoadingViewBak(Context context) {
		this(context, null);
	}
	
	public LoadingViewBak(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		setGravity(Gravity.CENTER);
		LayoutInflater.from(getContext()).inflate(R.layout.common_loading_view, this);
		// The inflated layout must contain a LoadingIndicatorView with this id, because show and
		// hide call it without a null check.
		loadingIndicatorView = (LoadingIndicatorView)findViewById(R.id.loading_indicator);
		onClickListener = new OnClickListener() { // 模态显示下点击调用
			
			@Override
			public void onClick(View v) {
			}
		};
	}

	/**
	 * 显示进度条
	 */
	public void show() {
		setVisibility(View.VISIBLE);
		isModalShow = false;
		// Clickable is reset because setting even a null listener makes the view clickable.
		setOnClickListener(null);
		setClickable(false);
		loadingIndicatorView.show();
	}
	
	public void showModal() {
		setVisibility(View.VISIBLE);
		isModalShow = true;
		setOnClickListener(onClickListener);
		loadingIndicatorView.setVisibility(View.VISIBLE);
		loadingIndicatorView.show();
	}

	/**
	 * 隐藏进度条
	 */
	public void hide() {
		isModalShow = false;
		setOnClickListener(null);
		setVisibility(View.GONE);
		loadingIndicatorView.hide();
	}

	public boolean isModalShowing() {
		return isModalShow;
	}

}
