/*
 * Stands in for Google Maps (com.google.android.gms:play-services-maps), MapsInitializer: the
 * stand-in map needs no setup, so initialize answers ConnectionResult.SUCCESS (0).
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return 0;
    }
}
