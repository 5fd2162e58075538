/*
 * Turns raw trade points into five-minute chart buckets and keeps a trend item's running maxima
 * and time window current. setData groups points by bucket, sums volume and turnover per bucket,
 * derives a volume-weighted average price and merges the results into the item's draw map.
 * setLastItem feeds one live quote into the same maxima. Both go through refreshData, which only
 * ever raises the stored maxima and resets the window to the 24 hours ending at the last
 * five-minute boundary before now.
 */
package com.quanetro.exchange.business.quotation.manager;

import com.quanetro.exchange.business.quotation.helper.QuotationHelper;
import com.quanetro.exchange.business.quotation.request.model.QuotationItemModel;
import com.quanetro.exchange.business.quotation.request.model.QuotationTrendItem;
import com.quanetro.exchange.business.quotation.request.model.QuotationTrendModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 走势图数据解析类
 *
 */
public enum QuotationTrendManager {
	INSTANCE;

	/**
	 * 解析走势图数据
	 * 
	 * @param trendItem
	 *            走势图实体类，可以传空
	 * @param data
	 *            走势图原始数据
	 */
	public QuotationTrendItem setData(QuotationTrendItem trendItem, List<QuotationTrendModel> data) {
		// With a null trendItem the data is ignored and null is returned; otherwise data must be
		// non-null.
		if (null != trendItem) {

			HashMap<Long, List<QuotationTrendModel>> hashMap = new HashMap<Long, List<QuotationTrendModel>>();
			HashMap<Long, QuotationItemModel> hashMapForDraw = new HashMap<Long, QuotationItemModel>();
			for (QuotationTrendModel item : data) {
				// Time signs arrive in seconds; multiplying by 1000 gives milliseconds.
				long timesign = item.getTimeSign() * 1000;
				/*
				 * 以5分钟为一个统计范围
				 */
				long remainder = timesign % (1000 * 60 * 5);
				// Both branches give the floor to five minutes plus five minutes, so each key
				// marks the end of its bucket: 10:07:00 and 10:05:00 both map to 10:10:00.
				long to5TimeSign = remainder == 0 ? timesign + 1000 * 60 * 5 : timesign - remainder + 1000 * 60 * 5;
				if (hashMap.containsKey(to5TimeSign)) {
					List<QuotationTrendModel> list = hashMap.get(to5TimeSign);
					list.add(item);
				} else {
					List<QuotationTrendModel> list = new ArrayList<QuotationTrendModel>();
					list.add(item);
					hashMap.put(to5TimeSign, list);
				}
			}
			hashMapForDraw.clear();
			double wholeMaxPrice = 0, wholeMaxNumb = 0;
			Set<Long> keySet = hashMap.keySet();
			for (long key : keySet) {
				List<QuotationTrendModel> list = hashMap.get(key);
				if (null != list && list.size() > 0) {
					// totalPrice is turnover, the sum of volume times trade price, kept in float.
					float totalNumb = 0, totalPrice = 0, maxPrice = 0, averagePrice = 0;
					QuotationTrendModel maxPriceItem = null;
					for (QuotationTrendModel item : list) {
						totalNumb += item.getNumb();
						totalPrice += item.getNumb() * item.getTradePrice();
						// The strict comparison keeps the earliest point with the highest price,
						// and only a price above zero can set maxPriceItem.
						if (maxPrice < item.getTradePrice()) {
							maxPrice = item.getTradePrice();
							maxPriceItem = item;
						}
					}
					// Volume-weighted average: 2 at 10 and 3 at 15 give 65 / 5 = 13; zero volume
					// gives 0.
					averagePrice = totalNumb == 0 ? 0 : totalPrice / totalNumb;
					//统计价格, 数量的最大值，用计算走势图显示用
					if (wholeMaxPrice < averagePrice) {
						wholeMaxPrice = averagePrice;
					}
					if (wholeMaxNumb < totalNumb) {
						wholeMaxNumb = totalNumb;
					}

					QuotationItemModel item = new QuotationItemModel();
					item.setMaxPrice(maxPriceItem.getMaxPrice());
					item.setNumberTrans(totalNumb);
					item.setTransAmount(totalPrice);
					item.setLastPrice(averagePrice);
					item.setAmountIncrease(maxPriceItem.getPriceChg());
					item.setNumberIncrease(maxPriceItem.getChangeNumb());
					hashMapForDraw.put(key, item);
				}
			}
			// putAll replaces a bucket with the same key from an earlier call instead of merging
			// into it.
			trendItem.appendHashMapForDraw(hashMapForDraw);
			refreshData(trendItem, wholeMaxPrice, wholeMaxNumb);
		}

		return trendItem;
	}

	public QuotationTrendItem setLastItem(QuotationTrendItem trendItem, QuotationItemModel lastItem) {
		if (null == trendItem) {
			;

		} else {
			// lastItem must be non-null here; it offers its price as a candidate maximum and 0 as
			// the volume candidate.
			refreshData(trendItem, lastItem.getLastPrice(), 0);
			trendItem.setLastItem(lastItem);
		}
		return trendItem;
	}

	private void refreshData(QuotationTrendItem trendItem, double maxPrice, double maxNumb) {
		if (trendItem.getWholeMaxPrice() < maxPrice) {
			trendItem.setWholeMaxPrice(maxPrice);
		}
		if (trendItem.getWholeMaxNumb() < maxNumb) {
			trendItem.setWholeMaxNumb(maxNumb);
		}

		long currentTimeMillis = System.currentTimeMillis();
		// At 10:07 the window ends at 10:05 and starts at 10:05 the day before.
		long endTimeMillis = QuotationHelper.getPre5Timestamp(currentTimeMillis);
		long startTimeMillis = endTimeMillis - (24 * 60 * 60 * 1000);
		trendItem.setCurrentTimeMillis(currentTimeMillis);
		trendItem.setEndTimeMillis(endTimeMillis);
		trendItem.setStartTimeMillis(startTimeMillis);

	}

}
