/*
 * Parses JSON text into a given class with one shared Gson instance.
 */
package com.quanetro.exchange.common.util;

import com.google.gson.Gson;

/**
 * Gson 解析；格式不符时抛出 Gson 的 JsonSyntaxException
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
