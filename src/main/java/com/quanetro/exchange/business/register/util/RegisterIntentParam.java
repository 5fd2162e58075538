/*
 * Intent extra keys and request and result codes shared by the registration screens; the
 * fast-registration screen reads the phone and SMS-code keys and returns the token under
 * PARAM_TOKEN.
 */
package com.quanetro.exchange.business.register.util;

/**
 * 注册相关请求、返回的参数
 */
public class RegisterIntentParam {
    public static final String PARAM_PHONE_NUMBER = "phoneNumber";
    public static final String PARAM_SMS_VCODE = "SMSVCode";
    public static final String PARAM_TOKEN = "token";

    public static final int ACTIVITY_RESULT_CODE_REGISTER = 1100;
    public static final int ACTIVITY_RESULT_CODE_FAST_REGISTER = 1101;
    public static final int RESULT_TRY_LOGIN = 999;

}
