/*
 * Shows the back camera's preview and runs ML Kit barcode detection on each frame, restricted to
 * QR codes, logging the first code found in a frame. On every resume it requests camera permission
 * through an ActivityLauncher, and startCamera runs only when the callback finds the permission
 * granted. startCamera waits for the ProcessCameraProvider on the main thread, then unbinds
 * everything and binds the preview and analysis use cases separately to this activity's lifecycle.
 * Frames are analyzed on one background executor, which onDestroy shuts down.
 */
package com.pelnora.selfcare;

import app.core.ActivityLauncher;

import com.pelnora.selfcare.utils.AppLogger;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.view.PreviewView;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;

public class VisionActivity extends AppCompatActivity {

    /**
     * Supplies both the preview surface and, through its display, the target rotation used when
     * building use cases.
     */
    private PreviewView previewView;
    /**
     * Built in startCamera before the provider future completes, so it is set before any use case
     * is bound.
     */
    private CameraSelector cameraSelector;
    private ProcessCameraProvider cameraProvider;
    private Preview preview;
    private ImageAnalysis imageAnalysis;
    /**
     * Used only by requestCameraPermission to launch the camera permission request.
     */
    private ActivityLauncher barcodeScanner;
    private ExecutorService cameraExecutor;

    /**
     * Runs on cameraExecutor for each frame. A new scanner client is created per frame and closed,
     * together with the frame, once ML Kit finishes.
     */
    private void analyzeImage(ImageProxy imageProxy) {
        // With no image there is nothing to analyze, so the proxy is closed right away.
        if (imageProxy.getImage() == null) {
            imageProxy.close();
            return;
        }

        // The frame's rotation is passed along so ML Kit reads the image upright.
        com.google.mlkit.vision.common.InputImage image =
                com.google.mlkit.vision.common.InputImage.fromMediaImage(imageProxy.getImage(), imageProxy.getImageInfo().getRotationDegrees());

        BarcodeScannerOptions.Builder builder = new BarcodeScannerOptions.Builder();
        // QR codes only
        builder.setBarcodeFormats(
                256);

        BarcodeScannerOptions options = builder.build();
        BarcodeScanner scanner = BarcodeScanning.getClient(options);
        scanner.process(image)
                .addOnSuccessListener(barcodes -> logBarcodes(barcodes))
                .addOnFailureListener(e -> AppLogger.logException(e))
                .addOnCompleteListener(result -> {
                    // Runs after either success or failure; closing the ImageProxy frees the frame
                    // so CameraX can deliver the next one.
                    imageProxy.close();
                    scanner.close();
                });
    }

    /**
     * Does nothing until the provider has been obtained; clearing every binding first keeps a
     * repeated startCamera from stacking duplicate use cases.
     */
    private void rebindUseCases() {
        if (cameraProvider != null) {
            cameraProvider.unbindAll();

            bindPreview();
            bindImageAnalysis();
        }
    }

    /**
     * Replaces any earlier analysis use case with a new one that sends frames to analyzeImage on
     * the shared executor.
     */
    private void bindImageAnalysis() {
        if (cameraProvider == null) {
            return;
        }
        if (imageAnalysis != null) {
            cameraProvider.unbind(imageAnalysis);
        }

        // One single-thread executor is reused across rebinds and shut down in onDestroy.
        if (cameraExecutor == null) {
            cameraExecutor = Executors.newSingleThreadExecutor();
        }

        ImageAnalysis.Builder builder = new ImageAnalysis.Builder();
        // Rotation is taken from the display at bind time, so it reflects the orientation at that
        // rebind.
        builder.setTargetRotation(getDisplayRotation());

        imageAnalysis =
                builder.build();

        // The analyzer can then be assigned to the instance
        imageAnalysis.setAnalyzer(
                cameraExecutor,
                v -> analyzeImage(v));

        try {
            // Bound in its own call, so a failure here is logged while the preview bound before it
            // stays active.
            cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Replaces any earlier preview use case and connects the new one to previewView's surface
     * before binding.
     */
    private void bindPreview() {
        if (cameraProvider == null) {
            return;
        }
        if (preview != null) {
            cameraProvider.unbind(preview);
        }

        Preview.Builder builder = new Preview.Builder();
        builder.setTargetRotation(getDisplayRotation());

        preview = builder.build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        try {
            cameraProvider.bindToLifecycle(this, cameraSelector, preview);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Logs raw value, display value and format of the first barcode only; an empty list logs
     * nothing.
     */
    private void logBarcodes(List barcodes) {
        if (barcodes.size() > 0) {

            AppLogger.logInfo("MLKIT",
                    "MLKIT: barcodes size: " + barcodes.size() + ", rawValue: "
                            + ((com.google.mlkit.vision.barcode.Barcode) barcodes.get(0)).getRawValue()
                            + ", displayValue: " + ((com.google.mlkit.vision.barcode.Barcode) barcodes.get(0)).getDisplayValue() + ",Format: " + ((com.google.mlkit.vision.barcode.Barcode) barcodes.get(0)).getFormat());
        }
    }

    private void startCamera() {

        // The provider arrives asynchronously; the listener below runs once the future completes.
        com.google.common.util.concurrent.ListenableFuture cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);

        // Select back camera
        cameraSelector =
                new CameraSelector.Builder()
                        .requireLensFacing(1)
                        .build();

        // The listener runs on the main executor, so binding and field writes happen on the main
        // thread.
        cameraProviderFuture.addListener(() -> {
            try {
                cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();
                // Must unbind the use-cases before rebinding them
                rebindUseCases();
            } catch (ExecutionException | InterruptedException e) {
                AppLogger.logException(e);
            }
        }, ContextCompat.getMainExecutor(VisionActivity.this));
    }

    /**
     * Depends on previewView being attached to a display when a use case is built.
     */
    protected int getDisplayRotation() {
        return previewView.getDisplay().getRotation();
    }

    public void requestCameraPermission() {
        // The callback ignores its isGranted argument and checks the permission state itself; if
        // it is still denied, a toast is shown and the camera is not started.
        barcodeScanner.launch(new String[]{
                        Manifest.permission.CAMERA},
                isGranted -> {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        startCamera();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.msg_camera_permission_denied),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vision);

        previewView = findViewById(R.id.previewView);

        barcodeScanner = ActivityLauncher.createWithAlternateContract(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Any single denied result shows a toast and returns before the superclass call; an empty
        // results array counts as no denial.
        for (int gr : grantResults) {
            // Check if request is granted or not
            if (gr == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this,
                        "Permission Denied",
                        Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }

        // Only request code 1001 starts the camera from this path.
        if (requestCode == 1001) {
            // Now user should be able to use camera
            startCamera();
        }
        super.onRequestPermissionsResult(
                requestCode, permissions,
                grantResults);
    }

    @Override
    protected void onResume() {
        // Because this runs on every resume, coming back to the activity asks again and, when
        // granted, rebinds the camera.
        super.onResume();
        // Request camera permissions
        requestCameraPermission();
    }

    @Override
    protected void onDestroy() {
        // shutdown stops new tasks from being accepted but lets a frame already queued finish.
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
        }
        super.onDestroy();
    }

}
