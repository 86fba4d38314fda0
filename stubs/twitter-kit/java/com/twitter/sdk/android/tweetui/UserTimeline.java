// Stand-in for Twitter Kit (no registry serves it): a user's tweets, read from the Twitter API's
// user-timeline JSON without signing in. The request runs on its own thread; the callback is
// answered on the main thread.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class UserTimeline implements Timeline<Tweet> {
    private static final String USER_TIMELINE_URL = "https://api.twitter.com/1.1/statuses/user_timeline.json";
    /** Tweets asked for in a page. */
    private static final int COUNT = 30;
    private final String screenName;

    UserTimeline(String screenName) {
        this.screenName = screenName;
    }

    /** Only the newest page is asked for: maxId is not used. */
    @Override
    public void previous(Long maxId, final Callback<TimelineResult<Tweet>> cb) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Tweet> tweets = load();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // The page carries no cursor, unlike Twitter Kit's TimelineResult,
                            // which also holds a TimelineCursor with the positions used to load
                            // further pages.
                            cb.success(new Result<TimelineResult<Tweet>>(new TimelineResult<Tweet>(tweets)));
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.failure(new TwitterException("Could not load the tweets of " + screenName, e));
                        }
                    });
                }
            }
        }).start();
    }

    private List<Tweet> load() throws Exception {
        URL url = new URL(USER_TIMELINE_URL + "?screen_name=" + URLEncoder.encode(screenName, "UTF-8") + "&count=" + COUNT);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                body.append(line).append('\n');
            }
            JSONArray array = new JSONArray(body.toString());
            List<Tweet> tweets = new ArrayList<Tweet>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject tweet = array.getJSONObject(i);
                JSONObject user = tweet.getJSONObject("user");
                tweets.add(new Tweet(tweet.getLong("id"), tweet.getString("id_str"), tweet.getString("created_at"),
                        tweet.getString("text"), new User(user.getString("name"), user.getString("screen_name"))));
            }
            return tweets;
        } finally {
            connection.disconnect();
        }
    }

    public static class Builder {
        private String screenName;

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(screenName);
        }
    }
}
