/*
 * Shows one category of a subscriber's packs, balances, loans or services, picked by the label
 * passed to newInstance. onCreateView matches that label and calls one loader. Each loader sends
 * an ApiRequest tagged with a request code, and onApiResponse uses the code to pick a handler.
 * Handlers fill packAdapter or serviceAdapter, or show the response's status_desc in statusText.
 * Row clicks start change-plan and unsubscribe requests, whose replies come back through the same
 * callback. Two fields carry state between steps: b2bUniqueId is set by the B2B packs reply before
 * a new-offers request, and dataJsonObj holds the clicked row until the offers reply arrives.
 */
package com.pelnora.selfcare.rfgaemtns.packs;

import app.adapters.JsonListAdapter2;
import app.adapters.OfferProgressAdapter;

import app.network.ApiRequest;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AnalyticsEvents;
import app.core.AppStringsManager;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.ChangePlanDialog;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request codes used with ApiRequest: 1 data, 2 voice, 3 SMS, 4 loans, 5 services, 6 external
 * subscriptions, 7 B2B packs, 8 B2B unsubscribe, 9 new offers, 10 external unsubscribe, 11 bonus,
 * 12 roaming, 13 auto-renewal unsubscribe, 14 service unsubscribe.
 */
public class MyExistingPackListing extends Parent implements ResponseListener, View.OnClickListener, ActionListener, ChangePlanDialog.OnPlanChangedListener {
    private RecyclerView recyclerView;
    private Pelnora pelnora;
    private ProgressBar progressBar;
    /**
     * Category label from the arguments, compared case-insensitively with localized labels in
     * onCreateView; it is "" when the argument is missing.
     */
    private String offerName = "";
    private TextView statusText, headerText;
    /**
     * Shows wallet, loan and B2B rows; its clicks arrive in onClick with the row JSON as the view
     * tag.
     */
    private OfferProgressAdapter packAdapter;
    /**
     * Shows service rows; handleServiceOffers appends external subscriptions to its items after
     * handleServiceList has filled them.
     */
    private JsonListAdapter2 serviceAdapter;
    /**
     * Row tagged on the last new-offer click; handleOfferDetails reads its offername and offerid
     * when the code 9 reply arrives.
     */
    private JSONObject dataJsonObj;
    /**
     * Last B2B list returned by a successful B2B unsubscribe (code 8).
     */
    private JSONArray packsArray;
    /**
     * Endpoint shared by the data, voice and SMS loaders, which differ only in the wallet field
     * and request code.
     */
    private final String requestName = "getbalance";
    /**
     * Used only to name the analytics page view, so the page name stays the same whatever the
     * display language.
     */
    private String englishOfferName = "";
    /**
     * Starts as "0" and is replaced by each code 7 reply, even a failed one, where optString gives
     * "" if the key is absent.
     */
    private String b2bUniqueId = "0";

    /**
     * Stores both labels as arguments so onCreate can read them back, including after the fragment
     * is recreated; for example newInstance("Data", "Data") later routes to loadDataBalance when
     * the localized data label equals "Data".
     */
    public static MyExistingPackListing newInstance(String offerName, String engOfferName) {
        MyExistingPackListing fragment = new MyExistingPackListing();
        Bundle args = new Bundle();
        args.putString("offerName", offerName);
        args.putString("englishOfferName", engOfferName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a Pelnora; any other context makes this cast throw ClassCastException,
        // and later steps rely on pelnora being set.
        pelnora = (Pelnora) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        try {
            if (bundle != null) {
                offerName = bundle.getString("offerName");
                englishOfferName = bundle.getString("englishOfferName");
                // Null arguments become "" so the equalsIgnoreCase checks in onCreateView never
                // compare against null.
                offerName = offerName == null ? "" : offerName;
                englishOfferName = englishOfferName == null ? "" : englishOfferName;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Switches the language before inflating, so the localized labels compared below and the
        // inflated texts use the same locale.
        AppUtils.toggleLanguage(activity);
        View rootView = inflater.inflate(R.layout.my_existing_packs_layout, container, false);
        try {
            progressBar = rootView.findViewById(R.id.progress_bar);
            statusText = rootView.findViewById(R.id.statusText);
            headerText = rootView.findViewById(R.id.headerText);
            packAdapter = new OfferProgressAdapter(pelnora);
            packAdapter.setClickListener(this);
            serviceAdapter = new JsonListAdapter2();
            serviceAdapter.setClickListener(this);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(pelnora);
            ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setNestedScrollingEnabled(false);
            // The pack adapter is attached by default; the services handlers swap in
            // serviceAdapter only when they have rows.
            recyclerView.setAdapter(packAdapter);
            packAdapter.notifyDataSetChanged();

            // The first label that matches picks the single loader to run; if none matches, no
            // request is sent and the list stays empty, but the page view is still logged.
            if (getString(R.string.lbl_data).equalsIgnoreCase(offerName)) {
                loadDataBalance();

            } else if (getString(R.string.lbl_voice).equalsIgnoreCase(offerName)) {
                loadVoiceBalance();

            } else if (getString(R.string.lbl_sms).equalsIgnoreCase(offerName)) {
                loadSmsBalance();

            } else if (getString(R.string.lbl_b2b).equalsIgnoreCase(offerName)) {
                // Only the B2B category shows the header.
                headerText.setVisibility(View.VISIBLE);
                loadB2bPacks();

            } else if (getString(R.string.lbl_services).equalsIgnoreCase(offerName)) {
                loadServices();

            } else if (AppStringsManager.getInstance().getStringOrResource(activity, "kyothone", R.string.kyothone).equalsIgnoreCase(offerName)) {
                loadLoanDetails();
            } else if (getString(R.string.lbl_bonus).equalsIgnoreCase(offerName)) {
                loadBonusBalance();
            } else if (getString(R.string.lbl_roaming).equalsIgnoreCase(offerName)) {
                loadRoamingBalance();
            }


            // Runs after the loader call, so a failure inside a loader, which the loader catches
            // and logs, does not stop the page view.
            AnalyticsEvents.getInstance().sendPageview(activity, "My Existing Packages - " + englishOfferName);

        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return rootView;
    }

    private void loadLoanDetails() {
        try {
            ApiRequest apiRequest = new ApiRequest(pelnora, this);
            apiRequest.hideProgress();
            // Sends the default parameters unchanged; the reply goes to handleLoans through code
            // 4.
            apiRequest.sendRequest(4, "myaccountloandetails", activity.getDefaultParams());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void loadServices() {
        try {
            // The prefix opens the JSON object and this suffix closes it; it asks for page 1 with
            // up to 100 services.
            String query = activity.getJsonParamsPrefix() + "\"pgno\":\"1\", \"pgsize\":\"100\"}";
            ApiRequest apiRequest = new ApiRequest(pelnora, this);
            apiRequest.hideProgress();
            // Code 5's reply also triggers loadExternalSubscriptions, so services are always
            // followed by a code 6 request.
            apiRequest.sendRequest(5, "myservices", query);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void loadDataBalance() {
        try {
            // Only this loader and the B2B ones show the spinner; onApiResponse hides it for every
            // reply.
            progressBar.setVisibility(View.VISIBLE);
            String query = activity.getJsonParamsPrefix() + "\"wallet\": \"data\"}";
            ApiRequest apiRequest = new ApiRequest(pelnora, this);
            apiRequest.hideProgress();
            apiRequest.sendRequest(1, requestName, query);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void loadBonusBalance() {
        try {
            String query = activity.getJsonParamsPrefix() + "\"wallet\": \"bonus\"}";
            ApiRequest apiRequest = new ApiRequest(pelnora, this);
            apiRequest.hideProgress();
            // Same endpoint as data, voice and SMS, but the bonus wallet reply is handled by
            // handleDataWallet under code 11.
            apiRequest.sendRequest(11, "getbalance", query);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void loadRoamingBalance() {
        try {
            // Sends an empty wallet value to the roaming endpoint.
            String query = activity.getJsonParamsPrefix() + "\"wallet\": \"\"}";
            ApiRequest apiRequest = new ApiRequest(pelnora, this);
            apiRequest.hideProgress();
            apiRequest.sendRequest(12, "queryroamingbalance", query);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void loadVoiceBalance() {
        try {

            String query = activity.getJsonParamsPrefix() + "\"wallet\": \"voice\"}";
            ApiRequest apiRequest = new ApiRequest(pelnora, this);
            apiRequest.hideProgress();
            apiRequest.sendRequest(2, requestName, query);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void loadSmsBalance() {
        try {

            String query = activity.getJsonParamsPrefix() + "\"wallet\": \"sms\"}";
            ApiRequest apiRequest = new ApiRequest(pelnora, this);
            apiRequest.hideProgress();
            apiRequest.sendRequest(3, requestName, query);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void loadB2bPacks() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            String query = activity.getDefaultParams();
            ApiRequest apiRequest = new ApiRequest(pelnora, this);
            apiRequest.hideProgress();
            apiRequest.sendRequest(7, "getB2BPacks", query);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds the body as a JSONObject, so values are escaped by toString rather than pasted into a
     * string. The id is the one saved from the last B2B packs reply.
     */
    private void loadNewOffers(String b2buniqueId) {
        try {
            progressBar.setVisibility(View.VISIBLE);
            JSONObject object = new JSONObject();
            object.put("lang", activity.getLanguage());
            object.put("channel", "ODP");
            object.put("uniqueid", b2buniqueId);
            object.put("ws", "ecare");
            object.put("action", "ooredooapi");
            object.put("apitype", "newoffers");
            object.put("from", "b2bchangetype");

            // Unlike the other loaders, this does not call hideProgress.
            ApiRequest apiRequest = new ApiRequest(activity, this);

            apiRequest.sendRequest(9, "getnewoffers", object.toString());

        } catch (Exception e) {
        }
    }

    @Override
    public void onApiResponse(int requestCode, Object responseString, boolean isWallet, Object object) {
        try {
            // The spinner is hidden before dispatch, so handlers that return early on success need
            // not hide it.
            progressBar.setVisibility(View.GONE);
            switch (requestCode) {
                case 1:
                    handleDataBalance(responseString);
                    break;
                case 2:
                    handleVoiceWallet(responseString);
                    break;
                case 3:
                    handleSmsWallet(responseString);
                    break;
                case 4:
                    handleLoans(responseString);
                    break;
                case 5:
                    handleServiceList(responseString);
                    // Chained after the services list is handled, whatever that handler found, so
                    // external subscriptions are always requested and appended.
                    loadExternalSubscriptions();
                    break;
                case 6:
                    handleServiceOffers(responseString);
                    break;
                case 7:
                    handleB2bPacks(responseString);
                    break;
                case 8:
                    handleB2bOffers(responseString);
                    break;
                case 9:
                    handleOfferDetails(responseString);
                    break;
                case 10:
                    showUnsubscribeResult(responseString);
                    break;
                case 11:
                    handleDataWallet(responseString);
                    break;
                case 12:
                    handleRoamingWallet(responseString);
                    break;
                case 13:
                    showUnsubscribeError(responseString);
                    break;
                case 14:
                    handleUnsubscribeResult(responseString);
                    // Codes not listed here are ignored.
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles code 11 (bonus). It does not check status_code: any non-empty wallet is shown.
     */
    private void handleDataWallet(Object responseString) {
        try {
            JSONObject jsonObject = new JSONObject("" + responseString);
            JSONArray jsonArray = new JSONArray();

            if (jsonObject.has("wallet")) {

                // The server may send wallet as an array or as one object; a single object is
                // wrapped, so {"wallet":{...}} becomes a one-row list.
                Object jsonElement = jsonObject.get("wallet");
                if (jsonElement instanceof JSONArray) {
                    jsonArray = jsonObject.getJSONArray("wallet");
                } else if (jsonElement instanceof JSONObject) {
                    jsonArray.put((JSONObject) jsonElement);
                }
                if (jsonArray.length() > 0) {
                    // Reattaches packAdapter in case serviceAdapter was attached before.
                    recyclerView.setAdapter(packAdapter);
                    progressBar.setVisibility(View.GONE);
                    packAdapter.setItems(jsonArray);
                    packAdapter.notifyDataSetChanged();
                    return;
                }
            }
            // Reached when wallet is missing or empty, in which case status_desc (or "" if absent)
            // is shown instead of rows.
            progressBar.setVisibility(View.GONE);
            statusText.setText(jsonObject.optString("status_desc"));
            statusText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles code 12 and, like the bonus handler, shows any non-empty wallet without checking
     * status_code.
     */
    private void handleRoamingWallet(Object responseString) {
        try {
            JSONObject jsonObject = new JSONObject("" + responseString);
            JSONArray jsonArray = new JSONArray();

            if (jsonObject.has("wallet")) {

                Object jsonElement = jsonObject.get("wallet");
                if (jsonElement instanceof JSONArray) {
                    jsonArray = jsonObject.getJSONArray("wallet");
                } else if (jsonElement instanceof JSONObject) {
                    jsonArray.put((JSONObject) jsonElement);
                }
                if (jsonArray.length() > 0) {
                    packAdapter.setItems(jsonArray);
                    packAdapter.notifyDataSetChanged();
                    return;
                }
            }

            progressBar.setVisibility(View.GONE);
            statusText.setText(jsonObject.optString("status_desc"));
            statusText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles code 1. Rows are shown only when status_code is "0" and wallet has at least one
     * entry; otherwise status_desc is shown.
     */
    private void handleDataBalance(Object base64) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject("" + base64);

            if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                if (jsonObject.has("wallet")) {

                    Object jsonElement = jsonObject.get("wallet");
                    if (jsonElement instanceof JSONArray) {
                        jsonArray = jsonObject.getJSONArray("wallet");
                    } else if (jsonElement instanceof JSONObject) {
                        jsonArray.put((JSONObject) jsonElement);
                    }
                    if (jsonArray.length() > 0) {
                        packAdapter.setItems(jsonArray);
                        packAdapter.notifyDataSetChanged();
                        return;
                    }
                }

            }
            progressBar.setVisibility(View.GONE);
            statusText.setText(jsonObject.optString("status_desc"));
            statusText.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles code 2 with the same status check and wallet normalization as the data balance.
     */
    private void handleVoiceWallet(Object base64) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject("" + base64);

            if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                if (jsonObject.has("wallet")) {

                    Object jsonElement = jsonObject.get("wallet");
                    if (jsonElement instanceof JSONArray) {
                        jsonArray = jsonObject.getJSONArray("wallet");
                    } else if (jsonElement instanceof JSONObject) {
                        jsonArray.put((JSONObject) jsonElement);
                    }
                    if (jsonArray.length() > 0) {
                        packAdapter.setItems(jsonArray);
                        packAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }

            progressBar.setVisibility(View.GONE);
            statusText.setText(jsonObject.optString("status_desc"));
            statusText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles code 3; unlike data and voice, it shows a non-empty wallet without checking
     * status_code.
     */
    private void handleSmsWallet(Object base64) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject("" + base64);

            if (jsonObject.has("wallet")) {

                Object jsonElement = jsonObject.get("wallet");
                if (jsonElement instanceof JSONArray) {
                    jsonArray = jsonObject.getJSONArray("wallet");
                } else if (jsonElement instanceof JSONObject) {
                    jsonArray.put((JSONObject) jsonElement);
                }
                if (jsonArray.length() > 0) {
                    packAdapter.setItems(jsonArray);
                    packAdapter.notifyDataSetChanged();
                    return;
                }
            }
            progressBar.setVisibility(View.GONE);
            statusText.setText(jsonObject.optString("status_desc"));
            statusText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void handleLoans(Object response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                JSONArray jsonArray = new JSONArray();
                // get throws JSONException when loanlist is absent, which lands in the catch below
                // and shows the status view without new text.
                Object jsonElement = jsonObject.get("loanlist");
                if (jsonElement instanceof JSONArray) {
                    jsonArray = jsonObject.getJSONArray("loanlist");
                } else if (jsonElement instanceof JSONObject) {
                    jsonArray.put((JSONObject) jsonElement);
                }
                // Switches the adapter to amount-only display before the length check, so the mode
                // is set even when the list turns out empty.
                packAdapter.setShowAmountOnly(true);
                if (jsonArray.length() > 0) {
                    packAdapter.setItems(jsonArray);
                    packAdapter.notifyDataSetChanged();
                    // Clears any status text left from an earlier failure.
                    statusText.setVisibility(View.GONE);
                    return;
                }

            }
            progressBar.setVisibility(View.GONE);
            statusText.setText(jsonObject.optString("status_desc"));
            statusText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLogger.logException(e);
            // Hides the spinner and shows the status view even when parsing fails.
            progressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
        }
    }

    private void handleServiceList(Object response) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject("" + response);
            // Clears the adapter so the code 6 reply appends to a fresh list; with a one-object
            // service, that object is put into this same array before it is set again below.
            serviceAdapter.setItems(jsonArray); // a reload (after a cancel) lists afresh
            if (jsonObject.has("service")) {
                Object jsonElement = jsonObject.get("service");
                if (jsonElement instanceof JSONArray) {
                    jsonArray = jsonObject.getJSONArray("service");
                } else if (jsonElement instanceof JSONObject) {
                    jsonArray.put((JSONObject) jsonElement);
                }
                if (jsonArray.length() > 0) {
                    // The service adapter is attached only when there are services, which is when
                    // the list leaves packAdapter.
                    recyclerView.setAdapter(serviceAdapter);
                    serviceAdapter.setItems(jsonArray);
                    serviceAdapter.notifyDataSetChanged();
                    return;
                }
            }
            progressBar.setVisibility(View.GONE);
            statusText.setText(jsonObject.optString("status_desc"));
            statusText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles code 6, whose reply is a top-level JSON array. Each entry with status_code "0" is
     * appended to the services already listed. Example: two services plus entries with codes "0",
     * "1", "0" give four rows.
     */
    private void handleServiceOffers(Object response) {
        try {
            JSONArray jsonArray = new JSONArray(response.toString());
            JSONObject jsonObject;

            // Attached even when no services were listed, so external entries alone can fill the
            // list.
            recyclerView.setAdapter(serviceAdapter);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.optString("status_code").equalsIgnoreCase("0"))
                        serviceAdapter.getItems().put(jsonArray.getJSONObject(i));
                }
            }

            // When nothing was listed, this shows statusText with whatever text handleServiceList
            // left.
            if (serviceAdapter.getItems().length() > 0) {
                serviceAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void handleB2bPacks(Object base64) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject("" + base64);
            // Stored before the status check, so a failed reply also replaces the id used by later
            // new-offer requests.
            b2bUniqueId = jsonObject.optString("b2buniqueid");
            if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                // get throws when data is absent; the exception is only logged and no status text
                // appears.
                Object jsonElement = jsonObject.get("data");
                if (jsonElement instanceof JSONArray) {
                    jsonArray = jsonObject.getJSONArray("data");
                } else if (jsonElement instanceof JSONObject) {
                    jsonArray.put((JSONObject) jsonElement);
                }
                if (jsonArray.length() > 0) {
                    packAdapter.setItems(jsonArray);
                    // View mode 1 is set for every B2B list, here, after a B2B unsubscribe and
                    // after a plan change.
                    packAdapter.setViewMode(1);
                    packAdapter.notifyDataSetChanged();
                    return;
                }
            }
            progressBar.setVisibility(View.GONE);
            statusText.setText(jsonObject.optString("status_desc"));
            statusText.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles code 8, the reply to a B2B unsubscribe. On success the returned data replaces the
     * list and an info dialog with status_desc opens; otherwise status_desc goes to statusText.
     */
    private void handleB2bOffers(Object base64) {
        try {
            JSONObject jsonObject = new JSONObject("" + base64);
            if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                Object jsonElement = jsonObject.get("data");

                if (jsonElement instanceof JSONArray) {
                    packsArray = jsonObject.getJSONArray("data");
                } else if (jsonElement instanceof JSONObject) {
                    packsArray = new JSONArray();
                    packsArray.put((JSONObject) jsonElement);
                }

                if (packsArray.length() > 0) {
                    packAdapter.setItems(packsArray);
                    packAdapter.setViewMode(1);
                    packAdapter.notifyDataSetChanged();
                }

                // Dialog type 8 reaches onEvent, which acts only on type 1, so this dialog
                // triggers no further request.
                activity.showMoaDialog(-1, R.drawable.confirm_dialog_icon, getString(R.string.dialog_info), jsonObject.optString("status_desc"), 8, getString(R.string.lbl_ok), "", this, jsonObject, true);
                return;
            }
            progressBar.setVisibility(View.GONE);
            statusText.setText(jsonObject.optString("status_desc"));
            statusText.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles code 9. On success it opens the change-plan dialog with the offers and the clicked
     * row's name and id, with this fragment as the listener that gets the new plan list in
     * onPlanChanged.
     */
    private void handleOfferDetails(Object responseString) {
        try {
            JSONObject jsonObject = new JSONObject("" + responseString);
            if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                JSONArray jsonArray = jsonObject.optJSONArray("offers");
                activity.showChangePlanDialog(jsonArray.toString(), dataJsonObj.optString("offername"), dataJsonObj.optString("offerid"), this);
                return;
            }
            // On failure an info dialog of type 9 shows status_desc; onEvent ignores that type.
            pelnora.showMoaDialog(-1, R.drawable.confirm_dialog_icon, getString(R.string.dialog_info), jsonObject.optString("status_desc"), 9, getString(R.string.lbl_ok), "", this, jsonObject, true);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles code 10, the external unsubscribe. A failure dialog appears only when status_desc is
     * not blank, and the services list is not reloaded here.
     */
    private void showUnsubscribeResult(Object responseString) {
        if (responseString != null) {
            try {
                JSONObject jsonObject = new JSONObject(responseString.toString());
                if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                    pelnora.showMessageDialog(R.drawable.svg_ic_success, "", jsonObject.optString("status_desc"), -1, getString(R.string.lbl_close), "", null, null);
                    return;
                }

                if (jsonObject.optString("status_desc").trim().length() > 0) {
                    pelnora.showMessageDialog(R.drawable.svg_ic_failure, "", jsonObject.optString("status_desc"), -1, getString(R.string.lbl_close), "", null, null);
                }


            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

    }

    /**
     * Handles code 13, the auto-renewal unsubscribe. It always shows a dialog, with the success or
     * failure icon picked by status_code.
     */
    private void showUnsubscribeError(Object responseString) {
        if (responseString != null) {
            try {
                JSONObject jsonObject = new JSONObject(responseString.toString());
                if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                    pelnora.showMessageDialog(R.drawable.svg_ic_success, "", jsonObject.optString("status_desc"), -1, getString(R.string.lbl_close), "", null, null);
                    return;
                }
                pelnora.showMessageDialog(R.drawable.svg_ic_failure, "", jsonObject.optString("status_desc"), -1, getString(R.string.lbl_close), "", null, null);

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

    }

    /**
     * Shows the status view and error snackbar, then lets the base class handle the error as well.
     */
    @Override
    public void onError2(int type, String msg) {
        statusText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        pelnora.showSnackbar(msg);
        super.onError2(type, msg);
    }


    @Override
    public void onPlanChanged(JSONArray jsonArray) {
        // A null or empty list leaves the current rows in place.
        if (jsonArray != null && jsonArray.length() > 0) {
            packAdapter.setItems(jsonArray);
            packAdapter.setViewMode(1);
            packAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEvent(int type, Object object) {
        // onClick opens its confirmation dialog with type 1 and the row JSON, which is cast back
        // here; types 8 and 9 from the info dialogs do nothing.
        if (type == 1) {
            unsubscribeB2bOffer((JSONObject) object);
        }
    }


    @Override
    public void onStatusEvent(int i, Object object) {

    }

    @Override
    public void onClick(View v) {
        try {
            JSONObject jsonObj;
            switch (v.getId()) {
                // The auto-renewal unsubscribe uses the row's autorenewalid and replies on code
                // 13.
                case R.id.unsubscribe:
                    jsonObj = (JSONObject) v.getTag();
                    if (jsonObj != null)
                        unsubscribeOffer(jsonObj);

                    break;
                case R.id.newoffer:
                // Both buttons store the tapped row for handleOfferDetails, then ask for the
                // offers available to the saved B2B id.
                case R.id.tvPrimaryBtn: // a B2B plan's first action (OfferProgressAdapter's primary button)
                    dataJsonObj = (JSONObject) v.getTag();
                    loadNewOffers(b2bUniqueId);
                    break;
                case R.id.tvActionText: // a service row's Cancel (JsonListAdapter2)
                    jsonObj = (JSONObject) v.getTag();
                    if (jsonObj != null) {
                        // A row with a non-blank apitype is an external subscription and is
                        // cancelled through code 10; any other row goes through unsub (code 14)
                        // with an empty plan id.
                        if (jsonObj.has("apitype") && jsonObj.optString("apitype").trim().length() > 0) {
                            externalUnsubscribe(jsonObj.optString("id"));
                        } else {
                            unsubscribe(jsonObj.optString("id"), "");
                        }
                    }
                    break;
                case R.id.tvSecondaryBtn: // a B2B plan's last action (OfferProgressAdapter's secondary button)
                case R.id.unsub_link:
                    jsonObj = (JSONObject) v.getTag();
                    // The confirmation button text falls back to the localized "no" label when the
                    // row has no confirmationbtntext; confirming comes back through onEvent with
                    // type 1.
                    activity.showMoaDialog(-1, R.drawable.confirm_dialog_icon, jsonObj.optString("confirmationtitle"), jsonObj.optString("confirmationtext"), 1, jsonObj.optString("confirmationbtntext", getString(R.string.lbl_no)), "", this, jsonObj, true);
                    break;
                case R.id.usage_history:
                    pelnora.openUsageHistory();
                    break;

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void unsubscribe(String subId, String addOnName) {
        try {
            // Values are pasted between quotes in the JSON text; with subId "42" and addOnName ""
            // the suffix is "sid": "42", "planid":"" followed by the closing brace.
            String query = activity.getJsonParamsPrefix() + "\"sid\": \"" + subId + "\", \"planid\":\"" + addOnName + "\"}";
            ApiRequest apiRequest = new ApiRequest(pelnora, this);
            // This request keeps ApiRequest's progress display, as it does not call hideProgress.
            apiRequest.sendRequest(14, "unsub", query);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void handleUnsubscribeResult(Object responseString) {
        if (responseString != null) {
            try {
                JSONObject jsonObject = new JSONObject(responseString.toString());

                if (!jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                    pelnora.showMessageDialog(R.drawable.svg_ic_failure, "", jsonObject.optString("status_desc"), -1, getString(R.string.lbl_close), "", null, null);

                    return;
                }

                pelnora.showMessageDialog(R.drawable.svg_ic_success, "", jsonObject.optString("status_desc"), -1, getString(R.string.lbl_close), "", null, null);
                // Only the services category reloads after a successful cancel; handleServiceList
                // then clears and rebuilds the list.
                if (getString(R.string.lbl_services).equalsIgnoreCase(offerName))
                    loadServices();


            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    private void externalUnsubscribe(String serviceId) {
        try {
            // The service id is sent as exid; the reply returns under code 10.
            String query = activity.getJsonParamsPrefix() + "\"exid\": \"" + serviceId + "\"}";
            ApiRequest apiRequest = new ApiRequest(pelnora, this);
            apiRequest.sendRequest(10, "externalunsubscription", query);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void loadExternalSubscriptions() {
        try {
            ApiRequest apiRequest = new ApiRequest(pelnora, this);
            apiRequest.hideProgress();
            // The reply comes back as code 6 and is appended to the services list.
            apiRequest.sendRequest(6, "externalsubscription", activity.getDefaultParams());
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }


    private void unsubscribeB2bOffer(JSONObject jsonObject) {
        try {
            progressBar.setVisibility(View.VISIBLE);
            JSONObject object = new JSONObject();
            object.put("lang", activity.getLanguage());
            object.put("channel", "ODP");
            // Only the row's offerid is sent, marked as coming from B2B; the reply, with the
            // remaining packs, returns under code 8.
            object.put("offerid", jsonObject.optString("offerid"));
            object.put("from", "B2B");
            ApiRequest apiRequest = new ApiRequest(activity, this);
            apiRequest.hideProgress();
            apiRequest.sendRequest(8, "unsubscribeoffer", object.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void unsubscribeOffer(JSONObject dataModel) {
        try {
            // The offer id sent is the row's autorenewalid field, not its offerid.
            String query = activity.getJsonParamsPrefix() + "\"offerid\":\"" + dataModel.optString("autorenewalid") + "\"}";
            ApiRequest apiRequest = new ApiRequest(pelnora, this);
            apiRequest.hideProgress();
            apiRequest.sendRequest(13, "unsubscribeoffer", query);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }


}
