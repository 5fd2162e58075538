package com.quanetro.exchange.common.remote.response;

/**
 * 应答外层：json 为 JsonModel 的文本，sign 为它的签名
 */
public class CommonResponse {

	private String json;

	private String sign;

	public String getJson() {
		return json;
	}

	public String getSign() {
		return sign;
	}
}
