package com.quanetro.exchange.common.remote;

/**
 * 请求失败的种类
 */
public enum HttpError {
	/** 连不上服务器或读写中断 */
	NETWORK_ERROR,
	/** 服务器返回的 HTTP 状态码不是 2xx */
	HTTP_ERROR,
	/** 应答无法解析或签名不符 */
	JSON_PARSE_ERROR
}
