/*
 * Shows the account page of the home screen: a login prompt or the user's name, rows for messages,
 * security, help and settings, and a red dot for new messages. getContentView inflates the
 * scrolling layout, and onActivityCreated binds the views, click handlers and icon font. onResume
 * runs after both and picks the header panel by login state. While the user is logged in, each
 * resume fetches personal info, stores it in UserSession and redraws the name from there. The
 * name, panel and red dot are all read from the shared UserSession and RedPointManager singletons
 * rather than kept in fields.
 */
package com.quanetro.exchange.business.home.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.home.request.model.PersonalInfoModel;
import com.quanetro.exchange.business.login.activity.LoginByPhoneActivity;
import com.quanetro.exchange.business.message.manager.RedPointManager;
import com.quanetro.exchange.business.mine.activity.HelpCenterActivity;
import com.quanetro.exchange.business.mine.activity.PersonalCenterActivity;
import com.quanetro.exchange.business.mine.activity.SettingsActivity;
import com.quanetro.exchange.common.base.BaseFragment;
import com.quanetro.exchange.common.redirect.Keyword;
import com.quanetro.exchange.common.redirect.KeywordRedirect;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestHelper;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * 个人中心fragment
 */
public class MeFragment extends BaseFragment {

    /**
     * Two alternative header panels; onResume makes exactly one visible, based on the UserSession
     * login state.
     */
    private LinearLayout llytUserInfoNoLogin;
    private LinearLayout llytUserInfoLogin;

    private Button btnLoginRegister;

    /**
     * Icon and arrow text views show their text in the icon font set in onActivityCreated.
     */
    private TextView tvMessageCenterIcon;
    private TextView tvSecurityCenterIcon;
    private TextView tvHelpCenterIcon;

    private TextView tvSettingsIcon;

    private TextView tvMessageCenterArrow;
    private TextView tvSecurityCenterArrow;
    private TextView tvHelpCenterArrow;
    private TextView tvSettingsArrow;

    private LinearLayout llytMessageCenter;
    private LinearLayout llytSecurityCenter;
    private LinearLayout llytHelpCenter;
    private LinearLayout llytSettings;

    private TextView tvUserInfoArrow;

    private TextView tvUserName;

    /**
     * Red dot for unread messages. It stays null until onActivityCreated binds it, which is why
     * updateRedPoint checks it.
     */
    private ImageView ivRedPoint;

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated with no parent, so the root view's layout params from the XML are not applied
        // against the container.
        View view = inflater.inflate(R.layout.main_me_fragment, null);

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        // Adds an over-scroll bounce effect to the scroll view through the overscroll decorator
        // library.
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        llytUserInfoNoLogin = (LinearLayout) getView().findViewById(R.id.llyt_home_mine_userInfo_noLogin);
        btnLoginRegister = (Button) getView().findViewById(R.id.btn_home_mine_loginOrRegister);
        btnLoginRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginByPhoneActivity.class));
            }
        });

        llytUserInfoLogin = (LinearLayout) getView().findViewById(R.id.llyt_home_mine_userInfo_Login);
        llytUserInfoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PersonalCenterActivity.class));
            }
        });

        tvUserName = (TextView) getView().findViewById(R.id.tv_home_mine_userInfo_userName);
        // Must come after the tvUserName assignment just above, because updateUserNameView writes
        // to that field. It fills the name from the cached session before any network reply
        // arrives.
        updateUserNameView();

        tvUserInfoArrow = (TextView) getView().findViewById(R.id.tv_home_mine_userInfo_arrow);

        llytMessageCenter = (LinearLayout) getView().findViewById(R.id.llyt_home_mine_messageCenter);
        llytSecurityCenter = (LinearLayout) getView().findViewById(R.id.llyt_home_mine_securityCenter);
        llytHelpCenter = (LinearLayout) getView().findViewById(R.id.llyt_home_mine_helpCenter);
        llytSettings = (LinearLayout) getView().findViewById(R.id.llyt_home_mine_settings);

        llytMessageCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message and security rows navigate through KeywordRedirect by keyword, while
                // the help and settings rows start their activities directly.
                KeywordRedirect.gotoKeyword(getActivity(), Keyword.MESSAGE);
            }
        });
        llytSecurityCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeywordRedirect.gotoKeyword(getActivity(), Keyword.SECURITY_CENTER);
            }
        });
        llytHelpCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), HelpCenterActivity.class));
            }
        });
        llytSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });

        // Loaded from assets on each onActivityCreated and applied to the four row icons, the four
        // row arrows and the header arrow.
        Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iconfont.ttf");

        tvMessageCenterIcon = (TextView) getView().findViewById(R.id.tv_home_mine_messageCenter_icon);
        tvSecurityCenterIcon = (TextView) getView().findViewById(R.id.tv_home_mine_securityCenter_icon);
        tvHelpCenterIcon = (TextView) getView().findViewById(R.id.tv_home_mine_helpCenter_icon);
        tvSettingsIcon = (TextView) getView().findViewById(R.id.tv_home_mine_settings_icon);

        tvMessageCenterArrow = (TextView) getView().findViewById(R.id.tv_home_mine_messageCenter_arrow);
        tvSecurityCenterArrow = (TextView) getView().findViewById(R.id.tv_home_mine_securityCenter_arrow);
        tvHelpCenterArrow = (TextView) getView().findViewById(R.id.tv_home_mine_helpCenter_arrow);
        tvSettingsArrow = (TextView) getView().findViewById(R.id.tv_home_mine_settings_arrow);

        tvMessageCenterIcon.setTypeface(iconfont);
        tvSecurityCenterIcon.setTypeface(iconfont);
        tvHelpCenterIcon.setTypeface(iconfont);
        tvSettingsIcon.setTypeface(iconfont);

        tvMessageCenterArrow.setTypeface(iconfont);
        tvSecurityCenterArrow.setTypeface(iconfont);
        tvHelpCenterArrow.setTypeface(iconfont);
        tvSettingsArrow.setTypeface(iconfont);

        tvUserInfoArrow.setTypeface(iconfont);

        ivRedPoint = (ImageView) getView().findViewById(R.id.iv_red_point);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs every time the page becomes visible, so a login, logout or profile change made on
        // another screen shows up on return.
        updateUserNameView();
        if(UserSession.INSTANCE.isLogin()){
            llytUserInfoNoLogin.setVisibility(View.GONE);
            llytUserInfoLogin.setVisibility(View.VISIBLE);
            // Only logged-in users trigger a network fetch; the cached name set above stays on
            // screen until the reply arrives.
            requestPersonalInfo();
        }else{
            llytUserInfoNoLogin.setVisibility(View.VISIBLE);
            llytUserInfoLogin.setVisibility(View.GONE);
        }

        // The red dot is re-evaluated on every resume, whether or not the user is logged in.
        updateRedPoint();
    }

    /**
     * Fetches profile data with a GET to the personal-info URL. The params map starts empty and is
     * passed to RequestHelper.getRequestSign before sending.
     */
    private void requestPersonalInfo(){
        Map<String, String> params = new HashMap<>();
        RequestHelper.getRequestSign(params);
        // The TypeToken carries the full generic type JsonModel<PersonalInfoModel> so the reply
        // can be parsed into it despite type erasure.
        RequestClient.request(getActivity(), ServerUrl.PERSONAL_INFO.getUrl(), params, new HttpHandler<JsonModel<PersonalInfoModel>>() {
            @Override
            public void onSuccess(JsonModel<PersonalInfoModel> rsp) {
                // A reply whose isSuccess is false, and any network failure, leave the session and
                // the shown name untouched.
                if(rsp.isSuccess()){
                    storePersonalInfo(rsp.getData());
                }
            }

            @Override
            public void onFailure(HttpError errCode, String strCode) {

            }
        }, new TypeToken<JsonModel<PersonalInfoModel>>() {}.getType(), RequestMethod.GET);
    }

    /**
     * Saves the profile into UserSession first and then redraws, because updateUserNameView reads
     * the session rather than info.
     */
    private void storePersonalInfo(PersonalInfoModel info){
        UserSession.INSTANCE.saveUserInfo(info);

        updateUserNameView();
    }

    /**
     * Shows the nickname when present, otherwise the phone number. TextUtils.isEmpty counts both
     * null and a zero-length string as empty, so either one falls back to the phone number.
     */
    private void updateUserNameView(){
        if(TextUtils.isEmpty(UserSession.INSTANCE.getUserNickName())){
            tvUserName.setText(UserSession.INSTANCE.getUserPhoneNumber());
        }else{
            tvUserName.setText(UserSession.INSTANCE.getUserNickName());
        }
    }

    /**
     * Public so other code can refresh the dot. It is visible only while RedPointManager reports a
     * new message, and the call does nothing before the view is bound.
     */
    public void updateRedPoint(){
        if(ivRedPoint != null){
            ivRedPoint.setVisibility(RedPointManager.INSTANCE.hasNewMessage() ? View.VISIBLE : View.GONE);
        }
    }
}
