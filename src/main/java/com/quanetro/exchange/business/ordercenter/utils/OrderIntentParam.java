/*
 * Holds the shared key name under which an order id is passed as a parameter.
 */
package com.quanetro.exchange.business.ordercenter.utils;

public class OrderIntentParam {
    public static final String PARAM_ORDER_ID = "orderId";
}
