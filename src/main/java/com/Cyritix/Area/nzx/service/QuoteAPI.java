/*
 * Routes quote requests to either YahooAPI or GoogleFinanceAPI with the same method signatures,
 * choosing per call through getQuotesFromYahoo. Since that method always returns true, every call
 * currently goes to YahooAPI.
 */
package com.Cyritix.Area.nzx.service;

import android.preference.PreferenceManager;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.domain.Holding;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;

import java.util.List;

public class QuoteAPI {
	private static final String TAG = QuoteAPI.class.getName();

	public static Portfolio getQuotes(String stocks) {
		Portfolio portfolio = null;
		if (getQuotesFromYahoo()) {
			portfolio = YahooAPI.getQuotes(stocks);
		} else {
			portfolio = GoogleFinanceAPI.getQuotes(stocks);
		}

		return portfolio;
	}

	public static Portfolio getSingleQuote(String stock) {
		Portfolio portfolio = null;
		if (getQuotesFromYahoo()) {
			portfolio = YahooAPI.getSingleQuote(stock);
		} else {
			portfolio = GoogleFinanceAPI.getSingleQuote(stock);
		}

		return portfolio;
	}

	public static List<StockQuote> getHoldingQuotes(List<Holding> holdings) {
		List<StockQuote> quotes = null;
		if (getQuotesFromYahoo()) {
			quotes = YahooAPI.getHoldingQuotes(holdings);
		} else {
			quotes = GoogleFinanceAPI.getHoldingQuotes(holdings);
		}

		return quotes;
	}

	/**
	 * The preferences are fetched but not read, so the result is the hard-coded true.
	 */
	private static boolean getQuotesFromYahoo() {
		boolean getQuotesFromYahoo = true;

		PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());

		return getQuotesFromYahoo;
	}
}
