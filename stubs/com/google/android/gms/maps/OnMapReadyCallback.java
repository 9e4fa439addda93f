/*
 * Stands in for Google Maps (com.google.android.gms:play-services-maps): the callback of
 * SupportMapFragment.getMapAsync.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
