/*
 * Drives the Me tab of MainActivity under Robolectric. Logged out, the tab offers login; after
 * login and a resume, it shows the profile fetched from the test server and stores it in
 * UserSession. The nickname is changed on the server through AppTestSupport.call before the
 * resume, so it can reach the tab only through the fetch that the resume starts. Each entry of the
 * logged-in tab is then checked by the activity its click starts, and tearDown logs out
 * afterwards.
 */
package com.quanetro.exchange.business.home;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanetro.exchange.AppTestSupport;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.home.activity.MainActivity;
import com.quanetro.exchange.business.home.fragment.MeFragment;
import com.quanetro.exchange.business.login.activity.LoginByPhoneActivity;
import com.quanetro.exchange.business.message.activity.MessageActivity;
import com.quanetro.exchange.business.mine.activity.HelpCenterActivity;
import com.quanetro.exchange.business.mine.activity.PersonalCenterActivity;
import com.quanetro.exchange.business.mine.activity.SettingsActivity;
import com.quanetro.exchange.business.security.activity.SecurityCenterActivity;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * J21: the Me tab logged out and logged in, the profile fetched on resume and the entries (the
 * message red dot is in MainActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    @After
    public void tearDown() {
        AppTestSupport.logout();
    }

    @Test
    public void loggedOutOffersLoginAndLoggedInShowsTheFetchedProfile() {
        AppTestSupport.server();
        // The controller is kept so the activity can be resumed after logging in.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View me = AppTestSupport.fragment(main, MeFragment.class).getView();
        // Logged out, only the no-login block shows.
        assertEquals(View.VISIBLE, me.findViewById(R.id.llyt_home_mine_userInfo_noLogin).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.llyt_home_mine_userInfo_Login).getVisibility());
        assertEquals(LoginByPhoneActivity.class.getName(),
                AppTestSupport.clickStarts(main, me.findViewById(R.id.btn_home_mine_loginOrRegister)));

        // Back from logging in, with a nickname the server holds but the app does not know yet.
        String phone = AppTestSupport.registerAndLogin("abc123");
        // The nickname goes to the server by a direct POST to CHANGE_PERSONAL_INFO, not through
        // the app's screens.
        Map<String, String> params = new HashMap<>();
        params.put("nickname", "小明");
        AppTestSupport.call(ServerUrl.CHANGE_PERSONAL_INFO, params, true,
                new TypeToken<JsonModel<Object>>() {}.getType(), RequestMethod.POST);
        // The resume swaps the two blocks at once, but the name arrives only with the fetch, so
        // only the name is awaited.
        controller.pause().resume();
        TextView name = me.findViewById(R.id.tv_home_mine_userInfo_userName);
        assertEquals(View.GONE, me.findViewById(R.id.llyt_home_mine_userInfo_noLogin).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.llyt_home_mine_userInfo_Login).getVisibility());
        AppTestSupport.waitFor(() -> "小明".equals(name.getText().toString()));
        // The fetch also fills UserSession: the new nickname, a payment-password flag of 0 for the
        // newly registered user, and the phone that the registration returned.
        assertEquals("小明", UserSession.INSTANCE.getUserNickName());
        assertEquals("0", UserSession.INSTANCE.getUserIsPaymentPwdSeted());
        assertEquals(phone, UserSession.INSTANCE.getUserPhoneNumber());

        // Once logged in, the user block itself opens the personal centre.
        assertEquals(PersonalCenterActivity.class.getName(),
                AppTestSupport.clickStarts(main, me.findViewById(R.id.llyt_home_mine_userInfo_Login)));
        assertEquals(MessageActivity.class.getName(),
                AppTestSupport.clickStarts(main, me.findViewById(R.id.llyt_home_mine_messageCenter)));
        assertEquals(SecurityCenterActivity.class.getName(),
                AppTestSupport.clickStarts(main, me.findViewById(R.id.llyt_home_mine_securityCenter)));
        assertEquals(HelpCenterActivity.class.getName(),
                AppTestSupport.clickStarts(main, me.findViewById(R.id.llyt_home_mine_helpCenter)));
        assertEquals(SettingsActivity.class.getName(),
                AppTestSupport.clickStarts(main, me.findViewById(R.id.llyt_home_mine_settings)));
    }
}
