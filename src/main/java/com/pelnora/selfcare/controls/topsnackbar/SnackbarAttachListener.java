package com.pelnora.selfcare.controls.topsnackbar;

import android.view.View;

class SnackbarAttachListener implements TopSnackbar.SnackbarLayout.AttachStateListener {
    final TopSnackbar snackbar;

    SnackbarAttachListener(TopSnackbar snackbar) {
        this.snackbar = snackbar;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // If the snackbar is still current when its view leaves the window, cleanup is posted. It
        // then runs after the detach dispatch ends, and the manager still learns of the dismissal.
        if (snackbar.isShown()) {
            // If the view is being detached from us, and we haven't been dismissed in the
            // meantime, dismiss now
            TopSnackbar.handler.post(new Runnable() {
                @Override
                public void run() {
                    snackbar.removeView(TopSnackbar.DISMISS_EVENT_MANUAL);
                }
            });
        }
    }
}
