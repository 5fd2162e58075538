/*
 * Contract for indicators that track a ViewFlow's switches and scroll offsets.
 */
package com.quanetro.exchange.common.widget.banner;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener{
	void setViewFlow(ViewFlow view);
	void onScrolled(int h, int v, int oldh, int oldv);
}
