/*
 * Holds one asset balance as two strings, available and reserved, plus the asset's descriptive
 * info, all exposed through read-only getters with no setters.
 */
package com.quanetro.exchange.business.home.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

public class AssetsCommonModel extends BaseModel{

    private String availableBalance;
    private String reservedBalance;
    private AssetsMerchantInfoModel asset;

    public String getAvailableBalance() {
        return availableBalance;
    }

    public String getReservedBalance() {
        return reservedBalance;
    }


    public AssetsMerchantInfoModel getAsset() {
        return asset;
    }
}
