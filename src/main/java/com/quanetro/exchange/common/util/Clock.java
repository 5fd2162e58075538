/*
 * Millisecond constants for common durations; for example, one day is 24 × 3600 × 1000 =
 * 86,400,000.
 */
package com.quanetro.exchange.common.util;

/**
 * 各种时间单位的常量表示
 */
public interface Clock {
	public static final long ONE_DAY_MS = 24 * 3600 * 1000;
	public static final long ONE_HOUR_MS = 3600 * 1000;
	public static final long ONE_MINUTE_MS = 60 * 1000;
	public static final long FIVE_MINUTE_MS = 5 * 60 * 1000;
	public static final long ONE_SECOND_MS = 1000;
}
