/*
 * Web view page titled 热门资讯 that loads the address passed in the intent extra "url" into the
 * common web view layout. The web view is set up with initWebViewActivity before any load. An
 * empty or missing address leaves the page blank, and webviewLoadFailed does nothing.
 */
package com.quanetro.exchange.business.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.common.base.webview.AbsWebViewActivity;

public class HomeInformationActivity extends AbsWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("热门资讯");
        Intent intent = getIntent();
        if (intent != null) {
            webViewURL = intent.getStringExtra("url");
        }
        webView = (WebView) findViewById(R.id.webView_common);
        initWebViewActivity(webView);
        if (!TextUtils.isEmpty(webViewURL)) {
            webView.loadUrl(webViewURL);
        }
    }
    @Override
    protected void getWebViewUrl() {
        // Resets the field to empty; the address loaded in onCreate comes from the intent, not
        // from here.
        webViewURL="";
    }

    @Override
    protected int setPageLayoutId() {
        return R.layout.common_webview_activity;
    }

    @Override
    protected void webviewLoadFailed() {

    }
}
