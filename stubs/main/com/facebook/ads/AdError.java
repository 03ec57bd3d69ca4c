// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): it never fills an ad.
package com.facebook.ads;

/** Why a request ended without an ad. */
public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");
    public static final AdError INTERNAL_ERROR = new AdError(2001, "Internal error");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
