/*
 * Fetches stock data from Yahoo Finance JSON endpoints over HTTPS and turns it into the app's
 * domain objects. Quotes become StockQuote lists, and key statistics and financial statements
 * become FinancialData display rows stored on the Portfolio from MyApplication.getPortfolio().
 * Each public method builds a URL, opens an HttpURLConnection with the Constant timeouts and a
 * browser User-Agent, and walks the response with a lenient streaming JsonReader, reading known
 * keys and calling skipValue on the rest. Small private readers decode single values, including
 * objects with "raw" and "fmt" keys. Errors are caught and logged rather than thrown, so callers
 * receive empty, partial or unchanged results.
 */
package com.Cyritix.Area.nzx.service;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.domain.BalanceSheetStatement;
import com.Cyritix.Area.nzx.domain.CashFlowStatement;
import com.Cyritix.Area.nzx.domain.FinStat;
import com.Cyritix.Area.nzx.domain.FinancialData;
import com.Cyritix.Area.nzx.domain.IncomeStatement;
import com.Cyritix.Area.nzx.domain.Officer;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.util.Constant;
import com.Cyritix.Area.nzx.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * All members are static, so no instance is needed; the only shared state is the date formatter
 * sdf, which every quote parse uses when it meets a regularMarketTime key.
 */
public class YahooAPIV2 {

    /**
     * Log tag used by the Log.e and Log.d calls in the catch blocks below.
     */
    private static final String TAG="com.Cyritix.Area.nzx.service.YahooAPIV2";
    /**
     * Turns StockQuote.lastTradeDate into day, abbreviated month, four-digit year and 24-hour
     * time. No Locale is passed, so the month abbreviation follows the device's default format
     * locale.
     */
    private static SimpleDateFormat sdf= new SimpleDateFormat("dd MMM yyyy HH:mm");
    static {
        // The zone is fixed to New Zealand time, so a trade time is shown the same way whatever
        // zone the device itself is set to.
        sdf.setTimeZone(TimeZone.getTimeZone("Pacific/Auckland"));
    }

    /**
     * Fetches current quotes for one or more symbols in one request through the v7 quote endpoint.
     * stockCode may join several symbols with "+", which is the form getMovers passes in. Returns
     * one StockQuote per quote object in the response, in response order. Returns an empty list if
     * the symbols cannot be encoded or nothing could be read.
     */
    public static List<StockQuote> getYahooData(String stockCode) {
        List<StockQuote> data = new ArrayList<>();
        //    plus signs are replaced with commas
        String stocks = stockCode.replace("+", ",");
        try {
            // The comma is escaped along with the rest, so "ABC.NZ+XYZ.NZ" becomes "ABC.NZ,XYZ.NZ"
            // and then "ABC.NZ%2CXYZ.NZ" in the query string. Any space in the input would be
            // encoded as "+".
            String allStocks = URLEncoder.encode(stocks, "UTF-8");
            // The fields parameter limits the response to the quote fields named there, and the
            // body has a top-level "quoteResponse" object, which getData(String) parses through
            // its first branch.
            String url = "https://query2.finance.yahoo.com/v7/finance/quote" +
                    "?formatted=true&lang=en-NZ&region=NZ&symbols=" +
                    allStocks +
                    "&fields=symbol%2ClongName%2CregularMarketPrice%2CregularMarketTime%2CregularMarketChange%2CregularMarketChangePercent%2CregularMarketVolume%2CshortName&corsDomain=nz.finance.yahoo.com";
            // getData catches its own failures and returns what it has, so the catch below only
            // guards the encoding step above.
            data = getData(url);
        } catch (Throwable ex) {
        }
        // Either the list from getData or the empty list made at the start; never null.
        return data;
    }

    /**
     * get details of a single stock
    eg:
     * https://query1.finance.yahoo.com/v10/finance/quoteSummary/ANZ.NZ?formatted=true&lang=en-NZ&region=NZ&modules=price%2CsummaryDetail&corsDomain=nz.finance.yahoo.com
     */
    public static List<StockQuote> getQuoteDetail(String stockCode){
        // Stays empty if the request or parse fails, because getData returns a new list and the
        // catch below leaves this one in place.
        List<StockQuote> listQuote=new ArrayList<>();
        try {
            // stockCode goes into the URL path without encoding, so it must already be a valid
            // path segment. The price and summaryDetail modules come back under "quoteSummary" and
            // are merged by getData into one StockQuote per result entry.
            String url = "https://query1.finance.yahoo.com/v10/finance/quoteSummary/" +
                    stockCode +
                    "?formatted=true&lang=en-NZ&region=NZ&modules=price%2CsummaryDetail&corsDomain=nz.finance.yahoo.com";
            // For a single symbol the list normally holds one quote, taken from the first
            // quoteSummary result.
            listQuote=getData(url);
        }catch (Throwable ex){
        }
        return listQuote;
    }


    /**
     * Shared HTTP and parse step for the two quote endpoints. It accepts either top-level shape:
     * "quoteResponse" from the v7 quote endpoint, where each result element is one flat quote
     * object, or "quoteSummary" from the v10 endpoint, where each result element holds module
     * objects that are merged. Every other top-level key is skipped. Returns the quotes read
     * before any failure, so a broken response can still yield a partial list.
     */
    private static List<StockQuote> getData(String urlString){
        List<StockQuote> data=new ArrayList<>();
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Read and connect timeouts both come from Constant; a timeout surfaces as an
            // exception that the catch at the end turns into a log line.
            urlConnection.setReadTimeout(Constant.READ_TIMEOUT);
            urlConnection.setConnectTimeout(Constant.CONNECT_TIMEOUT);
            // Sends a desktop browser User-Agent string with the request, so the server sees the
            // request as coming from a browser.
            urlConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36");
            // HttpURLConnection.getInputStream throws for HTTP error statuses of 400 and above,
            // which ends the method with an empty list through the catch below.
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            // The body is decoded as UTF-8 and read token by token, so only the fields asked for
            // are turned into objects.
            JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
            // Lenient mode lets the reader accept input that strict JSON would reject, such as
            // unquoted names or single quotes.
            reader.setLenient(true);
            // The body must start with an object; anything else throws here and the method returns
            // the empty list.
            reader.beginObject();
            while (reader.hasNext()){
                String name = reader.nextName();
                // v7 shape: quoteResponse holds a "result" array of quote objects, and its other
                // keys, such as an error entry, are skipped.
                if ("quoteResponse".equals(name)){
                    reader.beginObject();
                    while (reader.hasNext()){
                        name=reader.nextName();
                        if ("result".equals(name)){
                            // Each array element is read by getQuoteData, which consumes the whole
                            // object, so the loop is back at the next element or the array end.
                            reader.beginArray();
                            while (reader.hasNext()) {
                                if (reader.peek() != JsonToken.NULL) {
                                    try {
                                        // A fresh StockQuote per element keeps values from one
                                        // symbol out of the next.
                                        data.add(getQuoteData(reader, new StockQuote()));
                                    } catch (Throwable ex) {
                                        // The rest of that quote is skipped, so the next one is read from its start.
                                        while (reader.peek() != JsonToken.END_OBJECT)
                                            reader.skipValue();
                                        reader.endObject();
                                    }
                                }
                            }
                            // The array and the quoteResponse object must be closed in this order
                            // so the outer loop sees the next top-level key.
                            reader.endArray();
                        }else
                            reader.skipValue();
                    }
                    reader.endObject();
                }else if ("quoteSummary".equals(name)){
                    reader.beginObject();
                    while (reader.hasNext()){
                        name=reader.nextName();
                        if ("result".equals(name)){
                            reader.beginArray();
                            while (reader.hasNext()){
                                if (reader.peek() != JsonToken.NULL){
                                    // One StockQuote per result entry collects the fields of every
                                    // module in that entry.
                                    StockQuote stockQuote = new StockQuote();
                                    reader.beginObject();
                                    while (reader.hasNext()){
                                        name=reader.nextName();
                                        // Both modules are read by the same getQuoteData into the
                                        // same object, so a key present in both ends with the
                                        // value from whichever module comes later in the response.
                                        if ("price".equals(name))
                                            stockQuote=getQuoteData(reader,stockQuote);
                                        else if("summaryDetail".equals(name))
                                            stockQuote=getQuoteData(reader,stockQuote);
                                        else
                                            reader.skipValue();
                                    }
                                    // Closes the result entry; the quote is added even when
                                    // neither module was present, in which case it holds only
                                    // StockQuote's starting values.
                                    reader.endObject();
                                    data.add(stockQuote);
                                }
                            }
                            reader.endArray();
                        } else
                            reader.skipValue();
                    }
                    reader.endObject();
                }else
                    reader.skipValue();
            }
            // Closes the top-level object; the stream is not read past this point.
            reader.endObject();
        }catch (Throwable e){
            // Any failure, including network errors and unexpected JSON, is logged with its stack
            // trace, and the quotes already added to data are still returned.
            Log.e(TAG,"Err retriving data:"+e.getMessage(),e);
        }

        return data;
    }

    /**
     * Reads one quote object from the reader, which must sit on its opening brace, and writes
     * known keys into the quote passed in, which is also returned. Unknown keys are skipped.
     * Price-like values (last, change, day and year high/low, previous close, open) use the "raw"
     * number passed through Util.round3decimal. Display values (bid, ask, volume, market cap, P/E)
     * keep Yahoo's "fmt" text. Because nothing is reset, calling it twice on one quote merges both
     * objects.
     */
    private static StockQuote getQuoteData(JsonReader jreader,StockQuote quote) throws IOException {
        jreader.beginObject();
        while (jreader.hasNext()){
            String name=jreader.nextName();
            if ("symbol".equals(name)) {
                //                             stock code
                // The symbol is stored as both stockCode and stockNumber.
                quote.stockCode=getData(jreader);
                quote.stockNumber=quote.stockCode;
            }else if ("shortName".equals(name)){
                quote.companyName=getData(jreader);
            }else if ("bid".equals(name)){
                // bid and ask keep the formatted text, so their number format is whatever the
                // server sent in "fmt", or "-" if absent.
                quote.bid=getFormatedData(jreader);
            } else if ("ask".equals(name)){
                quote.ask=getFormatedData(jreader);
            }else if ("regularMarketPrice".equals(name)){
                // The raw value is read as a string, for example "4.125", and only then handed to
                // Util.round3decimal.
                quote.last= Util.round3decimal(getRawData(jreader));
            }else if ("regularMarketChange".equals(name)){
                quote.change=Util.round3decimal(getRawData(jreader));
            }else if ("regularMarketChangePercent".equals(name)){
                // The formatted percent has its thousands separators removed, for example
                // "1,234.5" becomes "1234.5".
                quote.percentChange=getFormatedData(jreader);
                quote.percentChange=removeFormattedNumber(quote.percentChange);
            }else if ("regularMarketVolume".equals(name)){
                // Volume and average volume stay as the server's formatted text rather than being
                // converted to numbers.
                quote.volume=getFormatedData(jreader);
            }else if ("averageVolume".equals(name)){
                quote.avgVolume=getFormatedData(jreader);
            }else if ("regularMarketDayHigh".equals(name)){
                quote.dayHigh=Util.round3decimal(getRawData(jreader));
            }else if ("regularMarketDayLow".equals(name)){
                quote.dayLow=Util.round3decimal(getRawData(jreader));
            }else if ("fiftyTwoWeekLow".equals(name)){
                quote.yearLow=Util.round3decimal(getRawData(jreader));
            }else if ("fiftyTwoWeekHigh".equals(name)){
                quote.yearHigh=Util.round3decimal(getRawData(jreader));
            }else if ("regularMarketPreviousClose".equals(name)){
                quote.prvClose=Util.round3decimal(getRawData(jreader));
            }else if ("regularMarketOpen".equals(name)){
                quote.open=Util.round3decimal(getRawData(jreader));
            }else if ("marketCap".equals(name)){
                // marketCap and trailingPE are only present when the summaryDetail module is read;
                // the v7 request does not list them in its fields parameter.
                quote.marketValue=getFormatedData(jreader);
            }else if ("trailingPE".equals(name)){
                quote.PE=getFormatedData(jreader);
            }else if ("regularMarketTime".equals(name)){
                // getNumericData returns milliseconds: a raw value of 1600000000 seconds becomes
                // 1600000000000, the unit Date expects.
                Long time=getNumericData(jreader);
                Date date=new Date(time);
                // Formatted with the shared sdf, so the stored text is in New Zealand time.
                quote.lastTradeDate=sdf.format(date);
            } else
                jreader.skipValue();
        }
        // Consuming the closing brace leaves the reader just after this quote, which the array
        // loops in getData rely on.
        jreader.endObject();
        return quote;
    }
    /**
     * get statistics data
     * Eg:
     * https://query1.finance.yahoo.com/v10/finance/quoteSummary/ANZ.NZ?formatted=true&lang=en-NZ&region=NZ&modules=defaultKeyStatistics%2CfinancialData%2CsummaryDetail%2CcalendarEvents&corsDomain=nz.finance.yahoo.com

     */
    public static Portfolio getStatistics(String stockCode){
        // Fetches key statistics for one symbol and stores them as display rows in
        // portfolio.quote.financialStatistic. The Portfolio from MyApplication.getPortfolio() is
        // changed in place and returned. If the connection cannot be opened it is returned
        // untouched. If reading fails, financialStatistic keeps its previous value, because it is
        // only replaced after the whole response has been parsed.
        Portfolio portfolio=MyApplication.getPortfolio();
        // Requests four modules: defaultKeyStatistics, financialData, summaryDetail and
        // calendarEvents; each has its own branch below, and any other module name is skipped.
        String url="https://query1.finance.yahoo.com/v10/finance/quoteSummary/"+
                stockCode+
                "?formatted=true&lang=en-NZ&region=NZ&modules=defaultKeyStatistics%2CfinancialData%2CsummaryDetail%2CcalendarEvents&corsDomain=nz.finance.yahoo.com";
        // Opening the connection is separated from reading it so that a bad URL returns the
        // portfolio at once without touching it.
        HttpURLConnection conn;
        try {
            URL obj = new URL(url);
            conn = (HttpURLConnection) obj.openConnection();
        } catch (Throwable ex) {
            ex.printStackTrace();
            return portfolio;
        }
        try {
            conn.setReadTimeout(Constant.READ_TIMEOUT);
            conn.setConnectTimeout(Constant.CONNECT_TIMEOUT);
            conn.setRequestProperty("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36");
            // An HTTP error status throws here, and the catch at the end logs it and leaves
            // financialStatistic unchanged.
            InputStream in = new BufferedInputStream(conn.getInputStream());
            JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
            reader.setLenient(true);
            String name;
            // One FinStat collects values from all modules and all result entries, so with several
            // entries the later values win.
            FinStat finStat=new FinStat();

            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                if ("quoteSummary".equals(name)) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        name = reader.nextName();
                        if ("result".equals(name)) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                if (reader.peek() != JsonToken.NULL) {
                                    // Each non-null result entry is an object keyed by module
                                    // name.
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        // summaryDetail
                                        name = reader.nextName();
                                        // summaryDetail supplies the valuation, price range,
                                        // volume and dividend fields, each read as the server's
                                        // "fmt" text or "-".
                                        if ("summaryDetail".equals(name)) {
                                            reader.beginObject();
                                            while (reader.hasNext()) {
                                                name = reader.nextName();
                                                if ("trailingPE".equals(name))
                                                    finStat.trailingPE=getFormatedData(reader);
                                                else if ("marketCap".equals(name))
                                                    finStat.marketCap=getFormatedData(reader);
                                                else if ("forwardPE".equals(name))
                                                    finStat.forwardPE=getFormatedData(reader);
                                                else if ("priceToSalesTrailing12Months".equals(name))
                                                    finStat.priceToSalesTrailing12Months=getFormatedData(reader);
                                                else if ("fiftyTwoWeekHigh".equals(name))
                                                    finStat.fiftyTwoWeekHigh=getFormatedData(reader);
                                                else if ("fiftyTwoWeekLow".equals(name))
                                                    finStat.fiftyTwoWeekLow=getFormatedData(reader);
                                                else if ("fiftyDayAverage".equals(name))
                                                    finStat.fiftyDayAverage=getFormatedData(reader);
                                                else if ("twoHundredDayAverage".equals(name))
                                                    finStat.twoHundredDayAverage=getFormatedData(reader);
                                                else if ("averageVolume".equals(name))
                                                    finStat.averageVolume=getFormatedData(reader);
                                                else if ("averageVolume10days".equals(name))
                                                    finStat.averageVolume10days=getFormatedData(reader);
                                                else if ("dividendRate".equals(name))
                                                    finStat.dividendRate=getFormatedData(reader);
                                                else if ("trailingAnnualDividendRate".equals(name))
                                                    finStat.trailingAnnualDividendRate=getFormatedData(reader);
                                                else if ("trailingAnnualDividendYield".equals(name))
                                                    finStat.trailingAnnualDividendYield=getFormatedData(reader);
                                                else if ("fiveYearAvgDividendYield".equals(name))
                                                    finStat.fiveYearAvgDividendYield=getFormatedData(reader);
                                                else if ("payoutRatio".equals(name))
                                                    finStat.payoutRatio=getFormatedData(reader);
                                                else if ("dividendYield".equals(name))
                                                    finStat.dividendYield=getFormatedData(reader);
                                                else
                                                    reader.skipValue();
                                            }
                                            // Closing each module object returns the loop to the
                                            // next module name in the same result entry.
                                            reader.endObject(); // summaryDetail
                                        }else if ("defaultKeyStatistics".equals(name)) {
                                            // In defaultKeyStatistics, forwardPE and
                                            // priceToSalesTrailing12Months are written to
                                            // finStat.NOTUSED, so the rows for those measures show
                                            // the summaryDetail values only.
                                            reader.beginObject();
                                            while (reader.hasNext()) {
                                                name = reader.nextName();
                                                // Keys mapped to finStat.NOTUSED are still read,
                                                // each overwriting the last, and populateResults
                                                // reads no such field. lastSplitFactor is read with
                                                // getData as plain text, not from a "fmt" object
                                                // like the others.
                                                if ("enterpriseValue".equals(name))
                                                    finStat.enterpriseValue=getFormatedData(reader);
                                                else if ("enterpriseToEbitda".equals(name))
                                                    finStat.enterpriseToEbitda=getFormatedData(reader);
                                                else if ("forwardPE".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("profitMargins".equals(name))
                                                    finStat.profitMargins=getFormatedData(reader);
                                                else if ("floatShares".equals(name))
                                                    finStat.floatShares=getFormatedData(reader);
                                                else if ("sharesOutstanding".equals(name))
                                                    finStat.sharesOutstanding=getFormatedData(reader);
                                                else if ("sharesShort".equals(name))
                                                    finStat.sharesShort=getFormatedData(reader);
                                                else if ("sharesShortPriorMonth".equals(name))
                                                    finStat.sharesShortPriorMonth=getFormatedData(reader);
                                                else if ("heldPercentInsiders".equals(name))
                                                    finStat.heldPercentInsiders=getFormatedData(reader);
                                                else if ("heldPercentInstitutions".equals(name))
                                                    finStat.heldPercentInstitutions=getFormatedData(reader);
                                                else if ("shortRatio".equals(name))
                                                    finStat.shortRatio=getFormatedData(reader);
                                                else if ("shortPercentOfFloat".equals(name))
                                                    finStat.shortPercentOfFloat=getFormatedData(reader);
                                                else if ("beta".equals(name))
                                                    finStat.beta=getFormatedData(reader);
                                                else if ("category".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("bookValue".equals(name))
                                                    finStat.bookValue=getFormatedData(reader);
                                                else if ("priceToBook".equals(name))
                                                    finStat.priceToBook=getFormatedData(reader);
                                                else if ("annualReportExpenseRatio".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("ytdReturn".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("beta3Year".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("totalAssets".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("yield".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("fundFamily".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("fundInceptionDate".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("legalType".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("ytdReturn".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("threeYearAverageReturn".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("fiveYearAverageReturn".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("priceToSalesTrailing12Months".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("lastFiscalYearEnd".equals(name))
                                                    finStat.lastFiscalYearEnd=getFormatedData(reader);
                                                else if ("nextFiscalYearEnd".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("mostRecentQuarter".equals(name))
                                                    finStat.mostRecentQuarter=getFormatedData(reader);
                                                else if ("earningsQuarterlyGrowth".equals(name))
                                                    finStat.earningsQuarterlyGrowth=getFormatedData(reader);
                                                else if ("revenueQuarterlyGrowth".equals(name))
                                                    finStat.revenueQuarterlyGrowth=getFormatedData(reader);
                                                else if ("netIncomeToCommon".equals(name))
                                                    finStat.netIncomeToCommon=getFormatedData(reader);
                                                else if ("trailingEps".equals(name))
                                                    finStat.trailingEps=getFormatedData(reader);
                                                else if ("forwardEps".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("pegRatio".equals(name))
                                                    finStat.pegRatio=getFormatedData(reader);
                                                else if ("lastSplitFactor".equals(name))
                                                    finStat.lastSplitFactor=getData(reader);
                                                else if ("lastSplitDate".equals(name))
                                                    finStat.lastSplitDate=getFormatedData(reader);
                                                else if ("enterpriseToRevenue".equals(name))
                                                    finStat.enterpriseToRevenue=getFormatedData(reader);
                                                else if ("enterpriseToEbitda".equals(name))
                                                    finStat.enterpriseToEbitda=getFormatedData(reader);
                                                else if ("52WeekChange".equals(name))
                                                    finStat.y52WeekChange=getFormatedData(reader);
                                                else if ("SandP52WeekChange".equals(name))
                                                    finStat.SandP52WeekChange=getFormatedData(reader);
                                                else if ("lastDividendValue".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("lastCapGain".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("annualHoldingsTurnover".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else
                                                    reader.skipValue();
                                            }
                                            // After defaultKeyStatistics closes, a following
                                            // financialData or calendarEvents module is read by
                                            // the branches below.
                                            reader.endObject(); // defaultKeyStatistics
                                        } else if ("financialData".equals(name)) {
                                            // financialData supplies the cash, debt, ratio,
                                            // return, margin and cash-flow values; analyst price
                                            // targets and recommendations are read into
                                            // finStat.NOTUSED.
                                            reader.beginObject();
                                            while (reader.hasNext()) {
                                                name = reader.nextName();
                                                // recommendationKey is read with getData because it
                                                // comes as plain text rather than an object.
                                                if ("currentPrice".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("targetHighPrice".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("targetLowPrice".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("targetMeanPrice".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("targetMedianPrice".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("recommendationMean".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("recommendationKey".equals(name))
                                                    finStat.NOTUSED=getData(reader);
                                                else if ("totalCash".equals(name))
                                                    finStat.totalCash=getFormatedData(reader);
                                                else if ("totalCashPerShare".equals(name))
                                                    finStat.totalCashPerShare=getFormatedData(reader);
                                                else if ("ebitda".equals(name))
                                                    finStat.ebitda=getFormatedData(reader);
                                                else if ("totalDebt".equals(name))
                                                    finStat.totalDebt=getFormatedData(reader);
                                                else if ("quickRatio".equals(name))
                                                    finStat.quickRatio=getFormatedData(reader);
                                                else if ("currentRatio".equals(name))
                                                    finStat.currentRatio=getFormatedData(reader);
                                                else if ("totalRevenue".equals(name))
                                                    finStat.totalRevenue=getFormatedData(reader);
                                                else if ("debtToEquity".equals(name))
                                                    finStat.debtToEquity=getFormatedData(reader);
                                                else if ("revenuePerShare".equals(name))
                                                    finStat.revenuePerShare=getFormatedData(reader);
                                                else if ("returnOnAssets".equals(name))
                                                    finStat.returnOnAssets=getFormatedData(reader);
                                                else if ("returnOnEquity".equals(name))
                                                    finStat.returnOnEquity=getFormatedData(reader);
                                                else if ("grossProfits".equals(name))
                                                    finStat.grossProfits=getFormatedData(reader);
                                                else if ("freeCashflow".equals(name))
                                                    finStat.freeCashflow=getFormatedData(reader);
                                                else if ("operatingCashflow".equals(name))
                                                    finStat.operatingCashflow=getFormatedData(reader);
                                                else if ("earningsGrowth".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("revenueGrowth".equals(name))
                                                    finStat.revenueGrowth=getFormatedData(reader);
                                                else if ("grossMargins".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("ebitdaMargins".equals(name))
                                                    finStat.NOTUSED=getFormatedData(reader);
                                                else if ("operatingMargins".equals(name))
                                                    finStat.operatingMargins=getFormatedData(reader);
                                                else
                                                    reader.skipValue();
                                            }
                                            reader.endObject(); // financialData
                                        }else if ("calendarEvents".equals(name)){
                                            // calendarEvents holds a nested earnings object and
                                            // the two dividend dates, which are the only values
                                            // kept from this module.
                                            reader.beginObject();
                                            while (reader.hasNext()){
                                                name=reader.nextName();
                                                if ("earnings".equals(name)){
                                                    // The earnings estimates are read into
                                                    // finStat.NOTUSED; any other key inside earnings is
                                                    // skipped.
                                                    reader.beginObject();
                                                    while (reader.hasNext()){
                                                        name=reader.nextName();
                                                        if ("earningsAverage".equals(name))
                                                            finStat.NOTUSED=getFormatedData(reader);
                                                        else if ("earningsLow".equals(name))
                                                            finStat.NOTUSED=getFormatedData(reader);
                                                        else if ("earningsHigh".equals(name))
                                                            finStat.NOTUSED=getFormatedData(reader);
                                                        else if ("revenueAverage".equals(name))
                                                            finStat.NOTUSED=getFormatedData(reader);
                                                        else if ("revenueLow".equals(name))
                                                            finStat.NOTUSED=getFormatedData(reader);
                                                        else if ("revenueHigh".equals(name))
                                                            finStat.NOTUSED=getFormatedData(reader);
                                                        else
                                                            reader.skipValue();
                                                    }
                                                    // Closing the nested earnings object returns to the
                                                    // calendarEvents keys, where exDividendDate or
                                                    // dividendDate may follow.
                                                    reader.endObject();
                                                }else if ("exDividendDate".equals(name))
                                                    finStat.exDividendDate=getFormatedData(reader);
                                                else if ("dividendDate".equals(name))
                                                    finStat.dividendDate=getFormatedData(reader);
                                                else
                                                    reader.skipValue();
                                            }
                                            // Closes calendarEvents; its dividend dates feed the
                                            // last rows of the "T" table.
                                            reader.endObject();
                                        } else
                                            reader.skipValue();
                                    }
                                    // Closes one result entry; the next entry, if any, writes into
                                    // the same finStat.
                                    reader.endObject(); // result
                                }
                            }
                            reader.endArray();
                        } else
                            reader.skipValue();
                    }
                    reader.endObject(); //quoteSummary
                } else {
                    // Top-level keys other than quoteSummary are skipped whole.
                    reader.skipValue();
                }
            }
            reader.endObject();
            // Reached only when the whole response parsed without error, so a failed read never
            // stores half-built rows.
            portfolio.quote.financialStatistic=populateResults(finStat);
        } catch (Throwable ex) {
            // Logged with the stack trace; the portfolio is returned with its previous statistics.
            Log.e(TAG,"E:"+ex.getMessage(),ex);
        }
        return portfolio;
    }

    /**
     * Lays out FinStat as three display tables keyed "V" (9 valuation rows), "F" (22 rows: fiscal
     * year, profitability, management effectiveness, income statement, balance sheet and cash
     * flow) and "T" (27 rows: price history, share statistics, dividends and splits). Each row's
     * value is copied from one FinStat field as-is. The order rows are added in is the order they
     * appear in each list.
     */
    private static Map<String,List<FinancialData>> populateResults(FinStat stat){
        Map<String,List<FinancialData>> allData=new HashMap<>();
        List<FinancialData>data;

        data=new ArrayList<>();
        FinancialData fd = new FinancialData();
        // Only the first row of each group carries a section name; the rows after it in that group
        // set section to "".
        fd.section="Valuation measures";
        fd.element="Market cap (intra-day)";
        fd.value=stat.marketCap;
        data.add(fd);

        fd = new FinancialData();
        // An empty section marks the row as part of the same group as the row before it.
        fd.section="";
        fd.element="Enterprise value";
        fd.value=stat.enterpriseValue;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Trailing P/E";
        fd.value=stat.trailingPE;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Forward P/E";
        fd.value=stat.forwardPE;
        // forwardPE here is the summaryDetail value, because getStatistics sends the
        // defaultKeyStatistics forwardPE to finStat.NOTUSED.
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="PEG ratio (5-yr expected)";
        fd.value=stat.pegRatio;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Price/sales (ttm)";
        fd.value=stat.priceToSalesTrailing12Months;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Price/book (mrq)";
        fd.value=stat.priceToBook;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Enterprise value/revenue";
        fd.value=stat.enterpriseToRevenue;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Enterprise value/EBITDA";
        fd.value=stat.enterpriseToEbitda;
        data.add(fd);

        // The valuation table is stored under "V"; a new list is then started for the next table
        // so the rows do not mix.
        allData.put("V",data);

        data=new ArrayList<>();
        fd = new FinancialData();
        fd.section="Fiscal year";
        fd.element="Fiscal year ends";
        fd.value=stat.lastFiscalYearEnd;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Most-recent quarter (mrq)";
        fd.value=stat.mostRecentQuarter;
        data.add(fd);

        // The "F" list holds several groups; each new section name, as here, starts a group inside
        // the same list.
        fd = new FinancialData();
        fd.section="Profitability";
        fd.element="Profit Margin";
        fd.value=stat.profitMargins;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Operating margin (ttm)";
        fd.value=stat.operatingMargins;
        data.add(fd);

        fd = new FinancialData();
        fd.section="Management effectiveness";
        fd.element="Return on assets (ttm)";
        fd.value=stat.returnOnAssets;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Return on equity (ttm)";
        fd.value=stat.returnOnEquity;
        data.add(fd);

        fd = new FinancialData();
        fd.section="Income statement";
        fd.element="Revenue (ttm)";
        // The "Revenue (ttm)" row reads totalRevenue from financialData.
        fd.value=stat.totalRevenue;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Revenue per share (ttm)";
        fd.value=stat.revenuePerShare;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Quarterly revenue growth (yoy)";
        // Labelled quarterly revenue growth but filled from revenueGrowth; revenueQuarterlyGrowth
        // is stored by getStatistics but not shown here.
        fd.value=stat.revenueGrowth;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Gross profit (ttm)";
        fd.value=stat.grossProfits;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="EBITDA";
        fd.value=stat.ebitda;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Net income avi to common (ttm)";
        fd.value=stat.netIncomeToCommon;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Diluted EPS (ttm)";
        fd.value=stat.trailingEps;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Quarterly earnings growth (yoy)";
        fd.value=stat.earningsQuarterlyGrowth;
        data.add(fd);

        fd = new FinancialData();
        fd.section="Balance sheet";
        fd.element="Total cash (mrq)";
        fd.value=stat.totalCash;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Total cash per share (mrq)";
        fd.value=stat.totalCashPerShare;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Total debt (mrq)";
        fd.value=stat.totalDebt;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Total debt/equity (mrq)";
        fd.value=stat.debtToEquity;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Current ratio (mrq)";
        fd.value=stat.currentRatio;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Book value per share (mrq)";
        fd.value=stat.bookValue;
        data.add(fd);

        fd = new FinancialData();
        fd.section="Cash flow statement";
        fd.element="Operating cash flow (ttm)";
        fd.value=stat.operatingCashflow;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Levered free cash flow (ttm)";
        // The "Levered free cash flow" row shows freeCashflow from financialData.
        fd.value=stat.freeCashflow;
        data.add(fd);

        // The financial-highlights table is stored under "F".
        allData.put("F",data);


        data=new ArrayList<>();
        fd = new FinancialData();
        fd.section="Stock price history";
        fd.element="Beta";
        fd.value=stat.beta;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="52-week change";
        // y52WeekChange holds the value of the "52WeekChange" key.
        fd.value=stat.y52WeekChange;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="S&P500 52-week change";
        fd.value=stat.SandP52WeekChange;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="52-week high";
        fd.value=stat.fiftyTwoWeekHigh;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="52-week low";
        fd.value=stat.fiftyTwoWeekLow;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="50-day moving average";
        fd.value=stat.fiftyDayAverage;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="200-day moving average";
        fd.value=stat.twoHundredDayAverage;
        data.add(fd);

        fd = new FinancialData();
        fd.section="Share statistics";
        fd.element="Avg vol (3-month)";
        fd.value=stat.averageVolume;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Avg vol (10-day)";
        fd.value=stat.averageVolume10days;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Shares outstanding";
        fd.value=stat.sharesOutstanding;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Float";
        fd.value=stat.floatShares;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="% held by insiders";
        fd.value=stat.heldPercentInsiders;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="% held by institutions";
        fd.value=stat.heldPercentInstitutions;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Shares short";
        fd.value=stat.sharesShort;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Short ratio";
        fd.value=stat.shortRatio;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Short % of float";
        fd.value=stat.shortPercentOfFloat;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Shares short (prior month) ";
        fd.value=stat.sharesShortPriorMonth;
        data.add(fd);

        fd = new FinancialData();
        fd.section="Dividends & splits";
        fd.element="Forward annual dividend rate";
        // The forward dividend rows use dividendRate and dividendYield from summaryDetail.
        fd.value=stat.dividendRate;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Forward annual dividend yield";
        fd.value=stat.dividendYield;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Trailing annual dividend rate";
        fd.value=stat.trailingAnnualDividendRate;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Trailing annual dividend yield";
        fd.value=stat.trailingAnnualDividendYield;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="5-year average dividend yield";
        fd.value=stat.fiveYearAvgDividendYield;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Payout ratio";
        fd.value=stat.payoutRatio;
        data.add(fd);

        fd= new FinancialData();
        fd.section="";
        fd.element="Dividend date";
        fd.value=stat.dividendDate;
        data.add(fd);

        fd= new FinancialData();
        fd.section="";
        fd.element="Ex-dividend date";
        fd.value=stat.exDividendDate;
        data.add(fd);


        fd = new FinancialData();
        fd.section="";
        fd.element="Last split factor (new per old)";
        // lastSplitFactor is the plain text read by getData, not a formatted number.
        fd.value=stat.lastSplitFactor;
        data.add(fd);

        fd = new FinancialData();
        fd.section="";
        fd.element="Last split date";
        fd.value=stat.lastSplitDate;
        data.add(fd);

        // The trading-information table is stored under "T", and the map is returned with all
        // three keys.
        allData.put("T",data);
        return allData;
    }

    /**
     * Fetches all six statement histories for one symbol and stores one of them, as display rows,
     * in portfolio.quote.statementData. type chooses the statement: "cf" for cash flow, "is" for
     * income, "bs" for balance sheet. Any other type, or a period other than "1" or "2", leaves
     * the empty list. For example type "bs" with period "1" keeps the rows built from
     * balanceSheetHistoryQuarterly.
     */
    public static Portfolio getFinancialStatement(String stockCode,String type,String period){
        Portfolio portfolio=MyApplication.getPortfolio();
        // The value stored when no module matches or the request fails before a match.
        List<FinancialData> data=new ArrayList<>();

        // The earnings module is also requested, but the parse below has no branch for it and
        // skips it.
        String url="https://query1.finance.yahoo.com/v10/finance/quoteSummary/"+
                stockCode+
                "?formatted=true&lang=en-NZ&region=NZ&modules=incomeStatementHistory%2CcashflowStatementHistory%2CbalanceSheetHistory%2CincomeStatementHistoryQuarterly%2CcashflowStatementHistoryQuarterly%2CbalanceSheetHistoryQuarterly%2Cearnings&corsDomain=nz.finance.yahoo.com";
        // Declared outside the try so the finally block can disconnect it.
        HttpURLConnection conn = null;
        try {
            URL obj = new URL(url);
            conn = (HttpURLConnection) obj.openConnection();
            conn.setReadTimeout(Constant.READ_TIMEOUT);
            conn.setConnectTimeout(Constant.CONNECT_TIMEOUT);
            conn.setRequestProperty("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36");
            InputStream in = new BufferedInputStream(conn.getInputStream());
            JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
            reader.setLenient(true);
            String name;
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                if ("quoteSummary".equals(name)) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        name = reader.nextName();
                        if ("result".equals(name)) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                if (reader.peek() != JsonToken.NULL) {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        name = reader.nextName();
                                        // period "1" selects the quarterly history, "2" the yearly one
                                        if ("cashflowStatementHistoryQuarterly".equals(name)) {
                                            // Every history module is parsed and converted whether
                                            // or not it is the one selected; this consumes its
                                            // JSON, and only the matching list is kept.
                                            List<CashFlowStatement> statements = getCashFlowData(reader);
                                            List<FinancialData> statementData = getCashflowStatement(statements);
                                            // With several result entries, a later matching module
                                            // replaces an earlier one.
                                            if ("cf".equals(type) && "1".equals(period))
                                                data=statementData;
                                        } else if ("cashflowStatementHistory".equals(name)) {
                                            List<CashFlowStatement> statements = getCashFlowData(reader);
                                            List<FinancialData> statementData = getCashflowStatement(statements);
                                            if ("cf".equals(type) && "2".equals(period))
                                                data=statementData;
                                        }
                                        else if ("incomeStatementHistoryQuarterly".equals(name)){
                                            List<IncomeStatement> statements = getIncomeData(reader);
                                            List<FinancialData> statementData = getIncomeStatement(statements);
                                            if ("is".equals(type) && "1".equals(period))
                                                data=statementData;
                                        }
                                        else if ("incomeStatementHistory".equals(name)) {
                                            // Both income modules hold their rows in an array
                                            // named incomeStatementHistory, which getIncomeData
                                            // reads for either one.
                                            List<IncomeStatement> statements = getIncomeData(reader);
                                            List<FinancialData> statementData = getIncomeStatement(statements);
                                            if ("is".equals(type) && "2".equals(period))
                                                data=statementData;
                                        }
                                        else if ("balanceSheetHistoryQuarterly".equals(name)) {
                                            List<BalanceSheetStatement> statements = getBalanceSheetData(reader);
                                            List<FinancialData> statementData = getBalanceSheetStatement(statements);
                                            if ("bs".equals(type) && "1".equals(period))
                                                data=statementData;
                                        }
                                        else if ("balanceSheetHistory".equals(name)) {
                                            List<BalanceSheetStatement> statements = getBalanceSheetData(reader);
                                            List<FinancialData> statementData = getBalanceSheetStatement(statements);
                                            if ("bs".equals(type) && "2".equals(period))
                                                data=statementData;
                                        } else
                                            reader.skipValue();
                                    }
                                    // Closes the result entry so the next entry or the array end
                                    // is read.
                                    reader.endObject(); // result
                                }
                            }
                            reader.endArray();
                        } else
                            reader.skipValue();
                    }
                    reader.endObject(); //quoteSummary
                } else {
                    reader.skipValue();
                }
            }
            // Closes the top-level object after every quoteSummary result has been read.
            reader.endObject();
        } catch (Throwable ex) {
            // Logs only the message, without the stack trace.
            Log.d(TAG,"Err:"+ex.getMessage());
        } finally{
            //close the connection
            try{ if(conn!= null)
                conn.disconnect();}
            catch(Throwable ex){}
            // Runs on success and on failure, so after an error the quote gets the list selected
            // before it, or the empty list.
            portfolio.quote.statementData=data;
        }
        portfolio.quote.statementData=data;
        // The same Portfolio object is returned, with statementData replaced.
        return portfolio;
    }

    /**
     * Turns the first four statements into display rows. Each row's section is the label, and its
     * value is four period values each followed by "|", e.g. "1.2M|1.1M|1.0M|0.9M|". A list of
     * fewer statements gives that many values, and an empty list no rows.
     */
    private static List<FinancialData> getIncomeStatement(List<IncomeStatement> income){
        List<FinancialData>dataList=new ArrayList();
        FinancialData data;
        // At most four periods are shown: six statements give 4 columns and two give 2.
        int maxItems=Math.min(4,income.size());
        if (maxItems==0)
            return dataList;

        data=new FinancialData();
        // The first row carries each statement's endDate, so it acts as the header of period-end
        // dates for the columns below.
        data.section="Revenue";
        // Appends to the FinancialData's starting value, one period at a time, in the order the
        // statements came in the response.
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).endDate+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Total revenue";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).totalRevenue+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Cost of revenue";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).costofRevenue+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Gross profit";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).grossProfit+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Operating expenses";
        // A heading row gets the fixed value "|||" whatever maxItems is, and no statement field is
        // read for it.
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Research development";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).researchDevelopment+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Selling general and administrative";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).sellingGeneralAdministrative+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Non-recurring";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).nonRecurring+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Others";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).otherOperatingExpenses+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Total operating expenses";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).totalOperatingExpenses+"|";
        dataList.add(data);


        data=new FinancialData();
        data.section="Operating income or loss";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).operatingIncome+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Income from continuing operations";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Total other income/expenses net";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).totalOtherIncomeExpenseNet+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Earnings Before Interest and Taxes";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).ebit+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Interest expense";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).interestExpense+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Income before tax";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).incomeBeforeTax+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Income tax expense";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).incomeTaxExpense+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Minority interest";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).minorityInterest+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Net income from continuing ops";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).netIncomeFromContinuingOps+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Non-recurring events";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Discontinued operations";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).discontinuedOperations+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Extraordinary items";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).extraordinaryItems+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Effect of accounting changes";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).effectofAccountingCharges+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Other items";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).otherItems+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Net income";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        // The trailing full stop keeps this label different from the "Net income" heading row just
        // above it.
        data.section="Net income.";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).netIncome+"|";
        dataList.add(data);


        data=new FinancialData();
        data.section="Preferred stock and other adjustments";
        data.value="|||";
        dataList.add(data);


        data=new FinancialData();
        data.section="Net income applicable to common shares";
        for (int i=0;i<maxItems;i++)
            data.value+=income.get(i).netIncomeApplicableToCommonShares+"|";
        dataList.add(data);

    // Returns all rows in display order; a caller splitting each value on "|" finds one cell per
    // period.
    return dataList;
    }

    /**
     * Same layout as getIncomeStatement: up to four "|"-terminated values per data row, "|||" for
     * heading-only rows.
     */
    private static List<FinancialData> getBalanceSheetStatement(List<BalanceSheetStatement> statement){
        List<FinancialData>dataList=new ArrayList();
        FinancialData data;
        // Same column limit as the income statement: min(4, statement count).
        int maxItems=Math.min(4,statement.size());
        if (maxItems==0)
            return dataList;

        data=new FinancialData();
        // The first row lists each statement's endDate as the column headers.
        data.section="Period ending";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).endDate+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Current assets";
        data.value="|||";
        dataList.add(data);


        // cash is the field read from the "cash" key by getBalanceSheetData.
        data=new FinancialData();
        data.section="Cash and cash equivalents";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).cash+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Short-term investments";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).shortTermInvestments+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Net receivables";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).netReceivables+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Inventory";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).inventory+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Other current assets";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).otherCurrentAssets+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Total current assets";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).totalCurrentAssets+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Long-term investments";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).longTermInvestments+"|";
        dataList.add(data);


        data=new FinancialData();
        data.section="Property plant and equipment";
        // "Property plant and equipment" and the heading rows after it read no statement field;
        // they always show "|||".
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Goodwill";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).goodWill+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Intangible assets";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Accumulated amortisation";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Other assets";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Deferred long-term asset charges";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).deferredLongTermAssetCharges+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Total assets";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).totalAssets+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Current liabilities";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Accounts payable";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).accountsPayable+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Short/current long-term debt";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).shortLongTermDebt+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Other current liabilities";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).otherCurrentLiab+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Total current liabilities";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).totalCurrentLiabilities+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Long-term debt";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).longTermDebt+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Other liabilities";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Deferred long-term liability charges";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).deferredLongTermLiab+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Minority interest";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).minorityInterest+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Negative goodwill";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Total liabilities";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).totalLiab+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Stockholders' equity";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Misc. Stock options warrants";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Redeemable preferred stock";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Preferred stock";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Common stock";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).commonStock+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Retained earnings";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).retainedEarnings+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Treasury stock";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).treasuryStock+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Capital surplus";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).capitalSurplus+"|";
        dataList.add(data);


        data=new FinancialData();
        data.section="Other stockholder equity";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Total stockholder equity";
        data.value="|||";
        dataList.add(data);


        data=new FinancialData();
        data.section="Net tangible assets";
        data.value="|||";
        dataList.add(data);



    // Rows follow the order they were added, which matches the statement's layout from current
    // assets to equity.
    return dataList;
    }






    /**
     * Same layout as getIncomeStatement: up to four "|"-terminated values per data row, "|||" for
     * heading-only rows.
     */
    private static List<FinancialData> getCashflowStatement(List<CashFlowStatement> statement){
        List<FinancialData>dataList=new ArrayList();
        FinancialData data;
        // Same column limit as the other statements: min(4, statement count).
        int maxItems=Math.min(4,statement.size());
        if (maxItems==0)
            return dataList;

        data=new FinancialData();
        // The first row lists each statement's endDate as the column headers.
        data.section="Period ending";
        for (int i=0;i<maxItems;i++)
                data.value+=statement.get(i).endDate+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Net income";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).netIncome+"|";
        dataList.add(data);

        data=new FinancialData();
        // Heading rows like this one read no field and show "|||".
        data.section="Operating activities, cash flow provided by or used in";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Depreciation";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).depreciation+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Adjustments to net income";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Changes in accounts receivable";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).changeToAccountReceivables+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Changes in liabilities";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Changes in inventory";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).changeToInventory+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Changes in other operating activities";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).changeToOperatingActivities+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Total cash flow from operating activities";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).totalCashFromOperatingActivities+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Investing activities, cash flow provided by or used in";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Capital expenditure";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).capitalExpenditures+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Investments";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Other cash flow from investment activities";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Total cash flow from investment activities";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).totalCashflowsFromInvestingActivities+"|";
        dataList.add(data);


        data=new FinancialData();
        data.section="Financing activities, cash flows provided by or used in";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Dividends paid";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Sale purchase of stock";
        data.value="|||";
        dataList.add(data);

        data=new FinancialData();
        data.section="Net borrowings";
        data.value="|||";
        dataList.add(data);


        data=new FinancialData();
        data.section="Other cash flow from financing activities";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).otherCashflowsFromFinancingActivities+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Total cash flow from financing activities";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).totalCashFromFinancingActivities+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Effect of exchange rate changes";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).effectOfExchangeRate+"|";
        dataList.add(data);

        data=new FinancialData();
        data.section="Change in cash and cash equivalents";
        for (int i=0;i<maxItems;i++)
            data.value+=statement.get(i).changeInCash+"|";
        dataList.add(data);

        // Returns the cash-flow rows in display order, ending with the change in cash.
        return dataList;
    }





    /**
     * Reads one cash-flow module object, on which the reader must be positioned, and returns its
     * statements in array order. Used for both the quarterly and the yearly module, whose rows sit
     * in an array named cashflowStatements. Every value is the server's "fmt" text or "-". Returns
     * an empty list when that array is absent or empty.
     */
    private static List<CashFlowStatement> getCashFlowData(JsonReader jreader) throws IOException {
        List<CashFlowStatement>cashFlowData=new ArrayList<>();

        String name;
        jreader.beginObject();
        while (jreader.hasNext()){
            name=jreader.nextName();
            if ("cashflowStatements".equals(name)) {
                jreader.beginArray();
                while (jreader.hasNext()) {
                    // One CashFlowStatement per array element, so fields from one period never
                    // leak into the next.
                    CashFlowStatement cashFlow = new CashFlowStatement();
                    jreader.beginObject();
                    while (jreader.hasNext()) {
                        name = jreader.nextName();
                        // Each known key is read with getFormatedData; other keys are skipped with
                        // skipValue.
                        if ("endDate".equals(name))
                            cashFlow.endDate=getFormatedData(jreader);
                        else if ("netIncome".equals(name))
                            cashFlow.netIncome=getFormatedData(jreader);
                        else if ("depreciation".equals(name))
                            cashFlow.depreciation=getFormatedData(jreader);
                        else if ("changeToAccountReceivables".equals(name))
                            cashFlow.changeToAccountReceivables=getFormatedData(jreader);
                        else if ("changeToInventory".equals(name))
                            cashFlow.changeToInventory=getFormatedData(jreader);
                        else if ("totalCashFromOperatingActivities".equals(name))
                            cashFlow.totalCashFromOperatingActivities=getFormatedData(jreader);
                        else if ("capitalExpenditures".equals(name))
                            cashFlow.capitalExpenditures=getFormatedData(jreader);
                        else if ("totalCashflowsFromInvestingActivities".equals(name))
                            cashFlow.totalCashflowsFromInvestingActivities=getFormatedData(jreader);
                        else if ("otherCashflowsFromFinancingActivities".equals(name))
                            cashFlow.otherCashflowsFromFinancingActivities=getFormatedData(jreader);
                        else if ("totalCashFromFinancingActivities".equals(name))
                            cashFlow.totalCashFromFinancingActivities=getFormatedData(jreader);
                        else if ("changeInCash".equals(name))
                            cashFlow.changeInCash=getFormatedData(jreader);
                        else if ("changeToOperatingActivities".equals(name))
                            cashFlow.changeToOperatingActivities=getFormatedData(jreader);
                        else if ("effectOfExchangeRate".equals(name))
                            cashFlow.effectOfExchangeRate=getFormatedData(jreader);
                        else
                            jreader.skipValue();
                    }
                    jreader.endObject();
                    // Added after its object closes, even if no known key was found in it.
                    cashFlowData.add(cashFlow);
                }
                jreader.endArray();
            }else
                jreader.skipValue();
        }
        // Consuming the module's closing brace leaves the reader where getFinancialStatement
        // expects the next module name.
        jreader.endObject();

        return cashFlowData;
    }


    /**
     * Reads one income module object and returns its statements in array order. The rows are in an
     * array named incomeStatementHistory in both the quarterly and the yearly module. Values are
     * the server's "fmt" text or "-", and the list is empty when the array is absent.
     */
    private static List<IncomeStatement> getIncomeData(JsonReader jreader) throws IOException {
        List<IncomeStatement> incomeStatements=new ArrayList<>();

        String name;
        jreader.beginObject();
        while (jreader.hasNext()){
            name=jreader.nextName();
            if ("incomeStatementHistory".equals(name)) {
                jreader.beginArray();
                while (jreader.hasNext()) {
                    // A new IncomeStatement per element keeps each period's values separate.
                    IncomeStatement income= new IncomeStatement();
                    jreader.beginObject();
                    while (jreader.hasNext()){
                        name=jreader.nextName();
                        if ("endDate".equals(name))
                            income.endDate=getFormatedData(jreader);
                        else if ("totalRevenue".equals(name))
                            income.totalRevenue=getFormatedData(jreader);
                        else if ("costofRevenue".equals(name))
                            income.costofRevenue=getFormatedData(jreader);
                        else if ("grossProfit".equals(name))
                            income.grossProfit=getFormatedData(jreader);
                        else if ("researchDevelopment".equals(name))
                            income.researchDevelopment=getFormatedData(jreader);
                        else if ("sellingGeneralAdministrative".equals(name))
                            income.sellingGeneralAdministrative=getFormatedData(jreader);
                        else if ("nonRecurring".equals(name))
                            income.nonRecurring=getFormatedData(jreader);
                        else if ("otherOperatingExpenses".equals(name))
                            income.otherOperatingExpenses=getFormatedData(jreader);
                        else if ("totalOperatingExpenses".equals(name))
                            income.totalOperatingExpenses=getFormatedData(jreader);
                        else if ("operatingIncome".equals(name))
                            income.operatingIncome=getFormatedData(jreader);
                        else if ("totalOtherIncomeExpenseNet".equals(name))
                            income.totalOtherIncomeExpenseNet=getFormatedData(jreader);
                        else if ("ebit".equals(name))
                            income.ebit=getFormatedData(jreader);
                        else if ("interestExpense".equals(name))
                            income.interestExpense=getFormatedData(jreader);
                        else if ("incomeBeforeTax".equals(name))
                            income.incomeBeforeTax=getFormatedData(jreader);
                        else if ("incomeTaxExpense".equals(name))
                            income.incomeTaxExpense=getFormatedData(jreader);
                        else if ("minorityInterest".equals(name))
                            income.minorityInterest=getFormatedData(jreader);
                        else if ("netIncomeFromContinuingOps".equals(name))
                            income.netIncomeFromContinuingOps=getFormatedData(jreader);
                        else if ("discontinuedOperations".equals(name))
                            income.discontinuedOperations=getFormatedData(jreader);
                        else if ("extraordinaryItems".equals(name))
                            income.extraordinaryItems=getFormatedData(jreader);
                        else if ("effectofAccountingCharges".equals(name))
                            income.effectofAccountingCharges=getFormatedData(jreader);
                        else if ("otherItems".equals(name))
                            income.otherItems=getFormatedData(jreader);
                        else if ("netIncome".equals(name))
                            income.netIncome=getFormatedData(jreader);
                        else if ("netIncomeApplicableToCommonShares".equals(name))
                            income.netIncomeApplicableToCommonShares=getFormatedData(jreader);
                        else
                            jreader.skipValue();
                    }
                    jreader.endObject();
                    // Added after its object closes, even when it held no known key.
                    incomeStatements.add(income);
                }
                jreader.endArray();
            }else
                jreader.skipValue();
        }
        // Leaves the reader after the module object so the caller's loop can continue.
        jreader.endObject();

        return incomeStatements;
    }


    /**
     * Reads one balance-sheet module object, from its balanceSheetStatements array, and returns
     * one BalanceSheetStatement per element in array order. Values are the server's "fmt" text or
     * "-". The list is empty when the array is absent.
     */
    private static List<BalanceSheetStatement> getBalanceSheetData(JsonReader jreader) throws IOException {
        List<BalanceSheetStatement>statements=new ArrayList<>();

        String name;
        jreader.beginObject();
        while (jreader.hasNext()){
            name=jreader.nextName();
            if ("balanceSheetStatements".equals(name)) {
                jreader.beginArray();
                while (jreader.hasNext()) {
                    // A new statement object per element keeps each period separate.
                    BalanceSheetStatement data=new BalanceSheetStatement();
                    jreader.beginObject();
                    while (jreader.hasNext()){
                        name=jreader.nextName();
                        if ("endDate".equals(name))
                            data.endDate=getFormatedData(jreader);
                        else if ("cash".equals(name))
                            data.cash=getFormatedData(jreader);
                        else if ("netReceivables".equals(name))
                            data.netReceivables=getFormatedData(jreader);
                        else if ("inventory".equals(name))
                            data.inventory=getFormatedData(jreader);
                        else if ("otherCurrentAssets".equals(name))
                            data.otherCurrentAssets=getFormatedData(jreader);
                        else if ("totalCurrentAssets".equals(name))
                            data.totalCurrentAssets=getFormatedData(jreader);
                        else if ("totalAssets".equals(name))
                            data.totalAssets=getFormatedData(jreader);
                        else if ("accountsPayable".equals(name))
                            data.accountsPayable=getFormatedData(jreader);
                        else if ("shortLongTermDebt".equals(name))
                            data.shortLongTermDebt=getFormatedData(jreader);
                        else if ("otherCurrentLiab".equals(name))
                            data.otherCurrentLiab=getFormatedData(jreader);
                        else if ("deferredLongTermLiab".equals(name))
                            data.deferredLongTermLiab=getFormatedData(jreader);
                        else if ("totalCurrentLiabilities".equals(name))
                            data.totalCurrentLiabilities=getFormatedData(jreader);
                        else if ("totalLiab".equals(name))
                            data.totalLiab=getFormatedData(jreader);
                        else if ("commonStock".equals(name))
                            data.commonStock=getFormatedData(jreader);
                        else if ("retainedEarnings".equals(name))
                            data.retainedEarnings=getFormatedData(jreader);
                        else if ("treasuryStock".equals(name))
                            data.treasuryStock=getFormatedData(jreader);
                        else if ("shortTermInvestments".equals(name))
                            data.shortTermInvestments=getFormatedData(jreader);
                        else if ("longTermInvestments".equals(name))
                            data.longTermInvestments=getFormatedData(jreader);
                        else if ("goodWill".equals(name))
                            data.goodWill=getFormatedData(jreader);
                        else if ("deferredLongTermAssetCharges".equals(name))
                            data.deferredLongTermAssetCharges=getFormatedData(jreader);
                        else if ("longTermDebt".equals(name))
                            data.longTermDebt=getFormatedData(jreader);
                        else if ("minorityInterest".equals(name))
                            data.minorityInterest=getFormatedData(jreader);
                        else if ("capitalSurplus".equals(name))
                            data.capitalSurplus=getFormatedData(jreader);
                        else
                            jreader.skipValue();
                    }
                    jreader.endObject();
                    // Added after its object closes, even when it held no known key.
                    statements.add(data);
                }
                jreader.endArray();
            }else
                jreader.skipValue();
        }
        // Leaves the reader after the module object so the caller's loop can continue.
        jreader.endObject();

        return statements;
    }

    /**
     * get information about a company
     */
    public static Portfolio getCompanyInfo(String stockCode){
        // These defaults are stored when the profile has no summary or website, or when the
        // request fails.
        String background="No company info available!";
        String homepage="";
        // The Portfolio is changed in place and returned; its quote always gets officers,
        // background and homepage, even after an error.
        Portfolio portfolio=MyApplication.getPortfolio();
        List<Officer> officers = new ArrayList<>();
        try {
            // This request goes to the query2 host and asks for assetProfile and secFilings; only
            // assetProfile is read, and secFilings is skipped.
            String urlString = "https://query2.finance.yahoo.com/v10/finance/quoteSummary/" +
                    stockCode +
                    "?formatted=true&lang=en-NZ&region=NZ&modules=assetProfile%2CsecFilings&corsDomain=nz.finance.yahoo.com";
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(Constant.READ_TIMEOUT);
            urlConnection.setConnectTimeout(Constant.CONNECT_TIMEOUT);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36");
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
            reader.setLenient(true);
            String name;
            reader.beginObject();
            while (reader.hasNext()){
                name=reader.nextName();
                // Key names here are compared ignoring case, unlike the other parsers in this
                // class.
                if ("quoteSummary".equalsIgnoreCase(name)){
                    reader.beginObject();
                    while (reader.hasNext()){
                        name=reader.nextName();
                        if ("result".equalsIgnoreCase(name)){
                            reader.beginArray();
                            while (reader.hasNext()){
                                // Each result element is opened as an object directly; nothing
                                // here checks first for a null element.
                                reader.beginObject();
                                while (reader.hasNext()){
                                    name=reader.nextName();
                                    if ("assetProfile".equalsIgnoreCase(name)){
                                        reader.beginObject();
                                        while (reader.hasNext()){
                                            name=reader.nextName();
                                            // A null summary or website becomes "" through
                                            // getData, replacing the default text.
                                            if ("longBusinessSummary".equalsIgnoreCase(name))
                                                background=getData(reader);
                                            else if ("website".equalsIgnoreCase(name))
                                                homepage=getData(reader);
                                            else if ("companyOfficers".equalsIgnoreCase(name)){
                                                // companyOfficers is an array of objects; each is
                                                // read into an Officer.
                                                reader.beginArray();
                                                while (reader.hasNext()){
                                                    reader.beginObject();
                                                    // Only name and title are read; title is stored as
                                                    // position, and other keys are skipped.
                                                    Officer officer=new Officer();
                                                    while (reader.hasNext()){
                                                        name=reader.nextName();
                                                        if ("name".equalsIgnoreCase(name))
                                                            officer.name=getData(reader);
                                                        else if ("title".equalsIgnoreCase(name))
                                                            officer.position=getData(reader);
                                                        else
                                                            reader.skipValue();
                                                    }
                                                    reader.endObject();
                                                    // An officer is added even when neither key was
                                                    // present, so the list length matches the array
                                                    // length.
                                                    officers.add(officer);
                                                }
                                                reader.endArray();
                                            } else
                                                reader.skipValue();
                                        }
                                        reader.endObject();
                                    }else
                                        reader.skipValue();
                                }
                                reader.endObject();
                            }
                            reader.endArray();
                        }else
                            reader.skipValue();
                    }
                    reader.endObject();
                }else
                    reader.skipValue();
            }
            reader.endObject();
        } catch (Throwable e){
            // On failure the officers read so far and the current background and homepage are
            // still stored below.
            Log.e(TAG,"Ex"+e.getMessage(),e);
        }
        // These assignments are outside the try, so they happen on success and on failure.
        portfolio.quote.officers=officers;
        portfolio.quote.background=background;
        portfolio.quote.homepage=homepage;
        return portfolio;
    }

    /**
     * get movers
     * @param type the predefined screener id
     */
    public static Portfolio getMovers(String type){
        // Fetches the symbols from a predefined Yahoo screener named by type, then fetches their
        // quotes with getYahooData and stores them in portfolio.quotes. Two requests are made: the
        // screener request and the quote request. If the screener URL cannot be opened, the
        // portfolio is returned without changing quotes.
        Portfolio portfolio=MyApplication.getPortfolio();

        // start=0 and count=25 ask for the first page of up to 25 symbols.
        String url= "https://query2.finance.yahoo.com/v1/finance/screener/predefined/saved?formatted=true&lang=en-NZ&region=NZ&scrIds="+
            type+"&start=0&count=25&corsDomain=nz.finance.yahoo.com";
        // Collects symbols in response order; this is the order getYahooData sends them in.
        List<String>data=new ArrayList<>();
        HttpURLConnection conn;
        try {
            URL obj = new URL(url);
            conn = (HttpURLConnection) obj.openConnection();
        } catch (Throwable ex) {
            ex.printStackTrace();
            return portfolio;
        }
        try {
            conn.setReadTimeout(Constant.READ_TIMEOUT);
            conn.setConnectTimeout(Constant.CONNECT_TIMEOUT);
            conn.setRequestProperty("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36");
            InputStream in = new BufferedInputStream(conn.getInputStream());
            JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
            reader.setLenient(true);
            String name;

            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                // The screener response nests its result array under a top-level "finance" object.
                if ("finance".equals(name)) {
                    reader.beginObject();
                    while (reader.hasNext()){
                        name=reader.nextName();
                        if ("result".equals(name)){
                            reader.beginArray();
                            while (reader.hasNext()){
                                if (reader.peek()!=JsonToken.NULL){
                                    reader.beginObject();
                                    while (reader.hasNext()){
                                        name=reader.nextName();
                                        // Only the symbol of each quote is kept; the rest of the
                                        // screener data is skipped, because full quotes are
                                        // fetched later.
                                        if ("quotes".equals(name)){
                                            reader.beginArray();
                                            while (reader.hasNext()){
                                                reader.beginObject();
                                                while (reader.hasNext()){
                                                    name=reader.nextName();
                                                    if ("symbol".equals(name))
                                                        data.add(getData(reader));
                                                    else
                                                        reader.skipValue();
                                                }
                                                reader.endObject();
                                            }
                                            reader.endArray(); //quotes
                                        }else
                                            reader.skipValue();
                                    }
                                    reader.endObject();
                                }
                            }
                            reader.endArray();
                        }else
                            reader.skipValue();
                    }
                    reader.endObject();
                } else
                    reader.skipValue();
            }
            reader.endObject();

        } catch (Throwable ex) {
            // Logs only the message; the symbols collected before the error are still used below.
            Log.d(TAG,"Err:"+ex.getMessage());
        }
        // Symbols are joined with "+", which getYahooData turns back into commas, for example
        // ["ABC.NZ","XYZ.NZ"] becomes "ABC.NZ+XYZ.NZ" and then "ABC.NZ,XYZ.NZ".
        portfolio.quotes = getYahooData(android.text.TextUtils.join("+", data));
        return portfolio;
    }
    /**
     * Reads one value as text: a string or a number comes back through nextString, which gives a
     * number's literal text. A JSON null is consumed and gives "". An object, array or boolean
     * makes nextString throw IllegalStateException, which reaches the caller's catch.
     */
    private static String getData(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token != JsonToken.NULL)
            return reader.nextString();
        else {
            // The null must still be consumed, or the next nextName call would find the null
            // instead of a name.
            reader.skipValue();
            return "";
        }
    }

    /**
     * get a numeric data
     * @return a Long data
     * @throws IOException
     */
    private static Long getNumericData(JsonReader reader) throws IOException {
        Long value=null;
        JsonToken token = reader.peek();
        // A JSON null is consumed and the method returns null.
        if (token == JsonToken.NULL){
            reader.skipValue();
        }
        else if (token == JsonToken.BEGIN_OBJECT) {
            // For an object, the "raw" entry is taken as whole seconds and multiplied by 1000 into
            // milliseconds; other entries are skipped.
            reader.beginObject();
            while (reader.hasNext()){
                String name=reader.nextName();
                if ("raw".equals(name))
                    value=reader.nextLong()*1000L;
                else
                    reader.skipValue();
            }
            reader.endObject();
        } else{
            // A bare number is treated the same way: 1600000000 becomes 1600000000000.
            value=reader.nextLong()*1000L;
        }
        return value;
    }
    /**
     * Reads the "raw" entry of a value object, or the value itself when it is not an object.
     */
    private static String getRawData(JsonReader reader) throws IOException{
        return getFormatData(reader,false);
    }

    /**
     * Reads the "fmt" entry of a value object, or the value itself when it is not an object.
     */
    private static String getFormatedData(JsonReader reader) throws IOException{
        return getFormatData(reader,true);
    }
    /**
     * Reads one value in any of Yahoo's shapes. A null gives "-". An object gives its "fmt" or
     * "raw" entry, as chosen, read with getData. A bare number gives its whole-number text. A
     * string is returned as it is. For {"raw":1234567,"fmt":"1.23M"} the formatted read gives
     * "1.23M" and the raw read gives "1234567". The result is never null.
     */
    private static String getFormatData(JsonReader reader,boolean formatted) throws IOException {
        String text="raw";
        if (formatted)
            text="fmt";
        // "-" is the placeholder shown for values that are absent or null.
        String data="-";
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL){
            reader.skipValue();
        }
        else if (token == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            while (reader.hasNext()){
                String name=reader.nextName();
                // If the object lacks the chosen key, for example {} or {"raw":5} when "fmt" is
                // wanted, the result stays "-"; a null entry gives "".
                if (text.equals(name))
                    data=getData(reader);
                else
                    reader.skipValue();
            }
            reader.endObject();
        } else if(token == JsonToken.NUMBER) {
            // nextLong needs a number that fits a long exactly; a bare number with a fraction
            // makes it throw NumberFormatException.
            data="" + reader.nextLong();
        }else
            data=reader.nextString();
        return data;
    }

    private static void writeToFile(String data,String fileName) {
        try {
            FileOutputStream fout=MyApplication.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            fout.write(data.getBytes());
            fout.close();
        }
        catch (java.io.IOException e) {
        }
    }

    private static String readFromFile(String fileName) {
        String ret = "";
        try {
            InputStream inputStream =MyApplication.getContext().openFileInput(fileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sbRet = new StringBuilder();
            String receiveString = "";
            while ( (receiveString = bufferedReader.readLine()) != null ) {
                sbRet.append(receiveString);
            }
            ret = sbRet.toString();
        }
        catch (java.io.FileNotFoundException e) {
            // throws if we request a filename that does not exist
        } catch (IOException e) {}
        return ret;
    }


    private static String nvl(String input){
        if (input!=null && !input.isEmpty())
            return input;
        return "-";
    }

    /**
     * Removes every comma, for example "12,345.6" becomes "12345.6". The input comes from
     * getFormatedData, which never returns null.
     */
    private static String removeFormattedNumber(String input){
        return input.replace(",","");
    }

}
