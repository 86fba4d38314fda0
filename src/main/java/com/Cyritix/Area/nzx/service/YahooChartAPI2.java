/*
 * Reads chart JSON from the Yahoo finance query endpoint and turns it into either display rows or
 * chart series on the shared Portfolio. getChartRawData builds the URL from symbol, range and
 * interval and streams the response with JsonReader. It collects the timestamps and the high, low,
 * close, volume and open arrays into a ChartData, putting 0 in place of nulls so positions match
 * across arrays. getHistoricData turns six months of daily points into formatted StockQuote rows
 * in recentPrices. getIntraDayChartData, get5dayChartData and getHistoricChartData choose a range
 * and interval and go through getGrapData, which fills chartDate, chartPrice and chartVolume. The
 * formatters are static state created once in the static block.
 */
package com.Cyritix.Area.nzx.service;

import android.util.JsonReader;
import android.util.JsonToken;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.domain.ChartData;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.util.Constant;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

public class YahooChartAPI2 {

    private static final String TAG = "com.Cyritix.Area.nzx.service.YahooChartAPI2";

	/**
	 * Number and date formatting
	 */
	private static final DecimalFormat dcf;
	/**
	 * Whole-number pattern with thousands grouping.
	 */
	private static final DecimalFormat vol;
	private static final SimpleDateFormat sdf;
    private static final SimpleDateFormat sdfShort;
    private static final SimpleDateFormat sdfLocal;

	/** Initialize formatting */
	static {
		// Gives three decimal places and at least one integer digit, e.g. 3.75 formats as "3.750".
		dcf = new DecimalFormat("###0.000");
		vol = new DecimalFormat("#,###,###");
        // sdf keeps the device default zone while sdfLocal uses Auckland; getGrapData formats with
        // sdfLocal and parses with sdf.
        sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        sdfShort = new SimpleDateFormat("dd MMM yyyy");
        sdfLocal = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("Pacific/Auckland");
        sdfLocal.setTimeZone(tz);
	}

	/**
	 * Fetch 6 month historical data.
	 *
	 * @param symbol String, stock symbol
	 */
	public static Portfolio getHistoricData(String symbol) {
        // Fills recentPrices on the application-wide Portfolio and returns it; the chart series on
        // it are left as they were.
        Portfolio portfolio = MyApplication.getPortfolio();
        ChartData chartRaw = get6Month(symbol);
        float volInTenThousands;
        ArrayList<StockQuote> quotes = new ArrayList<>();
        StockQuote quote;
        int cnt = 0;
        // The loop walks the dates and reads high, low, close and volume at the same index, so
        // those lists must be at least as long as the date list or get throws.
        for (Date d : chartRaw.date) {
            // Dividing by 10000 shows volume in units of ten thousand, e.g. 25000 becomes 2.5 and
            // is shown as "2.500".
            volInTenThousands =  chartRaw.volume.get(cnt) / 10000 ;
            quote = new StockQuote();
            quote.date = sdfShort.format(d);
            quote.dayHigh = dcf.format(chartRaw.high.get(cnt));
            quote.dayLow = dcf.format(chartRaw.low.get(cnt));
            quote.close = dcf.format(chartRaw.close.get(cnt));
            quote.volume = dcf.format(volInTenThousands);
            quotes.add(quote);
            cnt++;
        }
        // Reversing puts the rows in the opposite order to the timestamp array.
        Collections.reverse(quotes);
        portfolio.quote.recentPrices = quotes;
        return portfolio;
	}

	public static ChartData get6Month(String symbol) {
	    String url = "https://partner-query.finance.yahoo.com/v8/finance/chart/" + symbol + "?range=6mo&comparisons=undefined&includePrePost=false&interval=1d&corsDomain=nz.finance.yahoo.com";
        // The fetch goes through getChartRawData with six months of daily points.
        return getChartRawData(symbol, "6mo", "1d");
	}


    /**
     * 1d range with 2m interval.
     * data seq: date in epoch format, open, low, high, close, volume
     * https://query1.finance.yahoo.com/v8/finance/chart/AIR.NZ?range=1d&includePrePost=false&interval=2m&corsDomain=nz.finance.yahoo.com&.tsrc=finance
     * 5d range with 15m interval.
     * https://query1.finance.yahoo.com/v8/finance/chart/IFT.NZ?range=5d&includePrePost=false&interval=15m&corsDomain=nz.finance.yahoo.com&.tsrc=finance
     */
    public static Portfolio getIntraDayChartData(String symbol) {
        // One day of two-minute points; get5dayChartData uses five days of fifteen-minute points.
        return getGrapData(symbol, "1d", "2m");
    }


    public static Portfolio get5dayChartData(String symbol) {
        return getGrapData(symbol, "5d", "15m");
    }

    /***
     * period:
     * 2 1 month, daily
     * 3 6 months, daily
     * 4 1 year, daily
     * 5 5 years, weekly
     * 6 max, monthly
     * otherwise 1 day, 2 minutes
     */
    public static Portfolio getHistoricChartData(String symbol, int period) {
        String range;
        String interval;

        // Any period not listed, including 0 or 1, falls back to the one-day, two-minute series.
        switch (period) {
            case 2: range = "1mo"; interval = "1d"; break;
            case 3: range = "6mo"; interval = "1d"; break;
            case 4: range = "1y"; interval = "1d"; break;
            case 5: range = "5y"; interval = "1wk"; break;
            case 6: range = "max"; interval = "1mo"; break;
            default: range = "1d"; interval = "2m"; break;
        }

        return getGrapData(symbol, range, interval);
    }

    private static Portfolio getGrapData(String symbol, String range, String interval) {
        // Same shared Portfolio as the other fetchers; its three chart lists are replaced on every
        // call.
        Portfolio portfolio = MyApplication.getPortfolio();
        ChartData chartRaw = getChartRawData(symbol, range, interval);
        portfolio.quote.chartPrice = new ArrayList<>();
        portfolio.quote.chartVolume = new ArrayList<>();
        portfolio.quote.chartDate = new ArrayList<>();
        // The ChartData volume list is used directly, and its size decides how many dates and
        // prices the loop below adds.
        portfolio.quote.chartVolume = chartRaw.volume;
        // Starts at 0, so missing closes before the first positive one are charted as 0.
        float prvClose = 0;

        for ( int i=0; i < portfolio.quote.chartVolume.size(); i++ ) {
            // Each index is handled in its own try, so an error at one index does not stop the
            // loop over the rest.
            try {
                // Auckland-formatted text parsed in the default zone gives a Date whose
                // default-zone clock reading shows exchange time.
                portfolio.quote.chartDate.add(sdf.parse(sdfLocal.format(chartRaw.date.get(i))));
                // missing prices take the previous close
                if( chartRaw.close.get(i) > 0 ) {
                    portfolio.quote.chartPrice.add(chartRaw.close.get(i));
                    prvClose = chartRaw.close.get(i);
                }
                else {
                    portfolio.quote.chartPrice.add(prvClose);
                }
            }
            catch (Throwable e) {
            }
        }
        return portfolio;
    }
    private static ChartData getChartRawData(String symbol, String range, String interval) {
        HttpURLConnection urlConnection = null;
        // symbol, range and interval are put into the URL exactly as given, with no encoding.
        String url = "https://query1.finance.yahoo.com/v8/finance/chart/" + symbol + "?range=" + range + "&includePrePost=false&interval=" + interval + "&corsDomain=nz.finance.yahoo.com&.tsrc=finance";

        ChartData chartRaw = new ChartData();
        try {
            URL api = new URL(url);
            urlConnection = (HttpURLConnection) api.openConnection();
            urlConnection.setReadTimeout(Constant.READ_TIMEOUT);
            urlConnection.setConnectTimeout(Constant.CONNECT_TIMEOUT);
            // Sends a desktop browser User-Agent header with the request.
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36");

            JsonReader jr = new JsonReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream()), "UTF-8"));
            // Lenient mode lets JsonReader accept input that strict JSON parsing would reject.
            jr.setLenient(true);

            // Follows the shape chart, result array, then timestamp and indicators, then a quote
            // array whose objects hold high, low, close, volume and open arrays; any other key at
            // each level is passed over with skipValue.
            jr.beginObject();
            while (jr.hasNext()) {
                String name = jr.nextName();
                if ("chart".equals(name)) {
                    jr.beginObject();
                    while (jr.hasNext()) {
                        name = jr.nextName();
                        if ("result".equals(name)) {
                            jr.beginArray();
                            while (jr.hasNext()) {
                                if( jr.peek() != JsonToken.NULL ) {
                                    jr.beginObject();
                                    while (jr.hasNext()) {
                                        name = jr.nextName();
                                        if ("timestamp".equals(name)) {
                                            jr.beginArray();
                                            while (jr.hasNext()) {
                                                // Timestamps are seconds and are multiplied by 1000
                                                // for Date; a null timestamp becomes 0, which is the
                                                // start of the epoch.
                                                chartRaw.date.add(new Date(getLong(jr) * 1000));
                                            }
                                            jr.endArray();
                                        } else if ("indicators".equals(name)) {
                                            jr.beginObject();
                                            while (jr.hasNext()) {
                                                name = jr.nextName();
                                                if ("quote".equals(name)) {
                                                    jr.beginArray();
                                                    while (jr.hasNext()) {
                                                        if( jr.peek() != JsonToken.NULL ) {
                                                            jr.beginObject();
                                                            while (jr.hasNext()) {
                                                                name = jr.nextName();
                                                                if ("high".equals(name)) {
                                                                    jr.beginArray();
                                                                    while (jr.hasNext()) {
                                                                        // If the response holds more than one quote object,
                                                                        // each one appends to the same lists.
                                                                        chartRaw.high.add(getFloat(jr));
                                                                    }
                                                                    jr.endArray();
                                                                } else if ("low".equals(name)) {
                                                                    jr.beginArray();
                                                                    while (jr.hasNext()) {
                                                                        chartRaw.low.add(getFloat(jr));
                                                                    }
                                                                    jr.endArray();
                                                                } else if ("close".equals(name)) {
                                                                    jr.beginArray();
                                                                    while (jr.hasNext()) {
                                                                        chartRaw.close.add(getFloat(jr));
                                                                    }
                                                                    jr.endArray();
                                                                } else if ("volume".equals(name)) {
                                                                    jr.beginArray();
                                                                    while (jr.hasNext()) {
                                                                        // Volumes are read as doubles and narrowed to float,
                                                                        // the same as the prices.
                                                                        chartRaw.volume.add(getFloat(jr));
                                                                    }
                                                                    jr.endArray();
                                                                } else if ("open".equals(name)) {
                                                                    jr.beginArray();
                                                                    while (jr.hasNext()) {
                                                                        chartRaw.open.add(getFloat(jr));
                                                                    }
                                                                    jr.endArray();
                                                                } else {
                                                                    jr.skipValue();
                                                                }
                                                            }
                                                            jr.endObject();
                                                        }
                                                    }
                                                    jr.endArray();
                                                } else {
                                                    jr.skipValue();
                                                }
                                            }
                                            jr.endObject();
                                        } else {
                                            jr.skipValue();
                                        }
                                    }
                                    jr.endObject();
                                }
                            }
                            jr.endArray();
                        } else {
                            jr.skipValue();
                        }
                    }
                    jr.endObject();
                } else {
                    jr.skipValue();
                }
            }
            jr.endObject();

        } catch (Throwable e) {
            // On failure an empty ChartData is returned, not whatever was read before the error.
            e.printStackTrace();
            chartRaw = new ChartData();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return chartRaw;
    }

    /**
     * Consumes a JSON null and returns 0 for it, so a missing entry still takes its place and
     * later values keep their indexes.
     */
    private static Long getLong(JsonReader jr) throws IOException {
        if (jr.peek() != JsonToken.NULL) {
            return jr.nextLong();
        } else {
            jr.skipValue();
            return 0L;
        }
    }

    /**
     * Works like getLong but for decimals; a null becomes 0f, which getGrapData then treats as a
     * missing price.
     */
    private static Float getFloat(JsonReader jr) throws IOException {
        if (jr.peek() != JsonToken.NULL) {
            return (float) jr.nextDouble();
        } else {
            jr.skipValue();
            return 0f;
        }
    }
}
