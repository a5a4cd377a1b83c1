/*
 * Full-screen QR scanner: a CameraX preview plus an ML Kit analysis use case hand the first
 * detected code to handleScanResult, and a ZXing decode of a gallery image feeds the same method.
 * handleScanResult routes the text by requestId and content. The route is either the static
 * resultCallback, a voucher-entry form, a service-101 lookup whose answer comes back through
 * onApiResponse into handleLookupResult, or a plain URL result. The result builders read state
 * that handleScanResult writes first (number, amount, merchantInfo, scannedUrl, scanText), set a
 * custom result code and finish. A 20-second timer can end the screen with a failure if nothing
 * was scanned or typed. A sliding panel loops through AnimationHandler messages while paused is
 * false.
 */
package com.pelnora.selfcare;

import ApiCallbacks.ActionListener;
import ApiCallbacks.CallbackListener;
import ApiCallbacks.ResponseListener;

import listeners.ApiListener;

import app.core.ActivityLauncher;
import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.ApiRequests;
import app.core.AppStringsManager;
import app.core.BatteryAwareScheduler;
import app.core.Rc4Codec;
import app.core.SecurePrefs;
import app.core.SignatureHelper;

import androidx.activity.result.contract.ActivityResultContracts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.google.zxing.common.HybridBinarizer;
import com.pelnora.selfcare.aisendmoney.SendMoneySearchNumberFragment;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.dialogfragments.ScanSuccessDialog;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.topup.TopupFast;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.FlashStateObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;


import androidx.camera.core.Preview;
import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

public class VisionCommonFullScannerActivity extends BaseActivity implements ActionListener, View.OnClickListener, ApiListener, ResponseListener {

    /**
     * Delay in milliseconds for scheduleTimeout's runnable: 20000 ms is 20 seconds.
     */
    private static final int TIMEOUT = 20000;
    /**
     * Message codes for AnimationHandler: ANIM_START_MESSAGE runs slideInPanel and
     * ANIM_END_MESSAGE runs slideOutPanel, each posted 100 ms after scheduling.
     */
    private static final int ANIM_START_MESSAGE = 1;
    private static final int ANIM_END_MESSAGE = 2;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String SELECTED_FORMATS = "SELECTED_FORMATS";
    private static final String CAMERA_ID = "CAMERA_ID";
    /**
     * Custom result codes given to setResult. CHANGE_AMOUNT comes from onEvent, SCAN_SUCESS_RESULT
     * from returnScanResult, EARDY_RESPONSE from a failed lookup, EARDY_RESPONSE_FAILED from the
     * timeout, MERCNAT_RESPONSE from returnMerchantResult and URL_RESPONSE from returnUrlResult.
     */
    private static final int CHANGE_AMOUNT = 2222;
    private static final int SCAN_SUCESS_RESULT = 3333;
    private static final int EARDY_RESPONSE = 1501;
    private static final int EARDY_RESPONSE_FAILED = 1502;
    private static final int MERCNAT_RESPONSE = 4444;
    private static final int URL_RESPONSE = 5555;
    private PreviewView previewView;
    private ProcessCameraProvider cameraProvider;
    private CameraSelector cameraSelector;
    private Preview previewUseCase;
    private ImageAnalysis imageAnalysis;
    private ExecutorService cameraExecutor;
    /**
     * Built in onCreate with a callback that shows the type-3 invalid-card dialog; stopped in
     * onPause, stopCameraQuietly and releaseCamera.
     */
    private transient BatteryAwareScheduler scanController;

    /**
     * Static, so it is set through setResultCallback before the activity runs. The paths for
     * requestId 37777 and the send-money request code report through it instead of through
     * setResult.
     */
    private static CallbackListener resultCallback;
    /**
     * permissionRequester takes an array of permissions and answers with a Map; activityLauncher
     * is used by ScanPermissionCallback to open the contact picker.
     */
    public ActivityLauncher permissionRequester;
    public ActivityLauncher activityLauncher;
    /**
     * Read from the "requestId" intent extra, default 0. It chooses branches in handleScanResult,
     * scheduleTimeout, showVoucherDelayed and onEvent.
     */
    private int requestId = 0;
    private String scannedUrl = "";
    /**
     * Taken from the "mobileno" extra and copied into the mobile field only for the voucher
     * request id.
     */
    private String presetMobileNumber = "";
    private final transient Handler mainHandler = new Handler(Looper.getMainLooper());
    private transient ImageView flashToggle;
    private transient View slidingPanel;
    private transient View panelContainer;
    /**
     * These three values are only saved and restored across recreation through the Bundle keys.
     */
    private int cameraId = -1;
    private boolean autoFocusState;
    private ArrayList<Integer> selectedFormats;
    /**
     * Torch state flipped by the flash button and saved in the Bundle.
     */
    private boolean flashOn = false;
    /**
     * Parsed from the scan ("number|amount", URL query parameters or the whole text) and copied
     * into the result JSON; both start empty.
     */
    private String number = "";
    private String amount = "";
    private transient Runnable timeoutRunnable;
    /**
     * Cleared while the gallery picker is open and in onDestroy so a pending timeout runnable does
     * nothing; onEvent sets it again on retry.
     */
    private boolean timeoutEnabled = true;
    /**
     * Created lazily by the schedule methods; it exists only after the panel loop first runs.
     */
    private transient Handler animationHandler;
    private RelativeLayout manualEntryLayout;

    /**
     * Package-visible so ScanPermissionCallback can fill it from a picked contact.
     */
    transient CustomEditText mobileNumberField;

    private transient CustomEditText cardNumberField;
    private ImageView contactButton;

    private transient CustomTextView submitButton;
    private transient ImageView clearButton;
    /**
     * Holds either the service-101 lookup response or a JSON built in the send-money branch;
     * returnScanResult copies name and usertype from it when it is set.
     */
    private JSONObject merchantInfo;
    /**
     * While true the animation end listeners stop rescheduling, so the panel stays still; it is
     * set while the voucher form, the gallery pick or the torch is active.
     */
    private boolean paused;
    /**
     * Lets the FlashStateObserver callback ignore its first call.
     */
    boolean firstResume = true;
    /**
     * "manual" once the user types a card number, "QRCODE" when a scanned voucher fills the form;
     * sent back as "reqtype".
     */
    private String inputSource;
    private androidx.camera.core.Camera camera;
    /**
     * Normalized number produced by isInputValid; shown in the confirm dialog and returned by
     * onEvent.
     */
    private String mobileNumber = "";

    /**
     * Set once a non-empty scan is processed, so the timeout no longer finishes the screen.
     */
    private boolean scanHandled = false;
    /**
     * onResume binds the camera only while this is false; scheduleTimeout clears it and
     * stopCameraQuietly sets it.
     */
    private boolean cameraStarted = false;
    /**
     * Lets onBarcodesDetected accept only one detection until onEvent resets it for a retry.
     */
    private boolean barcodeFound = false;
    /**
     * Last raw scanned text, attached to every analytics scan log.
     */
    private String scanText = "";

    private androidx.activity.result.ActivityResultLauncher<String> permissionLauncher;

    /**
     * registerForActivityResult has to run before the activity is created, so the launcher is
     * registered in the constructor; requestContactsPermission uses it.
     */
    public VisionCommonFullScannerActivity() {
        this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ScanPermissionCallback(VisionCommonFullScannerActivity.this));
    }

    /**
     * Moves the panel from an offset of (container height minus panel height) back to 0 over one
     * second. For example, an 800 px container and a 200 px panel start it 600 px down. When it
     * ends, unless paused, it schedules slideOutPanel, so the two methods run as a loop.
     */
    private void slideInPanel() {
        TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, (float) (panelContainer.getHeight() - slidingPanel.getHeight()), 0.0f);
        anim.setDuration(1000);
        // Keeps the panel at its end position after the animation instead of snapping back.
        anim.setFillAfter(true);
        anim.setInterpolator(new LinearInterpolator());
        slidingPanel.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (!paused)
                    scheduleSlideOut();
            }
        });
    }

    /**
     * Binding happens asynchronously: initCamera waits for the provider future before calling
     * bindCamera.
     */
    private void startCameraSafely() {
        initCamera();
    }

    /**
     * Stops the scheduler and unbinds every use case so no further frames reach analyzeFrame.
     * Setting cameraStarted keeps onResume from binding again. Any exception is logged and
     * swallowed.
     */
    private void stopCameraQuietly() {
        try {
            scanController.stop();
            cameraProvider.unbindAll();
            cameraStarted = true;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Card-number watcher. Any content marks the input as manual, shows the clear button only at
     * exactly 16 characters, and re-checks the submit button. Empty text just hides the clear
     * button.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence cs, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                inputSource = "manual";
                // 16 is the plain card length that isInputValid and handleScanResult also test.
                if (s.length() == 16) {
                    clearButton.setVisibility(View.VISIBLE);
                } else
                    clearButton.setVisibility(View.INVISIBLE);

                updateSubmitButton();

            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    private void addInputWatcher(CustomEditText field) {
        field.addTextChangedListener(inputWatcher);
    }

    /**
     * Runs on cameraExecutor for each frame and creates and closes a scanner per frame. The
     * ImageProxy must be closed, in the completion listener or at once when there is no media
     * image, because CameraX delivers the next frame only after the current one is closed.
     */
    private void analyzeFrame(ImageProxy imageProxy) {
        try {
            if (imageProxy.getImage() != null) {
                // Passing the rotation lets ML Kit read the frame upright whatever the device
                // orientation.
                InputImage image = InputImage.fromMediaImage(imageProxy.getImage(), imageProxy.getImageInfo().getRotationDegrees());

                BarcodeScannerOptions.Builder options = new BarcodeScannerOptions.Builder();
                // QR codes only
                options.setBarcodeFormats(256);
                BarcodeScanner scanner = BarcodeScanning.getClient(options.build());
                // Task listeners added without an executor run on the main thread, so
                // onBarcodesDetected and the UI work after it stay there.
                scanner.process(image)
                        .addOnSuccessListener(result -> onBarcodesDetected((List) result))
                        .addOnFailureListener(e -> AppLogger.logException(e))
                        .addOnCompleteListener(task -> {
                            imageProxy.close();
                            scanner.close();
                        });
            } else {
                imageProxy.close();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Runs once the provider future completes. It clears every bound use case, then binds preview
     * and analysis in two separate calls with the same selector.
     */
    private void bindCamera() {
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
            bindPreview();
            bindImageAnalysis();
        }
    }

    /**
     * Reuses one single-thread executor so frames are analysed one at a time; onDestroy shuts it
     * down.
     */
    private void bindImageAnalysis() {
        if (cameraProvider != null) {
            if (imageAnalysis != null) {
                cameraProvider.unbind(imageAnalysis);
            }
            if (cameraExecutor == null)
                cameraExecutor = Executors.newSingleThreadExecutor();
            imageAnalysis =
                    new ImageAnalysis.Builder()
                            .build();
            imageAnalysis.setAnalyzer(cameraExecutor, imageProxy -> analyzeFrame(imageProxy));
            try {
                // A bind failure is only logged, which leaves the preview without analysis.
                cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Keeps the Camera returned by the bind so the flash button can reach its camera control.
     */
    private void bindPreview() {
        if (cameraProvider != null) {
            if (previewUseCase != null) {
                cameraProvider.unbind(previewUseCase);
            }
            previewUseCase =
                    new Preview.Builder()
                            .build();
            previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());
            try {
                camera = cameraProvider.bindToLifecycle(this, cameraSelector, previewUseCase);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Removing both codes makes sure at most one scheduled panel move is pending.
     */
    private void cancelScheduledMessages() {
        if (null != animationHandler) {
            animationHandler.removeMessages(ANIM_START_MESSAGE);
            animationHandler.removeMessages(ANIM_END_MESSAGE);
        }
    }

    /**
     * Builds the SCAN_SUCESS_RESULT payload. The scan value is number, or number|amount when
     * amount is set: number 0912 and amount 500 give "0912|500". When dataObj has a deeplink, that
     * value is encrypted with an Rc4Codec keyed by oddChars of the stored "oauth" preference and
     * put into the link. Amount, the plain number, the lookup name and usertype, and the final url
     * are then added.
     */
    private void returnScanResult(JSONObject dataObj) throws JSONException {
        String number = this.number;
        if (!TextUtils.isEmpty(amount)) {
            number += "|" + amount;
        }

        String url = dataObj.optString("deeplink");
        if (!TextUtils.isEmpty(url)) {
            SignatureHelper signatureHelper = new SignatureHelper();
            final SecurePrefs prefs = SecurePrefs.getInstance(this);
            final String oauthKey = prefs.getString("oauth");
            // replaceAll takes a regex pattern; "!SCANVALUE!" has no special characters, so every
            // literal occurrence is replaced.
            url = url.replaceAll("!SCANVALUE!", new Rc4Codec(signatureHelper.oddChars(oauthKey)).encrypt(number));
            AppLogger.logInfo("SCANVALUE", "SCANVALUE:" + url);
        }
        dataObj.put("amount", amount);
        // The plain number is stored here, not the local copy that may carry "|amount".
        dataObj.put("number", this.number);
        if (null != this.merchantInfo) {
            dataObj.put("name", merchantInfo.optString("name"));
            dataObj.put("usertype", merchantInfo.optString("usertype"));
        }
        dataObj.put("url", url);

        Intent resIntent = new Intent();
        resIntent.putExtra("scandata", dataObj.toString());
        setResult(SCAN_SUCESS_RESULT, resIntent);
        finish();
    }

    private void cancelScan() {
        finishWithCode(RESULT_CANCELED);
    }

    private int getRequestId() {
        return requestId;
    }

    /**
     * Validates in order: card present, mobile present, mobile normalized by AppUtils into
     * mobileNumber, then card format. An empty card fails with no message. tostShw decides whether
     * dialogs are shown, so updateSubmitButton can check quietly.
     */
    private boolean isInputValid(boolean tostShw) {
        if (TextUtils.isEmpty(cardNumberField.getText().toString())) {
            return false;
        }
        if (TextUtils.isEmpty(mobileNumberField.getText().toString())) {
            if (tostShw)
                showTitledMessage(getString(R.string.msg_error), getString(R.string.msg_invalid_mobile));
            return false;
        }
        if (!TextUtils.isEmpty(mobileNumberField.getText().toString())) {
            mobileNumber = AppUtils.validateAndNormalizeMsisdn(this, mobileNumberField.getText().toString(), tostShw);
            if (TextUtils.isEmpty(mobileNumber)) {
                return false;
            }
        }
        // Up to 16 characters the card must be digits only and exactly 16 long, so
        // "1234567890123456" passes and "12345" fails. Longer input, such as "1234 5678 9012
        // 3456", goes to the grouped check with length 19 and a space every fifth character.
        if (cardNumberField.getText().toString().length() <= 16) {
            if (cardNumberField.getText().toString().matches("[0-9]+") && cardNumberField.getText().toString().length() >= 16) {
                return true;
            } else if (tostShw)
                showErrorDialog(getString(R.string.msg_invalid_card_number), 2, getString(R.string.btn_close_text), getString(R.string.cancel));
            return false;
        } else {
            if (!isValidCardNumber(cardNumberField.getText().toString(), 19, 5, ' ')) {
                if (tostShw)
                    showErrorDialog(getString(R.string.msg_invalid_card_number), 2, getString(R.string.btn_close_text), getString(R.string.cancel));
                return false;
            }
        }
        return true;
    }

    // Digits in groups, with the separator at every period-th position and at most maxLen characters.
    private boolean isValidCardNumber(String text, int maxLen, int period, char dash) {
        // Starts from the length test, and each character ANDs in its own test, so one bad
        // character or an excess length gives false; an empty string gives true.
        boolean valid = true;
        if (text.length() <= maxLen) {
            valid = true;
        } else {
            valid = false;
        }
        for (int i = 0; i < text.length(); i++) {
            // With period 5 the separator positions are indices 4, 9 and 14; every other index
            // must be a digit.
            if (i > 0 && (i + 1) % period == 0)
                valid &= dash == text.charAt(i);
            else
                valid &= Character.isDigit(text.charAt(i));
        }
        return valid;
    }

    /**
     * Only the first barcode of the first non-empty detection is handled, using its display value.
     * Frames analysed before the camera is unbound are ignored until onEvent clears barcodeFound.
     */
    private void onBarcodesDetected(List<Barcode> barcodes) {
        if (barcodes.size() > 0 && !barcodeFound) {
            barcodeFound = true;
            AppLogger.logInfo("MLKIT", "MLKIT: " + "barcodes size: " + barcodes.size() + ", " + "rawValue: " + barcodes.get(0).getRawValue() + ", " + "displayValue: " + barcodes.get(0).getDisplayValue() + "," + "Format: " + barcodes.get(0).getFormat());
            handleScanResult(barcodes.get(0).getDisplayValue());
        }
    }

    /**
     * The answer goes to ScanPermissionCallback, which opens the contact picker on a grant.
     */
    private void requestContactsPermission() {
        permissionLauncher.launch(
                Manifest.permission.READ_CONTACTS
        );
    }

    /**
     * Validates with messages shown; only a valid form reaches the confirm dialog.
     */
    private void submitIfValid() {
        if (isInputValid(true)) {
            showConfirmDialog();
        }
    }

    /**
     * Restarts the panel loop only; the camera is not rebound here.
     */
    private void resumeScanning() {
        paused = false;
        slidingPanel.clearAnimation();
        slideOutPanel();
    }

    /**
     * Called with merchantInfo itself as dataObj, so the merchant payload is the lookup response
     * plus these keys. It needs merchantInfo to be set.
     */
    private void returnMerchantResult(JSONObject dataObj) throws JSONException {
        dataObj.put("amount", amount);
        dataObj.put("merchantno", number);
        dataObj.put("merchantname", merchantInfo.optString("name"));
        dataObj.put("usertype", merchantInfo.optString("usertype"));
        dataObj.put("isnormalmerch", true);

        Intent resIntent = new Intent();
        resIntent.putExtra("scandata", dataObj.toString());
        setResult(MERCNAT_RESPONSE, resIntent);
        finish();
    }

    /**
     * The raw scanned URL goes back in the "url" extra, not the form with "/#/" removed.
     */
    private void returnUrlResult(String url) {
        Intent resIntent = new Intent();
        resIntent.putExtra("url", url);
        setResult(URL_RESPONSE, resIntent);
        finish();
    }

    public static void setResultCallback(CallbackListener callback) {
        resultCallback = callback;
    }

    /**
     * Returning false leaves the IME's default DONE handling in place after the submit attempt.
     */
    private void addEditorActionListener(CustomEditText field) {
        field.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitIfValid();
            }
            return false;
        });
    }

    /**
     * Cancels both pending moves before posting END after 100 ms, so a call from a finishing
     * slide-in cannot stack with another queued move.
     */
    private void scheduleSlideOut() {
        if (null == animationHandler)
            animationHandler = new AnimationHandler(this);

        cancelScheduledMessages();

        if (null != animationHandler)
            animationHandler.sendEmptyMessageDelayed(ANIM_END_MESSAGE, 100);
    }

    private void scheduleSlideIn() {
        if (null == animationHandler)
            animationHandler = new AnimationHandler(this);

        cancelScheduledMessages();

        if (null != animationHandler)
            animationHandler.sendEmptyMessageDelayed(ANIM_START_MESSAGE, 100);
    }

    /**
     * Attached to the mobile-number field in onCreate. Each non-empty change re-checks the submit
     * button; emptying the field does not.
     */
    private void addAmountWatcher(CustomEditText field) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0)
                    updateSubmitButton();
            }
        });
    }

    /**
     * Clears cameraStarted and posts a runnable that, after TIMEOUT, finishes the screen only if
     * the card field is empty, timeoutEnabled is true and no scan was handled. For requestId 37777
     * or the send-money request code it reports a status_desc JSON through resultCallback.
     * Otherwise it sets EARDY_RESPONSE_FAILED. updateSubmitButton removes the runnable once the
     * input is valid.
     */
    private void scheduleTimeout() {
        cameraStarted = false;
        timeoutRunnable = () -> {
            if (TextUtils.isEmpty(cardNumberField.getText().toString()) && timeoutEnabled && !scanHandled) {
                Intent intent = new Intent();
                intent.putExtra("status_desc", getString(R.string.msg_invalid_card_number));
                if (requestId == 37777
                        || requestId == SendMoneySearchNumberFragment.Companion.getRequestCode()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("status_desc", getString(R.string.msg_invalid_card_number));
                        resultCallback.onTextResult(getRequestId(), jsonObject.toString(), intent);
                    } catch (JSONException e) {
                        AppLogger.logException(e);
                    }

                } else
                    setResult(EARDY_RESPONSE_FAILED, intent);
                finish();
            }
        };
        mainHandler.postDelayed(timeoutRunnable, TIMEOUT);

    }

    /**
     * After one second, fills the voucher form with the scanned code. For the voucher request id
     * the preset number is filled in. When AppUtils' operator check fails the mobile field is
     * cleared afterwards, so the clearing wins. The watcher is detached around setText so
     * inputSource stays "QRCODE". isInputValid(true) shows any format error for the scanned code
     * at once.
     */
    private void showVoucherDelayed(String msg) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (requestId == TopupFast.Companion.getVoucherRequestId()) {
                    if (!TextUtils.isEmpty(presetMobileNumber)) {
                        mobileNumberField.setText(presetMobileNumber);
                    }
                }
                if (!AppUtils.isPelnoraOperator(VisionCommonFullScannerActivity.this)) {
                    mobileNumberField.setText("");
                }
                clearButton.setVisibility(View.VISIBLE);
                inputSource = "QRCODE";
                manualEntryLayout.setVisibility(View.VISIBLE);
                cardNumberField.removeTextChangedListener(inputWatcher);
                cardNumberField.setText(msg);
                // Puts the cursor after the inserted code.
                cardNumberField.setSelection(cardNumberField.getText().length());
                addInputWatcher(cardNumberField);
                // Stops the panel loop while the form is shown.
                paused = true;
                cancelScheduledMessages();
                isInputValid(true);
                updateSubmitButton();
            }
        }, 1000);

    }

    /**
     * Each call builds a new back-lens selector and waits on the provider future. Its listener
     * runs on the main executor and calls bindCamera.
     */
    private void initCamera() {
        final ListenableFuture future =
                ProcessCameraProvider.getInstance(this);
        // back-facing lens
        cameraSelector =
                new CameraSelector.Builder()
                        .requireLensFacing(1)
                        .build();

        future.addListener(() -> {
            try {
                cameraProvider = (ProcessCameraProvider) future.get();
                bindCamera();
            } catch (final ExecutionException | InterruptedException e) {
                AppLogger.logException(e);
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Only service 101, the checkConsumerOrAgent lookup started by handleScanResult, is handled;
     * any error while handling it is logged.
     */
    @Override
    public void onApiResponse(final int serviceId, final Object JsonResp,
                              boolean status, Object aObject) {
        try {
            if (serviceId == 101) {
                handleLookupResult(JsonResp);
            }
        } catch (final Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The message includes mobileNumber, which isInputValid has already normalized, written in
     * local digits. The activity is passed as the dialog listener, and onEvent with id 1 returns
     * the CHANGE_AMOUNT result.
     */
    public void showConfirmDialog() {
        int msgResId = R.string.aysywtttmn;
        String formattedMessage = AppStringsManager.getInstance()
                .getFormattedString(this, "aysywtttmn", msgResId, AppUtils.toLocalNumber(this, mobileNumber));
        showMoaDialog(R.layout.transparent_custom_small, R.drawable.dailog_success, "", formattedMessage,
                1, AppStringsManager.getInstance()
                        .getStringOrResource(this, "confirm", R.string.confirm), "", this, null, true);
    }


    /**
     * The activity itself is passed as the listener; type 2 and 3 events on it restart scanning in
     * onEvent or cancel in onStatusEvent.
     */
    public void showErrorDialog(String msg, int type, String btnTxt1, String btnTxt2) {
        showMoaDialog(R.layout.transparent_custom_error, -111, "", msg,
                type, btnTxt1, "", this, null, true);
    }

    /**
     * Moves the panel from 0 to the offset that slideInPanel starts from. Unless paused, the end
     * of the animation schedules slideInPanel, which closes the loop.
     */
    public void slideOutPanel() {
        TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) (panelContainer.getHeight() - slidingPanel.getHeight()));
        anim.setDuration(1000);
        anim.setFillAfter(true);
        anim.setInterpolator(new LinearInterpolator());
        slidingPanel.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (!paused)
                    scheduleSlideIn();
            }
        });
    }

    /**
     * A quiet validation pass. Valid input cancels the pending timeout for good, until onEvent
     * posts it again. The background only reflects validity; the submit click still runs
     * submitIfValid.
     */
    public void updateSubmitButton() {
        if (isInputValid(false)) {
            if (null != timeoutRunnable) {
                mainHandler.removeCallbacks(timeoutRunnable);
            }
            submitButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_octagonal_bg_enabled));
        } else {
            submitButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_octagonal_bg_disabled));
        }
    }

    /**
     * Id 1 returns CHANGE_AMOUNT with the normalized mobile number, the input source and the card
     * text as "pin". Its requestId is the voucher id when that was the request, otherwise 1. Ids 2
     * and 3 reset for another scan: they clear paused and barcodeFound, empty the card field,
     * restart the timer, rebind the camera and restart the panel loop.
     */
    @Override
    public void onEvent(int id, Object aObject) {
        AppLogger.logInfo("VISION", "VISION: " + id + ", aObject: " + aObject);

        if (1 == id) {
            Intent resIntent = new Intent();
            resIntent.putExtra("mobilenumber", mobileNumber);
            resIntent.putExtra("reqtype", inputSource);
            resIntent.putExtra("pin", cardNumberField.getText().toString());
            if (requestId == TopupFast.Companion.getVoucherRequestId()) {
                resIntent.putExtra("requestId", requestId);
            } else
                resIntent.putExtra("requestId", 1);
            setResult(CHANGE_AMOUNT, resIntent);
            finish();
        } else if (id == 2 || id == 3) {
            paused = false;
            barcodeFound = false;
            // Emptying the card field runs inputWatcher with empty text, which hides the clear
            // button.
            cardNumberField.setText("");
            mainHandler.removeCallbacks(timeoutRunnable);
            timeoutEnabled = true;
            startCameraSafely();
            scheduleTimeout();
            resumeScanning();
        }
    }

    /**
     * Ids 2 and 3 from status events cancel the screen through finishWithCode.
     */
    @Override
    public void onStatusEvent(int id, Object aObject) {
        if (id == 2 || id == 3) {
            finishWithCode(RESULT_CANCELED);
        }
    }

    /**
     * Each step is guarded so it works before the provider or the scheduler exists; any exception
     * is logged.
     */
    protected void releaseCamera() {
        try {
            if (null != cameraProvider) {
                cameraProvider.unbindAll();
            }
            if (null != scanController)
                scanController.stop();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Looks the dialog up by tag and dismisses it only when present.
     */
    public void dismissDialog(String tag) {
        DialogFragment frag = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (frag != null)
            frag.dismiss();
    }

    public void dismissFormatSelector() {
        dismissDialog("format_selector");
    }

    public void dismissScanResults() {
        dismissDialog("scan_results");
    }

    /**
     * Handles the lookup answer. On success amount and number are written into it, and usertype
     * chooses the route. "C" returns a send-money deeplink result at once. "M" returns a merchant
     * result. "A", "D" and any other type open showScanQrSelection, whose id-1 event returns a
     * scan result. On failure, status_code "-1" with a scanned URL returns that URL; anything else
     * returns EARDY_RESPONSE with the server's status_desc.
     */
    public void handleLookupResult(Object JsonResp) throws JSONException {
        merchantInfo = (JSONObject) JsonResp;

        if (AppUtils.isStatusSuccess(merchantInfo)) {
            merchantInfo.put("amount", amount);
            merchantInfo.put("number", number);

            if ("C".equalsIgnoreCase(merchantInfo.optString("usertype"))) {
                AnalyticsEvents.getInstance().sendActionName(this, "Scanning Consumer");

                JSONObject dataObj = new JSONObject();
                dataObj.put("deeplink", "ALL##REDIRECT##SENDMONEY");
                dataObj.put("isFromFooterScan", true);
                // merchantInfo is already set, so returnScanResult also copies the lookup's name
                // and usertype into this result.
                returnScanResult(dataObj);

                AnalyticsLogger.getInstance().logAction(this,
                        "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "",
                        "", "", "",
                        AppUtils.clearMediaPickerStamp(), "Consumer", scanText);
                // Returning here skips the merchant and selection step below, since the result is
                // already set and the activity is finishing.
                return;
            } else if ("A".equalsIgnoreCase(merchantInfo.optString("usertype"))) {
                AnalyticsEvents.getInstance().sendActionName(this, "Scanning Agent");

                AnalyticsLogger.getInstance().logAction(this,
                        "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "",
                        "", "", "",
                        AppUtils.clearMediaPickerStamp(), "Agent", scanText);
            } else if ("D".equalsIgnoreCase(merchantInfo.optString("usertype"))) {
                AnalyticsEvents.getInstance().sendActionName(this, "Scanning a dealer");
                AnalyticsLogger.getInstance().logAction(this,
                        "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "",
                        "", "", "",
                        AppUtils.clearMediaPickerStamp(), "Dealer", scanText);
            } else if ("M".equalsIgnoreCase(merchantInfo.optString("usertype"))) {
                AnalyticsEvents.getInstance().sendActionName(this, "Scanning a merchant");
                AnalyticsLogger.getInstance().logAction(this,
                        "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "",
                        "", "", "",
                        AppUtils.clearMediaPickerStamp(), "Merchant", scanText);
            }

            // Merchants return directly; the other user types go through the selection dialog
            // first.
            if ("M".equalsIgnoreCase(merchantInfo.optString("usertype"))) {
                returnMerchantResult(merchantInfo);
            } else {
                showScanQrSelection(new ActionListener() {
                    @Override
                    public void onEvent(int id, Object aObject) {
                        if (id == 1) {
                            try {
                                final JSONObject dataObj = (JSONObject) aObject;
                                returnScanResult(dataObj);
                            } catch (JSONException e) {
                                AppLogger.logException(e);
                            }
                        }
                    }

                    @Override
                    public void onStatusEvent(int id, Object aObject) {
                    }
                }, number, amount, merchantInfo, 1);
            }
        } else if ("-1".equalsIgnoreCase(merchantInfo.optString("status_code")) && !TextUtils.isEmpty(scannedUrl)) {
            AnalyticsLogger.getInstance().logAction(this,
                    "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "",
                    "", "", "",
                    AppUtils.clearMediaPickerStamp(), "URL", scanText);
            returnUrlResult(scannedUrl);
        } else {
            AnalyticsEvents.getInstance().sendActionName(this, "invalid scanning");
            AnalyticsLogger.getInstance().logAction(this,
                    "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "",
                    "", "", "",
                    AppUtils.clearMediaPickerStamp(), "", scanText);

            Intent resIntent = new Intent();
            resIntent.putExtra("status_desc", merchantInfo.optString("status_desc"));
            setResult(EARDY_RESPONSE, resIntent);
            finish();
        }
    }

    /**
     * Unbinds the camera before finishing, and returns an empty intent with the given code.
     */
    protected void finishWithCode(final int code) {
        releaseCamera();
        final Intent intent = new Intent();
        setResult(code, intent);
        finish();
    }

    /**
     * Any legacy activity result restarts the panel loop first, then goes to mediaPicker when it
     * is set. A failure there shows the generic error dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resumeScanning();
        try {
            AppLogger.logInfo("Result::", "onActivityResult:: requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
            if (null != mediaPicker) {
                mediaPicker.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            AppLogger.logInfo("Voucher exception::", "Exception::" + e.toString());
            showErrorDialog(getString(R.string.mag_something_wrong), 2, getString(R.string.btn_close_text), getString(R.string.cancel));
        }
    }

    /**
     * Any exception from the handlers below is logged, so a failed click leaves the screen as it
     * was.
     */
    @Override
    public void onClick(View v) {
        try {
            // First asks for READ_CONTACTS through permissionRequester. When every permission is
            // granted, requestContactsPermission runs the single-permission launcher, whose
            // callback opens the picker; otherwise a closable message explains the refusal.
            if (v.getId() == R.id.iv_add_number) {
                String[] requiredPermission = new String[]{Manifest.permission.READ_CONTACTS};
                permissionRequester.launch(requiredPermission, permissions -> {
                    if (allPermissionsGranted((Map) permissions)) {
                        requestContactsPermission();
                    } else {
                        showClosableMessageDialog(R.drawable.forward_unsuccessful, "",
                                getString(R.string.please_grant_permission_to_access_your_contacts), -1,
                                getString(R.string.msg_close_text), "", this, null, true);
                    }
                });
            } else if (v.getId() == R.id.gallery_picker) {
                // While the gallery is open the panel stops, and timeoutEnabled=false makes the
                // pending timeout runnable return without finishing.
                paused = true;
                cancelScheduledMessages();
                timeoutEnabled = false;
                if (null != mainHandler) {
                    mainHandler.removeCallbacksAndMessages(this);
                }
                dispatchPickerRequest(200, null, this);
                cardNumberField.setText("");

            } else if (v.getId() == R.id.tv_submit) {
                submitIfValid();
            } else if (v.getId() == R.id.flash) {
                // Binding with no use cases returns the Camera for the current selector. flashOn
                // is flipped, the icon updated, and the torch set to the new state.
                if (null != cameraProvider && null != cameraSelector) {
                    camera =
                            cameraProvider.bindToLifecycle(this, cameraSelector);
                    if (flashOn) {
                        flashOn = false;
                        flashToggle.setImageResource(R.drawable.ic_qr_flash_txt);
                    } else {
                        flashOn = true;
                        flashToggle.setImageResource(R.drawable.ic_qr_flash_on);
                    }
                    if (null != camera)
                        camera.getCameraControl().enableTorch(flashOn);
                }

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Reads the extras and restores saved state, wires the views, starts the timeout, begins the
     * panel loop after one second and registers the torch observer. The camera itself is bound in
     * onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.logInfo("onCreate", "onCreate VisionCommonFullScannerActivity");
            permissionRequester = ActivityLauncher.createWithAlternateContract(this);
            activityLauncher = ActivityLauncher.create(this);

            getIntent().getStringExtra("action");
            presetMobileNumber = getIntent().getStringExtra("mobileno");
            requestId = getIntent().getIntExtra("requestId", 0);

            if (savedInstanceState != null) {
                flashOn = savedInstanceState.getBoolean(FLASH_STATE, false);
                autoFocusState = savedInstanceState.getBoolean(AUTO_FOCUS_STATE, true);
                selectedFormats = savedInstanceState.getIntegerArrayList(SELECTED_FORMATS);
                cameraId = savedInstanceState.getInt(CAMERA_ID, -1);
            } else {
                flashOn = false;
                autoFocusState = true;
                selectedFormats = null;
                cameraId = -1;
            }
            setContentView(R.layout.activity_capture_full);

        previewView = findViewById(R.id.preview_view);
        TextView content = findViewById(R.id.title_bar_title);

        content.setText(getString(R.string.topup_fast));

        mobileNumberField = findViewById(R.id.mobile_number);
        contactButton = findViewById(R.id.iv_add_number);
        contactButton.setOnClickListener(this);
        manualEntryLayout = findViewById(R.id.voucher_card_text);
        cardNumberField = findViewById(R.id.card_number);
        findViewById(R.id.camera_separator_line).setVisibility(View.INVISIBLE);

        manualEntryLayout.setVisibility(View.GONE);
        addAmountWatcher(mobileNumberField);
        addEditorActionListener(cardNumberField);
        addInputWatcher(cardNumberField);
        submitButton = findViewById(R.id.tv_submit);
        clearButton = findViewById(R.id.iv_clear);
        // This setText runs after submitButton, clearButton and cardNumberField are assigned,
        // because the watcher added to this field calls updateSubmitButton, which uses them.
        mobileNumberField.setText(getMsisdn());
        findViewById(R.id.iv_cancel).setOnClickListener((View v) -> cancelScan());

        // The scheduler's callback shows the invalid-card dialog with type 3.
        scanController = new BatteryAwareScheduler(this, () -> showErrorDialog(getString(R.string.msg_invalid_card_number), 3, getString(R.string.btn_close_text), getString(R.string.cancel)));

        findViewById(R.id.gallery_picker).setOnClickListener(this);
            findViewById(R.id.tv_submit).setOnClickListener(this);
            findViewById(R.id.flash).setOnClickListener(this);

        slidingPanel = findViewById(R.id.panel);
        panelContainer = findViewById(R.id.layout_container);
        flashToggle = findViewById(R.id.flash);

            if (null != timeoutRunnable) {
                mainHandler.removeCallbacks(timeoutRunnable);
            }
            // Starts the 20-second timer from screen creation.
            scheduleTimeout();

            // The panel loop starts one second after creation.
            mainHandler.postDelayed(() -> {
                paused = false;
                slideOutPanel();
            }, 1000);

            // The first callback is skipped via firstResume. After that, torch on stops the panel
            // loop and torch off resumes it. The icon follows flashOn when the torch goes off.
            FlashStateObserver.register(this, isOn -> {
                if (!firstResume) {
                    if (isOn) {
                        flashToggle.setImageResource(R.drawable.ic_qr_flash_on);
                        paused = true;
                        cancelScheduledMessages();
                    } else {
                        if (flashOn)
                            flashToggle.setImageResource(R.drawable.ic_qr_flash_txt);
                        else
                            flashToggle.setImageResource(R.drawable.ic_qr_flash_on);
                        paused = false;
                        resumeScanning();
                    }
                } else
                    firstResume = false;
            });


        } catch (Exception e) {
            AppLogger.logException(e);
        }
        AnalyticsEvents.getInstance().sendPageview(this, "Scan QR");
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending runnable on mainHandler, including the
     * timeout and the delayed voucher form. The executor shutdown ends frame analysis.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeoutEnabled = false;
        mainHandler.removeCallbacksAndMessages(null);
        cancelScheduledMessages();
        if (null != cameraExecutor)
            cameraExecutor.shutdown();
    }

    /**
     * Stops the scheduler and closes the result and format dialogs when the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        scanController.stop();
        dismissScanResults();
        dismissFormatSelector();
    }

    /**
     * If any entry is granted, the whole result goes to mediaPicker and nothing else happens. With
     * no grant, including an empty array, the panel loop restarts and the camera-denied dialog
     * with type 3 is shown.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            for (final int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    if (null != mediaPicker) {
                        mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                    return;
                }
            }
            paused = false;
            resumeScanning();
            showErrorDialog(getString(R.string.permission_camera_access_denied), 3, getString(R.string.msg_close_text), "");
        } catch (final Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Binds the camera only while cameraStarted is false, so a screen that has already handled a
     * scan does not restart analysis on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!cameraStarted)
            startCameraSafely();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean(FLASH_STATE, flashOn);
        state.putBoolean(AUTO_FOCUS_STATE, autoFocusState);
        state.putIntegerArrayList(SELECTED_FORMATS, selectedFormats);
        state.putInt(CAMERA_ID, cameraId);
    }

    /**
     * Stops the camera first so no more frames arrive. Empty text shows a type-2 error whose retry
     * restarts scanning. Non-empty text has its spaces removed and is routed in this order:
     * send-money request, request 37777, http(s) URL, "number|amount", 16-character voucher, and
     * otherwise the whole text is looked up as a number.
     */
    public void handleScanResult(String result) {
        try {
            scanText = result;
            AppLogger.logInfo("SCAN RESULT", "SCAN RESULT: " + result);
            stopCameraQuietly();

            if (TextUtils.isEmpty(result)) {
                showErrorDialog(getString(R.string.msg_invalid_card_number), 2, getString(R.string.btn_close_text), getString(R.string.cancel));
            } else {
                scanHandled = true;
                // Removing spaces turns a grouped code like "1234 5678 9012 3456" into 16
                // characters before the length checks.
                String text = result.replace(" ", "");
                // In the send-money branch the result always goes through resultCallback and the
                // screen finishes. "0912|500" gives number and amount; URLs, 16-character texts
                // and non-numeric texts give a status_desc error; digits alone give only the
                // number.
                if (requestId == SendMoneySearchNumberFragment.Companion.getRequestCode()) {
                    merchantInfo = new JSONObject();
                    if (text.contains("|")) {
                        // split drops trailing empty strings, so "0912|" yields only the number
                        // and leaves amount at its previous value.
                        String[] split = text.split("\\|");
                        if (split.length > 0)
                            number = split[0];
                        if (split.length > 1)
                            amount = split[1];

                        merchantInfo.put("amount", amount);
                        merchantInfo.put("number", number);

                        resultCallback.onTextResult(requestId, merchantInfo.toString(), null);
                    } else if (text.startsWith("http://") || text.startsWith("https://")) {
                        merchantInfo.put("status_desc", getString(R.string.msg_invalid_card_number));
                        resultCallback.onTextResult(requestId, merchantInfo.toString(), null);
                    } else if (text.length() == 16) {
                        merchantInfo.put("status_desc", getString(R.string.msg_invalid_card_number));
                        resultCallback.onTextResult(requestId, merchantInfo.toString(), null);
                    } else if (!isNumeric(text)) {
                        merchantInfo.put("status_desc", getString(R.string.msg_invalid_card_number));
                        resultCallback.onTextResult(requestId, merchantInfo.toString(), null);
                    } else {
                        number = text;
                        merchantInfo.put("number", text);

                        resultCallback.onTextResult(requestId, merchantInfo.toString(), null);
                    }
                    finish();
                } else if (requestId == 37777) {
                    // Request 37777 accepts only a 16-character code; anything else gets the
                    // invalid-QR dialog with type 2.
                    if (text.length() == 16) {
                        AnalyticsEvents.getInstance().sendActionName(this, "Scanning_voucher_QR");
                        ScanSuccessDialog.newInstance().show(getSupportFragmentManager(), "");
                        resultCallback.onTextResult(requestId, text, null);
                        AnalyticsLogger.getInstance().logAction(this,
                                "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "",
                                "", "", "",
                                AppUtils.clearMediaPickerStamp(), "VC", text);
                        finish();
                    } else
                        showClosableMessageDialog(R.drawable.forward_unsuccessful, "", getString(R.string.invalid_qr_code), 2, getString(R.string.btn_close_text), "", this, null, true);
                } else if (text.startsWith("http://") || text.startsWith("https://")) {
                    scannedUrl = text;
                    AppLogger.logInfo("url after scanning", "url after scanning:" + scannedUrl);
                    // Replacing "/#/" moves a query such as "/#/pay?amt=5" out of the fragment
                    // into "/pay?amt=5", where getQueryParameter can read it.
                    Uri uri = Uri.parse(scannedUrl.replace("/#/", "/").trim());
                    String mpitesanstr = uri.getQueryParameter("mpitesan_number");
                    String instartstr = uri.getQueryParameter("amt");
                    if (null == instartstr) {
                        instartstr = "";
                    }
                    String topupVoucher = uri.getQueryParameter("topupvoucher");
                    String voucherCode = uri.getQueryParameter("Voucher".toLowerCase(Locale.US));

                    // The voucher route needs topupvoucher equal to "1" and a 16-character voucher
                    // parameter. Any other URL is treated as a payment link.
                    if (TextUtils.isEmpty(topupVoucher) || !"1".equalsIgnoreCase(topupVoucher) || TextUtils.isEmpty(voucherCode) || voucherCode.length() != 16) {
                        amount = instartstr;
                        number = mpitesanstr;
                        AppLogger.logInfo("SCAN RESULT", "SCAN RESULT: " + "mpitesan_number: " + mpitesanstr);

                        // A link without the number parameter returns as a plain URL result; with
                        // one, a service-101 lookup decides the outcome in handleLookupResult.
                        if (TextUtils.isEmpty(mpitesanstr)) {
                            AnalyticsLogger.getInstance().logAction(this,
                                    "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "",
                                    "", "", "",
                                    AppUtils.clearMediaPickerStamp(), "URL", text);
                            returnUrlResult(scannedUrl);
                        } else {
                            ApiRequests.getInstance().checkConsumerOrAgent(this, 101, mpitesanstr, this);
                        }

                    } else {
                        AnalyticsEvents.getInstance().sendActionName(this, "Scanning_voucher_QR");
                        ScanSuccessDialog.newInstance().show(getSupportFragmentManager(), "");
                        showVoucherDelayed(voucherCode);
                    }
                } else if (text.contains("|")) {
                    String[] split = text.split("\\|");
                    if (split.length > 0)
                        number = split[0];
                    if (split.length > 1)
                        amount = split[1];

                    // The amount part, when present, is already stored before the lookup so the
                    // result builders can include it.
                    ApiRequests.getInstance().checkConsumerOrAgent(this, 101, number, this);
                } else if (text.length() == 16) {
                    AnalyticsEvents.getInstance().sendActionName(this, "Scanning_voucher_QR");
                    ScanSuccessDialog.newInstance().show(getSupportFragmentManager(), "");
                    AnalyticsLogger.getInstance().logAction(this,
                            "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "",
                            "", "", "",
                            AppUtils.clearMediaPickerStamp(), "VC", text);
                    if (requestId == 37777) {
                        AnalyticsLogger.getInstance().logAction(this,
                                "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "",
                                "", "", "",
                                AppUtils.clearMediaPickerStamp(), "VC", text);
                        resultCallback.onTextResult(requestId, text, null);
                        finish();
                    } else
                        showVoucherDelayed(text);

                } else {
                    // Any other text is looked up as a number.
                    number = text;
                    ApiRequests.getInstance().checkConsumerOrAgent(this, 101, number, this);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onError2(int requestId, String msg) {

    }

    /**
     * Decodes a gallery image picked through the "filePath" extra. The camera is stopped, the
     * bitmap's ARGB pixels are fed to ZXing through a HybridBinarizer, and the decoded text goes
     * through handleScanResult like a camera scan. Without "filePath" nothing happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Object extras) {
        try {
            stopCameraQuietly();
            if (data.hasExtra("filePath")) {
                String fileNamePath = data.getStringExtra("filePath");
                File file = new File(fileNamePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // An unreadable file gives no bitmap, so a snackbar asks the user to try again
                // instead of decoding.
                if (null == bitmap) {
                    AppLogger.logInfo("TAG", "Bitmap is null::");
                    showSnackbar(getString(R.string.no_qr_code_found_please_try_again));
                    return;
                }
                // One int per pixel: a 1000×1000 image needs 1,000,000 entries.
                int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];

                bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
                BinaryBitmap mBitmap = new BinaryBitmap(new HybridBinarizer(source));

                Reader multiFormatReader = new MultiFormatReader();

                // Force decode attempts
                Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
                hints.put(DecodeHintType.TRY_HARDER, true);

                // allow every barcode format
                hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));

                // decode throws when no code is found; the catch below then shows the invalid-card
                // dialog.
                String decodedResult = multiFormatReader.decode(mBitmap, hints).getText();
                handleScanResult(decodedResult);
            }
        } catch (Exception e) {
            showErrorDialog(getString(R.string.msg_invalid_card_number), 2, getString(R.string.btn_close_text), getString(R.string.cancel));
            stopCameraQuietly();
        }
    }

    /**
     * Created by the schedule methods from animation callbacks on the main thread, so the
     * no-argument Handler constructor attaches it to the main looper. It keeps a direct reference
     * to the activity.
     */
    private static class AnimationHandler extends Handler {

        VisionCommonFullScannerActivity activity;

        AnimationHandler(VisionCommonFullScannerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Maps the two message codes onto the panel animations; any other code goes to the
            // default Handler handling.
            switch (msg.what) {
                case ANIM_START_MESSAGE:
                    activity.slideInPanel();
                    break;

                case ANIM_END_MESSAGE:
                    activity.slideOutPanel();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

}
