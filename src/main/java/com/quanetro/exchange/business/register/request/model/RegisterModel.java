/*
 * Data part of the register response, holding the token that the fast-registration screen returns.
 */
package com.quanetro.exchange.business.register.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

public class RegisterModel extends BaseModel {
    private String token;

    public String getToken() {
        return token;
    }

}
