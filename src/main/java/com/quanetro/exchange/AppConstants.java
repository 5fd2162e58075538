/*
 * Holds app-wide constants; here, the request code used for login.
 */
package com.quanetro.exchange;

public class AppConstants {
	
	public static final int REQUEST_CODE_LOGIN = 400;
}
