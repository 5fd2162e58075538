/*
 * Walks the security-centre screens under Robolectric. The next helper chains each screen to the
 * one it started: it takes the started intent and builds the target activity from it. Login
 * passwords are typed through the field-and-confirm pair in enter, and transaction passwords
 * through the on-screen digit keys in tap. Each outcome is checked twice: on the UI (toasts,
 * dialogs, titles, finishing screens) and on the server through check, which posts to
 * CHECK_PASSWORD with type "1" for login and "2" for transaction passwords. tearDown logs out
 * after each test so the shared UserSession starts empty.
 */
package com.quanetro.exchange.business.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanetro.exchange.AppTestSupport;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.login.activity.LoginActivity;
import com.quanetro.exchange.business.security.activity.CheckPhoneNumberForResetActivity;
import com.quanetro.exchange.business.security.activity.SecurityCenterActivity;
import com.quanetro.exchange.business.security.activity.SetLoginPasswordActivity;
import com.quanetro.exchange.business.security.activity.SetTransactionPasswordActivity;
import com.quanetro.exchange.common.base.BaseActivity;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * J30 security centre, J31 change the login password, J32 reset it with the SMS code, J33 set, change
 * and reset the transaction password; each through its screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    /**
     * Ordered by digit value, so KEYS[7] is the id of the 7 key; tap depends on this order.
     */
    private static final int[] KEYS = {R.id.tv_number_keyboard_0, R.id.tv_number_keyboard_1,
            R.id.tv_number_keyboard_2, R.id.tv_number_keyboard_3, R.id.tv_number_keyboard_4,
            R.id.tv_number_keyboard_5, R.id.tv_number_keyboard_6, R.id.tv_number_keyboard_7,
            R.id.tv_number_keyboard_8, R.id.tv_number_keyboard_9};

    @After
    public void tearDown() {
        AppTestSupport.logout();
    }

    /** Builds the activity the given one started last, checking its class. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so a started screen can be
        // followed once. Tests that also need the request code peek first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume. The returned controller can then drive later
        // lifecycle moves such as pause and resume.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static String title(Activity a) {
        // Casts to BaseActivity; an activity outside that hierarchy throws ClassCastException.
        return ((BaseActivity) a).getTitleBar().getTitle().toString();
    }


    /** Taps the digits on the screen's number keyboard. */
    private static void tap(Activity a, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' turns a digit character into its index, e.g. '4' - '0' = 4. Any non-digit
            // character falls outside 0..9 and throws.
            a.findViewById(KEYS[c - '0']).performClick();
        }
    }

    /**
     * Returns whether the server accepts the password for the logged-in user and the given type.
     */
    private static boolean check(String type, String password) {
        Map<String, String> p = new HashMap<>();
        p.put("type", type);
        p.put("password", password);
        return AppTestSupport.call(ServerUrl.CHECK_PASSWORD, p, true,
                new TypeToken<JsonModel<Object>>() {}.getType(), RequestMethod.POST).isSuccess();
    }

    /**
     * Sets the password field, then presses confirm. Every step of SetLoginPasswordActivity uses
     * the same two ids.
     */
    private static void enter(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_security_setLoginPassword_password)).setText(text);
        a.findViewById(R.id.btn_security_setLoginPassword_confirm).performClick();
    }

    @Test
    public void securityCentreOffersSetThenChangeOfTheTransactionPassword() {
        AppTestSupport.registerAndLogin("abc123");
        ActivityController<SecurityCenterActivity> c = Robolectric.buildActivity(SecurityCenterActivity.class).setup();
        SecurityCenterActivity centre = c.get();
        assertEquals("安全中心", title(centre));
        TextView label = centre.findViewById(R.id.tv_security_transaction_password);
        // With no transaction password yet, the row reads as set.
        assertEquals("设置交易密码", label.getText().toString());
        centre.findViewById(R.id.llyt_security_transaction_password).performClick();
        ShadowActivity.IntentForResult set = shadowOf(centre).getNextStartedActivityForResult();
        // The set flow is started for result with request code 2000, pageStatus 1 and actionType
        // 10.
        assertEquals(2000, set.requestCode);
        assertEquals(1, set.intent.getIntExtra("pageStatus", -1));
        assertEquals(10, set.intent.getIntExtra("actionType", -1));

        // The password is set outside the UI; pause and resume then show that the centre refreshes
        // its label on resume.
        AppTestSupport.setTransactionPassword("135790");
        c.pause().resume();
        assertEquals("修改交易密码", label.getText().toString());
        centre.findViewById(R.id.llyt_security_transaction_password).performClick();
        Intent change = shadowOf(centre).getNextStartedActivity();
        // Once a password exists, the same row starts the change flow with pageStatus 0 and
        // actionType 11.
        assertEquals(0, change.getIntExtra("pageStatus", -1));
        assertEquals(11, change.getIntExtra("actionType", -1));
    }

    @Test
    public void loginPasswordIsCheckedThenChangedInTwoSteps() {
        AppTestSupport.registerAndLogin("abc123");
        SecurityCenterActivity centre = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        centre.findViewById(R.id.llyt_security_login_password).performClick();
        SetLoginPasswordActivity old = next(centre, SetLoginPasswordActivity.class).get();
        assertEquals("修改登录密码", title(old));
        assertEquals("为了确保您的积分安全,请输入旧密码",
                ((TextView) old.findViewById(R.id.tv_security_setLoginPassword_title)).getText().toString());
        Button confirm = old.findViewById(R.id.btn_security_setLoginPassword_confirm);
        // Confirm stays disabled while the field is empty or holds only spaces.
        assertFalse(confirm.isEnabled());
        ((EditText) old.findViewById(R.id.et_security_setLoginPassword_password)).setText("   ");
        assertFalse(confirm.isEnabled());

        // "abc12" is refused locally in a dialog. "wrong123" passes the local rule but is refused
        // by the server as a toast, and no next screen starts.
        enter(old, "abc12");
        assertEquals("密码不符合要求,请重新设置", AppTestSupport.dialogText());
        enter(old, "wrong123");
        AppTestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(old).getNextStartedActivity());

        enter(old, "abc123");
        AppTestSupport.waitFor(() -> shadowOf(old).peekNextStartedActivity() != null);
        // The right old password starts the new-password step for result with code 2003. Peek
        // keeps the intent so next can still take it.
        assertEquals(2003, shadowOf(old).peekNextStartedActivityForResult().requestCode);
        SetLoginPasswordActivity fresh = next(old, SetLoginPasswordActivity.class).get();
        assertEquals("新密码",
                ((TextView) fresh.findViewById(R.id.tv_security_setLoginPassword_password_title)).getText().toString());
        enter(fresh, "newpass9");
        AppTestSupport.waitFor(() -> "修改登录密码成功".equals(ShadowToast.getTextOfLatestToast()));
        // Success finishes the new-password screen and also the old-password screen beneath it.
        assertTrue(fresh.isFinishing());
        assertTrue(old.isFinishing());
        // On the server the new password now works and the old one no longer does.
        assertTrue(check("1", "newpass9"));
        assertFalse(check("1", "abc123"));
    }

    @Test
    public void forgottenLoginPasswordIsResetWithTheSmsCodeAndLogsIn() {
        String phone = AppTestSupport.registerAndLogin("abc123");
        AppTestSupport.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_forget_passwrod).performClick();
        // The forgotten-password link starts the reset flow for result with request code 2004.
        assertEquals(2004, shadowOf(login).peekNextStartedActivityForResult().requestCode);
        CheckPhoneNumberForResetActivity check = next(login, CheckPhoneNumberForResetActivity.class).get();
        assertEquals("重置登录密码", title(check));

        EditText phoneField = check.findViewById(R.id.et_security_checkPhoneNumber_phoneNumber);
        EditText code = check.findViewById(R.id.et_security_checkPhoneNumber_SMSVerificationCode);
        TextView timer = check.findViewById(R.id.tv_security_checkPhoneNumber_SMSVerificationCode_timer);
        // "12345678901" has eleven digits yet fails the format check, so a dialog appears before
        // any code is requested.
        phoneField.setText("12345678901");
        timer.performClick();
        assertEquals("手机号码格式有误,请重新输入", AppTestSupport.dialogText());
        phoneField.setText(phone);
        timer.performClick();
        AppTestSupport.waitFor(() -> timer.getText().toString().endsWith("s后再次获取"));
        assertFalse(timer.isClickable());
        String sms = AppTestSupport.server().lastSms(phone);
        // A five-digit code fails locally with a dialog. A well-formed but wrong code reaches the
        // server and returns as a toast.
        code.setText("12345");
        check.findViewById(R.id.btn_security_checkPhoneNumber_confirm).performClick();
        assertEquals("验证码格式不正确,验证码为6位数字", AppTestSupport.dialogText());
        // Picks a six-digit code that cannot equal the real one: "000001" when the sent code is
        // "000000", otherwise "000000".
        code.setText(sms.equals("000000") ? "000001" : "000000");
        check.findViewById(R.id.btn_security_checkPhoneNumber_confirm).performClick();
        AppTestSupport.waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(sms);
        check.findViewById(R.id.btn_security_checkPhoneNumber_confirm).performClick();
        AppTestSupport.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);

        SetLoginPasswordActivity reset = next(check, SetLoginPasswordActivity.class).get();
        assertEquals("重置登录密码", title(reset));
        enter(reset, "reset777");
        AppTestSupport.waitFor(() -> "重置登录密码成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful reset closes all three screens, the login screen included, and leaves the
        // user logged in.
        assertTrue(reset.isFinishing() && check.isFinishing() && login.isFinishing());
        assertTrue(UserSession.INSTANCE.isLogin());
        assertEquals(phone, UserSession.INSTANCE.getPhoneNumber());
        assertTrue(check("1", "reset777"));
    }

    @Test
    public void transactionPasswordIsSetThroughTwoEntriesThatMustMatch() {
        AppTestSupport.registerAndLogin("abc123");
        SecurityCenterActivity centre = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        centre.findViewById(R.id.llyt_security_transaction_password).performClick();
        ActivityController<SetTransactionPasswordActivity> first = next(centre, SetTransactionPasswordActivity.class);
        assertEquals("设置交易密码", title(first.get()));
        // Six digits complete an entry, and the first step then starts the confirm step with no
        // button press.
        tap(first.get(), "246801");
        // Peeked, so the same intent serves both next and the later receiveResult back to the
        // first step.
        Intent confirm = shadowOf(first.get()).peekNextStartedActivity();
        SetTransactionPasswordActivity again = next(first.get(), SetTransactionPasswordActivity.class).get();
        assertEquals("请再次输入新交易密码",
                ((TextView) again.findViewById(R.id.tv_security_setTransactionPassword_hint)).getText().toString());
        // A mismatched second entry shows a dialog and keeps the confirm screen, which then
        // accepts the matching entry.
        tap(again, "246800");
        assertEquals("两次输入的交易密码不一致,请重新输入", AppTestSupport.dialogText());
        tap(again, "246801");
        AppTestSupport.waitFor(() -> "设置交易密码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // After success the session's payment-password flag reads "1".
        assertEquals("1", UserSession.INSTANCE.getUserIsPaymentPwdSeted());
        assertTrue(check("2", "246801"));

        // The confirm step's RESULT_OK closes the first step too.
        shadowOf(first.get()).receiveResult(confirm, Activity.RESULT_OK, null);
        assertTrue(first.get().isFinishing());
    }

    @Test
    public void transactionPasswordIsChangedAfterTheOldOneIsChecked() {
        AppTestSupport.registerAndLogin("abc123");
        AppTestSupport.setTransactionPassword("111111");
        SecurityCenterActivity centre = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        centre.findViewById(R.id.llyt_security_transaction_password).performClick();
        SetTransactionPasswordActivity old = next(centre, SetTransactionPasswordActivity.class).get();
        assertEquals("修改交易密码", title(old));
        // A wrong old PIN only raises a toast; the same screen then accepts the right one.
        tap(old, "222222");
        AppTestSupport.waitFor(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
        tap(old, "111111");
        AppTestSupport.waitFor(() -> shadowOf(old).peekNextStartedActivity() != null);
        SetTransactionPasswordActivity fresh = next(old, SetTransactionPasswordActivity.class).get();
        // After the old PIN is checked, the change runs the same two-entry set-and-confirm flow as
        // first-time setup.
        tap(fresh, "333333");
        SetTransactionPasswordActivity again = next(fresh, SetTransactionPasswordActivity.class).get();
        tap(again, "333333");
        AppTestSupport.waitFor(() -> "修改交易密码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(check("2", "333333"));
        assertFalse(check("2", "111111"));
    }

    @Test
    public void forgottenTransactionPasswordIsResetWithTheSmsCode() {
        String phone = AppTestSupport.registerAndLogin("abc123");
        AppTestSupport.setTransactionPassword("111111");
        // resetForWhat 0 selects the transaction-password reset. The phone is taken from the
        // session and its field is locked.
        CheckPhoneNumberForResetActivity check = Robolectric.buildActivity(CheckPhoneNumberForResetActivity.class,
                new Intent().putExtra("resetForWhat", 0)).setup().get();
        assertEquals("重置交易密码", title(check));
        EditText phoneField = check.findViewById(R.id.et_security_checkPhoneNumber_phoneNumber);
        assertEquals(phone, phoneField.getText().toString());
        assertFalse(phoneField.isEnabled());
        TextView timer = check.findViewById(R.id.tv_security_checkPhoneNumber_SMSVerificationCode_timer);
        timer.performClick();
        AppTestSupport.waitFor(() -> !timer.isClickable());
        ((EditText) check.findViewById(R.id.et_security_checkPhoneNumber_SMSVerificationCode))
                .setText(AppTestSupport.server().lastSms(phone));
        check.findViewById(R.id.btn_security_checkPhoneNumber_confirm).performClick();
        AppTestSupport.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        // Request code 2000 is the same one the centre uses to open the set flow.
        assertEquals(2000, shadowOf(check).peekNextStartedActivityForResult().requestCode);

        SetTransactionPasswordActivity fresh = next(check, SetTransactionPasswordActivity.class).get();
        assertEquals("重置交易密码", title(fresh));
        tap(fresh, "654321");
        SetTransactionPasswordActivity again = next(fresh, SetTransactionPasswordActivity.class).get();
        tap(again, "654321");
        AppTestSupport.waitFor(() -> "重置交易密码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(check("2", "654321"));
    }
}
