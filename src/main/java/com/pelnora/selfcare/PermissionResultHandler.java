/*
 * Handles the result of the single-permission request that VoucherFullScannerActivity registers
 * through its permission launcher. When the permission is granted, it asks ImageLoader for a
 * contact-pick intent and launches it through the activity's activityLauncher. A successful pick
 * is handed to ImageLoader, which fills the activity's mobileInput field. A denied permission is
 * only logged, and a null intent launches nothing.
 */
package com.pelnora.selfcare;

import android.app.Activity;
import android.content.Intent;

import app.core.ImageLoader;

import com.pelnora.selfcare.utils.AppLogger;

import androidx.activity.result.ActivityResultCallback;

class PermissionResultHandler implements ActivityResultCallback<Boolean> {
    /**
     * Held so the callbacks can reach the activity's package-visible activityLauncher and
     * mobileInput.
     */
    final VoucherFullScannerActivity activity;

    PermissionResultHandler(VoucherFullScannerActivity activityParam) {
        activity = activityParam;
    }

    @Override
    public void onActivityResult(Boolean result) {
        handlePermissionResult(result);
    }

    public void handlePermissionResult(Boolean isGranted) {
        if (isGranted) {
            Intent intent = ImageLoader.getInstance().createContactPickIntent(activity);
            if (intent != null) {
                // Pick a contact and fill the mobile number field with it
                activity.activityLauncher.launch(intent, result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        try {
                            ImageLoader.getInstance().fillPhoneField(
                                    result.getData(),
                                    activity.mobileInput,
                                    activity,
                                    false,
                                    true
                            );
                        } catch (Exception e) {
                            // A failure while filling the field is logged, and the field is left
                            // as it was.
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
