/*
 * Drives the two login screens under Robolectric against the AppTestSupport server. Each login
 * test first registers a phone and logs it out, then enters bad input to see each check's dialog,
 * then correct input to reach a logged-in UserSession. The SMS test needs its steps in order: it
 * starts the countdown once, reads the sent code back from the server, and moves the main looper's
 * clock past the countdown before entering the code. The password test builds LoginActivity from
 * the intent the SMS screen starts, so it can hand the result back and watch both screens close.
 * tearDown calls AppTestSupport.logout after every test.
 */
package com.quanetro.exchange.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetro.exchange.AppTestSupport;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserCache;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.login.activity.LoginActivity;
import com.quanetro.exchange.business.login.activity.LoginByPhoneActivity;
import com.quanetro.exchange.business.security.activity.CheckPhoneNumberForResetActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * J22 (log in with an SMS code, its checks and countdown) and J23 (log in with a password, show/hide,
 * forgotten password), each ending in the app's session.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void tearDown() {
        AppTestSupport.logout();
    }


    /** A registered phone, logged out again. */
    private static String registeredPhone(String password) {
        // registerAndLogin returns the new phone number. Logging out right after leaves an account
        // the server knows but no session, which is the state both login tests start from.
        String phone = AppTestSupport.registerAndLogin(password);
        AppTestSupport.logout();
        return phone;
    }

    @Test
    public void smsLoginChecksInputCountsDownAndLogsIn() {
        String phone = registeredPhone("abc123");
        LoginByPhoneActivity act = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        EditText etPhone = act.findViewById(R.id.et_login_username);
        EditText etCode = act.findViewById(R.id.et_login_SMSVerificationCode);
        TextView timer = act.findViewById(R.id.tv_login_SMSVerificationCode_timer);
        TextView login = act.findViewById(R.id.btn_login_loginBySMS);

        // With every field empty, the phone check is the one that fires.
        login.performClick();
        assertEquals("请输入手机号码", AppTestSupport.dialogText());
        // Replacing the first two digits with 12 keeps the length but breaks the number's format.
        // The send-code button also runs the format check.
        etPhone.setText("12" + phone.substring(2));
        timer.performClick();
        assertEquals("手机号码格式有误,请重新输入", AppTestSupport.dialogText());
        // Spaces around a valid number pass the phone checks, so the next failure is the missing
        // code.
        etPhone.setText(" " + phone + " ");
        login.performClick();
        assertEquals("请输入短信验证码", AppTestSupport.dialogText());
        // Five digits fail the rule that the code is six digits.
        etCode.setText("12345");
        login.performClick();
        assertEquals("验证码格式不正确,验证码为6位数字", AppTestSupport.dialogText());

        // This click sends a real SMS request: the timer text becomes a seconds countdown and the
        // view stops taking clicks.
        timer.performClick();
        AppTestSupport.waitFor(() -> timer.getText().toString().endsWith("s后再次获取"));
        assertFalse(timer.isClickable());
        // lastSms reads the code the server recorded for this phone, so no real message is needed.
        String code = AppTestSupport.server().lastSms(phone);
        // Moving 61 seconds of looper time carries the countdown past its end, after which the
        // label and clickability are back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取", timer.getText().toString());
        assertTrue(timer.isClickable());

        // Only the first digit changes (1 becomes 2, anything else becomes 1), so the result is
        // still six digits but never equals the real code. For example, 482913 becomes 182913.
        etCode.setText((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        login.performClick();
        // The server's rejection arrives as a toast, not a dialog, and the session stays logged
        // out.
        AppTestSupport.waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.INSTANCE.isLogin());

        etCode.setText(code);
        login.performClick();
        // A correct code finishes the screen with RESULT_OK. The session then holds the phone, and
        // UserCache holds the same token as the session.
        AppTestSupport.waitFor(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(UserSession.INSTANCE.isLogin());
        assertEquals(phone, UserSession.INSTANCE.getUserPhoneNumber());
        assertEquals(UserSession.INSTANCE.getToken(), UserCache.getInstance().getToken());
    }

    @Test
    public void passwordLoginFromTheSmsScreenShowsPasswordAndLogsIn() {
        String phone = registeredPhone("abc123");
        LoginByPhoneActivity byPhone = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        // The link only starts an intent. The test builds LoginActivity from that intent so it can
        // later deliver the result back to this screen.
        byPhone.findViewById(R.id.tv_login_loginByPassword).performClick();
        Intent toLogin = shadowOf(byPhone).getNextStartedActivity();
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        EditText etPhone = act.findViewById(R.id.et_login_username);
        EditText etPassword = act.findViewById(R.id.et_login_password);
        TextView show = act.findViewById(R.id.tv_login_password_show);

        etPhone.setText(phone);
        // With a phone but no password, the password check fires.
        act.findViewById(R.id.btn_login_login).performClick();
        assertEquals("请输入密码", AppTestSupport.dialogText());

        // abc124 differs from the registered abc123 by one character, so it is a wrong password of
        // the same length.
        etPassword.setText("abc124");
        // Show switches the field to HideReturnsTransformationMethod, swaps the icon text and
        // keeps the cursor at the end; six characters put it at 6.
        show.performClick();
        assertTrue(etPassword.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(act.getString(R.string.text2icon_pwd_show), show.getText().toString());
        assertEquals(6, etPassword.getSelectionStart());
        // A second tap masks the text again and restores the hide icon.
        show.performClick();
        assertTrue(etPassword.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(act.getString(R.string.text2icon_pwd_hide), show.getText().toString());

        // The password is still sent while masked. A wrong one gives a toast and no session.
        act.findViewById(R.id.btn_login_login).performClick();
        AppTestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.INSTANCE.isLogin());

        etPassword.setText("abc123");
        act.findViewById(R.id.btn_login_login).performClick();
        AppTestSupport.waitFor(act::isFinishing);
        assertTrue(UserSession.INSTANCE.isLogin());
        assertEquals(phone, UserSession.INSTANCE.getUserPhoneNumber());
        // The SMS screen that opened it closes with it.
        shadowOf(byPhone).receiveResult(toLogin, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
        assertTrue(byPhone.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(byPhone).getResultCode());
    }

    @Test
    public void forgottenPasswordOpensTheResetAndClosesOnItsSuccess() {
        // Built with no extras and nobody logged in, which is enough to reach the
        // forgotten-password link.
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        act.findViewById(R.id.tv_login_forget_passwrod).performClick();
        Intent reset = shadowOf(act).getNextStartedActivity();
        assertEquals(CheckPhoneNumberForResetActivity.class.getName(), reset.getComponent().getClassName());
        // The link passes resetForWhat as 1; the 0 here is only the default for a missing extra.
        assertEquals(1, reset.getIntExtra("resetForWhat", 0));
        // A cancelled reset leaves the login screen open. Only RESULT_OK closes it, and that
        // result is passed on.
        shadowOf(act).receiveResult(reset, Activity.RESULT_CANCELED, null);
        assertFalse(act.isFinishing());
        shadowOf(act).receiveResult(reset, Activity.RESULT_OK, null);
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }
}
