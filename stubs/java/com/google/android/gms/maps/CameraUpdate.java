/*
 * Stand-in for the Google Maps CameraUpdate (see GoogleMap): the target it moves to. The
 * stand-in draws no map, so the zoom level is not kept.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
    }
}
