/*
 * Chart state for one trend view, filled by QuotationTrendManager: the visible time window,
 * running maxima of bucket average price and bucket volume, buckets keyed by their end time in
 * milliseconds, and a trimmed copy of the latest live quote.
 */
package com.quanetro.exchange.business.quotation.request.model;

import java.util.HashMap;

public class QuotationTrendItem {

	private long currentTimeMillis;
	private long startTimeMillis;
	private long endTimeMillis;
	private double wholeMaxPrice;
	private double wholeMaxNumb;

	private QuotationItemModel lastItem;
	/**
	 * Starts empty and only grows through appendHashMapForDraw; getHashMapForDraw returns this map
	 * itself, so callers see later additions.
	 */
	private HashMap<Long, QuotationItemModel> hashMapForDraw = new HashMap<Long, QuotationItemModel>();

	public HashMap<Long, QuotationItemModel> getHashMapForDraw() {
		return hashMapForDraw;
	}

	public void appendHashMapForDraw(HashMap<Long, QuotationItemModel> hashMap) {
		hashMapForDraw.putAll(hashMap);
	}

	public long getCurrentTimeMillis() {
		return currentTimeMillis;
	}

	public void setCurrentTimeMillis(long currentTimeMillis) {
		this.currentTimeMillis = currentTimeMillis;
	}

	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	public void setStartTimeMillis(long startTimeMillis) {
		this.startTimeMillis = startTimeMillis;
	}

	public long getEndTimeMillis() {
		return endTimeMillis;
	}

	public void setEndTimeMillis(long endTimeMillis) {
		this.endTimeMillis = endTimeMillis;
	}

	public double getWholeMaxPrice() {
		return wholeMaxPrice;
	}

	public double getWholeMaxPriceForDraw() {
		// Adds 10% headroom for the price axis, so 200 becomes 220.
		return wholeMaxPrice * 1.1;
	}

	public void setWholeMaxPrice(double wholeMaxPrice) {
		this.wholeMaxPrice = wholeMaxPrice;
	}

	public double getWholeMaxNumb() {
		return wholeMaxNumb;
	}

	public void setWholeMaxNumb(double wholeMaxNumb) {
		this.wholeMaxNumb = wholeMaxNumb;
	}

	public QuotationItemModel getLastItem() {
		return lastItem;
	}

	public void setLastItem(QuotationItemModel lastItem) {
		// Always stores a fresh object with volume and turnover at zero; price fields are copied
		// only from a non-null argument, and exCode and exName are never copied.
		this.lastItem = new QuotationItemModel();
		this.lastItem.setNumberTrans(0);
		this.lastItem.setTransAmount(0);
		if (null != lastItem) {
			this.lastItem.setLastPrice(lastItem.getLastPrice());
			this.lastItem.setNumberIncrease(lastItem.getNumberIncrease());
			this.lastItem.setAmountIncrease(lastItem.getAmountIncrease());
			this.lastItem.setMaxPrice(lastItem.getMaxPrice());
			this.lastItem.setMinPrice(lastItem.getMinPrice());
		}
	}

}
