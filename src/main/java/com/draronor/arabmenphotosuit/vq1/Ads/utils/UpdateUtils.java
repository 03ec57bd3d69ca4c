package com.draronor.arabmenphotosuit.vq1.Ads.utils;

import com.draronor.arabmenphotosuit.vq1.Ads.rest.model.HomeAdsData;
import com.google.gson.JsonObject;

import java.util.List;

/** The house-ad data of this run, set by StartActivity. */
public class UpdateUtils {
    public static HomeAdsData homeAdsData;
    /** The full-screen house ads; null while there are none, which turns the house-ad turn off. */
    public static List<JsonObject> fullAdData;
}
