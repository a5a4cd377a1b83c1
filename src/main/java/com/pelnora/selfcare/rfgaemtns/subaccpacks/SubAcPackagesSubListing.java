/*
 * Lists the packs for one sub-account tab in a two-column grid and starts their purchase.
 * newInstance packs the tab data into arguments, onCreate parses them back into the offers array,
 * the page title and the tab JSON, and onCreateView hands the offers to the adapter. A tap on a
 * buy button stores that offer in selectedPack and starts PackActivationHandler at once. Purchase
 * responses on transactions 5 and 6 reread the balance and start activation only when it covers
 * the pack price. The host must be a Pelnora activity, which receives VIP data updates and shows
 * the dialogs.
 */
package com.pelnora.selfcare.rfgaemtns.subaccpacks;

import app.adapters.OfferListAdapter;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsLogger;
import app.core.PackActivationHandler;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.AccordionView;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubAcPackagesSubListing extends Parent implements ResponseListener, View.OnClickListener, AccordionView.AccordionListener, ActionListener {

    /**
     * selectedPack is the offer last tapped for purchase and is read back when a purchase response
     * arrives; pendingJson is pushed into the VIP data by the -1 callbacks whenever it is set.
     */
    private JSONObject selectedPack, extras, tabJson, pendingJson;
    /**
     * These start as empty strings, so titles and analytics labels stay non-null when arguments
     * are absent.
     */
    private String offerType = "", offerName = "", tabName = "", pageTitle = "";
    private int position = 0;
    /**
     * Starts as an empty array, so onCreateView shows the empty message when no offers were
     * parsed.
     */
    private JSONArray offers = new JSONArray();
    private ProgressBar progressBar;
    private OfferListAdapter packagesAdapter;
    private Pelnora pelnoraActivity;

    public SubAcPackagesSubListing() {
    }

    /**
     * Offers and tabJson travel as JSON strings so they fit in the arguments Bundle; a null
     * becomes "". onCreate reads an empty tabJson as an empty object; empty offers cannot be
     * parsed, so the error is logged and the offers keep their default.
     */
    public static SubAcPackagesSubListing newInstance(String offerType, String offerName, JSONObject offers, String tabName, int position, JSONObject extras, JSONObject tabJson, String pageTitle) {
        SubAcPackagesSubListing fragment = new SubAcPackagesSubListing();
        Bundle bundle = new Bundle();
        bundle.putString("offerType", offerType);
        bundle.putString("offerName", offerName);
        bundle.putString("tabName", tabName);
        bundle.putInt("position", position);
        // The page title is stored under "cttitle", the key that onCreate later joins with the
        // tab's own cttitle.
        bundle.putString("cttitle", pageTitle);
        bundle.putString("offers", offers == null ? "" : offers.toString());
        fragment.setArguments(bundle);
        bundle.putString("tabJson", tabJson == null ? "" : tabJson.toString());
        // extras are held in a field rather than in the Bundle, so only a fragment built by
        // newInstance has them.
        fragment.setExtras(extras);
        return fragment;
    }

    @Override
    public void onApiResponse(int transactionId, Object response, boolean isSuccess, Object errorCode) {
        try {
            switch (transactionId) {
                case 5:
                case 6:
                    handlePurchaseResponse(response, transactionId);
                    break;

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void handlePurchaseResponse(Object response, int balId) {
        try {
            JSONObject jObject = new JSONObject(response.toString());
            // Any status_code other than "0" ends here with no dialog and no activation.
            if (jObject.optString("status_code").equalsIgnoreCase("0")) {
                double blnc = 0;
                pelnoraActivity.updateVipData(jObject, null, true);
                pelnoraActivity.markNudgeRefreshed();
                if (jObject.has("balance")) {
                    JSONObject balObj = jObject.getJSONObject("balance");
                    // Example: "1,500 Ks" becomes "1,500 ks", then "1,500 ", then "1500 " and
                    // finally "1500", which parses as 1500.0; an empty amount counts as 0, and a
                    // missing "balance" key keeps blnc at 0.
                    String balanceAmount = balObj.optString("amount").toLowerCase().replace("ks", "").replace(",", "").replace(" ", "").trim();
                    blnc = Double.parseDouble(balanceAmount.length() == 0 ? "0" : balanceAmount);
                }
                // Only "ks" is stripped from the pack price, so "500 Ks" parses as 500.0. A price
                // that still fails to parse, or a null selectedPack, ends in the catch and is only
                // logged.
                String packAmount = selectedPack.optString("amount").toLowerCase().replace("ks", "").trim();
                double packAmnt = Double.parseDouble(packAmount);
                // An equal balance is enough: a 500 pack against a 500 balance proceeds.
                // Transaction 6 activates with mode 2 and 5 with mode 1, the same modes the buy
                // buttons in onClick use, but with false instead of true as the sixth argument.
                if (packAmnt <= blnc) {
                    if (balId == 6)
                        new PackActivationHandler(activity).initOffer(2, selectedPack, tabName, offerType, offerName, false, extras, pageTitle);
                    else
                        new PackActivationHandler(activity).initOffer(1, selectedPack, tabName, offerType, offerName, false, extras, pageTitle);
                } else
                    pelnoraActivity.showMessageDialog(R.drawable.ic_failed_del, "", pelnoraActivity.getString(R.string.insufficient_balance), -1, getString(R.string.ok), "", SubAcPackagesSubListing.this, null);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onViewCollapsed(int actionType, View targetView, View sourceView) {

    }

    private void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    @Override
    public void onStatusEvent(int result, Object object) {
        // Result -1 replays pendingJson into the activity's VIP data and any other result does
        // nothing; onEvent below does the same for action callbacks.
        switch (result) {
            case -1:
                try {
                    if (pendingJson != null)
                        pelnoraActivity.updateVipData(pendingJson, null, true);

                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
        }
    }

    @Override
    public void onEvent(int actionType, Object object) {
        switch (actionType) {
            case -1:
                try {
                    if (pendingJson != null)
                        pelnoraActivity.updateVipData(pendingJson, null, true);

                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Pelnora activity; any other context fails the cast.
        pelnoraActivity = (Pelnora) context;
    }

    @Override
    public void onClick(View v) {
        // Each clickable view must carry its adapter position as an Integer tag, and that position
        // picks the offer. A missing or non-Integer tag, or a position outside the list, throws
        // and is only logged.
        try {
            JSONObject offerObj = null;
            if (packagesAdapter != null)
                offerObj = packagesAdapter.getOffers().getJSONObject((Integer) v.getTag());
            if (offerObj != null)
                switch (v.getId()) {
                    case R.id.layout_backup:
                    case R.id.layout_membership:


                        String tcMessage = "";
                        // Only a CUSTOMIZE confirmation type shows the offer's own popup text; any
                        // other type opens the dialog with an empty message.
                        if (offerObj.optString("confirmationmsgtype").equalsIgnoreCase("CUSTOMIZE"))
                            tcMessage = offerObj.optString("confirmationpopupmsg").trim();
                        activity.showClosableMessageDialog(2131231471, "", tcMessage, -1, getString(R.string.ok), null, SubAcPackagesSubListing.this, null, true);

                        break;
                    case R.id.button2:
                    case R.id.button6:
                        // The offer is kept so that a later purchase response on transaction 5 or
                        // 6 checks the balance against this same pack.
                        selectedPack = offerObj;
                        new PackActivationHandler(activity).initOffer(1, selectedPack, tabName, offerType, offerName, true, extras, pageTitle);
                        break;
                    case R.id.button4:
                        selectedPack = offerObj;
                        new PackActivationHandler(activity).initOffer(2, selectedPack, tabName, offerType, offerName, true, extras, pageTitle);
                        break;
                }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                offerType = bundle.getString("offerType", "");
                offerName = bundle.getString("offerName", "");
                tabName = bundle.getString("tabName", "");
                position = bundle.getInt("position", 0);
                String tabJsonText = bundle.getString("tabJson", "");
                // An empty or absent tabJson becomes an empty object, so the optString and
                // optBoolean reads that follow still work.
                tabJson = tabJsonText.isEmpty() ? new JSONObject() : new JSONObject(tabJsonText);
                // Example: a tab cttitle "Data" and an argument cttitle "Daily" give
                // "ManageAccounts - Data - Daily"; a missing tab title leaves the middle part
                // empty.
                pageTitle = "ManageAccounts - " + tabJson.optString("cttitle") + " - " + bundle.getString("cttitle", "");

                // The offers text is a whole response object whose "offers" key may hold an array
                // or a single object. A parse failure jumps to the catch, so the fields set above
                // stay in place and offers stays empty.
                JSONObject jData = new JSONObject(bundle.getString("offers", ""));
                if (jData.has("offers")) {
                    Object object = jData.opt("offers");
                    if (object instanceof JSONArray)
                        offers = (JSONArray) object;
                    else if (object instanceof JSONObject) {
                        offers = new JSONArray();
                        offers.put((JSONObject) object);
                    }
                }
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View rootView = inflater.inflate(R.layout.activity_listing, container, false);

        progressBar = rootView.findViewById(R.id.progressBar);
        TextView txtEmpty = rootView.findViewById(R.id.txt_empty);
        // The adapter's third argument comes from the tab's "ismpt" flag, which is false when
        // absent.
        packagesAdapter = new OfferListAdapter(pelnoraActivity, true, tabJson.optBoolean("ismpt"));
        packagesAdapter.setClickListener(this);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        GridLayoutManager mLayoutManager = new GridLayoutManager(pelnoraActivity, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setAdapter(packagesAdapter);
        // The offers are already parsed in onCreate, so the list is filled at once and the
        // progress bar hidden without waiting for any request.
        packagesAdapter.setOffers(offers);
        packagesAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        if (offers == null || offers.length() < 1)
            txtEmpty.setVisibility(View.VISIBLE);
        else
            txtEmpty.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the chosen offer when the fragment is destroyed.
        selectedPack = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Logs a page view on every resume, labelled with the offer name and the tab name.
            AnalyticsLogger.getInstance().logPage(pelnoraActivity, "Buypacks-PageView " + offerName, "" + tabName);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onError2(int errorCode, String errorDesc) {
        try {
            // The parent handles the error first and the spinner is hidden afterwards; an error
            // arriving before the view exists is only logged.
            super.onError2(errorCode, errorDesc);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
