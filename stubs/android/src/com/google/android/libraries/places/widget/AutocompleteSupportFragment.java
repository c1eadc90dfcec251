/*
 * Stand-in for com.google.android.libraries.places.widget.AutocompleteSupportFragment (see
 * Places): a Fragment with a plain view, usable from XML. There is no search: a run picks a place
 * with select(place), which the listener gets as the user's choice.
 */
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private PlaceSelectionListener listener;

    public AutocompleteSupportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /** Test hook: the user picks place from the suggestions. */
    public void select(Place place) {
        if (!Places.isInitialized()) throw new IllegalStateException("Places must be initialized.");
        if (listener != null) listener.onPlaceSelected(place);
    }
}
