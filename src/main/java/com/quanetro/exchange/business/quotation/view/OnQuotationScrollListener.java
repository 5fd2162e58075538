/*
 * Callback that reports a scrolled view with its horizontal and vertical offsets.
 */
package com.quanetro.exchange.business.quotation.view;

import android.view.View;

public interface OnQuotationScrollListener {
    void onScrollChange(View scrollView, int x, int y);
}
