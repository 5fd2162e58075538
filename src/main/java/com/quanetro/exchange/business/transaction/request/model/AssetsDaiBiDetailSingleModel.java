/*
 * Read-only record of one change entry: its time, type, amount and reason, all kept as strings
 * with no parsing or checking here.
 */
package com.quanetro.exchange.business.transaction.request.model;

public class AssetsDaiBiDetailSingleModel {
    private String changeTime;
    private String changeType;
    private String changeAmount;
    private String changeReason;

    public String getChangeTime() {
        return changeTime;
    }

    public String getChangeType() {
        return changeType;
    }

    public String getChangeAmount() {
        return changeAmount;
    }

    public String getChangeReason() {
        return changeReason;
    }
}
