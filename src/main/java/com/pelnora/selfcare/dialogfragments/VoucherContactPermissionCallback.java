/*
 * Handles the granted flag from the dialog's READ_CONTACTS request. When the permission is
 * granted, it builds a pick intent through ImageLoader and starts it with the activity's
 * activityLauncher. On RESULT_OK it passes the returned data to fillPhoneField along with the
 * dialog's voucherInput.
 */
package com.pelnora.selfcare.dialogfragments;

import app.core.ImageLoader;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;

import com.pelnora.selfcare.utils.AppLogger;

// Opens the contact picker once the contacts permission is granted and fills the voucher field
class VoucherContactPermissionCallback implements ActivityResultCallback {
    final TopUpVoucherDialog dialog;

    VoucherContactPermissionCallback(TopUpVoucherDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onActivityResult(Object result) {
        // The RequestPermission contract delivers a Boolean, hence the cast.
        onPermissionResult((Boolean) result);

    }

    public void onPermissionResult(Boolean granted) {
        if (granted) {
            Intent data = ImageLoader.getInstance().createContactPickIntent(dialog.activity);
            // If no pick intent is built, nothing is launched.
            if (data != null) {
                dialog.activity.activityLauncher.launch(data, result -> {
                    // A cancelled pick leaves voucherInput unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        try {
                            ImageLoader.getInstance().fillPhoneField(
                                    result.getData(),
                                    dialog.voucherInput,
                                    dialog.activity,
                                    false,
                                    true
                            );
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                });
            }
        } else {
            // A denial is only logged; no message is shown to the user.
            AppLogger.logInfo("GiftPartyDialog", "onActivityResult: PERMISSION DENIED");
        }
    }
}
