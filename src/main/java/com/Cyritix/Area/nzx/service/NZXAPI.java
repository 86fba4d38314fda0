/*
 * Wraps the NZX website as a quote-data source. Movers, dividends and announcements are scraped
 * from HTML pages with Jsoup, and ticker suggestions come from a JSON search endpoint. Each public
 * method fetches one remote resource and maps it into domain objects. Most of them store the
 * result in one field of the portfolio from MyApplication.getPortfolio and return that portfolio.
 * getMovers hands the tickers it scrapes to YahooAPIV2 for pricing, and search builds bare quotes
 * from yahooSuggestiveSearch.
 */
package com.Cyritix.Area.nzx.service;

import android.net.Uri;
import android.util.JsonReader;
import android.util.Log;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.domain.Announcement;
import com.Cyritix.Area.nzx.domain.Dividend;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.util.Constant;
import com.Cyritix.Area.nzx.util.Util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NZXAPI {
	private static final String TAG = NZXAPI.class.getName();

	/**
	 * Reads the ticker in the first cell of each data row of the "instruments" table, for up to 31
	 * rows. Because the check comes after the append, i reaches 31 on the 31st symbol and then
	 * breaks. The tickers are sent in one YahooAPIV2 call as "AAA.NZ+BBB.NZ+…", with a trailing
	 * "+". Any failure leaves quotes as the empty list, so callers get an empty movers list rather
	 * than an exception.
	 */
	public static Portfolio getMovers(String exchangeCode) {
		Portfolio portfolio = MyApplication.getPortfolio();
		List<StockQuote> quotes = new ArrayList<StockQuote>();
		final String baseURL = "https://www.nzx.com/markets/NZSX/securities/";
		String url = baseURL + exchangeCode;
		StringBuilder sb = new StringBuilder();
		try {

			Document doc = Jsoup
					.connect(url)
					.userAgent(
							"Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.timeout(10000).maxBodySize(0).get();

			Element content = doc.getElementById("instruments");

			int i = 1;
			Elements rows = content.select("tr");

			for (Element row : rows) {
				Elements columns = row.select("td");
				// Header rows and short rows carry no ticker, so only rows with at least six cells
				// are counted.
				if (columns.size() <= 5)
					continue;

				String stockNumber = columns.get(0).text();
				sb.append(stockNumber + ".NZ+");

				if (i > 30)
					break;
				i++;
			}
			String symbols = sb.toString();
			if (!symbols.isEmpty()) {
				quotes = YahooAPIV2.getYahooData(symbols);
			}

		} catch (Throwable e) {
		}

		portfolio.quotes = quotes;
		return portfolio;
	}

	/**
	 * Returns entries formatted "CODE.NZ|name" for use by search. Objects without a "code" field
	 * are dropped, and a missing name appears as the text "null". An empty query returns an empty
	 * list without any network call. A failed connection or bad JSON is logged, and whatever
	 * entries were parsed before the failure are still returned.
	 */
	public static List<String> yahooSuggestiveSearch(String symbol) {
		final String url = "https://www.nzx.com/ajax_search?query="
				+ Uri.encode(symbol, "UTF-8");

		List<String> result = new ArrayList<String>();
		if (symbol.isEmpty())
			return result;

		HttpURLConnection client;
		try {
			client = (HttpURLConnection) new URL(url).openConnection();
		} catch (Throwable e) {
			e.printStackTrace();
			return result;
		}

		try {
			client.setReadTimeout(Constant.READ_TIMEOUT);
			client.setConnectTimeout(Constant.CONNECT_TIMEOUT);
			client.setRequestMethod("POST");
			InputStream is = new BufferedInputStream(client.getInputStream());
			JsonReader reader = new JsonReader(new InputStreamReader(is,
					"UTF-8"));
			// Lenient mode lets the reader accept JSON that is slightly malformed instead of
			// failing on the first irregularity.
			reader.setLenient(true);

			reader.beginArray();
			while (reader.hasNext()) {
				reader.beginObject();

				String ticker = null;
				String name = null;

				while (reader.hasNext()) {
					String nodename = reader.nextName();

					if ("code".equals(nodename)) {
						ticker = reader.nextString();
					} else if ("name".equals(nodename)) {
						name = reader.nextString();
					} else {
						// Unknown fields must be skipped so the reader stays positioned on the
						// next name inside the object.
						reader.skipValue();
					}
				}
				reader.endObject();
				if (ticker != null) {
					result.add(ticker + ".NZ" + "|" + name);
				}
			}
			reader.endArray();

		} catch (Throwable e) {
			Log.e(TAG, "E:" + e.getMessage(), e);
		} finally {
			client.disconnect();
		}

		return result;
	}

	public static Portfolio search(String symbol) {
		Portfolio portfolio = MyApplication.getPortfolio();
		List<StockQuote> quotes = new ArrayList<StockQuote>();
		for (String quoteStr : yahooSuggestiveSearch(symbol)) {
			// The -1 limit keeps an empty trailing name. For example, "ABC.NZ|" splits into
			// ["ABC.NZ", ""] and still yields a quote.
			String[] quoteFields = quoteStr.split("\\|", -1);
			if (quoteFields.length > 1) {

				StockQuote s = new StockQuote();
				s.stockCode = quoteFields[0];
				s.stockNumber = quoteFields[0];
				s.companyName = quoteFields[1];
				quotes.add(s);
			}
		}

		portfolio.searchResult = quotes;
		return portfolio;
	}

	/**
	 * portfolio.quote must already be non-null, because the result is written into it. Each row
	 * needs at least seven cells. A shorter row throws inside the try block, which stops parsing,
	 * but the dividends added before it are kept.
	 */
	public static Portfolio getDividends(String stock_number) {
		Portfolio portfolio = MyApplication.getPortfolio();
		List<Dividend> dividends = new ArrayList<Dividend>();
		final String baseURL = "https://www.nzx.com/instruments/";
		try {
			String url = baseURL + Util.getStockNumberWithoutKL(stock_number)
					+ "/dividends";

			Document doc = Jsoup
					.connect(url)
					.userAgent(
							"Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.timeout(6000).get();

			Elements tables = doc.getElementsByClass("table-to-list");

			for (Element table : tables) {
				Elements rows = table.select("tbody tr");

				for (Element row : rows) {
					Elements col = row.select("td");
					Dividend dividend = new Dividend();

					dividend.exDate = col.get(1).text();
					dividend.type = col.get(2).text();
					dividend.amount = col.get(3).text();
					dividend.supplement = col.get(4).text();
					dividend.imputation = col.get(5).text();
					dividend.payDate = col.get(6).text();

					dividends.add(dividend);
				}

			}
		} catch (Exception e) {
		}
		portfolio.quote.dividends = dividends;
		return portfolio;
	}

	public static Portfolio getAnnouncements(String stockCode)
			throws IOException {
		List<Announcement> announcements = new ArrayList<Announcement>();
		final String baseURL = "https://www.nzx.com/markets/NZSX/announcements";

		Portfolio portfolio = MyApplication.getPortfolio();
		Integer stockSearch = null;
		String announcementURL = null;

		if (stockCode != null) {
			stockSearch = 1;
		}

		if (stockSearch != null) {
			try {
				announcementURL = baseURL.replace("markets/NZSX/announcements",
						"companies/")
						+ Util.getStockNumberWithoutKL(stockCode)
						+ "/announcements";
			} catch (Throwable e) {
			}
		} else {
			announcementURL = baseURL;
		}

		Document doc = Jsoup.connect(announcementURL).timeout(6000).get();

		Elements tables = doc.getElementsByClass("table-to-list announcements-table");

		for (Element row : tables.first().select("tbody tr")){
				Elements columns = row.select("td");
				// Rows with fewer than three cells cannot fill header, date and type, so they are
				// skipped.
				if(columns.size()>2){
				Announcement announcement = new Announcement();

				Element element = null;

				if (stockSearch != null) {
					announcement.header = columns.get(0).text();
					announcement.documentDate = columns.get(1).text();
					announcement.type = columns.get(2).text();

					element = columns.get(0).select("a").first();

				} else {
					announcement.header = columns.get(0).text();
					announcement.documentDate = columns.get(1).text();
					announcement.type = columns.get(2).text();

					// On the market-wide page the link sits in the second cell, whereas the
					// company page puts it in the first.
					element = columns.get(1).select("a").first();

				}

				if (element != null) {
					// The href is site-relative, so the host is prefixed to make an absolute URL.
					announcement.url = "https://www.nzx.com"
							+ element.attr("href");
				}

				announcements.add(announcement);
			}

		}

		portfolio.quote.announcements = announcements;
		return portfolio;
	}

	/**
	 * Returns the HTML of the first "content" element with links in its first h1 removed. On
	 * failure it returns the exception text instead. When there is no text at all, it returns the
	 * fixed apology.
	 */
	public static String getAnnouncementsContent(String url) {
		String content = null;
		try {

			Document doc = Jsoup
					.connect(url)
					.timeout(30000)
					.userAgent(
							"Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.get();

			Elements tables = doc.getElementsByClass("content");

			Element table = tables.first();

			if (table != null) {
				Elements headings = table.select("h1");

				// If the block has no h1, first() returns null and the resulting exception becomes
				// the returned content.
				headings.first().select("a").remove();

				content = table.toString();
			}
		} catch (Throwable e) {
			content = e.getMessage();
		}

		if (content == null || content.length() == 0) {
			content = "Sorry, content is not available";
		}
		return content;

	}

}
