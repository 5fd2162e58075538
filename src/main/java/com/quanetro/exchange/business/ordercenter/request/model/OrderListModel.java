/*
 * Wraps one page of order results: a total count kept as a string and the list of OrderModel
 * entries, read through getTotal_count and getData.
 */
package com.quanetro.exchange.business.ordercenter.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

import java.util.List;

public class OrderListModel extends BaseModel {
    private String totalCount;
    private List<OrderModel> data;

    public String getTotal_count() {
        return totalCount;
    }

    public List<OrderModel> getData() {
        return data;
    }
}
