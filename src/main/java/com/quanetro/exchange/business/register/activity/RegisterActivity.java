/*
 * Runs the phone-number sign-up screen: a phone number, an SMS code and a password. The register
 * button is enabled only while all three trimmed fields are non-empty. Tapping the timer text
 * validates the number and requests a code. A successful reply starts a 60-second countdown that
 * blocks repeat requests, while response code 4 offers to return to login with the number. A
 * successful registration returns RESULT_OK with the server token and the phone number. The
 * countdown is cancelled in onDestroy so it stops updating the view.
 */
package com.quanetro.exchange.business.register.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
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
import com.quanetro.exchange.business.login.request.model.VerifyCodeModel;
import com.quanetro.exchange.business.message.manager.ExPushManager;
import com.quanetro.exchange.business.register.request.model.RegisterModel;
import com.quanetro.exchange.business.register.util.RegisterIntentParam;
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
import com.quanetro.exchange.common.widget.dialog.CommonTwoButtonDialog;
import com.google.gson.reflect.TypeToken;
import com.mrocker.push.PushManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

    private EditText etUserName;
    private EditText etSMSVerificationCode;
    private EditText etPassword;
    private TextView tvSMSVerificationCodeTimer;
    private TextView tvShowPassword;
    /**
     * Null until the first successful code request. Each new request replaces it with a fresh
     * timer.
     */
    protected CountDownTimer messageCodeTimer = null;
    /**
     * Tracks whether the password is shown in plain text, and drives the toggle below.
     */
    private boolean showPassword = false;
    private Button btnRegister;
    private TextView tvServiceAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        getTitleBar().setTitle("注册");
        etUserName = (EditText) findViewById(R.id.et_register_username);
        etSMSVerificationCode = (EditText) findViewById(R.id.et_register_SMSVerificationCode);
        etPassword = (EditText) findViewById(R.id.et_register_password);
        // One watcher serves all three fields, so any edit re-evaluates whether registration can
        // be submitted.
        etUserName.addTextChangedListener(textWatcher);
        etSMSVerificationCode.addTextChangedListener(textWatcher);
        etPassword.addTextChangedListener(textWatcher);

        tvSMSVerificationCodeTimer = (TextView) findViewById(R.id.tv_register_SMSVerificationCode_timer);
        tvSMSVerificationCodeTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = etUserName.getText().toString().trim();
                // checkPhoneNumber shows its own dialog on failure, so an invalid number sends no
                // request.
                if (checkPhoneNumber(phoneNumber)) {
                    requestVerifyCode(phoneNumber);
                }
            }
        });
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf");
        tvShowPassword = (TextView) findViewById(R.id.tv_register_password_show);
        tvShowPassword.setTypeface(iconfont);
        tvShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showPassword) {
                    // After switching the transformation, the cursor is moved to the end of the
                    // text. The icon text is flipped to match the new state.
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    tvShowPassword.setText(getString(R.string.text2icon_pwd_show));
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
        btnRegister = (Button) findViewById(R.id.btn_register_register);
        // The button starts disabled until the watcher sees all three fields filled.
        btnRegister.setEnabled(false);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userName = etUserName.getText().toString().trim();
                final String SMSVCode = etSMSVerificationCode.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // The && chain stops at the first failing check, so only one error dialog appears
                // at a time. The trimmed values are what gets sent.
                if (checkPhoneNumber(userName) && checkSMSVerificationCode(SMSVCode) && checkPassword(password)) {
                    requestRegister(userName, SMSVCode, password);
                }
            }
        });
        tvServiceAgreement = (TextView) findViewById(R.id.tv_register_service_agreement);
        tvServiceAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, RegisterServiceAgreementActivity.class));
            }
        });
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
            // Trimming means whitespace-only input counts as empty and keeps the button disabled.
            if (!TextUtils.isEmpty(etUserName.getText().toString().trim()) && !TextUtils.isEmpty(etSMSVerificationCode.getText().toString().trim()) && !TextUtils.isEmpty(etPassword.getText().toString().trim())) {
                btnRegister.setEnabled(true);
            } else {
                btnRegister.setEnabled(false);
            }
        }
    };

    private void requestVerifyCode(final String phoneNumber) {
        showModalLoading();
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "0");
        map.put("telephone", phoneNumber);

        RequestHelper.getRequestSign(map);

        RequestClient.request(this, ServerUrl.VERIFY_CODE.getUrl(), map, new HttpHandler<JsonModel<VerifyCodeModel>>() {
            @Override
            public void onSuccess(JsonModel<VerifyCodeModel> rsp) {
                dismissLoading();
                // Only a successful reply starts the countdown. Any other outcome leaves the timer
                // text clickable for another try.
                if (rsp.isSuccess()) {
                    startOTPTimer();
                } else if (rsp.getCode() == 4) {
                    //电话号码已被占用
                    showRetryDialog(phoneNumber);
                } else {
                    ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
                }
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
                // A network failure only closes the loading indicator. No message is shown and the
                // countdown is not started.
                dismissLoading();
            }
        }, new TypeToken<JsonModel<VerifyCodeModel>>() {
        }.getType(), RequestMethod.POST);
    }

    /**
     * 对话框显示
     */
    private void showRetryDialog(final String phoneNumber) {
        CommonTwoButtonDialog dialog = new CommonTwoButtonDialog(this);
        // The first button has no listener. The second finishes with RESULT_TRY_LOGIN and the
        // phone number, so the caller can go on to log in with it.
        dialog.setDialog("手机号码已经被占用", "", "重新输入",
                "直接登录", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("phoneNumber", phoneNumber);
                        setResult(RegisterIntentParam.RESULT_TRY_LOGIN, intent);
                        finish();
                    }
                });
        dialog.show();
    }


    private void requestRegister(final String userName, final String smsvCode, String password) {
        showModalLoading();
        Map<String, String> map = new HashMap<String, String>();
        map.put("telephone", userName);
        map.put("telVerifyCode", smsvCode);
        map.put("loginPassword", password);
        // The push id is sent as the token, with token_type fixed to "android".
        map.put("token", PushManager.getPushId(this));
        map.put("token_type", "android");
        RequestHelper.getRequestSign(map);

        RequestClient.request(this, ServerUrl.REGISTER.getUrl(), map, new HttpHandler<JsonModel<RegisterModel>>() {
            @Override
            public void onSuccess(JsonModel<RegisterModel> rsp) {
                dismissLoading();
                if (rsp.isSuccess()) {
                    // On success the push id is uploaded, then the server token and phone number
                    // go back to the caller before the screen closes.
                    ExPushManager.uploadPushId(RegisterActivity.this);
                    Intent intent = new Intent();
                    intent.putExtra("token", rsp.getData().getToken());
                    intent.putExtra("phoneNumber", userName);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
                }
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
                dismissLoading();
            }
        }, new TypeToken<JsonModel<RegisterModel>>() {
        }.getType(), RequestMethod.POST);
    }


    /**
     * 校验手机号码
     */
    private boolean checkPhoneNumber(String userName) {
        // The empty check comes before the format check, so the user gets the specific message for
        // each case. True is returned only when both pass. The two validators below follow the
        // same pattern.
        boolean yesno = false;
        if (TextUtils.isEmpty(userName)) {
            showCommonDialog("请输入手机号码");
        } else if (!StringRegularUtil.checkPhoneNumber(userName)) {
            showCommonDialog("手机号码格式有误,请重新输入");
        } else {
            yesno = true;
        }
        return yesno;
    }

    /**
     * 校验短信验证码
     */
    private boolean checkSMSVerificationCode(String SMSVCode) {
        boolean yesno = false;
        if (TextUtils.isEmpty(SMSVCode)) {
            showCommonDialog("请输入短信验证码");
        } else if (!StringRegularUtil.checkSMSVerificationCode(SMSVCode)) {
            showCommonDialog("验证码格式不正确,验证码为6位数字");
        } else {
            yesno = true;
        }
        return yesno;
    }

    /**
     * 校验密码
     */
    private boolean checkPassword(String password) {
        boolean yesno = false;
        if (TextUtils.isEmpty(password)) {
            showCommonDialog("请输入密码");
        } else if (!StringRegularUtil.checkPassword(password)) {
            showCommonDialog("密码不符合要求,请重新设置");
        } else {
            yesno = true;
        }
        return yesno;
    }

    /**
     * 开启短信倒计时
     */
    protected void startOTPTimer() {
        // The timer text is made unclickable during the countdown so no second code request can be
        // sent. onFinish restores it.
        tvSMSVerificationCodeTimer.setClickable(false);
        tvSMSVerificationCodeTimer.setTextColor(ContextCompat.getColor(this,R.color.text_hint));
        // The countdown lasts 60000 ms with 1000 ms ticks. Seconds come from integer division, so
        // 59400 ms remaining shows "59s后再次获取".
        messageCodeTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSMSVerificationCodeTimer.setText((millisUntilFinished / 1000) + "s后再次获取");
            }

            @Override
            public void onFinish() {
                tvSMSVerificationCodeTimer.setClickable(true);
                tvSMSVerificationCodeTimer.setText("获取");
                tvSMSVerificationCodeTimer.setTextColor(ContextCompat.getColor(RegisterActivity.this,R.color.text_blue));
            }
        };
        messageCodeTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating views after the activity is destroyed. The
        // guard covers the case where no code was ever requested.
        if (messageCodeTimer != null) messageCodeTimer.cancel();
        super.onDestroy();
    }
}
