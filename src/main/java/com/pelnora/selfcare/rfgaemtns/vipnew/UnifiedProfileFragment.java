/*
 * Shows and edits the signed-in user's profile: nickname, email, alternate number, date of birth,
 * gender, home address and photo. onCreateView binds the views and reads the stored profile JSON
 * into profileJson. onViewCreated fills the fields and records the saved* baselines, then attaches
 * edit watchers that set dirty and re-run updateSaveButton. A save click validates through
 * hasUnsavedChanges(true); a changed alternate number first goes through an OTP round trip
 * (requests 1002, then 1001) before submitProfile sends the update, and the result returns in
 * onProfileLoaded. Address typing fetches place suggestions (request 4), and photo picks flow
 * through onActivityResult, uploadPhoto and onUploadEvent.
 */
package com.pelnora.selfcare.rfgaemtns.vipnew;

import app.adapters.CursorRowAdapter;

import app.network.FileUploader;
import app.network.UrlFetcher;

import ApiCallbacks.ActionListener;
import ApiCallbacks.DownloadListener;

import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.ApiRequests;
import app.core.ApiUrls;
import app.core.AppStringsManager;
import app.core.HeaderMap;
import app.core.LocationTracker;
import app.core.Rc4Codec;
import app.core.RequestHeaders;
import app.core.SecurePrefs;
import app.core.SignatureHelper;
import app.core.UserProfileManager;

import listeners.ApiListener;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.PhotoOptionBottomSheet;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.rfgaemtns.homelocation.HomeLocation;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;
import com.pelnora.selfcare.utils.TextStripWatcher;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * One instance acts as click, upload, dialog-event, location, profile and API listener, so every
 * callback switches on a request or event id. The ids in use are 1 (profile update and upload), 2
 * (picture removal), 4 (places), 100 (closing dialog), 1001 (OTP verified) and 1002 (OTP sent).
 */
public class UnifiedProfileFragment extends Parent
        implements View.OnClickListener, DownloadListener, ActionListener, LocationTracker.LocationListener, UserProfileManager.ProfileListener, ApiListener {
    /**
     * Column names shared by the suggestion MatrixCursor and the CursorRowAdapter. Android cursor
     * adapters need an "_id" column, which buildSuggestionCursor fills with "-1" for each row.
     */
    private final String[] cursorColumns = {"_id", "name", "desc"};
    private TextView saveButton;
    private RadioGroup genderGroup;
    private RadioButton maleRadio, femaleRadio;
    private CursorRowAdapter suggestionAdapter;
    private TextView dobView;
    /**
     * Set to "new" by populateFields when the stored profile has no dob, which lets onClick open
     * the date picker. Set to "update" when a dob exists, and then the date stays locked.
     */
    private String dobMode = "update";
    /**
     * Snapshot of the stored "profileData" JSON. populateFields, updateSaveButton and
     * submitProfile read it, and the broadcast receiver replaces it. It stays null if parsing in
     * onCreateView fails, and populateFields then leaves every field untouched.
     */
    private JSONObject profileJson;
    /**
     * Limits onError to a single dialog. It is cleared again by event 100 in onEvent or
     * onStatusEvent.
     */
    private boolean errorShown;
    /**
     * Only ever set to true here, by the text watchers, the gender group, the date picker and a
     * suggestion pick. The watchers are attached after populateFields, so the initial fill does
     * not set it. A later programmatic setText on a watched field (receiver, onLocation,
     * onProfileLoaded) does set it.
     */
    private boolean dirty = false;
    private EditText nicknameInput, emailInput, altNoInput, extraInput;
    private AutoCompleteTextView addressInput;
    private ImageView profileImage;

    private ProgressBar progressBar;
    /**
     * Reloads profileJson from SecurePrefs when the local broadcast registered in onViewCreated
     * arrives, and refreshes only the address field. The literal string "null" is treated like an
     * empty value. Passing false to setText keeps the AutoCompleteTextView from filtering and
     * opening its dropdown.
     */
    BroadcastReceiver profileUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                try {
                    profileJson = new JSONObject(SecurePrefs.getInstance(pelnora).getString("profileData"));
                    if (!TextUtils.isEmpty(profileJson.optString("homeaddr")) && !"null".equalsIgnoreCase(profileJson.optString("homeaddr"))) {
                        addressInput.setText(profileJson.optString("homeaddr"), false);
                    } else {
                        addressInput.setText("");
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

            }
        }
    };
    private Pelnora pelnora;
    /**
     * Geocoded coordinates of the last picked suggestion. 0.0 means none was resolved, and
     * submitProfile then falls back to the stored values. They are written on the UI thread
     * through addressInput.post.
     */
    private double selectedLatitude = 0.00d;
    private double selectedLongitude = 0.00d;
    private Parent.ResultListener resultListener;
    /**
     * Baselines recorded by populateFields. validateChanges uses them to refuse clearing a field
     * that already had a stored value. savedNickname is only assigned when the stored nickname is
     * non-empty, so otherwise it stays "".
     */
    private String savedNickname = "", savedHomeAddr = "", savedEmail = "", savedAltNo = "";

    /**
     * Any edit in the given field marks the form dirty and recomputes the save button's label and
     * enabled look.
     */
    private void watchTextChanges(EditText editText) {
        editText.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(android.text.Editable s) {
                dirty = true;
                updateSaveButton();
            }
        });
    }

    /**
     * Asks for both fine and coarse location. On a full grant it re-registers as a profile
     * listener and opens the home-location screen. On denial it opens the file picker when on
     * Android 13+ in test mode, and otherwise shows a dialog with a settings action.
     */
    private void requestLocationPermission() {
        activity.permissionLauncher.launch(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, results -> {
            boolean allGranted = activity.allPermissionsGranted(results);
            if (allGranted) {
                // Removing before adding keeps this fragment registered once, even when it was
                // already listening.
                UserProfileManager.getInstance().removeListener(this);
                UserProfileManager.getInstance().addListener(this);
                activity.openFragment(HomeLocation.newInstance(), HomeLocation.class.getName());
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && AppUtils.isTestMode()) {
                    activity.openFilePicker();
                } else {
                    activity.showClosableMessageDialog(R.drawable.across, "", getString(R.string.lcnpr), -1, getString(R.string.action_settings), "", this, null, true);
                }
            }

        });
    }

    /**
     * Unregisters the profile update receiver.
     */
    private void unregisterProfileReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(profileUpdateReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Turns place predictions into cursor rows by splitting each "description" at its first comma.
     * For example "Main Street, Springfield, State" gives name "Main Street" and desc
     * "Springfield, State". A description with no comma goes wholly into name with desc "", and an
     * empty one gives two empty strings. If an element fails to parse, the rows built so far are
     * still returned.
     */
    private MatrixCursor buildSuggestionCursor(JSONArray predictions) {
        MatrixCursor matrixCursor = new MatrixCursor(cursorColumns);
        try {
            for (int i = 0; i < predictions.length(); i++) {
                String description = predictions.getJSONObject(i).optString("description");
                String mainText = "";
                String subText = "";

                if (!TextUtils.isEmpty(description)) {
                    int firstComma = description.indexOf(',');
                    if (firstComma != -1) {
                        mainText = description.substring(0, firstComma);
                        subText = description.substring(firstComma + 1);
                    } else {
                        mainText = description;
                    }
                }

                // desc is trimmed to drop the space after the comma, and the same "-1" id is used
                // for every row.
                matrixCursor.addRow(new String[]{"-1", mainText, subText.trim()});
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return matrixCursor;
    }

    /**
     * Decides whether the form may be saved; true means submit is allowed. Because && binds
     * tighter than ||, the first branch runs when dirty is set and any of these hold: nickname
     * filled, email filled but invalid, alternate number filled and normalizable, dob filled, or
     * address filled. That branch returns true unless a validateChanges rule fails. isSubmit
     * controls whether the failing rule's message is shown.
     */
    private boolean hasUnsavedChanges(boolean isSubmit) {
        if (dirty && (!TextUtils.isEmpty(nicknameInput.getText().toString())
                || !TextUtils.isEmpty(emailInput.getText().toString()) && !AppUtils.isValidEmail(emailInput.getText().toString())
                || !TextUtils.isEmpty(altNoInput.getText().toString())
                && !TextUtils.isEmpty(AppUtils.validateAndNormalizeMsisdn(activity, altNoInput.getText().toString(), false))
                || !TextUtils.isEmpty(dobView.getText().toString())
                || !TextUtils.isEmpty(addressInput.getText().toString()))) {
            // For example, a dirty form with a new nickname and an untouched valid email passes
            // validateChanges and returns true.
            return !validateChanges(isSubmit);
        }
        // Reached when nothing is dirty or every checked field is blank. Any missing or invalid
        // required field blocks saving here.
        if (validateRequired(isSubmit)) {
            return false;
        }
        // With all required fields valid, saving is allowed only after an edit.
        return dirty;
    }

    public static UnifiedProfileFragment newInstance() {
        return new UnifiedProfileFragment();
    }

    /**
     * Handles the upload response string. A status_code of "0" counts as success; a missing code
     * gives "" and takes the error branch. On success the JSON is forwarded to UserProfileManager
     * as request 1, the returned "profile" fields are cached in SecurePrefs, the image is
     * reloaded, a profile-update broadcast is sent and a success dialog shows status_desc. Any
     * parse error is only logged.
     */
    private void handleProfileResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                UserProfileManager.getInstance().onApiResponse(1, jsonObject, false, activity);
                if (jsonObject.has("profile")) {
                    JSONObject profileObj = jsonObject.optJSONObject("profile");
                    if (profileObj != null) {
                        SecurePrefs.getInstance(pelnora).putString("profileData", profileObj.toString());
                        // A nickname of "" or the literal "null" is stored as "" so later readers
                        // see no nickname.
                        if (!TextUtils.isEmpty(profileObj.optString("nickname")) && !"null".equalsIgnoreCase(profileObj.optString("nickname"))) {
                            SecurePrefs.getInstance(pelnora).putString("nickname", profileObj.optString("nickname"));
                        } else {
                            SecurePrefs.getInstance(pelnora).putString("nickname", "");
                        }
                        SecurePrefs.getInstance(pelnora).putString("language", profileObj.optString("lang"));
                        SecurePrefs.getInstance(pelnora).putString("profilepic_path", profileObj.optString("img"));
                        SecurePrefs.getInstance(activity).putString("latitude", profileObj.optString("latitude"));
                        SecurePrefs.getInstance(activity).putString("longitude", profileObj.optString("longitude"));
                        SecurePrefs.getInstance(activity).putString("homeaddr", profileObj.optString("homeaddr"));
                        ImageLoader.loadAuthImage(pelnora, profileObj.optString("img"), profileImage, R.drawable.cgj);
                    }
                }
                broadcastProfileUpdate();
                pelnora.showMessageDialog(R.drawable.ejrf, "", jsonObject.optString("status_desc"), -1, getString(R.string.close), "", this, null);
            } else {
                pelnora.showMessageDialog(R.drawable.rfnbw, "", jsonObject.optString("status_desc"), -1, getString(R.string.close), "", this, null);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Applies a places reply to the dropdown. Status "OK" with predictions installs a new cursor.
     * "OK" with no predictions, or any other status, clears it, and a non-OK status also shows
     * that status text in a snackbar. A null response leaves the current suggestions unchanged.
     */
    private void handlePlacesResponse(Object response) {

        try {
            if (response != null) {
                JSONObject placesResponse = new JSONObject(response.toString());
                if ("OK".equalsIgnoreCase(placesResponse.optString("status"))) {
                    JSONArray predictions = placesResponse.optJSONArray("predictions");
                    if (predictions != null && predictions.length() > 0) {
                        MatrixCursor newCursor = buildSuggestionCursor(predictions);
                        suggestionAdapter.changeCursor(newCursor);
                        suggestionAdapter.notifyDataSetChanged();
                    } else {
                        suggestionAdapter.changeCursor(null);
                        suggestionAdapter.notifyDataSetChanged();
                    }
                } else {
                    activity.showSnackbar(placesResponse.optString("status"));
                    suggestionAdapter.changeCursor(null);
                    suggestionAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Fills the form from profileJson; the profile parameter is not read. It sets the saved*
     * baselines, picks the dob mode and save label, and sets the gender radios. With no stored
     * address it starts the location tracker so onLocation can supply one.
     */
    private void populateFields(JSONObject profile) {
        if (profileJson != null) {
            if (!TextUtils.isEmpty(profileJson.optString("nickname")) && !"null".equalsIgnoreCase(profileJson.optString("nickname"))) {
                nicknameInput.setText(profileJson.optString("nickname"));
                savedNickname = nicknameInput.getText().toString();
            } else {
                nicknameInput.setText("");
            }
            if (!TextUtils.isEmpty(profileJson.optString("homeaddr")) && !"null".equalsIgnoreCase(profileJson.optString("homeaddr"))) {
                addressInput.setText(profileJson.optString("homeaddr"), false);
                savedHomeAddr = profileJson.optString("homeaddr");
            } else {
                addressInput.setText("");
                // Low-accuracy tracking with this fragment as listener. onLocation removes the
                // listener after the first non-null fix.
                LocationTracker.getInstance().setActivity(activity).setHighAccuracy(false).addListener(this).start();
            }
            // An empty stored dob leaves the field editable, tinted black, with the Submit label.
            // A non-empty dob is grayed out, disabled and labelled Update, so the picker can't
            // change it.
            if (profileJson.optString("dob").equalsIgnoreCase("")) {
                dobMode = "new";
                saveButton.setText(getString(R.string.submit));
                tintDrawables(dobView, R.color.black);
                dobView.setText(profileJson.optString("dob"));
                dobView.setEnabled(true);
                dobView.setClickable(true);
            } else {
                dobView.setBackgroundColor(ContextCompat.getColor(pelnora, R.color.field_gray));
                tintDrawables(dobView, R.color.field_gray);
                dobMode = "update";
                saveButton.setText(getString(R.string.update));
                dobView.setText(profileJson.optString("dob"));
                dobView.setEnabled(false);
                dobView.setClickable(false);
            }
            // Female is recognized from either "gender" or "gender_en", male only from "gender".
            // Any other value leaves both radios unchecked.
            if (profileJson.optString("gender").equalsIgnoreCase("F") || "F".equalsIgnoreCase(profileJson.optString("gender_en"))) {
                femaleRadio.setChecked(true);
                maleRadio.setChecked(false);
            } else if (profileJson.optString("gender").equalsIgnoreCase("M")) {
                maleRadio.setChecked(true);
                femaleRadio.setChecked(false);
            } else {
                femaleRadio.setChecked(false);
                maleRadio.setChecked(false);
            }
            if (!TextUtils.isEmpty(profileJson.optString("altno")) && !"null".equalsIgnoreCase(profileJson.optString("altno"))) {
                altNoInput.setText(AppUtils.optSafeString(profileJson, "altno"));
                savedAltNo = AppUtils.optSafeString(profileJson, "altno");
            } else {
                altNoInput.setText("");
                savedAltNo = "";
            }
            // optSafeString is used here without the "null" check the other fields get, and its
            // result also becomes the email baseline.
            emailInput.setText(AppUtils.optSafeString(profileJson, "emailid"));
            savedEmail = AppUtils.optSafeString(profileJson, "emailid");
        }
    }

    /**
     * Builds the suggestions URL from the "places_url" template by replacing its (KEY), (INPUT)
     * and (LANG) placeholders. A language setting of "2" maps to "my" and anything else to "en".
     * The input is URI-encoded, so "12 Main" becomes "12%20Main". Request id 4 routes the reply to
     * onApiResponse.
     */
    private void fetchPlacePredictions(String input) {
        String languageCode = activity.getLanguage().equalsIgnoreCase("2") ? "my" : "en";
        String finalUrl = ApiUrls.getInstance().getUrl("places_url")
                .replace("(KEY)", "YOUR_PLACES_API_KEY")
                .replace("(INPUT)", Uri.encode(input))
                .replace("(LANG)", languageCode);
        new UrlFetcher(activity, this).fetch(4, finalUrl);
    }

    /**
     * Sends a local broadcast that other screens can listen for. It is sent from
     * handleProfileResponse and again from onUploadEvent.
     */
    private void broadcastProfileUpdate() {
        Intent i = new Intent();
        i.setAction("com.pelnora.selfcare.profileupdate");
        LocalBroadcastManager.getInstance(pelnora).sendBroadcast(i);
    }

    /**
     * Sets up the address dropdown. It resizes the window for the keyboard, starts the adapter
     * with no cursor, uses the full screen width and waits for 3 characters. Cursors arrive later
     * from handlePlacesResponse.
     */
    private void setupAddressSuggestions() {
        pelnora.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        suggestionAdapter = new CursorRowAdapter(
                activity,
                R.layout.hlhhk,
                null,
                cursorColumns,
                null,
                -1000
        );
        addressInput.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);
        addressInput.setAdapter(suggestionAdapter);
        addressInput.setThreshold(3);

        // A picked row fills the field with name and desc combined through R.string.formatted and
        // puts the caret at the end. It then resolves coordinates for the selection.
        addressInput.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getAdapter().getItem(position);
            if (item != null) {
                dirty = true;
                updateSaveButton();
                activity.closeKeyBoard(addressInput);
                Cursor cursor = (Cursor) item;
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String desc = cursor.getString(cursor.getColumnIndex("desc"));

                // Passing false stops the pick from re-filtering the dropdown. The
                // afterTextChanged watcher still runs, but it only fetches when the trimmed text
                // is exactly 3 characters long.
                addressInput.setText(activity.getString(R.string.formatted, name, desc), false);
                addressInput.setSelection(addressInput.getText().toString().length());
                // Geocoder lookups block, so they run on a new thread, and the result is posted
                // back to the UI thread. If the lookup finds nothing, the previous coordinates
                // stay in place.
                new Thread(() -> {
                    LatLng latt = geocodeAddress(name + ", " + desc);
                    if (latt != null) {
                        addressInput.post(() -> {
                            selectedLatitude = latt.latitude;
                            selectedLongitude = latt.longitude;
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Recolors the four relative compound drawables (start, top, end, bottom) with SRC_IN, which
     * keeps each shape and replaces its color. Empty slots are skipped.
     */
    private void tintDrawables(TextView textView, int colorId) {
        for (Drawable d : textView.getCompoundDrawablesRelative()) {
            if (d != null) {
                d.setColorFilter(new PorterDuffColorFilter(
                        ContextCompat.getColor(activity, colorId), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Opens a date picker on today's date. Future dates can't be chosen because the maximum is one
     * second before now.
     */
    private void showDatePicker() {
        try {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(pelnora,
                    (view, y, m, d) -> {
                        // DatePicker months are zero-based, hence m + 1. Values are not
                        // zero-padded, so 5 March 1990 becomes "5-3-1990".
                        String date = d + "-" + (m + 1) + "-" + y;
                        dobView.setText(date);
                        dirty = true;
                        updateSaveButton();
                    }, year, month, day);
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
            datePickerDialog.show();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sets the label from the stored dob (Update when one exists, Submit otherwise). It shows the
     * enabled background only when the form is dirty and hasUnsavedChanges(false) allows saving.
     * false keeps validation silent, because this runs on every keystroke.
     */
    private void updateSaveButton() {
        try {
            if (profileJson != null && !"null".equalsIgnoreCase(profileJson.optString("dob")) && !TextUtils.isEmpty(profileJson.optString("dob"))) {
                saveButton.setText(getString(R.string.update));
            } else {
                saveButton.setText(getString(R.string.submit));
            }
            if (hasUnsavedChanges(false) && dirty) {
                saveButton.setBackground(ContextCompat.getDrawable(pelnora, R.drawable.enabled_button));
            } else {
                saveButton.setBackground(ContextCompat.getDrawable(pelnora, R.drawable.disabled_button));
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds the update request from the current form. The dob text is re-read in day-first order
     * and written year first, so "5-3-1990" is sent as "1990-03-05". Gender is "M", "F" or "". The
     * request goes out as request 1 and the reply comes back in onProfileLoaded. If the dob text
     * can't be parsed, the exception is logged and nothing is sent.
     */
    private void submitProfile(String customerVerifTransId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lang", SecurePrefs.getInstance(pelnora).getString("language"));
            jsonObject.put("nickname", nicknameInput.getText().toString().trim());
            jsonObject.put("channel", "ODP");
            String date;
            if (!TextUtils.isEmpty(dobView.getText().toString())) {
                Date parsed = new SimpleDateFormat("dd-mm-yyyy", Locale.US).parse(dobView.getText().toString());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(parsed);
                date = new SimpleDateFormat("yyyy-mm-dd", Locale.US).format(calendar.getTime());
            } else {
                date = "";
            }
            jsonObject.put("dob", date);
            jsonObject.put("homeaddr", addressInput.getText().toString().trim());
            if (maleRadio.isChecked()) {
                jsonObject.put("gender", "M");
            } else if (femaleRadio.isChecked()) {
                jsonObject.put("gender", "F");
            } else {
                jsonObject.put("gender", "");
            }
            // Coordinates from a geocoded suggestion are sent as numbers. Without one, the stored
            // values are re-sent as strings from profileJson.
            if (selectedLatitude != 0.0) {
                jsonObject.put("latitude", selectedLatitude);
            } else {
                jsonObject.put("latitude", profileJson.optString("latitude"));
            }
            if (selectedLongitude != 0.0) {
                jsonObject.put("longitude", selectedLongitude);
            } else {
                jsonObject.put("longitude", profileJson.optString("longitude"));
            }
            jsonObject.put("email_id", emailInput.getText().toString());
            SignatureHelper helper = new SignatureHelper();
            String auth = SecurePrefs.getInstance(activity).getString("oauth");
            // The alternate number is encrypted with an Rc4Codec keyed by SignatureHelper.oddChars
            // applied to the stored "oauth" value. An empty number is sent as "".
            Rc4Codec rc4Codec = new Rc4Codec(helper.oddChars(auth));
            String altno = altNoInput.getText().toString();
            if (!TextUtils.isEmpty(altno)) {
                jsonObject.put("altno", rc4Codec.encrypt(altno));
            } else {
                jsonObject.put("altno", "");
            }
            // "" when no OTP step was needed, or else the transaction id returned by the OTP
            // dialog through onEvent 1001.
            jsonObject.put("otp_trans_id", customerVerifTransId);
            UserProfileManager.getInstance().removeListener(this);
            UserProfileManager.getInstance().addListener(this).updateProfile(pelnora, jsonObject, 1, true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Returns true when an edit breaks a rule, checking in this order: clearing a nickname, email,
     * alternate number or address that had a saved value, an invalid email, or an alternate number
     * that fails normalization. Only the first failing rule shows its message, and only when
     * isSubmit is true. Dob and gender are not checked here.
     */
    private boolean validateChanges(boolean isSubmit) {
        if (TextUtils.isEmpty(nicknameInput.getText().toString()) && !TextUtils.isEmpty(savedNickname)) {
            if (isSubmit) {
                pelnora.showTitledMessage(getString(R.string.olfaki), AppStringsManager.getInstance().getStringOrResource(activity, "piatdtgb", R.string.piatdtgb));
            }
            return true;
        }
        if (TextUtils.isEmpty(emailInput.getText().toString()) && !TextUtils.isEmpty(savedEmail)) {
            if (isSubmit) {
                pelnora.showTitledMessage(getString(R.string.olfaki), AppStringsManager.getInstance().getStringOrResource(activity, "piatdtgb", R.string.piatdtgb));
            }
            return true;
        }
        if (!TextUtils.isEmpty(emailInput.getText().toString()) && !AppUtils.isValidEmail(emailInput.getText().toString())) {
            if (isSubmit) {
                pelnora.showTitledMessage(getString(R.string.olfaki), AppStringsManager.getInstance().getStringOrResource(activity, "petcei", R.string.petcei));
            }
            return true;
        }
        if (TextUtils.isEmpty(altNoInput.getText().toString()) && !TextUtils.isEmpty(savedAltNo)) {
            if (isSubmit) {
                pelnora.showTitledMessage(getString(R.string.olfaki), AppStringsManager.getInstance().getStringOrResource(activity, "piatdtgb", R.string.piatdtgb));
            }
            return true;
        }
        if (!TextUtils.isEmpty(altNoInput.getText().toString()) &&
                TextUtils.isEmpty(AppUtils.validateAndNormalizeMsisdn(activity, altNoInput.getText().toString(), false))) {
            if (isSubmit) {
                pelnora.showTitledMessage(getString(R.string.olfaki), getString(R.string.eternd));
            }
            return true;
        }
        if (TextUtils.isEmpty(addressInput.getText().toString()) && !TextUtils.isEmpty(savedHomeAddr)) {
            if (isSubmit) {
                pelnora.showTitledMessage(getString(R.string.olfaki), AppStringsManager.getInstance().getStringOrResource(activity, "piatdtgb", R.string.piatdtgb));
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true when a required value is missing or invalid, checking nickname, email presence,
     * email format, alternate number presence, alternate number normalization, dob and address in
     * that order. The first failure shows its message if isSubmit. Gender is not required.
     */
    private boolean validateRequired(boolean isSubmit) {
        if (TextUtils.isEmpty(nicknameInput.getText().toString())) {
            if (isSubmit) {
                pelnora.showTitledMessage(getString(R.string.olfaki), AppStringsManager.getInstance().getStringOrResource(activity, "piatdtgb", R.string.piatdtgb));
            }
            return true;
        }
        if (TextUtils.isEmpty(emailInput.getText().toString())) {
            if (isSubmit) {
                pelnora.showTitledMessage(getString(R.string.olfaki), AppStringsManager.getInstance().getStringOrResource(activity, "peyei", R.string.peyei));
            }
            return true;
        }

        if (!TextUtils.isEmpty(emailInput.getText().toString()) && !AppUtils.isValidEmail(emailInput.getText().toString())) {
            if (isSubmit) {
                pelnora.showTitledMessage(getString(R.string.olfaki), AppStringsManager.getInstance().getStringOrResource(activity, "petcei", R.string.petcei));
            }
            return true;
        }
        if (TextUtils.isEmpty(altNoInput.getText().toString())) {
            if (isSubmit) {
                pelnora.showTitledMessage(getString(R.string.olfaki), AppStringsManager.getInstance().getStringOrResource(activity, "peaan", R.string.peaan));
            }
            return true;
        }
        if (!TextUtils.isEmpty(altNoInput.getText().toString()) &&
                TextUtils.isEmpty(AppUtils.validateAndNormalizeMsisdn(activity, altNoInput.getText().toString(), false))) {
            if (isSubmit) {
                pelnora.showTitledMessage(getString(R.string.olfaki), getString(R.string.eternd));
            }
            return true;
        }
        if (dobView.getText().toString().equalsIgnoreCase("")) {
            if (isSubmit) {
                pelnora.showTitledMessage(getString(R.string.olfaki), AppStringsManager.getInstance().getStringOrResource(activity, "piatdtgb", R.string.piatdtgb));
            }
            return true;
        }
        if (TextUtils.isEmpty(addressInput.getText().toString())) {
            if (isSubmit) {
                pelnora.showTitledMessage(getString(R.string.olfaki), AppStringsManager.getInstance().getStringOrResource(activity, "piatdtgb", R.string.piatdtgb));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onApiResponse(int requestId, Object response, boolean fromCache, Object request) {
        switch (requestId) {
            case 4:
                try {
                    handlePlacesResponse(response);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
            case 1002:
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if (AppUtils.isStatusSuccess(jsonObject)) {
                        pelnora.showVerifyOtpDialog(jsonObject, AppUtils.validateAndNormalizeMsisdn(activity, altNoInput.getText().toString(), false), this, 1001);
                    } else {
                        pelnora.showMessageDialog(R.drawable.across, "", jsonObject.optString("status_desc"), 1, getString(R.string.action_settings), "", this, null);

                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
        }
    }

    @Override
    public void onError(String error, int requestId) {
        try {
            if (!errorShown && this.isVisible()) {
                pelnora.showMessageDialog(R.drawable.rfnbw, "", error, 100, getString(R.string.close), "", this, null);
                errorShown = true;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onLocation(JSONObject location, String provider) {
        if (location != null) {
            LocationTracker.getInstance().setActivity(activity).removeListener(this);
            addressInput.setText(location.optString("address"), false);
        }
    }

    @Override
    public void onEvent(int requestId, Object response) {
        if (requestId == 100) {
            errorShown = false;
            pelnora.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        } else if (requestId == 1001) {
            JSONObject jsonObject = (JSONObject) response;
            submitProfile(jsonObject.optString("otp_trans_id"));
        }
    }

    @Override
    public void onStatusEvent(int requestId, Object response) {
        if (requestId == 100) {
            errorShown = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        pelnora = (Pelnora) context;
        resultListener = (Parent.ResultListener) context;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.bsrtn:
                    try {
                        if (dobMode.equalsIgnoreCase("new")) {
                            showDatePicker();
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    break;
                case R.id.omeske:
                // Both the profile image and the other photo control open the photo options sheet.
                case R.id.uqrshe: {
                    try {
                        PhotoOptionBottomSheet bottomSheet = PhotoOptionBottomSheet.newInstance();
                        bottomSheet.setClickListener(this);
                        bottomSheet.show(pelnora.getSupportFragmentManager(), "bottomOptionsDialog");
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    break;
                }
                case R.id.tvGallery: {
                    try {
                        // Gallery uses request 200 and camera uses 100. The picked file path comes
                        // back through onActivityResult.
                        activity.dispatchPickerRequest(200, null, this);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    break;
                }
                case R.id.tvCamera: {
                    try {
                        activity.startPickerRequest(100, null, this);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    break;
                }
                case R.id.ermen:
                    try {
                        // hasUnsavedChanges(true) shows the failing rule's message and blocks the
                        // save. A non-empty alternate number whose normalized form differs from
                        // the normalized saved one needs an OTP first (request 1002). Otherwise
                        // the profile is submitted at once.
                        if (hasUnsavedChanges(true)) {
                            if (!TextUtils.isEmpty(altNoInput.getText().toString()) && !AppUtils.validateAndNormalizeMsisdn(activity, altNoInput.getText().toString(), false).equalsIgnoreCase(AppUtils.validateAndNormalizeMsisdn(activity, savedAltNo, false))) {
                                ApiRequests.getInstance().sendUserOtp(pelnora, 1002, false, this, AppUtils.validateAndNormalizeMsisdn(activity, altNoInput.getText().toString(), false));
                            } else {
                                submitProfile("");
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    break;
                case R.id.dfrn:
                    try {
                        requestLocationPermission();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    break;
                case R.id.tvSelect:
                    try {
                        // Picture removal is sent as request 2, and onProfileLoaded handles op 2
                        // by resetting the image.
                        UserProfileManager.getInstance().removeListener(this);
                        UserProfileManager.getInstance().addListener(this).removePic(activity, new JSONObject(), 2, false);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onLocationError(int status) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View v = inflater.inflate(R.layout.fbjek, container, false);
        try {
            v.findViewById(R.id.uqrshe).setOnClickListener(this);
            v.findViewById(R.id.omeske).setOnClickListener(this);
            v.findViewById(R.id.dfrn).setOnClickListener(this);
            genderGroup = v.findViewById(R.id.heamle);
            saveButton = v.findViewById(R.id.ermen);
            saveButton.setOnClickListener(this);
            profileImage = v.findViewById(R.id.omeske);
            nicknameInput = v.findViewById(R.id.neif);
            List allowedLocales = AppUtils.getRestrictedChars(activity);
            nicknameInput.addTextChangedListener(new TextStripWatcher(nicknameInput, allowedLocales));
            emailInput = v.findViewById(R.id.ehik);
            altNoInput = v.findViewById(R.id.erqnen);
            extraInput = v.findViewById(R.id.optnl);
            addressInput = v.findViewById(R.id.gess);
            addressInput.addTextChangedListener(new TextStripWatcher(addressInput, allowedLocales));
            dobView = v.findViewById(R.id.bsrtn);
            maleRadio = v.findViewById(R.id.eshyu);
            femaleRadio = v.findViewById(R.id.emfhia);
            dobView.setOnClickListener(this);
            progressBar = v.findViewById(R.id.mashne);
            TextView txtLoyalty = v.findViewById(R.id.syete);
            // The tier label comes from the "customer_tier" value of the host's VIP data.
            txtLoyalty.setText(pelnora.getResources().getString(R.string.informn, pelnora.getVipData().optString("customer_tier")));
            nicknameInput.setOnClickListener(this);
            // Must come before onViewCreated, whose populateFields and updateSaveButton read
            // profileJson. Missing or invalid stored JSON throws here and leaves profileJson null.
            profileJson = new JSONObject(SecurePrefs.getInstance(pelnora).getString("profileData"));
            // Depends on addressInput being bound above.
            setupAddressSuggestions();

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        AnalyticsLogger.getInstance().logPage(activity, "PofilePageView", "");
        AnalyticsEvents.getInstance().sendPageview(activity, "Profile");
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterProfileReceiver();
        LocationTracker.getInstance().removeListener(this);
        AppUtils.clearExternalCache(pelnora);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterProfileReceiver();
        LocationTracker.getInstance().removeListener(this);
        UserProfileManager.getInstance().removeListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            this.resultListener.updateToolbar(R.color.black, true, true, pelnora.getString(R.string.metprofile), R.drawable.back_product);
            ImageLoader.loadAuthImage(pelnora, SecurePrefs.getInstance(pelnora).getString("profilepic_path"), profileImage, R.drawable.cgj);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            populateFields(null);
            genderGroup.setOnCheckedChangeListener((group, checkedId) -> {
                dirty = true;
                updateSaveButton();
            });
            watchTextChanges(nicknameInput);
            watchTextChanges(extraInput);
            watchTextChanges(emailInput);
            watchTextChanges(altNoInput);
            addressInput.addTextChangedListener(new android.text.TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(android.text.Editable s) {
                    try {
                        // A fetch is made only when the trimmed text is exactly 3 characters.
                        // Typing "Mai" fetches, but "Main" does not, so continued typing filters
                        // the existing suggestions instead of re-querying.
                        if (addressInput.getText()!=null && addressInput.getText().toString().trim().length() == 3) {
                            fetchPlacePredictions(addressInput.getText().toString());
                        }
                        dirty = true;
                        updateSaveButton();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            });
            updateSaveButton();
            resultListener.updateToolbar(R.color.black, true, true, pelnora.getString(R.string.metprofile), R.drawable.back_product);
            ImageLoader.loadAuthImage(activity, SecurePrefs.getInstance(pelnora).getString("profilepic_path"), profileImage, R.drawable.cgj);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelnora.selfcare.update");
            LocalBroadcastManager.getInstance(pelnora).registerReceiver(profileUpdateReceiver, intentFilter);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Uploads the picked image as request 1 to "userpicupload" with the stored oauth value. It
     * uses the clone() result of the shared headers, adds LANG and drops Content-Type before
     * passing it on. The progress bar stays visible until onUploadEvent hides it. A null path only
     * shows a snackbar.
     */
    public void uploadPhoto(String imagePath) {

        if (imagePath == null) {
            this.pelnora.showSnackbarResource(R.string.failright);
            return;
        }

        String auth = SecurePrefs.getInstance(pelnora).getString("oauth");
        FileUploader fileUploader = new FileUploader(pelnora, this);
        HeaderMap map = (HeaderMap) RequestHeaders.getInstance().getHeaders(pelnora).clone();
        map.putString("LANG", pelnora.getLanguage());
        map.remove("Content-Type");
        fileUploader.setHeaders(map);
        fileUploader.startUpload(1, "userpicupload", imagePath, auth);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUploadEvent(Context context, int op, int resultCode, int errorId, Object dataObj, int ref, String profilePath, JSONObject userData) {
        try {
            switch (op) {
                case 0:
                case 2:
                    try {
                        AppLogger.logInfo("PROFILEPIC", "PROFILEPIC: " + dataObj);
                        progressBar.setVisibility(View.GONE);
                        handleProfileResponse((String) dataObj);
                        activity.loadProfilePic();
                        broadcastProfileUpdate();
                        AppUtils.scheduleCacheCleanup(activity, profilePath);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    break;
                case -1:
                    try {
                        progressBar.setVisibility(View.GONE);
                        pelnora.showSnackbar("" + dataObj);
                        AppUtils.scheduleCacheCleanup(activity, profilePath);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    break;
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onProfileLoaded(JSONObject data) {
        try {
            int op = data.optInt("requestId");
            AppLogger.logInfo("UPLOAD", "UPLOAD IMG: " + op);
            AnalyticsEvents.getInstance().setUserProperties(pelnora, pelnora.getProfileData(true));
            if (op == 2) {
                UserProfileManager.getInstance().removeListener(this);
                profileImage.setImageResource(R.drawable.cgj);
                SecurePrefs.getInstance(pelnora).putString("profilepic_path", "");
                pelnora.showClosableMessageDialog(R.drawable.ejrf, "", data.optString("status_desc"), -1, getString(R.string.close), "", this, null, false);
            } else {
                AnalyticsEvents.getInstance().sendActionName(pelnora, "Profile update");
                if (!TextUtils.isEmpty(data.optString("homeaddr")) && !"null".equalsIgnoreCase(data.optString("homeaddr"))) {
                    addressInput.setText(data.optString("homeaddr"), false);
                } else {
                    addressInput.setText("");
                }
                if (op != 100) {
                    new JSONObject().put("LoginNumber", this.pelnora.getMsisdn());

                    ImageLoader.loadAuthImage(pelnora, SecurePrefs.getInstance(pelnora).getString("profilepic_path"), profileImage, R.drawable.cgj);

                    JSONObject pointsObj = data.optJSONObject("points");
                    String emailSentFlag = AppUtils.optSafeString(data, "email_link_sent");

                    // If the points object has a message other than "" or "null", it is shown with
                    // its header title; otherwise status_desc is shown. Both use event id 100, so
                    // closing the dialog sends a back key through onEvent. Without points, the
                    // sub-message dialog is shown instead.
                    if (pointsObj != null) {
                        String successMsg = pointsObj.optString("message");
                        if (!TextUtils.isEmpty(successMsg) && !"null".equalsIgnoreCase(successMsg)) {
                            pelnora.showMessageDialogWithSubMessage(R.drawable.ejrf, pointsObj.optString("headertitle"), successMsg, emailSentFlag, 100, getString(R.string.close), "", this, null, null, 2131559000);
                        } else {
                            pelnora.showMessageDialogWithSubMessage(R.drawable.ejrf, "", data.optString("status_desc"), emailSentFlag, 100, getString(R.string.close), "", this, null, null, 2131559000);
                        }
                    } else {
                        activity.showSubMessageDialog(2131559000, R.drawable.ejrf, "", data.optString("status_desc"), 100, activity.getString(R.string.action_settings), "", this, null, emailSentFlag, false);
                    }
                    AnalyticsEvents.getInstance().setUserProperties(pelnora, new java.util.HashMap<>(java.util.Map.of("Address", addressInput.getText().toString().trim())));
                    JSONObject toSend = new JSONObject();
                    toSend.put("name", nicknameInput.getText().toString());
                    toSend.put("DOB", dobView.getText().toString());
                    toSend.put("address", addressInput.getText().toString());
                    toSend.put("gender", (maleRadio.isChecked() ? "M" : (femaleRadio.isChecked() ? "F" : "")));
                    this.pelnora.updateVipData(pointsObj, toSend, true);
                    AnalyticsLogger.getInstance().logPage(activity, "ProfilePage", "Pofile update success");
                }
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Blocking lookup that returns the first match for the text. It returns null when nothing
     * matches or the lookup throws. Call it off the UI thread, as setupAddressSuggestions does.
     */
    public LatLng geocodeAddress(String address) {

        try {
            Geocoder geocoder = new Geocoder(activity);
            List<Address> results = geocoder.getFromLocationName(address, 1);
            if (results != null && !results.isEmpty()) {
                Address location = results.get(0);

                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                return new LatLng(latitude, longitude);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent response, Object extraObj) {
        if (response == null) {
            this.activity.showSnackbarResource(R.string.failright);
        } else {
            AppLogger.logInfo("Filepicker", "Filepicker: Req id: " + requestCode + ", " + resultCode +
                    ", response: " + response + ", \nname: " + response.getStringExtra("fileName") + "\nPath: " + response.getStringExtra("filePath"));
            uploadPhoto(response.getStringExtra("filePath"));
            activity.clearMediaPicker();
        }
    }
}
