/*
 * Response model with a string total count and a list of AssetsCommonModel entries. It has getters
 * only, so either field stays null unless something outside this class sets it.
 */
package com.quanetro.exchange.business.transaction.request.model;

import com.quanetro.exchange.business.home.request.model.AssetsCommonModel;
import com.quanetro.exchange.common.remote.model.BaseModel;

import java.util.List;

public class BindMerchantListModel extends BaseModel{
    private String total_count;

    public String getTotal_count() {
        return total_count;
    }

    private List<AssetsCommonModel> data;

    public List<AssetsCommonModel> getData() {
        return data;
    }
}
