/*
 * Handles the READ_CONTACTS permission answer for CommonFullScannerActivity. When access is
 * granted, it opens a contact-pick intent through the activity's imageLauncher. On RESULT_OK,
 * ImageLoader fills the activity's mobileInput with the picked phone number. Denial is only
 * logged.
 */
package com.pelnora.selfcare;

import app.core.ImageLoader;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.pelnora.selfcare.utils.AppLogger;

class ContactsPermissionCallback implements ActivityResultCallback<Boolean> {
    final CommonFullScannerActivity activity;

    ContactsPermissionCallback(CommonFullScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        onPermissionResult(granted);
    }

    public void onPermissionResult(Boolean granted) {
        if (granted) {
            Intent intent = ImageLoader.getInstance().createContactPickIntent(this.activity);
            // A null intent means nothing is launched.
            if (intent != null) {
                this.activity.imageLauncher.launch(intent,
                        (output -> {
                            ActivityResult result = (ActivityResult) output;
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                try {
                                    // Errors while reading the picked contact are logged and the
                                    // field stays as it was.
                                    ImageLoader.getInstance().fillPhoneField(result.getData(),
                                            this.activity.mobileInput, this.activity, false, true);
                                } catch (Exception e) {
                                    AppLogger.logException(e);
                                }

                            }
                        }));
            }

        } else {
            AppLogger.logInfo("GiftPartyDialog", "onActivityResult: PERMISSION DENIED");
        }
    }
}
