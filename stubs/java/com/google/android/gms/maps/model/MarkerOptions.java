// Stand-in for Google Maps (com.google.android.gms.maps.model), which no registry serves for the
// support library: where a marker is to be added.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
