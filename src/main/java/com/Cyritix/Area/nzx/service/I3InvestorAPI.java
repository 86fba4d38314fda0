/*
 * Searches stock listings by name through a web service and stores the matches as StockQuote
 * objects in the portfolio's searchResult. The reply is text with one match per line, made of a
 * code and a company name separated by a colon.
 */
package com.Cyritix.Area.nzx.service;

import android.util.Log;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.util.HTTPHelper;
import com.Cyritix.Area.nzx.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class I3InvestorAPI {
    private static final String TAG = "com.Cyritix.Area.nzx.service.I3InvestorAPI";
	public static Portfolio search(String query){
		List<StockQuote> stockQuotes = new ArrayList<StockQuote>();
		Portfolio port = MyApplication.getPortfolio();
		String csv=null;
		try{
			String URL = "http://au.i3investor.com/cmservlet.jsp?qt=lscomn&qp=" + URLEncoder.encode(query, "UTF-8");
			csv = HTTPHelper.getWebContent(URL);
			if (!csv.isEmpty()){
				// Stripping carriage returns keeps CRLF line endings from leaving "\r" at the end
				// of company names.
				csv=csv.replace("\r","");
				String[] rows =  csv.split("\n");
				for(String row : rows){
					StockQuote quote = new StockQuote();
				 	// The -1 limit keeps empty trailing fields, so "ABC:" gives an empty company
				 	// name. A line without a colon throws and ends the loop, and the rows read
				 	// before it are kept.
				 	String[] vals = row.split(":",-1);
				 	quote.stockCode=Util.getStockNumberWithKL(vals[0]);
				 	quote.stockNumber=quote.stockCode;
					quote.companyName=vals[1];
					stockQuotes.add(quote);
				}
			}
		}
		catch(Exception ex){
			Log.e(TAG, "err csv=" + ex.getMessage(),ex);

		}
	
		// This is assigned even on error, so a failed search shows an empty or partial list.
		port.searchResult=stockQuotes;
		return port;
	}
}
