package com.quanetro.exchange.common.remote;

import com.quanetro.exchange.common.encrypt.Md5;

import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名与应答验签
 */
public class RequestHelper {

	/**
	 * 给参数加上 timestamp 与 sign（直接改动 params，须在放入全部参数之后调用）。
	 * sign 为其余参数按名字排序后以 k=v 用 & 连接、再接上 timestamp 的 MD5
	 */
	public static void getRequestSign(Map<String, String> params) {
		params.remove("sign");
		params.remove("timestamp");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
		}
		String timestamp = String.valueOf(System.currentTimeMillis());
		sb.append(timestamp);
		params.put("timestamp", timestamp);
		params.put("sign", Md5.getMd5(sb.toString()));
	}

	/** 应答文本 json 的 MD5 与 sign 相同时返回 true */
	public static boolean checkSign(String json, String sign) {
		return json != null && sign != null && Md5.getMd5(json).equalsIgnoreCase(sign);
	}
}
