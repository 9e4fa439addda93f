/*
 * Stands in for Google Maps (com.google.android.gms:play-services-maps), model.BitmapDescriptor:
 * the image of a marker. It keeps its own copy of the bitmap it was made from.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
