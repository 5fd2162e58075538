/*
 * Runs HTTP requests on a pool of four daemon threads and hands the results back on the main
 * thread. request captures the cancel generation, the encoded parameters and the login token on
 * the calling thread. The worker then opens the connection, reads the body, checks the signed
 * CommonResponse wrapper and parses its inner text with the caller's type. deliver then calls
 * exactly one of onSuccess or onFailure. cancelAll raises a shared counter that both the worker
 * and deliver compare against, so requests issued before it never call back.
 */
package com.quanetro.exchange.common.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.common.remote.response.CommonResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络请求：在后台线程用 HttpURLConnection 发出，验签并用 Gson 解析后在主线程回调
 */
public class RequestClient {

	/**
	 * Used for both connect and read, in milliseconds. A stalled phase throws an IOException and
	 * is reported as NETWORK_ERROR.
	 */
	private static final int TIMEOUT = 15000;

	private static final Gson gson = new Gson();

	/** cancelAll 每调用一次加一，之前发出的请求不再回调 */
	private static final AtomicInteger generation = new AtomicInteger();

	/**
	 * Daemon threads do not keep the process alive. At most four requests run at once, and the
	 * rest wait in the queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "RequestClient");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * 发出请求；type 为应答 JsonModel 的 Gson 类型。已登录时带上 Authorization 头（会话 token）
	 */
	public static <T> void request(Context context, final String url, Map<String, String> params,
								   final HttpHandler<T> handler, final Type type, final RequestMethod method) {
		// Captured before queueing, so a cancelAll after this point drops the request even if it
		// has not started yet.
		final int gen = generation.get();
		final String query = encode(params);
		// The token is read on the caller's thread, so a later logout does not change a request
		// that is already queued.
		final String token = UserSession.INSTANCE.isLogin() ? UserSession.INSTANCE.getToken() : null;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// A request cancelled while still queued is skipped without touching the network
				// and without a callback.
				if (gen != generation.get()) {
					return;
				}
				HttpError error = null;
				String body = null;
				Object result = null;
				try {
					HttpURLConnection conn = open(url, query, method, token);
					try {
						int status = conn.getResponseCode();
						// For status 400 and above the error stream may be null, and the body is
						// then empty. A 1xx or 3xx status is read from the input stream but still
						// becomes HTTP_ERROR below.
						InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
						body = in == null ? "" : read(in);
						if (status < 200 || status >= 300) {
							error = HttpError.HTTP_ERROR;
						}
					} finally {
						conn.disconnect();
					}
				} catch (IOException e) {
					// Any IOException, including a timeout or a malformed URL, maps here. When it
					// happens before or during the read, body stays null and onFailure receives
					// null.
					error = HttpError.NETWORK_ERROR;
				}
				if (error == null) {
					// A 2xx body that fails to parse or fails the signature check becomes
					// JSON_PARSE_ERROR, and the raw body is still passed to onFailure.
					result = parse(body, type);
					if (result == null) {
						error = HttpError.JSON_PARSE_ERROR;
					}
				}
				// deliver checks the generation again on the main thread, since cancelAll may run
				// while this worker is busy.
				deliver(gen, handler, error, body, result);
			}
		});
	}

	/** 丢弃所有未完成的请求，它们的回调不再调用 */
	public static void cancelAll() {
		generation.incrementAndGet();
	}

	private static HttpURLConnection open(String url, String query, RequestMethod method, String token) throws IOException {
		boolean post = method == RequestMethod.POST;
		String target = url;
		// GET appends the query, with & when the URL already has one: "a?x=1" plus "b=2" gives
		// "a?x=1&b=2". POST sends the query as the form body below.
		if (!post && query.length() > 0) {
			target = url + (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setUseCaches(false);
		conn.setRequestMethod(post ? "POST" : "GET");
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		if (token != null) {
			// The token is sent as the whole header value, with no scheme prefix.
			conn.setRequestProperty("Authorization", token);
		}
		if (post) {
			byte[] bytes = query.getBytes("UTF-8");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The length is counted in UTF-8 bytes, not characters, and must match what is written
			// below.
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		}
		return conn;
	}

	/** 验签后解析内层文本；无法解析或签名不符时返回 null */
	private static Object parse(String body, Type type) {
		try {
			// The signature covers the exact inner text, so it is checked on the outer wrapper
			// before that text is parsed into the target type.
			CommonResponse response = gson.fromJson(body, CommonResponse.class);
			if (response == null || !RequestHelper.checkSign(response.getJson(), response.getSign())) {
				return null;
			}
			return gson.fromJson(response.getJson(), type);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static <T> void deliver(final int gen, final HttpHandler<T> handler, final HttpError error,
									final String body, final Object result) {
		// A Handler on the main looper lets the callback be posted from any worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				if (gen != generation.get()) {
					return;
				}
				if (error == null) {
					// The cast is unchecked: result has the Gson type the caller passed, and that
					// type must match T.
					handler.onSuccess((T) result);
				} else {
					handler.onFailure(error, body);
				}
			}
		});
	}

	private static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// Null params give an empty query, so GET leaves the URL as it is and POST sends an empty
		// body.
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are form-encoded, so spaces become +, and a null value is sent
				// empty: {a=null} gives "a=".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The body is decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
