/*
 * Adds, subtracts and multiplies doubles through BigDecimal values built from each double's
 * shortest decimal string.
 */
package com.quanetro.exchange.common.util;

import java.math.BigDecimal;

/**
 * 精确的小数运算：按 double 的十进制文本计算，避免二进制误差
 */
public class DoubleCaculaterUtil {

    /** 加法 */
    public static double sum(double d1, double d2) {
        return decimal(d1).add(decimal(d2)).doubleValue();
    }

    /** 减法 */
    public static double sub(double d1, double d2) {
        return decimal(d1).subtract(decimal(d2)).doubleValue();
    }

    /** 乘法 */
    public static double mul(double d1, double d2) {
        return decimal(d1).multiply(decimal(d2)).doubleValue();
    }

    private static BigDecimal decimal(double d) {
        // Double.toString gives the short decimal form, so 0.1 + 0.2 sums 0.1 and 0.2 exactly and
        // returns 0.3, not 0.30000000000000004.
        return new BigDecimal(Double.toString(d));
    }
}
