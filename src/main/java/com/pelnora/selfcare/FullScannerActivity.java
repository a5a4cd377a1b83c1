/*
 * Full-screen barcode scanner that returns decoded text to its caller through setResult. onCreate
 * reads the from and action extras, restores flash, autofocus, format and camera choices from
 * saved state, and arms a 15-second timeout and an inactivity scheduler. onResume starts the
 * camera and scheduler, and onPause stops them and closes open dialogs. A scan returns RESULT_OK
 * with content and from, cancel or inactivity returns RESULT_CANCELED, and the timeout returns
 * RESULT_FIRST_USER.
 */
package com.pelnora.selfcare;

import app.core.BatteryAwareScheduler;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelnora.selfcare.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class FullScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;
    private boolean flashOn;
    private boolean autoFocusOn;
    /**
     * Raw list of Integer indexes into ZXingScannerView.ALL_FORMATS, saved and restored through
     * the instance-state bundle. Null means nothing has been chosen yet.
     */
    private ArrayList selectedFormats;
    private BatteryAwareScheduler inactivityTimer;
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 is used when no camera id was saved and is passed unchanged to startCamera.
     */
    private int cameraId = -1;
    private String fromSource = "", action = "";

    protected void stopScanning() {
        scannerView.stopCamera();
        inactivityTimer.stop();
    }

    /**
     * Shared by cancel, timeout and inactivity; it returns an empty intent, so only a successful
     * scan carries extras.
     */
    protected void finishWithResult(int res) {
        stopScanning();
        setResult(res, new Intent());
        finish();
    }

    public void updateFormats() {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        AppLogger.logInfo("FullScanner", "FullScanner: action: " + action);
        // The scanner action limits decoding to QR codes and leaves selectedFormats untouched,
        // while any other action, including null, uses the index list.
        if ("scanner".equalsIgnoreCase(action))
            formats.add(BarcodeFormat.QR_CODE);
        else {
            // An empty or missing selection expands to every index, so with N entries in
            // ALL_FORMATS the list becomes 0..N-1 and all formats are enabled.
            if (selectedFormats == null || selectedFormats.isEmpty()) {
                selectedFormats = new ArrayList<>();
                for (int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                    selectedFormats.add(i);
                }
            }
            for (int index : (ArrayList<Integer>) selectedFormats) {
                formats.add(ZXingScannerView.ALL_FORMATS.get(index));
            }
        }
        if (scannerView != null) {
            scannerView.setFormats(formats);
        }
    }

    /**
     * The notification sound is best effort: a failure is logged and the scan result is still
     * returned.
     */
    @Override
    public void handleResult(Result rawResult) {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("content", rawResult.getText());
        resultIntent.putExtra("from", fromSource);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        try {
            AppLogger.logInfo("onCreate", "onCreate FullScannerActivity");
            fromSource = getIntent().getStringExtra("from");
            action = getIntent().getStringExtra("action");
            if (state != null) {
                flashOn = state.getBoolean("FLASH_STATE", false);
                autoFocusOn = state.getBoolean("AUTO_FOCUS_STATE", true);
                selectedFormats = state.getIntegerArrayList("SELECTED_FORMATS");
                cameraId = state.getInt("CAMERA_ID", -1);
            } else {
                flashOn = false;
                autoFocusOn = true;
                selectedFormats = null;
                cameraId = -1;
            }
            setContentView(R.layout.activity_full_scanner);
            scannerView = findViewById(R.id.scanner_view);
            updateFormats();
            findViewById(R.id.iv_cancel).setOnClickListener(v -> finishWithResult(Activity.RESULT_CANCELED));

            // Close the scanner automatically after 15 seconds
            Runnable timeoutRunnable = () -> finishWithResult(Activity.RESULT_FIRST_USER);
            // RESULT_FIRST_USER lets the caller tell a timeout apart from a user cancel or
            // inactivity, which both return RESULT_CANCELED.
            timeoutHandler.postDelayed(timeoutRunnable, 15000L);

            inactivityTimer = new BatteryAwareScheduler(this, () -> {
                finishWithResult(Activity.RESULT_CANCELED);
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending timeout so it cannot call finishWithResult after the activity is gone.
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        inactivityTimer.stop();
        scannerView.stopCamera();
        // Any open scan-result or format-selector dialog is closed while the camera is off.
        dismissScanResults();
        dismissFormatSelector();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result handler is set before the camera starts, so decoded frames reach
        // handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera(cameraId);

        inactivityTimer.start();

        scannerView.setFlash(flashOn);
        scannerView.setAutoFocus(autoFocusOn);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean("FLASH_STATE", flashOn);
        state.putBoolean("AUTO_FOCUS_STATE", autoFocusOn);
        state.putIntegerArrayList("SELECTED_FORMATS", selectedFormats);
        state.putInt("CAMERA_ID", cameraId);
    }

    /**
     * Looks the dialog up by tag and does nothing when no fragment has that tag.
     */
    public void dismissDialog(String dialogTag) {
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    public void dismissFormatSelector() {
        dismissDialog("format_selector");
    }

    public void dismissScanResults() {
        dismissDialog("scan_results");
    }
}
