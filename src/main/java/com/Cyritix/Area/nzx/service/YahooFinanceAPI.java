/*
 * Scrapes Yahoo Finance pages with Jsoup, either directly or through Yahoo's YQL endpoint, and
 * turns their tables into StockQuote, Market, Officer and FinancialData objects. Each public
 * method gets the Portfolio from MyApplication.getPortfolio(), fills one of its fields (quotes,
 * indices, asx, or parts of quote) and returns it. Parsing depends on fixed CSS classes, element
 * ids and cell positions in the pages. Each method catches its own exceptions, so a failed request
 * or an unexpected layout ends parsing early instead of propagating. getURL picks the list page
 * for a quote type, and removeBracket strips parentheses from change cells.
 */
package com.Cyritix.Area.nzx.service;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.domain.FinancialData;
import com.Cyritix.Area.nzx.domain.Market;
import com.Cyritix.Area.nzx.domain.Officer;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.util.Constant;
import com.Cyritix.Area.nzx.util.HTTPHelper;
import com.Cyritix.Area.nzx.util.Util;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Utilities class for extracting data from Yahoo Finance site
 */
public class YahooFinanceAPI {
	private static final String TAG = "com.Cyritix.Area.nzx.service.YahooFinanceAPI";

	/**
	 * Type codes accepted by getQuotes and getQuotesYQL; getURL maps them to the actives, gainers
	 * or losers page.
	 */
	public final static String ACTIVE = "A";
	public final static String GAINER = "G";
	public final static String LOSER = "L";

	/**
	 * Jsoup timeout in milliseconds, applied to every direct page request.
	 */
	private static final int TIMEOUT = 10000;
	private static final String USERAGENT = "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6";
	/**
	 * Base of the YQL endpoint; callers append a URL-encoded query statement to it.
	 */
	private static final String YQLURL = "https://query.yahooapis.com/v1/public/yql?q=";
	private static final String YFURL = "https://nz.finance.yahoo.com";
	private static final String AUYAHOO = "https://au.finance.yahoo.com";

	/**
	 * Get quotes for specific type.
	 */
	public static Portfolio getQuotes(String type) {

		// Any type other than ACTIVE or GAINER resolves to the losers page.
		String url = getURL(type);
		Portfolio portfolio = MyApplication.getPortfolio();

		List<StockQuote> quotes = new ArrayList<StockQuote>();
		try {
			Document document = Jsoup
					.connect(url)
					.timeout(TIMEOUT)
					.userAgent(USERAGENT).get();
			// The quote table is the first table inside the first element with class yfitabsc; if
			// either is missing, first() returns null and the resulting exception ends parsing
			// with an empty list.
			Elements tables = document.getElementsByClass("yfitabsc");
			Element table = tables.first()
					.getElementsByTag("table").first();
			Elements rows = table.select("tr");
			Iterator<Element> iterator = rows.iterator();
			while (iterator.hasNext()) {
				Element row = iterator.next();
				Element arrow = row.getElementsByClass("neg_arrow").first();
				// A neg_arrow element marks a falling stock; its presence alone decides the sign
				// put on change and percent change below.
				Integer isDown = (arrow == null) ? null : 1;
				Elements tds = row.getElementsByTag("td");
				// Header rows hold th cells rather than td, so they produce no quote; data rows
				// need at least five cells.
				if (tds.size() > 0) {
					// Cell 2 holds the price and trade time separated by a space, and cell 3 holds
					// the change and the bracketed percentage; e.g. "0.05 (1.20%)" in a row with a
					// down arrow gives change "-0.05" and percentChange "-1.20%".
					String[] subStr = tds.get(2).text().split(" ");
					String[] chg = tds.get(3).text().split(" ");
					StockQuote quote = new StockQuote();
					quote.stockCode = tds.get(0).text();
					quote.stockNumber = quote.stockCode;
					quote.companyName = tds.get(1).text();
					quote.last = subStr[0];
					quote.lastTradeTime = subStr[1];
					quote.change = ((isDown != null) ? "-"
							: "+") + chg[0];
					quote.percentChange = ((isDown != null) ? "-"
							: "+") + removeBracket(chg[1]);
					quote.volume = tds.get(4).text();
					quotes.add(quote);
				}
			}

		} catch (Exception e) {
		
		}
		// Quotes collected before any exception are still stored.
		portfolio.quotes = quotes;
		return portfolio;
	}
	
	/**
	 * Same row parsing as getQuotes, but the page is fetched through a YQL html query narrowed by
	 * XPath, and a rising change gets no plus sign while the percentage still does.
	 */
	public static Portfolio getQuotesYQL(String type) {

		Portfolio portfolio = MyApplication.getPortfolio();

		List<StockQuote> quotes = new ArrayList<StockQuote>();
		String url = getURL(type);
		
		try {
			// The whole YQL statement, including the page url and the XPath, is URL-encoded so it
			// can be appended to YQLURL as the q parameter.
			String xpath = URLEncoder.encode(
					"select * from html where url='" + url + "' and " +
					"xpath='//div[@+id=\"yfitp\"]'", 
					"UTF-8"); 
			
			String yqlResponse = HTTPHelper.getWebContent(YQLURL+xpath);
			
			// The YQL reply is parsed as HTML so the same class and tag lookups as in getQuotes
			// apply.
			Document document = Jsoup.parse(yqlResponse);
			
			Elements tables = document.getElementsByClass("yfitabsc");
			Element table = tables.first()
					.getElementsByTag("table").first();
			Elements rows = table.select("tr");
			Iterator<Element> iterator = rows.iterator();
			while (iterator.hasNext()) {
				Element row = iterator.next();
				Element arrow = row.getElementsByClass("neg_arrow").first();
				Integer isDown = (arrow == null) ? null : 1;
				Elements tds = row.getElementsByTag("td");
				if (tds.size() > 0) {
					String[] subStr = tds.get(2).text().split(" ");
					String[] chg = tds.get(3).text().split(" ");
					StockQuote quote = new StockQuote();
					quote.stockCode = tds.get(0).text();
					quote.stockNumber = quote.stockCode;
					quote.companyName = tds.get(1).text();
					quote.last = subStr[0];
					quote.lastTradeTime = subStr[1];
					quote.change = ((isDown != null) ? "-"
							: "") + chg[0];
					quote.percentChange = ((isDown != null) ? "-"
							: "+") + removeBracket(chg[1]);
					quote.volume = tds.get(4).text();
					quotes.add(quote);
				}
			}

		} catch (Exception e) {
		}
		portfolio.quotes = quotes;
		return portfolio;
	}

	/**
	 * Get company info on Yahoo Finance
	 */
	public static Portfolio getCompanyInfo(String stockCode) {
		List<Officer> list = new ArrayList<Officer>();
		Portfolio portfolio = MyApplication.getPortfolio();
		// Defaults are written before the request so a failed fetch leaves placeholder text, an
		// empty homepage and an empty officer list.
		portfolio.quote.background = "Company info not available.";
		portfolio.quote.homepage = "";
		portfolio.quote.officers = list;

		try {
			Document document = Jsoup.connect(YFURL + "/q/pr?s="+Util.getStockNumberWithKL(stockCode))
					.timeout(TIMEOUT).userAgent(USERAGENT)
					.get();
			// The business summary is the paragraph directly after the table with class
			// yfnc_modtitle1.
			Element e = document.select("table.yfnc_modtitle1+p").first();
			portfolio.quote.background = e.text();
			Element slink = document.select("a:containsOwn(Home Page)").first();
			portfolio.quote.homepage = slink.attr("href");
			// Officers come from the second yfnc_datamodoutline1 table; a page with fewer than two
			// throws and ends parsing.
			Element mele = document.select("table.yfnc_datamodoutline1").get(1);

			Elements officers = mele.select("table").first()
					.select("tr");
			Iterator<Element> it = officers.iterator();
			int i = 0;
			while (it.hasNext()) {
				Element row = it.next();
				// The first two rows are skipped (i is 0 and then 1), so officers start at the
				// third row; position comes from the small text and name from the bold text of the
				// first cell, and either may stay unset.
				if (i++ > 1) {
					Officer officer = new Officer();
					Elements tds = row.select("td");
					Element position = tds.get(0).select("small").first();
					if (position != null) {
						officer.position = position.text();
					}
					Element name = tds.get(0).select("b").first();
					if (name != null) {
						officer.name = name.text();
					}
					list.add(officer);
				}
			}
		} catch (Exception e) {
		}
		portfolio.quote.officers = list;
		return portfolio;
	}

	/**
	 * Groups key statistics into lists stored in a map under "V", "F" and "T": rows read before
	 * the "Fiscal Year" section go under "V", rows from there until "Stock Price History" under
	 * "F", and the remaining rows under "T".
	 */
	public static Portfolio getStatistics(String stockCode) {
		Portfolio portfolio = MyApplication.getPortfolio();
		HashMap<String, List<FinancialData>> stats = new HashMap<String, List<FinancialData>>();
		try {
			Document document = Jsoup
					.connect(YFURL + "/q/ks?s=" + stockCode)
					.timeout(TIMEOUT).userAgent(USERAGENT)
					.get();
			Elements mainEle = document.select(".yfnc_datamodoutline1");
			Iterator<Element> it = mainEle.iterator();
			List<FinancialData> items = new ArrayList<FinancialData>();

			while (it.hasNext()) {
				Element ele = it.next();
				// The section title is the first bold text in the block; it is cleared after the
				// first data row, so only that row carries it.
				String section = "";
				Element st = ele.select("b").first();
				if (st != null) {
					section = st.text();
				}

				Iterator<Element> trList = ele.select("tr").iterator();
				while (trList.hasNext()) {
					Element tr = trList.next();
					Elements eles = tr.select("td.yfnc_tablehead1,td.yfnc_tabledata1");
					FinancialData data;
					// Only rows with exactly two matching cells, a label and a value, become data.
					if (eles.size() > 1 && eles.size() <3) {
						// Reaching one of these sections closes the current list: the items
						// gathered so far are stored and a fresh list begins with this row.
						if ("Fiscal Year".equalsIgnoreCase(section)) {
							stats.put("V", items);
							items = new ArrayList<FinancialData>();
							section = "";
						} else if ("Stock Price History".equalsIgnoreCase(section)) {
							stats.put("F", items);
							items = new ArrayList<FinancialData>();
							section = "";
						}

						data = new FinancialData();
						data.element = eles.get(0).text();
						data.value = eles.get(1).text();
						data.section = section;
						items.add(data);
						section = "";
					}
				}
			}
			// Rows after the last section break are stored under "T" only if there are any.
			if (items.size() > 0) {
				stats.put("T", items);
			}
		} catch (Exception e) {
		}
		portfolio.quote.financialStatistic = stats;
		return portfolio;
	}

	public static Portfolio getMarketStat(String stockCode) {
		Portfolio portfolio = MyApplication.getPortfolio();
		
			try {
				Document document = Jsoup.connect(YFURL+"/advances")
						.timeout(TIMEOUT)
						.userAgent(USERAGENT)
						.get();
						
				Element yfimodtg = document
									.getElementById("yfimodtg");
				Market market = new Market();
				Element table = yfimodtg
						.select("table").first();

				// i counts only rows that contain td cells; rows 1 to 3 give gainers, losers and
				// unchanged as the text before the opening bracket of cell 1, e.g. "120 (45%)"
				// gives "120 ". A value without a bracket makes indexOf return -1, substring
				// throws, and portfolio.asx is left unchanged.
				int i = 0;
				Elements trs = table.select("tr");
				Iterator<Element> ite = trs.iterator();
				while (ite.hasNext()) {
					Elements tds = ite.next().select("td");
					if (tds.size() > 0) {
						String data = tds.get(1).text().trim();

						switch (++i) {
						case 13:
						case 12:
						case 11:
						case 10:
							break;
						case 1:
							market.gainers = data.substring(0, data.indexOf("("));
							break;
						case 2:
							market.losers = data.substring(0, data.indexOf("("));
							break;
						case 3:
							market.unchanged = data.substring(0, data.indexOf("("));
							break;
						}
						// Runs for every counted row, so volume ends up as the second cell of the
						// last row with " 1" removed.
						market.volume = data.replace(" 1", "");
					}
				}
				portfolio.asx = market;
			} catch (Exception e) {
			}
		
		return portfolio;
	}
	
	
	/**
	 * Same row counting as getMarketStat, applied to every tr in the YQL reply for the advances
	 * page's yfiadvdec div.
	 */
	public static Portfolio getMarketStatYQL(String stockCode) {
		Portfolio portfolio = MyApplication.getPortfolio();
		
			try {
				String xpath = URLEncoder.encode(
						"select * from html where url='"+YFURL+"/advances' and " +
						"xpath='//div[@+id=\"yfiadvdec\"]'", 
						"UTF-8"); 
				
				String yqlResponse = HTTPHelper.getWebContent(YQLURL+xpath);
				Document document = Jsoup.parse(yqlResponse);
				Market market = new Market();
				Elements trs = document.select("tr");
				int i = 0;
				Iterator<Element> ite = trs.iterator();
				while (ite.hasNext()) {
					Elements tds = ite.next().select("td");
					if (tds.size() > 0) {
						String data = tds.get(1).text().trim();
						
						switch (++i) {
						case 13:
						case 12:
						case 11:
						case 10:
							break;
						case 1:
							market.gainers = data.substring(0, data.indexOf("("));
							break;
						case 2:
							market.losers = data.substring(0, data.indexOf("("));
							break;
						case 3:
							market.unchanged = data.substring(0, data.indexOf("("));
							break;
						}
						market.volume = data.replace(" 1", "");
					}
				}
				portfolio.asx = market;
			} catch (Exception e) {
			}
		
		return portfolio;
	}
	
	/**
	 * Return quote of indices
	 */
	public static Portfolio getIndices(String type) {
		
		Portfolio portfolio = MyApplication.getPortfolio();
		List<StockQuote> quotes = new ArrayList<StockQuote>();
		try {
			Document document = Jsoup
					.connect("https://sg.finance.yahoo.com/indices?e=asx")
					.timeout(TIMEOUT)
					.userAgent(USERAGENT).get();
			// Rows come from the element with id yfitp; percentChange keeps only the
			// bracket-stripped value with no sign, unlike change.
			Element table = document.getElementById("yfitp");
			Elements rows = table.select("tr");
			Iterator<Element> iterator = rows.iterator();
			while (iterator.hasNext()) {
				Element row = iterator.next();
				Element arrow = row.getElementsByClass("neg_arrow").first();
				Integer isDown = (arrow == null) ? null : 1;
				Elements tds = row.select("td");
				if (tds.size() > 0) {
					String[] subStr = tds.get(2).text().split(" ");
					String[] chg = tds.get(3).text().split(" ");
					StockQuote quote = new StockQuote();
					quote.stockCode = tds.get(0).text();
					quote.stockNumber = quote.stockCode;
					quote.companyName = tds.get(1).text();
					quote.last = subStr[0];
					quote.change = ((isDown != null) ? "-"
							: "+") + chg[0];
					quote.percentChange = removeBracket(chg[1]);
					quotes.add(quote);
				}
			}

		} catch (Exception e) {
		}
		portfolio.indices = quotes;
		return portfolio;
	}
	
	/**
	 * Return statement data
	 */
	public static Portfolio getIncomeStatement(String stockCode, String period){
		// "is", "bs" and "cf" are the page path segments passed to getYahooStatementData.
		return getYahooStatementData(stockCode,"is", period);
	}
	
	/**
	 * Return balance data
	 */
	public static Portfolio getBalanceSheet(String stockCode, String period) {
		return getYahooStatementData(stockCode, "bs", period);
	}

	/**
	 * Return cashflow data
	 */
	public static Portfolio getCashFlow(String stockCode, String period){
		return getYahooStatementData(stockCode,"cf", period);
	}

	/**
	 * Return financial data
	 */
	private static Portfolio getYahooStatementData(String stockCode, String page, String period) {
		Portfolio portfolio = MyApplication.getPortfolio();
		List<FinancialData> items = new ArrayList<FinancialData>();
		// Period "1" requests quarterly figures; any other value, null included, appends
		// "&annual", e.g. AUYAHOO + "/q/is?s=ABC&annual".
		boolean isQuarter = "1".equals(period);
		String periodstr = "";
		if(!isQuarter){
			periodstr = "&annual";
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(AUYAHOO).append("/q/").append(page).append("?s=")
				.append(stockCode).append(periodstr);
		try {
			// The statement table is the first element with class yfnc_tabledata1.
			Element table = Jsoup
					.connect(buffer.toString())
					.timeout(TIMEOUT)
					.userAgent(USERAGENT).get()
					.getElementsByClass("yfnc_tabledata1").first();
			
			Elements headname = table.select("th");
			// With more than two header cells, their texts are joined into one item with "|", e.g.
			// "A", "B", "C" becomes "A|B|C" once the trailing bar is removed.
			if(headname.size()>2){
				FinancialData data = new FinancialData();
				data.section = "Peroid Ending";
				String heads = "";
				Iterator<Element> headiter = headname.iterator();
				while(headiter.hasNext()) {
					heads += headiter.next().text()+"|";
				}
				//remove last |
				data.value = heads.substring(0,heads.length()-1);
				items.add(data);
			}
			Elements mlist = table.select("tr");
			Iterator<Element> mIter = mlist.iterator();
			
			while(mIter.hasNext()) {
				Element ele = mIter.next();
				Elements tddata = ele.select("td");
				FinancialData data;
				// Six-cell rows have a leading cell before the label, five-cell rows start with
				// it; both give four "|"-separated values. Two-cell rows with a non-empty second
				// cell become headings with four empty slots ("|||"); rows of any other size are
				// skipped.
				switch(tddata.size()) {
				case 6:
					data = new FinancialData();
					data.section = tddata.get(1).text();
					data.value = tddata.get(2).text()+"|"+tddata.get(3).text()+"|"+tddata.get(4).text()+"|"+tddata.get(5).text();
					items.add(data);
					break;
				case 5:
					data = new FinancialData();
					data.section = tddata.get(0).text();
					data.value = tddata.get(1).text()+"|"+tddata.get(2).text()+"|"+tddata.get(3).text()+"|"+tddata.get(4).text();
					items.add(data);
					break;
				case 2:
					if(tddata.get(1).text().isEmpty()) {
						break;
					}
					data = new FinancialData();
					data.section = tddata.get(0).text();
					data.value = "|||";
					items.add(data);
					break;
				}
			}
		} catch (Exception e) {
			Log.d(TAG,"err:"+e.getMessage(), e);
		}
		
		// Items parsed before an exception are still stored.
		portfolio.quote.statementData = items;
		return portfolio;
	}

	/**
	 * Get quote data from yahoo using query language yql
	 */
	private static Portfolio getStatementData(String stockCode,String table, String period) {

		// Sends a YQL query against the given table with timeframe QUARTERLY for period "1" and
		// YEARLY otherwise, then streams the JSON reply down through query and results.
		Portfolio portfolio = MyApplication.getPortfolio();
		List<FinancialData> items = new ArrayList<FinancialData>();
		
		String timeframe = "1".equals(period)?"QUARTERLY":"YEARLY";
		HttpURLConnection connection = null;
		try {
			String data = URLEncoder.encode(
					"select * from "+table+" where symbol = \"" +stockCode
							+ "\" and timeframe=\"" + timeframe + "\"", "UTF-8");
			URL url = new URL(YQLURL + data
					+ "&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys&format=json");
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(Constant.READ_TIMEOUT);
			connection.setConnectTimeout(Constant.CONNECT_TIMEOUT);
			// The reply is read as UTF-8 JSON; query, results and stats are matched ignoring case,
			// the statement keys exactly, and every other value is skipped so the reader stays
			// aligned with the structure.
			JsonReader reader = new JsonReader(new InputStreamReader(
					new BufferedInputStream(connection.getInputStream()),"UTF-8"));

			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if ("query".equalsIgnoreCase(name)) {
					reader.beginObject();
					while (reader.hasNext()) {
						String queryName = reader.nextName();
						if ("results".equalsIgnoreCase(queryName)) {
							reader.beginObject();
							while (reader.hasNext()) {
								String resultName = reader.nextName();
								if ("stats".equalsIgnoreCase(resultName)) {
									// "stats" appends one item, while each statement key replaces
									// items with its parsed list, so the last statement key read
									// wins.
									items.add(getStatistic(reader));
								} else if ("incomestatement".equals(resultName)) {
									items = getIncomeStatement(reader);
								} else if ("balancesheet".equals(resultName)) {
									items = getIncomeStatement(reader);
								} else if ("cashflow".equals(resultName)) {
									items = getIncomeStatement(reader);
								} else {
									reader.skipValue();
								}
							}
							reader.endObject();
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
			// statementData is set only after the whole reply parses; on an exception it keeps its
			// earlier value.
			portfolio.quote.statementData = items;
			connection.disconnect();
		} catch (Exception e) {
			Log.d(TAG, "err:" + e.getMessage(), e);
		}
		return portfolio;
	}
	
	/**
	 * Expects an object whose "statement" array holds objects; every key in each object becomes
	 * one FinancialData with that key as section. Object values supply element from report_row and
	 * value from content, while scalar values go straight to value. On an error, the items read so
	 * far are returned.
	 */
	public static List<FinancialData> getIncomeStatement(JsonReader reader) {
		List<FinancialData> items = new ArrayList<FinancialData>();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				JsonToken peek;
				if ("statement".equalsIgnoreCase(name)) {
					reader.beginArray();
					while (reader.hasNext()) {
						reader.beginObject();
						while (reader.hasNext()) {
							String namedate = reader.nextName();
							FinancialData data = new FinancialData();
							data.section = namedate;
							peek = reader.peek();
							if (peek == JsonToken.BEGIN_OBJECT) {
								reader.beginObject();
								while (reader.hasNext()) {
									String field = reader.nextName();
									if ("report_row".equalsIgnoreCase(field)) {
										data.element = reader.nextString();
									} else if ("content".equalsIgnoreCase(field)) {
										data.value = reader.nextString();
									} else {
										reader.skipValue();
									}
								}
								reader.endObject();
								
							} else {
								data.value = reader.nextString();
							}
							items.add(data);
						}
						reader.endObject();
					}
					reader.endArray();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();

		} catch (Exception e) {
			Log.e(TAG, "income err:" + e.getMessage(), e);
		}
		return items;
	}

	/**
	 * Reads one stats object. An object-valued entry writes its term and content into the current
	 * item, overwriting earlier ones, while a scalar entry starts a new item, so the result
	 * reflects only entries from the last scalar onward. On an error, the partly filled item is
	 * returned.
	 */
	public static FinancialData getStatistic(JsonReader reader) {
		FinancialData data = new FinancialData();
		try {
			reader.beginObject();
			JsonToken peek;
			while (reader.hasNext()) {
				String section = reader.nextName();
				peek = reader.peek();
				if (peek == JsonToken.BEGIN_OBJECT ) {
					data.section = section;
					reader.beginObject();
					while (reader.hasNext()) {
						String field = reader.nextName();
						if ("term".equalsIgnoreCase(field)) {
							data.element = reader.nextString();
						} else if ("content".equalsIgnoreCase(field)) {
							data.value = reader.nextString();
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
				} else {
					data =  new FinancialData();
					data.section = section;
					data.value = reader.nextString();
				}
			}
			reader.endObject();
		} catch (Exception e) {

		}
		return data;
	}

	/**
	 * ACTIVE maps to actives, GAINER to gainers, and anything else, null included, to losers.
	 */
	private static String getURL(String type) {
		if (ACTIVE.equals(type)) {
			return YFURL+"/actives?e=nz";
		}
		return (GAINER.equals(type)) ? YFURL+"/gainers?e=nz"
				:YFURL+ "/losers?e=nz";
	}

	/**
	 * E.g. "(1.20%)" becomes "1.20%".
	 */
	private static String removeBracket(String src) {
		return src.replace("(", "").replace(")", "");
	}
}
