/*
 * Raw trade point from the trend feed. QuotationTrendManager reads timeSign in seconds and buckets
 * it by five minutes, sums numb as volume and weights tradePrice by it. From each bucket's
 * highest-priced point it takes maxPrice, priceChg and changeNumb.
 */
package com.quanetro.exchange.business.quotation.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

public class QuotationTrendModel extends BaseModel {

	private float amount;
	private float maxPrice;
	private float numb;
	private long timeSign;
	private float tradePrice;
	private String tradeTime;
	private double changeNumb;
	private double priceChg;

	public String getTradeTime() {
		return tradeTime;
	}

	public long getTimeSign() {
		return timeSign;
	}

	public float getAmount() {
		return amount;
	}

	public float getNumb() {
		return numb;
	}

	public float getTradePrice() {
		return tradePrice;
	}

	public float getMaxPrice() {
		return maxPrice;
	}

	public double getPriceChg() {
		return priceChg;
	}

	public double getChangeNumb() {
		return changeNumb;
	}

}
