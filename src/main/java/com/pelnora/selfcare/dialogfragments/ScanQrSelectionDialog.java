/*
 * Builds the sheet's layout in code: a centred vertical column with one text line showing the
 * number and amount, then a proceed button and a cancel button. newInstance stores the listener in
 * a field and the request id, number and amount in the arguments. setData supplies the scan's
 * JSON, which must be set before a click for its keys to reach the listener. Each button reports
 * to the listener first and then closes the sheet.
 */
package com.pelnora.selfcare.dialogfragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import ApiCallbacks.ActionListener;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

/**
 * Sheet shown after a scanned code names a number to pay: it shows the number and amount and,
 * when the user goes on, hands the scan's JSON (with "msisdn" and "amount" filled in) to the
 * listener's onEvent under the request id; cancelling reports onStatusEvent.
 */
public class ScanQrSelectionDialog extends BottomBaseDialog {
    private ActionListener listener;
    /**
     * The scan's JSON. When it is null, proceed starts from an empty object and cancel passes null
     * on.
     */
    private JSONObject data;

    public static ScanQrSelectionDialog newInstance(ActionListener listener, Bundle args) {
        ScanQrSelectionDialog dialog = new ScanQrSelectionDialog();
        dialog.listener = listener;
        dialog.setArguments(args);
        return dialog;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Bundle.getInt gives 0 when "requestId" is absent, so the listener then sees request id
        // 0.
        int requestId = args.getInt("requestId");
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 16 dp to pixels for the padding on all four sides. For example, at density 2.0
        // this gives 32 px, and at density 1.5 it gives 24 px.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(requireContext());
        text.setText(args.getString("msisdn", "") + "\n" + args.getString("amount", ""));
        text.setGravity(Gravity.CENTER);
        root.addView(text);
        Button proceed = new Button(requireContext());
        proceed.setText(R.string.proceed);
        proceed.setOnClickListener(v -> {
            try {
                // The round trip through toString copies the scan, so adding msisdn and amount
                // leaves the caller's object untouched. Those two keys replace any values the scan
                // already had under the same names.
                JSONObject result = data == null ? new JSONObject() : new JSONObject(data.toString());
                result.put("msisdn", args.getString("msisdn", ""));
                result.put("amount", args.getString("amount", ""));
                if (listener != null) {
                    listener.onEvent(requestId, result);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            dismissDialog();
        });
        root.addView(proceed);
        Button cancel = new Button(requireContext());
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(v -> {
            if (listener != null) {
                // Cancel hands back the scan's JSON unchanged, without the msisdn and amount that
                // proceed adds.
                listener.onStatusEvent(requestId, data);
            }
            dismissDialog();
        });
        root.addView(cancel);
        return root;
    }
}
