/*
 * Shows the details of one custom pack and lets the user confirm configuring their device with it.
 * onAttach keeps the host activity, and onCreate parses the pack from the JSON string in the
 * "data" argument. onCreateView copies fields of that object into the layout's text views and
 * wires the config button. A click on that button opens a confirmation dialog that is given this
 * fragment as its ActionListener, and onEvent answers any event by sending a back key press to the
 * host.
 */
package com.pelnora.selfcare.rfgaemtns;

import ApiCallbacks.ActionListener;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONObject;

public class CustomPacksDetails extends Parent implements View.OnClickListener, ActionListener {

    private JSONObject packDetails;
    private Pelnora pelnora;

    public CustomPacksDetails() {
    }

    @Override
    public void onEvent(int responseCode, Object response) {
        // Both the response code and the response are ignored, so every event leads back; the
        // KeyEvent is passed as null, exactly as written.
        pelnora.onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    @Override
    public void onStatusEvent(int responseCode, Object response) {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Pelnora activity; any other host makes this cast throw a
        // ClassCastException.
        pelnora = (Pelnora) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, or a missing or malformed "data" string, the exception is logged and
        // packDetails stays null. onCreateView then throws on its first optString call, which its
        // catch logs, leaving the text views empty and the button without a listener.
        if (getArguments() != null)
            try {
                packDetails = new JSONObject(getArguments().getString("data"));
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(R.layout.pack_details, container, false);
        // optString gives "" for absent keys, so a missing field shows blank. The voice-mode line
        // becomes the label followed by the mode in brackets, and price "5000" shows as "5000 Ks".
        try {
            ((TextView) view.findViewById(R.id.tv_plans_data_volume)).setText(packDetails.optString("internet"));
            ((TextView) view.findViewById(R.id.tv_plans_voice_mode)).setText(pelnora.getString(R.string.voice_label) + "(" + packDetails.optString("voicemode") + ")");
            ((TextView) view.findViewById(R.id.tv_plans_voice_volume)).setText(packDetails.optString("voice"));
            ((TextView) view.findViewById(R.id.tv_plans_sms_volume)).setText(packDetails.optString("sms"));
             ((TextView) view.findViewById(R.id.tv_plans_valididty)).setText(packDetails.optString("validity"));
            ((TextView) view.findViewById(R.id.tv_plans_desc)).setText(packDetails.optString("savings"));
            ((TextView) view.findViewById(R.id.tv_plans_amount)).setText(packDetails.optString("price")+" Ks");
            // The listener is attached only after every text is set, so an exception in any
            // earlier line leaves the button inactive.
            view.findViewById(R.id.btn_config_plans).setOnClickListener(this);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btn_config_plans:
                    // This fragment is passed as the dialog's listener here, the only place it is
                    // handed out, which ties the dialog to onEvent above.
                    pelnora.showMessageDialog(R.drawable.user_icon, "", pelnora.getString(R.string.confirm_device_config), 1, pelnora.getString(R.string.ok), "", this, null);
                    break;
            }

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
}
