/*
 * Stands in for Google Maps (com.google.android.gms:play-services-maps),
 * model.BitmapDescriptorFactory. fromBitmap copies the bitmap, as the real one does, so the caller
 * may recycle its own.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image.copy(Bitmap.Config.ARGB_8888, false));
    }
}
