/*
 * Keeps one lazily created instance that wraps the GoogleAnalytics singleton and a single Tracker
 * built from R.xml.analytics_config. init only forces that creation. send passes a hit map
 * straight to the tracker.
 */
package com.elsanor.mobifitnessdemo.utils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;

import java.util.Map;

public class AnalyticsUtils {

    public static final String CATEGORY_API = "API";
    public static final String ACTION_SCHEDULE = "Schedule";

    private static AnalyticsUtils sInstance;
    private final GoogleAnalytics mAnalytics;
    private final Tracker mTracker;

    /**
     * Synchronized so that two threads making the first call still end up with a single instance.
     */
    public static synchronized AnalyticsUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsUtils();
        }
        return sInstance;
    }

    public static void init() {
        AnalyticsUtils.getInstance();
    }

    public AnalyticsUtils() {
        // Relies on the application instance already existing, so this cannot run before the
        // application is created.
        MobiFitnessApplication application = MobiFitnessApplication.getInstance();
        mAnalytics = GoogleAnalytics.getInstance(application);
        mTracker = mAnalytics.newTracker(R.xml.analytics_config);
    }

    /**
     * In dry-run mode, hits are processed but not sent to the analytics servers.
     */
    public void setDryRun() {
        mAnalytics.setDryRun(true);
    }

    public void showAllLogs() {
        mAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
    }

    public void send(Map<String, String> params) {
        mTracker.send(params);
    }
}
