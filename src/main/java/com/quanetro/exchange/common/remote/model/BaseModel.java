package com.quanetro.exchange.common.remote.model;

import java.io.Serializable;

/**
 * 服务器上所有对象的父类
 */
public class BaseModel implements Serializable {

}
