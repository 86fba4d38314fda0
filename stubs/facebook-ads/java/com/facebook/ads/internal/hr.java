// Stand-in for Facebook Audience Network (no registry serves it), for the first commit's br.java:
// the clear-text (http) policy of a configuration.
package com.facebook.ads.internal;

public enum hr {
    NONE
}
