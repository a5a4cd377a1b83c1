/*
 * Drives the home tab. onViewCreated builds a DynamicSectionHandler over the scroll view and its
 * two containers, requests subscriber details, and registers for app-foreground local broadcasts
 * and CleverTap display units. API results come back through onApiResponse and are routed by type:
 * 11 shows a status dialog, 102 stores today's date, and 5002 stores customer fields in
 * SecurePrefs and on the activity. String flags in SecurePrefs ("refresh_bal", "kycrefresh",
 * "refreshsevenstep", "roaming") decide what reruns when arguments arrive, the tab is shown or
 * config updates. Lifecycle callbacks pause and resume banners on both homeController and
 * bannerController.
 */
package com.pelnora.selfcare.rfgaemtns;


import ApiCallbacks.ActionListener;
import ApiCallbacks.LoadingController;
import ApiCallbacks.ResponseListener;
import ApiCallbacks.SectionCallback;
import ApiCallbacks.BannerListener2;

import com.clevertap.android.sdk.displayunits.DisplayUnitListener;

import app.core.AnalyticsEvents;
import app.core.ApiRequests;
import app.core.AppStringsManager;
import app.core.ObserverRegistry;
import app.core.PageRefreshCache;
import app.core.RequestManager;
import app.core.SecurePrefs;
import app.core.UserProfileManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.displayunits.model.CleverTapDisplayUnit;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.PelnoraApp;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomSwipeToRefresh;
import com.pelnora.selfcare.controls.DynamicCustomizedBanners;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ContextualPopupManager;
import com.pelnora.selfcare.utils.DynamicSectionHandler;
import com.pelnora.selfcare.utils.MPTWebCacheUtilsZip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home tab fragment: builds dynamic sections through DynamicSectionHandler, fetches balance
 * details for Pelnora subscribers and reacts to API, banner, session and lifecycle callbacks.
 */
public class BalanceAllowance extends Parent implements ResponseListener, ApiCallbacks.BannerListener2, DynamicCustomizedBanners.BannerClickListener, ActionListener, ObserverRegistry.Observer, LoadingController, SectionCallback, DisplayUnitListener {
    /**
     * contentLayout is handed to activity.setBannerLayout; balanceContainer receives the dynamic
     * sections and is searched for an embedded WebView; secondaryContainer is the third view given
     * to the section handler.
     */
    private LinearLayout contentLayout, balanceContainer, secondaryContainer;
    /**
     * Passed to getSubscriberDetails; 5002 is also the response type that onApiResponse routes to
     * handleBalanceResponse, so keep the two in step.
     */
    private final int requestCode = 5002;
    private NestedScrollView scrollView;
    /**
     * Bound to the main looper, so the delayed tasks it posts (banner timer, refresh indicator
     * reset, push handling) can touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built in onViewCreated and null before then, which is why most callers check it first.
     */
    private DynamicSectionHandler homeController;
    /**
     * Assigned only inside the 1000 ms delayed task in startBannerTimer, so it stays null until
     * that task has run.
     */
    private ContextualPopupManager bannerController;
    private CustomSwipeToRefresh swipeRefresh;
    private boolean initialized = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void scrollToTop() {
        try {
            scrollView.smoothScrollTo(0, 0);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Looks through each direct child of balanceContainer for a descendant with id webview and
     * returns the first match, or null. onHiddenChanged uses it to pause video.
     */
    private WebView findWebView() {
        for (int i = 0; i < balanceContainer.getChildCount(); i++) {
            View child = balanceContainer.getChildAt(i);
            WebView wv = child.findViewById(R.id.webview);
            if (wv != null) return wv;
        }
        return null;
    }

    @Override
    public void onEvent(int id, Object data) {
        // Ids 10 and 11 must carry a JSONObject. Any other payload fails the cast, which is caught
        // and logged. The object is forwarded to the activity with callback code 18.
        if (id == 10 || id == 11) {
            try {
                hideLoader();
                JSONObject jsonObject = (JSONObject) data;
                activity.dispatchCallback(jsonObject, 18, false);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Registered in onViewCreated for the app-foreground action and unregistered in onDestroy.
     */
    private final transient BroadcastReceiver foregroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) return;

            try {
                String action = intent.getAction();
                AppLogger.logInfo("BalanceAllowance", "BalanceAllowance onReceive: " + action + ", paymentPageActive: " + PelnoraApp.paymentPageActive + ", filePickerIsInProcess: " + PelnoraApp.isPickingContact + ", isCheckHdr: " + activity.getIntent().getBooleanExtra("chkhdr", false));

                // Schedules a delayed section reload only when all of these hold: the action
                // matches, no payment page is active, no contact pick is in progress, and the
                // activity was not started with the "chkhdr" extra.
                if ("com.pelnora.selfcare.app.foreground".equalsIgnoreCase(action) && !PelnoraApp.paymentPageActive && !PelnoraApp.isPickingContact && !activity.getIntent().getBooleanExtra("chkhdr", false)) {
                    homeController.scheduleDelayedReload();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };

    @Override
    public void onStatusEvent(int type, Object response) {
    }

    /**
     * Non-Pelnora operators get no subscriber request at all. This fragment is passed as the
     * response listener.
     */
    private void fetchBalance() {
        try {
            // Skip API call if not Pelnora operator
            if (!AppUtils.isPelnoraOperator(activity)) {
                return;
            }
            ApiRequests.getInstance().getSubscriberDetails(requestCode, activity, this, 7, false);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onApiResponse(int type, Object response, boolean fromCache, Object extra) {
        try {
            AppLogger.logInfo("API PB FLAG", "API PB FLAG: RESPONSE: " + type);

            // Types not listed here, including 5002 arriving from other callers, fall through
            // silently.
            switch (type) {
                case 11:
                    showStatusMessage(response);
                    break;

                case 102:
                    saveLastDate(response);
                    break;

                case 5002:
                    handleBalanceResponse(response, extra);
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * On a success status, stores today's date as "yyyy-MM-dd". The English locale keeps the
     * digits ASCII whatever the device language.
     */
    private void saveLastDate(Object response) throws JSONException {
        if (response == null) return;

        JSONObject json = new JSONObject(response.toString());
        if (AppUtils.isStatusSuccess(json)) {
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
            SecurePrefs.getInstance(activity).putString("lastdate", today);
        }
    }

    /**
     * Shows the dialog only when "isUserOnRoaming" trims to "1", ignoring case. It stamps
     * "roaming_displayed_on" with the current epoch millis, which checkRoamingAlert later compares
     * against today. When "roamingbtn" is empty, the button label falls back to the localized
     * disable-roaming string.
     */
    private void showRoamingPopup(Object response) {
        if (response == null) return;

        try {
            JSONObject json = new JSONObject(response.toString());
            if ("1".equalsIgnoreCase(json.optString("isUserOnRoaming").trim())) {
                SecurePrefs.getInstance(activity).putString("roaming_displayed_on", "" + System.currentTimeMillis());
                activity.showRoamingInfoDialog(R.layout.dialog_header_text_two_buttons, json.optString("headerText"), json.optString("status_desc"), 1, json.optString("buttonText"), TextUtils.isEmpty(json.optString("roamingbtn")) ? AppStringsManager.getInstance().getStringOrResource(activity, "disableroaming", R.string.disable_roaming) : json.optString("roamingbtn"), this, 0);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * The success status picks the valid icon, anything else the invalid icon; both show the
     * response's status_desc with a single OK button.
     */
    private void showStatusMessage(Object response) {
        if (response == null) return;

        try {
            JSONObject json = new JSONObject(response.toString());
            if (AppUtils.isStatusSuccess(json)) {
                activity.showMessageDialog(R.drawable.valid_icon, "", json.optString("status_desc"), -1, activity.getString(R.string.OK), "", null, null);
            } else {
                activity.showMessageDialog(R.drawable.icon_invalid, "", json.optString("status_desc"), -1, activity.getString(R.string.OK), "", null, null);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * On failure, a status_code of "404" marks the pending config as a new user; every other
     * failure code marks it as an existing user.
     */
    private void handleBalanceResponse(Object response, Object extra) {
        try {
            JSONObject json = new JSONObject(response.toString());

            if (AppUtils.isStatusSuccess(json)) {
                storeCustomerData(response, extra, json);
            } else {
                if (json.optString("status_code").equalsIgnoreCase("404")) {
                    activity.setPendingConfig(new JSONObject().put("isnewuser", "true"));
                } else {
                    activity.setPendingConfig(new JSONObject().put("isnewuser", "false"));
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Reads and immediately clears the "roaming" entry, so a pending alert is consumed once even
     * if it is then suppressed.
     */
    private void checkRoamingAlert() {
        String roamingAlert = SecurePrefs.getInstance(activity).getString("roaming");
        SecurePrefs.getInstance(activity).putString("roaming", "");
        if (!TextUtils.isEmpty(roamingAlert)) {
            String roamingDisplayedOn = SecurePrefs.getInstance(activity).getString("roaming_displayed_on");
            if (!TextUtils.isEmpty(roamingDisplayedOn)) {
                Calendar calendar = Calendar.getInstance();
                // The stored value is written by showRoamingPopup as the decimal string of
                // System.currentTimeMillis().
                calendar.setTimeInMillis(Long.parseLong(roamingDisplayedOn));
                String formattedDate = activity.formatDate(calendar.getTime());
                // Suppresses the popup if the last display's formatted date equals
                // activity.getTodayDate(), giving at most one roaming popup per day.
                if (formattedDate.equalsIgnoreCase(activity.getTodayDate())) return;
            }
            showRoamingPopup(roamingAlert);
        }
    }

    @Override
    public void onEvent(JSONObject event, String tag) {
        try {
            // Read before the language-index calls below, so a change they cause to the last
            // request id can be detected.
            int lastId = activity.getLastRequestId();
            // The index is reset to -1 first. It keeps that value when the event has no
            // "statusinfo" object.
            activity.changeLanguageIndex(-1);
            activity.persistSessionValue(event.optString("status"));
            // Setting "n" stops onArgumentsReady from reopening the home section until something
            // stores "y" again.
            SecurePrefs.getInstance(activity).putString("kycrefresh", "n");
            if (event.has("statusinfo")) {
                JSONObject statusInfo = event.optJSONObject("statusinfo");
                if (statusInfo != null) {
                    activity.changeLanguageIndex(statusInfo.optInt("userstatuscode"));
                    // A header check is scheduled only if applying userstatuscode moved the
                    // activity's last request id.
                    if (lastId != activity.getLastRequestId()) {
                        homeController.scheduleHeaderCheck();
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * No-op: loader display is not handled by this fragment.
     */
    @Override
    public void showLoader() {
    }

    @Override
    public void onCreate(Bundle chk) {
        super.onCreate(chk);
        try {
            // Clears "isdatashare" to an empty string each time the fragment is created.
            SecurePrefs.getInstance(activity).putString("isdatashare", "");
            activity.handleReferrer();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Applied before inflation, so the layout is built under the current language setting.
        AppUtils.toggleLanguage(activity);
        View root = inflater.inflate(R.layout.fragment_balance_allowance, container, false);
        try {
            AppLogger.logInfo("BalanceAllowance", "BalanceAllowance: onCreateView() start");
            contentLayout = root.findViewById(R.id.layoutContent);
            activity.setBannerLayout(contentLayout, false);
            scrollView = root.findViewById(R.id.scrollView2);
            balanceContainer = root.findViewById(R.id.dynamicLinearLayout);
            secondaryContainer = root.findViewById(R.id.faqsView);
            swipeRefresh = root.findViewById(R.id.swipeContainerhome);
            swipeRefresh.setColorSchemeResources(R.color.red_pelnora, R.color.red_pelnora, R.color.red_pelnora, R.color.red_pelnora, R.color.red_pelnora);
            swipeRefresh.setOnRefreshListener(this::refreshAll);
            // Paired with removeObserver in onDestroyView; registering here means onConfigUpdated
            // and the other observer callbacks only arrive while a view exists.
            ObserverRegistry.getInstance().addObserver(this);

            // A stored "T" (any case) requests the home section immediately on view creation.
            if ("T".equalsIgnoreCase(SecurePrefs.getInstance(activity).getString("checksimregstatus"))) {
                {
                    openHomeSection();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        AppLogger.logInfo("BalanceAllowance", "BalanceAllowance: onCreateView() end");
        return root;
    }

    /**
     * Asks the activity to submit the "home" request with code 8; reused by refresh, reload and
     * the KYC check.
     */
    public void openHomeSection() {
        activity.submitForNumber("home", 8);
    }

    /**
     * Pull-to-refresh handler: re-requests the home section, refresh data, banners, strings and
     * sections, then the balance for Pelnora subscribers.
     */
    private void refreshAll() {
        try {
            openHomeSection();
            PageRefreshCache.getInstance().fetchRefreshData(activity, 7);
            AnalyticsEvents.getInstance().sendActionName(activity, "Pull to refresh");
            RequestManager.getInstance().fetchBanners(activity.getApplicationContext(), 7);
            AppStringsManager.getInstance().fetchStrings(activity, 7);
            if (homeController != null) {
                homeController.requestSections(7, true);
            }
            SecurePrefs.getInstance(activity).putString("ninitabcontentrefresh", "y");
            // Passing true skips refreshBalanceCard inside clearBalanceCache, but the two
            // "userbalancefrom" keys are still cleared.
            refreshHomeData(true);
            // Only call fetchBalance for Pelnora operator
            if (AppUtils.isPelnoraOperator(activity)) {
                fetchBalance();
                return;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Returns without scheduling if the activity was started with "chkhdr". Otherwise each call
     * posts a task that, after 1000 ms, creates a fresh ContextualPopupManager and replaces
     * bannerController.
     */
    public void startBannerTimer() {
        Intent intent = activity.getIntent();
        if (intent != null && intent.getBooleanExtra("chkhdr", false)) {
            return;
        }
        handler.postDelayed(() -> bannerController = ContextualPopupManager.create(activity, BalanceAllowance.this).initialize(), 1000);
    }

    public void refreshSevenStepOnResume() {
        // Runs only when "refreshsevenstep" equals "true" (any case). The flag itself is not reset
        // here.
        if ("true".equalsIgnoreCase(SecurePrefs.getInstance(activity).getString("refreshsevenstep"))) {
            SecurePrefs.getInstance(activity).putInt("userbalance", 1);
            SecurePrefs.getInstance(activity).putString("userbalancefrom", "oomanjibackrefresh");
            AppLogger.logInfo("onresume refreshsevenstep", "onresume: refreshSevenStepData");
            // Called with false, so it also refreshes the balance card and clears both
            // "userbalancefrom" keys, including the value written just above.
            clearBalanceCache(false);
            if (homeController != null) {
                homeController.refreshSevenStepIfNeeded();
            }
        }
    }

    @Override
    public void onBannerClick(JSONObject obj) {
        try {
            AppLogger.logInfo("BANNERS CHILD", "onBannersChildClick before: " + obj);
            // Mutates the caller's object, adding secid 1 before it is dispatched with callback
            // code 10.
            obj.put("secid", 1);
            activity.dispatchCallback(obj, 10, false);
        } catch (Exception e) {
            AppLogger.logException(e);
            AppLogger.logInfo("BANNERS CHILD", "onBannersChildClick after Exception: " + obj);
        }
    }

    @Override
    public void onHeaderData(JSONObject store) {
    }

    /**
     * No-op: negative dialog actions are ignored.
     */
    @Override
    public void onNegativeAction(int pageNumber) {
    }

    @Override
    public void onNeutralAction(int btn) {
        // Button 1 sends a roaming status request with type 11; onApiResponse shows that response
        // through showStatusMessage.
        if (btn == 1) {
            ApiRequests.getInstance().setRoamingStatus(activity, this, "home", 0, 11);
        }
    }

    private void stopRefreshIndicator() {
        AppLogger.logInfo("API PB FLAG", "API PB FLAG: PULL TO REFRESH ENABLED: ");
        // After 500 ms, stops the pull-to-refresh spinner and re-enables the gesture.
        handler.postDelayed(() -> {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(true);
        }, 500);
    }

    private void clearBalanceCache(boolean block) {
        try {
            // block == false additionally refreshes the balance card through stopHomeController.
            if (!block) {
                stopHomeController();
            }
            SecurePrefs.getInstance(activity).putString("userbalancefrom", "");
            SecurePrefs.getInstance(activity).putString("userbalancefromlp", "");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public boolean isBlocked() {
        // The global balance-panel flag forces a blocked state; otherwise the parent decides.
        if (Pelnora.balancePanelActive) {
            return true;
        }
        return super.isBlocked();
    }

    private void refreshHomeData(boolean block) {
        clearBalanceCache(block);
        if (homeController != null) {
            // Runs after the cache is cleared, and only once homeController exists.
            homeController.refreshFifaIfNeeded();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logInfo("BalanceAllowance", "BalanceAllowance: onResume(): " + isVisible());
        try {
            // While a payment page is active, nothing below runs, so banners are not resumed and
            // the toolbar is not updated.
            if (PelnoraApp.paymentPageActive) return;
            if (bannerController != null) bannerController.onResume();
            // The banner timer needs both global flags set, plus either a visible fragment or
            // "launch_popup" stored as "false".
            if (Pelnora.allowRefresh && Pelnora.balanceAllowanceOpen && (isVisible() || "false".equalsIgnoreCase(SecurePrefs.getInstance(activity).getString("launch_popup")))) {
                startBannerTimer();
            }
            if (listener != null && isVisible()) {
                AppLogger.logInfo("ACTION", "balanceAllowance: onFragmentInteraction onResume");
                listener.updateToolbar(2131101300, false, true, "", R.drawable.home_light);
                activity.highlightTab(0);
            }
            if (isVisible() && homeController != null) {
                homeController.resumeBanners();
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Only asks homeController to refresh its balance card; nothing is stopped.
     */
    public void stopHomeController() {
        if (homeController != null) {
            homeController.refreshBalanceCard();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerController != null) bannerController.onPause();
        if (homeController != null) homeController.pauseBanners();
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        try {
            super.onHiddenChanged(hide);
            if (bannerController != null) bannerController.setPaused(hide);
            // When shown, it reloads the profile picture, logs a page view, resumes banners,
            // applies the seven-step refresh and restores the toolbar and tab highlight. When
            // hidden, it pauses banners and runs pauseVideo() in the first embedded WebView.
            if (!hide) {
                activity.loadProfilePic();
                AnalyticsEvents.getInstance().sendPageview(activity, "Home");
                if (homeController != null) homeController.resumeBanners();
                refreshSevenStepOnResume();
                listener.updateToolbar(2131101300, false, true, "", R.drawable.home_light);
                activity.highlightTab(0);
            } else {
                if (homeController != null) homeController.pauseBanners();
                WebView wv = findWebView();
                if (wv != null) wv.evaluateJavascript("pauseVideo()", null);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(foregroundReceiver);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onDestroyView() {
        // Removed before super so no observer callback can reach this fragment after its views are
        // released.
        ObserverRegistry.getInstance().removeObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        try {
            super.onViewCreated(view, bundle);
            AppLogger.logInfo("BalanceAllowance", "BalanceAllowance: onViewCreated(): UserType: " + AppUtils.getB2bUserType(activity));
            // Page id 10 and the arguments "9" and "homesectionstime" configure the handler; it
            // fills balanceContainer inside scrollView and secondaryContainer.
            homeController = new DynamicSectionHandler(activity).setSectionCallback(this).withPageId(10).initializeFast("9", "homesectionstime", balanceContainer, scrollView, secondaryContainer, false);
            // Push intents and the web cache launch are deferred by 1800 ms after the view exists.
            handler.postDelayed(() -> {
                try {
                    activity.handlePushIntent();
                    new MPTWebCacheUtilsZip(activity).launchMPTIfRequired();
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            }, 1800);
            listener.updateToolbar(2131101300, false, true, "", R.drawable.home_light);
            fetchBalance();
            // When "islanguagechage" is true, this return leaves the whole method. That skips the
            // profile fetch, the roaming check, the receiver registration, and also the CleverTap
            // listener and page view below the try block.
            if (SecurePrefs.getInstance(activity).getBoolean("islanguagechage")) return;
            UserProfileManager.getInstance().fetchProfile(activity, 1, true);
            checkRoamingAlert();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pelnora.selfcare.app.foreground");
            LocalBroadcastManager.getInstance(activity).registerReceiver(foregroundReceiver, filter);
        } catch (Exception ex) {
            AppLogger.logException(ex);
            AppLogger.logInfo("BalanceAllowance", "BalanceAllowance: onViewCreated() exception");
        }
        // Reached after normal completion or a caught exception, but not after the early return
        // above.
        CleverTapAPI.getDefaultInstance(activity).setDisplayUnitListener(this);
        AnalyticsEvents.getInstance().sendPageview(activity, "Home");
    }

    /**
     * Refreshes offers and the seasonal section, then the balance card, and finally re-requests
     * the home section.
     */
    public void reloadData() {
        if (homeController != null) {
            homeController.refreshMomoOffers();
            homeController.refreshFifaIfNeeded();
        }
        stopHomeController();
        openHomeSection();
    }

    /**
     * Copies customer fields into SecurePrefs and the activity, and stores the raw response text
     * under "vipdata".
     */
    private void storeCustomerData(Object response, Object extra, JSONObject json) throws JSONException {
        activity.setPendingConfig(json);
        SecurePrefs.getInstance(activity).putString("customer_id", json.optString("customer_id"));
        SecurePrefs.getInstance(activity).putString("current_om_points", json.optString("current_om_points"));
        SecurePrefs.getInstance(activity).putString("customer_tier", json.optString("customer_tier"));
        SecurePrefs.getInstance(activity).putString("customer_tier_desc", json.optString("customer_tier_desc"));
        SecurePrefs.getInstance(activity).putString("next_tier_id", json.optString("next_tier_id"));
        SecurePrefs.getInstance(activity).putString("total_points", json.optString("total_points"));
        SecurePrefs.getInstance(activity).putString("vipdata", response.toString());

        if (TextUtils.isEmpty(json.optString("current_om_points"))) {
            // Defaults only the in-memory JSON to "0". The "current_om_points" pref was written
            // above before this check, so it keeps the empty value; for example, a missing field
            // stores "" in prefs but sets currentTab to "0".
            json.put("current_om_points", "0");
        }
        activity.currentTab = json.optString("current_om_points");
        SecurePrefs.getInstance(activity).putString("customer_id", json.optString("customer_id", ""));
        activity.lastUrl = json.optString("customer_id");
        activity.currentUrl = json.optString("customer_tier");

        // extra must be a Boolean when non-null; true starts the new-user flow for the "home"
        // page.
        if (extra != null && (Boolean) extra) {
            activity.handleNewUserFlow(true, "home");
        }
    }

    @Override
    public void onPositiveAction(int pos) {
        // Positions 1 and 2 both open the buy-packs deeplink with code 9; any other position does
        // nothing.
        switch (pos) {
            case 1:
            case 2:
                activity.handleBuyPacksDeeplink(9);
                break;
        }
    }

    @Override
    public void refreshPromoBanners() {
        AppLogger.logInfo("BalanceAllowance", "BalanceAllowance refreshAllData after token API");

        RequestManager.getInstance().fetchBanners(activity.getApplicationContext(), 7);

        // Sections are re-requested with force true 10 ms after the banner fetch is started, on
        // the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (homeController != null) {
                    homeController.requestSections(7, true);
                }
            }
        }, 10);
    }

    @Override
    public void onConfigUpdated() {
        // Setting this flag lets onResume start the banner timer on later resumes, provided
        // allowRefresh is also set.
        Pelnora.balanceAllowanceOpen = true;
        if (Pelnora.allowRefresh) {
            startBannerTimer();
        }
        checkRoamingAlert();
    }

    @Override
    public void onDisplayUnitsLoaded(ArrayList<CleverTapDisplayUnit> units) {
        // Display units are applied only in offline mode. Each unit switches homeController to
        // fast load and passes it its JSON content.
        if (AppUtils.isOfflineMode()) {
            AppLogger.logInfo("onDisplayUnitsLoaded", "units data:" + units);
            for (int k = 0; k < units.size(); k++) {
                homeController.isFastLoad = true;
                JSONObject content = units.get(k).getJsonObject();
                AppLogger.logInfo("onDisplayUnitsLoaded", "content Details:" + content);
                homeController.onCtNativeContent(content);
            }
        }
    }


    @Override
    public void onSectionsLoaded() {
        // Section loading ends the pull-to-refresh started by refreshAll.
        stopRefreshIndicator();
    }

    @Override
    public void onArgumentsReady(Bundle args) {
        try {
            if (activity == null) return;

            activity.updateDrawer(false);
            activity.hideLoading();
            activity.updateCartBadge();
            activity.updateTabStyles();
            activity.setBannerLayout(contentLayout, false);

            // A "refreshHome" argument refreshes home data with the balance card and returns,
            // skipping the scroll-to-top, the initialized flag and the KYC check.
            boolean shouldRefresh = args != null && args.getBoolean("refreshHome", false);
            if (shouldRefresh) {
                refreshHomeData(false);
                return;
            }
            // A "refresh_bal" value of "true" triggers one reload, then is reset to "false" so it
            // is not repeated on the next arguments.
            if ("true".equalsIgnoreCase(SecurePrefs.getInstance(activity).getString("refresh_bal"))) {
                reloadData();
                SecurePrefs.getInstance(activity).putString("refresh_bal", "false");
            }

            scrollToTop();
            initialized = true;
            // Reopens the home section while "kycrefresh" is "y"; the onEvent session callback
            // stores "n".
            if ("y".equalsIgnoreCase(SecurePrefs.getInstance(activity).getString("kycrefresh"))) {
                openHomeSection();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void hideLoader() {
    }
}
