package com.draronor.arabmenphotosuit.vq1.Ads.adsconfig;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.draronor.arabmenphotosuit.vq1.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Ad requests of the screens. Each call hands the request to the ad network and relays the
 * network's answer to the caller's listener.
 */
public class AdsConfig {
    /** Which interstitial the next tap shows: 0 AdMob, 1 Facebook, 2 a house ad. */
    public static int amfbqct = 0;
    /** Which house-ad screen comes next: 1 Basic, 2 Gradient, 3 RoundRect. */
    public static int fullqctAdCount = 1;
    /** The AdMob interstitial preloaded by AppController.loadAM(). */
    public static InterstitialAd mInterstitialAd;
    /** The Facebook interstitial, preloaded by AppController.loadFB(); never null. */
    public static com.facebook.ads.InterstitialAd mFBInterstitialAd = new com.facebook.ads.InterstitialAd(
            AppController.getInstance(), AppController.getInstance().getString(R.string.fb_interstitial_placement));

    static InterstitialAd newAdmobInterstitial() {
        InterstitialAd ad = new InterstitialAd(AppController.getInstance());
        ad.setAdUnitId(AppController.getInstance().getString(R.string.admob_interstitial_id));
        return ad;
    }

    /**
     * Shows the preloaded AdMob interstitial, or loads one and shows it when it comes. The
     * listener hears onAdClosed after it was shown, or onAdFailedToLoad.
     */
    public static void setAdmobInterstitial(final AdListener listener) {
        final InterstitialAd ad = mInterstitialAd != null && mInterstitialAd.isLoaded() ? mInterstitialAd : newAdmobInterstitial();
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad.show();
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
                AppController.loadAM();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onAdFailedToLoad(errorCode);
            }
        });
        if (ad.isLoaded()) {
            ad.show();
        } else {
            ad.loadAd(new AdRequest.Builder().build());
        }
    }

    /** Shows the loaded Facebook interstitial; an ad that can't be shown ends in onError. */
    public static void setFBInterstitial(final InterstitialAdListener listener) {
        mFBInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                listener.onInterstitialDisplayed(ad);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                listener.onInterstitialDismissed(ad);
                AppController.loadFB();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                listener.onError(ad, adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked(ad);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                listener.onLoggingImpression(ad);
            }
        });
        if (!mFBInterstitialAd.show()) {
            listener.onError(mFBInterstitialAd, AdError.INTERNAL_ERROR);
        }
    }

    /** An AdMob banner (320x50) that is loading; the caller adds it to its layout. */
    public static AdView setAdmobBanner(Context context, AdListener listener) {
        return admobBanner(context, AdSize.BANNER, listener);
    }

    /** An AdMob medium rectangle (300x250) that is loading; the caller adds it to its layout. */
    public static AdView setAdmobBanner_Medium_Rectangle(Context context, AdListener listener) {
        return admobBanner(context, AdSize.MEDIUM_RECTANGLE, listener);
    }

    private static AdView admobBanner(Context context, AdSize adSize, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(context.getString(R.string.admob_banner_id));
        adView.setAdListener(listener);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /** A Facebook banner (height 50) that is loading; the caller adds it to its layout. */
    public static com.facebook.ads.AdView setFbBanner(Context context, com.facebook.ads.AdListener listener) {
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context,
                context.getString(R.string.fb_banner_placement), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(listener);
        adView.loadAd();
        return adView;
    }

    /** Loads a Facebook native ad and, when it comes, shows it in the container. */
    public static void setFbNative(final Context context, ViewGroup container, NativeAdListener listener) {
        final NativeAd nativeAd = new NativeAd(context, context.getString(R.string.fb_native_placement));
        nativeAd.setAdListener(new ShowInContainer(container, listener) {
            @Override
            View render() {
                return NativeAdView.render(context, nativeAd);
            }
        });
        nativeAd.loadAd();
    }

    /** Loads a Facebook native banner ad and, when it comes, shows it in the container. */
    public static void setFbNativeBanner(final Context context, ViewGroup container, NativeAdListener listener) {
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, context.getString(R.string.fb_native_placement));
        nativeBannerAd.setAdListener(new ShowInContainer(container, listener) {
            @Override
            View render() {
                return NativeBannerAdView.render(context, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100);
            }
        });
        nativeBannerAd.loadAd();
    }

    /** Relays a native ad's answer, first putting a loaded ad's view into the container. */
    private abstract static class ShowInContainer implements NativeAdListener {
        private final ViewGroup container;
        private final NativeAdListener listener;

        ShowInContainer(ViewGroup container, NativeAdListener listener) {
            this.container = container;
            this.listener = listener;
        }

        abstract View render();

        @Override
        public void onAdLoaded(Ad ad) {
            container.removeAllViews();
            container.addView(render());
            listener.onAdLoaded(ad);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            listener.onError(ad, adError);
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
            listener.onMediaDownloaded(ad);
        }

        @Override
        public void onAdClicked(Ad ad) {
            listener.onAdClicked(ad);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            listener.onLoggingImpression(ad);
        }
    }
}
