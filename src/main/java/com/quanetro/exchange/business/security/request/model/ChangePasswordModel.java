package com.quanetro.exchange.business.security.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

/**
 * Model 修改密码
 *
 */
public class ChangePasswordModel extends BaseModel {

}
