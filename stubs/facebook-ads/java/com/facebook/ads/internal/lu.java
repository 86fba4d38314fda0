// Stand-in for Facebook Audience Network (no registry serves it), for the first commit's br.java:
// pings tracking URLs. The stand-in reaches no network, so it pings nothing.
package com.facebook.ads.internal;

import android.content.Context;

import java.util.Map;

public class lu {
    public lu(Context context, Map<String, String> params) {
    }

    public void execute(String... urls) {
    }
}
