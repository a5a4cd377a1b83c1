package com.pelnora.selfcare.dialogfragments.mpt;

import ApiCallbacks.ActionListener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.BaseDialog;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONObject;

/**
 * Pending-state popup whose message and button text come from the JSON set through setData;
 * setData must run before the view is created, else it closes.
 */
public class SevenStepMPTPendingDialog extends BaseDialog {

    private ActionListener listener;
    private Pelnora activity;
    private JSONObject data;



    /**
     * Arguments carry the "requestId" int that both buttons pass back to the listener; it defaults
     * to 0 when absent.
     */
    public static SevenStepMPTPendingDialog newInstance(Bundle args) {
        SevenStepMPTPendingDialog dialogFragment = new SevenStepMPTPendingDialog();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * Adds the dialog through a plain fragment transaction; any exception while adding is logged,
     * not thrown.
     */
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
        // The hosting activity must be an Pelnora; any other context throws ClassCastException
        // here.
        activity = (Pelnora) context;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Rebuilt by the system (after a rotation) without its data, the dialog closes.
        if (data == null) {
            dismiss();
            return null;
        }
        final Bundle args = getArguments();
        View v = inflater.inflate(R.layout.dialog_sevenstep_mpt_pending, container, false);
        TextView txtMsg = v.findViewById(R.id.txtMessage);
        try {
            // Server values may be empty or the literal text "null"; both fall back to the local
            // string resource.
            txtMsg.setText(TextUtils.isEmpty(data.optString("txn_desc")) || "null".equalsIgnoreCase(data.optString("txn_desc")) ? getString(R.string.below_tnc_self) : data.optString("txn_desc"));
        applyWindowStyle();

        ImageView btnClose = v.findViewById(R.id.btnClose);
        TextView btnBuyNow = v.findViewById(R.id.btnBuyNow);

        btnBuyNow.setText(TextUtils.isEmpty(data.optString("btn_txt")) || "null".equalsIgnoreCase(data.optString("btn_txt")) ? getString(R.string.bill_home) : data.optString("btn_txt"));

        // The confirm button hands the full data object to the listener, while close passes null.
        btnBuyNow.setOnClickListener(v1 -> {

            try {
                if (listener != null) {
                    listener.onEvent(getIntArg("requestId", args, 0), data);
                }
                dismiss();
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        });

        btnClose.setOnClickListener(v12 -> {

            try {
                if (listener != null) {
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
     * Left empty so nothing is saved; data and listener are fields, so after recreation they are
     * null and the dialog closes.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

}
