/*
 * Lets the user enter or pick a number in voucherInput, which starts out holding the activity's
 * msisdn. As the text changes, the confirm button turns red or gray depending on whether the
 * number validates. Confirm, or the keyboard Done action, runs submitVoucher, which validates with
 * messages. It then either dismisses, or, when the activity's banner manager is enabled, asks for
 * camera permission and dismisses once it is granted. The contacts button asks for READ_CONTACTS
 * through the activity's launcher and on grant requests it again through the dialog's own
 * launcher. That launcher's VoucherContactPermissionCallback opens the picker and fills
 * voucherInput.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionListener;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppUtils;

import androidx.core.content.ContextCompat;
public class TopUpVoucherDialog extends BaseDialog implements View.OnClickListener, ActionListener {
    /**
     * Package-private so that VoucherContactPermissionCallback can read activity and voucherInput.
     */
    Pelnora activity;
    CustomEditText voucherInput;
    /**
     * Set as a side effect of hasValidVoucher to the normalized number, or to an empty or null
     * result when validation fails.
     */
    private String voucherNumber;
    private ActivityResultLauncher permissionLauncher;
    private CustomTextView actionButton;
    /**
     * submitVoucher passes true and refreshButtonState passes false, so typing never pops up
     * messages. Non-empty text counts as valid only when validateAndNormalizeMsisdn returns
     * non-empty text, and showError is passed on to that call.
     */
    private boolean hasValidVoucher(boolean showError) {
        if (TextUtils.isEmpty(voucherInput.getText().toString())) {
            if (showError)
                activity.showTitledMessage(getString(R.string.app_name), getString(R.string.entermobileno));
            return false;
        } else if (!TextUtils.isEmpty(voucherNumber = AppUtils.validateAndNormalizeMsisdn((BaseActivity) getActivity(), voucherInput.getText().toString(), showError))) {
            return true;
        } else {
            return false;
        }
    }

    public void requestCameraPermission(int requestCode, String[] permissions) {
        // Uses the activity's launcher, whose result is a grant array checked by
        // allPermissionsGranted. A grant just dismisses the dialog; a denial shows a closable
        // message with the camera text and this dialog as listener.
        activity.permissionLauncher.launch(permissions, grantResults -> {
            if (activity.allPermissionsGranted(grantResults)) {


                dismiss();

            }else {
                activity.showClosableMessageDialog(R.drawable.permission_camera, "", getString(R.string.cameraPermission), -1, getString(R.string.okay), "", this, null, true);
            }
        });

    }

    public void requestContactsPermission(int requestCode, String[] permissions) {
        // Same launcher and check as the camera request. A grant leads to the contact picker, and
        // a denial shows the phonebook message.
        activity.permissionLauncher.launch(permissions, grantResults -> {
            if (activity.allPermissionsGranted(grantResults)) {
                launchContactPicker();
            } else {
                activity.showClosableMessageDialog(R.drawable.permission_camera, "", getString(R.string.phonebookPermission), -1, getString(R.string.okay), "", this, null, true);
            }
        });
    }

    private void launchContactPicker() {
        // Runs a second request through the dialog's own RequestPermission launcher. Only its
        // callback, VoucherContactPermissionCallback, opens the picker.
        permissionLauncher.launch(Manifest.permission.READ_CONTACTS);
    }

    private void setupEnterKeyListener(CustomEditText recipientName) {
        recipientName.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitVoucher();
            }
            // Returning false leaves the action unconsumed, so the keyboard's default Done
            // handling still runs after the submit.
            return false;
        });
    }

    private void setupTextWatcher(CustomEditText recipientName) {
        recipientName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button state is recomputed only while the field holds text.
                if (s.length() > 0) {
                    refreshButtonState();
                }
            }
        });
    }

    public void submitVoucher() {
        if (hasValidVoucher(true)) {
            // Camera permission is requested only when the activity's banner manager is enabled;
            // otherwise a valid number simply closes the dialog.
            if(activity.getBannerManager().isEnabled()) {
                requestCameraPermission(REQUEST_AUDIO_PERMISSION, new String[]{Manifest.permission.CAMERA});
            }else {
                dismiss();
            }

        }
    }

    public void refreshButtonState() {
        // Passing false keeps validation silent while it only chooses the background.
        if (hasValidVoucher(false))
            actionButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_selector_red));
        else
            actionButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_selector_gray));
    }


    @Override
    public void onEvent(int requestId, Object s) {
    }

    @Override
    public void onStatusEvent(int requestId, Object s) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Pelnora) context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.contactGivePreview)
            requestContactsPermission(REQUEST_CONTACT_PERMISSION, new String[]{Manifest.permission.READ_CONTACTS});
        else if (v.getId() == R.id.confirm)
            submitVoucher();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_up_using_voucher, container, false);
        applyWindowStyle();
        ImageView cancelImg = view.findViewById(R.id.cancelImg);
        // The close image is scaled to scaleToScreen(49) in both dimensions, and requestLayout
        // applies the new size.
        cancelImg.getLayoutParams().height = activity.scaleToScreen(49);
        cancelImg.getLayoutParams().width = activity.scaleToScreen(49);
        cancelImg.requestLayout();
        view.findViewById(R.id.confirm).setOnClickListener(this);
        actionButton = view.findViewById(R.id.confirm);
        voucherInput = view.findViewById(R.id.voucherInput);
        view.findViewById(R.id.contactGivePreview).setOnClickListener(this);
        cancelImg.setOnClickListener(t -> dismiss());
        // The watcher is attached before setText, and actionButton is bound above, so the
        // prefilled msisdn triggers refreshButtonState and the button starts in the matching
        // color.
        setupTextWatcher(voucherInput);
        setupEnterKeyListener(voucherInput);
        voucherInput.setText(activity.getMsisdn());
        voucherInput.requestFocus();
        // Puts the cursor after the prefilled text.
        voucherInput.setSelection(voucherInput.getText().toString().length());
        return view;

    }

    /**
     * These values are passed as request codes to the two permission requests.
     */
    private static final int REQUEST_AUDIO_PERMISSION = 2222;
    private static final int REQUEST_CONTACT_PERMISSION = 8009;

    public TopUpVoucherDialog() {
        super();
        // Registration happens in the constructor because Fragment requires
        // registerForActivityResult to be called before the fragment is created.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new VoucherContactPermissionCallback(this));
    }


}
