package com.quanetro.exchange;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.login.request.model.LoginModel;
import com.quanetro.exchange.business.login.utils.LoginUtils;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestHelper;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import stubserver.ExchangeServer;

/**
 * For the job tests: the server stand-in started once in-process (exchange.server points at it),
 * waiting for replies on the main looper, and set-up calls through the app's own request client.
 */
public final class AppTestSupport {

    private static ExchangeServer server;
    private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);

    private AppTestSupport() {
    }

    /** The server stand-in, started on a free port on first use. */
    public static synchronized ExchangeServer server() {
        if (server == null) {
            try {
                server = ExchangeServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("exchange.server", "http://127.0.0.1:" + server.getPort());
        }
        return server;
    }

    /** A phone number no test has used yet. */
    public static String newPhone() {
        return "13" + String.format("%09d", PHONES.incrementAndGet() % 1000000000L);
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    /** The same, for at most the given milliseconds. */
    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls an endpoint through the app's request client and waits for the reply. */
    public static <T> JsonModel<T> call(ServerUrl url, Map<String, String> params, boolean signed, Type type,
            RequestMethod method) {
        server();
        final Object[] result = new Object[1];
        if (signed) {
            RequestHelper.getRequestSign(params);
        }
        RequestClient.request(RuntimeEnvironment.getApplication(), url.getUrl(), params,
                new HttpHandler<JsonModel<T>>() {
                    @Override
                    public void onSuccess(JsonModel<T> rsp) {
                        result[0] = rsp;
                    }

                    @Override
                    public void onFailure(HttpError errCode, String json) {
                        result[0] = errCode + " " + json;
                    }
                }, type, method);
        waitFor(() -> result[0] != null);
        if (!(result[0] instanceof JsonModel)) {
            throw new AssertionError("request failed: " + result[0]);
        }
        @SuppressWarnings("unchecked")
        JsonModel<T> rsp = (JsonModel<T>) result[0];
        return rsp;
    }

    /** Registers a new phone with the given login password through the server and logs the app in. */
    public static String registerAndLogin(String password) {
        String phone = newPhone();
        Map<String, String> code = new HashMap<>();
        code.put("telephone", phone);
        code.put("type", "0");
        call(ServerUrl.VERIFY_CODE, code, true, new TypeToken<JsonModel<Object>>() {}.getType(), RequestMethod.POST);
        Map<String, String> reg = new HashMap<>();
        reg.put("telephone", phone);
        reg.put("telVerifyCode", server().lastSms(phone));
        reg.put("loginPassword", password);
        JsonModel<LoginModel> rsp = call(ServerUrl.REGISTER, reg, true,
                new TypeToken<JsonModel<LoginModel>>() {}.getType(), RequestMethod.POST);
        assertTrue(rsp.getInfo(), rsp.isSuccess());
        LoginUtils.LoginSuccess(RuntimeEnvironment.getApplication(), rsp.getData().getToken(), phone);
        return phone;
    }

    /** The text of the latest one-button dialog. */
    public static String dialogText() {
        return text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_oneButton_content);
    }

    /** The text of a TextView in the dialog. */
    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The text of a TextView in the activity. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of a TextView under the view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Row view of the list's own adapter, header views left out. */
    public static View row(ListView lv, int position) {
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(position, null, lv);
    }

    /** Clicks the view; returns the class name of the activity that the click started. */
    public static String clickStarts(Activity from, View view) {
        view.performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Number of rows of the list's own adapter, header views left out. */
    public static int rows(ListView lv) {
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The activity's fragment of that class. */
    public static <T extends Fragment> T fragment(FragmentActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Ends the app's session (the user cache outlives a single test). */
    public static void logout() {
        UserSession.INSTANCE.logout();
    }

    /**
     * Binds to the logged-in user the first member account of the merchant in stubs/server/data.json
     * that no one has bound yet (the server is shared by all tests of a run).
     */
    public static void bindMember(String exCode) {
        try (Reader in = new InputStreamReader(
                new FileInputStream("stubs/server/data.json"), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject()
                    .getAsJsonArray("memberAccounts")) {
                if (exCode.equals(e.getAsJsonObject().get("exCode").getAsString())) {
                    Map<String, String> p = new HashMap<>();
                    p.put("exCode", exCode);
                    p.put("externalUid", e.getAsJsonObject().get("uid").getAsString());
                    if (call(ServerUrl.BIND_MERCHANT_ACTION, p, true, new TypeToken<JsonModel<Object>>() {}.getType(),
                            RequestMethod.POST).isSuccess()) {
                        return;
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError("no free member account of " + exCode);
    }

    /** Sets the logged-in user's transaction password on the server and in the session, as the app does. */
    public static void setTransactionPassword(String pin) {
        Map<String, String> p = new HashMap<>();
        p.put("password", pin);
        JsonModel<Object> rsp = call(ServerUrl.SET_TRANSACTION_PASSWORD, p, true,
                new TypeToken<JsonModel<Object>>() {}.getType(), RequestMethod.POST);
        assertTrue(rsp.getInfo(), rsp.isSuccess());
        UserSession.INSTANCE.saveUserIsPaymentPwdSeted("1");
    }

    /** Places a limit order ("buy"/"sell") for the logged-in user through the server; returns its id. */
    public static String order(String side, String exCode, String price, String size, String pin) {
        Map<String, String> p = new HashMap<>();
        p.put("order_type", "limit");
        p.put("side", side);
        p.put("exCode", exCode);
        p.put("price", price);
        p.put("size", size);
        p.put("txPIN", pin);
        JsonModel<Map<String, String>> rsp = call(ServerUrl.CONFIRM_ORDER, p, true,
                new TypeToken<JsonModel<Map<String, String>>>() {}.getType(), RequestMethod.POST);
        assertTrue(rsp.getInfo(), rsp.isSuccess());
        return rsp.getData().get("id");
    }
}
