package com.quanetro.exchange.business.security.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

/**
 * Model 设置交易密码
 *
 */
public class SetTransactionPasswordModel extends BaseModel{

}
