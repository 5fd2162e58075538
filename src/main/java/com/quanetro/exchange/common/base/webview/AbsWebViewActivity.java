package com.quanetro.exchange.common.base.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanetro.exchange.common.base.BaseActivity;

/**
 * 加载网页的Activity父类
 * 子类在setPageLayoutId中给出布局, 在getWebViewUrl中给出webViewURL,
 * 在onCreate中找到webView并调用initWebViewActivity后加载
 */
public abstract class AbsWebViewActivity extends BaseActivity {

	protected WebView webView;
	protected String webViewURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(setPageLayoutId());
		// Subclasses read webViewURL right after super.onCreate, so it is filled here.
		getWebViewUrl();
	}

	/**
	 * 设置WebView: 支持JavaScript, 加载时显示loading, 失败时调用webviewLoadFailed
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void initWebViewActivity(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissLoading();
			}

			/**
			 * The request-based overload calls this one for main-frame errors only, so a failed
			 * image or script does not fail the page.
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				dismissLoading();
				webviewLoadFailed();
			}
		});
	}

	/**
	 * 网页加载失败
	 */
	protected abstract void webviewLoadFailed();

	/**
	 * 给webViewURL赋值, 在onCreate中调用
	 */
	protected abstract void getWebViewUrl();

	/**
	 * 页面布局, 其中含有WebView
	 */
	protected abstract int setPageLayoutId();
}
