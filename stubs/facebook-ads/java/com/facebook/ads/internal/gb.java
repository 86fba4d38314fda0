// Stand-in for Facebook Audience Network (no registry serves it), for the first commit's br.java:
// the configuration of a placement.
package com.facebook.ads.internal;

public class gb {
    public hr i = hr.NONE;

    public ht a() {
        return ht.P();
    }
}
