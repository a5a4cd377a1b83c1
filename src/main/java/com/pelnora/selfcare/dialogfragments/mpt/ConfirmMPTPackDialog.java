/*
 * Builds a purchase-confirmation dialog prefilled with the user's own local number. The user may
 * replace that number with one picked from contacts, and must type an MPIN. On the buy button, the
 * number is validated and normalized and the MPIN is checked. The pack's eligibility is then
 * verified, and only a success status from that check sends the unlock request with id 702,
 * carrying the same number and MPIN. Contact picking goes through a permission launcher, then a
 * contact-pick activity whose result fills the number field. The activity reference comes from
 * onAttach and is used by nearly every step after it.
 */
package com.pelnora.selfcare.dialogfragments.mpt;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ItemListener;

import app.core.ApiRequests;
import app.core.AppStringsManager;
import app.core.ImageLoader;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.BaseDialog;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.BuyPackRequests;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms an MPT pack purchase for a chosen number after checking an MPIN of at least 4
 * characters; the pack JSON must be given through setData before the view is built, else it
 * closes.
 */
public class ConfirmMPTPackDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Holds the target number, prefilled with the user's own number or filled from a picked
     * contact.
     */
    private EditText mobileInput;
    private EditText mpinInput;

    /**
     * Pack JSON. Its name, price and validity are shown, and it is attached to the buy button so
     * onClick can pass it to the eligibility check.
     */
    private JSONObject data;
    private Pelnora activity;
    private ActionListener listener;
    /**
     * Registered as a field initializer because the activity result API requires registration
     * before the fragment starts. The outcome goes to handlePermissionResult.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::handlePermissionResult);

    public static ConfirmMPTPackDialog newInstance(Bundle data) {
        ConfirmMPTPackDialog f = new ConfirmMPTPackDialog();
        f.setArguments(data);
        return f;
    }

    /**
     * When granted, opens the contact picker with request code 1007, which onActivityResult
     * matches; a null intent opens nothing. A denial is only logged.
     */
    private void handlePermissionResult(boolean isGranted) {
        if (isGranted) {
            Intent contactIntent = ImageLoader.getInstance().createContactPickIntent((BaseActivity) getActivity());
            if (contactIntent != null) {
                startActivityForResult(contactIntent, 1007);
            }
        } else {
            AppLogger.logInfo("GiftPartyDialog", "onActivityResult: PERMISSION DENIED");
        }
    }

    private void requestContactsPermission() {
        permissionLauncher.launch(Manifest.permission.READ_CONTACTS);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
    public void setData(JSONObject data) {
        this.data = data;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1007 && resultCode == Activity.RESULT_OK) {
                ImageLoader.getInstance().fillPhoneField(data, mobileInput, activity, false, true);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Assumes the host is always an Pelnora activity; any other host throws a
        // ClassCastException here.
        activity = (Pelnora) context;
    }

    @Override
    public void onClick(View v) {
        try {
            // An empty normalized number skips everything below and leaves the dialog open.
            String msisdn = AppUtils.validateAndNormalizeMsisdn(activity, mobileInput.getText().toString(), true);
            if (!TextUtils.isEmpty(msisdn)) {
                // The MPIN checks come next, in order: empty first, then shorter than 4
                // characters. Each shows a titled message and keeps the dialog open.
                if (TextUtils.isEmpty(mpinInput.getText().toString())) {
                    ((Pelnora) getActivity()).showTitledMessage("", AppStringsManager.getInstance().getStringOrResource(getContext(), "pemp", 2131952468));
                    return;
                }
                if (mpinInput.getText().toString().length() < 4) {
                    ((Pelnora) getActivity()).showTitledMessage("", AppStringsManager.getInstance().getStringOrResource(getContext(), "pevmp", 2131952488));
                    return;
                }
                activity.setHighlightPending(false);
                // The tag is the pack JSON attached to the buy button in onCreateView.
                JSONObject offer = (JSONObject) v.getTag();
                // When isNumberInList reports the number, the target sent is empty. Any other
                // number is sent as its normalized form.
                String targetMsisdn = !AppUtils.isNumberInList(msisdn, activity) ? msisdn : "";
                BuyPackRequests.verifyOfferEligibility(activity, offer, targetMsisdn, new ItemListener() {
                    @Override
                    public void onItemResult(int requestCode, JSONObject json, String message, Object headers) {
                        // Non-success outcomes of the eligibility check are handed to
                        // handleByopOffer with the response headers and message.
                        AppUtils.handleByopOffer(activity, json, (JSONObject) headers, message);
                    }

                    @Override
                    public void onItemSuccess(int requestCode, JSONObject json, Intent data, Object headers) {
                        try {
                            // The response is copied through its string form before checking the
                            // status. The unlock runs only on success, reusing the number and MPIN
                            // field captured at click time.
                            JSONObject resultObj = new JSONObject(json.toString());
                            if (AppUtils.isStatusSuccess(resultObj)) {
                                ApiRequests.getInstance().setMptUnlockOffer(activity, activity, 702, offer, true, msisdn, mpinInput.getText().toString(), "", activity.getCampaignSource());
                            }
                        } catch (JSONException ex) {
                            AppLogger.logException(ex);
                        }
                    }
                });
                // Closes right after starting the eligibility request, without waiting for its
                // callback.
                dismiss();
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Rebuilt by the system (after a rotation) without its pack, the dialog closes.
            if (data == null) {
                dismiss();
                return null;
            }

            final Bundle args = this.getArguments();

            View view = inflater.inflate(R.layout.confirm_mpt_pre_pay_pack_popup, container, false);

            TextView packNameTextView = view.findViewById(R.id.pack_name);
            TextView detail = view.findViewById(R.id.message);

            mpinInput = view.findViewById(R.id.confirmPin);
            mobileInput = view.findViewById(R.id.mobile_no);

            // Prefills the local form of the user's own number, so buying for oneself needs no
            // typing.
            mobileInput.setText(AppUtils.toLocalNumber(activity, activity.getMsisdn()));

            view.findViewById(R.id.img_contacts).setOnClickListener(v -> requestContactsPermission());

            packNameTextView.setText(getString(R.string.confirm_mpt_pack_desc, data.optString("name"), data.optString("price")));
            // Missing, empty or literal "null" validity becomes "0" so parseInt has a number to
            // read.
            String validity = data.optString("validity");
            if (TextUtils.isEmpty(validity) || "null".equalsIgnoreCase(validity.trim())) {
                validity = "0";
            }
            // 0 or 1 picks the singular day label and anything else the plural. For example, "1"
            // fills (val) with "1" plus the day word, while "30" uses the days word. The displayed
            // number is the raw validity string.
            if (Integer.parseInt(validity) == 1 || Integer.parseInt(validity) == 0) {
                detail.setText(activity.getString(R.string.validity).replace("(val)", data.optString("validity") + " " + getString(R.string.day)));
            } else {
                detail.setText(activity.getString(R.string.validity).replace("(val)", data.optString("validity") + " " + getString(R.string.days)));
            }
            try {

                applyWindowStyle();
                View closeIconView = view.findViewById(R.id.img_close);
                View payBt = view.findViewById(R.id.buy_btn);
                // Storing the pack as the tag lets onClick read it from the clicked view.
                payBt.setTag(data);
                payBt.setOnClickListener(this);
                closeIconView.setOnClickListener(v -> {
                    try {
                        if (listener != null) {
                            // The close icon reports the requestId argument, 0 if absent, with a
                            // null payload, and only when a listener is set.
                            listener.onStatusEvent(getIntArg("requestId", args, 0), null);
                        }
                        dismiss();
                    } catch (Exception ex) {
                        AppLogger.logException(ex);

                    }
                });

            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
            return view;
        
    }
    /**
     * Saves nothing, so restored instances lose their data and listener and close.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Do nothing
    }
	@Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Adds itself with commitAllowingStateLoss, so showing after the host has saved its
            // state does not throw; other failures are logged.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
}
