/*
 * Describes one asset with codes, names, unit, accuracy, symbol, token coin, bound flag and
 * increase number, all kept as strings behind read-only getters; it is Serializable so it can
 * travel through Java serialization.
 */
package com.quanetro.exchange.business.home.request.model;

import java.io.Serializable;

public class AssetsMerchantInfoModel implements Serializable {

    private String exCode;

    private String englishName;

    private String chineseName;

    private String unit;

    private String accuracy;

    private String symbol;

    private String tokenCoin;

    /**
     * Kept as a string rather than a boolean, so callers compare its text value.
     */
    private String isBound; //是否绑定

    private String increaseNum;

    public String getExCode() {
        return exCode;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getChineseName() {
        return chineseName;
    }

    public String getUnit() {
        return unit;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTokenCoin() {
        return tokenCoin;
    }

    public String getIsBound() {
        return isBound;
    }

    public String getIncreaseNum() {
        return increaseNum;
    }
}
