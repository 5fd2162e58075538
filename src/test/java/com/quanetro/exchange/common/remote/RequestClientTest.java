/*
 * A JDK HttpServer on a loopback port serves three paths. /echo checks the MD5 form signature and
 * echoes the method, the name and the Authorization header inside a signed envelope; /not_json
 * replies with HTML; /bad_sign replies with an envelope whose sign the client must reject. Each
 * test goes through call(), which signs the params with RequestHelper, sends them with
 * RequestClient and pumps the main looper until the handler fills a Result. The exchange.server
 * property is pointed at this server for the whole class.
 */
package com.quanetro.exchange.common.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

/**
 * The request path end to end against a small server started here: parameters encoded and signed,
 * the session header sent, the signed reply envelope checked and parsed, the callback on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestClientTest {

	private static final Gson gson = new Gson();

	private static HttpServer server;

	private static String base;

	/**
	 * Holds the exchange.server value from before the class ran, or null if it was unset.
	 */
	private static String savedServer;

	/** What the test server saw, as it sends it back in data. */
	static class Echo {
		String method;
		String name;
		/**
		 * Stays null when the request carried no Authorization header, because the echo then has
		 * no value for it.
		 */
		String auth;
	}

	/** What the handler was called with. */
	static class Result {
		/**
		 * done is volatile because the callback writes it and the loop in call() polls it. The
		 * other fields are written before done, so a reader that sees done set also sees them.
		 */
		volatile boolean done;
		boolean onMainThread;
		JsonModel<Echo> rsp;
		HttpError error;
		String body;
	}

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 lets the system pick a free port, and backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/echo", RequestClientTest::echo);
		server.createContext("/not_json", ex -> send(ex, "<html>oops</html>"));
		server.createContext("/bad_sign", ex -> {
			JsonObject envelope = new JsonObject();
			envelope.addProperty("json", "{\"code\":0,\"info\":\"ok\",\"data\":{}}");
			envelope.addProperty("sign", "0123456789abcdef0123456789abcdef");
			send(ex, gson.toJson(envelope));
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
		// the push stand-in started by the application polls here (and gets a 404)
		savedServer = System.getProperty("exchange.server");
		System.setProperty("exchange.server", base);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
		if (savedServer != null) {
			System.setProperty("exchange.server", savedServer);
		}
	}

	@After
	public void logout() {
		// Clearing the session means a GET in the next test sends no Authorization header.
		UserSession.INSTANCE.logout();
	}

	@Test
	public void getAndPostAreSignedSentAndParsedOnTheMainThread() throws Exception {
		// The space, '&' and '=' in the name check the encoding. If they were sent raw, the echo's
		// form parsing would split the value and the name would not come back intact.
		Result get = call("/echo", "张三 & co=1", RequestMethod.GET);
		assertNull(get.error);
		assertTrue(get.onMainThread);
		assertTrue(get.rsp.getInfo(), get.rsp.isSuccess());
		assertEquals("GET", get.rsp.getData().method);
		assertEquals("张三 & co=1", get.rsp.getData().name);
		assertNull(get.rsp.getData().auth);

		UserSession.INSTANCE.updateToken("session-1");
		Result post = call("/echo", "李四", RequestMethod.POST);
		assertNull(post.error);
		assertTrue(post.onMainThread);
		assertTrue(post.rsp.getInfo(), post.rsp.isSuccess());
		assertEquals("POST", post.rsp.getData().method);
		assertEquals("李四", post.rsp.getData().name);
		assertEquals("session-1", post.rsp.getData().auth);
	}

	@Test
	public void unparsableBodyOrBadSignGivesJsonParseErrorWithTheRawBody() throws Exception {
		Result notJson = call("/not_json", "x", RequestMethod.GET);
		assertEquals(HttpError.JSON_PARSE_ERROR, notJson.error);
		assertEquals("<html>oops</html>", notJson.body);
		assertTrue(notJson.onMainThread);

		Result badSign = call("/bad_sign", "x", RequestMethod.POST);
		assertEquals(HttpError.JSON_PARSE_ERROR, badSign.error);
		// For a bad sign, the body handed to onFailure is the whole envelope text, so it still
		// contains the sign.
		assertTrue(badSign.body.contains("0123456789abcdef"));
	}

	/** Sends a signed request with param name and waits (running the main looper) for the callback. */
	private static Result call(String path, String name, RequestMethod method) throws InterruptedException {
		final Result result = new Result();
		Map<String, String> params = new HashMap<>();
		params.put("name", name);
		params.put("page", "1");
		// echo expects a timestamp and a sign among the params. Without them it replies with code
		// 2, and isSuccess would fail.
		RequestHelper.getRequestSign(params);
		RequestClient.request(RuntimeEnvironment.getApplication(), base + path, params, new HttpHandler<JsonModel<Echo>>() {
			@Override
			public void onSuccess(JsonModel<Echo> rsp) {
				result.rsp = rsp;
				finish(result);
			}

			@Override
			public void onFailure(HttpError errCode, String json) {
				result.error = errCode;
				result.body = json;
				finish(result);
			}
		}, new TypeToken<JsonModel<Echo>>() {
		}.getType(), method);
		// The loop waits up to 10 s. Each round runs queued main-looper tasks, where a callback
		// posted to the main thread runs, then sleeps 10 ms so the request thread can progress.
		long end = System.currentTimeMillis() + 10000;
		while (!result.done && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no callback", result.done);
		return result;
	}

	private static void finish(Result result) {
		// Under Robolectric the test thread is the main looper thread, so a callback run by idle()
		// counts as being on the main thread.
		result.onMainThread = Looper.myLooper() == Looper.getMainLooper();
		result.done = true;
	}

	/** Checks the sign as protocol.md says and replies with what it received. */
	private static void echo(HttpExchange ex) throws IOException {
		// The TreeMap sorts keys, which fixes the order the sign is computed over. For example,
		// name=李四, page=1 and timestamp=T give "name=李四&page=1" + T, and that text is MD5-hashed.
		Map<String, String> params = new TreeMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		// Body values are read after the query values, so a key sent in both keeps the body's
		// value.
		parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		StringJoiner joined = new StringJoiner("&");
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (!e.getKey().equals("sign") && !e.getKey().equals("timestamp")) {
				joined.add(e.getKey() + "=" + e.getValue());
			}
		}
		boolean signOk = params.get("timestamp") != null
				&& md5(joined + params.get("timestamp")).equals(params.get("sign"));
		JsonObject data = new JsonObject();
		data.addProperty("method", ex.getRequestMethod());
		data.addProperty("name", params.get("name"));
		data.addProperty("auth", ex.getRequestHeaders().getFirst("Authorization"));
		JsonObject model = new JsonObject();
		model.addProperty("code", signOk ? 0 : 2);
		model.addProperty("info", signOk ? "成功" : "签名错误");
		model.add("data", data);
		String text = gson.toJson(model);
		JsonObject envelope = new JsonObject();
		envelope.addProperty("json", text);
		// The client verifies this outer sign, which is the MD5 of the exact json text.
		envelope.addProperty("sign", md5(text));
		send(ex, gson.toJson(envelope));
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			// A limit of 2 keeps any '=' inside the value, and a pair with no '=' maps to "".
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	private static void send(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// Passing the byte length makes this a fixed-length reply rather than a chunked one.
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// BigInteger(1, digest) reads the bytes as a positive number. %032x pads with leading
			// zeros, so the result is always 32 lowercase hex characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
