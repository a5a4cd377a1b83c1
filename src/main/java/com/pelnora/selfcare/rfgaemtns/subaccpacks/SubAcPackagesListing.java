/*
 * Shows one subaccount pack category. It requests the category's offers from "subaccountoffers"
 * using the uniqueid given to newInstance, and turns each returned offer type into a
 * SubAcPackagesSubListing page in its own ViewPager2 and TabLayout. A response flagged as fresh
 * data causes one reload with cache type 7 while a per-category counter in SecurePrefs is still 0.
 * A response not flagged fresh sets that counter to 1 and stores the body in UrlCacheManager. When
 * the activity has a campaign source, the tab whose offers contain a matching offerid is selected
 * once the tabs attach.
 */
package com.pelnora.selfcare.rfgaemtns.subaccpacks;

import app.adapters.ParentPagerAdapter;

import app.network.ApiRequest;

import ApiCallbacks.ResponseListener;
import ApiCallbacks.ActionListener;
import ApiCallbacks.ActionListener2;

import app.core.AnalyticsLogger;
import app.core.AppStringsManager;
import app.core.SecurePrefs;
import app.core.UrlCacheManager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubAcPackagesListing extends Parent implements ResponseListener,
        View.OnClickListener, ActionListener, ActionListener2 {

    /**
     * Host activity, cast in onAttach; used for requests, preferences, the campaign source, the
     * language and the onEvent actions.
     */
    private Pelnora pelnora;
    private ProgressBar progressBar;
    private TextView messageView;
    private TabLayout tabLayout;
    private ViewPager2 pager;
    private ParentPagerAdapter pagerAdapter;

    /**
     * Both stay "" until onCreate reads the arguments; together with the language they form the
     * request cache name and the preference key.
     */
    private String offerType = "", offerName = "";
    /**
     * The category's own entry from the parent tab list, passed to every sub page alongside that
     * page's offer type object.
     */
    private JSONObject tabJson;
    private JSONObject offerJson;
    private void setOfferJson(JSONObject offerJson) {
        this.offerJson=offerJson;
    }
    /**
     * Only offerType, offerName and the tabJson string go into the arguments; offerJson is set
     * directly on the new instance.
     */
    public static SubAcPackagesListing newInstance(String offerType, String offerName,JSONObject offerJson, JSONObject tabJson) {
        SubAcPackagesListing offersFragment = new SubAcPackagesListing();
        Bundle args = new Bundle();
        args.putString("offerType", offerType);
        args.putString("offerName", offerName);
        offersFragment.setArguments(args);
        offersFragment.setOfferJson(offerJson);
        args.putString("tabJson", tabJson == null ? "" : tabJson.toString());

        return offersFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        pelnora = (Pelnora) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            if (bundle != null) {
                offerType = bundle.getString("offerType", "");
                offerName = bundle.getString("offerName", "");
                // A JSONException from parsing the stored tab string is logged, and tabJson keeps
                // its previous value.
                tabJson = new JSONObject(bundle.getString("tabJson",""));
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(R.layout.fragment_offers_listing, container, false);

        tabLayout = view.findViewById(R.id.tabLayout);
        pager = view.findViewById(R.id.viewPager);
        progressBar = view.findViewById(R.id.progressBar);
        messageView = view.findViewById(R.id.messageView);
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load uses cache type 3.
        loadOffers(3);
    }

    private void loadOffers(int cacheType) {
        try {

            messageView.setText(AppStringsManager.getInstance().getStringOrResource(activity,"ydnhaap", R.string.ydnhaap));
            messageView.setVisibility(View.GONE);
            // Cache type 7, the follow-up reload, leaves the progress bar hidden while the tabs
            // from the first response stay on screen.
            progressBar.setVisibility(cacheType == 7 ? View.GONE : View.VISIBLE);
            // Starts from the activity's default parameters and adds uniqueid set to offerType;
            // for example, offerType "5" sends uniqueid "5".
            JSONObject jsonObject = new JSONObject(activity.getDefaultParams());
            jsonObject.put("uniqueid", offerType + "");
            ApiRequest request = new ApiRequest(pelnora, this);
            request.hideProgress();
            request.setCacheType(cacheType);
            request.setCacheName(offerType + offerName + pelnora.getLanguage());
            request.sendRequest(1, "subaccountoffers", jsonObject.toString());

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onApiResponse(int api_id, Object response, boolean isFreshData, Object tag) {

        try {
            // Only API id 1 is handled, which is the id loadOffers sends.
            if (api_id == 1) {
                messageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                handleOffersResponse(response, isFreshData);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onStatusEvent(int api_id, Object obj) {
    }

    @Override
    public void onError2(int api_id, String message) {
        super.onError2(api_id, message);

        messageView.setText(message == null ? "" : message);
        messageView.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.GONE);

    }


    @Override
    public void onEvent(int actionId, Object tag) {
        // Any other action id is ignored.
        switch (actionId) {
            case 3:
                pelnora.handleNewUserFlow(true, "BuyPacks");
                break;
            case 5:
                pelnora.launchTopUp("buypacks", "", new JSONArray());
                break;

        }

    }


    private void handleOffersResponse(Object response, boolean isFreshData) {
        if (response != null) {
            try {
                JSONArray offerTypes = null;
                JSONObject resObj = new JSONObject(response.toString());
                // A non-zero status skips the tab building and drops to the code that hides the
                // pager and shows status_desc.
                if (resObj.optString("status_code").equalsIgnoreCase("0")) {
                    pager.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                    // a cached response triggers one fresh load until a fresh response has been stored
                    if (isFreshData) {
                        // Key format is "subac" + offerType + offerName + "get2798" + language, so
                        // each category and language keeps its own counter.
                        int counter = SecurePrefs.getInstance(pelnora).getInt("subac" + offerType + offerName + "get2798" + pelnora.getLanguage());
                        if (counter == 0) {
                            loadOffers(7);
                        }
                    } else {
                        SecurePrefs.getInstance(pelnora).putInt("subac" + offerType + offerName + "get2798" + pelnora.getLanguage(), 1);
                        // The body is cached under the same key without "get2798", with cache type
                        // 3.
                        UrlCacheManager.getInstance().putCached(pelnora, "subac" + offerType + offerName + pelnora.getLanguage(), 3, response);
                    }

                    // "offerType" is checked first; if it is present but empty, "offertypes" is
                    // not tried and the message view is shown.
                    if (resObj.has("offerType")) {

                        offerTypes = resObj.getJSONArray("offerType");
                        if (offerTypes.length() > 0) {
                            buildTabs(offerTypes);
                            return;
                        }
                    } else if (resObj.has("offertypes")) {
                        offerTypes = resObj.getJSONArray("offertypes");
                        if (offerTypes.length() > 0) {
                            buildTabs(offerTypes);
                            return;
                        }
                    }
                }
                pager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);

                messageView.setText(resObj.optString("status_desc"));
                messageView.setVisibility(View.VISIBLE);


            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }


    /**
     * The strip is hidden only for a single offer type whose name is empty or the text "null"; for
     * example, [{"name":""}] hides it, while two named types show it.
     */
    private void updateTabVisibility(JSONArray offerTypes) throws JSONException {
        if (offerTypes.length() == 1 && (TextUtils.isEmpty(offerTypes.getJSONObject(0).optString("name"))
                || "null".equalsIgnoreCase(offerTypes.getJSONObject(0).optString("name")))) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new mediator on each call, titles tabs from the adapter, sets each tab id to its
     * position, then smooth-scrolls to the matched page.
     */
    private void attachTabs(ViewPager2 pager, int matchedOfferId) {

        try {
            new TabLayoutMediator(tabLayout, pager, (tab, position) -> {

                try {
                    tab.setText(pagerAdapter.getTitle(position));
                    tab.setId(position);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

            }).attach();

            pager.setCurrentItem(matchedOfferId, true);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds a new adapter on each call, so a reload replaces all pages rather than appending to
     * them.
     */
    private void buildTabs(JSONArray offerTypes) {

        try {
            int matchedOfferId = 0;

            pagerAdapter = new ParentPagerAdapter(this);
            if (offerTypes != null) {

                for (int i = 0; i < offerTypes.length(); i++) {

                    JSONObject tabJson = offerTypes.getJSONObject(i);

                    JSONArray offersArray=new JSONArray();
                    // "offers" may be an array or a single object, and a single object is wrapped
                    // in an array. If the key is missing, the array stays empty and the campaign
                    // search runs zero times.
                    if (tabJson.has("offers")) {
                        Object offersObj = tabJson.opt("offers");
                        if (offersObj instanceof JSONArray) {
                            offersArray = (JSONArray) offersObj;
                        } else if (offersObj instanceof JSONObject) {

                            offersArray= new JSONArray();
                            offersArray.put((JSONObject) offersObj);
                        }
                    }


                    // The break leaves only the inner loop, so the last matching type wins; if the
                    // campaign offerid appears in types 1 and 3, matchedOfferId ends as 3.
                    if (pelnora.getCampaignSource().length() > 0) {

                        for (int j = 0; j < offersArray.length(); j++) {

                            String offerId = offersArray.getJSONObject(j).optString("offerid");

                            if (pelnora.getCampaignSource().equalsIgnoreCase(offerId)) {

                                matchedOfferId = i;
                                break;
                            }
                        }
                    }

                    // The local tabJson is this page's offer type object and shadows the field, so
                    // this.tabJson is needed to pass the category entry.
                    SubAcPackagesSubListing fragment = SubAcPackagesSubListing.newInstance(offerType,offerName, tabJson, tabJson.optString("name"), i,offerJson, this.tabJson, tabJson.optString("cttitle"));
                    pagerAdapter.addParent(fragment, tabJson.optString("name"));
                }

                updateTabVisibility(offerTypes);
            }

            pager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();

            attachTabs(pager, matchedOfferId);


        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onNumberSubmitted(String url, String pageName) {

    }

    /**
     * Logs a page view named "Buy Packs Tab " plus offerName, with offerType as the second value;
     * for example, offerName "Data" gives "Buy Packs Tab Data".
     */
    public void trackTabSelected(int position) {
        try {
            AnalyticsLogger.getInstance().logPage(pelnora, "Buy Packs Tab " + offerName, "" + offerType);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onClick(View v) {
    }
}
