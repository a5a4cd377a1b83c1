/*
 * Runs a full-screen camera scan that hands the first decoded barcode text back to the caller as a
 * "content" extra with RESULT_OK. It can also decode an image file chosen through the picker and
 * keep that text on resultText's tag until the user taps it. While scanning, a panel slides up and
 * down in a loop: when either slide animation ends and finished is false, ScanHandler is told to
 * start the opposite slide 100 ms later. The finished flag is the shared stop signal for that
 * loop. A 20-second timeout on mainHandler and the session timer both raise retry/cancel dialogs,
 * whose answers arrive in onEvent and onStatusEvent.
 */
package com.pelnora.selfcare;

import app.core.BatteryAwareScheduler;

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

import androidx.fragment.app.DialogFragment;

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

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import ApiCallbacks.ActionListener;
import listeners.ApiListener;

public class QRFullScannerForScript extends BaseActivity implements ZXingScannerView.ResultHandler, ActionListener, View.OnClickListener, ApiListener {

    /**
     * Runs on the main looper and holds the pending timeout runnable; onDestroy clears everything
     * queued on it.
     */
    private final transient Handler mainHandler = new Handler(Looper.getMainLooper());
    private transient ZXingScannerView scannerView;
    private boolean flashOn = false;
    private boolean autoFocusEnabled;
    /**
     * Indexes into ZXingScannerView.ALL_FORMATS, restored from and saved to the instance state;
     * null or empty means every format once configureFormats handles a non-scanner mode.
     */
    private ArrayList selectedFormats;
    /**
     * Passed unchanged to startCamera in onResume; stays -1 unless a saved state restores another
     * value.
     */
    private int cameraId = -1;
    private transient Handler animationHandler; // Animation handling
    private transient BatteryAwareScheduler sessionTimer;
    /**
     * Cleared by the first FlashStateObserver callback, so that first call changes nothing else.
     */
    boolean firstRun = true;
    private transient View scanContainer;
    /**
     * Stays "scanner" in this class, so configureFormats limits decoding to QR codes.
     */
    private String actionMode = "scanner";
    private transient ImageView flashButton;
    /**
     * Stop flag for the slide loop: while true, the animation end listeners schedule no further
     * slide.
     */
    private boolean finished;
    /**
     * Latest runnable from scheduleTimeout; callers remove it before rescheduling so at most one
     * timeout is pending.
     */
    private transient Runnable timeoutRunnable;
    private transient View slidingPanel, activePanel, idlePanel;
    private transient TextView resultText;
    private transient ImageView previewImage;


    /**
     * Maps message 1 to slideInPanel and message 2 to slideOutPanel; the no-argument Handler
     * constructor binds it to the looper of the thread that creates it, here the main thread.
     */
    private class ScanHandler extends Handler {
        QRFullScannerForScript activity;

        ScanHandler(QRFullScannerForScript myActivity) {
            super();
            activity = myActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    activity.slideInPanel();
                    break;
                case 2:
                    activity.slideOutPanel();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Drops pending slide messages of both kinds, so at most one is queued after the next send and
     * none after a stop.
     */
    private void cancelAnimationMessages() {
        if (animationHandler != null) {
            animationHandler.removeMessages(1);
            animationHandler.removeMessages(2);
        }
    }

    private void finishWithCancel() {
        finishWithResult(RESULT_CANCELED);
    }

    /**
     * Loads the file into a bitmap, copies its ARGB pixels into an RGBLuminanceSource, binarizes
     * with HybridBinarizer and decodes with MultiFormatReader, trying every barcode format with
     * extra effort. On success the camera side is hidden, the picked image is shown and the text
     * is stored on resultText's tag, so nothing is returned until the user taps it. A null bitmap
     * shows a snackbar; a decode failure or running out of memory shows the cannot-read dialog.
     */
    private void decodeQrFromFile(String qrFilePath) {
        try {
            File qrFile = new File(qrFilePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(qrFile.getAbsolutePath(), options);
            String scanResult;
            if (bitmap == null) {
                AppLogger.logInfo("TAG", "Bitmap is null::");
                showSnackbar(getString(R.string.qr_error));
                return;
            }
            // One int per pixel: a 1000 x 800 image needs 800,000 ints, about 3.2 MB, on top of
            // the bitmap itself, which is why OutOfMemoryError is caught as well.
            int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];

            bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            Reader reader = new MultiFormatReader();
            Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));

            Result result = reader.decode(binaryBitmap, hints);
            scanResult = result.getText();
            AppLogger.logInfo("Result::", "QRFullScannerForScript onActivityResult: qrcode: " + scanResult);

            // Switches to the idle panel so the decoded image can be shown in place of the live
            // camera.
            setPreviewVisible(false);
            previewImage.setImageBitmap(bitmap);
            previewImage.bringToFront();
            resultText.setTag(scanResult);

        } catch (Exception | OutOfMemoryError ex) {
            AppLogger.logInfo("Voucher exception::", "QRFullScannerForScript onActivityResult Exception::" + ex.toString());
            showMessage(getString(R.string.cannot_read_qr), 2, getString(R.string.ok), "");
        }
    }

    /**
     * Restarts the loop: clears finished and the fill-after transform, then starts a slide out
     * whose end schedules the next slide in.
     */
    private void resetPanelState() {
        finished = false;
        slidingPanel.clearAnimation();
        slideOutPanel();
    }

    /**
     * Posts message 2 after 100 ms; cancelling first leaves a single pending slide when several
     * triggers fire close together.
     */
    private void scheduleSlideOut() {
        if (animationHandler == null) {
            animationHandler = new ScanHandler(this);
        }
        cancelAnimationMessages();
        if (animationHandler != null) {
            animationHandler.sendEmptyMessageDelayed(2, 100L);
        }
    }

    private void scheduleSlideIn() {
        if (animationHandler == null) {
            animationHandler = new ScanHandler(this);
        }
        cancelAnimationMessages();
        if (animationHandler != null) {
            animationHandler.sendEmptyMessageDelayed(1, 100L);
        }
    }

    // Shows the time-out dialog if nothing was scanned within 20 seconds
    private void scheduleTimeout() {
        final QRFullScannerForScript script = QRFullScannerForScript.this;
        timeoutRunnable = () -> {
            script.showMessage(
                    script.getString(R.string.qr_time_out),
                    3,
                    script.getString(R.string.retry),
                    script.getString(R.string.cancel)
            );
        };
        // Each call makes a new runnable and overwrites the field, so onCreate, onEvent and
        // onActivityResult each remove the previous one before calling this.
        mainHandler.postDelayed(timeoutRunnable, 20000L);
    }

    private void slideInPanel() {
        // Moves from an offset of container height minus panel height back to 0 over one second;
        // with a 1200 px container and a 200 px panel it starts 1000 px down and travels up.
        // Heights are read at call time, so before layout both are 0 and the panel does not move,
        // which is why onCreate waits 2 s before the first slide.
        TranslateAnimation slideInAnim = new TranslateAnimation(0.0f, 0.0f, scanContainer.getHeight() - slidingPanel.getHeight(), 0.0f);
        slideInAnim.setDuration(1000L);
        // Keeps the panel at its end position afterwards, which is why resetPanelState clears the
        // animation before restarting.
        slideInAnim.setFillAfter(true);
        slideInAnim.setInterpolator(new LinearInterpolator());
        slidingPanel.startAnimation(slideInAnim);
        slideInAnim.setAnimationListener(new Animation.AnimationListener() {
                                             @Override
                                             public void onAnimationEnd(Animation animation) {
                                                 if (!finished)
                                                     scheduleSlideOut();
                                             }

                                             @Override
                                             public void onAnimationRepeat(Animation animation) {
                                             }

                                             @Override
                                             public void onAnimationStart(Animation animation) {
                                             }
                                         }
        );
    }

    /**
     * Releases the camera and stops the session timer; finishWithResult calls this before
     * returning.
     */
    protected void stopScanning() {
        scannerView.stopCamera();
        sessionTimer.stop();
    }

    /**
     * Looks up a dialog fragment by its tag and dismisses it; a tag with no fragment does nothing.
     */
    public void dismissDialog(String tag) {
        DialogFragment existingDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (existingDialog != null)
            existingDialog.dismiss();
    }

    public void dismissFormatSelector() {
        dismissDialog("format_selector");
    }

    public void dismissScanResults() {
        dismissDialog("scan_results");
    }


    /**
     * Always returns an empty Intent with the given code, so the caller gets no content extra.
     */
    protected void finishWithResult(int resultCode) {
        stopScanning();
        setResult(resultCode, new Intent());
        finish();
    }

    /**
     * Stops the slide loop, then returns the text under the "content" extra with RESULT_OK and
     * closes the screen.
     */
    public void returnContent(String content) {
        if (TextUtils.isEmpty(content))
            showMessage(getString(R.string.cannot_read_qr), 2, getString(R.string.retry), getString(R.string.cancel));
        finished = true;
        cancelAnimationMessages();
        Intent intent = new Intent();
        intent.putExtra("content", content);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * In "scanner" mode only QR_CODE is decoded. Otherwise each stored index picks a format from
     * ALL_FORMATS, and a null or empty selection is first filled with every index from 0 to
     * size-1. The list is applied only when scannerView exists, so onCreate calls this after
     * findViewById.
     */
    public void configureFormats() {
        AppLogger.logInfo("FullScanner", "FullScanner: action: " + actionMode);
        List<BarcodeFormat> formats = new ArrayList<>();
        if ("scanner".equalsIgnoreCase(actionMode))
            formats.add(BarcodeFormat.QR_CODE);
        else {
            if (selectedFormats == null || selectedFormats.isEmpty()) {
                selectedFormats = new ArrayList<Integer>();
                for (int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                    selectedFormats.add(i);
                }
            }
            for (Integer index : (ArrayList<Integer>) selectedFormats)
                formats.add(ZXingScannerView.ALL_FORMATS.get(index.intValue()));
        }
        if (scannerView != null)
            scannerView.setFormats(formats);
    }

    /**
     * Shows the base closable dialog with the alert icon and an empty title, with this activity as
     * its listener.
     */
    public void showMessage(String message, int messageType, String btnRetry, String btnCancel) {
        showClosableMessageDialog(R.drawable.alert_icon, "", message, messageType, btnRetry, btnCancel, this, null, true);
    }

    public void slideOutPanel() {
        // Mirror of slideInPanel, from 0 down to container height minus panel height; its end
        // schedules a slide in unless finished, which closes the loop.
        TranslateAnimation slideOutAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, scanContainer.getHeight() - slidingPanel.getHeight());
        slideOutAnim.setDuration(1000L);
        slideOutAnim.setFillAfter(true);
        slideOutAnim.setInterpolator(new LinearInterpolator());
        slidingPanel.startAnimation(slideOutAnim);
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
                                              @Override
                                              public void onAnimationEnd(Animation animation) {
                                                  if (!finished)
                                                      scheduleSlideIn();
                                              }

                                              @Override
                                              public void onAnimationRepeat(Animation animation) {
                                              }

                                              @Override
                                              public void onAnimationStart(Animation animation) {
                                              }
                                          }
        );
    }

    /**
     * true shows activePanel and scanContainer and hides idlePanel; false does the reverse.
     */
    public void setPreviewVisible(boolean showPreview) {
        if (showPreview) {
            activePanel.setVisibility(View.VISIBLE);
            scanContainer.setVisibility(View.VISIBLE);
            idlePanel.setVisibility(View.GONE);
        } else {
            activePanel.setVisibility(View.GONE);
            scanContainer.setVisibility(View.GONE);
            idlePanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tag 1 closes the screen with result code 2017 and an empty Intent. Tags 2 and 3 restart
     * scanning with a fresh 20-second timeout, a resumed camera preview and a restarted slide
     * loop. Other tags are ignored.
     */
    @Override
    public void onEvent(int requestTag, Object data) {
        if (requestTag == 1) {
            setResult(2017, new Intent());
            finish();
        } else if (requestTag == 2 || requestTag == 3) {
            finished = false;
            mainHandler.removeCallbacks(timeoutRunnable);
            scheduleTimeout();
            scannerView.resumeCameraPreview(this);
            resetPanelState();
        }
    }

    /**
     * Tags 2 and 3 close the scanner with RESULT_CANCELED; other tags are ignored.
     */
    @Override
    public void onStatusEvent(int requestTag, Object data) {
        if (requestTag != 2 && requestTag != 3)
            return;
        finishWithCancel();
    }

    /**
     * Camera decode callback from ZXingScannerView; the decoded text is returned at once.
     */
    @Override
    public void handleResult(Result result) {
        returnContent(result.getText());
    }

    /**
     * Returning from another activity restarts the slide loop and the timeout, then passes the
     * result on to mediaPicker when one exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resetPanelState();
        mainHandler.removeCallbacks(timeoutRunnable);
        scheduleTimeout();
        if (mediaPicker != null)
            mediaPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.done) {
            finishWithCancel();
        } else if (v.getId() == R.id.result_text) {
            Object tag = resultText.getTag();
            if (tag != null)
                returnContent((String) tag);
        } else if (v.getId() == R.id.back_from_form || v.getId() == R.id.cancel) {
            // Stops the slide loop and the pending timeout before the picker opens, so no dialog
            // fires while it is showing; onActivityResult starts both again.
            finished = true;
            cancelAnimationMessages();
            mainHandler.removeCallbacksAndMessages(this);
            mainHandler.removeCallbacks(timeoutRunnable);
            dispatchPickerRequest(200, null, this);
        } else if (v.getId() == R.id.action_flash) {
            // Toggles the stored state and icon before applying it, so onResume and the
            // FlashStateObserver callback can restore the same choice later.
            if (flashOn) {
                flashOn = false;
                flashButton.setImageResource(R.drawable.iflash_off);
            } else {
                flashOn = true;
                flashButton.setImageResource(R.drawable.iflash_on);
            }
            scannerView.setFlash(flashOn);
        }
    }

    /**
     * Restores flash, auto-focus, formats and camera id from the saved state or falls back to
     * defaults, inflates the layout, wires clicks and timers, and starts the slide loop 2 s later.
     * Any exception during setup is logged and swallowed, and the live preview is shown either
     * way.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        AppLogger.logInfo("onCreate", "onCreate QRFullScannerForScript");
        try {
            if (state != null) {
                flashOn = state.getBoolean("FLASH_STATE", false);
                autoFocusEnabled = state.getBoolean("AUTO_FOCUS_STATE", true);
                selectedFormats = state.getIntegerArrayList("SELECTED_FORMATS");
                cameraId = state.getInt("CAMERA_ID", -1);
            } else {
                flashOn = false;
                autoFocusEnabled = true;
                selectedFormats = null;
                cameraId = -1;
            }
            setContentView(R.layout.full_scanner);
            scannerView = findViewById(R.id.scanView);
            configureFormats();

            final QRFullScannerForScript script = QRFullScannerForScript.this;
            // Its callback raises the general time-out dialog; onResume starts the timer, and
            // onPause and stopScanning stop it.
            sessionTimer = new BatteryAwareScheduler(this, () -> {
                script.showMessage(
                        script.getString(R.string.time_out),
                        3,
                        script.getString(R.string.retry),
                        script.getString(R.string.cancel)
                );
            });

            findViewById(R.id.done).setOnClickListener(this);
            findViewById(R.id.back_from_form).setOnClickListener(this);
            findViewById(R.id.action_flash).setOnClickListener(this);

            slidingPanel = findViewById(R.id.sliding_panel);
            activePanel = findViewById(R.id.scan_result_view);
            idlePanel = findViewById(R.id.idle_panel);
            previewImage = findViewById(R.id.preview_image);
            resultText = findViewById(R.id.result_text);
            View doneBtn = findViewById(R.id.cancel);
            resultText.setOnClickListener(this);
            doneBtn.setOnClickListener(this);
            scanContainer = findViewById(R.id.scan_container);
            flashButton = findViewById(R.id.action_flash);
            if (timeoutRunnable != null) {
                mainHandler.removeCallbacks(timeoutRunnable);
            }
            scheduleTimeout();
            (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                finished = false;
                script.slideOutPanel();
            }, 2000L);

            // The first callback only records the initial state
            FlashStateObserver.register(this, isInPipMode -> {
                // When the callback reports true, the flash is forced off and the slide loop
                // stops; when it reports false, the stored flash state and icon come back and the
                // loop restarts. flashOn itself is never changed here, so the user's choice
                // survives.
                if (!script.firstRun) {
                    if (isInPipMode) {
                        scannerView.setFlash(false);
                        flashButton.setImageResource(R.drawable.iflash_off);
                        finished = true;
                        cancelAnimationMessages();
                    } else {
                        scannerView.setFlash(flashOn);
                        if (flashOn)
                            flashButton.setImageResource(R.drawable.iflash_on);
                        else
                            flashButton.setImageResource(R.drawable.iflash_off);
                        finished = false;
                        resetPanelState();
                    }
                } else {
                    script.firstRun = false;
                }
            });

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        setPreviewVisible(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable and message, including the timeout, so no
        // dialog is shown on a destroyed activity; slide messages live on animationHandler and are
        // cleared next.
        mainHandler.removeCallbacksAndMessages(null);
        cancelAnimationMessages();
    }

    @Override
    public void onPause() {
        // Stops the timer and the camera and dismisses both dialogs; onResume starts the timer and
        // camera again.
        super.onPause();
        sessionTimer.stop();
        scannerView.stopCamera();
        dismissScanResults();
        dismissFormatSelector();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int cameraPermission = 0;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                cameraPermission = 1;
                break;
            }
        }
        if (cameraPermission == 1) {
            if (mediaPicker != null)
                mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            finished = false;
            resetPanelState();
            showMessage(
                    getString(R.string.permission_denied),
                    3,
                    getString(R.string.ok),
                    ""
            );
        }
    }

    @Override
    public void onResume() {
        // Reattaches this as the result handler, then restarts the camera with the stored id, the
        // timer, flash and auto-focus each time the activity returns to the foreground.
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera(this.cameraId);
        sessionTimer.start();
        scannerView.setFlash(flashOn);
        scannerView.setAutoFocus(this.autoFocusEnabled);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the four values that onCreate restores; selectedFormats may be null here.
        super.onSaveInstanceState(outState);
        outState.putBoolean("FLASH_STATE", flashOn);
        outState.putBoolean("AUTO_FOCUS_STATE", autoFocusEnabled);
        outState.putIntegerArrayList("SELECTED_FORMATS", selectedFormats);
        outState.putInt("CAMERA_ID", cameraId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Object result) {
        try {
            if (data.hasExtra("filePath")) {
                decodeQrFromFile(data.getStringExtra("filePath"));
            }

        } catch (Exception e) {
            AppLogger.logInfo("VoucherScanner::", "QRFullScannerForScript Exception::" + e.toString());
            showMessage(getString(R.string.cannot_read_qr), 2, getString(R.string.retry), getString(R.string.cancel));
            return;
        }
    }
}
