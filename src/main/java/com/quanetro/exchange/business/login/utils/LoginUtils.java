package com.quanetro.exchange.business.login.utils;

import android.content.Context;
import android.text.TextUtils;

import com.quanetro.exchange.business.common.user.UserSession;

/**
 * 登录/退出登录后的本地处理
 */
public class LoginUtils {

    /**
     * 登录成功: keeps the session token and the phone number. A null or empty phone number leaves
     * the one already stored in place.
     */
    public static void LoginSuccess(Context context, String token, String phoneNumber) {
        UserSession.INSTANCE.updateToken(token);
        if (!TextUtils.isEmpty(phoneNumber)) {
            UserSession.INSTANCE.savePhoneNumber(phoneNumber);
        }
    }

    /**
     * 退出登录: clears the token, phone number and profile fields.
     */
    public static void LogoutSuccess(Context context) {
        UserSession.INSTANCE.logout();
    }
}
