package com.norsalix.art.coloring.by.number;

import android.app.Application;

import lansavan.cd.sdk.analytics.AnalyticsCenter;

/**
 * Starts analytics once per process, before any activity, as AnalyticsControl requires.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsCenter.initAnalyticsWithAFCallback(this, null);
    }
}
