/*
 * Lists special bonus offers and lets the user buy one or gift it to another number. After the
 * view is created it sends a pushnotification request (type 1) with the ids argument.
 * onApiResponse routes each reply by request type to a handler. Buying and gifting each go through
 * a confirmation dialog. The dialog's id comes back through onEvent, which submits setoffer (type
 * 2) or giftpackoffer (type 3) for the offer held in selectedOffer. That field is shared state: a
 * confirm step must set it before the submit step reads it, and a later confirm overwrites it.
 */
package com.pelnora.selfcare.rfgaemtns.packs;

import app.adapters.OfferCardAdapter;

import app.network.ApiRequest;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ActionListener2;
import ApiCallbacks.ResponseListener;

import app.core.AppStringsManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomSwipeToRefresh;
import com.pelnora.selfcare.dialogfragments.GiftBPartyDialog;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own API response listener, click listener for offer cards, dialog event listener
 * through onEvent and recipient listener through onNumberSubmitted. The host must be a Pelnora.
 */
public class SpecialPackages extends Parent implements ResponseListener,
        View.OnClickListener, ActionListener, ActionListener2 {
    private View rootView;
    private ProgressBar progressBar;
    /**
     * Set in onAttach and used for requests, dialogs and the broadcast. The JSON param prefixes
     * come from the inherited activity field instead.
     */
    private Pelnora hostActivity;
    private OfferCardAdapter offersAdapter;
    /**
     * Value of the ids argument, sent unchanged as the ids field of the offers request.
     */
    private String packIds;
    /**
     * Offer picked for buying or gifting. showBuyConfirm and showGiftConfirm set it;
     * submitSetOffer and submitGiftPack read it. For a gift it also carries the recipient number
     * under bpartynum.
     */
    private JSONObject selectedOffer;
    /**
     * Sent as the offer field of a gift, passed to the gift dialog and appended to the removegroup
     * broadcast action.
     */
    private String offerType;
    private TextView emptyText;

    /**
     * Asks for the offer list as request type 1, whose reply reaches handleOffersResponse. The
     * appended text ends with a closing brace, so the prefix from getJsonParamsPrefix must leave a
     * JSON object open for more fields. A failure while building or sending is only logged, and
     * the list stays empty with no empty text shown.
     */
    private void sendOfferNotification()
    {
        try
        {
            String jsonParams = activity.getJsonParamsPrefix();

            jsonParams += "\"notifytype\": \"specialoffers\", "+
                    "\"ids\":\"" + packIds +"\", \"offer\":\"bonuspackage\"}";
            ApiRequest request = new ApiRequest(hostActivity, this);
            request.sendRequest(1, "pushnotification", jsonParams);
        }catch(Exception e){
            AppLogger.logException(e);
        }
    }

    /**
     * Only "ids" is stored here. offerType is read in onCreate from an "offerType" argument that
     * this factory never sets, so offerType stays empty unless the caller adds it.
     */
    public static SpecialPackages newInstance(String ids)
    {
        SpecialPackages newObj = new SpecialPackages();
        Bundle args = new Bundle();
        args.putString("ids", ids);
        newObj.setArguments(args);
        return newObj;
    }

    /**
     * Fills the adapter from a reply with status_code 0. The offers value may be an array or a
     * single object; a single object is wrapped, so an offers object becomes a list of one card.
     * Another status, a missing offers key, an empty array or a null response leaves empty true. A
     * parse failure is logged and skips the empty handling entirely.
     */
    private void handleOffersResponse(Object response) {
        boolean empty = true;
        try {
            if (response != null) {
                JSONObject obj = new JSONObject(response.toString());
                String statusCode = obj.optString("status_code");
                if (statusCode.equalsIgnoreCase("0") && obj.has("offers")) {
                    Object retObj = obj.get("offers");
                    if(retObj instanceof JSONArray)
                    {
                        JSONArray offersJson = (JSONArray) retObj;
                        if (offersJson.length() > 0) {
                            empty = false;
                            offersAdapter.setOffers(offersJson);
                            offersAdapter.notifyDataSetChanged();
                        }
                    }else if(retObj instanceof JSONObject){
                        JSONObject offerObj = (JSONObject) retObj;
                        JSONArray offersArray = new JSONArray();
                        offersArray.put(offerObj);
                        // Always true here, since the array was just given its one element.
                        if (offersArray.length() > 0) {
                            empty = false;
                            offersAdapter.setOffers(offersArray);
                            offersAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            // An empty result shows the empty text and broadcasts a removegroup action suffixed
            // with offerType, so a listener can drop this group. With an empty offerType the action
            // ends in the dot.
            if (empty) {
                emptyText.setVisibility(View.VISIBLE);
                Intent intent = new Intent();
                intent.setAction("com.pelnora.selfcare.removegroup." + offerType);
                LocalBroadcastManager.getInstance(hostActivity).sendBroadcast(intent);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles the giftpackoffer reply, request type 3. Status 0 shows success. Status 4012 shows a
     * failure dialog with id 5 and a buynow button, which onEvent turns into a top-up. Any other
     * status shows a plain failure dialog. A null response shows nothing.
     */
    private void handleBuyResponse(Object response) {
        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response.toString());
                String statusCode = obj.optString("status_code");
                if (statusCode.equalsIgnoreCase("0")) {
                    hostActivity.showMessageDialog(R.drawable.illus_success,
                            "", obj.optString("status_desc"), -1,
                            getString(R.string.btn_ok), "",
                            this, null);
                } else if (statusCode.equalsIgnoreCase("4012")) {
                    hostActivity.showMessageDialog(R.drawable.illus_failure,
                            "", obj.optString("status_desc"), 5,
                            hostActivity.getString(R.string.buynow),
                            hostActivity.getString(R.string.btn_ok), this,
                            null);
                } else {
                    hostActivity.showMessageDialog(R.drawable.illus_failure,
                            "", obj.optString("status_desc"), -1,
                            hostActivity.getString(R.string.btn_ok), "", this,
                            null);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Handles the setoffer reply, request type 2. Unlike the gift reply, the status is read from
     * the nested xml object, and a reply without xml shows nothing. Only status 0 marks the
     * balance for refresh under specialpacks. Status 4012 again uses dialog id 5 to lead to a
     * top-up.
     */
    private void handleSpecialPacksResponse(Object response) {
        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response.toString());
                if(obj.has("xml"))
                {
                    obj = obj.getJSONObject("xml");
                    String statusCode = obj.optString("status_code");
                    if (statusCode.equalsIgnoreCase("0")) {
                        hostActivity.showMessageDialog(R.drawable.illus_success,
                                "", obj.optString("status_desc"), -1,
                                getString(R.string.btn_ok), "",
                                this, null);
                        hostActivity.markBalanceRefresh("specialpacks");
                    } else if (statusCode.equalsIgnoreCase("4012")) {
                        hostActivity.showMessageDialog(R.drawable.illus_failure,
                                "", obj.optString("status_desc"), 5,
                                getString(R.string.buynow),
                                getString(R.string.btn_ok), this, null);
                    } else {
                        hostActivity.showMessageDialog(R.drawable.illus_failure,
                                "", obj.optString("status_desc"), -1,
                                getString(R.string.btn_ok), "", this, null);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Sends the gift for the offer confirmed in showGiftConfirm. It relies on selectedOffer
     * holding giftpackid, packtype and the bpartynum added there. The reply returns as request
     * type 3.
     */
    private void submitGiftPack(){
        try{
            String jsonParams = activity.getJsonParamsPrefix();
            jsonParams += "\"bmsisdn\": \"" +
                    selectedOffer.optString("bpartynum") +"\", " +
                    "\"offerid\":\"" + selectedOffer.optString("giftpackid") + "\", " +
                    "\"offer\":\"" + offerType + "\", " +
                    "\"offertype\":\"" + selectedOffer.optString("packtype") + "\", " +
                    "\"type\":\"buypacks_specialpacks\"}";
            ApiRequest request = new ApiRequest(hostActivity, SpecialPackages.this);
            request.sendRequest(3, "giftpackoffer", jsonParams);
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    /**
     * Buys selectedOffer through setoffer as request type 2. The params start from
     * getDefaultParams parsed as JSON, so that string must be a complete object. The secid, id and
     * subid fields are sent empty.
     */
    private void submitSetOffer() {
        try {
            String offerId = selectedOffer.optString("offerid");
            JSONObject params = new JSONObject(activity.getDefaultParams());
            params.put("offerid", offerId);
            params.put("offertype", selectedOffer.optString("packtype"));
            params.put("type", "buypacks_specialpacks");
            params.put("page", "packs");
            params.put("secid", "");
            params.put("id", "");
            params.put("subid", "");
            ApiRequest request = new ApiRequest(hostActivity, SpecialPackages.this);
            request.sendRequest(2, "setoffer", params.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Runs after the gift dialog returns a number. It fills the placeholders in the gift text; for
     * example, phone 123 appears as +123. It stores the number as bpartynum for submitGiftPack and
     * opens a confirm dialog with id 2.
     */
    private void showGiftConfirm(String offerJson, String phone) {
        try {

            selectedOffer = new JSONObject(offerJson);

            String msg = getString(R.string.gift_this_pack_desc);
            msg = msg.replace("(OFFERNAME)", selectedOffer.optString("offername"));
            msg = msg.replace("(VALIDITY)", selectedOffer.optString("validity"));
            msg = msg.replace("(MSISDN)", "+" + phone);
            msg = msg.replace("(PRICE)", selectedOffer.optString("amount"));

            selectedOffer.put("bpartynum", phone);

            hostActivity.showMessageDialog(R.drawable.ic_warning, "",
                    msg, 2, hostActivity.getString(R.string.btn_ok),
                    hostActivity.getString(R.string.cancel), this, null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds the buy text from string parts and offer fields, then asks for confirmation with
     * dialog id 1. A tag that is not a JSONObject fails the cast and is only logged, leaving
     * selectedOffer as it was.
     */
    private void showBuyConfirm(Object tagObj)
    {
        try{
            selectedOffer = (JSONObject) tagObj;
            String msg = AppStringsManager.getInstance().getStringOrResource(activity,
                    "ywa",  R.string.ywa);
            msg += " " + selectedOffer.optString("offername");
            msg += " "+ getString(R.string.ofridus);
            msg += " "+ getString(R.string.valid);
            msg += " "+ selectedOffer.optString("validity");
            msg += ", "+ getString(R.string.del);
            msg += " "+ selectedOffer.optString("amount");
            msg += ", "+AppStringsManager.getInstance().getStringOrResource(activity,
                    "potc", R.string.potc);

            // A CUSTOMIZE offer with a non-blank confirmationpopupmsg replaces the whole built
            // text. A blank one keeps the built text.
            if(selectedOffer.optString("confirmationmsgtype").equalsIgnoreCase("CUSTOMIZE")
                    && !selectedOffer.optString("confirmationpopupmsg").trim().isEmpty()) {
                msg = selectedOffer.optString("confirmationpopupmsg").trim();
            }

            hostActivity.showMessageDialog(R.drawable.ic_warning, "",
                    msg, 1,
                    hostActivity.getString(R.string.btn_ok),
                    hostActivity.getString(R.string.cancel), this, null);
        }catch(Exception e){
            AppLogger.logException(e);
        }
    }

    /**
     * Opens the recipient dialog with the offer as a string and with offerType; a null tag becomes
     * the text null. The number comes back through onNumberSubmitted.
     */
    private void showGiftDialog(Object tagObj)
    {
        Bundle args = new Bundle();
        args.putString("data", tagObj + "");
        args.putString("offerType", offerType);
        GiftBPartyDialog fragment = GiftBPartyDialog.newInstance(args);
        fragment.setListener(this);
        fragment.show(hostActivity.getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onApiResponse(int type, Object response, boolean flag, Object extra) {
        // Hidden for every reply, including types that match no case.
        progressBar.setVisibility(View.GONE);
        try {
            // Types match the sendRequest calls: 1 from sendOfferNotification, 2 from
            // submitSetOffer and 3 from submitGiftPack.
            switch (type) {
                case 1: //offers
                    handleOffersResponse(response);
                    break;
                case 2: //buy special packs
                    handleSpecialPacksResponse(response);
                    break;
                case 3: //gift special packs
                    handleBuyResponse(response);
                    break;
            }
        }catch(Exception e){
            AppLogger.logException(e);
        }
    }



    @Override
    public void onEvent(int nResId, Object data) {
        // Ids match those given to showMessageDialog in this class: 1 from the buy confirm, 2 from
        // the gift confirm and 5 from a 4012 failure. Dialogs opened with -1 match no case.
        switch (nResId) {
            case 1:
                // Without a chosen offer the buy confirm does nothing.
                if(selectedOffer != null) {
                    submitSetOffer();
                }
                break;
            case 2:
                submitGiftPack();
                break;

            case 5:
                // Starts a top-up from the buypacks flow with empty extra data.
                hostActivity.launchTopUp("buypacks", "", new JSONArray());
                break;
        }
    }

    @Override
    public void onStatusEvent(int nResId, Object data) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This assumes the host is always an Pelnora activity; any other host fails with a
        // ClassCastException on attach.
        hostActivity = (Pelnora) context;
    }

    @Override
    public void onClick(View v) {
        try {
            // Card views carry their offer JSONObject as tag. Both read-more ids show the same
            // text, and both buy ids open the same confirm.
            switch (v.getId()) {
                case R.id.btnreadmore:{
                    JSONObject offerObj = (JSONObject) v.getTag();
                    String offerDesc = "";
                    // Only CUSTOMIZE offers supply a description. Other offers open the titled
                    // message with empty text.
                    if(offerObj.optString("confirmationmsgtype").equalsIgnoreCase("CUSTOMIZE"))
                    {
                        offerDesc = offerObj.optString("confirmationpopupmsg").trim();
                    }
                    hostActivity.showTitledMessage(getString(R.string.full_offer_desc),
                            offerDesc);
                    break;
                }

                case R.id.txtreadmore:{
                    JSONObject offerObj = (JSONObject) v.getTag();
                    String offerDesc = "";
                    if(offerObj.optString("confirmationmsgtype").equalsIgnoreCase("CUSTOMIZE"))
                    {
                        offerDesc = offerObj.optString("confirmationpopupmsg").trim();
                    }
                    hostActivity.showTitledMessage(getString(R.string.full_offer_desc),
                            offerDesc);
                    break;
                }

                case R.id.buy:
                    showBuyConfirm(v.getTag());
                    break;

                case R.id.buynow:
                    showBuyConfirm(v.getTag());
                    break;

                case R.id.gift:
                    showGiftDialog(v.getTag());
                    break;
            }
        }catch(Exception e){
            AppLogger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, packIds and offerType stay null, so a removegroup action would end in
        // null rather than in the dot.
        if(getArguments() != null)
        {
            packIds = getArguments().getString("ids");
            offerType = getArguments().getString("offerType", "");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        AppUtils.toggleLanguage(activity);
        rootView = inflater.inflate(R.layout.dashboard_fragment, container,
                false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        emptyText = (TextView) rootView.findViewById(R.id.emptytxt);

        emptyText.setText(AppStringsManager.getInstance().getStringOrResource(activity,
                "ydnhaap", R.string.no_packages_available));

        // Cast as CustomSwipeToRefresh but held as SwipeRefreshLayout. Only its colors are set and
        // it is disabled, so pulling down does not refresh the list.
        SwipeRefreshLayout swipeToRefreshLayout = (CustomSwipeToRefresh) rootView.findViewById(R.id.refresh);
        swipeToRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimary, R.color.colorPrimary,
                R.color.colorPrimary, R.color.colorPrimary);

        swipeToRefreshLayout.setEnabled(false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before sendOfferNotification runs, because the reply handler
        // writes into it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        offersAdapter = new OfferCardAdapter(hostActivity);
        offersAdapter.setClickListener(this);
        recyclerView.setAdapter(offersAdapter);

        // Sent on each view creation, so returning to a recreated view reloads the offers.
        sendOfferNotification();
    }



    @Override
    public void onNumberSubmitted(String offerJson, String phone) {
        // Confirmation happens only after a number is entered, so the gift request needs two user
        // steps.
        showGiftConfirm(offerJson, phone);
    }

    @Override
    public void onError2(int callbackID, String errMsg) {
        super.onError2(callbackID, errMsg);
        // Hides the spinner after the parent's error handling. The empty text is not shown for
        // errors.
        progressBar.setVisibility(View.GONE);
    }
}
