package com.quanetro.exchange.business.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.security.request.model.ChangePasswordModel;
import com.quanetro.exchange.business.security.request.model.CheckPasswordModel;
import com.quanetro.exchange.business.security.request.model.ResetPasswordModel;
import com.quanetro.exchange.business.security.request.model.SetTransactionPasswordModel;
import com.quanetro.exchange.business.security.utils.SecurityIntentParam;
import com.quanetro.exchange.common.base.BaseActivity;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestHelper;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.model.BaseModel;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.util.ToastUtils;
import com.quanetro.exchange.common.widget.input.NumberKeyboard;
import com.quanetro.exchange.common.widget.input.PasswordView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Six-digit transaction password screen, one step per instance. At pageStatus 0 it verifies the
 * old password (change, actionType 11) and opens the new-password step; at pageStatus 1 the new
 * password is entered and the confirm step (pageStatus 2) opened, which sends it as a set
 * (actionType 10), a change (11) or a reset with the SMS code (12). A step that ends with RESULT_OK
 * closes the steps before it with RESULT_OK too.
 */
public class SetTransactionPasswordActivity extends BaseActivity implements NumberKeyboard.KeyboardListener {

	public final static int PAGE_STATUS_OLD_PWD = 0;
	public final static int PAGE_STATUS_NEW_PWD = 1;
	public final static int PAGE_STATUS_CONFIRM_PWD = 2;

	public final static int ACTION_TYPE_SET_PWD = 10;
	public final static int ACTION_TYPE_CHANGE_PWD = 11;
	public final static int ACTION_TYPE_RESET_PWD = 12;

	private String SMSVCode = "";
	private boolean showPrompt = false;
	private int pageStatus = -1;
	private int actionType = 9;
	private String oldPassword = "";
	private String newPassword = "";

	private TextView tvHint;
	private PasswordView passwordView;
	private NumberKeyboard numberKeyboard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_set_transaction_password_activity);

		Intent intent = getIntent();
		if (intent != null) {
			SMSVCode = intent.getStringExtra(SecurityIntentParam.PARAM_SMS_VCODE);
			showPrompt = intent.getBooleanExtra(SecurityIntentParam.PARAM_SHOW_PROMPT, false);
			pageStatus = intent.getIntExtra(SecurityIntentParam.PARAM_PAGE_STATUS, -1);
			actionType = intent.getIntExtra(SecurityIntentParam.PARAM_ACTION_TYPE, 9);
			oldPassword = intent.getStringExtra(SecurityIntentParam.PARAM_OLD_PASSWORD);
			newPassword = intent.getStringExtra(SecurityIntentParam.PARAM_NEW_PASSWORD);
		}

		if (actionType == ACTION_TYPE_SET_PWD) {
			getTitleBar().setTitle("设置交易密码");
		} else if (actionType == ACTION_TYPE_CHANGE_PWD) {
			getTitleBar().setTitle("修改交易密码");
		} else if (actionType == ACTION_TYPE_RESET_PWD) {
			getTitleBar().setTitle("重置交易密码");
		} else {
			getTitleBar().setTitle("");
		}

		tvHint = (TextView) findViewById(R.id.tv_security_setTransactionPassword_hint);
		if (pageStatus == PAGE_STATUS_OLD_PWD) {
			tvHint.setText("为了确保您的积分安全,请输入原交易密码");
		} else if (pageStatus == PAGE_STATUS_NEW_PWD) {
			// showPrompt: the caller needs a transaction password before it can go on.
			tvHint.setText(showPrompt ? "您还没有设置交易密码,请先设置6位数字交易密码" : "请输入6位数字新交易密码");
		} else if (pageStatus == PAGE_STATUS_CONFIRM_PWD) {
			tvHint.setText("请再次输入新交易密码");
		} else {
			tvHint.setText("");
		}

		passwordView = (PasswordView) findViewById(R.id.myView_security_setTransactionPassword_password);
		numberKeyboard = (NumberKeyboard) findViewById(R.id.myView_security_setTransactionPassword_keyboard);
		numberKeyboard.buildNumberKeyboard(PasswordView.INPUT_LENGTH, this);
	}

	@Override
	public void pressedKeyBoard(String inputStr) {
		passwordView.updateInputStr(inputStr);
	}

	@Override
	public void inputFinish(String password) {
		if (pageStatus == PAGE_STATUS_OLD_PWD) {
			requestCheckTransactionPassword(password);
		} else if (pageStatus == PAGE_STATUS_NEW_PWD) {
			gotoNextStep(PAGE_STATUS_CONFIRM_PWD, password,
					SecurityIntentParam.ACTIVITY_RESULT_CODE_CONFIRM_TRANSACTION_PASSWORD);
		} else if (pageStatus == PAGE_STATUS_CONFIRM_PWD) {
			if (!TextUtils.equals(password, newPassword)) {
				clearInput();
				showCommonDialog("两次输入的交易密码不一致,请重新输入");
			} else if (actionType == ACTION_TYPE_SET_PWD) {
				requestSetTransactionPassword(password);
			} else if (actionType == ACTION_TYPE_CHANGE_PWD) {
				requestChangeTransactionPassword(password);
			} else if (actionType == ACTION_TYPE_RESET_PWD) {
				requestResetTransactionPassword(password);
			}
		}
	}

	/**
	 * Empties both the keyboard's input and the dots.
	 */
	private void clearInput() {
		numberKeyboard.clearInput();
		passwordView.updateInputStr("");
	}

	private void requestCheckTransactionPassword(final String oldPwd) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type", "2");
		requestParams.put("password", oldPwd);
		request(ServerUrl.CHECK_PASSWORD.getUrl(), requestParams,
				new TypeToken<JsonModel<CheckPasswordModel>>() { }.getType(), new Runnable() {
					@Override
					public void run() {
						oldPassword = oldPwd;
						gotoNextStep(PAGE_STATUS_NEW_PWD, "",
								SecurityIntentParam.ACTIVITY_RESULT_CODE_SET_TRANSACTION_PASSWORD);
					}
				});
	}

	private void requestSetTransactionPassword(String password) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("password", password);
		requestSavePassword(ServerUrl.SET_TRANSACTION_PASSWORD.getUrl(), requestParams,
				new TypeToken<JsonModel<SetTransactionPasswordModel>>() { }.getType(), "设置交易密码成功");
	}

	private void requestChangeTransactionPassword(String password) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type", "2");
		requestParams.put("oldPassword", oldPassword);
		requestParams.put("newPassword", password);
		requestSavePassword(ServerUrl.CHANGE_PASSWORD.getUrl(), requestParams,
				new TypeToken<JsonModel<ChangePasswordModel>>() { }.getType(), "修改交易密码成功");
	}

	private void requestResetTransactionPassword(String password) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("telVerifyCode", SMSVCode);
		requestParams.put("type", "2");
		requestParams.put("password", password);
		// The reset page only opens for the session's phone number, so it is taken from there.
		requestParams.put("telephone", UserSession.INSTANCE.getPhoneNumber());
		requestSavePassword(ServerUrl.RESET_PASSWORD.getUrl(), requestParams,
				new TypeToken<JsonModel<ResetPasswordModel>>() { }.getType(), "重置交易密码成功");
	}

	/**
	 * The final step: success marks the transaction password as set and returns RESULT_OK.
	 */
	private void requestSavePassword(String url, Map<String, String> requestParams, Type type,
			final String successText) {
		request(url, requestParams, type, new Runnable() {
			@Override
			public void run() {
				UserSession.INSTANCE.saveUserIsPaymentPwdSeted("1");
				ToastUtils.showToast(getApplicationContext(), successText);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Signs and posts the request; onSuccess runs on a successful reply, otherwise the input is
	 * cleared for another try.
	 */
	private void request(String url, Map<String, String> requestParams, Type type, final Runnable onSuccess) {

		showModalLoading();

		RequestHelper.getRequestSign(requestParams);

		RequestClient.request(this, url, requestParams,
				new HttpHandler<JsonModel<BaseModel>>() {
					@Override
					public void onSuccess(JsonModel<BaseModel> rsp) {
						dismissLoading();
						if (rsp.isSuccess()) {
							onSuccess.run();
						} else {
							clearInput();
							ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
						}
					}

					@Override
					public void onFailure(HttpError errCode, String str) {
						dismissLoading();
						clearInput();
					}
				}, type, RequestMethod.POST);
	}

	private void gotoNextStep(int nextPageStatus, String password, int requestCode) {
		Intent intent = new Intent(this, SetTransactionPasswordActivity.class);

		intent.putExtra(SecurityIntentParam.PARAM_SMS_VCODE, SMSVCode);
		intent.putExtra(SecurityIntentParam.PARAM_SHOW_PROMPT, false);
		intent.putExtra(SecurityIntentParam.PARAM_PAGE_STATUS, nextPageStatus);
		intent.putExtra(SecurityIntentParam.PARAM_ACTION_TYPE, actionType);
		intent.putExtra(SecurityIntentParam.PARAM_OLD_PASSWORD, oldPassword);
		intent.putExtra(SecurityIntentParam.PARAM_NEW_PASSWORD, password);
		intent.putExtra(SecurityIntentParam.PARAM_CONFIRM_PASSWORD, "");

		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == SecurityIntentParam.ACTIVITY_RESULT_CODE_SET_TRANSACTION_PASSWORD
				|| requestCode == SecurityIntentParam.ACTIVITY_RESULT_CODE_CONFIRM_TRANSACTION_PASSWORD) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			} else {
				// Back from the next step: this step is entered again.
				clearInput();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
