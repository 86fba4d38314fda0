// Stand-in for Facebook Audience Network (no registry serves it): renders a native ad as a plain
// placeholder marked "Ad".
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class NativeAdView {

    public enum Type {
        HEIGHT_300(300);

        /** Height of the template in dp. */
        final int height;

        Type(int height) {
            this.height = height;
        }
    }

    public static View render(Context context, NativeAd nativeAd, Type type) {
        return AdView.placeholder(new TextView(context), type.height);
    }
}
