/*
 * Asks for a mobile number and an MPIN, then hands both to an OcrCallback. The arguments give the
 * prefilled number, an HTML message, an optional label for the action button and a buttonType that
 * restyles that button. A number can also come from contacts, either through
 * MPitesanContactPermissionCallback or through onActivityResult for request code 1007; both clear
 * the PIN. submitPayment checks the number and a PIN of at least four characters, then packs
 * mobile, mpin and requestTag into a HeaderMap for the listener.
 */
package com.pelnora.selfcare.dialogfragments;

import callbacks.OcrCallback;

import app.core.AppStringsManager;
import app.core.HeaderMap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import java.util.Dictionary;

public class MPitesanDialog extends BaseDialog {
    Pelnora activity;
    private OcrCallback requestListener;
    /**
     * Package-visible so the permission callback can write the picked number and clear the PIN.
     */
    EditText mobileInput, pinInput;
    /**
     * Created during construction so registration happens before the fragment is created; the
     * callback keeps this dialog to reach its inputs.
     */
    private ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new MPitesanContactPermissionCallback(this));


    private void requestContactsPermission() {
        permissionLauncher.launch(android.Manifest.permission.READ_CONTACTS);
    }

    public static MPitesanDialog newInstance(Bundle bundle) {
        MPitesanDialog frag = new MPitesanDialog();
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Validation and hand-off run only when a listener is set; with none, the dialog simply
     * dismisses. Each failed check returns before dismiss, so the user can correct the entry.
     */
    private void submitPayment(Bundle bundle, View v) {
        if (requestListener != null) {
            String msisdn = mobileInput.getText().toString();
            msisdn = AppUtils.validateAndNormalizeMsisdn(activity, msisdn, true);
            if (TextUtils.isEmpty(msisdn)) {
                return;
            }
            // Spaces are removed before the length check, so "12 34" counts as "1234" and passes,
            // while "12 3" becomes "123" and fails the four-character minimum.
            String mpin = pinInput.getText().toString().replace(" ", "");
            if (TextUtils.isEmpty(mpin)) {
                activity.showTitledMessage(getString(R.string.err), AppStringsManager.getInstance().getStringOrResource(getContext(), "pemp", R.string.please_enter_mpin));
                return;
            } else if (mpin.length() < 4) {
                activity.showTitledMessage(getString(R.string.err), AppStringsManager.getInstance().getStringOrResource(getContext(), "pevmp", R.string.please_enter_valid_mpin));
                return;
            }

            // The map carries the normalised number, the cleaned PIN and requestTag exactly as the
            // argument object stored it.
            Dictionary mapBack = new HeaderMap();
            mapBack.put("mobile", msisdn);
            mapBack.put("mpin", mpin);
            mapBack.put("requestTag", bundle.get("requestTag"));
            // requestId falls back to 0 when the argument is missing; the clicked view and an
            // empty string are passed along with the map.
            requestListener.onDialogAction(getIntArg("requestId", bundle, 0), v, "", mapBack);
        }

        // Reached after a successful hand-off and also when no listener is set.
        dismiss();
    }

    public void setListener(OcrCallback ocrCallback) {
        this.requestListener = ocrCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only request code 1007 with RESULT_OK is handled; any other result is ignored.
            if (requestCode == 1007 && resultCode == Activity.RESULT_OK) {
                app.core.ImageLoader.getInstance().fillPhoneField(data, mobileInput, activity, false, true);
                pinInput.setText("");
                return;
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Pelnora) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        View RootView = inflater.inflate(R.layout.mpitesan_create_pin, container, false);
        applyWindowStyle();
        try {
            ImageView windowImage = RootView.findViewById(R.id.iconIV);
            ImageLoader.loadResourceImage(this.activity, windowImage, R.drawable.tick);
            ImageView contactImg = RootView.findViewById(R.id.msgTVtype4);
            mobileInput = RootView.findViewById(R.id.numEt);
            pinInput = RootView.findViewById(R.id.mpinET);
            mobileInput.setText(getStringArg("number", bundle));

            ((TextView) RootView.findViewById(R.id.msgTV)).setText(HtmlCompat.fromHtml(getStringArg("message", bundle), HtmlCompat.FROM_HTML_MODE_LEGACY));
            String activateBut = getStringArg("activateBut", bundle);
            // An empty activateBut leaves the layout's own label on cancelTV1.
            if (activateBut.length() > 0)
                ((TextView) RootView.findViewById(R.id.cancelTV1)).setText(activateBut);

            contactImg.setOnClickListener((v) -> {
                requestContactsPermission();
            });
            // cancelTV1 runs submitPayment, while cancelTV only dismisses.
            RootView.findViewById(R.id.cancelTV1).setOnClickListener((v) ->
                    submitPayment(bundle, v));
            RootView.findViewById(R.id.cancelTV).setOnClickListener((v) -> {
                dismiss();
            });

            // Any non-zero buttonType gives cancelTV1 the right-rounded background. Type 1 also
            // replaces its layout params, centring it horizontally below msgTV with wrap-content
            // size, so rules it had from the layout no longer apply. With no argument the default
            // 0 leaves the button as laid out.
            if (getIntArg("buttonType", bundle, 0) != 0) {
                RootView.findViewById(R.id.cancelTV1).setBackgroundResource(R.drawable.right_round_rect_btn);

                if (getIntArg("buttonType", bundle, 0) == 1) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.BELOW, R.id.msgTV);
                    RootView.findViewById(R.id.cancelTV1).setLayoutParams(params);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return RootView;
    }

    /**
     * Left empty, so this dialog adds nothing to outState.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }
}
