// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, the 19.x API): it never fills an ad.
package com.google.android.gms.ads;

/** Callbacks of a banner or interstitial; each does nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
