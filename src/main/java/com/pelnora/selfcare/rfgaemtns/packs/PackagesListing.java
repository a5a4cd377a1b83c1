/*
 * Shows the purchasable offer groups for one offer type as tabbed pages. On view creation it
 * either asks BannerLoader for banners, when tabJson's isNewPackDesign is "true", or posts an
 * offers request. That request's response comes back to onApiResponse with id 1 and is parsed by
 * handleOffersResponse, and each element of the returned group array becomes a PackagesSubListing
 * page in a ViewPager2 whose tabs are bound by TabLayoutMediator. Responses can be cached under a
 * name built from tabJson's uniqueid and the activity language. isRefreshNeeded compares a stamp
 * stored per offer type and mobile number with the app-wide refresh time to decide whether to skip
 * the cache, and refreshIfNeeded lets the host repeat that check later.
 */
package com.pelnora.selfcare.rfgaemtns.packs;

import app.adapters.ParentPagerAdapter;

import app.network.ApiRequest;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ActionListener;
import ApiCallbacks.ActionListener2;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsLogger;
import app.core.AppStringsManager;
import app.core.BannerLoader;
import app.core.SecurePrefs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pelnora.selfcare.controls.DynamicCustomizedBanners;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several listener callbacks below have empty bodies; the ones that act are onApiResponse,
 * onEvent, onDataLoaded and onError2.
 */
public class PackagesListing extends Parent implements ResponseListener, View.OnClickListener, ActionListener, ActionListener2, DynamicCustomizedBanners.BannerClickListener, ActionCallback {
    private String offerType = "";
    private String offerName = "";
    private ViewPager2 viewPager;
    private ParentPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    /**
     * Parent-tab metadata: it supplies uniqueid for the cache name, isNewPackDesign, bid and
     * refreshtime, and is handed unchanged to every page.
     */
    private JSONObject tabJson;
    private TextView statusText;
    /**
     * Set only in onViewCreated, so loadOffers and handleOffersResponse rely on that having run
     * first.
     */
    private String cacheName;

    public PackagesListing() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                offerType = bundle.getString("offerType", "");
                offerName = bundle.getString("offerName", "");
                // A missing "tabJson" argument gives "", which JSONObject rejects; the
                // JSONException is logged and tabJson keeps its previous value.
                tabJson = new JSONObject(bundle.getString("tabJson", ""));
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(com.pelnora.selfcare.R.layout.fragment_packages_listing, container, false);
        tabLayout = view.findViewById(com.pelnora.selfcare.R.id.packagesTabLayout);
        viewPager = view.findViewById(com.pelnora.selfcare.R.id.viewpager);
        progressBar = view.findViewById(com.pelnora.selfcare.R.id.progressBar);
        statusText = view.findViewById(com.pelnora.selfcare.R.id.statusText);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // For example, uniqueid "12" and language "en" give "buypacks_offers_12_en", so each
            // tab and language has its own cache entry.
            cacheName = "buypacks_offers_" + tabJson.optString("uniqueid") + "_" + activity.getLanguage();
            // The sync state read for this cache name becomes the cache type that loadOffers
            // passes to the request.
            int cacheType = AppUtils.getValueSyncState(activity, cacheName);
            AppLogger.logInfo("Package offers", "Package offers: " + "cacheName: API " + cacheName + ", cacheType: " + cacheType);
            // The banner branch never calls loadOffers, so new-design tabs send no offers request
            // from here.
            if ("true".equalsIgnoreCase(tabJson.optString("isNewPackDesign"))) {
                loadBanners();
            } else {
                loadOffers(cacheType);
            }
        } catch (Exception e) {}
    }

    /**
     * Returns true only when offerType appears in the comma-separated refresh id list and the
     * stamp stored for this type and number differs from the current refresh time. For example,
     * ids "3, 10" with offerType "10" match after trim; a stored stamp T1 against a current T2
     * gives true. handleOffersResponse writes the current time into that stamp after a network
     * response, so this check returns false until the app-wide time changes.
     */
    private boolean isRefreshNeeded() {
        try {
            String buyPackRefreshIds = AppUtils.getBuyPackRefreshIds(activity);
            if (!TextUtils.isEmpty(buyPackRefreshIds)) {
                String[] strings = buyPackRefreshIds.split(",");
                for (int index = 0; index < strings.length; index++) {
                    if (offerType.equalsIgnoreCase(strings[index].trim())) {
                        String refreshTime = AppUtils.getBuyPackRefreshTime(activity);
                        String localTime = SecurePrefs.getInstance(activity).getString(offerType + "_" + activity.getMsisdn() + "_local");
                        AppLogger.logInfo("EIOTHAN REFRESHTIME", "EIOTHAN REFRESHTIME: uniqueId: " + offerType + ", uniqueIdTime: " + localTime + ", buyPackRefreshIdsTime: " + refreshTime);
                        if (!localTime.equalsIgnoreCase(refreshTime)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    /**
     * A null offers object is stored as "", which onCreate then fails to parse.
     */
    public static PackagesListing newInstance(String type, String name, JSONObject offers) {
        PackagesListing fregment = new PackagesListing();
        Bundle bundle = new Bundle();
        bundle.putString("offerType", type);
        bundle.putString("offerName", name);
        bundle.putString("tabJson", offers == null ? "" : offers.toString());
        fregment.setArguments(bundle);
        return fregment;
    }

    private void loadBanners() {
        BannerLoader request = new BannerLoader(activity);
        request.setListener(this);
        // The banner id comes from tabJson's bid, defaulting to 0.
        request.loadForBid(21, tabJson.optInt("bid", 0), "banners", 0, "");
    }

    private void loadOffers(int cacheType) {
        try {
            // Preloads the error text but hides it; it stays hidden until a response or an error
            // makes it visible.
            statusText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "ydnhaap", com.pelnora.selfcare.R.string.erroroccured));
            statusText.setVisibility(View.GONE);
            // A cache type of 7 leaves the spinner hidden; refreshIfNeeded passes 7, so a
            // background refresh shows no spinner.
            if (cacheType != 7) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // Starts from the activity's default parameters and adds the fields for this request.
            JSONObject postData = new JSONObject(activity.getDefaultParams());
            postData.put("ws", "ecare");
            postData.put("action", "ooredooapi");
            postData.put("apitype", "newoffers");
            postData.put("uniqueid", "" + offerType);
            // Offer type "10" takes its own path: it adds packid, uses a different action method,
            // and is given no cache name.
            if (offerType.equalsIgnoreCase("10")) {
                postData.put("packid", "3");
            }
            ApiRequest req = new ApiRequest(activity, this);
            req.hideProgress();
            // A needed refresh forces cache type 0 and sets no cache name, whatever cacheType was
            // passed in.
            if (isRefreshNeeded()) {
                req.setCacheType(0);
            } else if (!offerType.equalsIgnoreCase("10")) {
                req.setCacheType(cacheType);
                req.setCacheName(cacheName);
            }
            String actionMethod = "getnewoffersv1";
            if (offerType.equalsIgnoreCase("10")) {
                actionMethod = "getspecialmomooffers";
            }
            AppLogger.logInfo("BUY PACKS", "BUY PACKS: getData: cacheType: " + cacheType + ", cacheName: " + cacheName);
            // Request id 1 is the only id onApiResponse handles.
            req.sendRequest(1, actionMethod, postData.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Only a status_code of "0" with a non-empty group array leads to populatePages. Any other
     * parsed response hides the pager and tabs and shows status_desc, and a null object leaves the
     * views as they are.
     */
    private void handleOffersResponse(Object object, boolean isCache) {
        try {
            if (object != null) {
                JSONObject response = new JSONObject(object.toString());
                if (response.optString("status_code").equalsIgnoreCase("0")) {
                    viewPager.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                    AppLogger.logInfo("Package offers", "Package offers: " + isCache);
                    // Only network responses update the refresh stamps, so a cache hit does not
                    // count as a refresh.
                    if (!isCache) {
                        SecurePrefs.getInstance(activity).putString(cacheName + "_local", tabJson.optString("refreshtime"));
                        // This is the stamp isRefreshNeeded compares against the app-wide refresh
                        // time.
                        SecurePrefs.getInstance(activity).putString(offerType + "_" + activity.getMsisdn() + "_local", AppUtils.getBuyPackRefreshTime(activity));
                        AppLogger.logInfo("Package offers", "Package offers: " + "cacheName: read: " + SecurePrefs.getInstance(activity).getString(cacheName + "_local"));
                    }
                    // Accepts the group array under either "offerType" or "offertypes", preferring
                    // the first; with neither, the empty array falls through to the status
                    // display.
                    JSONArray offerArray = response.has("offerType") ? response.getJSONArray("offerType") :
                            response.has("offertypes") ? response.getJSONArray("offertypes") : new JSONArray();
                    if (offerArray.length() > 0) {
                        populatePages(offerArray);
                        return;
                    }
                }
                viewPager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                statusText.setText(response.optString("status_desc"));
                statusText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any parse failure hides the pager and shows the generic no-data text instead of
            // status_desc.
            AppLogger.logException(e);
            viewPager.setVisibility(View.GONE);
            statusText.setText(activity.getString(com.pelnora.selfcare.R.string.nodatafound));
            statusText.setVisibility(View.VISIBLE);
        }
    }

    private void updateTabVisibility(JSONArray offerArray) throws JSONException {
        // The tab strip is hidden only for a single group whose name is empty or the text "null";
        // two or more groups always show it.
        if (offerArray.length() == 1 && (TextUtils.isEmpty(offerArray.getJSONObject(0).optString("name")) || "null".equalsIgnoreCase(offerArray.getJSONObject(0).optString("name")))) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupTabs(ViewPager2 viewPager, int activeIndex) {
        try {
            // The mediator reads titles from pagerAdapter, so the adapter must already be set on
            // the pager, as populatePages does before calling here.
            new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
                try {
                    tab.setText(pagerAdapter.getTitle(position));
                    tab.setId(position);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }).attach();
            // ViewPager2's first child is its internal RecyclerView; turning off its overscroll
            // removes the edge effect at the first and last page.
            View child = viewPager.getChildAt(0);
            if (child instanceof RecyclerView) {
                child.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                }
            });
            // Moves to the tab chosen by populatePages, with a smooth scroll.
            viewPager.setCurrentItem(activeIndex, true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    private void populatePages(JSONArray offerTypes) {
        try {
            // A new adapter is built on every call, so a refresh replaces all pages instead of
            // adding to them.
            pagerAdapter = new ParentPagerAdapter(this);
            int activeTabIndex = 0;
            if (offerTypes != null) {
                for (int index = 0; index < offerTypes.length(); index++) {
                    JSONObject offers = offerTypes.getJSONObject(index);
                    JSONArray offerArray = new JSONArray();
                    // A group's "offers" may be an array or a single object; an object is wrapped
                    // in a one-element array and a missing value leaves it empty.
                    Object results = offers.has("offers") ? offers.opt("offers") : null;
                    if (results != null && results instanceof JSONArray) {
                        offerArray = (JSONArray) results;
                    } else if (results != null && results instanceof JSONObject) {
                        JSONObject storedArray = (JSONObject) results;
                        offerArray = new JSONArray();
                        offerArray.put(storedArray);
                    }
                    // If the activity's campaign source matches an offerid in a group, that group
                    // becomes the active tab. The break leaves only the inner loop, so a later
                    // matching group wins: a match in groups 1 and 3 selects index 3.
                    if (activity.getCampaignSource().length() > 0) {
                        for (int i = 0; i < offerArray.length(); i++) {
                            JSONObject object = offerArray.getJSONObject(i);
                            String offerId = object.optString("offerid");
                            if (activity.getCampaignSource().equalsIgnoreCase(offerId)) {
                                activeTabIndex = index;
                                break;
                            }
                        }
                    }
                    // Each page gets the whole group object, its name, its index and the parent
                    // tabJson.
                    PackagesSubListing layout = PackagesSubListing.newInstance(offerType, offerName, offers, offers.optString("name"), index, tabJson, offers.optString("cttitle"));
                    pagerAdapter.addParent(layout, offers.optString("name"));
                }
                // Checked only after all groups are added, since it looks at the array size.
                updateTabVisibility(offerTypes);
            }
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            setupTabs(viewPager, activeTabIndex);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    //Api request response listner
    @Override
    public void onApiResponse(int apiId, Object object, boolean isCache, Object aux) {
        // Hides the spinner and status text before parsing, so handleOffersResponse alone decides
        // what is shown.
        switch (apiId) {
            case 1:
                try {
                    statusText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    handleOffersResponse(object, isCache);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
        }
    }

    /**
     * Logs a page view on every call but reloads only when isRefreshNeeded is true; the 7 only
     * keeps the spinner hidden, since loadOffers then forces cache type 0.
     */
    public void refreshIfNeeded(int activeIndex) {
        try {
            if (activity == null) {
                return;
            }
            AnalyticsLogger.getInstance().logPage(activity, "Buy Packs Tab " + offerName, "" + offerType);
            if (isRefreshNeeded()) {
                loadOffers(7);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onEvent(int eventType, @Nullable Object aux) {
        // Event 3 starts the new-user flow; event 5 opens top-up with an empty list.
        switch (eventType) {
            case 3:
                activity.handleNewUserFlow(true, "BuyPacks");
                break;
            case 5:
                activity.launchTopUp("buypacks", "", new JSONArray());
                break;
        }
    }

    @Override
    public void onStatusEvent(int eventType, @Nullable Object aux) {
    }

    @Override
    public void onBannerClick(JSONObject banner) {
    }

    @Override
    public void onDataLoaded(@Nullable Object result, int responseId, boolean isCacheResult, @Nullable String error, @Nullable Object extraParams, @Nullable Object extraParams2) {
        // Only casts the result to JSONArray and reads its length; a result of any other type
        // throws, and the exception is logged.
        try {
            ((JSONArray) result).length();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    @Override
    public void onError2(int requestId, String error) {
        super.onError2(requestId, error);
        // Shows the error text, or an empty string for null, and stops the spinner; pager and tab
        // visibility are left unchanged.
        statusText.setText(error == null ? "" : error);
        statusText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onNumberSubmitted(String offerId, String offerType) {
    }


    @Override
    public void onDataError(@NonNull String containerType, int status, JSONObject json) {
    }


}
