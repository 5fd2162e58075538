/*
 * Carries the unread message count for each category; RedPointManager.update copies these counts
 * into its singleton state.
 */
package com.quanetro.exchange.business.message.model;

public class UnreadModel {

    private int tradeMsg;     //交易消息
    private int activityMsg;  //活动消息
    private int systemMsg;    //系统消息


    public int getTradeMsg() {
        return tradeMsg;
    }

    public int getActivityMsg() {
        return activityMsg;
    }

    public int getSystemMsg() {
        return systemMsg;
    }
}
