package com.quanetro.exchange.business.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 网页加载进度条: a horizontal ProgressBar (0-100) used in hd_webview.
 */
public class WebLoadingProgressBar extends ProgressBar {

    public WebLoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
