/*
 * Requests one high-accuracy location fix from Google Play services' fused provider and reports it
 * to an AppLocationListener. The constructor starts connecting at once; onConnected then asks for
 * updates every second. The first location arrives in onLocationChanged, is copied and handed to
 * the listener, and updates stop, so each instance delivers at most one fix. A suspended or failed
 * connection reports onLocationUpdateFailed instead and also stops.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationUpdater implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {


    public interface AppLocationListener {

        void onLocationUpdateFailed();

        void onLocationObtained(Location location);
    }

    private final GoogleApiClient mGoogleApiClient;
    private final AppLocationListener mListener;

    public LocationUpdater(final Context ctx, AppLocationListener listener) {
        mListener = listener;
        mGoogleApiClient = new GoogleApiClient.Builder(ctx)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Connecting here means the caller does nothing more to start; the callbacks registered
        // above drive everything that follows.
        mGoogleApiClient.connect();
    }

    /**
     * Removing updates needs a live connection, so it is skipped unless connected. Disconnecting
     * also covers a connection still in progress. Repeated calls are harmless.
     */
    public void stopUpdates() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }

        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The 1000 ms interval matters only until the first fix, because onLocationChanged stops
        // updates after one delivery.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mListener.onLocationUpdateFailed();
        stopUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The listener is told before cleanup. A suspension also calls onLocationUpdateFailed
        // before stopping updates.
        mListener.onLocationUpdateFailed();
        stopUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The listener receives a copy made with the Location copy constructor, not the provider's
        // own object.
        Location loc = new Location(location);
        mListener.onLocationObtained(loc);
        stopUpdates();
    }

}
