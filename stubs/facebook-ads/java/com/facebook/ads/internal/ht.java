// Stand-in for Facebook Audience Network (no registry serves it), for the first commit's br.java:
// the SDK's settings.
package com.facebook.ads.internal;

public class ht {
    private static final ht SETTINGS = new ht();

    public static ht P() {
        return SETTINGS;
    }

    /** How long a load may take, in ms. */
    public long j() {
        return 10000;
    }
}
