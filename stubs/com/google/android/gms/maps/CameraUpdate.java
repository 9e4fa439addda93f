/*
 * Stands in for Google Maps (com.google.android.gms:play-services-maps), CameraUpdate: a move of
 * the camera, made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** The camera after this move from the given one. */
    CameraPosition applyTo(CameraPosition from) {
        return new CameraPosition(target, zoom, from.tilt, from.bearing);
    }
}
