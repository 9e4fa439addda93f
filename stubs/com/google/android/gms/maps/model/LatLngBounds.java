/*
 * Stands in for Google Maps (com.google.android.gms:play-services-maps), model.LatLngBounds: a box
 * from its southwest to its northeast corner. Where the box crosses the 180th meridian, the
 * northeast longitude is below the southwest one.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
