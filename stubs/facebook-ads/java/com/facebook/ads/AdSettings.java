// Stand-in for Facebook Audience Network (no registry serves it): the SDK's settings.
package com.facebook.ads;

public class AdSettings {
    /** The stand-in serves no real ads, so there is no test device to register. */
    public static void addTestDevice(String deviceIdHash) {
    }
}
