// Stand-in for Facebook Audience Network (no registry serves it), for the first commit's br.java:
// the tracking URLs of a placement, by event. The stand-in has none.
package com.facebook.ads.internal;

import java.util.Collections;
import java.util.List;

public class fz {
    public List<String> a(gd event) {
        return Collections.emptyList();
    }
}
