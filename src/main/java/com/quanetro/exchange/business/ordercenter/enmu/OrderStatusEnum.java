/*
 * Maps server order-status codes to display labels. Codes 0 and 1 share one label, and the adapter
 * treats both of them as pending and cancellable. getOrderTypeStr scans the constants in order and
 * returns "" for a null or unknown code.
 */
package com.quanetro.exchange.business.ordercenter.enmu;

import android.text.TextUtils;

public enum  OrderStatusEnum {
    ORDER_STATUS_0("0","待成交"),
    ORDER_STATUS_1("1","待成交"),
    ORDER_STATUS_2("2","全部成交"),
    ORDER_STATUS_3("3","全部撤单"),
    ORDER_STATUS_4("4","部分成交");

    private String responseCode;
    private String displayString;

    OrderStatusEnum(String responseCode,String displayString){
        this.responseCode = responseCode;
        this.displayString = displayString;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getDisplayString(){
        return displayString;
    }


    /**
     * Gives the label, not the constant. Callers that compare statuses use getResponseCode on the
     * constants instead.
     */
    public static String getOrderTypeStr(String orderStatus){
        for(OrderStatusEnum status : values()){
            if(TextUtils.equals(orderStatus,status.getResponseCode())){
                return status.displayString;
            }
        }

        return "";
    }
}
