/*
 * Stand-in for the Google Maps UiSettings (see GoogleMap): it only holds the settings.
 */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean mZoomControlsEnabled = true;
    private boolean mScrollGesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
    }
}
