package com.quanetro.exchange.business.login.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

/**
 * 获取短信验证码 model; the reply carries no fields the app reads.
 */
public class VerifyCodeModel extends BaseModel {
}
