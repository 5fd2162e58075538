/*
 * Lets the user drag the content right from the left screen edge to close the hosting activity.
 * dispatchTouchEvent drags the content by scrolling it, and on release a Scroller animation either
 * returns it to 0 or carries it a full screen width right. computeScroll drives that animation and
 * calls goBack once it ends past half a screen. Every position change goes through
 * scrollToAndSendBroadcast, which also publishes the offset as a local broadcast.
 */
package com.quanetro.exchange.common.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.quanetro.exchange.R;
import com.quanetro.exchange.common.base.BaseActivity;
import com.quanetro.exchange.common.util.ScreenUtil;

public class SwipeLayout extends LinearLayout {

	private final int STATUS_NORMAL = 1;
	private final int STATUS_HOLD_SCROLL = 2;
	private final int STATUS_FREE_SCROLL = 3; // 松手后已触发滑动关闭事件
	/**
	 * While STATUS_FREE_SCROLL holds, touches are consumed without handling until computeScroll
	 * sees the animation finish.
	 */
	private int mStatus = STATUS_NORMAL;

	private Scroller mScroller;
	private final int DURATION = 1000; // 滑动时间
	private float mDownX; // 按下时的x点
	private int mScreenWidth; // 屏幕宽度
	private final int TRIGGER_WIDTH = 15; // 触发距离
	private boolean mCanScrollClose = false; // 是否可以滑动返回
	private boolean isSupportSwipeOut = true; // 是否可以滑动返回
	private boolean isHandle = false; // 是否已处理过滑动事件
	private long startTime; // 手指按下的时间戳

	/** 阴影样式 */
	private Drawable mShadowDrawable;

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mScreenWidth = ScreenUtil.getScreenWidth(context);
		mShadowDrawable = getResources().getDrawable(R.drawable.shadow_left);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		if (!isSupportSwipeOut) {
			result = super.dispatchTouchEvent(ev);
		} else if (mStatus != STATUS_FREE_SCROLL) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getRawX();
				startTime = System.currentTimeMillis();

				// Down事件需要重置所有滑动相关条件
				this.resetAllPages();

				// Must follow resetAllPages, which sets this flag to true.
				isHandle = false;

				// Swiping is armed only when the press starts within 15 dp of the left edge and
				// more than 75 dp from the top; while armed, children receive none of the
				// gesture's events.
				mCanScrollClose = mDownX < ScreenUtil.dipToPixel(TRIGGER_WIDTH)
						&& ev.getRawY() > ScreenUtil.dipToPixel(75);
				break;

			case MotionEvent.ACTION_MOVE:
				if (mCanScrollClose && !isHandle) {
					float curX = ev.getRawX();

					int deltaX = (int) (curX - mDownX);
					if (deltaX > 0) {
						mStatus = STATUS_HOLD_SCROLL;
						// A negative scroll moves the content right by the finger's distance;
						// leftward drags are ignored.
						scrollToAndSendBroadcast(-deltaX, 0);
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				if (mCanScrollClose && !isHandle) {
					mStatus = STATUS_FREE_SCROLL;

					// 计算当前的滑动时间
					long useTime = System.currentTimeMillis() - startTime;

					float xDely = ev.getRawX() - mDownX;
					// 按滑动距离计算快速滑动允许的最大时间
					float vX = xDely * 540 / mScreenWidth;
					// On a 1080 px screen a 300 px drag closes if released within 300*540/1080 =
					// 150 ms, and any drag past 540 px closes regardless of time.
					if ((xDely > mScreenWidth / 6 && useTime < vX) || xDely > mScreenWidth / 2) {
						// 快速滑动或滑动超过1/2的时候执行关闭
						scrollRight();
					} else {
						scrollLeft();
					}
				}
				// Later moves and ups are ignored until the next down clears this flag.
				isHandle = true;
				break;
			}

			if (!mCanScrollClose) {
				result = super.dispatchTouchEvent(ev);
			}
		}
		return result;
	}
	
	/**
	 * 重置所有界面滑动条件（滑动的View移除时调用， 防止新的View出现即为滑动状态）
	 */
	public void resetAllPages() {
		scrollToAndSendBroadcast(0, 0);
		mStatus = STATUS_NORMAL;
		isHandle = true;
	}

	/**
	 * 向左，即复原
	 */
	public void scrollLeft() {
		int delta = getScrollX();
		// Duration scales with the remaining distance: scrollX -270 on a 1080 px screen gives 250
		// ms back to 0.
		int t = Math.abs(delta) * DURATION / mScreenWidth;
		mScroller.startScroll(delta, 0, -delta, 0, t);
		postInvalidate();
	}

	/**
	 * 向右，即完全关闭
	 */
	public void scrollRight() {
		int delta = getScrollX();
		int t = (mScreenWidth - Math.abs(delta)) * DURATION / mScreenWidth;
		// Ends at -mScreenWidth: from -270 on a 1080 px screen, dx is -810 over 750 ms.
		mScroller.startScroll(delta, 0, -delta - mScreenWidth, 0, t);
		postInvalidate();
	}
	
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) { // 没有移动完成
			scrollToAndSendBroadcast(mScroller.getCurrX(), 0);
			postInvalidate();
		}

		if (mStatus == STATUS_FREE_SCROLL && mScroller.isFinished())
			mStatus = STATUS_NORMAL;

		// Fires once the animation stops beyond half a screen, as after scrollRight; the context
		// must be a BaseActivity for this cast.
		if (mScroller.isFinished() && mScroller.getCurrX() < -mScreenWidth / 2) {
			((BaseActivity) getContext()).goBack(null);
		}
	}

	/**
	 * 滚动到指定位置并发送滑动广播，通知半透明View响应滑动动画
	 * @param x
	 * @param y
	 */
	private void scrollToAndSendBroadcast(int x, int y) {
		scrollTo(x, y);
		
		Intent intent = new Intent("activity_swipe");
		// Sent on each drag step, animation frame and reset, carrying the absolute offset and the
		// context's class name.
		intent.putExtra("curSwipeX", Math.abs(x));
		intent.putExtra("curSwipeActivity", getContext().getClass().getName());
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadowDrawable != null) {
			// Drawn in scrolled content coordinates just left of x 0, so the 8 dp shadow appears
			// only once the content has moved right.
			int left = -ScreenUtil.dipToPixel(8);
			int right = 0;
			int top = getTop();
			int bottom = getBottom();
			mShadowDrawable.setBounds(left, top, right, bottom);
			mShadowDrawable.setAlpha(80);
			mShadowDrawable.draw(canvas);
		}
	}
	
	/**
	 * 是否支持滑动关闭，设为false则完全屏蔽滑动事件
	 * @param isSupportSwipeOut
	 */
	public void isSupportSwipeOut(boolean isSupportSwipeOut) {
		this.isSupportSwipeOut = isSupportSwipeOut;
	}
}
