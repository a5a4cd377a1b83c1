/*
 * A form screen for requesting a transfer tied to an identity document. onCreateView wires the
 * views and requests master data (request 3: cities with their areas, plus address types), and
 * onViewCreated registers a local broadcast receiver and asks the host for the list of id types.
 * Choosing an id type resets the form and shows either the address fields or the document-number
 * field. Each of five attachment slots goes from a bottom sheet to the picker, then
 * onActivityResult, uploadAttachment and onUploadEvent, which keep the status fields current; a
 * slot 1 image is also sent for OCR, and the confirm broadcast fills in the name and number.
 * updateSubmitState redraws the submit button after every change, and submitForm re-validates with
 * alerts before sending request 1.
 */
package com.pelnora.selfcare.rfgaemtns;

import androidx.core.text.HtmlCompat;
import app.network.ApiRequest;
import app.network.FileUploadTask;

import ApiCallbacks.DownloadListener;
import ApiCallbacks.ResponseListener;
import callbacks.ActivityResultListener;

import app.core.HeaderMap;
import app.core.SignatureHelper;
import app.core.AnalyticsLogger;
import app.core.AppStringsManager;
import app.core.SecurePrefs;
import app.core.ApiUrls;

import listeners.ApiListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.core.content.ContextCompat;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.DocScanner;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.AppLogger;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferMyanmarNat extends Parent implements View.OnClickListener, DownloadListener, ResponseListener,
        AdapterView.OnItemSelectedListener, TextWatcher, ActivityResultListener, ApiListener {
    /**
     * Filled by case 3 of onApiResponse: each key is a city code, and each value is a JSONArray of
     * that city's area names. The area picker reads it, and putDocParams copies it into the
     * confirm-dialog data. It is null until that response arrives.
     */
    private transient HashMap citiesMap;
    /**
     * Read from SecurePrefs in onCreateView. "false" hides the optional slots 3 to 5. "true" makes
     * submitForm refuse while any of those slots is still uploading.
     */
    private String primaryPlan = "true";
    /**
     * Inserted into every label and alert that names the document. It starts as the nationality
     * string and is replaced by the chosen type's "name" in onItemSelected.
     */
    private String selectedIdTypeName = "";
    /**
     * Sent as "uniqueno". It is rewritten as a side effect by updateSubmitState,
     * fillUniqueNoFromFields, validateSelectedDoc and validateForm, so it always reflects the last
     * check run. It is either the trimmed document number or the address form built in
     * fillUniqueNoFromFields.
     */
    private String uniqueNo = "";
    /**
     * Sent as "checkedStatus". The confirm broadcast sets it from its "editStatus" extra, and
     * setInputsEnabled(true) puts it back to "unchecked".
     */
    private String editStatus = "unchecked";
    private transient View rootView;
    private transient TextView attachButtonOne;
    private transient TextView attachButtonTwo;
    private transient TextView attachButtonThree;
    private transient TextView attachButtonFour;
    private transient TextView attachButtonFive;
    private transient CustomEditText addressInput;
    private transient EditText nameInput;
    private transient TextView submitButton;
    private transient TextView fileNameOne;
    private transient TextView fileNameTwo;
    private transient Pelnora hostActivity;
    private transient TextView fileNameThree;
    private transient TextView fileNameFour;
    private transient TextView fileNameFive;
    private transient ProgressBar progressOne;
    private transient ProgressBar progressTwo;
    private transient ProgressBar progressThree;
    private transient ProgressBar progressFour;
    private transient ProgressBar progressFive;
    /**
     * Holds each running FileUploadTask, keyed by the picker result's "seq" extra, so that
     * resetForm can cancel every stored task when the id type changes.
     */
    private final HashMap uploads = new HashMap();
    private transient TextView titleView;
    private transient CustomTextView limitText;
    private transient BottomSheetDialog bottomSheet;
    private transient ResultListener toolbarListener;
    private transient EditText docNumberInput;
    private transient TextView docNumberLabel;
    /**
     * The entry of idTypes chosen in onItemSelected, or null before any choice. Its "type" and
     * "certtype" decide which fields are shown, which checks run, and whether the OCR result opens
     * the confirm dialog.
     */
    private transient JSONObject selectedIdType;
    private transient TextView cityView;
    private transient TextView areaView;
    private transient TextView typeView;
    private transient TextView idTypeView;
    private transient LinearLayout addressLayout;
    /**
     * The "types" array from case 2 of onApiResponse. Positions returned by the id type picker
     * index straight into it.
     */
    private transient JSONArray idTypes;

    /**
     * City codes in response order, filled with citiesMap. It is null until master data arrives,
     * so openCitySearch and putDocParams depend on that response.
     */
    private String[] cityNames;
    /**
     * The "type" strings taken from the master data's "types" list. The address-type picker shows
     * them, and the confirm dialog receives them.
     */
    private transient JSONArray typesArray;

    /**
     * A single typed character is dropped when it appears in this list. A longer chunk, such as a
     * paste, is dropped only when the whole chunk occurs as one run inside the list. Returning
     * null keeps the input unchanged, and returning "" discards it. A letter, such as the
     * emoticons' D and O, is kept.
     */
    public static final InputFilter removeSymbols = (source, start, end, dest, dstart, dend) -> {
        if (source == null) {
            return null;
        }
        String input = "+~#^|$&.%*!@/()-'\":;,?{}=!$^';,?×÷<>{}€£¥₩%~`¤♡♥_|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪:-);-):-D:-(:'(:O";
        // matches("\\p{L}") must match the whole source, so only a lone letter is exempt. For
        // example, typing "#" is found in the list and returns "", so it is dropped. Pasting "a#"
        // is kept, because that pair does not occur in the list. The check uses the whole source,
        // so a dropped chunk is removed entirely rather than only its bad characters.
        if (!String.valueOf(source).matches("\\p{L}") && input.contains("" + String.valueOf(source))) {
            return "";
        } else {
            return null;
        }
    };

    private transient TextView labelOne;
    private transient TextView labelTwo;
    private transient TextView labelThree;
    private transient TextView labelFour;

    /**
     * Registered in onViewCreated for three actions but acts only on the confirm action, so the
     * other two intents pass through unused. On confirm it copies the "name" and "docno" extras
     * into the inputs, switches the form to the document-number layout, and locks both inputs.
     * Only choosing an id type again in onItemSelected unlocks them.
     */
    private transient final BroadcastReceiver confirmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                if (intent == null) {
                    return;
                }
                // The action is compared ignoring case against the same string passed to
                // showDocumentDetails in broadcastConfirm and handlePassportOcr.
                if (intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.doc.dialog.confirm")) {
                    nameInput.setText(intent.getStringExtra("name"));
                    docNumberInput.setText(intent.getStringExtra("docno"));
                    editStatus = intent.getStringExtra("editStatus");
                    addressLayout.setVisibility(View.GONE);
                    docNumberInput.setVisibility(View.VISIBLE);
                    docNumberLabel.setVisibility(View.VISIBLE);
                    // Disabling leaves editStatus alone, so the value just read from the extra is
                    // what sendTransferRequest sends.
                    setInputsEnabled(false);
                }
            }
        }
    };

    /**
     * Returns true, meaning blocked, after showing an alert when slot 1 is empty (0), still
     * uploading (1) or failed (3). Only status 2, uploaded, lets validation continue.
     */
    private boolean checkFirstAttachment() {
        if (statusOne == 0) {
            hostActivity.showAlertDialog(getString(R.string.lbl_addattachments), getString(R.string.txt_firstattachment, selectedIdTypeName), "");
            return true;
        }
        if (statusOne == 1) {
            hostActivity.showAlertDialog(getString(R.string.lbl_addattachments), getString(R.string.txt_attachmentuploading, selectedIdTypeName), "");
            return true;
        }
        if (statusOne == 3) {
            hostActivity.showAlertDialog(getString(R.string.lbl_addattachments), getString(R.string.txt_firstuploadfailed, selectedIdTypeName), "");
            return true;
        }
        return false;
    }

    /**
     * Only an upload still in progress blocks here. Optional slots that are empty or failed pass.
     * Slots are tested in order 3, 4, 5, and only the first one uploading produces a message, with
     * slot 5 using a different text.
     */
    private boolean checkOtherAttachments() {
        if (statusThree == 1) {
            hostActivity.showTitledMessage(getString(R.string.lbl_addattachments), hostActivity.getString(R.string.txt_attachmentuploading, selectedIdTypeName));
            return true;
        } else if (statusFour == 1) {
            hostActivity.showTitledMessage(getString(R.string.lbl_addattachments), hostActivity.getString(R.string.txt_attachmentuploading, selectedIdTypeName));
            return true;
        } else if (statusFive == 1) {
            hostActivity.showTitledMessage(getString(R.string.lbl_addattachments), hostActivity.getString(R.string.txt_cmsuploading));
            return true;
        } else {
            return false;
        }
    }

    /**
     * The slot 2 counterpart of checkFirstAttachment, with the same status meanings. Its failure
     * text comes from AppStringsManager, given a key and R.string.txt_secondpicturesynerr.
     */
    private boolean checkSecondAttachment() {
        if (statusTwo == 0) {
            hostActivity.showAlertDialog(getString(R.string.lbl_addattachments), getString(R.string.txt_secondattachment, selectedIdTypeName), "");
            return true;
        }
        if (statusTwo == 1) {
            hostActivity.showAlertDialog(getString(R.string.lbl_addattachments), getString(R.string.txt_attachmentuploading, selectedIdTypeName), "");
            return true;
        }
        if (statusTwo == 3) {
            hostActivity.showAlertDialog(getString(R.string.lbl_addattachments), AppStringsManager
                            .getInstance().getFormattedString(activity, "sybpufpta", R.string.txt_secondpicturesynerr, selectedIdTypeName), "");
            return true;
        }
        return false;
    }

    /**
     * The path for certtype 10004 when the type is not "1". It checks slot 1, the name and the
     * document number. Slot 2 is never required on this path.
     */
    private boolean validateNameAndDoc(String name) {
        if (checkFirstAttachment()) return true;
        if (checkNameEmpty(name)) return true;
        if (TextUtils.isEmpty(docNumberInput.getText().toString().trim())) {
            hostActivity.showAlertDialog(getString(R.string.lbl_addattachments),
                    getString(R.string.txt_documentno, selectedIdTypeName),
                    "");
            return true;
        }
        return false;
    }

    /**
     * The path for type "1". It requires both slots and the name, then validateSelectedDoc checks
     * either the address fields or the document number and sets uniqueNo.
     */
    private boolean validateAllFields(String name) {
        if (checkFirstAttachment()) return true;
        if (checkSecondAttachment()) return true;
        if (checkNameEmpty(name)) return true;
        return validateSelectedDoc();
    }

    /**
     * Checks run in a fixed order, and the first failure shows one alert and stops: an id type is
     * chosen, the type-specific checks (which also set uniqueNo), the terms checkbox, then no
     * optional upload still running. The button can be tapped even when it looks disabled, because
     * setSubmitBackground(false) only changes its drawable, so these checks are the real gate.
     * Exceptions are logged only, and the user sees nothing.
     */
    private void submitForm() {
        try {
            if (TextUtils.isEmpty(idTypeView.getText().toString())) {
                hostActivity.showAlertDialog(getString(R.string.lbl_addattachments),
                        AppStringsManager.getInstance().getStringOrResource(activity, "psdt", R.string.txt_selectidtype), "");
                return;
            }
            String name = nameInput.getText().toString().trim();
            if (validateForm(name)) return;
            if (!((CheckBox) rootView.findViewById(R.id.checkbox)).isChecked()) {
                hostActivity.showTitledMessage(getString(R.string.lbl_addattachments), getString(R.string.txt_selftransfertc));
                return;
            }
            // Only when primaryPlan is "true" are the optional slots shown, so only then can they
            // be uploading.
            if (primaryPlan.equalsIgnoreCase("true") && checkOtherAttachments()) {
                return;
            }
            sendTransferRequest(name);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Callers pass the already trimmed name, so a name of only spaces counts as empty.
     */
    private boolean checkNameEmpty(String name) {
        if (TextUtils.isEmpty(name)) {
            hostActivity.showAlertDialog(getString(R.string.lbl_addattachments), getString(R.string.txt_phone_name), "");
            return true;
        }
        return false;
    }

    /**
     * The silent counterpart of validateSelectedDoc, used while typing. It returns true when
     * something is missing and sets uniqueNo when all is present. The address branch only greys
     * the button. The document branch hides btnsubmit completely, and it stays hidden until
     * setSubmitBackground(true) makes it visible again.
     */
    private boolean fillUniqueNoFromFields() {
        if (addressLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(cityView.getText().toString())) {
                setSubmitBackground(false);
                return true;
            }
            if (TextUtils.isEmpty(areaView.getText().toString())) {
                setSubmitBackground(false);
                return true;
            }
            if (TextUtils.isEmpty(typeView.getText().toString())) {
                setSubmitBackground(false);
                return true;
            }
            if (TextUtils.isEmpty(addressInput.getText().toString().trim())) {
                setSubmitBackground(false);
                return true;
            }
            // For example, city "A", area "B", type "C" and address "12 Road" give "A/B(C)12
            // Road". The address is not trimmed here, although the emptiness check above uses the
            // trimmed text.
            uniqueNo = cityView.getText().toString() + "/" + areaView.getText().toString() +
                    "(" + typeView.getText().toString() + ")" + addressInput.getText().toString();
        } else {
            if (TextUtils.isEmpty(docNumberInput.getText().toString().trim())) {
                rootView.findViewById(R.id.btnsubmit).setVisibility(View.GONE);
                return true;
            }
            uniqueNo = docNumberInput.getText().toString().trim();
        }
        return false;
    }

    /**
     * Adds the master lists and the chosen type's codes to the OCR data before it is shown in the
     * confirm dialog. cityNames must already be filled by the master-data response, or
     * Arrays.asList throws a NullPointerException that this JSONException catch does not handle;
     * the caller's catch logs it instead.
     */
    private void putDocParams(JSONObject data, int certtype, int type) {
        try {
            data.put("valuedropdown1", new JSONArray(Arrays.asList(cityNames)));
            data.put("citiesMap", citiesMap);
            data.put("typesArray", typesArray);
            // Writes "docno" back as itself, or as "" when absent, so the key always exists in the
            // dialog data.
            data.put("docno", data.optString("docno"));
            data.put("certtype", certtype);
            data.put("type", type);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Clearing the field after dismissing means the next attach tap always builds a new sheet.
     */
    private void dismissBottomSheet() {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
        bottomSheet = null;
    }

    /**
     * Enabling forces the button VISIBLE, which undoes the GONE set in fillUniqueNoFromFields, and
     * applies the active drawable. Disabling only swaps the drawable, leaving visibility and the
     * click listener as they were.
     */
    private void setSubmitBackground(boolean enabled) {
        try {
            if (enabled) {
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setBackground(ContextCompat.getDrawable(hostActivity, R.drawable.boostbkg));
            } else {
                submitButton.setBackground(ContextCompat.getDrawable(hostActivity, R.drawable.boostbkgdisabled));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Nothing is sent while no id type is chosen. The body is text appended to
     * activity.getJsonParamsPrefix() and closed with "}". Name, uniqueNo and the alternate number
     * go through JSONObject.quote, so a name like Ann "Jo" becomes "Ann \"Jo\"". editStatus and
     * the two type fields are inserted unescaped. Request code 1 sends the reply to case 1 of
     * onApiResponse.
     */
    private void sendTransferRequest(String name) {
        if (selectedIdType != null) {
            String jsonBody = activity.getJsonParamsPrefix() +
                    "\"checkedStatus\":\"" + editStatus + "\", " +
                    "\"idtype\":\"" + selectedIdType.optString("name") + "\", " +
                    "\"usertype\":\"" + selectedIdType.optString("certtype") + "\"," +
                    "\"fullname\": " + JSONObject.quote(name) + ", " +
                    "\"uniqueno\":" + JSONObject.quote(uniqueNo) + ", " +
                    "\"tc\":\"1\", " +
                    "\"alterno\":" + JSONObject.quote(((EditText) rootView.findViewById(R.id.alternateno)).getText().toString().trim()) + "}";

            HeaderMap headerMap = new HeaderMap();
            headerMap.putString("X-IMICMS-TID", SecurePrefs.getInstance(hostActivity).getString("X-IMICMS-TID"));

            ApiRequest apiRequest = new ApiRequest(hostActivity, this);
            apiRequest.setExtraHeaders(headerMap);
            apiRequest.sendRequest(1, "selftransferapp", jsonBody);
        }
    }

    /**
     * Requests the master data (request code 3) with an empty JSON body. The signature header is
     * the SHA-512 hex of "REQBODY={}&SALT=<odd characters of the oauth value>&DT=<dt>". The same
     * dt string is put into X-IMI-DT, so the header and the signed text agree. Failures are
     * logged, and the city and area pickers then stay empty.
     */
    private void loadNrcMaster() {
        try {
            HeaderMap headerMap = new HeaderMap();
            String oauth = SecurePrefs.getInstance(hostActivity).getString("oauth");
            headerMap.putString("X-IMI-OAUTH", oauth);
            headerMap.putString("X-IMI-LANG", hostActivity.getLanguage());
            headerMap.putString("X-IMI-FORWARDIP", hostActivity.getLocalIpAddress());

            JSONObject jsonObject = new JSONObject();

            String dt = hostActivity.getCurrentDateTime();
            String path = "REQBODY=" + jsonObject.toString() + "&SALT=" + hostActivity.takeOddCharacters(oauth) + "&DT=" + dt;
            headerMap.putString("X-IMI-DT", dt);
            headerMap.putString("X-IMI-SIGNATURE", new SignatureHelper().sha512Hex(path));

            ApiRequest apiRequest = new ApiRequest(hostActivity, this);
            apiRequest.setExtraHeaders(headerMap);
            apiRequest.sendRequest(3, "getnrcmaster", jsonObject.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds a JSON array of one string field per element, with optString giving "" for a missing
     * key. For example, [{"name":"A"},{"name":"B"}] with key "name" gives ["A","B"]. A null or
     * empty source gives an empty array. An element that is not an object stops the loop, and the
     * items collected so far are returned.
     */
    private JSONArray extractNames(JSONArray source, String key) {
        JSONArray result = new JSONArray();
        try {
            if (source != null && source.length() > 0) {
                for (int i = 0; i < source.length(); i++) {
                    result.put(source.getJSONObject(i).optString(key));
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return result;
    }

    /**
     * Search is a shared singleton, so the target view, listener and items are all set again
     * before each dialog is shown. The choice comes back through onItemSelected(String, int,
     * TextView) and is written into cityView. Before the master data arrives, building the array
     * from a null cityNames fails, the error is logged and no dialog opens.
     */
    private void openCitySearch() {
        try {
            JSONArray data = new JSONArray(cityNames);
            Search.getInstance().setTargetView(cityView);
            Search.getInstance().setListener(this);
            Search.getInstance().setItems(data);
            hostActivity.showSearchDialog();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Creates the fragment with no arguments bundle. All its state comes from the host and network
     * responses.
     */
    public static TransferMyanmarNat newInstance() {
        return new TransferMyanmarNat();
    }


    /**
     * Left-pads with one zero: 7 gives "07", and 12 stays "12".
     */
    private static String padTwoDigits(int n) {
        return (n >= 10) ? String.valueOf(n) : "0" + n;
    }

    /**
     * Static, so the system can recreate it. It uses its parent fragment's hostActivity and rootView
     * to show messages and fill the date-of-birth field.
     */
    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Wraps a Date in the default-zone Calendar so its fields can be compared.
         */
        private Calendar toCalendar(Date date) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal;
        }

        /**
         * Counts whole years, subtracting one when the end's month and day fall before the
         * start's. For example, from 15 Mar 2010 to 14 Mar 2022 the year difference is 12, the
         * months are equal and 15 is greater than 14, so the result is 11.
         */
        private int completedYears(Date startDate, Date endDate) {
            Calendar start = toCalendar(startDate);
            Calendar end = toCalendar(endDate);
            int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
            if (start.get(Calendar.MONTH) > end.get(Calendar.MONTH) || (start.get(Calendar.MONTH) == end.get(Calendar.MONTH) && start.get(Calendar.DATE) > end.get(Calendar.DATE))) {
                years--;
            }
            return years;
        }

        /**
         * The picker opens on today's date with the app's own dialog style, and this fragment
         * receives the chosen date.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), R.style.settings_active_radio, this, year, month, day);
        }

        /**
         * DatePicker months start at 0, so one is added. Picking day 5 in month 0 of 2000 gives
         * "05-01-2000".
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Works only when the dialog was shown through the form's child fragment manager, as
            // showDatePicker does, so that the parent is this form.
            TransferMyanmarNat owner = (TransferMyanmarNat) getParentFragment();
            String selectedDate = padTwoDigits(day) + "-" + padTwoDigits(month + 1) + "-" + year;

            Calendar calendar = Calendar.getInstance();
            // set() keeps the current time of day, so picking today yields a time just before now.
            // It passes the first check but fails the 12-year check, which shows the same message.
            calendar.set(year, month, day);
            Date selected = calendar.getTime();

            // A date that is not before now is rejected. A date less than 12 whole years ago is
            // also rejected. Only other dates are written into the field.
            if (new Date().compareTo(selected) <= 0) {
                owner.hostActivity.showTitledMessage(getString(R.string.lbl_addattachments), getString(R.string.txt_questiondateofbirth));
            } else if (completedYears(selected, new Date()) < 12) {
                owner.hostActivity.showTitledMessage(getString(R.string.lbl_addattachments), getString(R.string.txt_questiondateofbirth));
            } else {
                ((EditText) owner.rootView.findViewById(R.id.editText_dateofbirth)).setText(selectedDate);
            }
        }
    }

    /**
     * Back-side OCR data is passed on unchanged. For any other side, the "nrc_id" value is copied
     * into "docno" first, which is the key the confirm dialog and receiver use for the number.
     */
    private void handleOcrData(JSONObject data) {
        try {
            if ("back".equalsIgnoreCase(data.optString("side"))) {
                broadcastConfirm(data);
            } else {
                data.put("docno", data.optString("nrc_id"));
                broadcastConfirm(data);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Clears every attachment slot and typed field. Uploads still stored in the map are cancelled
     * first, so their later events cannot mark a slot as done. Clearing the text fields and
     * unchecking the box fire their listeners, so updateSubmitState runs several times during the
     * reset.
     */
    private void resetForm() {
        if (uploads.size() > 0) {
            for (Map.Entry entry : (Set<Map.Entry>) uploads.entrySet()) {
                FileUploadTask task = ((FileUploadTask) entry.getValue());
                if (task != null) {
                    task.cancel();
                }
            }
        }
        fileNameTwo.setText(getString(R.string.lbl_attachfile));
        fileNameOne.setText(getString(R.string.lbl_attachfile));
        fileNameThree.setText(getString(R.string.lbl_attachfile));
        fileNameFour.setText(getString(R.string.lbl_attachfile));
        fileNameFive.setText(getString(R.string.lbl_attachfile));
        statusOne = 0;
        statusTwo = 0;
        statusThree = 0;
        statusFour = 0;
        statusFive = 0;
        docNumberInput.setEnabled(true);
        docNumberInput.setText("");
        nameInput.setText("");
        addressInput.setText("");
        cityView.setText("");
        areaView.setText("");
        typeView.setText("");
        progressOne.setVisibility(View.GONE);
        progressOne.setProgress(0);
        progressTwo.setVisibility(View.GONE);
        progressTwo.setProgress(0);
        progressThree.setVisibility(View.GONE);
        progressThree.setProgress(0);
        progressFour.setVisibility(View.GONE);
        progressFour.setProgress(0);
        progressFive.setVisibility(View.GONE);
        progressFive.setProgress(0);
        ((CheckBox) rootView.findViewById(R.id.checkbox)).setChecked(false);
    }

    /**
     * Resets only slot 1. onCreateView uses it to start with a clean first slot, and
     * onItemSelected runs it just before the full resetForm.
     */
    private void resetFirstAttachment() {
        fileNameOne.setText(getString(R.string.lbl_attachfile));
        statusOne = 0;
        progressOne.setVisibility(View.GONE);
        progressOne.setProgress(0);
    }

    /**
     * Only enabling resets editStatus to "unchecked". Disabling leaves it alone, so the confirm
     * receiver's value survives.
     */
    private void setInputsEnabled(boolean enabled) {
        docNumberInput.setEnabled(enabled);
        nameInput.setEnabled(enabled);
        if (enabled) {
            editStatus = "unchecked";
        }
    }

    /**
     * Uses the child fragment manager so that DatePickerFragment.getParentFragment() returns this
     * form.
     */
    private void showDatePicker() {
        DialogFragment datePicker = new DatePickerFragment();
        datePicker.show(getChildFragmentManager(), "datePicker");
    }

    /**
     * Shows the document-details dialog, tagged with the confirm action, only when the chosen
     * type's int "type" is 1 or its certtype is 10004. Any other type shows nothing. optInt also
     * parses numeric strings such as "1". With no type chosen, the NullPointerException is caught
     * and logged.
     */
    private void broadcastConfirm(JSONObject data) {
        try {
            int certtype = selectedIdType.optInt("certtype");
            int type = selectedIdType.optInt("type");

            if (type == 1 || certtype == 10004) {
                putDocParams(data, certtype, type);
                hostActivity.showDocumentDetails(data, "com.pelnora.selfcare.doc.dialog.confirm");
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Marks the data with resCode 400 when the passport number is empty, or when both surname and
     * given name are empty, because && binds tighter than ||. For example, number "X1" with both
     * names empty is marked. The name is always surname, a space, then the given name. certtype
     * and type are fixed, and the dialog opens without broadcastConfirm's type check.
     */
    private void handlePassportOcr(JSONObject data) {
        try {
            if (TextUtils.isEmpty(data.optString("passport_number")) || TextUtils.isEmpty(data.optString("surname")) && TextUtils.isEmpty(data.optString("given_name"))) {
                data.put("resCode", 400);
            }
            data.put("name", data.optString("surname") + " " + data.optString("given_name"));
            data.put("docno", data.optString("passport_number"));
            data.put("certtype", "10004");
            data.put("type", "2");
            hostActivity.showDocumentDetails(data, "com.pelnora.selfcare.doc.dialog.confirm");
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Recomputes only the button's look, checking in this order: name, then document or address,
     * then checkbox, then slot 1, then slot 2. Any slot status other than 0 counts, so an upload
     * still running or failed still gives the active look, and submitForm's alerts then block it.
     * It also rewrites uniqueNo as a side effect. With no type chosen, the document check is
     * skipped.
     */
    private void updateSubmitState() {
        if (nameInput.getText().toString().trim().length() == 0) {
            setSubmitBackground(false);
            return;
        }
        if (selectedIdType != null) {
            // Type "1" with certtype 10004 also takes this branch, but fillUniqueNoFromFields
            // branches on whether the address layout is visible. That layout is hidden for 10004,
            // so the document number is used.
            if ("1".equalsIgnoreCase(selectedIdType.optString("type"))) {
                if (fillUniqueNoFromFields()) {
                    return;
                }
            } else {
                if (TextUtils.isEmpty(docNumberInput.getText().toString().trim())) {
                    setSubmitBackground(false);
                    return;
                }
                uniqueNo = docNumberInput.getText().toString().trim();
            }
        }

        if (!((CheckBox) rootView.findViewById(R.id.checkbox)).isChecked()) {
            setSubmitBackground(false);
            return;
        }
        if (statusOne == 0) {
            setSubmitBackground(false);
            return;
        }
        if (statusTwo == 0) {
            setSubmitBackground(false);
        } else {
            setSubmitBackground(true);
        }
    }


    /**
     * index is the slot number 1 to 5. It goes out as the X-IMICMS-IMG-SEQ header and is passed to
     * upload, and onUploadEvent uses it to find the slot. The file name is passed twice to
     * setFileNames. The task is stored under the result's "seq" extra so that resetForm can cancel
     * it.
     */
    private void uploadAttachment(Intent data, int index) {
        if (data == null) {
            hostActivity.showSnackbarResource(R.string.txt_selectfilefailed);
            return;
        }
        String url = ApiUrls.getInstance().getUrl("transferpicupload");
        String filePath = data.getStringExtra("filePath");
        HeaderMap headerMap = new HeaderMap();
        headerMap.putString("X-IMICMS-TID", SecurePrefs.getInstance(hostActivity).getString("X-IMICMS-TID"));
        headerMap.putString("X-IMICMS-IMG-EXT", data.getStringExtra("mimetype"));
        headerMap.putString("X-IMICMS-IMG-NAME", data.getStringExtra("fileName"));
        headerMap.putString("X-IMICMS-IMG-SEQ", "" + index);
        FileUploadTask fileUploadTask = new FileUploadTask(hostActivity, this);
        fileUploadTask.setFileNames(data.getStringExtra("fileName"), data.getStringExtra("fileName"));
        fileUploadTask.setHeaders(headerMap);
        fileUploadTask.upload("", index, url, filePath, SecurePrefs.getInstance(hostActivity).getString("oauth"));
        uploads.put(data.getStringExtra("seq"), fileUploadTask);
    }

    /**
     * Exceptions from unregistering are logged. onViewCreated calls this before registering, so a
     * recreated view never holds the receiver twice.
     */
    private void unregisterConfirmReceiver() {
        try {
            LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(confirmReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Slot 1 then slot 2, each failing on empty, uploading or failed, with the same alert texts as
     * the two single-slot checks. Used on the path for neither type "1" nor certtype 10004.
     */
    private boolean checkAllAttachments() {
        if (statusOne == 0) {
            hostActivity.showAlertDialog(getString(R.string.lbl_addattachments), getString(R.string.txt_firstattachment, selectedIdTypeName), "");
            return true;
        }
        if (statusOne == 1) {
            hostActivity.showAlertDialog(getString(R.string.lbl_addattachments), getString(R.string.txt_attachmentuploading, selectedIdTypeName), "");
            return true;
        }
        if (statusOne == 3) {
            hostActivity.showAlertDialog(getString(R.string.lbl_addattachments), getString(R.string.txt_firstuploadfailed, selectedIdTypeName), "");
            return true;
        }
        if (statusTwo == 0) {
            hostActivity.showAlertDialog(getString(R.string.lbl_addattachments), getString(R.string.txt_secondattachment, selectedIdTypeName), "");
            return true;
        }
        if (statusTwo == 1) {
            hostActivity.showAlertDialog(getString(R.string.lbl_addattachments), getString(R.string.txt_attachmentuploading, selectedIdTypeName), "");
            return true;
        }
        if (statusTwo == 3) {
            hostActivity.showAlertDialog(getString(R.string.lbl_addattachments), AppStringsManager.getInstance()
                            .getFormattedString(activity, "sybpufpta", R.string.txt_secondpicturesynerr, selectedIdTypeName), "");
            return true;
        }
        return false;
    }

    /**
     * The alert-showing counterpart of fillUniqueNoFromFields, with the same emptiness checks and
     * the same uniqueNo forms. All four address gaps share one message.
     */
    private boolean validateSelectedDoc() {
        if (addressLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(cityView.getText().toString())) {
                hostActivity.showAlertDialog(getString(R.string.lbl_addattachments), getString(R.string.txt_selectnbrs), "");
                return true;
            } else if (TextUtils.isEmpty(areaView.getText().toString())) {
                hostActivity.showAlertDialog(getString(R.string.lbl_addattachments), getString(R.string.txt_selectnbrs), "");
                return true;
            } else if (TextUtils.isEmpty(typeView.getText().toString())) {
                hostActivity.showAlertDialog(getString(R.string.lbl_addattachments), getString(R.string.txt_selectnbrs), "");
                return true;
            } else if (TextUtils.isEmpty(addressInput.getText().toString().trim())) {
                hostActivity.showAlertDialog(getString(R.string.lbl_addattachments), getString(R.string.txt_selectnbrs), "");
                return true;
            } else {
                uniqueNo = cityView.getText().toString() + "/" + areaView.getText().toString() +
                        "(" + typeView.getText().toString() + ")" + addressInput.getText().toString();
            }
        } else {
            if (TextUtils.isEmpty(docNumberInput.getText().toString().trim())) {
                hostActivity.showAlertDialog(getString(R.string.lbl_addattachments),
                        getString(R.string.txt_documentno, selectedIdTypeName),
                        "");
                return true;
            }
            uniqueNo = docNumberInput.getText().toString().trim();
        }
        return false;
    }

    /**
     * Returns true when submission must stop. Type "1" needs both slots, the name and the address
     * or number. Otherwise certtype "10004" needs slot 1, the name and the number. Any other type
     * needs both slots, the name and the number. With no type chosen it passes, but submitForm has
     * already refused an empty id type field.
     */
    private boolean validateForm(String name) {
        if (selectedIdType == null) {
            return false;
        }
        if ("1".equalsIgnoreCase(selectedIdType.optString("type"))) {
            if (validateAllFields(name)) return true;
        } else {
            if ("10004".equalsIgnoreCase(selectedIdType.optString("certtype"))) {
                if (validateNameAndDoc(name)) return true;
                uniqueNo = docNumberInput.getText().toString().trim();
            } else {
                if (checkAllAttachments()) return true;
                if (checkNameEmpty(name)) return true;
                if (TextUtils.isEmpty(docNumberInput.getText().toString().trim())) {
                    hostActivity.showAlertDialog(getString(R.string.lbl_addattachments),
                            getString(R.string.txt_documentno, selectedIdTypeName),
                            "");
                    return true;
                }
                uniqueNo = docNumberInput.getText().toString().trim();
            }
        }
        return false;
    }

    /**
     * Dispatches on the request code used when sending. 1 is the transfer submit, 2 is the id type
     * list, 3 is master data, and 99999 is the OCR upload started in onActivityResult. Any
     * exception, including a null reply outside case 1, is logged and ignored.
     */
    @Override
    public void onApiResponse(int requestCode, Object jsonObject, boolean fromCache, Object extra) {
        JSONObject responseJson;
        try {
            switch (requestCode) {
                case 1: {
                    if (jsonObject != null) {
                        responseJson = new JSONObject(jsonObject.toString());
                        // On a "0" status the success dialog is shown, then a simulated back key
                        // press leaves the screen. Any other status shows the failure dialog with
                        // the server's text and keeps the form.
                        if (responseJson.optString("status_code").equalsIgnoreCase("0")) {
                            hostActivity.showResultDialog(R.drawable.success, "",
                                    responseJson.optString("status_desc"), 100,
                                    getString(R.string.lbl_complete), "", null, null);
                            hostActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                        } else {
                            hostActivity.showResultDialog(R.drawable.failure, "",
                                    responseJson.optString("status_desc"), -1,
                                    getString(R.string.lbl_complete), "", null, null);
                        }
                    }
                    break;
                }
                case 2: {
                    responseJson = new JSONObject(jsonObject.toString());
                    if ("0".equalsIgnoreCase(responseJson.optString("status_code"))) {
                        idTypes = responseJson.optJSONArray("types");
                        if (idTypes != null && idTypes.length() > 0) {
                            // Selecting the first type through onItemSelected, with idTypeView as
                            // target, runs the full reset and relabel path. The form never waits
                            // with no type once the list arrives.
                            onItemSelected(idTypes.getJSONObject(0).optString("name"), 0, idTypeView);
                        }
                        // OCR is switched on only when "ocr" equals "Y", ignoring case. The OCR
                        // language is worked out from the type list and the host's language.
                        DocScanner.setOcrEnabled("Y".equalsIgnoreCase(responseJson.optString("ocr")));
                        DocScanner.setOcrLanguage(DocScanner.getInstance().
                                resolveCertName(activity, idTypes, this, activity.getLanguage()));
                    } else {
                        hostActivity.showSnackbar(responseJson.optString("status_desc"));
                    }
                    break;
                }
                case 3: {
                    responseJson = new JSONObject(jsonObject.toString());
                    JSONArray citiesArray = responseJson.optJSONArray("cities");
                    // A reply without "cities" makes citiesArray null, and the
                    // NullPointerException stops the case before typesArray is filled.
                    cityNames = new String[citiesArray.length()];
                    citiesMap = new HashMap();
                    for (int i = 0; i < citiesArray.length(); i++) {
                        cityNames[i] = citiesArray.getJSONObject(i).optString("code");
                        // optString returns the JSON text of an array value as well as of a
                        // string, so "areas" parses either way. A city with no "areas" gives "",
                        // which fails to parse and ends the loop.
                        JSONArray towns = new JSONArray(citiesArray.getJSONObject(i).optString("areas"));
                        citiesMap.put(citiesArray.getJSONObject(i).optString("code"), extractNames(towns, "name"));
                    }
                    typesArray = extractNames(responseJson.optJSONArray("types"), "type");
                    break;
                }
                case 99999: {
                    responseJson = new JSONObject(jsonObject.toString());
                    if (responseJson.has("result")) {
                        JSONObject result = responseJson.getJSONObject("result");
                        // Certtype 10004 data goes through the passport handler, and every other
                        // type goes through handleOcrData. Both end in the document-details
                        // dialog.
                        if (selectedIdType.optInt("certtype") == 10004) {
                            handlePassportOcr(result);
                        } else {
                            handleOcrData(result);
                        }
                        AnalyticsLogger.getInstance().logPage(hostActivity, "OCR API: ", "");
                    } else {
                        hostActivity.showSnackbar(AppStringsManager
                                .getInstance().getStringOrResource(activity, "peydd", R.string.txt_no_transaction_data));
                    }
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * One watcher is shared by the name, address and document-number fields, so any edit to them
     * redraws the button.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        updateSubmitState();
    }

    // Upload state per attachment: 0 none, 1 uploading, 2 uploaded, 3 failed
    private int statusOne = 0, statusTwo = 0, statusThree = 0, statusFour = 0, statusFive = 0;

    /**
     * eventType 1 marks the slot as uploading, 0 as uploaded and -1 as failed, and index picks the
     * slot. Finishing or failing hides the slot's progress bar and restores its attach click
     * listener, so the user can pick again. An index outside 1 to 5 changes no slot. Only slots 1
     * and 2 affect the button, and the picked file's cache cleanup is scheduled after both success
     * and failure.
     */
    @Override
    public void onUploadEvent(Context context, int eventType, int progress, int currentSize, Object source, int index, String filePath, JSONObject json) {

        try {
            switch (eventType) {
                case 1:
                    if (index == 1) {
                        statusOne = 1;
                    } else if (index == 2) {
                        statusTwo = 1;
                    } else if (index == 3) {
                        statusThree = 1;
                    } else if (index == 4) {
                        statusFour = 1;
                    } else if (index == 5) {
                        statusFive = 1;
                    }
                    updateSubmitState();
                    break;
                case 0:
                    if (index == 1) {
                        statusOne = 2;
                        updateSubmitState();
                        progressOne.setVisibility(View.GONE);
                        attachButtonOne.setOnClickListener(this);
                    } else if (index == 2) {
                        statusTwo = 2;
                        updateSubmitState();
                        progressTwo.setVisibility(View.GONE);
                        attachButtonTwo.setOnClickListener(this);
                    } else if (index == 3) {
                        progressThree.setVisibility(View.GONE);
                        attachButtonThree.setOnClickListener(this);
                        statusThree = 2;
                    } else if (index == 4) {
                        progressFour.setVisibility(View.GONE);
                        attachButtonFour.setOnClickListener(this);
                        statusFour = 2;
                    } else if (index == 5) {
                        progressFive.setVisibility(View.GONE);
                        attachButtonFive.setOnClickListener(this);
                        statusFive = 2;
                    }
                    AppUtils.scheduleCacheCleanup(activity, filePath);
                    break;
                case -1:
                    if (index == 1) {
                        statusOne = 3;
                        progressOne.setVisibility(View.GONE);
                        attachButtonOne.setOnClickListener(this);
                    } else if (index == 2) {
                        progressTwo.setVisibility(View.GONE);
                        attachButtonTwo.setOnClickListener(this);
                        statusTwo = 3;
                    } else if (index == 3) {
                        progressThree.setVisibility(View.GONE);
                        attachButtonThree.setOnClickListener(this);
                        statusThree = 3;
                    } else if (index == 4) {
                        progressFour.setVisibility(View.GONE);
                        attachButtonFour.setOnClickListener(this);
                        statusFour = 3;
                    } else if (index == 5) {
                        progressFive.setVisibility(View.GONE);
                        attachButtonFive.setOnClickListener(this);
                        statusFive = 3;
                    }
                    updateSubmitState();
                    AppUtils.scheduleCacheCleanup(activity, filePath);
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Receives the Search dialog's choice for every picker. An empty choice leaves the text as it
     * was. Only the view tagged "idType" triggers the reset: inputs re-enabled, every slot and
     * field cleared, and uploads cancelled. Then position is read directly from idTypes, so the
     * picker must list types in idTypes order, as extractNames does. updateSubmitState runs after
     * the catch, so it runs even when the reset fails.
     */
    @Override
    public void onItemSelected(String selected, int position, TextView targetView) {
        try {
            if (!TextUtils.isEmpty(selected)) {
                targetView.setText(selected);
            }
            if (idTypes != null && targetView.getTag() != null && "idType".equalsIgnoreCase((String)
                    targetView.getTag())) {
                setInputsEnabled(true);
                docNumberInput.setText("");
                resetFirstAttachment();
                resetForm();

                selectedIdType = idTypes.getJSONObject(position);
                selectedIdTypeName = selectedIdType.optString("name");
                titleView.setText(getString(R.string.txt_entertransferdetails, selectedIdTypeName));
                labelOne.setText(getString(R.string.txt_frontfilerequired, selectedIdTypeName));
                labelTwo.setText(getString(R.string.txt_backfilerequired, selectedIdTypeName));
                labelThree.setText(getString(R.string.txt_addtwomore, selectedIdTypeName));
                labelFour.setText(getString(R.string.txt_attachemtolabeltwo, selectedIdTypeName));
                docNumberLabel.setText(hostActivity.getResources().getString(R.string.txt_docno_label, selectedIdTypeName));
                limitText.setVisibility(View.VISIBLE);
                limitText.setText(hostActivity.getResources().getString(R.string.txt_documenttransferlimit,
                        selectedIdType.optString("maxlimit"), selectedIdType.optString("name")));

                // The address fields appear only for type "1" whose certtype is not "10004". All
                // other types use the document-number field.
                if ("1".equalsIgnoreCase(selectedIdType.optString("type")) && !"10004".equalsIgnoreCase(selectedIdType.optString("certtype"))) {
                    addressLayout.setVisibility(View.VISIBLE);
                    docNumberLabel.setVisibility(View.GONE);
                    docNumberInput.setVisibility(View.GONE);
                } else {
                    addressLayout.setVisibility(View.GONE);
                    docNumberLabel.setVisibility(View.VISIBLE);
                    docNumberInput.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        updateSubmitState();
    }

    /**
     * Both fields point at the same host object. All later UI calls go through it rather than
     * through getActivity().
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Pelnora that also implements ResultListener, or these casts throw.
        hostActivity = (Pelnora) context;
        toolbarListener = (ResultListener) context;
    }

    /**
     * One listener serves every clickable view, including rows of the bottom sheets it builds.
     * Each attach button opens the same sheet, with its three rows tagged with the slot number.
     * add_id_doc is slot "1", add_id_doc_one is "2", and the three optional rows are "3", "4" and
     * "5". Gallery, camera and document rows use request codes 100, 200 and 300, and pass the tag
     * on so that onActivityResult knows the slot.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_startdate:
                case R.id.editText_dateofbirth:
                    InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    showDatePicker();
                    break;
                case R.id.btnsubmit:
                    submitForm();
                    break;
                // Every attach case first refuses with an alert while no id type is shown, so no
                // upload starts without a chosen type.
                case R.id.add_id_doc_one:
                    if (TextUtils.isEmpty(idTypeView.getText().toString())) {
                        hostActivity.showAlertDialog(getString(R.string.lbl_addattachments),
                                AppStringsManager.getInstance().getStringOrResource(activity, "psdt",
                                        R.string.txt_selectidtype), "");
                    } else {
                        bottomSheet = new BottomSheetDialog(hostActivity);
                        bottomSheet.setOnDismissListener(dialogInterface -> {
                        });

                        bottomSheet.setContentView(R.layout.sheet_register);
                        bottomSheet.findViewById(R.id.lbl_gallery).setOnClickListener(this);
                        bottomSheet.findViewById(R.id.lbl_gallery).setTag("2");

                        bottomSheet.findViewById(R.id.lbl_camera).setOnClickListener(this);
                        bottomSheet.findViewById(R.id.lbl_camera).setTag("2");

                        bottomSheet.findViewById(R.id.lbl_document).setOnClickListener(this);
                        bottomSheet.findViewById(R.id.lbl_document).setTag("2");
                        bottomSheet.show();
                    }
                    break;
                case R.id.add_id_doc:
                    if (TextUtils.isEmpty(idTypeView.getText().toString())) {
                        hostActivity.showAlertDialog(getString(R.string.lbl_addattachments),
                                AppStringsManager.getInstance().getStringOrResource(activity, "psdt", R.string.txt_selectidtype),
                                "");
                    } else {
                        bottomSheet = new BottomSheetDialog(hostActivity);
                        bottomSheet.setOnDismissListener(dialogInterface -> {
                        });

                        bottomSheet.setContentView(R.layout.sheet_register);
                        bottomSheet.findViewById(R.id.lbl_gallery).setOnClickListener(this);
                        bottomSheet.findViewById(R.id.lbl_gallery).setTag("1");
                        ((TextView) bottomSheet.findViewById(R.id.lbl_sheet_title)).setText(R.string.lbl_choosegallery);

                        bottomSheet.findViewById(R.id.lbl_camera).setOnClickListener(this);
                        bottomSheet.findViewById(R.id.lbl_camera).setTag("1");

                        bottomSheet.findViewById(R.id.lbl_document).setOnClickListener(this);
                        bottomSheet.findViewById(R.id.lbl_document).setTag("1");
                        bottomSheet.show();
                    }
                    break;
                case R.id.lay_add_other_doc:
                    if (TextUtils.isEmpty(idTypeView.getText().toString())) {
                        hostActivity.showAlertDialog(getString(R.string.lbl_addattachments),
                                AppStringsManager.getInstance().getStringOrResource(activity, "psdt", R.string.txt_selectidtype),
                                "");
                    } else {
                        bottomSheet = new BottomSheetDialog(hostActivity);
                        bottomSheet.setOnDismissListener(dialogInterface -> {
                        });

                        bottomSheet.setContentView(R.layout.sheet_register);
                        bottomSheet.findViewById(R.id.lbl_gallery).setOnClickListener(this);
                        bottomSheet.findViewById(R.id.lbl_gallery).setTag("3");

                        bottomSheet.findViewById(R.id.lbl_camera).setOnClickListener(this);
                        bottomSheet.findViewById(R.id.lbl_camera).setTag("3");

                        bottomSheet.findViewById(R.id.lbl_document).setOnClickListener(this);
                        bottomSheet.findViewById(R.id.lbl_document).setTag("3");
                        bottomSheet.show();
                    }
                    break;
                case R.id.lay_add_other_doc_sec:
                    if (TextUtils.isEmpty(idTypeView.getText().toString())) {
                        hostActivity.showAlertDialog(getString(R.string.lbl_addattachments),
                                AppStringsManager.getInstance().getStringOrResource(activity, "psdt", R.string.txt_selectidtype),
                                "");
                    } else {
                        bottomSheet = new BottomSheetDialog(hostActivity);
                        bottomSheet.setOnDismissListener(dialogInterface -> {
                        });

                        bottomSheet.setContentView(R.layout.sheet_register);

                        bottomSheet.findViewById(R.id.lbl_gallery).setOnClickListener(this);
                        bottomSheet.findViewById(R.id.lbl_gallery).setTag("4");

                        bottomSheet.findViewById(R.id.lbl_camera).setOnClickListener(this);
                        bottomSheet.findViewById(R.id.lbl_camera).setTag("4");

                        bottomSheet.findViewById(R.id.lbl_document).setOnClickListener(this);
                        bottomSheet.findViewById(R.id.lbl_document).setTag("4");
                        bottomSheet.show();
                    }
                    break;
                case R.id.lay_add_other_doc_third:
                    if (TextUtils.isEmpty(idTypeView.getText().toString())) {
                        hostActivity.showAlertDialog(getString(R.string.lbl_addattachments),
                                AppStringsManager.getInstance().getStringOrResource(activity, "psdt", R.string.txt_selectidtype),
                                "");
                    } else {
                        bottomSheet = new BottomSheetDialog(hostActivity);
                        bottomSheet.setOnDismissListener(dialogInterface -> {
                        });

                        bottomSheet.setContentView(R.layout.sheet_register);

                        bottomSheet.findViewById(R.id.lbl_gallery).setOnClickListener(this);
                        bottomSheet.findViewById(R.id.lbl_gallery).setTag("5");

                        bottomSheet.findViewById(R.id.lbl_camera).setOnClickListener(this);
                        bottomSheet.findViewById(R.id.lbl_camera).setTag("5");

                        bottomSheet.findViewById(R.id.lbl_document).setOnClickListener(this);
                        bottomSheet.findViewById(R.id.lbl_document).setTag("5");
                        bottomSheet.show();
                    }
                    break;
                case R.id.idtypedoc:
                    Search.getInstance().setTargetView(idTypeView);
                    Search.getInstance().setListener(this);
                    Search.getInstance().setItems(extractNames(idTypes, "name"));
                    hostActivity.showSearchDialog();
                    break;
                case R.id.personal:
                    openCitySearch();
                    break;
                // The area list opens only when the shown city has an entry in citiesMap. Before
                // master data arrives, citiesMap is null and the exception is logged.
                case R.id.business:
                    if (citiesMap.get(cityView.getText().toString()) != null) {
                        Search.getInstance().setTargetView(areaView);
                        Search.getInstance().setListener(this);
                        Search.getInstance().setItems((JSONArray) citiesMap.get(cityView.getText().toString()));
                        hostActivity.showSearchDialog();
                    }
                    break;
                case R.id.category:
                    Search.getInstance().setTargetView(typeView);
                    Search.getInstance().setListener(this);
                    Search.getInstance().setItems(typesArray);
                    hostActivity.showSearchDialog();
                    break;
                // The sheet is dismissed and its field cleared before the picker starts. The tag
                // read from the tapped row carries the slot to the picker callback.
                case R.id.lbl_gallery:
                    dismissBottomSheet();
                    activity.startPickerRequest(100, v.getTag().toString(), this);
                    break;
                case R.id.lbl_camera:
                    dismissBottomSheet();
                    hostActivity.dispatchPickerRequest(200, v.getTag().toString(), this);
                    break;
                case R.id.lbl_document:
                    dismissBottomSheet();
                    hostActivity.startPickerSession(300, v.getTag().toString(), this);
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Inflated with a null parent, so no container layout params are applied. The view starts with
     * the address and document-number fields hidden until a type is chosen, and master data is
     * requested here. The chosen id types arrive later, after onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        rootView = inflater.inflate(R.layout.fragment_transfernat_myan, null);
        try {
            primaryPlan = SecurePrefs.getInstance(hostActivity).getString("primaryplan");
            submitButton = rootView.findViewById(R.id.btnsubmit);
            submitButton.setOnClickListener(this);
            titleView = rootView.findViewById(R.id.okay);
            attachButtonOne = rootView.findViewById(R.id.add_id_doc);
            attachButtonTwo = rootView.findViewById(R.id.add_id_doc_one);
            selectedIdTypeName = getString(R.string.txt_nationality);
            titleView.setText(getString(R.string.txt_entertransferdetails, selectedIdTypeName));
            attachButtonThree = rootView.findViewById(R.id.lay_add_other_doc);
            attachButtonFour = rootView.findViewById(R.id.lay_add_other_doc_sec);
            attachButtonFive = rootView.findViewById(R.id.lay_add_other_doc_third);
            attachButtonOne.setOnClickListener(this);
            attachButtonTwo.setOnClickListener(this);
            attachButtonThree.setOnClickListener(this);
            attachButtonFour.setOnClickListener(this);
            attachButtonFive.setOnClickListener(this);
            rootView.findViewById(R.id.editText_dateofbirth).setOnClickListener(this);
            rootView.findViewById(R.id.btn_startdate).setOnClickListener(this);
            ((TextView) rootView.findViewById(R.id.textView_address)).setText(HtmlCompat.fromHtml(getString(R.string.txt_selftransfernat),
                    0));
            fileNameTwo = rootView.findViewById(R.id.txt_second);
            fileNameOne = rootView.findViewById(R.id.txt_first);
            fileNameThree = rootView.findViewById(R.id.txt_sec_third);
            fileNameFour = rootView.findViewById(R.id.txt_third);
            fileNameFive = rootView.findViewById(R.id.txt_forth);
            progressOne = rootView.findViewById(R.id.progress_uploading_nrc_zero);
            progressTwo = rootView.findViewById(R.id.progress_uploading_nrc_one);
            progressThree = rootView.findViewById(R.id.progress_uploading_nrc_two);
            progressFour = rootView.findViewById(R.id.progress_uploading_nrc_three);
            progressFive = rootView.findViewById(R.id.progress_uploading_nrc_forth);
            ((CheckBox) rootView.findViewById(R.id.checkbox)).setOnCheckedChangeListener((compoundButton, checked) -> updateSubmitState());
            docNumberInput = rootView.findViewById(R.id.userno);
            docNumberLabel = rootView.findViewById(R.id.label_userno);
            docNumberInput.addTextChangedListener(this);
            labelOne = rootView.findViewById(R.id.txt_mandatorymessage);
            labelTwo = rootView.findViewById(R.id.txt_mandatoryheader);
            labelThree = rootView.findViewById(R.id.txt_optionalMessagetwo);
            labelFour = rootView.findViewById(R.id.txt_optionalMessage);
            labelThree.setText(getString(R.string.txt_addtwomore, selectedIdTypeName));
            labelFour.setText(getString(R.string.txt_attachemtolabeltwo, selectedIdTypeName));
            labelOne.setText(getString(R.string.txt_frontfilerequired, selectedIdTypeName));
            labelTwo.setText(getString(R.string.txt_backfilerequired, selectedIdTypeName));
            // When primaryPlan is "false", the optional slot rows are hidden and the title stays
            // visible. Otherwise the first two labels get the optional header texts and the title
            // is hidden. onItemSelected later overwrites both labels with the type-specific texts.
            if (primaryPlan.equalsIgnoreCase("false")) {
                rootView.findViewById(R.id.txt_optionalMessagetwo).setVisibility(View.GONE);
                rootView.findViewById(R.id.lay_optional_one).setVisibility(View.GONE);
                rootView.findViewById(R.id.txt_optionalMessage).setVisibility(View.GONE);
                rootView.findViewById(R.id.lay_optional_two).setVisibility(View.GONE);
                rootView.findViewById(R.id.txt_optionalMessagethree).setVisibility(View.GONE);
                rootView.findViewById(R.id.lay_optional_three).setVisibility(View.GONE);
                rootView.findViewById(R.id.okay).setVisibility(View.VISIBLE);
            } else {
                ((TextView) rootView.findViewById(R.id.txt_mandatorymessage)).setText(R.string.txt_optionalheader);
                ((TextView) rootView.findViewById(R.id.txt_mandatoryheader)).setText(R.string.txt_optionalheadermsg);
                rootView.findViewById(R.id.okay).setVisibility(View.GONE);
            }
            nameInput = rootView.findViewById(R.id.editText_first_name);
            // Filters run in array order: the 36-character limit, then the symbol filter.
            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(36), removeSymbols});
            addressInput = rootView.findViewById(R.id.editText_first_name_two);
            addressLayout = rootView.findViewById(R.id.addresslayout);
            limitText = rootView.findViewById(R.id.messagelabel);
            cityView = rootView.findViewById(R.id.personal);
            areaView = rootView.findViewById(R.id.business);
            typeView = rootView.findViewById(R.id.category);
            idTypeView = rootView.findViewById(R.id.idtypedoc);
            // This tag is what onItemSelected checks to tell the id type picker from the city,
            // area and address-type pickers.
            idTypeView.setTag("idType");
            nameInput.addTextChangedListener(this);
            addressInput.addTextChangedListener(this);
            cityView.setOnClickListener(this);
            areaView.setOnClickListener(this);
            typeView.setOnClickListener(this);
            idTypeView.setOnClickListener(this);
            loadNrcMaster();
            addressLayout.setVisibility(View.GONE);
            docNumberLabel.setVisibility(View.GONE);
            docNumberInput.setVisibility(View.GONE);
            resetFirstAttachment();
            updateSubmitState();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    /**
     * Sets the toolbar again each time the fragment becomes visible, with the same values as
     * onViewCreated.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            toolbarListener.updateToolbar(R.color.Prepaid, true, true, hostActivity.getString(R.string.lbl_Prepaid), R.drawable.p_active_home);
        }
    }

    /**
     * Only recomputes the button. No spinner state is stored.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        updateSubmitState();
    }

    /**
     * Unregisters before registering, so a view created again holds the receiver once.
     * fetchIdTypes gets this fragment as its listener, and case 2 of onApiResponse is the branch
     * that reads a types list.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            toolbarListener.updateToolbar(R.color.Prepaid, true, true,
                    hostActivity.getString(R.string.lbl_Prepaid), R.drawable.p_active_home);
            unregisterConfirmReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelnora.selfcare.regpic");
            intentFilter.addAction("com.pelnora.selfcare.regpdf");
            intentFilter.addAction("com.pelnora.selfcare.doc.dialog.confirm");
            LocalBroadcastManager.getInstance(hostActivity).registerReceiver(confirmReceiver, intentFilter);
            hostActivity.fetchIdTypes(this);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * tag is the slot number string set on the sheet rows. The slot shows the file name and its
     * progress bar, and its attach button stops responding until onUploadEvent restores the
     * listener. The upload then uses Integer.parseInt(tag) as the slot index, so a non-numeric tag
     * throws here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Object tag) {
        if (data == null) {
            activity.showSnackbarResource(R.string.txt_selectfilefailed);
            return;
        }
        // Only slot 1 with a non-PDF file starts OCR.
        if (tag.toString().equalsIgnoreCase("1")) {
            fileNameOne.setText(data.getStringExtra("fileName"));
            progressOne.setVisibility(View.VISIBLE);
            attachButtonOne.setOnClickListener(null);
            // The test looks for ".pdf" anywhere in the path. Only slot 1 files without it go to
            // OCR, with the chosen type and reply code 99999.
            if (!data.getStringExtra("filePath").contains(".pdf")) {
                DocScanner.getInstance().uploadOcrImage(99999,
                        activity, data.getStringExtra("filePath"), selectedIdType, this);
            }
        } else if (tag.toString().equalsIgnoreCase("2")) {
            fileNameTwo.setText(data.getStringExtra("fileName"));
            progressTwo.setVisibility(View.VISIBLE);
            attachButtonTwo.setOnClickListener(null);
        } else if (tag.toString().equalsIgnoreCase("3")) {
            fileNameThree.setText(data.getStringExtra("fileName"));
            progressThree.setVisibility(View.VISIBLE);
            attachButtonThree.setOnClickListener(null);
        } else if (tag.toString().equalsIgnoreCase("4")) {
            fileNameFour.setText(data.getStringExtra("fileName"));
            progressFour.setVisibility(View.VISIBLE);
            attachButtonFour.setOnClickListener(null);
        } else if (tag.toString().equalsIgnoreCase("5")) {
            fileNameFive.setText(data.getStringExtra("fileName"));
            progressFive.setVisibility(View.VISIBLE);
            attachButtonFive.setOnClickListener(null);
        }
        uploadAttachment(data, Integer.parseInt(tag.toString()));
        activity.clearMediaPicker();
    }

    /**
     * Errors other than OCR errors show the message in a snackbar. For OCR, the message starts
     * with a numeric code before "###". For example, "404###..." gives 404, which sends an object
     * holding only resCode 400 to broadcastConfirm, while other codes show a no-match alert. An
     * empty message shows nothing beyond the parent's handling, and a non-numeric prefix is
     * logged.
     */
    @Override
    public void onError2(int requestCode, String message) {
        try {
            super.onError2(requestCode, message);
            if (requestCode != 99999) {
                hostActivity.showSnackbar("" + message);
            } else {
                if (!TextUtils.isEmpty(message)) {
                    int errorCode = Integer.parseInt(message.split("###")[0]);
                    if (errorCode == 400 || errorCode == 403 || errorCode == 404 || errorCode == 401) {
                        broadcastConfirm(new JSONObject().put("resCode", 400));
                        return;
                    }
                    hostActivity.showAlertDialog(getString(R.string.lbl_addattachments),
                            AppStringsManager.getInstance().getStringOrResource(activity, "ptacpoynata",
                                    R.string.txt_cms_choose_photo_nomatch), "");
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Required by TextWatcher. Only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Unregisters before the view is torn down, so a late confirm broadcast cannot write into
     * views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        unregisterConfirmReceiver();
        super.onDestroyView();
    }

}
