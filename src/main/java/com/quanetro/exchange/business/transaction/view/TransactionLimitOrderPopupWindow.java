/*
 * Full-screen popup that inflates a layout chosen by the caller, draws a translucent black
 * background and slides in with PopupWindowAnim. It closes when the layout's iv_close view is
 * tapped. Being focusable and outside-touchable, it can also close on touches outside it or on the
 * back key.
 */
package com.quanetro.exchange.business.transaction.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.quanetro.exchange.R;
import com.quanetro.exchange.common.util.ScreenUtil;

public class TransactionLimitOrderPopupWindow extends PopupWindow {

	public TransactionLimitOrderPopupWindow(Context context, int resId) {
		super(context);
		init(context, resId);
	}

	private void init(Context context, int resId) {
		View menuView = LayoutInflater.from(context).inflate(resId, null);

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new ColorDrawable(0x7F000000));
		// 设置此参数获得焦点
		this.setFocusable(true);
		// Works together with the background drawable and focus to let touches outside the window
		// dismiss it.
		this.setOutsideTouchable(true);
		// 设置弹出窗体的View
		this.setContentView(menuView);
		// 设置弹出窗体的宽高
		this.setWidth((int) (ScreenUtil.getScreenWidth(context) * 1f));
		// Width and height equal the full screen size, since the 1f factors leave them unchanged,
		// so the popup covers the screen.
		this.setHeight((int) (ScreenUtil.getScreenHeight(context) * 1f));
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupWindowAnim);

		// The layout passed as resId must contain a view with id iv_close; otherwise findViewById
		// returns null and this call throws.
		menuView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
