package com.quanetro.exchange.common.util;

public class FloatUtil {

    /**
     * 通用双浮点类型比较操作
     *
     * @param df1 比较值1
     * @param df2 比较值2
     * @return 比较结果  -1 前者小于后者    0 相等  1 前者大于后者
     */
    public static int compare(double df1, double df2) {
        if (Math.abs(df1 - df2) < 0.000001f) {
            return 0;
        } else if (df1 > df2) {
            return 1;
        } else {
            return -1;
        }
    }
}
