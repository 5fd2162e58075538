package com.quanetro.exchange.common.remote.request;

/**
 *
 * <b>File name</b>： BaseRequest.java <br>
 * <b>Description</b>：所有request的基类 <br>
 */
public abstract class BaseRequest {
}
