/*
 * Connects the fragment's single-permission launcher to the host activity's activity launcher. It
 * reads the dialog's activity and binding fields directly, so it relies on onAttach and
 * onCreateView having run.
 */
package com.pelnora.selfcare.dialogfragments;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;

import app.core.ImageLoader;

import com.pelnora.selfcare.utils.AppLogger;

// Opens the contact picker once the contacts permission is granted
class PermissionResultHandler implements ActivityResultCallback<Boolean> {
    final AddAccountDialog dialog;

    PermissionResultHandler(AddAccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onActivityResult(Boolean result) {
        onPermissionResult(result);
    }

    public void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            // A null intent ends the flow without any message.
            Intent intent = ImageLoader.getInstance().createContactPickIntent(dialog.activity);
            if (intent != null) {
                dialog.activity.activityLauncher.launch(intent, result -> {
                    // A cancelled pick leaves the field unchanged; errors while filling it are
                    // only logged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        try {
                            ImageLoader.getInstance().fillPhoneField(result.getData(), dialog.binding.secondInput, dialog.activity, false, true);
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                });
            }
        } else {
            // A denial is only logged, under the tag shown.
            AppLogger.logInfo("GiftPartyDialog", "onActivityResult: PERMISSION DENIED");
        }
    }
}
