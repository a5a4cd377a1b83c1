/*
 * Runs a SIM registration or wallet-upgrade form inside the host Pelnora activity. It loads city,
 * area and ID-type master data with request 11 and prefills fields from stored profile data. It
 * lets the user choose ID type 1 (a four-part NRC plus front and back images) or type 2 (a typed
 * ID plus one image), and uploads each picked image through FileUploader, keeping the returned
 * JSON. Once both parts are filled, it packs requestParams and hands them to LivenessActivity. The
 * fields idType, uploadRequestCode, frontImage/backImage and their status codes are shared across
 * click handlers, upload callbacks and validation, so each handler depends on what an earlier one
 * stored.
 */
package com.pelnora.selfcare.rfgaemtns.simregistration;

import app.network.FileUploader;

import ApiCallbacks.ActionListener;
import ApiCallbacks.DownloadListener;
import ApiCallbacks.ResponseListener;

import listeners.ApiListener;

import app.core.AnalyticsEvents;
import app.core.AppStringsManager;
import app.core.HeaderMap;
import app.core.Rc4Codec;
import app.core.RequestHeaders;
import app.core.ApiRequests;
import app.core.SecurePrefs;
import app.core.SignatureHelper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

import app.databinding.FormScreenBinding;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.dialogfragments.NoNetworkDialog;
import com.pelnora.selfcare.dialogfragments.PhotoOptionBottomSheetSIM;
import com.pelnora.selfcare.liveface.LivenessActivity;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.TextStripWatcher;
import com.pelnora.selfcare.utils.ImageLoader;

import androidx.core.content.ContextCompat;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that acts as its own listener for clicks, API responses, dialog actions, uploads and
 * spinner selection; hostActivity is cast in onAttach and must be set before any other method
 * runs.
 */
public class CBMUserRegistration extends Parent implements View.OnClickListener, ResponseListener, ActionListener, DownloadListener, ApiListener, android.widget.AdapterView.OnItemSelectedListener {

    /**
     * Maps each city code to a JSONArray of that city's area names, built by extractNames in
     * parseMasterData.
     */
    transient HashMap areaJsonByCity;
    private transient Pelnora hostActivity;
    private FormScreenBinding binding;
    /**
     * Reused across submit attempts; put overwrites keys from an earlier attempt rather than
     * starting from an empty object.
     */
    private final transient JSONObject requestParams = new JSONObject();
    /**
     * idTypes feeds the input_layout picker and cityCodes feeds the code_text picker; both stay
     * null until request 11 has been parsed.
     */
    private ArrayList idTypes, cityCodes;
    /**
     * idType is 1 or 2 and selects layout and validation; uploadRequestCode is 3 for the front
     * image and 4 for the back, set before the photo sheet opens and read in onActivityResult.
     */
    private int idType = 1, uploadRequestCode;
    /**
     * gender stays "" while spinner position 0 is chosen; nrcNumber is assembled only by buildNrc.
     */
    private String gender = "", nrcNumber;
    /**
     * Non-null means that side counts as supplied in isFormIncomplete; each holds either the
     * upload response or a prefill object with only virtualPath.
     */
    private transient JSONObject frontImage, backImage;
    /**
     * 0 means nothing yet, 1 is set by markImageFailed and 302 means uploaded or prefilled;
     * onUploadEvent also compares these against 301.
     */
    private int frontImageStatus = 0, backImageStatus = 0;
    /**
     * Code of the chosen city; while it is empty, the area picker shows an error instead of
     * opening.
     */
    private String selectedCity = "";
    /**
     * City code to an ArrayList of area name strings, used to fill the area picker.
     */
    private HashMap areaNamesByCity;
    /**
     * Bound to the main looper so the delayed reset of submitting runs on the UI thread.
     */
    private final transient Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean submitting = false;
    /**
     * Becomes "Upgrade" in onCreateView when the profile status check passes; sent as the req_type
     * upload header and as the reqFrom extra.
     */
    private String requestType = "Register";
    /**
     * While true, isBlocked shows the leave-screen confirmation and blocks; cleared once the user
     * confirms leaving or the liveness check starts.
     */
    private boolean DIALOG = true;


    public static CBMUserRegistration newInstance() {
        return new CBMUserRegistration();
    }

    /**
     * Builds the picker data from the request 11 response. Each city's "areas" field is a string
     * that holds a JSON array, so it is parsed again with new JSONArray. If "cities" or "types" is
     * missing, optJSONArray returns null, the loop throws, and the exception is only logged,
     * leaving the lists partly filled. Example: cities [{code:"A", areas:"[{\"name\":\"X\"}]"}]
     * gives cityCodes [A] and areaNamesByCity {A:[X]}.
     */
    private void parseMasterData(JSONObject obj) {
        idTypes = new ArrayList();
        try {
            JSONArray cities = obj.optJSONArray("cities");
            cityCodes = new ArrayList();
            areaNamesByCity = new HashMap();
            areaJsonByCity = new HashMap();
            for (int i = 0; i < cities.length(); i++) {
                cityCodes.add(cities.getJSONObject(i).optString("code"));
                ArrayList list = new ArrayList();
                JSONArray areaJson = new JSONArray(cities.getJSONObject(i).optString("areas"));
                for (int j = 0; j < areaJson.length(); j++) {
                    JSONObject row3 = areaJson.getJSONObject(j);
                    list.add(row3.optString("name"));
                }
                areaNamesByCity.put(cities.getJSONObject(i).optString("code"), list);

            }

            // Each type row contributes its "type" string, which becomes an entry in the
            // input_layout picker.
            JSONArray types = obj.optJSONArray("types");
            for (int i = 0; i < types.length(); i++) {
                JSONObject row = types.getJSONObject(i);
                idTypes.add(row.optString("type"));
            }
            String[] codes = new String[cities.length()];
            areaJsonByCity = new HashMap();
            // A second pass over the cities stores each city's area names as a JSONArray,
            // replacing the map created above.
            for (int i = 0; i < cities.length(); i++) {
                codes[i] = cities.getJSONObject(i).optString("code");
                JSONArray areaJson = new JSONArray(cities.getJSONObject(i).optString("areas"));
                areaJsonByCity.put(cities.getJSONObject(i).optString("code"), extractNames(areaJson, "name"));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Collects optString(key) from each element in order. A null or empty list gives an empty
     * array. A non-object element throws, and the names gathered up to that point are returned.
     */
    private JSONArray extractNames(JSONArray list, String key) {
        JSONArray a = new JSONArray();
        try {
            if (list != null && list.length() > 0)
                for (int i = 0; i < list.length(); i++) {
                    a.put(list.getJSONObject(i).optString(key));
                }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return a;
    }

    /**
     * Sends a back key press to the host, then turns back on the connection and locale checks that
     * onViewCreated turned off.
     */
    private void exitScreen() {
        hostActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        hostActivity.onConnectionChecked(true);
        hostActivity.onLocaleChecked(true);
    }

    /**
     * Request code 1 marks the front image and any other code marks the back, then shows the
     * host's loading dialog unless one is already visible.
     */
    private void markImageFailed(int requestCode) {
        if (requestCode == 1) frontImageStatus = 1;
        else backImageStatus = 1;
        if (!hostActivity.isDialogShowing()) hostActivity.showLoadingDialog(hostActivity);
    }

    /**
     * Needs all four NRC parts to be non-empty but does not check the digit count, unlike
     * isNrcComplete. On success it joins them as region/township(type)digits, for example "12",
     * "ABC", "N", "123456" gives "12/ABC(N)123456", shows the result in valueTwo and refreshes the
     * submit button.
     */
    private boolean buildNrc() {
        if (binding.popupNrcSelect.hintText.getText().toString().isEmpty() ||
                binding.popupNrcSelect.labelText.getText().toString().isEmpty() ||
                binding.popupNrcSelect.helpText.getText().toString().isEmpty() ||
                binding.popupNrcSelect.inputField.getText().toString().isEmpty()) {

            hostActivity.showAlertDialog(getString(R.string.error), AppStringsManager.getInstance().getStringOrResource(hostActivity, "etvnn", R.string.etvnn), "");
            return false;
        } else {

            nrcNumber = binding.popupNrcSelect.hintText.getText().toString() + "/" +
                    binding.popupNrcSelect.labelText.getText().toString() +
                    "(" + binding.popupNrcSelect.helpText.getText().toString() + ")" +
                    binding.popupNrcSelect.inputField.getText().toString();
            binding.valueTwo.setText(nrcNumber);
            updateSubmitButton();
            return true;
        }
    }

    /**
     * Same four non-empty checks as buildNrc, plus at least 6 characters in the digits part; the
     * error alert appears only when showError is true.
     */
    private boolean isNrcComplete(boolean showError) {
        boolean valid = !binding.popupNrcSelect.hintText.getText().toString().isEmpty() &&
                !binding.popupNrcSelect.labelText.getText().toString().isEmpty() &&
                !binding.popupNrcSelect.helpText.getText().toString().isEmpty() &&
                !binding.popupNrcSelect.inputField.getText().toString().isEmpty()&&
                binding.popupNrcSelect.inputField.getText().toString().length() >= 6;

        if (!valid && showError) {

            hostActivity.showAlertDialog(getString(R.string.error), AppStringsManager.getInstance().getStringOrResource(hostActivity, "etvnn", R.string.etvnn), "");
        }

        return valid;
    }

    /**
     * Reformats dd-MM-yyyy to dd/MM/yyyy, for example "05-03-1990" becomes "05/03/1990". Empty or
     * unparsable input gives "". SimpleDateFormat is lenient by default, so an out-of-range day
     * rolls over instead of failing.
     */
    private String convertDate(String dateInput) {
        try {
            if (!TextUtils.isEmpty(dateInput)) {
                Date d = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(dateInput);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(cal.getTime());
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
        return "";
    }

    /**
     * Prefills the form from the populate_details object inside the stored profileData JSON and
     * returns quietly if either is absent. For gender, "F" in either gender field selects spinner
     * item 2, "M" in "gender" alone selects 1, and anything else selects 0.
     */
    private void populateProfile() {
        try {
            String s = SecurePrefs.getInstance(hostActivity).getString("profileData");
            if (TextUtils.isEmpty(s)) return;
            JSONObject o = new JSONObject(s).optJSONObject("populate_details");
            if (o == null) return;
            binding.firstInput.setText(AppUtils.sanitizeString(o.optString("name")));
            String dob = AppUtils.sanitizeString(o.optString("dob"));
            String newDate = convertDate(dob);
            binding.labelText.setText(newDate);
            String gen = o.optString("gender");
            String genEn = o.optString("gender_en");
            if ("F".equalsIgnoreCase(gen) || "F".equalsIgnoreCase(genEn)) {
                binding.spinner.setSelection(2);
            } else if ("M".equalsIgnoreCase(o.optString("gender"))) {
                binding.spinner.setSelection(1);
            } else {
                binding.spinner.setSelection(0);
            }
            // This local shadows the field, which is why the field is written as this.idType
            // below.
            String idType = o.optString("id_type", "");
            String image1 = o.optString("image1", "");
            String image2 = o.optString("image2", "");
            String address = o.optString("address", "");
            String id = o.optString("id_number", "");
            binding.inputField.setText(AppUtils.sanitizeString(address));
            AppLogger.logInfo("WALLET CURRENT LEVEL", "WALLET CURRENT LEVEL: " + AppUtils.getCurrentLevel(hostActivity) + "\n ID type: " + idType + "\nimage1: " + image1 + "\nimage2: " + image2);
            if (!TextUtils.isEmpty(idType)) {
                if ("1".equalsIgnoreCase(idType)) {
                    this.idType = 1;
                    if (!TextUtils.isEmpty(id)) {
                        AppLogger.logInfo("NRC NUM", "NRC NUM: BEFOR " + binding.popupNrcSelect.hintText.getText().toString() + " " + binding.popupNrcSelect.labelText.getText().toString() + " " + binding.popupNrcSelect.helpText.getText().toString() + " " + binding.popupNrcSelect.inputField.getText().toString());
                        // Splits the stored ID at the first "/", "(" and ")", so "12/ABC(N)123456"
                        // becomes "12", "ABC", "N" and "123456". If a marker is missing, indexOf
                        // gives -1, substring throws, and the outer catch stops the remaining
                        // prefill.
                        String nrcRegion = id.substring(0, id.indexOf("/"));
                        String township = id.substring(id.indexOf("/") + 1, id.indexOf("("));
                        String nrcType = id.substring(id.indexOf("(") + 1, id.indexOf(")"));
                        String nrcDigits = id.substring(id.indexOf(")") + 1, id.length());
                        AppLogger.logInfo("NRC NUM", "NRC NUM: AFTER " + nrcRegion + "/" + township + "(" + nrcType + ")" + nrcDigits);
                        binding.popupNrcSelect.hintText.setText(nrcRegion);
                        binding.popupNrcSelect.labelText.setText(township);
                        binding.popupNrcSelect.helpText.setText(nrcType);
                        binding.popupNrcSelect.inputField.setText(nrcDigits);

                    }
                    // applyIdTypeLayout resets the image state, so the prefilled images must be
                    // set after this call or they would be wiped.
                    applyIdTypeLayout();
                    if (!TextUtils.isEmpty(image1)) {
                        ImageLoader.loadImageWithError(hostActivity, image1, binding.iconEnd, R.drawable.ic_error_format);
                        // The object holds only virtualPath, the single key
                        // collectRegistrationData reads; status 302 makes it count the same as a
                        // finished upload.
                        frontImage = new JSONObject();
                        frontImage.put("virtualPath", image1);
                        frontImageStatus = 302;
                    }
                    if (!TextUtils.isEmpty(image2)) {
                        ImageLoader.loadImageWithError(hostActivity, image2, binding.iconStart, R.drawable.addemojii);
                        backImage = new JSONObject();
                        backImage.put("virtualPath", image2);
                        backImageStatus = 302;
                    }
                } else if ("2".equalsIgnoreCase(idType)) {
                    this.idType = 2;
                    // For type 2 the layout switch clears the NRC fields and the images first, and
                    // the name and ID fields are filled afterwards.
                    applyIdTypeLayout();
                    binding.secondInput.setText(AppUtils.sanitizeString(o.optString("name")));
                    binding.thirdInput.setText(AppUtils.sanitizeString(id));
                    if (!TextUtils.isEmpty(image1)) {
                        ImageLoader.loadImageWithError(hostActivity, image1, binding.iconClose, R.drawable.ic_error_format);
                        frontImage = new JSONObject();
                        frontImage.put("virtualPath", image1);
                        frontImageStatus = 302;
                    }

                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Adds a watcher that refreshes the submit button after every edit. For amount_input only, the
     * text is run through hostActivity.toMyanmarDigits. Once it has 6 or more characters, buildNrc
     * is tried.
     */
    private void addFormattingWatcher(final EditText editText) {
        try {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        if (editText.getId() == R.id.amount_input && editText.getText().toString().length() > 0) {
                            // Re-register after rewriting the text so the change does not retrigger this watcher
                            editText.removeTextChangedListener(this);
                            editText.setText(hostActivity.toMyanmarDigits(editText.getText().toString()));
                            // setText resets the cursor, so it is moved back to the end of the
                            // rewritten text.
                            editText.setSelection(editText.getText().length());
                            addFormattingWatcher(editText);
                            // 6 is the same minimum digit length that isNrcComplete enforces.
                            if (editText.getText().toString().length() >= 6)
                                buildNrc();
                        }
                        updateSubmitButton();

                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Enabled only when firstInput has text and isFormIncomplete is false; if reading the views
     * throws, it returns true and the button stays enabled.
     */
    private boolean isSubmitEnabled(boolean showError) {
        try {
            boolean valid = !binding.firstInput.getText().toString().isEmpty() && !isFormIncomplete();
            return valid;
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return true;
    }

    /**
     * Caps input at 21 characters; onViewCreated applies it to thirdInput.
     */
    private void limitNameLength(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21)});
    }

    /**
     * Switches noteFour between the active and disabled drawables and sets its enabled state to
     * match isSubmitEnabled.
     */
    private void updateSubmitButton() {
        try {
            boolean enabled = isSubmitEnabled(false);
            if (enabled) {
                binding.noteFour.setBackground(ContextCompat.getDrawable(hostActivity, R.drawable.core_btn));
                binding.noteFour.setEnabled(true);
            } else {
                binding.noteFour.setBackground(ContextCompat.getDrawable(hostActivity, R.drawable.selector_button_disabled));
                binding.noteFour.setEnabled(false);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Clears both images, their statuses and uploadRequestCode, so an image picked under one ID
     * type is not carried over to the other.
     */
    private void resetImageState() {
        try {
            frontImageStatus = 0;
            uploadRequestCode = 0;
            frontImage = null;
            backImage = null;
            backImageStatus = 0;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Type 2 highlights noteSix, hides the NRC rows, empties the four NRC parts and shows the
     * placeholder in valueTwo. Type 1 highlights noteFive, shows the NRC rows and empties
     * thirdInput. Both reset the image state and image views; any other idType leaves the screen
     * unchanged.
     */
    private void applyIdTypeLayout() {
        try {
            if (idType == 2) {
                binding.noteFive.setBackground(getResources().getDrawable(R.drawable.selector_ph));
                binding.noteSix.setBackground(getResources().getDrawable(R.drawable.ic_bg_close));
                binding.noteSix.setTextColor(getResources().getColor(R.color.color_white));
                binding.noteFive.setTextColor(getResources().getColor(R.color.color_orange_yellow));
                binding.rowTwo.setVisibility(View.GONE);
                binding.popupNrcSelect.getRoot().setVisibility(View.GONE);
                binding.rowFour.setVisibility(View.GONE);
                binding.noteSeven.setVisibility(View.GONE);
                binding.valueTwo.setVisibility(View.GONE);
                binding.footerLayout.setVisibility(View.VISIBLE);
                binding.popupNrcSelect.hintText.setText("");
                binding.popupNrcSelect.labelText.setText("");
                binding.popupNrcSelect.helpText.setText("");
                binding.popupNrcSelect.inputField.setText("");
                binding.valueTwo.setText(getString(R.string.note));
                resetImageState();
                binding.iconEnd.setImageResource(R.drawable.ic_error_format);
                binding.iconStart.setImageResource(R.drawable.addemojii);
            } else if (idType == 1) {
                binding.noteSix.setBackground(getResources().getDrawable(R.drawable.selector_ph));
                binding.noteFive.setBackground(getResources().getDrawable(R.drawable.ic_bg_close));
                binding.noteFive.setTextColor(getResources().getColor(R.color.color_white));
                binding.noteSix.setTextColor(getResources().getColor(R.color.color_orange_yellow));
                binding.rowTwo.setVisibility(View.VISIBLE);
                binding.popupNrcSelect.getRoot().setVisibility(View.VISIBLE);
                binding.noteSeven.setVisibility(View.VISIBLE);
                binding.valueTwo.setVisibility(View.VISIBLE);
                binding.rowFour.setVisibility(View.VISIBLE);
                binding.footerLayout.setVisibility(View.GONE);
                binding.thirdInput.setText("");
                resetImageState();
                binding.iconClose.setImageResource(R.drawable.ic_error_format);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Type 1 needs a complete NRC plus front and back images; any other type needs thirdInput text
     * and a front image.
     */
    private boolean isFormIncomplete() {
        if (idType == 1)
            return !isNrcComplete(false) || frontImage == null || backImage == null;
        else
            return binding.thirdInput.getText().toString().isEmpty() || frontImage == null;
    }

    /**
     * Converts the date of birth from dd/MM/yyyy to dd-MM-yyyy, so "05/03/1990" becomes
     * "05-03-1990". The normalised MSISDN is encrypted with an Rc4Codec keyed from
     * helper.oddChars(oauth) before being added. Then it checks the images in order. A missing
     * image shows a snackbar, resets submitting 500 ms later and returns without starting
     * liveness. A date that fails to parse throws before any field is written.
     */
    private void collectRegistrationData() {
        try {
            String formattedDate = "";
            if (!TextUtils.isEmpty(binding.labelText.getText().toString())) {
                Date date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(binding.labelText.getText().toString());
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                formattedDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(cal.getTime());
            }
            SignatureHelper helper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(hostActivity).getString("oauth");
            Rc4Codec decoder = new Rc4Codec(helper.oddChars(oauth));
            String user = AppUtils.validateAndNormalizeMsisdn(hostActivity, binding.noteThree.getText().toString(), false);
            requestParams.put("usermsisdn", decoder.encrypt(user));
            requestParams.put("lang", hostActivity.getLanguage());
            requestParams.put("userlang", hostActivity.getLanguage());
            requestParams.put("channel", "ODP");
            requestParams.put("gender", gender);
            requestParams.put("dob", formattedDate);
            requestParams.put("address", binding.inputField.getText());
            requestParams.put("name", binding.firstInput.getText().toString());
            requestParams.put("idtype", idType);
            // For type 1 the NRC assembled by buildNrc is sent; otherwise the typed ID from
            // thirdInput is sent.
            if (idType == 1) requestParams.put("idvalue", nrcNumber);
            else requestParams.put("idvalue", binding.thirdInput.getText().toString());
            requestParams.put("altmobileno", "");
            requestParams.put("email", "");
            requestParams.put("idexpirydate", "");

            if (frontImage != null) requestParams.put("image1", frontImage.optString("virtualPath"));
            else {
                // Picks the label for the missing front image so the snackbar names the right
                // document for the chosen ID type.
                String imgType = idType == 1 ? AppStringsManager.getInstance().getStringOrResource(hostActivity, "nfp", R.string.nfp) : AppStringsManager.getInstance().getStringOrResource(hostActivity, "pfpwp", R.string.nfp);
                hostActivity.showSnackbar(AppStringsManager.getInstance().getFormattedString(hostActivity, "pleaseupload", R.string.pleaseupload, imgType));
                mainHandler.postDelayed(() -> submitting = false, 500);
                return;
            }

            // Only type 1 needs a back image, so type 2 skips straight to the liveness check.
            if (idType == 1) {
                if (backImage != null) requestParams.put("image2", backImage.optString("virtualPath"));
                else {
                    hostActivity.showSnackbar(AppStringsManager.getInstance().getFormattedString(hostActivity, "pleaseupload", R.string.pleaseupload, getString(R.string.back_ssc)));
                    mainHandler.postDelayed(() -> submitting = false, 500);
                    return;
                }
            }
            launchLivenessCheck();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void requestStoragePermission() {
        // Passes picker request code 100 to the host with this fragment as listener.
        hostActivity.startPickerRequestWithOptions(100, null, this, true, true);
    }

    private void fetchNrcMasters() {
        try {
            // Request id 11 is the one onApiResponse matches to parse the master data.
            ApiRequests.getInstance().sendSimpleRequest(hostActivity, this, 11, "getnrcmastersim", true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void requestCameraPermission() {
        // Passes picker request code 200 to the host with this fragment as listener.
        hostActivity.dispatchPickerRequestWithOptions(200, null, this, true, true);
    }



    /**
     * Shows the photo source sheet with the request code as its tag and a title chosen by idType.
     * It then registers this fragment with initMediaPicker so the picked file comes back through
     * onActivityResult.
     */
    private void showPhotoOptions(int requestCode) {
        PhotoOptionBottomSheetSIM dialog = PhotoOptionBottomSheetSIM.newInstance();
        dialog.setClickListener(this);
        dialog.setTag2("" + requestCode);
        String title = idType == 2 ? AppStringsManager.getInstance().getStringOrResource(hostActivity, "psypoupfg", R.string.psypoupfg) : AppStringsManager.getInstance().getStringOrResource(hostActivity, "psynounfg", R.string.psynounfg);
        dialog.setTitle(title);
        dialog.show(hostActivity.getSupportFragmentManager(), "bottomOptionsDialog");
        hostActivity.initMediaPicker(this);
    }

    /**
     * A null path shows an error and uploads nothing. The headers come from clone() of the shared
     * header map, then get lang, channel, the side code as X-IMI-IDTYPE, req_type, and have
     * Content-Type removed before the upload to "registrationfilesupload" starts.
     */
    public void uploadFile(String filePath, int requestCode) throws CloneNotSupportedException {
        if (filePath == null) {
            hostActivity.showSnackbarResource(R.string.something_went_wrong);
            return;
        }
        String oauth = SecurePrefs.getInstance(hostActivity).getString("oauth");
        FileUploader uploader = new FileUploader(hostActivity, this);
        HeaderMap map = (HeaderMap) RequestHeaders.getInstance().getHeaders(hostActivity).clone();


        map.putString("lang", hostActivity.getLanguage());
        map.putString("channel", "ODP");
        // The side code is 1 for front and 2 for back; onUploadEvent treats imageType 1 as front
        // and any other value as back.
        map.putString("X-IMI-IDTYPE", String.valueOf(requestCode));
        map.putString("req_type", requestType);
        map.remove("Content-Type");

        uploader.setHeaders(map);
        uploader.startUpload(requestCode, "registrationfilesupload", filePath, oauth);
    }

    @Override
    public void onApiResponse(int requestId, Object data, boolean flag, Object extra) {
        try {
            JSONObject response = new JSONObject(data.toString());
            if (requestId == 11) parseMasterData(response);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public boolean isBlocked() {
        if (DIALOG)
            hostActivity.showSubMessageDialogWithFlags(R.layout.dialog_common, R.drawable.ic_alert, AppStringsManager.getInstance().getStringOrResource(hostActivity, "ays", R.string.ays), AppStringsManager.getInstance().getStringOrResource(hostActivity, "fwbliyduyi", R.string.fwbliyduyi), 13, getString(R.string.yes), "", this, null, "", true, true);
        return DIALOG;
    }

    @Override
    public void onEvent(int requestId, Object data) {
        if (requestId == 13) {
            try {


                if (AppUtils.isPelnoraOperator(hostActivity) || AppUtils.isMptProfileStatusZero(hostActivity)) {
                    DIALOG = false;
                    exitScreen();
                } else {
                    AppUtils.clearUserSession(hostActivity);
                    hostActivity.initScreen();
                }


            } catch (Exception e) {
                AppLogger.logException(e);
            }


        }
    }

    @Override
    public void onStatusEvent(int requestId, Object data) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (Pelnora) context;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.row_two:
                    showDatePicker();
                    break;
                case R.id.value_three:
                    idType = 1;
                    applyIdTypeLayout();
                    break;
                case R.id.note_three:
                    idType = 2;
                    applyIdTypeLayout();
                    break;
                case R.id.footer_layout:
                    collectRegistrationData();
                    break;
                case R.id.note_five:
                    uploadRequestCode = 4;
                    showPhotoOptions(2002);
                    break;
                case R.id.code_text:
                    showOptionsDialog(binding.popupNrcSelect.hintText, cityCodes);
                    break;
                case R.id.amount_text:
                    // Areas depend on the chosen city, so with no city selected an error alert is
                    // shown instead of the picker.
                    if (!selectedCity.equalsIgnoreCase(""))
                        showOptionsDialog(binding.popupNrcSelect.labelText, (ArrayList) areaNamesByCity.get(selectedCity));
                    else
                        hostActivity.showAlertDialog(getString(R.string.error), AppStringsManager.getInstance().getStringOrResource(hostActivity, "etvnn", R.string.etvnn), "");
                    break;
                case R.id.input_layout:
                    showOptionsDialog(binding.popupNrcSelect.helpText, idTypes);
                    break;
                case R.id.imgProof:
                    requestStoragePermission();
                    break;
                case R.id.imgExisting:
                case R.id.txtExisting:
                    requestCameraPermission();
                    break;
                case R.id.value_four:
                case R.id.row_four:
                    uploadRequestCode = 3;
                    showPhotoOptions(2001);
                    break;
                case R.id.icon_start:
                    // Shows the same confirmation that isBlocked uses, so confirming leads to
                    // onEvent with id 13.
                    hostActivity.showSubMessageDialogWithFlags(R.layout.dialog_common, R.drawable.ic_alert, AppStringsManager.getInstance().getStringOrResource(hostActivity, "ays", R.string.ays), AppStringsManager.getInstance().getStringOrResource(hostActivity, "fwbliyduyi", R.string.fwbliyduyi), 13, getString(R.string.yes), "", this, null, "", true, true);
                    break;

            }
            updateSubmitButton();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Opens a date picker at today with its maximum one second before now, so only past dates can
     * be chosen. The month from the picker is 0-based, so day 5, month 2, year 1990 becomes
     * "05/03/1990". If the parse fails, today's date is shown instead. The submit button refresh
     * at the end runs when the dialog opens, not when a date is picked.
     */
    private void showDatePicker() {
        try {

            final Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentDay = calendar.get(Calendar.DATE);

            DatePickerDialog dialog = new DatePickerDialog(hostActivity, (view, year, monthOfYear, dayOfMonth) -> {
                String date = String.format(Locale.US, "%02d", dayOfMonth) + "/" + (String.format(Locale.US, "%02d", (monthOfYear + 1))) + "/" + year;
                DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

                Date d;
                try {
                    d = formatter.parse(date);
                } catch (ParseException e) {
                    AppLogger.logException(e);
                    d = null;
                }
                date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(d == null ? Calendar.getInstance().getTime() : d);
                binding.labelText.setText(date);
            }, currentYear, currentMonth, currentDay);

            // Date of birth: only past dates allowed
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);


            dialog.show();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        updateSubmitButton();
    }

    /**
     * Lists options in a chooser and writes the pick into textView. An empty list shows an error
     * alert. A null list, as before request 11 has answered, throws on isEmpty and is only logged.
     */
    private void showOptionsDialog(CustomTextView textView, ArrayList options) {
        try {
            if (!options.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                builder.setTitle("Choose One Option");
                builder.setItems(((String[]) options.toArray(new String[options.size()])), (dialog, which) -> {
                    textView.setText((CharSequence) options.get(which));
                    textView.setError(null);

                    // Choosing a city stores it and puts the placeholder back in the area field,
                    // so an area from another city is not kept.
                    if (textView.getId() == R.id.code_text) {
                        selectedCity = (String) options.get(which);
                        binding.popupNrcSelect.labelText.setText(getString(R.string.area));
                    } else if ((textView.getId() == R.id.amount_text || textView.getId() == R.id.input_layout)) {
                        if (isNrcComplete(false))
                            buildNrc();

                    }


                });
                builder.create().show();

            } else hostActivity.showAlertDialog(getString(R.string.error), AppStringsManager.getInstance().getStringOrResource(hostActivity, "nda", R.string.nda), "");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            AppUtils.toggleLanguage(hostActivity);
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_user_registration, container, false);


            List chars = AppUtils.getRestrictedChars(hostActivity);
            CustomEditText inp = binding.firstInput;
            inp.addTextChangedListener(new TextStripWatcher(inp, chars));
            if (AppUtils.isMptProfileStatusZero(hostActivity)) {
                AnalyticsEvents.getInstance().sendPageview(hostActivity, "Wallet level upgrade");
                requestType = "Upgrade";
            }
            return binding.getRoot();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.clearExternalCache(hostActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
        try {
            if (parent.getId() == R.id.value_two) {
                gender = (String) parent.getAdapter().getItem(position);
                if (position == 0) gender = "";

            }
            updateSubmitButton();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onNothingSelected(android.widget.AdapterView<?> parent) {
    }

    @Override
    public void onUploadEvent(Context context, int status, int requestId, int responseCode, Object data, int imageType, String message, JSONObject headers) {
        try {
            if (status == -1000) {
                hostActivity.showSnackbarResource(R.string.invalid_otp_message1);
                hostActivity.initScreen();
            } else if (status == 2) {
                if (imageType == 1) {
                    frontImageStatus = 302;
                    if (backImageStatus != 301) hostActivity.dismissDialog();
                    frontImage = new JSONObject(data.toString());
                } else {
                    backImageStatus = 302;
                    if (frontImageStatus != 301) hostActivity.dismissDialog();
                    backImage = new JSONObject(data.toString());
                }
                updateSubmitButton();

            } else if (status == 1) {

                markImageFailed(imageType);
            } else if (status == -1) {
                hostActivity.showSnackbar((String) data);
                hostActivity.dismissDialog();

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hostActivity.onConnectionChecked(false);
        hostActivity.onLocaleChecked(false);
        String last = SecurePrefs.getInstance(hostActivity).getString("lastmm");
        binding.noteThree.setText(last);
        fetchNrcMasters();
        binding.spinner.setOnItemSelectedListener(this);
        binding.iconEnd.setOnClickListener(this);
        binding.iconStart.setOnClickListener(this);
        binding.iconClose.setOnClickListener(this);
        binding.noteFive.setOnClickListener(this);
        binding.noteSix.setOnClickListener(this);
        binding.popupNrcSelect.hintText.setOnClickListener(this);
        binding.popupNrcSelect.labelText.setOnClickListener(this);
        binding.popupNrcSelect.helpText.setOnClickListener(this);
        binding.labelText.setOnClickListener(this);
        binding.noteFour.setOnClickListener(this);
        binding.noteOne.setOnClickListener(this);
        limitNameLength(binding.thirdInput);
        binding.inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        binding.inputField.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        addFormattingWatcher(binding.firstInput);
        addFormattingWatcher(binding.thirdInput);
        addFormattingWatcher(binding.inputField);
        addFormattingWatcher(binding.popupNrcSelect.inputField);
        populateProfile();
    }

    public void launchLivenessCheck() {
        // DIALOG is cleared first so isBlocked no longer prompts. The serialised requestParams and
        // requestType travel as "registration" and "reqFrom" inside a "bundle" extra.
        DIALOG = false;
        Intent intent = new Intent(hostActivity, LivenessActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("registration", requestParams.toString());
        bundle.putString("reqFrom", requestType);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Object extra) {
        try {
            if (data == null) {
                hostActivity.showSnackbarResource(R.string.something_went_wrong);
                return;
            }
            String filePath = data.getStringExtra("filePath");
            if (uploadRequestCode == 3) {
                frontImageStatus = 0;
                frontImage = null;
                ImageView target = (idType == 2) ? binding.iconClose : binding.iconEnd;
                ImageLoader.loadImageNoCache(hostActivity, filePath, target);
                uploadFile(filePath, 1);

            } else if (uploadRequestCode == 4) {
                ImageLoader.loadImageNoCache(hostActivity, filePath, binding.iconStart);
                backImage = null;
                backImageStatus = 0;
                uploadFile(filePath, 2);
            }
            updateSubmitButton();
            hostActivity.clearMediaPicker();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onError2(int errorCode, String message) {
        try {
            if (errorCode == -1000) {
                hostActivity.showSnackbarResource(R.string.invalid_otp_message1);
                hostActivity.initScreen();
            } else if (errorCode == -2000 && !NoNetworkDialog.visible)
                hostActivity.showNoNetworkDialog();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

}
