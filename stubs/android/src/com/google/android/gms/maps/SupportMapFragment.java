/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (the served play-services-maps needs
 * the Google Play services app, absent here): a Fragment with a plain view, usable from XML, whose
 * getMapAsync hands its GoogleMap to the callback on the main thread (posted, as the real one
 * calls back later). A run gets the map the same way and taps it with GoogleMap.performMapClick.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
