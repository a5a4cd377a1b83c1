/*
 * Registers a SIM number against an identity document: the screen loads ID types and address
 * lookups, confirms the number by OTP or a status check, captures document photos, fills fields
 * from OCR, uploads the images and posts the registration. Server calls go through ApiRequest or
 * FileUploader with this fragment as listener, and onApiResponse, onError2 and onUploadEvent route
 * replies by the integer id given when sending (1 ID types, 2 lookups, 3 status, 4 number-count
 * check, 5 send OTP, 6 register, 7 verify OTP, 8 resend OTP, 99999 OCR). The checked radio
 * button's JSON tag decides the layout: certtype 1 uses one photo, while certtype 2 needs a front
 * and a back photo. Photo paths live in the ImageViews' tags, upload progress in two state ints
 * and upload replies in two JSON fields. validateForm both checks the form and starts missing
 * uploads, and the end of each upload calls validateForm again and submits when it passes.
 */
package com.pelnora.selfcare.rfgaemtns.simregistration;

import app.browser.BrowserConfig;
import ApiCallbacks.DownloadListener;
import ApiCallbacks.ResponseListener;
import ApiCallbacks.ActionListener;
import app.core.AnalyticsLogger;
import app.core.ApiUrls;
import app.core.AppStringsManager;
import app.core.DeeplinkHandler;
import app.core.HeaderMap;
import app.core.ImageResizer;
import app.core.Rc4Codec;
import app.core.SecurePrefs;
import app.core.TypefaceCache;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.network.ApiRequest;
import app.network.FileUploader;
import listeners.ApiListener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.otp.OtpView;
import com.pelnora.selfcare.dialogfragments.PhotoOptionBottomSheetSIM;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.DocScanner;
import com.pelnora.selfcare.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles SIM registration and KYC flow for new and existing SIM mobile numbers.
 */
public class RegistrationSIM extends Parent implements View.OnClickListener, ResponseListener, ActionListener, DownloadListener, ApiListener {

    private transient ScrollView formScroll;
    private transient EditText msisdnInput;
    private transient View contactsButton;
    private transient RadioGroup idTypeGroup;
    private transient View frontPhotoSection;
    private transient TextView frontPhotoLabel;
    private transient ImageView frontRemoveButton;
    private transient ImageView frontPhoto;
    private transient View backPhotoSection;
    private transient TextView backPhotoLabel;
    private transient ImageView backRemoveButton;
    private transient ImageView backPhoto;
    private transient EditText nameInput;
    private transient EditText idNumberInput;
    private transient CustomTextView cityView;
    private transient CustomTextView areaView;
    private transient CustomTextView typeView;
    private transient TextView submitButton;
    private transient View addressSection;
    private transient EditText secondaryPhoneInput;
    private transient View nameEditContainer;
    private transient View idEditContainer;
    private transient ImageView frontEditButton;
    private transient ImageView backEditButton;
    private transient View idSectionView;
    private transient CheckBox declarationCheckBox;
    private transient CheckBox consentCheckBox;
    private transient View otpContainer;
    private transient OtpView otpView;
    private transient OtpView otpField;
    private transient TextView resendOtpText;
    private transient TextView otpActionLabel;
    private transient TextView nrcLabel;
    /**
     * 1 when the screen was opened for a sub-account; read by fillDefaultFields, handleOtpAction
     * and onCreateView.
     */
    private int subAccountFlag;
    /**
     * Filled from the same mobileNumber argument as mobileNumber; fillDefaultFields compares the
     * two to decide the from field.
     */
    private String originalMobile;
    /**
     * ID value used for the number-count check and written back into idNumberInput; set by OCR
     * from the NRC id or passport number, or built by confirmCardAddress from the address fields.
     */
    private String idNumberValue;
    /**
     * Name read by OCR, sent as nrcname even if the user later edits nameInput.
     */
    private String nrcName;
    /**
     * ID read by OCR from nrc_id, sent as nrcidvalue next to the possibly edited idNumberInput
     * text.
     */
    private String nrcIdValue;
    /**
     * Uploaders keyed by front or back; a new upload for the same side replaces the earlier map
     * entry.
     */
    private final HashMap uploadTasks = new HashMap<>();
    /**
     * Main-thread handler for the delayed reset of submitInProgress and the delayed refresh
     * broadcast after a successful registration.
     */
    private final transient Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Server reply for the front upload; null until that upload reports success, and cleared again
     * when a new front photo is picked, on upload event -1, or by resetSelection.
     */
    private transient JSONObject frontUploadResult;
    /**
     * Server reply for the back upload, with the same lifecycle as frontUploadResult for the back
     * photo.
     */
    private transient JSONObject backUploadResult;
    /**
     * Set from the arguments; when true the number field is locked, no OTP is asked and the SIM
     * status check runs as soon as the ID types arrive.
     */
    private boolean isSelfRegistration = false;
    /** Mobile number passed in through the fragment arguments. */
    private String mobileNumber = "";
    /**
     * Host activity cast in onAttach, used only to set the toolbar title; nulled again in
     * onDetach.
     */
    private transient Parent.ResultListener toolbarHost;
    /**
     * 3 while the front photo is being chosen and 4 for the back; onActivityResult uses it to pick
     * which ImageView receives the file. resetSelection sets it back to 0.
     */
    private int pendingPhotoTarget;
    /**
     * Front upload progress: 0 not started, 1 in progress (upload event 1), 2 done (event 0 or 2),
     * 3 after event -1. validateForm starts a new upload only in states 0 and 3, so a running or
     * finished upload is never repeated.
     */
    private int frontUploadState = 0;
    /**
     * Back upload progress, using the same four values and transitions as frontUploadState.
     */
    private int backUploadState = 0;
    /**
     * Count of front photos sent to OCR since the view was created; pickFrontPhoto compares it
     * with the ID type's maxlimit.
     */
    private int uploadCount;
    /**
     * Type names from the lookups reply, listed by the spinnerdty choice dialog.
     */
    private ArrayList idTypeNames;
    /**
     * City codes from the lookups reply in server order; listed by the city dialog and used as
     * keys in cityAreaNames.
     */
    private ArrayList cityCodes;
    /**
     * City code to JSONArray of area names, built in the second pass of handleMasterDataResponse.
     */
    HashMap areasByCity;
    /**
     * False for one second after each submit tap, so a double tap validates and submits once.
     */
    private boolean canTapSubmit = true;
    /** Prevents duplicate registration requests while one is already in flight. */
    private boolean submitInProgress = false;
    /**
     * Body of the registration request; replaced with a new object whenever OCR reads a front
     * side, so fields from an earlier scan do not carry over, then filled by OCR,
     * submitRegistration and fillDefaultFields.
     */
    private transient JSONObject registrationPayload = new JSONObject();
    /**
     * Text chosen in the city dialog, which lists cityCodes, so it is a city code; while empty the
     * area dialog refuses to open.
     */
    private String selectedCity = "";
    /**
     * City code to list of area names; the area dialog reads the list for selectedCity.
     */
    private HashMap cityAreaNames;
    /**
     * Runs on every change of the checked ID type, rebuilding the photo layout and dropping photos
     * chosen for the previous type.
     */
    private final transient RadioGroup.OnCheckedChangeListener idTypeChangeListener = (group, checkedId) -> applyIdTypeLayout(getSelectedCertType());
    /**
     * True once the address fields were accepted, directly or after the count check; while false
     * and the address section shows, a submit tap confirms the address instead of submitting.
     */
    private boolean addressConfirmed = false;
    /**
     * Resend countdown, kept so a new countdown or onDestroy can cancel the running one.
     */
    private transient CountDownTimer resendTimer;

    /**
     * Returns 1 or 2 from the certtype in the checked button's JSON tag and -1 for any other tag
     * value or a null tag, and recolours every button on the way so the checked one is white and
     * the rest gray. It reads the tag of the found button directly, so it relies on a button being
     * checked; it runs from the checked-change listener and from submitRegistration. Example: a
     * tag with certtype "2" returns 2.
     */
    private int getSelectedCertType() {
        int certType;
        int checkedId = idTypeGroup.getCheckedRadioButtonId();
        for (int j = 0; j < idTypeGroup.getChildCount(); j++) {
            RadioButton view =
                    (RadioButton) idTypeGroup.getChildAt(j);
            int btnId = view.getId();
            if (btnId == checkedId) {
                view.setTextColor(ContextCompat.getColor(activity, R.color.white));
            } else {
                view.setTextColor(ContextCompat.getColor(activity, R.color.normal_gray));
            }
        }
        RadioButton selectedButton = idTypeGroup.findViewById(checkedId);
        JSONObject tag = (JSONObject) selectedButton.getTag();
        if (tag != null) {
            certType = -1;
            if (tag.optString("certtype").equalsIgnoreCase("1")) {
                certType = 1;
            } else if (tag.optString("certtype").equalsIgnoreCase("2")) {
                certType = 2;
            }
            return certType;
        }
        return -1;
    }

    /**
     * Returns the checked button's JSON tag, or a new empty object when nothing is checked or the
     * tag is null, so callers can use optString without null checks.
     */
    private JSONObject getSelectedIdTag() {
        int checkedId = idTypeGroup.getCheckedRadioButtonId();
        if (checkedId == -1) {
            return new JSONObject();
        } else {
            RadioButton selectedButton = idTypeGroup.findViewById(checkedId);
            JSONObject tag = (JSONObject) selectedButton.getTag();
            if (tag != null) {
                return tag;
            }
            return new JSONObject();
        }
    }

    /**
     * Sends the entered number, normalised without error prompts and then encrypted, to
     * registerSendOTP. requestType is 5 for the first send and 8 for a resend, so onApiResponse
     * hands the reply to handleOtpSentResponse or handleResendOtpResponse; errors while building
     * the body are only logged.
     */
    private void sendOtpRequest(int requestType) {
        JSONObject payload;
        try {
            Rc4Codec cipher = new Rc4Codec("YOUR_ENCRYPTION_KEY");
            JSONObject payloadObj = new JSONObject(this.activity.getDefaultParams());
            payloadObj.put("msisdn", cipher.encrypt(AppUtils.validateAndNormalizeMsisdn(this.activity, this.msisdnInput.getText().toString(), false)));
            payload = payloadObj;
            ApiRequest apiRequest = new ApiRequest(this.activity, this);
            apiRequest.setUseSignature(true);
            apiRequest.sendRequest(requestType, "registerSendOTP", payload.toString());

        } catch (Exception exception) {
            AppLogger.logException(exception);
        }

    }

    /**
     * Collects the key value of each object in source into a new array of strings. A null or empty
     * source gives an empty array; an element that is not an object throws, which is logged, and
     * the array keeps what was collected before it.
     */
    private JSONArray extractStrings(JSONArray source, String key) {
        JSONArray result = new JSONArray();
        if (source != null) {
            try {
                if (source.length() > 0) {
                    for (int i = 0; i < source.length(); i++) {
                        result.put(source.getJSONObject(i).optString(key));
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        return result;
    }

    /**
     * Asks getUserDetailsandStatus for the verified number's state. The reply goes to the
     * anonymous listener below, not to this fragment's onApiResponse, so the id 1 used here does
     * not reach handleIdTypesResponse.
     */
    private void fetchUserStatus(String fromScreen, String msisdn) {
        JSONObject encryptedPayload;
        try {
            Rc4Codec cipher = new Rc4Codec("YOUR_ENCRYPTION_KEY");
            JSONObject payload = new JSONObject(this.activity.getDefaultParams());
            payload.put("msisdn", cipher.encrypt(msisdn));
            payload.put("from", fromScreen);
            payload.put("regtype", "1");

            encryptedPayload = payload;
            ApiRequest apiRequest = new ApiRequest(this.activity, new ResponseListener() {
                @Override
                public void onApiResponse(int apiId, Object response, boolean fromCache, Object extra) {
                    try {
                        JSONObject responseJson = new JSONObject(response.toString());
                        if (responseJson.optString("status_code").equalsIgnoreCase("0") && responseJson.has("statusinfo")) {
                            int userStatusCode = responseJson.getJSONObject("statusinfo").optInt("userstatuscode");
                            // Status 3 and the default case both pop this screen before opening a
                            // result screen for the number; 500 keeps this screen and continues
                            // with checkUserStatus, whose reply goes to handleStatusResponse. A
                            // non-zero status_code or a missing statusinfo does nothing.
                            if (userStatusCode == 3) {
                                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                                activity.openFragment(RegistrationRejectedStatus.newInstance(msisdn),
                                        RegistrationRejectedStatus.class.getName());
                            } else if (userStatusCode == 500) {
                                checkUserStatus(msisdn);
                            } else {
                                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                                activity.openFragment(RegistrationStatus.newInstance(msisdn, responseJson),
                                        RegistrationStatus.class.getName());
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                @Override
                public void onError2(int apiId, String message) {
                    try {
                        activity.showSnackbar(message);
                        // For a typed-in number the OTP box is hidden, its digits cleared and the
                        // verify label shown again, so verification can start over.
                        if (!isSelfRegistration) {
                            otpContainer.setVisibility(View.GONE);
                            otpField.setText("");
                            otpActionLabel.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            });
            apiRequest.setUseSignature(true);
            apiRequest.sendRequest(1, "getUserDetailsandStatus", encryptedPayload.toString());

        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    /**
     * Before opening the front picker, refuses once uploadCount has reached the ID type's
     * maxlimit: with maxlimit "3" and three earlier scans, dialog 303 is shown and its onEvent
     * leaves the screen. Otherwise the consent box is unchecked, as on other changes to the form
     * data, and picker request 5001 starts with this fragment as listener.
     */
    private void pickFrontPhoto() {
        int checkedId;
        if (pendingPhotoTarget == 3) {
            checkedId = this.idTypeGroup.getCheckedRadioButtonId();
            // With no ID type checked there is no limit to read, so the picker is not opened.
            if (checkedId == -1) {
                return;
            }
            RadioButton selectedButton = ((RadioButton) this.idTypeGroup.findViewById(checkedId));
            JSONObject idTag = (JSONObject) selectedButton.getTag();
            String maxLimit = idTag.optString("maxlimit");
            if (this.uploadCount >= Integer.parseInt(maxLimit)) {
                this.activity.showMessageDialog(R.drawable.ic_warning, "", AppStringsManager.getInstance().getStringOrResource(this.activity, "yhrmlptal", R.string.uhrmlptal), 303, getString(R.string.ok), "", this, null);
                return;
            }
        }
        this.consentCheckBox.setChecked(false);
        this.activity.startPickerRequest(5001, null, this);
    }

    /**
     * Shows the photo section and submit button only when every photo the ID type needs has a path
     * in its tag, and while they show, disables the buttons with ids 1 and 2, which
     * populateIdTypeRadios gave to the certtype 1 and 2 radios, so the type cannot change under
     * chosen photos. certtype 1 delegates to updateSelectionVisibility; with no type checked
     * nothing changes.
     */
    private void updatePhotoSectionVisibility() {
        try {
            int certType = getCertType();
            if (certType == 1) {
                updateSelectionVisibility();
            } else if (certType == 2) {
                // certtype 2 needs both tags non-empty; one photo alone keeps the submit button
                // hidden.
                if (frontPhoto.getTag() != null && !TextUtils.isEmpty((String) frontPhoto.getTag()) && backPhoto.getTag() != null && !TextUtils.isEmpty((String) backPhoto.getTag())) {
                    frontPhotoSection.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);

                    idTypeGroup.setEnabled(false) ;
                    View firstIdOption = idTypeGroup.findViewById(1);
                    View secondIdOption = idTypeGroup.findViewById(2);

                    if (firstIdOption != null) firstIdOption.setEnabled(false);
                    if (secondIdOption != null) secondIdOption.setEnabled(false);
                } else {
                    frontPhotoSection.setVisibility(View.GONE);
                    submitButton.setVisibility(View.GONE);
                    idTypeGroup.setEnabled(true);
                    View firstIdOption = idTypeGroup.findViewById(1);
                    View secondIdOption = idTypeGroup.findViewById(2);
                    if (firstIdOption != null) firstIdOption.setEnabled(true);
                    if (secondIdOption != null) secondIdOption.setEnabled(true);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same maxlimit check as pickFrontPhoto, applied only when pendingPhotoTarget is 3, then
     * starts picker request 5000 through dispatchPickerRequest.
     */
    private void pickBackPhoto() {
        int checkedId;
        if (pendingPhotoTarget == 3) {
            checkedId = this.idTypeGroup.getCheckedRadioButtonId();
            if (checkedId == -1) {
                return;
            }
            RadioButton selectedButton = ((RadioButton) this.idTypeGroup.findViewById(checkedId));
            JSONObject idTag = (JSONObject) selectedButton.getTag();
            String maxLimit = idTag.optString("maxlimit");
            if (this.uploadCount >= Integer.parseInt(maxLimit)) {
                this.activity.showMessageDialog(R.drawable.ic_warning, "", AppStringsManager.getInstance().getStringOrResource(this.activity, "yhrmlptal", R.string.uhrmlptal), 303, getString(R.string.ok), "", this, null);
                return;
            }
        }
        this.consentCheckBox.setChecked(false);
        this.activity.dispatchPickerRequest(5000, null, this);
    }

    /**
     * Handles upload event -1: shows data as an alert, then for callId 1 clears the front reply
     * and sets state 3, and for any id other than 1 or 3 does the same for the back. The loading
     * dialog is dismissed only when the other side is not in state 1, so a still-running upload
     * keeps it up; state 3 lets the next validateForm start the upload again.
     */
    private void handleDialogPositive(Object data, int callId, String imageTag) {
        if (data != null) {
            this.activity.showAlertDialog(getString(R.string.be), data.toString(), "");
        }
        if (callId == 1) {
            this.frontUploadResult = null;
            this.frontUploadState = 3;
            if (this.backUploadState != 1) {
                this.activity.dismissDialog();
            }
        } else if (callId != 3) {
            this.backUploadResult = null;
            this.backUploadState = 3;
            if (this.frontUploadState != 1) {
                this.activity.dismissDialog();
            }
        }
        updatePhotoSectionVisibility();
        // Hands the image tag to cache cleanup once the attempt is over.
        AppUtils.scheduleCacheCleanup(this.activity, imageTag);
    }

    /**
     * Hides and then reshows the keyboard around focusing the OTP view, with the cursor placed
     * after any digits already typed.
     */
    private void focusOtpField() {
        if (this.otpView != null) {
            AppUtils.hideKeyboard(this.activity, this.otpView);
            this.otpView.requestFocus();
            this.otpView.setSelection(this.otpView.getText().toString().length());
            AppUtils.showKeyboard(this.activity, this.otpView);
        }
    }

    /**
     * Handles upload event 1: marks the front (mode 1) or back (any mode but 1 and 3) as in
     * progress, and shows a loading dialog only when none is already showing, so two uploads share
     * one dialog.
     */
    private void checkNetworkForMode(int mode) {
        if (mode == 1) {
            frontUploadState = 1;
            if (!activity.isDialogShowing()) {
                activity.showLoadingDialog(activity);
            }
        } else if (mode != 3) {
            backUploadState = 1;
            if (!activity.isDialogShowing()) {
                activity.showLoadingDialog(activity);
            }
        }

    }

    /**
     * Single-photo case: a non-empty front tag shows the section and submit button and disables
     * the type buttons with ids 1 and 2; an empty or null tag hides both and enables the buttons
     * again.
     */
    private void updateSelectionVisibility() {
        if (frontPhoto.getTag() != null && !TextUtils.isEmpty((String) frontPhoto.getTag())) {
            frontPhotoSection.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);

            idTypeGroup.setEnabled(false) ;
            View firstIdOption = idTypeGroup.findViewById(1);
            View secondIdOption = idTypeGroup.findViewById(2);

            if (firstIdOption != null) firstIdOption.setEnabled(false);
            if (secondIdOption != null) secondIdOption.setEnabled(false);

        }else {
            frontPhotoSection.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            idTypeGroup.setEnabled(true);
            View firstIdOption = idTypeGroup.findViewById(1);
            View secondIdOption = idTypeGroup.findViewById(2);
            if (firstIdOption != null) firstIdOption.setEnabled(true);
            if (secondIdOption != null) secondIdOption.setEnabled(true);
        }
    }

    /**
     * For certtype 1 only, puts an empty string for each card field that OCR did not fill, so the
     * request carries the same keys every time, while values already present are kept. from
     * becomes manageaccount for a sub-account whose mobileNumber still equals the original
     * argument, and empty otherwise.
     */
    private void fillDefaultFields() throws JSONException {
        if (getCertType() == 1) {
            fillMissingSurnameFields();
            if (!this.registrationPayload.has("cardid")) {
                this.registrationPayload.put("cardid", "");
            }
            if (!this.registrationPayload.has("profession")) {
                this.registrationPayload.put("profession", "");
            }
            if (!this.registrationPayload.has("nrcaddress")) {
                this.registrationPayload.put("nrcaddress", "");
            }
            if (!this.registrationPayload.has("gender")) {
                this.registrationPayload.put("gender", "");
            }
            if (!this.registrationPayload.has("dateofexpiry")) {
                this.registrationPayload.put("dateofexpiry", "");
            }
            if (!this.registrationPayload.has("countrycode")) {
                this.registrationPayload.put("countrycode", "");
            }
            if (this.subAccountFlag == 1 && this.originalMobile.equalsIgnoreCase(this.mobileNumber)) {
                this.registrationPayload.put("from", "manageaccount");
            } else {
                this.registrationPayload.put("from", "");
            }
        }
    }

    /**
     * Opens the terms page in the in-app browser, using the tnc_mm URL when the app language is
     * "2" and tnc_en for every other value.
     */
    private void showTermsDialog() {
        String tnc;
        String tncEnglish = ApiUrls.getInstance().getUrl("tnc_en");
        if ("2".equalsIgnoreCase(activity.getLanguage())) {
            tnc = ApiUrls.getInstance().getUrl("tnc_mm");
        } else {
            tnc = tncEnglish;
        }
        BrowserConfig request = new BrowserConfig();
        request.setTitle(getString(R.string.t_c));
        request.setUrl(tnc);
        request.setPageOptions(AppUtils.buildPageOptions(getString(R.string.t_c), false, true, true, false, null));
        request.setTrackingName("tnc");
        request.setContent("");
        activity.showBrowserWithConfig(request, true);

    }

    /**
     * Address check: city, area, type and number must all be non-empty and the number at least 6
     * characters, so "12345" fails. Failure clears addressConfirmed every time; the alert shows
     * only when showError is true.
     */
    private boolean validateCardFields(boolean showError) {
        if (this.cityView.getText().toString().isEmpty() || this.areaView.getText().toString().isEmpty() || this.typeView.getText().toString().isEmpty() || this.secondaryPhoneInput.getText().toString().isEmpty() || this.secondaryPhoneInput.getText().toString().length() < 6) {
            if (showError) {
                this.activity.showAlertDialog(getString(R.string.be), AppStringsManager.getInstance().getStringOrResource(this.activity, "etvnn", R.string.usr_emr), "");
            }
            this.addressConfirmed = false;
            return false;
        }
        return true;
    }

    /**
     * Requires a non-empty OTP of at least 6 characters, showing a different snackbar for empty
     * and for short input and refocusing the field; five digits, for example, give the invalid-OTP
     * message and false.
     */
    private boolean validateOtpField() {
        if (TextUtils.isEmpty(this.otpField.getText().toString())) {
            AppStringsManager appStringsManager = AppStringsManager.getInstance();
            this.activity.showSnackbar(appStringsManager.getStringOrResource(this.activity, "peo", R.string.ptoq));
            this.otpField.requestFocus();
            return false;
        } else if (this.otpField.getText().toString().length() < 6) {
            AppStringsManager appStringsManager = AppStringsManager.getInstance();
            this.activity.showSnackbar(appStringsManager.getStringOrResource(this.activity, "peavo", R.string.uvlotq));
            this.otpField.requestFocus();
            return false;
        } else {
            return true;
        }
    }


    /**
     * Creates the SIM registration screen for the selected mobile number state.
     */
    public static RegistrationSIM newInstance(boolean isSelfRegistration, String from, String mobileNumber, boolean isFromRejected, int isSubAccount) {
        RegistrationSIM registrationSim = new RegistrationSIM();
        // onCreate reads back only isSelfRegistration, mobileNumber and issubacc from this bundle.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSelfRegistration", isSelfRegistration);
        bundle.putString("from", from);
        bundle.putBoolean("isFromRejected", isFromRejected);
        bundle.putString("mobileNumber", mobileNumber);
        bundle.putInt("issubacc", isSubAccount);
        registrationSim.setArguments(bundle);

        return registrationSim;
    }

    /**
     * On status 0, resolves the type names for the current language, adds one radio per type, and
     * for self registration moves straight to the SIM status check with the number already filled
     * in. Any other status leaves the group without buttons.
     */
    private void handleIdTypesResponse(JSONObject response) {
        try {
            if (response.optString("status_code").equalsIgnoreCase("0")) {
                JSONArray types = response.optJSONArray("types");
                DocScanner.getInstance().resolveCertName(this.activity, types, this, this.activity.getLanguage());
                populateIdTypeRadios(types);
                if (this.isSelfRegistration) {
                    checkUserStatus(AppUtils.validateAndNormalizeMsisdn(this.activity, this.msisdnInput.getText().toString().trim(), false));
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Builds the address lookups from the lookups reply. For each city the code goes to cityCodes,
     * and its areas, which arrive as a JSON string that is parsed a second time, go to
     * cityAreaNames as names; the types array fills idTypeNames. Example: a city with code A and
     * an areas string holding one area named X gives cityCodes [A] and cityAreaNames A to [X]. A
     * missing cities or types array throws and is logged, leaving the collections filled only up
     * to that point.
     */
    private void handleMasterDataResponse(JSONObject lookupsResponse) {
        this.idTypeNames = new ArrayList();

        try {
            JSONArray types;
            JSONArray cities = lookupsResponse.optJSONArray("cities");
            this.cityCodes = new ArrayList();
            this.cityAreaNames = new HashMap();
            this.areasByCity = new HashMap();

            for (int cityIndex = 0; cityIndex < cities.length(); ++cityIndex) {
                this.cityCodes.add(cities.getJSONObject(cityIndex).optString("code"));
                JSONArray areas = new JSONArray(cities.getJSONObject(cityIndex).optString("areas"));
                ArrayList areaNames = new ArrayList();

                for (int areaIndex = 0; areaIndex < areas.length(); ++areaIndex) {
                    areaNames.add(areas.getJSONObject(areaIndex).optString("name"));
                }

                this.cityAreaNames.put(cities.getJSONObject(cityIndex).optString("code"), areaNames);
            }

            types = lookupsResponse.optJSONArray("types");

            for (int i = 0; i < types.length(); ++i) {
                JSONObject typeJson = types.getJSONObject(i);
                this.idTypeNames.add(typeJson.optString("type"));
            }

            String[] codes = new String[cities.length()];
            this.areasByCity = new HashMap();

            // Second pass over the same cities fills areasByCity with JSONArrays of area names
            // through extractStrings.
            for (int cityIndex = 0; cityIndex < cities.length(); ++cityIndex) {
                codes[cityIndex] = cities.getJSONObject(cityIndex).optString("code");
                types = new JSONArray(cities.getJSONObject(cityIndex).optString("areas"));
                this.areasByCity.put(cities.getJSONObject(cityIndex).optString("code"), this.extractStrings(types, "name"));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Acts on the SIM status check: 0 shows the ID types and locks the number and contacts button;
     * 2 opens dialog 301, whose positive button opens top-up; 1 shows the types at once for self
     * registration, or asks through dialog 302, whose yes shows them and locks the number; any
     * other code shows the server message with dialog id -1.
     */
    private void handleStatusResponse(JSONObject statusResponse) {
        try {
            String statusCode = statusResponse.optString("status_code");
            if (statusCode.equalsIgnoreCase("0")) {
                idTypeGroup.setVisibility(View.VISIBLE);
                msisdnInput.setEnabled(false);
                contactsButton.setEnabled(false);
            } else if (statusCode.equalsIgnoreCase("2")) {
                activity.showMessageDialog(R.drawable.ic_warning, "", statusResponse.optString("status_desc"), 301, getString(R.string.topup_now), getString(R.string.ok), this, null);
            } else if (statusCode.equalsIgnoreCase("1")) {
                if (isSelfRegistration) {
                    idTypeGroup.setVisibility(View.VISIBLE);
                } else {
                    activity.showMessageDialog(R.drawable.ic_confirm, "", statusResponse.optString("status_desc"), 302, activity.getString(R.string.ryes), activity.getString(R.string.rno), this, "");
                }
            } else {
                activity.showMessageDialog(R.drawable.ic_warning, "", statusResponse.optString("status_desc"), -1, activity.getString(R.string.ok), "", this, "");
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    /**
     * Handles the OCR reply (request 99999). A front-side result resets registrationPayload, then
     * copies the country code, NRC id and name into the payload and form, passes the rest to
     * fillFromOcr, and continues to the number-count check when simlimitcheck is Y. A reply
     * without result shows an alert; a back-side result only logs the analytics page.
     */
    private void handleOcrResult(JSONObject ocrResult) {
        try {
            if (ocrResult.has("result")) {
                JSONObject resultJson = ocrResult.getJSONObject("result");
                if (!"back".equalsIgnoreCase(resultJson.optString("side"))) {
                    this.registrationPayload = new JSONObject();

                    if (!TextUtils.isEmpty(resultJson.optString("country_code").trim())) {
                        JSONObject idTag = getSelectedIdTag();
                        String countryCode = resultJson.optString("country_code");
                        this.registrationPayload.put("countrycode", countryCode);

                        // ID types tagged mmuserpassport 1 reject a document whose country code is
                        // MMR: an alert is shown and the screen is left, and this return also
                        // skips the consent reset and visibility update at the end.
                        if ("1".equalsIgnoreCase(idTag.optString("mmuserpassport"))
                                && countryCode.equalsIgnoreCase("MMR")) {
                            AppStringsManager strings = AppStringsManager.getInstance();
                            this.activity.showAlertDialog("",
                                    strings.getStringOrResource(this.activity, "ycrwpprwmn", R.string.ynccrwmrwn), "");
                            this.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                            return;
                        }
                    }

                    if (!TextUtils.isEmpty(resultJson.optString("nrc_id").trim())) {
                        idNumberInput.setText( resultJson.optString("nrc_id"));
                        // The OCR id is kept both as the editable idNumberValue and as nrcIdValue,
                        // which submitRegistration sends unchanged.
                        this.idNumberValue=this.nrcIdValue= resultJson.optString("nrc_id");

                    }

                    if (!TextUtils.isEmpty(resultJson.optString("name").trim())) {
                        nameInput.setText(resultJson.optString("name"));
                        this.registrationPayload.put("nrcname", resultJson.optString("name"));
                        this.nrcName = resultJson.optString("name");
                    }

                    fillFromOcr(resultJson);
                    // Without the simlimitcheck flag the id is written to the field and the method
                    // returns here, skipping the analytics log, consent reset and visibility
                    // update; with the flag, request 4 writes the field only when the count check
                    // passes.
                    if (!"Y".equalsIgnoreCase(SecurePrefs.getInstance(activity).getString("simlimitcheck"))) {
                        idNumberInput.setText(this.idNumberValue);
                        return;
                    }
                    checkMsisdnLimit();

                }

                AnalyticsLogger analyticsLogger = AnalyticsLogger.getInstance();
                analyticsLogger.logPage(this.activity, "OCR API: ", "");

            } else {
                activity.showAlertDialog(getString(R.string.be),
                        AppStringsManager.getInstance().getStringOrResource(activity, "peydd", R.string.nkdd), "");
            }

        } catch (Exception exception) {

            AppLogger.logException(exception);
        }
        // Unchecks consent after any OCR outcome that reaches here, so changed fields must be
        // agreed to again.
        consentCheckBox.setChecked(false);
        updatePhotoSectionVisibility();
    }

    /**
     * A status 0 reply to a resend restarts the 60 s countdown with the keyboard on the OTP field;
     * otherwise the server message is shown in a titled dialog.
     */
    private void handleResendOtpResponse(JSONObject response) {
        try {
            if (response.has("status_code") && "0".equalsIgnoreCase(response.optString("status_code"))) {
                AppUtils.showKeyboard(activity, otpField);
                startResendCountdown();
            } else {
                this.activity.showTitledMessage(getString(R.string.be), response.optString("status_desc"));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * On success shows the OTP box, binds otpField and the verify and resend clicks from it,
     * clears old digits, puts the number into the instruction text and starts the 60 s resend
     * countdown. otpField is assigned only here, so verify and resend rely on this having run. Any
     * other status shows the server message.
     */
    private void handleOtpSentResponse(JSONObject response) {
        try {
            if (response.optString("status_code").equalsIgnoreCase("0")) {
                otpContainer.setVisibility(View.VISIBLE);
                otpField = (OtpView) otpContainer.findViewById(R.id.code_otpview_register);
                resendOtpText = otpContainer.findViewById(R.id.resendOTP);
                otpContainer.findViewById(R.id.btnVerify).setOnClickListener(this);
                otpContainer.findViewById(R.id.resendOTP).setOnClickListener(this);
                otpField.setText("");

                otpActionLabel.setVisibility(View.GONE);
                AppUtils.showKeyboard(activity, otpField);
                TextView txtView = otpContainer.findViewById(R.id.txtactdtls);
                txtView.setText(
                        AppStringsManager.getInstance().getFormattedString(activity, "petost", R.string.petost,
                                msisdnInput.getText().toString()));

                startResendCountdown();
                otpField.requestFocus();


            } else {
                activity.showAlertDialog("", response.optString("status_desc"), "");
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * A status 0 reply to OTP verification hides the OTP box and fetches the number's registration
     * state, which may open another screen; otherwise the typed digits are cleared and the server
     * message shown.
     */
    private void handleOtpValidatedResponse(JSONObject response) {
        try {
            if (response.has("status_code") && "0".equalsIgnoreCase(response.optString("status_code"))) {

                otpContainer.setVisibility(View.GONE);

                fetchUserStatus("SIM registration", AppUtils.validateAndNormalizeMsisdn(activity, msisdnInput.getText().toString().trim(), false));
            } else {
                otpField.setText("");
                activity.showTitledMessage(getString(R.string.be), response.optString("status_desc"));
            }

        } catch (Exception exception) {
            AppLogger.logException(exception);
        }

    }

    /**
     * Asks for READ_CONTACTS, then opens the contact picker only if every requested permission was
     * granted; a refusal shows a snackbar.
     */
    private void requestContactsPermission() {
        String[] permissions = new String[]{"android.permission.READ_CONTACTS"};
        this.activity.permissionLauncher.launch(permissions, permissionResult -> {
            Map map = (Map) permissionResult;
            if (this.activity.allPermissionsGranted(map)) {
                Intent intent = app.core.ImageLoader.getInstance().createContactPickIntent(this.activity);

                if (intent != null) {
                    this.activity.activityLauncher.launch(intent, activityResult -> {
                        // Request 1007 tells handleCameraResult to copy the picked contact's
                        // number into msisdnInput.
                        this.handleCameraResult((ActivityResult) activityResult, 1007);
                    });
                }
            } else {
                this.activity.showSnackbarResource(R.string.spr);
            }
        });


    }

    /**
     * Puts an empty string for each NRC card field that is still missing from registrationPayload,
     * leaving values from OCR untouched.
     */
    private void fillMissingSurnameFields() throws JSONException {
        if (!this.registrationPayload.has("surname")) {
            this.registrationPayload.put("surname", "");
        }
        if (!this.registrationPayload.has("fathername")) {
            this.registrationPayload.put("fathername", "");
        }
        if (!this.registrationPayload.has("issuedate")) {
            this.registrationPayload.put("issuedate", "");
        }
        if (!this.registrationPayload.has("dob")) {
            this.registrationPayload.put("dob", "");
        }
        if (!this.registrationPayload.has("religion")) {
            this.registrationPayload.put("religion", "");
        }
        if (!this.registrationPayload.has("height")) {
            this.registrationPayload.put("height", "");
        }
        if (!this.registrationPayload.has("bloodgroup")) {
            this.registrationPayload.put("bloodgroup", "");
        }

    }

    /**
     * Hides the keyboard, then sends the OTP and the normalised number, both encrypted, to
     * registerValidateOTP as request 7.
     */
    private void verifyOtp(String otp) {
        JSONObject payload;
        try {
            AppUtils.hideKeyboard(activity, otpField);
            Rc4Codec cipher = new Rc4Codec("YOUR_ENCRYPTION_KEY");
            String encryptedOtp = cipher.encrypt(otp);
            JSONObject jsonObject = new JSONObject(activity.getDefaultParams());
            jsonObject.put("otp", encryptedOtp);
            jsonObject.put("msisdn", cipher.encrypt(AppUtils.validateAndNormalizeMsisdn(activity, msisdnInput.getText().toString().trim(), false)));

            payload = jsonObject;
            ApiRequest apiRequest = new ApiRequest(this.activity, this);
            apiRequest.setUseSignature(true);
            apiRequest.sendRequest(7, "registerValidateOTP", payload.toString());
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }

    }

    /**
     * Clears everything about chosen photos: target, upload states and replies, tags, images,
     * remove buttons and consent. Tags become empty strings, not null, which the visibility checks
     * treat as no photo.
     */
    private void resetSelection() {
        try {
            this.pendingPhotoTarget = 0;
            this.frontUploadState = 0;
            this.frontUploadResult = null;
            this.backUploadResult = null;
            this.backUploadState = 0;
            this.frontPhoto.setTag("");
            this.backPhoto.setTag("");
            this.frontPhoto.setImageBitmap(null);
            this.backPhoto.setImageBitmap(null);
            this.consentCheckBox.setChecked(false);
            this.backRemoveButton.setVisibility(View.GONE);
            this.frontRemoveButton.setVisibility(View.GONE);
            // The edit pencils show only when the checked ID type's tag has editdetails 1.
            if (this.getEditMode() == 1) {
                this.frontEditButton.setVisibility(View.VISIBLE);
                this.backEditButton.setVisibility(View.VISIBLE);

            } else {
                this.frontEditButton.setVisibility(View.GONE);
                this.backEditButton.setVisibility(View.GONE);

            }


        } catch (Exception exception) {
            AppLogger.logException(exception);
        }

    }

    /**
     * Replaces all existing input filters on the field with one length filter.
     */
    private void setMaxLength(EditText editText, int maxLength) {

        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Only the Done action on the addr field tries to confirm the address; any editor action hides
     * the keyboard and is reported as handled, so the default action does not run.
     */
    private void bindEditorAction(EditText editText) {
        try {
            editText.setOnEditorActionListener((textView, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE && editText.getId() == R.id.addr) {
                    tryConfirmCard();
                }
                AppUtils.hideKeyboard(activity, secondaryPhoneInput);
                return true;
            });
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    /**
     * Opens the photo source sheet, tagged with target as text (2001 front, 2002 back), titled by
     * certtype, with this fragment receiving its clicks.
     */
    private void showPhotoOptions(int target) {
        PhotoOptionBottomSheetSIM sheet = PhotoOptionBottomSheetSIM.newInstance();
        sheet.setClickListener(this);
        int certType = getCertType();
        sheet.setTag2(target + "");
        if (certType == 1) {
            AppStringsManager strings = AppStringsManager.getInstance();
            sheet.setTitle(strings.getStringOrResource(this.activity, "psypoupfg", R.string.psypoupfg));
        } else {
            AppStringsManager strings = AppStringsManager.getInstance();
            sheet.setTitle(strings.getStringOrResource(this.activity, "psynounfg", R.string.psynounfg));
        }
        sheet.show(this.activity.getSupportFragmentManager(), "bottomOptionsDialog");
    }

    /**
     * Switches the form for the chosen ID type: certtype 1 hides the back photo, shows the
     * single-photo layer and allows 21 characters in the id field; certtype 2 shows both photos,
     * switches labels and consent text, and allows 60. Any other value only shows the section.
     */
    private void applyIdTypeLayout(int certType) {
        try {
            this.idSectionView.setVisibility(View.VISIBLE);
            if (certType == 1) {
                this.idSectionView.findViewById(R.id.backPhotoSection).setVisibility(View.GONE);
                this.frontPhotoSection.findViewById(R.id.layerOne).setVisibility(View.VISIBLE);
                this.frontPhotoSection.findViewById(R.id.twoPhoto).setVisibility(View.GONE);
                this.frontPhotoLabel.setText(AppStringsManager.getInstance().getStringOrResource(this.activity, "pfp", R.string.upload_nrc));
                this.nrcLabel.setText(getString(R.string.nrc_name));
                this.idNumberInput.setHint(getString(R.string.nrc_name));
                this.setMaxLength(this.idNumberInput, 21);
                this.consentCheckBox.setText(AppStringsManager.getInstance().getStringOrResource(this.activity, "napnsbsaip", R.string.tsb));
            } else if (certType == 2) {
                this.idSectionView.findViewById(R.id.layerTwo).setVisibility(View.VISIBLE);
                this.idSectionView.findViewById(R.id.backPhotoSection).setVisibility(View.VISIBLE);
                this.frontPhotoSection.findViewById(R.id.layerOne).setVisibility(View.GONE);
                this.frontPhotoSection.findViewById(R.id.twoPhoto).setVisibility(View.VISIBLE);
                this.frontPhotoLabel.setText(AppStringsManager.getInstance().getStringOrResource(this.activity, "nfp", R.string.upload_passport_adder));
                this.backPhotoLabel.setText(getString(R.string.upload_passport));
                this.nrcLabel.setText(AppStringsManager.getInstance().getStringOrResource(this.activity, "nrcnumber", R.string.nrc_front));
                this.idNumberInput.setHint(AppStringsManager.getInstance().getStringOrResource(this.activity, "nrcnumber", R.string.nrc_front));
                this.setMaxLength(this.idNumberInput, 60);
                this.consentCheckBox.setText(AppStringsManager.getInstance().getStringOrResource(this.activity, "nannsbsaip", R.string.nsb));
            }
            // resetSelection runs on every type change, so photos and upload replies from the
            // previous type are dropped before the empty placeholders are drawn.
            this.resetSelection();
            this.frontPhoto.setBackgroundResource(R.drawable.inner_dash_background);
            this.frontPhoto.setImageResource(R.drawable.ic_add);
            this.backPhoto.setBackgroundResource(R.drawable.back_dash_square);
            this.backPhoto.setImageResource(R.drawable.ic_add);
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }

    }

    /**
     * Shows a single-choice list and writes the pick into customTextView. Picking a city resets
     * the area text and unchecks consent because the area list depends on the city; picking an
     * area or type tries to confirm the whole address. An empty list shows an alert instead of a
     * dialog.
     */
    private void showChoiceDialog(CustomTextView customTextView, ArrayList arrayList) {
        try {
            if (!arrayList.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setTitle("Choose One Option");
                builder.setItems((CharSequence[]) arrayList.toArray(new String[arrayList.size()]), (dialog, selected) -> {
                    customTextView.setText((CharSequence) arrayList.get(selected));
                    customTextView.setError(null);
                    if (customTextView.getId() == R.id.citySpinner) {
                        selectedCity = (String) arrayList.get(selected);
                        areaView.setText(getString(R.string.select_area));
                        addressConfirmed = false;
                        consentCheckBox.setChecked(false);
                    } else if (customTextView.getId() == R.id.areaSpinner) {
                        tryConfirmCard();
                    } else if (customTextView.getId() == R.id.spinnerdty) {
                        tryConfirmCard();
                    }
                });
                builder.create().show();
            } else {
                this.activity.showAlertDialog(getString(R.string.be), AppStringsManager.getInstance().getStringOrResource(this.activity, "nda", R.string.nda), "");
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Only in edit mode 1. certtype 1 hides the name edit pencil and address section and opens the
     * id field for typing; certtype 2 hides the pencil, shows the address section so the id is
     * rebuilt from address fields, and scrolls towards the declaration box. Both uncheck consent.
     */
    private void focusEditableField() {
        if (this.getEditMode() == 1) {
            if (this.getCertType() == 1) {
                this.nameEditContainer.setVisibility(View.GONE);
                this.addressSection.setVisibility(View.GONE);
                this.idNumberInput.setEnabled(true);
                this.consentCheckBox.setChecked(false);
                this.idNumberInput.requestFocus();
                AppUtils.showKeyboard(this.activity, this.idNumberInput);
            } else if (this.getCertType() == 2) {
                this.nameInput.clearFocus();
                this.nameEditContainer.setVisibility(View.GONE);
                this.addressSection.setVisibility(View.VISIBLE);
                this.consentCheckBox.setChecked(false);
                int[] location = new int[2];
                // The declaration box's screen position is used as the scroll target so the
                // address fields above it come into view.
                this.declarationCheckBox.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                this.formScroll.smoothScrollTo(x, y);
            }
        }
    }

    /**
     * Only swaps the button background by isFormComplete; the button stays clickable and
     * validateForm decides on tap.
     */
    private void updateSubmitButton() {
        try {
            if (this.isFormComplete(false)) {
                this.submitButton.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.shape_submit_btn));
            } else {
                this.submitButton.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.shape_register_btn));
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }

    }

    /**
     * Builds and posts the registration (request 6). submitInProgress is released 500 ms after a
     * missing-photo message, or when request 6 returns a non-zero status or an error; a success
     * keeps it set while the success dialog closes the screen.
     */
    private void submitRegistration() {
        Rc4Codec cipher;
        try {
            if (submitInProgress) {
                return;
            }
            submitInProgress = true;
            cipher = new Rc4Codec("YOUR_ENCRYPTION_KEY");
            // These fields are written over whatever OCR put in the payload; latitude, longitude
            // and address always go out empty.
            registrationPayload.put("msisdn", cipher.encrypt(
                    AppUtils.validateAndNormalizeMsisdn(activity, msisdnInput.getText().toString(), false)));
            registrationPayload.put("lang", activity.getLanguage());
            registrationPayload.put("channel", "ODP");
            registrationPayload.put("latitude", "");
            registrationPayload.put("longitude", "");
            registrationPayload.put("address", "");
            registrationPayload.put("version", activity.getAppVersion());
            registrationPayload.put("name", nameInput.getText().toString());
            registrationPayload.put("nrcname", nrcName);
            registrationPayload.put("idtype", getSelectedCertType());
            registrationPayload.put("idvalue", idNumberInput.getText().toString());
            registrationPayload.put("nrcidvalue", nrcIdValue);

            if (frontUploadResult != null) {
                registrationPayload.put("image1", frontUploadResult.optString("fileName"));
                // certtype 2 also needs the back upload reply before the request can be sent.
                if (getCertType() == 2) {
                    if (backUploadResult == null) {
                        activity.showSnackbar(AppStringsManager.getInstance().getFormattedString(activity, "pleaseupload", R.string.pleaseupload,  backPhotoLabel.getText().toString()));
                        mainHandler.postDelayed(()->{
                            submitInProgress=false;
                        }, 500);
                        return;
                    }

                    registrationPayload.put("image2", backUploadResult.optString("fileName"));

                }
                registrationPayload.put("regtype", "1");
                registrationPayload.put("profession", "");
                registrationPayload.put("checked", declarationCheckBox.isChecked());


                // Empty defaults are added last and only for missing keys, so they never replace
                // values set above or by OCR.
                fillDefaultFields();
                ApiRequest apiRequest = new ApiRequest(activity, this);
                apiRequest.setUseSignature(true);
                //Register SIM API
                apiRequest.sendRequest(6, "registerorverifysim", registrationPayload.toString());



            } else {
                activity.showSnackbar(AppStringsManager.getInstance().getFormattedString(activity, "pleaseupload", R.string.pleaseupload,  frontPhotoLabel.getText().toString()));
                mainHandler.postDelayed(()->{
                    submitInProgress=false;
                }, 500);

            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Blocks submit taps for one second; the timer has a single tick that does nothing and
     * re-enables tapping in onFinish.
     */
    private void startDebounce() {
        canTapSubmit = false;
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                canTapSubmit = true;
            }
        }.start();

    }

    /**
     * Counts down 60 s in 1 s ticks. Each tick shows the wait text with whole seconds left, so
     * 42700 ms shows 42s, and removes the click listener so resend cannot be tapped; onFinish
     * restores the listener and the resend text. Any running timer is cancelled first so only one
     * updates the label.
     */
    private void startResendCountdown() {
        final String waitText;
        waitText = AppStringsManager.getInstance().getStringOrResource(this.activity, "roi", R.string.otpmsg);
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        resendTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onFinish() {
                try {
                    RegistrationSIM.this.resendOtpText.setOnClickListener(RegistrationSIM.this);
                    RegistrationSIM.this.resendOtpText.setText(AppStringsManager.getInstance().getStringOrResource(RegistrationSIM.this.activity, "resendotp", R.string.pregenotp));
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

            }

            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    RegistrationSIM.this.resendOtpText.setVisibility(View.VISIBLE);
                    RegistrationSIM.this.resendOtpText.setText(String.format(Locale.US, "%s %ds", waitText, millisUntilFinished / 1000L));
                    RegistrationSIM.this.resendOtpText.setOnClickListener(null);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }


            }
        };
        resendTimer.start();

    }

    /**
     * Uploads one photo to registerimageupload with the session token and encrypted number as
     * headers, and shows a loading dialog if none is up. An empty path shows the invalid-image
     * alert and starts nothing; this is what happens when validateForm passes the empty tag left
     * by resetSelection.
     */
    private void uploadImage(String imagePath, String uploadKey, int fileType) {
        if (TextUtils.isEmpty(imagePath)) {
            this.activity.showAlertDialog(getString(R.string.be), getString(R.string.inv_img_fp), "");
        } else {
            String sessionToken = SecurePrefs.getInstance(this.activity).getString("oauth");
            String cleanPath = imagePath.replace("file://", "");
            ImageResizer resizer = new ImageResizer(this.activity);
            imagePath = resizer.resizeImage(cleanPath, 100);
            Rc4Codec cipher = new Rc4Codec("YOUR_ENCRYPTION_KEY");
            HeaderMap headers = new HeaderMap();
            headers.putString("X-IMI-OAUTH", sessionToken);
            headers.putString("channel", "odp");
            headers.putString("msisdn", cipher.encrypt(this.msisdnInput.getText().toString()));
            FileUploader uploader = new FileUploader(this.activity, this);
            uploader.setUseAltHost(true);
            uploader.setHeaders(headers);
            uploader.startUpload(fileType, "registerimageupload", imagePath, sessionToken);
            // Stored under front or back, replacing any earlier uploader for that side.
            this.uploadTasks.put(uploadKey, uploader);
            if (!this.activity.isDialogShowing()) {
                this.activity.showLoadingDialog(this.activity);
            }
        }

    }

    /**
     * Copies each non-blank OCR field into registrationPayload, and given_name and passport_number
     * into the form. Fields are written in order, so date_of_birth, when present, replaces any dob
     * set from birth above it.
     */
    private void fillFromOcr(JSONObject ocrJson) throws JSONException {
        if (!TextUtils.isEmpty(ocrJson.optString("father_name").trim())) {
            this.registrationPayload.put("fathername", ocrJson.optString("father_name"));
        }
        if (!TextUtils.isEmpty(ocrJson.optString("birth").trim())) {
            this.registrationPayload.put("dob", ocrJson.optString("birth"));
        }
        if (!TextUtils.isEmpty(ocrJson.optString("bloodlines_religion").trim())) {
            this.registrationPayload.put("dob", ocrJson.optString("birth"));
            this.registrationPayload.put("religion", ocrJson.optString("bloodlines_religion"));
        }

        if (!TextUtils.isEmpty(ocrJson.optString("height").trim())) {
            this.registrationPayload.put("height", ocrJson.optString("height"));
        }
        if (!TextUtils.isEmpty(ocrJson.optString("blood_group").trim())) {
            this.registrationPayload.put("bloodgroup", ocrJson.optString("blood_group"));
        }
        if (!TextUtils.isEmpty(ocrJson.optString("surname").trim())) {
            this.registrationPayload.put("surname", ocrJson.optString("surname"));
        }
        if (!TextUtils.isEmpty(ocrJson.optString("given_name").trim())) {
            this.nameInput.setText( ocrJson.optString("given_name"));
            this.registrationPayload.put("given_name", ocrJson.optString("given_name"));
        }
        if (!TextUtils.isEmpty(ocrJson.optString("passport_number").trim())) {
            this.idNumberInput.setText(ocrJson.optString("passport_number"));
            this.idNumberValue = ocrJson.optString("passport_number");
        }
        if (!TextUtils.isEmpty(ocrJson.optString("date_of_birth").trim())) {
            this.registrationPayload.put("dob", ocrJson.optString("date_of_birth"));
        }
        if (!TextUtils.isEmpty(ocrJson.optString("sex").trim())) {
            this.registrationPayload.put("gender", ocrJson.optString("sex"));
        }
        if (!TextUtils.isEmpty(ocrJson.optString("date_of_expiry").trim())) {
            this.registrationPayload.put("dateofexpiry", ocrJson.optString("date_of_expiry"));
        }
    }

    /**
     * Adds one radio per ID type; each button's id is its certtype and its tag the whole type
     * object, which later reads of certtype, maxlimit, editdetails and mmuserpassport depend on.
     * The group shows at once for self registration and stays hidden otherwise until the status
     * check or dialog 302 shows it.
     */
    private void populateIdTypeRadios(JSONArray idTypes) {
        try {
            int textColor = ContextCompat.getColor(this.activity, R.color.normal_gray);
            View radioGroup = this.idTypeGroup;
            int visibility = this.isSelfRegistration ? View.VISIBLE : View.GONE;
            radioGroup.setVisibility(visibility);

            for (int i = 0; i < idTypes.length(); ++i) {
                RadioButton radioButton = new RadioButton(this.activity);
                radioButton.setId(idTypes.optJSONObject(i).optInt("certtype"));
                radioButton.setText(idTypes.optJSONObject(i).optString("name"));
                radioButton.setAllCaps(true);
                radioButton.setTextColor(textColor);
                radioButton.setTypeface(TypefaceCache.getInstance(this.activity).getMediumFontForLanguage(), 1);
                radioButton.setOnClickListener(this);
                radioButton.setTag(idTypes.optJSONObject(i));
                this.idTypeGroup.addView(radioButton);
            }

        } catch (Exception exception) {
            AppLogger.logException(exception);
        }

    }

    /**
     * Checks the form in a fixed order and stops at the first failure: number, name, address (when
     * visible), id number, consent, declaration, front upload, back upload (when visible).
     * Messages show only when showError is true. Besides checking, it starts a missing upload in
     * state 0 or 3 and returns false; the end of that upload calls validateForm(false) again and
     * submits when everything passes.
     */
    private boolean validateForm(boolean showError) {

        if (TextUtils.isEmpty(
                AppUtils.validateAndNormalizeMsisdn(activity, msisdnInput.getText().toString(), showError))) {
            return false;
        } else if (this.nameInput.getText().toString().isEmpty()) {
            if (showError) {
                this.activity.showAlertDialog(getString(R.string.be), AppStringsManager.getInstance().getStringOrResource(this.activity, "pen", R.string.ptoen), "");
            }
            return false;
        } else if (this.addressSection.getVisibility() == View.VISIBLE && !validateCardFields(showError)) {
            return false;
        } else if (this.idNumberInput.getText().toString().isEmpty()) {
            if (showError) {
                if (getCertType() == 1) {
                    this.activity.showAlertDialog(getString(R.string.be), getString(R.string.ptoen2), "");
                } else if (getCertType() == 2) {
                    this.activity.showAlertDialog(getString(R.string.be), getString(R.string.enterreg), "");
                }
            }
            return false;
        } else if (!this.consentCheckBox.isChecked()) {
            if (showError) {
                this.activity.showAlertDialog(getString(R.string.be), AppStringsManager.getInstance().getStringOrResource(this.activity, "pctdac", R.string.rant), "");
            }
            return false;
        } else if (!this.declarationCheckBox.isChecked()) {
            if (showError) {
                this.activity.showAlertDialog(getString(R.string.be), getString(R.string.reg_error_1), "");
            }

            return false;

        } else if (this.frontUploadResult == null) {
            if (showError) {
                if (this.frontPhoto.getTag() == null) {
                    this.activity.showAlertDialog(getString(R.string.be), AppStringsManager.getInstance().getFormattedString(this.activity, "pleaseupload", R.string.pleaseupload, this.frontPhotoLabel.getText().toString()), "");
                } else if (this.frontUploadState == 1) {
                    this.activity.showSnackbar(AppStringsManager.getInstance().getStringOrResource(this.activity, "fuiip", R.string.fuiip));
                }
            }

            // A missing reply in state 0 or 3 starts the upload here; in state 1 it is already
            // running, and its end will recheck the form.
            if (this.frontUploadState == 3 || this.frontUploadState == 0) {
                this.uploadImage((String) this.frontPhoto.getTag(), "front", 1);
            }

            return false;
        } else if (this.backPhotoSection.getVisibility() == View.VISIBLE && this.backUploadResult == null) {
            if (showError) {
                if (this.backPhoto.getTag() == null) {
                    this.activity.showAlertDialog(getString(R.string.be), AppStringsManager.getInstance().getFormattedString(this.activity, "pleaseupload", R.string.pleaseupload,   this.backPhotoLabel.getText().toString()), "");
                } else if (this.backUploadState == 1) {
                    this.activity.showSnackbar(AppStringsManager.getInstance().getStringOrResource(this.activity, "fuiip", R.string.fuiip));
                }
            }

            if (this.backUploadState == 3 || this.backUploadState == 0) {
                this.uploadImage((String) this.backPhoto.getTag(), "back", 2);
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Watches the number and address-number fields. A change of the number hides the OTP box for a
     * typed-in number so a new OTP is needed. A change of the address number rewrites its digits
     * with toMyanmarDigits and confirms the address once it has 6 or more characters. Every change
     * unchecks consent and refreshes the submit style.
     */
    private void addTextWatcher(final EditText editText) {
        try {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        if (editText.getId() == R.id.edtTxtMSISDN) {
                            if (!isSelfRegistration) {
                                otpContainer.setVisibility(View.GONE);
                                otpField.setText("");
                                otpActionLabel.setVisibility(View.VISIBLE);

                            }


                        } else if (editText.getId() == R.id.addr && editText.getText().toString().length() > 0) {
                            // The watcher is removed around setText so the rewrite does not call
                            // afterTextChanged again, and a fresh watcher is added afterwards.
                            editText.removeTextChangedListener(this);
                            editText.setText(activity.toMyanmarDigits(editText.getText().toString()));
                            editText.setSelection(editText.getText().length());
                            addTextWatcher(editText);

                            if (editText.getText().toString().length() >= 6) {
                                confirmCardAddress();
                            }


                        }
                        consentCheckBox.setChecked(false);
                        updateSubmitButton();
                    } catch (Exception exception) {
                        AppLogger.logException(exception);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            });
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    /**
     * Like validateForm without messages or uploads: it checks that photo paths are chosen, not
     * that uploads finished, and is used only to style the submit button.
     */
    private boolean isFormComplete(boolean showError) {


        return !TextUtils.isEmpty(AppUtils.validateAndNormalizeMsisdn(activity, msisdnInput.getText().toString(), showError)) && !this.nameInput.getText().toString().isEmpty() && !this.idNumberInput.getText().toString().isEmpty() && this.frontPhoto.getTag() != null && !TextUtils.isEmpty((String) this.frontPhoto.getTag()) && (this.backPhotoSection.getVisibility() != View.VISIBLE || this.backPhoto.getTag() != null && !TextUtils.isEmpty((String) this.backPhoto.getTag())) && this.consentCheckBox.isChecked() && this.declarationCheckBox.isChecked();
    }

    /**
     * Unchecks consent, then confirms the address only when every address field is valid, without
     * showing an alert.
     */
    private void tryConfirmCard() {
        this.consentCheckBox.setChecked(false);
        if (this.validateCardFields(false)) {
            this.confirmCardAddress();
        }

    }

    /**
     * Builds the id value from the address fields and, without the simlimitcheck flag, accepts it
     * at once: hides the address section, fills the id field, shows the edit pencils and moves
     * focus to consent. With the flag, the count check (request 4) does the same only when it
     * passes. Empty fields show an alert, clear addressConfirmed and return false; a true return
     * does not mean the check has passed.
     */
    private boolean confirmCardAddress() {
        this.nameInput.clearFocus();
        if (!this.cityView.getText().toString().isEmpty() && !this.areaView.getText().toString().isEmpty() && !this.typeView.getText().toString().isEmpty() && !this.secondaryPhoneInput.getText().toString().isEmpty()) {
            // Example: city 12, area ABC, type N and number 123456 give 12/ABC(N)123456.
            this.idNumberValue = this.cityView.getText().toString() + "/" + this.areaView.getText().toString() + "(" + this.typeView.getText().toString() + ")" + this.secondaryPhoneInput.getText().toString();
            if (!"Y".equalsIgnoreCase(SecurePrefs.getInstance(activity).getString("simlimitcheck"))) {
                this.addressSection.setVisibility(View.GONE);
                idNumberInput.setText(this.idNumberValue);
                this.nameEditContainer.setVisibility(View.VISIBLE);
                this.idEditContainer.setVisibility(View.VISIBLE);
                this.addressConfirmed = true;
                consentCheckBox.setFocusable(true);
                consentCheckBox.requestFocus();
                AppUtils.hideKeyboard(this.activity, this.secondaryPhoneInput);
                return true;
            } else {
                checkMsisdnLimit();
            }
            return true;
        } else {
            this.activity.showAlertDialog(getString(R.string.be), AppStringsManager.getInstance().getStringOrResource(this.activity, "etvnn", R.string.usr_emr), "");
            this.addressConfirmed = false;
            consentCheckBox.setChecked(false);
            return false;
        }
    }

    /**
     * Sends the encrypted number to checkuserstatussim as request 3, whose reply goes to
     * handleStatusResponse.
     */
    private void checkUserStatus(String msisdn) {
        JSONObject payload;
        try {
            Rc4Codec cipher = new Rc4Codec("YOUR_ENCRYPTION_KEY");
            JSONObject jsonObject = new JSONObject(this.activity.getDefaultParams());
            jsonObject.put("msisdn", cipher.encrypt(msisdn));
            jsonObject.put("regtype", "1");
            payload = jsonObject;
            ApiRequest apiRequest = new ApiRequest(this.activity, this);
            apiRequest.setUseSignature(true);

            apiRequest.sendRequest(3, "checkuserstatussim", payload.toString());
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }

    }

    /**
     * Sends idNumberValue to checkmsisdncount as request 4 only when simlimitcheck is Y; otherwise
     * nothing is sent.
     */
    private void checkMsisdnLimit() {
        JSONObject payload;
        try {
            if ("Y".equalsIgnoreCase(SecurePrefs.getInstance(activity).getString("simlimitcheck"))) {
                JSONObject jsonObject = new JSONObject(this.activity.getDefaultParams());
                jsonObject.put("idvalue", this.idNumberValue);
                payload = jsonObject;
                ApiRequest apiRequest = new ApiRequest(this.activity, this);
                apiRequest.setUseSignature(true);

                apiRequest.sendRequest(4, "checkmsisdncount", payload.toString());

            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }

    }

    /**
     * First call from onViewCreated; request 1 returns the ID types for handleIdTypesResponse.
     */
    private void loadIdTypes() {
        try {
            ApiRequest apiRequest = new ApiRequest(activity, this);
            apiRequest.setUseSignature(true);
            //ID Type API
            apiRequest.sendRequest(1, "getidtypesregister", activity.getDefaultParams());

        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    /**
     * Returns 1 when the checked type's tag has editdetails 1, 0 for any other or a null tag, and
     * -1 when nothing is checked.
     */
    private int getEditMode() {
        int checkedId = idTypeGroup.getCheckedRadioButtonId();
        if (checkedId == -1) {
            return -1;
        }
        RadioButton selRadioButton = idTypeGroup.findViewById(checkedId);
        JSONObject jsonObject = (JSONObject) selRadioButton.getTag();
        if (jsonObject != null && "1".equalsIgnoreCase(jsonObject.optString("editdetails"))) {
            return 1;
        }
        return 0;
    }

    /**
     * Request 2 returns the city, area and type lookups for handleMasterDataResponse.
     */
    private void loadNrcMasters() {
        try {
            ApiRequest apiRequest = new ApiRequest(activity, this);
            apiRequest.setUseSignature(true);
            apiRequest.sendRequest(2, "getnrcmastersim", activity.getDefaultParams());
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    /**
     * Same certtype reading as getSelectedCertType without recolouring, and returns -1 when
     * nothing is checked, so it can run before any type is chosen.
     */
    private int getCertType() {
        RadioButton selectedButton;
        int checkedId = idTypeGroup.getCheckedRadioButtonId();
        if (checkedId == -1) {
            return -1;
        }
        selectedButton = idTypeGroup.findViewById(checkedId);
        JSONObject tag = (JSONObject) selectedButton.getTag();
        if (tag != null) {
            if ("1".equalsIgnoreCase(tag.optString("certtype"))) {
                return 1;
            }
            if ("2".equalsIgnoreCase(tag.optString("certtype"))) {
                return 2;
            }
        }
        return -1;
    }

    /**
     * Routes every reply sent with this fragment as listener by its request id after the parent
     * class has seen it; unknown ids are ignored and a reply that is not JSON is logged.
     */
    @Override
    public void onApiResponse(int requestType, Object response, boolean fromCache, Object extra) {
        super.onApiResponse(requestType, response, fromCache, extra);

        try {
            JSONObject responseObj = new JSONObject(response.toString());
            if (requestType == 99999) {
                handleOcrResult(responseObj);
                return;
            }
            switch (requestType) {
                case 1:
                    handleIdTypesResponse(responseObj);
                    return;
                case 2:
                    handleMasterDataResponse(responseObj);
                    return;
                case 3:
                    handleStatusResponse(responseObj);
                    return;
                case 4:
                    // Count check passed: the same acceptance steps as confirmCardAddress,
                    // including addressConfirmed. Failure shows dialog 1002, whose onEvent clears
                    // the chosen photos.
                    JSONObject resObj = new JSONObject(response.toString());
                    if (resObj.optString("status_code").equalsIgnoreCase("0")) {
                        this.addressSection.setVisibility(View.GONE);
                        this.nameEditContainer.setVisibility(View.VISIBLE);
                        this.idEditContainer.setVisibility(View.VISIBLE);
                        idNumberInput.setText(this.idNumberValue);
                        consentCheckBox.setFocusable(true);
                        consentCheckBox.requestFocus();
                        AppUtils.hideKeyboard(this.activity, this.secondaryPhoneInput);
                        this.addressConfirmed = true;
                    } else {
                        this.activity.showMessageDialog(R.drawable.ic_warning, "", resObj.optString("status_desc"), 1002, getString(R.string.ok), "", this, null);
                        addressConfirmed = false;
                    }


                    return;
                case 5:
                    handleOtpSentResponse(responseObj);
                    return;
                case 6:
                    AppUtils.hideKeyboard(this.activity, this.secondaryPhoneInput);
                    JSONObject resJobj = new JSONObject(response.toString());
                    if (resJobj.optString("status_code").equalsIgnoreCase("0")) {
                        boolean selfReg;
                        // With a mobile number argument the success dialog variant depends on
                        // containsNumber for it, otherwise on isSelfRegistration; dialog 1001
                        // leaves the screen and may open the returned promo.
                        if (!TextUtils.isEmpty(this.mobileNumber)) {
                            selfReg = this.activity.containsNumber(this.mobileNumber);
                        } else {
                            selfReg = this.isSelfRegistration;
                        }

                        activity.showSuccessDialog(R.drawable.vector_success, "", resJobj.optString("status_desc"), 1001, getString(R.string.ok), "", this, null, resJobj.optString("bid"), selfReg,resJobj.optJSONObject("promo"));

                        // Both refresh flags are set only when registration returns status 0.
                        SecurePrefs.getInstance(activity).putString("nudgerefresh", "y");
                        SecurePrefs.getInstance(activity).putString("kycrefresh", "y");

                    } else {

                        if (!TextUtils.isEmpty(this.mobileNumber)) {
                            this.activity.containsNumber(this.mobileNumber);
                        }

                        activity.showMessageDialog(R.drawable.ic_warning, "", resJobj.optString("status_desc"), 1000, getString(R.string.ok), "", this, null);

                        // A non-zero status releases the submit guard together with showing dialog
                        // 1000.
                        submitInProgress=false;
                    }


                    return;
                case 7:
                    handleOtpValidatedResponse(responseObj);
                    return;
                case 8:
                    handleResendOtpResponse(responseObj);
                    return;
                default:
                    return;
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    /**
     * Result code 0 (RESULT_CANCELED) changes nothing; -1 (RESULT_OK) with request 1007 copies the
     * contact's number into msisdnInput. Any result other than cancel also unchecks consent and
     * refreshes the photo section.
     */
    void handleCameraResult(ActivityResult activityResult, int requestType) {
        try {
            if (activityResult.getResultCode() == 0) {
                return;
            }
            if (activityResult.getResultCode() == -1) {

                if (requestType == 1007) {
                    app.core.ImageLoader.getInstance().fillPhoneField(activityResult.getData(), this.msisdnInput, this.activity, false, true);
                }
            }
            consentCheckBox.setChecked(false);
            this.updatePhotoSectionVisibility();
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    /**
     * Positive actions of the dialogs opened here: 302 shows the ID types and locks the number,
     * 301 opens top-up, 1000 and 303 leave the screen, 1002 clears the photos. 1001 leaves the
     * screen, then 100 ms later broadcasts the KYC refresh action and passes a non-null response
     * to the deeplink handler as a banner click.
     */
    @Override
    public void onEvent(int requestType, Object response) {
        try {
            if (requestType == 302) {
                this.idTypeGroup.setVisibility(View.VISIBLE);
                this.msisdnInput.setEnabled(false);
            } else if (requestType == 301) {
                this.activity.launchTopUp("SIM register", "", new JSONArray());
            } else if (1000 == requestType) {
                this.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } else if (1001 == requestType) {
                this.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                this.mainHandler.postDelayed(() -> {
                    Intent intent = new Intent();
                    intent.setAction("com.pelnora.selfcare.refreshkyc");
                    LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent);
                    if(response!=null){
                        DeeplinkHandler.getInstance(activity).onBannerClick((JSONObject) response, 1);

                    }

                }, 100);
            } else if (1002 == requestType) {
                resetSelection();
                updatePhotoSectionVisibility();

            } else if (303 == requestType) {
                this.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    /**
     * Secondary actions: 302 does nothing, so refusing keeps the ID types hidden; 1001, 1 and 1000
     * leave the screen.
     */
    @Override
    public void onStatusEvent(int requestType, Object response) {
        if (requestType != 302) {
            try {
                if (1001 == requestType) {
                    this.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                } else if (1 == requestType || 1000 == requestType) {
                    this.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }
            } catch (Exception exception) {
                AppLogger.logException(exception);
            }
        }
    }

    /**
     * Upload callbacks: -1 goes to handleDialogPositive, 1 marks an upload as running, and 0 or 2
     * store the reply. callId 1 is the front photo, any id other than 1 and 3 the back;
     * uploadImage starts them with ids 1 and 2.
     */
    @Override
    public void onUploadEvent(Context context, int eventType, int detailCode, int certType, Object data, int callId, String currentAttachImageTag, JSONObject docInfo) {
        try {
            switch (eventType) {
                case -1:
                    this.handleDialogPositive(data, callId, currentAttachImageTag);
                    return;
                case 0:
                case 2:
                    if (callId == 1) {
                        this.frontUploadState = 2;

                        // When a back photo is also needed, the loading dialog stays up while the
                        // back upload is still in state 1.
                        if (this.backPhotoSection.getVisibility() == View.VISIBLE) {
                            if (this.backUploadState != 1) {
                                this.activity.dismissDialog();
                            }
                        } else {
                            this.activity.dismissDialog();

                        }


                        this.frontUploadResult = new JSONObject(data.toString());
                        // Stores the reply, then tries to submit without messages; this is how a
                        // submit tap that had to start uploads finishes once they complete.
                        if (this.validateForm(false)) {
                            submitRegistration();
                        }


                    } else if (callId != 3) {
                        this.backUploadState = 2;
                        if (this.frontUploadState != 1) {
                            this.activity.dismissDialog();
                        }

                        this.backUploadResult = new JSONObject(data.toString());
                        if (this.validateForm(false)) {
                            submitRegistration();
                        }
                    }

                    this.updateSubmitButton();
                    this.updatePhotoSectionVisibility();
                    AppUtils.scheduleCacheCleanup(this.activity, currentAttachImageTag);
                    return;
                case 1:
                    this.checkNetworkForMode(callId);
                    return;
                default:
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The host activity must implement Parent.ResultListener, otherwise this cast throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.toolbarHost = (Parent.ResultListener) context;
    }

    /**
     * Dispatches taps by view id. Name, id and pencil views open the fields for editing in edit
     * mode 1, photo views open the source sheet with pendingPhotoTarget set, and imgProof and
     * imgExisting open the pickers. Errors in any branch are logged.
     */
    @Override
    public void onClick(View view) {
        try {
            int resId = view.getId();
            if (resId == R.id.areaSpinner) {
                if (!selectedCity.equalsIgnoreCase("")) {
                    showChoiceDialog(areaView, (ArrayList) cityAreaNames.get(selectedCity));
                } else {
                    activity.showAlertDialog(getString(R.string.be), AppStringsManager.getInstance().getStringOrResource(activity, "etvnn", R.string.usr_emr), "");
                }
            } else if (resId == R.id.citySpinner) {
                showChoiceDialog(cityView, cityCodes);
            } else if (resId == R.id.edtTxtFullName || resId == R.id.editPassoprt || resId == R.id.idEditContainer || resId == R.id.editCode) {
                int editMode = getEditMode();
                if (editMode == 1) {
                    consentCheckBox.setChecked(false);
                    idEditContainer.setVisibility(View.GONE);
                    nameInput.setEnabled(true);
                    nameInput.requestFocus();
                    AppUtils.showKeyboard(activity, nameInput);
                }
            } else if (resId == R.id.edtTxtIdNo || resId == R.id.editFront || resId == R.id.nameEditContainer || resId == R.id.editId) {
                focusEditableField();
            } else if (resId == R.id.backRemove || resId == R.id.uploadPassport || resId == R.id.backPhotoLabel) {
                pendingPhotoTarget = 4;
                showPhotoOptions(2002);
            } else if (resId == R.id.contact_no) {
                requestContactsPermission();
            } else if (resId == R.id.removeImage || resId == R.id.uploadImage || resId == R.id.frontPhotoLabel) {
                pendingPhotoTarget = 3;
                showPhotoOptions(2001);
            } else if (resId == R.id.imgProof) {
                pickFrontPhoto();
            } else if (resId == R.id.imgExisting || resId == R.id.txtExisting) {
                pickBackPhoto();
            } else if (resId == R.id.code_otpview_register) {
                focusOtpField();
            } else if (resId == R.id.otpActionLabel) {
                handleOtpAction((String) view.getTag());
            } else if (resId == R.id.resendOTP) {
                otpField.setText("");
                sendOtpRequest(8);
            } else if (resId == R.id.termsLink) {
                showTermsDialog();
            } else if (resId == R.id.btnVerify) {
                if (validateOtpField()) {
                    verifyOtp(otpField.getText().toString());
                }
            } else if (resId == R.id.btnSubmit) {
                AppUtils.hideKeyboard(activity, secondaryPhoneInput);
                if (!canTapSubmit) {
                    return;
                }
                // The debounce starts before validation, so even a failing tap blocks the next tap
                // for one second.
                startDebounce();

                if (validateForm(true)) {
                    // With the address section showing and not yet accepted, the tap only confirms
                    // the address; a later tap submits.
                    if (addressSection.getVisibility() == View.VISIBLE && !addressConfirmed) {
                        confirmCardAddress();
                    } else {
                        submitRegistration();
                    }
                }
            } else if (resId == R.id.spinnerdty) {
                showChoiceDialog(typeView, idTypeNames);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Runs only for the verify label tagged otpverification. An invalid number returns after the
     * normaliser shows its message, and a sub-account may not verify the number the app is signed
     * in with; otherwise the first OTP is sent as request 5.
     */
    private void handleOtpAction(String tag) {
        try {
            if (tag != null && tag.equalsIgnoreCase("otpverification")) {
                String normalizedMsisdn = AppUtils.validateAndNormalizeMsisdn(activity, msisdnInput.getText().toString(), true);
                if (TextUtils.isEmpty(normalizedMsisdn)) {
                    return;
                }
                if (subAccountFlag == 1 && normalizedMsisdn.equalsIgnoreCase(AppUtils.validateAndNormalizeMsisdn(activity, activity.getMsisdn(), false))) {
                    activity.showMessageDialog(R.drawable.ic_info, "", AppStringsManager.getInstance().getStringOrResource(activity, "pesan", R.string.pesan), -1, getString(R.string.ok), "", this, null);
                    return;
                }

                sendOtpRequest(5);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Reads the launch arguments; without arguments mobileNumber stays empty, originalMobile stays
     * null and the flags keep their defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.isSelfRegistration = getArguments().getBoolean("isSelfRegistration");
            this.mobileNumber = getArguments().getString("mobileNumber");
            this.originalMobile = getArguments().getString("mobileNumber");
            this.subAccountFlag = getArguments().getInt("issubacc");
        }

    }

    /**
     * Inflates the form, binds views and click listeners, and sets up the number field for self or
     * typed-in registration before updatePhotoSectionVisibility sets the initial photo state.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        AppUtils.toggleLanguage(this.activity);
        View inflatedView = layoutInflater.inflate(R.layout.reg_sim_fragment, viewGroup, false);
        this.setHasOptionsMenu(true);
        this.formScroll = (ScrollView) inflatedView.findViewById(R.id.nestedScrollView);
        this.otpActionLabel = (TextView) inflatedView.findViewById(R.id.otpActionLabel);
        this.otpActionLabel.setOnClickListener(this);
        this.msisdnInput = (EditText) inflatedView.findViewById(R.id.edtTxtMSISDN);
        this.secondaryPhoneInput = (EditText) inflatedView.findViewById(R.id.addr);
        this.bindEditorAction(this.secondaryPhoneInput);
        // The watchers are attached before the setText calls below, so those calls run them too.
        this.addTextWatcher(this.msisdnInput);
        this.addTextWatcher(this.secondaryPhoneInput);
        if (!TextUtils.isEmpty(this.mobileNumber)) {
            String activeMsisdn = this.activity.toLocalNumber(this.mobileNumber);

            this.msisdnInput.setText(activeMsisdn);
        }

        this.otpView = (OtpView) inflatedView.findViewById(R.id.code_otpview_register);
        this.otpView.setOnClickListener(this);
        inflatedView.findViewById(R.id.termsLink).setOnClickListener(this);
        this.addressSection = inflatedView.findViewById(R.id.address_layout);
        this.nrcLabel = (TextView) inflatedView.findViewById(R.id.nrcLabel);
        this.frontEditButton = (ImageView) inflatedView.findViewById(R.id.editFront);
        this.frontEditButton.setOnClickListener(this);
        this.backEditButton = (ImageView) inflatedView.findViewById(R.id.editPassoprt);
        this.backEditButton.setOnClickListener(this);

        this.frontPhotoSection = inflatedView.findViewById(R.id.frontPhotoSection);
        this.contactsButton = inflatedView.findViewById(R.id.contact_no);
        this.idTypeGroup = (RadioGroup) inflatedView.findViewById(R.id.idTypeGroup);
        this.frontPhotoLabel = (TextView) inflatedView.findViewById(R.id.frontPhotoLabel);
        this.frontPhotoLabel.setOnClickListener(this);
        this.frontRemoveButton = (ImageView) inflatedView.findViewById(R.id.removeImage);
        this.backRemoveButton = (ImageView) inflatedView.findViewById(R.id.backRemove);
        this.frontRemoveButton.setOnClickListener(this);
        this.backRemoveButton.setOnClickListener(this);
        this.frontPhoto = (ImageView) inflatedView.findViewById(R.id.uploadImage);
        this.frontPhoto.setOnClickListener(this);
        this.backPhotoLabel = (TextView) inflatedView.findViewById(R.id.backPhotoLabel);
        this.backPhotoLabel.setOnClickListener(this);
        this.backPhoto = (ImageView) inflatedView.findViewById(R.id.uploadPassport);
        this.backPhoto.setOnClickListener(this);

        this.nameInput = (EditText) inflatedView.findViewById(R.id.edtTxtFullName);
        nameInput.setOnClickListener(this);
        this.idNumberInput = (EditText) inflatedView.findViewById(R.id.edtTxtIdNo);
        idNumberInput.setOnClickListener(this);
        this.cityView = (CustomTextView) inflatedView.findViewById(R.id.citySpinner);
        this.areaView = (CustomTextView) inflatedView.findViewById(R.id.areaSpinner);
        this.typeView = (CustomTextView) inflatedView.findViewById(R.id.spinnerdty);
        this.cityView.setOnClickListener(this);
        this.areaView.setOnClickListener(this);
        this.typeView.setOnClickListener(this);
        inflatedView.findViewById(R.id.editId).setOnClickListener(this);
        inflatedView.findViewById(R.id.editCode).setOnClickListener(this);

        this.nameEditContainer = inflatedView.findViewById(R.id.nameEditContainer);
        this.nameEditContainer.setOnClickListener(this);
        this.idEditContainer = inflatedView.findViewById(R.id.idEditContainer);
        this.idEditContainer.setOnClickListener(this);

        this.declarationCheckBox = (CheckBox) inflatedView.findViewById(R.id.chkBoxNationalID);
        consentCheckBox = (CheckBox) inflatedView.findViewById(R.id.chkBoxMobileFinanceConcent);
        final RegistrationSIM self = this;
        this.declarationCheckBox.setOnCheckedChangeListener((button, isChecked) -> self.updateSubmitButton());
        consentCheckBox.setOnCheckedChangeListener((button, isChecked) -> self.updateSubmitButton());
        this.submitButton = (TextView) inflatedView.findViewById(R.id.btnSubmit);
        this.submitButton.setOnClickListener(this);
        this.otpContainer = inflatedView.findViewById(R.id.verify_otp_action);
        this.backPhotoSection = inflatedView.findViewById(R.id.backPhotoSection);
        this.idSectionView = inflatedView.findViewById(R.id.scndPhotoSection);
        this.idTypeGroup.setOnCheckedChangeListener(this.idTypeChangeListener);

        if (this.isSelfRegistration) {
            this.msisdnInput.setEnabled(false);
            this.contactsButton.setVisibility(View.GONE);
            this.otpActionLabel.setVisibility(View.GONE);
        } else {
            // For a typed-in number the prefilled text is cleared and the OTP route is offered
            // through the label tagged otpverification.
            this.msisdnInput.setText("");
            this.msisdnInput.setEnabled(true);
            this.contactsButton.setOnClickListener(this);
            this.contactsButton.setVisibility(View.VISIBLE);
            this.otpActionLabel.setText(getString(R.string.verify_otp));
            this.otpActionLabel.setTag("otpverification");

        }
        if (this.msisdnInput.isEnabled()) {
            this.msisdnInput.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.shape_contact_btn_active));
        } else {
            this.msisdnInput.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.shape_contact_btn_non_active));
        }
        // A sub-account gets its number back after the clear above.
        if (this.subAccountFlag == 1) {

            this.msisdnInput.setText(this.activity.toLocalNumber(this.mobileNumber));
        }

        this.updatePhotoSectionVisibility();
        TextView label = (TextView) inflatedView.findViewById(R.id.pesicnct);
        label.setText(AppStringsManager.getInstance().getStringOrResource(this.activity, "peir", R.string.ppc));

        label = (TextView) inflatedView.findViewById(R.id.pesicnct1);
        label.setText(AppStringsManager.getInstance().getStringOrResource(this.activity, "peir", R.string.ppc));


        return inflatedView;
    }

    /**
     * Cancels the resend countdown so its ticks no longer touch the view after destruction.
     */
    @Override
    public void onDestroy() {
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        super.onDestroy();
        AppUtils.clearExternalCache(this.activity);
    }

    @Override
    public void onDetach() {
        this.toolbarHost = null;
        super.onDetach();
    }

    /**
     * When shown again, sets the toolbar title with the same rule as onViewCreated: the usr title
     * when the number counts as registered, the other title otherwise.
     */
    @Override
    public void onHiddenChanged(boolean isFragmentHidden) {
        super.onHiddenChanged(isFragmentHidden);
        if (!isFragmentHidden) {
            boolean containsNumber;
            if (!TextUtils.isEmpty(this.mobileNumber)) {
                containsNumber = this.activity.containsNumber(this.mobileNumber);
            } else {
                containsNumber = this.isSelfRegistration;
            }

            String title = containsNumber ? AppStringsManager.getInstance().getStringOrResource(this.activity, "usr", R.string.usr) : AppStringsManager.getInstance().getStringOrResource(this.activity, "raff", R.string.fafr);
            this.toolbarHost.updateToolbar(R.color.primary, true, true, title,R.drawable.ic_arrow_left);


        }
    }


    /**
     * Resets the OCR counter and starts the ID type and lookup requests, whose replies drive the
     * rest of the setup, then sets the toolbar title.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {

        super.onViewCreated(view, bundle);

        try {
            uploadCount = 0;
            loadIdTypes();
            loadNrcMasters();
            boolean isRegistered;
            if (!TextUtils.isEmpty(this.mobileNumber)) {
                isRegistered = this.activity.containsNumber(this.mobileNumber);
            } else {
                isRegistered = this.isSelfRegistration;
            }

            String title = isRegistered ? AppStringsManager.getInstance().getStringOrResource(this.activity, "usr", R.string.usr) : AppStringsManager.getInstance().getStringOrResource(this.activity, "raff", R.string.fafr);
            this.toolbarHost.updateToolbar(R.color.primary, true, true, title,R.drawable.ic_arrow_left);

        } catch (Exception exception) {
            AppLogger.logException(exception);
        }

    }

    /**
     * Receives the picked photo path. A front photo clears name and id, shows the preview, stores
     * the path in the tag and sends the file to OCR as request 99999 with the checked type's tag,
     * counting it in uploadCount. A back photo only stores and shows the path, with its upload
     * reset to state 0. Null data shows an invalid-image snackbar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Object extra) {
        try {
            if (data == null) {
                this.activity.showSnackbarResource(R.string.inv_img_fp);
            } else {
                String filePath = data.getStringExtra("filePath");
                if (this.pendingPhotoTarget == 3) {
                    this.nameInput.setText("");
                    this.idNumberInput.setText("");
                    this.frontUploadState = 0;
                    this.frontUploadResult = null;

                    ImageLoader.loadImageWithTransform(this.activity, filePath, this.frontPhoto, R.drawable.pscholder, DiskCacheStrategy.AUTOMATIC);
                    this.frontPhoto.setTag(filePath);
                    this.frontRemoveButton.setVisibility(View.VISIBLE);
                    this.frontPhoto.setBackgroundResource(R.drawable.back_dash_square);
                    if (this.backPhoto.getTag() == null || this.backPhoto.getTag().toString().length() <= 0) {
                        this.backPhoto.setBackgroundResource(R.drawable.inner_dash_background);
                    }

                    int checkedId = this.idTypeGroup.getCheckedRadioButtonId();
                    // With no ID type checked the method returns before OCR, also skipping the
                    // consent reset and picker cleanup below.
                    if (checkedId == -1) {
                        return;
                    }

                    RadioButton selectedButton = this.idTypeGroup.findViewById(checkedId);
                    DocScanner.getInstance().uploadCertImage(99999, activity, data.getStringExtra("filePath"), (JSONObject) selectedButton.getTag(), this);
                    ++uploadCount;
                } else if (this.pendingPhotoTarget == 4) {
                    ImageLoader.loadImageWithTransform(this.activity, filePath, this.backPhoto, R.drawable.pscholder, DiskCacheStrategy.AUTOMATIC);
                    this.backPhoto.setTag(filePath);
                    this.backPhoto.setBackgroundResource(R.drawable.back_dash_square);
                    this.backRemoveButton.setVisibility(View.VISIBLE);
                    this.backUploadResult = null;
                    this.backUploadState = 0;
                }


                this.updateSubmitButton();
                this.consentCheckBox.setChecked(false);
                this.updatePhotoSectionVisibility();
                this.activity.clearMediaPicker();
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }


    /**
     * OCR errors are ignored, a register error releases the submit guard, and OTP send, verify and
     * resend errors show a snackbar; every other id goes to the parent class.
     */
    @Override
    public void onError2(int responseCode, String message) {
        if (responseCode == 99999) {
            return;
        }
        if (responseCode == 6) {
            submitInProgress = false;
        }
        if (responseCode != 5 && responseCode != 8 && responseCode != 7) {
            super.onError2(responseCode, message);
        } else {

            activity.showSnackbar(message);
        }
    }

}
