/*
 * Downloads quote rows for a symbol from a CSV quotes endpoint and turns each response line into a
 * StockQuote. getYahooData reads the response and passes each line to getQuote, which reads the
 * columns by position in the order set by the f= field list. formatVolume rewrites the two volume
 * columns. The list can then be sorted in place by stockCode.
 */
package com.Cyritix.Area.nzx.service;

import android.util.Log;

import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class YahooCSVAPI {

    private static final String TAG = "com.Cyritix.Area.nzx.service.YahooCSVAPI";

    /**
     * Convenience overload that always asks for the list sorted by stockCode.
     */
    public static List<StockQuote> getYahooData(String symbol) {
        return getYahooData(symbol, true);
    }
    /**
     * f=
     * s Symbol
     * a ask
     * b bid
     * c1 Change
     * d1 lastTradeDate
     * t1 lastTradeTime
     * g dayLow
     * h dayHigh
     * j yearLow
     * k yearHigh
     * l1 lastTrade
     * n Name
     * o open
     * p prvClose
     * p2 changeInPercent
     * v volume
     * a2 avgDailyVolume
     * y dividend
     * j1 marketCap
     * e EPS
     * r PE
     */
    public static List<StockQuote> getYahooData(String symbol, boolean sort) {

        HttpURLConnection c = null;
        // Filled as lines arrive, so if reading fails part way the caller still gets the quotes
        // parsed before the error, possibly none.
        List<StockQuote> dataList = new ArrayList<>();

        try {
            // getQuote reads the columns back by position, so adding, removing or reordering an f=
            // letter needs the matching index changes there.
            URL url = new URL("http://download.finance.yahoo.com/d/quotes.csv?s=" + symbol + "&f=sabc1d1t1ghjkl1nopp2va2yj1er&e=.csv");
            c = (HttpURLConnection)url.openConnection();
            c.setUseCaches(false);
            c.setRequestProperty("Connection", "Keep-Alive");
            c.setConnectTimeout(1000);
            BufferedReader in = new BufferedReader(new InputStreamReader(new BufferedInputStream(c.getInputStream())));
            String data;
            StockQuote quote;
            while ((data = in.readLine()) != null) {
                quote = getQuote(data);
                dataList.add(quote);
            }

        } catch (Throwable e) {
            // Every failure, including a row that makes getQuote throw, is only logged, and the
            // list collected so far is still returned.
            Log.e(TAG, "Err downloading. " + e.getMessage());
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }

        if(sort) {
            return sortPortfolio(dataList);
        }
        else {
            return dataList;
        }
    }

    private static StockQuote getQuote(String data) {
        // split on commas that are not inside quotes
        String[] symbolData = data.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)", -1);
        StockQuote quote = new StockQuote();

        // Text columns arrive wrapped in double quotes, which are stripped; numeric columns are
        // stored as received.
        quote.stockNumber = symbolData[0].replace("\"", "");
        // stockCode mirrors the symbol so sortPortfolio can order by it.
        quote.stockCode = quote.stockNumber;
        quote.ask = symbolData[1];

        quote.bid = symbolData[2];
        quote.change = symbolData[3];
        quote.lastTradeDate = symbolData[4].replace("\"", "");
        quote.lastTradeTime = symbolData[5].replace("\"", "");
        quote.dayLow = symbolData[6];
        quote.dayHigh = symbolData[7];
        quote.yearLow = symbolData[8];
        quote.yearHigh = symbolData[9];

        quote.last = symbolData[10];
        quote.companyName = symbolData[11].replace("\"", "");
        quote.open = symbolData[12];
        quote.prvClose = symbolData[13];;
        quote.percentChange = symbolData[14].replace("\"", "");
        quote.volume = formatVolume(symbolData[15]);
        quote.avgVolume = formatVolume(symbolData[16]);

        quote.dividend = symbolData[17];
        quote.marketValue = symbolData[18];
        quote.EPS = symbolData[19];
        quote.PE = symbolData[20];

        return quote;
    }

    private static List<StockQuote> sortPortfolio(List<StockQuote> items) {
        // Sorts the given list itself and returns that same list, using plain String order of
        // stockCode.
        Collections.sort(items, new Comparator<StockQuote>() {

            @Override
            public int compare(StockQuote firstQuote, StockQuote secondQuote) {
                //ascending order
                return firstQuote.stockCode.compareTo(secondQuote.stockCode);
            }
        });

        return items;
    }

    /**
     * Values that are null, empty or not a whole number come back unchanged because the parse
     * exception is swallowed.
     */
    private static String formatVolume(String volume) {
        if(volume != null && !volume.isEmpty()) {
            try {
                Long v = Long.parseLong(volume);
                // Integer division by 100 happens before formatting, so "123456" becomes 1234 and
                // the remainder is dropped.
                volume = Util.volumeFormatter.format(v/100);
            } catch(Exception e) {}
        }
        return volume;
    }
}
