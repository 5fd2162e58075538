package com.quanetro.exchange.business.security.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

/**
 * Model 校验登录密码是否正确
 *
 */
public class CheckPasswordModel extends BaseModel {

}
