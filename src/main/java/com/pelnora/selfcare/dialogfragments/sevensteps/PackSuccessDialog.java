/*
 * Shows a success popup for a bought offer and, from its success button, opens the offer's game
 * page in a full-screen browser. offerData, from setOfferData, supplies the browser URL,
 * transaction id and validity. The name and price come from blankPageData when one was set and
 * from offerData otherwise. Both setters must run before the view is created, and onAttach must
 * store the Pelnora host first, because sizing, strings and the browser launch all go through it.
 * Close hands offerData to the listener's onStatusEvent.
 */
package com.pelnora.selfcare.dialogfragments.sevensteps;

import ApiCallbacks.ActionListener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import app.browser.BrowserConfig;

import org.json.JSONObject;

public class PackSuccessDialog extends BaseDialog implements View.OnClickListener {

    private ActionListener listener;
    private Pelnora activity;
    private JSONObject offerData, blankPageData, selectedData;

    public static PackSuccessDialog newInstance(Bundle args) {
        PackSuccessDialog dialogFragment = new PackSuccessDialog();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setOfferData(JSONObject data) {
        this.offerData = data;
    }

    public void setBlankPageData(JSONObject data) {
        this.blankPageData = data;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Pelnora) context;
    }

    /**
     * Builds the browser config from offerData even when blankPageData supplied the text. The page
     * options come from offerData's "blankpage" object, or, when that key is absent, from a
     * default built by AppUtils.buildPageOptions with offline item "4".
     */
    @Override
    public void onClick(View view) {
        try {

            JSONObject blank = offerData.optJSONObject("blankpage");

            BrowserConfig config = new BrowserConfig();
            config.setUrl(offerData.optString("gameurl"));
            config.setData(blank == null ? AppUtils.buildPageOptions("", true, false, false, true, AppUtils.getOfflineDownloadItem(activity, "4")) : blank);
            config.setTransactionId(offerData.optString("transid"));
            // Cache is off and full screen is on for every launch; dismiss runs only if
            // showBrowserWithConfig returns without throwing.
            config.setCacheEnabled(false);
            config.setFullScreen(true);

            activity.showBrowserWithConfig(config, true);
            dismiss();

        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final Bundle args = getArguments();
        View v = inflater.inflate(R.layout.dialog_success_play, container, false);

        CardView cardView = v.findViewById(R.id.cardPopup);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
        // Fixes the card at 302 by 378 units scaled by the activity; the cast requires a
        // LinearLayout parent in the layout.
        layoutParams.height = activity.scaleToScreen(378);
        layoutParams.width = activity.scaleToScreen(302);

        TextView txtName = v.findViewById(R.id.txtName);
        TextView txtPrice = v.findViewById(R.id.txt_price);
        TextView txtValidity = v.findViewById(R.id.txtValidityTemlpate);
        TextView btnSuccess = v.findViewById(R.id.txtSuccess);
        btnSuccess.setOnClickListener(this);

        // blankPageData takes priority for the displayed name and price; offerData is the
        // fallback.
        selectedData = blankPageData == null ? offerData : blankPageData;


        // Falls back to "offername" when "name" is empty after sanitizeString; for example
        // {"name":"","offername":"Pack A"} shows "Pack A". The fallback is shown sanitized, while
        // a non-empty name is shown as stored.
        if (TextUtils.isEmpty(AppUtils.sanitizeString(selectedData.optString("name")))) {
            txtName.setText(AppUtils.sanitizeString(selectedData.optString("offername")));
        } else {
            txtName.setText(selectedData.optString("name"));
        }

        // Uses the same rule for price: "amount" is shown only when "price" sanitizes to empty.
        if (TextUtils.isEmpty(AppUtils.sanitizeString(selectedData.optString("price")))) {
            txtPrice.setText(AppUtils.sanitizeString(selectedData.optString("amount")));
        } else {
            txtPrice.setText(selectedData.optString("price"));
        }

        // Validity always comes from offerData, never from blankPageData; the readable date
        // replaces the literal "(val)" placeholder in the template string.
        txtValidity.setText(activity.getString(R.string.validity_template).replace("(val)", AppUtils.convertToReadableDate(offerData.optString("validity"))));


        try {
            applyWindowStyle();

            ImageView btnClose = v.findViewById(R.id.btnClose);

            v.findViewById(R.id.txtSuccess).setOnClickListener(this);

            btnClose.setOnClickListener(v12 -> {

                try {
                    if (listener != null) {
                        // Close hands offerData back to the listener rather than null.
                        listener.onStatusEvent(getIntArg("requestId", args, 0), offerData);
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

    /**
     * The empty override saves nothing, so the JSON fields do not survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

}
