/*
 * Runs a full-screen voucher scanner. A code comes from the camera view or from an image picked in
 * the gallery, is normalized into the voucher field, and the user can also type the voucher and a
 * mobile number. validateInput checks the form and tints the submit button; on submit it leads to
 * a confirmation dialog whose action returns the number, request type, pin and request id to the
 * caller. A scan line moves up and down through two Handler messages until a result is pending. A
 * 20-second timer and an inactivity scheduler warn when no input arrives, and dialog callbacks
 * either finish the screen or reset scanning.
 */
package com.pelnora.selfcare;

import app.core.ActivityLauncher;
import app.core.AnalyticsEvents;
import app.core.BatteryAwareScheduler;
import ApiCallbacks.ActionListener;
import listeners.ApiListener;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.FlashStateObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class VoucherFullScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler, ActionListener, View.OnClickListener, ApiListener
{
    /**
     * Voucher code field: scanned codes are written here, and both validateInput and the result
     * intent read it as the pin.
     */
    private transient CustomEditText voucherInput ;
    private transient CustomTextView submitView ;

    /**
     * Main-thread handler that runs the 20-second no-input timeout.
     */
    private final transient Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * scanLine moves inside scanFrame, and its travel distance is the frame height minus the line
     * height.
     */
    private transient View scanLine, scanFrame;

    private transient ImageView flashIcon;

    /**
     * Package-visible so PermissionResultHandler can fill it from a picked contact.
     */
    transient CustomEditText mobileInput;
    /**
     * The current timeout task, kept so it can be removed once the input is valid or scanning
     * restarts.
     */
    private transient Runnable timeoutRunnable;

    /**
     * Torch state chosen by the user; it is saved across recreation and applied again in onResume.
     */
    private boolean flashOn = false;

    private boolean autoFocusEnabled;

    /**
     * Raw list of Integer indices into ZXingScannerView.ALL_FORMATS; null or empty means every
     * format.
     */
    private ArrayList selectedFormats;

    /**
     * Camera id passed to startCamera in onResume; it is restored from saved state and defaults to
     * -1.
     */
    private int cameraId = -1;

    /**
     * Starts as the caller's extra, then is replaced by the normalized number each time
     * validateInput gets past the mobile check.
     */
    private String mobileNumber = "";

    /**
     * Set to "manual" when the user types in the voucher field and to "QRCODE" after a scan; it is
     * sent back in the result intent.
     */
    private String reqType;

    /**
     * Created lazily. Message 1 slides the scan line up and message 2 slides it down.
     */
    private transient Handler slideHandler;

    /**
     * While this is true, the end of each scan-line animation schedules no next move, which stops
     * the loop.
     */
    private boolean resultPending;

    /**
     * Started in onResume and stopped in onPause and stopScanner; its task shows the same closing
     * dialog as the timeout.
     */
    private transient BatteryAwareScheduler inactivityTimer;

    private transient ZXingScannerView scannerView;

    /**
     * Makes the flash observer in onCreate skip its first callback.
     */
    boolean firstLaunch = true;

    /**
     * Intent extra; the value "scanner" limits decoding to QR codes.
     */
    private String action = "";

    /**
     * Public so PermissionResultHandler can launch the contact picker through it.
     */
    public ActivityLauncher<Intent, androidx.activity.result.ActivityResult> activityLauncher;

    /**
     * Cleared when a gallery pick starts or the activity is destroyed, so a pending timeout then
     * shows no dialog.
     */
    private boolean waitingForInput = true;

    /**
     * Returned unchanged in the result intent; it is 0 when the caller sent none.
     */
    private int requestId = 0;

    /**
     * Typing in the voucher field marks the request as manual. handleScannedCode detaches this
     * watcher while it writes a scanned code, so reqType keeps the value "QRCODE".
     */
    TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {}

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Only non-empty text updates state, so clearing the field leaves reqType and the
            // button tint as they were.
            if(editable.length() > 0)
            {
                reqType = "manual";

                updateSubmitState();
            }
        }
    };

    private void addTextWatcher(CustomEditText editText)
    {
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Removes both kinds of pending move message, so at most one scan-line move stays queued.
     */
    private void cancelSlideMessages()
    {
        if(slideHandler != null)
        {
            slideHandler.removeMessages(1);

            slideHandler.removeMessages(2);
        }
    }

    private void cancelAndFinish()
    {
        finishWithResult(RESULT_CANCELED);
    }

    /**
     * Checks the voucher field, then the mobile field, then the voucher format, and stops at the
     * first failure. Dialogs appear only when showDialog is true. As a side effect it stores the
     * normalized number in mobileNumber.
     */
    private boolean validateInput(boolean showDialog)
    {
        // An empty voucher fails without any dialog, even when showDialog is true.
        if(TextUtils.isEmpty(voucherInput.getText().toString()))
        {
            return false;
        }

        if(TextUtils.isEmpty(mobileInput.getText().toString()))
        {
            if (showDialog)
                showTitledMessage(getString(R.string.error), getString(R.string.please_enter_valid_mobile_number));

            return false;
        }

        if(!TextUtils.isEmpty(mobileInput.getText().toString()))
        {
            // AppUtils returns the normalized number or an empty value; the result is kept in
            // mobileNumber for the confirmation text and the result intent.
            if (TextUtils.isEmpty(mobileNumber = AppUtils.validateAndNormalizeMsisdn(this, mobileInput.getText().toString(), showDialog)))
            {
                if (showDialog)
                    showTitledMessage(getString(R.string.error), getString(R.string.please_enter_valid_mobile_number));

                return false;
            }
        }

        // When the trimmed code is longer than 16 characters, it must be in the grouped form. For
        // example, "1234 5678 9012 3456" passes, while 17 plain digits fail because index 4 is not
        // a space.
        if(voucherInput.getText().toString().trim().length() > 16)
        {
            if(!isFormattedDigits(voucherInput.getText().toString(),19,5,' '))
            {
                if (showDialog)
                    showMessageDialog(getString(R.string.the_voucher_code_you_entered_is_invalid), 2, getString(R.string.ok), getString(R.string.reset_password_message_cancel));

                return false;
            }
        }
        else if(voucherInput.getText().toString().trim().matches("[0-9]+") && voucherInput.getText().toString().length() >= 16)
        {
        }
        else
        {
            // Reached when the trimmed code is 16 characters or fewer and either holds a non-digit
            // or the untrimmed text is shorter than 16. A plain run of 16 digits is accepted
            // without any dialog.
            if (showDialog)
                showMessageDialog(getString(R.string.the_voucher_code_you_entered_is_invalid), 2, getString(R.string.ok), getString(R.string.reset_password_message_cancel));

            return false;
        }

        return(true);
    }

    /**
     * Accepts strings no longer than size in which every patter_size-th character (indexes 4, 9
     * and 14 for a size of 5) equals pattern and all other characters are digits. The flag is
     * ANDed for each character, so one mismatch makes the result false. With size 19, "1234 5678
     * 9012 3456" gives true and "1234-5678-9012-3456" gives false.
     */
    private boolean isFormattedDigits(String inpStr, int size, int patter_size, char pattern)
    {
        boolean flag = true;

        if(inpStr.length() <= size)
        {
            flag = true;
        }
        else
        {
            flag = false;
        }

        for(int i = 0; i < inpStr.length(); i++ )
        {
            if(i > 0 && ((i + 1) % patter_size) == 0)
            {
                if (pattern == inpStr.charAt(i))
                {
                    flag = (flag & true);
                }
                else
                {
                    flag = (flag & false);
                }
            }
            else
            {
                if (Character.isDigit(inpStr.charAt(i)))
                {
                    flag = (flag & true);
                }
                else
                {
                    flag = (flag & false);
                }
            }
        }

        return flag;
    }


    /**
     * actionType 1 matches the type that showConfirmDialog passes and returns the voucher details
     * with result code 2222. Types 2 and 3 match the values passed for the error and timeout
     * dialogs; they clear the voucher and restart the timeout, the camera preview and the scan
     * line.
     */
    @Override
    public void onEvent(int actionType, Object reqId)
    {
        switch(actionType)
        {
            case 1:
            {
                Intent resultIntent = new Intent();

                resultIntent.putExtra("mobilenumber", mobileNumber);
                resultIntent.putExtra("reqtype", reqType);
                resultIntent.putExtra("pin", voucherInput.getText().toString());
                resultIntent.putExtra("requestId", requestId);

                setResult(2222, resultIntent);

                finish();

                break;
            }
            case 2:
            case 3:
            {
                resultPending = false;

                voucherInput.setText("");

                // The old timeout is removed before the new one starts, so only one stays pending.
                mainHandler.removeCallbacks(timeoutRunnable);

                waitingForInput = true;

                startTimeoutTimer();

                // The preview resumes with this activity as the result handler, so the next decode
                // again reaches handleResult.
                scannerView.resumeCameraPreview(VoucherFullScannerActivity.this);

                resetScanState();

                break;
            }
        }
    }

    /**
     * On this callback, types 2 and 3 close the screen with RESULT_CANCELED.
     */
    @Override
    public void onStatusEvent(int actionType, Object reqId)
    {
        switch(actionType)
        {
            case 2:
            case 3:
            {
                cancelAndFinish();

                break;
            }
        }
    }

    /**
     * Second stage of the contacts flow: the result of this single-permission launcher goes to
     * PermissionResultHandler, which opens the contact picker.
     */
    private void requestContactsPermission()
    {
        permissionLauncher.launch(Manifest.permission.READ_CONTACTS);
    }

    public ActivityLauncher permissionRequester;

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity starts, as androidx requires.
     */
    private androidx.activity.result.ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),new PermissionResultHandler(this));

    @Override
    public void onClick(View view)
    {
        // The contacts request first goes through permissionRequester with a one-element array.
        // Only when allPermissionsGranted accepts the returned map does the second launcher run;
        // otherwise a dialog explains the permission.
        if(view.getId() == R.id.msisdn_choose)
        {
            String[] arrayOfString = new String[] { Manifest.permission.READ_CONTACTS };
            permissionRequester.launch(arrayOfString, result -> {
                Map permissionsResult = (Map)result;
                if (allPermissionsGranted(permissionsResult)) {
                    requestContactsPermission();
                } else {
                    showClosableMessageDialog(R.drawable.popup_icon_progress, "", this.getString(R.string.message_contacts_permission), -1, this.getString(R.string.ok_button), "", this, (Object)null, true);
                }
            });
        }
        else if(view.getId() == R.id.img_gallery_ticket)
        {
            // For a gallery pick, pausing the scan line and clearing waitingForInput keep the
            // animation and the pending timeout quiet while the picker is open. This activity is
            // passed as the picker's listener.
            resultPending = true;

            cancelSlideMessages();

            waitingForInput = false;

            mainHandler.removeCallbacksAndMessages(this);

            dispatchPickerRequest(200,null,this);

            voucherInput.setText("");

        }
        else if(view.getId() == R.id.submit)
        {
            submitVoucher();
        }
        else if(view.getId() == R.id.flash_media_icon)
        {
            // When flashOn is true the icon is voucherflashoff, and when it is false the icon is
            // voucherflashon; the scanner torch follows the new value.
            if(flashOn)
            {
                flashOn = false;

                flashIcon.setImageResource(R.drawable.voucherflashon);
            }
            else
            {
                flashOn = true;

                flashIcon.setImageResource(R.drawable.voucherflashoff);
            }

            scannerView.setFlash(flashOn);
        }
    }

    /**
     * Validates with dialogs, and only a form that passes opens the confirmation dialog.
     */
    private void submitVoucher()
    {
        if(validateInput(true))
        {
            showConfirmDialog();
        }
    }

    /**
     * The pending flag is cleared before the animation restarts; otherwise the first slide would
     * end without scheduling the next one.
     */
    private void resetScanState()
    {
        resultPending = false;

        scanLine.clearAnimation();

        slideScanLineDown();
    }

    private void setupEnterKeyHandler(CustomEditText editText)
    {
        // Returning false leaves the editor's default Done handling in place after submitVoucher
        // runs.
        editText.setOnEditorActionListener((v, actionId, event) ->
        {
            if(actionId == EditorInfo.IME_ACTION_DONE)
            {
                submitVoucher();
            }

            return(false);
        });
    }

    /**
     * Cancels any queued move first, then queues a downward slide 100 ms later.
     */
    private void scheduleSlideDown()
    {
        if(slideHandler == null)
        {
            slideHandler = new SlideHandler(this);
        }

        cancelSlideMessages();

        if(slideHandler != null)
        {
            slideHandler.sendEmptyMessageDelayed(2,100);
        }
    }

    private void scheduleSlideUp()
    {
        if(slideHandler == null)
        {
            slideHandler = new SlideHandler(this);
        }

        cancelSlideMessages();

        if(slideHandler != null)
        {
            slideHandler.sendEmptyMessageDelayed(1,100);
        }
    }

    /**
     * Revalidates quietly on each non-empty change to the mobile field, without touching reqType.
     */
    private void addAutoValidateWatcher(CustomEditText editText)
    {
        editText.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s)
            {
                if(s.length() > 0)
                {
                    updateSubmitState();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
            }
        });
    }

    /**
     * The 20000 ms check fires once. It shows the closing dialog (type 3) only if the voucher is
     * still empty and input is still awaited.
     */
    private void startTimeoutTimer()
    {
        timeoutRunnable = () -> {

            if(TextUtils.isEmpty(voucherInput.getText().toString()) && waitingForInput)
            {
                showMessageDialog(getString(R.string.we_didnt_receive_an_scanned_voucherOROR_input_so_we_are_closing_this_screen), 3, getString(R.string.ok), getString(R.string.reset_password_message_cancel));
            }
        };

        mainHandler.postDelayed(timeoutRunnable, 20000L);
    }

    private void slideScanLineUp()
    {
        // Moves from the bottom offset back to 0 over 1000 ms; with a 600 px frame and a 4 px line
        // it starts at 596 px. Fill-after holds the final position between moves.
        Animation slideUp = new TranslateAnimation(0, 0, (float) scanFrame.getHeight() - scanLine.getHeight(), 0);

        slideUp.setDuration(1000L);
        slideUp.setFillAfter(true);
        slideUp.setInterpolator(new LinearInterpolator());

        scanLine.startAnimation(slideUp);

        slideUp.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // A pending result ends the loop here, and resetScanState restarts it.
                if(!resultPending)
                {
                    scheduleSlideDown();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {}
        });
    }

    /**
     * Stops the camera and the inactivity scheduler; finishWithResult calls this before finishing.
     */
    protected void stopScanner()
    {
        scannerView.stopCamera();

        inactivityTimer.stop();
    }

    /**
     * Dismisses the attached DialogFragment with the given tag, if there is one; a tag with no
     * fragment is ignored.
     */
    public void dismissDialog(String DIALOG_TAG)
    {
        DialogFragment formatDialogToDismiss = (DialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);

        if(formatDialogToDismiss != null)
        {
            formatDialogToDismiss.dismiss();
        }
    }

    // ---------- Dialog helpers ----------
    public void dismissFormatSelector()
    {
        dismissDialog("format_selector");
    }

    public void dismissScanResults()
    {
        dismissDialog("scan_results");
    }

    /**
     * Returns an empty intent with the given code; the back button and the status callbacks use
     * RESULT_CANCELED.
     */
    protected void finishWithResult(int resultCode)
    {
        stopScanner();

        Intent resultIntent = new Intent();

        setResult(resultCode, resultIntent);

        finish();
    }

    /**
     * Passes the two scan-line messages to the activity; any other message code goes to the
     * default Handler handling.
     */
    private class SlideHandler extends Handler{

        VoucherFullScannerActivity activity;

        SlideHandler(VoucherFullScannerActivity activity){
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {

            switch(msg.what) {

                case 1: {

                    activity.slideScanLineUp();
                    break;
                }
                case 2: {
                    activity.slideScanLineDown();
                    break;
                }
                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    };

    /**
     * Shared by camera scans and decoded gallery images. The text is lowercased and stripped of
     * spaces, written to the voucher field and validated with dialogs. For example, "1234 5678
     * 9012 3456" becomes "1234567890123456", which passes the 16-digit check.
     */
    public void handleScannedCode(String result)
    {
        try
        {
            if(TextUtils.isEmpty(result))
            {
                showMessageDialog(getString(R.string.the_voucher_code_you_entered_is_invalid), 2, getString(R.string.ok), getString(R.string.reset_password_message_cancel));
            }

            // When the operator check in AppUtils fails, the mobile field is cleared, so the
            // validation below asks for a number.
            if(!AppUtils.isPelnoraOperator(this))
            {
                mobileInput.setText("");
            }
            reqType = "QRCODE";

            // The watcher is detached while the text is set, so it cannot overwrite reqType with
            // "manual"; it is attached again afterwards.
            voucherInput.removeTextChangedListener(textWatcher);

            result = result.toLowerCase().replace(" ", "");

            voucherInput.setText(result);

            voucherInput.setSelection(voucherInput.getText().length());

            addTextWatcher(voucherInput);

            // Keeping the result pending stops the scan line until a dialog callback resets it.
            resultPending = true;

            cancelSlideMessages();

            validateInput(true);

            AppUtils.hideKeyboard(VoucherFullScannerActivity.this,mobileInput);

            updateSubmitState();
        }
        catch(Exception e)
        {
            AppLogger.logException(e);
        }
    }

    /**
     * With the action "scanner", only QR codes are decoded. Otherwise selectedFormats picks
     * entries of ALL_FORMATS by index, and a null or empty list is first filled with 0 to size
     * minus 1, so every format is used. Calling equalsIgnoreCase on the literal tolerates a null
     * action.
     */
    public void applyBarcodeFormats()
    {
        List<BarcodeFormat> formatList = new ArrayList<>();

        AppLogger.logInfo("FullScanner","FullScanner: action: "+action);

        if("scanner".equalsIgnoreCase(action))
        {
            formatList.add(BarcodeFormat.QR_CODE);
        }
        else
        {
            if(selectedFormats == null || selectedFormats.isEmpty())
            {
                selectedFormats = new ArrayList<>();

                for(int i = 0; i < (ZXingScannerView.ALL_FORMATS.size()); i++)
                {
                    selectedFormats.add(i);
                }
            }

            for(int index : (ArrayList<Integer>) selectedFormats)
            {
                formatList.add(ZXingScannerView.ALL_FORMATS.get(index));
            }
        }

        // Skipped while the scanner view has not been looked up.
        if(scannerView != null)
        {
            scannerView.setFormats(formatList);
        }
    }

    // ---------- Dialog helpers ----------
    public void showConfirmDialog()
    {
        // Type 1 is the value that onEvent treats as confirmation; the message shows the
        // normalized mobileNumber.
        showClosableMessageDialog(R.drawable.dialogtick, "", getString(R.string.you_are_about_to_recharge_service, mobileNumber), 1, getString(R.string.proceedstr), "", this, null, true);
    }

    /**
     * Type 2 is passed for invalid-voucher errors and type 3 for the closing and permission
     * messages. For both types, onEvent resumes scanning and onStatusEvent closes the screen.
     */
    public void showMessageDialog(String message , int type, String btn1, String btn2)
    {
        showClosableMessageDialog(R.drawable.dialogexclamation, "", message, type, btn1, btn2, this, null, true);
    }

    // ---------- Lifecycle ----------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            AppLogger.logInfo("onCreate", "onCreate VoucherFullScannerActivity");

            this.permissionRequester = ActivityLauncher.createWithAlternateContract(this);
            this.activityLauncher = ActivityLauncher.create(this);

            // These are intent extras: a null or empty mobilenumber falls back to getMsisdn for
            // the field, and requestId defaults to 0.
            mobileNumber = getIntent().getStringExtra("mobilenumber");
            requestId = getIntent().getIntExtra("requestId", 0);
            action = getIntent().getStringExtra("action");

            // Restores the scanner settings after recreation, using the keys written in
            // onSaveInstanceState. A fresh start uses flash off, autofocus on, all formats and
            // camera -1.
            if (savedInstanceState != null)
            {
                flashOn = savedInstanceState.getBoolean("FLASH_STATE", false);

                autoFocusEnabled = savedInstanceState.getBoolean("AUTO_FOCUS_STATE", true);

                selectedFormats = savedInstanceState.getIntegerArrayList("SELECTED_FORMATS");

                cameraId = savedInstanceState.getInt("CAMERA_ID", -1);
            }
            else
            {
                flashOn = false;

                autoFocusEnabled = true;

                selectedFormats = null;

                cameraId = -1;
            }

            setContentView(R.layout.voucher_full_activity_layout);

            scannerView = findViewById(R.id.zxscan_view);

            mobileInput = findViewById(R.id.ed_enter_mobile_scanner);

            findViewById(R.id.msisdn_choose).setOnClickListener(this);

            voucherInput = findViewById(R.id.voucher_codeedittext);

            // Both fields revalidate as they change. Only the voucher field's watcher also sets
            // reqType, and pressing Done on the voucher keyboard submits.
            addAutoValidateWatcher(mobileInput);

            setupEnterKeyHandler(voucherInput);

            addTextWatcher(voucherInput);

            submitView = findViewById(R.id.submit);

            if(!TextUtils.isEmpty(mobileNumber))
            {
                mobileInput.setText(mobileNumber);
            }
            else
            {
                mobileInput.setText(getMsisdn());
            }

            // Must come after the scanner view is looked up, because the formats are only set on a
            // non-null view.
            applyBarcodeFormats();

            findViewById(R.id.back).setOnClickListener(v -> cancelAndFinish());

            inactivityTimer = new BatteryAwareScheduler(VoucherFullScannerActivity.this, () -> {
                showMessageDialog(getString(R.string.we_didnt_receive_an_scanned_voucherOROR_input_so_we_are_closing_this_screen), 3, getString(R.string.ok), getString(R.string.reset_password_message_cancel));
            });

            findViewById(R.id.img_gallery_ticket).setOnClickListener(this);

            findViewById(R.id.submit).setOnClickListener(this);

            findViewById(R.id.flash_media_icon).setOnClickListener(this);

            scanLine = findViewById(R.id.scan_line);

            scanFrame = findViewById(R.id.scan_frame);

            flashIcon = findViewById(R.id.flash_media_icon);

            // Clears any leftover timeout before arming a new one, so at most one is pending.
            if(timeoutRunnable != null)
            {
                mainHandler.removeCallbacks(timeoutRunnable);
            }

            startTimeoutTimer();

            // Starts the scan-line loop 2000 ms after creation, clearing resultPending first so
            // the loop keeps going.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {

                resultPending = false;

                slideScanLineDown();

            }, 2000L);

            // After the first callback, an external torch turning on switches the scanner light
            // off and pauses the scan line. When it turns off, flashOn, its matching icon and the
            // animation are restored.
            FlashStateObserver.register(this, isOn ->
            {
                if(!firstLaunch)
                {
                    if(isOn)
                    {
                        scannerView.setFlash(false); // turn off scanner light

                        flashIcon.setImageResource(R.drawable.voucherflashon);

                        resultPending = true;

                        cancelSlideMessages();
                    }
                    else
                    {
                        scannerView.setFlash(flashOn); // restore previous scanner state

                        if(flashOn)
                        {
                            flashIcon.setImageResource(R.drawable.voucherflashoff);
                        }
                        else
                        {
                            flashIcon.setImageResource(R.drawable.voucherflashon);
                        }

                        resultPending = false;

                        resetScanState();
                    }
                }
                else
                {
                    firstLaunch = false;
                }
            });
        }
        catch(Exception e)
        {
            // A failure during setup is only logged, and the page view below is still sent.
            AppLogger.logException(e);
        }

        AnalyticsEvents.getInstance().sendPageview(this, "Scan QR");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Keeps a pending timeout from showing its dialog after destruction; queued scan-line
        // moves are dropped as well.
        waitingForInput = false;

        mainHandler.removeCallbacksAndMessages(this);

        cancelSlideMessages();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The handler is set before the camera starts, so each decode reaches handleResult.
        scannerView.setResultHandler(VoucherFullScannerActivity.this);

        scannerView.startCamera(cameraId);

        inactivityTimer.start();

        scannerView.setFlash(flashOn);

        scannerView.setAutoFocus(autoFocusEnabled);

    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The camera and the scheduler stop here and restart in onResume; any open format or
        // result dialogs are dismissed.
        inactivityTimer.stop();

        scannerView.stopCamera();

        dismissScanResults();

        dismissFormatSelector();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request counts as granted when any entry is granted. An empty result array counts as
        // denied, which restarts the scan line and shows a type 3 message.
        boolean granted = false;

        for (int result : grantResults)
        {
            if (result == PackageManager.PERMISSION_GRANTED)
            {
                granted = true;
                break;
            }
        }

        if (granted)
        {
            // Permission granted
            if (mediaPicker != null) {
                // Only a grant is forwarded, and only when a mediaPicker exists.
                mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        else
        {
            resultPending = false;

            resetScanState();

            showMessageDialog(getString(R.string.camera_permission_denied), 3, getString(R.string.ok_button), "");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onCreate.
        outState.putBoolean("FLASH_STATE", flashOn);
        outState.putBoolean("AUTO_FOCUS_STATE", autoFocusEnabled);
        outState.putIntegerArrayList("SELECTED_FORMATS", selectedFormats);
        outState.putInt("CAMERA_ID", cameraId);
    }

    @Override
    public void handleResult(com.google.zxing.Result rawResult)
    {
        reqType = "QRCODE";

        // Every camera decode goes through handleScannedCode, which sets reqType to "QRCODE"
        // again.
        handleScannedCode(rawResult.getText());
    }

    /**
     * Validates quietly: a valid form cancels the no-input timeout and turns the button red;
     * otherwise the button is gray.
     */
    public void updateSubmitState()
    {
        if(validateInput(false))
        {
            if(timeoutRunnable != null)
            {
                mainHandler.removeCallbacks(timeoutRunnable);
            }

            submitView.setBackground(androidx.core.content.ContextCompat.getDrawable(this,R.drawable.grad_button_red));
        }
        else
        {
            submitView.setBackground(androidx.core.content.ContextCompat.getDrawable(this,R.drawable.grad_button_gray));
        }
    }

    public void slideScanLineDown()
    {
        // Moves the line from 0 down to the frame height minus the line height in 1000 ms. At its
        // end the loop schedules the upward slide unless a result is pending.
        Animation slideDown = new TranslateAnimation(
                0, 0,
                0, scanFrame.getHeight() - scanLine.getHeight()
        );

        slideDown.setDuration(1000L);
        slideDown.setFillAfter(true);
        slideDown.setInterpolator(new LinearInterpolator());

        scanLine.startAnimation(slideDown);

        slideDown.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if(!resultPending)
                {
                    scheduleSlideUp();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {}
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The scan line restarts on any returned activity result, before the result is forwarded
        // to mediaPicker. Exceptions from forwarding show the invalid-voucher dialog.
        resetScanState();

        try
        {
            AppLogger.logInfo("Result::", "onActivityResult:: requestCode: "+requestCode+", resultCode: "+resultCode+", data: "+intent);

            if (this.mediaPicker != null) {
                this.mediaPicker.onActivityResult(requestCode, resultCode, intent);
            }
        }
        catch (Exception exception) {

            AppLogger.logInfo("Voucher exception::", "Exception::"+exception.toString());

            showMessageDialog(getString(R.string.the_voucher_code_you_entered_is_invalid), 2, getString(R.string.ok), getString(R.string.reset_password_message_cancel));
        }
    }

    // ---------- ApiListener ----------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Object reqId) {

        // Decodes an image file named by the filePath extra. The bitmap's ARGB pixels (width times
        // height, for example 800,000 for 1000 by 800) feed an RGBLuminanceSource, a
        // HybridBinarizer and a MultiFormatReader, and the decoded text goes to handleScannedCode.
        // An intent without filePath does nothing, and a file that will not decode as a bitmap
        // shows a snackbar. A null intent or an image with no readable code throws, which shows
        // the invalid-voucher dialog.
        Bitmap bMap = null;
        try {

            if (data.hasExtra("filePath")) {
                String filePath = data.getStringExtra("filePath");

                File file = new File(filePath);

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();

                bMap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);

                if(bMap == null)
                {
                    AppLogger.logInfo("TAG", "Bitmap is null::");

                    showSnackbar(getString(R.string.scan_qr_err_invalid_image));
                }
                else
                {
                    int[] pixels = new int[bMap.getWidth()  * bMap.getHeight()];

                    bMap.getPixels(pixels, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());

                    RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), pixels);

                    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));

                    com.google.zxing.Result decode = new MultiFormatReader().decode(bitmap);

                    handleScannedCode(decode.getText());
                }
            }
        }
        catch (Exception ex) {

            showMessageDialog(getString(R.string.the_voucher_code_you_entered_is_invalid), 2, getString(R.string.ok), getString(R.string.reset_password_message_cancel));
        }
    }

}
