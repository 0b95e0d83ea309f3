// Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no registry serves: initialize
// keeps the config and logs; there is no network.
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {

    private static final String TAG = "Twitter";

    private static TwitterConfig sConfig;

    public static void initialize(TwitterConfig config) {
        sConfig = config;
        Log.i(TAG, "initialized for " + config.context.getPackageName() + (config.debug ? " (debug)" : ""));
    }
}
