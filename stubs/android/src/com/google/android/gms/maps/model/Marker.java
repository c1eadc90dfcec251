/*
 * Stand-in for com.google.android.gms.maps.model.Marker (see SupportMapFragment): a marker keeps
 * its position, title and whether its info window is shown.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private String title;
    private boolean infoWindowShown;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
