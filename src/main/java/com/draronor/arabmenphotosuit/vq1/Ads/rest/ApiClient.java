/*
 * Builds one Retrofit instance on the first request and hands the same instance to every later
 * caller. Gson converts request and response bodies.
 */
package com.draronor.arabmenphotosuit.vq1.Ads.rest;

import com.draronor.arabmenphotosuit.vq1.Ads.adsconfig.AppController;
import com.draronor.arabmenphotosuit.vq1.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The Retrofit client of the house-ad server, whose address is the string ads_base_url. */
public class ApiClient {
    private static Retrofit retrofit;

    /**
     * synchronized, so two threads calling at the same time cannot build two instances. The base
     * url is read only on that first call, and reading it needs AppController.onCreate to have
     * run.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppController.getInstance().getString(R.string.ads_base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
