/*
 * Scrapes commodity prices from the seventh marketdatatable on a market data page and stores them
 * as StockQuote objects in the application portfolio's indices. Each row after the two header rows
 * is read cell by cell. Once five cells are read, the first four become name, last price, change
 * and percent change.
 */
package com.Cyritix.Area.nzx.service;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class IndexQAPI {
	public static Portfolio getCommodityIndex(String index)
	{
		Portfolio portfolio = MyApplication.getPortfolio();
		List<StockQuote> stockQuotes = new ArrayList<StockQuote>();
		try{

		Document doc = null;
		doc = Jsoup.connect("http://www.indexq.org/").timeout(10000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").get();
		// get(6) picks the seventh table with that class. If there are fewer tables it throws, and
		// the catch leaves indices unchanged.
		Element metals=  doc.select("table[class=marketdatatable]").get(6);	
		Elements elements = metals.select("tr");
		Iterator<Element> iter = elements.iterator();
		String[] indexes = null;
		int count=0;
		int iterCount=0;
		while(iter.hasNext()){
			Element element = iter.next();
			count++;
			iterCount=0;
			// the first two rows are headers
			if (count >2){
				Iterator<Element> tdIter = element.select("td").iterator();
				// A new array for each row keeps cells from an earlier row out of this one. A row
				// with fewer than five cells adds nothing.
				indexes = new String[14];
				while(tdIter.hasNext())
				{
					Element cell= tdIter.next();
					indexes[iterCount]=cell.text();
					iterCount++;
					if (iterCount==5)
					{
						stockQuotes.add(processIndexQInfo(indexes));
					}
				}
			}
		}
		portfolio.indices=stockQuotes;
		}
		catch(Exception ex){
			
		}
		return portfolio;
		
	}
	
	private static StockQuote processIndexQInfo(String[] text){
		StockQuote stockquote=new StockQuote();
        // The name cell fills stockNumber, companyName and stockCode alike. Cells from index 4 on
        // are collected but not used.
        stockquote.stockNumber=text[0];
        stockquote.companyName=text[0];
        stockquote.stockCode=text[0];
        stockquote.last=text[1];
        stockquote.change=text[2];
        stockquote.percentChange=text[3];
       return stockquote;
	}

}
