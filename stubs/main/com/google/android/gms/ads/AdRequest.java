// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, the 19.x API): it never fills an ad.
package com.google.android.gms.ads;

/** What a load asks for; the stand-in asks for nothing in particular. */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
