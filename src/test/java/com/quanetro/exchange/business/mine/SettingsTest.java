/*
 * Checks the settings area. The help and about pages load URLs on the AppTestSupport server's
 * port, and the settings screen opens its rows and runs a confirm-then-result dialog for clearing
 * the cache. Feedback counts characters against a 300 limit that the server also enforces. Log out
 * ends the session locally and then on the server. Helpers read titles from BaseActivity's title
 * bar and find a view by exact text. The cache test runs logged out, which hides the logout
 * button, and tearDown logs out after every test.
 */
package com.quanetro.exchange.business.mine;

import static com.quanetro.exchange.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanetro.exchange.AppTestSupport;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.mine.activity.AboutActivity;
import com.quanetro.exchange.business.mine.activity.FeedbackActivity;
import com.quanetro.exchange.business.mine.activity.HelpCenterActivity;
import com.quanetro.exchange.business.mine.activity.SettingsActivity;
import com.quanetro.exchange.common.base.BaseActivity;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * J36 help centre, J37 settings and clear cache, J38 feedback, J39 about, J40 log out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() {
        AppTestSupport.logout();
    }

    private static String title(BaseActivity a) {
        return a.getTitleBar().getTitle().toString();
    }

    private static View withText(View view, String text) {
        // Depth-first search returning the first TextView whose whole text equals the given
        // string, or null when none does. Buttons match too, since Button extends TextView.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String repeat(char c, int n) {
        // A new char array holds n zero chars, and replacing them gives n copies of c; for
        // example, n=3 with '好' gives three of them.
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void helpCentreAndAboutLoadTheirServerPages() {
        String base = "http://127.0.0.1:" + AppTestSupport.server().getPort();
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        assertEquals("帮助中心", title(help));
        assertEquals(base + "/web/help_center",
                shadowOf((WebView) help.findViewById(R.id.webView_common)).getLastLoadedUrl());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于", title(about));
        assertEquals(base + "/web/about",
                shadowOf((WebView) about.findViewById(R.id.webView_common)).getLastLoadedUrl());
    }

    @Test
    public void settingsLoggedOutOpenItsRowsAndConfirmsClearingTheCacheOnce() {
        AppTestSupport.server();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("设置", title(settings));
        assertEquals("关于", ((TextView) settings.findViewById(R.id.tv_settings_about)).getText().toString());
        // Logged out, the logout button is gone.
        assertEquals(View.GONE, settings.findViewById(R.id.btn_settings_logout).getVisibility());
        assertEquals(FeedbackActivity.class.getName(),
                AppTestSupport.clickStarts(settings, settings.findViewById(R.id.llyt_settings_feedback)));
        assertEquals(AboutActivity.class.getName(),
                AppTestSupport.clickStarts(settings, settings.findViewById(R.id.llyt_settings_about)));

        settings.findViewById(R.id.llyt_settings_clearCache).performClick();
        // getLatestDialog is the dialog shown most recently. Confirming replaces the two-button
        // confirm with a one-button result and dismisses the confirm.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认要清理缓存吗", text(confirm, R.id.tv_dialog_twoButton_title));
        confirm.findViewById(R.id.tv_dialog_twoButton_confirm).performClick();
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("清除缓存成功", text(done, R.id.tv_dialog_oneButton_content));
        assertFalse(confirm.isShowing());

        // A second clear builds a new confirm dialog. Confirming it shows no further dialog, so
        // the success message appears only the first time.
        settings.findViewById(R.id.llyt_settings_clearCache).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(confirm, second);
        second.findViewById(R.id.tv_dialog_twoButton_confirm).performClick();
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void feedbackCountsToThreeHundredAndIsSent() {
        AppTestSupport.registerAndLogin("abc123");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("意见反馈", title(feedback));
        TextView count = feedback.findViewById(R.id.tv_feedback_input_count);
        EditText input = feedback.findViewById(R.id.et_feedback_input);
        View send = withText(feedback.getTitleBar(), "发送");
        // The counter starts at 0 of 300.
        assertEquals("0/300", count.getText().toString());

        // Spaces alone count as no feedback.
        input.setText("   ");
        send.performClick();
        assertEquals("请填写意见信息",
                text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_oneButton_content));
        // Exactly 300 characters fill the counter and raise the limit toast.
        input.setText(repeat('好', 300));
        assertEquals("300/300", count.getText().toString());
        assertEquals("您已达到最大输入限制", ShadowToast.getTextOfLatestToast());
        // Longer text is not cut off here; the server refuses it and the app shows why.
        input.setText(repeat('好', 301));
        send.performClick();
        // The server's refusal arrives as a toast and the screen stays open.
        AppTestSupport.waitFor(() -> "意见内容不能超过300字".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());

        input.setText("行情页希望增加自选功能");
        // The 11-character text counts as 11/300.
        assertEquals("11/300", count.getText().toString());
        send.performClick();
        // Success shows a toast and finishes the screen.
        AppTestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void logoutAfterConfirmEndsTheSessionHereAndOnTheServer() {
        AppTestSupport.registerAndLogin("abc123");
        // The token is kept so it can be tried again after logout.
        String token = UserSession.INSTANCE.getToken();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View logout = settings.findViewById(R.id.btn_settings_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认要退出登录吗", text(confirm, R.id.tv_dialog_twoButton_title));
        confirm.findViewById(R.id.tv_dialog_twoButton_confirm).performClick();
        // Confirming ends the local session at once and closes the screen; the server request
        // follows.
        assertFalse(UserSession.INSTANCE.isLogin());
        assertTrue(settings.isFinishing());

        // The old session token is refused once the logout request has reached the server.
        AppTestSupport.waitFor(() -> {
            // Each try puts the old token back, calls PERSONAL_INFO with it, then logs out locally
            // again. The wait ends when the server answers with code 3.
            UserSession.INSTANCE.updateToken(token);
            int code = AppTestSupport.call(ServerUrl.PERSONAL_INFO, new HashMap<>(), true,
                    new TypeToken<JsonModel<Object>>() {}.getType(), RequestMethod.GET).getCode();
            AppTestSupport.logout();
            return code == 3;
        });
    }
}
