/*
 * Runs the quick-registration screen: the phone number and SMS code arrive as intent extras, and
 * the user adds a password. One shared text watcher enables the register button only while both
 * fields hold non-blank text. A tap validates the phone number and then the password, then posts a
 * signed register request. On server success the token and phone number go back to the caller with
 * RESULT_OK and the screen finishes. An icon toggle switches the password between masked and plain
 * text.
 */
package com.quanetro.exchange.business.register.activity;

import static com.quanetro.exchange.business.register.util.RegisterIntentParam.PARAM_PHONE_NUMBER;
import static com.quanetro.exchange.business.register.util.RegisterIntentParam.PARAM_SMS_VCODE;
import static com.quanetro.exchange.business.register.util.RegisterIntentParam.PARAM_TOKEN;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.message.manager.ExPushManager;
import com.quanetro.exchange.business.register.request.model.RegisterModel;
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
import com.mrocker.push.PushManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 快速注册
 */
public class RegisterFastActivity extends BaseActivity {

    private EditText etUserName, etPassword;

    private TextView tvShowPassword;
    private Button btnFasRegister;

    /**
     * Defaults to empty, but getStringExtra replaces it with null when the launching intent lacks
     * the extra.
     */
    private String phoneNumber = "";
    /**
     * SMS code verified before this screen; it is never shown or edited here and is only sent as
     * telVerifyCode in the register request.
     */
    private String SMSVCode = "";

    /**
     * Whether the password is currently shown as plain text; starts false to match the masked
     * default and flips on each tap of the toggle.
     */
    private boolean showPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_fast_activity);
        getTitleBar().setTitle("快速注册");

        Intent intent = getIntent();
        if (intent != null) {
            phoneNumber = intent.getStringExtra(PARAM_PHONE_NUMBER);
            SMSVCode = intent.getStringExtra(PARAM_SMS_VCODE);
        }

        etUserName = (EditText) findViewById(R.id.et_fastRegister_username);
        // Prefilled before the watcher is attached, so this setText does not run afterTextChanged;
        // the button keeps the disabled state set below, which matches the still-empty password.
        etUserName.setText(phoneNumber);
        etPassword = (EditText) findViewById(R.id.et_fastRegister_password);
        etUserName.addTextChangedListener(textWatcher);
        etPassword.addTextChangedListener(textWatcher);

        Typeface iconfont = Typeface.createFromAsset(this.getAssets(), "fonts/iconfont.ttf");
        tvShowPassword = (TextView) findViewById(R.id.tv_fastRegister_password_show);
        tvShowPassword.setTypeface(iconfont);

        tvShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!showPassword) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    tvShowPassword.setText(getString(R.string.text2icon_pwd_show));
                    // Puts the cursor back at the end of the text after the transformation method
                    // is swapped, so further typing lands after the existing characters.
                    etPassword.setSelection(etPassword.getText().length());
                    showPassword = true;
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    tvShowPassword.setText(getString(R.string.text2icon_pwd_hide));
                    etPassword.setSelection(etPassword.getText().length());
                    showPassword = false;
                }
            }
        });

        btnFasRegister = (Button) findViewById(R.id.btn_fastRegister_register);
        // Starts disabled; only the text watcher turns it on, once both trimmed fields are
        // non-empty.
        btnFasRegister.setEnabled(false);

        btnFasRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = etUserName.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // Short-circuit &&: an invalid phone number shows its dialog and the password is
                // not checked, so the user sees one message at a time.
                if (checkPhoneNumber(userName) && checkPassword(password)) {
                    requestFastRegister(userName, password);
                }
            }
        });

    }

    /**
     * Builds the form parameters, hands the finished map to RequestHelper.getRequestSign once
     * every field is in it, and posts it; userName is final because the success callback returns
     * it to the caller.
     */
    private void requestFastRegister(final String userName, String password) {
        showModalLoading();

        Map<String, String> map = new HashMap<>();
        map.put("telephone", userName);
        map.put("telVerifyCode", SMSVCode);
        map.put("loginPassword", password);
        map.put("token", PushManager.getPushId(this));
        map.put("token_type", "android");
        RequestHelper.getRequestSign(map);

        RequestClient.request(this, ServerUrl.REGISTER.getUrl(), map,
                new HttpHandler<JsonModel<RegisterModel>>() {
                    @Override
                    public void onSuccess(JsonModel<RegisterModel> rsp) {
                        dismissLoading();
                        if (rsp.isSuccess()) {
                            // On success the push id is uploaded, and the caller gets the server's
                            // token plus the phone number under the shared intent keys.
                            ExPushManager.uploadPushId(RegisterFastActivity.this);
                            Intent intent = new Intent();
                            intent.putExtra(PARAM_TOKEN, rsp.getData().getToken());
                            intent.putExtra(PARAM_PHONE_NUMBER, userName);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // A server-side rejection shows the server's info text as a toast and
                            // leaves the form open for correction.
                            ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
                        }
                    }

                    @Override
                    public void onFailure(HttpError errCode, String json) {
                        // A transport failure only ends the loading state; this handler shows no
                        // message of its own.
                        dismissLoading();
                    }
                }, new TypeToken<JsonModel<RegisterModel>>() {
                }.getType(), RequestMethod.POST);
    }

    private boolean checkPhoneNumber(String userName) {
        if (TextUtils.isEmpty(userName)) {
            showCommonDialog("请输入手机号码");
            return false;
        } else if (!StringRegularUtil.checkPhoneNumber(userName)) {
            showCommonDialog("手机号码格式有误,请重新输入");
            return false;
        }
        return true;
    }

    private boolean checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            showCommonDialog("请输入密码");
            return false;
        } else if (!StringRegularUtil.checkPassword(password)) {
            showCommonDialog("密码不符合要求,请重新设置");
            return false;
        }
        return true;
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-reads both fields on every edit to either one; for example, a valid number with a
            // password of only spaces trims to empty and keeps the button disabled.
            if (TextUtils.isEmpty(etUserName.getText().toString().trim())
                    || TextUtils.isEmpty(etPassword.getText().toString().trim())) {
                btnFasRegister.setEnabled(false);

            } else {
                btnFasRegister.setEnabled(true);
            }
        }
    };
}
