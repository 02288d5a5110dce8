/*
 * Stand-in for the Google Maps BitmapDescriptor (see GoogleMap): the stand-in draws no marker, so
 * it keeps no image.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
