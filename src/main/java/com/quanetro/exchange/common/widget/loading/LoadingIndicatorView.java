/*
 * A View that hosts a single ThreeBallIndicator: it sizes the drawable to the content area, draws
 * it shifted by the padding, and starts or stops its animation from show, hide and detach.
 * Registering itself as the drawable's callback, and accepting it in verifyDrawable, lets the
 * indicator's invalidateSelf redraw this view.
 */
package com.quanetro.exchange.common.widget.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 显示加载动画(ThreeBallIndicator)的View, show时显示并开始动画, hide时隐藏并停止
 */
public class LoadingIndicatorView extends View {

	private final Indicator indicator = new ThreeBallIndicator();

	public LoadingIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		indicator.setCallback(this);
	}

	public void show() {
		setVisibility(VISIBLE);
		indicator.start();
	}

	public void hide() {
		indicator.stop();
		setVisibility(GONE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Bounds equal the content area; for example a 200x100 view with 10 px padding on each
		// side gives 180x80. Each change reaches Indicator.onBoundsChange, which rebuilds the
		// animators.
		indicator.setBounds(0, 0, w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The indicator draws from (0, 0) of its bounds, so the padding is applied here.
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		indicator.draw(canvas);
		canvas.restore();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == indicator || super.verifyDrawable(who);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the animators so they do not keep running for a view that is off screen.
		indicator.stop();
		super.onDetachedFromWindow();
	}
}
