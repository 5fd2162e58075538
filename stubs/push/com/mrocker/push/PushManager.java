package com.mrocker.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mrocker.push.service.PushBasicNotificationBuilder;
import com.mrocker.push.service.PushReceiverListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push SDK (the vendor SDK is not in the sources). A push id is made at random once
 * per install and kept in private preferences; a daemon thread polls the server stand-in at
 * GET {exchange.server}/push/poll?pushId=<id> every few seconds and hands each message to the
 * listener on the main thread. A server that is absent or fails is simply asked again later.
 */
public class PushManager {

	private static final String SP_NAME = "mrocker_push";

	private static final String KEY_PUSH_ID = "pushId";

	private static final long POLL_INTERVAL = 3000;

	private static final Gson gson = new Gson();

	private static volatile Context appContext;

	private static volatile String pushId;

	private static volatile PushReceiverListener listener;

	private static Thread pollThread;

	/** The push id of this install, made on first use. */
	public static synchronized String getPushId(Context context) {
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_PUSH_ID, null);
		if (id == null) {
			byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			id = sb.toString();
			sp.edit().putString(KEY_PUSH_ID, id).commit();
		}
		return id;
	}

	/** Starts (once) the polling thread; later calls replace the context and listener it uses. */
	public static synchronized void startPushService(Context context, PushReceiverListener receiverListener) {
		appContext = context.getApplicationContext();
		pushId = getPushId(context);
		listener = receiverListener;
		if (pollThread == null) {
			pollThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							Thread.sleep(POLL_INTERVAL);
							poll();
						} catch (InterruptedException e) {
							return;
						} catch (Exception e) {
							// server absent or reply unreadable: ask again later
						}
					}
				}
			}, "PushPoll");
			pollThread.setDaemon(true);
			pollThread.start();
		}
	}

	/** The stand-in has no debug output. */
	public static void setDebugMode(boolean debug) {
	}

	/** The stand-in delivers by push id only; an alias is not used. */
	public static void setAlias(String alias) {
	}

	/** The stand-in shows no notifications itself (the app's listener does), so the builder is not used. */
	public static void setNotificationBuilder(PushBasicNotificationBuilder builder) {
	}

	private static void poll() throws Exception {
		String base = System.getProperty("exchange.server", "http://127.0.0.1:8080");
		HttpURLConnection conn = (HttpURLConnection) new URL(base + "/push/poll?pushId="
				+ URLEncoder.encode(pushId, "UTF-8")).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		String body;
		try {
			if (conn.getResponseCode() != 200) {
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			body = out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
		String text = gson.fromJson(body, JsonObject.class).get("json").getAsString();
		Reply reply = gson.fromJson(text, Reply.class);
		if (reply == null || reply.code != 0 || reply.data == null) {
			return;
		}
		for (final Message m : reply.data) {
			final Context context = appContext;
			final PushReceiverListener l = listener;
			if (l == null) {
				continue;
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onMessage(context, m.title, m.message, m.extras);
				}
			});
		}
	}

	private static class Reply {
		int code;
		List<Message> data;
	}

	private static class Message {
		String title;
		String message;
		Map<String, String> extras;
	}
}
