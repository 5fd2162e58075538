/*
 * Lets the user edit their nickname. The field is pre-filled from UserSession, and the title-bar
 * save button trims and validates the text before posting a valid name to the personal-info
 * endpoint. Only a successful server reply stores the new name in UserSession and closes the
 * screen, so other screens see the change only after the server accepts it.
 */
package com.quanetro.exchange.business.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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
import com.quanetro.exchange.common.util.StringRegularUtil;
import com.quanetro.exchange.common.util.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class ChangeUserNameActivity extends BaseActivity {
    private EditText etUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_change_username_activity);

        getTitleBar().setTitle("昵称");
        getTitleBar().addRightButton("保存").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means surrounding spaces are neither checked nor sent; a field of
                // only spaces becomes empty and fails the first check.
                String userName = etUserName.getText().toString().trim();
                if (checkUserName(userName)) {//检查昵称
                    requestChangeUserinfo(userName);
                }
            }
        });

        etUserName = (EditText) findViewById(R.id.et_changeUserName_userName);

        // With no nickname stored, the phone number is shown instead, the same fallback the
        // personal center uses for the displayed name.
        if (TextUtils.isEmpty(UserSession.INSTANCE.getUserNickName())) {
            etUserName.setText(UserSession.INSTANCE.getUserPhoneNumber());
        } else {
            etUserName.setText(UserSession.INSTANCE.getUserNickName());
        }
        // Places the cursor after the pre-filled text so typing appends to it.
        etUserName.setSelection(etUserName.getText().length());
    }

    /**
     * Returns true only when the name is non-empty and passes StringRegularUtil.checkUserName;
     * otherwise it shows the matching dialog and returns false, so no request is sent.
     */
    private boolean checkUserName(String userName) {
        boolean result = false;
        if (TextUtils.isEmpty(userName)) {
            showCommonDialog("请输入昵称");
        } else if (!StringRegularUtil.checkUserName(userName)) {
            showCommonDialog("请输入正确的昵称");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 修改用户信息接口
     *
     * @param userName
     */
    private void requestChangeUserinfo(final String userName) {
        showModalLoading();
        Map<String, String> map = new HashMap<>();
        map.put("nickname", userName);

        // Runs on the finished parameter map just before the request is made, after the nickname
        // entry is in it.
        RequestHelper.getRequestSign(map);

        RequestClient.request(this, ServerUrl.CHANGE_PERSONAL_INFO.getUrl(), map, new HttpHandler<JsonModel<ChangePersonalInfoModel>>() {
            @Override
            public void onSuccess(JsonModel<ChangePersonalInfoModel> rsp) {
                dismissLoading();
                if (rsp.isSuccess()) {
                    UserSession.INSTANCE.saveUserNickName(userName);
                    finish();
                } else {
                    // The server refused the change: its message is shown and the screen stays
                    // open with the typed name.
                    ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
                }
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
                // On a transport failure only the loading indicator is removed; the screen stays
                // open and the session is unchanged.
                dismissLoading();
            }
        }, new TypeToken<JsonModel<ChangePersonalInfoModel>>() {
        }.getType(), RequestMethod.POST);
    }
}
