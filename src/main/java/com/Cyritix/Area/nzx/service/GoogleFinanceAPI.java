/*
 * Fetches quotes, index lists, company profiles, price histories, search suggestions and statement
 * tables for codes on the NZE exchange from Google finance endpoints, and writes most results into
 * the Portfolio returned by MyApplication.getPortfolio() rather than a new object. Quote entry
 * points build a comma-separated code list, with prefixGoogleCode turning "ABC.NZ" into "NZE:ABC".
 * getGoogleQuotes then streams the JSON reply into StockQuote objects, and getData turns null or
 * empty values into "--". The chart methods pass a URL and a sample interval in milliseconds to
 * getGoogleHistoricData, which turns offset rows into dates using the two static formatters, and
 * the statement methods scrape an HTML table with Jsoup.
 */
package com.Cyritix.Area.nzx.service;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.db.PortfolioDB;
import com.Cyritix.Area.nzx.domain.FinancialData;
import com.Cyritix.Area.nzx.domain.Holding;
import com.Cyritix.Area.nzx.domain.Officer;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.util.Constant;
import com.Cyritix.Area.nzx.util.HTTPHelper;
import com.Cyritix.Area.nzx.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GoogleFinanceAPI {
    private static final String TAG = GoogleFinanceAPI.class.getName();

    public static Map<String,String> companyNames = new HashMap<String,String>();

    /**
     * dateFormatter is set to GMT+13 in the static block, while dateFormatter2 keeps the device's
     * default zone. Formatting with the first and parsing with the second shifts each chart Date
     * so that its local wall-clock time equals the GMT+13 wall-clock time, and it drops the
     * milliseconds.
     */
    private static DateFormat dateFormatter = new SimpleDateFormat("dd MM yyyy HH:mm:ss");
    private static DateFormat dateFormatter2 = new SimpleDateFormat("dd MM yyyy HH:mm:ss");


    static {
        dateFormatter.setTimeZone (TimeZone.getTimeZone ("GMT+13"));

    }
    /**
     * The codes come from getPortfolio(market), which puts the fixed index codes first. If
     * getGoogleQuotes returns null, the null reaches Collections.sort and a NullPointerException
     * is thrown.
     */
    public static Portfolio getQuotes(String market){

        Portfolio portfolio = MyApplication.getPortfolio();
        portfolio.quotes = sortPortfolio(getGoogleQuotes(getPortfolio(market)));
        return portfolio;
    }

    /**
     * portfolio.quotes is replaced by the fetched list, or by null if the request failed, so an
     * earlier list does not survive.
     */
    public static Portfolio getSingleQuote(String stockNumber){
        Portfolio portfolio = MyApplication.getPortfolio();
        portfolio.quotes = getGoogleQuotes(prefixGoogleCode(stockNumber));
        return portfolio;
    }

    /**
     * Each code is followed by a comma and the last character is then cut off. Two holdings
     * "ABC.NZ" and "XYZ" give "NZE:ABC,NZE:XYZ". An empty list gives "", and substring(0, -1)
     * throws StringIndexOutOfBoundsException.
     */
    public static List<StockQuote> getHoldingQuotes(List<Holding> holdings){
        StringBuffer s = new StringBuffer();
        for(Holding h : holdings){
            s.append(prefixGoogleCode(h.stockNumber)).append(",");
        }
        String str = s.toString();
        str = str.substring(0, str.length()-1);
        return getGoogleQuotes(str);
    }

    public static Portfolio getIndices(String market){
        Portfolio portfolio = MyApplication.getPortfolio();
        // For an unknown market getListofIndices returns "", so the request ends at "q=" with no
        // codes.
        portfolio.indices = getGoogleQuotes(getListofIndices(market));
        return portfolio;
    }

    public static StockQuote getOneQuote(String stockCode){
        List<StockQuote> sq = getGoogleQuotes(prefixGoogleCode(stockCode));
        // Only the first element is used, and null stands for both a failed request and an empty
        // reply.
        return (sq != null && sq.size() > 0) ? sq.get(0) : null;
    }
    /**
     * Sorts the given list in place, ignoring case, and returns the same list. A quote whose reply
     * had no "t" key has a null stockCode and makes compare throw.
     */
    private static List<StockQuote> sortPortfolio(List<StockQuote> portfolioQuotes){
        Collections.sort(portfolioQuotes, new Comparator<StockQuote>() {
            @Override
            public int compare(StockQuote o1, StockQuote o2) {
                return o1.stockCode.compareToIgnoreCase(o2.stockCode);
            }
        });
        return portfolioQuotes;
    }

    /**
     * Returns null when the connection cannot be opened or when reading the reply fails outside a
     * single quote. A quote that fails on its own is logged and left out of the list.
     */
    public static List<StockQuote> getGoogleQuotes(String codes){
        List<StockQuote> quotes = new ArrayList<>();
        // The codes are appended without URL encoding, and the commas and colons between them go
        // out as they are.
        String urlStr="http://www.google.com/finance/info?infotype=infoquoteall&q="+codes;
        try{
            HttpURLConnection conn;
            try {
                Log.d(TAG, "url="+urlStr);
                // Make the connection
                conn = (HttpURLConnection) new URL(urlStr).openConnection();
            } catch (Exception e) {
                Log.e(TAG, "Err downloading. "+e.getMessage());
                return null;
            }
            // Set up the connection
            try {
                conn.setReadTimeout(Constant.READ_TIMEOUT);
                conn.setConnectTimeout(Constant.CONNECT_TIMEOUT);
                // Sends a desktop browser User-Agent instead of the platform default.
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36");

                InputStream in = new BufferedInputStream(conn.getInputStream());

                // skip 3 bytes
                byte [] dummy = new byte[3];
                // Drops the first three bytes so the JSON reader starts at the opening array. A
                // read that returns fewer bytes is not retried.
                in.read(dummy, 0, 3);
                // Stream the JSON results
                JsonReader  jRdr= new JsonReader(new InputStreamReader(in, "UTF-8"));
                // Lenient mode lets JsonReader accept syntax that strict JSON parsing would
                // reject.
                jRdr.setLenient(true);
                jRdr.beginArray();
                while (jRdr.hasNext()) {
                    try {
                        StockQuote sq = new StockQuote();
                        jRdr.beginObject();
                        while (jRdr.hasNext()) {
                            String attrName = jRdr.nextName();
                            if ("t".equalsIgnoreCase(attrName)){
                                // Every returned code gets ".NZ", index codes included, and
                                // stockNumber is set to the same string. For example, "ABC"
                                // becomes "ABC.NZ".
                                sq.stockCode = getData(jRdr) + ".NZ";
                                sq.stockNumber = sq.stockCode;
                            }else if("l_fix".equalsIgnoreCase(attrName)){
                                sq.last = getData(jRdr);
                            } else if("lt".equalsIgnoreCase(attrName)){
                                sq.lastTradeDate = getData(jRdr);
                            }  else if("c_fix".equalsIgnoreCase(attrName)){
                                sq.change = getData(jRdr);
                            }  else if("cp_fix".equalsIgnoreCase(attrName)){
                                String cp = getData(jRdr);
                                // A missing or empty value, which getData reports as "--", becomes
                                // "0.00%", and "1.25" becomes "1.25%".
                                sq.percentChange = new StringBuilder().append("--".equals(cp) ? "0.00" : cp).append("%").toString();
                            } else if("name".equalsIgnoreCase(attrName)){
                                sq.companyName = getData(jRdr);
                            } else if("op".equalsIgnoreCase(attrName)){
                                sq.open = getData(jRdr);
                            } else if("pcls_fix".equalsIgnoreCase(attrName)){
                                sq.prvClose = getData(jRdr);
                            } else if("hi".equalsIgnoreCase(attrName)){
                                sq.dayHigh = getData(jRdr);
                            } else if("lo".equalsIgnoreCase(attrName)){
                                sq.dayLow = getData(jRdr);
                            } else if("hi52".equalsIgnoreCase(attrName)){
                                sq.yearHigh = getData(jRdr);
                            } else if("lo52".equalsIgnoreCase(attrName)){
                                sq.yearLow = getData(jRdr);
                            } else if("shares".equalsIgnoreCase(attrName)){
                                // The "shares" key is stored in value, and "mc" is stored in
                                // marketValue further down, so field names do not always match the
                                // keys.
                                sq.value = getData(jRdr);
                            } else if("vo".equalsIgnoreCase(attrName)){
                                sq.volume = getData(jRdr);
                            } else if("avvo".equalsIgnoreCase(attrName)){
                                sq.avgVolume = getData(jRdr);
                            } else if("mc".equalsIgnoreCase(attrName)){
                                sq.marketValue = getData(jRdr);
                            } else if("pe".equalsIgnoreCase(attrName)){
                                sq.PE = getData(jRdr);
                            } else if("eps".equalsIgnoreCase(attrName)){
                                sq.EPS = getData(jRdr);
                            } else{
                                // Unused keys must be skipped so that the reader stays positioned
                                // on the next name.
                                jRdr.skipValue();
                            }
                        }
                        jRdr.endObject();
                        // A quote is added only after its whole object has been read.
                        quotes.add(sq);
                    }catch(Throwable t){
                        // Catching here keeps the outer array loop going after one bad element.
                        Log.e(TAG, "quote err:"+t.getMessage(), t);
                    }
                }
                jRdr.endArray();
                // May return an empty list when the array has no elements.
                return quotes;

            } catch (Exception e){
                // After this log the method falls through to return null.
                Log.e(TAG, "Err downloading. "+e.getMessage());
            } finally {
                // Runs on both the success and the failure path.
                conn.disconnect();
            }
        }catch(Throwable t){
            t.printStackTrace();
        }
        return null;
    }

    /**
     * background, homepage and officers are reset before the request, so a failed request leaves
     * the default text and an empty officer list instead of data from an earlier stock. Every
     * error is swallowed, and whatever was parsed before the failure is kept.
     */
    public static Portfolio getCompanyInfo(String stockCode){
        Portfolio portfolio = MyApplication.getPortfolio();
        portfolio.quote.background = "Company info not available.";
        portfolio.quote.homepage = "";
        List<Officer> officers = new ArrayList<Officer>();
        portfolio.quote.officers = officers;
        StringBuilder urlStr = new StringBuilder();
        // stockCode is appended as given, without the NZE prefix or encoding.
        urlStr.append("https://finance.google.com/finance?output=json&q=").append(stockCode);

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr.toString()).openConnection();
            conn.setReadTimeout(Constant.READ_TIMEOUT);
            conn.setConnectTimeout(Constant.CONNECT_TIMEOUT);

            InputStream in = new BufferedInputStream(conn.getInputStream());

            // skip 3 bytes
            byte[] dummy = new byte[3];
            in.read(dummy, 0, 3);
            // Stream the JSON results
            JsonReader jRdr = new JsonReader(new InputStreamReader(in, "UTF-8"));
            jRdr.setLenient(true);
            jRdr.beginArray();
            while (jRdr.hasNext()) {
                jRdr.beginObject();
                while (jRdr.hasNext()) {
                    String attrName = jRdr.nextName();
                    // summary is an array of objects, and a later entry's overview or url
                    // overwrites an earlier one.
                    if("summary".equals(attrName)){
                        jRdr.beginArray();
                        while (jRdr.hasNext()) {
                            jRdr.beginObject();
                            while (jRdr.hasNext()) {
                                String attr = jRdr.nextName();
                                if("overview".equals(attr)){
                                    portfolio.quote.background = getData(jRdr);
                                } else if("url".equals(attr)){
                                    portfolio.quote.homepage = getData(jRdr);
                                } else{
                                    jRdr.skipValue();
                                }
                            }
                            jRdr.endObject();
                        }
                        jRdr.endArray();
                    } else if("management".equals(attrName)){
                        jRdr.beginArray();
                        while (jRdr.hasNext()) {
                            jRdr.beginObject();
                            Officer officer = new Officer();
                            while (jRdr.hasNext()) {
                                String attr = jRdr.nextName();
                                if("name".equals(attr)){
                                    officer.name = getData(jRdr);
                                } else if("title".equals(attr)){
                                    officer.position = getData(jRdr);
                                } else{
                                    jRdr.skipValue();
                                }
                            }
                            jRdr.endObject();
                            // An Officer is added even when name or title is absent, leaving those
                            // fields at their defaults.
                            officers.add(officer);
                        }
                        jRdr.endArray();
                        portfolio.quote.officers = officers;
                    }else{
                        jRdr.skipValue();
                    }
                }
                jRdr.endObject();
            }
            jRdr.endArray();
        }catch(Throwable t){
        } finally {
            // conn stays null if openConnection threw, so the check prevents a
            // NullPointerException.
            if (conn != null) conn.disconnect();
        }
        return portfolio;
    }

    /**
     * Maps the keys "w", "it", "th", "ch" and "u" to fixed comma-separated index code lists for
     * getGoogleQuotes.
     */
    private static String getListofIndices(String market){
        if("w".equals(market)){
            return "INDEXDJX:.DJI,INDEXNASDAQ:.IXIC,INDEXSP:.INX,INDEXRUSSELL:RUT,INDEXCBOE:VIX," +
                    "INDEXTSI:OSPTX,INDEXBVMF:IBOV,INDEXDB:DAX,INDEXFTSE:UKX," +
                    "INDEXEURO:PX1,INDEXSTOXX:SX5E,INDEXEURO:AEX,INDEXBME:IB,INDEXBIT:FTSEMIB," +
                    "INDEXSWX:SMI,INDEXNASDAQ:OMXS30," +
                    "INDEXIST:XU100,INDEXIST:XSIST,TLV:T25," +
                    "TADAWUL:TASI" +
                    "," +
                    "INDEXNIKKEI:NI225,INDEXASX:XJO,WSE:WIG,BCBA:IAR,INDEXVIE:ATX,MCX:MICEXINDEXCF,SHA:000001,INDEXHANGSENG:HSI," +
                    "TPE:TAIEX,KRX:KOSPI,INDEXBKK:SET," +
                    "NSE:NIFTY,INDEXBOM:SENSEX";

        }else if("it".equals(market)){
            return "INDEXFTSE:ITMC,INDEXFTSE:ITLMS,INDEXFTSE:ITGOVP01,INDEXFTSE:ITSTAR,INDEXFTSE:WITA," +
                    "INDEXFTSE:ITSC,INDEXFTSE:IT8300,INDEXBIT:ITMC";
        } else if("th".equals(market)){
            return "INDEXBKK:SET,INDEXBKK:SET50,INDEXBKK:SET100,INDEXBKK:SETHD,INDEXBKK:MAIIND,INDEXBKK:BANK," +
                    "INDEXBKK:FIN,INDEXBKK:FINCIAL,INDEXBKK:INSUR";
        }else if("ch".equals(market)){
            return "SHA:000300,SHE:399003,SHA:000002,SHA:000003,SHA:000001,SHE:399001,SHE:399002," +
                    "SHE:399004,SHE:399005,SHA:000004,SHA:000005,SHA:000006,SHA:000007";
        }else if("u".equals(market)){
            return "INDEXDJX:.DJI,INDEXNASDAQ:.IXIC,INDEXNASDAQ:NDX,INDEXNYSEGIS:NYA," +
                    "INDEXNYSEGIS:XAX,INDEXDJX:NIN,INDEXDJX:NTM," +
                    "INDEXDJX:NUS,INDEXDJX:NWL,INDEXSP:SP100,INDEXSP:.INX," +
                    "INDEXSP:SP600,INDEXNYSEGIS:MID";
        }
        // Any other market, including null, gets an empty code list.
        return "";
    }

    /**
     * The query's i=60 is in seconds and must agree with the 60 * 1000 ms interval. An offset row
     * "5" then lands 300000 ms after the last 'a' row. The exchange is fixed to NZE, and
     * removeAllSuffix strips ".NZ".
     */
    public static Portfolio getIntraDayChartData(String stockNumber){

        StringBuilder url = new StringBuilder();
        url.append("https://www.google.com/finance/getprices?i=60&p=1d&f=d,c,h,l,o,v&x=NZE&q=").append(removeAllSuffix(stockNumber));
        try {
            return getGoogleHistoricData(url.toString(), 60 * 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Portfolio get5dayChartData(String stockNumber){

        StringBuilder url = new StringBuilder();
        // Samples every 120 seconds over six days, so the interval passed on is 120 * 1000 ms.
        url.append("https://www.google.com/finance/getprices?i=120&p=6d&f=d,c,h,l,o,v&x=NZE&q=").append(removeAllSuffix(stockNumber));
        try {
            return getGoogleHistoricData(url.toString(), 120 * 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static Portfolio getHistoricChartData(String stockNumber, int period) throws IOException {
        StringBuilder url = new StringBuilder();
        url.append("https://www.google.com/finance/getprices?q=");
        url.append(removeAllSuffix(stockNumber)).append("&x=NZE");
        // i=86400 is one day in seconds, matching the 24 * 60 * 60 * 1000 ms interval. getPeriod
        // picks the range.
        url.append("&i=86400&p=").append(getPeriod(period)).append("&f=d,c,h,l,o,v&df=cpct&auto=0");
        return getGoogleHistoricData(url.toString(), 24 * 60 * 60 * 1000);
    }

    /**
     * The three lists are attached to portfolio.quote before any network work, so every early
     * return still leaves empty chart lists instead of earlier data. If getInputStream fails, in
     * stays null, the InputStreamReader constructor in the finally block throws
     * NullPointerException, and the inner catch logs it.
     */
    public static Portfolio getGoogleHistoricData(String stockInfoUrl, long interval) throws IOException {
        InputStream in = null;
        Portfolio portfolio = MyApplication.getPortfolio();
        List<Float> chartPrice = new ArrayList<Float>();
        List<Float> chartVolume = new ArrayList<Float>();
        List<Date> chartDate = new ArrayList<Date>();
        portfolio.quote.chartPrice = chartPrice;
        portfolio.quote.chartDate = chartDate;
        portfolio.quote.chartVolume = chartVolume;
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(stockInfoUrl).openConnection();
        } catch (Exception e) {
            Log.e(TAG, "err=" + e.getMessage(), e);
            return portfolio;
        }
        try {
            // Uses fixed 10-second timeouts rather than the Constant values used by the JSON
            // calls.
            conn.setReadTimeout(10000/* milliseconds */);
            conn.setConnectTimeout(10000/* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36"
            );
            conn.connect();
            in = conn.getInputStream();

        } catch (Exception e) {
            Log.e(TAG, "err=" + e.getMessage(), e);
        }finally{
            try {

                // No charset is given, so the platform default decodes the reply.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                String[] parts;
                long fromDate = 0l;
                Integer dataStarted = null;
                // Data rows start after the first line beginning with 'a' (absolute timestamp);
                // later rows hold offsets in units of interval from that timestamp.
                while ((line = reader.readLine()) != null) {
                    // An empty line before or inside the data makes charAt(0) throw, and the catch
                    // below ends parsing with the rows read so far.
                    if(dataStarted != null || 'a' == line.charAt(0)) {
                        parts = line.split(",");

                        if('a' == parts[0].charAt(0)){
                            // Appending "000" turns epoch seconds into milliseconds, so
                            // "a1500000000" gives 1500000000000. A later 'a' row resets fromDate,
                            // and the following offsets count from it.
                            fromDate = Long.parseLong(parts[0].substring(1)+"000");
                            final Date date = new Date(fromDate);
                            // Index 1 feeds chartPrice and index 5 feeds chartVolume. In the
                            // requested f=d,c,h,l,o,v order these are the c and v columns.
                            chartPrice.add(Float.parseFloat(parts[1]));
                            chartVolume.add(Float.parseFloat(parts[5]));
                            chartDate.add(dateFormatter2.parse(dateFormatter.format(date)));
                        }else if('T' != parts[0].charAt(0)){
                            // The int offset is widened to long by the multiplication, so large
                            // daily offsets do not overflow. For example, offset 3 with the daily
                            // interval is 259200000 ms after fromDate.
                            long ts = fromDate + (Integer.parseInt(parts[0]) * interval);
                            final Date date = new Date(ts);

                            chartPrice.add(Float.parseFloat(parts[1]));
                            chartVolume.add(Float.parseFloat(parts[5]));
                            chartDate.add(dateFormatter2.parse(dateFormatter.format(date)));
                        }
                        // Once the first 'a' row is seen, every later line is parsed.
                        dataStarted = 1;

                    }
                }

                // These reassign the lists that were already attached at the start.
                portfolio.quote.chartPrice = chartPrice;
                portfolio.quote.chartDate = chartDate;
                portfolio.quote.chartVolume = chartVolume;

            }catch(Exception e){
                Log.e(TAG, "err=" + e.getMessage(), e);
            }finally{
                if (in != null) {
                    try {
                        // A failure on close is only printed, and the portfolio is still returned.
                        in.close();
                    } catch (Exception e) {
                        try {
                            throw e;
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
            }
        }
        return portfolio;

    }

    /**
     * Despite its name, this queries a Google match endpoint. criteria is URL-encoded, and only
     * matches whose "e" is "NZE" are kept, each as "t.NZ|n". For example, t "ABC" and n "Abc Ltd"
     * give "ABC.NZ|Abc Ltd". An IOException yields an empty list, and a JSONException keeps the
     * suggestions collected before it.
     */
    public static List<String> yahooSuggestiveSearch(String criteria){
        String response = null;
        List<String> suggestions = new ArrayList<String>();
        try {
            response = HTTPHelper.getWebContent("http://www.google.com/finance/match?matchtype=matchall&q="+ URLEncoder.encode(criteria,"UTF-8"));
        } catch (IOException e) {
        }
        if(response != null && !response.isEmpty()){
            try {
                JSONArray array = new JSONObject(response).getJSONArray("matches");
                for(int i=0;i<array.length();i++){
                    JSONObject o = array.getJSONObject(i);
                    if("NZE".equalsIgnoreCase(o.getString("e")))
                        suggestions.add( new StringBuilder().append(o.getString("t")).append(".NZ").append("|").append(o.getString("n")).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return suggestions;
    }


    /**
     * A JSON null is consumed and an empty string is replaced, both becoming "--", which other
     * code compares against. nextString also returns numbers in their string form. An object or
     * array throws IllegalStateException, which the per-quote catch in getGoogleQuotes handles.
     */
    private static String getData(JsonReader jRdr) throws IOException {
        if(jRdr.peek() == JsonToken.NULL){
            jRdr.skipValue();
            return "--";
        }

        String value = jRdr.nextString();

        if(TextUtils.isEmpty(value)){
            return "--";
        }
        return value;

    }

    /**
     * Starts with five fixed index codes and a comma, then adds each stored code for market. With
     * no stored codes, trimming the last character leaves only the fixed codes. The finally block
     * closes the database even if open or the query throws.
     */
    private static String getPortfolio(String market){
        StringBuffer s = new StringBuffer();
        PortfolioDB db = new PortfolioDB(MyApplication.getContext());
        try {
            s.append("NZE:NZ50G,INDEXDJX:.DJI,INDEXSP:.INX,INDEXNASDAQ:.IXIC,INDEXNIKKEI:NI225");
            s.append(",");
            db.open();
            for(String stockCode : db.getPortfolio(market)){
                s.append(prefixGoogleCode(stockCode)).append(",");
            }
            String str = s.toString();
            str = str.substring(0, str.length()-1);
            return str;
        } finally {
            db.close();
        }
    }

    public static Portfolio getIncomeStatement(String stockNumber, String period){

        Portfolio portfolio = MyApplication.getPortfolio();


        // period "1" selects the interim table id. Any other value, including null, selects the
        // annual one.
        portfolio.quote.statementData = getStatementData(stockNumber, "1".equals(period) ? "incinterimdiv" : "incannualdiv");
        return portfolio;
    }

    public static Portfolio getBalanceSheet(String stockNumber, String period){

        Portfolio portfolio = MyApplication.getPortfolio();

        // Same choice as getIncomeStatement, between the balance sheet ids.
        portfolio.quote.statementData = getStatementData(stockNumber, "1".equals(period) ? "balinterimdiv" : "balannualdiv");
        return portfolio;

    }

    public static Portfolio getCashFlow(String stockNumber, String period){

        Portfolio portfolio = MyApplication.getPortfolio();


        // Same choice between the cash flow ids.
        portfolio.quote.statementData = getStatementData(stockNumber, "1".equals(period) ? "casinterimdiv" : "casannualdiv");
        return portfolio;
    }


    /**
     * Returns the header row first, with the first th text as section and every later th cut by
     * extractDateOnly and ended with '|'. Each tr with td cells follows, with the first cell as
     * section and the rest as the value. Cells "Revenue", "10", "12" give section "Revenue" and
     * value "10|12|". The stock code goes after "NZ%3A", which is "NZ:" URL-encoded.
     */
    private static List<FinancialData> getStatementData(String stockCode, String divId){
        List<FinancialData> statements = new ArrayList<FinancialData>();
        StringBuilder urlStr = new StringBuilder();
        urlStr.append("http://www.google.com/finance?q=NZ%3A").append(Util.getStockNumberWithoutKL(stockCode)).append("&fstype=ii");
        try {

            org.jsoup.nodes.Document doc = Jsoup.connect(urlStr.toString()).timeout(10 * 1000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").get();
            // divId is used as an element id. A missing id throws, which the catch below logs,
            // and whatever rows were collected so far are returned.
            Element table = doc.getElementById(divId).getElementById("fs-table");
            Elements ths = table.select("th");
            // If the table has no th cells, ths.get(0) throws, and the catch returns a list with
            // no rows.
            if(ths != null){
                FinancialData fd = new FinancialData();
                fd.section = ths.get(0).text();
                fd.value = "";
                for(int i=1;i<ths.size();i++){
                    fd.value += new StringBuilder().append(extractDateOnly(ths.get(i).text())).append("|").toString();
                }
                statements.add(fd);
            }
            Elements sections = table.select("tr");
            for( org.jsoup.nodes.Element section : sections) {
                Elements tds = section.select("td");
                if(tds != null && tds.size() > 0){
                    FinancialData fd = new FinancialData();
                    fd.section = tds.get(0).text();
                    fd.value = "";
                    for(int i=1;i<tds.size();i++){
                        fd.value += new StringBuilder().append(tds.get(i).text()).append("|").toString();
                    }
                    statements.add(fd);
                }
            }
        }catch(Throwable t){
            Log.e(TAG, "err:"+t.getMessage(), t);
        }
        return statements;
    }


    /**
     * Drops the text from the last dot onward and prefixes "NZE:". "ABC.NZ" gives "NZE:ABC",
     * "A.B.NZ" gives "NZE:A.B", and "ABC" gives "NZE:ABC". A null argument throws
     * NullPointerException.
     */
    public static String prefixGoogleCode(String str){
        int index = str.lastIndexOf(".");
        if(index > -1){
            return "NZE:"+str.substring(0, index);
        }
        return "NZE:"+str;
    }

    /**
     * Only the part after the last dot is removed, so "A.B.NZ" becomes "A.B". A string without a
     * dot is returned unchanged.
     */
    public static String removeAllSuffix(String str){
        int index = str.lastIndexOf(".");
        if(index > -1){
            return str.substring(0, index);
        }
        return str;
    }

    /**
     * Keeps the text from the last space, space included, so "Period ending X" gives " X". Text
     * with no space makes substring(-1) throw, which getStatementData catches.
     */
    private static String extractDateOnly(String str){
        return str.substring(str.lastIndexOf(" "));
    }

    /**
     * Copies last, change, percentChange and lastTradeDate from yahooQuote onto googleQuote. It
     * then widens the day and year ranges when the new last lies outside them: a Google dayHigh of
     * 2.10 with a last of 2.15 sets dayHigh to "2.15". If a conversion throws, nothing is copied.
     * If a comparison throws, the four fields already copied stay. Either way the exception is
     * swallowed.
     */
    public static StockQuote updateYahooQuote(StockQuote googleQuote, StockQuote yahooQuote){
        if(yahooQuote != null && googleQuote != null){
            try {
                Double yahooLast = Util.convert2double(yahooQuote.last);
                Double googleHigh = Util.convert2double(googleQuote.dayHigh);
                Double googleLow = Util.convert2double(googleQuote.dayLow);
                Double googleYearHigh = Util.convert2double(googleQuote.yearHigh);
                Double googleYearLow = Util.convert2double(googleQuote.yearLow);
                googleQuote.last = yahooQuote.last;
                googleQuote.change = yahooQuote.change;
                googleQuote.percentChange = yahooQuote.percentChange;
                googleQuote.lastTradeDate = yahooQuote.lastTradeDate;
                if(yahooLast > googleHigh) googleQuote.dayHigh = yahooQuote.last;
                if(yahooLast < googleLow) googleQuote.dayLow = yahooQuote.last;
                if(yahooLast > googleYearHigh) googleQuote.yearHigh = yahooQuote.last;
                if(yahooLast < googleYearLow) googleQuote.yearLow = yahooQuote.last;
            }catch(Exception e){

            }
        }

        // Returns the same object it was given, unchanged when either argument is null.
        return googleQuote;
    }


    /**
     * Maps 1 to 6 onto ranges from seven days up to thirty years, and any other value to "5D". For
     * example, period 4 gives "1Y", so getHistoricChartData requests a year of daily rows.
     */
    private static String getPeriod(int period){
        switch (period) {
            case 1:
                return "7d";
            case 2:
                return "1M";
            case 3:
                return "6M";
            case 4:
                return "1Y";
            case 5:
                return "5Y";
            case 6:
                return "30Y";
            default:
                return "5D";
        }
    }
}
