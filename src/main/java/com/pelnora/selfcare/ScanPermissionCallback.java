/*
 * Handles the answer to the contacts-permission request made by VisionCommonFullScannerActivity.
 * On a grant it asks ImageLoader for a contact-picking intent, launches it through the activity's
 * activityLauncher, and on an OK result fills the activity's mobileNumberField from the returned
 * data. A denial is only logged.
 */
package com.pelnora.selfcare;

import app.core.ImageLoader;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.pelnora.selfcare.utils.AppLogger;

import androidx.activity.result.ActivityResultCallback;

class ScanPermissionCallback implements ActivityResultCallback<Boolean> {

    /**
     * Kept so the callback can reach the activity's launcher and mobile-number field once the
     * result arrives.
     */
    final VisionCommonFullScannerActivity activity;

    ScanPermissionCallback(VisionCommonFullScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Boolean result) {
        onPermissionResult(result);
    }

    public void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            Intent pickIntent = ImageLoader.getInstance().createContactPickIntent(activity);
            // A null intent means nothing is launched and the grant has no visible effect.
            if (pickIntent != null) {
                activity.activityLauncher.launch(pickIntent, aResult -> {
                    ActivityResult activityResult = (ActivityResult) aResult;
                    if (activityResult.getResultCode() == Activity.RESULT_OK) {
                        try {
                            ImageLoader.getInstance().fillPhoneField(activityResult.getData(), activity.mobileNumberField, activity, false, true);
                        } catch (Exception e) {
                            // Failures while reading the picked contact are logged instead of
                            // propagating into the result callback.
                            AppLogger.logException(e);
                        }
                    }
                });
            }
        } else {
            AppLogger.logInfo("GiftPartyDialog", "onActivityResult: PERMISSION DENIED");
        }
    }
}
