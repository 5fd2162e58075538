/*
 * Response model pairing a string total count with a list of AssetsMerchantInfoModel entries, the
 * element type that UnBindMerchantListAdapter renders. That adapter shows its placeholder row when
 * given a null or empty list.
 */
package com.quanetro.exchange.business.transaction.request.model;

import com.quanetro.exchange.business.home.request.model.AssetsMerchantInfoModel;
import com.quanetro.exchange.common.remote.model.BaseModel;

import java.util.List;

public class UnBindMerchantListModel extends BaseModel{
    private String total_count;
    private List<AssetsMerchantInfoModel> data;

    public String getTotal_count() {
        return total_count;
    }

    public List<AssetsMerchantInfoModel> getData() {
        return data;
    }
}
