package com.quanetro.exchange.business.mine.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

/**
 * <p/>
 * 用户修改个人信息 model
 */
public class ChangePersonalInfoModel extends BaseModel {

}
