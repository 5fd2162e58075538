/*
 * Checks the profile screens against both the local UserSession and the server's profile.
 * PersonalCenterActivity is re-read by pausing and resuming its controller after UserSession
 * changes, so it refreshes the name and gender on resume. The edit screens send each change to the
 * server and only save it in UserSession and finish once the server accepts it. serverProfile
 * reads the profile back over PERSONAL_INFO so each saved value is checked on both sides. tearDown
 * logs out after every test.
 */
package com.quanetro.exchange.business.mine;

import static com.quanetro.exchange.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanetro.exchange.AppTestSupport;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.home.request.model.PersonalInfoModel;
import com.quanetro.exchange.business.mine.activity.ChangeUserNameActivity;
import com.quanetro.exchange.business.mine.activity.ChangeUserSexActivity;
import com.quanetro.exchange.business.mine.activity.PersonalCenterActivity;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * J27 (view my profile), J28 (change nickname) and J29 (set gender), saved on the server and in the
 * session and shown again by the personal centre.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    @After
    public void tearDown() {
        AppTestSupport.logout();
    }

    private static PersonalInfoModel serverProfile() {
        JsonModel<PersonalInfoModel> rsp = AppTestSupport.call(ServerUrl.PERSONAL_INFO, new HashMap<>(), true,
                new TypeToken<JsonModel<PersonalInfoModel>>() {}.getType(), RequestMethod.GET);
        // The server's info text is the assertion message, so a failed call says why.
        assertTrue(rsp.getInfo(), rsp.isSuccess());
        return rsp.getData();
    }

    @Test
    public void personalCenterShowsNicknameOrPhoneAndGenderText() {
        String phone = AppTestSupport.registerAndLogin("abc123");
        ActivityController<PersonalCenterActivity> controller =
                Robolectric.buildActivity(PersonalCenterActivity.class).setup();
        PersonalCenterActivity act = controller.get();
        assertEquals("个人中心", act.getTitleBar().getTitle().toString());
        // With no nickname set, the name row shows the phone and the gender text is empty.
        assertEquals(phone, text(act, R.id.tv_personalCenter_userName));
        assertEquals("", text(act, R.id.tv_personalCenter_sex));

        UserSession.INSTANCE.saveUserNickName("小红");
        UserSession.INSTANCE.saveUserGender("2");
        // The values are set straight in the session, not through the server. Pause then resume
        // makes the screen read them again.
        controller.pause().resume();
        assertEquals("小红", text(act, R.id.tv_personalCenter_userName));
        // Gender 2 shows the female label, 1 the male label, and 0 no text.
        assertEquals("女", text(act, R.id.tv_personalCenter_sex));
        UserSession.INSTANCE.saveUserGender("1");
        controller.pause().resume();
        assertEquals("男", text(act, R.id.tv_personalCenter_sex));
        UserSession.INSTANCE.saveUserGender("0");
        controller.pause().resume();
        assertEquals("", text(act, R.id.tv_personalCenter_sex));

        // clickStarts returns the class name of the activity a click starts.
        assertEquals(ChangeUserNameActivity.class.getName(),
                AppTestSupport.clickStarts(act, act.findViewById(R.id.llyt_personalCenter_userName)));
        assertEquals(ChangeUserSexActivity.class.getName(),
                AppTestSupport.clickStarts(act, act.findViewById(R.id.llyt_personalCenter_sex)));
    }

    @Test
    public void changeNicknameChecksTheRuleAndSaves() {
        String phone = AppTestSupport.registerAndLogin("abc123");
        ChangeUserNameActivity act = Robolectric.buildActivity(ChangeUserNameActivity.class).setup().get();
        assertEquals("昵称", act.getTitleBar().getTitle().toString());
        EditText et = act.findViewById(R.id.et_changeUserName_userName);
        // The field starts with the name currently shown, which is the phone here.
        assertEquals(phone, et.getText().toString());
        ArrayList<View> found = new ArrayList<>();
        // The save button sits in the title bar and is found by its text.
        act.getTitleBar().findViewsWithText(found, "保存", View.FIND_VIEWS_WITH_TEXT);
        View save = found.get(0);

        // Each pair is input and expected dialog text. Blank input counts as empty; an inner
        // space, a single character and thirteen characters each break the name rule.
        String[][] cases = {{"  ", "请输入昵称"}, {"小 明", "请输入正确的昵称"}, {"明", "请输入正确的昵称"},
            {"一二三四五六七八九十一二三", "请输入正确的昵称"}};
        for (String[] c : cases) {
            et.setText(c[0]);
            save.performClick();
            // The input is the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], ((TextView) ShadowDialog.getLatestDialog()
                    .findViewById(R.id.tv_dialog_oneButton_content)).getText().toString());
        }

        // Twelve characters with spaces around them pass once trimmed. The trimmed name is what
        // both the session and the server keep.
        et.setText(" 一二三四五六七八九十一二 ");
        save.performClick();
        AppTestSupport.waitFor(act::isFinishing);
        assertEquals("一二三四五六七八九十一二", UserSession.INSTANCE.getUserNickName());
        assertEquals("一二三四五六七八九十一二", serverProfile().getNickName());

        // A session the server has ended: its refusal is shown and nothing is saved.
        ChangeUserNameActivity again = Robolectric.buildActivity(ChangeUserNameActivity.class).setup().get();
        // Logging out on the server directly ends that session while UserSession keeps its token,
        // so the next save is refused.
        AppTestSupport.call(ServerUrl.MOBILE_LOGOUT, new HashMap<>(), true,
                new TypeToken<JsonModel<Object>>() {}.getType(), RequestMethod.POST);
        ((EditText) again.findViewById(R.id.et_changeUserName_userName)).setText("小明");
        found.clear();
        again.getTitleBar().findViewsWithText(found, "保存", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        AppTestSupport.waitFor(() -> "未登录或登录已过期".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the screen stays open and the earlier nickname is kept.
        assertFalse(again.isFinishing());
        assertEquals("一二三四五六七八九十一二", UserSession.INSTANCE.getUserNickName());
    }

    @Test
    public void tappingAGenderSendsItAtOnce() {
        AppTestSupport.registerAndLogin("abc123");
        // Gender 1 is set locally first so the male tick starts visible.
        UserSession.INSTANCE.saveUserGender("1");
        ChangeUserSexActivity act = Robolectric.buildActivity(ChangeUserSexActivity.class).setup().get();
        assertEquals("性别", act.getTitleBar().getTitle().toString());
        assertEquals(View.VISIBLE, act.findViewById(R.id.tv_changeSex_male_gou).getVisibility());
        assertEquals(View.INVISIBLE, act.findViewById(R.id.tv_changeSex_female_gou).getVisibility());

        // The tick moves at once; the screen finishes only after the request returns.
        act.findViewById(R.id.llyt_changeSex_female).performClick();
        assertEquals(View.INVISIBLE, act.findViewById(R.id.tv_changeSex_male_gou).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.tv_changeSex_female_gou).getVisibility());
        AppTestSupport.waitFor(act::isFinishing);
        assertEquals("2", UserSession.INSTANCE.getUserGender());
        assertEquals("2", serverProfile().getGender());

        // A fresh screen switching back to male checks the other direction on both sides.
        ChangeUserSexActivity again = Robolectric.buildActivity(ChangeUserSexActivity.class).setup().get();
        again.findViewById(R.id.llyt_changeSex_male).performClick();
        AppTestSupport.waitFor(again::isFinishing);
        assertEquals("1", UserSession.INSTANCE.getUserGender());
        assertEquals("1", serverProfile().getGender());
    }
}
