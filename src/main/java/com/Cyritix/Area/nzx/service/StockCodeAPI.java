/*
 * Offers lookups over two static maps keyed by stock number, filled once in the class's static
 * initializer. Each bursaCodes value must have the form "code|name", because every accessor splits
 * on "|" and reads index 0 or 1. Listing methods follow HashMap iteration order, so they are
 * unsorted, and reverse lookups scan every entry.
 */
package com.Cyritix.Area.nzx.service;

import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class StockCodeAPI {
	private static final String TAG = StockCodeAPI.class.getName();
	/**
	 * Maps stock number to "code|name". A value without "|" would make the name lookups throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final Map<String, String> bursaCodes = new HashMap<String, String>();
	private static final Map<String, String> reutersCodes = new HashMap<String, String>();

	static {
		initializBursaData();
		initializeReutersData();
	}

	public static String[] getAllStockCodes() {
		List<String> codes = new ArrayList<String>();
		String code = null;
		Set<Entry<String, String>> entries = bursaCodes.entrySet();
		for (Entry<String, String> entry : entries) {
			code = entry.getValue().split("\\|")[0];
			codes.add(code);

		}
		return codes.toArray(new String[codes.size()]);
	}

	public static String[] getAllStockCodesPlusNumbers() {
		List<String> codes = new ArrayList<String>();

		Set<Entry<String, String>> entries = bursaCodes.entrySet();
		for (Entry<String, String> entry : entries) {
			String code = entry.getValue().split("\\|")[0] + " - " + entry.getKey();
			codes.add(code);

		}
		return codes.toArray(new String[codes.size()]);
	}

	public static String[] getAllCompanyNames() {
		List<String> names = new ArrayList<String>();
		String name = null;
		Set<Entry<String, String>> entries = bursaCodes.entrySet();
		for (Entry<String, String> entry : entries) {
			name = entry.getValue().split("\\|")[1];
			names.add(name);

		}
		return names.toArray(new String[names.size()]);
	}

	public static String getCompanyName(String stockNumber) {
		String value = bursaCodes.get(stockNumber);

		// An unknown number yields "" rather than null, unlike getReuterStockCode.
		return (value != null) ? value.split("\\|")[1] : "";
	}

	public static String getStockCode(String stockNumber) {
		String value = bursaCodes.get(stockNumber);

		return (value != null) ? value.split("\\|")[0] : "";
	}

	public static String getReuterStockCode(String stockNumber) {
		String value = reutersCodes.get(Util.getStockNumberWithoutKL(stockNumber));

		// The stock number is normalised through Util before the lookup, and a missing entry
		// returns null.
		return (value != null) ? value + ".KL" : null;
	}

	public static String getCNBCStockCode(String stockNumber) {
		String value = reutersCodes.get(Util.getStockNumberWithoutKL(stockNumber));

		return (value != null) ? value + ".KL" : null;
	}

	public static boolean isValidStockQuote(String code) {

		return (getStockNumber(code) != null);
	}

	public static boolean isValidStockNumber(String code) {

		return (bursaCodes.get(code) != null);
	}

	/**
	 * Matching is case-insensitive, so "abc" finds the entry "ABC|…". The first matching entry in
	 * iteration order wins, and null means no match.
	 */
	public static String getStockNumber(String code) {
		Set<Entry<String, String>> entries = bursaCodes.entrySet();
		for (Entry<String, String> entry : entries) {
			if (entry.getValue().split("\\|")[0].equalsIgnoreCase(code)) {
				return entry.getKey();
			}
		}
		return null;
	}

	public static Portfolio search(String query) {
		Portfolio portfolio = new Portfolio();
		List<StockQuote> stocks = new ArrayList<StockQuote>();

		// search through stock code table
		Set<Entry<String, String>> entries = bursaCodes.entrySet();
		for (Entry<String, String> entry : entries) {
			String key = entry.getKey();
			String value = entry.getValue();

			// The match is a case-sensitive substring test on the number or on the whole
			// "code|name" value. For example, the query "Alp" matches "ABC|Alpha", but "alp" does
			// not.
			if (!key.contains(query) && !value.contains(query)) {
				continue;
			}

			String data[] = value.split("\\|");
			String code = data[0];
			String name = data[1];

			StockQuote s = new StockQuote();
			s.stockNumber = key;
			s.stockCode = code;
			s.companyName = name;
			stocks.add(s);
		}

		portfolio.searchResult = stocks;
		return portfolio;
	}

	private static void initializBursaData() {

	}

	
	private static void initializeReutersData() {
		
		
	}

}
