/*
 * Wraps Google Maps views: a cached reflection check for whether the Maps library is present, and
 * helpers that add a lite-mode MapView to a FrameLayout with a given size and margins.
 */
package com.mitanix.dimelosdk.helpers.attachments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

public class GmsHelper {

	private static Boolean available = null;
	
	public static Boolean isMapsAvailable() {
		// The class lookup runs once; the result is kept for the rest of the process.
		if (available == null) {
			try {
				Class.forName("com.google.android.gms.maps.MapView");
				available = true;
			} catch (ClassNotFoundException e) {
				available = false;
			}
		}
		return available;
	}

    public static MapView createMap(Context context, FrameLayout parent, int margin, int width, int height) {
        // Uses the same margin on all four sides.
        return createMapView(context, parent, margin, margin, margin, margin, width, height);
    }

    public static MapView createMapView(Context context, FrameLayout parent, int offsetLeft, int offsetTop, int offsetRight, int offsetBottom, int width, int height) {
        GoogleMapOptions options = new GoogleMapOptions();
        options.liteMode(true);
        final MapView mapView = new MapView(context, options);
        // Added hidden, so the caller must make it visible when it should show.
        mapView.setVisibility(View.GONE);
        // Added before reading layout params so the parent assigns its own params. For a
        // FrameLayout these support margins, which lets the cast below succeed.
        parent.addView(mapView);

        ViewGroup.LayoutParams params = mapView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }

        ((ViewGroup.MarginLayoutParams) params).setMargins(offsetLeft, offsetTop, offsetRight, offsetBottom);
        mapView.setLayoutParams(params);

        return mapView;
    }
}
