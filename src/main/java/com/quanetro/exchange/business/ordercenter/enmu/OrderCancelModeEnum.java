/*
 * Maps server cancel-mode codes to the labels shown to the user. getOrderCancelModeStr scans the
 * constants in declaration order and returns the first label whose code matches. A null or unknown
 * code gives an empty string.
 */
package com.quanetro.exchange.business.ordercenter.enmu;

import android.text.TextUtils;

public enum OrderCancelModeEnum {
    ORDER_CANCEL_MODE_1("1","用户手动撤单"),
    ORDER_CANCEL_MODE_2("2","逾期自动撤单"),
    ORDER_CANCEL_MODE_3("3","商家异常");

    private String responseCode;
    private String displayString;

    OrderCancelModeEnum(String responseCode,String displayString){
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
     * TextUtils.equals is null-safe, so a null mode matches no constant and the method returns "".
     */
    public static String getOrderCancelModeStr(String cancelMode){
        for(OrderCancelModeEnum status : values()){
            if(TextUtils.equals(cancelMode,status.getResponseCode())){
                return status.displayString;
            }
        }

        return "";
    }
}
