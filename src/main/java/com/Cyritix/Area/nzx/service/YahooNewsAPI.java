/*
 * Downloads a finance RSS feed and turns each item element into a News object, then puts that list
 * into the headlines of the shared application portfolio. Each of the three public methods builds
 * one feed address: one for a symbol list, one for commodities news and one for currencies news.
 * Each passes that address to getYahooNews and returns the portfolio object from
 * MyApplication.getPortfolio, so any holder of that portfolio sees the replaced headlines.
 * getYahooNews walks the XML with a pull parser, keeping one item in progress between the opening
 * and closing item tags.
 */
package com.Cyritix.Area.nzx.service;

import android.util.Log;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.domain.News;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.util.Constant;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads news headlines from the Yahoo Finance RSS feeds.
 */
public class YahooNewsAPI {
    private static final String TAG = YahooNewsAPI.class.getName();

    /**
     * Fetches the headlines for the given symbols and stores them in the application portfolio.
     */
   public static Portfolio getHeadlines(String symbolList) {
        List<News> modelList = new ArrayList<>();
         // symbolList is appended without URL encoding, so it must already be valid inside a query
         // string.
         String url = "https://feeds.finance.yahoo.com/rss/2.0/headline?s="+symbolList+"&region=US&lang=en-US";
        Portfolio portfolio = MyApplication.getPortfolio();

        // Replace the portfolio headlines
        portfolio.quote.headlines = modelList;
        // getYahooNews never returns null, so after this the headlines are a list, empty when the
        // fetch or parse failed before any item closed.
        portfolio.quote.headlines = getYahooNews(url);

        return portfolio;
    }

    public static Portfolio getCommoditiesNews(){
        List<News> modelList = new ArrayList<>();
        String url = "https://uk.finance.yahoo.com/news/category-commodities/?format=rss";
        Portfolio portfolio = MyApplication.getPortfolio();

        // Replace the portfolio headlines
        portfolio.quote.headlines = modelList;
        // The same portfolio instance is changed in place and returned, so calling this replaces
        // headlines set by getHeadlines or getCurreniesNews.
        portfolio.quote.headlines = getYahooNews(url);
        return portfolio;
    }
    public static Portfolio getCurreniesNews(){
        List<News> modelList = new ArrayList<>();
        String url = "https://uk.finance.yahoo.com/news/category-currencies/?format=rss";
        Portfolio portfolio = MyApplication.getPortfolio();
        portfolio.quote.headlines = modelList;
        portfolio.quote.headlines = getYahooNews(url);
        return portfolio;
    }
    /**
     * Fetches the feed at url and returns its items in document order; errors are logged, not
     * thrown, and the list holds whatever items were completed before the error.
     */
    private static List<News> getYahooNews(String url) {
        List<News> modelList = new ArrayList<>();
        try {
            URL http = new URL(url);
            HttpURLConnection con = (HttpURLConnection) http.openConnection();
            // The timeouts make a stalled connection end in an exception, which the catch below
            // turns into a partial or empty result.
            con.setReadTimeout(Constant.READ_TIMEOUT);
            con.setConnectTimeout(Constant.CONNECT_TIMEOUT);
            InputStream is = new BufferedInputStream(con.getInputStream());

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // A null encoding lets the parser work out the character set from the stream itself.
            parser.setInput(is, null);

            int eventType = parser.getEventType();
            News item = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.END_TAG:
                        // An item is added only when its closing tag is reached, so a feed cut off
                        // mid-item drops that last item.
                        if (parser.getName().equalsIgnoreCase("item")) {
                            modelList.add(item);
                            // Clearing item means title, description, pubDate and link tags
                            // outside any item, such as the channel's own title and link, fail the
                            // null checks below and are ignored.
                            item = null;
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("item")) {
                            item = new News();
                        }
                        else if (parser.getName().equalsIgnoreCase("title")) {
                            if (item != null) {
                                // nextText reads the element's text and leaves the parser on its
                                // closing tag, so the END_TAG branch never sees title,
                                // description, pubDate or link.
                                item.headline = parser.nextText();
                            }
                        }
                        else if (parser.getName().equalsIgnoreCase("description")) {
                            if (item != null) {
                                item.sypnosis = parser.nextText();
                            }
                        }
                        else if (parser.getName().equalsIgnoreCase("pubDate")) {
                            if (item != null) {
                                item.newsDate = parser.nextText();
                            }
                        }
                        else if (parser.getName().equalsIgnoreCase("link")) {
                            if (item != null) {
                                item.url = parser.nextText();
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // The message and stack trace go to the log; the caller only sees fewer or no items.
            Log.e(TAG, "err="+e.getMessage(), e);
        }
        return modelList;
    }




}
