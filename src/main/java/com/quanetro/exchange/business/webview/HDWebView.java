/*
 * Compound view that inflates a layout holding a WebView and a loading progress bar, and sets up
 * the WebView with JavaScript, storage, zoom and density-based default zoom. Callers drive it by
 * passing in their own WebViewClient, loading URLs, and showing or hiding progress through
 * setNewProgress and setProgressInvisiable. Any download started in the page is passed to the
 * system as a view intent, and the hosting activity is then closed.
 */
package com.quanetro.exchange.business.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.quanetro.exchange.R;

/**
 * 带加载进度条的webview
 */
public class HDWebView extends LinearLayout {

    private WebView webView;
    private WebLoadingProgressBar progressBar;

    public HDWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HDWebView(Context context) {
        super(context);
        init(context);
    }

    public WebView getWebView(){
        return webView;
    }

    public void loadUrl(String url){
        webView.loadUrl(url);
    }

    /**
     * Every constructor ends here, so the inflated children and the WebView settings are in place
     * before a caller can use getWebView or loadUrl.
     */
    private void init(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.hd_webview, this);

        progressBar = (WebLoadingProgressBar) findViewById(R.id.web_loading_progress);
        webView = (WebView) findViewById(R.id.wv_data);
        webSetting(webView.getSettings());
        webView.setDownloadListener(new MyWebViewDownLoadListener());
    }

    public void setProgressInvisiable(){
        progressBar.setVisibility(GONE);
    }

    private void webSetting(WebSettings settings) {
        // 设置WebView属性，能够执行Javascript脚本
        settings.setJavaScriptEnabled(true);
        // With no cache, pages are fetched over the network on every load, even though app cache,
        // DOM storage and database storage are enabled below.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true); // 设置可以访问文件
        settings.setBuiltInZoomControls(true); // 设置支持缩放
        settings.setSupportZoom(true); // 设置支持缩放
        // 隐藏缩放按钮
        settings.setDisplayZoomControls(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // 设置渲染优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 按屏幕密度设置默认缩放
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int mDensity = dm.densityDpi;
        // High, extra-high and TV densities map to FAR, low density to CLOSE, and medium and every
        // other density to MEDIUM.
        if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放
        settings.setLoadWithOverviewMode(true);
    }

    public boolean canGoBack(){
        return webView.canGoBack();
    }

    public void goBack(){
        webView.goBack();
    }

    public void setWebViewClient(WebViewClient webViewClient){
        webView.setWebViewClient(webViewClient);
    }

    public void setNewProgress(int progress) {
        progressBar.setVisibility(VISIBLE);
        progressBar.setProgress(progress);
    }

    // 下载Listener
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // The download itself is not handled here; the URL goes to whatever app handles a view
            // intent for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The cast on the next line requires the view's context to be an Activity, which is
            // finished once the intent has been sent.
            getContext().startActivity(intent);
            ((Activity)getContext()).finish();
        }
    }

}
