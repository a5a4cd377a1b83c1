/*
 * Lets the user rename an account. The dialog shows the current name in an editable field and the
 * mobile number read-only, sends a changed name through ApiRequests.manageSubAccount with request
 * id 200, and reports the server's answer. setAccountData and setListener must be called before
 * the view is created, since onViewCreated fills the fields from the copy. The save button's look
 * follows validateName on each text change, and onApiResponse dismisses the dialog before showing
 * a success or error message.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.AccountUpdateListener;
import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.AppStringsManager;
import app.core.ApiRequests;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import app.databinding.InputFormBindingBase;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONObject;

public class EditAccountDialog extends BaseDialog implements View.OnClickListener, ResponseListener, ActionListener {

    private Pelnora activity;

    private InputFormBindingBase binding;
    /**
     * A private copy of the caller's JSON; submitUpdate writes the new name into it before
     * sending.
     */
    JSONObject accountData;
    private AccountUpdateListener listener;

    /**
     * Returns true only for a non-empty name that differs from the stored name ignoring case: with
     * stored "Aung", typing "aung" gives false. Only the empty case shows an alert, and only when
     * showAlert is set.
     */
    private boolean validateName(boolean showAlert) {
        if (TextUtils.isEmpty(binding.firstInput.getText())) {
            if (showAlert)
                activity.showTitledMessage(getString(R.string.message), getString(R.string.inputNameError));
            return false;
        } else {
            return !binding.firstInput.getText().toString().equalsIgnoreCase(accountData.optString("name"));
        }

    }

    public static EditAccountDialog newInstance() {
        return new EditAccountDialog();
    }


    private void submitUpdate() {
        try {
            accountData.put("name", binding.firstInput.getText().toString());
            // onApiResponse matches request id 200. The whole account object is sent with the
            // "update" action.
            ApiRequests.getInstance().manageSubAccount(activity, this, 200, accountData, "update", false);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * No-op callbacks. The error dialog in onApiResponse gets this as its listener, so its
     * callbacks do nothing here.
     */
    @Override
    public void onEvent(int requestId, Object requestObject) {

    }

    @Override
    public void onStatusEvent(int requestId, Object errorObject) {

    }

    @Override
    public void onError2(int requestId, String message) {

    }

    @Override
    public void onApiResponse(int requestId, Object object, boolean isFile, Object response) {
        // Responses for other request ids are ignored.
        if (requestId == 200) {
            try {
                JSONObject result = new JSONObject(object.toString());
                // The dialog is dismissed before the outcome is shown, on success and failure
                // alike.
                dismiss();
                // status_code "0" means success. A non-empty status_desc from the server replaces
                // the default "dsu" message, and the listener receives the full response string.
                if (result.optString("status_code").equalsIgnoreCase("0")) {
                    String message = AppStringsManager.getInstance().getStringOrResource(getContext(), "dsu", R.string.dsu);
                    if (!result.optString("status_desc").isEmpty()) {
                        message = result.optString("status_desc");
                    }
                    activity.showSubMessageDialog(R.layout.custom_dialog_msg_upload_success, R.drawable.success, "", message, -1, activity.getString(R.string.ok), "", null, null, "", false);
                    listener.onAccountUpdated(result.toString());
                } else {
                    activity.showMessageDialog(R.drawable.error, "", result.optString("status_desc"), -1, getString(R.string.ok), "", this, null);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        }
    }

    public void setAccountData(JSONObject accountData) {

        try {
            // Copies through a toString round-trip, so later edits do not change the caller's
            // object; a failure is logged and keeps the previous value.
            this.accountData = new JSONObject(accountData.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setListener(AccountUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Pelnora) context;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.TVSubmit) {
            // An unchanged or empty name does nothing on submit; the disabled background from
            // refreshSaveButton does not block the click itself.
            if (validateName(true)) {
                submitUpdate();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.popup_edit_account, container, false);
        applyWindowStyle();
        binding.footerText.setOnClickListener(this);
        binding.icon.setOnClickListener((v) -> {
            dismiss();
        });
        // Sets the close icon's height and width to 49 units, scaled by the activity.
        binding.icon.getLayoutParams().height = activity.scaleToScreen(49);
        binding.icon.getLayoutParams().width = activity.scaleToScreen(49);
        binding.icon.requestLayout();
        return binding.getRoot();
    }

    /**
     * Switches only the background between the enabled and disabled drawables; it does not disable
     * the view.
     */
    public void refreshSaveButton() {

        if (validateName(false)) {
            binding.footerText.setBackground(ContextCompat.getDrawable(activity, R.drawable.gradient_red_button));
        } else {
            binding.footerText.setBackground(ContextCompat.getDrawable(activity, R.drawable.gradient_red_button_disabled));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The mobile number is for display only.
        binding.secondInput.setEnabled(false);
        if (accountData != null) {
            binding.firstInput.setText(accountData.optString("name"));
            // Places the cursor after the prefilled name.
            binding.firstInput.setSelection(binding.firstInput.length());
            binding.secondInput.setText(accountData.optString("mobileno"));
        }
        binding.footerText.setOnClickListener(this);
        refreshSaveButton();

        binding.firstInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                refreshSaveButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


}
