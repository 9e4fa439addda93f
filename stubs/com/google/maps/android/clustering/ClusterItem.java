/*
 * Replaces android-maps-utils (com.google.maps.android), clustering.ClusterItem: an item the
 * ClusterManager puts on the map (see ClusterManager).
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
