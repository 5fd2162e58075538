/*
 * Response model holding a string total count and a list of AssetsDaiBiDetailSingleModel entries.
 * It offers getters only, and no code here assigns the fields.
 */
package com.quanetro.exchange.business.transaction.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

import java.util.List;

public class AssetsDaiBiDetailModel extends BaseModel {
    private String total_count;
    private List<AssetsDaiBiDetailSingleModel> data;

    public String getTotal_count() {
        return total_count;
    }

    public List<AssetsDaiBiDetailSingleModel> getData() {
        return data;
    }
}
