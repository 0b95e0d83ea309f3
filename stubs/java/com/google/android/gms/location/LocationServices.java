// Stand-in for Google Play services' fused location (com.google.android.gms.common, .location), a phone
// service absent here: only what LocationUpdater calls, answered from Android's LocationManager (GPS).
// Updates come from the GPS provider; its last known fix, if any, is handed on at once, as the fused
// provider hands on a recent fix.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        private final Map<LocationListener, android.location.LocationListener> mRequests = new HashMap<>();

        /**
         * Nothing here checks that the client is connected; the real FusedLocationApi throws
         * IllegalStateException when it is not, and returns a PendingResult where this returns
         * nothing.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            android.location.LocationListener updates = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            removeLocationUpdates(client, listener);
            mRequests.put(listener, updates);
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.mInterval, 0, updates, Looper.getMainLooper());
            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (mRequests.get(listener) == updates) updates.onLocationChanged(last);
                });
            }
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener updates = mRequests.remove(listener);
            if (updates != null) {
                ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
            }
        }
    }
}
