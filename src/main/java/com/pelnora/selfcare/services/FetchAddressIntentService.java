/*
 * Reverse-geocodes a Location carried by the work intent into one address string and reports it to
 * a ResultReceiver taken from the same intent. onHandleWork reads the receiver and location, asks
 * Geocoder for at most one match and passes the list to handleAddresses, which joins that
 * address's lines with the platform line separator. sendResult packs code, message, address and
 * location into a Bundle; code 0 means success and 1 failure, paired with a localized error
 * message.
 */
package com.pelnora.selfcare.services;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import app.core.AppStringsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends JobIntentService {
    /**
     * Stored on the instance rather than passed along, so handleAddresses and sendResult reach it
     * without a parameter; it persists between work items handled by the same instance.
     */
    private ResultReceiver resultReceiver = null;

    @Override
    protected void onHandleWork(Intent intent) {
        // Resolved once up front so the unsupported-geocoder path, the empty-result path and the
        // catch block all report the same text.
        String errorString = AppStringsManager.getInstance().getStringOrResource(this, "swcly", R.string.swcly);
        try {
            // resultReceiver is read from this intent first when there is one. Without an intent,
            // the failure reaches a receiver only if an earlier piece of work on this instance stored one.
            if (intent != null) {
                resultReceiver = intent.getParcelableExtra("RECEIVER");
            }
            // Geocoder.isPresent is false when the device has no geocoding backend, in which case
            // a failure is reported without a location.
            if (!Geocoder.isPresent() || intent == null) {
                sendResult(1, errorString, "", null);
                return;
            }
            Location location = intent.getParcelableExtra("LOCATION");
            // A missing location ends the work without sending any result to the receiver.
            if (location == null) {
                return;
            }
            Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
            // maxResults of 1 means the list holds at most one Address.
            List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            handleAddresses(addressList, location, errorString);
        } catch (Exception e) {
            AppLogger.logException(e);
            sendResult(1, errorString, "", null);
        }
    }

    private void handleAddresses(List addressList, Location location, String errorMessage) {
        // No match is reported as failure, but the queried location is still returned so the
        // caller knows which request failed.
        if (addressList == null || addressList.isEmpty()) {
            sendResult(1, errorMessage, "", location);
            return;
        }
        Address address = (Address) addressList.get(0);
        ArrayList<String> addressList_String = new ArrayList();
        if (address != null) {
            if (address.getMaxAddressLineIndex() > 0) {
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressList_String.add(address.getAddressLine(i));
                }
            } else
                try {
                    addressList_String.add(address.getAddressLine(0));
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
        }

        sendResult(0, "Success", TextUtils.join(System.getProperty("line.separator"), addressList_String), location);
    }

    /**
     * resultCode, message and address go to the receiver. Nothing is sent while no
     * receiver is known.
     */
    private void sendResult(int resultCode, String message, String address, Location location) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            bundle.putParcelable("location", location);
            bundle.putString("message", message);
            // Read into a local once so the null check and the send use the same reference.
            ResultReceiver resultReceiver = this.resultReceiver;
            if (resultReceiver != null) {
                resultReceiver.send(resultCode, bundle);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
