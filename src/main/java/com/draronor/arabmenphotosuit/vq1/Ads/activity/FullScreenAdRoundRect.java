package com.draronor.arabmenphotosuit.vq1.Ads.activity;

/** House-ad screen in the RoundRect style; a stand-in like FullScreenAdBasic. */
public class FullScreenAdRoundRect extends FullScreenAdBasic {
}
