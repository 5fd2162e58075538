package com.quanetro.exchange.business.home.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

/**
 * 首页公告
 */
public class NoticeModel extends BaseModel {
    private String content;

    public String getContent() {
        return content;
    }
}
