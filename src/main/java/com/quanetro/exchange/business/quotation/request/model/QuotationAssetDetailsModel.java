/*
 * Descriptive details for one asset, exposing code, name, introduction and purpose through getters
 * only, with no setters.
 */
package com.quanetro.exchange.business.quotation.request.model;

import com.quanetro.exchange.common.remote.model.BaseModel;

public class QuotationAssetDetailsModel extends BaseModel {

	private String exCode;
	private String exName;
	private String exIntroduction;
	private String exPurpose;
	private float increaseNum;

	public String getExCode() {
		return exCode;
	}

	public String getExName() {
		return exName;
	}

	public String getExIntroduction() {
		return exIntroduction;
	}

	public String getExPurpose() {
		return exPurpose;
	}

}
