// Stand-in for Facebook Audience Network (no registry serves it), for the first commit's br.java:
// the listener of a loader: an ad loaded or was shown, an ad was clicked.
package com.facebook.ads.internal;

import com.facebook.ads.internal.adapters.AdAdapter;

public interface bl {
    void a(AdAdapter ad);

    void a();
}
