/*
 * A ListView with pull-to-refresh and load-more. onTouchEvent grows the built-in header by a
 * fraction of the finger's downward travel while the list is at its top. On release it starts a
 * refresh if the pull passed the header's content height, then animates the header back to that
 * height, or to 0 if no refresh is running. Load-more starts from an upward drag with the last row
 * visible, a fling that reaches the end, or a tap on the footer, and only while the footer is
 * shown and idle and no refresh runs. Callers report the outcome through headerFinished,
 * footerFinished or reachEnd.
 */
package com.quanetro.exchange.common.widget.xlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新, 上拉加载更多的列表
 * 下拉刷新的Header(XListViewHeader)总在位置0, 调用者添加的Header从位置1开始;
 * 加载更多的Footer在showFooter(true)后出现在列表末尾.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 刷新和加载更多的回调
	 */
	public interface Callback {
		/** 下拉刷新被触发 */
		void onHeaderTriggerd();

		/** 加载更多被触发 */
		void onFooterTriggerd();
	}

	/**
	 * For example, 90 px of finger travel grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 下拉距离与Header增高的比例
	/**
	 * Length in milliseconds of the header's slide back.
	 */
	private static final int SCROLL_DURATION = 300;
	/**
	 * Milliseconds the success or failure state stays visible before the header collapses.
	 */
	private static final int RESULT_SHOW_TIME = 600; // 刷新结果的显示时长

	/**
	 * NORMAL accepts a load-more, LOADING waits for footerFinished, and END blocks loading until a
	 * refresh starts or showFooter(true) runs.
	 */
	private static final int FOOTER_NORMAL = 0;
	private static final int FOOTER_LOADING = 1;
	private static final int FOOTER_END = 2;

	private XListViewHeader header;
	private TextView footer;
	private ValueAnimator headerAnimator;
	private Callback callback;
	private OnScrollListener scrollListener;

	private boolean headerEnabled = true;
	private boolean footerShown = false;
	private int footerState = FOOTER_NORMAL;
	/**
	 * Last state reported to onScrollStateChanged; onScroll uses it to tell a fling from a drag.
	 */
	private int scrollState = SCROLL_STATE_IDLE;
	/**
	 * -1 means no previous touch point; it is reset whenever a gesture ends.
	 */
	private float lastY = -1;

	/**
	 * One shared instance, so headerFinished can cancel a pending collapse before posting a new
	 * one.
	 */
	private final Runnable resetHeaderRunnable = new Runnable() {
		@Override
		public void run() {
			resetHeaderHeight();
		}
	};

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Calls the superclass directly, because the overridden setOnScrollListener only stores
		// the caller's listener.
		super.setOnScrollListener(this);

		header = new XListViewHeader(context);
		// Added before any caller header, so it sits at position 0 and cannot be selected.
		addHeaderView(header, null, false);

		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		footer.setTextColor(0xFF8B929C);
		int padding = dp(14);
		footer.setPadding(0, padding, 0, padding);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer gets its label here but is only added to the list by showFooter(true).
		setFooterState(FOOTER_NORMAL);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void showHeader(boolean show) {
		headerEnabled = show;
		// With show false the header can no longer be pulled, and its content is hidden with
		// INVISIBLE.
		header.setContentVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 显示或移除加载更多的Footer; 显示时可再次加载更多
	 */
	public void showFooter(boolean show) {
		// footerShown prevents adding the footer twice. Showing it again turns END back into
		// NORMAL but leaves a running load alone.
		if (show) {
			if (!footerShown) {
				addFooterView(footer, null, false);
				footerShown = true;
			}
			if (footerState != FOOTER_LOADING) {
				setFooterState(FOOTER_NORMAL);
			}
		} else if (footerShown) {
			removeFooterView(footer);
			footerShown = false;
		}
	}

	/**
	 * 刷新结束, 显示结果后收起Header
	 */
	public void headerFinished(boolean success) {
		// Callers finish the header after every response, also after one the footer asked for.
		if (!header.isRefreshing()) {
			return;
		}
		header.setState(success ? XListViewHeader.STATE_SUCCESS : XListViewHeader.STATE_FAIL);
		// A second call restarts the full display time instead of stacking two collapses.
		removeCallbacks(resetHeaderRunnable);
		postDelayed(resetHeaderRunnable, RESULT_SHOW_TIME);
	}

	/**
	 * 加载更多结束
	 */
	public void footerFinished() {
		// Only a running load returns to NORMAL; an END set by reachEnd stays in place.
		if (footerState == FOOTER_LOADING) {
			setFooterState(FOOTER_NORMAL);
		}
	}

	/**
	 * 没有更多数据了, 直到下次下拉刷新或showFooter(true)不再加载更多
	 */
	public void reachEnd() {
		// Applies from any state, including while a load is running.
		setFooterState(FOOTER_END);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// The list keeps listening itself; the caller's listener gets every event passed on.
		scrollListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			// A finger on the list stops the header from sliding back under it.
			if (headerAnimator != null) {
				headerAnimator.cancel();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded start point takes the current point as its start, so its
			// delta is 0.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			// Raw screen coordinates; a positive delta means the finger moved down.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header is pulled only at the very top and never while more rows are loading.
			if (headerEnabled && footerState != FOOTER_LOADING && getFirstVisiblePosition() == 0
					&& (header.getVisiableHeight() > 0 || deltaY > 0)) {
				// Once the header is partly open, upward moves shrink it again instead of
				// scrolling the list.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		// Every other action, up and cancel included, ends the pull.
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0 && header.getVisiableHeight() > 0) {
				// For example, with a 180 px content height, releasing at 200 px starts a refresh
				// and animates to 180 px, while releasing at 150 px animates to 0 with no refresh.
				if (!header.isRefreshing() && header.getVisiableHeight() > getHeaderContentHeight()) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			break;
		}
		// The superclass still gets every event, so the list scrolls and clicks as usual.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A fling that brings the footer into view loads more, as a drag at the bottom does.
		if (scrollState == SCROLL_STATE_FLING && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void updateHeaderHeight(float delta) {
		// The fractional part of delta is dropped before it is added to the current height.
		header.setVisiableHeight((int) delta + header.getVisiableHeight());
		// READY shows that a release now would refresh, and NORMAL that it would not.
		if (headerEnabled && !header.isRefreshing()) {
			header.setState(header.getVisiableHeight() > getHeaderContentHeight()
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list pinned to its top row while the header changes height.
		setSelection(0);
	}

	/**
	 * 收起Header: 刷新中停在内容高度, 否则收起到0
	 */
	private void resetHeaderHeight() {
		int height = header.getVisiableHeight();
		int contentHeight = getHeaderContentHeight();
		// Returns early when nothing shows, and keeps a refreshing header that is already at or
		// below its content height.
		if (height == 0 || (header.isRefreshing() && height <= contentHeight)) {
			return;
		}
		int finalHeight = header.isRefreshing() ? contentHeight : 0;
		if (headerAnimator != null) {
			// A new animation replaces one in progress, so the two cannot fight over the height.
			headerAnimator.cancel();
		}
		headerAnimator = ValueAnimator.ofInt(height, finalHeight);
		headerAnimator.setDuration(SCROLL_DURATION);
		headerAnimator.setInterpolator(new DecelerateInterpolator());
		headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				header.setVisiableHeight((Integer) animation.getAnimatedValue());
			}
		});
		headerAnimator.start();
	}

	private void startRefresh() {
		header.setState(XListViewHeader.STATE_REFRESHING);
		// Fresh data may hold more pages again.
		if (footerState == FOOTER_END) {
			setFooterState(FOOTER_NORMAL);
		}
		if (callback != null) {
			callback.onHeaderTriggerd();
		}
	}

	private void startLoadMore() {
		// A load is refused without a shown, idle footer, during a refresh, or with no callback to
		// report to.
		if (!footerShown || footerState != FOOTER_NORMAL || header.isRefreshing() || callback == null) {
			return;
		}
		// The state is set before the callback, so a trigger arriving during the callback is
		// ignored.
		setFooterState(FOOTER_LOADING);
		callback.onFooterTriggerd();
	}

	private void setFooterState(int state) {
		footerState = state;
		if (state == FOOTER_LOADING) {
			footer.setText("正在加载…");
		} else if (state == FOOTER_END) {
			footer.setText("没有更多了");
		} else {
			footer.setText("点击或上拉加载更多");
		}
	}

	private int getHeaderContentHeight() {
		// Before the first layout the content has no height yet; 60dp is the header's own size.
		int height = header.getContentHeight();
		return height > 0 ? height : dp(60);
	}

	private int dp(int value) {
		// Same dp-to-pixel conversion as in the tab strip, truncated to whole pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
