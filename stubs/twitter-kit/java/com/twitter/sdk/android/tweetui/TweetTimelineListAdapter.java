// Stand-in for Twitter Kit (no registry serves it): a list adapter over a timeline of tweets.
// Subclasses serve the rows.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.widget.BaseAdapter;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

public abstract class TweetTimelineListAdapter extends BaseAdapter {
    protected final Context context;
    protected final Timeline<Tweet> timeline;

    public TweetTimelineListAdapter(Context context, Timeline<Tweet> timeline) {
        this.context = context;
        this.timeline = timeline;
    }

    @Override
    public abstract Tweet getItem(int position);

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    /** Loads the newest page of the timeline again, then tells the list and cb. */
    public void refresh(final Callback<TimelineResult<Tweet>> cb) {
        timeline.previous(null, new Callback<TimelineResult<Tweet>>() {
            @Override
            public void success(Result<TimelineResult<Tweet>> result) {
                notifyDataSetChanged();
                cb.success(result);
            }

            @Override
            public void failure(TwitterException exception) {
                cb.failure(exception);
            }
        });
    }
}
