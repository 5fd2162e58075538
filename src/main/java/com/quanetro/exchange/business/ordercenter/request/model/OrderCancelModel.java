/*
 * Gives a distinct type to a response that carries only what BaseModel holds.
 */
package com.quanetro.exchange.business.ordercenter.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

public class OrderCancelModel extends BaseModel {

}
