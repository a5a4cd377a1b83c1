/*
 * Shows a single unlock offer in a full-width dialog, rendered through a TemplatePackages view
 * with template id 43. The data object from setData is wrapped in a one-element array for
 * bindUnlockOffers. Taps come back through onItemAction from the template or through onClick from
 * a tagged view. Both paths send MPT offers to the activity's confirmation or offer dialog and all
 * others to its regular offer dialog, then dismiss. The data is saved as a string in
 * onSaveInstanceState and rebuilt in onCreateView when the field is null. An analytics event is
 * sent when the popup is built and on each offer tap.
 */
package com.pelnora.selfcare.dialogfragments.sevensteps;

import ApiCallbacks.ActionListener;

import app.core.AnalyticsEvents;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.TemplatePackages;
import com.pelnora.selfcare.dialogfragments.BaseDialog;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SevenStepsOffersMOADialog extends BaseDialog implements View.OnClickListener, TemplatePackages.ActionListener {

    private ActionListener listener;
    private Pelnora activity;

    public static SevenStepsOffersMOADialog newInstance(Bundle args) {
        SevenStepsOffersMOADialog dialogFragment = new SevenStepsOffersMOADialog();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    private JSONObject data;

    public void setActionListener(View.OnClickListener actionListener) {

    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setData(JSONObject data) {
        this.data = data;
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
        activity = (Pelnora) context;

    }

    /**
     * Reads the offer from the clicked view's tag, logs a popup click and the campaign source,
     * then routes the offer like onItemAction, always with position 0 for the regular dialog.
     */
    @Override
    public void onClick(View view) {
        try {
            JSONObject jsonObject = (JSONObject) view.getTag();
            AnalyticsEvents.getInstance().sendPopupClick(activity, "Oomanji", "");
            AppLogger.logInfo("Compaign Val", "Compaign Val: " + activity.getCampaignSource());


            if (jsonObject.optBoolean("ismptoffer")) {
                if (activity.isTablet()) {
                    activity.showMptOfferConfirmation(jsonObject, 901, activity, this);
                } else {
                    activity.showMptOfferDialog(jsonObject, 901, activity, this);
                }

            } else {
                activity.showOfferDialog(jsonObject, 901, activity, this, 0);
            }

            dismiss();

        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getArguments();
        View v = inflater.inflate(R.layout.dialog_seven_step_offers_image, container, false);


        try {
            final LinearLayout templateContainer = v.findViewById(R.id.llTemplateContainer);
            applyWindowStyle();

            // Close only dismisses; no listener event is sent.
            v.findViewById(R.id.imgClose).setVisibility(View.VISIBLE);
            v.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Restores data from the string saved in onSaveInstanceState, and only when the field
            // is null; a parse failure ends in the catch and no template is added.
            if (this.data == null && savedInstanceState != null && savedInstanceState.getString("data") != null) {
                this.data = new JSONObject(savedInstanceState.getString("data"));
            }
            // mData is the same object as data, so adding "tmplid" changes the caller's JSON, and
            // the changed JSON is what gets saved.
            JSONObject mData = this.data;
            // If data is still null here, put throws, and the catch leaves the template container
            // empty.
            mData.put("tmplid", 43);

            TemplatePackages templatePackages = new TemplatePackages(activity, "", mData, 1);
            templatePackages.setActionListener(this);

            templatePackages.setShimmerEnabled(false);
            templatePackages.setTemplateId(mData.optInt("tmplid"));
            templatePackages.setLayoutResId(R.layout.item_unlock_moa_template);


            // The offer acts as both the parent data and the only element of the offer list.
            templatePackages.bindUnlockOffers(mData, new JSONArray().put(mData), true, false);
            // Tagging the template's view with its owner lets code that holds only the view reach
            // the TemplatePackages instance.
            templatePackages.getView().setTag(templatePackages);
            templatePackages.getView().invalidate();
            templatePackages.setViewTagInteger(mData.optInt("tmplid"));
            templateContainer.addView(templatePackages.getView());

            // When "game" is absent, optJSONObject gives null, and that null is passed to the
            // analytics call.
            JSONObject item = mData.optJSONObject("game");

            AnalyticsEvents.getInstance().sendOomanjiPopup(activity, item);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return v;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null data saves nothing, so a later recreation finds no "data" string and keeps the
        // field null.
        if (data != null) {
            outState.putString("data", data.toString());
        }
    }

    /**
     * Runs after the dialog window exists; the null checks skip the resize when there is no dialog
     * or window.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Stretch the dialog window to the full width, height wraps its content
        if (getDialog() != null && getDialog().getWindow() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);
        }
    }

    /**
     * Called by TemplatePackages for taps inside the template; unlike onClick, it passes the
     * tapped position on to showOfferDialog.
     */
    @Override
    public void onItemAction(JSONObject jsonObject, String action, int pos) {
        try {
            AnalyticsEvents.getInstance().sendPopupClick(activity, "Oomanji", "");
            if (jsonObject.optBoolean("ismptoffer")) {
                if (activity.isTablet()) {
                    activity.showMptOfferConfirmation(jsonObject, 901, activity, this);
                } else {
                    activity.showMptOfferDialog(jsonObject, 901, activity, this);
                }

            } else {
                activity.showOfferDialog(jsonObject, 901, activity, this, pos);
            }

            dismiss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }
}
