/*
 * Stand-in for the Google Maps Marker (see GoogleMap).
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Keeps its title only; showInfoWindow hands the marker to its map.
 */
public final class Marker {
    private final GoogleMap mMap;
    private final MarkerOptions mOptions;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mOptions = options;
    }

    public String getTitle() {
        return mOptions.title;
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }
}
