/*
 * Verifies a phone number by SMS code before a transaction-password or login-password reset, with
 * the mode read from the resetForWhat extra. The mode picks the title, the type codes sent to the
 * server and the password screen opened afterwards. Tapping the timer text validates the phone
 * number and requests a code, and only a successful reply starts the 60-second countdown. The
 * confirm button checks the code on the server, then opens the matching set-password screen for a
 * result. When that screen returns RESULT_OK, this one finishes with RESULT_OK too, so the reset
 * chain closes back to its caller.
 */
package com.quanetro.exchange.business.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.login.request.model.VerifyCodeModel;
import com.quanetro.exchange.business.security.request.model.CheckPhoneNumberModel;
import com.quanetro.exchange.business.security.utils.SecurityIntentParam;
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

/**
 * 重置交易密码、登录密码时，先验证手机号的页
 */
public class CheckPhoneNumberForResetActivity extends BaseActivity {

    private EditText etPhoneNumber;
    private EditText etSMSVerificationCode;
    /**
     * Serves as both the send-code button and the countdown display; startOTPTimer makes it
     * unclickable while counting.
     */
    private TextView tvSMSVerificationCodeTimer;

    private Button btnConfirm;

    /**
     * Set by each startOTPTimer call and cancelled in onDestroy.
     */
    protected CountDownTimer messageCodeTimer = null;

    /**
     * Reset modes carried in the resetForWhat extra; PAGE_STATUS_NULL is the fallback when the
     * extra is missing, and every mode check below skips it.
     */
    public static final int PAGE_STATUS_NULL = -1;
    public static final int PAGE_STATUS_FOR_TRANSACTION = 0;
    public static final int PAGE_STATUS_FOR_LOGIN = 1;
    private int pageStatus = PAGE_STATUS_NULL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_security_reset_check_phone);
        // Default title; replaced below for the login mode, while PAGE_STATUS_NULL keeps this
        // transaction title.
        getTitleBar().setTitle("重置交易密码");

        Intent intent = getIntent();
        if (intent != null) {
            pageStatus = intent.getIntExtra("resetForWhat", PAGE_STATUS_NULL);
        }

        if (pageStatus == PAGE_STATUS_FOR_TRANSACTION) {
            getTitleBar().setTitle("重置交易密码");
        } else if (pageStatus == PAGE_STATUS_FOR_LOGIN) {
            getTitleBar().setTitle("重置登录密码");
        }

        etPhoneNumber = (EditText) findViewById(R.id.et_security_checkPhoneNumber_phoneNumber);
        // A logged-in user can only verify the session's own number, so the field is filled from
        // UserSession, disabled and grayed; otherwise it starts empty and editable.
        if (UserSession.INSTANCE.isLogin()) {
            etPhoneNumber.setText(UserSession.INSTANCE.getUserPhoneNumber());
            etPhoneNumber.setEnabled(false);
            etPhoneNumber.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
        } else {
            etPhoneNumber.setText("");
            etPhoneNumber.setEnabled(true);
            etPhoneNumber.setTextColor(ContextCompat.getColor(this, R.color.text_white));
        }

        etSMSVerificationCode = (EditText) findViewById(R.id.et_security_checkPhoneNumber_SMSVerificationCode);
        // Only the code field is watched, so the confirm button's state ignores the phone field,
        // which is checked on tap instead.
        etSMSVerificationCode.addTextChangedListener(textWatcher);

        tvSMSVerificationCodeTimer = (TextView) findViewById(R.id.tv_security_checkPhoneNumber_SMSVerificationCode_timer);
        tvSMSVerificationCodeTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = etPhoneNumber.getText().toString().trim();
                // The send-code request goes out only for a non-empty, well-formed number;
                // otherwise checkPhoneNumber has already shown its dialog.
                if (checkPhoneNumber(phoneNumber)) {
                    requestVerifyCode(phoneNumber);
                }
            }
        });

        btnConfirm = (Button) findViewById(R.id.btn_security_checkPhoneNumber_confirm);
        // Disabled until the watcher sees a non-blank code.
        btnConfirm.setEnabled(false);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = etPhoneNumber.getText().toString().trim();
                String SMSVCode = etSMSVerificationCode.getText().toString().trim();
                if (checkPhoneNumber(phoneNumber) && checkSMSVerificationCode(SMSVCode)) {
                    requestCheckVCode(phoneNumber, SMSVCode);
                }
            }
        });

    }

    /**
     * Requests an SMS code for the current mode: transaction sends type 3, login sends type 2, and
     * PAGE_STATUS_NULL sends an empty type. The map is signed only after all fields are in it.
     */
    private void requestVerifyCode(String phoneNumber) {
        showModalLoading();

        String type = "";
        if (pageStatus == PAGE_STATUS_FOR_TRANSACTION) {
            type = "3";
        } else if (pageStatus == PAGE_STATUS_FOR_LOGIN) {
            type = "2";
        }
        Map<String, String> map = new HashMap<>();
        map.put("type", type);//type=2表示忘记登录密码，type=3表示忘记交易密码
        map.put("telephone", phoneNumber);
        RequestHelper.getRequestSign(map);
        RequestClient.request(this, ServerUrl.VERIFY_CODE.getUrl(), map,
                new HttpHandler<JsonModel<VerifyCodeModel>>() {

                    @Override
                    public void onSuccess(JsonModel<VerifyCodeModel> rsp) {
                        dismissLoading();

                        if (rsp.isSuccess()) {
                            // The countdown starts only after the server accepts the request, so a
                            // rejected or failed request leaves the send link clickable for a
                            // retry.
                            startOTPTimer();
                        } else {
                            ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
                        }
                    }

                    @Override
                    public void onFailure(HttpError res, String json) {
                        // Transport failures only end the loading state; no toast is shown here.
                        dismissLoading();

                    }
                }, new TypeToken<JsonModel<VerifyCodeModel>>() {
                }.getType(), RequestMethod.POST);
    }


    /**
     * Checks the entered code on the server before any reset screen opens. For the same mode the
     * type numbering differs from requestVerifyCode: transaction sends 3 when asking for a code
     * but 2 here, login sends 2 there and 1 here, and PAGE_STATUS_NULL sends an empty type.
     */
    private void requestCheckVCode(String phoneNumber, final String SMSVCode) {
        showModalLoading();

        String type = "";
        if (pageStatus == PAGE_STATUS_FOR_TRANSACTION) {
            type = "2";
        } else if (pageStatus == PAGE_STATUS_FOR_LOGIN) {
            type = "1";
        }

        Map<String, String> map = new HashMap<>();
        map.put("telephone", phoneNumber);
        map.put("telVerifyCode", SMSVCode);

        map.put("type", type);//验证短信验证码类型type 1：表示登陆密码重置2：表示交易密码
        RequestHelper.getRequestSign(map);
        RequestClient.request(this, ServerUrl.CHECK_PHONENUMBER_FOR_CHECK.getUrl(), map,
                new HttpHandler<JsonModel<CheckPhoneNumberModel>>() {

                    @Override
                    public void onSuccess(JsonModel<CheckPhoneNumberModel> rsp) {
                        dismissLoading();

                        if (rsp.isSuccess()) {
                            // The verified code is forwarded to the reset screen, which is why
                            // SMSVCode is final.
                            gotoReset(SMSVCode);
                        } else {
                            ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
                        }
                    }

                    @Override
                    public void onFailure(HttpError res, String json) {
                        dismissLoading();
                    }
                }, new TypeToken<JsonModel<CheckPhoneNumberModel>>() {
                }.getType(), RequestMethod.POST);
    }

    /**
     * Opens the set-password screen for the mode, passing the verified code, a new-password page
     * status and the reset action type. Only the login branch also passes the trimmed phone field.
     * With PAGE_STATUS_NULL neither branch runs, so a successful check opens nothing.
     */
    private void gotoReset(String SMSVCode) {
        if (pageStatus == PAGE_STATUS_FOR_TRANSACTION) {
            Intent transactionIntent = new Intent(this, SetTransactionPasswordActivity.class);
            transactionIntent.putExtra("SMSVCode", SMSVCode);

            transactionIntent.putExtra("showPrompt", false);//重置交易密码
            transactionIntent.putExtra("pageStatus", SetTransactionPasswordActivity.PAGE_STATUS_NEW_PWD);
            transactionIntent.putExtra("actionType", SetTransactionPasswordActivity.ACTION_TYPE_RESET_PWD);
            transactionIntent.putExtra("oldPassword", "");

            transactionIntent.putExtra("newPassword", "");
            transactionIntent.putExtra("confirmPassword", "");
            // The request code lets onActivityResult tell the results of the two reset screens
            // apart.
            startActivityForResult(transactionIntent, SecurityIntentParam.ACTIVITY_RESULT_CODE_SET_TRANSACTION_PASSWORD);

        } else if (pageStatus == PAGE_STATUS_FOR_LOGIN) {
            Intent loginIntent = new Intent(this, SetLoginPasswordActivity.class);
            loginIntent.putExtra("phoneNumber", etPhoneNumber.getText().toString().trim());
            loginIntent.putExtra("SMSVCode", SMSVCode);

            loginIntent.putExtra("pageStatus", SetLoginPasswordActivity.PAGE_STATUS_NEW_PWD);
            loginIntent.putExtra("actionType", SetLoginPasswordActivity.ACTION_TYPE_RESET_PWD);//11:重置登录密码
            loginIntent.putExtra("oldPassword", "");

            startActivityForResult(loginIntent, SecurityIntentParam.ACTIVITY_RESULT_CODE_SET_LOGIN_PASSWORD);
        }
    }

    /**
     * Empty input and a bad format each get their own dialog; returns true only when both checks
     * pass.
     */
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

    /**
     * Same two-step check for the code; the format rule itself lives in
     * StringRegularUtil.checkSMSVerificationCode.
     */
    private boolean checkSMSVerificationCode(String SMSVCode) {
        if (TextUtils.isEmpty(SMSVCode)) {
            showCommonDialog("请输入短信验证码");
            return false;
        } else if (!StringRegularUtil.checkSMSVerificationCode(SMSVCode)) {
            showCommonDialog("验证码格式不正确,验证码为6位数字");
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

    /**
     * Blocks resending for 60 seconds and updates the label once per second; each call builds and
     * starts a new timer and stores it in messageCodeTimer.
     */
    protected void startOTPTimer() {

        tvSMSVerificationCodeTimer.setClickable(false);
        tvSMSVerificationCodeTimer.setTextColor(ContextCompat.getColor(this, R.color.text_hint));
        messageCodeTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Whole seconds left, by integer division: 59,400 ms remaining shows 59.
                tvSMSVerificationCodeTimer.setText(millisUntilFinished / 1000 + "s后再次获取");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the label becomes clickable again, reads 获取 and turns
                // blue.
                tvSMSVerificationCodeTimer.setClickable(true);
                tvSMSVerificationCodeTimer.setText("获取");
                tvSMSVerificationCodeTimer.setTextColor(ContextCompat.getColor(CheckPhoneNumberForResetActivity.this, R.color.text_blue));
            }
        };
        messageCodeTimer.start();

    }

    /**
     * Both reset screens pass RESULT_OK back through this one so the caller sees a single success;
     * any other result leaves this screen open, for example after the user backs out of the reset
     * page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == SecurityIntentParam.ACTIVITY_RESULT_CODE_SET_LOGIN_PASSWORD) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == SecurityIntentParam.ACTIVITY_RESULT_CODE_SET_TRANSACTION_PASSWORD) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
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
            // Enables confirm only while the trimmed code is non-empty; a code of only spaces
            // keeps it disabled.
            if (!TextUtils.isEmpty(etSMSVerificationCode.getText().toString().trim())) {
                btnConfirm.setEnabled(true);
            } else {
                btnConfirm.setEnabled(false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks don't keep updating the label after the activity is
        // gone.
        if (messageCodeTimer != null) messageCodeTimer.cancel();
        super.onDestroy();
    }
}
