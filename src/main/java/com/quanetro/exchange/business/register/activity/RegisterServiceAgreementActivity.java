/*
 * Shows the registration user agreement in the shared web-view page: setPageLayoutId supplies the
 * common web-view layout, and getWebViewUrl fills webViewURL, which onCreate loads after finding
 * and initialising the view.
 */
package com.quanetro.exchange.business.register.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.common.base.webview.AbsWebViewActivity;
import com.quanetro.exchange.common.remote.WebviewUrl;

/**
 * 注册用户协议
 */
public class RegisterServiceAgreementActivity extends AbsWebViewActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getTitleBar().setTitle("用户协议");

        webView = (WebView) findViewById(R.id.webView_common);
        initWebViewActivity(webView);

        webView.loadUrl(webViewURL);
    }

    /**
     * Load failures are ignored; the page adds no error handling of its own.
     */
    @Override
    protected void webviewLoadFailed() {

    }

    @Override
    protected void getWebViewUrl() {
        webViewURL = WebviewUrl.REGISTER_SERVICE_AGREEMENT.getUrl();
    }

    @Override
    protected int setPageLayoutId() {
        return R.layout.common_webview_activity;
    }

}
