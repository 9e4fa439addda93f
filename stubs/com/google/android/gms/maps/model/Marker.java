/*
 * Stands in for Google Maps (com.google.android.gms:play-services-maps), model.Marker: a marker
 * the map keeps in memory. Its info window is the view the map's InfoWindowAdapter gives for it.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        map.removeMarker(this);
    }

    /** Asks the map's adapter for this marker's window again and shows it. */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    @Override
    public String toString() {
        return "Marker{" + position + (icon == null ? "" : ", icon " + icon.bitmap.getWidth() + "x" + icon.bitmap.getHeight()) + "}";
    }
}
