/*
 * Holds one page of messages and a total count, as parsed from the message list response.
 */
package com.quanetro.exchange.business.message.model;

import java.util.List;

public class MessageListModel {

    private List<MessageModel> data;

    private int totalCount;

    public int getTotal_count() {
        return totalCount;
    }

    public List<MessageModel> getData() {
        return data;
    }
}
