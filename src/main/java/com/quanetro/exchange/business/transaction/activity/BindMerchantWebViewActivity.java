/*
 * Lets the user authorize binding their account to a merchant in a web page, then records the
 * binding on the server. onCreate first checks the session's transaction-password flag, and when
 * it is not set it opens the set-password screen and finishes. It then reads the merchant code,
 * installs a WebViewClient and loads the authorization page with a back URL and that code
 * appended. shouldOverrideUrlLoading inspects each navigation: a URL on the back URL's path and
 * origin supplies a uid, which requestBindMerchant posts together with merchantExCode. A
 * successful reply ends the page with RESULT_OK.
 */
package com.quanetro.exchange.business.transaction.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserCache;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.security.activity.SetTransactionPasswordActivity;
import com.quanetro.exchange.business.security.utils.SecurityIntentParam;
import com.quanetro.exchange.business.transaction.request.model.BindMerchantListModel;
import com.quanetro.exchange.common.base.webview.AbsWebViewActivity;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestHelper;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.WebviewUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.util.LogsPrinter;
import com.quanetro.exchange.common.util.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 商家会员account bind
 */
public class BindMerchantWebViewActivity extends AbsWebViewActivity {
    /**
     * Set from the "exCode" extra in onCreate and read later by requestBindMerchant.
     * getStringExtra can leave it null, and the TextUtils.isEmpty check before loading treats null
     * like empty.
     */
    private String merchantExCode = "";

    @Override
    protected int setPageLayoutId() {
        return R.layout.common_webview_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("授权绑定");

        // TextUtils.equals tolerates a null flag, so a session that never stored the flag counts
        // as having no transaction password.
        boolean haveTransactionPassword = TextUtils.equals(UserSession.INSTANCE.getUserIsPaymentPwdSeted(), UserCache.ISPAYMENTPWDSETED_YES);
        if (!haveTransactionPassword) {
            Intent setTPIntent = new Intent(BindMerchantWebViewActivity.this, SetTransactionPasswordActivity.class);
            setTPIntent.putExtra("SMSVCode", "");
            setTPIntent.putExtra("showPrompt", true);
            setTPIntent.putExtra("pageStatus", SetTransactionPasswordActivity.PAGE_STATUS_NEW_PWD);
            setTPIntent.putExtra("actionType", SetTransactionPasswordActivity.ACTION_TYPE_SET_PWD);
            setTPIntent.putExtra("oldPassword", "");
            setTPIntent.putExtra("newPassword", "");
            setTPIntent.putExtra("confirmPassword", "");
            startActivityForResult(setTPIntent, SecurityIntentParam.ACTIVITY_RESULT_CODE_SET_TRANSACTION_PASSWORD);
            // finish only schedules the close, so the rest of onCreate still runs and the web view
            // is still set up and loaded.
            finish();
        }

        Intent intent = getIntent();
        if (intent != null) {
            merchantExCode = intent.getStringExtra("exCode");
        }

        webView = (WebView) findViewById(R.id.webView_common);
        initWebViewActivity(webView);
        // setWebViewClient replaces any client the web view had, so this client's loading and
        // back-URL handling applies to every page loaded here.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each page start shows loading in onPageStarted and this hides it; the view is
                // made visible again on every finished page.
                dismissLoading();
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogsPrinter.e("shouldOverrideUrlLoading: " + url);
                // The case-insensitive substring test on the back path comes first. The origin
                // test then rejects URLs that merely contain that path under another scheme, host
                // or port, so a uid is taken only from the expected origin.
                if (url.toLowerCase().contains(WebviewUrl.AUTHORIZATION_BACK_URL.getSubUrl().toLowerCase())
                        && isAuthorizationBackOrigin(Uri.parse(url))) {
                    Uri uri = Uri.parse(url);
                    String ssoUid = uri.getQueryParameter("uid");
                    // A missing or empty uid query parameter sends nothing. Each matching
                    // navigation that has a uid sends its own bind request, so a repeated redirect
                    // repeats the request.
                    if (!TextUtils.isEmpty(ssoUid)) {
                        requestBindMerchant(ssoUid);
                    }
                }
                // Returning the default result lets the web view load the URL itself, the back URL
                // included; the interception here only reads the URL.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webView.requestFocus();

                // Loading stays shown until onPageFinished or one of the error callbacks dismisses
                // it.
                showLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Both error overloads dismiss loading, so a failed load does not leave the
                // indicator showing.
                dismissLoading();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                dismissLoading();
                super.onReceivedError(view, request, error);
            }
        });

        // Without a merchant code there is nothing to authorize, so only a toast is shown, no page
        // is loaded and loading is never started.
        if (!TextUtils.isEmpty(merchantExCode)) {
            // No separator is inserted before backUrl, so webViewURL, as set by getWebViewUrl,
            // must already end where a query parameter can start. excode carries the same value
            // that requestBindMerchant later sends as exCode.
            webViewURL += "backUrl=" + WebviewUrl.AUTHORIZATION_BACK_URL.getUrl() + "&excode=" + merchantExCode;
            webView.loadUrl(webViewURL);

        } else {
            ToastUtils.showToast(getApplicationContext(), "绑定地址异常");
        }
    }

    @Override
    protected void getWebViewUrl() {
        // Supplies the authorization page address that onCreate extends with backUrl and excode.
        webViewURL = WebviewUrl.AUTHORIZATION.getUrl();
    }

    @Override
    protected void webviewLoadFailed() {

    }

    /**
     * @description: whether the uri has the scheme, host and port of the authorization back url
     */
    private boolean isAuthorizationBackOrigin(Uri uri) {
        // The expected origin is parsed from the full back URL. A null scheme or host there makes
        // every URL fail the check.
        Uri expected = Uri.parse(WebviewUrl.AUTHORIZATION_BACK_URL.getUrl());
        String expectedScheme = expected.getScheme();
        String expectedHost = expected.getHost();
        // Scheme and host are compared case-insensitively and the port exactly. Uri.getPort gives
        // -1 when no port is written, so a URL that spells out :443 does not match a back URL that
        // omits its port, because 443 is not -1.
        return expectedScheme != null && expectedScheme.equalsIgnoreCase(uri.getScheme())
                && expectedHost != null && expectedHost.equalsIgnoreCase(uri.getHost())
                && expected.getPort() == uri.getPort();
    }

    /**
     * @description: request merchantAccount bind
     */
    private void requestBindMerchant(String ssoUid) {
        Map<String, String> requestData = new HashMap<>();
        requestData.put("exCode", merchantExCode);
        requestData.put("externalUid", ssoUid);
        // Called on the request map after both fields are in and before it is sent.
        RequestHelper.getRequestSign(requestData);
        RequestClient.request(this, ServerUrl.BIND_MERCHANT_ACTION.getUrl(), requestData,
                new HttpHandler<JsonModel<BindMerchantListModel>>() {
                    @Override
                    public void onSuccess(JsonModel<BindMerchantListModel> rsp) {
                        // isSuccess carries the server's verdict. An unsuccessful reply shows the
                        // server's info text and leaves the page open.
                        if (rsp.isSuccess()) {
                            bindSuccess();
                        } else {
                            ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
                        }
                    }

                    @Override
                    public void onFailure(HttpError errCode, String response) {

                    }
                }, new TypeToken<JsonModel<BindMerchantListModel>>() {
        }.getType(), RequestMethod.POST);
    }

    /**
     * @description: bind success
     */
    private void bindSuccess() {
        Toast.makeText(this, "积分绑定成功", Toast.LENGTH_LONG).show();
        // RESULT_OK tells the activity that started this one that the binding was made.
        setResult(RESULT_OK);
        finish();
    }

}
