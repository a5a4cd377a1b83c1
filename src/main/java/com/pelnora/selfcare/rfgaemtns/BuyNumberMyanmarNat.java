/*
 * Runs a form that collects the buyer's identity for a reserved number: an ID type from a server
 * list, the name, an ID number (typed, or built from four NRC parts), front and back document
 * images and, unless the pay type is "1", a SIM collection method with either a delivery address
 * or a store. onViewCreated fires four requests, and their replies, like every later one, come
 * back through onApiResponse keyed by request id and fill shared fields such as docTypes,
 * areaCodes, stores and the address lists. Each edit, pick or upload event reruns validateForm,
 * which only restyles the submit button; submitBuyNumber repeats the checks with alerts and then
 * sends the form. The submit reply opens a payment chooser, and the chosen type ("mainbal",
 * "mpitesen" or "creditdebit") continues through onEvent, onDialogAction and onPaymentCallback
 * back into onApiResponse. requestData must be set through newInstance before the view is created,
 * because onCreateView and onViewCreated read it.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.JsonSpinnerAdapter;

import app.network.FileUploader;
import app.network.FileUploadTask;

import callbacks.OcrCallback;
import ApiCallbacks.ActionListener;
import ApiCallbacks.DownloadListener;
import ApiCallbacks.BackPressListener;
import ApiCallbacks.ResponseListener;
import ApiCallbacks.InputCallback;
import callbacks.ActivityResultListener;

import listeners.ApiListener;

import app.core.ApiRequests;
import app.core.AnalyticsLogger;
import app.core.AppStringsManager;
import app.core.HeaderMap;
import app.core.LocationTracker;
import app.core.SecurePrefs;
import app.core.RequestHeaders;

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

import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.DocScanner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own views, upload progress, API replies, dialog events, activity
 * results and location updates, so most methods below are entered from other components; request
 * ids and event ids are what tell the calls apart.
 */
public class BuyNumberMyanmarNat extends Parent implements View.OnClickListener, DownloadListener, ResponseListener, AdapterView.OnItemSelectedListener, TextWatcher, ActivityResultListener, ActionListener, BackPressListener, OcrCallback, LocationTracker.LocationListener, ApiListener
{
    /**
     * Upload tasks by key; resetForm cancels every non-null FileUploadTask value it finds here.
     */
    private final transient HashMap  uploadTasks;
    /**
     * Transaction id from the submit reply. The balance, wallet and card requests (ids 19, 18 and
     * 16) send it, so it stays "" until handlePayTypes has run.
     */
    private                 String   transId;
    /**
     * Selected entry of docTypes. Its "type" chooses NRC handling ("1") or plain-ID handling, and
     * a "certtype" of 10004 sends OCR results to the passport path. It stays null until the first
     * ID type is picked, and validateForm skips the ID checks while it is null.
     */
    private transient JSONObject     idType;
    private transient TextView       idTypeView;
    private transient TextView       frontFileLabel;
    private transient TextView       backFileLabel;
    private transient TextView       frontUploadButton;
    private transient TextView       backUploadButton;
    private transient EditText       altNumberInput;
    private transient LinearLayout   storeListContainer;
    private transient Spinner        simCollectionSpinner;
    /**
     * Upload state of the front image: 0 after a reset, 1 once onUploadEvent reports status 1, 2
     * after a reply with status 0 or 2, and 3 after status -1. The alerting checks accept only 2.
     */
    private           int            frontStatus;
    /**
     * Same states as frontStatus, for the back image.
     */
    private           int            backStatus;
    private           String         sourceTag;
    private transient Pelnora        pelnora;
    private           String         idTypeName;
    private           String         idNumber;
    /**
     * Object read from the township button's keyed tag in handlePayTypes; its "charges" text is
     * added to the price for the "mpitesen" option.
     */
    private transient JSONObject     chargeInfo;
    private transient TextView       submitButton;
    private transient TextView       idNumberLabel;
    private transient LinearLayout   nrcLayout;
    private transient EditText       nameInput;
    private transient EditText       idNumberInput;
    private transient CustomEditText nrcNumberInput;
    private transient TextView       nrcRegionView;
    private transient TextView       nrcTownshipView;
    private transient TextView       nrcTypeView;
    private transient JsonSpinnerAdapter spinnerAdapter;
    private transient JSONArray          simCollections;
    private transient EditText           addressInput;
    private transient ProgressBar        frontProgress;
    private transient ProgressBar        backProgress;
    private transient TextView           expMessageView;
    private transient Button             stateButton;
    private transient Button             cityButton;
    private transient Button             townshipButton;
    private transient Button             timeslotButton;
    private transient View               addressPanel;
    private transient View               storePanel;
    private transient TextView           titleText;
    private transient TextView           infoLabel1;
    private transient TextView           infoLabel2;
    private transient TextView           infoLabel3;
    private transient TextView           infoLabel4;
    /**
     * Server image names ("imgname") from the upload replies, sent as nrcfront and nrcback; null
     * until a side has uploaded successfully.
     */
    private String          nrcFrontImage;
    private String          nrcBackImage;
    private transient Button storeButton;
    /**
     * Read from requestData in onViewCreated; picks "login" or "home" as the source argument of
     * the API calls and as the X-IMI-FROM upload header.
     */
    private           boolean isNewUser;
    /**
     * Picker sheet for one upload side; dismissBottomSheet closes it and resets this field to null
     * before a picker starts.
     */
    transient BottomSheetDialog bottomSheet;

    /**
     * Address choices shown by the pickers in onClick. A reply for a higher level clears the lower
     * lists, so cities or townships from an earlier state are not offered.
     */
    private transient JSONArray statesList;
    private transient JSONArray citiesList;
    private transient JSONArray townshipsList;
    private transient JSONArray timeslotsList;

    /**
     * ID types from the init reply; the first is selected automatically there, and the ID type
     * picker lists them.
     */
    private transient JSONArray docTypes;
    /**
     * Store list from the replies to request id 12. Both the startup call and the location-based
     * call use that id, so the later reply replaces the earlier list.
     */
    private transient JSONArray stores;
    /**
     * Flat list of NRC type strings that onAreasResponse builds from the "types" array.
     */
    private transient JSONArray typesList;

    /**
     * Caller data from newInstance. The code reads "paytype", "uid", "price", "mobileno" and
     * "isNewUser" from it, and handlePayTypes adds "paytypes" and "chargeInfo" before handing it
     * to the payment chooser.
     */
    private          JSONObject     requestData;
    /**
     * Maps each NRC region code to a JSONArray of its township names; onClick fills the township
     * picker from the entry for the code shown in nrcRegionView.
     */
    private transient HashMap  areasByCode;
    /**
     * Region codes in server order, used by the region picker and by the OCR confirm data.
     */
    private          String[]       areaCodes;
    private transient View           rootView;
    /**
     * Receives onReset("") when a result dialog closes; it is set from outside through
     * setInputCallback and may be null.
     */
    private transient InputCallback  inputCallback;
    /**
     * Wallet parameters ("mobile", "mpin") held between showMpinConfirm and the confirming event
     * 6.
     */
    private          HeaderMap      pendingMpinParams;
    /**
     * Final, so the instance unregistered in onViewCreated and onDestroy is the same one that was
     * registered.
     */
    private final transient BroadcastReceiver confirmReceiver;

    private final transient InputFilter specialCharFilter;

    /**
     * Handles a successful submit reply. It stores transid, copies the pay types and the charge
     * object into requestData, and opens the payment chooser with event id 12, the id that onEvent
     * passes to handlePaymentOption. With no pay types, it shows the reply's status_desc with
     * event 21, which onEvent answers by going back.
     */
    private void handlePayTypes(JSONObject response) {
        try {
            JSONArray payTypes = response.optJSONArray("paytypes");
            transId = response.optString("transid");
            requestData.put("paytypes", payTypes);
            // Only a JSONObject tag counts. The "" stored when the state or city changes fails
            // this check, so chargeInfo keeps its previous value.
            Object tag = townshipButton.getTag(2131362583);
            if (tag instanceof JSONObject) {
                chargeInfo = (JSONObject)tag;
                requestData.put("chargeInfo", chargeInfo);
            }

            if (payTypes != null && payTypes.length() > 0) {
                pelnora.showBuyNumberPaymentDetails(requestData, 12, this);
            } else {
                pelnora.showMessageDialog(2131231474, "", response.optString("status_desc"), 21, getString(2131952379), "", this, null);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Passes OCR or error data to the confirm dialog, adding the region codes, the
     * region-to-township map and the NRC types. The dialog gets the same action string that
     * confirmReceiver listens for. It does nothing unless the selected ID type has type 1.
     */
    private void showNrcConfirm(JSONObject result) {
        int certType = idType.optInt("certtype");
        int docType = idType.optInt("type");
        if (docType != 1) {
            return;
        }

        try {
            result.put("valuedropdown1", new JSONArray(Arrays.asList(areaCodes)));
            result.put("citiesMap", areasByCode);
            result.put("typesArray", typesList);
            // Writes "docno" back as a string, so a missing value becomes "" rather than staying
            // absent.
            result.put("docno", result.optString("docno"));
            result.put("certtype", certType);
            result.put("type", docType);
        } catch (JSONException ex) {
            AppLogger.logException(ex);
        }

        pelnora.showDocumentDetails(result, "com.pelnora.selfcare.doc.dialog.confirm.myanmar");
    }

    /**
     * Builds the confirm data for a passport OCR result. Because && binds tighter than ||, resCode
     * 400 is set when the passport number is empty, or when both surname and given name are empty;
     * the dialog opens either way. Example: surname "A" and given name "B" give the name "A B".
     */
    private void showPassportConfirm(JSONObject data) {
        try {
            if(TextUtils.isEmpty(data.optString("passport_number")) || TextUtils.isEmpty(data.optString("surname")) && TextUtils.isEmpty(data.optString("given_name"))) {
                data.put("resCode", 400);
            }

            data.put("name", data.optString("surname") + " " + data.optString("given_name"));
            data.put("docno", data.optString("passport_number"));
            data.put("certtype", "10004");
            data.put("type", "2");
            pelnora.showDocumentDetails(data, "com.pelnora.selfcare.doc.dialog.confirm.myanmar");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Recomputes only the submit button's look and shows no messages. Each helper returns true to
     * mean "stop" after marking the button, so the first failing check wins. The order is: name;
     * ID fields when an ID type is set; terms and upload states; then the store (pay type "1") or
     * the SIM collection method. Only when all pass is the button made visible, clickable and
     * given the ready background.
     */
    private void validateForm() {
        try {
            String name = nameInput.getText().toString().trim();
            if(name.length() != 0) {
                if (idType != null) {
                    if (validateIdFields()) {
                        return;
                    }
                }
                // Terms and uploads are checked even when no ID type is selected yet.
                if (validateCheckbox()) {
                    return;
                }
                // Pay type "1" takes the store-only path, matching the panels that onCreateView
                // shows for it.
                if ("1".equalsIgnoreCase(requestData.optString("paytype"))) {
                    if (validateStoreSelected()) {
                        return;
                    }
                } else if (validateSimCollection()) {
                    return;
                }
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setClickable(true);
                submitButton.setBackground(ContextCompat.getDrawable(pelnora, 2131230957));
                return;
            } else {
                // An empty trimmed name marks the button and skips every later check.
                markFieldError();
                return;
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Starts the upload of one side's image with the stored oauth token. Side 1 is the front and 2
     * is the back. The side is also sent as X-IMI-SEQ-NUM and passed to startUpload, and
     * onUploadEvent receives it back to know which status to update. A null path only shows a
     * snackbar.
     */
    private void uploadNrcImage(String path, int side) {
        if (path == null) {
            pelnora.showSnackbarResource(2131952794);
            return;
        }
        String token = SecurePrefs.getInstance(pelnora).getString("oauth");
        FileUploader fmsDashBoard = new FileUploader(pelnora, this);
        // Headers come from the shared RequestHeaders set and are cloned before LANG, Content-Type
        // and the X-IMI fields are changed for this upload.
        HeaderMap headers = (HeaderMap) RequestHeaders.getInstance().getHeaders(pelnora).clone();
        headers.putString("LANG", pelnora.getLanguage());
        headers.remove("Content-Type");
        if (isNewUser) {
            headers.putString("X-IMI-FROM", "login");
        } else {
            headers.putString("X-IMI-FROM", "home");
        }

        headers.putString("X-IMI-UTYPE", "2");
        // Builds the decimal text of side; for example, 2 gives "2".
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append(side);
        headers.putString("X-IMI-SEQ-NUM", sb.toString());
        fmsDashBoard.setHeaders(headers);
        fmsDashBoard.startUpload(side, "nrcupload", path, token);
    }

    /**
     * Rebuilds the store rows from stores. Once six rows are in the container, the scroll view's
     * height is fixed to their measured height, so with more than six stores the list scrolls
     * inside a six-row window. With six or fewer stores, the layout's own height is kept.
     */
    private void renderStores() {
        try {
            NestedScrollView scroll = rootView.findViewById(2131363119);
            ViewCompat.setNestedScrollingEnabled(scroll, true);
            storeListContainer.removeAllViews();

            for (int i = 0; i < stores.length(); ++i) {
                JSONObject store = stores.getJSONObject(i);
                if (i == 6) {
                    // Measured before the seventh row is added, so the height covers rows 0 to 5
                    // only.
                    int height = measureHeight(storeListContainer);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, height);
                    scroll.setLayoutParams(params);
                }

                addStoreItem(store);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Submit handler: repeats the checks with alert dialogs and sends the form if all pass.
     * isIdValid returns true when a check failed and showed an alert, so the code continues only
     * on false. With pay type "1" only a store is needed. Otherwise the spinner choice selects
     * address delivery (id "1") or store pickup (id "2"); any other id leaves collectionType ""
     * and adds no collection fields.
     */
    private void submitBuyNumber() {
        try {
            JSONObject req = new JSONObject();
            if (!TextUtils.isEmpty(idTypeView.getText().toString())) {
                String name = nameInput.getText().toString().trim();

                if (!isIdValid(name)) {
                    String collectionType = "";
                    if ("1".equalsIgnoreCase(requestData.optString("paytype"))) {
                        if (putStoreField(req)) {
                            return;
                        }
                    } else {
                        // simCollections stays null until the init reply arrives, so submitting
                        // before then asks the user to choose a collection option.
                        if (simCollections == null) {
                            pelnora.showAlertDialog(getString(2131951953), AppStringsManager.getInstance().getStringOrResource(activity, "pssco", 2131952563), "");
                            return;
                        }

                        // The spinner position indexes simCollections directly, because
                        // onInitResponse builds the adapter from that same array.
                        JSONObject selection = simCollections.getJSONObject(simCollectionSpinner.getSelectedItemPosition());
                        if (selection != null) {
                            if ("1".equalsIgnoreCase(selection.optString("id"))) {
                                collectionType = putAddressFields(req);
                                if (collectionType == null) {
                                    return;
                                }
                            } else if ("2".equalsIgnoreCase(selection.optString("id"))) {
                                collectionType = putStorePickup(req);
                                if (collectionType == null) {
                                    return;
                                }
                            }
                        }
                    }

                    // Terms are checked last, after the collection fields are already in req.
                    CheckBox terms = rootView.findViewById(2131362070);
                    if (terms.isChecked()) {
                        prepareSubmit(req, name, collectionType);
                    } else {
                        pelnora.showTitledMessage(getString(2131951953), getString(2131952422));
                    }
                }
            } else {
                // With no ID type chosen, nothing else is checked.
                pelnora.showAlertDialog(getString(2131951953), AppStringsManager.getInstance().getStringOrResource(activity, "psdt", 2131952558), "");
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    /**
     * Returns true and shows an alert when the name is null or empty; callers pass the trimmed
     * name.
     */
    private boolean checkNameEmpty(String name) {
        if (TextUtils.isEmpty(name)) {
            pelnora.showAlertDialog(getString(2131951953), getString(2131952493), "");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Silent counterpart of putAddressFields: it checks the same five fields in the same order but
     * only marks the button. Returns true at the first empty one.
     */
    private boolean validateAddressFields() {

        if (TextUtils.isEmpty(stateButton.getText().toString().trim())) {
            markFieldError();
            return true;
        }

        // validate city
        if (TextUtils.isEmpty(cityButton.getText().toString().trim())) {
            markFieldError();
            return true;
        }

        // validate township
        if (TextUtils.isEmpty(townshipButton.getText().toString().trim())) {
            markFieldError();
            return true;
        }

        // validate address
        if (TextUtils.isEmpty(addressInput.getText().toString().trim())) {
            markFieldError();
            return true;
        }

        // validate timeslot
        if (TextUtils.isEmpty(timeslotButton.getText().toString().trim())) {
            markFieldError();
            return true;
        }

        return false;
    }

    /**
     * Silent ID check for validateForm. For type "1" with the NRC layout shown, it delegates to
     * validateNrcParts; after an OCR confirm that layout is hidden, so the plain field is checked
     * instead. On success it stores the trimmed text in idNumber, which sendSubmitRequest sends
     * later.
     */
    private boolean validateIdFields() {
        if ("1".equalsIgnoreCase(idType.optString("type"))) {
            if (nrcLayout.getVisibility() == View.VISIBLE) {
                return validateNrcParts();
            }

            String idText = idNumberInput.getText().toString().trim();
            if (TextUtils.isEmpty(idText)) {
                markFieldError();
                return true;
            }

            idNumber = idNumberInput.getText().toString().trim();
        } else {
            if (TextUtils.isEmpty(idNumberInput.getText().toString().trim())) {
                markFieldError();
                return true;
            }

            idNumber = idNumberInput.getText().toString().trim();
        }

        return false;
    }

    /**
     * Alerting check of the delivery address. It then writes the ids of the picked state, city,
     * township and timeslot from the button tags into req, together with the address text and
     * simcollection "1". Returns "1", or null after an alert so the caller stops.
     */
    private String putAddressFields(JSONObject req) throws JSONException {
        // validate state
        if (TextUtils.isEmpty(stateButton.getText().toString().trim())) {
            pelnora.showTitledMessage(getString(2131951953), AppStringsManager.getInstance().getStringOrResource(activity, "pss", 2131952561));
            return null;
        }

        // validate city
        if (TextUtils.isEmpty(cityButton.getText().toString().trim())) {
            pelnora.showTitledMessage(getString(2131951953), getString(2131952411));
            return null;
        }

        // validate township
        if (TextUtils.isEmpty(townshipButton.getText().toString().trim())) {
            pelnora.showTitledMessage(getString(2131951953), AppStringsManager.getInstance().getStringOrResource(activity, "pst", 2131952564));
            return null;
        }

        // validate address
        if (TextUtils.isEmpty(addressInput.getText().toString().trim())) {
            pelnora.showTitledMessage(getString(2131951953), getString(2131952409));
            return null;
        }

        // validate timeslot
        if (TextUtils.isEmpty(timeslotButton.getText().toString().trim())) {
            pelnora.showTitledMessage(getString(2131951953), AppStringsManager.getInstance().getStringOrResource(activity, "sdt", 2131952681));
            return null;
        }

        // Save the address fields
        req.put("state", ((JSONObject)stateButton.getTag(2131362583)).optString("id"));
        req.put("city", ((JSONObject)cityButton.getTag(2131362583)).optString("id"));
        req.put("town", ((JSONObject)townshipButton.getTag(2131362583)).optString("id"));
        // Unlike in the checks above, the address is sent as typed, without trimming.
        req.put("address", addressInput.getText().toString());
        req.put("timeslot", ((JSONObject)timeslotButton.getTag(2131362583)).optString("id"));
        req.put("simcollection", "1");
        return "1";
    }

    /**
     * Store check for pay type "1". It needs both button text and a store object in the keyed tag,
     * then writes simcollection "2" and the store's "name". Returns true when the caller must
     * stop.
     */
    private boolean putStoreField(JSONObject req) throws JSONException {
        if (TextUtils.isEmpty(storeButton.getText().toString().trim())) {
            pelnora.showTitledMessage(getString(2131951953), AppStringsManager.getInstance().getStringOrResource(activity, "psns", 2131952560));
            return true;
        }

        JSONObject storeData;
        req.put("simcollection", "2");
        storeData = (JSONObject)storeButton.getTag(2131362583);
        if (storeData != null) {
            req.put("store", storeData.optString("name"));
        } else {
            pelnora.showTitledMessage(getString(2131951953), AppStringsManager.getInstance().getStringOrResource(activity, "psns", 2131952560));
            return true;
        }
        return false;
    }

    /**
     * Alerting checks for type "1" documents, in this order: front status, back status, name, then
     * either the four NRC parts or the plain ID field. On success idNumber is set; for example,
     * region "12", township "ABC", type "N" and number "123456" give "12/ABC(N)123456".
     */
    private boolean validateNrcFields(String name) {
        if (frontStatus == 0) {
            pelnora.showAlertDialog(getString(2131951953), getString(2131951937, idTypeName), "");
            return true;
        } else if (frontStatus == 1) {
            pelnora.showAlertDialog(getString(2131951953), getString(2131952586, idTypeName), "");
            return true;
        } else if (frontStatus == 3) {
            pelnora.showAlertDialog(getString(2131951953), AppStringsManager.getInstance().getFormattedString(activity, "syfpufpta", 2131952793, idTypeName), "");
            return true;
        } else if (backStatus == 0) {
            pelnora.showAlertDialog(getString(2131951953), getString(2131951936, idTypeName), "");
            return true;
        } else if (backStatus == 1) {
            pelnora.showAlertDialog(getString(2131951953), getString(2131952586, idTypeName), "");
            return true;
        } else if (backStatus == 3) {
            pelnora.showAlertDialog(getString(2131951953), AppStringsManager.getInstance().getFormattedString(activity, "sybpufpta", 2131952791, idTypeName), "");
            return true;
        } else if (checkNameEmpty(name)) {
            return true;
        } else if (nrcLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(nrcRegionView.getText().toString())) {
                pelnora.showAlertDialog(getString(2131951953), getString(2131952471), "");
                return true;
            } else if (TextUtils.isEmpty(nrcTownshipView.getText().toString())) {
                pelnora.showAlertDialog(getString(2131951953), getString(2131952471), "");
                return true;
            } else if (TextUtils.isEmpty(nrcTypeView.getText().toString())) {
                pelnora.showAlertDialog(getString(2131951953), getString(2131952471), "");
                return true;
            } else if (TextUtils.isEmpty(nrcNumberInput.getText().toString().trim())) {
                pelnora.showAlertDialog(getString(2131951953), getString(2131952471), "");
                return true;
            }

            idNumber = nrcRegionView.getText().toString() + "/" + nrcTownshipView.getText().toString() + "(" + nrcTypeView.getText().toString() + ")" + nrcNumberInput.getText().toString();
        } else {
            if (TextUtils.isEmpty(idNumberInput.getText().toString().trim())) {
                pelnora.showAlertDialog(getString(2131951953), getString(2131952410, idTypeName), "");
                return true;
            }

            idNumber = idNumberInput.getText().toString().trim();
        }

        return false;
    }

    /**
     * Silent form of the NRC part checks. It builds idNumber in the same
     * "region/township(type)number" shape as validateNrcFields.
     */
    private boolean validateNrcParts() {
        if (TextUtils.isEmpty(nrcRegionView.getText().toString())) {
            markFieldError();
            return true;
        }

        if (TextUtils.isEmpty(nrcTownshipView.getText().toString())) {
            markFieldError();
            return true;
        }

        if (TextUtils.isEmpty(nrcTypeView.getText().toString())) {
            markFieldError();
            return true;
        }

        if (TextUtils.isEmpty(nrcNumberInput.getText().toString().trim())) {
            markFieldError();
            return true;
        }

        idNumber = nrcRegionView.getText().toString() + "/" + nrcTownshipView.getText().toString() + "(" + nrcTypeView.getText().toString() + ")" + nrcNumberInput.getText().toString();
        return false;
    }

    /**
     * Store pickup for other pay types, chosen by spinner id "2". It needs a store object in the
     * button's tag, but unlike putStoreField it does not check the button text. Returns "2", or
     * null after an alert.
     */
    private String putStorePickup(JSONObject req) throws JSONException {
        JSONObject storeData = (JSONObject)storeButton.getTag(2131362583);
        if (storeData != null) {
            req.put("store", storeData.optString("name"));
        } else {
            pelnora.showTitledMessage(getString(2131951953), AppStringsManager.getInstance().getStringOrResource(activity, "psns", 2131952560));
            return null;
        }

        req.put("simcollection", "2");
        return "2";
    }

    /**
     * Silent check of the terms box and of both sides having left status 0; statuses 1 and 3 are
     * left to the alerting checks at submit.
     */
    private boolean validateCheckbox() {
        CheckBox terms = rootView.findViewById(2131362070);
        if(!terms.isChecked()) {
            markFieldError();
            return true;
        } else if(frontStatus == 0) {
            markFieldError();
            return true;
        } else if(backStatus == 0) {
            markFieldError();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Silent store check for pay type "1": both the button text and its store tag must be set.
     */
    private boolean validateStoreSelected() {
        if (TextUtils.isEmpty(storeButton.getText().toString().trim())) {
            markFieldError();
            return true;
        }
        if((JSONObject) storeButton.getTag(2131362583) == null) {
            markFieldError();
            return true;
        }
        return false;
    }

    /**
     * Silent collection check. Before the init reply it fails; id "1" checks the address fields,
     * id "2" needs a store tag, and any other id passes.
     */
    private boolean validateSimCollection() throws JSONException {
        if(simCollections == null) {
            markFieldError();
            return true;
        }
        JSONObject method = simCollections.getJSONObject(simCollectionSpinner.getSelectedItemPosition());
        if(method != null) {
            if("1".equalsIgnoreCase(method.optString("id"))) {
                return validateAddressFields();
            }

            if("2".equalsIgnoreCase(method.optString("id"))) {
                JSONObject storeObj = (JSONObject)storeButton.getTag(2131362583);
                if(storeObj == null) {
                    markFieldError();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Alerting checks for non-NRC document types, in the same order as validateNrcFields, always
     * reading the plain ID field.
     */
    private boolean validateBirthFields(String name) {

        if (frontStatus == 0) {
            pelnora.showAlertDialog(getString(2131951953), getString(2131951937, idTypeName), "");
            return true;
        } else if (frontStatus == 1) {
            pelnora.showAlertDialog(getString(2131951953), getString(2131952586, idTypeName), "");
            return true;
        } else if (frontStatus == 3) {
            pelnora.showAlertDialog(getString(2131951953), AppStringsManager.getInstance().getFormattedString(activity, "syfpufpta", 2131952793, idTypeName), "");
            return true;
        } else if (backStatus == 0) {
            pelnora.showAlertDialog(getString(2131951953), getString(2131951936, idTypeName), "");
            return true;
        } else if (backStatus == 1) {
            pelnora.showAlertDialog(getString(2131951953), getString(2131952586, idTypeName), "");
            return true;
        } else if (backStatus == 3) {
            pelnora.showAlertDialog(getString(2131951953), AppStringsManager.getInstance().getFormattedString(activity, "sybpufpta", 2131952791, idTypeName), "");
            return true;
        } else if (checkNameEmpty(name)) {
            return true;
        } else if (TextUtils.isEmpty(idNumberInput.getText().toString().trim())) {
            pelnora.showAlertDialog(getString(2131951953), getString(2131952410, idTypeName), "");
            return true;
        }

        idNumber = idNumberInput.getText().toString().trim();
        return false;
    }

    /**
     * Inflates one store row showing the store's address. Tapping the row copies that address onto
     * the store button, highlights the row, stores the JSON object as the button's keyed tag (read
     * by the store checks and putStorePickup) and reruns validateForm.
     */
    private void addStoreItem(final JSONObject store) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View itemView = inflater.inflate(2131558780, (ViewGroup)null);
            CustomTextView addressView = itemView.findViewById(2131363780);
            addressView.setText(store.optString("address"));
            itemView.setTag(store);
            itemView.setOnClickListener(v -> {
                storeButton.setText(store.optString("address"));
                highlightStoreItem(v);
                storeButton.setTag(2131362583, store);
                validateForm();
            });

            storeListContainer.addView(itemView);
            storeListContainer.requestLayout();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Acts on the choice from the chooser opened with event 12. "mainbal" requests a balance
     * payment (reply id 19), and "creditdebit" reserves a card transaction (reply id 16).
     * "mpitesen" opens a dialog with this fragment as listener, showing the price plus any
     * charges; onDialogAction handles its action 3. Other types do nothing.
     */
    private void handlePaymentOption(Object data) {
        JSONObject choice = (JSONObject)data;

        if ("mainbal".equalsIgnoreCase(choice.optString("type"))) {
            ApiRequests.getInstance().requestBalancePayment(pelnora, this, 19, transId, !isNewUser ? "home" : "login");
        } else if ("mpitesen".equalsIgnoreCase(choice.optString("type"))) {
            String price = requestData.optString("price");

            JSONObject chargeInfo = this.chargeInfo;
            if (chargeInfo != null && !TextUtils.isEmpty(chargeInfo.optString("charges"))) {
                String fee = this.chargeInfo.optString("charges");
                // Lowercasing and then stripping "ks", spaces and commas lets both texts parse as
                // doubles. Example: price "1,500 Ks" and charges "500 Ks" become "1500" and "500",
                // giving a total of 2000.0, shown as "2000.0". Text that still is not a number
                // throws, and onEvent logs it.
                price = price.toLowerCase(Locale.US).replace("ks", "").replace(" ", "").replace(",", "");
                fee = fee.toLowerCase(Locale.US).replace("ks", "").replace(" ", "").replace(",", "");
                if (TextUtils.isEmpty(price)) {
                    price = "0";
                }

                String feeValue;
                if (TextUtils.isEmpty(fee)) {
                    feeValue = "0";
                } else {
                    feeValue = fee;
                }

                double total = Double.parseDouble(price) + Double.parseDouble(feeValue);
                StringBuilder sb = new StringBuilder();
                sb.append("");
                sb.append(total);
                price = sb.toString();
            } else {
                // Without charges, the price alone is normalised the same way, so "1,500 Ks"
                // becomes "1500.0".
                double amount = Double.parseDouble(price.toLowerCase(Locale.US).replace("ks","").replace(" ","").replace(",",""));
                StringBuilder sb = new StringBuilder();
                sb.append("");
                sb.append(amount);
                price = sb.toString();
            }

            pelnora.showMPitesanDialog(getString(2131952497), AppStringsManager.getInstance().getStringOrResource(activity, "etmadtmp", 2131951958), this, price);
        } else if ("creditdebit".equalsIgnoreCase(choice.optString("type"))) {
            ApiRequests.getInstance().reserveSimTrans(pelnora, this, 16, transId, !isNewUser ? "home" : "login");
        }

    }

    /**
     * Keeps the wallet parameters and asks for confirmation with event 6, which onEvent answers by
     * sending them. The amount shown is requestTag with everything except digits and dots removed;
     * for example, "Ks 2,000.0" becomes "2000.0".
     */
    private void showMpinConfirm(HeaderMap params) {
        try {
            pendingMpinParams = params;
            String mobileNo = requestData.optString("mobileno");
            String amount = params.getString("requestTag").replaceAll("[^0-9.]", "");
            String message = pelnora.getString(2131951704, mobileNo, amount);
            pelnora.showMessageDialog(2131231471, "", message, 6, getString(2131952379), getString(2131951760), this, null);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    /**
     * Closes the picker sheet if one is open. The field is cleared either way, so a later click
     * never dismisses an old sheet.
     */
    private void dismissBottomSheet() {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }

        bottomSheet = null;
    }

    /**
     * Gives the submit button the not-ready background; its clickability and visibility are left
     * as they were.
     */
    private void markFieldError() {
        try {
            submitButton.setBackground(ContextCompat.getDrawable(pelnora, 2131230955));
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    /**
     * Returns true when an alerting check failed, and false when all passed or when no ID type is
     * selected yet. Type "1" uses the NRC checks, and every other type uses the plain-ID checks.
     */
    private boolean isIdValid(String name) {
        boolean isValid = false;
        if (idType != null) {
            isValid = "1".equalsIgnoreCase(idType.optString("type")) ? validateNrcFields(name) : validateBirthFields(name);
            return isValid;
        }

        return isValid;
    }

    private void prepareSubmit(JSONObject req, String name, String flag) throws JSONException {
        sendSubmitRequest(req, name);
    }

    /**
     * Measures with both specs 0, which is the UNSPECIFIED mode, so the result is the height the
     * content wants rather than one the parent allows.
     */
    private int measureHeight(View view) {
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }

    /**
     * Collects one string field from each object. A null array gives an empty array, and an
     * element that is not an object ends the loop with the values gathered so far.
     */
    private JSONArray extractField(JSONArray items, String key) {
        JSONArray result = new JSONArray();
        if (items != null) {
            try {
                if (items.length() > 0) {
                    for(int i = 0; i < items.length(); ++i) {
                        JSONObject obj = items.getJSONObject(i);
                        result.put(obj.optString(key));
                    }
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }

        }
        return result;
    }

    /**
     * Completes req with the pay type, the document type, idNumber from the last passing check,
     * both image names, the trimmed alternative number, the name and the reserved number ("uid").
     * It then posts req; the reply returns as request id 1 and goes to handlePayTypes on success.
     */
    private void sendSubmitRequest(JSONObject req, String name) throws JSONException {
        req.put("paytype", requestData.optString("paytype"));
        req.put("doctype", idType.optString("type"));
        req.put("idno", idNumber);
        req.put("nrcfront", nrcFrontImage);
        req.put("nrcback", nrcBackImage);
        req.put("altnum", altNumberInput.getText().toString().trim());
        req.put("name", name);
        req.put("reserveno", requestData.optString("uid"));
        ApiRequests.getInstance().submitUserInfo(pelnora, this, 1, 2, isNewUser ? "login" : "home", req);
    }

    /**
     * Sets the defaults: empty strings and both upload states at 0. The filter and the receiver
     * are built here, so they are final and serve every view the fragment creates.
     */
    public BuyNumberMyanmarNat() {
        idTypeName = "";
        idNumber = "";
        uploadTasks = new HashMap();
        transId = "";
        frontStatus = 0;
        backStatus = 0;
        sourceTag = "";
        specialCharFilter = (src, start, end, dst, dstart, dend) -> {
            if(src != null) {
                StringBuilder text = new StringBuilder();
                text.append("");
                text.append(src);
                // Drops the keystroke when the inserted text, as a whole, is a substring of this
                // symbol list. A single typed symbol such as "#" is dropped, but a multi-character
                // paste passes unless it appears verbatim in the list, so "a#" is kept. Returning
                // null keeps the input unchanged.
                // A letter, such as the emoticons' D and O, is kept.
                if(!text.toString().matches("\\p{L}") && "+~#^|$&.%*!@/()-'\":;,?{}=!$^';,?×÷<>{}€£¥₩%~`¤♡♥_|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪:-);-):-D:-(:'(:O".contains(text.toString())) {
                    return "";
                }
            }

            return null;
        };
        confirmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                try {
                    // Only the confirm action (NRC or passport) is registered. It fills the
                    // form only while the fragment is visible, switches to the plain ID field, and
                    // locks the name and ID so that the OCR-confirmed values stay as they are.
                    if (context != null && intent != null && intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.doc.dialog.confirm.myanmar")) {
                        if (isVisible()) {
                            nameInput.setText(intent.getStringExtra("name"));
                            idNumberInput.setText(intent.getStringExtra("docno"));
                            nrcLayout.setVisibility(View.GONE);
                            idNumberInput.setVisibility(View.VISIBLE);
                            idNumberLabel.setVisibility(View.VISIBLE);
                            setIdFieldsEnabled(false);
                            return;
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }

            }
        };
    }

    /**
     * Only shown way to give the fragment its data; requestData is set before any lifecycle
     * callback reads it.
     */
    public static BuyNumberMyanmarNat newInstance(JSONObject data) {
        BuyNumberMyanmarNat fragment = new BuyNumberMyanmarNat();
        fragment.setRequestData(data);
        return fragment;
    }

    /**
     * Handles request 11. Each item of "areas" has a "code" and an "areas" field holding
     * sub-areas; these fill areaCodes and areasByCode (code to list of names). The "types" names
     * go into typesList.
     */
    private void onAreasResponse(Object data) {
        try {
            JSONObject json = new JSONObject(data.toString());
            JSONArray areas = json.optJSONArray("areas");

            areaCodes = new String[areas.length()];
            areasByCode = new HashMap();

            for(int i = 0; i < areas.length(); ++i) {
                areaCodes[i] = areas.getJSONObject(i).optString("code");

                // The sub-areas are parsed from the field's string form, which org.json gives as
                // JSON text for an array, so an array or a string holding one both parse.
                JSONArray subAreas = new JSONArray(areas.getJSONObject(i).optString("areas"));
                areasByCode.put(areas.getJSONObject(i).optString("code"), extractField(subAreas, "name"));
            }

            typesList = extractField(json.optJSONArray("types"), "type");
        } catch (JSONException ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Handles request 16. On status "0" it opens the payment gateway with the reply's endpoint and
     * full body, with this fragment as listener; onPaymentCallback handles the return URL.
     * Otherwise it shows status_desc with event 23, which onEvent answers by going back.
     */
    private void onPaymentEndpointResponse(Object data) {
        try {
            JSONObject obj = new JSONObject(data.toString());
            if (obj.optString("status_code").equalsIgnoreCase("0")) {
                pelnora.openPaymentGateway(AppStringsManager.getInstance().getStringOrResource(activity, "bnn", 2131951724), obj.optString("endpoint"), obj.toString(), this, isNewUser ? "login" : "home");
            } else {
                pelnora.showMessageDialog(2131231475, "", obj.optString("status_desc"), 23, getString(2131952379), "", this, null);
            }
        } catch (JSONException ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Handles request 18, the wallet reservation. Success and failure differ only in the icon;
     * both use event 22, so closing either goes back.
     */
    private void onMessageResponse(Object data) {
        if(data != null) {
            try {
                JSONObject obj = new JSONObject(data.toString());
                if (obj.optString("status_code").equalsIgnoreCase("0")) {
                    pelnora.showMessageDialog(2131231474, "", obj.optString("status_desc"), 22, getString(2131952379), "", this, null);
                } else {
                    pelnora.showMessageDialog(2131231475, "", obj.optString("status_desc"), 22, getString(2131952379), "", this, null);
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }

    }

    /**
     * Handles request 10, the startup reply; a non-zero status only shows a snackbar. Otherwise it
     * stores the document types and configures the scanner with the ocr flag ("Y") and the url. It
     * then shows or hides the expiry message, rebuilds the spinner from "simcollection", stores
     * the timeslots, and selects the first document type the way a picker would.
     */
    private void onInitResponse(Object data) {
        try {
            JSONObject obj = new JSONObject(data.toString());
            if(!"0".equalsIgnoreCase(obj.optString("status_code"))) {
                pelnora.showSnackbar(obj.optString("status_desc"));
                return;
            }
            docTypes = obj.optJSONArray("doctype");
            boolean ocrEnabled = "Y".equalsIgnoreCase(obj.optString("ocr"));
            String url = obj.optString("url");
            DocScanner scanner = DocScanner.getInstance();
            DocScanner.configure(ocrEnabled, scanner.resolveCertName(activity, docTypes, this, activity.getLanguage()), url);
            String message = obj.optString("expmsg");
            if(!TextUtils.isEmpty(message)) {
                if (expMessageView != null) {
                    expMessageView.setText(message);
                    expMessageView.setVisibility(View.VISIBLE);
                }
            } else {
                expMessageView.setVisibility(View.GONE);
            }

            JSONArray collections = obj.optJSONArray("simcollection");
            // Built as a new array, so simCollections is never null after this, even when the
            // reply has no "simcollection".
            simCollections = new JSONArray();
            if(collections != null) {
                for(int i = 0; i < collections.length(); ++i) {
                    simCollections.put(collections.getJSONObject(i));
                }
            }

            // Replaces the one-item placeholder adapter from onCreateView, so spinner positions
            // now index simCollections.
            spinnerAdapter = new JsonSpinnerAdapter(pelnora, 2131559099, simCollections, "name");
            spinnerAdapter.setFirstItemColor(2131099993);
            simCollectionSpinner.setAdapter(spinnerAdapter);
            spinnerAdapter.notifyDataSetChanged();
            timeslotsList = obj.optJSONArray("timeslots");
            DocScanner.getInstance().resolveCertName(activity, docTypes, this, activity.getLanguage());
            if(docTypes != null && docTypes.length() > 0) {
               // onItemSelected takes its ID type branch because idTypeView's plain tag is
               // "idType", set in onCreateView, and it reads this object back from the keyed tag.
               JSONObject object = docTypes.getJSONObject(0);
               idTypeView.setTag(2131362583, object);
               onItemSelected(object.optString("name"), 0, idTypeView);
            }
        } catch (JSONException ex) {
            AppLogger.logException(ex);
        }

    }

    /**
     * Handles request 19, the balance payment. Status "0" shows success with event 21. "4012" uses
     * event 5, whose handler goes back and, for existing users, opens top-up; existing users also
     * get a second button on this dialog. Other codes show the failure with event 21.
     */
    private void onPaymentResponse(Object data) {
        if(data != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(data.toString());
                if (obj.optString("status_code").equalsIgnoreCase("0")) {
                    pelnora.showMessageDialog(2131231474, "", obj.optString("status_desc"), 21, getString(2131952379), "", this, null);
                    return;
                }
                if ("4012".equalsIgnoreCase(obj.getString("status_code"))) {
                    if (isNewUser) {
                        pelnora.showMessageDialog(2131231475, "", obj.optString("status_desc"), 5, getString(2131952379), "", this, null);
                    } else {
                        pelnora.showMessageDialog(2131231475, "", obj.optString("status_desc"), 5, getString(2131952829),pelnora.getString(2131952379), this, null);
                    }
                } else {
                    pelnora.showMessageDialog(2131231475, "", obj.optString("status_desc"), 21, getString(2131952379), "", this, null);
                }
            } catch (JSONException ex) {
                AppLogger.logException(ex);
            }
        }
    }

    /**
     * Handles requests 13, 14 and 15 for states, cities and townships. Success stores "details"
     * for its own level and clears the lower ones. Failure clears its own level and the lower
     * ones, so a picker never offers choices left over from a previous parent.
     */
    private void onLocationListResponse(Object data, int requestId) {
        try {
            JSONObject obj = new JSONObject(data.toString());
            if ("0".equalsIgnoreCase(obj.optString("status_code"))) {
                if (requestId == 13) {
                    statesList = obj.optJSONArray("details");
                    citiesList = null;
                    townshipsList = null;
                } else if (requestId == 14) {
                    citiesList = obj.optJSONArray("details");
                    townshipsList = null;
                } else if (requestId == 15) {
                    townshipsList = obj.optJSONArray("details");
                }
            } else if (requestId == 13) {
                statesList = null;
                citiesList = null;
                townshipsList = null;
            } else if (requestId == 14) {
                citiesList = null;
                townshipsList = null;
            } else if (requestId == 15) {
                townshipsList = null;
            }
        } catch (JSONException ex) {
            AppLogger.logException(ex);
        }

    }

    /**
     * Handles request 17, the gateway transaction status. Both outcomes use event 20, which goes
     * back.
     */
    private void onPaymentCallbackResponse(Object data) {
        JSONObject obj;
        try {
            obj = new JSONObject(data.toString());
            if (obj.optString("status_code").equalsIgnoreCase("0")) {
                pelnora.showMessageDialog(2131231474, "", obj.optString("status_desc"), 20, getString(2131952379), "", this, null);
            } else {
                pelnora.showMessageDialog(2131231475, "", obj.optString("status_desc"), 20, getString(2131952379), "", this, null);
            }
        } catch (JSONException ex) {
            AppLogger.logException(ex);
        }

    }

    /**
     * Sends an NRC OCR result to the confirm dialog. A back-side result is passed unchanged;
     * otherwise "nrc_id" is copied to "docno" first.
     */
    private void onOcrResult(JSONObject data) {
        try {
            if ("back".equalsIgnoreCase(data.optString("side"))) {
                showNrcConfirm(data);
            } else {
                data.put("docno", data.optString("nrc_id"));
                showNrcConfirm(data);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    /**
     * Clears uploads, inputs and the terms box when the ID type changes. Both statuses return to
     * 0, so both images must be uploaded again before the alerting checks pass, and the ID field
     * is re-enabled in case an OCR confirm had locked it.
     */
    private void resetForm() {
        try {
            if(uploadTasks.size() > 0) {
                for (Map.Entry entry : (Set<Map.Entry>) uploadTasks.entrySet()) {
                    FileUploadTask task = (FileUploadTask)entry.getValue();
                    if(task != null) {
                        task.cancel();
                    }
                }

            }
            backFileLabel.setText(getString(2131952340));
            frontFileLabel.setText(getString(2131952340));
            frontStatus = 0;
            backStatus = 0;
            idNumberInput.setEnabled(true);
            idNumberInput.setText("");
            nameInput.setText("");
            nrcNumberInput.setText("");
            nrcRegionView.setText("");
            nrcTownshipView.setText("");
            nrcTypeView.setText("");
            backProgress.setVisibility(ProgressBar.GONE);
            backProgress.setProgress(0);
            frontProgress.setVisibility(ProgressBar.GONE);
            frontProgress.setProgress(0);
            CheckBox terms = rootView.findViewById(2131362070);
            terms.setChecked(false);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    /**
     * Resets only the front side; onCreateView also calls it so the form starts with status 0 and
     * no progress bar showing.
     */
    private void resetFrontUpload() {
        frontFileLabel.setText(getString(2131952340));
        frontStatus = 0;
        frontProgress.setVisibility(ProgressBar.GONE);
        frontProgress.setProgress(0);
    }

    private void clearInputCallbackText() {
        if (inputCallback != null) {
            inputCallback.onReset("");
        }
    }

    private void setRequestData(JSONObject data) {
        requestData = data;
    }

    /**
     * Locks or unlocks the name and plain ID fields together. confirmReceiver locks them after an
     * OCR confirm, and a change of ID type unlocks them.
     */
    private void setIdFieldsEnabled(boolean enabled) {
        idNumberInput.setEnabled(enabled);
        nameInput.setEnabled(enabled);
    }

    /**
     * Turns the region codes into a JSONArray of strings. Search then gets its target view,
     * listener and items before the dialog opens, the same three steps the township and type cases
     * in onClick perform.
     */
    private void openRegionSearch() {
        try {
            JSONArray areas = new JSONArray(areaCodes);
            Search regionSearch = Search.getInstance();
            regionSearch.setTargetView(nrcRegionView);
            Search search = Search.getInstance();
            search.setListener(this);
            Search searchInstance = Search.getInstance();
            searchInstance.setItems(areas);
            pelnora.showSearchDialog();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    /**
     * Paints the name area of every row with the normal colour, then the tapped row with the
     * selection colour, so only the tapped row stays highlighted.
     */
    private void highlightStoreItem(View view) {
        try {
            for(int i = 0; i < storeListContainer.getChildCount(); i++) {
                LinearLayout rowView = (LinearLayout)storeListContainer.getChildAt(i);
                LinearLayout nameRow = (LinearLayout)rowView.findViewById(2131363779);
                int color = ContextCompat.getColor(pelnora, 2131101300);
                nameRow.setBackgroundColor(color);
            }
            LinearLayout selectedRow = (LinearLayout)((LinearLayout)view).findViewById(2131363779);
            int selectColor = ContextCompat.getColor(pelnora, 2131099961);
            selectedRow.setBackgroundColor(selectColor);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    /**
     * Routes every API reply by request id: 1 is the submit, 10 the init data, 11 the NRC areas,
     * 12 the stores, 13 to 15 the address levels, 16 to 19 the payment steps, and 99999 the OCR
     * upload started in onActivityResult. Each branch logs its own exceptions, so one bad reply
     * does not stop later ones.
     */
    @Override
    public void onApiResponse(int responseCode, Object data, boolean fromCache, Object extra) {
        JSONObject obj;
        switch (responseCode) {
            case 1:
                try {
                    if (data != null) {
                        obj = new JSONObject(data.toString());
                        if (obj.optString("status_code").equalsIgnoreCase("0")) {
                            handlePayTypes(obj);
                        } else {
                            // Failure uses event -1, which matches no branch in onEvent, so
                            // closing the dialog leaves the form as it is.
                            pelnora.showMessageDialog(2131231475, "", obj.optString("status_desc"), -1, getString(2131952379), "", this, null);
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                break;
            case 10:
                try {
                    onInitResponse(data);
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                break;
            case 11:
                try {
                    onAreasResponse(data);
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                break;
            case 12:
                try {
                    obj = new JSONObject(data.toString());
                    if ("0".equalsIgnoreCase(obj.optString("status_code"))) {
                        stores = obj.optJSONArray("stores");
                        renderStores();
                    } else {
                        pelnora.showSnackbar(obj.optString("status_desc"));
                    }
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                break;
            case 13:
            case 14:
            case 15:
                try {
                    onLocationListResponse(data, responseCode);
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                break;
            case 16:
                try {
                    onPaymentEndpointResponse(data);
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                break;
            case 17:
                try {
                    onPaymentCallbackResponse(data);
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                break;
            case 18:
                try {
                    onMessageResponse(data);
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                break;
            case 19:
                try {
                    onPaymentResponse(data);
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                break;
            default:
                if (responseCode == 99999) {
                    try {
                        obj = new JSONObject(data.toString());
                        if (obj.has("result")) {
                            JSONObject result = obj.getJSONObject("result");
                            // certtype 10004 is the value that showPassportConfirm also writes;
                            // any other certtype takes the NRC path. An OCR reply without "result"
                            // only shows a snackbar.
                            if (idType.optInt("certtype") == 10004) {
                                showPassportConfirm(result);
                            } else {
                                onOcrResult(result);
                            }
                            AnalyticsLogger.getInstance().logPage(pelnora, "OCR API: ", "");
                        } else {
                            pelnora.showSnackbar(AppStringsManager.getInstance().getStringOrResource(activity, "peydd", 2131952491));
                        }
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                }
        }

    }

    /**
     * Lets the host supply the view for the init reply's "expmsg"; without it, a non-empty message
     * is not shown.
     */
    public void setExpMessageView(TextView textView) {
        expMessageView = textView;
    }

    public void setInputCallback(InputCallback callback) {
        inputCallback = callback;
    }

    /**
     * Runs on the UI thread through runOnUiThread. The first fix with both coordinates non-zero
     * stops listening and requests nearby stores under id 12, whose reply replaces the startup
     * store list.
     */
    @Override
    public void onLocation(JSONObject location, String source) {
        activity.runOnUiThread(() -> {

            try {
                double lat = location.getDouble("latitude");
                double lng = location.getDouble("longitude");
                if (lat != 0 && lng != 0) {
                    LocationTracker.getInstance().removeListener(BuyNumberMyanmarNat.this);
                    ApiRequests.getInstance().getNearestStores(pelnora, BuyNumberMyanmarNat.this, 12, isNewUser ? "login" : "home", "" + lat, "" + lng);
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }

        });
    }

    /**
     * Handles dialog and chooser events. Event 12 carries the payment choice. Events 20 to 23 call
     * onKeyDown with KEYCODE_BACK (4) and reset the input callback; event 5 does the same and also
     * opens top-up for existing users. Event 6 sends the held MPIN parameters as request 18, and
     * other ids such as -1 do nothing.
     */
    @Override
    public void onEvent(int eventId, Object data) {
        try {
            if (eventId == 12) {
                handlePaymentOption(data);
            } else if (eventId != 20 && eventId != 21 && eventId != 22 && eventId != 23) {
                if (eventId == 5) {
                    pelnora.onKeyDown(4, null);
                    clearInputCallbackText();
                    if (!isNewUser) {
                        pelnora.launchTopUp("Buy Number Low Balance", "", new JSONArray());
                    }
                } else if (eventId == 6) {
                    try {
                        if (pendingMpinParams != null) {
                            // Nothing is sent if no wallet parameters were held.
                            ApiRequests.getInstance().reserveSimMpitesen(pelnora, this, 18, transId, isNewUser ? "login" : "home", pendingMpinParams.getString("mobile"), pendingMpinParams.getString("mpin"));
                        }
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                }
            } else {
                pelnora.onKeyDown(4, null);
                clearInputCallbackText();
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }


    }

    @Override
    public void onStatusEvent(int eventId, Object data) {
    }

    /**
     * Sends the "tid" query parameter of the gateway's return URL as a status request with id 17;
     * a URL without tid sends null.
     */
    @Override
    public void onPaymentCallback(String url, String title, Object data, String extra) {
        Uri uri = Uri.parse(url);
        ApiRequests.getInstance().getTransStatus(pelnora, this, 17, uri.getQueryParameter("tid"), isNewUser ? "login" : "home", false);
    }

    /**
     * Action 3 with data carries the HeaderMap that showMpinConfirm reads; other actions are
     * ignored.
     */
    @Override
    public void onDialogAction(int actionId, View view, String text, Object data) {
        if (actionId == 3 && data != null) {
            try {
                showMpinConfirm((HeaderMap)data);
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }

    }

    /**
     * Upload progress for one side (1 front, 2 back). Status -1 marks the side 3, status 0 or 2
     * stores the image name and marks it 2, and status 1 marks it 1. On -1, 0 and 2 the progress
     * bar hides and the click listener removed in onActivityResult is restored, so a side cannot
     * be picked again while its upload runs. Other status values change nothing.
     */
    @Override
    public void onUploadEvent(Context context, int status, int current, int total, Object response, int side, String filePath, JSONObject extra) {
        if (status == -1) {
            try {
                if (side == 1) {
                    frontStatus = 3;
                    frontProgress.setVisibility(ProgressBar.GONE);
                    frontUploadButton.setOnClickListener(this);
                } else if (side == 2) {
                    backProgress.setVisibility(ProgressBar.GONE);
                    backUploadButton.setOnClickListener(this);
                    backStatus = 3;
                }

                // This call only restyles the button; statuses 1 and 3 are turned away with alerts
                // at submit.
                validateForm();
                AppUtils.scheduleCacheCleanup(activity, filePath);
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        } else if (status == 0 || status == 2) {
            try {
                JSONObject result = new JSONObject(response.toString());
                if (side == 1) {
                    nrcFrontImage = result.optString("imgname");
                    frontStatus = 2;
                    validateForm();
                    frontProgress.setVisibility(ProgressBar.GONE);
                    frontUploadButton.setOnClickListener(this);
                } else if (side == 2) {
                    nrcBackImage = result.optString("imgname");
                    backStatus = 2;
                    validateForm();
                    backProgress.setVisibility(ProgressBar.GONE);
                    backUploadButton.setOnClickListener(this);
                }

                AppUtils.scheduleCacheCleanup(activity, filePath);
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        } else if (status == 1) {
            try {
                if (side == 1) {
                    frontStatus = 1;
                } else if (side == 2) {
                    backStatus = 1;
                }

                validateForm();
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }

    }

    @Override
    public void onLocationError(int code) {
    }

    /**
     * Picker callback, also called by onInitResponse; it shows the chosen text, then acts by view.
     * A new state fetches its cities (id 14) and clears the city and township. A new city fetches
     * its townships (id 15) and clears the township. A new ID type resets the form, relabels the
     * texts and shows either the NRC parts (type "1") or the plain field; validateForm then
     * refreshes the button.
     */
    @Override
    public void onItemSelected(String id, int position, TextView dropDown) {
        try {
            if (!TextUtils.isEmpty(id)) {
                dropDown.setText(id);
            }
            if (dropDown.getId() == 2131362001) {
                JSONObject stateTag = (JSONObject)dropDown.getTag(2131362583);
                ApiRequests.getInstance().getAddressDetails(pelnora, this, 14, isNewUser ? "login" : "home", "cities", stateTag.optString("id"), "");
                cityButton.setText("");
                // Text, plain tag and keyed tag are cleared together, so the text-based checks
                // fail until a new city is picked.
                cityButton.setTag("");
                cityButton.setTag(2131362583, "");
                townshipButton.setText("");
                townshipButton.setTag("");
                townshipButton.setTag(2131362583, "");
            } else if (dropDown.getId() == 2131361999) {
                JSONObject stateTag = (JSONObject)stateButton.getTag(2131362583);
                JSONObject cityTag = (JSONObject)dropDown.getTag(2131362583);
                ApiRequests.getInstance().getAddressDetails(pelnora, this, 15, isNewUser ? "login" : "home", "townships", stateTag.optString("id"), cityTag.optString("id"));
                townshipButton.setText("");
                townshipButton.setTag("");
                townshipButton.setTag(2131362583, "");
            } else if (docTypes != null && dropDown.getTag() != null && "idType".equalsIgnoreCase((String)dropDown.getTag())) {
                setIdFieldsEnabled(true);
                idNumberInput.setText("");
                // Both resets run before idType changes, so the new type starts with no uploads
                // and empty fields.
                resetFrontUpload();
                resetForm();
                idType = (JSONObject)dropDown.getTag(2131362583);
                idTypeName = idType.optString("name");
                String title = getString(2131952364, new Object[]{idTypeName});
                titleText.setText(title);
                String label = getString(2131952366, new Object[]{idTypeName});
                infoLabel1.setText(label);
                label = getString(2131952363, new Object[]{idTypeName});
                infoLabel2.setText(label);
                label = getString(2131952580, new Object[]{idTypeName});
                infoLabel3.setText(label);
                label = getString(2131952579, new Object[]{idTypeName});
                infoLabel4.setText(label);
                idNumberLabel.setText(pelnora.getResources().getString(2131951938, new Object[]{idTypeName}));
                if ("1".equalsIgnoreCase(idType.optString("type"))) {
                    nrcLayout.setVisibility(LinearLayout.VISIBLE);
                    idNumberLabel.setVisibility(TextView.GONE);
                    idNumberInput.setVisibility(EditText.GONE);
                } else {
                    nrcLayout.setVisibility(LinearLayout.GONE);
                    idNumberLabel.setVisibility(TextView.VISIBLE);
                    idNumberInput.setVisibility(EditText.VISIBLE);
                }
            }

            validateForm();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

        validateForm();
    }

    /**
     * Keeps the host as Pelnora; attaching to any other activity type throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        pelnora = (Pelnora)context;
    }

    /**
     * Routes clicks by view id. Address buttons open pickers, with city and township only once
     * their parent has text. NRC part views open the Search dialog, and the ID type view opens the
     * document list. The two upload buttons open a picker sheet whose buttons carry the side as
     * tag, and the submit button runs submitBuyNumber. Unknown ids, including the store button's,
     * return.
     */
    @Override
    public void onClick(View view) {
        try {
            switch(view.getId()) {
                case 2131361999:
                    if (!TextUtils.isEmpty(stateButton.getText().toString())) {
                        pelnora.showSearchNew(citiesList, this, cityButton, "name");
                    }
                    break;
                case 2131362001:
                    pelnora.showSearchNew(statesList, this, stateButton, "name");
                    break;
                case 2131362002:
                    pelnora.showSearchNew(timeslotsList, this, timeslotButton, "name");
                    break;
                case 2131362003:
                    if (!TextUtils.isEmpty(cityButton.getText().toString())) {
                        pelnora.showSearchNew(townshipsList, this, townshipButton, "name");
                    }
                    break;
                case 2131362283:
                    openRegionSearch();
                    break;
                case 2131362284:
                    if (areasByCode.get(nrcRegionView.getText().toString()) != null) {
                        Search townshipSearch = Search.getInstance();
                        townshipSearch.setTargetView(nrcTownshipView);
                        Search.getInstance().setListener(this);
                        Search.getInstance().setItems((JSONArray) areasByCode.get(nrcRegionView.getText().toString()));
                        pelnora.showSearchDialog();
                    }
                    break;
                case 2131362285:
                    Search.getInstance().setTargetView(nrcTypeView);
                    Search.getInstance().setListener(this);
                    Search.getInstance().setItems(typesList);
                    pelnora.showSearchDialog();
                    break;
                case 2131362580:
                    pelnora.showSearchNew(docTypes, this, idTypeView, "name");
                    break;
                case 2131364200:
                    dismissBottomSheet();
                    // The sheet button's tag ("1" for front, "2" for back) goes with the picker
                    // request and comes back as the tag in onActivityResult.
                    activity.startPickerRequest(100, view.getTag().toString(), this);
                    break;
                case 2131364240:
                    dismissBottomSheet();
                    pelnora.dispatchPickerRequest(200, view.getTag().toString(), this);
                    break;
                case 2131364251:
                    // An ID type must be chosen before picking the back image.
                    if (TextUtils.isEmpty(idTypeView.getText().toString())) {
                        pelnora.showAlertDialog(getString(2131951953), AppStringsManager.getInstance().getStringOrResource(activity, "psdt", 2131952558), "");
                        break;
                    }
                    bottomSheet = new BottomSheetDialog(pelnora);
                    bottomSheet.setOnDismissListener((dialog) -> {
                    });
                    bottomSheet.setContentView(2131558513);
                    bottomSheet.findViewById(2131364200).setOnClickListener(this);
                    bottomSheet.findViewById(2131364200).setTag("2");
                    ((TextView)bottomSheet.findViewById(2131364349)).setText(AppStringsManager.getInstance().getStringOrResource(activity, "choosefrom", 2131951774));
                    bottomSheet.findViewById(2131364240).setOnClickListener(this);
                    bottomSheet.findViewById(2131364240).setTag("2");
                    bottomSheet.show();
                    break;
                case 2131364253:
                    // The front image is also sent for OCR with the selected idType, so a type
                    // must be chosen first.
                    if (TextUtils.isEmpty(idTypeView.getText().toString())) {
                        pelnora.showAlertDialog(getString(2131951953), AppStringsManager.getInstance().getStringOrResource(activity, "psdt", 2131952558), "");
                        break;
                    }

                    bottomSheet = new BottomSheetDialog(pelnora);
                    bottomSheet.setOnDismissListener((dialog) -> {
                    });
                    bottomSheet.setContentView(2131558513);
                    bottomSheet.findViewById(2131364200).setOnClickListener(this);
                    bottomSheet.findViewById(2131364200).setTag("1");
                    ((TextView)bottomSheet.findViewById(2131364349)).setText(AppStringsManager.getInstance().getStringOrResource(activity, "choosefrom", 2131951774));
                    bottomSheet.findViewById(2131364240).setOnClickListener(this);
                    bottomSheet.findViewById(2131364240).setTag("1");
                    bottomSheet.show();
                    break;
                case 2131364345:
                    submitBuyNumber();
                    break;
                default:
                    return;
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Builds the form and wires its listeners. Pay type "1" shows only the store panel and hides
     * the address and NRC panels; any other pay type gives the spinner this fragment as listener.
     * The spinner starts with one placeholder item until onInitResponse supplies the real list,
     * and location tracking starts here so that nearby stores can replace the startup list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        rootView = inflater.inflate(2131558566, (ViewGroup)null);

        try {
            submitButton = (TextView)rootView.findViewById(2131364345);
            submitButton.setOnClickListener(this);
            addressPanel = rootView.findViewById(2131363064);
            storePanel = rootView.findViewById(2131363065);
            View nrcPanel = rootView.findViewById(2131363093);
            titleText = (TextView)rootView.findViewById(2131364245);
            frontUploadButton = (TextView)rootView.findViewById(2131364253);
            backUploadButton = (TextView)rootView.findViewById(2131364251);
            altNumberInput = (EditText)rootView.findViewById(2131362335);

            storeListContainer = (LinearLayout)rootView.findViewById(2131363094);
            simCollectionSpinner = (Spinner)rootView.findViewById(2131363723);
            simCollectionSpinner.getBackground().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0, BlendModeCompat.SRC_ATOP));
            JSONArray initialData = new JSONArray();
            JSONObject initialObj = new JSONObject();
            initialObj.put("name", AppStringsManager.getInstance().getStringOrResource(activity, "simcollection", 2131952725));
            initialData.put(initialObj);
            spinnerAdapter = new JsonSpinnerAdapter(pelnora, 2131559099, initialData, "name");
            simCollectionSpinner.setAdapter(spinnerAdapter);
            if ("1".equalsIgnoreCase(requestData.optString("paytype"))) {
                addressPanel.setVisibility(View.GONE);
                storePanel.setVisibility(View.VISIBLE);
                nrcPanel.setVisibility(View.GONE);
            } else {
                simCollectionSpinner.setOnItemSelectedListener(this);
            }

            spinnerAdapter.notifyDataSetChanged();
            storeButton = (Button)rootView.findViewById(2131362000);
            stateButton = (Button)rootView.findViewById(2131362001);
            cityButton = (Button)rootView.findViewById(2131361999);
            townshipButton = (Button)rootView.findViewById(2131362003);
            timeslotButton = (Button)rootView.findViewById(2131362002);

            addressInput = (EditText)rootView.findViewById(2131362334);
            storeButton.setOnClickListener(this);
            stateButton.setOnClickListener(this);
            cityButton.setOnClickListener(this);
            townshipButton.setOnClickListener(this);
            timeslotButton.setOnClickListener(this);
            idTypeName = getString(2131952361);
            String title = getString(2131952364, new Object[]{idTypeName});
            titleText.setText(title);
            frontUploadButton.setOnClickListener(this);
            backUploadButton.setOnClickListener(this);
            TextView termsText = rootView.findViewById(2131364353);
            termsText.setText(HtmlCompat.fromHtml(getString(2131952812), HtmlCompat.FROM_HTML_MODE_LEGACY));
            backFileLabel = (TextView)rootView.findViewById(2131364252);
            frontFileLabel = (TextView)rootView.findViewById(2131364254);

            frontProgress = (ProgressBar)rootView.findViewById(2131363393);
            backProgress = (ProgressBar)rootView.findViewById(2131363391);

            CheckBox termsCheckBox = rootView.findViewById(2131362070);
            termsCheckBox.setOnCheckedChangeListener((button, isChecked) -> validateForm());
            idNumberInput = (EditText)rootView.findViewById(2131362355);
            idNumberLabel = (TextView)rootView.findViewById(2131363859);
            idNumberInput.addTextChangedListener(this);
            infoLabel1 = (TextView)rootView.findViewById(2131364290);
            infoLabel2 = (TextView)rootView.findViewById(2131364291);
            infoLabel3 = (TextView)rootView.findViewById(2131364292);
            infoLabel4 = (TextView)rootView.findViewById(2131364293);
            String labelText = getString(2131952580, new Object[]{idTypeName});
            infoLabel3.setText(labelText);
            labelText = getString(2131952579, new Object[]{idTypeName});
            infoLabel4.setText(labelText);
            labelText = getString(2131952366, new Object[]{idTypeName});
            infoLabel1.setText(labelText);
            labelText = getString(2131952363, new Object[]{idTypeName});
            infoLabel2.setText(labelText);
            rootView.findViewById(2131364292).setVisibility(View.GONE);
            rootView.findViewById(2131363083).setVisibility(View.GONE);
            rootView.findViewById(2131364293).setVisibility(View.GONE);
            rootView.findViewById(2131363084).setVisibility(View.GONE);
            rootView.findViewById(2131364294).setVisibility(View.GONE);
            rootView.findViewById(2131363085).setVisibility(View.GONE);
            rootView.findViewById(2131364245).setVisibility(View.VISIBLE);
            nameInput = (EditText)rootView.findViewById(2131362344);
            // The name is limited to 36 characters and also passes through specialCharFilter.
            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(36), specialCharFilter});
            nrcNumberInput = (CustomEditText)rootView.findViewById(2131362299);
            nrcLayout = (LinearLayout)rootView.findViewById(2131363293);
            nrcRegionView = (TextView)rootView.findViewById(2131362283);
            nrcTownshipView = (TextView)rootView.findViewById(2131362284);
            nrcTypeView = (TextView)rootView.findViewById(2131362285);
            idTypeView = (TextView)rootView.findViewById(2131362580);
            idTypeView.setTag("idType");
            nameInput.addTextChangedListener(this);
            nrcNumberInput.addTextChangedListener(this);
            nrcRegionView.setOnClickListener(this);
            nrcTownshipView.setOnClickListener(this);
            nrcTypeView.setOnClickListener(this);
            idTypeView.setOnClickListener(this);
            // The NRC layout and the plain ID field both start hidden; onItemSelected shows one of
            // them once an ID type is chosen.
            nrcLayout.setVisibility(View.GONE);
            idNumberLabel.setVisibility(View.GONE);
            idNumberInput.setVisibility(View.GONE);
            resetFrontUpload();
            LocationTracker.getInstance().setActivity(activity).setHighAccuracy(false).addListener(this).start();
            validateForm();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

        return rootView;
    }

    /**
     * Removes the location listener and the confirm receiver registered during view setup, then
     * clears the external cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationTracker.getInstance().removeListener(this);
        LocalBroadcastManager.getInstance(pelnora).unregisterReceiver(confirmReceiver);
        AppUtils.clearExternalCache(activity);
    }

    /**
     * Spinner callback. Pay type "1" or id "2" shows the store panel, id "1" shows the address
     * panel, and other ids leave the panels unchanged. Before the init reply simCollections is
     * null, so only validateForm runs.
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        try {
            if (parent.getId() == 2131363723 && simCollections != null) {
                JSONObject selection = simCollections.getJSONObject(position);
                if ("1".equalsIgnoreCase(requestData.optString("paytype")) || "2".equalsIgnoreCase(selection.optString("id"))) {
                    addressPanel.setVisibility(View.GONE);
                    storePanel.setVisibility(View.VISIBLE);
                } else if ("1".equalsIgnoreCase(selection.optString("id"))) {
                    addressPanel.setVisibility(View.VISIBLE);
                    storePanel.setVisibility(View.GONE);
                }
            }

            validateForm();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    /**
     * Reads isNewUser and registers confirmReceiver; unregistering first leaves at most one
     * registration when the view is recreated. It then fires the four startup requests: documents
     * (10) in "store" or "paynow" mode by pay type, NRC areas (11), stores (12) and states (13).
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            isNewUser = requestData.optBoolean("isNewUser");
            if(isNewUser) {
                sourceTag = "login";
            } else {
                sourceTag = "More";
            }

            LocalBroadcastManager locBroadManager = LocalBroadcastManager.getInstance(pelnora);
            locBroadManager.unregisterReceiver(confirmReceiver);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pelnora.selfcare.doc.dialog.confirm.myanmar");
            LocalBroadcastManager.getInstance(pelnora).registerReceiver(confirmReceiver, filter);
            String mode = "1".equalsIgnoreCase(requestData.optString("paytype")) ? "store" : "paynow";
            ApiRequests.getInstance().getDocDetails(pelnora, this, 10, isNewUser ? "login" : "home", requestData.optString("uid"), mode);
            ApiRequests.getInstance().getNrcDetails(pelnora, this, 11, isNewUser ? "login" : "home");
            ApiRequests.getInstance().getStores(pelnora, this, 12, 3, isNewUser ? "login" : "home");
            ApiRequests.getInstance().getAddressDetails(pelnora, this, 13, isNewUser ? "login" : "home", "states", "", "");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    /**
     * Picker result for tag "1" (front) or "2" (back). The upload button's listener is removed
     * until onUploadEvent restores it. Only the front image also goes to OCR with request id
     * 99999, whose reply or error returns through onApiResponse or onError2. Both sides then
     * upload, and a missing file path only shows a snackbar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Object tag) {
        if (data == null || data.getStringExtra("filePath") == null) {
            activity.showSnackbarResource(2131952794);
        } else {
            int side = Integer.parseInt(tag.toString());

            if (side == 2) {
                backFileLabel.setText(data.getStringExtra("fileName"));
                backProgress.setVisibility(ProgressBar.VISIBLE);
                backUploadButton.setOnClickListener(null);
            } else {
                frontFileLabel.setText(data.getStringExtra("fileName"));
                frontProgress.setVisibility(ProgressBar.VISIBLE);
                frontUploadButton.setOnClickListener(null);
                DocScanner.getInstance().uploadCertImage(99999, activity, data.getStringExtra("filePath"), idType, this);
            }

            this.uploadNrcImage(data.getStringExtra("filePath"), side);
            activity.clearMediaPicker();
        }

    }

    /**
     * For the OCR request, the message starts with a status code before "###". Codes 400, 401, 403
     * and 404 open the confirm dialog with resCode 400 and no other data, while any other code
     * shows an alert; for example, "404###x" gives 404. Errors for other requests show the message
     * as a snackbar.
     */
    @Override
    public void onError2(int requestId, String message) {
        try {
            super.onError2(requestId, message);
            if (requestId != 99999) {
                pelnora.showSnackbar("" + message);
            } else if (!TextUtils.isEmpty(message)) {
                String[] codeParts = message.split("###");
                int statusCode = Integer.parseInt(codeParts[0]);
                if (statusCode != 400 && statusCode != 403 && statusCode != 404 && statusCode != 401) {
                    pelnora.showAlertDialog(getString(2131951953), AppStringsManager.getInstance().getStringOrResource(activity, "ptacpoynata", 2131952573), "");
                } else {
                    JSONObject placeholder = new JSONObject();
                    placeholder.put("resCode", 400);
                    showNrcConfirm(placeholder);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    /**
     * The name, plain ID and NRC number fields share this watcher, so every edit refreshes the
     * submit button.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        validateForm();
    }
}
