/*
 * Runs a full-screen camera scanner that reads QR codes, either live or from a picked image file,
 * and also lets the user type a 16-digit code and a mobile number by hand. Decoded text goes to
 * handleScannedText. It may hand the text straight to the static callback, put a 16-digit voucher
 * into the number field, or start a checkConsumerOrAgent lookup. The lookup's reply reaches
 * processScanResponse through onApiResponse, which ends the activity with a result code and JSON
 * extras chosen by user type. ScanHandler messages 1 and 2 move the scan line back and forth until
 * scanPaused is set. A 20-second timeout closes the screen if nothing was scanned or typed. Dialog
 * buttons come back through onEvent and onStatusEvent.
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
import app.core.BatteryAwareScheduler;
import app.core.Rc4Codec;
import app.core.SecurePrefs;
import app.core.SignatureHelper;
import app.core.AppStringsManager;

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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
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

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class CommonFullScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler, ActionListener, View.OnClickListener, ApiListener, ResponseListener {
    /**
     * Package-private so that ContactsPermissionCallback can write a picked contact's phone number
     * into it.
     */
    transient CustomEditText mobileInput;
    private RelativeLayout overlayLayout;
    private transient CustomEditText numberInput;
    private transient CustomTextView confirmButton;
    private transient ImageView clearButton;
    private ImageView contactsButton;
    /**
     * The scan line moves inside scanArea, and the distance it travels is scanArea's height minus
     * its own height.
     */
    private transient View scanLine;
    private transient View scanArea;
    /**
     * Created lazily as a ScanHandler by the two schedule methods, and used only for the slide
     * messages 1 and 2.
     */
    private transient Handler handler;
    /**
     * When true, the animation end listeners stop queuing the next slide, so the line halts after
     * its current pass.
     */
    private boolean scanPaused;
    private transient Runnable timeoutRunnable;
    /**
     * Set to "manual" when the user types and to "QRCODE" when scheduleNumberFill fills the field,
     * then returned as the reqtype extra.
     */
    private String requestType;
    private transient ImageView flashButton;
    public ActivityLauncher permissionLauncher;
    public ActivityLauncher imageLauncher;
    /**
     * Either the lookup response or a JSON object built for the send-money request id, and read by
     * the finishWith methods.
     */
    private JSONObject scanInfo;
    private transient ZXingScannerView scannerView;
    private transient TextView titleText;
    /**
     * Comes from the "mobileno" intent extra, and is put into the mobile field only for the
     * voucher request id.
     */
    private String mobileNo = "";
    /**
     * The decoded text as scanned, before spaces are removed, and sent along with the analytics
     * actions.
     */
    private String scannedData = "";
    private transient final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Comes from the "requestId" intent extra, default 0, and decides both the branch
     * handleScannedText takes and the extras onEvent returns.
     */
    private int requestId = 0;
    private boolean flashOn = false;
    private boolean autoFocus;
    private int cameraId = -1;
    /**
     * Holds indexes into ZXingScannerView.ALL_FORMATS, and null or empty means every format. It is
     * saved and restored across recreation.
     */
    private ArrayList selectedFormats;
    /**
     * The normalized number written by isInputValid, and empty when the mobile field fails
     * validation.
     */
    private String mobileNumber = "";
    /**
     * Cleared by the clear button and by onDestroy, so a timeout that still fires does nothing.
     */
    private boolean timeoutActive = true;
    private transient BatteryAwareScheduler cameraController;
    /**
     * The first FlashStateObserver report only clears this flag and changes nothing else.
     */
    boolean firstLaunch = true;
    private String action = "";
    /**
     * merchantNo and amount come from "number|amount" scan text or from URL query parameters, and
     * are read by the finish methods.
     */
    private String merchantNo = "";
    private String amount = "";
    /**
     * Set once non-empty scan text is handled, so the timeout no longer closes the screen.
     */
    private boolean scanned = false;
    /**
     * Set by pauseScanner so that onResume does not reopen the camera. Only startTimeout clears
     * it.
     */
    private boolean cameraPaused = false;
    /**
     * Keeps the last http or https scan so processScanResponse can return it when the lookup fails
     * with status_code "-1".
     */
    private String url = "";
    /**
     * Static and shared by every instance. It is used for requestId 37777 and the send-money
     * request code, and is set through setCallback.
     */
    private static CallbackListener callback;
    /**
     * Registered while the field is initialized, because registerForActivityResult must run before
     * the activity starts. Launching it asks for READ_CONTACTS and passes the answer to
     * ContactsPermissionCallback.
     */
    private ActivityResultLauncher activityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            new ContactsPermissionCallback(this));

    /**
     * Attached to numberInput. scheduleNumberFill takes this exact instance off around its own
     * setText, so a filled-in code keeps requestType "QRCODE".
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any typed character marks the entry as manual. The clear button shows only at
            // exactly 16 characters: 15 hides it, 16 shows it, and 17 hides it again.
            if (editable.length() > 0) {
                requestType = "manual";

                if (editable.length() == 16)
                    clearButton.setVisibility(View.VISIBLE);
                else
                    clearButton.setVisibility(View.INVISIBLE);

                updateSubmitButton();
            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Reuses the shared textWatcher so that removeTextChangedListener in scheduleNumberFill can
     * detach the same object.
     */
    private void addSearchWatcher(CustomEditText editText) {
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Removes both kinds of pending slide message, so only one queued slide exists after a
     * schedule call.
     */
    private void cancelPendingMessages() {
        if (this.handler != null) {
            this.handler.removeMessages(1);
            this.handler.removeMessages(2);
        }
    }

    /**
     * Builds scanValue as merchantNo, or "merchantNo|amount" when an amount exists, for example
     * "123|50". Every "!SCANVALUE!" in a non-empty deeplink is replaced with scanValue encrypted
     * by an Rc4Codec keyed with oddChars of the stored "oauth" string. The method then adds the
     * lookup fields and finishes with result code 3333. scanInfo must already be set by
     * processScanResponse.
     */
    private void finishWithScanData(JSONObject scanData)
            throws JSONException {
        String scanValue = this.merchantNo;
        if (!TextUtils.isEmpty(this.amount))
            scanValue = scanValue + "|" + this.amount;
        String deeplink = scanData.optString("deeplink");
        if (!TextUtils.isEmpty(deeplink)) {
            SignatureHelper signatureHelper = new SignatureHelper();
            String oauthToken = SecurePrefs.getInstance(this).getString("oauth");
            deeplink = deeplink.replaceAll("!SCANVALUE!",
                    new Rc4Codec(signatureHelper.oddChars(oauthToken)).encrypt(scanValue));
        }
        // The "url" extra carries the deeplink after substitution, or "" when scanData had no
        // deeplink, because optString returns "" for a missing key.
        scanData.put("amount", this.amount);
        scanData.put("number", this.merchantNo);
        scanData.put("name", this.scanInfo.optString("name"));
        scanData.put("usertype", this.scanInfo.optString("usertype"));
        scanData.put("url", deeplink);
        Intent intent = new Intent();
        intent.putExtra("scandata", scanData.toString());
        setResult(3333, intent);
        finish();
    }

    /**
     * Result code 0 equals Activity.RESULT_CANCELED, and finishWithResult stops the camera first.
     */
    private void cancelScan() {
        finishWithResult(0);
    }

    /**
     * Checks in this order: the number field is non-empty, with no message; the mobile field is
     * non-empty; the mobile number normalizes; then the number's format. As a side effect it
     * writes mobileNumber. showError false lets updateSubmitButton run it on every keystroke
     * without dialogs.
     */
    private boolean isInputValid(boolean showError) {
        if (TextUtils.isEmpty(numberInput.getText().toString()))
            return false;

        if (TextUtils.isEmpty(mobileInput.getText().toString())) {
            if (showError)
                showTitledMessage(getString(R.string.error), getString(R.string.enter_mobile_number));

            return false;
        }

        if (!TextUtils.isEmpty(mobileInput.getText().toString())) {
            String mobileNo = mobileInput.getText().toString();
            // validateAndNormalizeMsisdn returns empty for an invalid number, and when showError
            // is true it shows its own message.
            mobileNumber = AppUtils.validateAndNormalizeMsisdn(this, mobileNo, showError);
            if (TextUtils.isEmpty(mobileNumber))
                return false;
        }

        // Text longer than 16 must be digit groups split by single spaces, up to 19 characters.
        // For example "1234 5678 9012 3456" has its spaces at indexes 4, 9 and 14.
        if (numberInput.getText().toString().length() > 16) {
            if (!this.isFormattedNumber(numberInput.getText().toString(), 19, 5, ' ')) {
                if (showError)
                    showErrorDialog(getString(R.string.invalid_qr_code), 2,
                            getString(R.string.try_again),
                            getString(R.string.cut_out));

                return false;
            }
        } else {
            // Here the length is at most 16, so the rule means exactly 16 digits.
            // "1234567890123456" passes, while "12345" or "12a4567890123456" fails.
            if (!numberInput.getText().toString().matches("[0-9]+") || numberInput.getText().toString().length() < 16) {
                if (showError)
                    showErrorDialog(getString(R.string.invalid_qr_code), 2,
                            getString(R.string.try_again),
                            getString(R.string.cut_out));

                return false;
            }
        }
        return true;
    }

    /**
     * Every position where (i + 1) % divideNum == 0 must hold c, and every other position must be
     * a digit. The length must not exceed maxlength. With divideNum 5 the separator positions are
     * 4, 9, 14 and so on. &= keeps checking after the first failure, and the result is false if
     * any check failed.
     */
    private boolean isFormattedNumber(String mobileNumber, int maxlength, int divideNum, char c) {
        boolean err = mobileNumber.length() <= maxlength;

        for (int i = 0; i < mobileNumber.length(); i++) {
            if (i > 0 && (i + 1) % divideNum == 0) {
                err &= c == mobileNumber.charAt(i);
            } else {
                err &= Character.isDigit(mobileNumber.charAt(i));
            }
        }
        return err;
    }

    /**
     * The result goes to ContactsPermissionCallback, which opens the contact picker when access is
     * granted.
     */
    private void requestContactsPermission() {
        activityResultLauncher.launch(Manifest.permission.READ_CONTACTS);
    }

    /**
     * Only opens the confirm dialog. The activity result is set later, when that dialog reports
     * requestCode 1 to onEvent.
     */
    private void onSubmit() {
        if (isInputValid(true))
            showConfirmDialog();
    }

    /**
     * Clears the paused flag and any running animation, then starts a new cycle with
     * slideScanLineUp.
     */
    private void resetScanAnimation() {
        scanPaused = false;
        scanLine.clearAnimation();
        slideScanLineUp();
    }

    // Alternates the scan line animation between its two directions
    private static class ScanHandler extends Handler {
        CommonFullScannerActivity activity;

        ScanHandler(CommonFullScannerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message message) {
            // Message 1 comes from scheduleSlideUp and message 2 from scheduleSlideDown, so each
            // finished slide queues the other one.
            switch (message.what) {
                case 1:
                    activity.slideScanLineDown();
                    break;
                case 2:
                    activity.slideScanLineUp();
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }

        }
    }

    protected void finishWithResult(int resultCode) {
        stopScanner();
        setResult(resultCode, new Intent());
        finish();
    }

    /**
     * Used for usertype M. processScanResponse passes this.scanInfo itself, so the result also
     * carries the amount and number fields put there earlier. Finishes with result code 4444 and
     * isnormalmerch true.
     */
    private void finishWithMerchantData(JSONObject merchantData)
            throws JSONException {
        merchantData.put("amount", this.amount);
        merchantData.put("merchantno", this.merchantNo);
        merchantData.put("merchantname", this.scanInfo.optString("name"));
        merchantData.put("usertype", this.scanInfo.optString("usertype"));
        merchantData.put("isnormalmerch", true);
        Intent intent = new Intent();
        intent.putExtra("scandata", merchantData.toString());
        setResult(4444, intent);
        finish();
    }

    /**
     * Returns the raw scanned link with result code 5555, used when a link has no number parameter
     * or the lookup failed with "-1".
     */
    private void finishWithUrl(String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        setResult(5555, intent);
        finish();
    }

    /**
     * The field is static, so the value set here is seen by every later instance until it is set
     * again.
     */
    public static void setCallback(CallbackListener callbacks) {
        callback = callbacks;
    }

    private void addEditorActionListener(CustomEditText editText) {
        editText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onSubmit();
            }
            // Returning false leaves the event unconsumed, so the editor's default Done handling
            // also runs after onSubmit.
            return false;
        });
    }

    /**
     * Called when slideScanLineDown ends. It queues message 2, which runs slideScanLineUp after
     * 100 ms.
     */
    private void scheduleSlideDown() {
        if (handler == null)
            handler = new ScanHandler(CommonFullScannerActivity.this);

        cancelPendingMessages();
        if (handler != null)
            handler.sendEmptyMessageDelayed(2, 100L);
    }

    /**
     * Called when slideScanLineUp ends. It queues message 1, which runs slideScanLineDown after
     * 100 ms.
     */
    private void scheduleSlideUp() {
        if (handler == null)
            handler = new ScanHandler(CommonFullScannerActivity.this);

        cancelPendingMessages();
        if (this.handler != null)
            this.handler.sendEmptyMessageDelayed(1, 100L);
    }

    /**
     * Used for the mobile field. Only non-empty text refreshes the submit button background.
     */
    private void addTextWatcher(CustomEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0)
                    updateSubmitButton();
            }
        });
    }

    /**
     * Clears cameraPaused and posts a check that runs once after 20000 ms. If the number field is
     * still empty, timeoutActive holds and nothing was scanned, requestId 37777 and the send-money
     * code report through callback with empty text. Other ids get result code 1502. Both carry
     * status_desc. Each call overwrites timeoutRunnable, so callers remove the old one first.
     */
    private void startTimeout() {
        cameraPaused = false;
        CommonFullScannerActivity activity = this;
        timeoutRunnable = () -> {
            if (TextUtils.isEmpty(numberInput.getText().toString()) && timeoutActive && !scanned) {
                Intent intent = new Intent();
                intent.putExtra("status_desc", activity.getString(R.string.invalid_qr_code));
                if (activity.requestId == 37777 || activity.requestId ==
                        SendMoneySearchNumberFragment.Companion.getRequestCode()) {
                    callback.onTextResult(requestId, "", intent);
                } else {
                    activity.setResult(1502, intent);
                }
                activity.finish();
            }
        };
        mainHandler.postDelayed(timeoutRunnable, 20000L);
    }

    //Callback
    @Override
    public void onApiResponse(int i, Object data, boolean isMpin, Object json) {
        // Only request 101, the id given to checkConsumerOrAgent, is handled. Failures are logged
        // and the screen stays open with the camera paused.
        if (i == 101) {
            try {
                processScanResponse(data);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Runs 1000 ms later on the main thread. It puts the voucher code into numberInput, shows the
     * bottom overlay, stops the animation and validates with dialogs. The watcher is detached
     * during setText so the text change does not set requestType back to "manual".
     */
    private void scheduleNumberFill(String scanData) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only for the voucher request id is the mobile field filled from the "mobileno"
                // extra.
                if (requestId == TopupFast.Companion.getVoucherRequestId()) {
                    if (!TextUtils.isEmpty(mobileNo))
                        mobileInput.setText(mobileNo);
                }

                // When the AppUtils operator check returns false, the mobile field is emptied and
                // must be filled by hand.
                if (!AppUtils.isPelnoraOperator(CommonFullScannerActivity.this))
                    mobileInput.setText("");

                clearButton.setVisibility(View.VISIBLE);
                requestType = "QRCODE";
                overlayLayout.setVisibility(View.VISIBLE);
                numberInput.removeTextChangedListener(textWatcher);
                numberInput.setText(scanData);
                numberInput.setSelection(numberInput.getText().length());
                addSearchWatcher(numberInput);
                scanPaused = true;
                cancelPendingMessages();
                // Called with true, so a missing or invalid mobile number is reported in a dialog
                // right after the fill.
                isInputValid(true);
                updateSubmitButton();
            }
        }, 1000);
    }


    /**
     * Moves the line on the Y axis from (scanArea height minus line height) to 0 over 1000 ms at
     * constant speed. For example, a 600 px area and a 4 px line travel from 596 to 0. fillAfter
     * keeps the line at its final position.
     */
    private void slideScanLineDown() {
        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, this.scanArea.getHeight() - this.scanLine.getHeight(), 0.0F);
        animation.setDuration(1000L);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        this.scanLine.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // When not paused, this queues message 2, which starts slideScanLineUp.
                if (!scanPaused)
                    CommonFullScannerActivity.this.scheduleSlideDown();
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
     * Sets this activity as the result handler, opens camera cameraId and starts cameraController.
     * Flash and autofocus are then applied from the fields.
     */
    private void startScanner() {
        scannerView.setResultHandler(this);
        scannerView.startCamera(cameraId);
        cameraController.start();
        scannerView.setFlash(flashOn);
        scannerView.setAutoFocus(autoFocus);
    }


    /**
     * Setting cameraPaused keeps onResume from reopening the camera until startTimeout clears it.
     * Exceptions are logged, not thrown.
     */
    private void pauseScanner() {
        try {
            cameraController.stop();
            scannerView.stopCamera();
            cameraPaused = true;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Unlike pauseScanner, this leaves cameraPaused unchanged.
     */
    protected void stopScanner() {
        scannerView.stopCamera();
        cameraController.stop();
    }

    /**
     * Does nothing if no fragment has the tag.
     */
    public void dismissFragment(String tag) {
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog != null)
            dialog.dismiss();
    }

    public void dismissFormatSelector() {
        dismissFragment("format_selector");
    }

    public void dismissScanResults() {
        dismissFragment("scan_results");
    }

    /**
     * Handles the checkConsumerOrAgent reply. On success, usertype C finishes through
     * finishWithScanData with a send-money deeplink, M finishes with merchant data, and any other
     * type opens the selection dialog. On failure, status_code "-1" after a link scan returns the
     * link. Anything else ends with result code 1501 and status_desc.
     */
    public void processScanResponse(Object data)
            throws JSONException {
        this.scanInfo = (JSONObject) data;
        if (AppUtils.isStatusSuccess(this.scanInfo)) {
            this.scanInfo.put("amount", this.amount);
            this.scanInfo.put("number", this.merchantNo);

            if ("C".equalsIgnoreCase(this.scanInfo.optString("usertype"))) {
                AnalyticsEvents.getInstance().sendActionName(this,
                        "Scanning Consumer");

                JSONObject scanData = new JSONObject();
                scanData.put("deeplink", "ALL##REDIRECT##SENDMONEY");
                scanData.put("isFromFooterScan", true);
                finishWithScanData(scanData);
                // finish() does not end this method, so this log still runs after
                // finishWithScanData.
                AnalyticsLogger.getInstance().logAction(this, "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "", "", "", "", AppUtils.clearMediaPickerStamp(),
                        "Consumer", this.scannedData);
                return;
            }
            if ("A".equalsIgnoreCase(this.scanInfo.optString("usertype"))) {
                AnalyticsEvents.getInstance().sendActionName(this,
                        "Scanning Agent");
                AnalyticsLogger.getInstance().logAction(this, "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "", "", "", "", AppUtils.clearMediaPickerStamp(),
                        "Agent", this.scannedData);
            } else if ("D".equalsIgnoreCase(this.scanInfo.optString("usertype"))) {
                AnalyticsEvents.getInstance().sendActionName(this,
                        "Scanning a dealer");
                AnalyticsLogger.getInstance().logAction(this, "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "", "", "", "", AppUtils.clearMediaPickerStamp(),
                        "Dealer", this.scannedData);
            } else if ("M".equalsIgnoreCase(this.scanInfo.optString("usertype"))) {
                AnalyticsEvents.getInstance().sendActionName(this,
                        "Scanning a merchant");
                AnalyticsLogger.getInstance().logAction(this, "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "", "", "", "", AppUtils.clearMediaPickerStamp(),
                        "Merchant", this.scannedData);
            }

            if ("M".equalsIgnoreCase(this.scanInfo.optString("usertype"))) {
                finishWithMerchantData(this.scanInfo);
                return;
            }
            // Reached for types A, D and any other non-C, non-M type. The dialog's requestCode 1
            // event carries the JSON given to finishWithScanData.
            showScanQrSelection(new ActionListener() {
                @Override
                public void onEvent(int requestCode, Object data) {
                    if (requestCode == 1)
                        try {
                            JSONObject scanData = (JSONObject) data;
                            finishWithScanData(scanData);
                        } catch (JSONException e) {
                            AppLogger.logException(e);
                        }
                }

                @Override
                public void onStatusEvent(int requestCode, Object data) {

                }
            }, this.merchantNo, this.amount, this.scanInfo, 1);

            return;
        }
        // url is written only by link scans, so failed "number|amount" or plain-number lookups
        // fall through to the 1501 result.
        if (("-1".equalsIgnoreCase(this.scanInfo.optString("status_code"))) && (!TextUtils.isEmpty(url))) {
            AnalyticsLogger.getInstance().logAction(this, "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "", "", "", "", AppUtils.clearMediaPickerStamp(), "URL", this.scannedData);

            finishWithUrl(this.url);
            return;
        }

        AnalyticsLogger.getInstance().logAction(this, "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "", "", "", "", AppUtils.clearMediaPickerStamp(), "", this.scannedData);
        AnalyticsEvents.getInstance().sendActionName(this,
                "invalid scanning");

        Intent intent = new Intent();
        intent.putExtra("status_desc", scanInfo.optString("status_desc"));
        setResult(1501, intent);
        finish();
    }

    /**
     * requestCode 1 comes from the confirm dialog and returns result 2222 with the normalized
     * mobile number, request type and typed code. requestId is sent back only for the voucher id,
     * otherwise 1. Codes 2 and 3 match the types used for the error and voucher dialogs, and
     * restart scanning.
     */
    @Override
    public void onEvent(int requestCode, Object json) {
        if (requestCode == 1) {
            Intent intent = new Intent();
            intent.putExtra("mobilenumber", this.mobileNumber);
            intent.putExtra("reqtype", this.requestType);
            intent.putExtra("pin", this.numberInput.getText().toString());
            if (requestId == TopupFast.Companion.getVoucherRequestId())
                intent.putExtra("requestId", requestId);
            else
                intent.putExtra("requestId", 1);

            setResult(2222, intent);
            finish();
        } else if (requestCode == 2 || requestCode == 3) {
            scanPaused = false;
            // Clearing the field fires textWatcher, which hides the clear button.
            numberInput.setText("");
            // The old timeout is removed before startTimeout posts a new one, so only one is
            // pending.
            mainHandler.removeCallbacks(timeoutRunnable);
            timeoutActive = true;
            startScanner();
            startTimeout();
            scannerView.resumeCameraPreview(this);
            resetScanAnimation();
        }
    }

    @Override
    public void onStatusEvent(int requestCode, Object json) {
        // Codes 2 and 3 come from the error dialogs' second button, and cancel with result code 0.
        if (requestCode == 2 || requestCode == 3) {
            cancelScan();
        }
    }

    @Override
    public void handleResult(Result result) {
        BarcodeFormat resultFormat = result.getBarcodeFormat();
        AppLogger.logInfo("CommonFullScanner", "scan Result: " +
                result + ", \n FORMAT: " + resultFormat + "\ngetText: " +
                result.getText() + "\nmetadata: " + result.getResultMetadata());
        // Only QR codes are processed. Any other format reopens the camera and scanning goes on.
        if (BarcodeFormat.QR_CODE == resultFormat) {
            handleScannedText(result.getText());
            this.titleText.setText(getString(R.string.scan_barcode));
            return;
        }
        startScanner();
    }

    /**
     * Saves the raw text, pauses the camera and removes every space. For the send-money code or
     * requestId 37777 it reports through callback. Other ids then branch on content: http or https
     * links, "number|amount" text, 16-character vouchers, or other text sent to the lookup.
     * Exceptions are logged and the camera stays paused.
     */
    public void handleScannedText(String scanText) {
        try {
            scannedData = scanText;
            pauseScanner();
            if (!TextUtils.isEmpty(scanText)) {
                scanned = true;
                scanText = scanText.replace(" ", "");
                // This branch always reports and finishes. "123|50" gives a JSON text with amount
                // "50" and number "123". Links, 16-character text and non-numeric text give "".
                // Any other numeric text gives only number.
                if (requestId == SendMoneySearchNumberFragment.Companion.getRequestCode()) {
                    scanInfo = new JSONObject();
                    if (scanText.contains("|")) {
                        // String.split drops trailing empty strings, so "123|" yields only "123"
                        // and amount keeps its previous value, "" at first.
                        String[] dataParts = scanText.split("\\|");
                        if (dataParts.length > 0) {
                            merchantNo = dataParts[0];
                        }
                        if (dataParts.length > 1) {
                            amount = dataParts[1];
                        }
                        scanInfo.put("amount", amount);
                        scanInfo.put("number", merchantNo);

                        callback.onTextResult(requestId, scanInfo.toString(), null);
                    } else if (scanText.startsWith("http://") ||
                            scanText.startsWith("https://")) {
                        callback.onTextResult(requestId, "", null);

                    } else {
                        if (scanText.length() == 16) {
                            callback.onTextResult(requestId, "", null);
                        } else if (!isNumeric(scanText)) {
                            callback.onTextResult(requestId, "", null);
                        } else {
                            merchantNo = scanText;
                            scanInfo.put("number", scanText);
                            callback.onTextResult(requestId, scanInfo.toString(), null);
                        }
                    }
                    finish();
                    return;
                } else if (requestId == 37777) {
                    // Only exactly 16 characters are accepted. Anything else opens the
                    // invalid-voucher dialog with type 2, whose retry button restarts scanning
                    // through onEvent.
                    if (scanText.length() == 16) {
                        AnalyticsEvents.getInstance().sendActionName(this, "Scanning_voucher_QR");
                        ScanSuccessDialog dialog = ScanSuccessDialog.newInstance();
                        dialog.show(getSupportFragmentManager(), "");
                        callback.onTextResult(requestId, scanText, null);
                        AnalyticsLogger.getInstance().logAction(this, "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "", "", "", "", AppUtils.clearMediaPickerStamp(), "VC", scanText);
                        finish();
                    } else {
                        showClosableMessageDialog(R.drawable.popup_icon_progress, "",
                                getString(R.string.invalid_voucher), 2,
                                getString(R.string.try_again), "", this, null, true);
                    }
                    return;
                }

                if (scanText.startsWith("http://") || scanText.startsWith("https://")) {
                    url = scanText;
                    // "/#/" becomes "/" so that parameters written after a hash route are parsed
                    // as the URI query. A missing amt becomes "".
                    Uri uri = Uri.parse(scanText.replace("/#/", "/").trim());

                    String mpitesanNumber = uri.getQueryParameter("mpitesan_number");
                    String amt = uri.getQueryParameter("amt");
                    if (amt == null)
                        amt = "";

                    String isVoucher = uri.getQueryParameter("topupvoucher");
                    String voucher = uri.getQueryParameter("Voucher" .toLowerCase(Locale.US));
                    // Needs topupvoucher "1" and a 16-character "voucher" parameter ("Voucher"
                    // lower-cased). The code is then put into the field instead of being returned.
                    if (!TextUtils.isEmpty(isVoucher) && "1".equalsIgnoreCase(isVoucher) &&
                            !TextUtils.isEmpty(voucher) && voucher.length() == 16) {
                        AnalyticsEvents.getInstance().sendActionName(this, "Scanning_voucher_QR");
                        ScanSuccessDialog dialog = ScanSuccessDialog.newInstance();
                        dialog.show(getSupportFragmentManager(), "");
                        scheduleNumberFill(voucher);
                        return;
                    }

                    this.merchantNo = mpitesanNumber;
                    this.amount = amt;
                    AppLogger.logInfo("SCAN RESULT", "SCAN RESULT: mpitesan_number: " + mpitesanNumber);

                    // With a number parameter the lookup runs and processScanResponse decides the
                    // result. Without one, the link is logged and returned right away.
                    if (!TextUtils.isEmpty(mpitesanNumber)) {
                        ApiRequests.getInstance().checkConsumerOrAgent(this, 101, mpitesanNumber, this);
                        return;
                    }

                    AnalyticsLogger.getInstance().logAction(this, "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "", "", "", "", AppUtils.clearMediaPickerStamp(), "URL", scanText);
                    finishWithUrl(url);
                    return;
                }

                // The part before the pipe is looked up. The part after it, if any, becomes
                // amount.
                if (scanText.contains("|")) {
                    String[] info = scanText.split("\\|");
                    if (info.length > 0) {
                        merchantNo = info[0];
                    }

                    if (info.length > 1) {
                        amount = info[1];
                    }

                    ApiRequests.getInstance().checkConsumerOrAgent(this, 101, merchantNo, this);
                } else {
                    // Text of exactly 16 characters with no pipe is treated as a voucher code. It
                    // shows the success dialog and is filled in a second later.
                    if (scanText.length() == 16) {
                        AnalyticsEvents.getInstance().sendActionName(this, "Scanning_voucher_QR");
                        ScanSuccessDialog dialog = ScanSuccessDialog.newInstance();
                        dialog.show(getSupportFragmentManager(), "");
                        AnalyticsLogger.getInstance().logAction(this, "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "", "", "", "", AppUtils.clearMediaPickerStamp(), "VC", scanText);
                        if (requestId == 37777) {
                            AnalyticsLogger.getInstance().logAction(this, "scanqr", "scanqr", AppUtils.getCurrentLevel(this) + "", "", "", "", AppUtils.clearMediaPickerStamp(), "VC", scanText);
                            callback.onTextResult(requestId, scanText, null);
                            finish();
                            return;
                        }
                        scheduleNumberFill(scanText);
                    } else {
                        // Any other text, numeric or not, is sent to the lookup as the number.
                        merchantNo = scanText;
                        ApiRequests.getInstance().checkConsumerOrAgent(this, 101, merchantNo, this);
                    }
                }

            } else {
                // An empty decode opens the invalid QR dialog with type 2, and its retry button
                // restarts scanning.
                showErrorDialog(getString(R.string.invalid_qr_code), 2,
                        getString(R.string.try_again),
                        getString(R.string.cut_out));
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Action "scanner" limits decoding to QR_CODE. Otherwise selectedFormats is filled with every
     * index when null or empty: an ALL_FORMATS list of size n gives 0 to n-1, each mapped back to
     * its format. The result is applied only if scannerView exists.
     */
    public void applyScanFormats() {
        List<BarcodeFormat> formats = new ArrayList<>();
        AppLogger.logInfo("FullScanner", "FullScanner: action: " + action);

        if ("scanner".equalsIgnoreCase(action)) {
            formats.add(BarcodeFormat.QR_CODE);
        } else {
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

    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);

        // The animation restarts on every result before mediaPicker takes it. Any exception here
        // opens the invalid voucher dialog.
        resetScanAnimation();
        try {
            AppLogger.logInfo("Result::", "onActivityResult:: requestCode: " + i + ", resultCode: " + j + ", data: " + intent);
            if (mediaPicker != null) {
                mediaPicker.onActivityResult(i, j, intent);
                return;
            }
        } catch (Exception e) {
            AppLogger.logInfo("Voucher exception::", "Exception::" + e.toString());
            showErrorDialog(getString(R.string.voucher_code_invalid), 2,
                    getString(R.string.try_again), getString(R.string.cut_out));
        }
    }


    @Override
    public void onClick(View view) {
        // First asks for READ_CONTACTS through permissionLauncher. If every permission is granted,
        // requestContactsPermission makes a second request, whose callback opens the picker.
        // Denial opens a closable dialog with type -1.
        if (view.getId() == R.id.contacts) {
            String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};

            permissionLauncher.launch(permissions,
                    result -> {
                        if (allPermissionsGranted((Map) result))
                            requestContactsPermission();
                        else
                            showClosableMessageDialog(R.drawable.popup_icon_progress, "",
                                    getString(R.string.contacts_permission_denied),
                                    -1, getString(R.string.permission), "", this, null, true);
                    });
            return;
        }
        if (view.getId() == R.id.clear) {
            // Stops the animation and turns off the timeout. removeCallbacksAndMessages(this)
            // removes only items posted with this token, so the timeout runnable may still fire,
            // but timeoutActive false makes it do nothing.
            scanPaused = true;
            cancelPendingMessages();
            timeoutActive = false;
            mainHandler.removeCallbacksAndMessages(this);
            dispatchPickerRequest(200, null, this);
            numberInput.setText("");
            return;
        }
        if (view.getId() == R.id.confirm) {
            onSubmit();
            return;
        }
        // Flips flashOn, swaps the button icon and applies the new state to the camera.
        if (view.getId() == R.id.flash) {
            if (flashOn) {
                flashOn = false;
                flashButton.setImageResource(R.drawable.flash_on);
            } else {
                flashOn = true;
                flashButton.setImageResource(R.drawable.flash_off);
            }

            scannerView.setFlash(flashOn);
        }
    }


    /**
     * Reads intent extras and restores saved state or its defaults (autofocus on, camera -1, all
     * formats), then wires views and listeners. It starts the timeout and begins the animation
     * 2000 ms later. The body is wrapped so failures are logged, and the page view is still sent
     * afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.logInfo("onCreate", "onCreate CommonFullScannerActivity");
            permissionLauncher = ActivityLauncher.createWithAlternateContract(CommonFullScannerActivity.this);
            imageLauncher = ActivityLauncher.create(CommonFullScannerActivity.this);
            CommonFullScannerActivity activity = this;
            action = getIntent().getStringExtra("action");
            mobileNo = getIntent().getStringExtra("mobileno");
            this.requestId = getIntent().getIntExtra("requestId", 0);
            if (savedInstanceState != null) {
                flashOn = savedInstanceState.getBoolean("FLASH_STATE", false);
                autoFocus = savedInstanceState.getBoolean("AUTO_FOCUS_STATE", true);
                selectedFormats = savedInstanceState.getIntegerArrayList("SELECTED_FORMATS");
                cameraId = savedInstanceState.getInt("CAMERA_ID", -1);
            } else {
                flashOn = false;
                autoFocus = true;
                selectedFormats = null;
                cameraId = -1;
            }
            setContentView(R.layout.activity_custom_full_scanner);
            scannerView = findViewById(R.id.zxscan);
            titleText = findViewById(R.id.title_text);
            titleText.setText(getString(R.string.scan_barcode));
            mobileInput = findViewById(R.id.mobilenumber);
            contactsButton = findViewById(R.id.contacts);
            contactsButton.setOnClickListener(this);
            overlayLayout = findViewById(R.id.bottom_layout);
            numberInput = findViewById(R.id.numberfield);
            ((ImageView) findViewById(2131362739)).setVisibility(View.INVISIBLE);
            overlayLayout.setVisibility(View.GONE);
            addTextWatcher(this.mobileInput);
            addEditorActionListener(numberInput);
            addSearchWatcher(numberInput);
            confirmButton = findViewById(R.id.confirm);
            clearButton = findViewById(R.id.clear_button);
            // Filled with getMsisdn() here. scheduleNumberFill may later replace or clear it.
            mobileInput.setText(getMsisdn());
            // Called after selectedFormats is restored, so a recreated activity keeps the formats
            // chosen earlier.
            applyScanFormats();
            CommonFullScannerActivity.this.findViewById(R.id.back).setOnClickListener(view -> activity.cancelScan());

            // The callback opens the invalid QR dialog with type 3, and its retry button restarts
            // scanning through onEvent.
            cameraController = new BatteryAwareScheduler(this, () -> {
                activity.showErrorDialog(activity.getString(R.string.invalid_qr_code), 3,
                        activity.getString(R.string.try_again),
                        activity.getString(R.string.cut_out));
            });

            CommonFullScannerActivity.this.findViewById(R.id.clear).setOnClickListener(activity);
            CommonFullScannerActivity.this.findViewById(R.id.confirm).setOnClickListener(activity);
            CommonFullScannerActivity.this.findViewById(R.id.flash).setOnClickListener(activity);

            scanLine = CommonFullScannerActivity.this.findViewById(R.id.scanline);
            scanArea = CommonFullScannerActivity.this.findViewById(R.id.frame_layout);
            flashButton = findViewById(R.id.flash);
            // Removes any earlier timeout before posting a new one, so only one is pending.
            if (timeoutRunnable != null)
                mainHandler.removeCallbacks(timeoutRunnable);
            startTimeout();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                CommonFullScannerActivity.this.scanPaused = false;
                activity.slideScanLineUp();
            }, 2000);

            // After the first report, flash on stops the camera flash and pauses the animation.
            // Flash off restores the camera flash from flashOn and restarts the animation.
            FlashStateObserver.register(this, (isFlashOn) -> {
                if (!firstLaunch) {
                    if (isFlashOn) {
                        scannerView.setFlash(false);
                        flashButton.setImageResource(R.drawable.flash_off);
                        scanPaused = true;
                        cancelPendingMessages();
                    } else {
                        scannerView.setFlash(flashOn);
                        if (flashOn)
                            flashButton.setImageResource(R.drawable.flash_on);
                        else
                            flashButton.setImageResource(R.drawable.flash_off);

                        scanPaused = false;
                        resetScanAnimation();
                    }

                } else {
                    firstLaunch = false;
                }

            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        AnalyticsEvents.getInstance().sendPageview(CommonFullScannerActivity.this, "Scan QR");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.timeoutActive = false;
        // The null token removes everything posted to mainHandler, including the timeout and a
        // pending number fill.
        mainHandler.removeCallbacksAndMessages(null);
        cancelPendingMessages();
    }

    @Override
    public void onError2(int requestId, String message) {
        // An empty message falls back to the invalid QR text. Type 2 lets the retry button restart
        // scanning.
        showErrorDialog(TextUtils.isEmpty(message) ? getString(R.string.invalid_qr_code) : message, 2,
                getString(R.string.try_again),
                getString(R.string.cut_out));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera and closes any dialogs tagged "scan_results" or "format_selector".
        cameraController.stop();
        scannerView.stopCamera();
        dismissScanResults();
        dismissFormatSelector();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // One granted entry is enough to pass the result to mediaPicker and return. If none is
        // granted, or grantResults is empty, the denial path runs and shows a type 3 dialog.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                if (mediaPicker != null) {
                    mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                return;
            }
        }

        scanPaused = false;
        resetScanAnimation();
        showErrorDialog(getString(R.string.camera_access_denied),
                3, getString(R.string.permission), "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera stays off after pauseScanner, for example during a lookup, until a retry runs
        // startTimeout.
        if (!cameraPaused)
            startScanner();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreate.
        outState.putBoolean("FLASH_STATE", flashOn);
        outState.putBoolean("AUTO_FOCUS_STATE", autoFocus);
        outState.putIntegerArrayList("SELECTED_FORMATS", selectedFormats);
        outState.putInt("CAMERA_ID", cameraId);
    }

    public void showConfirmDialog() {
        // The message is the "aysywtttmn" string formatted with mobileNumber in local digits. Type
        // 1 comes back to onEvent as requestCode 1.
        showMoaDialog(R.layout.confirm_dialog_confirm, R.drawable.alert_blue, "",
                AppStringsManager.getInstance().getFormattedString(CommonFullScannerActivity.this, "aysywtttmn",
                        R.string.aysywtttmn, AppUtils.toLocalNumber(CommonFullScannerActivity.this, mobileNumber)),
                1, AppStringsManager.getInstance().getStringOrResource(CommonFullScannerActivity.this,
                        "confirm", R.string.confirm),
                "", this, null, true);
    }

    public void showErrorDialog(String message, int type,
                                String title, String title2) {
        // type is passed on with this activity as listener, and onEvent and onStatusEvent act on 2
        // and 3.
        showMoaDialog(R.layout.confirm_dialog_error, -111, "", message,
                type, title, "", this, null, true);
    }

    public void slideScanLineUp() {
        // Moves the line on the Y axis from 0 to (scanArea height minus line height) over 1000 ms.
        // For example, a 600 px area and a 4 px line travel from 0 to 596. When it ends, message 1
        // starts slideScanLineDown.
        TranslateAnimation localTranslateAnimation =
                new TranslateAnimation(0.0F, 0.0F, 0.0F,
                        this.scanArea.getHeight() - this.scanLine.getHeight());
        localTranslateAnimation.setDuration(1000L);
        localTranslateAnimation.setFillAfter(true);
        localTranslateAnimation.setInterpolator(new LinearInterpolator());
        this.scanLine.startAnimation(localTranslateAnimation);
        localTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation paramAnimation) {
                if (!CommonFullScannerActivity.this.scanPaused)
                    CommonFullScannerActivity.this.scheduleSlideUp();

            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation) {
            }

            @Override
            public void onAnimationStart(Animation paramAnimation) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Object json) {
        // Decodes a picked image file. Unlike live scanning, every barcode format is allowed, with
        // TRY_HARDER, before the text goes to handleScannedText. An intent without "filePath" only
        // pauses the camera. A failed decode or unreadable file opens the invalid QR dialog.
        try {
            pauseScanner();
            if (data.hasExtra("filePath")) {
                String filePath = data.getStringExtra("filePath");
                File imgFile = new File(filePath);
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(
                        ), bmOptions);
                if (bitmap == null) {
                    AppLogger.logInfo("TAG", "Bitmap is null::");
                    showSnackbar(getString(R.string.invalid_qr));
                    return;
                }
                // Holds one ARGB int per pixel, so a 1000 x 800 image needs 800000 entries.
                int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];
                //copy pixel data from the Bitmap into the 'intArray' array
                bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap
                        .getHeight());

                RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap
                        .getHeight(), intArray);
                // HybridBinarizer turns the luminance values into black and white for the reader.
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

                Reader reader = new MultiFormatReader();
                Hashtable hints = new Hashtable();
                hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));
                Result result = reader.decode(binaryBitmap, hints);
                handleScannedText(result.getText());
            }
        } catch (Exception e) {
            showErrorDialog(getString(R.string.invalid_qr_code), 2,
                    getString(R.string.try_again),
                    getString(R.string.cut_out));
            pauseScanner();
        }
    }

    /**
     * Validates without dialogs. Valid input removes the pending timeout, so the screen no longer
     * closes by itself even if the input later turns invalid. The button background changes to
     * match.
     */
    public void updateSubmitButton() {
        if (isInputValid(false)) {
            if (timeoutRunnable != null)
                mainHandler.removeCallbacks(timeoutRunnable);
            confirmButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ui_button));
        } else
            confirmButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ui_button_disabled));
    }
}
