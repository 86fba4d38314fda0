/*
 * Runs one of many data fetches in the background, chosen by an action code, and delivers the
 * resulting Portfolio to an AsyncActivity. The caller passes params[0] as one of the code
 * constants, params[1] usually as a symbol or query string, and for some codes params[2] as an
 * extra selector. doInBackground starts from MyApplication's portfolio and replaces it only when a
 * branch's call returns normally. onPostExecute then calls setResult, except on a detached
 * Fragment.
 */
package com.Cyritix.Area.nzx.task;

import android.app.Fragment;
import android.os.AsyncTask;

import com.Cyritix.Area.nzx.AsyncActivity;
import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.service.GoogleNewsAPI;
import com.Cyritix.Area.nzx.service.HoldingAPI;
import com.Cyritix.Area.nzx.service.IndexAPI;
import com.Cyritix.Area.nzx.service.NZXAPI;
import com.Cyritix.Area.nzx.service.QuoteAPI;
import com.Cyritix.Area.nzx.service.SearchAPI;
import com.Cyritix.Area.nzx.service.YahooAPI;
import com.Cyritix.Area.nzx.service.YahooAPIV2;
import com.Cyritix.Area.nzx.service.YahooChartAPI2;
import com.Cyritix.Area.nzx.service.YahooCommoditiesAPI;
import com.Cyritix.Area.nzx.service.YahooCurrencyAPI;
import com.Cyritix.Area.nzx.service.YahooFinanceAPI;
import com.Cyritix.Area.nzx.service.YahooNewsAPI;
import com.Cyritix.Area.nzx.util.Util;

public class RefreshQuotes extends AsyncTask<String, Void, Portfolio> {

    final String TAG = RefreshQuotes.class.getName();
    /**
     * Codes are decimal strings matched with equals, so each value must stay distinct. Reusing a
     * value would route to whichever branch comes first in doInBackground.
     */
    public static final String REFRESH_YAHOO_QUOTES = "1";
    public static final String REFRESH_SINGLE_QUOTE = "2";
    public static final String REFRESH_BURSA_SUMMARY = "3";
    public static final String REFRESH_INDICES = "4";
    public static final String REFRESH_HOLDINGS = "5";
    public static final String REFRESH_TRX_HISTORY = "6";
    public static final String REFRESH_COMPANY_INFO = "7";
    public static final String REFRESH_RECENT_PRICE = "8";
    public static final String REFRESH_HEADLINES = "9";
    public static final String SEARCH_STOCK = "10";
    public static final String REFRESH_KLSE_INFO_SUMMARY = "11";
    public static final String REFRESH_OFFICERS = "12"; // same request as REFRESH_COMPANY_INFO
    public static final String REFRESH_DIVIDENDS = "13";
    public static final String REFRESH_FIN_STAT = "14";
    public static final String REFRESH_INCOME_STATEMENT = "15";
    public static final String REFRESH_BALANCE_SHEET = "16";
    public static final String REFRESH_CASH_FLOW = "17";
    public static final String REFRESH_GENERAL_NEWS = "18";
    public static final String REFRESH_CURRENCY = "19";
    public static final String REFRESH_COMMODITY = "20";
    public static final String REFRESH_CURRENCY_NEWS = "21";
    public static final String REFRESH_KEY_DATA = "22";
    public static final String REFRESH_ANNOUNCEMENT = "23";
    private AsyncActivity activity;

    public RefreshQuotes(AsyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public Portfolio doInBackground(String... params) {
        // If there is no network, an unknown code or a thrown exception, the caller gets this
        // application-wide portfolio back instead of fresh data.
        Portfolio portfolio = MyApplication.getPortfolio();
        if (!Util.isNetWorkAvailable()) {
            return portfolio;
        }
        try {
            // Branches are tested in order, and the first matching code wins. A missing params[1]
            // or params[2] throws inside the try and falls back to the initial portfolio.
            if (REFRESH_YAHOO_QUOTES.equals(params[0])) {
                portfolio = QuoteAPI.getQuotes(params[1]);
            } else if (REFRESH_SINGLE_QUOTE.equals(params[0])) {
                portfolio = QuoteAPI.getSingleQuote(params[1]);
            } else if (REFRESH_BURSA_SUMMARY.equals(params[0])) {
                portfolio = YahooAPIV2.getMovers(params[1]);
            } else if (REFRESH_INDICES.equals(params[0])) {
                portfolio = IndexAPI.getIndices(params[1]);
            } else if (REFRESH_HOLDINGS.equals(params[0])) {
                portfolio = HoldingAPI.getHolding(params[1]);
            } else if (REFRESH_TRX_HISTORY.equals(params[0])) {
                portfolio = HoldingAPI.getTrxHistories(params[1]);
            } else if (REFRESH_COMPANY_INFO.equals(params[0])) {
                portfolio = YahooAPIV2.getCompanyInfo(params[1]);
            } else if (REFRESH_RECENT_PRICE.equals(params[0])) {
                portfolio = YahooChartAPI2.getHistoricData(params[1]);
            } else if (REFRESH_HEADLINES.equals(params[0])) {
                // params[2] picks the news source: "yahoo" uses the symbol, and the commodity and
                // currency feeds ignore params[1]. Any other value, including null, falls through
                // to GoogleNewsAPI with params[1].
                String newsSource = params[2];
                if ("yahoo".equals(newsSource)) {
                    portfolio = YahooNewsAPI.getHeadlines(params[1]);
                } else if ("yahoo_commodity".equals(newsSource)) {
                    portfolio = YahooNewsAPI.getCommoditiesNews();
                } else if ("yahoo_currency".equals(newsSource)) {
                    portfolio = YahooNewsAPI.getCurreniesNews();
                } else {
                    portfolio = GoogleNewsAPI.getHeadlines(params[1]);
                }
            } else if (SEARCH_STOCK.equals(params[0])) {
                portfolio = SearchAPI.search(params[1]);
            } else if (REFRESH_KLSE_INFO_SUMMARY.equals(params[0])) {
                portfolio = YahooFinanceAPI.getMarketStat(params[1]);
            } else if (REFRESH_OFFICERS.equals(params[0])) {
                portfolio = YahooAPIV2.getCompanyInfo(params[1]);
            } else if (REFRESH_DIVIDENDS.equals(params[0])) {
                portfolio = NZXAPI.getDividends(params[1]);
            } else if (REFRESH_FIN_STAT.equals(params[0])) {
                portfolio = YahooAPIV2.getStatistics(params[1]);
            } else if (REFRESH_INCOME_STATEMENT.equals(params[0])) {
                // The three statement codes share one call and differ only in the type selector
                // "is", "bs" or "cf". params[2] is passed through unchanged.
                portfolio = YahooAPIV2.getFinancialStatement(params[1], "is", params[2]);
            } else if (REFRESH_BALANCE_SHEET.equals(params[0])) {
                portfolio = YahooAPIV2.getFinancialStatement(params[1], "bs", params[2]);
            } else if (REFRESH_CASH_FLOW.equals(params[0])) {
                portfolio = YahooAPIV2.getFinancialStatement(params[1], "cf", params[2]);
            } else if (REFRESH_GENERAL_NEWS.equalsIgnoreCase(params[0])) {
                portfolio = GoogleNewsAPI.getGeneralNews(params[1]);
            } else if  (REFRESH_CURRENCY.equals(params[0])) {
                // Currency rates and key data need only params[0]; any other params are ignored.
                portfolio = YahooCurrencyAPI.getCurrencyRate();
            } else if  (REFRESH_COMMODITY.equals(params[0])) {
                portfolio = YahooCommoditiesAPI.getCommodities(params[1]);
            }  else if (REFRESH_KEY_DATA.equals(params[0])) {
                portfolio = YahooAPI.getKeyData();
            }  else if (REFRESH_ANNOUNCEMENT.equals(params[0])) {
                portfolio = NZXAPI.getAnnouncements(params[1]);
            }
        } catch (Exception e) {
        }
        // A code that matches no branch reaches here with the initial portfolio untouched.
        return portfolio;
    }

    @Override
    public void onPostExecute(Portfolio portfolio) {
        if (activity != null) {
            // Same delivery rule as the chart task: a non-Fragment always receives the result, and
            // a Fragment only while it is not detached.
            if (!(activity instanceof Fragment)) {
                activity.setResult(portfolio);
            } else if (!((Fragment) activity).isDetached()) {
                activity.setResult(portfolio);
            }
        }
    }
}
