package com.quanetro.exchange.business.home.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

/**
 * 个人信息. gender is "0"/"1"/"2", isPaymentPwdSeted "1" when a transaction password is set.
 */
public class PersonalInfoModel extends BaseModel {
    private String nickName;
    private String gender;
    private String avatar;
    private String isPaymentPwdSeted;

    public String getNickName() {
        return nickName;
    }

    public String getGender() {
        return gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIsPaymentPwdSeted() {
        return isPaymentPwdSeted;
    }
}
