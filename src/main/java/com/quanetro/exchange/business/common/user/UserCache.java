/*
 * Lazily created singleton over a preference store named "user" that keeps the signed-in user's
 * token, phone number, nickname, gender, avatar and payment-password flag. Each value is written
 * with saveEncryptString and read with getEncryptString, so a missing key reads back as an empty
 * string. Each remove method deletes its own key.
 */
package com.quanetro.exchange.business.common.user;

import com.quanetro.exchange.common.cache.BaseSharedPreference;

public class UserCache extends BaseSharedPreference {
    public static final String ISPAYMENTPWDSETED_NO = "0";
    public static final String ISPAYMENTPWDSETED_YES = "1";
    /**
     * Gender codes use the same strings that UserSession.getUserGenderString compares against: "1"
     * and "2" give a label, and "0" gives an empty one.
     */
    public static final String GENDER_UNKNOW = "0";
    public static final String GENDER_MALE = "1";
    public static final String GENDER_FEMALE = "2";

    private static UserCache instance = null;

    /**
     * Private, so instances come only from getInstance, which always uses the store name "user".
     */
    private UserCache(String spName) {
        super(spName);
    }

    public static UserCache getInstance() {
        // The first call creates the instance; later calls return that same object.
        if (instance == null) {
            instance = new UserCache("user");
        }
        return instance;
    }

    public void saveToken(String token) {
        saveEncryptString("token", token);
    }

    public String getToken() {
        return getEncryptString("token", "");
    }

    public void removeToken() {
        removeByKey("token");
    }

    public void savePhoneNumebr(String phoneNumber) {
        saveEncryptString("phoneNumber", phoneNumber);
    }

    public String getPhoneNumebr() {
        return getEncryptString("phoneNumber", "");
    }

    public void removePhoneNumebr() {
        removeByKey("phoneNumber");
    }

    public void saveNickName(String nickName) {
        saveEncryptString("nickName", nickName);
    }

    public String getNickName() {
        return getEncryptString("nickName", "");
    }

    public void removeNickName() {
        removeByKey("nickName");
    }

    public void saveGender(String gender) {
        saveEncryptString("gender", gender);
    }

    public String getGender() {
        return getEncryptString("gender", "");
    }

    public void removeGender() {
        removeByKey("gender");
    }

    public void saveAvatar(String avatar) {
        saveEncryptString("avatar", avatar);
    }

    public String getAvatar() {
        return getEncryptString("avatar", "");
    }

    public void removeAvatar() {
        removeByKey("avatar");
    }

    public void saveIsPaymentPwdSeted(String isPaymentPwdSeted) {

        saveEncryptString("isPaymentPwdSeted", isPaymentPwdSeted);
    }

    public String getIsPaymentPwdSeted() {
        return getEncryptString("isPaymentPwdSeted", "");
    }

    public void removeIsPaymentPwdSeted() {
        removeByKey("isPaymentPwdSeted");
    }
}
