/*
 * Shows the about page in a web view, using the shared AbsWebViewActivity setup and the common web
 * view layout, with the URL taken from WebviewUrl.ABOUT.
 */
package com.quanetro.exchange.business.mine.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.common.base.webview.AbsWebViewActivity;
import com.quanetro.exchange.common.remote.WebviewUrl;

public class AboutActivity extends AbsWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("关于");

        webView = (WebView) findViewById(R.id.webView_common);
        initWebViewActivity(webView);
        // Loads whatever webViewURL holds at this point; this class assigns it in getWebViewUrl.
        webView.loadUrl(webViewURL);
    }

    @Override
    protected void getWebViewUrl() {
        webViewURL = WebviewUrl.ABOUT.getUrl();
    }

    @Override
    protected int setPageLayoutId() {
        return R.layout.common_webview_activity;
    }

    @Override
    protected void webviewLoadFailed() {

    }
}
