/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (see SupportMapFragment): keeps its markers
 * and camera position and calls the click listener when a run taps it with performMapClick.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;
    private OnMapClickListener onMapClickListener;

    GoogleMap() {
    }

    public void clear() {
        markers.clear();
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("no position in marker options");
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        return marker;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /** Test hook: a tap on the map at point. */
    public void performMapClick(LatLng point) {
        if (onMapClickListener != null) onMapClickListener.onMapClick(point);
    }

    /** Test hook: the markers on the map now. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Test hook: the target of the last camera move, or null. */
    public LatLng getCameraTarget() {
        return camera == null ? null : camera.target;
    }

    /** Test hook: the zoom of the last camera move. */
    public float getCameraZoom() {
        return camera == null ? 0 : camera.zoom;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }
}
