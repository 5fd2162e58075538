/*
 * Drives the registration screens under Robolectric. Each flow starts on a login screen, follows
 * the intent that screen starts into RegisterActivity or RegisterFastActivity, and fills the
 * fields. It then hands the registration screen's result intent back to the login screen with
 * receiveResult, so the login screen's reaction can be asserted. Successful flows end in
 * assertLoggedInThrough, which also asks the server for PERSONAL_INFO to show the session is
 * usable. UserSession.INSTANCE is shared by every test, so tearDown logs out after each one.
 */
package com.quanetro.exchange.business.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanetro.exchange.AppTestSupport;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.login.activity.LoginActivity;
import com.quanetro.exchange.business.login.activity.LoginByPhoneActivity;
import com.quanetro.exchange.business.register.activity.RegisterActivity;
import com.quanetro.exchange.business.register.activity.RegisterFastActivity;
import com.quanetro.exchange.business.register.activity.RegisterServiceAgreementActivity;
import com.quanetro.exchange.common.base.BaseActivity;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.WebviewUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.util.StringRegularUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * J24 (register, and code 4 for a registered phone), J25 (fast registration after an SMS login of an
 * unknown number, J22's code 11) and J26 (the user agreement), with the results handed back to the
 * login screens that opened them; the input rules (StringRegularUtil) of J22-J25 and J28.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Runs after every test, so one test's login cannot leak into the next, where isLogin is
     * asserted false.
     */
    @After
    public void tearDown() {
        AppTestSupport.logout();
    }


    /**
     * Clicks the first title-bar view whose text contains the register label. The intent is taken
     * off the shadow's queue, so keep it: it is the request later passed to receiveResult. If no
     * title-bar view carries that text, found.get(0) throws.
     */
    private static Intent clickRegisterIn(BaseActivity caller) {
        ArrayList<View> found = new ArrayList<>();
        caller.getTitleBar().findViewsWithText(found, "注册", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The SMS login screen, handed the result of the screen it started with that request, closes with
     * the phone logged in, on a session token the server accepts.
     */
    private static void assertLoggedInThrough(LoginByPhoneActivity byPhone, Intent request, Activity screen,
            String phone) {
        // Replays onActivityResult on the SMS login screen with the intent the registration screen
        // left behind. The assertions that follow check what the login screen did with it.
        shadowOf(byPhone).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(byPhone.isFinishing());
        assertTrue(UserSession.INSTANCE.isLogin());
        assertEquals(phone, UserSession.INSTANCE.getUserPhoneNumber());
        // A server round trip on the current session, so a login that exists only locally still
        // fails here.
        JsonModel<Object> rsp = AppTestSupport.call(ServerUrl.PERSONAL_INFO, new HashMap<>(), true,
                new TypeToken<JsonModel<Object>>() {}.getType(), RequestMethod.GET);
        // The server's info text becomes the failure message, so a rejected request shows its
        // reason.
        assertTrue(rsp.getInfo(), rsp.isSuccess());
    }

    @Test
    public void registerFromTheSmsLoginScreenLogsIn() {
        AppTestSupport.server();
        String phone = AppTestSupport.newPhone();
        LoginByPhoneActivity byPhone = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        Intent toRegister = clickRegisterIn(byPhone);
        RegisterActivity act = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        assertEquals("注册", act.getTitleBar().getTitle().toString());
        EditText etPhone = act.findViewById(R.id.et_register_username);
        EditText etCode = act.findViewById(R.id.et_register_SMSVerificationCode);
        EditText etPassword = act.findViewById(R.id.et_register_password);
        TextView timer = act.findViewById(R.id.tv_register_SMSVerificationCode_timer);
        View register = act.findViewById(R.id.btn_register_register);

        // With every field empty the register button starts disabled.
        assertFalse(register.isEnabled());
        etPhone.setText(phone);
        timer.performClick();
        // The countdown suffix on the timer marks the code request as done, so lastSms is read
        // only after it appears.
        AppTestSupport.waitFor(() -> timer.getText().toString().endsWith("s后再次获取"));
        assertFalse(timer.isClickable());
        etCode.setText(AppTestSupport.server().lastSms(phone));
        // A whitespace-only password keeps the button disabled. Five characters ("abc12") enable
        // it, yet the click is refused with a dialog, and a password mixing in Chinese characters
        // is refused the same way.
        etPassword.setText("  ");
        assertFalse(register.isEnabled());
        etPassword.setText("abc12");
        assertTrue(register.isEnabled());
        register.performClick();
        assertEquals("密码不符合要求,请重新设置", AppTestSupport.dialogText());
        etPassword.setText("abc12中文");
        register.performClick();
        assertEquals("密码不符合要求,请重新设置", AppTestSupport.dialogText());

        etPassword.setText("abc123");
        // The show toggle switches the field to HideReturnsTransformationMethod, which displays
        // the password as plain text.
        act.findViewById(R.id.tv_register_password_show).performClick();
        assertTrue(etPassword.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        register.performClick();
        // Registration finishes asynchronously, so the result is read only once the screen is
        // finishing.
        AppTestSupport.waitFor(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The phone goes back to the caller under the phoneNumber extra.
        assertEquals(phone, shadowOf(act).getResultIntent().getStringExtra("phoneNumber"));

        assertLoggedInThrough(byPhone, toRegister, act, phone);
    }

    @Test
    public void codeForARegisteredPhoneOffersToLogInWithIt() {
        // registerAndLogin returns the phone it used; logging out leaves that number registered
        // but with no session.
        String phone = AppTestSupport.registerAndLogin("abc123");
        AppTestSupport.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent toRegister = clickRegisterIn(login);
        RegisterActivity act = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        ((EditText) act.findViewById(R.id.et_register_username)).setText(phone);

        // For a taken number, the code request opens a two-button dialog instead of a countdown.
        act.findViewById(R.id.tv_register_SMSVerificationCode_timer).performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("手机号码已经被占用",
                ((TextView) dialog.findViewById(R.id.tv_dialog_twoButton_title)).getText().toString());
        // The confirm choice only closes the dialog, leaving the screen open for another number.
        dialog.findViewById(R.id.tv_dialog_twoButton_confirm).performClick(); // 重新输入
        assertFalse(dialog.isShowing());
        assertFalse(act.isFinishing());

        act.findViewById(R.id.tv_register_SMSVerificationCode_timer).performClick();
        // The second request opens a new Dialog object, so the wait compares against the first
        // dialog rather than against null.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        TextView direct = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_twoButton_cancel);
        assertEquals("直接登录", direct.getText().toString());
        direct.performClick();
        assertTrue(act.isFinishing());
        // Choosing direct login finishes the screen with result code 999 rather than RESULT_OK.
        assertEquals(999, shadowOf(act).getResultCode());

        // Given 999, the password login screen stays open, copies the phone into its username
        // field and does not log in.
        shadowOf(login).receiveResult(toRegister, 999, shadowOf(act).getResultIntent());
        assertFalse(login.isFinishing());
        assertEquals(phone, ((EditText) login.findViewById(R.id.et_login_username)).getText().toString());
        assertFalse(UserSession.INSTANCE.isLogin());
    }

    @Test
    public void smsLoginOfAnUnknownNumberRegistersFastAndLogsIn() {
        AppTestSupport.server();
        String phone = AppTestSupport.newPhone();
        LoginByPhoneActivity byPhone = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        ((EditText) byPhone.findViewById(R.id.et_login_username)).setText(phone);
        TextView timer = byPhone.findViewById(R.id.tv_login_SMSVerificationCode_timer);
        timer.performClick();
        // Here the timer turning unclickable, not its text, marks the code request as done.
        AppTestSupport.waitFor(() -> !timer.isClickable());
        String code = AppTestSupport.server().lastSms(phone);
        ((EditText) byPhone.findViewById(R.id.et_login_SMSVerificationCode)).setText(code);
        byPhone.findViewById(R.id.btn_login_loginBySMS).performClick();
        // The unknown number triggers RegisterFastActivity asynchronously. Peek leaves the intent
        // queued so that getNextStartedActivity can take it next.
        AppTestSupport.waitFor(() -> shadowOf(byPhone).peekNextStartedActivity() != null);
        Intent toFast = shadowOf(byPhone).getNextStartedActivity();
        assertEquals(RegisterFastActivity.class.getName(), toFast.getComponent().getClassName());
        assertFalse(UserSession.INSTANCE.isLogin());

        RegisterFastActivity act = Robolectric.buildActivity(RegisterFastActivity.class, toFast).setup().get();
        assertEquals("快速注册", act.getTitleBar().getTitle().toString());
        EditText etPhone = act.findViewById(R.id.et_fastRegister_username);
        EditText etPassword = act.findViewById(R.id.et_fastRegister_password);
        View register = act.findViewById(R.id.btn_fastRegister_register);
        // The fast-registration screen arrives with the phone already filled in from the intent.
        assertEquals(phone, etPhone.getText().toString());
        etPassword.setText("abc123");
        assertTrue(register.isEnabled());
        // A blank phone disables the button. Prefixing a "1" re-enables it, but the format check
        // then refuses it on click with a dialog.
        etPhone.setText(" ");
        assertFalse(register.isEnabled());
        etPhone.setText("1" + phone);
        register.performClick();
        assertEquals("手机号码格式有误,请重新输入", AppTestSupport.dialogText());

        etPhone.setText(phone);
        register.performClick();
        AppTestSupport.waitFor(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertLoggedInThrough(byPhone, toFast, act, phone);
    }

    @Test
    public void userAgreementLoadsItsPage() {
        AppTestSupport.server();
        // Built with no intent and no caller; the agreement link works on its own.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.tv_register_service_agreement).performClick();
        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals(RegisterServiceAgreementActivity.class.getName(), intent.getComponent().getClassName());

        RegisterServiceAgreementActivity act =
                Robolectric.buildActivity(RegisterServiceAgreementActivity.class, intent).setup().get();
        assertEquals("用户协议", act.getTitleBar().getTitle().toString());
        // The WebView shadow records the last URL given to loadUrl, which must be the agreement
        // address from WebviewUrl.
        String url = shadowOf((WebView) act.findViewById(R.id.webView_common)).getLastLoadedUrl();
        assertEquals(WebviewUrl.REGISTER_SERVICE_AGREEMENT.getUrl(), url);
    }

    /**
     * One accepted and one refused value for each StringRegularUtil check.
     */
    @Test
    public void phoneCodePasswordAndNicknameRules() {
        assertTrue(StringRegularUtil.checkPhoneNumber("15912345678"));
        // Both numbers have 11 digits, so what decides the result lies in the digits after the
        // leading 1, not in the length.
        assertFalse(StringRegularUtil.checkPhoneNumber("14012345678"));
        assertTrue(StringRegularUtil.checkSMSVerificationCode("012345"));
        // Six digits pass even with a leading zero; a letter among them fails.
        assertFalse(StringRegularUtil.checkSMSVerificationCode("12a456"));
        assertTrue(StringRegularUtil.checkPassword("a!b@c#"));
        // Six symbol-and-letter characters pass, while seventeen characters (ten letters and seven
        // digits) fail.
        assertFalse(StringRegularUtil.checkPassword("abcdefghij1234567"));
        assertTrue(StringRegularUtil.checkUserName("小明"));
        // A space makes a nickname fail, while two Chinese characters pass.
        assertFalse(StringRegularUtil.checkUserName("a b"));
    }
}
