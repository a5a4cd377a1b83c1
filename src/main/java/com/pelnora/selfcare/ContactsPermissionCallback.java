package com.pelnora.selfcare;

import app.core.ImageLoader;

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
    public void onActivityResult(Boolean o) {
        onPermissionResult(o);
    }

    public void onPermissionResult(Boolean granted) {
        if (granted) {
            Intent localIntent = ImageLoader.getInstance().createContactPickIntent(this.activity);
            if (localIntent != null) {
                this.activity.imageLauncher.launch(localIntent,
                        (param1 -> {
                            ActivityResult result = (ActivityResult) param1;
                            if (result.getResultCode() == -1) {
                                try {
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
