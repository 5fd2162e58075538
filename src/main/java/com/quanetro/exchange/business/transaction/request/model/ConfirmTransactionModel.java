/*
 * Response model that carries nothing but a string id, read through its getter.
 */
package com.quanetro.exchange.business.transaction.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

public class ConfirmTransactionModel extends BaseModel {
    private String id;

    public String getId() {
        return id;
    }
}
