/*
 * Removes a leading "Use " from the query, then delegates the search to YahooAPI.
 */
package com.Cyritix.Area.nzx.service;

import com.Cyritix.Area.nzx.domain.Portfolio;

public class SearchAPI {
	public static Portfolio search(String symbol) {
		if (symbol.startsWith("Use ")) {
			symbol = symbol.substring(4);
		}
		Portfolio portfolio = YahooAPI.search(symbol);

		return portfolio;
	}
}
