/*
 * Scans a QR code and hands its text back to the calling activity in the "content" extra of a
 * RESULT_OK intent. The code can come from live camera frames decoded with ML Kit, or from an
 * image file picked by the user and decoded with ZXing. On resume, initCamera fetches the CameraX
 * provider asynchronously, and rebindCamera binds a preview and a frame-analysis use case. Each
 * frame goes through analyzeImage to onBarcodesFound, which returns only the first detection. A
 * 20-second timeout on the main handler shows an error dialog unless it is rescheduled, and dialog
 * callbacks either restart scanning or cancel. A scan line bounces inside the frame through
 * ScanHandler messages until scanPaused is set.
 */
package com.pelnora.selfcare;

import app.core.BatteryAwareScheduler;
import ApiCallbacks.ActionListener;
import listeners.ApiListener;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.core.ImageAnalysis;
import androidx.core.content.ContextCompat;
import androidx.camera.core.ImageProxy;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.DialogFragment;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.FlashStateObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


import androidx.camera.core.Preview;
import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

public class VisionQRFullScannerForScript extends BaseActivity implements ActionListener, View.OnClickListener, ApiListener {
    private transient View resultPanel;
    private transient View cameraPanel;
    /**
     * Holds the timeout currently posted on mainHandler; removeCallbacks matches by instance, so
     * callers remove it before scheduleTimeout replaces it with a new lambda.
     */
    private transient Runnable timeoutRunnable;
    private final transient Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started = false;
    private boolean resumed = false;
    /**
     * Set by the first non-empty ML Kit result so results from frames still in flight are dropped;
     * onEvent clears it when scanning restarts.
     */
    private boolean codeDetected = false;
    private boolean flashOn = false;
    /**
     * Restored in onCreate and saved in onSaveInstanceState along with flashOn, selectedFormats
     * and cameraId; a fresh start uses true.
     */
    private boolean autoFocusEnabled;
    private int cameraId = -1;

    private transient TextView resultText;
    private transient View scanFrame;

    private transient BatteryAwareScheduler timeoutGuard;
    private transient ImageView previewOverlay;
    private transient ImageView flashButton;

    private transient Handler timerHandler;

    private transient View scanLine;
    /**
     * Checked at the end of every line animation pass; while true no further pass is queued, so
     * the line stops where it is.
     */
    private boolean scanPaused;
    private ArrayList selectedFormats;

    /**
     * Called from onResume and from onEvent when a dialog asks to scan again.
     */
    private void startScanning() {
        initCamera();
    }

    private void initCamera() {
        // The provider arrives asynchronously; the listener runs on the main executor because
        // CameraX binding must happen on the main thread.
        final ListenableFuture providerFuture = ProcessCameraProvider.getInstance(this);
        // Choose the back camera by default.
        cameraSelector = new CameraSelector.Builder().requireLensFacing(1).build();
        providerFuture.addListener(() -> {
            try {
                cameraProvider = (ProcessCameraProvider) providerFuture.get();
                rebindCamera();
            } catch (ExecutionException | InterruptedException e) {
                AppLogger.logException(e);
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private ProcessCameraProvider cameraProvider;
    private CameraSelector cameraSelector;
    private Preview previewUseCase;
    private ImageAnalysis analysisUseCase;
    private PreviewView previewView;
    private androidx.camera.core.Camera boundCamera;
    private ExecutorService cameraExecutor;
    private transient BarcodeScanner barcodeScanner;

    /**
     * unbindAll first, so a repeated start (resume or restart from a dialog) does not stack use
     * cases; preview is bound before analysis, both to this activity's lifecycle.
     */
    private void rebindCamera() {
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
            bindPreview();
            bindAnalysis();
        }
    }

    /**
     * Called from finishWithResult; timeoutGuard is created in onCreate, so this relies on
     * onCreate having reached that point.
     */
    protected void releaseCamera() {
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        timeoutGuard.stop();
    }

    /**
     * Runs on cameraExecutor once per frame. Every path must close the proxy or CameraX stops
     * delivering frames; on the ML Kit path the close waits for the task to complete, so the image
     * stays valid while it is read.
     */
    private void analyzeImage(ImageProxy proxy) {
        try {
            if (proxy.getImage() != null) {

                InputImage inputImage = InputImage.fromMediaImage(proxy.getImage(), proxy.getImageInfo().getRotationDegrees());
                // Options are rebuilt for every frame, but the client is created only on the first
                // frame, so only that frame's options take effect.
                BarcodeScannerOptions.Builder builder = new BarcodeScannerOptions.Builder();
                // QR codes only
                builder.setBarcodeFormats(256);
                BarcodeScannerOptions options = builder.build();
                if (barcodeScanner == null) {
                    barcodeScanner = BarcodeScanning.getClient(options);
                }
                barcodeScanner.process(inputImage).addOnSuccessListener(VisionQRFullScannerForScript.this::onBarcodesFound).addOnFailureListener(e -> {
                    AppLogger.logException(e);
                }).addOnCompleteListener(result2 -> proxy.close());
            } else {
                proxy.close();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Replaces any earlier preview with one drawn into previewView. The Camera returned by binding
     * is kept in boundCamera; if binding throws, the error is logged and boundCamera keeps its
     * previous value.
     */
    private void bindPreview() {
        if (cameraProvider != null) {
            if (previewUseCase != null) {
                cameraProvider.unbind(previewUseCase);
            }
            previewUseCase = new Preview.Builder().build();
            previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());
            try {
                boundCamera = cameraProvider.bindToLifecycle(this, cameraSelector, previewUseCase);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    private void bindAnalysis() {
        if (cameraProvider != null) {
            if (analysisUseCase != null) {
                cameraProvider.unbind(analysisUseCase);
            }
            // A single-thread executor is created on the first bind and reused, so frames are
            // analyzed one at a time in arrival order.
            if (cameraExecutor == null) {
                cameraExecutor = Executors.newSingleThreadExecutor();
            }
            // Built with defaults, which in CameraX means only the newest frame is kept while the
            // analyzer is busy.
            analysisUseCase = new ImageAnalysis.Builder()
                    .build();

            analysisUseCase.setAnalyzer(cameraExecutor, this::analyzeImage);
            try {
                // The returned Camera is not stored; the flash toggle uses boundCamera from the
                // preview binding or rebinds on its own.
                cameraProvider.bindToLifecycle(this, cameraSelector, analysisUseCase);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * An empty list changes nothing, so scanning continues. The flag is set before returning so
     * that a second frame's result cannot call returnScannedValue again; the display value of the
     * first barcode is returned, not the raw value.
     */
    private void onBarcodesFound(List<Barcode> barcodes) {
        if ((barcodes.size() > 0) && !codeDetected) {
            codeDetected = true;
            AppLogger.logInfo("MLKIT", "MLKIT: barcodes size: " + barcodes.size() + ", rawValue: " + barcodes.get(0).getRawValue() + ", displayValue: " + barcodes.get(0).getDisplayValue() + ",Format: " + barcodes.get(0).getFormat());
            returnScannedValue(barcodes.get(0).getDisplayValue());
        }
    }

    /**
     * Reached from the back button and from onStatusEvent codes 2 and 3.
     */
    private void cancelScan() {
        finishWithResult(RESULT_CANCELED);
    }

    /**
     * Unbinds the camera before setting the result, which carries an empty intent, and then
     * finishes.
     */
    protected void finishWithResult(int result) {
        releaseCamera();

        Intent data = new Intent();
        setResult(result, data);
        finish();
    }

    /**
     * Does nothing when no fragment with that tag is attached; onPause uses it for both tags.
     */
    public void dismissDialog(String dialogTag) {
        DialogFragment newFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (newFragment != null) {
            newFragment.dismiss();
        }
    }

    public void dismissFormatSelector() {
        dismissDialog("format_selector");
    }

    public void dismissScanResults() {
        dismissDialog("scan_results");
    }

    /**
     * Passes this activity as the dialog's listener with an error icon and an empty title; the
     * button count is passed through unchanged.
     */
    public void showErrorDialog(String message, int buttons, String positiveButtonLabel, String negativeButtonLabel) {
        showClosableMessageDialog(R.drawable.icon_error, "", message, buttons, positiveButtonLabel,
                negativeButtonLabel, this, null, true);
    }

    /**
     * Code 1 finishes with result 2017 and an empty intent, without going through
     * finishWithResult. Codes 2 and 3 resume live scanning: they clear both flags, swap the
     * pending timeout for a fresh one, rebind the camera and restart the line. Any other code is
     * ignored.
     */
    @Override
    public void onEvent(int requestCode, Object extra) {
        switch (requestCode) {
            case 1:
                setResult(2017, new Intent());
                finish();
                break;
            case 2:
            case 3:
                scanPaused = false;
                codeDetected = false;
                mainHandler.removeCallbacks(timeoutRunnable);
                scheduleTimeout();
                startScanning();
                restartScanLine();
                break;
        }
    }

    /**
     * Creates a new runnable each call and posts it 20000 ms (20 s) ahead; callers remove the
     * previous one first, otherwise both would fire.
     */
    private void scheduleTimeout() {
        timeoutRunnable = () -> showErrorDialog(getString(R.string.ErrorNoQRCodeFound), 3, getString(R.string.Error_title), getString(R.string.OK));
        mainHandler.postDelayed(timeoutRunnable, 20000L);
    }

    /**
     * Codes 2 and 3 close the scanner with RESULT_CANCELED; other codes are ignored.
     */
    @Override
    public void onStatusEvent(int requestCode, Object extra) {
        switch (requestCode) {
            case 2:
            case 3:
                cancelScan();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            cancelScan();
        } else if (v.getId() == R.id.result_text_view) {
            Object value = resultText.getTag();
            if (value != null) {
                returnScannedValue((String) value);
            }
        } else if ((v.getId() == R.id.camera_button) || (v.getId() == R.id.submit_button)) {
            scanPaused = true;
            cancelTimers();
            mainHandler.removeCallbacks(timeoutRunnable);
            dispatchPickerRequest(200, null, this);
        } else if (v.getId() == R.id.flash_icon) {
            // Binding with no use cases returns the Camera for this selector; the flash state and
            // icon are then flipped, and the new state is sent to the torch.
            boundCamera = cameraProvider.bindToLifecycle(this, cameraSelector);
            if (flashOn) {
                flashOn = false;
                flashButton.setImageResource(R.drawable.ic_flash);
            } else {
                flashOn = true;
                flashButton.setImageResource(R.drawable.ic_flash_on);
            }
            boundCamera.getCameraControl().enableTorch(flashOn);
        }
    }

    /**
     * A null or empty value shows an error dialog and leaves the activity open. Otherwise the line
     * animation is stopped and the value is returned with RESULT_OK under the "content" key.
     */
    public void returnScannedValue(String pScannedValue) {
        if (TextUtils.isEmpty(pScannedValue)) {
            showErrorDialog(getString(R.string.ScanQRErrorText),
                    2, getString(R.string.Error_title), getString(R.string.OK));
            return;
        }

        scanPaused = true;
        cancelTimers();

        final Intent data = new Intent();
        data.putExtra("content", pScannedValue);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The observer's first callback only clears this flag, so the state reported when registering
     * does not change the icon or the animation.
     */
    boolean firstCheck = true;
    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        AppLogger.logInfo("onCreate", "onCreate VisionQRFullScannerForScript");
        try {
            // Values saved by onSaveInstanceState are read back; the fallback values match those
            // of a fresh start.
            if (pSavedInstanceState != null) {
                flashOn = pSavedInstanceState.getBoolean("FLASH_STATE", false);
                autoFocusEnabled = pSavedInstanceState.getBoolean("AUTO_FOCUS_STATE", true);
                selectedFormats = pSavedInstanceState.getIntegerArrayList("SELECTED_FORMATS");
                cameraId = pSavedInstanceState.getInt("CAMERA_ID", -1);
            } else {
                flashOn = false;
                autoFocusEnabled = true;
                selectedFormats = null;
                cameraId = -1;
            }

            setContentView(R.layout.vision_barcode_scanner_activity);

            previewView = (PreviewView) findViewById(R.id.surfaceView);

            // Its callback shows the auto-focus error dialog; onPause and releaseCamera stop it.
            timeoutGuard = new BatteryAwareScheduler(this, () -> {
                showErrorDialog(getString(R.string.ErrorAutoFocusNotSupported), 3,
                        getString(R.string.Error_title), getString(R.string.OK));
            });

            findViewById(R.id.back_btn).setOnClickListener(this);
            findViewById(R.id.camera_button).setOnClickListener(this);
            flashButton = (ImageView) findViewById(R.id.flash_icon);
            flashButton.setOnClickListener(this);

            scanLine = findViewById(R.id.scan_line);
            resultPanel = (View) findViewById(R.id.result_panel);
            cameraPanel = (View) findViewById(R.id.camera_panel);
            previewOverlay = (ImageView) findViewById(R.id.scanner_overlay);
            resultText = (TextView) findViewById(R.id.result_text_view);
            View submitButton = findViewById(R.id.submit_button);
            resultText.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            scanFrame = findViewById(R.id.scan_frame);

            // On a fresh instance timeoutRunnable is still null, so there is nothing to remove
            // before the first timeout is scheduled.
            if (timeoutRunnable != null) {
                mainHandler.removeCallbacks(timeoutRunnable);
            }
            scheduleTimeout();

            // The line starts 2000 ms after creation; animateLineDown reads view heights, which
            // are zero until the layout has run.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                scanPaused = false;
                animateLineDown();
            }, 2000);

            // A true report shows the plain flash icon and stops the line. A false report restores
            // the icon that matches flashOn and restarts the line.
            FlashStateObserver.register(this, isEnabled -> {
                if (!firstCheck) {
                    if (isEnabled) {
                        flashButton.setImageResource(R.drawable.ic_flash);
                        scanPaused = true;
                        cancelTimers();
                    } else {
                        if (flashOn) {
                            flashButton.setImageResource(R.drawable.ic_flash_on);
                        } else {
                            flashButton.setImageResource(R.drawable.ic_flash);
                        }
                        scanPaused = false;
                        restartScanLine();
                    }
                }else {
                    firstCheck = false;
                }
            });
        } catch (Exception e){
            AppLogger.logException(e);
        }

        // Live-scan layout: result panel and scan frame shown, camera panel hidden;
        // decodeImageFile switches to the opposite state to show a picked image.
        setPanelsVisible(true);
    }

    public void setPanelsVisible(boolean visible) {
        if (visible) {
            resultPanel.setVisibility(View.VISIBLE);
            scanFrame.setVisibility(View.VISIBLE);
            cameraPanel.setVisibility(View.GONE);
        } else {
            resultPanel.setVisibility(View.GONE);
            scanFrame.setVisibility(View.GONE);
            cameraPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On return from the picker, the line and the timeout paused in onClick are restarted, and the
     * result is then forwarded to mediaPicker when one is set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        restartScanLine();
        mainHandler.removeCallbacks(timeoutRunnable);
        scheduleTimeout();
        if (mediaPicker != null) {
            mediaPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null data intent makes hasExtra throw; that is caught and shown as the same decode error
     * as a bad file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Object extra) {
        try {
            if (data.hasExtra("filePath")) {
                String filePath = data.getStringExtra("filePath");
                decodeImageFile(filePath);
            }
        } catch (Exception mr) {
            AppLogger.logInfo("VoucherScanner::", "QRFullScannerForScript Exception::" + mr.toString());
            showErrorDialog(getString(R.string.ScanQRErrorText),
                    2, getString(R.string.Error_title), getString(R.string.OK));
        }
    }

    /**
     * Decodes the image at full size and copies its ARGB pixels, so a 1000×800 image needs an
     * 800,000-entry int array. ZXing binarizes the pixels and tries every barcode format with
     * TRY_HARDER, so this path accepts more than QR. A success only shows the image and stores the
     * text; the value is returned when the user taps the result text.
     */
    private void decodeImageFile(String filePath) {
        try {
            File imgFile = new File(filePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
            // BitmapFactory returns null for a missing or non-image file; this case shows a
            // snackbar instead of a dialog.
            if (bitmap == null) {
                AppLogger.logInfo("TAG", "Bitmap is null::");
                showSnackbar(getString(R.string.ScanQRDecodeFailure));
            } else {
                int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];
                //copy pixel data from the Bitmap into the 'intArray' array
                bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
                BinaryBitmap bBitmap = new BinaryBitmap(new HybridBinarizer(source));
                Reader reader = new MultiFormatReader();
                Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
                hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));
                // Throws when no barcode is found; the catch below turns that into the retry
                // dialog.
                Result result = reader.decode(bBitmap, hints);
                String scannedVoucherNumber = result.getText();

                AppLogger.logInfo("Result::", "QRFullScannerForScript onActivityResult: qrcode: " + scannedVoucherNumber);

                setPanelsVisible(false);
                previewOverlay.setImageBitmap(bitmap);
                previewOverlay.bringToFront();
                resultText.setTag(scannedVoucherNumber);
            }
        } catch (Exception e) {
            AppLogger.logInfo("Voucher exception::", "QRFullScannerForScript onActivityResult Exception::" + e.toString());
            showErrorDialog(getString(R.string.ScanQRErrorText),
                    2, getString(R.string.Retry), "");
        }
    }

    /**
     * Removes pending timeout and line messages, then shuts down the frame executor and closes the
     * ML Kit client, each only if it was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacks(timeoutRunnable);
        cancelTimers();
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
        }
        if (barcodeScanner != null) {
            barcodeScanner.close();
        }
    }

    /**
     * Stops timeoutGuard and dismisses any dialogs with the scan-results or format-selector tags
     * while the activity is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        timeoutGuard.stop();
        dismissScanResults();
        dismissFormatSelector();
    }

    /**
     * If any entry is granted, the result goes to mediaPicker and nothing else happens. Only when
     * none is granted, including an empty array, does the line restart and the permission error
     * appear.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                if (mediaPicker != null) {
                    mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                return;
            }
        }

        scanPaused = false;
        restartScanLine();
        showErrorDialog(getString(R.string.NoFilePermissions),
                3, getString(R.string.Retry), "");
    }

    /**
     * Starts the camera on each resume while resumed is false.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!resumed) {
            startScanning();
        }
    }

    /**
     * Keys must match those read in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("FLASH_STATE", flashOn);
        outState.putBoolean("AUTO_FOCUS_STATE", this.autoFocusEnabled);
        outState.putIntegerArrayList("SELECTED_FORMATS", selectedFormats);
        outState.putInt("CAMERA_ID", cameraId);
    }

    /**
     * Creates the handler on first use, removes any pending message 1 or 2 so only one pass is
     * queued, then posts message 1, which ScanHandler turns into animateLineUp after 100 ms.
     */
    private void scheduleLineUp() {
        if (timerHandler == null) {
            timerHandler = new ScanHandler(this);
        }
        cancelTimers();
        if (timerHandler != null) {
            timerHandler.sendEmptyMessageDelayed(1, 100L);
        }
    }

    /**
     * Same as scheduleLineUp, but posts message 2, which leads to animateLineDown.
     */
    private void scheduleLineDown() {
        if (timerHandler == null) {
            timerHandler = new ScanHandler(this);
        }
        cancelTimers();
        if (timerHandler != null) {
            timerHandler.sendEmptyMessageDelayed(2, 100);
        }
    }

    /**
     * Clears the pause flag and any running animation, then starts a fresh downward pass from the
     * top.
     */
    private void restartScanLine() {
        scanPaused = false;
        scanLine.clearAnimation();
        animateLineDown();
    }

    /**
     * Removes pending message 1 and message 2 only; an animation already running finishes its
     * pass.
     */
    private void cancelTimers() {
        if (timerHandler != null) {
            timerHandler.removeMessages(1);
            timerHandler.removeMessages(2);
        }
    }

    /**
     * Moves the line from the top to frame height minus line height over 1000 ms, so a 600 px
     * frame and a 4 px line give 596 px. fillAfter keeps the line at the bottom until the next
     * pass, so a full cycle is 1000 + 100 + 1000 + 100 = 2200 ms.
     */
    public void animateLineDown() {
        Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) (scanFrame.getHeight() - scanLine.getHeight()));
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        scanLine.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!scanPaused) {
                    scheduleLineUp();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Mirror of animateLineDown, from the bottom offset back to 0, which then queues the next
     * downward pass unless scanning is paused.
     */
    private void animateLineUp() {
        Animation animation = new TranslateAnimation(0.0f, 0.0f, (float) (scanFrame.getHeight() - scanLine.getHeight()), 0.0f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        scanLine.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!scanPaused) {
                    scheduleLineDown();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Turns the queued message codes into animation passes on the thread that created it, which is
     * the main thread through scheduleLineUp and scheduleLineDown.
     */
    private class ScanHandler extends Handler {
        VisionQRFullScannerForScript activity;

        ScanHandler(VisionQRFullScannerForScript qRScannerActivity) {
            activity = qRScannerActivity;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    activity.animateLineUp();
                    return;
                case 2:
                    activity.animateLineDown();
                    return;
                default:
                    super.handleMessage(message);
                    return;
            }
        }
    }
}
