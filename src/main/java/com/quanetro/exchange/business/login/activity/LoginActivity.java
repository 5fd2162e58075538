/*
 * Lets the user log in with a phone number and password, and opens the registration and
 * forgot-password screens from the same page. A tap on the login button checks both fields, then
 * posts them with the device push id to the mobile login endpoint. On success the login is
 * recorded through LoginUtils and the screen finishes with RESULT_OK. Registration and password
 * reset are started for a result, and onActivityResult either finishes this screen the same way or
 * fills in the phone field. Apart from the view references, the only mutable state is the
 * showPassword flag, which the eye icon flips.
 */
package com.quanetro.exchange.business.login.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.login.request.model.LoginModel;
import com.quanetro.exchange.business.login.utils.LoginUtils;
import com.quanetro.exchange.business.register.activity.RegisterActivity;
import com.quanetro.exchange.business.register.util.RegisterIntentParam;
import com.quanetro.exchange.business.security.activity.CheckPhoneNumberForResetActivity;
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
import com.mrocker.push.PushManager;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

	public static final int RESULT_CODE_LOGIN_SUCCESS = 1000; //登陆成功Code
	private EditText etUserName;
	private EditText etPassword;
	private TextView tvForgetPassword;
	private Button btnLogin;
	private TextView tvShowPassword;
	/**
	 * False means the password field is masked; each tap of the eye icon flips this flag and swaps
	 * the transformation and icon to match.
	 */
	private boolean showPassword = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		getTitleBar().setTitle("账号密码登录");
		// Registration is started for a result so that onActivityResult can log the user in and
		// close this screen when registration succeeds.
		getTitleBar().addRightButton("注册").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class),
						RegisterIntentParam.ACTIVITY_RESULT_CODE_REGISTER);
			}
		});
		etUserName = (EditText) findViewById(R.id.et_login_username);
		etPassword = (EditText) findViewById(R.id.et_login_password);
		// The eye toggle draws its glyph from this asset font, so the text set on it later must be
		// one of the icon strings from resources.
		Typeface iconfont = Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf");
		tvShowPassword = (TextView) findViewById(R.id.tv_login_password_show);
		tvShowPassword.setTypeface(iconfont);
		tvShowPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!showPassword) {
					// Changing the transformation method resets the cursor, so the selection is
					// moved back to the end of the current text.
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
		btnLogin = (Button) findViewById(R.id.btn_login_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both inputs are trimmed, so spaces at either end of a password are never sent.
				// The password is checked only after the phone number passes, so the user sees at
				// most one error dialog per tap.
				String userName = etUserName.getText().toString().trim();
				String password = etPassword.getText().toString().trim();
				if(checkPhoneNumber(userName) && checkPassword(password)) {
					requestLogin(userName, password);
				}
			}
		});
		tvForgetPassword = (TextView) findViewById(R.id.tv_login_forget_passwrod);
		tvForgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, CheckPhoneNumberForResetActivity.class);
				intent.putExtra("resetForWhat", CheckPhoneNumberForResetActivity.PAGE_STATUS_FOR_LOGIN);
				startActivityForResult(intent, SecurityIntentParam.ACTIVITY_RESULT_CODE_FORGET_LOGIN_PASSWORD);
			}
		});
	}

	//登陆请求
	private void requestLogin(final String userName, String password) {
		// A modal loading view blocks further taps until one of the two callbacks dismisses it.
		showModalLoading();
		Map<String, String> map = new HashMap<>();
		map.put("telephone", userName);
		map.put("loginPassword", password);
		// The device push id goes out as "token", with the token type fixed to android, so the
		// server receives the push target along with the login.
		map.put("token", PushManager.getPushId(this));
		map.put("token_type" , "android");
		// This runs after all four fields are in the map and its return value is not used, so any
		// signing work must act on the map passed to the request.
		RequestHelper.getRequestSign(map);
		RequestClient.request(this, ServerUrl.MOBILE_LOGIN.getUrl(), map, new HttpHandler<JsonModel<LoginModel>>() {
			@Override
			public void onSuccess(JsonModel<LoginModel> rsp) {
				dismissLoading();
				// Only a server-side refusal shows the server's info text; a transport failure in
				// onFailure just hides the loading view.
				if(rsp.isSuccess()) {
					// userName is final so this callback can pass it on; the token comes from the
					// response data.
					LoginUtils.LoginSuccess(LoginActivity.this, rsp.getData().getToken(), userName);
					setResult(RESULT_OK);
					finish();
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
		// The empty check comes first, so a blank field and a badly formed number each get their
		// own dialog; both return false.
		if(TextUtils.isEmpty(userName)) {
			showCommonDialog("请输入手机号码");
		} else if(!StringRegularUtil.checkPhoneNumber(userName)) {
			showCommonDialog("手机号码格式有误,请重新输入");
		} else {
			result = true;
		}
		return result;
	}

	//检查密码
	private boolean checkPassword(String password) {
		// Only emptiness is checked, so any non-empty password passes and the server decides the
		// rest.
		boolean result = true;
		if(TextUtils.isEmpty(password)) {
			showCommonDialog("请输入密码");
			result = false;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from registration is expected to carry "token" and "phoneNumber" extras,
		// which are used to log in directly.
		if(requestCode == RegisterIntentParam.ACTIVITY_RESULT_CODE_REGISTER) { //注册返回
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
		} else if(requestCode == SecurityIntentParam.ACTIVITY_RESULT_CODE_FORGET_LOGIN_PASSWORD) { //忘记密码返回
			// A successful reset only finishes this screen with RESULT_OK; no login call is made
			// here.
			if(resultCode == RESULT_OK) {//忘记密码修改成功并登陆
				setResult(RESULT_OK);
				finish();
			}
		}
		// The base class is called after the local handling, whichever branch ran.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
