// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): it never fills an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Builds the view of a loaded native ad (never reached here: nothing loads). */
public class NativeAdView {
    public static View render(Context context, NativeAd nativeAd) {
        return new View(context);
    }
}
