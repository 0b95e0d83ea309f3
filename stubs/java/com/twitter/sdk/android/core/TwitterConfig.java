// Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no registry serves: keeps what
// the builder is given.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {

    final Context context;
    final Logger logger;
    final TwitterAuthConfig twitterAuthConfig;
    final boolean debug;

    private TwitterConfig(Builder builder) {
        context = builder.mContext;
        logger = builder.mLogger;
        twitterAuthConfig = builder.mTwitterAuthConfig;
        debug = builder.mDebug;
    }

    public static class Builder {
        private final Context mContext;
        private Logger mLogger;
        private TwitterAuthConfig mTwitterAuthConfig;
        private boolean mDebug;

        public Builder(Context context) {
            // Twitter Kit throws IllegalArgumentException on a null context, logger or auth
            // config; this stub checks none of them.
            mContext = context.getApplicationContext();
        }

        public Builder logger(Logger logger) {
            mLogger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig twitterAuthConfig) {
            mTwitterAuthConfig = twitterAuthConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(this);
        }
    }
}
