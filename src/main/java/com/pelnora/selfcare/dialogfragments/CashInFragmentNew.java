/*
 * A cash-in screen. initViews fetches the allowed denominations as request 2, and the reply fills
 * a three-column grid and sets the amount limits. The amount field reformats itself with thousands
 * separators and selects the grid item whose digits match the typed amount, while tapping an item
 * writes its digits into the field. Submit checks the amount against the limits, validates the
 * customer number and sends the cash-in request as request 10, whose reply opens a transaction
 * status screen. customerInfo, set through setCustomerInfo, supplies the prefilled amount, number
 * and name, and onApiResponse tells both replies apart by request id.
 */
package com.pelnora.selfcare.dialogfragments;

import app.adapters.SelectableAdapter;

import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.ApiRequests;
import app.core.AppStringsManager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.model.Details;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashInFragmentNew extends Parent implements View.OnClickListener, ResponseListener {
    private RecyclerView denominationList;
    private SelectableAdapter denominationAdapter;
    private EditText amountInput;
    private TextView mobileLabel;
    /**
     * Raw denomination strings from the reply, kept so the amount watcher can match typed text
     * against them by index.
     */
    private JSONArray denominations;
    private LinearLayout emptyState;
    private Button submitButton;
    /**
     * Set only inside the amount watcher, from customerInfo's number; submit validates whatever
     * the last text change stored here.
     */
    private String msisdn;
    private RecyclerView  suggestionList;
    private LinearLayout selectedPanel,emptyContainer;
    /**
     * The user's own number in local form, shown in the header; the cash-in request uses the
     * msisdn field instead.
     */
    private String currentNumber="";

    /**
     * Limits from the denominations reply. An empty minvalue or maxvalue becomes 0, and a 0 in
     * either one turns off the range check on submit.
     */
    private int minAmount;
    private int maxAmount;
    private TextView summaryText;


    private JSONObject customerInfo;

    private void showDenominations(JSONArray denominations) {
        // An empty array shows the empty state and leaves the amount field and submit button at
        // their layout visibility.
        if (denominations.length() > 0) {
            emptyState.setVisibility(View.GONE);
            denominationList.setVisibility(View.VISIBLE);
            ((ViewGroup) amountInput.getParent()).setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            summaryText.setVisibility(View.VISIBLE);

            // GridLayoutManager extends LinearLayoutManager, so the cast holds; the grid shows
            // three items per row and scrolls vertically.
            RecyclerView.LayoutManager manager = new GridLayoutManager(activity, 3);
            ((LinearLayoutManager) manager).setOrientation(RecyclerView.VERTICAL);
            JSONArray items = new JSONArray();
            try {
                // Each raw value is wrapped as {"normal_price": value}, the shape that onClick
                // reads back from the adapter's items.
                for (int i = 0; i < denominations.length(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("normal_price", denominations.get(i));
                    items.put(object);
                }
            } catch (Exception e) {
                // A failure part way keeps the items built so far, and the adapter is still
                // created with them.
                AppLogger.logException(e);

            }
            denominationAdapter = new SelectableAdapter(activity);
            denominationAdapter.setItems(items);
            denominationAdapter.setClickListener(this);
            denominationList.setLayoutManager(manager);
            denominationList.setAdapter(denominationAdapter);
        } else {
            emptyState.setVisibility(View.VISIBLE);
            denominationList.setVisibility(View.GONE);
        }
    }
    private void initViews(View view) {
        selectedPanel = view.findViewById(R.id.selected_number_panel);
        mobileLabel = view.findViewById(R.id.mobileno);
        suggestionList = view.findViewById(R.id.suggestionList);
        emptyContainer=view.findViewById(R.id.emptyContainer);
        denominationList  = view.findViewById(R.id.denominations);
        emptyState=view.findViewById(R.id.empty_state);
        submitButton = view.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);
        summaryText= view.findViewById(R.id.summarytext);
        amountInput = view.findViewById(R.id.amount);
        amountInput.addTextChangedListener(amountWatcher);
        // Shows the user's own number, converted to local form.
        currentNumber = AppUtils.toLocalNumber(activity, AppUtils.getMsisdn(activity));
        mobileLabel.setText(currentNumber);
        // Prefills the amount before the denominations arrive; the watcher formats it but cannot
        // match it yet, because the adapter is still null.
        if(customerInfo!=null){
            amountInput.setText(customerInfo.optString("amount"));
        }
        // The reply comes back to onApiResponse as request id 2.
        ApiRequests.getInstance().getMptCashInDenominations(activity, this, 2);

    }
    private String pendingText = "";
    private String cachedNumber = "";
    public static CashInFragmentNew newInstance() {
        return new CashInFragmentNew();
    }

    private void handleDenominationsResponse(Object response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                // An empty string is mapped to "0" before parsing, so a missing limit becomes 0
                // instead of a parse error.
                minAmount = Integer.parseInt(jsonObject.optString("minvalue").equals("") ? "0" : jsonObject.optString("minvalue"));
                maxAmount = Integer.parseInt(jsonObject.optString("maxvalue").equals("") ? "0" : jsonObject.optString("maxvalue"));
              denominations =jsonObject.getJSONArray("denominations");
                showDenominations(jsonObject.getJSONArray("denominations"));
                // Setting the amount again once the adapter exists reruns the watcher, which now
                // selects the denomination equal to the prefilled amount; customerInfo must be set
                // by now, since it is read here without a check.
                amountInput.setText(customerInfo.optString("amount"));
            } else {
                emptyState.setVisibility(View.VISIBLE);
                denominationList.setVisibility(View.GONE);
                activity.showInfoSnackbar(activity.getString(R.string.app_name_genric), jsonObject.optString("status_desc"));
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    private void handlePurchaseResponse(Object response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                // Records the request with the typed amount, the customer's number and the user's
                // own number.
                AnalyticsEvents.getInstance().sendScanQr(activity, "Request Cash in", null, amountInput.getText().toString(), customerInfo.optString("number"), AppUtils.getMsisdn(getActivity()));

                ArrayList<Details> mDetailsList = new ArrayList<>();
                // Each data entry becomes a name/value Details row for the status screen, kept in
                // reply order.
                JSONArray mArrayObject = jsonObject.getJSONArray("data");
                if (mArrayObject.length() > 0) {
                    for (int x = 0; x < mArrayObject.length(); x++) {
                        JSONObject mObject = (JSONObject) mArrayObject.get(x);
                        Details mDetails = new Details(mObject.optString("name"), mObject.optString("value"));
                        mDetailsList.add(mDetails);
                    }
                }
                Bundle args = new Bundle();
                args.putParcelableArrayList("mDetailsList", mDetailsList);
                args.putString("title", jsonObject.optString("title"));
                args.putString("shortdesc", jsonObject.optString("shortdesc"));
                args.putString("validity", jsonObject.optString("validity"));
                // This screen is popped first, so it is removed before the status screen is
                // opened.
                activity.popFragment();
                activity.openTransactionStatus(args, AppStringsManager.getInstance().getStringOrResource(activity, "rmci", R.string.cash_in_title));
            } else {
                // On a non-zero status the reason is shown in a closable dialog, and the form
                // stays as it was filled.
                activity.showClosableMessageDialog(R.drawable.vector_close_green, getString(R.string.app_name_genric), jsonObject.optString("status_desc"), 1, getString(R.string.ok), "", null, null, false);
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    private void updateSubmitState(String number, String amount) {
         // Both the number and the amount must be non-empty. With customerInfo unset the number is
         // "", so submit stays disabled whatever is typed.
         boolean isReady = amount.length() > 0 && number.length() > 0;
        submitButton.setEnabled(isReady);
    }

    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // string is read before reformatting, with any commas removed. Both the
            // submit-state check and the denomination matching use this text.
            String string = amountInput.getText().toString().trim().replaceAll(",", "");
            if (!TextUtils.isEmpty(s.toString())) {
                // Reformat with thousands separators without re-triggering this watcher
                amountInput.removeTextChangedListener(this);
                String cleanString = s.toString().replaceAll("[,]", "");

                if (!cleanString.isEmpty()) {
                    // For "5000" or "5,000" the parsed value 5000.0 is formatted in US style as
                    // "5,000", and the cursor is moved to the end.
                    double parsed = Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getNumberInstance(Locale.US).format(parsed);

                    amountInput.setText(formatted);
                    amountInput.setSelection(formatted.length());
                }

                amountInput.addTextChangedListener(this);
            }

                msisdn = customerInfo != null ? customerInfo.optString("number") : "";
                updateSubmitState(msisdn, string);

                // Matching needs the adapter, so nothing is selected until the denominations reply
                // has been shown.
                if (denominationAdapter != null) {
                    if (string.length() > 0) {
                        // Any earlier pick is cleared first, so at most one item ends up selected,
                        // and none when the amount matches no denomination.
                        denominationAdapter.clearSelection();
                        denominationAdapter.notifyDataSetChanged();
                        // Denominations are compared digits-only, so "5,000 Ks" matches "5000".
                        // Typed text with commas is compared with the commas removed.
                        for (int i = 0; i < denominations.length(); i++) {
                            try {
                                String value = ((String) denominations.get(i)).replaceAll("[^0-9]", "");

                                if (string.equals(value)) {
                                    denominationAdapter.setSelectedPosition(i);
                                    // The first matching index wins.
                                    break;
                                }
                            } catch (JSONException e) {
                                AppLogger.logException(e);
                            }
                        }
                    } else {
                        denominationAdapter.clearSelection();
                        denominationAdapter.notifyDataSetChanged();
                    }
                }
        }
    };

    @Override
    public void onApiResponse(int requestId, Object response, boolean isSuccess, Object args) {
        // Replies are routed by the id they were sent with, 2 for denominations and 10 for the
        // cash-in request; other ids are ignored.
        switch (requestId) {
            case 2:
                try {
                    handleDenominationsResponse(response);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
            case 10:
                try {
                    handlePurchaseResponse(response);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
        }
    }

    @Override
    public void onError2(int requestId, String errorMessage) {
        super.onError2(requestId, errorMessage);
    }

    public void setCustomerInfo(JSONObject customerInfo) {
        this.customerInfo = customerInfo;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.container_price) { // the denomination SelectableAdapter hands on
            // The adapter tags each item view with its position, which is used here to fetch the
            // item from the adapter's list.
            int tag = (int) view.getTag();
            try {
                JSONObject jsonObject = denominationAdapter.getItems().getJSONObject(tag);
                submitButton.setTag(null);
                // The enabled state follows the item's isChecked flag: a checked item enables
                // submit and an unchecked one disables it.
                submitButton.setEnabled(jsonObject.optBoolean("isChecked"));
                if (jsonObject.optBoolean("isChecked")) {
                    // Writing the digits reruns the watcher, which adds separators and selects
                    // this same item again by matching.
                    amountInput.setText(jsonObject.optString("normal_price").replaceAll("[^0-9]","").trim());
                    // The cursor move is posted with a 10 ms delay, so it runs after the text
                    // change and reformatting.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> amountInput.setSelection(amountInput.getText().length()), 10);
                    // The chosen item is kept as the submit button's tag; the tag was cleared to
                    // null above.
                    submitButton.setTag(jsonObject);
                    selectedPanel.setVisibility(View.GONE);

                } else {
                    // Unchecking empties the amount and shows the selected-number panel again.
                    amountInput.setText("");
                    selectedPanel.setVisibility(View.VISIBLE);

                }
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        } else if (view.getId() == R.id.btnSubmit) {
            // Separators are stripped, so "12,500" is checked and sent as 12500.
            String amountValue = amountInput.getText().toString().trim().replaceAll(",", "");

            if (amountValue.length() == 0) {
                activity.showInfoSnackbar(activity.getString(R.string.enter_amount), activity.getString(R.string.empty_amount));
                amountInput.requestFocus();
                return;
            }

            // Example: with limits 1000 and 500000, an amount of 500 or 600000 shows the range
            // message with both limits and returns; with either limit at 0, any amount passes.
            if (minAmount != 0 && maxAmount != 0 &&
                    (Integer.parseInt(amountValue) < minAmount || Integer.parseInt(amountValue) > maxAmount)) {

                activity.showInfoSnackbar("",
                        activity.getString(
                                R.string.mpt_incomplete_amount,
                                minAmount,
                                maxAmount
                        )

                );
                amountInput.requestFocus();
                return;

            }
            // The stored number is validated and normalised first, and an empty result sends
            // nothing. The request carries the customer's name and the comma-free amount, and its
            // reply comes back as request id 10.
            String validNumber = AppUtils.validateAndNormalizeMsisdn(activity, msisdn, true);
            if (!TextUtils.isEmpty(validNumber)) {
                ApiRequests.getInstance().mptCashInRequest(activity, 10, validNumber, customerInfo.optString("name"), amountValue, this);
            }
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mptfragment_new, container, false);
        return root;
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the screen comes back into view, this restores its toolbar title and locale state,
        // as onViewCreated does on first display.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activity.updateToolbar(R.color.app_bg_light, true, false, AppStringsManager.getInstance().getStringOrResource(activity, "rmci", R.string.cash_in_title), R.drawable.icon_main_menu);
            activity.onLocaleChecked(false);
        }
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs here, once the views exist, and it starts the denomination request.
        initViews(view);
        activity.updateToolbar(R.color.app_bg_light, true, false, AppStringsManager.getInstance().getStringOrResource(activity, "rmci", R.string.cash_in_title), R.drawable.icon_main_menu);
        AnalyticsEvents.getInstance().sendPageview(activity, "Scan QR - Cash in");
        activity.onLocaleChecked(false);
    }


}
