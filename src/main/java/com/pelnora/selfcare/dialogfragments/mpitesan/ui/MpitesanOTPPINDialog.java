/*
 * Shows a bottom dialog that collects a 4-character MPIN and hands it to the caller's
 * ActionListener, together with the request code given to newInstance. The PIN is submitted on its
 * own once the trimmed text reaches exactly 4 characters, or when the keyboard's Done action
 * fires. submitPin checks the length. It then sends a JSON object holding the PIN and the
 * normalized number when the request code matches the payment panel's MPIN code, or the field's
 * text otherwise. The same listener also receives status events from the API callbacks and, in
 * mode 2, from the reset-MPIN link. The binding created in onCreateView is where every later step
 * reads the PIN.
 */
package com.pelnora.selfcare.dialogfragments.mpitesan.ui;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.AppStringsManager;
import app.core.DeeplinkHandler;

import app.databinding.PinEntryBindingBase;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.pelnora.selfcare.dialogfragments.BottomBaseDialog;
import com.pelnora.selfcare.dialogfragments.mpitesan.model.MPitesanOTPPinDialogModel;
import com.pelnora.selfcare.rfgaemtns.paymentpanel.PaymentPanelFragment;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MpitesanOTPPINDialog extends BottomBaseDialog implements ResponseListener {
    
    private ActionListener listener;
    /**
     * Stays -1 until newInstance sets it. It goes back with every listener event so the caller can
     * tell which request the PIN answers.
     */
    private int requestCode = -1;
    private MPitesanOTPPinDialogModel model;
    private PinEntryBindingBase binding;
    private int mode = 1; // in mode 2 the listener is notified when the reset-MPIN link is used

    /**
     * Auto-submit is driven by text changes. For example, typing the fourth digit calls submitPin,
     * while a fifth character makes the length 5 and does not trigger it. Exceptions from
     * submitPin are logged here instead of reaching the text framework.
     */
    private void setupPinWatcher(PinEntryEditText pinEntry) {
        pinEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                try {
                    // Trimming means spaces do not count toward the 4. This test needs exactly 4,
                    // whereas submitPin only rejects fewer than 4.
                    if (pinEntry.getText() != null && pinEntry.getText().toString().trim().length() == 4) {
                        submitPin();
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        });
    }

    /**
     * Listener, model and request code must all be set here; the API callbacks
     * dereference the listener without a null check.
     */
    public static MpitesanOTPPINDialog newInstance(MPitesanOTPPinDialogModel model, ActionListener listener, int requestCode, int mode) {
        MpitesanOTPPINDialog f = new MpitesanOTPPINDialog();
        f.setModel(model);
        f.setRequestCode(requestCode);
        f.setListener(listener);
        f.setMode(mode);
        return f;
    }

    private void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
    /**
     * Validates, then reports the PIN; the dialog closes only after a successful hand-off, a
     * JSON failure or a missing listener, never after a validation message.
     */
    private void submitPin() {
        // The analytics click is sent before validation, so attempts that are rejected below are
        // counted too.
        AnalyticsEvents.getInstance().sendPopupClick((BaseActivity) getActivity(), "MPIN input", "");
        // requireNonNull throws if the field has no text object. Empty text shows the first
        // message and keeps the dialog open for another try.
        if (TextUtils.isEmpty(Objects.requireNonNull(binding.pinEntry.getText()).toString())) {
            ((BaseActivity) requireActivity()).showSnackbar(AppStringsManager.getInstance().getStringOrResource(getContext(), "pemp", 2131952468));
            return;
        }
        // Length is checked untrimmed here. For example, "123" shows the second message and
        // returns without closing.
        if (binding.pinEntry.getText().toString().length() < 4) {
            ((BaseActivity) requireActivity()).showSnackbar(AppStringsManager.getInstance().getStringOrResource(getContext(), "pevmp", 2131952488));
            return;
        }
        if (listener == null) {
            dismiss();
            return;
        }
        // For the payment panel's MPIN request, the listener gets a JSONObject with the keys mpin
        // and mptMobile. Any other request code gets the field's Editable itself.
        if (PaymentPanelFragment.Companion.getMpinRequestCode() == requestCode) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("mpin", binding.pinEntry.getText());
                String msisdn = ((BaseActivity) requireActivity()).getMsisdn();
                obj.put("mptMobile", AppUtils.normalizeMsisdnWithDialog((BaseActivity) getActivity(), msisdn, true, 1));
                listener.onEvent(requestCode, obj);
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        } else {
            listener.onEvent(requestCode, binding.pinEntry.getText());
        }

        dismiss();
    }
    
    /**
     * Casts the response to a JSONObject. On a success status it reports the PIN and closes, but
     * only when a listener is set; with no listener it stays open. Otherwise it closes and passes
     * status_desc to onStatusEvent; optString yields "" when that key is absent.
     */
    @Override
    public void onApiResponse(int requestId, Object response, boolean cachedFlag, Object headers) {
        JSONObject result = (JSONObject) response;
        if (AppUtils.isStatusSuccess(result)) {
            if (listener != null) {
                listener.onEvent(requestCode, binding.pinEntry.getText());
                dismiss();
            }
        } else {
            dismiss();
            listener.onStatusEvent(requestCode, result.optString("status_desc"));
        }
    }

    @Override
    public void onError2(int requestId, String message) {
        // Closes, shows the message in the host activity's snackbar and forwards it as a status
        // event. requireActivity throws if the fragment is already detached.
        dismiss();
        ((BaseActivity) requireActivity()).showSnackbar(message);
        listener.onStatusEvent(requestCode, message);
    }


    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setModel(MPitesanOTPPinDialogModel model) {
        this.model = model;
    }

    /**
     * Only Done on the field with the PIN's id submits. Returning true marks every editor action
     * as handled, whichever field or action it is.
     */
    public void setupEditorAction(EditText editText) {

        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                if (editText.getId() == R.id.popup_enter_mpin_mpitesan_0) {
                    submitPin();
                }
            }
            return true;
        });
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
        // Failures in super.onCreate or setStyle are logged rather than crashing dialog creation.
        try {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NORMAL, R.style.dialogTheme);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Window style and cancel behaviour are set before inflating, so tapping outside or
        // pressing back closes the dialog.
        applyWindowStyle();
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().setCancelable(true);
        }

        binding = DataBindingUtil.inflate(inflater, R.layout.popup_enter_mpin_mpitesan, container, false);
        // Focus and selection go to the PIN field so typing starts there.
        binding.pinEntry.requestFocus();
        binding.pinEntry.setSelected(true);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // A transparent window background leaves only the layout's own background visible. Any
            // failure here is logged so the rest of setup still runs.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            AnalyticsEvents.getInstance().sendPopupView(getActivity(), "MPIN input");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        binding.setModel(model);
        binding.icon.setOnClickListener(v -> dismiss());
        // Opens the reset-MPIN deeplink. In mode 2 the listener first gets an empty status event,
        // which needs a non-null listener. The dialog closes whether or not the JSON step
        // succeeded.
        binding.text1.setOnClickListener((v) -> {
            try {
                JSONObject data = new JSONObject();
                data.put("url", "ALL##REDIRECT##MPT##RESETMPIN");
                if (mode == 2) {
                    listener.onStatusEvent(requestCode, "");
                }
                DeeplinkHandler.getInstance((Pelnora) getActivity()).handleBannerClick(data, 1, false);
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
            dismiss();
        });


        // Reaching 4 characters and pressing Done are the two paths into submitPin.
        setupPinWatcher(binding.pinEntry);
        setupEditorAction(binding.pinEntry);
    }
}
