/*
 * Renders the JSONObject set through setData as a TemplatePackages section of horizontal items
 * inside the dailog_cdiscount_popup layout. onCreateView builds the section from the object's
 * "title", "tmplid" and "secid", adds it to ll_main_view, and sends an analytics event for the
 * popup. The dialog registers itself as the section's action listener. A tapped item therefore
 * reaches onItemAction, which sends click analytics, forwards the item to the activity's
 * dispatchCallback, and dismisses.
 */
package com.pelnora.selfcare.dialogfragments;

import app.core.AnalyticsEvents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.TemplatePackages;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONObject;

/**
 * Builds a horizontal package list from the JSONObject in data; the host activity must be Pelnora.
 */
public class MultiSectionPopupDialog1 extends BaseDialog implements TemplatePackages.ActionListener {
    private Object data;
    private int layoutId = -1;
    private Pelnora activity;

    /**
     * Must be called before the view is created. A value that is not a JSONObject makes the cast
     * in onCreateView throw, and the exception is logged.
     */
    public void setData(Object data) {
        this.data = data;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments();

        View view = inflater.inflate(R.layout.dailog_cdiscount_popup, container, false);
        activity = (Pelnora) getActivity();

        try {
            LinearLayout mainView = view.findViewById(R.id.ll_main_view);
            applyWindowStyle();
            view.findViewById(R.id.iv_close_popup2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_close_popup2).setOnClickListener(v -> dismiss());
            // Without data set through setData the exception is only logged, leaving an empty
            // main view.
            JSONObject object = (JSONObject) data;
            TemplatePackages templatePackages = new TemplatePackages(activity,
                    object.optString("title"),
                    object,
                    1);
            templatePackages.setActionListener(this);
            templatePackages.setShimmerEnabled(false);
            templatePackages.setTemplateId(object.optInt("tmplid"));
            templatePackages.setLayoutResId(R.layout.adapter_templatepackages_item_horizontal);
            // Item width 101 and height 85 pass through scaleToScreen, so the item size follows
            // the screen.
            templatePackages.setItemWidth(activity.scaleToScreen(101));
            templatePackages.setItemHeight(activity.scaleToScreen(85));
            templatePackages.bindGroupSection(null, object, true, false);
            // optInt gives 0 when "secid" or "tmplid" is missing, so both the view id and the tag
            // then become 0.
            templatePackages.setViewId(object.optInt("secid"));
            templatePackages.setViewTagInteger(object.optInt("tmplid"));

            mainView.addView(templatePackages.getView());
            // Sent only after the section is added, so the event is skipped when any earlier step
            // throws.
            AnalyticsEvents.getInstance().sendMultiCategoryPopup(activity, object);
        } catch (Exception e) {
            AppLogger.logException(e);
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the window to full width and content height.
        if (getDialog() != null && getDialog().getWindow() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            ;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            ;
            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void onItemAction(JSONObject ja, String string, int group) {
        // Only ja is forwarded; dispatchCallback gets 1 and false with it, and the dialog closes
        // unless a step throws.
        try {
            AnalyticsEvents.getInstance().sendPopupClick(activity, "Multi-Category offers popups", "");
            activity.dispatchCallback(ja, 1, false);
            dismiss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }
}
