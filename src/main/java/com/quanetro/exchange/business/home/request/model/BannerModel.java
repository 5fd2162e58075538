package com.quanetro.exchange.business.home.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

/**
 * 首页广告图: 图片地址和点击跳转地址
 */
public class BannerModel extends BaseModel {
    private String picUrl;
    private String linkUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
