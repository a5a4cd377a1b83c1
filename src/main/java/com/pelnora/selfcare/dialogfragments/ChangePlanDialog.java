/*
 * Lists plans from a JSON string argument and submits a plan change for the one the user picks.
 * onAttach takes the host Pelnora, and onCreateView wires the activate and close buttons.
 * onViewCreated parses the "offers" argument and reads the current offer's id and name before
 * filling the list, whose card clicks come back to onClick. Activating sends a "changeplan"
 * request with id 1; onApiResponse shows an error or success dialog through the host, and on
 * success stores the returned offers and dismisses. On each dismissal the OnPlanChangedListener,
 * if one is set, receives the stored offers.
 */
package com.pelnora.selfcare.dialogfragments;

import app.adapters.CheckableOfferAdapter;

import app.network.ApiRequest;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as click listener for its own views and the offer cards, response listener for the change
 * request, and action listener for the result dialogs it opens.
 */
public class ChangePlanDialog extends BaseDialog implements View.OnClickListener, ResponseListener, ActionListener {

    private RecyclerView offersList;
    private TextView activateButton;
    private ImageView closeButton;
    /**
     * Cast in onAttach; supplies the list context, the request language and the result dialogs.
     */
    private Pelnora activity;
    /**
     * The offer card clicked last; null until a card is clicked, and submitPlanChange reads its
     * offerid and offername.
     */
    private JSONObject selectedOffer;
    /**
     * Id and name of the plan being left, read from the arguments and sent as the unsub fields.
     */
    private String currentOfferId;
    private String currentOfferName;
    /**
     * Null until a successful change response; this is what onPlanChanged receives.
     */
    private JSONArray offers;
    private OnPlanChangedListener callback;

    public static ChangePlanDialog newInstance(Bundle bundle) {
        ChangePlanDialog dialog = new ChangePlanDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Builds a vertical list over the parsed offers with this dialog as the card click listener;
     * failures are logged.
     */
    private void setupOffersList(RecyclerView recyclerView, JSONArray offers) {
        try {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            CheckableOfferAdapter adapter = new CheckableOfferAdapter(activity);
            adapter.setItems(offers);
            adapter.setClickListener(this);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Returns defaultValue when there are no arguments or when the key is absent or null.
     */
    private String getStringArgument(String key, String defaultValue, Bundle arguments) {
        if (arguments != null) {
            String argument = arguments.getString(key);
            return argument != null ? argument : defaultValue;
        }
        return defaultValue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        View view = inflater.inflate(R.layout.plan_change_popup, container, false);
        try {
            applyWindowStyle();

            offersList = view.findViewById(R.id.offers_list);
            closeButton = view.findViewById(R.id.closeButton);
            activateButton = view.findViewById(R.id.activate_button);
            activateButton.setOnClickListener(this);
            // An empty or missing label keeps the layout's button text.
            String activateLabel = getStringArgument("activateBut", "", arguments);
            if (activateLabel.length() > 0)
                activateButton.setText(activateLabel);

            closeButton.setOnClickListener((v) -> {
                try {
                    dismiss();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            });

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return view;
    }

    public void setCallback(OnPlanChangedListener callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host activity is an Pelnora.
        activity = (Pelnora) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The offers argument must be a JSON array string; a value that fails to parse is
            // logged and the list is not filled.
            String responseString = getArguments().getString("offers");
            currentOfferId = getArguments().getString("currentOfferId");
            currentOfferName = getArguments().getString("currentOfferName");
            JSONArray deals = new JSONArray(responseString);
            setupOffersList(offersList, deals);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Writes nothing and skips the superclass, so no dialog state goes into outState.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rootLayout: // the card CheckableOfferAdapter gives its tag and this listener
                selectedOffer = (JSONObject) v.getTag();
                // Activate is enabled only for a checked offer that is not the current plan:
                // isChecked true with isexistingplan false enables it, while a checked existing
                // plan or an unchecked card disables it.
                if (selectedOffer.optBoolean("isChecked")) {
                    activateButton.setEnabled(!selectedOffer.optBoolean("isexistingplan"));
                } else activateButton.setEnabled(false);
                AppLogger.logInfo("selected value", selectedOffer + "");
                break;
            case R.id.activate_button:
                submitPlanChange();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether after success, after an error dialog or from close;
        // offers stays null unless a change succeeded.
        if (callback != null)
            callback.onPlanChanged(offers);
    }

    /**
     * Sends unsub fields for the current plan and sub fields for the selected one; any exception,
     * including no offer selected yet, is logged and nothing is sent.
     */
    private void submitPlanChange() {
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("lang", activity.getLanguage());

            requestParams.put("channel", "ODP");
            requestParams.put("unsubofferid", currentOfferId);
            requestParams.put("unsuboffername", currentOfferName);
            requestParams.put("subofferid", selectedOffer.optString("offerid"));
            requestParams.put("suboffername", selectedOffer.optString("offername"));

            ApiRequest request = new ApiRequest(activity, this);
            // Request id 1 routes the reply to the only branch handled in onApiResponse.
            request.sendRequest(1, "changeplan", requestParams.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onEvent(int requestId, Object data) {
        // Called by the result dialogs opened with this dialog as listener, so closing one also
        // dismisses this dialog.
        dismiss();
    }

    @Override
    public void onStatusEvent(int requestId, Object data) {

    }

    @Override
    public void onApiResponse(int requestId, Object response, boolean isSuccess, Object errorObj) {
        if (requestId == 1) {
            try {
                JSONObject apiResponse = (JSONObject) response;

                // Any status_code other than "0" counts as an error; status_desc goes to an error
                // dialog, and this dialog stays open until that one reports back.
                if (!apiResponse.optString("status_code").equalsIgnoreCase("0")) {
                    activity.showMoaDialog(-1, R.drawable.popup_icon, getString(R.string.there_was_an_error), apiResponse.optString("status_desc"), 3, getString(R.string.ok), "", this, apiResponse, true);
                } else {

                    Object actualObj = apiResponse.opt("data");
                    // A data array replaces the stored offers, while a single object is appended,
                    // creating the array first if needed.
                    if (actualObj instanceof JSONArray) {
                        offers = apiResponse.getJSONArray("data");

                    } else if (actualObj instanceof JSONObject) {
                        if (offers == null) {
                            offers = new JSONArray();
                        }
                        offers.put(actualObj);
                    }
                    // Dismisses before opening the success dialog, which again gets this dialog as
                    // its listener.
                    dismiss();

                    activity.showMoaDialog(-1, R.drawable.popup_icon, getString(R.string.success), apiResponse.optString("status_desc"), 2, getString(R.string.ok), "", this, apiResponse, true);


                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    @Override
    public void onError2(int requestId, String errorCode) {

    }

    /**
     * Receives the offers from the last successful response, or null when none succeeded.
     */
    public interface OnPlanChangedListener {
        void onPlanChanged(JSONArray offers);
    }

}
