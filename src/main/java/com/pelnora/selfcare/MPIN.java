/*
 * Screen where the user sets a PIN of at least four characters, entered twice. On submit,
 * validateMpin gates the request: the plain flow sends createMpin with request code 103, while a
 * "Register" flow encrypts the PIN into the registration JSON from the intent and sends it with
 * code 104. onApiResponse answers with a dialog whose message key comes back through onEvent,
 * which then loads the profile and goes home, finishes, or restarts registration. fromSource, read
 * from the "from" extra in onCreate, picks the submit branch and lets goToHome simply finish.
 */
package com.pelnora.selfcare;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.ApiRequests;
import app.core.ApiUrls;
import app.core.AnalyticsEvents;
import app.core.AppStringsManager;
import app.core.Rc4Codec;
import app.core.SecurePrefs;
import app.core.SignatureHelper;
import app.core.UserProfileManager;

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
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.pelnora.selfcare.dialogfragments.MessageDialog;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MPIN extends BaseActivity  implements View.OnClickListener, UserProfileManager.ProfileListener, ResponseListener, ActionListener{

    private transient EditText mpinEditText;
    private transient EditText confirmMpinEditText;
    private transient TextView submitButton;
    private transient TextView skipButton;
    /**
     * Stays "0" unless onCreate finds a "from" extra. "Register" (any case) selects the
     * registration submit branch, and "1" makes goToHome only finish.
     */
    private String fromSource = "0";

    /**
     * Calls onInputChanged after every edit; onCreate attaches it only to the confirm field.
     */
    private void watchTextChanges(EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                onInputChanged();
            }
        });
    }

    public void onInputChanged() {
    }

    /**
     * Checks run in order and stop at the first failure: PIN shorter than four, confirmation
     * shorter than four, then a mismatch compared ignoring case. For example, "1234" with confirm
     * "123" fails the second check and shows the mismatched-PIN text. With isForSubmission false
     * it returns false without any dialog.
     */
    private boolean validateMpin(boolean isForSubmission) {
        if (TextUtils.isEmpty(mpinEditText.getText().toString()) || mpinEditText.getText().toString().length() < 4) {
            if (isForSubmission)
                showTitledMessage(getString(R.string.title_error), getString(R.string.mpin_set_string));
            return false;
        }
        if (TextUtils.isEmpty(confirmMpinEditText.getText().toString()) || confirmMpinEditText.getText().toString().length() < 4) {
            if (isForSubmission)
                showTitledMessage(getString(R.string.title_error), getString(R.string.mismatched_mpin_string));
            return false;
        }

        if (!mpinEditText.getText().toString().equalsIgnoreCase(confirmMpinEditText.getText().toString())) {
            if (isForSubmission)
                showTitledMessage(getString(R.string.title_error), getString(R.string.loginbeforemmismatch));
            return false;
        }
        return true;
    }

    /**
     * Clears the stored user session, closes this screen and opens Registration with clear-top,
     * single-top and the chkhdr extra. It is reached from skip (key 102) and from a session
     * timeout (-1000).
     */
    private void goToRegistration() {
        try {
            AppUtils.clearUserSession(this);
            finish();

            Intent mainIntent = new Intent(this, Registration.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mainIntent.putExtra("chkhdr",true);
            startActivity(mainIntent);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Code 103 is the createMpin reply and 104 the registration reply. A success dialog carries
     * its own code as message key, so dismissing it reaches onEvent and loads the profile. A
     * failed 103 uses key -1, so nothing follows; a failed 104 uses key 105, which finishes the
     * screen.
     */
    @Override
    public void onApiResponse(int requestCode, Object data, boolean isCache, Object tag){
        try {
            if (requestCode == 103) {
                JSONObject joResponse = (JSONObject) data;
                if (AppUtils.isStatusSuccess(joResponse)) {
                    showMoaDialog(-1, R.drawable.doneblue, AppStringsManager.getInstance().getStringOrResource(this, "success", R.string.success), joResponse.optString("status_desc"), 103, AppStringsManager.getInstance().getStringOrResource(this, "okay", R.string.okay), "", this, null, false);
                } else {
                    showMoaDialog(-1, R.drawable.exclamationmarkred, "", joResponse.optString("status_desc"), -1,  AppStringsManager.getInstance().getStringOrResource(this, "okay", R.string.okay), "", this, null, false);
                }
            } else if(requestCode == 104){
                JSONObject joResponse = (JSONObject) data;
                if(AppUtils.isStatusSuccess(joResponse)) {
                    // The tag is cast to JSONObject for the analytics event; any other type throws
                    // and is logged by the catch below.
                    AnalyticsEvents.getInstance().sendMPitesanRegistration(this,(JSONObject)tag,"Success","Registration");
                    showMoaDialog(-1, R.drawable.doneblue, AppStringsManager.getInstance().getStringOrResource(this, "validation", R.string.validation), joResponse.optString("status_desc"), 104, AppStringsManager.getInstance().getStringOrResource(this, "okay", R.string.okay), "", this, null, false);
                } else {
                    AnalyticsEvents.getInstance().sendMPitesanRegistration(this,(JSONObject)tag,"fail","Registration");
                    showClosableMessageDialog(R.drawable.exclamationmarkred, "", joResponse.optString("status_desc"), 105, this.getString(R.string.ok_button), "", this, null, true);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void openTermsAndConditions(String from) {
        // Language "2" selects the tnc_mm address, and any other language the tnc_en one.
        String tncUrl = ApiUrls.getInstance().getUrl("tnc_en");
        if ("2".equalsIgnoreCase(this.getLanguage())) {
            tncUrl = ApiUrls.getInstance().getUrl("tnc_mm");
        }
        openWebPage(tncUrl);
    }

    /**
     * A failed request still leaves this screen for home, the same way onProfileLoaded does after
     * a profile load.
     */
    @Override
    public void onError(String errorDescription, int errorCode){
        if (AppUtils.isPelnoraOperator(this)) {
            goToHome("");
        } else {
            int selectedLanguage = 1001;
            goToHome(selectedLanguage + "");
        }
        finish();
    }

    /**
     * Receives the dialog message keys set in onApiResponse and onClick. 105 finishes, 103 and 104
     * fetch the profile with this screen as listener, and 102 restarts registration; other keys do
     * nothing.
     */
    @Override
    public void onEvent(int messageKey, Object data) {
        if(messageKey == 105){
            finish();
        }else if (messageKey == 103) {
            UserProfileManager.getInstance().addListener(this).fetchProfile(this, 99999, false);
        } else if (messageKey == 104) {
            UserProfileManager.getInstance().addListener(this).fetchProfile(this, 99999, false);
        }else if (messageKey == 102) {
            goToRegistration();
        }

    }

    @Override
    public void onStatusEvent(int messageKey, Object data) {

    }

    @Override
    public void onProfileLoaded(JSONObject response) {
        // The listener is removed first so a later profile load does not send this screen home
        // again.
        UserProfileManager.getInstance().removeListener(this);
        if (AppUtils.isPelnoraOperator(this)) {
            goToHome("");
        } else {
            int selectedLanguage = 1001;
            goToHome(selectedLanguage + "");
        }
    }

    /**
     * Builds a MessageDialog from a title and message bundle; validateMpin uses it for its errors.
     */
    @Override
    public void showTitledMessage(String text, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("title", text);
        bundle.putString("message", message);
        MessageDialog messageDialog = MessageDialog.newInstance(bundle);
        messageDialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onClick(View view) {
        try {
            // The keyboard is hidden on every click, before any dialog or screen change.
            hideKeyboard(this);
            switch (view.getId()) {
                case R.id.textview_skip:

                    // The operator sees a yes/no confirmation and other users a single confirm
                    // button. Both carry key 102, so confirming reaches goToRegistration through
                    // onEvent.
                    if(AppUtils.isPelnoraOperator(this))
                        showMoaDialog(-1, R.drawable.applogooredoo, AppStringsManager.getInstance().getStringOrResource(this, "ays", R.string.ays), AppStringsManager.getInstance().getStringOrResource(this, "ito3tcaaaysts", R.string.ito3tcaaaysts), 102, AppStringsManager.getInstance().getStringOrResource(this, "yesskip", R.string.yesskip), AppStringsManager.getInstance().getStringOrResource(this, "no", R.string.no), this, null, false);
                    else if(!AppUtils.isPelnoraOperator(this)) {
                        showMoaDialog(-1, R.drawable.applogooredoo, "", AppStringsManager.getInstance().getStringOrResource(this, "aysywtctmr", R.string.aysywtctmr), 102, AppStringsManager.getInstance().getStringOrResource(this, "confirm", R.string.confirm), "", this, null, true);
                    }

                    break;
                case R.id.button_submit:
                    if (validateMpin(true)) {
                        // Any fromSource other than "Register" only sends the PIN to createMpin
                        // under code 103.
                        if(!"Register".equalsIgnoreCase(fromSource)) {
                            ApiRequests.getInstance().createMpin(this, mpinEditText.getText().toString(), this, 103);
                        }else {
                            SignatureHelper signatureHelper = new SignatureHelper();
                            // The RC4 key comes from SignatureHelper.oddChars applied to the oauth
                            // value in SecurePrefs, so encryption depends on that stored value.
                            String token = SecurePrefs.getInstance(this).getString("oauth");

                            // The registration data arrives as a JSON string extra. A parse error
                            // is caught below and logged, and an empty object sends nothing.
                            JSONObject joRequestData = new JSONObject(getIntent().getStringExtra("registrationdata"));
                            if (joRequestData.length() > 0) {
                                Rc4Codec rc4 = new Rc4Codec(signatureHelper.oddChars(token));
                                joRequestData.put("mpin", rc4.encrypt(mpinEditText.getText().toString()));
                                // The confirm field is filled from the first PIN as well;
                                // validateMpin has already required both entries to match ignoring
                                // case.
                                joRequestData.put("confirm_mpin", rc4.encrypt(mpinEditText.getText().toString()));

                                ApiRequests.getInstance().sendMpinRequest(this, joRequestData, this, 104,"basicregwithmpin");
                            }
                        }
                    }
                    break;
                case R.id.terms_condition:
                    openTermsAndConditions("banner-clicks-tnc");
                    break;
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_mpin);
            // fromSource must be read here, before any click, because submit and goToHome branch
            // on it.
            if(getIntent().hasExtra("from")) {
                fromSource = getIntent().getStringExtra("from");
            }
            AppLogger.logInfo("MPIN", "MPIN from value: " + fromSource);
            AnalyticsEvents.getInstance().sendPageview(this, "M-Pitesan Pin Creation page");
            mpinEditText = (EditText) findViewById(R.id.edittext_new_mpin);
            confirmMpinEditText = (EditText) findViewById(R.id.edittext_confirmed_mpin);

            skipButton = (TextView) findViewById(R.id.textview_skip);
            skipButton.setOnClickListener(this);
            // The skip button is forced visible only for non-operator users; for the operator it
            // keeps the layout's visibility.
            if(!AppUtils.isPelnoraOperator(this)){
                skipButton.setVisibility(View.VISIBLE);
            }
            TextView terms = (TextView)findViewById(R.id.terms_condition) ;
            terms.setOnClickListener(this);
            // The terms text is a formatted string with the user's msisdn inserted, then rendered
            // from HTML.
            terms.setText(new SpannableString(HtmlCompat.fromHtml(AppStringsManager.getInstance().getFormattedString(this, "ycnwbutcma", R.string.ycnwbutcma, getMsisdn()), HtmlCompat.FROM_HTML_MODE_LEGACY)));
            submitButton = (TextView) findViewById(R.id.button_submit);
            submitButton.setOnClickListener(this);

            // Both listeners are attached only to the confirm field, so pressing Done there
            // submits.
            watchTextChanges(confirmMpinEditText);
            setEnterKeyListener(confirmMpinEditText);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void hideKeyboard(Context ctx) {
        try {
            // Does nothing when no view has focus, because the window token comes from the focused
            // view.
            View v = getCurrentFocus();
            if (v == null)
                return;

            InputMethodManager inputManager = (InputMethodManager) ctx
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onError2(int requestCode, String errorMessage){
        try {
            // Code -1000 is treated as a session timeout: a snackbar is shown, then the session is
            // cleared and registration restarts. Other codes only show the message.
            if (requestCode == -1000) {
                showSnackbar(getString(R.string.sessiontimout));
                goToRegistration();
            } else {
                showSnackbar(errorMessage);
            }
        } catch (Exception e1) {
            AppLogger.logException(e1);
        }
    }

    public void goToHome(String screenId) {
        // With fromSource "1" it only finishes, so the screen underneath shows again. Otherwise it
        // finishes and opens Pelnora at screen "1005" without animation, forwarding pushdata and
        // the header flag.
        if ("1".equalsIgnoreCase(fromSource)) {
            finish();
            return;
        }
        Intent mainIntent = new Intent(this, Pelnora.class);
        mainIntent.putExtra("screenid", "1005");
        mainIntent.putExtra("showAnimation", false);
        mainIntent.putExtra("pushdata", getIntent().getStringExtra("pushdata"));
        copyHeaderFlag(mainIntent);
        finish();
        startActivity(mainIntent);
    }

    /**
     * Opens the main screen at id "1000" with a JSON extra holding the url and page options titled
     * with the terms title. This screen is not finished, so back returns here.
     */
    public void openWebPage(String url) {
        try {
            Intent mainIntent = new Intent(this, Pelnora.class);
            mainIntent.putExtra("screenid", "1000");
            mainIntent.putExtra("showAnimation", false);
            JSONObject joData = new JSONObject();
            joData.put("url", url);
            joData.put("blankpage", AppUtils.buildPageOptions(getString(R.string.title_tc), false, true, false, false, null));
            mainIntent.putExtra("data", joData.toString());
            copyHeaderFlag(mainIntent);
            startActivity(mainIntent);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    public void setEnterKeyListener(EditText editText) {
        // Done submits through the button's click handler, so validation runs as it does for a
        // tap. Returning true consumes every editor action on this field.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitButton.callOnClick();
            }
            return true;
        });
    }
}
