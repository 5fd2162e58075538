package com.quanetro.exchange.business.security.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

/**
 * Model 校验验证码
 *
 */
public class CheckPhoneNumberModel extends BaseModel {

}
