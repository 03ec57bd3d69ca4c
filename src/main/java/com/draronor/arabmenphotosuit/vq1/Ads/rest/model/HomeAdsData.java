package com.draronor.arabmenphotosuit.vq1.Ads.rest.model;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The house-ad server's answer, e.g. {"fullAdsSubList": [{...}, ...]}. The full-screen ads are
 * kept as plain JSON objects: the app only checks that there are some.
 */
public class HomeAdsData {
    private List<JsonObject> fullAdsSubList;

    public List<JsonObject> getFullAdsSubList() {
        return fullAdsSubList;
    }
}
