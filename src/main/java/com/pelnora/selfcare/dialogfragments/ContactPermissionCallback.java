/*
 * Handles the READ_CONTACTS permission result for BalanceTransferDialog. When the permission is
 * granted, it launches the contact picker through the host activity's activityLauncher. On
 * RESULT_OK, it writes the picked phone number into the dialog's mobileNumberInput. When the
 * permission is denied, it only logs.
 */
package com.pelnora.selfcare.dialogfragments;

import app.core.ImageLoader;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;

import com.pelnora.selfcare.utils.AppLogger;

class ContactPermissionCallback implements ActivityResultCallback<Boolean> {

    /**
     * The dialog's activity and mobileNumberInput are read when the result arrives, so both must
     * be set by then; activity is assigned in the dialog's onAttach.
     */
    final BalanceTransferDialog dialog;

    ContactPermissionCallback(final BalanceTransferDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onActivityResult(Boolean isGranted) {
        handlePermissionResult(isGranted);
    }

    public void handlePermissionResult(Boolean isGranted) {

        if (isGranted) {
            Intent intent = ImageLoader.getInstance().createContactPickIntent(this.dialog.activity);
            // A null pick intent ends the flow without any message.
            if (intent != null) {
                this.dialog.activity.activityLauncher.launch(intent, result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        try {
                            // Errors while reading the picked contact are logged, and the number
                            // field is left as it was.
                            ImageLoader.getInstance().fillPhoneFromContact(result.getData(), this.dialog.mobileNumberInput, this.dialog.activity, false, true);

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
