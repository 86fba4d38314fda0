// Stand-in for Facebook Audience Network (no registry serves it), for the first commit's br.java:
// checks made before an ad answer is used.
package com.facebook.ads.internal;

import android.content.Context;

public class bp {
    /** The error that stops the load, or null. The stand-in has nothing to check. */
    public static ib a(Context context, Integer first, Integer second) {
        return null;
    }
}
