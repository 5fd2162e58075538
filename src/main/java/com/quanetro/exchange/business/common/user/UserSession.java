/*
 * Enum singleton that serves as the app's entry point for login state and the cached user profile.
 * The token is held in memory and filled from UserCache whenever it is empty, so isLogin and
 * getToken see a token saved in an earlier run. updateToken writes both the memory copy and the
 * cache. The profile and phone getters and setters pass straight to UserCache. logout clears the
 * token, the phone number and the profile fields together.
 */
package com.quanetro.exchange.business.common.user;

import android.text.TextUtils;

import com.quanetro.exchange.business.home.request.model.PersonalInfoModel;

public enum UserSession {
    INSTANCE;

    private String token;

    public boolean isLogin() {
        // An empty in-memory token triggers a reload from the cache. Login means the token is
        // non-empty after that reload, so an empty stored token gives false.
        if (TextUtils.isEmpty(token)) {
            token = UserCache.getInstance().getToken();
        }
        return !TextUtils.isEmpty(token);
    }

    public void logout() {
        // The memory copy is cleared first, because the next isLogin would otherwise still see it.
        // The phone number is overwritten with an empty string before its key is removed.
        token = "";
        UserCache.getInstance().removeToken();
        UserCache.getInstance().savePhoneNumebr("");
        UserCache.getInstance().removePhoneNumebr();
        clearUserInfo();
    }

    public void updateToken(String token) {
        this.token = token;
        UserCache.getInstance().saveToken(token);
    }

    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            token = UserCache.getInstance().getToken();
        }
        return token;
    }

    public void savePhoneNumber(String phoneNumber) {
        UserCache.getInstance().savePhoneNumebr(phoneNumber);
    }

    public String getPhoneNumber() {
        return UserCache.getInstance().getPhoneNumebr();
    }

    /*
     * 用户信息
     * */
    public void saveUserPhoneNumber(String phoneNumber) {
        UserCache.getInstance().savePhoneNumebr(phoneNumber);
    }

    /**
     * Copies four profile fields from the model. The model must be non-null, and the phone number
     * and token are not touched.
     */
    public void saveUserInfo(PersonalInfoModel personalInfoModel) {
        UserCache.getInstance().saveNickName(personalInfoModel.getNickName());
        UserCache.getInstance().saveGender(personalInfoModel.getGender());
        UserCache.getInstance().saveAvatar(personalInfoModel.getAvatar());
        UserCache.getInstance().saveIsPaymentPwdSeted(personalInfoModel.getIsPaymentPwdSeted());
    }

    public void saveUserNickName(String nickName) {
        UserCache.getInstance().saveNickName(nickName);
    }

    public void saveUserAvatar(String avatar) {
        UserCache.getInstance().saveAvatar(avatar);
    }

    public void saveUserGender(String gender) {
        UserCache.getInstance().saveGender(gender);
    }

    public void saveUserIsPaymentPwdSeted(String isPaymentPwdSeted) {
        UserCache.getInstance().saveIsPaymentPwdSeted(isPaymentPwdSeted);
    }

    public String getUserPhoneNumber() {
        return UserCache.getInstance().getPhoneNumebr();
    }

    public String getUserNickName() {
        return UserCache.getInstance().getNickName();
    }

    public String getUserAvatar() {
        return UserCache.getInstance().getAvatar();
    }

    public String getUserGender() {
        return UserCache.getInstance().getGender();
    }

    public String getUserIsPaymentPwdSeted() {
        return UserCache.getInstance().getIsPaymentPwdSeted();
    }

    public void clearUserInfo() {
        UserCache.getInstance().removeNickName();
        UserCache.getInstance().removeGender();
        UserCache.getInstance().removeAvatar();
        UserCache.getInstance().removeIsPaymentPwdSeted();
    }

    /**
     * Maps a stored gender code to a label: "1" gives 男 and "2" gives 女. "0", null or any other
     * value gives an empty string.
     */
    public static String getUserGenderString(String gender) {
        String userGender = "";
        if (TextUtils.equals(gender, "0")) {
            userGender = "";
        } else if (TextUtils.equals(gender, "1")) {
            userGender = "男";
        } else if (TextUtils.equals(gender, "2")) {
            userGender = "女";
        }
        return userGender;
    }
}
