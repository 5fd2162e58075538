/*
 * Formats numeric strings with BigDecimal; input that can't be parsed, including null, is returned
 * unchanged.
 */
package com.quanetro.exchange.common.util;

import java.math.BigDecimal;

public class StringFormatUtil {

    /**
     * 将输入字符串转换为字符串，保留2位，五舍六入规则（ROUND_HALF_DOWN）
     *
     * @param amount 输入金额
     * @return 转换后金额，无法解析时原样返回
     */
    public static String formatData(String amount) {
        try {
            BigDecimal b = new BigDecimal(amount);
            // Ties round down and anything past the tie rounds up: 2.345 gives 2.34 and 2.346
            // gives 2.35.
            return b.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();
        } catch (Exception e) {

        }

        return amount;
    }

    /**
     * 将输入字符串转换为整形数值字符串，直接舍去小数部分
     *
     * @param amount 输入参数
     * @return 转换后金额，无法解析时原样返回
     */
    public static String formatDataToIntString(String amount) {
        try {
            BigDecimal b = new BigDecimal(amount);
            // ROUND_DOWN cuts toward zero, so 3.9 gives 3 and -3.9 gives -3.
            int a = b.setScale(0, BigDecimal.ROUND_DOWN).intValue();
            return String.valueOf(a);
        } catch (Exception e) {

        }
        return amount;
    }
}
