/*
 * Gathers what a screen shows for one watchlist: holdings, quotes, indices, currencies, search
 * results, transaction history and running totals. Lists and quotes start as empty objects rather
 * than null, so callers can add to them directly. asx, chart, currentHolding and lastUpdated start
 * null.
 */
package com.Cyritix.Area.nzx.domain;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Portfolio {

    public int _id;
    public String name; // watchlist name
    public List<Holding> holdings = new ArrayList<Holding>();
    public List<StockQuote> quotes = new ArrayList<StockQuote>();
    public StockQuote quote = new StockQuote();
    public List<StockQuote> indices = new ArrayList<StockQuote>();
    public List<StockQuote> currencies = new ArrayList<StockQuote>();

    public Market asx;
    public Bitmap chart;
    public Holding currentHolding;

    public List<StockQuote> searchResult = new ArrayList<StockQuote>();
    public List<String> generalData = new ArrayList<String>();
    public List<StockQuote> keyData = new ArrayList<StockQuote>();
    public List<TrxHistory> trxHistories = new ArrayList<TrxHistory>();

    // portfolio value
    public double totalTodayGainLoss = 0.0;
    public double totalTodayGainLossPercent = 0.0;
    public double totalMarketValue = 0.0;
    public double totalInvestmentValue = 0.0;
    public double totalUnrealizedGainLoss = 0.0;
    public double totalUnrealizedGainLossPercent = 0.0;
    public double totalRealizedGainLoss = 0.0;
    public double totalDividendReceived = 0.0;
    // end of portfolio value

    public String lastUpdated;
    public StockQuote realtimeQuote = new StockQuote();

}
