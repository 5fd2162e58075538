package com.quanetro.exchange.common.util;

/**
 * <p/>
 * <b>File name</b>： StringRegularUtil.java <br>
 * <b>Description</b>：正则校验类，检测一些比较基础的东西 <br>
 */
public class StringRegularUtil {
    public static final String REGULAR_PHONE_NUMBER = "[1][3578]\\d{9}";//手机号码的正则表达式
    public static final String REGULAR_SMS_VERIFICATION_CODE = "^\\d{6}$";//短信验证码的正则表达式
    public static final String REGULAR_PASSWORD = "[^\\f\\n\\r\\t\\u4E00-\\u9FA5]{6,16}$";//密码不允许换行和中文，限定在6-16位
    public static final String REGULAR_VERSION_NAME = "^\\d+\\.\\d+\\.\\d+$";//APP版本名规则

    /**
     * 检测手机号码格式是否符合
     *
     * @param phoneNumber 手机号码
     */
    public static boolean checkPhoneNumber(String phoneNumber) {
        return phoneNumber.matches(REGULAR_PHONE_NUMBER);
    }

    /**
     * 测试短信验证码格式是否符合
     *
     * @param VCode 验证码
     */
    public static boolean checkSMSVerificationCode(String VCode) {
        return VCode.matches(REGULAR_SMS_VERIFICATION_CODE);
    }

    /**
     * 测试密码格式是否符合
     *
     * @param password 密码
     */
    public static boolean checkPassword(String password) {
        return password.matches(REGULAR_PASSWORD);
    }

    /**
     * 测试每个版本名是否符合规则(3个以点分隔的数字，位数不限)
     *
     * @param versionName 版本名
     */
    public static boolean checkVersionName(String versionName) {
        return versionName.matches(REGULAR_VERSION_NAME);
    }

    /**
     * 检测昵称
     *
     * @param userName 名字
     * @return 是否通过
     */
    public static boolean checkUserName(String userName) {
        if (userName.contains(" ") || userName.length() < 2 || userName.length() > 12) {
            return false;
        } else {
            return true;
        }
    }
}
