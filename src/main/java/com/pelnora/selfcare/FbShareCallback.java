/*
 * Receives the Facebook share result for the main Pelnora screen. An error shows its message in a
 * snackbar and logs a failed analytics page, a success logs a success page, and a cancel only
 * logs. After an error or a success, a back key press is sent to the activity.
 */
package com.pelnora.selfcare;

import app.core.AnalyticsLogger;

import android.view.KeyEvent;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.pelnora.selfcare.utils.AppLogger;

class FbShareCallback implements FacebookCallback<Sharer.Result> {

    final Pelnora activity;

    FbShareCallback(Pelnora activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        AppLogger.logInfo("FBShare","FBShare onCancel");
    }

    @Override
    public void onError(FacebookException error) {
        try {
            // The snackbar text stays empty when the error is null.
            String description = "";
            if (error != null) {
                description = error.getMessage();
            }
            activity.showSnackbar(description);
            AppLogger.logInfo("FBShare", "FBShare FacebookException: " + error);
            AnalyticsLogger.getInstance().logPage(activity, "fbshare_game", "fbshare failed");
            // Hands the activity a back key press with no KeyEvent object, the same step that
            // success takes.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void onShareSuccess(Sharer.Result result) {
        try {
            AnalyticsLogger.getInstance().logPage(activity, "fbshare_game", "fbshare succes");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Kept outside the try so the back press happens even if analytics logging throws.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        onShareSuccess(result);
    }

}
