package com.quanetro.exchange.business.transaction.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

/**
 * The reply text of a failed order, read straight from the envelope's json when the normal parse
 * fails; only the message is kept.
 */
public class ConfirmTransactionErrorModel extends BaseModel {
    private String info;

    public String getInfo() {
        return info;
    }
}
