/*
 * One day's price record, all fields held as strings.
 */
package com.Cyritix.Area.nzx.domain;

public class PriceHistory {

	public String priceDate;
	public String openClose;
	public String priceRange;
	public String priceChange;
	public String volume;

}
