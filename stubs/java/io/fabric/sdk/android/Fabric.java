// Stand-in for Fabric (io.fabric.sdk.android), which no registry serves: with() only logs the kits
// it is given; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "kit " + kit.getClass().getName() + " started for " + context.getPackageName());
        }
    }
}
