/*
 * Shows a tabbed list of buy-pack offers for an entered mobile number. onCreate parses the
 * arguments, and onViewCreated derives a cache name and calls fetchOffers. The reply to request 1
 * reaches handleOffersResponse, which records refresh stamps and builds one
 * NonOLoginOPackagesSubListing page per offer group in a ViewPager2 linked to a TabLayout. Failed
 * replies, parse errors and network errors replace the pager with a text message. The loading flag
 * is set when a fetch starts and is cleared on error or one second after the pages are built;
 * while it is set, page selections are not reported to the activity.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.nonlogin;

import app.adapters.ParentPagerAdapter;

import app.core.AnalyticsLogger;
import app.core.AppStringsManager;
import app.core.SecurePrefs;

import app.network.ApiRequest;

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
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NonOLoginOPackagesListing extends Parent implements ResponseListener {

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private View loadingView;
    private TextView messageView;

    /**
     * These default to empty strings so the comparisons in fetchOffers and shouldRefreshOffers
     * still work when the fragment has no arguments.
     */
    private String offerType = "";
    private String offerName = "";
    private String mobile = "";

    private ParentPagerAdapter tabsAdapter;
    /**
     * Set in onViewCreated from the tab's uniqueid and the activity's getMsisdn() value;
     * handleOffersResponse stores the tab refresh time under this name plus "_local".
     */
    private String cacheName;
    private JSONObject tabObject;

    /**
     * A null tabObject is stored as an empty string, which onCreate cannot parse, so tabObject
     * then stays null.
     */
    public static NonOLoginOPackagesListing newInstance(String mobile, String offerType, String offerName, JSONObject tabObject) {
        NonOLoginOPackagesListing fragment = new NonOLoginOPackagesListing();
        Bundle bundle = new Bundle();
        bundle.putString("offerType", offerType);
        bundle.putString("offerName", offerName);
        bundle.putString("tabJson", tabObject == null ? "" : tabObject.toString());
        bundle.putString("mobile", mobile);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                offerType = bundle.getString("offerType", "");
                offerName = bundle.getString("offerName", "");
                // An empty or malformed tabJson throws here; the exception is logged, tabObject
                // stays null and mobile is not read, so it stays "".
                tabObject = new JSONObject(bundle.getString("tabJson", ""));
                mobile= bundle.getString("mobile", "");
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(2131558604, container, false);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.viewpager);
        loadingView = view.findViewById(R.id.loading_view);
        messageView = view.findViewById(R.id.message_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);

            // For example, uniqueid "5" and getMsisdn() "123" give "no_buypacks_offers_5_123". A
            // null tabObject throws here, and the empty catch below means no fetch starts.
            cacheName = "no_buypacks_offers_" + tabObject.optString("uniqueid") + "_" + activity.getMsisdn();
            // The sync state only decides, inside fetchOffers, whether the spinner is shown; the
            // request itself is always sent with cache type 0.
            int cacheType = AppUtils.getValueSyncState(activity, cacheName);
            AppLogger.logInfo("Package offers", "Package offers: cacheName: API " + cacheName + ", cacheType: " + cacheType);

            fetchOffers(cacheType);
        } catch (Exception ignored) {
        }
    }

    private void fetchOffers(int cacheType) {
        try {
            // Stays true until a response fails, onError2 runs, or the delayed task in
            // showOfferTabs clears it.
            loading = true;
            // The message view gets its default text but stays hidden until a reply has no tabs or
            // an error arrives.
            messageView.setText(AppStringsManager.getInstance().getStringOrResource(activity, "ydnhaap", 2131952953));
            messageView.setVisibility(View.GONE);
            // onTabRefresh passes 7, so a refresh keeps the current pages on screen without a
            // spinner.
            if (cacheType != 7) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // Starts from a copy of the activity's default parameters and adds the offer query
            // fields to it.
            JSONObject request = new JSONObject(activity.getDefaultParams());
            request.put("ws", "ecare");
            request.put("action", "ooredooapi");
            request.put("apitype", "newoffers");
            request.put("uniqueid", "" + offerType);
            request.put("entered_mobileno", mobile);
            // Offer type "10", compared without case, adds packid and also switches the endpoint
            // below.
            if (offerType.equalsIgnoreCase("10")) {
                request.put("packid", "3");
            }

            ApiRequest apiRequest = new ApiRequest(activity, this);
            apiRequest.hideProgress();
            apiRequest.setCacheType(0);

            String apiName = offerType.equalsIgnoreCase("10") ? "getspecialmomooffers" : "getnewoffersv1";

            AppLogger.logInfo("BUY PACKS", "BUY PACKS: getData: cacheType: " + cacheType + ", cacheName: " + cacheName);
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
                messageView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                // isCache is passed on so that a cached reply does not overwrite the stored
                // refresh stamps.
                handleOffersResponse(response, isCache);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    private void handleOffersResponse(Object response, boolean isCache) {
        if (response != null) {
            try {
                JSONObject apiResponse = new JSONObject(response.toString());
                // Success needs status_code to be the text "0"; a missing code reads as "" and
                // takes the message path.
                if (apiResponse.optString("status_code").equalsIgnoreCase("0")) {
                    viewPager.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                    AppLogger.logInfo("Package offers", "Package offers: " + isCache);
                    // Only a fresh reply stores the stamps. The tab's refreshtime goes under
                    // cacheName plus "_local". The current buy-pack refresh time goes under
                    // offerType, user key and "_local", which is the value shouldRefreshOffers
                    // compares, so a successful fetch stops further refreshes until that time
                    // changes.
                    if (!isCache) {
                        SecurePrefs.getInstance(activity).putString(cacheName + "_local", tabObject.optString("refreshtime"));
                        SecurePrefs.getInstance(activity).putString(offerType + "_" + activity.getUserKey() + "_local", AppUtils.getBuyPackRefreshTime(activity));
                        AppLogger.logInfo("Package offers", "Package offers: cacheName: read: " + SecurePrefs.getInstance(activity).getString(cacheName + "_local"));

                    }
                    // "offerType" is checked before "offertypes". If "offerType" is present but
                    // empty, "offertypes" is never consulted and the message path runs.
                    if (apiResponse.has("offerType")) {
                        JSONArray offersArray = apiResponse.getJSONArray("offerType");
                        if (offersArray.length() > 0) {
                            showOfferTabs(offersArray);
                            return;
                        }
                    } else if (apiResponse.has("offertypes")) {
                        JSONArray offersArray = apiResponse.getJSONArray("offertypes");
                        if (offersArray.length() > 0) {
                            showOfferTabs(offersArray);
                            return;
                        }
                    }
                }
                // Reached on a non-zero status, when neither key is present, or on an empty array;
                // it shows the server's status_desc, which may be empty.
                viewPager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                messageView.setText(apiResponse.optString("status_desc"));
                messageView.setVisibility(View.VISIBLE);
                loading = false;
            } catch (Exception e) {
                AppLogger.logException(e);
                viewPager.setVisibility(View.GONE);
                messageView.setText(activity.getString(2131952402));
                messageView.setVisibility(View.VISIBLE);
                loading = false;

            }
        }

    }



    /**
     * onPageSelected reads this flag to ignore the selections caused by building the pages and
     * restoring the index.
     */
    private boolean loading = false;
    private void showOfferTabs(JSONArray offersArray) {
        try {
            // A new adapter is made on each call, so a refresh replaces all pages instead of
            // adding to them.
            tabsAdapter = new ParentPagerAdapter(this);

            if (offersArray != null) {
                for (int i = 0; i < offersArray.length(); i++) {
                    JSONObject offerObject = offersArray.getJSONObject(i);

                    JSONArray packages = new JSONArray();
                    if (offerObject.has("offers")) {
                        Object offersObj = offerObject.opt("offers");
                        if (offersObj instanceof JSONObject) {
                            packages.put(offersObj);
                        }
                    }
                    AppLogger.logInfo("NO Packs Selected sub tab position", "NO Packs Selected sub tab poistion: " + 0);

                    // Each page receives its group object, its position i and the parent tab
                    // object; the group's name is both a page argument and the tab title.
                    tabsAdapter.addParent(NonOLoginOPackagesSubListing.newInstance(mobile, offerType, offerName, offerObject, offerObject.optString("name"), i, tabObject, offerObject.optString("cttitle")), offerObject.optString("name"));
                }
                updateTabVisibility(offersArray);
            }

            // The adapter is set before setupTabs because TabLayoutMediator.attach throws when the
            // ViewPager2 has no adapter.
            viewPager.setAdapter(tabsAdapter);
            tabsAdapter.notifyDataSetChanged();
            setupTabs(viewPager);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // Posted even when building the pages failed, so loading is cleared either way. After 1000
        // ms it moves to the activity's current index unless that is -1. The jump happens while
        // loading is still true, so it is not reported back.
        handler.postDelayed(() -> {
            if (activity.getCurrentIndex() != -1) {
                viewPager.setCurrentItem(activity.getCurrentIndex(), false);
            }
            loading = false;
        }, 1000);
    }

    /**
     * For example, a single group whose name is "" or JSON null (optString yields "null") hides
     * the tab strip; one named group, or two or more groups, show it.
     */
    private void updateTabVisibility(JSONArray offersArray) throws JSONException {
        if (offersArray.length() == 1 && (TextUtils.isEmpty(offersArray.getJSONObject(0).optString("name")) || "null".equalsIgnoreCase(offersArray.getJSONObject(0).optString("name")))) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bound to the main looper, so the delayed task touches views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private void setupTabs(ViewPager2 viewPager) {
        try {
            new TabLayoutMediator(tabLayout, viewPager, (tab, i) -> {
                try {
                    tab.setText(tabsAdapter.getTitle(i));
                    // Each tab's id is set to its page position.
                    tab.setId(i);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }).attach();

            // ViewPager2's first child is its internal RecyclerView; turning off its overscroll
            // removes the edge glow.
            View childAt = viewPager.getChildAt(0);
            if (childAt instanceof RecyclerView) {
                childAt.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }

            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                }

                @Override
                public void onPageScrolled(int position, float offsetPx, int offsetPixels) {
                    super.onPageScrolled(position, offsetPx, offsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    AppLogger.logInfo("NO Packs Selected position", "NO Packs Selected position: sub position: " + position);

                    // Only selections made after loading clears reach the activity as the selected
                    // sub tab.
                    if (!loading) {
                        activity.setSelectedSubTab(position);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * tabPosition is not used. Each call logs an analytics page view for this offer name and type
     * before running the refresh check.
     */
    public void onTabRefresh(int tabPosition) {
        try {
            if (activity != null) {
                AnalyticsLogger.getInstance().logPage(activity, "Buy Packs Tab " + offerName, "" + offerType);
                if (shouldRefreshOffers()) {
                    fetchOffers(7);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Example: refresh ids "4, 10" and offerType "10" match after trimming. If the stamp stored
     * for "10" and this user differs from the current refresh time, the method returns true. Any
     * exception gives false.
     */
    private boolean shouldRefreshOffers() {
        try {
            String buyPackRefreshIds = AppUtils.getBuyPackRefreshIds(activity);
            if (!TextUtils.isEmpty(buyPackRefreshIds)) {
                String[] split = buyPackRefreshIds.split(",");
                for (int i = 0; i < split.length; i++) {
                    if (offerType.equalsIgnoreCase(split[i].trim())) {
                        String buyPackRefreshIdsTime = AppUtils.getBuyPackRefreshTime(activity);
                        String uniqueIdTime = SecurePrefs.getInstance(activity).getString(offerType + "_" + activity.getUserKey() + "_local");
                        AppLogger.logInfo("EIOTHAN REFRESHTIME", "EIOTHAN REFRESHTIME: uniqueId: " + offerType + ", uniqueIdTime: " + uniqueIdTime + ", buyPackRefreshIdsTime: " + buyPackRefreshIdsTime);
                        if (!uniqueIdTime.equalsIgnoreCase(buyPackRefreshIdsTime)) {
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
     * Clears loading and shows the message, using an empty string for null, then hides the
     * spinner; the pager's visibility is left as it was.
     */
    @Override
    public void onError2(int requestId, String errorMessage) {
        super.onError2(requestId, errorMessage);
        loading = false;
        messageView.setText(errorMessage == null ? "" : errorMessage);
        messageView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }
}
