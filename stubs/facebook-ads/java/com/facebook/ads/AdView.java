// Stand-in for Facebook Audience Network (no registry serves it): a banner ad, shown as a plain
// placeholder marked "Ad". Nothing is fetched.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        placeholder(this, adSize.height);
    }

    /** The placeholder is shown from the start: there is nothing to load. */
    public void loadAd() {
    }

    /** Makes view a grey box marked "Ad", as wide as its container and heightDp high. */
    static TextView placeholder(TextView view, int heightDp) {
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
        int height = Math.round(heightDp * view.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
