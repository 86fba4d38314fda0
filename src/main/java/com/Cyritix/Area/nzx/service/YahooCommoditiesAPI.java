/*
 * Fills the shared portfolio's indices list with commodity quotes, either by scraping an HTML
 * quote table or by passing a sector's symbol list to YahooAPIV2.getYahooData. The scraping path
 * walks the table rows and splits each row's cell text into code, name, last price, change and
 * percent change, taking the change's sign from an arrow image. Both paths overwrite indices on
 * the object from MyApplication.getPortfolio and return that same object.
 */
package com.Cyritix.Area.nzx.service;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class YahooCommoditiesAPI {
    
    private static final String TAG = YahooCommoditiesAPI.class.getName();

    /**
     * One-letter sector codes accepted by getCommodities; getCommoditiesList matches them with
     * equals.
     */
    public static final String LIVESTOCK_FUTURE = "l";
    public static final String ENERGY_FUTURE = "e";
    public static final String GRAINS_FUTURE = "g";
    public static final String METAL_FUTURE = "m";
    public static final String SOFTS_FUTURE = "s";

    public static Portfolio getCommoditiesWeb(String url) {
        List<StockQuote> stockQuotes = new ArrayList<StockQuote>();
        Portfolio portfolio = MyApplication.getPortfolio();

        try {
            // Waits up to ten seconds for the page; any later failure, including a missing "yfitp"
            // table, is swallowed by the empty catch, so indices gets whatever rows were parsed
            // before it, possibly none.
            Document doc = Jsoup.connect(url).timeout(10 * 1000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").get();

            Element table = doc.getElementById("yfitp");
            Elements rows = table.select("tbody > tr");

            for (Element tr : rows) {
                Elements tds = tr.select("td");

                // Rows need at least four cells because cells 0 to 3 are read below; shorter rows
                // are skipped.
                if (tds != null && tds.size() > 3) {
                    StockQuote stockQuote = new StockQuote();

                    stockQuote.stockCode = tds.get(0).text();
                    stockQuote.companyName = tds.get(1).text();

                    stockQuote.last = getLastTraded(tds.get(2).text());
                    stockQuote.change = getChanged(tds.get(3).text());
                    // Cell 3 holds both values, e.g. "1.20 (0.5%)" gives change "1.20 " and
                    // percent "0.5%".
                    stockQuote.percentChange = getPercentageChanged(tds.get(3).text());

                    // The sign comes from the arrow image, not the text, so any quote without a
                    // "down" arrow is prefixed with "+".
                    if (isNegative(tds.get(3))) {
                        stockQuote.change = "-" + stockQuote.change;
                    }
                    else {
                        stockQuote.change = "+" + stockQuote.change;
                    }

                    stockQuotes.add(stockQuote);
                }
            }

        }
        catch (Exception ex) {
        }

        portfolio.indices = stockQuotes;

        return portfolio;
    }

    /**
     * Elements.attr reads the alt of the first img in the cell.
     */
    private static boolean isNegative(Element element) {
        Elements image = element.select("img");
        // No arrow, e.g. an unchanged quote, gives "".
        String alt = image.attr("alt");
        if ("down".equalsIgnoreCase(alt)) {
            return true; // Chg contains negative value.
        }

        return false; // Chg contains positive value.
    }

    /**
     * Keeps the text up to the first space; the return inside finally discards any exception, so a
     * null input comes back as null.
     */
    private static String getLastTraded(String lastTraded) {
        String value = lastTraded;

        try {
            value = value.split(" ")[0];
        }
        finally {
            return value;
        }
    }

    private static String getChanged(String changedByPercent) {
        String value = changedByPercent;

        try {
            value = value.split("\\(")[0];
        }
        finally {
            return value;
        }
    }

    /**
     * Takes the text after the first "(" minus its last character; with no "(", reading tokens[1]
     * fails and the finally return hands back the whole input unchanged.
     */
    private static String getPercentageChanged(String changedByPercent) {
        String value = changedByPercent;

        try {
            String[] tokens = value.split("\\(");
            value = tokens[1].substring(0, tokens[1].length() - 1);

        }
        finally {
            return value;
        }
    }

    /**
     * An unknown sector sends an empty symbol string.
     */
    public static Portfolio getCommodities(String sector) {
        Portfolio portfolio = MyApplication.getPortfolio();
        List<StockQuote> stockQuotes = YahooAPIV2.getYahooData(getCommoditiesList(sector));
        portfolio.indices = stockQuotes;
        return portfolio;
    }

    private static String getCommoditiesList(String sector) {

        if (METAL_FUTURE.equals(sector)) {
            return "GC=F+ZG=F+SI=F+ZI=F+PL=F+HG=F+PA=F";
        }
        else if (ENERGY_FUTURE.equals(sector)) {
            return "CL=F+HO=F+NG=F+RB=F+BZ=F";
        }
        else if (GRAINS_FUTURE.equals(sector)) {
            return "C=F+O=F+KW=F+RR=F+SM=F+BO=F+S=F";
        }
        else if (LIVESTOCK_FUTURE.equals(sector)) {
            return "FC=F+LH=F+LC=F";
        }
        else if (SOFTS_FUTURE.equals(sector)) {
            return "CC=F+KC=F+CT=F+LB=F+OJ=F+SB=F";
        }
        else return "";

    }

}
