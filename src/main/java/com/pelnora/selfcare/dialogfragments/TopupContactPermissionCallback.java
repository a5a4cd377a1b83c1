/*
 * Handles the READ_CONTACTS permission result for MPitesanTopupDialog. When it is granted, a
 * contact picker is launched through the host activity's activityLauncher. On RESULT_OK the chosen
 * number goes into mobileInput and pinInput is cleared; the result check and both writes share one
 * try, so any failure there is logged. A denial is only logged.
 */
package com.pelnora.selfcare.dialogfragments;

import app.core.ImageLoader;

import android.content.Intent;

import android.app.Activity;
import androidx.activity.result.ActivityResultCallback;

import com.pelnora.selfcare.utils.AppLogger;

class TopupContactPermissionCallback implements ActivityResultCallback<Boolean> {
    final MPitesanTopupDialog owner;

    TopupContactPermissionCallback(MPitesanTopupDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onActivityResult(Boolean isGranted) {
        onPermissionResult(isGranted);
    }

    public void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            Intent intent = ImageLoader.getInstance().createContactPickIntent(owner.activity);
            // With no pick intent available, nothing is launched and no message is shown.
            if (intent != null) {
                owner.activity.activityLauncher.launch(intent, (result) -> {
                    try {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            ImageLoader.getInstance().fillPhoneField(data, owner.mobileInput, owner.activity, false, true);
                            // Clearing the PIN means a PIN typed for the previous number must be
                            // entered again for the picked one.
                            owner.pinInput.setText("");
                        }
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                });
            }
        } else {
            AppLogger.logInfo("GiftPartyDialog", "onActivityResult: PERMISSION DENIED");
        }
    }
}
