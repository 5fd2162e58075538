/*
 * Request model holding a single token, exposed read-only through getToken with no setter.
 */
package com.quanetro.exchange.business.security.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

/**
 * Model 重置登录密码
 *
 */
public class ResetLoginPasswordModel extends BaseModel {
    private String token;

    public String getToken() {
        return token;
    }
}
