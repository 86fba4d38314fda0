// Stand-in for Facebook Audience Network (no registry serves it): the listener of a NativeAd.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
