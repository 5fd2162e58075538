package com.quanetro.exchange.business.mine.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.common.base.webview.AbsWebViewActivity;
import com.quanetro.exchange.common.remote.WebviewUrl;

public class HelpCenterActivity extends AbsWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("帮助中心");

        webView = (WebView) findViewById(R.id.webView_common);
        initWebViewActivity(webView);
        // getWebViewUrl() only assigns webViewURL. It must have run before this point, or the page
        // loads whatever the field held.
        webView.loadUrl(webViewURL);
    }

    @Override
    protected void getWebViewUrl() {
        webViewURL = WebviewUrl.HELP_CENTER.getUrl();
    }

    @Override
    protected int setPageLayoutId() {
        return R.layout.common_webview_activity;
    }

    @Override
    protected void webviewLoadFailed() {
    }
}
