package com.draronor.arabmenphotosuit.vq1.Ads.adsconfig;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The Application. It keeps the application context for the static ad and network helpers, and
 * preloads the interstitials that AdsConfig shows later.
 */
public class AppController extends Application {
    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static AppController getInstance() {
        return mInstance;
    }

    /** Preloads the AdMob interstitial, unless one is already loaded. */
    public static void loadAM() {
        if (AdsConfig.mInterstitialAd != null && AdsConfig.mInterstitialAd.isLoaded()) return;
        AdsConfig.mInterstitialAd = AdsConfig.newAdmobInterstitial();
        AdsConfig.mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Preloads the Facebook interstitial, unless it is already loaded. */
    public static void loadFB() {
        if (!AdsConfig.mFBInterstitialAd.isAdLoaded()) AdsConfig.mFBInterstitialAd.loadAd();
    }
}
