/*
 * Holds one order's fields as strings read through getters, plus two constant codes for the buy
 * and sell sides. getOrderCancelAmount derives a count from two of those fields instead of reading
 * a stored one.
 */
package com.quanetro.exchange.business.ordercenter.request.model;

public class OrderBaseModel {
    /**
     * 委买
     */
    public static final String ORDER_TYPE_BUY = "0";
    /**
     * 委卖
     */
    public static final String ORDER_TYPE_SALE = "1";

    private String exCode;
    private String codeName;
    private String orderTime;
    private String orderSide;
    private String orderStatus;
    private String price;
    private String quantity;
    private String tradeSize;

    public String getExCode() {
        return exCode;
    }

    public String getCodeName() {
        return codeName;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getOrderSide() {
        return orderSide;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getTradeSize() {
        return tradeSize;
    }

    /**
     * Subtracts tradeSize from quantity as doubles and truncates toward zero. For example,
     * quantity "10.5" and tradeSize "3" give 7.5, returned as "7". If either value is null or not
     * a number, the exception is printed and "0" is returned.
     */
    public String getOrderCancelAmount() {
        int amount = 0;
        try {
            amount = (int) (Double.parseDouble(quantity) - Double.parseDouble(tradeSize));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(amount);
    }
}
