/*
 * Displays a list of tweets supplied through setTweets. getItem, getCount and getView all read
 * this local list, not rows loaded from the timeline passed to the constructor. New rows are
 * compact tweet views, styled dark when Util.isDarkScreen() returns true; recycled rows just
 * receive the new tweet.
 */
package com.Cyritix.Area.nzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.Cyritix.Area.nzx.R;
import com.Cyritix.Area.nzx.util.Util;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.BaseTweetView;
import com.twitter.sdk.android.tweetui.CompactTweetView;
import com.twitter.sdk.android.tweetui.Timeline;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomTimeLineAdapter extends TweetTimelineListAdapter {
	/**
	 * Starts empty, so the list shows no rows until setTweets is called.
	 */
	private List<Tweet> mTimeLineTweets = new ArrayList<Tweet>();
	public CustomTimeLineAdapter(Context context, Timeline<Tweet> timeline) {
        super(context, timeline);
    }

	public void setTweets(List<Tweet> tweets) {
		mTimeLineTweets = tweets;
		notifyDataSetChanged();
	}

    @Override
    public Tweet getItem(int position) {
        return mTimeLineTweets.get(position);
    }
    
    @Override
    public int getCount() {
        return mTimeLineTweets.size();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final Tweet tweet = mTimeLineTweets.get(position);
        // A recycled view keeps the style it was created with; the dark-style check applies only
        // to newly created views.
        if(convertView != null) {
        	BaseTweetView tweetView = (BaseTweetView) convertView;
        	tweetView.setTweet(tweet);
        	return tweetView;
        } 
        if(Util.isDarkScreen()) {
            return new CompactTweetView(context, tweet, R.style.tw__TweetDarkStyle);
        }
        return new CompactTweetView(context, tweet);
    }

}
