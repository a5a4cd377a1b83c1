/*
 * Shows a confirmation popup for buying a pack, built from the JSON set through setData, with the
 * card sized to the screen and the message and price filled in. Buy Now carries that same JSON as
 * its view tag, so onClick reads the pack back from the tag. It then asks BuyPackRequests to
 * verify eligibility and closes the dialog without waiting for the answer. On a successful answer
 * the unlock request goes out through the host activity that onAttach stored. Close reports to the
 * listener through onStatusEvent with a null payload.
 */
package com.pelnora.selfcare.dialogfragments.sevensteps;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ItemListener;

import app.core.ApiRequests;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.BaseDialog;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.BuyPackRequests;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirmation popup for buying a pack; data must be set before the view is created, else it
 * closes.
 */
public class ConfirmPackDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Only the close button reports here; the buy path never calls it.
     */
    private ActionListener listener;
    private Pelnora activity;
    private JSONObject data;
    /**
     * Stays 0 when setPackCode is never called, which shows the price.
     */
    private int packCode;

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setPackCode(int packCode) {
        this.packCode = packCode;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Pelnora activity, or this cast throws.
        activity = (Pelnora) context;

    }

    /**
     * Handles Buy Now only; the tag is the data object attached in onCreateView, so any other view
     * routed here needs a JSONObject tag.
     */
    @Override
    public void onClick(View view) {
        try {
            JSONObject jsonObject = (JSONObject) view.getTag();
            activity.setHighlightPending(false);


            // The callbacks arrive after the dismiss below, so they use the activity field and the
            // captured jsonObject rather than anything from the view.
            BuyPackRequests.Companion.verifyOfferEligibility(activity, jsonObject, "", new ItemListener() {
                @Override
                public void onItemResult(int buyFor, JSONObject item, String action, Object object) {
                    AppUtils.handleByopOffer(activity, item, (JSONObject) object, action);
                }

                @Override
                public void onItemSuccess(int buyFor, JSONObject selectedOffer, Intent data, Object object) {

                    try {
                        // Copies the result through its string form before checking the status; a
                        // parse failure ends in the catch and no unlock request is sent.
                        JSONObject mData = new JSONObject(selectedOffer.toString());
                        if (AppUtils.isStatusSuccess(mData)) {
                            // Reached only on a successful status; the unlock call sends the
                            // original pack from the tag, not the verification result, with
                            // request code 701 and the activity's campaign source.
                            ApiRequests.getInstance().setUnlockOffer(activity, activity, 701, jsonObject, true, "", activity.getCampaignSource());


                        }

                    } catch (JSONException e) {
                        AppLogger.logException(e);
                    }
                }
            });

            // Runs as soon as the eligibility request is started, before any callback.
            dismiss();

        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Rebuilt by the system (after a rotation) without its pack, the dialog closes.
        if (data == null) {
            dismiss();
            return null;
        }
        final Bundle args = getArguments();
        View v = inflater.inflate(R.layout.dialog_seven_step_bundle, container, false);
        TextView txtMsg = v.findViewById(R.id.txtMsg);
        TextView txtPrice = v.findViewById(R.id.txtPrice);

        CardView cardPopup = v.findViewById(R.id.cardPopup);
        // The cast requires the card's parent in the layout to be a LinearLayout; the width is
        // changed on the existing params object in place.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardPopup.getLayoutParams();
        params.width = activity.scaleToScreen(328);
        txtMsg.setText(data.optString("confirmationmsg"));

        // Pack code 90 shows no price.
        if (packCode == 90) {
            txtPrice.setText("");
        } else {
            // Fills the format string with the raw "price" value; a missing key gives an empty
            // string, so the template shows with no number.
            txtPrice.setText(activity.getResources().getString(R.string.pack_price_format, data.optString("price")));
        }


        try {
            applyWindowStyle();

            ImageView btnClose = v.findViewById(R.id.btnClose);

            // Tagging the button with data is what lets onClick recover the pack without reading
            // the field.
            v.findViewById(R.id.btnBuyNow).setTag(data);
            v.findViewById(R.id.btnBuyNow).setOnClickListener(this);

            btnClose.setOnClickListener(v12 -> {

                try {
                    if (listener != null) {
                        // requestId is read from the arguments with 0 as the default.
                        listener.onStatusEvent(getIntArg("requestId", args, 0), null);
                    }
                    dismiss();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }


            });

        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return v;
    }

    /**
     * Empty so no state is saved; the JSON fields do not survive recreation, so the dialog closes.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

}
