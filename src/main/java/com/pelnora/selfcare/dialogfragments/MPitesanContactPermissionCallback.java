package com.pelnora.selfcare.dialogfragments;

import app.core.ImageLoader;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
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

            if (intent != null) {
                owner.activity.activityLauncher.launch(intent, (result) -> {
                    if (((ActivityResult) result).getResultCode() == -1) {
                        try {
                            ImageLoader.getInstance().fillPhoneField(((ActivityResult) result).getData(), owner.mobileInput, owner.activity, false, true);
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
