/*
 * Stand-in for the discontinued Places compatibility library's PlacePicker (no registry serves
 * it). The picker is a screen of another app: the intent it builds is answered with the place in
 * its extras ("address", "latitude", "longitude", and the viewport corners), which these readers
 * take back out.
 */
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.compat.Place;

public class PlacePicker {
    public static final String ACTION = "com.google.android.gms.location.places.ui.PICK_PLACE";

    public static class IntentBuilder {
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION);
        }
    }

    public static Place getPlace(Intent data, Context context) {
        if (data == null || !data.hasExtra("latitude")) {
            return null;
        }
        return new Place(data.getStringExtra("address"),
                new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0)));
    }

    public static LatLngBounds getLatLngBounds(Intent data) {
        if (data == null || !data.hasExtra("south")) {
            return null;
        }
        return new LatLngBounds(new LatLng(data.getDoubleExtra("south", 0), data.getDoubleExtra("west", 0)),
                new LatLng(data.getDoubleExtra("north", 0), data.getDoubleExtra("east", 0)));
    }
}
