/*
 * Shows a PIN or one-time-code entry dialog on top of BottomBaseDialog, using a data-bound layout
 * that onCreateView inflates and onViewCreated wires up. The close icon dismisses the dialog. The
 * message text, the keyboard Done action and every text change each go to a handler that first
 * looks at requestCallback and the entered text. Focus moves to the PIN field once all listeners
 * are attached.
 */
package com.pelnora.selfcare.dialogfragments.ui;

import ApiCallbacks.ActionListener;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import app.databinding.PinEntryBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.BottomBaseDialog;

import java.util.Objects;

public class DealerAgentOtpPinDialog extends BottomBaseDialog {

    /**
     * Checked by the Done-action and text-change handlers. While it is null, both return without
     * reading the PIN.
     */
    private ActionListener requestCallback;
    private PinEntryBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        applyWindowStyle();
        // attachToRoot is false because the fragment machinery attaches the returned root itself.
        binding = DataBindingUtil.inflate(inflater,R.layout.popup_enter_pin_or_otp_dealer_and_agent, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With the model variable bound to null, binding expressions in the layout that depend on
        // it evaluate against a null model.
        binding.setModel(null);
        binding.iconImage.setOnClickListener(v -> dismiss());
        binding.messageText.setOnClickListener(v -> {
            Objects.requireNonNull(requestCallback);
            // No repository is available here, so this always fails with a NullPointerException
            throw new NullPointerException();
        });
        binding.pinInput.setOnEditorActionListener((v, actionId, event) -> {
            // Only IME_ACTION_DONE with a callback present reaches the PIN read. Every other
            // action, and Done without a callback, falls through to return true, which marks the
            // event as consumed so the keyboard's default handling does not run.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (requestCallback != null) {
                    Editable pin = binding.pinInput.getText();
                    Objects.requireNonNull(pin);
                    pin.toString().length();
                    // No repository is available here, so this always fails with a NullPointerException
                    throw new NullPointerException();
                }
            }
            return true;
        });


        binding.pinInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Each keystroke fires this, so while no callback is attached, typing has no
                // effect beyond editing the field.
                if (requestCallback == null) {
                    return;
                }
                Editable pin = binding.pinInput.getText();
                Objects.requireNonNull(pin);
                pin.toString().length();
                // No repository is available here, so this always fails with a NullPointerException
                throw new NullPointerException();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // Focus is requested last, once the editor and text listeners are already in place.
        binding.pinInput.requestFocus();
    }
}
