/*
 * Fetches stock quotes, index and commodity prices, name search suggestions, historical prices,
 * news headlines and chart images from remote finance services, and stores the results in the
 * shared Portfolio from MyApplication.getPortfolio(). Most quote paths build one "+"-joined symbol
 * string and pass it to YahooAPIV2 or to the local getYahooData. getYahooData sends a query and
 * streams the JSON reply down the chain parseYahooQuote, getQuery, getResults, getQuotes,
 * getQuote, sorting the result by company name. Each public Portfolio getter overwrites one field
 * of that shared object and returns it, so the last call to write a field decides what callers
 * see. Network and parse failures are caught: quote, search and news methods give empty lists, and
 * chart methods return null.
 */
package com.Cyritix.Area.nzx.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.R;
import com.Cyritix.Area.nzx.db.PortfolioDB;
import com.Cyritix.Area.nzx.domain.Holding;
import com.Cyritix.Area.nzx.domain.News;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.util.Constant;
import com.Cyritix.Area.nzx.util.HTTPHelper;
import com.Cyritix.Area.nzx.util.Util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YahooAPI {
	private static final String TAG = "com.Cyritix.Area.nzx.service.YahooAPI";

	/**
	 * Tab codes for getIndices. getListOfIndices compares against literals rather than these
	 * constants, and it also accepts "cav" and "uk".
	 */
	public static final String INDEX_AUS = "a";
	public static final String INDEX_AUS_GICS = "g";
	public static final String INDEX_NZ = "n";
	public static final String INDEX_CA = "ca";
	public static final String INDEX_US = "u";
	public static final String INDEX_EUROPE = "eu";
	public static final String INDEX_ASIA = "ap";

	/**
	 * Chart kinds that getChartUrl uses to choose how the image URL is built.
	 */
	public static final String CHART_KLSE_SUMMARY = "1";
	public static final String CHART_DAY_CHART = "2";
	public static final String CHART_HIST = "3";
	public static final String CHART_FREE = "4";

	// extracts the JSON payload from the JSONP callback of the suggestion service
	private static final Pattern PATTERN_RESPONSE = Pattern.compile("YAHOO\\.util\\.ScriptNodeDataSource\\.callbacks\\((\\{.*?\\})\\)");

	/**
	 * Asks YahooAPIV2 for the key symbols plus the tab's saved stocks, then stores the result in
	 * quotes sorted by company name.
	 */
	public static Portfolio getQuotes(String tab) {
		Portfolio pq = MyApplication.getPortfolio();

		pq.quotes = sortPortfolio(YahooAPIV2.getYahooData(getPortfolio(tab)));

		return pq;
	}

	/**
	 * The code is normalised with Util.getStockNumberWithKL first. Unlike getQuotes, the detail
	 * list is stored unsorted.
	 */
	public static Portfolio getSingleQuote(String stockCode) {
		Portfolio pq = MyApplication.getPortfolio();

		pq.quotes = YahooAPIV2.getQuoteDetail(Util.getStockNumberWithKL(stockCode));
		return pq;
	}

	/**
	 * Joins stock numbers with "+". For example, holdings "A" and "B" build "A+B+" and then send
	 * "A+B". Unlike getPortfolio, the numbers are used as stored, without getStockNumberWithKL.
	 */
	public static List<StockQuote> getHoldingQuotes(List<Holding> holdings) {
		StringBuffer buf = new StringBuffer();
		for (Holding holding : holdings) {
			buf.append(holding.stockNumber);
			buf.append("+");
		}

		String symbol = buf.toString();
		// This drops the trailing "+". An empty holdings list leaves an empty buffer, which stays
		// empty.
		if (symbol.length() > 0)
			symbol = symbol.substring(0, symbol.length() - 1);

		return YahooAPIV2.getYahooData(symbol);
	}

	/**
	 * Replaces indices with the symbol list for the given tab code.
	 */
	public static Portfolio getIndices(String tab) {
		Portfolio pq = MyApplication.getPortfolio();
		pq.indices = YahooAPIV2.getYahooData(getListOfIndices(tab));

		return pq;
	}

	/**
	 * Writes the same indices field as getIndices, so whichever of the two runs last decides the
	 * content. It uses the local YQL path rather than YahooAPIV2.
	 */
	public static Portfolio getCommodities() {
		Portfolio pq = MyApplication.getPortfolio();
		pq.indices = getYahooData(
		/* Energy */
		"CLK15.NYM"// Crude_oil_1st_mth
				+ "+HOK15.NYM"// DIESEL
				+ "+NGK15.NYM"// Natural_gas
				+ "+RBN15.NYM"// NY_Habour_ULSD
				/* Metal */
				+ "+HGJ15.CMX"// Copper/US_cents
				+ "+ZGQ14.CBT"// Gold_100oz
				+ "+GCJ15.CMX"// Gold_32.148oz
				+ "+PAK15.NYM"// Palladium
				+ "+PLJ15.NYM"// Platinum
				+ "+ZIN14.CBT"// Silver
				+ "+SIK15.CMX"// Silver_mini
				/* Grains & Oilseeds */
				+ "+CK15.CBT"// Corn
				+ "+KWK15.CBT"// KW_Hard_Red_Winter_Wheat
				+ "+OK15.CBT"// Oats
				+ "+RRK15.CBT"// Rough_Rice
				+ "+SMK15.CBT"// Soybean_Meal
				+ "+BOK15.CBT"// Soybean_Oil
				+ "+SK15.CBT"// Soybeans
				/* Livestock */
				+ "+FCJ15.CME"// Feeder_Cattle
				+ "+LHJ15.CME"// Lean_Hog
				+ "+LCJ15.CME"// Live_Cattle
				/* Softs */
				+ "+CCK15.NYB"// Cocoa
				+ "+KCK15.NYB"// Coffee_C
				+ "+CTK15.NYB"// Cotton
				+ "+LBK15.CME"// Lumber
				+ "+OJK15.NYB"// Orange_Juice
				+ "+SBK15.NYB"// Sugar_11
		);

		return pq;
	}

	public static Portfolio getKeyData() {
		Portfolio pq = MyApplication.getPortfolio();
		// The concatenation yields six symbols, "^NZ50+GCQ15.CMX+CLK15.NYM+NZDUSD=x+^GSPC+^IXIC",
		// which replace keyData.
		pq.keyData = getYahooData("^NZ50+GCQ15.CMX+" + "CLK15.NYM+" + "NZDUSD=x+" + "^GSPC+" + "^IXIC");

		return pq;
	}

	/**
	 * Reads a CSV reply with one row per symbol and six columns: symbol, name, last price, change,
	 * percent change and volume, in that order. Any exception ends parsing. Rows added before it
	 * stay in quotes, and quotes is set even when nothing was read.
	 */
	public static Portfolio getYahooCSVData(String symbol) {
		String webContent = "";

		ArrayList<StockQuote> temp = new ArrayList<StockQuote>();
		Portfolio pq = MyApplication.getPortfolio();
		try {
			webContent = HTTPHelper.getWebContent("http://download.finance.yahoo.com/d/quotes.csv?f=snl1c1p2v&s="
					+ symbol);

			if (!webContent.isEmpty()) {
				// Removing carriage returns lets CRLF replies split cleanly on "\n".
				webContent = webContent.replace("\r", "");
				String[] sRow = webContent.split("\n");

				for (String stockData : sRow) {
					StockQuote stock = new StockQuote();
					// The -1 limit keeps trailing empty fields, so a row with an empty volume
					// still has six entries. A row with fewer than six fields throws, which stops
					// the loop.
					String[] sData = stockData.split(",", -1);

					stock.stockCode = getCSVdata(sData[0]);
					// The CSV carries no separate stock number, so the code doubles as the number.
					stock.stockNumber = stock.stockCode;
					stock.companyName = getCSVdata(sData[1]);
					stock.last = getCSVdata(sData[2]);
					stock.change = getCSVdata(sData[3]);
					stock.percentChange = getCSVdata(sData[4]);
					stock.volume = getCSVdata(sData[5]);

					temp.add(stock);
				}
			}
		} catch (Exception e) {
		}

		pq.quotes = temp;

		return pq;
	}

	/**
	 * The whole "+"-joined string goes inside one quoted value of the query's "in (...)" list. The
	 * query is URL-encoded as UTF-8 before being appended to the endpoint.
	 */
	public static List<StockQuote> getYahooData(String symbol) {
		ArrayList<StockQuote> temp = new ArrayList<StockQuote>();
		// stocks starts as the empty list, so any failure before parsing still returns an empty,
		// sortable list rather than null.
		List<StockQuote> stocks = temp;

		String yql = "select * from yahoo.finance.quotes where symbol in (\"" + symbol + "\")";
		HttpURLConnection urlConnection = null;

		try {
			yql = URLEncoder.encode(yql, "UTF-8");

			final URL theUrl = new URL("https://query.yahooapis.com/v1/public/yql?q=" + yql
					+ "&format=json&env=store://datatables.org/alltableswithkeys&callback=");

			urlConnection = (HttpURLConnection) theUrl.openConnection();
			urlConnection.setReadTimeout(Constant.READ_TIMEOUT);
			urlConnection.setConnectTimeout(Constant.CONNECT_TIMEOUT);

			stocks = parseYahooQuote(new BufferedInputStream(urlConnection.getInputStream()));
		} catch (Throwable e) {
			Log.e(TAG, "Err downloading. " + e.getMessage());
		} finally {
			// The connection is released on success and on failure.
			if (urlConnection != null)
				urlConnection.disconnect();
		}

		return sortPortfolio(stocks);
	}

	/**
	 * Sorts the list in place, ignoring case, and returns the same list instance. When either name
	 * is null the comparator reports the two as equal, so those entries are not ordered against
	 * their neighbour.
	 */
	private static List<StockQuote> sortPortfolio(List<StockQuote> stocks) {
		Collections.sort(stocks, new Comparator<StockQuote>() {
			@Override
			public int compare(StockQuote sq1, StockQuote sq2) {
				return ((sq1.companyName != null) && (sq2.companyName != null)) ? sq1.companyName
						.compareToIgnoreCase(sq2.companyName) : 0;
			}
		});

		return stocks;
	}

	/**
	 * Builds the symbol string for a tab: five fixed index and commodity symbols, then each saved
	 * stock normalised with Util.getStockNumberWithKL, each followed by "+". Because the fixed
	 * prefix ends in "+", trimming one character is valid even when the tab has no stocks. An
	 * empty tab gives "^NZ50+^GSPC+^IXIC+BZ=F+GC=F".
	 */
	private static String getPortfolio(String tab) {
		StringBuffer portfolio = new StringBuffer();
		PortfolioDB db = new PortfolioDB(MyApplication.getContext());

		try {
			// key indices and commodities
			portfolio.append("^NZ50+" + "^GSPC+" + "^IXIC+" + "BZ=F+" + "GC=F+");

			// portfolio & watchlist
			db.open();
			List<String> stocks = db.getPortfolio(tab);

			for (String stockNumber : stocks) {
				portfolio.append(Util.getStockNumberWithKL(stockNumber));
				portfolio.append("+");
			}

			String pf = portfolio.toString();
			pf = pf.substring(0, pf.length() - 1);

			return pf;
		} finally {
			db.close();
		}
	}

	/**
	 * Maps a tab code to a fixed symbol list. null and any unmatched code fall to the last branch.
	 */
	private static String getListOfIndices(String indice) {
		String listOfIndices = null;

		if ("a".equals(indice)) {
			listOfIndices = "^AORD+^ATOI+^ATLI+^AXJO+^AXKO+^AFLI+^AXMD+^AXSO";
		} else if ("g".equals(indice)) {
			listOfIndices = "^AXPJ+^AXDJ+^AXSJ+^AXEJ+^AXXJ+^AXFJ+^AXHJ+^AXNJ+^AXIJ+^AXMJ+^AXTJ+^AXUJ";
		} else if ("n".equals(indice)) {
			listOfIndices = "^NZ10G+^NZ50+^NZC50+^NZGI+^NZMGC+^NZSCG";
		} else if ("ca".equals(indice)) {
			listOfIndices = "^GSPTTCS+^SPTSECP+^SPTSECP3+^GSPTTCD+^GSPTTMN+^SPTTEN+^SPTTFS+^GSPTTHC+^GSPTTIN+^SPTTTK+^GSPTTMT+"
					+ "^GSPTTRE+^GSPTTTS+^GSPTTUT+" + "^SPTSEM+^SPTTGD+^SPTSES" + "+^TV.TO";
		} else if ("cav".equals(indice)) {
			listOfIndices = "^SPCDNX+^TV.V";
		} else if ("u".equals(indice)) {
			listOfIndices = "^DJI+^DJT+^DJU+^DJA+"
					+ "^IXIC+^NDX+^NYA+^NUS+^NIN+^NWL+^NTM+"
					+ "^OEX+^GSPC+^MID+^SML+" + "^GSPTSE";
		} else if ("uk".equals(indice)) {
			listOfIndices = "^FTSE+^FTLC+^FTAI+^FTAS+^FTMC+^FTSC+^FTT1X+NSX.L";
		} else if ("ap".equals(indice)) {
			listOfIndices = "^AORD,^HSI,^JKSE,^N225,^NZ50,^STI,^KS11,^TWII";
		} else {
			listOfIndices = "^ATX,^BFX,^FCHI,^GDAXI,^OSEAX,^OMXSPI,^SSMI,^FTSE,FPXAA.PR,GD.AT";
		}

		return listOfIndices;
	}

	/**
	 * Turns each "symbol|name" suggestion into a StockQuote with only number, code and name set.
	 * An exception stops the loop but keeps the rows already added in searchResult.
	 */
	public static Portfolio search(String searchKey) {
		ArrayList<StockQuote> temp = new ArrayList<StockQuote>();
		Portfolio pq = MyApplication.getPortfolio();

		try {
			for (String r : yahooSuggestiveSearch(searchKey)) {
				// The pipe is escaped because split takes a regex. The -1 limit keeps an empty
				// name as row[1] instead of dropping it.
				String[] row = r.split("\\|", -1);

				StockQuote sq = new StockQuote();
				sq.stockNumber = row[0];
				sq.stockCode = sq.stockNumber;
				sq.companyName = row[1];

				temp.add(sq);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		pq.searchResult = temp;

		return pq;
	}

	/**
	 * Queries the suggestion service and returns one "symbol|name" string per match. An
	 * IOException leaves webContent null, so the parse block is skipped and an empty list is
	 * returned.
	 */
	public static List<String> yahooSuggestiveSearch(String searchKey) {
		List<String> listOfStock = new ArrayList<String>();
		String webContent = null;

		try {
			String response_url = "https://s.yimg.com/aq/autoc?query=" + URLEncoder.encode(searchKey, "UTF-8")
					+ "&region=NZ&lang=en-NZ" + "&callback=YAHOO.util.ScriptNodeDataSource.callbacks";

			webContent = HTTPHelper.getWebContent(response_url);
		} catch (IOException e1) {
		}

		try {
			if (webContent != null && !webContent.isEmpty()) {
				// The reply is JSONP. The pattern captures the lazily matched object from the
				// first "{" up to the first "})", and that text is parsed as JSON.
				Matcher matcher = PATTERN_RESPONSE.matcher(webContent);
				if (matcher.find()) {
					JSONObject jsonObj = new JSONObject(matcher.group(1)).getJSONObject("ResultSet");

					JSONArray jsonArr = jsonObj.getJSONArray("Result");

					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject obj = jsonArr.getJSONObject(i);
						// Only entries whose exchange is "NZE", in any case, are kept. Other
						// exchanges in the same reply are dropped.
						if ("NZE".equalsIgnoreCase(obj.getString("exch")))
							listOfStock.add(obj.getString("symbol") + "|" + obj.getString("name"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listOfStock;
	}

	/**
	 * Queries historical prices for one normalised symbol between the two dates, inserted as
	 * given. Rows go through the quote parser, so Date, Open, High, Low, Close, Adj_Close and
	 * Volume fill the matching StockQuote fields. On failure recentPrices is left as it was,
	 * because the assignment never runs.
	 */
	public static Portfolio getHistoricData(String stockCode, String startDate, String endDate) {
		Portfolio q = MyApplication.getPortfolio();
		HttpURLConnection urlConnection = null;

		stockCode = Util.getStockNumberWithKL(stockCode);

		StringBuilder strbld = new StringBuilder();
		strbld.append("select * from yahoo.finance.historicaldata where symbol = \"");
		strbld.append(stockCode);
		strbld.append("\" and startDate = \"");
		strbld.append(startDate);
		strbld.append("\" and endDate = \"");
		strbld.append(endDate);
		strbld.append("\"");

		try {

			String encodedUrl = "https://query.yahooapis.com/v1/public/yql?q="
					+ URLEncoder.encode(strbld.toString(), "UTF-8")
					+ "&env=store://datatables.org/alltableswithkeys&format=json&callback=";
			// Logs the full encoded request URL at debug level.
			Log.d(TAG, "url=" + encodedUrl);

			final URL theUrl = new URL(encodedUrl);

			urlConnection = (HttpURLConnection) theUrl.openConnection();
			urlConnection.setReadTimeout(Constant.READ_TIMEOUT);
			urlConnection.setConnectTimeout(Constant.CONNECT_TIMEOUT);

			q.quote.recentPrices = parseYahooQuote(new BufferedInputStream(urlConnection.getInputStream()));

		} catch (Throwable e) {
			Log.e(TAG, "Err downloading. " + e.getMessage());
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}

		return q;
	}

	/**
	 * Reads the RSS headline feed for the normalised symbol through a YQL rss query. temp starts
	 * empty, so any failure stores an empty list in headlines rather than keeping the previous
	 * one.
	 */
	public static Portfolio getHeadlines(String stockCode) {
		List<News> temp = new ArrayList<News>();
		Portfolio q = MyApplication.getPortfolio();
		HttpURLConnection urlConnection = null;

		stockCode = Util.getStockNumberWithKL(stockCode);

		StringBuilder strbld = new StringBuilder();
		strbld.append("select * from rss where url=\"http://feeds.finance.yahoo.com/rss/2.0/headline?s=");
		strbld.append(stockCode);
		strbld.append("&region=US&lang=en-US\"");

		try {
			String encodedUrl = "https://query.yahooapis.com/v1/public/yql?q="
					+ URLEncoder.encode(strbld.toString(), "UTF-8") + "&format=json&callback=";

			final URL theUrl = new URL(encodedUrl);

			urlConnection = (HttpURLConnection) theUrl.openConnection();
			urlConnection.setReadTimeout(Constant.READ_TIMEOUT);
			urlConnection.setConnectTimeout(Constant.CONNECT_TIMEOUT);

			temp = parseYahooNews(new BufferedInputStream(urlConnection.getInputStream()));
		}

		catch (Exception e) {

		}

		q.quote.headlines = temp;

		return q;
	}

	/**
	 * Reads the top-level object and expects its first key to be "query". If it is anything else,
	 * that key's value is never consumed, so endObject throws. The exception is caught and an
	 * empty list is returned.
	 */
	private static List<StockQuote> parseYahooQuote(InputStream in) {
		List<StockQuote> theStocks = new ArrayList<StockQuote>();

		try {
			JsonReader jrdr = new JsonReader(new InputStreamReader(in, "UTF-8"));
			jrdr.beginObject();

			if ("query".equals(jrdr.nextName())) {
				// theStocks is only replaced when getQuery returns, so an exception deeper in the
				// chain discards every quote parsed so far.
				theStocks = getQuery(jrdr);
			}

			jrdr.endObject();
		} catch (Exception e) {
		}

		return theStocks;
	}

	/**
	 * Skips every key of the query object except "results", whose value becomes the result.
	 */
	private static List<StockQuote> getQuery(JsonReader jrdr) throws IOException {
		List<StockQuote> theStocks = new ArrayList<StockQuote>();
		String name;

		jrdr.beginObject();

		while (jrdr.hasNext()) {
			name = jrdr.nextName();

			if ("results".equals(name)) {
				theStocks = getResults(jrdr);
			} else {
				jrdr.skipValue();
			}
		}

		jrdr.endObject();

		return theStocks;
	}

	/**
	 * Picks the "quote" entry out of results. A null results value makes beginObject throw, and
	 * parseYahooQuote then returns an empty list.
	 */
	private static List<StockQuote> getResults(JsonReader jrdr) throws IOException {
		List<StockQuote> theStocks = new ArrayList<StockQuote>();
		String name;

		jrdr.beginObject();

		while (jrdr.hasNext()) {
			name = jrdr.nextName();

			if ("quote".equals(name)) {
				theStocks = getQuotes(jrdr);
			} else {
				jrdr.skipValue();
			}
		}

		jrdr.endObject();

		return theStocks;
	}

	/**
	 * One symbol may arrive as a single object and several as an array, so both shapes are
	 * handled. Only the array path filters: an entry is kept when its error field is null, empty
	 * or "NA". A single object is added unchecked.
	 */
	private static List<StockQuote> getQuotes(JsonReader jrdr) throws IOException {
		List<StockQuote> theStocks = new ArrayList<StockQuote>();
		StockQuote s;

		if (jrdr.peek() == JsonToken.BEGIN_ARRAY) {
			jrdr.beginArray();

			while (jrdr.hasNext()) {
				s = getQuote(jrdr);
				if (s.error == null || "NA".equalsIgnoreCase(s.error) || s.error.isEmpty())
					theStocks.add(s);
			}

			jrdr.endArray();
		} else
			theStocks.add(getQuote(jrdr));

		return theStocks;
	}

	/**
	 * Copies known keys into a StockQuote. Only "Symbol" is matched without regard to case.
	 * Unknown keys are skipped. Low and DaysLow both set dayLow, and High and DaysHigh both set
	 * dayHigh, so the later key in the object wins.
	 */
	private static StockQuote getQuote(JsonReader jrdr) throws IOException {
		StockQuote quote = new StockQuote();
		String name;

		jrdr.beginObject();

		while (jrdr.hasNext()) {
			try {
				name = jrdr.nextName();

				if ("Symbol".equalsIgnoreCase(name)) {
					quote.stockCode = getData(jrdr);
					quote.stockNumber = quote.stockCode;
				} else if ("Date".equals(name)) {
					quote.date = getData(jrdr);
				} else if ("Ask".equals(name)) {
					quote.ask = getData(jrdr);
				} else if ("Bid".equals(name)) {
					quote.bid = getData(jrdr);
				} else if ("Change".equals(name)) {
					quote.change = getData(jrdr);
				} else if ("LastTradeDate".equals(name)) {
					quote.lastTradeDate = getData(jrdr);
				} else if ("LastTradeTime".equals(name)) {
					quote.lastTradeTime = getData(jrdr);
				} else if ("Low".equals(name)) {
					quote.dayLow = getData(jrdr);
				} else if ("DaysLow".equals(name)) {
					quote.dayLow = getData(jrdr);
				} else if ("High".equals(name)) {
					quote.dayHigh = getData(jrdr);
				} else if ("DaysHigh".equals(name)) {
					quote.dayHigh = getData(jrdr);
				} else if ("YearLow".equals(name)) {
					quote.yearLow = getData(jrdr);
				} else if ("YearHigh".equals(name)) {
					quote.yearHigh = getData(jrdr);
				} else if ("LastTradePriceOnly".equals(name)) {
					quote.last = getData(jrdr);
				} else if ("Adj_Close".equals(name)) {
					quote.adjClose = getData(jrdr);
				} else if ("Name".equals(name)) {
					quote.companyName = getData(jrdr);
				} else if ("Open".equals(name)) {
					quote.open = getData(jrdr);
				} else if ("Close".equals(name)) {
					quote.close = getData(jrdr);
				} else if ("PreviousClose".equals(name)) {
					quote.prvClose = getData(jrdr);
				} else if ("ChangeinPercent".equals(name)) {
					quote.percentChange = getData(jrdr);
				} else if ("Volume".equals(name)) {
					// Both volume fields go through formatVolume, so they are stored already
					// formatted, not as raw counts.
					quote.volume = formatVolume(getData(jrdr));
				} else if ("AverageDailyVolume".equals(name)) {
					quote.avgVolume = formatVolume(getData(jrdr));
				} else if ("DividendYield".equals(name)) {
					quote.dividend = getData(jrdr);
				} else if ("ExDividendDate".equals(name)) {
					quote.exDividendDate = getData(jrdr);
				} else if ("MarketCapitalization".equals(name)) {
					quote.marketValue = getData(jrdr);
				} else if ("EarningsShare".equals(name)) {
					quote.EPS = getData(jrdr);
				} else if ("PERatio".equals(name)) {
					quote.PE = getData(jrdr);
				} else if ("ErrorIndicationreturnedforsymbolchangedinvalid".equals(name)) {
					quote.error = getData(jrdr);
				} else
					jrdr.skipValue();
			} catch (Exception e) {
			}
		}

		jrdr.endObject();
		return quote;
	}

	/**
	 * Parses the count and formats it with Util.volumeFormatter. Empty, null-derived or
	 * non-numeric input parses as 0. For example, "" is formatted as 0.
	 */
	private static String formatVolume(String volStr) {
		long vol = 0;

		try {
			vol = Long.parseLong(volStr);
		} catch (Exception e) {
		}

		return Util.volumeFormatter.format(vol);
	}

	/**
	 * Walks query, then results, then the item array, adding one News per item and skipping other
	 * keys. Items are added in place, so news read before a parse error is kept. A missing or
	 * non-array item leaves the list empty or partial.
	 */
	private static List<News> parseYahooNews(InputStream in) {
		ArrayList<News> theNews = new ArrayList<News>();

		try {
			JsonReader jrdr = new JsonReader(new InputStreamReader(in, "UTF-8"));
			jrdr.beginObject();
			String name;

			if ("query".equals(jrdr.nextName())) {
				jrdr.beginObject();

				while (jrdr.hasNext()) {
					name = jrdr.nextName();

					if ("results".equals(name)) {
						jrdr.beginObject();

						while (jrdr.hasNext()) {
							name = jrdr.nextName();

							if ("item".equals(name)) {
								jrdr.beginArray();

								while (jrdr.hasNext()) {
									theNews.add(getNews(jrdr));
								}

								jrdr.endArray();
							} else {
								jrdr.skipValue();
							}
						}

						jrdr.endObject();
					} else {
						jrdr.skipValue();
					}
				}

				jrdr.endObject();
			}

			jrdr.endObject();
		} catch (Exception e) {
		}

		return theNews;
	}

	/**
	 * Keys are matched without regard to case. The title is wrapped by formatHeadline, and the
	 * other three fields are stored as read.
	 */
	private static News getNews(JsonReader jrdr) throws IOException {
		News n = new News();
		String name;

		jrdr.beginObject();

		while (jrdr.hasNext()) {
			try {
				name = jrdr.nextName();

				if ("title".equalsIgnoreCase(name)) {
					n.headline = formatHeadline(getData(jrdr));
				} else if ("description".equalsIgnoreCase(name)) {
					n.sypnosis = getData(jrdr);
				} else if ("link".equalsIgnoreCase(name)) {
					n.url = getData(jrdr);
				} else if ("pubDate".equalsIgnoreCase(name)) {
					n.newsDate = getData(jrdr);
				} else
					jrdr.skipValue();
			} catch (Exception e) {
			}
		}

		jrdr.endObject();
		return n;
	}

	/**
	 * JSON null is consumed and returned as "", so fields never hold null from the reply.
	 * nextString also returns numbers in their text form.
	 */
	private static String getData(JsonReader jrdr) throws IOException {
		if (jrdr.peek() != JsonToken.NULL)
			return jrdr.nextString();

		jrdr.skipValue();

		return "";
	}

	/**
	 * Wraps the text in a styled paragraph. For example, "Hi" becomes <p
	 * style="font-family:verdana">Hi</p>.
	 */
	private static String formatHeadline(String val) {
		return "<p style=\"font-family:verdana\">" + val + "</p>";
	}

	/**
	 * Removes every double quote. For example, "\"ABC Ltd\"" becomes ABC Ltd.
	 */
	private static String getCSVdata(String data) {
		data = data.replace("\"", "");
		return data;
	}

	/**
	 * Passes "0" as the drop-down code, which picks the first historical chart URL prefix when
	 * chartCode is CHART_HIST.
	 */
	public static Bitmap getChart(String chartCode, String stockCode) throws IOException {
		return getChart(chartCode, stockCode, "0");
	}

	/**
	 * Downloads the image and decodes it with BitmapFactory, which yields null for data it cannot
	 * decode. Any exception or error, including a bad URL from getChartUrl, returns null, so the
	 * declared IOException does not escape this body.
	 */
	public static Bitmap getChart(String chartCode, String stockCode, String dropDownCode) throws IOException {
		InputStream in = null;
		HttpURLConnection conn;

		try {
			conn = (HttpURLConnection) new URL(getChartUrl(chartCode, stockCode, dropDownCode)).openConnection();
			conn.setReadTimeout(Constant.READ_TIMEOUT);
			conn.setConnectTimeout(Constant.CONNECT_TIMEOUT);
			conn.connect();
			in = conn.getInputStream();

			try {
				return BitmapFactory.decodeStream(in);
			} catch (Exception e1) {
				return null;
			} finally {
				// The stream is closed whether decoding succeeds or throws.
				in.close();
			}
		} catch (Exception e1) {
			return null;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String getChartUrl(String chartcode, String stockCode) {
		return getChartUrl(chartcode, stockCode, null);
	}

	/**
	 * Builds the image URL for a chart kind. An unknown kind returns "", which fails as a URL in
	 * getChart and makes it return null.
	 */
	private static String getChartUrl(String chartcode, String stockCode, String dropDownCode) {
		String chartUrl = "";

		if (CHART_KLSE_SUMMARY.equals(chartcode)) {
			// The summary chart is always of ^NZ50. The stock number, without the suffix, goes in
			// as the t parameter.
			chartUrl = "http://chart.finance.yahoo.com/z?s=%5ENZ50&t=" + Util.getStockNumberWithoutKL(stockCode)
					+ "&q=1&l=on&z=l";
		} else if (CHART_DAY_CHART.equals(chartcode)) {
			stockCode = Util.getStockNumberWithKL(stockCode);

			// Screens at extra-high density or above get the first size variant, and lower
			// densities get the second.
			if (Util.getScreenDensity(MyApplication.getContext()) >= DisplayMetrics.DENSITY_XHIGH)
				chartUrl = "http://chart.finance.yahoo.com/z?s=" + stockCode + "&t=1d&l=on&z=l&a=v";
			else
				chartUrl = "http://chart.finance.yahoo.com/z?s=" + stockCode + "&t=1d&l=on&z=s&a=v";
		} else if (CHART_HIST.equals(chartcode)) {
			stockCode = Util.getStockNumberWithKL(stockCode);

			String[] arrCode = MyApplication.getContext().getResources().getStringArray(R.array.chart_dropdown_code);

			// dropDownCode is an index into the resource array, and the normalised symbol is
			// appended to that prefix. A null, non-numeric or out-of-range code throws here, and
			// getChart returns null.
			chartUrl = arrCode[Integer.parseInt(dropDownCode)] + stockCode;
		} else if (CHART_FREE.equals(chartcode)) {
			// The free chart uses the given string itself as the URL.
			chartUrl = stockCode;
		}

		return chartUrl;
	}

}
