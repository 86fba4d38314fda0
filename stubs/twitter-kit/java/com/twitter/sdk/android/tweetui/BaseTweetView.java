// Stand-in for Twitter Kit (no registry serves it): shows a tweet's author, time and text. A
// style may set android:textColor and android:background.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class BaseTweetView extends LinearLayout {
    private final TextView header;
    private final TextView text;

    BaseTweetView(Context context, Tweet tweet, int styleResId) {
        super(context);
        setOrientation(VERTICAL);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        header = new TextView(context);
        text = new TextView(context);
        addView(header);
        addView(text);
        // Only android:textColor and android:background are read here, whereas Twitter Kit's tweet
        // styles set its own tw__ attributes, such as tw__primary_text_color, which this stub
        // ignores.
        if (styleResId != 0) {
            // The attributes in ascending order, as obtainStyledAttributes needs them.
            TypedArray style = context.obtainStyledAttributes(styleResId,
                    new int[] {android.R.attr.textColor, android.R.attr.background});
            if (style.hasValue(0)) {
                header.setTextColor(style.getColorStateList(0));
                text.setTextColor(style.getColorStateList(0));
            }
            if (style.hasValue(1)) {
                setBackground(style.getDrawable(1));
            }
            style.recycle();
        }
        setTweet(tweet);
    }

    public void setTweet(Tweet tweet) {
        String time = tweet.createdAt;
        try {
            time = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(
                    new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(tweet.createdAt));
        } catch (ParseException e) {
            // shown as the API gave it
        }
        header.setText(tweet.user.name + " @" + tweet.user.screenName + " · " + time);
        text.setText(tweet.text);
    }
}
