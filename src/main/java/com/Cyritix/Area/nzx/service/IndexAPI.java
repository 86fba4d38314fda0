/*
 * Routes an index request by its short code. The world code goes to InvestingAPI and the commodity
 * code to IndexQAPI, while every other value, including unknown ones, goes to YahooAPI.
 */
package com.Cyritix.Area.nzx.service;

import com.Cyritix.Area.nzx.domain.Portfolio;

public class IndexAPI {
	 public static final String NZ_INDEX="n";
	 public static final String US_INDEX="u";
	 public static final String UK_INDEX="uk";
	 public static final String CA_INDEX ="ca";
	 public static final String CAV_INDEX ="cav";
	 public static final String ASX_INDEX ="a";
	 public static final String WORLD_INDEX ="w";
	 public static final String GICS_INDEX="g";
	 public static final String COMMODITY="c"; 
	 
	
	 public static Portfolio getIndices(String indexName){
		 Portfolio portfolio=null;
		 if (WORLD_INDEX.equals(indexName)){
			 // InvestingAPI returns world indices for any code, so "w" works even though its own
			 // constant is "world".
			 portfolio = InvestingAPI.getIndices(indexName);
		 }
		 else if (COMMODITY.equals(indexName)){
			 portfolio = IndexQAPI.getCommodityIndex(indexName);
		 }
		 else{
			 portfolio = YahooAPI.getIndices(indexName); 
		 }
		 return portfolio;
		 
	 }
	 
}
