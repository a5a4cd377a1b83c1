/*
 * Shows the saved home address taken from the parent MySettingsSimRegistred's location data and
 * offers a button that opens HomeLocation. The button first goes through PermissionHelper for fine
 * and coarse location: a grant opens HomeLocation, a denial shows a snackbar, and when the helper
 * reports itself disabled the screen opens directly.
 */
package com.pelnora.selfcare.rfgaemtns.homelocation;

import app.core.AnalyticsEvents;
import app.core.PermissionHelper;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.MySettingsSimRegistred;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONObject;

public class ProfileLocation extends Parent implements PermissionHelper.PermissionCallback {

    private PermissionHelper permissionHelper;
    private TextView addressText;
    /**
     * Compared in onViewCreated; when it equals "homeloction", the button is clicked in code so
     * the flow starts without a tap.
     */
    private String pendingAction = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        return inflater.inflate(R.layout.home_location_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addressText = (TextView) view.findViewById(R.id.profile_location_txt);
        AnalyticsEvents.getInstance().sendPageview(activity, "My Account - Location");

        view.findViewById(2131363959).setOnClickListener(v -> {
            try {
                requestLocationPermission();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        });

        try {
            // Without a parent fragment the address text stays empty; with one, it must be a
            // MySettingsSimRegistred for the cast.
            if (getParentFragment() != null) {
                JSONObject locationData = ((MySettingsSimRegistred) getParentFragment()).getLocationData();
                addressText.setText(locationData.optString("homeaddr"));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        if ("homeloction".equalsIgnoreCase(pendingAction)) {
            view.findViewById(2131363959).callOnClick();
        }
    }

    /**
     * Asks for both location permissions under request code 7001; the answer arrives in
     * onStatusChanged or onPermissionResult.
     */
    private void requestLocationPermission() {
        if (getPermissionHelper().isEnabled()) {
            getPermissionHelper().requestPermissions(
                    activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    this,
                    7001
            );
        } else {
            openHomeLocation();
        }
    }

    /**
     * Created on first use and reused for every later request from this fragment.
     */
    private PermissionHelper getPermissionHelper() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper();
        }
        return permissionHelper;
    }

    private void openHomeLocation() {
        try {
            // The HomeLocation class name is passed as the fragment tag.
            activity.openFragment(HomeLocation.newInstance(), HomeLocation.class.getName());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onStatusChanged(int requestCode, boolean granted) {
        if (granted) {
            openHomeLocation();
        } else {
            activity.showSnackbar(getString(R.string.allow_permission));
        }
    }

    @Override
    public void onPermissionResult(int requestCode) {
        openHomeLocation();
    }

    @Override
    public void onArgumentsReady(Bundle args) {
        super.onArgumentsReady(args);
        // Refreshes the same address text as onViewCreated when arguments arrive; this relies on
        // addressText having been set in onViewCreated.
        if (getParentFragment() != null) {
            JSONObject locationData = ((MySettingsSimRegistred) getParentFragment()).getLocationData();
            addressText.setText(locationData.optString("homeaddr"));
        }
    }
}
