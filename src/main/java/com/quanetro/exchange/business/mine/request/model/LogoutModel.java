package com.quanetro.exchange.business.mine.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

/**
 * <p/>
 * 退出登录 model
 */
public class LogoutModel extends BaseModel {
}
