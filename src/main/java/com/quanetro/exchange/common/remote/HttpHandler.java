package com.quanetro.exchange.common.remote;

/**
 * 请求回调，两个方法都在主线程调用
 */
public abstract class HttpHandler<T> {

	/** 收到并解析成功的应答 */
	public abstract void onSuccess(T rsp);

	/** 请求失败；json 为服务器返回的原文（网络失败时为 null） */
	public abstract void onFailure(HttpError errCode, String json);
}
