/*
 * Builds a home-style screen with a promo banner carousel inside the app bar, page sections loaded
 * by DynamicSectionHandler (page id 13) into section_container, and swipe to refresh. onAttach
 * casts the host, onCreateView wires and sizes the views, onViewCreated creates homeLoader and
 * does the first fetch, and onSectionsLoaded ends a refresh 2000 ms later. The banner follows the
 * fragment's lifecycle: its video pauses on pause, it resumes on resume, its auto-scroll stops and
 * starts on hide and show, and it is released on detach. The skipAnimation flag links
 * onArgumentsReady to onBannerScrolled, so the next banner float update waits 100 ms.
 */
package com.pelnora.selfcare.rfgaemtns.ooredooplay;

import ApiCallbacks.ActionListener;
import ApiCallbacks.BannerCallback;
import ApiCallbacks.BannerListener2;
import ApiCallbacks.ResponseListener;
import ApiCallbacks.SectionCallback;

import app.core.ApiRequests;
import app.core.SecurePrefs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomSwipeToRefresh;
import com.pelnora.selfcare.controls.DynamicCustomizedBanners;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.DynamicSectionHandler;

import org.json.JSONObject;

public class PelnoraPlay extends Parent implements ResponseListener, View.OnClickListener, BannerListener2,
        DynamicCustomizedBanners.BannerClickListener, BannerCallback, ActionListener,
        SectionCallback {

    /**
     * The host cast to Pelnora, used here for the banner layout, screen scaling, deeplinks and
     * callback dispatch.
     */
    private Pelnora hostActivity;
    /**
     * A main-thread handler for the delayed banner float updates.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Parent.ResultListener hostCallbacks;
    private CustomSwipeToRefresh refreshLayout;
    private DynamicCustomizedBanners banners;
    /**
     * Set to true by onArgumentsReady and cleared when the next delayed banner update runs.
     */
    private boolean skipAnimation = false;
    private LinearLayout contentLayout, bottomLayout;
    private AppBarLayout appBar;
    private NestedScrollView scrollView;
    /**
     * Null until onViewCreated builds it.
     */
    private DynamicSectionHandler homeLoader;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be both an Pelnora activity and a ResultListener; either cast failing
        // stops attach.
        hostActivity = (Pelnora) context;
        // A host that is not both a Pelnora and a ResultListener fails one of these casts with
        // ClassCastException.
        hostCallbacks = (ResultListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the "isdatashare" pref on each creation; hostActivity is already set because
        // onAttach runs before onCreate.
        SecurePrefs.getInstance(hostActivity).putString("isdatashare", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(R.layout.activity_home, container, false);
        contentLayout = view.findViewById(R.id.content_container);
        hostActivity.setBannerLayout(contentLayout, false);
        appBar = view.findViewById(R.id.app_bar);
        scrollView = view.findViewById(R.id.my_scrollview);
        scrollView.setFillViewport(true);
        bottomLayout = view.findViewById(R.id.section_container);
        banners = view.findViewById(R.id.promoroll_banner);
        // Sizes are scaled for the screen: 250 for the banner container, and 187 by 160 for each
        // item, set just below.
        banners.getLayoutParams().height = hostActivity.scaleToScreen(250);
        banners.setBannersParent(appBar);
        banners.setActivity(hostActivity);
        banners.setOnBannersChildClickListener(this);
        banners.setMHeight(hostActivity.scaleToScreen(187));
        banners.setMWidth(hostActivity.scaleToScreen(160));
        banners.setViewChangeCallback(this);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary,
                R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        // A swipe asks the loader for sections (7, false), then startRefresh disables the layout
        // and refetches; onSectionsLoaded turns it back on.
        refreshLayout.setOnRefreshListener(() -> {
            if (homeLoader != null) {
                homeLoader.requestSections(7, false);
            }
            startRefresh();
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // If banners is null the exception is only logged.
            banners.release();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            // The banners are told about the change first, whether the fragment is being shown or
            // hidden.
            super.onHiddenChanged(hidden);
            if (banners != null) {
                banners.onHiddenChanged(hidden);
            }
            // When shown again, the banner returns to its initial items and auto-scroll restarts,
            // the toolbar is restored with the same arguments as onViewCreated, and no tab is
            // highlighted.
            if (!hidden) {
                if (banners != null) {
                    banners.setItems(banners.getInitialArray());
                    banners.startAutoScroll();
                }
                hostCallbacks.updateToolbar(2131101226, false, true, "", 2131230868);
                activity.highlightTab(-1);
                activity.updateDrawer(false);
            } else {
                if (banners != null) {
                    banners.stopAutoScroll();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onPositiveAction(int position) {
        // Positions 1 and 2 both open buy-packs deeplink 9; other positions do nothing.
        switch (position) {
            case 1:
            case 2:
                hostActivity.handleBuyPacksDeeplink(9);
                break;
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            if (banners != null) {
                // Pauses banner video with the fragment; onResume calls onVisible to bring it
                // back.
                banners.pauseVideo();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (banners != null) {
                banners.onVisible();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            hostCallbacks.updateToolbar(2131101226, false, true, "", 2131230868);
            // The loader is bound to this callback and to page id 13, then to the section
            // container and scroll view; the first fetch passes false, while startRefresh passes
            // true.
            homeLoader = new DynamicSectionHandler(activity)
                    .setSectionCallback(this)
                    .withPageId(13)
                    .initialize(bottomLayout, scrollView);
            homeLoader.fetchPageSections(false, 42);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onArgumentsReady(Bundle bundle) {
        try {
            hostActivity.updateCartBadge();
            hostActivity.updateTabStyles();
            hostActivity.setBannerLayout(contentLayout, false);
            // A refreshHome flag does a full refresh and returns, skipping the balance refresh,
            // the app bar expansion and the banner refresh below.
            if (bundle != null && bundle.getBoolean("refreshHome", false)) {
                startRefresh();
                return;
            }
            // "refresh_bal" is compared without case and set back to "false" after use, so each
            // "true" value triggers one balance refresh.
            if ("true".equalsIgnoreCase(SecurePrefs.getInstance(hostActivity).getString("refresh_bal"))) {
                refreshBalance();
                SecurePrefs.getInstance(hostActivity).putString("refresh_bal", "false");
            }
            setAppBarExpanded(true);
            // Makes the next onBannerScrolled wait 100 ms.
            skipAnimation = true;
            if (banners != null) {
                banners.refreshAdapter();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onBannerScrolled(int viewType, float scrollFraction, int containerHeight, String assetId, boolean autoScroll, boolean playVideo, boolean isLooping) {
        try {
            // Example: right after onArgumentsReady, skipAnimation is true, so the delay is 100
            // ms; the posted task sets it to false, so later scrolls post with 0 ms.
            long delay = skipAnimation ? 100 : 0;
            handler.postDelayed(() -> {
                hostActivity.onFloatChange(viewType, scrollFraction, autoScroll, playVideo, isLooping);
                skipAnimation = false;
            }, delay);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onHeaderData(JSONObject object) {
    }

    @Override
    public void onNegativeAction(int index) {
    }

    private void setAppBarExpanded(boolean expanded) {
        try {
            // Expands the app bar with animation and scrolls the content back to the top.
            appBar.setExpanded(expanded, true);
            scrollView.smoothScrollTo(0, 0);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void refreshBalance() {
        if (homeLoader != null) {
            homeLoader.refreshMomoOffers();
        }
    }

    @Override
    public void refreshPromoBanners() {
    }

    private void stopRefreshDelayed() {
        // The 2000 ms delay keeps the spinner showing for two seconds after the sections load
        // before swipe is enabled again.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
        }, 2000);
    }

    private void startRefresh() {
        // Disabling the layout blocks another swipe until stopRefreshDelayed turns it back on.
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(true);
        homeLoader.fetchPageSections(true, 42);
    }

    @Override
    public void onSectionsLoaded() {
        stopRefreshDelayed();
    }

    @Override
    public void onNeutralAction(int type) {
        // Only type 1 acts, sending setRoamingStatus with "home", 0 and request code 11.
        if (type == 1) {
            ApiRequests.getInstance().setRoamingStatus(hostActivity, this, "home", 0, 11);
        }
    }

    @Override
    public void onBannerClick(JSONObject object) {
        try {
            // Adds "secid" = 1 to the clicked banner's object before dispatching it with 13.
            object.put("secid", 1);
            hostActivity.dispatchCallback(object, 13, false);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onEvent(int type, Object object) {
    }

    @Override
    public void onStatusEvent(int type, Object object) {
    }

    @Override
    public void onConfigUpdated() {
        AppLogger.logInfo("In OOredo", "IN ChkHDR onSuccessTokenAPI 1" + Pelnora.balanceAllowanceOpen);
        // Sets the shared static flag to true, logging its value before and after the change.
        Pelnora.balanceAllowanceOpen = true;
        AppLogger.logInfo("In OOredo", "IN ChkHDR onSuccessTokenAPI 2" + Pelnora.balanceAllowanceOpen);
    }
}
