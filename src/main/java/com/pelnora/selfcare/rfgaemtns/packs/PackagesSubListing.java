/*
 * Shows one page of offers from a group passed in as arguments, in a two-column grid driven by
 * OfferListAdapter with this fragment as click listener. Buy and repurchase taps store the tapped
 * offer in selectedOffer and hand it to PackActivationHandler, passing 1 for buy and 2 for
 * repurchase. Responses 5 and 6 go to checkBalanceAndBuy, which compares the account balance with
 * selectedOffer's price before starting activation, so such a response must come after a click.
 * When tabJson's ismpt is true on a non-tablet, a banner request is sent; onDataLoaded fills the
 * banner image and stores the banner as its tag for the deeplink tap handler.
 */
package com.pelnora.selfcare.rfgaemtns.packs;

import app.adapters.OfferListAdapter;

import model.IpListRefresher;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.DeeplinkHandler;
import app.core.PackActivationHandler;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.AccordionView;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.switchpacks.SwitchPackAdapter;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackagesSubListing extends Parent implements ResponseListener, View.OnClickListener, AccordionView.AccordionListener, ActionListener, ActionCallback, SwitchPackAdapter.OnItemClickListener {
    private String offerType = "";
    private String offerName = "";
    private String tabName = "";
    private String cttitle = "";
    /**
     * Filled in onCreate from the group's "offers" value; it stays empty when that value is
     * missing or of another type.
     */
    private JSONArray offers = new JSONArray();
    private ProgressBar progressBar;
    private Pelnora pelnoraActivity;
    private int position = 0;
    private OfferListAdapter offersAdapter;
    /**
     * selectedOffer is set by onClick, read by checkBalanceAndBuy and cleared in onDestroy;
     * pendingOffer, when non-null, is passed to updateVipData on event -1.
     */
    private JSONObject selectedOffer, pendingOffer;
    private JSONObject tabJson;
    private ImageView bannerImage;
    private View emptyView;
    /**
     * Built in onCreate from the tab and page titles and passed with every activation request.
     */
    private String campaignSource = "";

    public PackagesSubListing() {
    }
    /**
     * Each page gets its own offer group, tab metadata and position as string/int arguments. Null
     * JSON becomes "". onCreate reads an empty tabJson as an empty object; empty offers fail to
     * parse and leave the defaults.
     */
    public static PackagesSubListing newInstance(String offerType, String offerName, JSONObject offers, String tabName, int position, JSONObject json, String cttitle) {
        PackagesSubListing buyPacksSubListing = new PackagesSubListing();
        Bundle args = new Bundle();
        args.putString("offerType", offerType);
        args.putString("offerName", offerName);
        args.putString("tabName", tabName);
        args.putString("cttitle", cttitle);
        args.putInt("position", position);
        args.putString("offers", offers == null ? "" : offers.toString());
        args.putString("tabJson", json == null ? "" : json.toString());
        buyPacksSubListing.setArguments(args);
        return buyPacksSubListing;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is hosted by any activity other than Pelnora.
        pelnoraActivity = (Pelnora) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                offerType = bundle.getString("offerType", "");
                offerName = bundle.getString("offerName", "");
                tabName = bundle.getString("tabName", "");
                cttitle = bundle.getString("cttitle", "");
                position = bundle.getInt("position", 0);
                JSONObject offersJson = new JSONObject(bundle.getString("offers", ""));
                String tabJsonText = bundle.getString("tabJson", "");
                tabJson = tabJsonText.isEmpty() ? new JSONObject() : new JSONObject(tabJsonText);
                // For example, a tab cttitle of "Data" and a page cttitle of "Weekly" give
                // "Buypacks - Data - Weekly".
                campaignSource = "Buypacks - " + tabJson.optString("cttitle") + " - " + cttitle;
                // A single offer object is wrapped in a one-element array, so the adapter always
                // receives an array.
                if (offersJson.has("offers")) {
                    Object object = offersJson.opt("offers");
                    if (object != null && object instanceof JSONArray) {
                        offers = (JSONArray) object;
                    } else if (object != null && object instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) object;
                        offers = new JSONArray();
                        offers.put(jsonObject);
                    }
                }
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(R.layout.fragment_packages_sub_listing, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.emptyView);
        bannerImage = view.findViewById(R.id.bannerImage);
        // A tap does nothing until onDataLoaded has stored a banner in the tag.
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    DeeplinkHandler.getInstance(activity).handleBannerClick(v.getTag(), 1, false);
                }
            }
        });
        TextView statusText = view.findViewById(R.id.statusText);
        View separator = view.findViewById(R.id.separator);
        separator.setVisibility(View.GONE);
        view.findViewById(R.id.rVAani).setVisibility(View.VISIBLE);
        RecyclerView rVAani =  ((RecyclerView) view.findViewById(R.id.rVAani) );
        rVAani.setLayoutManager(new GridLayoutManager(pelnoraActivity, 2));
        rVAani.setItemAnimator(new DefaultItemAnimator());
        rVAani.setNestedScrollingEnabled(true);
        // An adapter that already holds items is kept when the view is recreated; an empty or
        // missing one is replaced.
        if (offersAdapter == null || offersAdapter.getItemCount() <= 0) {
            offersAdapter = new OfferListAdapter(pelnoraActivity, false, tabJson.optBoolean("ismpt"));
        }
        if (offersAdapter != null) {
            offersAdapter.setClickListener(this);
            rVAani.setAdapter(offersAdapter);
            // The offers are set again on every view creation, so the grid always reflects the
            // current offers field.
            offersAdapter.setOffers(offers);
            offersAdapter.notifyDataSetChanged();
        }

        progressBar.setVisibility(View.GONE);
        // The status text appears only when the page has no offers.
        if (offers != null && offers.length() >= 1) {
            statusText.setVisibility(View.GONE);
        } else {
            statusText.setVisibility(View.VISIBLE);
        }
        if (tabJson.optBoolean("ismpt") && !activity.isTablet()) {
            // The banner result arrives in onDataLoaded, and a failure arrives in onDataError.
            activity.showBanner(1, 107, null, this, true, false, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // This local copy shadows the field and builds the same string, which is sent as the
            // page view name.
            String campaignSource = "Buypacks - " + tabJson.optString("cttitle") + " - " + cttitle;
            AnalyticsEvents.getInstance().sendPageview(activity, campaignSource);
            AnalyticsLogger.getInstance().logPage(pelnoraActivity, "Buypacks-PageView " + tabJson.optString("cttitle"), "" + cttitle);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    //Api request response listner
    @Override
    public void onApiResponse(int apiId, Object object, boolean isCache, Object aux) {
        switch (apiId) {
            // Both ids go to checkBalanceAndBuy; the id tells it whether to start a buy or a
            // repurchase.
            case 5:
            case 6:
                try {
                    checkBalanceAndBuy(object, apiId);

                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            JSONObject offer = null;
            if ((offersAdapter) != null) {
                // The view's tag must be an Integer index into the adapter's offers; otherwise the
                // cast throws and the exception is logged.
                offer = offersAdapter.getOffers().getJSONObject((Integer) v.getTag());
            }
            if (offer != null) {
                switch (v.getId()) {
                    //Buy Now Button
                    case 2131364308:
                    case 2131364312:
                        AppLogger.logInfo("In PackagesSubListing", "PackageListing compaignSource::" + campaignSource);
                        selectedOffer = offer;
                        // Passes true here, where checkBalanceAndBuy passes false for the same
                        // call.
                        new PackActivationHandler(activity).initOffer(1, selectedOffer, tabName, offerType, offerName, true, null, campaignSource);
                        break;
                    //RePurchase
                    case 2131364241:
                        AppLogger.logInfo("In PackagesSubListing", "PackageListing compaignSource::" + campaignSource);
                        selectedOffer = offer;
                        new PackActivationHandler(activity).initOffer(2, selectedOffer, tabName, offerType, offerName, true, null, campaignSource);
                        break;
                    //Customise Button
                    case R.id.customize:
                    case R.id.buyPremiumCustomizeOffer:
                        // The popup message is used only when confirmationmsgtype is CUSTOMIZE in
                        // any letter case; otherwise the dialog shows an empty message.
                        String msg = "";
                        if (offer.optString("confirmationmsgtype").equalsIgnoreCase("CUSTOMIZE"))
                            msg = offer.optString("confirmationpopupmsg").trim();
                        activity.showMessageDialog(2131231471, "", msg,
                                -1, getString(R.string.ok), "", this, null);
                        //Show Alert Dialog with purchase confirmation message
                        break;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onViewCollapsed(int position, View headerView, View contentView) {
    }

    /**
     * Acts only on status_code "0". For example, a balance amount of "1,250 Ks" becomes "1250"
     * after lowercasing and removing "ks", commas and spaces, so the balance is 1250.0. An offer
     * amount of "500 Ks" becomes "500", which is at most 1250, so activation starts.
     */
    private void checkBalanceAndBuy(Object object, int responseId) {
        try {
            JSONObject response = new JSONObject(object.toString());
            if (response.optString("status_code").equalsIgnoreCase("0")) {
                pelnoraActivity.updateVipData(response, null, true);
                pelnoraActivity.markNudgeRefreshed();
                // A response without a balance leaves 0, so any positive price leads to the
                // insufficient-balance dialog.
                double balance = 0;
                if (response.has("balance")) {
                    String balanceStr = response.getJSONObject("balance").optString("amount").toLowerCase().replace("ks", "").replace(",", "").replace(" ", "").trim();
                    if (balanceStr.length() == 0) {
                        balanceStr = "0";
                    }
                    balance = Double.parseDouble(balanceStr);
                }
                // Only "ks" and outer spaces are removed from the offer amount; if the rest does
                // not parse as a number, the exception is logged and no dialog appears.
                double offerPrice = Double.parseDouble(selectedOffer.optString("amount").toLowerCase().replace("ks", "").trim());
                if (offerPrice <= balance) {
                    //Initiate offer buy puchase flow 
                    if (responseId == 6)
                        new PackActivationHandler(activity).initOffer(2, selectedOffer, tabName, offerType, offerName, false, null, campaignSource);
                    else
                        new PackActivationHandler(activity).initOffer(1, selectedOffer, tabName, offerType, offerName, false, null, campaignSource);
                } else {
                    //Insufficient balance alert
                    pelnoraActivity.showMessageDialog(2131231475, "", pelnoraActivity.getString(R.string.insufficientbalmsg), -1, getString(R.string.ok),
                            "", this, null);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared offer so that a later balance response cannot reuse it.
        selectedOffer = null;
    }

    @Override
    public void onEvent(int eventType, @Nullable Object aux) {
        switch (eventType) {
            // onStatusEvent handles -1 the same way below.
            case -1:
                try {
                    if (pendingOffer != null) {
                        pelnoraActivity.updateVipData(pendingOffer, null, true);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
        }
    }

    @Override
    public void onStatusEvent(int eventType, @Nullable Object aux) {
        switch (eventType) {
            case -1:
                try {
                    if (pendingOffer != null)
                        pelnoraActivity.updateVipData(pendingOffer, null, true);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDataLoaded(@Nullable Object result, int responseId, boolean isCacheResult, @Nullable String error, @Nullable Object extraParams, @Nullable Object extraParams2) {
        // Only response 1 is handled, and only the first banner in the array is used; an empty
        // array leaves the image and emptyView unchanged.
        if (responseId == 1) {
            try {
                JSONArray array = (JSONArray) result;
                if(array.length() >= 1){
                    JSONObject object = array.getJSONObject(0);
                    bannerImage.setTag(object);
                    emptyView.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageWithError(activity, object.optString("img"), bannerImage, R.drawable.surprise_30);
                }
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }
    }

    @Override
    public void onDataError(@NonNull String ctKey, int status, JSONObject object) {
        // Status 1 hides the banner area.
        if(status == 1){
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(IpListRefresher object) {
        AppLogger.logInfo("In SwitchPack", "Item Click");
    }

    @Override
    public void onError2(int requestId, String error) {
        try {
            super.onError2(requestId, error);
            // Only stops the spinner; the grid and status text keep their state.
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
