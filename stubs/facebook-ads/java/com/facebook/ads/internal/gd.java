// Stand-in for Facebook Audience Network (no registry serves it), for the first commit's br.java:
// the events that have tracking URLs.
package com.facebook.ads.internal;

public enum gd {
    REQUEST,
    IMPRESSION,
    CLICK
}
