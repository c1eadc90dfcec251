/*
 * Stand-in for com.google.android.gms.location.LocationCallback (see LocationServices): the app
 * overrides onLocationResult.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
