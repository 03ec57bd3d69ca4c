// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): it never fills an ad.
package com.facebook.ads;

/** Banner sizes. */
public enum AdSize {
    BANNER_HEIGHT_50
}
