/*
 * Carries what is known about one stock: quote fields, profile, announcements, chart series,
 * dividends, headlines, officers, recent prices, financial data and holding figures. Prices and
 * other numbers are kept as strings. List and map fields start empty, while background and error
 * start null.
 */
package com.Cyritix.Area.nzx.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockQuote {

    public String stockCode;
    public String stockNumber;
    public String companyName;

    public String change;
    public String open;

    public String prvClose;
    public String close;
    public String adjClose;
    public String percentChange;
    public String value;
    public String volume;
    public String avgVolume;
    public String bid;
    public String bidVolume;
    public String ask;
    public String askVolume;
    public String lastTradeDate;
    public String lastTradeTime;
    public String yearLow;
    public String yearHigh;

    public String PE;
    public String EPS;
    public String last;
    public String dayHigh;
    public String dayLow;
    public String dividend;
    public String exDividendDate;
    public String address = "";
    public String date;

    public String homepage = "";
    public List<Announcement> announcements = new ArrayList<Announcement>();
    public String background = null;

    public List<Date> chartDate = new ArrayList<Date>();
    public List<Float> chartPrice = new ArrayList<Float>();
    public List<Float> chartVolume = new ArrayList<Float>();

    public List<Dividend> dividends = new ArrayList<Dividend>();
    public String dayRange;
    public String error = null;
    public List<News> headlines = new ArrayList<News>();
    public List<Officer> officers = new ArrayList<Officer>();

    public List<StockQuote> recentPrices = new ArrayList<StockQuote>();
    /**
     * Maps a name to the FinancialData rows grouped under it.
     */
    public Map<String, List<FinancialData>> financialStatistic = new HashMap<String, List<FinancialData>>();

    public String chartURL;

    public String marketValue;
    public String market;
    public String status;

    public String cost;
    public String holding;
    public String profitLoss;
    public String profitLossPercentage;
    public String remark;

    public String dayProfitLossPercentage;
    public String dayProfitLoss;

    public String country;
    public String sector;

    public String movement;
    public String priceRange;
    public String SIP;

	public List<FinancialData> statementData = new ArrayList<FinancialData>();

    @Override
    public String toString()
    {
    	// Joins eight fields with colons, and a null field prints as the text null. For example,
    	// with only stockCode set to ABC the result is null:ABC:null:null:null:null:null:null.
    	return stockNumber+":"+stockCode+":"+open+":"+prvClose+":"+last+":"+change+":"+percentChange+":"+volume;
    }

}
