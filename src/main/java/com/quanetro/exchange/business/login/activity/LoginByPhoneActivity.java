/*
 * Lets the user log in with a phone number and a one-time SMS code. Requesting a code validates
 * the phone number, asks the server to send the code and, once the server accepts, starts a
 * 60-second countdown that disables the resend link. Login posts the phone and code to the same
 * mobile login endpoint as password login. On success the login is recorded and the screen
 * finishes with RESULT_OK. Response code 11 sends the user to fast registration, and any other
 * refusal shows a toast. Registration and password login are opened for a result, and each can end
 * this screen with RESULT_OK. The countdown timer is shared between startOTPTimer and onDestroy.
 */
package com.quanetro.exchange.business.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.login.request.model.LoginModel;
import com.quanetro.exchange.business.login.request.model.VerifyCodeModel;
import com.quanetro.exchange.business.login.utils.LoginUtils;
import com.quanetro.exchange.business.register.activity.RegisterActivity;
import com.quanetro.exchange.business.register.activity.RegisterFastActivity;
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
import com.google.gson.reflect.TypeToken;
import com.mrocker.push.PushManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信登陆
 */

public class LoginByPhoneActivity extends BaseActivity{

    private EditText etUserName;
    private EditText etSMSVerificationCode;
    private Button btnLogin;
    private TextView tvLoginByPassword; //密码登陆
    private TextView tvSMSVerificationCodeTimer;
    /**
     * Null until the first code request succeeds; it is kept so that onDestroy can cancel a
     * countdown that is still running.
     */
    protected CountDownTimer messageCodeTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_by_phone_activity);
        getTitleBar().setTitle("手机验证码快捷登录");
        // Registration uses request code 1100 (RESULT_CODE_GOTOLOGIN), which onActivityResult
        // matches to log in or fill in the phone number.
        getTitleBar().addRightButton("注册").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginByPhoneActivity.this, RegisterActivity.class),
                        RESULT_CODE_GOTOLOGIN);
            }
        });
        etUserName = (EditText) findViewById(R.id.et_login_username);
        etSMSVerificationCode = (EditText) findViewById(R.id.et_login_SMSVerificationCode);
        tvLoginByPassword = (TextView) findViewById(R.id.tv_login_loginByPassword);
        tvLoginByPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password login is started for a result under 1000, so when it finishes with
                // RESULT_OK this screen finishes too, and its caller sees one result.
                startActivityForResult(new Intent(LoginByPhoneActivity.this, LoginActivity.class),
                        RESULT_CODE_CHANGE_LOGIN);
            }
        });
        tvSMSVerificationCodeTimer = (TextView) findViewById(R.id.tv_login_SMSVerificationCode_timer);
        tvSMSVerificationCodeTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone field is read and trimmed again for the request. If validation fails,
                // a dialog is shown and no code is requested.
                if(checkPhoneNumber(etUserName.getText().toString().trim())) {
                    requestVerifyCode(etUserName.getText().toString().trim());
                }
            }
        });
        btnLogin = (Button) findViewById(R.id.btn_login_loginBySMS);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = etUserName.getText().toString().trim();
                String SMSVCode = etSMSVerificationCode.getText().toString().trim();
                // The code is checked only after the phone number passes, so only one dialog
                // appears per tap.
                if(checkPhoneNumber(userName) && checkSMSVerificationCode(SMSVCode)) {
                    requestLogin(userName, SMSVCode);
                }
            }
        });
    }

    private void requestVerifyCode(String phoneNumber) {
        // The loading view blocks the resend link until the server answers; the map is signed
        // after both fields are added.
        showModalLoading();
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("telephone", phoneNumber);
        RequestHelper.getRequestSign(map);
        RequestClient.request(this, ServerUrl.VERIFY_CODE.getUrl(), map, new HttpHandler<JsonModel<VerifyCodeModel>>() {
            @Override
            public void onSuccess(JsonModel<VerifyCodeModel> rsp) {
                dismissLoading();
                if(rsp.isSuccess()) {
                    // The countdown starts only after the server accepts. On refusal or transport
                    // failure the link stays clickable so the user can retry at once.
                    startOTPTimer();
                } else {
                    ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
                }
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
                dismissLoading();
            }
        }, new TypeToken<JsonModel<VerifyCodeModel>>() {
        }.getType(), RequestMethod.POST);
    }

    /**
     * Passes the already-entered phone and code so fast registration can reuse them; its result
     * comes back under 1101.
     */
    private void gotoFastRegister(String phoneNumber, String SMSVCode) {
        Intent intent = new Intent(this, RegisterFastActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("SMSVCode", SMSVCode);
        startActivityForResult(intent, RESULT_CODE_FASTREGISTER_LOGIN);
    }

    //登陆请求
    private void requestLogin(final String userName, final String SMSVCode) {
        showModalLoading();
        Map<String, String> map = new HashMap<>();
        map.put("telephone", userName);
        map.put("telVerifyCode", SMSVCode);
        // As in password login, the push id and the android token type are sent with the
        // credentials.
        map.put("token", PushManager.getPushId(this));
        map.put("token_type" , "android");
        RequestHelper.getRequestSign(map);
        RequestClient.request(this, ServerUrl.MOBILE_LOGIN.getUrl(), map, new HttpHandler<JsonModel<LoginModel>>() {
            @Override
            public void onSuccess(JsonModel<LoginModel> rsp) {
                dismissLoading();
                if(rsp.isSuccess()) {
                    LoginUtils.LoginSuccess(LoginByPhoneActivity.this, rsp.getData().getToken(), userName);
                    setResult(RESULT_OK);
                    finish();
                } else if(rsp.getCode() == 11) { //号码不存在
                    gotoFastRegister(userName, SMSVCode);
                } else {
                    ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
                }
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
                dismissLoading();
            }
        }, new TypeToken<JsonModel<LoginModel>>() {
        }.getType(), RequestMethod.POST);
    }

    //检查手机号
    private boolean checkPhoneNumber(String userName) {
        boolean result = false;
        if(TextUtils.isEmpty(userName)) {
            showCommonDialog("请输入手机号码");
        } else if(!StringRegularUtil.checkPhoneNumber(userName)) {
            showCommonDialog("手机号码格式有误,请重新输入");
        } else {
            result = true;
        }
        return result;
    }

    //检查短信验证码
    private boolean checkSMSVerificationCode(String SMSVCode) {
        // An empty code and a badly formed one get separate dialogs. The format rule lives in
        // StringRegularUtil, and the second message tells the user to enter six digits.
        boolean result = false;
        if(TextUtils.isEmpty(SMSVCode)) {
            showCommonDialog("请输入短信验证码");
        } else if(!StringRegularUtil.checkSMSVerificationCode(SMSVCode)) {
            showCommonDialog("验证码格式不正确,验证码为6位数字");
        } else {
            result = true;
        }
        return result;
    }

    //开始倒计时
    protected void startOTPTimer(){
        // Making the link unclickable and greying it out stops a second request while the
        // countdown runs; onFinish undoes both.
        tvSMSVerificationCodeTimer.setClickable(false);
        tvSMSVerificationCodeTimer.setTextColor(ContextCompat.getColor(LoginByPhoneActivity.this, R.color.text_hint));
        // The timer runs 60,000 ms with 1,000 ms ticks. Integer division truncates, so 59,400 ms
        // remaining shows as "59s".
        messageCodeTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSMSVerificationCodeTimer.setText(millisUntilFinished / 1000 + "s后再次获取");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the link becomes clickable again and gets back its
                // original label and blue color.
                tvSMSVerificationCodeTimer.setClickable(true);
                tvSMSVerificationCodeTimer.setText("获取");
                tvSMSVerificationCodeTimer.setTextColor(ContextCompat.getColor(LoginByPhoneActivity.this, R.color.text_blue));
            }
        };
        messageCodeTimer.start();
    }

    /**
     * The three request codes are distinct so onActivityResult can tell which launched screen is
     * returning.
     */
    private static final int RESULT_CODE_CHANGE_LOGIN = 1000; //跳转密码登陆返回值
    private static final int RESULT_CODE_FASTREGISTER_LOGIN = 1101; //快速注册登录返回
    private static final int RESULT_CODE_GOTOLOGIN = 1100; //去登陆

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == RESULT_CODE_FASTREGISTER_LOGIN) { //快速注册登陆
            // Fast registration is accepted only when it returns data, since the token and phone
            // number are read from those extras.
            if(resultCode == RESULT_OK && data != null) {
                String token = data.getStringExtra("token");
                String phoneNumber = data.getStringExtra("phoneNumber");
                LoginUtils.LoginSuccess(this, token, phoneNumber);
                setResult(RESULT_OK);
                finish();
            }
        } else if(requestCode == RESULT_CODE_GOTOLOGIN) { //注册返回
            // This handles registration the same way as in LoginActivity: log in directly on
            // RESULT_OK, or fill in the phone number on RESULT_TRY_LOGIN.
            if(resultCode == RESULT_OK) {//注册并登录
                String token = data.getStringExtra("token");
                String phoneNumber = data.getStringExtra("phoneNumber");
                LoginUtils.LoginSuccess(this, token, phoneNumber);
                setResult(RESULT_OK);
                finish();
            } else if(resultCode == RegisterIntentParam.RESULT_TRY_LOGIN) {//注册跳转登录
                String phoneNumber = data.getStringExtra("phoneNumber");
                etUserName.setText(phoneNumber);
            }
        } else if(requestCode == RESULT_CODE_CHANGE_LOGIN) {
            // Password login has already recorded the login, so this screen only passes RESULT_OK
            // on and closes.
            if(resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the text view after the activity is
        // destroyed.
        if (messageCodeTimer != null) messageCodeTimer.cancel();
        super.onDestroy();
    }
}
