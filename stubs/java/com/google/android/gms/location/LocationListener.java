// Stand-in for Google Play services' fused location (com.google.android.gms.common, .location), a phone
// service absent here: only what LocationUpdater calls, answered from Android's LocationManager (GPS).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
