/*
 * Shows the points-buy page: it only sets the purchase layout and the title, with no behaviour of
 * its own.
 */
package com.quanetro.exchange.business.transaction.activity;

import android.os.Bundle;

import com.quanetro.exchange.R;
import com.quanetro.exchange.common.base.BaseActivity;

public class PurchaseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_activity);
        getTitleBar().setTitle("积分买入");

    }
}
