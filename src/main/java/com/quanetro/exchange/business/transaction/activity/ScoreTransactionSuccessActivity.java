/*
 * Shows the result screen after a points buy, sell or cancel-order request, and picks its title
 * and text from the "actionType" extra. The title-bar button closes the earlier transaction
 * screens through MyApplication and returns RESULT_OK. The check-order button opens the order
 * detail for the "orderId" extra, then closes earlier screens according to the action type. The
 * back key only returns RESULT_OK and closes this screen.
 */
package com.quanetro.exchange.business.transaction.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanetro.exchange.MyApplication;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.ordercenter.activity.OrderDetailActivity;
import com.quanetro.exchange.business.transaction.utils.TransactionIntentParam;
import com.quanetro.exchange.common.base.BaseActivity;

public class ScoreTransactionSuccessActivity extends BaseActivity {

	private TextView tvSuccessIcon;
	private TextView tvSuccessTitle;
	private TextView tvSuccessDetail;
	private Button btnSuccessCheckOrder;

	/**
	 * Stays ACTION_TYPE_NULL when there is no intent or no extra. In that case updateView changes
	 * nothing, so the layout's own title and detail text remain.
	 */
	private int actionType = TransactionIntentParam.ACTION_TYPE_NULL;
	/**
	 * Overwritten by getStringExtra, which gives null when the extra is missing; the check-order
	 * click guards against this with TextUtils.isEmpty.
	 */
	private String orderId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_score_transaction_success_activity);
		getTitleBar().setTitle("提交成功");
		// Closes both the confirm and the input screens whatever the action type, unlike
		// clearActivitys, so the caller gets RESULT_OK with the whole transaction flow gone.
		getTitleBar().addRightButton("完成").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyApplication.getInstance().finishActivity(ScoreTransactionConfirmActivity.class);
				MyApplication.getInstance().finishActivity(ScoreTransactionActivity.class);
				ScoreTransactionSuccessActivity.this.setResult(RESULT_OK);
				ScoreTransactionSuccessActivity.this.finish();
			}
		});

		// Extras are read before initView, initListener and updateView, because updateView and the
		// click handler both depend on actionType and orderId.
		Intent intent = getIntent();
		if (intent != null) {
			actionType = intent.getIntExtra("actionType", TransactionIntentParam.ACTION_TYPE_NULL);
			orderId = intent.getStringExtra("orderId");
		}
		initView();
		initListener();
		updateView();
	}

	private void initView() {
		tvSuccessIcon = (TextView) findViewById(R.id.btn_transaction_success_icon);
		tvSuccessTitle = (TextView) findViewById(R.id.btn_transaction_success_title);
		tvSuccessDetail = (TextView) findViewById(R.id.btn_transaction_success_detail);
		btnSuccessCheckOrder = (Button) findViewById(R.id.btn_transaction_success_checkOrder);
		// 设置字体
		Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf");
		tvSuccessIcon.setTypeface(fontFace);
	}

	private void initListener() {
		btnSuccessCheckOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty or null orderId the button does nothing and the screen stays open.
				if (!TextUtils.isEmpty(orderId)) {
					Intent intent = new Intent(ScoreTransactionSuccessActivity.this, OrderDetailActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
					// Runs after startActivity, so the order detail screen has already been
					// requested when the earlier screens close.
					clearActivitys();
					finish();
				}
			}
		});
	}

	/**
	 * 清除已打开的Activity
	 * */
	private void clearActivitys() {
		// Buy and sale close the same two screens; a cancel-order result closes nothing extra.
		if (actionType == TransactionIntentParam.ACTION_TYPE_BUY) {
			MyApplication.getInstance().finishActivity(ScoreTransactionActivity.class);
			MyApplication.getInstance().finishActivity(ScoreTransactionConfirmActivity.class);
		} else if (actionType == TransactionIntentParam.ACTION_TYPE_SALE) {
			MyApplication.getInstance().finishActivity(ScoreTransactionActivity.class);
			MyApplication.getInstance().finishActivity(ScoreTransactionConfirmActivity.class);
		} else if (actionType == TransactionIntentParam.ACTION_TYPE_CANCEL_ORDER) {
			// 撤单
		}
	}

	private void updateView() {
		if (actionType == TransactionIntentParam.ACTION_TYPE_BUY) {
			tvSuccessTitle.setText("订单提交成功");
			tvSuccessDetail
					.setText("您的积分买入订单已委托成功!成交后,我们将会以消息推送形式通知您!您也可以通过首页-交易查询关注交易进度。");
		} else if (actionType == TransactionIntentParam.ACTION_TYPE_SALE) {
			tvSuccessTitle.setText("订单提交成功");
			tvSuccessDetail
					.setText("您的积分卖出订单已委托成功!成交后,我们将会以消息推送形式通知您!您也可以通过首页-交易查询关注交易进度。");
		} else if (actionType == TransactionIntentParam.ACTION_TYPE_CANCEL_ORDER) {
			tvSuccessTitle.setText("撤单请求发送成功");
			tvSuccessDetail.setText("您的撤单请求已发送成功,您也可以通过首页-交易查询来看此订单。");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_OK like the title button, but it leaves the other transaction
		// screens open; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
