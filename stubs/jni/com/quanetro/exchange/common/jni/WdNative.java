package com.quanetro.exchange.common.jni;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.quanetro.exchange.MyApplication;

import java.security.SecureRandom;

/**
 * 代替缺失的本地库（JNI .so 不在源码中，它隐藏的密钥也不在）：
 * 缓存加密密钥在安装后首次使用时随机生成，保存在应用私有的 SharedPreferences 中。
 */
public class WdNative {

	private static final String SP_NAME = "wd_native";

	private static final String KEY_CACHE_AES = "cacheAesKey";

	/** 本地缓存的 AES 密钥（每次安装随机生成一次） */
	public static synchronized String getCacheAesKey() {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		String key = sp.getString(KEY_CACHE_AES, null);
		if (key == null) {
			byte[] bytes = new byte[32];
			new SecureRandom().nextBytes(bytes);
			key = Base64.encodeToString(bytes, Base64.NO_WRAP);
			sp.edit().putString(KEY_CACHE_AES, key).commit();
		}
		return key;
	}
}
