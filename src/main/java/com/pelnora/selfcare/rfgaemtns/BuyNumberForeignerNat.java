/*
 * Runs the screen where a user buys a reserved number. The user uploads a photo of an identity
 * document, enters a name and document number, chooses store pickup or address delivery, accepts
 * the terms, and then pays. Setup fires document-type, store and state requests, and location
 * fixes can replace the store list. Every server reply returns through onApiResponse keyed by
 * request code, while dialog results return through onEvent keyed by the code given to each
 * dialog. verifyStep tracks the upload, and submitting needs it at 2. OCR runs alongside the
 * upload, and a confirmed result arrives by local broadcast to fill and lock the name and document
 * fields.
 */
package com.pelnora.selfcare.rfgaemtns;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.text.HtmlCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapters.JsonSpinnerAdapter;

import app.network.FileUploader;

import callbacks.OcrCallback;
import ApiCallbacks.ActionListener;
import ApiCallbacks.DownloadListener;
import ApiCallbacks.BackPressListener;
import ApiCallbacks.ResponseListener;
import ApiCallbacks.InputCallback;
import callbacks.ActivityResultListener;

import app.core.HeaderMap;
import app.core.RequestHeaders;
import app.core.AnalyticsLogger;
import app.core.LocationTracker;
import app.core.ApiRequests;
import app.core.AppStringsManager;
import app.core.SecurePrefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.DocScanner;

import listeners.ApiListener;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object acts as the listener for clicks, text changes, spinner and search selections,
 * uploads, OCR, dialogs, location and every API call, so each callback tells its sources apart by
 * view id, request code or event code rather than by separate listener objects.
 */
public class BuyNumberForeignerNat extends Parent implements View.OnClickListener, DownloadListener, ResponseListener, TextWatcher, AdapterView.OnItemSelectedListener, BackPressListener, OcrCallback, ActionListener, ActivityResultListener, LocationTracker.LocationListener, ApiListener {
    private transient LinearLayout storeList;
    private transient TextView uploadButton;
    private transient EditText nameInput;
    private transient EditText docNumberInput;
    private transient EditText altNumberInput;
    private transient View addressSection;
    private transient View storeSection;
    private transient TextView submitButton;
    private transient TextView statusText;
    private transient ProgressBar progressBar;
    private transient Spinner simSpinner;
    private transient TextView expiryMessage;
    private transient BottomSheetDialog bottomSheetDialog;
    /**
     * Delivery options copied from the doc-details reply; the spinner position indexes straight
     * into this array, and it stays null until that reply succeeds, which keeps the submit button
     * grey.
     */
    private transient JSONArray simCollections;
    private transient JSONArray stores;
    /**
     * The states, cities and townships lists feed the search pickers; a refreshed or failed upper
     * level resets the lower ones to null in handleListResponse.
     */
    private transient JSONArray states;
    private transient JSONArray cities;
    private transient JSONArray townships;
    private transient JSONArray timeslots;
    private transient Button storeButton;
    private transient Button stateButton;
    private transient Button cityButton;
    private transient Button townshipButton;
    private transient Button timeslotButton;
    private transient EditText addressInput;
    /**
     * Arguments from newInstance; must be non-null because onViewCreated and onCreateView read
     * paytype, isNewUser, uid and price from it without a check.
     */
    private transient JSONObject params;
    private transient InputCallback inputCallback;
    /**
     * HeaderMap handed over by onDialogAction and kept so the proceed answer to the verify dialog
     * (event 6) can read its mobile and mpin values.
     */
    private HeaderMap pendingHeaders;
    private transient JsonSpinnerAdapter simAdapter;
    /**
     * Tag object of the chosen township, captured when pay types arrive; its "charges" value is
     * added to the price in calculateCharges.
     */
    private transient JSONObject chargeInfo;
    private transient View rootView;
    private final transient InputFilter sanitizeFilter = (source, start, end, dest, dstart, dend) -> {
        if (source != null) {
            String invalidChars = "+~#^|$&.%*!@/()-'\":;,?{}=!$^';,?×÷<>{}€£¥₩%~`¤♡♥_|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪:-);-):-D:-(:'(:O";
            // Returning "" discards the inserted text. Returning null keeps it as typed.
            // A letter, such as the emoticons' D and O, is kept.
            if (!(source + "").matches("\\p{L}") && invalidChars.contains(source + "")) {
                return "";
            }
        }
        return null;
    };
    /**
     * Upload state: 0 nothing picked, 1 upload in progress, 2 uploaded with nrcFrontImage set, 3
     * failed; only onUploadEvent moves it forward, and resetProgress puts it back to 0.
     */
    private int verifyStep = 0;
    private boolean isNewUser;
    private String tabName = "";
    /**
     * Transaction id from the submitUserInfo reply; the balance, mpitesen and card reservation
     * requests all send it, so they only work after handlePayTypesResponse has run.
     */
    private transient String transId = "";

    /**
     * Receives the document dialog's confirm action; the other two registered actions reach
     * onReceive but match no branch, so they change nothing.
     */
    private final transient BroadcastReceiver docDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (context != null && intent != null) {
                    if (intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.doc.dialog.confirm")) {
                        // The fragment may be hidden or detached when the broadcast arrives;
                        // writing to the inputs is skipped then.
                        if (isVisible()) {
                            nameInput.setText(intent.getStringExtra("name"));
                            docNumberInput.setText(intent.getStringExtra("docno"));
                            // Locks both fields so the OCR-confirmed name and number can't be
                            // edited before submit.
                            setFieldsEnabled(false);
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        private void setFieldsEnabled(boolean enabled) {
            docNumberInput.setEnabled(enabled);
            nameInput.setEnabled(enabled);
        }
    };

    /**
     * Image name returned by a finished upload and sent as nrcfront; it stays empty until
     * onUploadEvent reports status 0 or 2.
     */
    private String nrcFrontImage = "";

    /**
     * Optional label for the server's expiry text; handleDocTypeResponse checks it for null, so a
     * caller may skip this setter.
     */
    public void setExpiryView(TextView expiryMessage) {
        this.expiryMessage = expiryMessage;
    }

    /**
     * Returns true as soon as one delivery field is empty, in the order state, city, township,
     * address text, time slot, and greys the button first; the caller then returns without
     * reaching updateSubmitState(true).
     */
    private boolean isAddressIncomplete() {
        if (TextUtils.isEmpty(stateButton.getText().toString().trim())) {
            updateSubmitState(false);  return true;
        }
        if (TextUtils.isEmpty(cityButton.getText().toString().trim())) {
            updateSubmitState(false); return true;
        }
        if (TextUtils.isEmpty(townshipButton.getText().toString().trim())) {
            updateSubmitState(false); return true;
        }
        if (TextUtils.isEmpty(addressInput.getText().toString().trim())) {
            updateSubmitState(false); return true;
        }
        if (TextUtils.isEmpty(timeslotButton.getText().toString().trim())) {
            updateSubmitState(false);  return true;
        }
        return false;
    }

    /**
     * Used for the spinner's store option; true means the caller must stop because no store row
     * has been tapped, since only the row click puts the store object into the tag.
     */
    private boolean applyStoreSelection(JSONObject params) throws JSONException {
        JSONObject storeObject = (JSONObject) storeButton.getTag(R.id.key);
        if (storeObject != null) {
            params.put("store", storeObject.optString("name"));
            params.put("simcollection", "2");// 1 is for delivery and 2 is for pickup
        } else {
            activity.showTitledMessage(getString(R.string.timu), AppStringsManager.getInstance().getStringOrResource(activity, "psns", R.string.psns));
            return true;
        }
        return false;
    }

    /**
     * True means submission is blocked, with a message for "no file yet" (0), "still uploading"
     * (1) or "upload failed" (3); state 2 is the only other value ever assigned, so it is the one
     * that passes.
     */
    private boolean validateStep() {
        if (verifyStep == 0) {
            activity.showTitledMessage(getString(R.string.alert_title), getString(R.string.ptafi));return true;
        }  else  if (verifyStep == 1) {
            activity.showTitledMessage(getString(R.string.alert_title), getString(R.string.pup));return true;
        } else if (verifyStep == 3) {
            activity.showTitledMessage(getString(R.string.alert_title), getString(R.string.ptuspmayscn));return true;
        }
        return false;
    }

    /**
     * Inflates one row per store and keeps the store object in the view tag; tapping a row copies
     * its address to storeButton, stores the object under R.id.key for the later checks,
     * highlights it and re-runs the submit check.
     */
    private void addStoreView(JSONObject store) {
        try {
            View storeView = getLayoutInflater().inflate(R.layout.add_view_pos, null);
            CustomTextView storeAddress = storeView.findViewById(R.id.trans_desc);
            storeAddress.setText(store.optString("address"));
            storeView.setTag(store);
            storeView.setOnClickListener(view -> {
                storeButton.setText(store.optString("address"));
                highlightStore(view);
                storeButton.setTag(R.id.key, store);
                updateSubmitButton();
            });
            storeList.addView(storeView);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds the verify message from the mobile number and the digits and dots left in requestTag,
     * for example "REF-12.50x" gives "12.50"; the dialog uses event code 6, which onEvent answers
     * with the mpitesen reservation.
     */
    private void showVerifyDialog(HeaderMap headers) {
        try {
            pendingHeaders = headers;
            String message = activity.getString(R.string.vsc, params.optString("mobileno"), headers.getString("requestTag").replaceAll("[^0-9.]", ""));
            activity.showMessageDialog(R.drawable.warning_alert, "", message, 6, getString(R.string.okay), getString(R.string.proceed), this, null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The only place params is set, so the fragment should be created through this factory rather
     * than the bare constructor.
     */
    public static BuyNumberForeignerNat newInstance(JSONObject params) {
        BuyNumberForeignerNat fragment = new BuyNumberForeignerNat();
        fragment.setParams(params);
        return fragment;
    }

    /**
     * Clears the field even when the sheet is already gone, so the next upload click builds a
     * fresh sheet.
     */
    private void dismissBottomSheet() {
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
        bottomSheetDialog = null;
    }

    /**
     * Disabling only greys the background; the button stays visible and clickable, and submitOrder
     * repeats each check with a message. Any error, such as a detached activity, is logged and the
     * look is left as it was.
     */
    private void updateSubmitState(boolean isEnabled) {
        try {
            if (isEnabled) {
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_yellow));
            } else {
                submitButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_grey_callout));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Strips "ks", spaces and commas before parsing, and returns Double text. For example, a price
     * of "1,500 Ks" with township charges "200 Ks" becomes 1500 plus 200, giving "1700.0"; with no
     * charges it gives "1500.0". In the first branch an empty price makes Double.parseDouble throw
     * NumberFormatException to the caller.
     */
    private String calculateCharges(String price) {
        String totalPrice = "";
        if (chargeInfo == null || TextUtils.isEmpty(chargeInfo.optString("charges"))) {
            totalPrice = "" + Double.parseDouble(price.toLowerCase(Locale.US).replace("ks", "").replace(" ", "").replace(",", ""));
        } else {
            String originalPrice = price.toLowerCase(Locale.US).replace("ks", "").replace(" ", "").replace(",", "");
            String extraCharges = chargeInfo.optString("charges").toLowerCase(Locale.US).replace("ks", "").replace(" ", "").replace(",", "");
            if (TextUtils.isEmpty(originalPrice)) {
                originalPrice = "0";
            }
            if (TextUtils.isEmpty(extraCharges)) {
                extraCharges = "0";
            }
            totalPrice = (Double.parseDouble(originalPrice) + Double.parseDouble(extraCharges)) + "";
        }
        return totalPrice;
    }

    /**
     * A measure spec of 0 is UNSPECIFIED with size 0, so the view reports the full height its
     * children want rather than a height bounded by its parent.
     */
    private int measureHeight(View view) {
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        // The host activity must be the app's main activity type; any other context makes this
        // cast throw ClassCastException.
        activity = (Pelnora) mContext;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // isNewUser decides the X-IMI-FROM and tab value ("login" or "home") sent on every request
        // from this screen.
        if (params.optBoolean("isNewUser")) {
            isNewUser = true;
            tabName = "Login";
        } else {
            tabName = "More";
        }

        try {
            // Removes any earlier registration first, so a recreated view leaves a single
            // registration and the receiver doesn't get each broadcast twice.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(docDialogReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnora.selfcare.regpic.pa");
        filter.addAction("com.pelnora.selfcare.regpdf.pa");
        filter.addAction("com.pelnora.selfcare.doc.dialog.confirm");
        LocalBroadcastManager.getInstance(activity).registerReceiver(docDialogReceiver, filter);
        // Paytype "1" is the store purchase; any other value, including a missing one, is sent as
        // "paynow".
        String paytype = "1".equalsIgnoreCase(params.optString("paytype")) ? "store" : "paynow";
        // Three requests run in parallel and may answer in any order: doc types and delivery
        // options (10), stores (12) and states (13).
        ApiRequests.getInstance().getDocDetails(activity, BuyNumberForeignerNat.this, 10, isNewUser? "login" : "home", params.optString("uid"), paytype);
        ApiRequests.getInstance().getStores(activity, BuyNumberForeignerNat.this, 12, 3, isNewUser? "login" : "home");
        ApiRequests.getInstance().getAddressDetails(activity, BuyNumberForeignerNat.this, 13, isNewUser? "login" : "home", "states", "", "");
    }

    @Override
    public void onError2(int requestCode, String response) {
        try {
            super.onError2(requestCode, response);
            // Only the OCR call (99999) gets special handling; any other failing request just
            // shows its response text.
            if (requestCode != 99999) {
                activity.showSnackbar(response + "");
            } else {
                if (!TextUtils.isEmpty(response)) {
                    // The OCR error text starts with an HTTP-style code before "###"; for example
                    // "404###Not found" parses to 404 and sends an empty result into
                    // handleDocumentResult so the user can type the details by hand. A first part
                    // that isn't a number throws NumberFormatException, which this catch block
                    // doesn't handle.
                    int resCode = Integer.parseInt(response.split("###")[0]);
                    if (resCode == 400 || resCode == 403 || resCode == 404 || resCode == 401) {
                        JSONObject res = new JSONObject().put("resCode", 400);
                        handleDocumentResult(res);
                    } else {
                        activity.showAlertDialog(getString( R.string.timu),
                                AppStringsManager.getInstance().getStringOrResource(activity,"ptacpoypfpata", R.string.ptacpoypfpata),
                                "");
                        // For other codes the progress is reset to state 0, so submitting is
                        // blocked until a new file is picked.
                        resetProgress();
                    }
                }
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    private void resetProgress() {
        verifyStep = 0; statusText.setText(getString(R.string.sin)); progressBar.setProgress(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Object obj) {
        // Covers a cancelled picker as well as a result without a file path.
        if (data == null || data.getStringExtra("filePath") == null) {
            activity.showSnackbarResource(R.string.ptacftu);
            return;
        }
        statusText.setText(data.getStringExtra("fileName"));
        progressBar.setVisibility(View.VISIBLE);
        // Removes the upload click listener so no second pick can start while this file is in
        // flight; onUploadEvent puts it back on success or failure.
        uploadButton.setOnClickListener(null);
        // The picker request code (100 for camera, 200 for gallery) is passed as the upload type
        // and ends up in X-IMI-SEQ-NUM.
        uploadDocument(data.getStringExtra("filePath"), requestCode);
       // OCR of the same file runs at the same time as the upload; its reply comes back as request
       // code 99999, and an error comes back through onError2.
       DocScanner.getInstance().uploadImageForOcr(99999, activity, data.getStringExtra("filePath"), this);
        activity.clearMediaPicker();
    }

    private void uploadDocument(String filePath, int uploadType) {
        try {
            if (filePath == null) {
                activity.showSnackbarResource(R.string.ptacftu);
                return;
            }
            // The path is recorded in Pelnora.loadedItems before the upload starts.
            Pelnora.loadedItems.add(filePath);
            String oAuth = SecurePrefs.getInstance(activity).getString("oauth");
            FileUploader uploader = new FileUploader(activity, BuyNumberForeignerNat.this);
            // The headers are edited on a clone of what RequestHeaders returns, with the language,
            // source screen, user type and sequence number added.
            HeaderMap headers = (HeaderMap) RequestHeaders.getInstance().getHeaders(activity).clone();
            headers.putString("LANG", activity.getLanguage());
            headers.remove("Content-Type");
            headers.putString("X-IMI-FROM", isNewUser? "login" : "home");
            headers.putString("X-IMI-UTYPE", "2");
            headers.putString("X-IMI-SEQ-NUM", uploadType+"");
            uploader.setHeaders(headers);
            uploader.startUpload(uploadType, "nrcupload", filePath, oAuth);
    } catch (Exception e) { AppLogger.logException(e);
    }
    }

    @Override
    public void onLocation(JSONObject data, String provider) {
        // Location callbacks may arrive off the main thread, so the work is posted to the UI
        // thread.
        activity.runOnUiThread(() -> {
            try {
                double latitude = data.getDouble("latitude");
                double longitude = data.getDouble("longitude");
                // A 0 latitude or longitude counts as no fix; the first fix with both non-zero
                // removes the listener, so only one nearest-stores request is sent.
                if (latitude != 0 && longitude != 0) {
                    LocationTracker.getInstance().removeListener(BuyNumberForeignerNat.this);
                    // Reuses request code 12, so the nearest stores go through
                    // handleStoresResponse and replace the list from onViewCreated.
                    ApiRequests.getInstance().getNearestStores(activity,
                            BuyNumberForeignerNat.this, 12, isNewUser? "login" : "home", latitude + "", longitude + "");
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        });
    }

    private void populateStores() {
        try {
            NestedScrollView scrollView = rootView.findViewById(R.id.nest_scrollview);
            ViewCompat.setNestedScrollingEnabled(scrollView, true);
            storeList.removeAllViews();

            // When the seventh store is reached, six rows are already in the list; their measured
            // height becomes the scroll view's fixed height, so about six rows show and the rest
            // scroll.
            for (int i = 0; i < stores.length(); i++) {
                JSONObject store = stores.getJSONObject(i);
                if (i == 6) {
                    scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, measureHeight(storeList)));
                }
                addStoreView(store);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Assumes each store row's root and its add_pos_main child are LinearLayouts; any other type
     * throws ClassCastException, which is logged and leaves the colours unchanged.
     */
    private void highlightStore(View selectedView) {
        try {
            // Resets every row to white first, so only the tapped row stays highlighted.
            for (int i = 0; i < storeList.getChildCount(); i++) {
                View child = storeList.getChildAt(i);
                LinearLayout mainLayout = (LinearLayout) child;
                LinearLayout storeLayout = (LinearLayout) mainLayout.findViewById(R.id.add_pos_main);
                storeLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            }
            LinearLayout selectedLayout = (LinearLayout) ((LinearLayout) selectedView).findViewById(R.id.add_pos_main);
            selectedLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.highlight));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onEvent(int eventCode, Object data) {
        // Code 12 is the choice from the payment-details sheet opened in handlePayTypesResponse.
        // "mainbal" charges the balance (19), "mpitesen" opens a dialog with the total from
        // calculateCharges, and "creditdebit" reserves a card transaction (16) that leads to the
        // payment gateway.
        if (eventCode == 12) {
            JSONObject response = (JSONObject) data;
            if ("mainbal".equalsIgnoreCase(response.optString("type"))) {
                ApiRequests.getInstance().requestBalancePayment(activity, BuyNumberForeignerNat.this, 19, transId, (!isNewUser)? "home" : "login");
            } else if ("mpitesen".equalsIgnoreCase(response.optString("type"))) {
                String amount = calculateCharges(params.optString("price"));
                activity.showMPitesanDialog(getString(R.string.ptmy), AppStringsManager.getInstance().getStringOrResource(activity,"etmadtmp", R.string.etmadtmp), this, amount);
            } else if ("creditdebit".equalsIgnoreCase(response.optString("type"))) {
                ApiRequests.getInstance().reserveSimTrans(activity, this, 16, transId, (!isNewUser)? "home" : "login");
            }
        } else if (eventCode == 20 || eventCode == 21 || eventCode == 22 || eventCode == 23) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            clearInputCallback();
        } else  if (eventCode == 5) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            clearInputCallback();
            if (!isNewUser) {
                activity.launchTopUp("LowBalance", "", new JSONArray());
            }
        } else if (eventCode == 6) {
            // Code 6 is the verify dialog's proceed; without the headers saved by
            // showVerifyDialog, nothing is sent.
            if (pendingHeaders != null) {
                ApiRequests.getInstance().reserveSimMpitesen(activity, BuyNumberForeignerNat.this, 18, transId, (!isNewUser)? "home" : "login",  pendingHeaders.getString("mobile"), pendingHeaders.getString("mpin"));
            }
        }
    }

    /**
     * Lets the screen that opened this one clear its input when the purchase flow ends; nothing
     * happens when no callback was set.
     */
    private void clearInputCallback() {
        if (inputCallback != null) {
            inputCallback.onReset("");
        }
    }
    /**
     * Registered only on the name and document inputs; the alternate number doesn't affect the
     * button.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        updateSubmitButton();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void onStatusEvent(int eventCode, Object data) {

    }

    /**
     * The gateway's return URL carries the transaction id; for example a query of tid=AB12&s=0
     * gives "AB12", which is looked up as request 17 and answered in handleTransactionResponse.
     */
    @Override
    public void onPaymentCallback(String url, String title, Object data, String source) {
        Uri uri = Uri.parse(url);
        ApiRequests.getInstance().getTransStatus(activity, this, 17, uri.getQueryParameter("tid"), isNewUser ? "login" : "home", false);
    }

    /**
     * The checks run in the same order as in submitOrder but without messages, and the first
     * failure greys the button. The inputs are looked up by id on rootView, so this can run before
     * the fields are assigned.
     */
    private void updateSubmitButton() {
        try {
            if (((EditText) rootView.findViewById(R.id.name_input)).getText().toString().trim().length() == 0) {
                updateSubmitState(false);
                return;
            }

            // Needs at least 4 characters after trimming, the same minimum validateRecipient
            // enforces.
            if (((EditText) rootView.findViewById(R.id.document_input)).getText().toString().trim().length() < 4) {
                updateSubmitState(false);
                return;
            }

            if (!((CheckBox) rootView.findViewById(R.id.terms_checkbox)).isChecked()) {
                updateSubmitState(false);
                return;
            }
            // Only state 2 (uploaded) lets the button turn active, the same as submitOrder.
            if (verifyStep != 2) {
                updateSubmitState(false);
                return;
            }

            if ("1".equalsIgnoreCase(params.optString("paytype"))) { // BUY NUMBER FROM STORE
                if (validateStoreSelected()) return;

            }else {
                // Until the doc-details reply has filled the delivery options there is nothing to
                // choose, so the button stays grey.
                if (simCollections == null) {
                    updateSubmitState(false);
                    return;
                } else {
                    // A spinner position past the end of the array throws JSONException, which is
                    // logged and leaves the button as it was.
                    JSONObject simType = simCollections.getJSONObject(simSpinner.getSelectedItemPosition());
                    if (simType != null) {
                        if ("1".equalsIgnoreCase(simType.optString("id"))) {// DELIVER TO ADDRESS
                            if (isAddressIncomplete()) return;
                        } else if ("2".equalsIgnoreCase(simType.optString("id"))) {// BUY NUMBER FROM STORE
                            // For pickup, the stored store object is checked rather than the
                            // button text.
                            if ((JSONObject) storeButton.getTag(R.id.key) == null) {
                                updateSubmitState(false);
                                return;
                            }
                        }
                    }
                }
            }

            updateSubmitState(true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Store purchase (paytype "1") needs both the visible address text and the store object in the
     * tag; true means the button was greyed and the caller must stop.
     */
    private boolean validateStoreSelected() {
        if (TextUtils.isEmpty(storeButton.getText().toString().trim())) {
            updateSubmitState(false); return true;
        } else {
            JSONObject storeObject = (JSONObject) storeButton.getTag(R.id.key);
            if (storeObject == null) {
                updateSubmitState(false); return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View clickedView) {
        try {
            switch (clickedView.getId()) {
                case R.id.submit_button :
                    submitOrder();
                    break;

                case R.id.upload_button:
                    // A new sheet is built on every click; dismissBottomSheet releases it when
                    // camera or gallery is chosen.
                    bottomSheetDialog = new BottomSheetDialog(activity);
                    bottomSheetDialog.setOnDismissListener(dialog -> {});
                    bottomSheetDialog.setContentView(R.layout.fragment_dialog_photo_pd);
                    LinearLayout bottomLayout =  bottomSheetDialog.findViewById(R.id.bottom);
                    bottomLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_while_background));
                    CustomTextView cameraButton = bottomSheetDialog.findViewById(R.id.camera);
                    cameraButton.setText(AppStringsManager.getInstance().getStringOrResource(activity, "camera_eng", R.string.camera_eng));
                    cameraButton.setOnClickListener(this);
                    CustomTextView galleryButton = bottomSheetDialog.findViewById(R.id.gallery);
                    galleryButton.setText(AppStringsManager.getInstance().getStringOrResource(activity, "gallery_eng", R.string.gallery_eng));
                    galleryButton.setOnClickListener(this);
                    bottomSheetDialog.show();
                    break;
                case R.id.state_button:
                    activity.showSearchNew(states, this, stateButton, "name");
                    break;

                // Cities and townships are only offered after the level above has been picked; the
                // lists can still be null while the matching request is pending or after it
                // failed.
                case R.id.city_button: {
                    String stateName = stateButton.getText().toString();
                    if (!TextUtils.isEmpty(stateName)) {
                        activity.showSearchNew(cities, this, cityButton, "name");
                    }
                }
                break;
                case R.id.township_button: {
                    String cityName = cityButton.getText().toString();
                    if (!TextUtils.isEmpty(cityName)) {
                        activity.showSearchNew(townships, this, townshipButton, "name");
                    }
                }
                break;
                case R.id.time_button: {
                    activity.showSearchNew(timeslots, this, timeslotButton, "name");
                }
                break;

                case R.id.camera:
                    dismissBottomSheet();
                    // Camera uses request code 100 and gallery 200; the result returns through
                    // onActivityResult with that code.
                    activity.startPickerRequest(100, null, this);
                    break;
                case R.id.gallery:
                    dismissBottomSheet();
                    activity.dispatchPickerRequest(200, null,this);
                    break;

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }



    /**
     * Called by the search pickers. A state pick requests its cities (14) and clears city and
     * township; a city pick requests townships (15) for that state and city and clears township.
     * The tags are reset to "", so the later casts to JSONObject depend on a new pick.
     */
    @Override
    public void onItemSelected(String text, int clickType, TextView view) {
        try {
            if (!TextUtils.isEmpty(text)) {
                view.setText(text);
            }
            if (view.getId() == R.id.state_button) {
                JSONObject state = (JSONObject) view.getTag(R.id.key);
                ApiRequests.getInstance().getAddressDetails(activity, this, 14, isNewUser ? "login" : "home", "cities", state.optString("id"), "");
                cityButton.setText(""); cityButton.setTag(""); cityButton.setTag(R.id.key, "");
                townshipButton.setText(""); townshipButton.setTag("");townshipButton.setTag(R.id.key, "");
            } else if (view.getId() == R.id.city_button) {
                JSONObject state = (JSONObject) stateButton.getTag(R.id.key);
                JSONObject city = (JSONObject) view.getTag(R.id.key);
                ApiRequests.getInstance().getAddressDetails(activity, this, 15, isNewUser ? "login" : "home", "townships", state.optString("id"), city.optString("id"));
                townshipButton.setText(""); townshipButton.setTag(""); townshipButton.setTag(R.id.key, "");
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        updateSubmitButton();
    }

    /**
     * Checks run in this order: upload state, name and document number, delivery or store details,
     * then the terms box. The first failure shows one message and stops. On success the form is
     * sent as request 1, whose reply starts payment.
     */
    private void submitOrder() {
        try {
            JSONObject form = new JSONObject();
            if (validateStep()) return;
            String name = nameInput.getText().toString().trim();
            String documentNumber = docNumberInput.getText().toString().trim();
            if (validateRecipient(name, documentNumber)) return;

            if ("1".equalsIgnoreCase(params.optString("paytype"))) { // BUY NUMBER FROM STORE
                // validateStorePickup and validateAddressDelivery write their fields into form as
                // they pass, so form holds only the fields for the chosen collection type.
                if (validateStorePickup(form)) return;
            } else {
                if (simCollections == null) {
                    activity.showTitledMessage(getString(R.string.timu), AppStringsManager.getInstance().getStringOrResource(activity, "pssco", R.string.pssco));
                    return;
                }
                JSONObject simType = simCollections.getJSONObject(simSpinner.getSelectedItemPosition());
                if (simType != null) {
                    if ("1".equalsIgnoreCase(simType.optString("id"))) {// DELIVER TO ADDRESS
                        if (validateAddressDelivery(form)) return;
                    } else if ("2".equalsIgnoreCase(simType.optString("id"))) {// BUY NUMBER FROM STORE
                        if (applyStoreSelection(form)) return;
                    }
                }
            }

            if (!((CheckBox) rootView.findViewById(R.id.terms_checkbox)).isChecked()) {
                activity.showTitledMessage(getString(R.string.alert_title), getString(R.string.pafatc));
                return;
            }

            form.put("paytype", params.optString("paytype"));
            // doctype and nrcback are always sent empty; only the front image name from the upload
            // is sent.
            form.put("doctype", "");
            form.put("idno", docNumberInput.getText().toString());
            form.put("nrcfront", nrcFrontImage);
            form.put("nrcback", "");
            form.put("altnum", altNumberInput.getText().toString().trim());
            form.put("name", name);
            form.put("reserveno", params.optString("uid"));
            ApiRequests.getInstance().submitUserInfo(activity, this, 1, 1, getTab(), form);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * True means a message was shown and submission must stop; an empty name is reported before
     * any document number problem.
     */
    private boolean validateRecipient(String name, String documentNumber) {
        if (name.length() == 0) {
            activity.showTitledMessage(getString(R.string.alert_title), getString(R.string.ptancmfr));
            return true;
        }
        if (documentNumber.length() == 0) {
            activity.showTitledMessage(getString(R.string.alert_title), getString(R.string.ptpnofrigns));
            return true;
        }else  if (documentNumber.length() < 4) {
            activity.showTitledMessage(getString(R.string.alert_title), getString(R.string.ptefnatl4ctr));
            return true;
        }
        return false;
    }

    /**
     * Writes simcollection "2" before the store object is checked, but a missing object returns
     * true, so the partly filled form is never sent.
     */
    private boolean validateStorePickup(JSONObject form) throws JSONException {
        if (TextUtils.isEmpty(storeButton.getText().toString().trim())) {
            activity.showTitledMessage(getString(R.string.timu), AppStringsManager.getInstance().getStringOrResource(activity, "psns", R.string.psns));
            return true;
        } else {
            form.put("simcollection", "2");//pickup
            JSONObject storeObject = (JSONObject) storeButton.getTag(R.id.key);
            if (storeObject != null) {
                form.put("store", storeObject.optString("name"));
            } else {
                activity.showTitledMessage(getString(R.string.timu), AppStringsManager.getInstance().getStringOrResource(activity, "psns", R.string.psns));
                return true;
            }
            return false;
        }
    }

    /**
     * Each empty field shows its own message in the order state, city, township, address, time
     * slot. When all are filled, the ids are read from the JSONObjects stored in each button's
     * R.id.key tag.
     */
    private boolean validateAddressDelivery(JSONObject form) throws JSONException {
        if (TextUtils.isEmpty(stateButton.getText().toString().trim())) {
            activity.showTitledMessage(getString(R.string.timu), AppStringsManager.getInstance().getStringOrResource(activity, "pss", R.string.pss));
            return true;
        } else if (TextUtils.isEmpty(cityButton.getText().toString().trim())) {
            activity.showTitledMessage(getString(R.string.timu), getString(R.string.pssc));
            return true;
        } else if (TextUtils.isEmpty(townshipButton.getText().toString().trim())) {
            activity.showTitledMessage(getString(R.string.timu), AppStringsManager.getInstance().getStringOrResource(activity, "pst", R.string.pst));
            return true;
        } else if (TextUtils.isEmpty(addressInput.getText().toString().trim())) {
            activity.showTitledMessage(getString(R.string.timu), getString(R.string.psa));
            return true;
        } else if (TextUtils.isEmpty(timeslotButton.getText().toString().trim())) {
            activity.showTitledMessage(getString(R.string.timu), AppStringsManager.getInstance().getStringOrResource(activity, "sdt", R.string.sdt));
            return true;
        }else {
            form.put("state", ((JSONObject)stateButton.getTag(R.id.key)).optString("id"));
            form.put("city", ((JSONObject)cityButton.getTag(R.id.key)).optString("id"));
            form.put("town", ((JSONObject)townshipButton.getTag(R.id.key)).optString("id"));
            form.put("address", addressInput.getText().toString());
            form.put("timeslot", ((JSONObject)timeslotButton.getTag(R.id.key)).optString("id"));
            form.put("simcollection", "1");// 1 is for delivery and 2 is for pickup
        }
        return false;
    }

    @Override
    public void onApiResponse(int requestCode, Object response, boolean fromCache, Object obj) {
        if (response != null) {
            try {
                if (requestCode == 99999) {
                    handleOcrResponse(response);
                } else  if (requestCode == 1) {
                    handlePayTypesResponse(response);
                } else if (requestCode == 14 || requestCode == 13 || requestCode == 15) {
                    handleListResponse(requestCode, response);
                } else if (requestCode == 10) {
                    handleDocTypeResponse(response);
                } else if (requestCode == 12) {
                    handleStoresResponse(response);
                } else if (requestCode == 16) {
                    handlePaymentEndpoint(response);
                } else if (requestCode == 17) {
                    handleTransactionResponse(response);
                } else if (requestCode == 18) {
                    handleReservationResponse(response);
                } else if (requestCode == 19) {
                    handleBalancePaymentResponse(response);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * A successful card reservation opens the payment gateway at the returned endpoint, and the
     * gateway reports back through onPaymentCallback. A failure shows a dialog with code 23 that
     * closes the screen.
     */
    private void handlePaymentEndpoint(Object response) {
        try {
            JSONObject serverResponse = new JSONObject(response.toString());
            if (AppUtils.isStatusSuccess(serverResponse)) {
                String actionUrl = serverResponse.optString("endpoint");
                activity.openPaymentGateway(AppStringsManager.getInstance().getStringOrResource(activity,"bnn", R.string.bnn), actionUrl, serverResponse.toString(), this, (!isNewUser)? "home" : "login");
            } else {
                activity.showMessageDialog(R.drawable.error_alert, "", serverResponse.optString("status_desc"), 23, getString(R.string.okay), "", this, null);
            }
        } catch(Exception e) { AppLogger.logException(e); }
    }

    /**
     * Stores the OCR settings, shows or hides the expiry text, then copies the delivery options
     * into simCollections. A missing "simcollection" array leaves it empty rather than null.
     */
    private void handleDocTypeResponse(Object response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response.toString());
        if (AppUtils.isStatusSuccess(jsonResponse)) {
            JSONArray docTypes = jsonResponse.optJSONArray("doctype");
            DocScanner.setOcrEnabled("Y".equalsIgnoreCase(jsonResponse.optString("ocr")));
            DocScanner.setOcrLanguage(DocScanner.getInstance().resolveCertName(activity, docTypes, BuyNumberForeignerNat.this, activity.getLanguage()));
            String expiryMsg = jsonResponse.optString("expmsg");
            if (!TextUtils.isEmpty(expiryMsg) && expiryMessage != null) {
                this.expiryMessage.setText(expiryMsg);
                expiryMessage.setVisibility(View.VISIBLE);
            } else if (expiryMessage != null) {
                expiryMessage.setVisibility(View.GONE);
            }

            JSONArray simCollectionList =  jsonResponse.optJSONArray("simcollection");
            simCollections = new JSONArray();
            if (simCollectionList != null) {
                for (int i = 0; i < simCollectionList.length(); i++) {
                    simCollections.put(simCollectionList.getJSONObject(i));
                }
            }

            // A new adapter replaces the placeholder list from onCreateView; its first item is
            // drawn in the hint colour.
            simAdapter = new JsonSpinnerAdapter(activity, R.layout.spinner_item, simCollections,"name");
            simAdapter.setFirstItemColor(R.color.hint_color);
            simSpinner.setAdapter(simAdapter);
            simAdapter.notifyDataSetChanged();

            timeslots = jsonResponse.optJSONArray("timeslots");
            DocScanner.getInstance().resolveCertName(activity, docTypes, BuyNumberForeignerNat.this, activity.getLanguage());
        } else {
            activity.showSnackbar(jsonResponse.optString("status_desc"));
        }
    }

    private void handleStoresResponse(Object response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response.toString());
        if (AppUtils.isStatusSuccess(jsonResponse)) {
            stores = jsonResponse.optJSONArray("stores");
            populateStores();
        } else {
            activity.showSnackbar(jsonResponse.optString("status_desc"));
        }
    }

    /**
     * Stores the transaction id and pay types, and attaches the township's charges when its tag
     * holds a JSONObject. The instanceof guards against the "" tag onItemSelected leaves after a
     * reset. With pay types the payment sheet opens with code 12, and without them a success
     * dialog with code 21 closes the screen.
     */
    private boolean handlePayTypesResponse(Object response) throws JSONException {
        JSONObject paymentResponse = new JSONObject(response.toString());
        if (AppUtils.isStatusSuccess(paymentResponse)) {
            JSONArray payTypes = paymentResponse.optJSONArray("paytypes");
            transId = paymentResponse.optString("transid");
            params.put("paytypes", payTypes);
            chargeInfo = townshipButton.getTag(R.id.key) instanceof JSONObject ? (JSONObject) townshipButton.getTag(R.id.key) : null;
            if (chargeInfo != null) params.put("chargeInfo", chargeInfo);
            if (payTypes != null && payTypes.length() > 0) {
                activity.showBuyNumberPaymentDetails(params, 12, this);
            } else  {
                activity.showMessageDialog(R.drawable.success_alert, "", paymentResponse.optString("status_desc"), 21, getString(R.string.okay), "", this, null);
            }
        } else {
            activity.showMessageDialog(R.drawable.error_alert, "", paymentResponse.optString("status_desc"), -1, getString(R.string.okay),"",this,null);
            return false;
        }

        return true;
    }

    /**
     * Transaction status "0" shows a success dialog, any other code an error dialog; both use code
     * 20, so either one closes the screen.
     */
    private void handleTransactionResponse(Object response) { try {
        JSONObject transactionResponse = new JSONObject(response.toString());
        if (transactionResponse.optString("status_code").equalsIgnoreCase("0")) {
            activity.showMessageDialog(R.drawable.success_alert, "", transactionResponse.optString("status_desc"),
                    20, getString(R.string.okay),"", this, null);
        } else {
            activity.showMessageDialog(R.drawable.error_alert, "", transactionResponse.optString("status_desc"),
                    20, getString(R.string.okay),"", this, null);
        }
    } catch (Exception e) { AppLogger.logException(e); } }

    /**
     * Only replies with a "result" object reach the confirm dialog; otherwise the user is asked to
     * enter the details by hand.
     */
    private void handleOcrResponse(Object response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response.toString());
        if (jsonResponse.has("result")) {
            JSONObject result = jsonResponse.getJSONObject("result");
            AnalyticsLogger.getInstance().logPage(activity, "OCR API: ", "");
            handleDocumentResult(result);
        } else {
            activity.showSnackbar(AppStringsManager.getInstance().getStringOrResource(activity,"peydd", R.string.peydd));
        }
    }

    /**
     * A successful level replaces its list and clears the lower ones, so stale cities or townships
     * are never offered under a new state. A failed reply nulls the same levels.
     */
    private void handleListResponse(int requestCode, Object response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response.toString());
        if (AppUtils.isStatusSuccess(jsonResponse)) {
            if (requestCode == 13) {
                states = jsonResponse.optJSONArray("details") ;
                cities =  null; townships = null;
            } else if (requestCode == 14) {
                cities = jsonResponse.optJSONArray("details") ;
                townships = null;
            } else if (requestCode == 15) {
                townships = jsonResponse.optJSONArray("details");
            }
        }else {
            if (requestCode == 13) {
                states =  null; cities =  null; townships = null;
            }  else if (requestCode == 14) {
                cities =null;  townships = null;
            } else if (requestCode == 15) {
                townships =  null;
            }
        }
    }

    /**
     * Reply to the mpitesen reservation: status "0" is success, and either dialog uses code 22,
     * which closes the screen.
     */
    private void handleReservationResponse(Object response) {
        if (response != null) {
            try {
                JSONObject reservationResponse = new JSONObject(response.toString());
                if (reservationResponse.optString("status_code").equalsIgnoreCase("0")) {
                    activity.showMessageDialog(R.drawable.success_alert, "", reservationResponse.optString("status_desc"), 22, getString(R.string.okay),"", this, null);
                } else {
                    activity.showMessageDialog(R.drawable.error_alert, "", reservationResponse.optString("status_desc"), 22, getString(R.string.okay),"", this, null);
                }
            } catch (Exception e) { AppLogger.logException(e);}
        }
    }

    /**
     * Status code 4012 uses dialog code 5, whose handler opens top-up for existing users; new
     * users get a single OK button instead of cancel and OK. getString throws when status_code is
     * missing, and that is logged.
     */
    private void handleBalancePaymentResponse(Object response) {
        if (response != null) {
            try {
                JSONObject paymentResponse = new JSONObject(response.toString());
                if (AppUtils.isStatusSuccess(paymentResponse)) {
                    activity.showMessageDialog(R.drawable.success_alert, "", paymentResponse.optString("status_desc"), 21, getString(R.string.okay),"", this, null);
                    return;
                }

                if ("4012".equalsIgnoreCase(paymentResponse.getString("status_code"))) {
                    if (isNewUser) {
                        activity.showMessageDialog(R.drawable.error_alert, "", paymentResponse.optString("status_desc"), 5, getString(R.string.okay),"", this, null);
                    } else {
                        activity.showMessageDialog(R.drawable.error_alert, "", paymentResponse.optString("status_desc"), 5, getString(R.string.cancel), activity.getString(R.string.okay), this, null);
                    }
                } else {
                    activity.showMessageDialog(R.drawable.error_alert, "", paymentResponse.optString("status_desc"), 21, getString(R.string.okay), "", this, null);
                }
            } catch (Exception e) { AppLogger.logException(e);}
        }
    }

    private void handleDocumentResult(JSONObject response) {
        try {
            // A result with no passport number, or with neither surname nor given name, is marked
            // resCode 400 but still shown.
            if (TextUtils.isEmpty(response.optString("passport_number")) || (TextUtils.isEmpty(response.optString("surname")) && TextUtils.isEmpty(response.optString("given_name")))) {
                response.put("resCode", 400);
            }
            // The name joins surname and given name with a space, for example "DOE" and "JANE"
            // give "DOE JANE"; one empty part leaves a leading or trailing space.
            response.put("name", response.optString("surname") + " " + response.optString("given_name"));
            response.put("docno", response.optString("passport_number"));
            response.put("certtype", "10004");
            response.put("type", "2");
            // Passes the confirm action the receiver listens for, so a confirm broadcast carrying
            // name and docno fills and locks the inputs.
            activity.showDocumentDetails(response, "com.pelnora.selfcare.doc.dialog.confirm");
        } catch (JSONException e) { AppLogger.logException(e); }
    }

    /**
     * Gives the same "login" or "home" value the other requests build inline.
     */
    private String getTab() {
        if (isNewUser) {
            return "login";
        } else {
            return "home";
        }
    }

    @Override
    public void onDialogAction(int action, View view, String message, Object obj) {
        // Only action 3 with a HeaderMap leads to the verify dialog; other actions and a null
        // object are ignored.
        if (action == 3) {
            if (obj != null) {
                showVerifyDialog((HeaderMap) obj);
            }
        }
    }

    @Override
    public void onUploadEvent(Context context, int status, int progress, int total, Object data, int requestCode, String message, JSONObject extra) {
        try {
            // Status -1 is a failure: the state moves to 3 so submitOrder refuses it, and the
            // upload click is enabled again for a retry.
            if (status == -1) {
                verifyStep = 3;
                progressBar.setVisibility(View.GONE);
                uploadButton.setOnClickListener(this);
                updateSubmitButton();
                activity.showMessage(message);
            } else if (status == 1) {
                // Status 1 marks the upload in progress, which keeps the button grey.
                verifyStep = 1;
                updateSubmitButton();
            } else if (status == 0 || status == 2) {
                // Statuses 0 and 2 both count as finished; the reply must hold JSON whose
                // "imgname" becomes nrcfront, and a parse error is logged, leaving the state
                // unchanged.
                nrcFrontImage = new JSONObject(data.toString()).optString("imgname");
                verifyStep = 2;
                updateSubmitButton();
                progressBar.setVisibility(View.GONE);
                uploadButton.setOnClickListener(this);
                activity.showMessage(message);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onLocationError(int fileType) {

    }

    @Override
    public void onDestroy() {
        // Removes the receiver and location listener registered for this screen, so neither keeps
        // calling into a destroyed fragment.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(docDialogReceiver);
        LocationTracker.getInstance().removeListener(BuyNumberForeignerNat.this);
        super.onDestroy();
        AppUtils.clearExternalCache(activity);
    }

    /**
     * Handles the delivery-option spinner only: id "1" shows the address section and id "2" the
     * store section, and any other id leaves both as they are.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            int viewId = adapterView.getId();
            if (viewId == R.id.sim_spinner) {
                if (simCollections != null) {
                    // Runs for the placeholder adapter too, when simCollections may be shorter
                    // than the position; getJSONObject then throws, and the exception is logged.
                    JSONObject simCollectionType = simCollections.getJSONObject(position);
                    if ("1".equalsIgnoreCase(simCollectionType.optString("id"))) { // DELIVER TO ADDRESS
                        addressSection.setVisibility(View.VISIBLE);
                        storeSection.setVisibility(View.GONE);
                    } else if ("2".equalsIgnoreCase(simCollectionType.optString("id"))) {// BUY NUMBER FROM STORE
                        addressSection.setVisibility(View.GONE);
                        storeSection.setVisibility(View.VISIBLE);
                    }
                }
            }
            updateSubmitButton();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void setParams( JSONObject params) {
        this.params = params;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        // The language is applied before inflating so the layout's resource strings match the
        // user's choice.
        AppUtils.toggleLanguage(activity);
        rootView = layoutInflater.inflate(R.layout.simcard_foreigner_buy, null);

        try {
            submitButton = rootView.findViewById(R.id.submit_button);
            submitButton.setOnClickListener(this);
            storeList = rootView.findViewById(R.id.store_list);
            uploadButton = rootView.findViewById(R.id.upload_button);
            uploadButton.setOnClickListener(this);
            rootView.findViewById(R.id.info).setOnClickListener(this);
            rootView.findViewById(R.id.back_status).setOnClickListener(this);
            TextView instructionsTextView = rootView.findViewById(R.id.tv1);
            instructionsTextView.setText(HtmlCompat.fromHtml(getString(R.string.dinstmsg), 0));
            statusText = rootView.findViewById(R.id.text_status);
            progressBar = rootView.findViewById(R.id.progressBar);

            ((CheckBox) rootView.findViewById(R.id.terms_checkbox)).setOnCheckedChangeListener((compoundButton, isChecked) -> updateSubmitButton());
            nameInput = rootView.findViewById(R.id.name_input);
            // The name is capped at 36 characters and the document number at 25, and both pass
            // through sanitizeFilter.
            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(36), sanitizeFilter});

            docNumberInput = rootView.findViewById(R.id.document_input);
            altNumberInput = rootView.findViewById(R.id.alt_number_input);
            docNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25), sanitizeFilter});
            nameInput.addTextChangedListener(this);
            docNumberInput.addTextChangedListener(this);

            addressSection = rootView.findViewById(R.id.deliver_address_section);
            storeSection = rootView.findViewById(R.id.buy_store_section);
             View simCollectionSection = rootView.findViewById(R.id.sim_collection_section);

            simSpinner = rootView.findViewById(R.id.sim_spinner);
            simSpinner.getBackground().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0, BlendModeCompat.SRC_ATOP));
            JSONArray defaultSimCollections = new JSONArray();
            defaultSimCollections.put(new JSONObject().put("name", AppStringsManager.getInstance().getStringOrResource(activity, "simcollection", R.string.simcollection)));
            simAdapter = new JsonSpinnerAdapter(activity, R.layout.spinner_item, defaultSimCollections, "name");
            simSpinner.setOnItemSelectedListener(this);
            // Store purchase hides the collection spinner and address section, so
            // updateSubmitButton and submitOrder take the store branch instead of reading the
            // spinner.
            if ("1".equalsIgnoreCase(params.optString("paytype"))) { // BUY NUMBER FROM STORE
                addressSection.setVisibility(View.GONE);
                storeSection.setVisibility(View.VISIBLE);
                simCollectionSection.setVisibility(View.GONE);
            } else {
                simSpinner.setOnItemSelectedListener(this);
            }
            simAdapter.notifyDataSetChanged();


            storeButton = rootView.findViewById(R.id.store_button);
            stateButton = rootView.findViewById(R.id.state_button);
            cityButton = rootView.findViewById(R.id.city_button);
            townshipButton = rootView.findViewById(R.id.township_button);
            timeslotButton = rootView.findViewById(R.id.time_button);
            addressInput = rootView.findViewById(R.id.address_input);
            storeButton.setOnClickListener(this);
            stateButton.setOnClickListener(this);
            cityButton.setOnClickListener(this);
            townshipButton.setOnClickListener(this);
            timeslotButton.setOnClickListener(this);

            // Location updates start with high accuracy off; the first usable fix switches the
            // store list to nearest stores.
            LocationTracker.getInstance().setActivity(activity).setHighAccuracy(false).addListener(BuyNumberForeignerNat.this).start();
            // Runs once so the button starts grey before any input.
            updateSubmitButton();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    /**
     * Holds the caller's callback that clearInputCallback resets when the flow ends; it may be
     * left unset.
     */
    public void setInputCallback(InputCallback inputCallback) {
        this.inputCallback = inputCallback;
    }
}
