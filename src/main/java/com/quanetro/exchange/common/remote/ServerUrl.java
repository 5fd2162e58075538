/*
 * Builds API URLs from a base address read from the exchange.server system property, with a local
 * default when it is unset. getUrl appends /api/ and the lowercase constant name, so VERIFY_CODE
 * gives base + /api/verify_code. CmsUrl and WebviewUrl build on the same base.
 */
package com.quanetro.exchange.common.remote;

import android.net.Uri;

/**
 * 应用服务器接口地址：基地址取系统属性 exchange.server，路径为 /api/ 加接口名的小写
 */
public enum ServerUrl {
	VERIFY_CODE, REGISTER, MOBILE_LOGIN, MOBILE_LOGOUT, UPLOAD_PUSH_ID,
	CHECK_PHONENUMBER_FOR_CHECK, RESET_PASSWORD, CHECK_PASSWORD, CHANGE_PASSWORD, SET_TRANSACTION_PASSWORD,
	PERSONAL_INFO, CHANGE_PERSONAL_INFO, FEEDBACK,
	GET_MESSAGE_LIST, GET_UNREAD_MSG_AMOUNT, SET_READ_MSG,
	QUOTATION_LIST, REAL_PRICE, TOP_FIVE, MARKET_DETAILS, ASSET_DETAILS,
	ASSET_MERCHANT_SCORE_DETAIL, ASSETS_DAIBI, ASSETS_DAIBI_DETAIL,
	BIND_MERCHANT_LIST, UNBIND_MERCHANT_LIST, ALL_MERCHANT_LIST, BIND_MERCHANT_ACTION,
	CONFIRM_ORDER, GET_ORDER_LIST, GET_ORDER_DETAIL, ORDER_CANCEL;

	/** 服务器基地址，如 http://127.0.0.1:8080 */
	static String getBase() {
		// Read on every call, so setting the property at run time changes all later URLs. A base
		// ending in a slash would give a double slash in the paths.
		return System.getProperty("exchange.server", "http://127.0.0.1:8080");
	}

	/** 服务器主机名（WebView 的 Cookie 域） */
	public static String getHost() {
		// Returns the host name only, without scheme or port.
		return Uri.parse(getBase()).getHost();
	}

	public String getUrl() {
		return getBase() + "/api/" + name().toLowerCase();
	}
}
