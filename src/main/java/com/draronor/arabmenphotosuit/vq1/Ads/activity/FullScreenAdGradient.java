package com.draronor.arabmenphotosuit.vq1.Ads.activity;

/** House-ad screen in the Gradient style; a stand-in like FullScreenAdBasic. */
public class FullScreenAdGradient extends FullScreenAdBasic {
}
