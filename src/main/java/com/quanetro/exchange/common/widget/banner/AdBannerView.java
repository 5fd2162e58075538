/*
 * Banner that inflates a ViewFlow pager with a circle indicator and feeds it BannerModel items
 * through an ImageAdapter. setData stores the list and sizes the indicator, then doAdvert
 * configures the pager and its automatic flipping. The click listener is handed on to the adapter.
 */
package com.quanetro.exchange.common.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.request.model.BannerModel;
import com.quanetro.exchange.common.widget.ScaledRelativeLayout;

import java.util.List;

public class AdBannerView extends ScaledRelativeLayout {

	public List<BannerModel> advertList = null;
	private ViewFlow viewFlow;
	private CircleFlowIndicator indicator;
	private ImageAdapter adapter;

	public interface OnItemClickListener {
		void onItemClick(int position, String targeturl);
	}

	public AdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		if (isInEditMode()) {
			setBackgroundColor(getResources().getColor(R.color.transparent));
		} else {
			LayoutInflater.from(getContext()).inflate(R.layout.common_view_adv_banner, this);
			initAdvert();
		}
	}

	private void initAdvert() {
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		indicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		adapter = new ImageAdapter(getContext(), null);
		viewFlow.setAdapter(adapter);
	}

	public void setData(List<BannerModel> list) {
		setData(list, true);
	}

	/**
	 * 
	 * @param list 数据来源
	 * @param autoFlow 是不是自己动
	 */
	public void setData(List<BannerModel> list, boolean autoFlow) {
		// The list must not be null. An empty list still sets the indicator count and tag to 0 but
		// leaves the adapter's earlier data in place.
		indicator.setIndicatorCount(list.size());
		advertList = list;
		// The item count is stored as the view's tag.
		setTag(advertList.size());
		doAdvert(true, autoFlow, false);
	}

	/**
	 * 
	 * @param list 数据来源
	 * @param autoFlow 是不是自己动
	 * @param isDiscover 是不是发现页面，
	 */
	public void setData(List<BannerModel> list, boolean autoFlow, boolean isDiscover) {
		indicator.setIndicatorCount(list.size());
		advertList = list;
		setTag(advertList.size());
		doAdvert(true, autoFlow, isDiscover);
	}

	/**
	 * 
	 * @param success
	 * @param autoFlow 是不是自己动
	 */
	private void doAdvert(boolean success, boolean autoFlow, boolean isDiscover) {
		if (!success || advertList == null || advertList.size() == 0) {
			return;
		}
		adapter.setData(advertList);
		viewFlow.setmSideBuffer(advertList.size());   //setSideBuffer
		// Starts deep in the adapter's large range so the pager can scroll both ways; the start is
		// a multiple of the size, so 3 items give 3000, which shows item 0.
		viewFlow.setSelection(advertList.size() * 1000); // 设置初始位置
		viewFlow.setFlowIndicator(indicator);
		viewFlow.setTimeSpan(6 * 1000);

		if (autoFlow) {
			// A single item never flips automatically.
			if (advertList.size() > 1) {
				if (isDiscover) {
					// Delay of 0 to 5 whole seconds, taken from the clock's milliseconds.
					long rand = System.currentTimeMillis() % 6;
					postDelayed(new Runnable() {
						@Override
						public void run() {
							viewFlow.startAutoFlowTimer();
						}
					}, rand * 1000);
				} else {
					viewFlow.startAutoFlowTimer();
				}
			} else {
				viewFlow.stopAutoFlowTimer();
			}
		} else {
			viewFlow.stopAutoFlowTimer();
		}
	}

	public void setBannerType(CircleFlowIndicator.BannerType bannerType) {
		indicator.setBannerType(bannerType);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		// The adapter is null only in edit mode, where the layout is not inflated.
		if (adapter != null) {
			adapter.listener = listener;
		}
	}

}
