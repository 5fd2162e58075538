/*
 * Maps merchant exchange codes to the drawable resources for their icons. getMerchantIcon scans
 * every constant for an exact code match and returns its drawable id, or 0 when nothing matches.
 */
package com.quanetro.exchange.business.transaction.enmu;

import android.text.TextUtils;

import com.quanetro.exchange.R;

public enum MerchantEnum {

	MERCHANT_FFC001("FFC001", R.drawable.merchant_ffc001),
	MERCHANT_FFC0("FFC0", R.drawable.merchant_ffc0),
	MERCHANT_FFC1("FFC1", R.drawable.merchant_ffc1),
	MERCHANT_FFC2("FFC2", R.drawable.merchant_ffc2),
	MERCHANT_FFC3("FFC3", R.drawable.merchant_ffc3),
	MERCHANT_FFC4("FFC4", R.drawable.merchant_ffc4),
	MERCHANT_FFC5("FFC5", R.drawable.merchant_ffc5),
	MERCHANT_FFC6("FFC6", R.drawable.merchant_ffc6),
	MERCHANT_FFC7("FFC7", R.drawable.merchant_ffc7),
	MERCHANT_FFC8("FFC8", R.drawable.merchant_ffc8),
	MERCHANT_FFC9("FFC9", R.drawable.merchant_ffc9),
	MERCHANT_FFCA("FFCA", R.drawable.merchant_ffca),;

	private String exCode;
	private int imageId;

	MerchantEnum(String exCode, int imageId) {
		this.exCode = exCode;
		this.imageId = imageId;
	}

	public String getExCode() {
		return exCode;
	}

	public int getImageId() { return imageId; }

	/**
	 * Does a linear scan with TextUtils.equals, which is case-sensitive: "FFC3" gives
	 * merchant_ffc3, while "ffc3", "FFC" or null gives 0. The loop does not stop at a match, so if
	 * two constants shared a code the later one would win.
	 */
	public static int getMerchantIcon(String exCode) {
		int imageId = 0;
		for (int i = 0;i<values().length;i++) {
			if (TextUtils.equals(values()[i].getExCode(), exCode)) {
				imageId = values()[i].getImageId();
			}
		}
		return imageId;
	}
}
