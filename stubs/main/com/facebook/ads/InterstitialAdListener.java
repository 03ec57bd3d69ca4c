// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): it never fills an ad.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
