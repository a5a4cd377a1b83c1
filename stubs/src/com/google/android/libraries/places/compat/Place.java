/*
 * Stand-in for the discontinued Places compatibility library (not served by any registry): the
 * place the picker returns, with only the members the chat SDK reads.
 */
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    private final CharSequence address;
    private final LatLng latLng;

    public Place(CharSequence address, LatLng latLng) {
        this.address = address;
        this.latLng = latLng;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
