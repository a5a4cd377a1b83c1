/*
 * Handles the READ_CONTACTS permission result for MPitesanDialog. When it is granted, a contact
 * picker is launched through the host activity. On RESULT_OK the chosen number is written into the
 * dialog's mobileInput and pinInput is cleared. A denial is only logged.
 */
package com.pelnora.selfcare.dialogfragments;

import app.core.ImageLoader;

import android.content.Intent;

import android.app.Activity;
import androidx.activity.result.ActivityResultCallback;

import com.pelnora.selfcare.utils.AppLogger;

class MPitesanContactPermissionCallback implements ActivityResultCallback<Boolean> {
    final MPitesanDialog owner;

    MPitesanContactPermissionCallback(MPitesanDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onActivityResult(Boolean isGranted) {
        onPermissionResult(isGranted);
    }

    public void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            Intent intent = ImageLoader.getInstance().createContactPickIntent(owner.activity);

            // If no pick intent can be built, nothing happens and no message is shown.
            if (intent != null) {
                owner.activity.activityLauncher.launch(intent, (result) -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        try {
                            ImageLoader.getInstance().fillPhoneField(result.getData(), owner.mobileInput, owner.activity, false, true);
                            // The PIN is cleared whenever the number is replaced, so a PIN typed
                            // for the earlier number has to be entered again.
                            owner.pinInput.setText("");
                        } catch (Exception e) {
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
