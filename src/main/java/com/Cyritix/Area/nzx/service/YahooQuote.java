/*
 * Fetches stock quotes as JSON over HTTP and maps them into StockQuote objects. getYahooData
 * returns the list for a set of symbols, while getSingleQuote stores the list in the shared
 * application portfolio. Both build a query address and call getData(String), which streams the
 * response with JsonReader and accepts either a top-level quoteSummary object or a top-level
 * quoteResponse object. Every quote object passes through getQuoteData, which maps known field
 * names onto StockQuote fields and skips the rest so the reader stays in step. getData(String)
 * logs and rethrows errors; getYahooData then returns an empty list and getSingleQuote keeps the
 * old quotes.
 */
package com.Cyritix.Area.nzx.service;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.Cyritix.Area.nzx.MyApplication;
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
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads stock quotes from the Yahoo Finance quote API.
 */
public class YahooQuote {
    private static final String TAG = YahooQuote.class.getName();
    /**
     * Used only when regularMarketTime arrives as epoch seconds; formats with the default locale
     * and time zone, giving a two-digit day, short month name and four-digit year.
     */
    private static final SimpleDateFormat dateFmt = new SimpleDateFormat("dd MMM yyyy");
    private static final SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm:ss");

    /**
     * Fetches the quotes for the given symbols and returns them as a list.
     */
    public static List<StockQuote> getYahooData(String symbolList) {
        List<StockQuote> modelList = new ArrayList<>();

        // The symbols are sent comma separated
        symbolList = symbolList.replace("+",",");

        try {
            // The fields parameter lists the values requested; getQuoteData only keeps those it
            // recognises, so adding a field here also needs a branch there.
            String url = "https://query2.finance.yahoo.com/v7/finance/quote?formatted=true"+
                    "&crumb=YOUR_CRUMB&lang=en-NZ&region=NZ&symbols="+ URLEncoder.encode(symbolList, "UTF-8")+"&fields=symbol%2ClongName%2CregularMarketPrice%2CregularMarketTime%2CregularMarketChange%2CregularMarketChangePercent%2CregularMarketVolume%2CaverageDailyVolume3Month%2Cshares%2CregularMarketDayRange%2CregularMarketDayLow%2CregularMarketDayHigh%2CfiftyTwoWeekRange%2CfiftyTwoWeekLow%2CfiftyTwoWeekHigh%2Csparkline%2CmarketCap%2CmessageBoardId%2CshortName%2CunderlyingSymbol%2CunderlyingExchangeSymbol%2CheadSymbolAsString%2Cuuid&corsDomain=nz.finance.yahoo.com" ;
            // A failure in getData ends here, so this gives an empty list.
            modelList = getData(url);
        } catch ( Throwable tr ) {
        }

        // If getData threw, modelList is still the empty list created above.
        return modelList;
    }

    /**
     * Fetches the quotes for the given symbols and stores them in the application portfolio.
     */
    public static Portfolio getSingleQuote(String symbolList) {
        Portfolio portfolio = MyApplication.getPortfolio();
        List<StockQuote> modelList = new ArrayList<>();

        // Unlike getYahooData, symbolList is not URL encoded or converted from "+" separators
        // here, so callers must pass it ready for the query string.
        String url = "https://query1.finance.yahoo.com/v7/finance/quote?formatted=true&lang=en-NZ&region=NZ&symbols="+ symbolList+"&fields=messageBoardId%2ClongName%2CshortName%2CmarketCap%2CunderlyingSymbol%2CunderlyingExchangeSymbol%2CheadSymbolAsString%2CregularMarketPrice%2CregularMarketChange%2CregularMarketChangePercent%2CregularMarketVolume%2Cuuid&corsDomain=nz.finance.yahoo.com";
        try {
            modelList = getData(url);
        } catch ( Throwable tr ) {
            // A failed read leaves the portfolio's quotes as they were.
            return portfolio;
        }

        // Replace the portfolio quotes
        portfolio.quotes = modelList;
        // The returned portfolio is the shared instance, now holding the new quotes or, after a
        // failure, the previous ones.
        return portfolio;
    }


    /**
     * Reads either response shape into quotes. Any error is logged and thrown on.
     */
    private static List<StockQuote> getData(String url) throws IOException {
        List<StockQuote> modelList = new ArrayList<>();
        try {
            JsonReader jsonReader;
            Log.d(TAG, "url="+url);
            URL http = new URL(url);
            HttpURLConnection con = (HttpURLConnection) http.openConnection();
            con.setReadTimeout(Constant.READ_TIMEOUT);
            con.setConnectTimeout(Constant.CONNECT_TIMEOUT);
            InputStream is = new BufferedInputStream(con.getInputStream());
            // The response body is decoded as UTF-8 whatever the server declares.
            jsonReader = new JsonReader(new InputStreamReader(is, "UTF-8"));
            // Lenient mode lets the reader accept JSON that strict parsing would reject, such as
            // unquoted names or single-quoted strings.
            jsonReader.setLenient(true);

            String name = "";
            // The response must be a JSON object at the top level; anything else throws here and
            // reaches the catch below.
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                // Only the two known wrappers are read; any other top-level key is skipped by the
                // default branch.
                switch (name=jsonReader.nextName()) {
                    // Single quote
                    case "quoteSummary":
                        jsonReader.beginObject();
                        while (jsonReader.hasNext()) {
                            name = jsonReader.nextName();
                            if ("result".equals(name)) {
                                // A null result, as sent when a lookup fails, is skipped rather
                                // than read as an array.
                                if (jsonReader.peek() != JsonToken.NULL) {
                                    jsonReader.beginArray();
                                    while (jsonReader.hasNext()) {
                                        if (jsonReader.peek() != JsonToken.NULL) {
                                            StockQuote model = new StockQuote();
                                            jsonReader.beginObject();
                                            while (jsonReader.hasNext()) {
                                                name = jsonReader.nextName();
                                                if ("summaryDetail".equals(name)) {
                                                    // summaryDetail and price fill the same model, so
                                                    // their fields merge into one quote; when both map
                                                    // to the same field, for example open from
                                                    // summaryDetail and regularMarketOpen from price,
                                                    // the section that comes later in the object wins.
                                                    model = getQuoteData(jsonReader, model);
                                                }
                                                else if ("price".equals(name)) {
                                                    model = getQuoteData(jsonReader, model);
                                                }
                                                else {
                                                    jsonReader.skipValue();
                                                }
                                            }
                                            jsonReader.endObject();
                                            // One quote is added per non-null result element, even
                                            // if neither section was present and the quote keeps
                                            // its defaults.
                                            modelList.add(model);
                                        }
                                        else {
                                            jsonReader.skipValue();
                                        }
                                    }
                                    jsonReader.endArray();
                                }
                                else {
                                    jsonReader.skipValue();
                                }
                            }
                            else {
                                jsonReader.skipValue();
                            }
                        }
                        jsonReader.endObject();
                        break;

                    // Multiple quotes in a list
                    case "quoteResponse":
                        jsonReader.beginObject();
                        while (jsonReader.hasNext()) {
                            // nextName is consumed in the test, so the else branch skips exactly
                            // the value of the non-result key.
                            if ("result".equals(jsonReader.nextName())) {
                                jsonReader.beginArray();
                                while (jsonReader.hasNext()) {
                                    if (jsonReader.peek() != JsonToken.NULL) {
                                        // Here each result element is a flat quote object, so it
                                        // is read straight into a fresh StockQuote.
                                        modelList.add(getQuoteData(jsonReader, new StockQuote()));
                                    }
                                    else {
                                        jsonReader.skipValue();
                                    }
                                }
                                jsonReader.endArray();
                            }
                            else {
                                jsonReader.skipValue();
                            }
                        }
                        jsonReader.endObject();
                        break;
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();

        } catch (Throwable e) {
            Log.e(TAG, "Err retriving data:" + e.getMessage(), e);
            // Rethrowing lets each caller choose its own fallback rather than receive a partly
            // filled list.
            throw e;
        }
        return modelList;
    }

    /**
     * Reads one quote object into model and returns the same instance, so several sections can add
     * to one quote; fields not present keep whatever model already held.
     */
    private static StockQuote getQuoteData(JsonReader jsonReader, StockQuote model) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            if ("symbol".equals(name)) {
                // The symbol is stored both as stockNumber and stockCode.
                model.stockNumber = getData(jsonReader);
                model.stockCode = model.stockNumber;
            }
            else if ("shortName".equals(name)) {
                // The reader overload of getData accepts either a plain string or a {fmt} object,
                // so shortName works with both response styles.
                model.companyName = getData(jsonReader);
            }
            // bid
            else if ("bid".equals(name)) {
                // getFormatedData expects an object holding fmt or null; a bare number here makes
                // beginObject throw, ending the whole read.
                model.bid = getFormatedData(jsonReader);
            }
            // ask
            else if ("ask".equals(name)) {
                model.ask = getFormatedData(jsonReader);
            }
            // regularMarketPrice,last
            else if ("regularMarketPrice".equals(name)) {
                model.last = getFormatedData(jsonReader);
            }
            // regularMarketChange,change
            else if ("regularMarketChange".equals(name)) {
                model.change = getFormatedData(jsonReader);
            }
            // regularMarketChangePercent,percentChange
            else if ("regularMarketChangePercent".equals(name)) {
                model.percentChange = getFormatedData(jsonReader);
            }
            // volume
            else if ("volume".equals(name)) {
                model.volume = getFormatedData(jsonReader);
            }
            else if ("regularMarketVolume".equals(name)) {
                // volume and regularMarketVolume both write model.volume; whichever comes later in
                // the object wins, and the same holds for the dayHigh, dayLow, prvClose and open
                // pairs below.
                model.volume = getFormatedData(jsonReader);
            }
            // avgVolume
            else if ("averageVolume".equals(name)) {
                model.avgVolume = getFormatedData(jsonReader);
            }
            // high
            else if ("dayHigh".equals(name)) {
                model.dayHigh = getFormatedData(jsonReader);
            }
            else if ("regularMarketDayHigh".equals(name)) {
                model.dayHigh = getFormatedData(jsonReader);
            }
            // low
            else if ("dayLow".equals(name)) {
                model.dayLow = getFormatedData(jsonReader);
            }
            else if ("regularMarketDayLow".equals(name)) {
                model.dayLow = getFormatedData(jsonReader);
            }
            // 52 week low and high
            else if ("fiftyTwoWeekLow".equals(name)) {
                model.yearLow = getFormatedData(jsonReader);
            }
            else if ("fiftyTwoWeekHigh".equals(name)) {
                model.yearHigh = getFormatedData(jsonReader);
            }
            // prvClose,previousClose
            else if ("previousClose".equals(name)) {
                model.prvClose = getFormatedData(jsonReader);
            }
            // prvClose,previousClose
            else if ("regularMarketPreviousClose".equals(name)) {
                model.prvClose = getFormatedData(jsonReader);
            }
            // open
            else if ("open".equals(name)) {
                model.open = getFormatedData(jsonReader);
            }
            // open
            else if ("regularMarketOpen".equals(name)) {
                model.open = getFormatedData(jsonReader);
            }
            // marketCap
            else if ("marketCap".equals(name)) {
                model.marketValue = getFormatedData(jsonReader);
            }
            // trailingAnnualDividendRate (dividend)
            else if ("trailingAnnualDividendRate".equals(name)) {
                model.dividend = getFormatedData(jsonReader);
            }
            // regularMarketTime (last trade date and time)
            else if ("regularMarketTime".equals(name)) {
                // getData yields the fmt text when the value is an object and "" when it is null.
                String theDate = getData(jsonReader);

                // Either epoch seconds or an already formatted time
                if (Util.isNumeric(theDate)) {
                    // Appending "000" turns seconds into milliseconds without arithmetic, for
                    // example "1234567890" becomes 1234567890000.
                    Date date = new Date(new Long(theDate + "000").longValue());
                    model.lastTradeDate = dateFmt.format(date);
                    model.lastTradeTime = timeFmt.format(date);
                }
                else {
                    // A non-numeric value, such as the formatted time text, is kept as the trade
                    // time and lastTradeDate is left unchanged.
                    model.lastTradeTime = theDate;
                }
            }
            // ignore all the rest
            else {
                // skipValue also skips nested objects and arrays whole, which keeps the reader
                // aligned on the next name.
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return model;
    }

    // Read the formated data for the given field
    private static String getFormatedData(JsonReader jsonReader) throws IOException {
        // "-" is returned both for a null value and for an object without a fmt key; for example
        // {"raw":1.5,"fmt":"1.50"} gives "1.50".
        String value = "-";

        // Not null: expect an object
        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject();

            // look for fmt and return the value
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if ("fmt".equals(name)) {
                    value = getData(jsonReader);
                }

                // ignore all except fmt
                else {
                    jsonReader.skipValue();
                }
            }

            jsonReader.endObject();
        }

        // skip this
        else {
            // The null token still has to be consumed so the caller's next nextName reads the
            // following field.
            jsonReader.skipValue();
        }

        return value;
    }


    // Read the single data for the give field
    private static String getData(JsonReader jsonReader)  throws IOException {
        // A null gives "", unlike getFormatedData which gives "-", so fields read here show blank
        // rather than a dash.
        if ( jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return "";
        }
        else if ( jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
            // Objects are handed to getFormatedData, which returns their fmt text.
            return getFormatedData(jsonReader);
        }
        else {
            // nextString also returns numbers as their text, so a numeric regularMarketTime
            // reaches isNumeric as digits.
            return jsonReader.nextString();
        }
    }
}
