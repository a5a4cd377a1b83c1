/*
 * Shows purchasable packs as tabs in a ViewPager2, with a banner carousel inside a collapsing app
 * bar above them. About 1.2 s after the view is created, the fragment asks the host to show
 * banners and requests the tab order through ApiRequest. onApiResponse then builds one child
 * fragment per tab entry in populateTabs and links tabs to pages with a TabLayoutMediator.
 * Pull-to-refresh, a local broadcast and new arguments carrying a campaign source all clear the
 * tabs and request the order again, sharing the `loading`, `selectedTabId` and `refreshPending`
 * flags. Banner results arrive separately through onDataLoaded and onDataError under request id 1.
 */
package com.pelnora.selfcare.rfgaemtns.packs;

import app.adapters.BuyPacksTabsAdapter;

import app.network.ApiRequest;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.BannerCallback;
import ApiCallbacks.ResponseListener;

import app.core.SecurePrefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.pelnora.selfcare.PelnoraApp;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomSwipeToRefresh;
import com.pelnora.selfcare.controls.CustomTabLayout;
import com.pelnora.selfcare.controls.DynamicCustomizedBanners;
import com.pelnora.selfcare.rfgaemtns.BYOPNew_bk;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paymentpanel.viewmodel.PaymentPanelViewModel;
import androidx.core.content.ContextCompat;
public class NewPackages extends Parent implements ResponseListener, DynamicCustomizedBanners.BannerClickListener,
        ActionCallback, AppBarLayout.OnOffsetChangedListener, BannerCallback {

    /**
     * Runs the delayed loads and banner forwarding on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager2 viewPager = null;
    private CustomTabLayout tabLayout = null;
    private BuyPacksTabsAdapter pagerAdapter = null;
    /**
     * Page index passed to setCurrentItem after tabs are built. It starts from the "tabId"
     * argument, and populateTabs replaces it with the index of the tab whose uniqueid matches
     * selectedTabId.
     */
    private int selectedTab;
    private ProgressBar progressBar;
    private TextView errorView;
    /**
     * Set in onViewCreated and onHiddenChanged. It stops a hidden instance's pager from
     * overwriting the activity's menu id.
     */
    private boolean visibleToUser = false;
    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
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
            // The menu id has the form "3-<position>", so selecting page 2 reports "3-2".
            if (visibleToUser)
                activity.setMenuId("3-" + position);
        }
    };
    /**
     * A value of -1 means no tab was requested. Otherwise it is compared as text with each tab's
     * "uniqueid".
     */
    private int selectedTabId = -1;
    private AppBarLayout appBar;
    private DynamicCustomizedBanners banners;
    /**
     * Set by onArgumentsReady. It makes the next onBannerScrolled wait 100 ms before forwarding,
     * after which it is cleared.
     */
    private boolean refreshPending = false;
    private CustomSwipeToRefresh swipeRefresh;
    /**
     * True from the start of loadTabOrder until onApiResponse or onError2. onResume only logs when
     * no load is running.
     */
    private boolean loading = false;
    private Parent.ResultListener parentListener;
    private PaymentPanelViewModel viewModel;
    private com.google.android.material.tabs.TabLayoutMediator tabMediator;
    /**
     * Removes the tabs, then removes every child fragment the adapter holds in one transaction and
     * empties the adapter. Any exception is logged, so a failed clear leaves the old pages in
     * place.
     */
    private void clearTabs() {
        if (tabLayout != null) {
            tabLayout.removeAllTabs();
        }
        try {
            if (pagerAdapter != null) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                List<Parent> items = pagerAdapter.getFragments();
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        ft.remove(items.get(i));
                    }
                }
                // Allowing state loss lets this run after the state has been saved without the
                // commit throwing.
                ft.commitAllowingStateLoss();
                pagerAdapter.clear();
                pagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void setAppBarExpanded(boolean expanded) {
        appBar.setExpanded(expanded, true);
    }

    /**
     * The cacheType is handed straight to ApiRequest. Callers pass the "buypackstime" sync state,
     * or 7 on pull-to-refresh. The reply reaches onApiResponse on this listener, which hides the
     * progress bar shown here; onError2 also hides it.
     */
    private void loadTabOrder(int cacheType) {
        try {
            loading = true;
            AppLogger.logInfo("NewPackages", "NewPackages: getPacksCategories: cacheType: " + cacheType);
            progressBar.setVisibility(View.VISIBLE);
            // Starts from a copy of the activity's default params and adds the three fields that
            // select the tab-order API.
            JSONObject jParam = new JSONObject(activity.getDefaultParams());
            jParam.put("ws", "ecare");
            jParam.put("action", "ooredooapi");
            jParam.put("apitype", "buypackstabsorder");
            ApiRequest apiRequest = new ApiRequest(activity, this);
            apiRequest.setCacheType(cacheType);
            // Keys the cache by language and msisdn, so each language/number pair has its own
            // cached tab order.
            apiRequest.setCacheName("buypackstabsorder" + activity.getLanguage() + "_" + activity.getMsisdn());
            apiRequest.hideProgress();
            apiRequest.sendRequest(1, "buypackstaborder", jParam.toString());
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Returns true only when "tabs" exists and has at least one entry. On false the adapter and
     * tab strip are left empty and the caller shows errorView.
     */
    private boolean populateTabs(Object response, JSONObject jResponse) throws JSONException {
        pagerAdapter.clear();
        tabLayout.removeAllTabs();
        if (jResponse.has("tabs")) {
            JSONArray tabs = jResponse.getJSONArray("tabs");
            if (tabs.length() > 0) {
                for (int i = 0; i < tabs.length(); i++) {
                    JSONObject tabJson = tabs.getJSONObject(i);
                    // The order of checks decides the page type. A new-design tab with a nonzero
                    // "bid" becomes a banner grid even if its uniqueid is "1". Otherwise uniqueid
                    // "1" becomes BYOPNew_bk, and every other tab becomes a PackagesListing.
                    if (tabJson.optBoolean("isNewPackDesign") && tabJson.optInt("bid", 0) != 0) {
                        pagerAdapter.addFragment(PackagesBannersSubListing.newInstance(tabJson), tabJson.optString("name"));
                    } else if (tabJson.optString("uniqueid").equalsIgnoreCase("1")) {
                        pagerAdapter.addFragment(BYOPNew_bk.newInstance(tabJson.optString("name"), null), tabJson.optString("name"));
                    } else {
                        // Stores the tab's "refreshtime" under a per-tab, per-language key. For
                        // example, uniqueid 5 with language "en" gives "buypacks_offers_5_en".
                        String cacheType = "buypacks_offers_" + tabJson.optString("uniqueid") + "_" + activity.getLanguage();
                        SecurePrefs.getInstance(activity).putString(cacheType, tabJson.optString("refreshtime"));
                        AppLogger.logInfo("Package offers", "Package offers: cacheName: " + cacheType + ", refreshtime: " + tabJson.optString("refreshtime"));
                        pagerAdapter.addFragment(PackagesListing.newInstance(tabJson.optString("uniqueid"), tabJson.optString("name"), tabJson),
                                tabJson.optString("name"));
                    }
                    // The match is text-based, so selectedTabId 4 matches uniqueid "4". If no tab
                    // matches, selectedTab keeps its earlier value.
                    if (selectedTabId != -1 && tabJson.optString("uniqueid").equalsIgnoreCase("" + this.selectedTabId)) {
                        selectedTab = i;
                    }
                }
                tabLayout.removeAllTabs();
                // The adapter must be set before attachTabMediator, because
                // TabLayoutMediator.attach requires the pager to have an adapter.
                viewPager.setAdapter(pagerAdapter);
                attachTabMediator(viewPager);
                AppLogger.logInfo("BUYPACKS", "BUYPACKS: PAGE: setCurrentItem: selectedTab no: " + selectedTab);
                // The jump to the chosen page runs 100 ms later with smooth scrolling, after the
                // adapter and mediator are in place.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(selectedTab, true);
                    }
                }, 100);
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the cart badge right away, but stops the swipe spinner and re-enables swiping only
     * after 5 s, even when the reply arrives sooner. It is called from each response and error
     * path.
     */
    private void hideRefreshing() {
        try {
            activity.updateCartBadge();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setEnabled(true);
                    }
                }
            }, 5000);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Registered in onViewCreated and unregistered in onDestroy. It reacts only to the
     * "buypacks.refresh" action while the fragment is visible.
     */
    private final transient BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                AppLogger.logInfo("NewPackages", "NewPackages: onResume: receiver: cacheType: " + AppUtils.getValueSyncState(activity, "buypackstime") + ", isVisible(): " + isVisible());
                if (context != null && intent != null && "com.pelnora.selfcare.buypacks.refresh".equalsIgnoreCase(intent.getAction()) && isVisible()) {
                    refreshTabOrderIfRequired();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };

    /**
     * A "buypackstime" sync state of 3 means no reload. Any other value triggers loadTabOrder with
     * that value as the cache type.
     */
    private void refreshTabOrderIfRequired() {
        try {
            AppLogger.logInfo("NewPackages", "NewPackages: refreshTabOrderIfRequired: cacheType: " + AppUtils.getValueSyncState(activity, "buypackstime"));
            if (AppUtils.getValueSyncState(activity, "buypackstime") != 3) {
                AppLogger.logInfo("NewPackages", "NewPackages: onResume: cacheType: " + AppUtils.getValueSyncState(activity, "buypackstime") + " calling API again");
                loadTabOrder(AppUtils.getValueSyncState(activity, "buypackstime"));
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Replaces the carousel items and starts auto-scroll with no delay.
     */
    private void setBannerItems(JSONArray items) {
        try {
            banners.setItems(items);
            banners.startAutoScrollDelayed(0);
            AppLogger.logInfo("setFLBannersItems", "setFLBannersItems: called");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Detaches any earlier mediator first so only one links the tab strip to the pager. Each tab
     * gets an inflated tab_view showing its page title, with the tab id set to its position.
     */
    private void attachTabMediator(ViewPager2 viewPager) {
        if (tabMediator != null) {
            tabMediator.detach();
        }
        tabMediator = new com.google.android.material.tabs.TabLayoutMediator(tabLayout, viewPager, new com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                try {
                    tab.setText(pagerAdapter.getPageTitle(position));
                    TextView tabView = (TextView) View.inflate(activity, R.layout.tab_view, null);
                    tabView.setGravity(Gravity.CENTER);
                    tabView.setTextColor(ContextCompat.getColor(activity, R.color.color_9f9f9f));
                    tabView.setText(pagerAdapter.getPageTitle(position));
                    // The first tab starts black to match the pager's initial page. Later color
                    // changes come from the tab-selected listener set in onCreateView.
                    if (position == 0)
                        tabView.setTextColor(ContextCompat.getColor(activity, R.color.black));
                    tab.setCustomView(tabView);
                    tab.setId(position);
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            }
        });
        tabMediator.attach();
    }

    /**
     * Ignores reqId and treats every reply as the tab order. A null response hides the progress
     * bar and error view and changes nothing else. A non-"0" status_code, or a reply with no tabs,
     * shows errorView.
     */
    @Override
    public void onApiResponse(int reqId, Object response, boolean noConnection, Object extra) {
        try {
            hideRefreshing();
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            loading = false;
            if (response != null) {
                JSONObject jResponse = new JSONObject(response.toString());
                if (jResponse.optString("status_code").equalsIgnoreCase("0")) {
                    // After a successful load, copies the current "buypackstime" value into
                    // "buypackstime_local".
                    String refreshTime = SecurePrefs.getInstance(activity).getString("buypackstime");
                    SecurePrefs.getInstance(activity).putString("buypackstime_local", refreshTime);
                    if (!populateTabs(response, jResponse)) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Returns the blocked state of the page currently shown. With no pages, or on any exception,
     * it falls back to the superclass.
     */
    @Override
    public boolean isBlocked() {
        try {
            if (viewPager != null) {
                int pos = viewPager.getCurrentItem();
                if (pagerAdapter.getItemCount() > 0) {
                    Parent listing = pagerAdapter.getFragment(pos);
                    return listing.isBlocked();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return super.isBlocked();
    }

    /**
     * Rebuilds the tabs only when a bundle arrives and the activity has a non-empty campaign
     * source. The load waits 1.2 s after the clear. The remaining steps run on every call while
     * attached to an activity.
     */
    @Override
    public void onArgumentsReady(Bundle bundle) {
        try {
            super.onArgumentsReady(bundle);
            if (activity != null) {
                if (bundle != null && !TextUtils.isEmpty(activity.getCampaignSource())) {
                    // Defaults to 0, which then matches a tab whose uniqueid is "0".
                    selectedTabId = bundle.getInt("tabId", 0);
                    AppLogger.logInfo("BUYPACKS", "BUYPACKS: PAGE: refreshPage: selectedTabId: " + selectedTabId);
                    clearTabs();
                    handler.postDelayed(() -> loadTabOrder(AppUtils.getValueSyncState(activity, "buypackstime")), 1200);
                }
                refreshPending = true;
                if (banners != null) {
                    banners.refreshAdapter();
                }
                setAppBarExpanded(true);
                activity.updateDrawer(false);
                activity.setBannerLayout(null, false);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onLoad() {
        super.onLoad();
    }

    /**
     * Forwards the carousel position and flags to the activity, waiting 100 ms when new arguments
     * have just arrived. It clears refreshPending after the first forward.
     */
    @Override
    public void onBannerScrolled(int index, float value, int secondaryIndex, String label, boolean ignoredSwitch, boolean isExternalUsageSelected, boolean callingFromOnActivityResult) {
        try {
            long delayTime = refreshPending ? 100 : 0;
            handler.postDelayed(() -> {
                activity.onFloatChange(index, value, ignoredSwitch, isExternalUsageSelected, callingFromOnActivityResult);
                refreshPending = false;
            }, delayTime);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Adds "secid" = 1 to the caller's JSON object itself before dispatching it with code 11.
     */
    @Override
    public void onBannerClick(JSONObject json) {
        try {
            json.put("secid", 1);
            activity.dispatchCallback(json, 11, false);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Fetches payment options with cache type 7 only when the "payoptions_refresh_time" sync state
     * is not 3 or the "is_pmt_optns_refresh_required" flag is set. For example, a state of 3 with
     * the flag false fetches nothing.
     */
    public void refreshPaymentOptions() {
        try {
            int expiry = AppUtils.getValueSyncState(activity, "payoptions_refresh_time");
            int cacheType = 3;
            if (expiry != 3 || SecurePrefs.getInstance(activity).getBoolean("is_pmt_optns_refresh_required")) {
                cacheType = 7;
            }
            if (cacheType == 7) {
                viewModel.fetchPaymentOptions(activity, cacheType, "2");
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the host does not implement ResultListener. parentListener is used in
        // onViewCreated and onHiddenChanged.
        parentListener = (Parent.ResultListener)context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come from the same "tabId" argument: one as a fallback page index, the other
        // as the uniqueid to match. With no arguments, selectedTabId stays -1 and selectedTab
        // stays 0.
        if (getArguments() != null) {
            selectedTab = getArguments().getInt("tabId", 0);
            selectedTabId = getArguments().getInt("tabId", 0);
        }
        // The view model is scoped to this fragment, so it lives as long as the fragment does.
        viewModel = new ViewModelProvider(this).get(PaymentPanelViewModel.class);
    }

    /**
     * Wires the views, the banner carousel and the tab listeners. If any step throws, the
     * exception is logged and the view is still returned, leaving the later fields null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(R.layout.fragment_new_packages, container, false);
        try {
            appBar = view.findViewById(R.id.appBar);
            appBar.addOnOffsetChangedListener(this);
            Toolbar toolbar = view.findViewById(R.id.toolbar);
            toolbar.setVisibility(View.INVISIBLE);
            tabLayout = (CustomTabLayout) view.findViewById(R.id.infovoice_tabs);
            viewPager = (ViewPager2) view.findViewById(R.id.viewpager);
            // Stops the pager saving and restoring its own state with the parent hierarchy. Pages
            // are rebuilt from the API response instead.
            viewPager.setSaveFromParentEnabled(false);
            progressBar = view.findViewById(R.id.progressBar);
            errorView = view.findViewById(R.id.tv_message);
            errorView.setVisibility(View.GONE);
            pagerAdapter = new BuyPacksTabsAdapter(this);
            viewPager.registerOnPageChangeCallback(pageChangeListener);
            banners = view.findViewById(R.id.banners);
            banners.setBannersParent(appBar);
            banners.setActivity(activity);
            banners.setOnBannersChildClickListener(this);
            banners.setViewChangeCallback(this);
            // The banner sizes are derived from 250, 187 and 160 through the activity's screen
            // scaling.
            banners.getLayoutParams().height = activity.scaleToScreen(250);
            banners.setMHeight(activity.scaleToScreen(187));
            banners.setMWidth(activity.scaleToScreen(160));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        // Lets a PackagesListing page refresh itself when its tab is selected,
                        // passing that tab's position.
                        Parent listing = pagerAdapter.getFragment(tab.getPosition());
                        if (listing instanceof PackagesListing) {
                            ((PackagesListing) listing).refreshIfNeeded(tab.getPosition());
                        }
                        View tabView = tab.getCustomView();
                        if (tabView != null) {
                            ((TextView) tabView).setTextColor(ContextCompat.getColor(activity, R.color.black));
                        }
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    try {
                        View tabView = tab.getCustomView();
                        if (tabView != null) {
                            ((TextView) tabView).setTextColor(ContextCompat.getColor(activity, R.color.color_9f9f9f));
                        }
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                }
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            swipeRefresh = (CustomSwipeToRefresh) view.findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.app_color, R.color.app_color, R.color.app_color, R.color.app_color, R.color.app_color);
            // Pull-to-refresh disables further swipes, asks for banners again, clears the pages
            // and reloads the tab order with cache type 7. Swiping is enabled again by
            // hideRefreshing.
            swipeRefresh.setOnRefreshListener(() -> {
                swipeRefresh.setEnabled(false);
                swipeRefresh.setRefreshing(true);
                activity.showBanner(1, 53, null, this, true, true, false);
                clearTabs();
                loadTabOrder(7);
            });
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Unregisters the refresh receiver registered in onViewCreated.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.refreshReceiver);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the activity's pending popup id once this view is gone.
        activity.setPendingPopupId("");
    }

    /**
     * When shown, reports the menu id, restores the carousel's initial items, restarts auto-scroll
     * and updates the toolbar and drawer. When hidden, stops auto-scroll.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visibleToUser = !hidden;
        if (!hidden && viewPager != null)
            activity.setMenuId("3-" + viewPager.getCurrentItem());
        if (banners != null) {
            banners.onHiddenChanged(hidden);
        }
        if (!hidden) {
            parentListener.updateToolbar(android.R.color.transparent, false, true, "", 2131230868);
            if (banners != null) {
                banners.setItems(banners.getInitialArray());
                banners.startAutoScroll();
            }
            activity.onLocaleChecked(true);
            activity.updateDrawer(false);
        } else {
            if (banners != null) {
                banners.stopAutoScroll();
            }
        }
    }

    /**
     * Swiping is allowed only while the app bar is fully expanded (offset 0). The banners are told
     * they are hidden once |offset| / (range / 1.35) exceeds 0.9. For example, range 540 gives
     * 400, and offset -370 gives 0.925. With a range of 0 and offset 0 the result is NaN, so the
     * check fails.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        try {
            swipeRefresh.setEnabled(verticalOffset == 0);
            final int appBarHeight = appBarLayout.getTotalScrollRange();
            float offsetAlpha = (float) Math.abs(verticalOffset) / (float) (appBarHeight / 1.35);
            if (offsetAlpha > 0.90f)
                if (banners != null) {
                    banners.onHiddenChanged(true);
                }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            if (banners != null) {
                // Pauses banner video while the fragment is paused.
                banners.pauseVideo();
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (banners != null) {
                banners.onVisible();
            }
            // After 1 s, checks whether payment options need a reload. The tab order is not
            // reloaded here.
            handler.postDelayed(() -> {
               refreshPaymentOptions();
                if(!loading)
                    AppLogger.logInfo("NewPackages", "NewPackages: onResume: cacheType: " + AppUtils.getValueSyncState(activity, "buypackstime") + ", AppPaymentPageActive: " + PelnoraApp.paymentPageActive);
            }, 1000);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            visibleToUser = true;
            if (viewPager != null)
                activity.setMenuId("3-" + viewPager.getCurrentItem());
            parentListener.updateToolbar(android.R.color.transparent, false, true, "", 2131230868);
            // Both the banner request and the first tab-order load wait 1.2 s after view creation.
            handler.postDelayed(() -> {
                activity.showBanner(1, 53, null, this, true, false, false);
                AppLogger.logInfo("BUYPACKS", "BUYPACKS: PAGE: onCreate: selectedTabId: " + selectedTabId);
                loadTabOrder(AppUtils.getValueSyncState(activity, "buypackstime"));
            }, 1200);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pelnora.selfcare.buypacks.refresh");
            // Unregistering first keeps the receiver from being registered twice if the view is
            // created again.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.refreshReceiver);
            LocalBroadcastManager.getInstance(activity).registerReceiver(this.refreshReceiver, filter);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    /**
     * Request id 1 carries banner items as a JSONArray. With no connection the current banners
     * stay as they are.
     */
    @Override
    public void onDataLoaded(Object data, int reqId, boolean isNoConnection, String message, Object extra1, Object extra2) {
        try {
            hideRefreshing();
            switch (reqId) {
                case 1:
                    if (!isNoConnection) {
                        setBannerItems((JSONArray) data);
                    }
                    break;
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onDataError(String message, int reqId, JSONObject details) {
        try {
            hideRefreshing();
            switch (reqId) {
                case 1:
                    // A failed banner request clears the carousel.
                    banners.setItems(null);
                    break;
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Ends the load and shows the server message in errorView, using empty text when the message
     * is null.
     */
    @Override
    public void onError2(int statusCode, String message) {
        super.onError2(statusCode, message);
        loading = false;
        hideRefreshing();
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(message == null ? "" : message);
    }
}
