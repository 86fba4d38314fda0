// Stand-in for Twitter Kit (no registry serves it): the tweet view of a timeline row.
package com.twitter.sdk.android.tweetui;

import android.content.Context;

import com.twitter.sdk.android.core.models.Tweet;

public class CompactTweetView extends BaseTweetView {
    public CompactTweetView(Context context, Tweet tweet) {
        this(context, tweet, 0);
    }

    public CompactTweetView(Context context, Tweet tweet, int styleResId) {
        super(context, tweet, styleResId);
    }
}
