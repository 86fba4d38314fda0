// Stand-in for Facebook Audience Network (no registry serves it), for the first commit's br.java:
// an ad adapter that loads and shows a full-screen ad. The stand-in has none.
package com.facebook.ads.internal;

import android.content.Context;

import com.facebook.ads.internal.adapters.AdAdapter;

import java.util.Map;

public abstract class v implements AdAdapter {
    /** Whether the ad is loaded and not shown yet. */
    public abstract boolean y();

    /** Loads the ad for the placement, reporting to listener. */
    public abstract void a(Context context, ae listener, String placementId, Map<String, Object> extras, ht settings);
}
