// Stand-in for Google Maps (com.google.android.gms.maps.model), which no registry serves for the
// support library: a marker on a map, made by GoogleMap.addMarker; at most one shows its info window.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<Marker> mMapMarkers;
    private final LatLng mPosition;
    private boolean mInfoWindowShown;

    /**
     * @param mapMarkers the markers of the map that this one is added to
     */
    public Marker(Collection<Marker> mapMarkers, LatLng position) {
        mMapMarkers = mapMarkers;
        mPosition = position;
    }

    public void remove() {
        mInfoWindowShown = false;
        mMapMarkers.remove(this);
    }

    public void showInfoWindow() {
        for (Marker marker : mMapMarkers) {
            marker.mInfoWindowShown = marker == this;
        }
    }
}
