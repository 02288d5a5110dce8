/*
 * Stand-in for the Google Maps BitmapDescriptor (see GoogleMap): the drawable of a marker.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
