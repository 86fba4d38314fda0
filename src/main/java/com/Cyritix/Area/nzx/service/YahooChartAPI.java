/*
 * Fetches chart series as CSV over HTTP and stores them on the shared Portfolio returned by
 * MyApplication.getPortfolio(). getIntraDayChartData and get5dayChartData both go through
 * getDayChartData, which reads timestamped rows for a one- or five-day range. getHistoricChartData
 * instead builds a date-range request, using getStartCalendar to move today back by the chosen
 * period. Each fetch replaces portfolio.quote.chartPrice, chartVolume and chartDate with fresh
 * lists filled row by row, so the three stay aligned by index. Errors are logged, and rows added
 * before a failure are kept.
 */
package com.Cyritix.Area.nzx.service;

import android.util.Log;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.domain.Portfolio;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class YahooChartAPI {

    /**
     * Range tokens put into the chart URL path by getDayChartData.
     */
    private static final String ONE_DAY = "1d";
    private static final String FIVE_DAY = "5d";

    private static final String TAG = "com.Cyritix.Area.nzx.service.YahooChartAPI";

    /**
     * This one formats in Auckland time while dateFormatter2 keeps the device default zone;
     * getDayChartData uses the two as a pair.
     */
    private static DateFormat dateFormatter = new SimpleDateFormat("dd MM yyyy HH:mm:ss");
    private static DateFormat dateFormatter2 = new SimpleDateFormat("dd MM yyyy HH:mm:ss");
    private static DateFormat historicDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    static {
        TimeZone tz = TimeZone.getTimeZone("Pacific/Auckland");
        dateFormatter.setTimeZone(tz);
    }

    /**
     * Data lines start with a digit, header lines are skipped.
     * timeStampGMT, closePrice, highPrice, lowPrice, openPrice, volume,
     */
    public static Portfolio getIntraDayChartData(String code) {
        // Both public intraday entry points share getDayChartData and differ only in the range
        // token.
        return YahooChartAPI.getDayChartData(code, YahooChartAPI.ONE_DAY);
    }
    public static Portfolio get5dayChartData(String code) {
        return YahooChartAPI.getDayChartData(code, YahooChartAPI.FIVE_DAY);
    }

    private static Portfolio getDayChartData(String code, String seriesLength) {
        // The returned Portfolio is the application-wide one, so these lists replace whatever
        // chart series an earlier call left on it.
        Portfolio portfolio = MyApplication.getPortfolio();
        ArrayList<Float> chartPrice = new ArrayList<>();
        ArrayList<Float> chartVolume = new ArrayList<>();
        ArrayList<Date> chartDate = new ArrayList<>();

        // The new, empty lists are attached before the request, so a failed download leaves empty
        // series rather than the previous symbol's data.
        portfolio.quote.chartPrice = chartPrice;
        portfolio.quote.chartDate = chartDate;
        portfolio.quote.chartVolume = chartVolume;

        StringBuilder sb = new StringBuilder();
        sb.append("http://chartapi.finance.yahoo.com/instrument/1.0/")
        .append(code)
        .append("/chartdata;type=quote;range=")
        .append(seriesLength)
        .append("/csv");
        InputStream stream = null;
        try {
            URL url = new URL(sb.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(10000 /* milliseconds */);
            conn.setRequestMethod("GET");
            // Starts the query
            conn.connect();
            stream = conn.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(new BufferedInputStream(stream)));
            String line;
            String[] values;
            // Once the first line starting with a digit is seen, every later line is parsed as
            // data; only the header lines before it are ignored.
            boolean startData = false;
            while ((line = br.readLine()) != null) {
                if(!startData) {
                    startData = Character.isDigit(line.charAt(0));
                }

                if(startData) {
                    values = line.split(",");
                    //read sequence :<stock data>
                    // timeStampGMT, closePrice, highPrice, lowPrice, openPrice, volume,
                    String d = values[0] + "000"; //  date is in second must multiply by 1000 to convert to long
                    Date date = new Date(Long.parseLong(d));
                    chartPrice.add(Float.parseFloat(values[1]));
                    // Only the close price in column 1 and the volume in column 5 are kept; the
                    // high, low and open columns are ignored.
                    chartVolume.add(Float.parseFloat(values[5]));
                    // Formatting in Auckland time and parsing that text back in the default zone
                    // yields a Date whose default-zone clock reading matches Auckland time, so
                    // charts show exchange-local times on any device.
                    chartDate.add(dateFormatter2.parse(dateFormatter.format(date)));
                }
            }

            portfolio.quote.chartPrice = chartPrice;
            portfolio.quote.chartDate = chartDate;
            portfolio.quote.chartVolume = chartVolume;

        }
        catch(Exception e) {
            // A malformed row ends the loop; rows already added stay in the lists and the
            // Portfolio is still returned.
            Log.e(TAG, "err=" + e.getMessage(), e);
        }
        catch(Throwable t) {
            t.printStackTrace();
        }
        return portfolio;
    }

    /***
     * Date,Open,High,Low,Close,Volume,Adj Close
     * period:
     * 2 1 month
     * 3 6 months
     * 4 1 year
     * 5 5 years (weekly)
     * 6 30 years (weekly)
     */
    public static Portfolio getHistoricChartData(String symbol, int period) throws IOException {
        // Same shared Portfolio and early list replacement as in getDayChartData.
        Portfolio portfolio = MyApplication.getPortfolio();
        ArrayList<Float> chartPrice = new ArrayList<>();
        ArrayList<Float> chartVolume = new ArrayList<>();
        ArrayList<Date> chartDate = new ArrayList<>();

        portfolio.quote.chartPrice = chartPrice;
        portfolio.quote.chartVolume = chartVolume;
        portfolio.quote.chartDate = chartDate;

        // get the from date to
        Calendar cal = Calendar.getInstance();
        // The range ends today; Calendar.MONTH is zero-based and is sent unchanged.
        int date = cal.get(Calendar.DATE);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        // getStartCalendar changes cal in place, so the end values have to be read before this
        // call.
        cal = getStartCalendar(cal, period);

        int startDate = cal.get(Calendar.DATE);
        int startMonth = cal.get(Calendar.MONTH);
        int startYear = cal.get(Calendar.YEAR);

        String buff;
        String granularity;
        // Periods 5 and 6 request weekly rows, and every lower period requests daily rows.
        if(period > 4) {
            granularity = "w";
        }
        else {
            granularity = "d";
        }
        buff = "http://ichart.finance.yahoo.com/table.csv?s=" + symbol;
        // a, b and c give the start month, day and year, and d, e and f give the end; both months
        // stay zero-based.
        buff += "&a=" + startMonth + "&b=" + startDate + "&c=" + startYear;
        buff += "&d=" + month + "&e=" + date + "&f=" + year;
        buff += "&g=" + granularity + "&ignore=.csv";

        InputStream stream = null;
        try {
            URL url = new URL(buff.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(10000 /* milliseconds */);
            conn.setRequestMethod("GET");
            // Starts the query
            conn.connect();
            stream = conn.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(new BufferedInputStream(stream)));
            String line;
            String[] values;
            int cnt = 0;

            while ((line = br.readLine()) != null) {
                //input sequence :<stock data>
                //Date,Open,High,Low,Close,Volume,Adj Close
                if(++cnt > 1) {
                   // The counter skips only the first line, the header. Price comes from column 6,
                   // the adjusted close, not the plain close in column 4, and volume comes from
                   // column 5.
                   values = line.split(",");
                        //<date> <open> <high> <low> <close> <volume> <adjClose>
                        //2012-07-05,3.760000,3.760000,3.750000,3.750000,603200,3.750000
                        chartPrice.add(Float.parseFloat(values[6]));
                        chartVolume.add(Float.parseFloat(values[5]));
                        // These dates carry no time of day and parse in the device default zone,
                        // unlike the intraday series.
                        chartDate.add(historicDateFormat.parse(values[0]));
                    }
            }

            portfolio.quote.chartPrice = chartPrice;
            portfolio.quote.chartDate = chartDate;
            portfolio.quote.chartVolume = chartVolume;

        }
        catch(Exception e) {
            Log.e(TAG, "err=" + e.getMessage(), e);
        }
        catch(Throwable t) {
            t.printStackTrace();
        }
        finally {
            // Runs after both success and failure; an error while closing is ignored so it cannot
            // replace the result.
            try{
                if(stream != null){
                    stream.close();
                }
            }
            catch(Exception ignored){
            }
        }
        return portfolio;
    }

    /**
     * Moves the given Calendar back in place and returns that same object. For example, period 3
     * from the 15th of March gives the 15th of September of the previous year. A period outside 2
     * to 6 leaves it unchanged, so the range starts today.
     */
    private static Calendar getStartCalendar(Calendar cal, int period) {
        switch(period) {
            case 2: cal.add(Calendar.MONTH, -1); break;
            case 3: cal.add(Calendar.MONTH,  -6); break;
            case 4: cal.add(Calendar.YEAR,  -1); break;
            case 5: cal.add(Calendar.YEAR,  -5); break;
            case 6: cal.add(Calendar.YEAR,  -30); break;
        }
        return cal;
    }
}
