// Stand-in for Google Play services' fused location (com.google.android.gms.common, .location), a phone
// service absent here: only what LocationUpdater calls, answered from Android's LocationManager (GPS).
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long mInterval = 3600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this; // the GPS provider is the high-accuracy one
    }
}
