/*
 * Shows a security settings screen with one row for the transaction password and one for the login
 * password, each opening an editing screen. onResume reads the session flag (the string "1" means
 * a payment password exists), stores it in haveTransactionPassword and relabels the transaction
 * row. The transaction row's click listener reads that flag to pick between a change flow, which
 * starts at the old password, and a set flow, which goes straight to a new password. Both arrow
 * TextViews draw their glyphs with an icon font loaded from assets.
 */
package com.quanetro.exchange.business.security.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.security.utils.SecurityIntentParam;
import com.quanetro.exchange.common.base.BaseActivity;

public class SecurityCenterActivity extends BaseActivity {

	private LinearLayout llytTransactionPassword;
	private LinearLayout llytLoginPassword;
	
	private TextView tvTransactionPassword;
	private TextView tvTransactionPasswordArrow;
	private TextView tvllytLoginPasswordArrow;
	
	/**
	 * Starts false and is refreshed in every onResume, which runs before the user can tap a row,
	 * so the click listener sees the session's current state.
	 */
	private boolean haveTransactionPassword = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_security_center_activity);

		getTitleBar().setTitle("安全中心");

		llytTransactionPassword = (LinearLayout) findViewById(R.id.llyt_security_transaction_password);
		llytLoginPassword = (LinearLayout) findViewById(R.id.llyt_security_login_password);
		
		llytTransactionPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (haveTransactionPassword) {
					// Change flow: opens on the old-password page and is started without waiting
					// for a result.
					Intent intent = new Intent(SecurityCenterActivity.this,
							SetTransactionPasswordActivity.class);
					intent.putExtra("SMSVCode", "");
					intent.putExtra("showPrompt", false);
					intent.putExtra("pageStatus", SetTransactionPasswordActivity.PAGE_STATUS_OLD_PWD);
					intent.putExtra("actionType", SetTransactionPasswordActivity.ACTION_TYPE_CHANGE_PWD);
					intent.putExtra("oldPassword", "");
					intent.putExtra("newPassword", "");
					intent.putExtra("confirmPassword", "");
					startActivity(intent);
				} else {
					// Set flow: skips the old password and is started for a result under the
					// set-transaction-password request code. The row label is updated on return
					// because onResume reads the session again.
					Intent intent = new Intent(SecurityCenterActivity.this,
							SetTransactionPasswordActivity.class);
					intent.putExtra("SMSVCode", "");
					intent.putExtra("showPrompt", false);
					intent.putExtra("pageStatus", SetTransactionPasswordActivity.PAGE_STATUS_NEW_PWD);
					intent.putExtra("actionType", SetTransactionPasswordActivity.ACTION_TYPE_SET_PWD);
					intent.putExtra("oldPassword", "");
					intent.putExtra("newPassword", "");
					intent.putExtra("confirmPassword", "");
					startActivityForResult(intent, SecurityIntentParam.ACTIVITY_RESULT_CODE_SET_TRANSACTION_PASSWORD);
				}
			}
		});
		llytLoginPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login row always starts the change flow at the old-password page; the reset
				// flow is reached from that page's forget-password link.
				Intent intent = new Intent(SecurityCenterActivity.this,
						SetLoginPasswordActivity.class);
				intent.putExtra("SMSVCode", "");
				intent.putExtra("pageStatus", SetLoginPasswordActivity.PAGE_STATUS_OLD_PWD);
				intent.putExtra("actionType", SetLoginPasswordActivity.ACTION_TYPE_CHANGE_PWD);
				intent.putExtra("oldPassword", "");
				startActivity(intent);
			}
		});
		
		tvTransactionPassword = (TextView) findViewById(R.id.tv_security_transaction_password);
		tvTransactionPasswordArrow = (TextView) findViewById(R.id.tv_security_transaction_password_arrow);
		tvllytLoginPasswordArrow = (TextView) findViewById(R.id.tv_security_login_password_arrow);
		
		// The arrow TextViews show characters from this asset font, so they need this typeface to
		// render as icons.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf");
		tvTransactionPasswordArrow.setTypeface(tf);
		tvllytLoginPasswordArrow.setTypeface(tf);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Any value other than exactly "1", including null, counts as no transaction password.
		haveTransactionPassword = 
				TextUtils.equals(UserSession.INSTANCE.getUserIsPaymentPwdSeted(), "1") ? true : false;
		
		if (haveTransactionPassword) {
			tvTransactionPassword.setText("修改交易密码");
		} else {
			tvTransactionPassword.setText("设置交易密码");
		}
	}
}
