/*
 * One level of the top-five snapshot, holding a price and an amount.
 */
package com.quanetro.exchange.business.quotation.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

public class QuotationTopFiveOrderModel extends BaseModel {

	private double price;
	private double amount;
	
	public double getPrice() {
		return price;
	}
	public double getAmount() {
		return amount;
	}

}
