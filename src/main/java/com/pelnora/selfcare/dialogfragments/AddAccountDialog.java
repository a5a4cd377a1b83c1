/*
 * Lets the user add a prepaid or supernet sub-account. The radio group picks the type and relabels
 * the two inputs, and every edit re-runs silent validation to colour the proceed label. A proceed
 * tap, or enter/done on the keyboard, validates again with messages shown and then requests an OTP
 * under request id 1. On success the reply gets the entered name, the type and a sub-account flag,
 * the dialog closes and the reply goes to the host's OTP verification dialog. validatedNumber is
 * shared state: each validation pass overwrites it, and both the request and the OTP step read it.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.ApiRequests;
import app.core.AppStringsManager;
import app.core.PermissionHelper;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import app.databinding.RadioFormBinding;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import androidx.core.content.ContextCompat;
import org.json.JSONObject;

/**
 * Must be attached to a Pelnora activity, and serves as its own click, API-response, action and
 * permission callback.
 */
public class AddAccountDialog extends BaseDialog implements View.OnClickListener, ResponseListener, ActionListener, PermissionHelper.PermissionCallback {
    RadioFormBinding binding;
    Pelnora activity;
    private ActivityResultLauncher<String> permissionLauncher;
    /**
     * Set only in sendOtp and read back in onApiResponse to tag the reply.
     */
    private String accountType;
    /**
     * Normalized number from the most recent validation pass. It becomes empty when normalization
     * fails, but keeps its old value when a pass stops earlier on an empty field.
     */
    private String validatedNumber;
    /**
     * Also fires for the initial setChecked in onCreateView. Only the two known ids relabel.
     * Clearing the number field triggers its text watcher too, so the proceed label is refreshed
     * twice per switch.
     */
    private final RadioGroup.OnCheckedChangeListener checkedChangeListener = (group, checkedId) -> {
        int id = group.getCheckedRadioButtonId();
        if (id == R.id.first_radio) {
            binding.labelTwo.setText(AppStringsManager.getInstance().getStringOrResource(getContext(), "mobilenumber", R.string.mobilenumber));
            binding.firstInput.setHint(AppStringsManager.getInstance().getStringOrResource(getContext(), "entername", R.string.entername));
            binding.secondInput.setHint(getString(R.string.mobnum));
            binding.secondInput.setText("");
        } else if (id == R.id.third_radio) {
            binding.labelTwo.setText(AppStringsManager.getInstance().getStringOrResource(getContext(), "supernetnumber", R.string.supernetnumber));
            binding.firstInput.setHint(AppStringsManager.getInstance().getStringOrResource(getContext(), "esn", R.string.esn));
            binding.secondInput.setHint(getString(R.string.vsnNum));
            binding.secondInput.setText("");
        }
        updateProceedButton();
    };

    public AddAccountDialog() {
        // Registered in the constructor because AndroidX requires launchers to be registered
        // before the fragment reaches the created state. The result goes to
        // PermissionResultHandler.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), new PermissionResultHandler(this)
        );
    }

    public static AddAccountDialog newInstance() {
        return new AddAccountDialog();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the dialog is attached to any activity other than Pelnora.
        activity = (Pelnora) context;
    }

    @Override
    public void onClick(View v) {
        // The two checks run in sequence: a contact-button tap requests the permission, then
        // reaches the id check below and returns there.
        if (v.getId() == R.id.delete_contact_button) {
            requestPermissions(8008, new String[]{Manifest.permission.READ_CONTACTS});
        }
        if (v.getId() != binding.labelThree.getId()) return;

        AnalyticsLogger.getInstance().logPage(activity, "AddAccountDialog", "Proceed button clicked");
        AnalyticsEvents.getInstance().sendPopupClick(activity, "Add account", "Proceed");
        // Reached even while the label is grey; sendOtp validates again and shows the first error
        // instead of sending.
        sendOtp();
    }

    /**
     * Empty body without a super call, so nothing is saved for recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.popup_add_account, container, false);

        applyWindowStyle();

        // Any failure below is only logged; the root view is still returned, possibly with some
        // listeners unset.
        try {
            AnalyticsEvents.getInstance().sendPopupView(activity, "Add account");

            binding.firstIcon.getLayoutParams().height = activity.scaleToScreen(49);
            binding.firstIcon.getLayoutParams().width = activity.scaleToScreen(49);
            binding.firstIcon.requestLayout();

            binding.labelThree.setOnClickListener(this);

            // The listener is set before the first radio is checked so the prepaid labels and
            // hints are applied on first show.
            binding.radioGroup.setOnCheckedChangeListener(checkedChangeListener);
            binding.firstRadio.setChecked(true);

            binding.firstIcon.setOnClickListener(v -> dismiss());
            binding.secondIcon.setOnClickListener(this);

            addTextWatcher(binding.firstInput);
            addTextWatcher(binding.secondInput);

            // A hardware enter key-down or the IME done action triggers sendOtp; returning false
            // leaves the event unconsumed so default handling still runs.
            binding.secondInput.setOnEditorActionListener((v, actionId, event) -> {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    sendOtp();
                }
                return false;
            });

            updateProceedButton();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return binding.getRoot();
    }

    private void addTextWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                updateProceedButton();
            }
        });
    }

    /**
     * Only swaps the background; the label is not disabled, so taps still reach onClick.
     */
    public void updateProceedButton() {
        // Silent validation still overwrites validatedNumber as a side effect.
        if (validateInput(false)) {
            binding.labelThree.setBackground(ContextCompat.getDrawable(activity, R.drawable.blue_button));
        } else {
            binding.labelThree.setBackground(ContextCompat.getDrawable(activity, R.drawable.grey_button));
        }
    }

    private boolean validateInput(boolean showError) {
        // A checked first radio selects the prepaid rules; any other state, including none
        // checked, falls to the supernet rules.
        return binding.firstRadio.isChecked() ? validatePrepaid(showError) : validateSupernet(showError);
    }

    private boolean validatePrepaid(boolean showError) {
        // The name is trimmed, so whitespace alone counts as empty, but the number check below
        // uses the untrimmed text.
        if (TextUtils.isEmpty(binding.firstInput.getText().toString().trim())) {
            if (showError)
                activity.showTitledMessage(getString(R.string.account_details), getString(R.string.entervalidname));
            return false;
        }
        if (TextUtils.isEmpty(binding.secondInput.getText().toString())) {
            if (showError)
                activity.showTitledMessage(getString(R.string.account_details), getString(R.string.errorentermsisdn));
            return false;
        }
        // The normalizer may show its own message when showError is true; an empty result marks
        // the number invalid.
        validatedNumber = AppUtils.validateAndNormalizeMsisdn((BaseActivity) getActivity(), binding.secondInput.getText().toString(), showError);
        // The duplicate check uses the raw field text rather than the normalized value, and is
        // skipped once normalization has already failed.
        if (!validatedNumber.isEmpty() && isAlreadyAdded(binding.secondInput.getText().toString())) {
            if (showError)
                activity.showTitledMessage(getString(R.string.account_details), AppStringsManager.getInstance().getStringOrResource(getContext(), "casln", R.string.casln));
            return false;
        }
        return !TextUtils.isEmpty(validatedNumber);
    }

    /**
     * Same flow as the prepaid rules but with the VSN normalizer, and with the field hint strings
     * reused as error messages.
     */
    private boolean validateSupernet(boolean showError) {
        if (TextUtils.isEmpty(binding.firstInput.getText().toString().trim())) {
            if (showError)
                activity.showTitledMessage(getString(R.string.account_details), AppStringsManager.getInstance().getStringOrResource(getContext(), "esn", R.string.esn));
            return false;
        }
        if (TextUtils.isEmpty(binding.secondInput.getText().toString().trim())) {
            if (showError) activity.showTitledMessage(getString(R.string.account_details), getString(R.string.vsnNum));
            return false;
        }
        validatedNumber = AppUtils.normalizeVsnNumber((BaseActivity) getActivity(), binding.secondInput.getText().toString(), showError);
        if (!validatedNumber.isEmpty() && isAlreadyAdded(binding.secondInput.getText().toString())) {
            if (showError)
                activity.showTitledMessage(getString(R.string.account_details), AppStringsManager.getInstance().getStringOrResource(getContext(), "casln", R.string.casln));
            return false;
        }
        return !TextUtils.isEmpty(validatedNumber);
    }

    // Checks whether the entered number matches the number of the logged-in account
    private boolean isAlreadyAdded(String mobileText) {
        // Example: "+123" becomes "123" before both it and the account's own number pass through
        // toLocalNumber.
        String cleanNumber = mobileText.replace("+", "");
        String existingAccounts = activity.toLocalNumber(activity.getMsisdn());
        String newNumber = activity.toLocalNumber(cleanNumber);
        // Only an exact match of the local forms counts as already added.
        return existingAccounts.equals(newNumber);
    }

    public void sendOtp() {
        // Validating with messages also refreshes validatedNumber right before it is sent.
        if (!validateInput(true)) return;

        try {
            accountType = binding.firstRadio.isChecked() ? "prepaid" : "supernet";
            // Request id 1 must match the filter in onApiResponse, and this dialog receives the
            // response.
            ApiRequests.getInstance().requestSubAccountOp(activity, accountType, validatedNumber, 1, "subaccountsendotp", this);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Asks the activity's launcher for the permissions. Once all are granted, it launches this
     * fragment's own READ_CONTACTS launcher, whose result reaches PermissionResultHandler. Any
     * denial shows a closable message with this dialog as action listener.
     */
    public void requestPermissions(int requestCode, String[] permissions) {
        activity.permissionLauncher.launch(permissions, grantResults -> {
            if (activity.allPermissionsGranted(grantResults)) {
                requestContactsPermission();
            } else {
                activity.showClosableMessageDialog(R.drawable.crossicon, "", getString(R.string.alllowAllPermissions),
                        -1, getString(R.string.ok), "", this, null, true);
            }
        });
    }

    @Override
    public void onPermissionResult(int requestCode) {
        // Only code 8008, the value onClick passes, leads to the contacts request.
        if (requestCode == 8008) requestContactsPermission();
    }

    private void requestContactsPermission() {
        permissionLauncher.launch(Manifest.permission.READ_CONTACTS);
    }

    @Override
    public void onApiResponse(int requestId, Object obResponse, boolean isInCache, Object extra) {
        // Only the OTP request is handled; other ids are ignored.
        if (requestId != 1) return;

        try {
            JSONObject serverResponse = new JSONObject(obResponse.toString());
            // Success is status_code "0" as a string. optString yields an empty string for a
            // missing key, which takes the failure branch.
            if (serverResponse.optString("status_code").equalsIgnoreCase("0")) {
                AnalyticsEvents.getInstance().sendActionName(activity, "Add account");
                // Field values are read from binding before dismiss, and the reply is enriched
                // before being passed on.
                serverResponse.put("name", binding.firstInput.getText().toString());
                serverResponse.put("type", accountType);
                serverResponse.put("isSubAccount", true);
                dismiss();
                activity.showVerifyOtpDialog(serverResponse, validatedNumber, activity, 500);
            } else {
                // On failure the server's status_desc is shown while this dialog stays open.
                activity.showMessageDialog(R.drawable.crossicon, "", serverResponse.optString("status_desc"), -1, getString(R.string.ok), "", this, null);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Left empty: this dialog does nothing on these callbacks.
     */
    @Override
    public void onEvent(int requestId, Object obResponse) {
    }

    @Override
    public void onStatusEvent(int requestId, Object obResponse) {
    }

    @Override
    public void onError2(int requestId, String message) {
    }
}
