// Stand-in for Facebook Audience Network (no registry serves it), for the first commit's br.java:
// an ad as the loader handles it.
package com.facebook.ads.internal.adapters;

public interface AdAdapter {
}
