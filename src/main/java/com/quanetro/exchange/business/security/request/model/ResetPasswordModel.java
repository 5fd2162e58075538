package com.quanetro.exchange.business.security.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

/**
 * Model 重置密码
 *
 */
public class ResetPasswordModel extends BaseModel {

}
