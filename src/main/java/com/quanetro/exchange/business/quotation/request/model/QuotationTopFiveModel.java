/*
 * Top-five snapshot with buy-side and sell-side order levels and the last price, which arrives as
 * a String rather than a number.
 */
package com.quanetro.exchange.business.quotation.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

import java.util.List;

public class QuotationTopFiveModel extends BaseModel {

	private List<QuotationTopFiveOrderModel> buyOrder;
	private List<QuotationTopFiveOrderModel> sellOrder;
	private String lastPrice;

	public List<QuotationTopFiveOrderModel> getBuyOrder() {
		return buyOrder;
	}

	public List<QuotationTopFiveOrderModel> getSellOrder() {
		return sellOrder;
	}

	public String getLastPrice() {
		return lastPrice;
	}

}
