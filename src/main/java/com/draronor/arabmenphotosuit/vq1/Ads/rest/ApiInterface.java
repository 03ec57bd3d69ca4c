package com.draronor.arabmenphotosuit.vq1.Ads.rest;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** Requests of the house-ad server. */
public interface ApiInterface {

    /** The house ads for an app, as HomeAdsData JSON: GET home_ads?package=... */
    @GET("home_ads")
    Call<ResponseBody> getHomeAdsData(@Query("package") String packageName);
}
