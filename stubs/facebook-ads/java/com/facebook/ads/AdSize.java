// Stand-in for Facebook Audience Network (no registry serves it): the size of a banner AdView.
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50(50);

    /** Height of the banner in dp; a banner takes the width of its container. */
    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
