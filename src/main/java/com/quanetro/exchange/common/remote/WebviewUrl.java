/*
 * Builds web page URLs by appending each constant's path to the server base.
 */
package com.quanetro.exchange.common.remote;

/**
 * 网页地址：基地址加子路径；AUTHORIZATION 以 ? 结尾，调用者直接拼接参数
 */
public enum WebviewUrl {
	ABOUT("/web/about"),
	HELP_CENTER("/web/help_center"),
	REGISTER_SERVICE_AGREEMENT("/web/register_service_agreement"),
	/**
	 * The trailing ? lets a caller append a query directly, for example getUrl() + "a=1".
	 */
	AUTHORIZATION("/web/authorization?"),
	AUTHORIZATION_BACK_URL("/web/authorization_back");

	private final String subUrl;

	WebviewUrl(String subUrl) {
		this.subUrl = subUrl;
	}

	public String getSubUrl() {
		return subUrl;
	}

	public String getUrl() {
		return ServerUrl.getBase() + subUrl;
	}
}
