package com.mrocker.push.service;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the push SDK's message listener (the vendor SDK is not in the sources).
 * Called on the main thread for each push message.
 */
public interface PushReceiverListener {

	/** Returns true when the app has handled the message. */
	boolean onMessage(Context context, String title, String message, Map<String, String> extras);
}
