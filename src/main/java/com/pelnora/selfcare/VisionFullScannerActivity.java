/*
 * Scans barcodes with the back camera and returns the first one found to the caller. The "action"
 * extra chooses QR-only or all formats, and the "from" extra is echoed in the result. Each frame
 * from the analysis use case goes to ML Kit, and the first detection plays the notification sound,
 * sets RESULT_OK with the code's display value and finishes. Other ways out are the back button
 * (RESULT_CANCELED), a 15-second timeout (result code 1) and the inactivity timer callback, all
 * through finishWithResult. The flash, focus, format and camera-id fields are kept across
 * recreation through the saved instance state.
 */
package com.pelnora.selfcare;

import app.core.BatteryAwareScheduler;

import com.pelnora.selfcare.utils.AppLogger;

import androidx.core.content.ContextCompat;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;

public class VisionFullScannerActivity extends BaseActivity {

    /**
     * Holds the delayed timeout posted in onCreate; onDestroy clears everything queued on it.
     */
    private final Handler mainHandler = new Handler(
            Looper.getMainLooper());

    /**
     * flashOn, autoFocusOn, selectedFormats and cameraId are restored in onCreate and written back
     * in onSaveInstanceState.
     */
    private boolean flashOn;
    private boolean autoFocusOn;
    private ArrayList selectedFormats;

    /**
     * Stopped in onPause and in releaseCamera; its callback cancels the scan.
     */
    private BatteryAwareScheduler inactivityTimer;
    private PreviewView previewView;
    private CameraSelector cameraSelector;
    private ProcessCameraProvider cameraProvider;
    private Preview preview;
    private ImageAnalysis imageAnalysis;
    private Camera camera;
    private ExecutorService cameraExecutor;
    private boolean scanEnabled =
            false;

    /**
     * onResume opens the camera only while this is false.
     */
    private boolean cameraStarted =
            false;

    /**
     * Ensures only the first frame with a detection sets a result, even if further frames are
     * still being analyzed.
     */
    private boolean resultFound =
            false;
    private int cameraId =
            -1;
    /**
     * Copied from the "from" extra and returned unchanged in the success result; getStringExtra
     * yields null when the extra is absent.
     */
    private String from =
            "";
    /**
     * Compared with the literal on the left, so a null action is treated like any value other than
     * "scanner".
     */
    private String action =
            "";

    /**
     * Analyzes one frame with a new scanner client; the frame and the client are both closed when
     * ML Kit completes, which lets CameraX deliver the next frame.
     */
    private void analyzeFrame(ImageProxy imageProxy) {
        try {
            if (imageProxy.getImage() == null) {
                imageProxy.close();
                return;
            }

            com.google.mlkit.vision.common.InputImage mvImg =
                    com.google.mlkit.vision.common.InputImage.fromMediaImage(imageProxy.getImage(),
                            imageProxy.getImageInfo().getRotationDegrees());

            // Configure barcode detector

            BarcodeScannerOptions.Builder builder = new BarcodeScannerOptions.Builder();

            // Only "scanner" (any case) restricts detection to QR codes; every other value,
            // including null, scans all formats.
            if ("scanner".equalsIgnoreCase(action)) {
                // QR codes only
                builder.setBarcodeFormats(
                        256);
            } else {
                // All formats
                builder.setBarcodeFormats(
                        0);
            }

            BarcodeScannerOptions opts = builder.build();

            BarcodeScanner scanner = BarcodeScanning.getClient(opts);
            scanner.process(mvImg)
                    .addOnSuccessListener(barcodes -> onBarcodesDetected(barcodes))
                    .addOnFailureListener(e -> AppLogger.logException(e))
                    .addOnCompleteListener(result -> {
                        imageProxy.close();
                        scanner.close();
                    });

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Does nothing before the provider exists; unbinding everything first prevents duplicate
     * bindings when startCamera runs again.
     */
    private void rebindUseCases() {
        if (cameraProvider != null) {
            cameraProvider.unbindAll();

            bindPreview();
            bindImageAnalysis();
        }
    }

    /**
     * Replaces any earlier analysis use case; the single executor is created once and reused on
     * later rebinds.
     */
    private void bindImageAnalysis() {
        if (cameraProvider == null) {
            return;
        }
        if (imageAnalysis != null) {
            cameraProvider.unbind(imageAnalysis);
        }

        if (cameraExecutor == null) {
            cameraExecutor = Executors.newSingleThreadExecutor();
        }
        imageAnalysis =
                new ImageAnalysis.Builder()
                        .build();

        // The analyzer can then be assigned to the instance
        imageAnalysis.setAnalyzer(
                cameraExecutor,
                v -> analyzeFrame(v));

        try {
            cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Replaces any earlier preview and attaches it to previewView's surface.
     */
    private void bindPreview() {
        if (cameraProvider == null) {
            return;
        }
        if (preview != null) {
            cameraProvider.unbind(preview);
        }

        preview =
                new Preview.Builder()
                        .build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        try {
            // The Camera handle comes from the preview binding only.
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    private void onBarcodesDetected(List barcodes) {
        // An empty list or an earlier result leaves this call doing nothing.
        if (barcodes.size() > 0 && !resultFound) {
            resultFound =
                    true;

            AppLogger.logInfo("MLKIT",
                    "MLKIT: barcodes size: " + barcodes.size() + ", rawValue: "
                            + ((com.google.mlkit.vision.barcode.Barcode) barcodes.get(0)).getRawValue()
                            + ", displayValue: " + ((com.google.mlkit.vision.barcode.Barcode) barcodes.get(0)).getDisplayValue() + ",Format: " + ((com.google.mlkit.vision.barcode.Barcode) barcodes.get(0)).getFormat());

            try {
                // A failure to play the sound is logged and does not stop the result from being
                // returned.
                Uri notification =
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager
                        .getRingtone(getApplicationContext(), notification);
                r.play();
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }

            Intent data =
                    new Intent();
            // The result carries the first barcode's display value, not its raw value.
            data.putExtra("content",
                    ((com.google.mlkit.vision.barcode.Barcode) barcodes.get(0)).getDisplayValue());
            data.putExtra("from", from);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void startCamera() {

        // The provider is obtained asynchronously; binding happens in the listener below on the
        // main executor.
        com.google.common.util.concurrent.ListenableFuture cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);

        // Select back camera
        cameraSelector =
                new CameraSelector.Builder()
                        .requireLensFacing(1)
                        .build();

        cameraProviderFuture.addListener(() -> {
            try {
                cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();
                // Must unbind the use-cases before rebinding them
                rebindUseCases();
            } catch (ExecutionException | InterruptedException e) {
                AppLogger.logException(e);
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void openCamera() {
        startCamera();
    }

    /**
     * If the provider was never obtained, unbindAll throws, the catch logs it and
     * inactivityTimer.stop is skipped.
     */
    protected void releaseCamera() {
        try {
            cameraProvider.unbindAll();
            inactivityTimer.stop();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Looks up a DialogFragment by tag and dismisses it; a missing fragment is ignored.
     */
    public void dismissFragment(String fragmentTag) {
        DialogFragment diag = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag(fragmentTag);
        if (diag != null) {
            diag.dismiss();
        }
    }

    public void dismissFormatSelector() {
        dismissFragment("format_selector");
    }

    public void dismissScanResults() {
        dismissFragment("scan_results");
    }

    /**
     * Releases the camera before setting the result, with an empty Intent, and finishing.
     */
    protected void finishWithResult(int rc) {
        releaseCamera();
        Intent data =
                new Intent();
        setResult(rc, data);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.logInfo("onCreate", "onCreate VisionFullScannerActivity");
            from =
                    getIntent().getStringExtra("from");
            action =
                    getIntent().getStringExtra("action");
            // Restores the saved flags; without saved state it uses flash off, auto-focus on, no
            // formats and camera id -1.
            if (savedInstanceState != null) {
                flashOn = savedInstanceState.getBoolean("FLASH_STATE", false);
                autoFocusOn = savedInstanceState.getBoolean("AUTO_FOCUS_STATE", true);
                selectedFormats = savedInstanceState.getIntegerArrayList("SELECTED_FORMATS");
                cameraId = savedInstanceState.getInt("CAMERA_ID", -1);
            } else {
                flashOn = false;
                autoFocusOn = true;
                selectedFormats = null;
                cameraId = -1;
            }

            setContentView(R.layout.activity_qr_code);

            previewView = findViewById(R.id.scanner_preview);

            // The back control cancels through finishWithResult, so the camera is unbound first.
            findViewById(R.id.scanner_back).setOnClickListener(view -> finishWithResult(RESULT_CANCELED));
            // Give up with result code 1 when nothing was scanned within 15 seconds
            Runnable runme = () -> finishWithResult(1);
            mainHandler.postDelayed(runme, 15000L);

            // Created after the timeout is posted; its callback also cancels through
            // finishWithResult.
            inactivityTimer = new BatteryAwareScheduler(this,
                    () -> finishWithResult(RESULT_CANCELED));
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, so the 15-second timeout can't fire after
        // destruction, whichever way the activity ended.
        mainHandler.removeCallbacksAndMessages(null);
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Suspend our inactivity timer
        inactivityTimer.stop();

        // Closes the dialogs tagged "scan_results" and "format_selector" so none stay open while
        // paused.
        dismissScanResults();
        dismissFormatSelector();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the camera on resume while cameraStarted is false.
        if (cameraStarted == false) {
            openCamera();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keys match those read in onCreate, so these values survive recreation.
        savedInstanceState.putBoolean("FLASH_STATE", flashOn);
        savedInstanceState.putBoolean("AUTO_FOCUS_STATE", autoFocusOn);
        savedInstanceState.putIntegerArrayList("SELECTED_FORMATS", selectedFormats);
        savedInstanceState.putInt("CAMERA_ID", cameraId);
    }
}
