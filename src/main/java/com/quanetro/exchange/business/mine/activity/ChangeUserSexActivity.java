/*
 * Lets the user pick a gender with one tap. The codes are "0" for none chosen, "1" for the male
 * row and "2" for the female row, and a check mark is shown beside the chosen row. A tap updates
 * the marks at once and posts the code to the personal-info endpoint. A successful reply saves the
 * code to UserSession and closes the screen.
 */
package com.quanetro.exchange.business.mine.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.mine.request.model.ChangePersonalInfoModel;
import com.quanetro.exchange.common.base.BaseActivity;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestHelper;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.util.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class ChangeUserSexActivity extends BaseActivity {
    private LinearLayout llytMale;
    private LinearLayout llytFemale;
    private TextView tvMaleGou;
    private TextView tvFemaleGou;
    /**
     * Holds the code currently marked on screen; onCreate replaces this default with the value
     * stored in UserSession.
     */
    private String userGender = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_change_usersex_activity);

        getTitleBar().setTitle("性别");

        llytMale = (LinearLayout) findViewById(R.id.llyt_changeSex_male);
        llytMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userGender = "1";

                // The marks change before the request is answered, so if the request fails the
                // screen shows the new choice while UserSession keeps the old one.
                changeView();

                requestChangeSex(userGender);
            }
        });
        llytFemale = (LinearLayout) findViewById(R.id.llyt_changeSex_female);
        llytFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userGender = "2";

                changeView();

                requestChangeSex(userGender);
            }
        });

        tvMaleGou = (TextView) findViewById(R.id.tv_changeSex_male_gou);
        tvFemaleGou = (TextView) findViewById(R.id.tv_changeSex_female_gou);

        // Both check-mark views are given the bundled icon font loaded from assets.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf");
        tvMaleGou.setTypeface(iconfont);
        tvFemaleGou.setTypeface(iconfont);

        userGender = UserSession.INSTANCE.getUserGender();

        changeView();
    }

    /**
     * Maps the code to check-mark visibility; for example, "2" hides the male mark and shows the
     * female one. TextUtils.equals accepts null, so a null or unknown code matches no branch and
     * leaves both marks as they were.
     */
    private void changeView() {
        if (TextUtils.equals(userGender, "0")) {
            tvMaleGou.setVisibility(View.INVISIBLE);
            tvFemaleGou.setVisibility(View.INVISIBLE);
        } else if (TextUtils.equals(userGender, "1")) {
            tvMaleGou.setVisibility(View.VISIBLE);
            tvFemaleGou.setVisibility(View.INVISIBLE);
        } else if (TextUtils.equals(userGender, "2")) {
            tvMaleGou.setVisibility(View.INVISIBLE);
            tvFemaleGou.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 修改用户信息接口
     *
     * @param gender
     */
    private void requestChangeSex(final String gender) {
        showModalLoading();
        Map<String, String> map = new HashMap<>();
        map.put("gender", gender);

        RequestHelper.getRequestSign(map);

        RequestClient.request(this, ServerUrl.CHANGE_PERSONAL_INFO.getUrl(), map, new HttpHandler<JsonModel<ChangePersonalInfoModel>>() {
            @Override
            public void onSuccess(JsonModel<ChangePersonalInfoModel> rsp) {
                dismissLoading();
                if (rsp.isSuccess()) {
                    // The session is updated only after the server accepts the code, so the
                    // personal center shows the new gender when it resumes.
                    UserSession.INSTANCE.saveUserGender(gender);
                    finish();
                } else {
                    ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
                }
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
                // On failure only the loading indicator is dismissed, and the user can tap a row
                // again to retry.
                dismissLoading();
            }
        }, new TypeToken<JsonModel<ChangePersonalInfoModel>>() {
        }.getType(), RequestMethod.POST);
    }
}
