/*
 * Stand-in for com.google.android.libraries.places.api.model.Place (see Places): a place with the
 * field names the app asks for. A run builds one with Place.builder().setLatLng(..).build() and
 * selects it with AutocompleteSupportFragment.select.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final LatLng latLng;

    private Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public static Builder builder() {
        return new Builder();
    }

    public enum Field {
        ID, NAME, LAT_LNG, ADDRESS, VIEWPORT
    }

    public static final class Builder {
        private LatLng latLng;

        public Builder setLatLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Place build() {
            return new Place(latLng);
        }
    }
}
