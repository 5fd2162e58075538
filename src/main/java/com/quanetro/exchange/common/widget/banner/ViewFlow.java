/*
 * A ViewPager that takes its pages from a plain Adapter through getView and reuses removed page
 * views as convertViews. The inner FlowPagerAdapter mirrors the Adapter's count and rebuilds every
 * page on each notify; both the Adapter's observer and setSelection trigger this. Page selections
 * are passed to an optional FlowIndicator. Auto-flow posts flowRunnable on this view every
 * timeSpan milliseconds and pauses it while the view is touched or detached. setAdapter must be
 * called before setSelection, since setSelection uses the wrapper it creates.
 */
package com.quanetro.exchange.common.widget.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import java.util.LinkedList;

/**
 * 横向滑动的广告图容器: 页面来自Adapter的getView, 可按固定间隔自动翻页, 并通知FlowIndicator
 */
public class ViewFlow extends ViewPager {

	private Adapter adapter;
	private FlowPagerAdapter pagerAdapter;
	private FlowIndicator indicator;
	/**
	 * Defaults to 3000 ms. setTimeSpan affects the next post, not a tick that is already pending.
	 */
	private long timeSpan = 3000;
	/** 是否开启了自动翻页 */
	private boolean autoFlow = false;

	/**
	 * setAdapter registers this on the wrapped Adapter, so a change there refreshes the pager's
	 * count and pages.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			pagerAdapter.notifyDataSetChanged();
		}
	};

	private final Runnable flowRunnable = new Runnable() {
		@Override
		public void run() {
			// Stops at the last page and does not wrap. The runnable still reposts itself, so it
			// keeps ticking until it is stopped or the view is detached.
			int next = getCurrentItem() + 1;
			if (pagerAdapter != null && next < pagerAdapter.getCount()) {
				setCurrentItem(next, true);
			}
			postDelayed(this, timeSpan);
		}
	};

	/**
	 * 页面切换的回调
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				notifySwitched();
			}
		});
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		// adapter must not be null. The old adapter's observer is removed first, so old data no
		// longer refreshes this pager.
		adapter.registerDataSetObserver(dataSetObserver);
		// The wrapper's constructor reads the adapter field, so it must be created after the
		// assignment above.
		pagerAdapter = new FlowPagerAdapter();
		setAdapter(pagerAdapter);
	}

	/**
	 * 当前页两侧各保留的页面数
	 */
	public void setmSideBuffer(int sideBuffer) {
		// Values below 1 are raised to 1.
		setOffscreenPageLimit(Math.max(1, sideBuffer));
	}

	/**
	 * 重新从Adapter取页面并跳到position, 不带动画
	 */
	public void setSelection(int position) {
		// The adapter may have new data without having notified; the pages are rebuilt first.
		pagerAdapter.notifyDataSetChanged();
		// Clamped to the page range: position 9 with 4 pages goes to 3, and with no pages it
		// becomes 0.
		setCurrentItem(Math.max(0, Math.min(position, pagerAdapter.getCount() - 1)), false);
		// onPageSelected does not fire when the item stays the same, so the indicator is told
		// directly.
		notifySwitched();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
		// The new indicator learns the current page at once, without waiting for the next swipe.
		notifySwitched();
	}

	/**
	 * 自动翻页的间隔, 毫秒
	 */
	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		// Removing the pending tick first leaves only one in the queue, so calling this twice does
		// not double the speed.
		removeCallbacks(flowRunnable);
		postDelayed(flowRunnable, timeSpan);
	}

	public void stopAutoFlowTimer() {
		autoFlow = false;
		removeCallbacks(flowRunnable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The timer waits while a finger is down and starts a full interval again on release.
		if (autoFlow) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				removeCallbacks(flowRunnable);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				removeCallbacks(flowRunnable);
				postDelayed(flowRunnable, timeSpan);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detaching removed the pending tick, so it is posted again here if auto-flow is still on.
		if (autoFlow) {
			removeCallbacks(flowRunnable);
			postDelayed(flowRunnable, timeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// autoFlow stays set, so reattaching resumes the timer.
		removeCallbacks(flowRunnable);
		super.onDetachedFromWindow();
	}

	private void notifySwitched() {
		if (indicator != null && pagerAdapter != null) {
			int position = getCurrentItem();
			// activeViews has no entry for a page that is not built yet, and the indicator then
			// receives a null view.
			indicator.onSwitched(pagerAdapter.activeViews.get(position), position);
		}
	}

	/**
	 * 把Adapter包装成PagerAdapter, 移出的页面留作getView的convertView
	 */
	private class FlowPagerAdapter extends PagerAdapter {
		private int count;
		/**
		 * Live page views by position, read by notifySwitched. recycledViews holds removed views
		 * for reuse as convertView.
		 */
		private final SparseArray<View> activeViews = new SparseArray<View>();
		private final LinkedList<View> recycledViews = new LinkedList<View>();

		FlowPagerAdapter() {
			count = adapter.getCount();
		}

		@Override
		public int getCount() {
			// Kept until the next notify, as ViewPager requires a stable count between notifies.
			return count;
		}

		@Override
		public void notifyDataSetChanged() {
			count = adapter.getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// poll returns null when nothing has been recycled, so getView must accept a null
			// convertView. A reused view may come from any position.
			View view = adapter.getView(position, recycledViews.poll(), container);
			container.addView(view);
			activeViews.put(position, view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
			// The entry is cleared only if it still points to this view, so a newer view
			// registered at the same position is kept.
			if (activeViews.get(position) == view) {
				activeViews.remove(position);
			}
			// Removed views go back to the pool that instantiateItem draws from.
			recycledViews.add(view);
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is built again on a notify, since the data behind a position may change.
			return POSITION_NONE;
		}
	}
}
