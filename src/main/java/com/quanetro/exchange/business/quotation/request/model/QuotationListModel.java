/*
 * List response for quotes: the item list plus a total count read from total_count.
 */
package com.quanetro.exchange.business.quotation.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

import java.util.List;

public class QuotationListModel extends BaseModel {

	private int total_count;
	private List<QuotationItemModel> data;

	// getters
	
	public int getTotalCount() {
		return total_count;
	}

	public List<QuotationItemModel> getData() {
		return data;
	}

}
