/*
 * Singleton that holds unread counts for trade, activity and system messages. update stores them
 * from a server model. While the user is logged out, each getter returns zero and hasNewMessage
 * returns false, but the stored counts are not cleared.
 */
package com.quanetro.exchange.business.message.manager;

import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.message.model.UnreadModel;

public enum RedPointManager {

    INSTANCE;

    private int tradeMsg;     //交易消息
    private int activityMsg;  //活动消息
    private int systemMsg;    //系统消息

    public int getTradeMsg() {
        return UserSession.INSTANCE.isLogin() ? tradeMsg : 0;
    }

    public int getActivityMsg() {
        return UserSession.INSTANCE.isLogin() ? activityMsg : 0;
    }

    public int getSystemMsg() {
        return UserSession.INSTANCE.isLogin() ? systemMsg : 0;
    }

    public void update(UnreadModel model){
        // A null model resets all three counts to zero.
        if (model == null){
            this.tradeMsg = 0;
            this.activityMsg = 0;
            this.systemMsg = 0;
        }else{
            this.tradeMsg = model.getTradeMsg();
            this.activityMsg = model.getActivityMsg();
            this.systemMsg = model.getSystemMsg();
        }
    }

    public boolean hasNewMessage(){
        // Logged in with counts 0, 2 and 0, the sum is 2, so the result is true.
        return UserSession.INSTANCE.isLogin() && (tradeMsg+activityMsg+systemMsg) > 0;
    }
}
