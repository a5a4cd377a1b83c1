/*
 * Shows a notice dialog whose buy button opens the MPT browser through the host activity and then
 * closes. Its close icon reports a status event to an optional listener before closing. The host
 * activity is captured in onAttach, and the JSON given through setData is used only as the buy
 * button's tag.
 */
package com.pelnora.selfcare.dialogfragments.mpt;

import ApiCallbacks.ActionListener;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.BaseDialog;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONObject;

public class ConfirmMPTPackNotRegisteredDialog extends BaseDialog implements View.OnClickListener {
   private Pelnora activity;
    private JSONObject data;
    private ActionListener listener;



    public static ConfirmMPTPackNotRegisteredDialog newInstance(Bundle data) {
        ConfirmMPTPackNotRegisteredDialog f = new ConfirmMPTPackNotRegisteredDialog();
        f.setArguments(data);
        return f;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
    public void setData(JSONObject data) {
        this.data = data;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless hosted by an Pelnora activity.
        activity = (Pelnora) context;
    }

    @Override
    public void onClick(View v) {
        try {
            // The dialog closes only if opening the browser did not throw; otherwise the failure
            // is logged and it stays open.
            activity.openMptBrowser(null, "-1", false, AppUtils.buildDefaultPageOptions() ,false);
            dismiss();
        } catch (Exception ex) {
            AppLogger.logException(ex);

        }
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Arguments are captured once here for the close handler, which reads requestId with a
            // default of 0.
            final Bundle args = this.getArguments();


            View view = inflater.inflate(R.layout.confirm_mpt_pack_not_registered_popup, container, false);
            try {

                // Any failure while styling or wiring the buttons is logged and the inflated view
                // is still returned.
                applyWindowStyle();
                View closeIconView = view.findViewById(R.id.img_close);
                View payBt = view.findViewById(R.id.buy_btn);
                payBt.setTag(data);
                payBt.setOnClickListener(this);
                closeIconView.setOnClickListener(v -> {
                    try {
                        if (listener != null) {
                            // A null payload means the listener learns only which request was
                            // closed.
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
     * Nothing is saved, so a restored copy has neither data nor listener.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Do nothing
    }
	@Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Uses commitAllowingStateLoss so showing after the host has saved its state does not
            // throw.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
}
