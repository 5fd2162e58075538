package com.mrocker.push.service;

/**
 * Stand-in for the push SDK's notification builder (the vendor SDK is not in the sources).
 * It shows no notifications itself (the app's listener does), so the icon is not used.
 */
public class PushBasicNotificationBuilder {

	public void setStatusbarIcon(int icon) {
	}
}
