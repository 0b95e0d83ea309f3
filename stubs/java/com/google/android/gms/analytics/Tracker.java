// Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry serves: send
// logs the hit instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "GoogleAnalytics";

    private final GoogleAnalytics mAnalytics;
    private final int mConfigResId;

    Tracker(GoogleAnalytics analytics, int configResId) {
        mAnalytics = analytics;
        mConfigResId = configResId;
    }

    public void send(Map<String, String> params) {
        String hit = "tracker " + mConfigResId + (mAnalytics.isDryRun() ? " (dry run) " : " ") + params;
        if (mAnalytics.getLogger().isVerbose()) {
            Log.v(TAG, hit);
        } else {
            Log.d(TAG, hit);
        }
    }
}
