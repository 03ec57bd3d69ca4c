// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): it never fills an ad.
package com.facebook.ads;

/** An ad request; the listeners get it back in their callbacks. */
public interface Ad {
}
