/*
 * Adds an order identifier to the shared order fields for each entry of an order list.
 */
package com.quanetro.exchange.business.ordercenter.request.model;

public class OrderModel extends OrderBaseModel {
    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
