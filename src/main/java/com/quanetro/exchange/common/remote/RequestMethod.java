package com.quanetro.exchange.common.remote;

/**
 * 请求方式：GET 参数放在地址中，POST 参数以表单放在请求体中
 */
public enum RequestMethod {
	GET, POST
}
