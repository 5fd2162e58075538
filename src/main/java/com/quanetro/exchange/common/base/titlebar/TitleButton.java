package com.quanetro.exchange.common.base.titlebar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏右侧的文字按钮
 */
public class TitleButton extends TextView {
	private static final int TEXT_COLOR = 0xFFFFFFFF;
	private static final int TEXT_COLOR_PRESSED = 0xFF8B929C;

	public TitleButton(Context context) {
		super(context);
		// Full bar height, so TitleBar.addView keeps these params and the whole strip takes taps.
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		setPadding(padding, 0, padding, 0);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// White text, grey while pressed.
		setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
				new int[]{TEXT_COLOR_PRESSED, TEXT_COLOR}));
		setClickable(true);
	}
}
