/*
 * Stand-in for the Google Maps UiSettings (see GoogleMap). The stand-in draws no map and has no
 * zoom controls or gestures, so these settings change nothing.
 */
package com.google.android.gms.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
