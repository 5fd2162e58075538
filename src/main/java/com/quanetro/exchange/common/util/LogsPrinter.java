/*
 * Static logging helper that can't be instantiated. When the class loads, it sets DEBUG_TAG from
 * the application's package name; the date, timestamp and name fields are never read by the empty
 * methods below.
 */
package com.quanetro.exchange.common.util;

import com.quanetro.exchange.MyApplication;

import java.util.Date;
import java.util.Map;

/**
 * 注意：代码中禁止使用System.out.print/println命令
 */
public final class LogsPrinter {

    private static String DEBUG_TAG = "common-----";

    private static Date date = new Date();

    private static long timestamp;

    private static String name;

    static {
        // Keeps only the text after the last dot, so a package name a.b.c gives the tag c; if
        // there is no application instance, the default tag stays.
        if (MyApplication.getInstance() != null) {
            try {
                DEBUG_TAG = MyApplication.getInstance().getApplicationInfo().packageName;
                if (DEBUG_TAG.contains(".")) {
                    DEBUG_TAG = DEBUG_TAG.substring(DEBUG_TAG.lastIndexOf(".") + 1);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    private LogsPrinter() {
    }

    // 以下日志方法均不输出任何内容

    public static void i(String debugTag, String msg) {
    }

    public static void i(String msg) {
    }

    public static void e(String msg) {
    }

    public static void e(String msg, Throwable throwable) {
    }

    public static void e(String tag, String msg) {
    }

    public static void logMap(String tag, Map<String, Object> map) {
    }

    public static void start(String name) {
    }

    public static void end() {
    }
}
