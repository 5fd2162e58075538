/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding. encrypt draws a fresh
 * random 16-byte IV for every call and returns Base64, without line breaks, of the IV followed by
 * the ciphertext. decrypt splits that same layout apart again. Both calls derive the key from the
 * key string through secretKey, so the same string must be passed to both.
 */
package com.quanetro.exchange.common.encrypt;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC 加解密。密钥文本经 SHA-256 取前 16 字节作 128 位密钥；
 * 密文为 Base64(随机 IV + 密文)
 */
public class AES {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static final int IV_LENGTH = 16;

	public static String encrypt(String plain, String key) throws Exception {
		// A new IV per message means the same plain text under the same key gives a different
		// output each time.
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String cipherText, String key) throws Exception {
		byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
		// Input no longer than the IV holds no ciphertext block, so it is rejected before the
		// cipher is set up.
		if (in.length <= IV_LENGTH) {
			throw new IllegalArgumentException("cipher text too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		// Only the first 16 of the 32 SHA-256 bytes are kept, which gives a 128-bit key.
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}
}
