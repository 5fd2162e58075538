/*
 * Shared constants for the security screens: string keys under which values such as the passwords,
 * SMS code, phone number and action type go into and come out of Intent extras, and integer result
 * codes that tell a returning activity result which password flow finished.
 */
package com.quanetro.exchange.business.security.utils;

public class SecurityIntentParam {
    public static final String PARAM_ACTION_TYPE = "actionType";    //当前操作
    public static final String PARAM_NEW_PASSWORD = "newPassword";
    public static final String PARAM_CONFIRM_PASSWORD = "confirmPassword";
    public static final String PARAM_SMS_VCODE = "SMSVCode";
    public static final String PARAM_PAGE_STATUS = "pageStatus";
    public static final String PARAM_PHONE_NUMBER = "phoneNumber";
    public static final String PARAM_SHOW_PROMPT = "showPrompt";
    public static final String PARAM_OLD_PASSWORD = "oldPassword";
    public static final String PARAM_RESET_FOR_WHAT = "resetForWhat";


    /**
     * The five codes span 2000 to 2004 but are not listed in numeric order; a new code must differ
     * from all of them so result handlers can tell the flows apart.
     */
    public static final int ACTIVITY_RESULT_CODE_SET_TRANSACTION_PASSWORD = 2000;  //设置交易密码返回码
    public static final int ACTIVITY_RESULT_CODE_FORGET_LOGIN_PASSWORD = 2004;  //忘记登录密码后返回
    public static final int ACTIVITY_RESULT_CODE_CONFIRM_TRANSACTION_PASSWORD = 2001;  //确定交易密码返回码
    public static final int ACTIVITY_RESULT_CODE_FORGET_TRANSACTION_PASSWORD = 2002;  //忘记交易密码返回码
    public static final int ACTIVITY_RESULT_CODE_SET_LOGIN_PASSWORD = 2003;  //设置登录密码返回码

}
