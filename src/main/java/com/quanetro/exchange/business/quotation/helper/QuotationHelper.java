/*
 * Static helpers for quotation display: a sign-based text colour, number formatting with a 万
 * suffix above ten thousand, and flooring of millisecond timestamps to five-minute boundaries,
 * shown as HH:mm.
 */
package com.quanetro.exchange.business.quotation.helper;

import com.quanetro.exchange.MyApplication;
import com.quanetro.exchange.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QuotationHelper {

	/**
	 * Resolved once, when the class loads, from application resources through
	 * MyApplication.getInstance().
	 */
	public static int COLOR_GREEN = MyApplication.getInstance().getResources().getColor(R.color.C3);
	public static int COLOR_RED = MyApplication.getInstance().getResources().getColor(R.color.C2);
	public static int COLOR_WHITE = MyApplication.getInstance().getResources().getColor(R.color.C5);
	public static int COLOR_GRAY = 0xffa4a5a6;
	public static DecimalFormat fnum = new DecimalFormat("##0");
	public static DecimalFormat fnum2 = new DecimalFormat("##0.00");
	private static SimpleDateFormat sdfHm = new SimpleDateFormat("HH:mm");

	public static int getTextColor(double value) {
		// Values within 0.000001 of zero count as unchanged and get COLOR_GRAY; beyond that,
		// positive values get COLOR_RED and negative ones COLOR_GREEN.
		return Math.abs(value) < 0.000001f ? COLOR_GRAY : value > 0 ? COLOR_RED : COLOR_GREEN;
	}

	public static String formatAmount(double Amount) {
		// Below 10000, negative values included, the amount is shown with two decimals; otherwise
		// it is divided by 10000, so 25000 gives "2.50万".
		return Amount < 10000 ? fnum2.format(Amount) : fnum2.format(Amount / 10000) + "万";
	}

	public static String formatNum(double num) {
		// Small counts are truncated to an int first, so 9999.9 gives "9999"; from 10000 up the
		// result matches formatAmount.
		return num < 10000 ? fnum.format((int) num) : fnum2.format(num / 10000) + "万";
	}

	public static String format2(double num) {
		return fnum2.format(num);
	}

	/***
	 * 
	 * @return 时间格式(HH:mm)
	 */
	public static String getPre5Min(long timeMillis) {
		// Floors to a five-minute step counted from the epoch, so 10:07:30 gives "10:05".
		long pre5 = timeMillis - timeMillis % (1000 * 60 * 5);

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(pre5));
	}

	/***
	 * 
	 * @return 时间格式(HH:mm)
	 */
	public static String getHalfDayPre5Min(long timeMillis) {
		// Floors as getPre5Min does, then steps back twelve hours, so 10:07 gives "22:05".
		long halfDayPre5 = timeMillis - timeMillis % (1000 * 60 * 5) - 12 * (60 * 60 * 1000);

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(halfDayPre5));
	}

	/***
	 * 
	 * @return 时间格式(HH:mm)
	 */
	public static String getMinStr(long timeMillis) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(timeMillis));
	}

	/**
	 * 取得时间的前5分钟的整数时间戳
	 * 
	 * @param timestamp
	 *            毫秒时间戳
	 */
	public static long getPre5Timestamp(long timestamp) {
		long remainder = timestamp % (1000 * 60 * 5);
		return timestamp - remainder;
	}

	/**
	 * 取得时间的后5分钟的整数时间戳
	 * 
	 * @param timestamp
	 *            毫秒时间戳
	 */
	public static long getNext5Timestamp(long timestamp) {
		long remainder = timestamp % (1000 * 60 * 5);
		// A timestamp already on a boundary comes back unchanged; otherwise it moves up, so 10:07
		// gives 10:10.
		return remainder == 0 ? timestamp : timestamp - remainder + 1000 * 60 * 5;
	}

	/**
	 * 时间短格式
	 */
	public static String formatToMinsString(long timestamp) {
		return sdfHm.format(timestamp);
	}

	private static String pattern = "yyyyMMddhhmmss";
	private static SimpleDateFormat sdf = new SimpleDateFormat(pattern);

}
