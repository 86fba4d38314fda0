// Stand-in for Twitter Kit (no registry serves it): a source of items, a page at a time.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;

public interface Timeline<T> {
    /** Loads the page of items older than maxPosition (null: the newest page). */
    void previous(Long maxPosition, Callback<TimelineResult<T>> cb);
}
