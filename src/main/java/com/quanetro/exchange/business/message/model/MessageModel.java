/*
 * Data holder for one message row from the list endpoint; after parsing, only the read state can
 * change.
 */
package com.quanetro.exchange.business.message.model;

public class MessageModel {



    private String msg;
    private boolean contentAvailable;
    private int badge;
    private String sound;
    private String title;
    private String builderId;
    /**
     * The list fragment uses this value as its paging cursor, sending it as startRow to fetch the
     * next page.
     */
    private String createTime;
    private int msgType;
    private String orderId;
    private String linkUrl;
    private String readState;
    private String rowId;

    public String getMsg() {
        return msg;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public int getBadge() {
        return badge;
    }

    public String getSound() {
        return sound;
    }

    public String getTitle() {
        return title;
    }

    public String getBuilderId() {
        return builderId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getReadState() {
        return readState;
    }

    /**
     * Only "1" counts as unread; "0", null or any other value counts as read.
     */
    public boolean isRead(){
        return !"1".equals(readState);
    }

    public void setRead(){
        // Writing "0" makes isRead return true locally; the server is not told here.
        this.readState = "0";
    }

    public String getRowId() {
        return rowId;
    }
}
