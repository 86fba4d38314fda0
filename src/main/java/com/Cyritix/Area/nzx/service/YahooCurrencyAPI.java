/*
 * Reads the currency codes from the app's string array resource, joins them with "+" and stores
 * the quotes YahooAPIV2 returns for that query in the shared portfolio's currencies list.
 */
package com.Cyritix.Area.nzx.service;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.R;
import com.Cyritix.Area.nzx.domain.Portfolio;

public class YahooCurrencyAPI {
	
    private static final String TAG = YahooCurrencyAPI.class.getName();
    
    public static Portfolio getCurrencyRate() {      		
        Portfolio portfolio = MyApplication.getPortfolio(); 
		portfolio.currencies = YahooAPIV2.getYahooData(formatQueryString(MyApplication.getContext().getResources().getStringArray(R.array.currencies)));
        return portfolio;
    }
    
    /**
     * For {"A", "B"} the loop builds "A+B+", trimmed below to "A+B"; an empty array yields "".
     */
    private static String formatQueryString(String[] codes){
    	StringBuilder sb = new StringBuilder();
    	
    	for (String code : codes) {
		 sb.append(code + "+");
		}
    	
    	String query = sb.toString();
    	
    	// Drop the trailing "+" separator.
    	if (query.length() > 1)
    	{
    	 query = query.substring(0, query.length()-1);
    	}
    	
    	return query;
    }
}
