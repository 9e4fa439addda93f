/*
 * Replaces the changed copy of android-maps-utils (com.google.maps.android) that the map code
 * calls; no registry serves it. This listener of the copy hears each camera change the
 * ClusterManager gets, before the ClusterManager re-clusters.
 */
package com.google.maps.android.yc;

import com.google.android.gms.maps.model.CameraPosition;

public interface OnMyCameraChangeListener {
    void onMyCameraChange(CameraPosition cameraPosition);
}
