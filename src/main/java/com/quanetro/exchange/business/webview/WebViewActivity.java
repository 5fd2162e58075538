/*
 * Screen that shows a web page inside HDWebView, configured by the query parameters of a
 * "REDIRECT_URL" intent extra: target page, title, whether login is required, and whether to hide
 * the title bar. Link clicks are first offered to the tel: handler and to KeywordRedirect, and
 * only URLs they don't take are loaded and remembered. When login is required and there is no
 * session, the page waits for LoginActivity's result. An Authorization cookie holding the session
 * token is then set on the server host's domain before loading the remembered URL. Back presses
 * walk the page history before closing the screen.
 */
package com.quanetro.exchange.business.webview;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanetro.exchange.AppConstants;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.login.activity.LoginActivity;
import com.quanetro.exchange.common.base.BaseActivity;
import com.quanetro.exchange.common.redirect.KeywordRedirect;
import com.quanetro.exchange.common.remote.ServerUrl;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本地化WebViewActivity,拦截关键字跳转
 */
public class WebViewActivity extends BaseActivity {
    private HDWebView hdWebView;
    private String currentUrl;
    private boolean hideAppHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_activity_web_view);
        initWebView();
        isSupportSwipeOut(false);
    }

    /**
     * 初始化WebView
     */
    @SuppressWarnings("deprecation")
    private void initWebView() {
        String url = getIntent().getStringExtra("REDIRECT_URL");
        Map<String, String> maps = KeywordRedirect.getQueryParametersMap(url);
        String pageUrl = maps.get("url");
        boolean isExScheme = KeywordRedirect.isExScheme(url);
        // The "url" parameter wins; without it, a non-ex-scheme redirect is treated as the page
        // address itself, while an ex-scheme one leaves no page URL.
        if (!isExScheme && TextUtils.isEmpty(pageUrl)) {
            pageUrl = url;
        }

        // Only the exact string "true" turns these flags on; a missing or any other value counts
        // as false.
        boolean needLogin = "true".equals(maps.get("needLogin"));
        // Set before the first setTitle call, because setTitle reads it to decide whether the
        // title bar is shown at all.
        hideAppHeader = "true".equals(maps.get("hideAppHeader"));
        String title = maps.get("title");
        setTitle(title);

        hdWebView = (HDWebView) findViewById(R.id.hd_webview);
        hdWebView.getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    hdWebView.setProgressInvisiable();
                } else {
                    hdWebView.setNewProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
        });

        hdWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs taken by shouldOverride are not recorded, so currentUrl always holds the
                // last page the WebView itself went on to load.
                boolean override = shouldOverride(view, url);
                if (!override) {
                    if (!TextUtils.isEmpty(url)) {
                        currentUrl = url;
                    }
                }
                return override;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hdWebView.setProgressInvisiable();
            }

            // Cancelling means a page with a certificate error is not loaded.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        // Stored before the login check, so onActivityResult can load the starting page once login
        // succeeds.
        currentUrl = pageUrl;
        if (needLogin && !UserSession.INSTANCE.isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, AppConstants.REQUEST_CODE_LOGIN);
        } else {
            addCookies(getDomain(ServerUrl.getHost()), UserSession.INSTANCE.getToken());
            hdWebView.loadUrl(pageUrl);
        }
    }

    private void setTitle(String title) {
        if (!hideAppHeader) {
            getTitleBar().setVisibility(View.VISIBLE);
            getTitleBar().setTitle(title);
        } else {
            getTitleBar().setVisibility(View.GONE);
        }
    }

    /**
     * 拦截跳转链接,tel打电话
     *
     * @param view
     * @param url
     * @return 是否已拦截
     */
    protected boolean shouldOverride(WebView view, String url) {
        // A tel: link opens the dialer with the number; if starting it throws, the URL goes on to
        // KeywordRedirect instead.
        if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            } catch (Exception e) {
            }
        }
        // Whatever KeywordRedirect returns decides whether the WebView loads the URL itself.
        return KeywordRedirect.gotoKeyword(this, url, true);
    }

    public String getDomain(String url) {
        // Finds the first run of word characters joined by dots, so a host with scheme, port and
        // path gives just the dotted host name. If nothing matches, the input is returned
        // unchanged.
        Pattern p = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");
        Matcher matcher = p.matcher(url);
        if (matcher.find()) {
            return matcher.group();
        }
        return url;
    }

    private void addCookies(String domain, String token) {
        // createInstance has to run before CookieSyncManager.getInstance below, which fails if no
        // instance exists; sync then flushes the new cookie.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // A null token still sets the cookie, with an empty value.
        cookieManager.setCookie(domain, "Authorization=" + (token == null ? "" : token));
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the cookie is refreshed with the new token and the remembered page is loaded;
        // success without a session closes the screen. A cancelled login steps back in the page
        // history, or closes the screen when there is none.
        if ((AppConstants.REQUEST_CODE_LOGIN == requestCode)) {
            if (resultCode == RESULT_OK) {
                if (!UserSession.INSTANCE.isLogin()) {
                    finish();
                } else {
                    addCookies(getDomain(ServerUrl.getHost()), UserSession.INSTANCE.getToken());
                    hdWebView.loadUrl(currentUrl);
                }
            } else {
                if (hdWebView != null && hdWebView.canGoBack()) {
                    hdWebView.goBack();
                } else {
                    finish();
                }
            }
        }
    }


    /**
     * 回退网页
     *
     * @return 是否已回退
     */
    private boolean goBack() {
        if (hdWebView.canGoBack()) {
            hdWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back behaviour, which closes the activity, runs only when the page has no
        // history left.
        if (!goBack()) {
            super.onBackPressed();
        }
    }
}
