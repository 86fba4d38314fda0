/*
 * One labelled value within a named section of financial data.
 */
package com.Cyritix.Area.nzx.domain;

public class FinancialData {
	public String section="";
	public String element="";
	public String value="";
}
