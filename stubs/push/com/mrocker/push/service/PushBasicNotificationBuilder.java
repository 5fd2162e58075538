package com.mrocker.push.service;

/**
 * Stand-in for the push SDK's notification builder (the vendor SDK is not in the sources).
 * Only keeps the status bar icon the app sets; the app's listener shows the notifications itself.
 */
public class PushBasicNotificationBuilder {

	private int statusbarIcon;

	public PushBasicNotificationBuilder() {
	}

	public void setStatusbarIcon(int icon) {
		this.statusbarIcon = icon;
	}
}
