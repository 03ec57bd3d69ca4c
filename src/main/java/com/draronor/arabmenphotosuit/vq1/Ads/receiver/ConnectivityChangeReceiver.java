package com.draronor.arabmenphotosuit.vq1.Ads.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draronor.arabmenphotosuit.vq1.Ads.adsconfig.AppController;

/**
 * Answers whether the phone is online, asking ConnectivityManager through the application
 * context each time.
 */
public class ConnectivityChangeReceiver {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
