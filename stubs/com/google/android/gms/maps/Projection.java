/*
 * Stands in for Google Maps (com.google.android.gms:play-services-maps), Projection: between
 * positions and the pixels of the map's view, for the camera at the time it was taken. The world
 * is the Web Mercator square of 256 dp at zoom 0, doubling with each zoom level, as on Google's
 * maps; the camera's target is the centre of the view.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;
    /** The world's width in pixels at the camera's zoom. */
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = 256.0 * density * Math.pow(2, camera.zoom);
    }

    public VisibleRegion getVisibleRegion() {
        double centerX = worldX(camera.target.longitude);
        double centerY = worldY(camera.target.latitude);
        double north = latitudeAt(Math.max(0, centerY - height / 2.0));
        double south = latitudeAt(Math.min(worldSize, centerY + height / 2.0));
        double west;
        double east;
        if (width >= worldSize) {
            west = -180;
            east = 180;
        } else {
            // LatLng wraps longitudes past 180, so a box over the 180th meridian ends east of it
            // with a northeast longitude below the southwest one.
            west = longitudeAt(centerX - width / 2.0);
            east = longitudeAt(centerX + width / 2.0);
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - worldX(camera.target.longitude);
        if (dx > worldSize / 2) {
            dx -= worldSize;
        } else if (dx < -worldSize / 2) {
            dx += worldSize;
        }
        double dy = worldY(location.latitude) - worldY(camera.target.latitude);
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    private double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    private double longitudeAt(double x) {
        return x / worldSize * 360.0 - 180.0;
    }

    private double latitudeAt(double y) {
        double n = Math.PI * (1 - 2 * y / worldSize);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
