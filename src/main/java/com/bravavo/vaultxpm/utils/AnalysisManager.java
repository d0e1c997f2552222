package com.bravavo.vaultxpm.utils;

import android.content.Context;

import as.leap.LASAnalytics;

/**
 * Sets up the analytics service for the app's id and key, and switches it on and off.
 */
public class AnalysisManager {

    public AnalysisManager(Context context, String appId, String appKey) {
        // Uses the application context rather than the one given, which may be an activity.
        LASAnalytics.initialize(context.getApplicationContext(), appId, appKey);
    }

    public void startAnalysis() {
        LASAnalytics.setAnalyticsEnabled(true);
    }

    public void stopAnalysis() {
        LASAnalytics.setAnalyticsEnabled(false);
    }
}
