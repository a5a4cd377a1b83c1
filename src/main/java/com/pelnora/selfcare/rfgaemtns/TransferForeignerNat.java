/*
 * Runs the transfer form for a passport holder. It shows a camera and gallery sheet for a document
 * picture, uploads the chosen file with FileUploadTask and, for non-PDF files, sends it to OCR
 * through DocScanner under request id 99999. OCR results go through applyOcrResult to
 * pelnora.showDocumentDetails together with the confirm action string that docReceiver listens
 * for, and docReceiver then fills and locks the name and document number fields. Upload callbacks
 * set stage, and validateForm greys the submit button until the name, the document number, the
 * terms checkbox and a nonzero stage are all present. submitForm checks the same inputs again and
 * posts the form as request 1, whose reply is handled in the last branch of onApiResponse.
 */
package com.pelnora.selfcare.rfgaemtns;

import androidx.core.text.HtmlCompat;
import app.network.ApiRequest;
import app.network.FileUploadTask;

import ApiCallbacks.DownloadListener;
import ApiCallbacks.ResponseListener;

import listeners.ApiListener;

import app.core.AnalyticsLogger;
import app.core.ApiUrls;
import app.core.AppStringsManager;
import app.core.HeaderMap;
import app.core.SecurePrefs;
import app.core.TypefaceCache;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.DocScanner;

import androidx.core.content.ContextCompat;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, text, upload and API listener, so every callback below arrives on
 * this object; activity and listener come from Parent, and onAttach sets listener to the host.
 */
public class TransferForeignerNat extends Parent implements View.OnClickListener,
        DownloadListener, ResponseListener, TextWatcher, ApiListener {
    // Drops typed or pasted text that is wholly contained in the list of blocked symbols and emoticons.
    // A letter, such as the emoticons' D and O, is kept.
    public static final InputFilter symbolFilter = (src, start, end, dst, dstart, dend) -> {
        if (src != null) {
            String s = "+~#^|$&.%*!@/()-'\":;,?{}=!$^';,?\u00d7\u00f7<>{}\u20ac\u00a3\u00a5\u20a9%~`\u00a4\u2661\u2665_|\u300a\u300b\u00a1\u00bf\u00b0\u2022\u25cb\u25cf\u25a1\u25a0\u25c7\u25c6\u2667\u2663\u25b2\u25bc\u25b6\u25c0\u2191\u2193\u2190\u2192\u2606\u2605\u25aa:-);-):-D:-(:'(:O";
            // src is the whole inserted chunk, not just start to end, so it is checked as one
            // string: typing "@" is found in the list and replaced by "", typing "a" matches \p{L}
            // and is kept, and pasting "ab" is kept because it is not a substring of the list.
            if (!("" + src).matches("\\p{L}") && s.contains("" + src)) {
                return "";
            }
        }
        // Per the InputFilter contract, returning null accepts the source text unchanged.
        return null;
    };
    /**
     * Set from the host context in onAttach and used for every dialog, snackbar and preference
     * read below.
     */
    private transient Pelnora pelnora;
    /**
     * Holds the picker sheet while it is open; dismissBottomSheet sets it back to null.
     */
    private transient BottomSheetDialog bottomSheet;
    private transient TextView statusText;
    private transient TextView pickButton;
    private transient ProgressBar progressBar;
    private transient View rootView;
    private transient EditText nameEdit;
    private transient EditText docNoEdit;
    private transient TextView submitButton;
    // Upload state as reported by onUploadResult; 0 means nothing uploaded yet.
    private int stage = 0;
    /**
     * Sent as checkedStatus in the submit payload; after an OCR confirmation it holds the
     * broadcast's editStatus extra instead.
     */
    private String checkedStatus = "unchecked";
    /**
     * Registered for three actions in onViewCreated, but onReceive acts only on the confirm
     * action; regpic and regpdf broadcasts reach it and are ignored.
     */
    private final transient BroadcastReceiver docReceiver = new BroadcastReceiver() {
        // Re-enabling the fields also resets checkedStatus, so edited values are no longer
        // reported with the OCR status; the only call here passes false.
        private void setFieldsEnabled(boolean status) {
            docNoEdit.setEnabled(status);
            nameEdit.setEnabled(status);
            if (status)
                checkedStatus = "unchecked";

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared ignoring case; the context and intent null checks guard the
            // extras that are read next.
            if (context != null && intent != null && intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.doc.dialog.confirm")) {
                nameEdit.setText(intent.getStringExtra("name"));
                docNoEdit.setText(intent.getStringExtra("docno"));
                checkedStatus = intent.getStringExtra("editStatus");
                // Locks the fields so the values confirmed from the scan are what submitForm
                // sends.
                setFieldsEnabled(false);
            }

        }
    };

    private void dismissBottomSheet() {
        if (bottomSheet != null)
            bottomSheet.dismiss();
        // Clearing the reference makes a second call a no-op, since each picker option dismisses
        // the sheet before it acts.
        bottomSheet = null;

    }


    /**
     * A disabled state only swaps the background to grey; the click listener stays, which is why
     * submitForm repeats every check before it sends.
     */
    private void updateSubmitButton(boolean enabled) {
        try {
            if (!enabled) {
                submitButton.setBackground(ContextCompat.getDrawable(pelnora,
                        R.drawable.ic_bg_grey_all));
            } else {
                // Only the enabled branch forces visibility, so a hidden button becomes visible
                // only once the form is valid.
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setBackground(ContextCompat.getDrawable(pelnora,
                        R.drawable.ic_bg_yellow_all));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    public static TransferForeignerNat newInstance() {
        return new TransferForeignerNat();
    }

    /**
     * Pads to two digits for the date text: 7 gives "07", 12 gives "12".
     */
    private static String formatTwoDigits(int number) {
        if (number >= 10)
            return number + "";
        return "0" + number;
    }

    /**
     * Returns the picker to its first state after an OCR failure; stage 0 keeps submit grey and
     * makes submitForm ask for the front image again.
     */
    private void resetProgress() {
        stage = 0;
        progressBar.setProgress(0);
        statusText.setText(getString(R.string.scanID));
    }

    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        date.show(getChildFragmentManager(), "datePicker");
    }

    /**
     * Flags the result with resCode 400 when the passport number is empty or both name parts are
     * empty, but still fills the dialog fields and shows it. For example, surname "Lee" with an
     * empty given_name builds the name "Lee " with a trailing space, and a missing passport number
     * gives an empty docno.
     */
    private void applyOcrResult(JSONObject apiResponse) {
        try {
            if (TextUtils.isEmpty(apiResponse.optString("passport_number")) || (TextUtils.isEmpty(apiResponse.optString("surname")) && TextUtils.isEmpty(apiResponse.optString("given_name")))) {
                apiResponse.put("resCode", 400);
            }
            apiResponse.put("name", apiResponse.optString("surname") + " " + apiResponse.optString("given_name"));
            apiResponse.put("docno", apiResponse.optString("passport_number"));
            apiResponse.put("certtype", "10004");
            apiResponse.put("type", "2");
            // The action string passed here is the same one docReceiver filters on, which is how
            // confirmed values return to this form.
            pelnora.showDocumentDetails(apiResponse, "com.pelnora.selfcare.doc.dialog.confirm");
        } catch (JSONException e) {
            AppLogger.logException(e);
        }

    }


    /**
     * Each condition is checked in turn and the first failure greys the button; the views are
     * found again on each call, so it works before nameEdit and docNoEdit are assigned. With both
     * fields filled and the box ticked, the button stays grey until an upload callback moves stage
     * off 0.
     */
    private void validateForm() {
        if (((EditText) rootView.findViewById(R.id.et_name)).getText().toString()
                .trim().length() == 0) {
            updateSubmitButton(false);
        } else if (((EditText) rootView.findViewById(R.id.et_doc_no)).getText()
                .toString().trim().length() == 0) {
            updateSubmitButton(false);
        } else if (!((CheckBox) rootView.findViewById(R.id.ck_tc)).isChecked()) {
            updateSubmitButton(false);
        } else if (stage == 0) {
            updateSubmitButton(false);
        } else {
            updateSubmitButton(true);

        }
    }

    /**
     * Sends one picked file to the "transferpicupload" URL; imagePos comes from the picker result
     * in onActivityResult and goes out as the image sequence header.
     */
    private void uploadImage(Intent data, int imagePos) {
        try {
            if (data == null) {
                pelnora.showSnackbarResource(R.string.img_try_again);
                return;
            }
            String uploadUrl = ApiUrls.getInstance().getUrl("transferpicupload");
            String imgUrl = (data.getStringExtra("data"))
                    .replace("file://", "");
            HeaderMap requestHeaders = new HeaderMap();
            requestHeaders.putString("X-IMICMS-TID", SecurePrefs.getInstance(pelnora).getString("X-IMICMS-TID"));
            requestHeaders.putString("X-IMICMS-IMG-EXT", data.getStringExtra("mimetype"));
            requestHeaders.putString("X-IMICMS-IMG-NAME",
                    data.getStringExtra("fileName"));
            requestHeaders.putString("X-IMICMS-IMG-SEQ", "" + imagePos);


            // This fragment is the callback, so progress and the outcome arrive in onUploadEvent;
            // the OAuth token is read from SecurePrefs at send time.
            FileUploadTask uploadTask = new FileUploadTask(pelnora, this);
            uploadTask.setFileNames(data.getStringExtra("fileName"), data.getStringExtra("fileName"));
            uploadTask.setHeaders(requestHeaders);
            uploadTask.upload("", imagePos, uploadUrl, imgUrl, SecurePrefs.getInstance(pelnora).getString("oauth"));


        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Wrapped in try because onViewCreated calls it before anything has been registered.
     */
    private void unregisterDocReceiver() {
        try {
            LocalBroadcastManager.getInstance(pelnora).unregisterReceiver(docReceiver);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The upload stage is checked first: 0 asks for the front image, 1 for the back image, 3
     * reports a failed scan, and only stage 2 goes on to the field checks.
     */
    private void submitForm() {
        try {
            if (stage == 0) {
                pelnora.showTitledMessage(getString(R.string.success),
                        getString(R.string.front_id));
            } else if (stage == 1) {
                pelnora.showTitledMessage(getString(R.string.success),
                        getString(R.string.back_id));
            } else if (stage == 3) {
                pelnora.showTitledMessage(getString(R.string.success),
                        getString(R.string.eid_scan_failed));
            } else {
                String documentNo = docNoEdit.getText().toString()
                        .trim();
                if (documentNo.length() == 0) {
                    pelnora.showTitledMessage(getString(R.string.success),
                            getString(R.string.nid_none));
                } else if (documentNo.length() < 4) {
                    pelnora.showTitledMessage(getString(R.string.success),
                            getString(R.string.nid_four));
                } else {
                    String nameStr = nameEdit.getText().toString()
                            .trim();
                    if (nameStr.length() == 0) {
                        pelnora.showTitledMessage(getString(R.string.success),
                                getString(R.string.fullname_none));
                    } else if (!((CheckBox) rootView.findViewById(R.id.ck_tc))
                            .isChecked()) {
                        pelnora.showTitledMessage(getString(R.string.success),
                                getString(R.string.check_tc));
                    } else {
                        // The JSON body starts from the activity's prefix; JSONObject.quote
                        // escapes the typed name, document number and alternate number, so quotes
                        // in user text cannot break the payload.
                        String postData = activity.getJsonParamsPrefix()
                                + "\"checkedStatus\":\"" + checkedStatus + "\", \"idtype\":\"Passport\", \"usertype\":\"1\""
                                + ",\"fullname\": " + JSONObject.quote(nameStr) + ", \"uniqueno\":" + JSONObject.quote(documentNo) + ", \"tc\":\"1\", \"alterno\":"
                                + JSONObject.quote(((EditText) rootView.findViewById(R.id.et_alternate_no)).getText().toString().trim()) + "}";
                        HeaderMap requestHeaders = new HeaderMap();
                        requestHeaders.putString("X-IMICMS-TID", SecurePrefs.getInstance(pelnora).getString("X-IMICMS-TID"));
                        ApiRequest request = new ApiRequest(pelnora, this);
                        request.setExtraHeaders(requestHeaders);
                        // Request id 1 falls through to the last branch of onApiResponse, which
                        // shows the success or error dialog.
                        request.sendRequest(1, "selftransferapp", postData);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Results are told apart by request id: 2 carries the ID type list and the OCR switch, 99999
     * the OCR scan, and any other id is treated as the submit reply.
     */
    @Override
    public void onApiResponse(int requestId, Object result, boolean fromCache, Object extra) {
        try {

            // A null result is ignored, so no dialog or snackbar is shown for that request.
            if (result == null)
                return;
            if (requestId == 2) {
                JSONObject response = new JSONObject(result.toString());
                if ("0".equalsIgnoreCase(response.optString("status_code"))) {
                    JSONArray idTypes = response.optJSONArray("types");
                    boolean ocrEnabled = "Y".equalsIgnoreCase(response.optString("ocr"));
                    // The OCR flag and language are set on DocScanner from this reply; status
                    // codes other than "0" show status_desc instead.
                    DocScanner.setOcrEnabled(ocrEnabled);
                    DocScanner.setOcrLanguage(DocScanner.getInstance().resolveCertName(activity, idTypes, this, activity.getLanguage()));
                } else pelnora.showSnackbar(response.optString("status_desc"));
            } else if (requestId == 99999) {
                JSONObject response = new JSONObject(result.toString());
                JSONObject apiResponse = null;
                // Only a reply with a result object reaches applyOcrResult; otherwise a retry
                // message from AppStringsManager is shown.
                if (response.has("result")) {

                    apiResponse = response.getJSONObject("result");
                    AnalyticsLogger.getInstance().logPage(pelnora, "OCR API: ", "");
                    applyOcrResult(apiResponse);
                } else {
                    pelnora.showSnackbar(AppStringsManager
                            .getInstance().getStringOrResource(activity, "peydd", R.string.retry_error_document));
                }


            } else {
                JSONObject response = new JSONObject(result.toString());
                if (response.optString("status_code").equalsIgnoreCase("0")) {
                    pelnora
                            .showMessageDialog(
                                    R.drawable.ic_success,
                                    "",
                                    response.optString("status_desc"),
                                    100,
                                    getString(R.string.ok),
                                    "", null, null);
                    // After a successful submit, a back key press is passed to the host so the
                    // form closes behind the success dialog.
                    pelnora.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                } else {
                    pelnora
                            .showMessageDialog(
                                    R.drawable.ic_error,
                                    "",
                                    response.optString("status_desc"),
                                    -1,
                                    getString(R.string.ok),
                                    "", null, null);
                }

            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit of the name and document number fields, which this fragment is
        // registered on in onCreateView.
        validateForm();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    /**
     * Maps the upload callback to stage: type 1 gives 1, type 0 gives 2, and type -1 gives 3;
     * other types leave stage unchanged.
     */
    @Override
    public void onUploadEvent(Context context, int type, int requestID,
                               int lineNum, Object resultSet, int jobId, String filePath, JSONObject jsonResponse) {
        try {
            if (type == 1) {
                stage = 1;
                validateForm();
            } else if (type == 0) {
                stage = 2;
                validateForm();
                progressBar.setVisibility(View.GONE);
                // onActivityResult removed this listener when the upload began, so only one upload
                // runs at a time; it is restored when the upload finishes, whether or not it
                // succeeded.
                pickButton.setOnClickListener(this);
                // Passes the uploaded file's path to AppUtils.scheduleCacheCleanup.
                AppUtils.scheduleCacheCleanup(activity, filePath);
            } else if (type == -1) {
                stage = 3;
                progressBar.setVisibility(View.GONE);
                pickButton.setOnClickListener(this);
                validateForm();
                AppUtils.scheduleCacheCleanup(activity, filePath);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be both Pelnora and ResultListener, or these casts throw a
        // ClassCastException during attach.
        this.pelnora = (Pelnora) context;
        this.listener = (ResultListener) context;
    }

    /**
     * All clicks come here and are routed by view id; any exception is logged and not rethrown.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                // Builds a new picker sheet on every tap; each option gets the tag "1", which is
                // passed as a string to the picker request it starts.
                case R.id.tv_id:
                    bottomSheet = new BottomSheetDialog(pelnora);
                    bottomSheet.setOnDismissListener(dialog -> {
                    });
                    bottomSheet.setContentView(R.layout.actionbar_add_document_pop_up);

                    LinearLayout main = bottomSheet.findViewById(R.id.layout_action_bar_add_doc);
                    main.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_bg_blue_all));

                    CustomTextView txtCamera = bottomSheet.findViewById(R.id.txt_camera);
                    txtCamera.setText(AppStringsManager.getInstance().getStringOrResource(activity, "camera_eng", R.string.camera));
                    txtCamera.setOnClickListener(this);
                    txtCamera.setTag("1");

                    CustomTextView txtGallery = bottomSheet.findViewById(R.id.txt_gallery);
                    txtGallery.setText(AppStringsManager.getInstance().getStringOrResource(activity, "gallery_eng", R.string.photo));
                    txtGallery.setOnClickListener(this);
                    txtGallery.setTag("1");

                    CustomTextView txtCancel = bottomSheet.findViewById(R.id.txt_cancel);
                    txtCancel.setTypeface(TypefaceCache.getInstance(activity).getBoldFontForLanguage());
                    bottomSheet.findViewById(R.id.txt_cancel).setOnClickListener(this);
                    bottomSheet.findViewById(R.id.txt_cancel).setTag("1");
                    bottomSheet.show();
                    break;
                case R.id.txt_camera:
                    dismissBottomSheet();
                    // Camera, gallery and cancel each use their own request code and pass this
                    // fragment as the result target.
                    activity.startPickerRequest(100, view.getTag().toString(), this);
                    break;
                case R.id.txt_gallery:
                    dismissBottomSheet();
                    pelnora.dispatchPickerRequest(200, view.getTag().toString(), this);
                    break;
                case R.id.txt_cancel:
                    dismissBottomSheet();
                    pelnora.startPickerSession(300, view.getTag().toString(), this);
                    break;
                // Both the date field and its icon hide the keyboard before the picker opens, so
                // it does not cover the dialog.
                case R.id.et_dob:
                case R.id.googleimg:
                    InputMethodManager imm = (InputMethodManager) pelnora
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    showDatePicker();
                    break;
                case R.id.tv_submit:
                    submitForm();
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }


    }

    /**
     * toggleLanguage is called before inflating, so the layout is built after the language change.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        // Inflated with a null parent, so the layout's own root parameters are not applied against
        // container.
        rootView = inflater.inflate(R.layout.fragment_transfer_alien, null);
        try {
            submitButton = rootView.findViewById(R.id.tv_submit);
            submitButton.setOnClickListener(this);
            pickButton = rootView.findViewById(R.id.tv_id);
            pickButton.setOnClickListener(this);
            rootView.findViewById(R.id.et_dob).setOnClickListener(this);
            rootView.findViewById(R.id.googleimg).setOnClickListener(this);

            final TextView textConsent = (TextView) rootView.findViewById((R.id.textConsent));
            textConsent.setText(HtmlCompat.fromHtml(getString(R.string.textConsent), Html.FROM_HTML_MODE_LEGACY));
            statusText = rootView.findViewById(R.id.tv_text);
            progressBar = rootView.findViewById(R.id.tv_status);

            final Spinner spinID = (Spinner) rootView.findViewById(R.id.sp_type);
            final ArrayAdapter<String> idTypesAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.spinner_simple, getActivity().getResources().getStringArray(R.array.photoid_names));
            spinID.setAdapter(idTypesAdapter);


            final Spinner userType = (Spinner) rootView.findViewById(R.id.sp_user_type);
            final ArrayAdapter<String> spTypesAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.spinner_simple, getActivity().getResources().getStringArray(R.array.card_recharge_section_types));
            userType.setAdapter(spTypesAdapter);


            ((CheckBox) rootView.findViewById(R.id.ck_tc))
                    .setOnCheckedChangeListener((buttonView, isChecked) -> validateForm());
            nameEdit = (EditText) rootView.findViewById(R.id.et_name);
            // The name is capped at 36 characters and the document number at 25, and both also
            // apply symbolFilter.
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(36), symbolFilter});
            docNoEdit = (EditText) rootView.findViewById(R.id.et_doc_no);
            docNoEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25), symbolFilter});
            nameEdit.addTextChangedListener(this);
            docNoEdit.addTextChangedListener(this);
            // Asks the host for the ID type list with this fragment as the listener.
            pelnora.fetchIdTypes(this);
            // Runs once here so the button starts grey: stage is still 0.
            validateForm();
        } catch (Resources.NotFoundException e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    /**
     * Static, so it has no link to the form except through getParentFragment; that is why
     * showDatePicker uses the child fragment manager.
     */
    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        private Calendar toCalendar(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        }

        /**
         * Counts whole years: the calendar-year difference, minus one if the older date's month
         * and day have not yet come round. Twelve calendar years apart with the older date on
         * month 6 day 15 and the newer on month 6 day 14 gives 12, then 11.
         */
        private int yearsBetween(Date olderDate, Date newerDate) {
            Calendar older = toCalendar(olderDate);
            Calendar newer = toCalendar(newerDate);
            int diff = newer.get(Calendar.YEAR) - older.get(Calendar.YEAR);
            if (older.get(Calendar.MONTH) > newer.get(Calendar.MONTH) ||
                    (older.get(Calendar.MONTH) == newer.get(Calendar.MONTH) && older.get(Calendar.DATE) > newer.get(Calendar.DATE))) {
                diff--;
            }
            return diff;
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The dialog opens on the current day.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), R.style.DatePickerDialogTheme, this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            TransferForeignerNat owner = (TransferForeignerNat) getParentFragment();

            // DatePicker months are zero-based, so day 5 in month index 2 becomes "05-03-"
            // followed by the year.
            String newInput = formatTwoDigits(day) + "-"
                    + formatTwoDigits(month + 1) + "-" + year;

            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            Date date1 = calendar.getTime();

            Date today = new Date();
            // Dates after the current moment are refused, and the check below also refuses anyone
            // under 12 whole years; in both cases the field keeps its old text.
            if (today.compareTo(date1) <= 0) {
                owner.pelnora.showTitledMessage(getString(R.string.success),
                        getString(R.string.correct_dob));
                return;
            }
            int numOfYears = yearsBetween(date1, today);
            if (numOfYears < 12) {
                owner.pelnora.showTitledMessage(getString(R.string.success),
                        getString(R.string.correct_dob));
                return;
            }
            ((EditText) owner.rootView.findViewById(R.id.et_dob)).setText(newInput);
        }
    }


    /**
     * Restores this screen's toolbar whenever the fragment is shown again after being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listener.updateToolbar(R.color.action_bar_color, true, true,
                    pelnora.getString(R.string.transfer), R.drawable.ic_back);
        }
    }

    /**
     * Unregistering first keeps a recreated view from registering docReceiver twice.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            listener.updateToolbar(R.color.action_bar_color, true, true,
                    pelnora.getString(R.string.transfer), R.drawable.ic_back);
            unregisterDocReceiver();
            IntentFilter docIntentFilter = new IntentFilter();
            docIntentFilter.addAction("com.pelnora.selfcare.regpic");
            docIntentFilter.addAction("com.pelnora.selfcare.regpdf");
            docIntentFilter.addAction("com.pelnora.selfcare.doc.dialog.confirm");

            LocalBroadcastManager.getInstance(pelnora).registerReceiver(docReceiver, docIntentFilter);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered here so broadcasts cannot reach views that no longer exist.
        unregisterDocReceiver();
        super.onDestroyView();
    }

    /**
     * Shows the file name and progress, then clears the pick button's listener until onUploadEvent
     * restores it; the object argument must be the text of an integer because it becomes the
     * upload sequence number.
     */
    @Override
    public void onActivityResult(int code, int pos, Intent data, Object object) {
        if (data == null) {
            activity.showSnackbarResource(R.string.img_try_again);
            return;
        }
        statusText.setText(data.getStringExtra("fileName"));
        progressBar.setVisibility(View.VISIBLE);
        pickButton.setOnClickListener(null);
        uploadImage(data, Integer.parseInt(object.toString()));
        // PDFs are uploaded but not sent to OCR.
        if (!(data.getStringExtra("filePath").contains(".pdf")))
            DocScanner.getInstance().uploadImageForOcr(99999, activity, data.getStringExtra("filePath"), this);


        // Called after both the upload and the OCR call have been started.
        activity.clearMediaPicker();

    }


    /**
     * Status 99999 is the OCR request; an empty error text for it does nothing, and any other
     * status shows the raw error text in a snackbar.
     */
    @Override
    public void onError2(int status, String error) {
        try {
            super.onError2(status, error);
            if (status == 99999) {
                if (!TextUtils.isEmpty(error)) {

                    // The error text starts with the HTTP status code, followed by "###".
                    int resCode = Integer.parseInt(error.split("###")[0]);
                    // A 400, 401, 403 or 404 counts as an unreadable document: a result holding
                    // only resCode 400 goes through applyOcrResult, so the details dialog opens
                    // with an empty name and document number.
                    if (resCode == HttpURLConnection.HTTP_BAD_REQUEST || resCode == HttpURLConnection.HTTP_FORBIDDEN || resCode == HttpURLConnection.HTTP_NOT_FOUND || resCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        JSONObject obj = new JSONObject();
                        obj.put("resCode", 400);
                        applyOcrResult(obj);
                    } else {
                        // Other OCR failures show a retry alert and reset the picker, which
                        // returns stage to 0.
                        pelnora.showAlertDialog(getString(R.string.error),
                                AppStringsManager
                                        .getInstance().getStringOrResource(activity, "ptacpoypfpata", R.string.retry_scan_document),
                                "");
                        resetProgress();
                    }
                }
            } else
                pelnora.showSnackbar("" + error);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }


}
