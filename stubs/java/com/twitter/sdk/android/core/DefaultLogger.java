// Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no registry serves: keeps the
// android.util.Log level it is given.
package com.twitter.sdk.android.core;

public class DefaultLogger implements Logger {

    private final int mLogLevel;

    public DefaultLogger(int logLevel) {
        mLogLevel = logLevel;
    }
}
