/*
 * Computes MD5 digests as 32-character lowercase hex, either of a string's UTF-8 bytes or of a
 * file read in 8 KB chunks. Both paths take a fresh MessageDigest from digest() and format the
 * result with hex().
 */
package com.quanetro.exchange.common.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，结果为小写十六进制
 */
public class Md5 {

	/** 字符串（UTF-8）的 MD5 */
	public static String getMd5(String text) {
		return hex(digest().digest(text.getBytes(Charset.forName("UTF-8"))));
	}

	/** 文件内容的 MD5；读取出错时返回 null */
	public static String getMd5ByFile(File file) throws FileNotFoundException {
		// A missing file throws here, before the try, so it surfaces as FileNotFoundException and
		// not as the null returned for read errors.
		InputStream in = new FileInputStream(file);
		try {
			MessageDigest md = digest();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			return hex(md.digest());
		} catch (IOException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask removes sign extension, so a negative byte still gives two digits, high
			// nibble first: byte -1 gives "ff" and 0x3A gives "3a".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
