/*
 * Shows a sheet that lets the user pick one subscription period from push data passed as a JSON
 * string under "data" in the arguments. onCreateView parses that JSON into pushData. It then makes
 * visible each radio button named in the comma-separated "subtypes" field and tags it with its
 * period word. On OK, onClick reads the checked button's tag, hands it to the hosting Pelnora
 * activity as the pending URL, closes the sheet and opens a subscribe confirmation showing the
 * push's status_desc text. Cancel and close only dismiss, and onAttach requires the host context
 * to be a Pelnora because it casts it.
 */
package com.pelnora.selfcare.dialogfragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONObject;

public class FunTonePushDialog extends BaseDialog implements View.OnClickListener {
    private Pelnora activity;
    private View rootView;

    public static FunTonePushDialog newInstance(Bundle bundle) {
        FunTonePushDialog frag = new FunTonePushDialog();
        frag.setArguments(bundle);
        return frag;
    }
    private RadioGroup radioGroup;
    private JSONObject pushData;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (Pelnora) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk: {
                // getCheckedRadioButtonId returns -1 when no button is checked, so findViewById
                // gives null and the user is asked to choose an option instead of going on.
                RadioButton tv = rootView.findViewById(radioGroup.getCheckedRadioButtonId());
                if (tv == null) {
                    activity.showSnackbar(activity.getString(R.string.please_select_an_option));
                    return;
                }
                // The tag is the period word set in onCreateView: for example, a checked button
                // shown for subtype "W" yields "weekly", which becomes the pending URL.
                String url = tv.getTag().toString();
                activity.setPendingUrl(url);
                // dismiss comes before showMessageDialog, so the confirmation opens after this
                // sheet has closed; its two labels come from the subscribe and cancel string
                // resources.
                dismiss();
                activity.showMessageDialog(R.drawable.tick, "", pushData.optString("status_desc"), 1, activity.getString(R.string.subscribe), activity.getString(R.string.cancel), activity, null);

            }
            break;
            case R.id.cancelTV:
            case R.id.close_iv: {
                dismiss();
            }
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bottomsheet_weekly_daily, container, false);
        RadioButton monthlyBut = rootView.findViewById(R.id.monthly);
        RadioButton weeklyBut = rootView.findViewById(R.id.weekly);
        RadioButton dailyBut = rootView.findViewById(R.id.daily);
        radioGroup = rootView.findViewById(R.id.radioGroup);
        Bundle bundle = getArguments();
        try {
            pushData = new JSONObject(bundle.getString("data"));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        applyWindowStyle();
        rootView.findViewById(R.id.btnOk).setOnClickListener(this);
        rootView.findViewById(R.id.cancelTV).setOnClickListener(this);
        rootView.findViewById(R.id.close_iv).setOnClickListener(this);
        // A value such as "D,M" splits into the codes "D" and "M"; a value without a comma becomes
        // a one-element array, and an empty value matches no code, so no button is changed.
        String availableSubTypes = pushData.optString("subtypes");
        String subtypes[];
        if (availableSubTypes.contains(",")) {
            subtypes = availableSubTypes.split(",");
        } else {
            subtypes = new String[]{availableSubTypes};
        }
        for (int i = 0; i < subtypes.length; i++) {
            // Codes match case-insensitively and unknown codes are skipped. Each matched button's
            // label is the period's string resource, then " - ", then the JSON value under the
            // matching key, e.g. pushData's "daily" text for "D".
            if (subtypes[i].equalsIgnoreCase("D")) {
                dailyBut.setVisibility(View.VISIBLE);
                dailyBut.setText(activity.getString(R.string.daily) + " - " + pushData.optString("daily"));
                dailyBut.setTag("daily");
            } else if (subtypes[i].equalsIgnoreCase("W")) {
                weeklyBut.setVisibility(View.VISIBLE);
                weeklyBut.setText(activity.getString(R.string.weekly) + " - " + pushData.optString("weekly"));
                weeklyBut.setTag("weekly");
            } else if (subtypes[i].equalsIgnoreCase("M")) {
                monthlyBut.setVisibility(View.VISIBLE);
                monthlyBut.setText(activity.getString(R.string.monthly) + " - " + pushData.optString("monthly"));
                monthlyBut.setTag("monthly");
            }
        }
        return rootView;
    }
}
