/*
 * Collects a registration form (full name, unique number, date of birth, agreement checkbox) plus
 * a front and a back document image, then posts the form as key/value JSON. A picked image comes
 * back through onActivityResult with tag "1" (front) or "2" (back), which starts an upload;
 * onUploadEvent records the outcome in frontType or backType. updateSubmitVisibility is re-run
 * from the text watchers, the checkbox and each upload event, and submitForm repeats those checks
 * with specific messages before sending. Its response is handled in onApiResponse under network
 * code 1, and the nested date picker writes the birth date into the form only after an age check.
 */
package com.pelnora.selfcare.rfgaemtns;

import androidx.core.text.HtmlCompat;

import app.network.ApiRequest;
import app.network.FileUploadTask;

import ApiCallbacks.DownloadListener;
import ApiCallbacks.ResponseListener;

import listeners.ApiListener;

import app.core.ApiUrls;
import app.core.HeaderMap;
import app.core.SecurePrefs;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements several listener interfaces so that one instance can be passed as the callback for
 * views, uploads, API requests and the media picker; several of those callbacks are left empty.
 */
public class MyanmarNational extends Parent implements View.OnClickListener, DownloadListener, ResponseListener, AdapterView.OnItemSelectedListener, TextWatcher, ApiListener {


    //  This will store the reference of the Activity where this parent fragment is attached.
    private transient Pelnora pelnora;
    /**
     * Inflated in onCreateView and read by every form check; DatePickerFragment also reaches into
     * it through its parent fragment.
     */
    private transient View rootView;
    /**
     * Holds the sheet that is currently showing, so the choose, camera and remove handlers can
     * close it before starting a picker request.
     */
    private transient BottomSheetDialog bottomSheetDialog;
    // Upload state per side: 0 none, 1 too large, 2 uploaded, 3 failed
    private int frontType = 0;
    /**
     * Uses the same codes as frontType; onUploadEvent writes tag 1 to frontType and any other tag
     * to this field.
     */
    private int backType = 0;
    /**
     * The click listener on these buttons is removed while an upload runs and restored on any
     * final upload event, so a second pick cannot start on the same side mid-upload.
     */
    private transient TextView frontUploadButton;
    private transient TextView backUploadButton;
    /**
     * Made visible in onActivityResult when an upload starts and hidden again in onUploadEvent.
     */
    private transient ProgressBar frontProgress;
    private transient ProgressBar backProgress;
    /**
     * Show the picked file's name as soon as it is chosen; upload failures do not clear them.
     */
    private transient TextView frontFileName;
    private transient TextView backFileName;

    /**
     * The null check lets this run when no sheet is open, and nulling the field afterwards keeps a
     * later call from dismissing the same dialog twice.
     */
    private void dismissBottomSheet() {
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
        bottomSheetDialog = null;
    }


    /**
     * Shown through the child fragment manager in showDatePicker, which is what lets onDateSet
     * reach this fragment through getParentFragment.
     */
    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Opens on today's date in the device's default time zone.
            Calendar calendar = Calendar.getInstance();
            int thisYear = calendar.get(Calendar.YEAR);
            int thisMonth = calendar.get(Calendar.MONTH);
            int thisDay = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    R.style.CustomDatePickerDialogTheme, this,
                    thisYear, thisMonth, thisDay);
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // This cast assumes the dialog was started by showDatePicker; a dialog hosted anywhere
            // else would fail here.
            MyanmarNational owner = (MyanmarNational) getParentFragment();
            // monthOfYear is zero-based, so 1 is added; for example, day 5 with monthOfYear 2
            // becomes "05-03-" followed by the year.
            String date = padTwoDigits(dayOfMonth) + "-" + padTwoDigits(monthOfYear + 1) + "-" + year;
            Calendar calendar = Calendar.getInstance();
            // set() changes only the date fields and keeps the current time of day, so picking
            // today gives a moment just before the next new Date(). The first check then lets it
            // through, and the age check rejects it.
            calendar.set(year, monthOfYear, dayOfMonth);
            Date dob = calendar.getTime();
            // Rejects any birth date that is not strictly before now.
            if ((new Date()).compareTo(dob) <= 0) {
                owner.pelnora.showTitledMessage(getString(R.string.title_myooredoo), getString(R.string.invalid_date));
                return;
            } else if (owner.yearsBetween(dob, new Date()) < 12) {
                owner.pelnora.showTitledMessage(getString(R.string.title_myooredoo), getString(R.string.invalid_date));
                return;
            }
            ((EditText) owner.rootView.findViewById(R.id.dob)).setText(date);
        }
    }

    /**
     * Takes no arguments and sets no bundle; all state is built in onCreateView.
     */
    public static MyanmarNational newInstance() {
        MyanmarNational fragment = new MyanmarNational();
        return fragment;
    }

    /**
     * Meant for day and month values, 1 to 31; 7 becomes "07" and 12 stays "12".
     */
    private static String padTwoDigits(int i) {
        if (i >= 10) return String.valueOf(i);
        else return "0" + i;
    }

    /**
     * Using the child manager, not the activity's, is what makes getParentFragment in
     * DatePickerFragment return this fragment.
     */
    private void showDatePicker() {
        DialogFragment dialogFragment = new DatePickerFragment();
        dialogFragment.show(getChildFragmentManager(), "datePicker");
    }

    /**
     * Each failed check hides the submit button and returns early. Only non-zero upload states are
     * required here, so a side that is too large (1) or failed (3) still shows the button, and
     * submitForm then reports the specific error.
     */
    private void updateSubmitVisibility() {
        String fullName = ((EditText) rootView.findViewById(R.id.full_name)).getText().toString().trim();
        if (fullName.length() == 0) {
            rootView.findViewById(R.id.an_submit).setVisibility(View.GONE);
            return;
        }
        String uniqueNo = ((EditText) rootView.findViewById(R.id.unique_no)).getText().toString().trim();
        if (uniqueNo.length() == 0) {
            rootView.findViewById(R.id.an_submit).setVisibility(View.GONE);
            return;
        }
        boolean isAgreed = ((CheckBox) rootView.findViewById(R.id.agree_tnc)).isChecked();
        if (!isAgreed) {
            rootView.findViewById(R.id.an_submit).setVisibility(View.GONE);
            return;
        }
        if (frontType == 0) {
            rootView.findViewById(R.id.an_submit).setVisibility(View.GONE);
            return;
        }
        if (backType == 0) {
            rootView.findViewById(R.id.an_submit).setVisibility(View.GONE);
            return;
        }
        rootView.findViewById(R.id.an_submit).setVisibility(View.VISIBLE);
    }

    /**
     * type is the side from the picker tag, 1 for front and 2 for back. It is sent as the image
     * sequence header and also passed to the upload call. A null Intent stops here with a gallery
     * error and no upload.
     */
    private void uploadImage(Intent data, int type) {
        if (data == null) {
            pelnora.showSnackbarResource(R.string.gallery_error);
            return;
        }
        // Both the transaction id header and the later OAuth token come from SecurePrefs; the
        // extension header carries the picked file's mimetype extra.
        String url = ApiUrls.getInstance().getUrl("regpicupload");
        HeaderMap header = new HeaderMap();
        header.putString("X-IMICMS-TID", SecurePrefs.getInstance(pelnora).getString("X-IMICMS-TID"));
        header.putString("X-IMICMS-IMG-EXT", data.getStringExtra("mimetype"));
        header.putString("X-IMICMS-IMG-NAME", data.getStringExtra("fileName"));
        header.putString("X-IMICMS-IMG-SEQ", "" + type);

        // Passing this makes the fragment the upload's callback target, so progress and completion
        // arrive in onUploadEvent.
        FileUploadTask fu = new FileUploadTask(pelnora, this);

        fu.setFileNames(data.getStringExtra("fileName"), data.getStringExtra("fileName"));
        fu.setHeaders(header);
        fu.upload("", type, url, data.getStringExtra("filePath"), SecurePrefs.getInstance(pelnora).getString("oauth"));
    }

    /**
     * The checks run in the same order as updateSubmitVisibility, but each one shows its own
     * message. For each side, states 0, 1 and 3 block submission and only state 2 passes. Any
     * exception, including a JSON error, is logged and nothing is sent.
     */
    private void submitForm() {
        try {
            String fullName = ((EditText) rootView.findViewById(R.id.full_name)).getText().toString().trim();
            if (fullName.length() == 0) {
                pelnora.showTitledMessage(getString(R.string.title_myooredoo), getString(R.string.fullname_empty));
                return;
            }
            String uniqueNo = ((EditText) rootView.findViewById(R.id.unique_no)).getText().toString().trim();
            if (uniqueNo.length() == 0) {
                pelnora.showTitledMessage(getString(R.string.title_myooredoo), getString(R.string.uniqueno_empty));
                return;
            }
            boolean isAgreed = ((CheckBox) rootView.findViewById(R.id.agree_tnc)).isChecked();
            if (!isAgreed) {
                pelnora.showTitledMessage(getString(R.string.title_myooredoo), getString(R.string.agree_tnc));
                return;
            }
            if (frontType == 0) {
                pelnora.showTitledMessage(getString(R.string.title_myooredoo), getString(R.string.upload_document_error));
                return;
            }
            if (frontType == 1) {
                pelnora.showTitledMessage(getString(R.string.title_myooredoo), getString(R.string.invalid_size));
                return;
            }
            if (frontType == 3) {
                pelnora.showTitledMessage(getString(R.string.title_myooredoo), getString(R.string.upload_document_error));
                return;
            }

            if (backType == 0) {
                pelnora.showTitledMessage(getString(R.string.title_myooredoo), getString(R.string.upload_document_error));
                return;
            }
            if (backType == 1) {
                pelnora.showTitledMessage(getString(R.string.title_myooredoo), getString(R.string.invalid_size));
                return;
            }
            if (backType == 3) {
                pelnora.showTitledMessage(getString(R.string.title_myooredoo), getString(R.string.upload_document_error));
                return;
            }
            // The URL template's placeholders are filled with the current language and the API
            // type. It is parsed only to copy its ws, lang, action and apitype query values into
            // the body.
            String url = ApiUrls.getInstance().getUrl("appcall").replace("(lang_id)", pelnora.getLanguage()).replace("(api_type)", "selfregapp");
            Uri uri = Uri.parse(url);
            // The body is a JSON array of {"key": ..., "value": ...} objects in the order they are
            // added; a missing query parameter yields a null value.
            JSONArray array = new JSONArray();
            JSONObject json = new JSONObject();
            json.put("key", "ws");
            json.put("value", uri.getQueryParameter("ws"));
            array.put(json);
            json = new JSONObject();
            json.put("key", "lang");
            json.put("value", uri.getQueryParameter("lang"));
            array.put(json);
            json = new JSONObject();
            json.put("key", "action");
            json.put("value", uri.getQueryParameter("action"));
            array.put(json);
            json = new JSONObject();
            json.put("key", "apitype");
            json.put("value", uri.getQueryParameter("apitype"));
            array.put(json);
            json = new JSONObject();
            json.put("key", "channel");
            json.put("value", "ODP");
            array.put(json);
            json = new JSONObject();
            json.put("key", "userType");
            json.put("value", "2");
            array.put(json);

            // The form-derived entries start here. tc is sent as "1" because the agreement
            // checkbox was already confirmed above.
            json = new JSONObject();
            json.put("key", "fullName");
            json.put("value", fullName);
            array.put(json);
            json = new JSONObject();
            json.put("key", "uniqueNo");
            json.put("value", uniqueNo);
            array.put(json);
            json = new JSONObject();
            json.put("key", "gender");
            json.put("value", "");
            array.put(json);
            json = new JSONObject();
            json.put("key", "birthPlace");
            json.put("value", "");
            array.put(json);
            json = new JSONObject();
            json.put("key", "dob");
            json.put("value", "");
            array.put(json);
            json = new JSONObject();
            json.put("key", "homeAddress");
            json.put("value", "");
            array.put(json);
            json = new JSONObject();
            json.put("key", "country");
            json.put("value", "");
            array.put(json);
            json = new JSONObject();
            json.put("key", "tc");
            json.put("value", "1");
            array.put(json);
            // Only the transaction id header is added; the request itself is built by ApiRequest.
            HeaderMap header = new HeaderMap();
            header.putString("X-IMICMS-TID", SecurePrefs.getInstance(pelnora).getString("X-IMICMS-TID"));
            ApiRequest api = new ApiRequest(pelnora, this);
            api.setExtraHeaders(header);
            // Network code 1 is the value onApiResponse tests for, so that is where this reply is
            // handled.
            api.sendRequest(1, "querybalance", array.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onApiResponse(int networkCode, Object responseBody, boolean cachedData, Object extra) {
        if (networkCode == 1) {
            if (responseBody != null) {
                try {
                    JSONObject response = new JSONObject(responseBody.toString());
                    JSONObject parent = response.has("xml") ? response.getJSONObject("xml") : null;
                    if (parent == null) return;
                    if (parent.optString("status_code").equalsIgnoreCase("0")) {
                        pelnora.showTitledMessage(getString(R.string.success), parent.optString("status_desc"));
                        ((EditText) rootView.findViewById(R.id.full_name)).getText().toString();
                        ((EditText) rootView.findViewById(R.id.unique_no)).getText().toString();
                        pelnora.goHome();
                    } else {
                        pelnora.showTitledMessage(getString(R.string.title_myooredoo), parent.optString("status_desc"));
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

        }
    }

    /**
     * Uses the default time zone and locale, matching the Calendar used when the birth date was
     * built.
     */
    public Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Counts full years from after to before: it takes the year difference and subtracts one if
     * before's month and day come earlier than after's. For example, month 6 day 10 to month 6 day
     * 9, twelve years later, gives 12 - 1 = 11. Time of day is ignored, and the result is negative
     * when after is the later date.
     */
    public int yearsBetween(Date after, Date before) {
        Calendar afterCal = toCalendar(after);
        Calendar beforeCal = toCalendar(before);
        int difference = beforeCal.get(Calendar.YEAR) - afterCal.get(Calendar.YEAR);
        if (afterCal.get(Calendar.MONTH) > beforeCal.get(Calendar.MONTH) ||
                (afterCal.get(Calendar.MONTH) == beforeCal.get(Calendar.MONTH) && afterCal.get(Calendar.DATE) > beforeCal.get(Calendar.DATE))) {
            difference--;
        }
        return difference;
    }


    @Override
    public void afterTextChanged(Editable s) {
        updateSubmitVisibility();
    }

    @Override
    public void onUploadEvent(Context context, int status, int progress, int progressMax, Object context2, int tag, String fileUrl, JSONObject jsonObject) {

        try {
            switch (status) {
                // uploaded
                case 0:
                    if (tag == 1) {
                        frontType = 2;
                        updateSubmitVisibility();
                        frontProgress.setVisibility(View.GONE);
                        frontUploadButton.setOnClickListener(this);
                    } else {
                        backType = 2;
                        updateSubmitVisibility();
                        backProgress.setVisibility(View.GONE);
                        backUploadButton.setOnClickListener(this);
                    }
                    // fileUrl here is the value supplied with the upload event and is handed
                    // straight to the cleanup scheduler.
                    AppUtils.scheduleCacheCleanup(activity, fileUrl);

                    break;

                // failed
                case -1:

                    if (tag == 1) {
                        frontType = 3;
                        frontProgress.setVisibility(View.GONE);
                        frontUploadButton.setOnClickListener(this);
                    } else {
                        backProgress.setVisibility(View.GONE);
                        backUploadButton.setOnClickListener(this);
                        backType = 3;
                    }
                    updateSubmitVisibility();
                    AppUtils.scheduleCacheCleanup(activity, fileUrl);
                    break;

                // file too large
                case 1:
                    if (tag == 1) {
                        frontType = 1;
                        frontProgress.setVisibility(View.GONE);
                        frontUploadButton.setOnClickListener(this);
                    } else {
                        backType = 1;
                        backProgress.setVisibility(View.GONE);
                        backUploadButton.setOnClickListener(this);
                    }
                    updateSubmitVisibility();
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be an Pelnora, or this cast throws.
        pelnora = (Pelnora) context;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.an_submit:
                    submitForm();
                    break;
                case R.id.dob_textview:
                case R.id.dob:

                    // The date field is an EditText, so the keyboard would otherwise stay up
                    // behind the picker dialog.
                    InputMethodManager manager = (InputMethodManager) pelnora.getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    showDatePicker();

                    break;

                case R.id.upload_front:

                    // Each of the three sheet options is tagged "1" for the front side. That tag
                    // string is passed along in the picker request, and onActivityResult reads "1"
                    // as front.
                    bottomSheetDialog = new BottomSheetDialog(pelnora);
                    bottomSheetDialog.setOnDismissListener(dialog -> {
                    });
                    bottomSheetDialog.setContentView(R.layout.document_picker);
                    bottomSheetDialog.findViewById(R.id.choose_file).setOnClickListener(this);
                    bottomSheetDialog.findViewById(R.id.choose_file).setTag("1");

                    ((TextView) bottomSheetDialog.findViewById(R.id.documentTitle)).setText(R.string.choose_document);
                    bottomSheetDialog.findViewById(R.id.camera_file).setOnClickListener(this);
                    bottomSheetDialog.findViewById(R.id.camera_file).setTag("1");
                    bottomSheetDialog.findViewById(R.id.remove_file).setOnClickListener(this);
                    bottomSheetDialog.findViewById(R.id.remove_file).setTag("1");

                    bottomSheetDialog.show();

                    activity.initMediaPicker(this);

                    break;
                // Same sheet as the front branch, with every option tagged "2" so results go to
                // the back side.
                case R.id.upload_back:
                    bottomSheetDialog = new BottomSheetDialog(pelnora);
                    bottomSheetDialog.setOnDismissListener(dialog -> {
                    });
                    bottomSheetDialog.setContentView(R.layout.document_picker);
                    bottomSheetDialog.findViewById(R.id.choose_file).setOnClickListener(this);
                    bottomSheetDialog.findViewById(R.id.choose_file).setTag("2");
                    bottomSheetDialog.findViewById(R.id.camera_file).setOnClickListener(this);
                    bottomSheetDialog.findViewById(R.id.camera_file).setTag("2");
                    bottomSheetDialog.findViewById(R.id.remove_file).setOnClickListener(this);
                    bottomSheetDialog.findViewById(R.id.remove_file).setTag("2");
                    bottomSheetDialog.show();
                    break;
                // The sheet is dismissed first, then request code 100 is started with the side tag
                // taken from the clicked option.
                case R.id.choose_file:
                    dismissBottomSheet();
                    activity.startPickerRequest(100, v.getTag().toString(), this);
                    break;

                // Request code 200 with the side tag; the sheet closes first, as for choose_file.
                case R.id.camera_file:
                    dismissBottomSheet();
                    pelnora.dispatchPickerRequest(200, v.getTag().toString(), this);
                    break;
                // Request code 300 with the side tag; the sheet closes first, as for choose_file.
                case R.id.remove_file:
                    dismissBottomSheet();
                    pelnora.startPickerSession(300, v.getTag().toString(), this);
                    break;

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        rootView = inflater.inflate(R.layout.an_screen, null);
        try {
            rootView.findViewById(R.id.an_submit).setOnClickListener(this);
            frontUploadButton = rootView.findViewById(R.id.upload_front);
            backUploadButton = rootView.findViewById(R.id.upload_back);
            frontUploadButton.setOnClickListener(this);
            backUploadButton.setOnClickListener(this);
            rootView.findViewById(R.id.dob).setOnClickListener(this);
            rootView.findViewById(R.id.dob_textview).setOnClickListener(this);
            ((TextView) rootView.findViewById(R.id.top_label2)).setText(HtmlCompat.fromHtml(getString(R.string.top_label2), 0));
            backFileName = rootView.findViewById(R.id.file_name_back);
            frontFileName = rootView.findViewById(R.id.file_name);
            frontProgress = rootView.findViewById(R.id.progress_front);
            backProgress = rootView.findViewById(R.id.progress_back);
            ((CheckBox) rootView.findViewById(R.id.agree_tnc)).setOnCheckedChangeListener((buttonView, isChecked) -> updateSubmitVisibility());
            ((EditText) rootView.findViewById(R.id.unique_no)).addTextChangedListener(this);
            ((EditText) rootView.findViewById(R.id.full_name)).addTextChangedListener(this);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // Returned even if wiring failed partway, because exceptions above are only logged.
        return rootView;
    }


    @Override
    public void onActivityResult(int resultCode, int requestCode, Intent data, Object tag) {
        if (data == null) {
            activity.showSnackbarResource(R.string.gallery_error);
        } else {
            if (tag.toString().equalsIgnoreCase("1")) {
                frontFileName.setText(data.getStringExtra("fileName"));
                frontProgress.setVisibility(View.VISIBLE);
                // Removing the listener blocks another pick for this side until onUploadEvent
                // restores it.
                frontUploadButton.setOnClickListener(null);
            } else {
                backFileName.setText(data.getStringExtra("fileName"));
                backProgress.setVisibility(View.VISIBLE);
                backUploadButton.setOnClickListener(null);
            }

            uploadImage(data, Integer.parseInt(tag.toString()));
            // Called only after the upload has started, and not when data is null.
            activity.clearMediaPicker();
        }
    }

    /**
     * The remaining methods satisfy the implemented interfaces; selection events, error callbacks
     * and the before/on text-change hooks need no handling here.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onError2(int networkCode, String message) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
