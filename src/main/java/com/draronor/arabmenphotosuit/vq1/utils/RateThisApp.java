package com.draronor.arabmenphotosuit.vq1.utils;

import android.content.Context;

/**
 * Keeps the numbers a rating prompt is based on: the first launch time and the launch count, in
 * the "RateThisApp" prefs, and the config set by init(). No prompt is shown anywhere in the app.
 */
public class RateThisApp {
    private static final String PREFS = "RateThisApp";
    private static Config sConfig;

    public static void init(Config config) {
        sConfig = config;
    }

    /** Counts one launch; the first call also records the install time. */
    public static void onCreate(Context context) {
        android.content.SharedPreferences pref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = pref.edit();
        if (!pref.contains("installDate")) {
            editor.putLong("installDate", System.currentTimeMillis());
        }
        editor.putInt("launchTimes", pref.getInt("launchTimes", 0) + 1);
        editor.apply();
    }

    /** The days since install and the launches after which a prompt would be due. */
    public static class Config {
        final int criteriaInstallDays;
        final int criteriaLaunchTimes;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            this.criteriaInstallDays = criteriaInstallDays;
            this.criteriaLaunchTimes = criteriaLaunchTimes;
        }
    }
}
