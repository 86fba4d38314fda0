/*
 * Scrapes the dividend table from a web page for one stock code and stores its rows as Dividend
 * objects on the application portfolio's quote. The code is stripped with
 * Util.getStockNumberWithoutKL before it goes into the query, and the page is fetched with Jsoup
 * under a six-second timeout.
 */
package com.Cyritix.Area.nzx.service;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.domain.Dividend;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Get Dividend information from ASX site.
 */

public class ASXAPI {
	private static final String TAG = "com.Cyritix.Area.nzx.service.ASXAPI";

	public static Portfolio getDividends(String stockCode){
		Portfolio portfolio = MyApplication.getPortfolio();
		List<Dividend> dividends = new ArrayList<Dividend>();
		Document doc = null;
		Elements elements = null;
		try {
			doc = Jsoup.connect("http://www.nzx.com.au/asx/markets/dividends.do?by=asxCodes&asxCodes=" + Util.getStockNumberWithoutKL(stockCode) + "&view=all").timeout(6000).get();
            Element dividendTable=doc.getElementById("dividends");
            elements=dividendTable.select("tr");
            for(Element element : elements){
                Elements td = element.select("td");
                // Rows with seven or fewer td cells, such as header rows, are skipped.
                if(td.size()>7){
                    Dividend dividend = new Dividend();
                    // Cells are read by position: 1 amount, 2 ex date, 4 pay date, 5 franked, 6
                    // type and 7 franking info. Cells 0 and 3 are not read.
                    dividend.exDate=td.get(2).text();
                    dividend.type=td.get(6).text();
                    dividend.amount=td.get(1).text();
                    dividend.franked=td.get(5).text();
                    dividend.frankedInfo=td.get(7).text();
                    dividend.payDate=td.get(4).text();
                    dividends.add(dividend);
                }
            }
		}
		catch (Exception ex){
			// keep the dividends read so far
		}
		// The list is assigned even after a failure, so an error replaces any earlier dividends
		// with an empty or partial list.
		portfolio.quote.dividends=dividends;
		return portfolio;
	}
}
