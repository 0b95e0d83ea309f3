// Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry serves: keeps
// the level; at VERBOSE the stand-in tracker logs every hit.
package com.google.android.gms.analytics;

public class Logger {

    private int mLogLevel = LogLevel.WARNING;

    Logger() {
    }

    public void setLogLevel(int level) {
        mLogLevel = level;
    }

    boolean isVerbose() {
        return mLogLevel == LogLevel.VERBOSE;
    }

    public static class LogLevel {
        public static final int VERBOSE = 0;
        static final int WARNING = 2;
    }
}
