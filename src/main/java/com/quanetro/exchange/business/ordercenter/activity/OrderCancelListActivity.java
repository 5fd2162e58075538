/*
 * Hosts a single order list in the llyt_orderCancelList container. The list is built with
 * OrderCenterActivity.ORDER_WAIT and the flag true. The fragment is kept in a field, and the
 * transaction replaces whatever the container held.
 */
package com.quanetro.exchange.business.ordercenter.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.ordercenter.fragment.OrderListFragment;
import com.quanetro.exchange.common.base.BaseActivity;

/**
 * Shows the list of orders that can still be cancelled.
 */
public class OrderCancelListActivity extends BaseActivity {


    OrderListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_cancel_list_activity);
        getTitleBar().setTitle("可撤销订单");
        FragmentTransaction transcation = getSupportFragmentManager().beginTransaction();
        // Uses the same status constant that OrderCenterActivity uses for its second tab, so both
        // screens ask the list for the same order state.
        fragment = OrderListFragment.newInstance(OrderCenterActivity.ORDER_WAIT, true);
        transcation.replace(R.id.llyt_orderCancelList, fragment);
        transcation.commit();
    }


}
