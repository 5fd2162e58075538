/*
 * Turns keywords and links into Activity launches. Links with the app scheme are resolved to a
 * Keyword, and their decoded query parameters become String extras. Other links open in
 * WebViewActivity, unless the caller is already inside a WebView. Every launch goes through
 * startPage, which also stores the full link under REDIRECT_URL.
 */
package com.quanetro.exchange.common.redirect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 关键字跳转: 打开关键字对应的页面, 参数作为String extra, 链接本身放在 REDIRECT_URL.
 */
public class KeywordRedirect {

    /**
     * 本应用链接的scheme, 链接形如 quanetro://关键字?参数
     */
    private static final String SCHEME = "quanetro";
    /**
     * Extra key under which startPage stores the link that led to the page, including links built
     * from a keyword and its params.
     */
    public static final String REDIRECT_URL = "REDIRECT_URL";

    public static void gotoKeyword(Context context, Keyword keyword) {
        gotoKeyword(context, keyword, null);
    }

    /**
     * 打开关键字页面, params 可为 null
     */
    public static void gotoKeyword(Context context, Keyword keyword, Map<String, String> params) {
        // This link is only passed on as REDIRECT_URL. The extras come from params directly, so a
        // null value stays null as an extra but appears empty in the link.
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME).authority(keyword.getHost());
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        startPage(context, keyword, params, builder.build().toString());
    }

    /**
     * 打开链接: 本应用scheme的链接打开关键字页面; 其他链接在 inWebView 为 false 时用 WebViewActivity 打开,
     * 为 true 时留给所在的WebView自己加载.
     *
     * @return 是否已处理
     */
    public static boolean gotoKeyword(Context context, String url, boolean inWebView) {
        // A null or empty link opens nothing and reports false.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (isExScheme(url)) {
            Keyword keyword = Keyword.fromUrl(url);
            // An app-scheme link with an unknown host opens nothing and returns false, which
            // leaves it to the caller.
            if (keyword == null) {
                return false;
            }
            startPage(context, keyword, getQueryParametersMap(url), url);
            return true;
        }
        // Inside a WebView, false lets that WebView load an ordinary link itself and not open a
        // new page.
        if (inWebView) {
            return false;
        }
        // WebViewActivity receives the link only through REDIRECT_URL; no url extra is set on this
        // path.
        startPage(context, Keyword.WEBVIEW, null, url);
        return true;
    }

    /**
     * 是否为本应用scheme的链接
     */
    public static boolean isExScheme(String url) {
        return !TextUtils.isEmpty(url) && SCHEME.equalsIgnoreCase(Uri.parse(url).getScheme());
    }

    /**
     * 链接的查询参数(已解码), 不会返回 null
     */
    public static Map<String, String> getQueryParametersMap(String url) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // Opaque URIs such as mailto:x have no query part that Uri can list, so they give an
            // empty map.
            if (uri.isHierarchical()) {
                for (String name : uri.getQueryParameterNames()) {
                    // getQueryParameter returns the first decoded value, so a repeated name keeps
                    // only its first value.
                    map.put(name, uri.getQueryParameter(name));
                }
            }
        }
        return map;
    }

    private static void startPage(Context context, Keyword keyword, Map<String, String> params, String url) {
        Intent intent = new Intent(context, keyword.getTarget());
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        intent.putExtra(REDIRECT_URL, url);
        // 不是从Activity打开时需要新的任务栈
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
