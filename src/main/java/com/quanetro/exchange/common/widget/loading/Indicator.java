/*
 * Base Drawable for loading animations: subclasses supply ValueAnimators and draw each frame with
 * one shared fill Paint. start creates the animators lazily through onCreateAnimators, attaches
 * the update listeners registered with addUpdateListener, and starts them. stop strips every
 * update listener and cancels the animators. A bounds change discards both the animators and the
 * registered listeners and, if the drawable was running, starts again so onCreateAnimators runs
 * for the new size. Listeners therefore last across a resize only if they are registered inside
 * onCreateAnimators. setAlpha and setColorFilter only change the shared paint.
 */
package com.quanetro.exchange.common.widget.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载动画的Drawable父类: 子类用onCreateAnimators给出动画, 在draw(Canvas, Paint)中按动画的值绘制.
 * 动画在start时按当前大小创建, 大小改变后重新创建.
 */
public abstract class Indicator extends Drawable implements Animatable {

	/**
	 * Passed to every draw(Canvas, Paint) call.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Keyed by animator instance, so each animator holds at most one registered listener; a second
	 * put replaces the first.
	 */
	private final Map<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<>();
	/**
	 * Null before the first start and again after each bounds change.
	 */
	private ArrayList<ValueAnimator> animators;
	private boolean running = false;

	public Indicator() {
		paint.setStyle(Paint.Style.FILL);
	}

	public abstract void draw(Canvas canvas, Paint paint);

	public abstract ArrayList<ValueAnimator> onCreateAnimators();

	@Override
	public void draw(Canvas canvas) {
		draw(canvas, paint);
	}

	/**
	 * 给动画登记更新回调, start时生效
	 */
	public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
		updateListeners.put(animator, listener);
	}

	@Override
	public void start() {
		// A second start while running would restart animators that are already running.
		if (running) {
			return;
		}
		if (animators == null) {
			animators = onCreateAnimators();
		}
		for (ValueAnimator animator : animators) {
			ValueAnimator.AnimatorUpdateListener listener = updateListeners.get(animator);
			if (listener != null) {
				// Removing before adding keeps exactly one copy of the listener on the animator.
				animator.removeUpdateListener(listener);
				animator.addUpdateListener(listener);
			}
			animator.start();
		}
		running = true;
		// Requests the first frame, since the animators may not have produced an update yet.
		invalidateSelf();
	}

	@Override
	public void stop() {
		if (animators != null) {
			for (ValueAnimator animator : animators) {
				// This removes every update listener, including any a subclass attached directly;
				// on the next start only those registered in the map are attached again.
				animator.removeAllUpdateListeners();
				animator.cancel();
			}
		}
		running = false;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// The animators hold positions computed from the old size.
		boolean wasRunning = running;
		stop();
		animators = null;
		// The registered listeners belong to the discarded animators, so they are dropped with
		// them.
		updateListeners.clear();
		if (wasRunning) {
			start();
		}
	}

	public int getWidth() {
		return getBounds().width();
	}

	public int getHeight() {
		return getBounds().height();
	}

	public void postInvalidate() {
		invalidateSelf();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
