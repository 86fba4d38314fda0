/*
 * Shows recent tweets from a Twitter account picked in the toolbar spinner, with pull-to-refresh.
 * The spinner reports its initial selection, which starts the first searchTweets call; each call
 * builds a UserTimeline for the matching screen name, puts a new adapter on the list and loads the
 * newest page. Callbacks compare their captured adapter with the current one and ignore results
 * from a search that has since been replaced. Pull-to-refresh calls refresh on the adapter from
 * the latest search.
 */
package com.Cyritix.Area.nzx;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Cyritix.Area.nzx.adapter.CustomTimeLineAdapter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.UserTimeline;

import java.util.ArrayList;
import java.util.Iterator;

public class FollowTweetsActivity extends AppCompatActivity
{
  private static final String TAG = "com.Cyritix.Area.nzx.FollowTweetsActivity";
  private static final String PREF_USER_LEARNED_NEWSTWEETS = "news_tweets_dropdown_learned";
  /**
   * Holds the screen names from R.array.twitter_code.
   */
  private String[] dropdownCode;
  Spinner mSpinner = null;
  private UserTimeline userTimeline;
  private TextView empty;
  private ListView tweetsList;
  private CustomTimeLineAdapter adapter;
  private SwipeRefreshLayout mSwipeLayout;
  /**
   * The retry budget is shared by the whole activity and never reset. After one failed search has
   * been retried, every later failure shows the error at once.
   */
  private boolean mTryOneMoreTime = true;

  static boolean refreshDone = false;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_follow_tweets);

    mSwipeLayout = ((SwipeRefreshLayout)findViewById(R.id.tweets_swipe_container));
    empty = ((TextView)findViewById(R.id.list_empty));
    tweetsList = ((ListView)findViewById(R.id.tweets_list_view));
    // The empty view stays blank while the first load runs; a successful search sets "No Tweet",
    // which appears only if the list is empty.
    empty.setText("");
    tweetsList.setEmptyView(empty);

    mSwipeLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
        android.R.color.holo_blue_dark, android.R.color.holo_red_dark);

    // dropdownCode is indexed by spinner position, so it must match R.array.twitter_option in
    // length and order.
    dropdownCode = getResources().getStringArray(R.array.twitter_code);

    Toolbar toolbar = (Toolbar)findViewById(R.id.my_toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    ArrayAdapter adapter = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(), R.array.twitter_option, android.R.layout.simple_spinner_dropdown_item);

    adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
    mSpinner = ((Spinner)findViewById(R.id.toolbar_spinner));
    mSpinner.setAdapter(adapter);
    mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      // Clears the message first, so an error text from an earlier account does not show while the
      // new account loads.
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        FollowTweetsActivity.this.empty.setText("");
        FollowTweetsActivity.this.searchTweets(position);
      }

      public void onNothingSelected(AdapterView<?> adapterView)
      {
      }
    });
    mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      public void onRefresh() {
        mSwipeLayout.setRefreshing(true);
        // Refreshes the adapter built by the most recent searchTweets call; its tweets go to that
        // adapter even when another account has been chosen since.
        final CustomTimeLineAdapter pulled = FollowTweetsActivity.this.adapter;
        pulled.refresh(new Callback<TimelineResult<Tweet>>()
        {
          public void success(Result<TimelineResult<Tweet>> result) {
            pulled.setTweets(result.data.items);
            mSwipeLayout.setRefreshing(false);
          }

          // Existing tweets stay in the list; the error text appears only when the list is empty,
          // because it is the list's empty view.
          public void failure(TwitterException e)
          {
            mSwipeLayout.setRefreshing(false);
            empty.setText("Unexpected error. Please try again.");
          }
        });
      }

    });
  }

  public void onStart()
  {
    super.onStart();
  }

  public void onStop()
  {
    super.onStop();
  }

  private void searchTweets(final int position) {
    mSwipeLayout.setRefreshing(true);
    new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

    // For example, choosing position 2 loads the timeline of dropdownCode[2].
    this.userTimeline = new UserTimeline.Builder()
      .screenName(dropdownCode[position])
      .build();
    // A new adapter per search replaces the field; the callbacks below compare against this field
    // to find out whether they are still current.
    this.adapter = new CustomTimeLineAdapter(this, this.userTimeline);
    this.tweetsList.setAdapter(adapter);
    final CustomTimeLineAdapter searched = adapter;
    // With no cursor, previous loads the most recent page of the timeline.
    this.userTimeline.previous(null, new Callback<TimelineResult<Tweet>>() {
      public void success(Result<TimelineResult<Tweet>> result) {
        if (searched != adapter) return; // a newer search has replaced this one
        empty.setText("No Tweet");
        ArrayList tweets = new ArrayList();

        // The items are copied into a new list before they are handed to the adapter.
        if (result != null) {
          for (Iterator iterator = result.data.items.iterator(); iterator.hasNext(); ) { Tweet tweet = (Tweet)iterator.next();
            tweets.add(tweet); }

          adapter.setTweets(tweets);
        }

        mSwipeLayout.setRefreshing(false);

        // After the first successful load on this device, the spinner opens once to show the
        // account choices; storing false stops it from opening again.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FollowTweetsActivity.this);
        boolean firstTime = pref.getBoolean(PREF_USER_LEARNED_NEWSTWEETS, true);
        if (firstTime) {
          mSpinner.performClick();
          pref.edit().putBoolean(PREF_USER_LEARNED_NEWSTWEETS, false).apply();
        }
      }

      public void failure(TwitterException e)
      {
        if (searched != adapter) return; // a newer search has replaced this one
        // Retry once before showing an error
        if (mTryOneMoreTime) {
          mTryOneMoreTime = false;
          // The retry builds yet another adapter, so any late result from this attempt fails the
          // adapter check and is ignored.
          searchTweets(position);
        }
        else {
          mSwipeLayout.setRefreshing(false);
          empty.setText("Unexpected error. Please try again.");
        }
      }
    });
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home) {
      NavUtils.navigateUpFromSameTask(this);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
