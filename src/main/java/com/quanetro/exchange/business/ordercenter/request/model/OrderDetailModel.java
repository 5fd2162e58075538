/*
 * Extends the shared order fields with detail-only values: trade value, validity, average deal
 * price, last trade time and the last cancellation's amount, reason and time. All are strings read
 * through getters.
 */
package com.quanetro.exchange.business.ordercenter.request.model;

public class OrderDetailModel extends OrderBaseModel {
    private String tradeValue;
    private String orderValidity;
    private String orderDealAvgPrice;
    private String lastTradeTime;
    private String cancelAmount;
    private String lastCancelReason;
    private String lastCancelTime;

    public String getTradeValue() {
        return tradeValue;
    }

    public String getOrderValidity() {
        return orderValidity;
    }

    public String getOrderDealAvgPrice() {
        return orderDealAvgPrice;
    }

    public String getLastTradeTime() {
        return lastTradeTime;
    }

    /**
     * A stored value from the response, separate from the inherited getOrderCancelAmount, which
     * computes quantity minus tradeSize.
     */
    public String getCancelAmount() {
        return cancelAmount;
    }

    public String getLastCancelReason() {
        return lastCancelReason;
    }

    public String getLastCancelTime() {
        return lastCancelTime;
    }
}
