/*
 * Collects a nickname, a date of birth and a gender, submits them through UserProfileManager and
 * routes the user onward once the update ends. onCreate needs a stored "oauth" value, prefills the
 * form from stored "profileData", and picks a profileMode and header texts from the "from" extra
 * and the operator checks. profileMode and fromSource then steer the analytics labels, the skip
 * dialog and the navigation. Submitting registers this activity as a ProfileListener, so
 * onProfileLoaded or onError follows; each of these, and onDestroy, removes the listener again.
 * Dialog buttons report back through onEvent with the action code each dialog was shown with, such
 * as 102 or 103.
 */
package com.pelnora.selfcare;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.ApiUrls;
import app.core.AppStringsManager;
import app.core.SecurePrefs;
import app.core.UserProfileManager;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.pelnora.selfcare.dialogfragments.MessageDialog;
import com.pelnora.selfcare.dialogfragments.NoNetworkDialog;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.TextStripWatcher;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends BaseActivity implements View.OnClickListener, ResponseListener, ActionListener, UserProfileManager.ProfileListener {

    private transient EditText nicknameInput;
    private transient TextView dobView;
    private Spinner genderSpinner;

    private transient TextView skipButton;
    private transient TextView submitButton;
    /**
     * onCreate overwrites this with the "from" extra, which may be null. Every comparison calls
     * equalsIgnoreCase on the literal, so a null value simply fails to match "1" or "2".
     */
    private String fromSource = "0";
    /**
     * onCreate sets this to "MOA profile" or "M-Pitesan registration". The skip dialog, the skip
     * pageview label and the registration analytics label all branch on whether it equals "MOA
     * profile".
     */
    private String profileMode = "";
    // Logs out the current user and returns to registration screen
    private void exitToRegistration() {
        // Reached after an unauthorized onError2 (-1000), an onError with tag -1000, or a skip by
        // a user who fails isPelnoraOperator. It clears the session and then opens Registration.
        try {
            AppUtils.clearUserSession(this);
            finish();
            openRegistration();
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    // Opens a date picker dialog to select date of birth
    private void showDatePicker() {
        try {
            // The picker opens on today's date.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);


            // Create DatePickerDialog and limit selection to past dates only
            DatePickerDialog dialog = new DatePickerDialog(this, (view, selectedYear, selectedMonth, selectedDay) -> {
                // Format the date as d-M-yyyy and display in TextView
                String selectedDate = selectedDay + "-" + (selectedMonth + 1) + "-" + selectedYear;
                // selectedMonth is zero-based, so day 5 with month index 2 is shown as "5-3-"
                // followed by the year.
                dobView.setText(selectedDate);
            }, year, month, day);

            // The latest selectable moment is one second before now, so today can still be picked
            // but future days cannot.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);

            dialog.show();

        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    // Builds and submits the user profile data to server
    private void submitProfile() {
        try {
            // Create profile JSON object
            JSONObject params = new JSONObject();
            // The language comes from SecurePrefs, and the channel is always "ODP".
            params.put("lang", SecurePrefs.getInstance(this).getString("language"));
            params.put("nickname", nicknameInput.getText().toString().trim());
            params.put("channel", "ODP");
            String date = "";
            // An empty DOB is sent as an empty "dob". Otherwise the shown text is parsed and
            // reformatted. A parse failure jumps to the catch, so updateProfile is never called.
            if (!TextUtils.isEmpty(dobView.getText().toString())) {
                // Format DOB to YYYY-MM-DD if provided
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd-mm-yyyy", Locale.US);
                Date dob1 = inputFormat.parse(dobView.getText().toString());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dob1);
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-mm-dd", Locale.US);
                date = outputFormat.format(calendar.getTime());


            }

            params.put("dob", date);

            // Gender mapping
            if (genderSpinner.getSelectedItemPosition() == 1)
                params.put("gender", "M");
            else if (genderSpinner.getSelectedItemPosition() == 2)
                params.put("gender", "F");
            else
                params.put("gender", "");


            params.put("otp_trans_id", "");

            // The listener is removed and then added again right before each update, and the
            // result arrives through the ProfileListener callbacks in this class.
            UserProfileManager.getInstance().removeListener(this);
            UserProfileManager.getInstance().addListener(this).updateProfile(this, params, 1, true);
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    // Adds listener to watch text input changes
    private void addValidationWatcher(EditText editText) {
        // Every edit ends in a call to onInputChanged, whose body is empty.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                onInputChanged();
            }
        });
    }

    // Placeholder method for input change events
    public void onInputChanged() {

    }

    // Validates user input and shows error if invalid
    private boolean validateInput(boolean showMessage) {
        // The checks run in the order nickname, DOB, gender and stop at the first gap, so at most
        // one error dialog appears. Passing false runs the same checks without any dialog.
        if (TextUtils.isEmpty(nicknameInput.getText().toString())) {
            if(showMessage) showTitledMessage(getString(R.string.error), getString(R.string.provide_nickname));
            return false;
        }
        if (TextUtils.isEmpty(dobView.getText().toString())) {
            if(showMessage) showTitledMessage(getString(R.string.error), getString(R.string.provide_dob));
            return false;
        }
        // Position 0 of the gender array is treated as unselected.
        if (genderSpinner.getSelectedItemPosition() <= 0) {
            if(showMessage) showTitledMessage(getString(R.string.error), getString(R.string.provide_gender));
            return false;
        }
        return true;
    }

    @Override
    public void onApiResponse(int requestCode, Object requestObject, boolean isSuccess, Object responseObject) {

    }

    // Displays a dialog with a title and message
    @Override
    public void showTitledMessage(String title, String msgResource) {
        // The title and message are passed to MessageDialog under the "title" and "message" keys
        // of one Bundle.
        Bundle bundleResource = new Bundle();
        bundleResource.putString("title", title);
        bundleResource.putString("message", msgResource);
        MessageDialog messageDialog = MessageDialog.newInstance(bundleResource);
        messageDialog.show(getSupportFragmentManager(), "dialog");
    }

    // Opens in-app blank page with a given URL
    public void openBlankPage(String url) {
        try {
            // Screen id "1000" is sent with a "data" JSON string. That JSON holds the url plus a
            // "blankpage" options object from AppUtils.buildPageOptions, titled with
            // e_settle_reg_process.
            Intent intent = new Intent(this, Pelnora.class);
            intent.putExtra("screenid", "1000");
            intent.putExtra("showAnimation", false);

            JSONObject jdata = new JSONObject();
            jdata.put("url", url);

            JSONObject jmenu = AppUtils.buildPageOptions(getString(R.string.e_settle_reg_process), false, true, false, false, null);
            jdata.put("blankpage", jmenu);

            intent.putExtra("data", jdata.toString());
            copyHeaderFlag(intent);
            startActivity(intent);
        } catch (JSONException exception) {
            AppLogger.logException(exception);
        }
    }

    // Opens the Registration screen on top of a cleared back stack
    public void openRegistration() {
        Intent intent = new Intent(this, Registration.class);
        // Together with CLEAR_TOP and SINGLE_TOP, an existing Registration instance in the task is
        // reused and the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("chkhdr", true);
        startActivity(intent);
    }

    // Exits to the registration screen
    public void retryExitToRegistration() {
        exitToRegistration();
    }

    // Handles "Enter" key action to trigger submit
    public void setNicknameEditorAction(EditText editText) {
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // Only IME_ACTION_DONE on the nickname field clicks submit, which runs validation
            // again. Returning true consumes every editor action, including other action ids.
            if (actionId == EditorInfo.IME_ACTION_DONE && editText.getId() == R.id.edittext1)
                submitButton.callOnClick();
            return true;
        });
    }

    // Opens the terms and conditions web page based on language
    public void openTermsAndConditions(String bnr) {
        String url_en = ApiUrls.getInstance().getUrl("tnc_en");
        // Language "2" selects the "tnc_mm" URL; any other value uses "tnc_en".
        String url = "2".equalsIgnoreCase(getLanguage()) ? ApiUrls.getInstance().getUrl("tnc_mm") : url_en;
        openBlankPage(url);
    }

    // Callback when a network or server error occurs
    @Override
    public void onError(String message, int tag) {
        try {
            // The stored profileData and nickname are cleared before the message is shown, so the
            // next onCreate will not prefill from them.
            UserProfileManager.getInstance().removeListener(this);
            SecurePrefs.getInstance(this).putString("profileData", "");
            SecurePrefs.getInstance(this).putString("nickname", "");
            showSnackbar(message);
            if (tag == -1000) {
                retryExitToRegistration();
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    // Handles dialog and popup results
    @Override
    public void onEvent(int actionId, Object data) {
        try {
            // Codes 11 and 300 both expect a JSONObject payload and return without navigating when
            // it is null. The payload is forwarded as "jsonPromo" with an empty screen id.
            switch (actionId) {
                case 11:
                    JSONObject offerData;
                    if (data == null) return;
                    offerData = (JSONObject) data;
                    Intent singleActIntent = new Intent(UserProfile.this, Pelnora.class);
                    singleActIntent.putExtra("screenid", "");
                    singleActIntent.putExtra("showAnimation", false);
                    singleActIntent.putExtra("pushdata", getIntent().getStringExtra("pushdata"));
                    singleActIntent.putExtra("jsonPromo", offerData.toString());
                    finish();
                    startActivity(singleActIntent);

                    break;
                case 300:
                    if (data == null) return;

                    offerData = (JSONObject) data;

                    Intent openActivityIntent = new Intent(UserProfile.this, Pelnora.class);
                    openActivityIntent.putExtra("screenid", "");
                    openActivityIntent.putExtra("showAnimation", false);
                    openActivityIntent.putExtra("pushdata", getIntent().getStringExtra("pushdata"));
                    openActivityIntent.putExtra("jsonPromo", offerData.toString());
                    finish();
                    startActivity(openActivityIntent);
                    break;
                // Code 103 comes from the success dialog in navigateAfterUpdate, and code 102 from
                // the skip dialogs in onClick.
                case 103:
                case 102:
                    // Only the skip code 102 logs a pageview whose label depends on profileMode.
                    if (actionId == 102)
                        AnalyticsEvents.getInstance().sendPageview(this, "MOA profile".equalsIgnoreCase(profileMode) ? "MOA skip" : "Mpitesan skip");
                    // On skip, a user who fails isPelnoraOperator is logged out to Registration
                    // instead of being sent home.
                    if (actionId == 102 && !AppUtils.isPelnoraOperator(this)) {
                        retryExitToRegistration();
                        return;
                    }

                    // When opened with "from" set to 1 or 2, the activity only closes; otherwise
                    // Pelnora is opened first.
                    if (!"1".equalsIgnoreCase(fromSource) && !"2".equalsIgnoreCase(fromSource))
                        openHomeScreen("");
                    finish();

                    break;

                case 10:
                    // openHomeScreen has already called finish, so this finish repeats it.
                    openHomeScreen("");
                    finish();
                    break;


            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    @Override
    public void onStatusEvent(int actionId, Object data) {
        // Only status code 300 is handled, and it opens Pelnora with an empty screen id.
        if (actionId == 300)
            try {
                openHomeScreen("");
            } catch (Exception exception) {
                AppLogger.logException(exception);
            }
    }

    // Called when the profile update succeeds
    @Override
    public void onProfileLoaded(JSONObject data) {
        try {
            AnalyticsEvents.getInstance().sendActionName(this, "Profile update");
            String gender = "";
            // The spinner is read again here, so the analytics labels "Male" and "Female" follow
            // the same positions 1 and 2 as submitProfile.
            if (genderSpinner.getSelectedItemPosition() == 1) {
                gender = "Male";
            } else if (genderSpinner.getSelectedItemPosition() == 2) {
                gender = "Female";
            }
            // The registration label is "MOA profile" only when profileMode equals it, ignoring
            // case; in every other case it is "M-Pitesan".
            AnalyticsEvents.getInstance().sendRegistration(this, !"MOA profile".equalsIgnoreCase(profileMode) ? "M-Pitesan" : "MOA profile", nicknameInput.getText().toString(), dobView.getText().toString(), gender);
            UserProfileManager.getInstance().removeListener(this);
            navigateAfterUpdate();


        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK results reach the inherited mediaPicker; cancelled results stop here.
            if (mediaPicker != null) mediaPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Handles UI click actions
    @Override
    public void onClick(View view) {
        try {
            // The keyboard is hidden before any click is handled, the date field included.
            hideKeyboard(this);
            switch (view.getId()) {

                case R.id.skipbutton:
                    // In MOA profile mode the skip dialog has a title and yes/no buttons.
                    // Otherwise it has no title, a single confirm button and true as its last
                    // argument. Both report code 102 to onEvent.
                    if ("MOA profile".equalsIgnoreCase(profileMode)) {
                        String title = AppStringsManager.getInstance().getStringOrResource(UserProfile.this, "ays", R.string.ays);
                        String message = AppStringsManager.getInstance().getStringOrResource(UserProfile.this, "ito3tcaaaysts", R.string.ito3tcaaaysts);
                        String positiveText = AppStringsManager.getInstance().getStringOrResource(UserProfile.this, "yesskip", R.string.yesskip);
                        String negativeText = AppStringsManager.getInstance().getStringOrResource(UserProfile.this, "no", R.string.no);
                        showMoaDialog(-1, R.drawable.iv_confirm_icon, title, message, 102, positiveText, negativeText, UserProfile.this, null, false);
                    } else
                        showMoaDialog(-1, R.drawable.iv_confirm_icon, "", AppStringsManager.getInstance().getStringOrResource(UserProfile.this, "aysywtctmr", R.string.aysywtctmr), 102, AppStringsManager.getInstance().getStringOrResource(UserProfile.this, "confirm", R.string.confirm), "", UserProfile.this, null, true);

                    break;

                case R.id.edittext2:
                    // The DOB view is a clickable TextView, so a date can only come from this
                    // picker or from the prefill in onCreate.
                    showDatePicker();

                    break;



                case R.id.tncLink:
                    openTermsAndConditions("banner-clicks-tnc");
                    break;


                case R.id.submit:
                    // Trigger submit if input is valid
                    if (validateInput(true)) submitProfile();
                    break;
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    // Activity lifecycle: Initialization
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_user_profile);
            // The extra may be null here; see fromSource.
            fromSource = getIntent().getStringExtra("from");
            String oauth = SecurePrefs.getInstance(this).getString("oauth");
            AppLogger.logInfo("USERProfile", "UserProfile from value: " + fromSource + ", oauth present: " + !TextUtils.isEmpty(oauth));
            // Without a stored oauth value, the activity goes to Registration and returns before
            // any view is wired. The fields used by the other methods therefore stay null.
            if (TextUtils.isEmpty(oauth)) {
                openActivityAndFinish(Registration.class);
                return;
            }

            AnalyticsEvents.getInstance().sendPageview(this, "MOA Profile updation page");

            // Init UI elements
            TextView profileupdationpage = (TextView) findViewById(R.id.profileupdationpage);
            TextView skipeducaption = (TextView) findViewById(R.id.skipeducaption);
            ImageView imgtop = (ImageView) findViewById(R.id.imgtop);
            skipButton = (TextView) findViewById(R.id.skipbutton);
            nicknameInput = (EditText) findViewById(R.id.edittext1);
            // Get the list of restricted characters (if any)
            List<Character> restrictedChars = AppUtils.getRestrictedChars(this);
            // The strip watcher receives the restricted characters from
            // AppUtils.getRestrictedChars.
            nicknameInput.addTextChangedListener(new TextStripWatcher(nicknameInput, restrictedChars));
            dobView = (TextView) findViewById(R.id.edittext2);
            genderSpinner = (Spinner) findViewById(R.id.genderdropdown);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_items, getResources().getStringArray(R.array.gender));
            adapter.setDropDownViewResource(R.layout.spinner_items);
            genderSpinner.setAdapter(adapter);
            String profileData = SecurePrefs.getInstance(this).getString("profileData");
            AppLogger.logInfo("Profile Data", "Profile Data: " + profileData);
            // "F" in either "gender" or "gender_en" selects position 2. "M" is checked only in
            // "gender" and selects 1. Anything else selects 0. For example,
            // {"gender":"","gender_en":"f"} selects Female.
            if (!TextUtils.isEmpty(profileData)) {
                JSONObject profileObject = new JSONObject(profileData);
                nicknameInput.setText(AppUtils.sanitizeString(profileObject.optString("nickname")));
                dobView.setText(AppUtils.sanitizeString(profileObject.optString("dob")));

                if ("F".equalsIgnoreCase(profileObject.optString("gender")) || "F".equalsIgnoreCase(profileObject.optString("gender_en"))) {
                    genderSpinner.setSelection(2);
                } else if ("M".equalsIgnoreCase(profileObject.optString("gender"))) {
                    genderSpinner.setSelection(1);
                } else {
                    genderSpinner.setSelection(0);
                }

            }

            if (AppUtils.isPelnoraOperator(this)) {
                skipButton.setVisibility(View.VISIBLE);
            } else {
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setText(getString(R.string.mayie));
            }

            // A "from" of 1 or 2 always gives registration mode. MOA profile mode needs both no
            // MOA profile and a Pelnora operator. Every other case falls back to the same
            // registration texts.
            if ("1".equalsIgnoreCase(fromSource) || "2".equalsIgnoreCase(fromSource)) {

                AnalyticsEvents.getInstance().sendPageview(this, "M-Pitesan Registration page");
                profileupdationpage.setText(AppStringsManager.getInstance().getStringOrResource(this, "mp", R.string.mp));
                skipeducaption.setText(AppStringsManager.getInstance().getStringOrResource(this, "lcapfuma", R.string.lcapfuma));
                imgtop.setImageResource(R.drawable.iv_mpit_icon);
                profileMode = "M-Pitesan registration";

            } else if (!AppUtils.isMoaProfileAvailable(this) && AppUtils.isPelnoraOperator(this)) {

                AnalyticsEvents.getInstance().sendPageview(this, "MOA Profile updation page");
                profileMode = "MOA profile";
                profileupdationpage.setText(AppStringsManager.getInstance().getStringOrResource(this, "profile", R.string.profile));
                skipeducaption.setText(AppStringsManager.getInstance().getStringOrResource(this, "lcap", R.string.lcap));
                imgtop.setImageResource(R.drawable.ic_user_profile);

            } else {
                profileMode = "M-Pitesan registration";
                profileupdationpage.setText(AppStringsManager.getInstance().getStringOrResource(this, "mp", R.string.mp));
                skipeducaption.setText(AppStringsManager.getInstance().getStringOrResource(this, "lcapfuma", R.string.lcapfuma));
                imgtop.setImageResource(R.drawable.iv_mpit_icon);

                AnalyticsEvents.getInstance().sendPageview(this, "M-Pitesan Registration page");

            }

            dobView.setOnClickListener(this);


            skipButton.setOnClickListener(this);

            TextView tncView = findViewById(R.id.tncLink);
            tncView.setOnClickListener(this);
            // The terms text is formatted with getMsisdn() and rendered from HTML in legacy mode.
            String tncString = AppStringsManager.getInstance().getFormattedString(this, "ycnwbutcma", R.string.ycnwbutcma, getMsisdn());
            tncView.setText(new SpannableString(HtmlCompat.fromHtml(tncString, HtmlCompat.FROM_HTML_MODE_LEGACY)));

            submitButton = findViewById(R.id.submit);

            submitButton.setOnClickListener(this);

            // Enter-to-submit and the validation watcher are attached last, after every view they
            // rely on has been found.
            setNicknameEditorAction(nicknameInput);
            nicknameInput.requestFocus();
            addValidationWatcher(nicknameInput);
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    // Activity lifecycle: Clean up
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed here as well, so the manager holds no reference to a destroyed
        // activity if no callback arrived.
        UserProfileManager.getInstance().removeListener(this);
        AppUtils.clearExternalCache(this);
    }

    // Handles result of permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        try {
            // An empty grant result is reported to the user only for request codes other than
            // 9100. Every other case, including 9100 with empty results, goes to mediaPicker when
            // one exists.
            if (grantResult.length == 0 && requestCode != 9100) {
                showSnackbarResource(R.string.allow_camera_permission);
            } else {
                if (mediaPicker != null)
                    mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResult);
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    // Hides the on-screen keyboard
    public void hideKeyboard(Context contexts) {
        try {
            View view = getCurrentFocus();
            if (view != null) {
                // The focused view's window token is needed to close the keyboard; with no focused
                // view nothing happens.
                InputMethodManager inputManager = (InputMethodManager) contexts.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null)
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    @Override
    public void onError2(int requestCode, String message) {
        // -1000 means unauthorized and logs the user out. -2000 shows the no-network dialog unless
        // one is already visible.
        if (requestCode == -1000) {
            showSnackbar(getString(R.string.unauthorized));
            exitToRegistration();
        } else if (requestCode == -2000) {
            if (!NoNetworkDialog.visible) showNoNetworkDialog();
        }
    }

    // After successful update, handle next screen routing
    public void navigateAfterUpdate() {
        try {


            Intent intent;

            // Continue to the MPIN screen and pass source if needed
            if ("1".equalsIgnoreCase(fromSource) || "2".equalsIgnoreCase(fromSource)) {
                intent = new Intent(this, MPIN.class);
                intent.putExtra("from", fromSource);
            } else {
                if(AppUtils.isPelnoraOperator(UserProfile.this)){
                    String title = AppStringsManager.getInstance().getStringOrResource(UserProfile.this, "success", R.string.success);
                    String message = AppStringsManager.getInstance().getStringOrResource(UserProfile.this, "yahbcs", R.string.yahbcs);
                    String positiveText = AppStringsManager.getInstance().getStringOrResource(UserProfile.this, "okay", R.string.okay);
                    showMoaDialog(-1, R.drawable.ic_success, title, message, 103, positiveText, "", UserProfile.this, null, false);
                    return;
                } else if (AppUtils.isMptProfileStatusZero(this)) {
                    intent = new Intent(this, Pelnora.class);
                } else {
                    intent = new Intent(this, MPIN.class);
                }
            }

            // Common extras
            intent.putExtra("screenid", "");
            // The screenid, showAnimation and pushdata extras are set for every destination, even
            // MPIN.
            intent.putExtra("showAnimation", false);
            intent.putExtra("pushdata", getIntent().getStringExtra("pushdata"));
            copyHeaderFlag(intent);
            // Navigate
            finish();
            // This activity is finished before the next one starts, so it does not stay on the
            // back stack.
            startActivity(intent);
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    // Generic utility to open activity and finish current one
    public void openActivityAndFinish(Class activity) {
        Intent intent = new Intent(this, activity);
        // With CLEAR_TOP, any activities above an existing instance of the target are cleared
        // before this activity finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void openHomeScreen(String screenToOpen) {
        try {
            // Pelnora is started before this activity finishes, so callers that call finish again
            // only repeat it.
            Intent intent = new Intent(this, Pelnora.class);
            intent.putExtra("screenid", screenToOpen);
            intent.putExtra("showAnimation", false);
            intent.putExtra("pushdata", getIntent().getStringExtra("pushdata"));
            copyHeaderFlag(intent);
            startActivity(intent);
            finish();
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }


}
