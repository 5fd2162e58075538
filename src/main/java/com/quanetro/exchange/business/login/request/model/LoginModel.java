package com.quanetro.exchange.business.login.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

/**
 * Response data of the login request: the session token.
 */
public class LoginModel extends BaseModel {
    private String token;

    public String getToken() {
        return token;
    }
}
