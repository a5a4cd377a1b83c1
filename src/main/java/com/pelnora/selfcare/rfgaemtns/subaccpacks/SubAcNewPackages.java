/*
 * Shows the subaccount pack tabs. One second after the view is created it requests the tab list
 * from "subacctabs". Each returned tab becomes a pager page: a BYOPNew page when its uniqueid is
 * "1" and a SubAcPackagesListing page otherwise. onApiResponse fills the BuyPacksTabsAdapter,
 * binds it to the ViewPager2 and rebuilds the tab strip through a TabLayoutMediator. A non-zero
 * status or an empty tab list shows the empty-message view instead. Pull-to-refresh removes every
 * page and child fragment and reloads with cache type 7, and stopRefreshing re-arms the swipe
 * control five seconds after each response or error.
 */
package com.pelnora.selfcare.rfgaemtns.subaccpacks;

import app.adapters.BuyPacksTabsAdapter;

import app.network.ApiRequest;

import ApiCallbacks.ResponseListener;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomSwipeToRefresh;
import com.pelnora.selfcare.controls.CustomTabLayout;
import com.pelnora.selfcare.rfgaemtns.BYOPNew;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppUtils;

import app.core.AppStringsManager;

import com.pelnora.selfcare.utils.AppLogger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class SubAcNewPackages extends Parent implements ResponseListener {


    private ViewPager2 pager=null;
    /**
     * Host activity, cast in onAttach; used to set the toolbar title, colour and icon whenever
     * this fragment becomes visible.
     */
    private Parent.ResultListener listener9;
    private CustomTabLayout tabLayout=null;
    private BuyPacksTabsAdapter pagerAdapter=null;
    private CustomSwipeToRefresh swipeRefresh;
    private ProgressBar progressBar;
    private TextView emptyMessageView;
    /**
     * Set true in onViewCreated and kept in step with onHiddenChanged; pageChangeListener reads it
     * so a hidden instance does not overwrite the activity's menu id.
     */
    private boolean visible=false;
    private String buyPacksTitle;
    /**
     * Handed unchanged to every tab page built in onApiResponse; it is set only through
     * newInstance.
     */
    private JSONObject offerJson;
    /**
     * Kept so attachTabs can detach the previous mediator before a new one binds the same tab
     * layout and pager after a refresh.
     */
    private TabLayoutMediator tabMediator;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement Parent.ResultListener fails here with a
        // ClassCastException at attach time.
        listener9 = (Parent.ResultListener) context;
    }

    public static SubAcNewPackages newInstance(JSONObject offerJson) {
        SubAcNewPackages frag = new SubAcNewPackages();
        frag.setOfferJson(offerJson);
        return frag;
    }

    private void setOfferJson(JSONObject offerJson) {
        this.offerJson=offerJson;
    }

    @Override
    public void onArgumentsReady(Bundle args) {

        try{
            super.onArgumentsReady(args);
            activity.setBannerLayout(null , false);

        }catch (Exception e){
            // Errors from the base setup or the banner call are logged rather than rethrown, so
            // argument handling never stops the fragment from showing.
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);

        View view = inflater.inflate(R.layout.fragment_sub_ac_new_packages, container, false);
        try {
            tabLayout = view.findViewById(R.id.tabLayout);
            pager = view.findViewById(R.id.content_pager);
            // Stops the pager from restoring its own saved state; its pages are rebuilt from each
            // tab response instead.
            pager.setSaveFromParentEnabled(false);

            progressBar = view.findViewById(R.id.progressBar);
            emptyMessageView = view.findViewById(R.id.emptyMessageView);
            emptyMessageView.setVisibility(View.GONE);

            // The adapter is created empty here and is only set on the pager in onApiResponse, so
            // the pager has no adapter until the first successful response.
            pagerAdapter = new BuyPacksTabsAdapter(this);
            pager.registerOnPageChangeCallback(pageChangeListener);

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    try {
                        // Only SubAcPackagesListing pages log the tab selection; BYOPNew pages
                        // fail the instanceof check and are skipped.
                        Fragment fragment = pagerAdapter.getFragment(tab.getPosition());
                        if (fragment instanceof SubAcPackagesListing) {
                            ((SubAcPackagesListing) fragment).trackTabSelected(tab.getPosition());
                        }

                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.swiperefresh, R.color.swiperefresh,
                    R.color.swiperefresh, R.color.swiperefresh, R.color.swiperefresh);

            swipeRefresh.setOnRefreshListener(() -> {
                // Swiping is disabled so a second pull cannot start another request while one is
                // running; stopRefreshing re-enables it.
                swipeRefresh.setEnabled(false);
                swipeRefresh.setRefreshing(true);
                clearTabs();
                loadOffers(7);
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // Resolved once per view and reused by both updateToolbar calls in onViewCreated and
        // onHiddenChanged.
        buyPacksTitle = AppStringsManager.getInstance().getStringOrResource(activity,"buypacks", R.string.buypacks);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        visible = !hidden;
        if (!hidden && pager != null) {
            // The menu id is "3-" plus the current page index; for example, the second tab gives
            // "3-1".
            activity.setMenuId("3-" + pager.getCurrentItem());
        }


        if (!hidden) {
            listener9.updateToolbar(R.color.Pink, true,true,buyPacksTitle,R.drawable.ic_search);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {

            visible = true;
            if (pager != null) {
                activity.setMenuId("3-" + pager.getCurrentItem());
            }

            listener9.updateToolbar(R.color.Pink, true,true,buyPacksTitle, R.drawable.ic_search);

            // The first load uses cache type 4 and runs one second after the view exists, on the
            // main-thread handler declared below.
            handler.postDelayed(()->{
                loadOffers(4);
            },1000);


        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void loadOffers(int cache) {
        try {

            // The request's own progress UI is hidden, so this bar is the only loading indicator;
            // onApiResponse and onError2 hide it again.
            progressBar.setVisibility(View.VISIBLE);
            ApiRequest request = new ApiRequest(activity, this);
            request.setCacheType(cache);
            // Appending the activity language gives each language its own cached tab list.
            request.setCacheName("subacctabs" + activity.getLanguage());
            request.hideProgress();
            // API id 1 is sent, but onApiResponse here does not check the id.
            request.sendRequest(1, "subacctabs", activity.getDefaultParams());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Removes the tabs first, then removes every adapter page from the child fragment manager in
     * one transaction. Only after that does it empty the adapter, because clearing the adapter
     * first would lose the fragment references the removal needs.
     */
    private void clearTabs() {
        if (tabLayout != null) {
            tabLayout.removeAllTabs();
        }
        try {
            if (pagerAdapter != null) {
                FragmentTransaction fragmentManager = getChildFragmentManager().beginTransaction();

                List<? extends Fragment> parentFragments = pagerAdapter.getFragments();
                if (parentFragments != null) {
                    for (int id = 0; id < parentFragments.size(); id++) {
                        fragmentManager.remove(parentFragments.get(id));
                    }
                }
                // commitAllowingStateLoss lets the removal go through even if a refresh lands
                // after the fragment's state has been saved.
                fragmentManager.commitAllowingStateLoss();
                pagerAdapter.clear();
                pagerAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Each tab gets a custom TextView titled from the adapter and an id equal to its position. Tab
     * 0 is coloured White and the others Pink, matching the initial selection of item 0 made after
     * a response.
     */
    private void attachTabs(ViewPager2 pager) {
        if (tabMediator != null) {
            tabMediator.detach();
        }
        tabMediator = new TabLayoutMediator(tabLayout, pager, (tab, position) -> {
            try {
                tab.setText(pagerAdapter.getPageTitle(position));
                TextView tabTitle = (TextView) View.inflate(activity, R.layout.custom_tab_layout, null);
                tabTitle.setGravity(Gravity.CENTER);
                tabTitle.setTextColor(ContextCompat.getColor(activity,R.color.Pink));
                tabTitle.setText(pagerAdapter.getPageTitle(position));
                if(position == 0) {
                    tabTitle.setTextColor(ContextCompat.getColor(activity,R.color.White));
                }
                tab.setCustomView(tabTitle);

                tab.setId(position);
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        });
        // attach() runs the lambda above once for each current adapter page, so the adapter must
        // already be set on the pager.
        tabMediator.attach();
    }

    @Override
    public void onApiResponse(int api_id, Object response, boolean isFreshData, Object objectBundle) {

        try {
            // Called before any parsing so the swipe control is re-armed on every outcome,
            // including a parse exception.
            stopRefreshing();
            progressBar.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.GONE);
            if (response != null) {

                JSONObject resObj = new JSONObject(response.toString());

                // A tab list is built only when status_code is "0" and a "tabs" key is present;
                // anything else falls through to the empty message.
                if (resObj.optString("status_code").equalsIgnoreCase("0") && resObj.has("tabs")) {

                    JSONArray childArray = resObj.getJSONArray("tabs");
                    if(childArray.length() > 0){

                        for (int i = 0; i < childArray.length(); i++) {
                            JSONObject jsonObject = childArray.getJSONObject(i);

                            // A uniqueid of "1" creates a BYOPNew page from the name and offerJson
                            // only. Any other id creates a listing page that also gets the id and
                            // the whole tab object.
                            if(jsonObject.optString("uniqueid").equalsIgnoreCase("1")){
                                BYOPNew byopNew = BYOPNew.newInstance(jsonObject.optString("name"),offerJson);
                                pagerAdapter.addFragment(byopNew, jsonObject.optString("name"));
                            }else {
                                SubAcPackagesListing frag = SubAcPackagesListing.newInstance(jsonObject.optString("uniqueid"), jsonObject.optString("name"),offerJson , jsonObject);
                                pagerAdapter.addFragment(frag, jsonObject.optString("name"));
                            }


                        }
                        // Clears the strip so the new mediator starts from no tabs rather than
                        // adding to the previous ones.
                        tabLayout.removeAllTabs();
                        pager.setAdapter(pagerAdapter);
                        attachTabs(pager);

                        // Posted 100 ms later so the selection runs after the pager has taken the
                        // new adapter, landing on the first tab.
                        pager.postDelayed(() -> pager.setCurrentItem(0),100);
                        // Returning here skips the empty message; it is reached only when at least
                        // one page was added.
                        return;
                    }

                }

                // Reached for a non-zero status, a missing "tabs" key or an empty array; a null
                // response leaves both the progress bar and the message hidden.
                emptyMessageView.setVisibility(View.VISIBLE);

            }

        } catch(Exception e){
            AppLogger.logException(e);
        }
    }
    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            if (visible)
                activity.setMenuId("3-" + position);
        }

    };
    /**
     * Main-looper handler used only for the delayed first load in onViewCreated.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Override
    public void onError2(int api_id, String error) {
        super.onError2(api_id, error);
        stopRefreshing();

        progressBar.setVisibility(View.GONE);
        emptyMessageView.setVisibility(View.VISIBLE);
        // A null error shows blank text instead of the word "null".
        emptyMessageView.setText(error == null ? "" : error);
    }

    private void stopRefreshing() {
        try {
            // The cart badge is refreshed on every response and every error, since both paths call
            // this method.
            activity.updateCartBadge();


            // The spinner stops and swiping is re-enabled 5000 ms after a response or error, even
            // when the data has already arrived.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {

                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                    swipeRefresh.setEnabled(true);
                }

            }, 5000);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }
    @Override
    public boolean isBlocked() {
        try {
            if (pager != null) {
                int position = pager.getCurrentItem();
                if (pagerAdapter.getItemCount() > 0) {
                    Parent frag = pagerAdapter.getFragment(position);
                    return frag.isBlocked();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return super.isBlocked();
    }
}
