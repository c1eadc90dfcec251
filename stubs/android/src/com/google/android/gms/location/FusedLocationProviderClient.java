/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderClient (see LocationServices).
 * Backed by android.location.LocationManager: getLastLocation() gives the newest last-known fix of
 * the GPS and network providers; requestLocationUpdates listens to every provider but the passive
 * one and passes each fix to the callback as a LocationResult, on the given Looper (the calling
 * thread's when null). A run moves the device the Android way (Robolectric:
 * ShadowLocationManager.simulateLocation).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, List<LocationListener>> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The returned task is already complete, unlike the Play services client, whose task completes
     * later through the service.
     */
    public Task<Location> getLastLocation() {
        try {
            Location best = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!locationManager.getAllProviders().contains(provider)) continue;
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * The request is ignored and each provider is asked for every update (0 ms, 0 m), unlike the
     * real client, which paces fixes by the request's interval and priority.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (callback == null) throw new NullPointerException("Listener must not be null");
        removeLocationUpdates(callback);
        if (looper == null) looper = Looper.myLooper();
        if (looper == null) throw new IllegalStateException("Can't create handler inside thread that has not called Looper.prepare()");
        List<LocationListener> registered = new ArrayList<>();
        for (String provider : locationManager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }
            };
            locationManager.requestLocationUpdates(provider, 0, 0, listener, looper);
            registered.add(listener);
        }
        listeners.put(callback, registered);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        if (callback == null) throw new NullPointerException("Listener must not be null");
        List<LocationListener> registered = listeners.remove(callback);
        if (registered != null) {
            for (LocationListener listener : registered) locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
