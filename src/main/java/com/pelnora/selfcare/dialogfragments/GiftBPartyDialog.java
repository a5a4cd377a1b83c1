/*
 * Collects a receiver mobile number so the caller can gift an offer to another party. The number
 * can be typed or taken from contacts. Tapping the contact icon requests READ_CONTACTS through
 * permissionLauncher, and GiftContactPermissionCallback then fills numberInput; it reaches
 * activity and numberInput because both are package-visible. Tapping the gift label normalises the
 * number, passes the "data" argument and the number to the ActionListener2 and dismisses. Close
 * only dismisses.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionListener2;

import app.core.AppStringsManager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

public class GiftBPartyDialog extends BaseDialog {
    Pelnora activity;
    EditText numberInput;
    private ActionListener2 listener;
    private String offerType = "";
    /**
     * Registered as a field initialiser because the Activity Result API needs registration before
     * the fragment is created; the callback keeps this dialog so it can reach its fields.
     */
    private ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new GiftContactPermissionCallback(this));


    private void requestContactsPermission() {
        permissionLauncher.launch(android.Manifest.permission.READ_CONTACTS);
    }

    public static GiftBPartyDialog newInstance(Bundle bundle) {
        GiftBPartyDialog frag = new GiftBPartyDialog();
        frag.setArguments(bundle);
        return frag;
    }


    /**
     * Called by the close button before dismiss; its body is empty, so closing sends nothing to
     * the listener.
     */
    private void handleCancel() {
    }

    public void setListener(ActionListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Pelnora) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        applyWindowStyle();
        View RootView = inflater.inflate(R.layout.gift_bparty_layout, container, false);
        try {
            offerType = getStringArg("offerType", bundle);
            RootView.findViewById(R.id.contactIV).setOnClickListener((v) -> {
                requestContactsPermission();
            });
            numberInput = RootView.findViewById(R.id.editText);
            ImageView windowImage = RootView.findViewById(R.id.imageView);
            ImageLoader.loadResourceImage(this.activity, windowImage, R.drawable.header_bg1);
            ((TextView) RootView.findViewById(R.id.giftTV)).setText(getString(R.string.gift));
            ((TextView) RootView.findViewById(R.id.msgTV)).setText(AppStringsManager.getInstance().getStringOrResource(getContext(), "petrmn", R.string.enter_receiver_mobile_number));
            // The gift label itself acts as the submit control.
            RootView.findViewById(R.id.giftTV).setOnClickListener((v) -> {
                String msisdn = numberInput.getText().toString().trim();
                // When validation returns an empty value the handler returns early and the dialog
                // stays open, so the user can correct the number.
                msisdn = AppUtils.validateAndNormalizeMsisdn(activity, msisdn, true);
                if (TextUtils.isEmpty(msisdn)) {

                    return;
                }
                // With no listener set, the number is dropped but the dialog still closes.
                if (listener != null) {
                    listener.onNumberSubmitted(getStringArg("data", bundle), msisdn);
                }
                dismiss();
            });
            RootView.findViewById(R.id.close_iv).setOnClickListener((v) -> {
                handleCancel();
                dismiss();
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return RootView;
    }

}
