/*
 * Shows a tabbed list of buy-pack offers for an entered mobile number, or loads banners instead
 * when the tab object's isNewPackDesign is "true". onCreate parses the arguments. onViewCreated
 * derives the cache name and chooses between banners and fetchOffers. The reply to request 1 goes
 * through handleOffersResponse to showOfferTabs, which puts one NonOLoginOPackagesSubListing page
 * per offer group in a ViewPager2 tied to a TabLayout. The loading flag runs from the start of a
 * fetch until an error or the delayed index restore, and while it is set, page selections are not
 * passed to the activity's setSelectedTab.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.nonlogin;

import app.adapters.ParentPagerAdapter;

import app.core.AppStringsManager;
import app.core.BannerLoader;
import app.core.SecurePrefs;

import app.network.ApiRequest;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ActionListener;
import ApiCallbacks.ActionListener2;
import ApiCallbacks.ResponseListener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class NonOLoginOPackagesListing_bk extends Parent implements ResponseListener, View.OnClickListener, ActionListener, ActionListener2, DynamicCustomizedBanners.BannerClickListener, ActionCallback {
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private View loadingView;
    private TextView messageView;
    private String offerType = "";
    private String offerName = "";
    private String mobile = "";
    private ParentPagerAdapter tabsAdapter;
    private String cacheName;
    private JSONObject tabObject;
    /**
     * Uses the main looper, so the delayed tab restore runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by fetchOffers and read by onPageSelected, which drops selections while it is true.
     */
    private boolean loading = false;

    @Override
    public void onDataLoaded(Object data, int eCode, boolean ssl, String errorDesc, Object response, Object extra) {
        try {
            ((JSONArray)data).length();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onEvent(int id, Object value) {
        // Id 3 starts the new-user flow with source "BuyPacks", and id 5 launches top-up with an
        // empty JSONArray; any other id does nothing.
        switch(id) {
            case 3:
                this.activity.handleNewUserFlow(true, "BuyPacks");
                break;
            case 5:
                this.activity.launchTopUp("buypacks", "", new JSONArray());
        }

    }

    @Override
    public void onStatusEvent(int id, Object value) {
    }

    private void loadBanners() {
        BannerLoader bannerLoader = new BannerLoader(this.activity);
        bannerLoader.setListener(this);
        // Requests banners for the tab's "bid", using 0 when it is absent, with this fragment
        // registered as the loader's listener.
        bannerLoader.loadForBid(21, this.tabObject.optInt("bid", 0), "banners", 0, "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Bundle arguments = this.getArguments();
            if (arguments != null) {
                this.offerType = arguments.getString("offerType", "");
                this.offerName = arguments.getString("offerName", "");
                // An empty or malformed tabJson throws here; the exception is logged, tabObject
                // stays null and mobile is not read.
                this.tabObject = new JSONObject(arguments.getString("tabJson", ""));
                this.mobile = arguments.getString("mobile", "");
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(this.activity);
        View view = inflater.inflate(2131558604, container, false);
        // Views are looked up by raw resource ids and cast to their widget types.
        this.tabLayout = (TabLayout)view.findViewById(2131363800);
        this.viewPager = (ViewPager2)view.findViewById(2131364452);
        this.loadingView = view.findViewById(2131363705);
        this.messageView = (TextView)view.findViewById(2131364206);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // For example, uniqueid "5" and getMsisdn() "123" give "no_buypacks_offers_5_123". A
            // null tabObject throws, and the empty catch then stops both loading paths.
            this.cacheName = "no_buypacks_offers_" + this.tabObject.optString("uniqueid") + "_" + this.activity.getMsisdn();
            int cacheType = AppUtils.getValueSyncState(this.activity, this.cacheName);
            AppLogger.logInfo("Package offers", "Package offers: cacheName: API " + this.cacheName + ", cacheType: " + cacheType);
            // Only the text "true", compared without case, chooses banners; that path never calls
            // fetchOffers, so loading stays false and no spinner is shown.
            if ("true".equalsIgnoreCase(this.tabObject.optString("isNewPackDesign"))) {
                this.loadBanners();
            } else {
                this.fetchOffers(cacheType);
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onBannerClick(JSONObject object) {
    }

    @Override
    public void onNumberSubmitted(String url, String linkType) {
    }

    @Override
    public void onDataError(String operatorType, int response, JSONObject idsForClick) {
    }

    private void fetchOffers(int cacheType) {
        try {
            this.loading = true;
            this.messageView.setText(AppStringsManager.getInstance().getStringOrResource(this.activity, "ydnhaap", 2131952953));
            // In this class, 8 is View.GONE and 0 is View.VISIBLE. The message view gets its
            // default text but stays hidden until there is something to show.
            this.messageView.setVisibility(8);
            // Any cacheType other than 7 shows the spinner; the request itself is still sent with
            // cache type 0.
            if (cacheType != 7) {
                this.loadingView.setVisibility(0);
            }

            JSONObject request = new JSONObject(this.activity.getDefaultParams());
            request.put("ws", "ecare");
            request.put("action", "ooredooapi");
            request.put("apitype", "newoffers");
            request.put("uniqueid", "" + this.offerType);
            request.put("entered_mobileno", this.mobile);
            // Offer type "10", compared without case, adds packid and selects a different endpoint
            // below.
            if (this.offerType.equalsIgnoreCase("10")) {
                request.put("packid", "3");
            }

            ApiRequest apiRequest = new ApiRequest(this.activity, this);
            apiRequest.hideProgress();
            apiRequest.setCacheType(0);
            String apiName = this.offerType.equalsIgnoreCase("10") ? "getspecialmomooffers" : "getnewoffersv1";
            AppLogger.logInfo("BUY PACKS", "BUY PACKS: getData: cacheType: " + cacheType + ", cacheName: " + this.cacheName);
            // Sent as request id 1, the only id that onApiResponse acts on.
            apiRequest.sendRequest(1, apiName, request.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onApiResponse(int requestId, Object response, boolean isCache, Object queryId) {
        if (requestId == 1) {
            try {
                this.messageView.setVisibility(8);
                this.loadingView.setVisibility(8);
                // isCache is passed through so that cached replies leave the stored refresh stamps
                // alone.
                this.handleOffersResponse(response, isCache);
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        }

    }

    private void handleOffersResponse(Object response, boolean isCache) {
        if (response != null) {
            try {
                JSONObject apiResponse = new JSONObject(response.toString());
                // status_code must be the text "0"; a missing code reads as "" and falls to the
                // message path.
                if (apiResponse.optString("status_code").equalsIgnoreCase("0")) {
                    this.viewPager.setVisibility(0);
                    this.tabLayout.setVisibility(0);
                    AppLogger.logInfo("Package offers", "Package offers: " + isCache);
                    // A fresh reply stores the tab's refreshtime under cacheName plus "_local",
                    // and the current buy-pack refresh time under offerType, user key and
                    // "_local".
                    if (!isCache) {
                        SecurePrefs.getInstance(this.activity).putString(this.cacheName + "_local", this.tabObject.optString("refreshtime"));
                        SecurePrefs.getInstance(this.activity).putString(this.offerType + "_" + this.activity.getUserKey() + "_local", AppUtils.getBuyPackRefreshTime(this.activity));
                        AppLogger.logInfo("Package offers", "Package offers: cacheName: read: " + SecurePrefs.getInstance(this.activity).getString(this.cacheName + "_local"));
                    }

                    JSONArray offersArray;
                    // "offerType" wins over "offertypes"; if it is present but empty, the message
                    // path runs without checking the other key.
                    if (apiResponse.has("offerType")) {
                        offersArray = apiResponse.getJSONArray("offerType");
                        if (offersArray.length() > 0) {
                            this.showOfferTabs(offersArray);
                            return;
                        }
                    } else if (apiResponse.has("offertypes")) {
                        offersArray = apiResponse.getJSONArray("offertypes");
                        if (offersArray.length() > 0) {
                            this.showOfferTabs(offersArray);
                            return;
                        }
                    }
                }

                // Reached on a non-zero status, when neither key is present, or on an empty array;
                // the pager and tabs are hidden and status_desc is shown.
                this.viewPager.setVisibility(8);
                this.tabLayout.setVisibility(8);
                this.messageView.setText(apiResponse.optString("status_desc"));
                this.messageView.setVisibility(0);
                this.loading = false;
            } catch (Exception e) {
                // Replies that cannot be parsed, or a key holding something other than an array,
                // show a generic string resource.
                AppLogger.logException(e);
                this.viewPager.setVisibility(8);
                this.messageView.setText(this.activity.getString(2131952402));
                this.messageView.setVisibility(0);
                this.loading = false;
            }
        }

    }

    private void showOfferTabs(JSONArray offersArray) {
        try {
            // A new adapter is made on each call, so its pages replace any earlier ones.
            this.tabsAdapter = new ParentPagerAdapter(this);
            if (offersArray != null) {
                for(int i = 0; i < offersArray.length(); ++i) {
                    JSONObject offerObject = offersArray.getJSONObject(i);
                    JSONArray packages = new JSONArray();
                    if (offerObject.has("offers")) {
                        Object offersObj = offerObject.opt("offers");
                        if (offersObj instanceof JSONObject) {
                            packages = (new JSONArray()).put(offersObj);
                        }
                    }

                    AppLogger.logInfo("NO Packs Selected sub tab position", "NO Packs Selected sub tab poistion: " + 0);
                    // Each page receives its group object and its index i; the group's name is
                    // also the tab title.
                    this.tabsAdapter.addParent(NonOLoginOPackagesSubListing.newInstance(this.mobile, this.offerType, this.offerName, offerObject, offerObject.optString("name"), i, this.tabObject, offerObject.optString("cttitle")), offerObject.optString("name"));
                }

                this.updateTabVisibility(offersArray);
            }

            // The adapter is set before setupTabs because TabLayoutMediator.attach throws when the
            // ViewPager2 has no adapter.
            this.viewPager.setAdapter(this.tabsAdapter);
            this.tabsAdapter.notifyDataSetChanged();
            this.setupTabs(this.viewPager);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // Posted even if building the pages failed. After 1000 ms it restores the activity's
        // current index unless that is -1, then clears loading, so that jump is not reported to
        // the activity.
        this.handler.postDelayed(new Runnable() {
            public final void run() {
                if (NonOLoginOPackagesListing_bk.this.activity.getCurrentIndex() != -1) {
                    NonOLoginOPackagesListing_bk.this.viewPager.setCurrentItem(NonOLoginOPackagesListing_bk.this.activity.getCurrentIndex(), false);
                }

                NonOLoginOPackagesListing_bk.this.loading = false;
            }
        }, 1000L);

    }

    private void updateTabVisibility(JSONArray offersArray) throws JSONException {
        // For example, a single group whose name is "" or JSON null (optString yields "null")
        // hides the tab strip; any other case shows it.
        if (offersArray.length() == 1) {
            String tabName = offersArray.getJSONObject(0).optString("name");
            if (TextUtils.isEmpty(tabName) || "null".equalsIgnoreCase(offersArray.getJSONObject(0).optString("name"))) {
                this.tabLayout.setVisibility(8);
                return;
            }
        }

        this.tabLayout.setVisibility(0);
    }

    private void setupTabs(ViewPager2 viewPager2) {
        try {
            (new TabLayoutMediator(this.tabLayout, viewPager2, (tab, position) -> {
                try {
                    // Tab text comes from the adapter title at that position, and the tab's id is
                    // set to the position.
                    tab.setText(this.tabsAdapter.getTitle(position));
                    tab.setId(position);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            })).attach();
            // The first child is ViewPager2's internal RecyclerView; mode 2 is
            // View.OVER_SCROLL_NEVER, which removes the edge glow.
            View child = viewPager2.getChildAt(0);
            if (child instanceof RecyclerView) {
                child.setOverScrollMode(2);
            }

            viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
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
                    AppLogger.logInfo("NO Packs Selected position", "NO Packs Selected position: sub position: " + position);
                    // Selections made while loading are dropped; later ones update the activity's
                    // selected tab.
                    if (!NonOLoginOPackagesListing_bk.this.loading) {
                        NonOLoginOPackagesListing_bk.this.activity.setSelectedTab(position);
                    }

                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onError2(int requestId, String errorMessage) {
        // Calls super first, then clears loading, shows the message (an empty string for null) and
        // hides the spinner; the pager's visibility is left unchanged.
        super.onError2(requestId, errorMessage);
        this.loading = false;
        this.messageView.setText(errorMessage == null ? "" : errorMessage);
        this.messageView.setVisibility(0);
        this.loadingView.setVisibility(8);
    }
}
