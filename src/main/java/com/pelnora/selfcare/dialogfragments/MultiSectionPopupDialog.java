/*
 * Shows a view built elsewhere and handed over through setRootView, as a full-width dialog.
 * onCreateView returns that view with its iv_close_popup2 icon shown and wired to dismiss.
 * onItemAction sends a popup-click analytics event, passes the tapped JSON to the Pelnora
 * activity's dispatchCallback, and closes. setRootView must be called before the dialog shows.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.core.AnalyticsEvents;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.TemplatePackages;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONObject;

public class MultiSectionPopupDialog extends BaseDialog implements TemplatePackages.ActionListener {
    private Object data;
    private ActionListener callback;
    private int layoutId = -1;
    private Pelnora activity;
    private View rootView;


    public static MultiSectionPopupDialog newInstance(Bundle arguments) {
        MultiSectionPopupDialog fragment = new MultiSectionPopupDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    public void setData(Object data) {
        this.data = data;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments();

        // The cast requires the host to be Pelnora; the reference is kept for onItemAction.
        activity = (Pelnora) getActivity();
        // Without a root view, as after the system recreates the dialog, it closes.
        if (rootView == null) {
            dismiss();
            return null;
        }
        try {
            applyWindowStyle();
            // The root view must hold iv_close_popup2; otherwise the exception is logged and the
            // view is returned without a close icon.
            rootView.findViewById(R.id.iv_close_popup2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_close_popup2).setOnClickListener(v->dismiss());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, making the window full width with content height.
        if(getDialog() != null && getDialog().getWindow() != null){
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;;
            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void onItemAction(JSONObject ja, String string, int group) {
        try {
            AnalyticsEvents.getInstance().sendPopupClick(activity, "Multi-Category offers popups", "");
            activity.dispatchCallback(ja, 1, false);
            dismiss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }
}
