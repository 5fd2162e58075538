/*
 * Wraps the view a subclass returns from getContentView in a new FrameLayout, with a full-size
 * LoadingView stacked on top. The loading view starts hidden and is toggled by showLoading and
 * dismissLoading. Both exist only after onCreateView has run, which builds a fresh container and
 * loading view on each call.
 */
package com.quanetro.exchange.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quanetro.exchange.common.util.ScreenUtil;
import com.quanetro.exchange.common.widget.loading.LoadingView;

public abstract class BaseFragment extends Fragment {

	private FrameLayout rootContainer = null;
	private LoadingView loadingView;	
	/**
	 * 构造函数
	 */
	public BaseFragment() {
		super();
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		rootContainer = new FrameLayout(getActivity());
		View contentView = getContentView(inflater, container, savedInstanceState);
		
		LinearLayout.LayoutParams contentViewParams = new LinearLayout.LayoutParams(
															LinearLayout.LayoutParams.MATCH_PARENT, 
															LinearLayout.LayoutParams.MATCH_PARENT); 
		// Added first, so the loading view added later draws above it.
		rootContainer.addView(contentView, contentViewParams);
		loadingView = new LoadingView(getContext());
		// The value passed is -50 dp converted to pixels.
		loadingView.setOffsetY(ScreenUtil.dipToPixel(-50));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		rootContainer.addView(loadingView, lp);
		// Hidden until showLoading is called.
		loadingView.setVisibility(View.GONE);
		return rootContainer;
	}
	
	/**
	 * Returns false unless a subclass overrides it.
	 */
	protected boolean onBackPressed() {
		return false;
	}
	
	// 返回页面视图
	protected abstract View getContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);


	/**
	 * loadingView is created in onCreateView, so this needs the view to exist.
	 */
	public void showLoading() {

		loadingView.show();
	}

	public void dismissLoading() {
		loadingView.hide();
	}

}
