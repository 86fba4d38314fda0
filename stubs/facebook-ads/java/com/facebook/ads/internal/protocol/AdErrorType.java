// Stand-in for Facebook Audience Network (no registry serves it), for the first commit's br.java:
// the kinds of load error.
package com.facebook.ads.internal.protocol;

public enum AdErrorType {
    CLEAR_TEXT_SUPPORT_NOT_ALLOWED;

    public int getErrorCode() {
        return ordinal();
    }
}
