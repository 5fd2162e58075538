/*
 * Maps each in-app link keyword to the Activity that shows it. A link matches when it uses the app
 * scheme and its host equals the constant's name in lowercase, ignoring case, so POINT_BUY matches
 * a host of point_buy or POINT_BUY. KeywordRedirect builds links through getHost and resolves
 * incoming links through fromUrl.
 */
package com.quanetro.exchange.common.redirect;

import android.net.Uri;

import com.quanetro.exchange.business.message.activity.MessageActivity;
import com.quanetro.exchange.business.ordercenter.activity.OrderCancelListActivity;
import com.quanetro.exchange.business.ordercenter.activity.OrderCenterActivity;
import com.quanetro.exchange.business.security.activity.SecurityCenterActivity;
import com.quanetro.exchange.business.transaction.activity.AssetsDetailActivity;
import com.quanetro.exchange.business.transaction.activity.BindMerchantListActivity;
import com.quanetro.exchange.business.transaction.activity.BindMerchantWebViewActivity;
import com.quanetro.exchange.business.transaction.activity.ManagerMerchantListActivity;
import com.quanetro.exchange.business.transaction.activity.ScoreTransactionActivity;
import com.quanetro.exchange.business.webview.WebViewActivity;

import java.util.Locale;

/**
 * 跳转关键字, 每个关键字对应一个页面. 关键字链接形如 quanetro://point_buy?exCode=FFC001,
 * host 为关键字名的小写, 参数为页面的String extra.
 */
public enum Keyword {
    /**
     * When opened through KeywordRedirect, the Activity receives no keyword of its own, so
     * POINT_BUY and POINT_SALE differ only in the link stored under REDIRECT_URL and in its
     * parameters.
     */
    POINT_BUY(ScoreTransactionActivity.class),              //积分买入
    POINT_SALE(ScoreTransactionActivity.class),             //积分卖出
    ASSET_DETAIL(AssetsDetailActivity.class),               //代币明细
    BIND_MERCHANT_LIST(BindMerchantListActivity.class),     //选择商家会员账号绑定
    MANAGER_MERCHANT_LIST(ManagerMerchantListActivity.class), //商家会员账号管理
    BIND_MERCHANT_WEBVIEW(BindMerchantWebViewActivity.class), //授权绑定
    ORDER_CENTER(OrderCenterActivity.class),                //查询交易
    ORDER_CANCEL_LIST(OrderCancelListActivity.class),       //可撤销订单
    MESSAGE(MessageActivity.class),                         //消息中心
    SECURITY_CENTER(SecurityCenterActivity.class),          //安全中心
    WEBVIEW(WebViewActivity.class);                         //网页, 参数 url、title、needLogin、hideAppHeader

    private final Class<?> target;

    Keyword(Class<?> target) {
        this.target = target;
    }

    public Class<?> getTarget() {
        return target;
    }

    /**
     * 链接中的关键字(host)
     */
    public String getHost() {
        // Locale.US keeps lowercasing independent of the device language; under a Turkish locale,
        // for example, "I" would not become "i".
        return name().toLowerCase(Locale.US);
    }

    /**
     * 是否为本关键字的链接; null 不匹配
     */
    public boolean matchUrl(String url) {
        // isExScheme returns false for null or empty input, so Uri.parse is never reached with
        // null here.
        return KeywordRedirect.isExScheme(url) && getHost().equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * 链接对应的关键字, 没有时为 null
     */
    public static Keyword fromUrl(String url) {
        // Distinct constant names give distinct hosts, so at most one constant can match and the
        // scan order does not affect the result.
        for (Keyword keyword : values()) {
            if (keyword.matchUrl(url)) {
                return keyword;
            }
        }
        return null;
    }
}
