/*
 * Shows buy-pack categories as swipeable tabs for the mobile number passed in its arguments.
 * Shortly after the view is created it requests the tab list. On a success response, buildTabs
 * fills BuyPacksTabsAdapter with one child fragment per entry, choosing the fragment type from
 * each entry's fields, then binds the ViewPager2 and TabLayout through a TabLayoutMediator.
 * Pull-to-refresh sends the same request with different ids. The suppressPageSelect flag stops
 * page changes caused by a rebuild from being written back to the activity's selected tab and
 * sub-tab until the saved tab has been restored.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.nonlogin;

import app.adapters.BuyPacksTabsAdapter;

import ApiCallbacks.ResponseListener;

import app.network.ApiRequest;

import app.core.SecurePrefs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomSwipeToRefresh;
import com.pelnora.selfcare.controls.CustomTabLayout;
import com.pelnora.selfcare.rfgaemtns.BYOPNew_bk;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.rfgaemtns.packs.PackagesBannersSubListing;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class NonOLoginOPacks extends Parent implements ResponseListener {
    /**
     * Carries the delayed first request from onViewCreated; onDestroyView clears it so no request
     * goes out for a view that no longer exists.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ViewPager2 viewPager = null;
    private CustomTabLayout tabLayout = null;
    private BuyPacksTabsAdapter pagerAdapter = null;
    private TabLayoutMediator tabMediator = null;
    /**
     * Carries the delayed end of the pull-to-refresh spinner posted by stopRefreshAnimation.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper());
    CustomSwipeToRefresh swipeRefresh;
    private ConstraintLayout progressContainer;
    private TextView errorText;
    /**
     * Reports pager page changes to the activity; only onPageSelected adds behaviour beyond the
     * superclass calls.
     */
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
            AppLogger.logInfo("Main page selected", "Main page selected: "+position);
            // While a rebuild is pending the selection is only logged, so the tab index the
            // activity holds survives until buildTabs restores it; after that, a swipe also resets
            // the activity's sub-tab to 0.
            if (!suppressPageSelect) {
                activity.setSelectedTab(position);
                activity.setSelectedSubTab(0);
            }
        }
    };
    /**
     * Set to true by Tab before each request, and set back to false on error, on a failed or null
     * response, or after buildTabs restores the saved tab.
     */
    private boolean suppressPageSelect = false;
    public NonOLoginOPacks() {
    }

    /**
     * Puts the mobile number and tab id into the arguments Bundle so they survive fragment
     * re-creation; onCreate reads the number back, with an empty string as the default.
     */
    public static NonOLoginOPacks newInstance(String mobileNo,int tabId) {
        NonOLoginOPacks fragment = new NonOLoginOPacks();
        Bundle args = new Bundle();
        args.putInt("tabId", tabId);
        args.putString("mobile", mobileNo);
        fragment.setArguments(args);
        return fragment;
    }
   private String mobileNumber= "";
    @Override
    public void onLoad() {
        super.onLoad();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mobileNumber= getArguments().getString("mobile", "");
        }
    }
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(R.layout.benefits_packagetab, container, false);
        try {
            tabLayout = view.findViewById(R.id.tab_layout_main);
            viewPager = view.findViewById(R.id.viewPager);
            // Keeps the pager out of the parent's saved-state pass; its pages are rebuilt by
            // buildTabs from each response instead.
            viewPager.setSaveFromParentEnabled(false);
            progressContainer = view.findViewById(R.id.progress_container);
            errorText = view.findViewById(R.id.error_text);
            errorText.setVisibility(View.GONE);
            pagerAdapter = new BuyPacksTabsAdapter(NonOLoginOPacks.this);
            viewPager.registerOnPageChangeCallback(pageChangeListener);
            // Recolours custom tab titles when the selection changes and asks a listing page to
            // refresh when its tab is selected; each handler logs its own exceptions.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        Parent fragment = pagerAdapter.getFragment(tab.getPosition());
                        // Only NonOLoginOPackagesListing pages receive onTabRefresh; banner and
                        // BYOP pages are selected without a refresh call.
                        if (fragment instanceof NonOLoginOPackagesListing) {
                            ((NonOLoginOPackagesListing) fragment).onTabRefresh(tab.getPosition());
                        }

                        View customView = tab.getCustomView();
                        if (customView != null) {
                            // The custom view is the TextView inflated in attachTabMediator, so
                            // the cast holds for tabs built there.
                            TextView titleTextView = (TextView) customView;
                            titleTextView.setTextColor(ContextCompat.getColor(activity, R.color.tab_selected_color));
                        }
                        AppLogger.logInfo("NO Packs Selected position","Main page selected NO Packs Selected position: main position on tab selected: "+tab.getPosition());

                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    try {
                        View customView = tab.getCustomView();
                        if (customView != null) {
                            TextView titleTextView = (TextView) customView;
                            titleTextView.setTextColor(ContextCompat.getColor(activity, R.color.navy_blue_color));
                        }

                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(
                    R.color.brightRed,
                    R.color.brightRed,
                    R.color.brightRed,
                    R.color.brightRed,
                    R.color.brightRed
            );
            // The spinner starts 50 px from the top and comes to rest at 300 px, with scaling
            // enabled.
            swipeRefresh.setProgressViewOffset(true, 50, 300);
            // A pull records the current tab in the activity and requests the tab list again.
            swipeRefresh.setOnRefreshListener(()->refreshPacks());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending initial request if the view is destroyed within the 1200 ms delay;
        // also clears the activity's menu id.
        mainHandler.removeCallbacksAndMessages(null);
        activity.setMenuId("");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The first load uses api id 2 and cache type 3 and runs 1200 ms after the view
            // exists; the response comes back through onApiResponse.
            mainHandler.postDelayed(()->Tab(2, 3),1200);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onError2(int apiId , String message) {
        // Stops the spinner, hides the progress panel, lets page selections reach the activity
        // again, and shows the error message, or empty text when the message is null.
        super.onError2(apiId , message);
        stopRefreshAnimation();
        suppressPageSelect=false;
        progressContainer.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(message != null ? message : "");
    }
    /**
     * The initial response and the refresh response arrive here and are handled the same way; the
     * progress panel, spinner and error text are reset before the result is parsed.
     */
    @Override
    public void onApiResponse(int apiId, Object result,boolean isOnline, Object cachedResponse) {

        try {
            progressContainer.setVisibility(View.GONE);
            stopRefreshAnimation();
            errorText.setVisibility(View.GONE);
            if (result != null) {

                JSONObject resultJsonObject = new JSONObject(result.toString());
                String status_code = resultJsonObject.optString("status_code");

                //success
                if (status_code.equalsIgnoreCase("0")) {
                    // Before building, copies the stored "buypackstime" value to
                    // "buypackstime_local" in SecurePrefs, so the local copy follows the last
                    // successful load.
                    String buypacksdate = SecurePrefs.getInstance(activity).getString("buypackstime");
                    SecurePrefs.getInstance(activity).putString("buypackstime_local",buypacksdate);
                    // Once tabs are built, suppressPageSelect is left for the delayed restore in
                    // buildTabs to clear, so the method returns here.
                    if (buildTabs(result, resultJsonObject, apiId)) {
                        return;
                    }
                }

                //Failure
                errorText.setVisibility(View.VISIBLE);
            }
            // Also reached for a null result, which leaves the error text hidden.
            suppressPageSelect=false;
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
    /**
     * Appends the fixed parameters and the entered mobile number to a copy of the activity's
     * request params; hideProgress is called because the fragment shows its own progressContainer
     * instead.
     */
    private void Tab(int apiId, int requestType) {

        try {
            // page selections are not forwarded to the activity while the tabs are rebuilt
            suppressPageSelect=true;
            AppLogger.logInfo("NewPackages", "NewPackages: getPacksCategories: cacheType: "+requestType);
            progressContainer.setVisibility(View.VISIBLE);
            JSONObject requestParams = new JSONObject(activity.getRequestParams());
            requestParams.put("ws", "ecare");
            requestParams.put("action", "ooredooapi");
            requestParams.put("apitype", "buypackstabsorder");
            requestParams.put("mptallowedonly", "1");
            requestParams.put("entered_mobileno", mobileNumber);

            ApiRequest apiRequest = new ApiRequest(activity, this);
            apiRequest.setCacheType(requestType);
            // The cache name combines language and subscriber. For example, language "1" and
            // msisdn M give "buypackstabsorder_n_o_packs1_M", with no separator before the
            // language id.
            apiRequest.setCacheName("buypackstabsorder_n_o_packs" + activity.getLanguageId()+"_"+activity.getMsisdn());
            apiRequest.hideProgress();
            apiRequest.sendRequest(apiId, "buypackstaborder", requestParams.toString());
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    private void refreshPacks() {
        // getSelectedTabPosition returns -1 when the layout has no selected tab; buildTabs then
        // skips the restore.
        int selectedTab = tabLayout.getSelectedTabPosition();
        activity.setSelectedTab(selectedTab);
        AppLogger.logInfo("NO Packs Selected position","Main page selected NO Packs Selected position: main position pullto refresh: "+selectedTab+", sub tab postion: ");
        // The refresh uses api id 1 and cache type 7, unlike the initial load.
        Tab(1,7);
    }

    /**
     * Returns false when "tabs" is missing or empty. The adapter and tabs have already been
     * cleared by then, so the caller shows the error over an empty pager.
     */
    private boolean buildTabs(Object result, JSONObject resultJsonObject, int apiId) throws JSONException {

        //ResetTabs
        pagerAdapter.clear();
        tabLayout.removeAllTabs();

        //Validations
        if (!resultJsonObject.has("tabs"))
            return false;

        JSONArray tabs = resultJsonObject.getJSONArray("tabs");
        if (tabs.length() <= 0)
            return false;

        //add fragments in the adapter
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject templateObject = tabs.getJSONObject(i);
            // Each entry's type is chosen here: isNewPackDesign with a non-zero bid gives a banner
            // listing; otherwise uniqueid "1" gives the BYOP page, and any other uniqueid gives a
            // pack listing.
            if (templateObject.optBoolean("isNewPackDesign") && templateObject.optInt("bid", 0) != 0) {
                PackagesBannersSubListing fragment = PackagesBannersSubListing.newInstance(templateObject);
                pagerAdapter.addFragment(fragment, templateObject.optString("name"));
            } else {
                if (templateObject.optString("uniqueid").equalsIgnoreCase("1")) {
                    BYOPNew_bk currentFragment = BYOPNew_bk.newInstance(templateObject.optString("name"), null);
                    pagerAdapter.addFragment(currentFragment, templateObject.optString("name"));
                } else {
                    String cachename = "no_buypacks_offers_" + templateObject.optString("uniqueid") +"_"+activity.getLanguageId();
                    // Stores the entry's refreshtime under a key per category and per language;
                    // for example, uniqueid "4" with language "1" gives "no_buypacks_offers_4_1".
                    SecurePrefs.getInstance(activity).putString(cachename, templateObject.optString("refreshtime"));
                    AppLogger.logInfo("Package offers", "Package offers: cacheName: " + cachename + ", refreshtime: " + templateObject.optString("refreshtime"));
                    NonOLoginOPackagesListing fragment = NonOLoginOPackagesListing.newInstance(mobileNumber,templateObject.optString("uniqueid"), templateObject.optString("name"),templateObject);
                    pagerAdapter.addFragment(fragment, templateObject.optString("name"));
                }

            }
        }
        // The tabs are cleared once more right before the mediator recreates them from the adapter
        // titles.
        tabLayout.removeAllTabs();
        viewPager.setAdapter(pagerAdapter);
        attachTabMediator(viewPager);
        AppLogger.logInfo("BUYPACKS", "BUYPACKS: PAGE: setCurrentItem: selectedTab no: " + activity.getSelectedTab());
        // The restore runs 1000 ms later with a smooth scroll, and only then are page selections
        // passed to the activity again; a saved index of -1 skips this step.
        if (activity.getSelectedTab() != -1) {
            viewPager.postDelayed(() -> {
                viewPager.setCurrentItem(activity.getSelectedTab(), true);
                suppressPageSelect=false;
            }, 1000);
        }
        return true;
    }


    /**
     * The spinner stops and the swipe is re-enabled 500 ms after the response.
     */
    private void stopRefreshAnimation() {

            AppLogger.logInfo("API PB FLAG", "API PB FLAG: PULL TO REFRESH ENABLED: ");

            refreshHandler.postDelayed(()->{
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(true);
            },500);

    }


    /**
     * Writes nothing to outState and does not call the superclass, so this fragment saves no state
     * here.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }
/**
 * When the adapter holds pages, the page currently shown decides whether the fragment is blocked.
 * With no pager, no pages, or an exception, the answer comes from Parent.
 */
@Override
public boolean isBlocked() {

    //Pager adapter
    try {
        if (viewPager != null) {
            int pagerCurrentItem = viewPager.getCurrentItem();
            if (pagerAdapter.getItemCount() > 0) {
                Parent pagerFragment = pagerAdapter.getFragment(pagerCurrentItem);
                return pagerFragment.isBlocked();
            }
        }
    } catch (Exception e) {
        AppLogger.logException(e);
    }
    return super.isBlocked();
}


    /**
     * Detaches any previous mediator before attaching a new one, because buildTabs runs again on
     * each refresh and only one mediator should drive the tab layout.
     */
    private void attachTabMediator(ViewPager2 pager) {
        if (tabMediator != null) {
            tabMediator.detach();
        }
        tabMediator = new TabLayoutMediator(tabLayout, pager, (tab, position) -> {
            try {
                tab.setText(pagerAdapter.getPageTitle(position));
                // Each tab gets a centred TextView from R.layout.simpletab as its custom view, and
                // the tab listener recolours that view.
                TextView customView= (TextView) View.inflate(activity, R.layout.simpletab, null);
                customView.setGravity(Gravity.CENTER);

                // Set default (unselected) color
                customView.setTextColor(ContextCompat.getColor(activity, R.color.navy_blue_color));
              
                customView.setText(pagerAdapter.getPageTitle(position));
                // Only page 0 starts in the selected colour, matching the first page the new
                // adapter shows.
                if (position==0)
            customView.setTextColor(ContextCompat.getColor(activity, R.color.tab_selected_color));
                tab.setCustomView(customView);
                // Each tab's id equals its page position.
                tab.setId(position);

            } catch (Exception e) {
                AppLogger.logException(e);
            }

        });
        tabMediator.attach();
    }
}
