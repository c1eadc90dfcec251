/*
 * Stand-in for com.google.android.gms.location.LocationServices (the served play-services-location
 * needs the Google Play services app, absent here). Hands out a FusedLocationProviderClient that
 * works on Android's own LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
