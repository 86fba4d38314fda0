/*
 * Fetches RSS feeds, copies each item's title, link, description and publication date into News
 * objects, and puts the list on the application portfolio's quote. getHeadlines builds a feed
 * query from the stock code through GoogleFinanceAPI.prefixGoogleCode and sorts the result newest
 * first. getGeneralNews opens its argument as a complete feed URL and keeps feed order. Both read
 * the feed through getGoogleNews, which streams it with an XmlPullParser and uses the shared
 * static date format to turn pubDate text into a Date.
 */
package com.Cyritix.Area.nzx.service;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.domain.News;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.util.Constant;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GoogleNewsAPI {
    private static final String TAG = "com.Cyritix.Area.nzx.service.GoogleNewsAPI";
	/**
	 * Matches the day-name, day, month-name, year, time and zone form used in RSS pubDate values.
	 * This one instance is shared by every parse.
	 */
	private static SimpleDateFormat dateFormat =new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
	public static Portfolio getHeadlines(String stockCode){
		List<News> headlines = new ArrayList<News>();
		Portfolio portfolio = MyApplication.getPortfolio();
		// The quote gets an empty list first, and the sorted feed result replaces it below.
		portfolio.quote.headlines=headlines;
		headlines = getGoogleNews("https://news.google.com/news?q=" + GoogleFinanceAPI.prefixGoogleCode(stockCode) + "&output=rss");
		portfolio.quote.headlines=sortNews(headlines);
	 	return portfolio;
	}
	
	public static Portfolio getGeneralNews(String query){
		List<News> headlines = new ArrayList<News>();
		Portfolio portfolio = MyApplication.getPortfolio();
		portfolio.quote.headlines=headlines;
		// query is opened as given, so it must be a full feed URL, and the result keeps feed
		// order.
		portfolio.quote.headlines = getGoogleNews(query);
	 	return portfolio;
	}
	
	
	
	/**
	 * Returns every completed item whose title lacks the word "deprecated". On any error,
	 * including a bad URL or a timeout, it returns the items finished before the failure. The
	 * finally block disconnects the connection whenever one was opened.
	 */
	private static List<News> getGoogleNews(String queryUrl){
		List<News> headlines = new ArrayList<News>();
		News news = null;
		XmlPullParserFactory parserFactory=null;
		XmlPullParser parser = null;
		BufferedInputStream bis = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(queryUrl);
			conn=(HttpURLConnection) url.openConnection();
			conn.setReadTimeout(Constant.READ_TIMEOUT);
			conn.setConnectTimeout(Constant.CONNECT_TIMEOUT);
			bis = new BufferedInputStream(conn.getInputStream());
		    parserFactory = XmlPullParserFactory.newInstance();
		    parser = parserFactory.newPullParser();
		    parser.setInput(bis, null);
		    int eventType = parser.getEventType();
		    String elementName="";
		    // Channel-level title, link and description tags come before the first item, and this
		    // flag keeps them from being written into a News object.
		    boolean insideItem=false;
		    while(eventType != XmlPullParser.END_DOCUMENT) {
		        switch(eventType) {
		            case XmlPullParser.START_DOCUMENT:
		            	break;
		            case XmlPullParser.END_DOCUMENT:
		                break;
		            case XmlPullParser.START_TAG:
			               if(parser.getName().equalsIgnoreCase("item")){
			            	   insideItem=true;
			            	   news = new News();
			               }
			               else if (parser.getName().equalsIgnoreCase("title")){
			            	   if (insideItem){
			            		   // nextText returns the element's text and moves the parser to
			            		   // its end tag.
			            		   news.headline=parser.nextText();
			            	   }
			               }
			               else if (parser.getName().equalsIgnoreCase("link")){
			            	   if (insideItem){
			            		   news.url=parser.nextText();
			            	   }
			    		}
			               
			               else if (parser.getName().equalsIgnoreCase("description")){
			            	   if (insideItem){
			            		   news.sypnosis=parser.nextText();
			            	   }
			               }
			               
			            else if (parser.getName().equalsIgnoreCase("pubDate")){
			            	 if (insideItem){
			 				   news.newsDate=parser.nextText();
			 				   // parse with a ParsePosition returns null rather than throwing when
			 				   // the text does not match, so systemDate stays null and sortNews
			 				   // leaves that item unordered.
			 				   news.systemDate=dateFormat.parse(news.newsDate, new ParsePosition(0));
			 			   }
			            }
			            break;
		            case XmlPullParser.TEXT:
		                break;

		            case XmlPullParser.END_TAG:
		                if(parser.getName().equalsIgnoreCase("item")){
		                	// An item is added only when its end tag is reached, so an item cut
		                	// off by an error is not returned.
		                	if (!news.headline.contains("deprecated")){
		                		headlines.add(news);
		                	}	
		                	insideItem=false;
		                
		                }
		            break;
		            default:
		            	break;
		        }
		        eventType = parser.next();
		    }
		}
		catch (Exception ex){
			// return the news read so far
		}
		finally {
			if (conn != null) conn.disconnect();
		}
		return headlines;
	}
	
	/**
	 * Sorts the list in place and returns the same list. Example: with news1 at 10:00 and news2 at
	 * 12:00, compare returns a positive value, so the 12:00 item comes first.
	 */
	private static java.util.List<News> sortNews(java.util.List<News> newsList){
		Collections.sort(newsList, new Comparator<News>() {
		    @Override
		    public int compare(News news1, News news2) {
		        // newest first; news without a date keep their place
		    	int dateCompare = 0;
		    	if ( news2.systemDate != null && news1.systemDate != null){
		    		 dateCompare = news2.systemDate.compareTo(news1.systemDate);
		    	}
		    	
			 	 return dateCompare;
		    }
		});
		
		return newsList;
	}
	
}
