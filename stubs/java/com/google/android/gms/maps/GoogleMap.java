/*
 * Stand-in for the Google Maps GoogleMap, a map renderer that can't be had here. It draws no
 * map, but keeps the camera and markers and runs the app's listeners: a marker's info window is
 * asked of the InfoWindowAdapter and shown in the map's view; a click on it goes to the
 * OnInfoWindowClickListener, a click elsewhere on the map to the OnMapClickListener.
 */
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final FrameLayout mView;
    private final UiSettings mUiSettings = new UiSettings();
    private CameraUpdate mCamera;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMapClickListener mOnMapClickListener;
    private View mInfoWindow;

    public GoogleMap(FrameLayout view) {
        mView = view;
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMapClickListener != null)
                    mOnMapClickListener.onMapClick(mCamera == null ? null : mCamera.target);
            }
        });
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mView.setPadding(left, top, right, bottom);
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(this, options);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    /**
     * Called by Marker.showInfoWindow: replaces the open window with this marker's.
     */
    public void showInfoWindow(final Marker marker) {
        View window = mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoWindow(marker);
        if (window == null && mInfoWindowAdapter != null)
            window = mInfoWindowAdapter.getInfoContents(marker);
        if (mInfoWindow != null)
            mView.removeView(mInfoWindow);
        mInfoWindow = window;
        if (window == null)
            return;
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null)
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        mView.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
