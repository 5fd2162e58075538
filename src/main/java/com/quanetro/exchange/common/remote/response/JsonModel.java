/*
 * Gson fills these fields from the inner response text. A code field missing from that text stays
 * 0, so isSuccess then returns true.
 */
package com.quanetro.exchange.common.remote.response;

/**
 * 服务器应答：code 为 0 表示成功，info 为提示文字，data 为数据
 */
public class JsonModel<T> {

	private int code;

	private String info;

	private T data;

	public boolean isSuccess() {
		return code == 0;
	}

	public int getCode() {
		return code;
	}

	public String getInfo() {
		return info;
	}

	public T getData() {
		return data;
	}
}
