// Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves for the support
// library: called with the map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
