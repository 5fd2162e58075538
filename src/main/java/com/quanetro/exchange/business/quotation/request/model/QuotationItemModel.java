/*
 * Quote record for one instrument: code and name, last, minimum and maximum price, two increase
 * values, traded volume and turnover. QuotationTrendManager fills the setters with five-minute
 * bucket aggregates, taking the increase values from each bucket's highest-priced point, and
 * QuotationTrendItem keeps a trimmed copy as its last item.
 */
package com.quanetro.exchange.business.quotation.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

public class QuotationItemModel extends BaseModel {

	private String exCode;
	private String exName;
	private double lastPrice;
	private double minPrice;
	private double maxPrice;
	private double amountIncrease;
	private double numberIncrease;
	private double numberTrans;
	private double transAmount;
	
	// getters

	public String getExCode() {
		return exCode;
	}

	public String getExName() {
		return exName;
	}

	public double getLastPrice() {
		return lastPrice;
	}

	public double getMinPrice() {
		return minPrice;
	}

	public double getMaxPrice() {
		return maxPrice;
	}

	public double getAmountIncrease() {
		return amountIncrease;
	}

	public double getNumberIncrease() {
		return numberIncrease;
	}

	public double getNumberTrans() {
		return numberTrans;
	}

	public double getTransAmount() {
		return transAmount;
	}

	
	public void setLastPrice(double lastPrice) {
		this.lastPrice = lastPrice;
	}

	public void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}

	public void setMaxPrice(double maxPrice) {
		this.maxPrice = maxPrice;
	}

	public void setAmountIncrease(double amountIncrease) {
		this.amountIncrease = amountIncrease;
	}

	public void setNumberIncrease(double numberIncrease) {
		this.numberIncrease = numberIncrease;
	}

	public void setNumberTrans(double numberTrans) {
		this.numberTrans = numberTrans;
	}

	public void setTransAmount(double transAmount) {
		this.transAmount = transAmount;
	}

	/**
	 * 复制行情数据到传入的对象，传空时返回新的空对象
	 */
	public  QuotationItemModel copy(QuotationItemModel itemModel) {
		// With a null target a new object with default values is returned and nothing is copied
		// from this one; otherwise the seven numeric fields are copied into the target, exCode and
		// exName stay as they were, and the same target is returned.
		if (null == itemModel) {
			itemModel = new QuotationItemModel();
		} else {
			itemModel.lastPrice = this.lastPrice;
			itemModel.minPrice= this.minPrice;
			itemModel.maxPrice= this.maxPrice;
			itemModel.amountIncrease= this.amountIncrease;
			itemModel.numberIncrease= this.numberIncrease;
			itemModel.numberTrans= this.numberTrans;
			itemModel.transAmount= this.transAmount;
		}
		return itemModel;
	}

}
