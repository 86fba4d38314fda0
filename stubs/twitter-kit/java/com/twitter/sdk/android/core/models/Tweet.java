// Stand-in for Twitter Kit (no registry serves it): a tweet, with the fields of the API's JSON
// that the tweet views show.
package com.twitter.sdk.android.core.models;

public class Tweet {
    public final long id;
    public final String idStr;
    /** As the API gives it, e.g. "Wed Dec 16 21:04:00 +0000 2026". */
    public final String createdAt;
    public final String text;
    public final User user;

    public Tweet(long id, String idStr, String createdAt, String text, User user) {
        this.id = id;
        this.idStr = idStr;
        this.createdAt = createdAt;
        this.text = text;
        this.user = user;
    }
}
