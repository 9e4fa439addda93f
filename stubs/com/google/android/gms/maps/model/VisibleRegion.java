/*
 * Stands in for Google Maps (com.google.android.gms:play-services-maps), model.VisibleRegion: the
 * part of the world the map's view shows, as a box.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
