// Stand-in for Crashlytics core (com.crashlytics.android.core), which no registry serves: report
// keys are written to the log; the last built core is the instance.
package com.crashlytics.android.core;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    private static final String TAG = "CrashlyticsCore";

    private static CrashlyticsCore sInstance;

    private final boolean mDisabled;

    private CrashlyticsCore(boolean disabled) {
        mDisabled = disabled;
    }

    public static CrashlyticsCore getInstance() {
        return sInstance;
    }

    public void setString(String key, String value) {
        if (mDisabled) return;
        Log.i(TAG, key + " = " + value);
    }

    public static class Builder {
        private boolean mDisabled;

        public Builder disabled(boolean disabled) {
            mDisabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            sInstance = new CrashlyticsCore(mDisabled);
            return sInstance;
        }
    }
}
