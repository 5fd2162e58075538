/*
 * Runs the login-password flow as a chain of instances of this one activity, each set up by intent
 * extras: pageStatus chooses between asking for the old password and asking for the new one, and
 * actionType chooses change or reset. On the old-password page the typed password is checked by
 * the server. If the check succeeds, it is kept in oldPassword and gotoNewPassword opens a second
 * instance on the new-password page. On that page, confirm sends either a change request with the
 * old and new passwords, or a reset request with the SMS code, phone number and push id, which
 * also logs the user in. A RESULT_OK coming back through onActivityResult makes each waiting
 * instance finish in turn.
 */
package com.quanetro.exchange.business.security.activity;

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

import com.quanetro.exchange.MyApplication;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.login.activity.LoginActivity;
import com.quanetro.exchange.business.login.activity.LoginByPhoneActivity;
import com.quanetro.exchange.business.login.utils.LoginUtils;
import com.quanetro.exchange.business.message.manager.ExPushManager;
import com.quanetro.exchange.business.security.request.model.ChangePasswordModel;
import com.quanetro.exchange.business.security.request.model.CheckPasswordModel;
import com.quanetro.exchange.business.security.request.model.ResetLoginPasswordModel;
import com.quanetro.exchange.business.security.utils.SecurityIntentParam;
import com.quanetro.exchange.common.base.BaseActivity;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestHelper;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.util.LogsPrinter;
import com.quanetro.exchange.common.util.StringRegularUtil;
import com.quanetro.exchange.common.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.mrocker.push.PushManager;

import java.util.HashMap;
import java.util.Map;

public class SetLoginPasswordActivity extends BaseActivity {

	/**
	 * OLD_PWD asks for the current password and NEW_PWD for the new one. NULL is the fallback when
	 * the extra is missing; it gives a generic title and confirm sends nothing.
	 */
	public final static int PAGE_STATUS_NULL = -1;
	public final static int PAGE_STATUS_OLD_PWD = 0;
	public final static int PAGE_STATUS_NEW_PWD = 1;
	
	/**
	 * CHANGE needs the old password and RESET needs the SMS code. NULL is the fallback when the
	 * extra is missing.
	 */
	public final static int ACTION_TYPE_NULL = 9;
	public final static int ACTION_TYPE_CHANGE_PWD = 10;
	public final static int ACTION_TYPE_RESET_PWD = 11;
	
	/**
	 * Read only by the reset request, which sends the session's phone number instead when this is
	 * null or empty.
	 */
	private String phoneNumber = "";
	
	private String SMSVCode = "";
	private int pageStatus = PAGE_STATUS_NULL;
	private int actionType = ACTION_TYPE_NULL;
	/**
	 * Set from the intent or by a successful old-password check, then sent as oldPassword in the
	 * change request.
	 */
	private String oldPassword = "";
	
	private TextView tvTitle;
	private TextView tvPasswordTitle;
	private EditText etPassword;
	private TextView tvPasswordShow;
	/**
	 * True while etPassword shows plain text; only tvPasswordShow's listener flips it.
	 */
	private boolean showPassword = false;
	private Button btnConfirm;
	private TextView tvForgetPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_security_set_login_password);

		Intent intent = getIntent();
		// Each extra replaces the field's default. A missing string extra comes back as null, so
		// the string fields can be null after this point.
		if (intent != null) {
			phoneNumber = intent.getStringExtra("phoneNumber");
			SMSVCode = intent.getStringExtra("SMSVCode");
			pageStatus = intent.getIntExtra("pageStatus", PAGE_STATUS_NULL);
			actionType = intent.getIntExtra("actionType", ACTION_TYPE_NULL);
			oldPassword = intent.getStringExtra("oldPassword");
		}

		LogsPrinter.e("login password", "phoneNumber : " + phoneNumber);
		LogsPrinter.e("login password", "pageStatus : " + pageStatus );
		LogsPrinter.e("login password", "actionType : " + actionType);
		
		if (actionType == ACTION_TYPE_CHANGE_PWD) {
			getTitleBar().setTitle("修改登录密码");
		} else if (actionType == ACTION_TYPE_RESET_PWD) {
			getTitleBar().setTitle("重置登录密码");
		} else {
			getTitleBar().setTitle("");
		}
		
		tvTitle = (TextView)findViewById(R.id.tv_security_setLoginPassword_title);
		tvPasswordTitle = (TextView)findViewById(R.id.tv_security_setLoginPassword_password_title);
		etPassword = (EditText)findViewById(R.id.et_security_setLoginPassword_password);
		etPassword.addTextChangedListener(textWatcher);
		tvPasswordShow = (TextView)findViewById(R.id.tv_security_setLoginPassword_password_show);
		
		// Only the new-password page shows the show/hide toggle.
		if (pageStatus == PAGE_STATUS_OLD_PWD) {
			tvTitle.setText("为了确保您的积分安全,请输入旧密码");
			tvPasswordTitle.setText("旧密码");
			tvPasswordShow.setVisibility(View.GONE);
		} else if (pageStatus == PAGE_STATUS_NEW_PWD) {
			tvTitle.setText("输入您的新密码");
			tvPasswordTitle.setText("新密码");
			tvPasswordShow.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setText("");
			tvPasswordTitle.setText("密码");
			tvPasswordShow.setVisibility(View.GONE);
		}
		
		btnConfirm = (Button)findViewById(R.id.btn_security_setLoginPassword_confirm);
		// Stays disabled until textWatcher sees non-blank input.
		btnConfirm.setEnabled(false);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed before validation and sending, so leading and trailing spaces never
				// reach the server.
				String password = etPassword.getText().toString().trim();
				if (checkPassword(password)) {
					// On the old page, confirm verifies the password. On the new page it calls the
					// change or reset request, and does nothing for any other action type. With an
					// unknown page status it only clears the title.
					if (pageStatus == PAGE_STATUS_OLD_PWD) {
						requestCheckLoginPassword(password);
					} else if (pageStatus == PAGE_STATUS_NEW_PWD) {
						if (actionType == ACTION_TYPE_CHANGE_PWD) {
							requestChangeLoginPassword(password);
						} else if (actionType == ACTION_TYPE_RESET_PWD) {
							requestResetLoginPassword(password);
						}
					} else {
						tvTitle.setText("");
					}
				}
			}
		});
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf");
		tvPasswordShow.setTypeface(tf);
		tvPasswordShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!showPassword) {
					// Swapping the transformation method switches between plain and masked text.
					// The setSelection call that follows puts the cursor back at the end of the
					// text.
					etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					tvPasswordShow.setText(getString(R.string.text2icon_pwd_show));
					etPassword.setSelection(etPassword.getText().length());
					showPassword = true;
				} else {
					etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					tvPasswordShow.setText(getString(R.string.text2icon_pwd_hide));
					etPassword.setSelection(etPassword.getText().length());
					showPassword = false;
				}
			}
		});
		
		tvForgetPassword = (TextView)findViewById(R.id.tv_security_setLoginPassword_forget_passwrod);
		
		// The forget link appears only on the old-password page. INVISIBLE still keeps its space
		// in the layout.
		if (pageStatus == PAGE_STATUS_OLD_PWD) {
			tvForgetPassword.setVisibility(View.VISIBLE);
		} else {
			tvForgetPassword.setVisibility(View.INVISIBLE);
		}
		tvForgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forgetPassword();
			}
		});
	}
	
	/**
	 * Returns true only for a non-empty password that passes StringRegularUtil.checkPassword.
	 * Otherwise it shows a dialog with the reason and returns false; for example, "" shows the
	 * please-enter dialog and returns false.
	 */
	private boolean checkPassword(String password) {
		boolean isSuccess = false;
		
		if (TextUtils.isEmpty(password)) {
			showCommonDialog("请输入密码");
		} else if (!StringRegularUtil.checkPassword(password)) {
			showCommonDialog("密码不符合要求,请重新设置");
		} else {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * Opens the phone check for the login case. If that screen returns RESULT_OK, onActivityResult
	 * finishes this page too.
	 */
	private void forgetPassword() {
		Intent intent = new Intent(this, CheckPhoneNumberForResetActivity.class);
		intent.putExtra("resetForWhat", CheckPhoneNumberForResetActivity.PAGE_STATUS_FOR_LOGIN);
		startActivityForResult(intent, SecurityIntentParam.ACTIVITY_RESULT_CODE_FORGET_LOGIN_PASSWORD);
	}
	
	private void requestCheckLoginPassword(final String oldPwd) {

		showModalLoading();
		
		Map<String, String> requestParams = new HashMap<String, String>();
		// The type value "1" is the same one sent by the change and reset requests.
		requestParams.put("type", "1");
		requestParams.put("password", oldPwd);
		// In each request this is called on the filled map, after the last put and just before
		// sending.
		RequestHelper.getRequestSign(requestParams);

		RequestClient.request(this, ServerUrl.CHECK_PASSWORD.getUrl(), requestParams,
				new HttpHandler<JsonModel<CheckPasswordModel>>() {
					@Override
					public void onSuccess(JsonModel<CheckPasswordModel> rsp) {
						dismissLoading();
						// Only on success is the password stored and the new-password page opened.
						// A server-side refusal shows rsp.getInfo(), while onFailure only hides
						// the loading dialog.
						if (rsp.isSuccess()) {
							oldPassword = oldPwd;
							gotoNewPassword();
						} else {
							ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
						}

					}

					@Override
					public void onFailure(HttpError errCode, String str) {
						dismissLoading();
					}
				}, new TypeToken<JsonModel<CheckPasswordModel>>() { }.getType(),
				RequestMethod.POST);
	}
	
	private void requestChangeLoginPassword(final String password) {

		showModalLoading();
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type", "1");
		// oldPassword comes from the check made on the previous page and was carried over in the
		// intent.
		requestParams.put("oldPassword", oldPassword);
		requestParams.put("newPassword", password);
		RequestHelper.getRequestSign(requestParams);

		RequestClient.request(this, ServerUrl.CHANGE_PASSWORD.getUrl(), requestParams,
				new HttpHandler<JsonModel<ChangePasswordModel>>() {
					@Override
					public void onSuccess(JsonModel<ChangePasswordModel> rsp) {
						dismissLoading();
						if (rsp.isSuccess()) {
							ToastUtils.showToast(getApplicationContext(), "修改登录密码成功");
							// Passes this class to MyApplication instead of calling finish() on
							// this instance.
							MyApplication.getInstance().finishActivity(SetLoginPasswordActivity.class);
						} else {
							ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
						}
					}

					@Override
					public void onFailure(HttpError errCode, String str) {
						dismissLoading();
					}
				}, new TypeToken<JsonModel<ChangePasswordModel>>() { }.getType(),
				RequestMethod.POST);
	}
	
	private void requestResetLoginPassword(final String password) {

		showModalLoading();

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("telVerifyCode", SMSVCode);
		requestParams.put("type", "1");
		requestParams.put("password", password);
		// Falls back to the session's number when the phoneNumber extra is null or empty.
		if (!TextUtils.isEmpty(phoneNumber)) {
			requestParams.put("telephone", phoneNumber);
		} else {
			requestParams.put("telephone", UserSession.INSTANCE.getPhoneNumber());
		}
		requestParams.put("token", PushManager.getPushId(this));
		requestParams.put("token_type", "android");
		RequestHelper.getRequestSign(requestParams);

		RequestClient.request(this, ServerUrl.RESET_PASSWORD.getUrl(), requestParams,
				new HttpHandler<JsonModel<ResetLoginPasswordModel>>() {
					@Override
					public void onSuccess(JsonModel<ResetLoginPasswordModel> rsp) {
						dismissLoading();
						if (rsp.isSuccess()) {
							//登录成功
							LoginUtils.LoginSuccess(SetLoginPasswordActivity.this,
									rsp.getData().getToken(), phoneNumber);
							ToastUtils.showToast(getApplicationContext(), "重置登录密码成功");
							MyApplication.getInstance().finishActivity(LoginByPhoneActivity.class);
							MyApplication.getInstance().finishActivity(LoginActivity.class);
							MyApplication.getInstance().finishActivity(CheckPhoneNumberForResetActivity.class);
							MyApplication.getInstance().finishActivity(SetLoginPasswordActivity.class);
							ExPushManager.uploadPushId(SetLoginPasswordActivity.this);
						} else {
							ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
						}
					}

					@Override
					public void onFailure(HttpError errCode, String str) {
						dismissLoading();
					}
				}, new TypeToken<JsonModel<ResetLoginPasswordModel>>() { }.getType(),
				RequestMethod.POST);
	}
	
	/**
	 * Opens a new instance of this activity on the new-password page, keeping actionType, SMSVCode
	 * and oldPassword. phoneNumber is not put in, so on that page the reset request uses the
	 * session number.
	 */
	private void gotoNewPassword() {
		Intent intent = new Intent(this, SetLoginPasswordActivity.class);

		intent.putExtra("SMSVCode", SMSVCode);
		intent.putExtra("pageStatus", PAGE_STATUS_NEW_PWD);
		intent.putExtra("actionType", actionType);
		intent.putExtra("oldPassword", oldPassword);
		
		startActivityForResult(intent, SecurityIntentParam.ACTIVITY_RESULT_CODE_SET_LOGIN_PASSWORD);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A RESULT_OK from the new-password page or from the forget-password flow is passed up,
		// and this page finishes. This unwinds the chain one instance at a time.
		if (requestCode == SecurityIntentParam.ACTIVITY_RESULT_CODE_SET_LOGIN_PASSWORD) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == SecurityIntentParam.ACTIVITY_RESULT_CODE_FORGET_LOGIN_PASSWORD) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
		
		// super still runs for every request code, after the handling above.
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Uses the same trim as the confirm handler, so input made only of whitespace keeps
			// the button disabled.
			if (!TextUtils.isEmpty(etPassword.getText().toString().trim())) {
				btnConfirm.setEnabled(true);
			} else {
				btnConfirm.setEnabled(false);
			}
		}
	};
}
