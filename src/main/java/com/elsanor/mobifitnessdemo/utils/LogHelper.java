/*
 * Static wrappers over android.util.Log and Throwable.printStackTrace that share one switch,
 * Config.LOGS_ENABLED; getTag supplies a tag for the level methods d, i, w and e.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.util.Log;

import com.elsanor.mobifitnessdemo.application.Config;

/**
 * android.util.Log calls that print only when Config.LOGS_ENABLED.
 */
public class LogHelper {

    public static String getTag(Class<?> cls) {
        // The simple name omits package and outer class, e.g. "VisitInfo" for a nested VisitInfo
        // class.
        return cls.getSimpleName();
    }

    public static void d(String tag, String message) {
        if (Config.LOGS_ENABLED) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (Config.LOGS_ENABLED) {
            Log.i(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (Config.LOGS_ENABLED) {
            Log.w(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (Config.LOGS_ENABLED) {
            Log.w(tag, message, throwable);
        }
    }

    public static void e(String tag, String message) {
        if (Config.LOGS_ENABLED) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (Config.LOGS_ENABLED) {
            Log.e(tag, message, throwable);
        }
    }

    public static void printStackTrace(Throwable throwable) {
        // A null throwable is skipped, so callers may pass one that might be null.
        if (Config.LOGS_ENABLED && throwable != null) {
            throwable.printStackTrace();
        }
    }
}
