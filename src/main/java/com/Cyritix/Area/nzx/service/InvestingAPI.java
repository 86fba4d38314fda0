/*
 * Scrapes a major-indices web page into StockQuote rows for the world index view and returns them
 * on a new Portfolio instead of the application one. getIndices calls getWorldIndices whatever
 * code it receives. The scraper reads each row of the element with id cr_12 that has td cells.
 */
package com.Cyritix.Area.nzx.service;

import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class InvestingAPI {
	
	private static final String TAG = "com.Cyritix.Area.nzx.service.InvestingAPI";
	public static final String WORLD_INDICES = "world";
	public static Portfolio getIndices(String index){
		Portfolio portfolio = null;
		if (WORLD_INDICES.equals(index)){
			portfolio = getWorldIndices();
		}
		else{
			portfolio = getWorldIndices();
		}
		return portfolio;
	}
	
	private static Portfolio getWorldIndices(){
		// Because the Portfolio is new, a failed fetch returns one whose indices were never set.
		Portfolio portfolio = new Portfolio();
		Document doc = null;
		List<StockQuote> stockQuotes = new ArrayList<StockQuote>();
		try {
			doc = Jsoup.connect("https://www.investing.com/indices/major-indices").timeout(10000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").get();
			Element indices = doc.getElementById("cr_12");	
			Elements elements = indices.select("tr");
			Iterator<Element> iter = elements.iterator();
			while(iter.hasNext()){
				Element row = iter.next();
				Elements items = row.getElementsByTag("td");
				// Rows without td cells, such as those holding only header cells, are skipped.
				if (items.size()>0){
					StockQuote stockQuote = new StockQuote();
					
					try{
					// The country comes from the title attribute of the span in the first cell. An
					// error here leaves country unset without dropping the row.
					stockQuote.country=items.get(0).select("span").attr("title");
					}
					catch(Throwable ex){
						
					}
					
				// Cells are read by position: 1 name, 2 last, 5 change and 6 percent change, while
				// 3 and 4 are not read. A row with fewer than seven cells throws and ends the
				// whole scrape, leaving indices unset.
				stockQuote.companyName=items.get(1).text();
				stockQuote.last=items.get(2).text();
				stockQuote.change=items.get(5).text();
				stockQuote.percentChange=items.get(6).text();
				stockQuotes.add(stockQuote);
				}
				
			}
		    portfolio.indices=stockQuotes;
		    
		}
		catch(Exception ex){
			// indices stay unset on failure
		}
		
		return portfolio;
	}

}
