/*
 * One sort option pairing a type string with a name.
 */
package com.quanetro.exchange.business.quotation.request.model;

public class QuotationSortType {

	private String type;
	private String name;
	
	//getters
	
	public String getName() {
		return name;
	}
	
	public String getType(){
		return type;
	}
	
}
