/*
 * Lets the user choose how to pay for a number and shows the price breakdown before proceeding.
 * The caller supplies a JSON object through setData before the view is created; onCreateView reads
 * "mobileno", "price", "chargeInfo" and "paytypes" from it. The charges row and a recomputed total
 * appear only when charges are given. Proceed writes the chosen payment "type" into that same
 * object, passes it to the listener with the "requestId" argument, then dismisses; with nothing
 * selected it shows a snackbar and stays open.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionListener;

import app.core.AppStringsManager;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.MultiLineRadioGroup;
import com.pelnora.selfcare.utils.AppLogger;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyNumberPaymentDetailsBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    private Pelnora activity;
    /**
     * Optional; without it Proceed still dismisses the sheet but reports nothing and writes no
     * "type" into data.
     */
    private ActionListener listener;
    private MultiLineRadioGroup payTypeGroup;
    /**
     * Must be set through setData before onCreateView, which reads it while building the view;
     * Proceed later adds a "type" key to it.
     */
    private JSONObject data;
    private Bundle arguments;


    public BuyNumberPaymentDetailsBottomSheet() {
    }

    public static BuyNumberPaymentDetailsBottomSheet newInstance(
            Bundle args) {
        BuyNumberPaymentDetailsBottomSheet fragment = new BuyNumberPaymentDetailsBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;

    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style is in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog);

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        arguments = this.getArguments();
        // The dialog already exists when onCreateView runs, and the no-title feature has to be
        // requested before its content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        View rootView = layoutInflater.inflate(R.layout.buy_number_payment_details_bottom_sheet, container, false);
        // The host must be an Pelnora activity, otherwise this cast throws.
        activity = (Pelnora) getActivity();

        try {
            RelativeLayout chargeLayout = rootView.findViewById(R.id.rl_charged);
            TextView mobileNumberText = rootView.findViewById(R.id.tv_mobile_no);
            TextView priceText = rootView.findViewById(R.id.tv_price);
            TextView chargesText = rootView.findViewById(R.id.tv_charges);
            TextView totalText = rootView.findViewById(R.id.tv_total);

            View proceedButton = rootView.findViewById(R.id.tv_proceed);
            proceedButton.setOnClickListener(this);
            payTypeGroup = (MultiLineRadioGroup) rootView.findViewById(R.id.rg_pay_types);

            mobileNumberText.setText(data.optString("mobileno"));
            priceText.setText(data.optString("price"));
            // The total starts as the raw price and is replaced below only when charges are
            // present.
            totalText.setText(data.optString("price"));
            JSONObject jObject = data.optJSONObject("chargeInfo");

            // Has its own try/catch, so a malformed "paytypes" entry does not stop the charges
            // from being shown.
            populatePayTypes();
            chargeLayout.setVisibility(View.GONE);
            if (jObject != null && !TextUtils.isEmpty(jObject.optString("charges"))) {
                chargeLayout.setVisibility(View.VISIBLE);
                String price = data.optString("price");
                String charges = jObject.optString("charges");

                // Strips the currency suffix, spaces and thousands separators before parsing, e.g.
                // "1,500 Ks" becomes "1500"; charges also drop ".00", so "250.00Ks" becomes "250".
                price = price.toLowerCase().replace("ks", "").replace(" ", "").replace(",", "");
                charges = charges.toLowerCase().replace("ks", "").replace(" ", "").replace(",", "").replace(".00", "");

                // An empty string after stripping counts as zero instead of failing
                // Double.parseDouble; other non-numeric text still throws and is logged.
                if (TextUtils.isEmpty(price)) {
                    price = "0";
                }


                if (TextUtils.isEmpty(charges)) {
                    charges = "0";
                }

                // Charges are rounded up, e.g. 12.3 shows as 13. The total below uses the same
                // rounded charges.
                chargesText.setText(formatAmount((int) Math.ceil(Double.parseDouble(charges))));
                // Example: price 1500 and charges 200.5 give a total of "1,701Ks".
                totalText.setText(formatAmount((int) (Double.parseDouble(price) + Math.ceil(Double.parseDouble(charges)))) + "Ks");

            }
        } catch (Exception ax) {
            AppLogger.logException(ax);
        }
        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Returns 0 when there is no arguments bundle, otherwise the stored int or the given default.
     */
    private int getRequestId(
            String value,
            Bundle getPrefillFromArguments,
            int min_requestId) {
        if (getPrefillFromArguments == null) {
            return 0;
        } else {
            return getPrefillFromArguments.getInt(value, min_requestId);
        }

    }

    private void populatePayTypes() {
        try {
            JSONArray paymentTypeList = data.getJSONArray("paytypes");
            // An empty array leaves the three options as the layout defines them; otherwise all
            // are hidden and only enabled entries reappear.
            if (paymentTypeList.length() > 0) {
                RadioButton rbMainBal = (RadioButton) payTypeGroup.findViewById(R.id.rb_mainbal);
                RadioButton rbMpitest = (RadioButton) payTypeGroup.findViewById(R.id.rb_mpitest);
                RadioButton rbCredigDebit = (RadioButton) payTypeGroup.findViewById(R.id.rb_creditdebit);
                rbMainBal.setVisibility(View.GONE);
                rbMpitest.setVisibility(View.GONE);
                rbCredigDebit.setVisibility(View.GONE);
                for (int i = 0; i < paymentTypeList.length(); i++) {
                    JSONObject paymentType = paymentTypeList.getJSONObject(i);
                    String type = paymentType.optString("type");
                    // Unknown types are ignored; a later enabled entry of the same type relabels
                    // the same button.
                    switch (type) {
                        case "mainbal":
                            setOptionVisible(paymentType.optString("enable"), paymentType.optString("name"), rbMainBal);
                            break;
                        case "mpitesen":
                            setOptionVisible(paymentType.optString("enable"), paymentType.optString("name"), rbMpitest);
                            break;
                        case "creditdebit":
                            setOptionVisible(paymentType.optString("enable"), paymentType.optString("name"), rbCredigDebit);
                            break;
                    }

                }
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    private void setOptionVisible(String enable, String name, RadioButton rb) {
        // Only the string "true", in any letter case, shows the option; any other value leaves it
        // hidden.
        if ("true".equalsIgnoreCase(enable)) {
            rb.setText(name);
            rb.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        try {
            int selectedRadioButton = payTypeGroup.getCheckedRadioButtonId();

            if (selectedRadioButton == R.id.rb_mainbal) {
                if (listener != null) {
                    // The type is written into the caller's own JSONObject, so the caller also
                    // sees it in data after the event.
                    data.put("type", "mainbal");
                    listener.onEvent(getRequestId("requestId", arguments, 0), data);

                }
                dismiss();
            } else if (selectedRadioButton == R.id.rb_mpitest) {
                if (listener != null) {
                    data.put("type", "mpitesen");
                    listener.onEvent(getRequestId("requestId", arguments, 0), data);
                }
                dismiss();
            } else if (selectedRadioButton == R.id.rb_creditdebit) {
                if (listener != null) {
                    data.put("type", "creditdebit");
                    listener.onEvent(getRequestId("requestId", arguments, 0), data);

                }
                dismiss();
            } else {
                // With no option selected, the sheet stays open and a snackbar is shown, provided
                // the host activity is known.
                if (activity != null)
                    activity.showSnackbar(AppStringsManager.getInstance().getStringOrResource(
                            this.getContext(), "sypc", R.string.please_select_payment_source));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private String formatAmount(int price) {
        try {
            // US grouping is used whatever the device locale, e.g. 1513 becomes "1,513".
            NumberFormat format = NumberFormat.getInstance(new Locale("en", "US"));
            String formattedNumber = format.format(price);
            return formattedNumber;
        } catch (Exception ax) {
            AppLogger.logException(ax);
        }
        // Reached only if formatting throws.
        return "";
    }
}
