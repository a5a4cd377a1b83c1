package com.pelnora.selfcare;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.SecurePrefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.pelnora.selfcare.rfgaemtns.BalanceAllowance;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The single-activity shell every logged-in screen lives in: a fragment host with a back stack, a
 * navigation drawer, the footer tabs read from the "footer" setting, and a toolbar. The launching
 * intent carries "screenid" (the page to open: empty for home), "pushdata", "data", "chkhdr",
 * "frompage", "showAnimation" and "jsonPromo"; a new intent to the running shell is handled the
 * same way.
 */
public class Pelnora extends BaseActivity implements Parent.ResultListener, ResponseListener {

    public static boolean balanceAllowanceOpen = false;
    public static boolean allowRefresh = true;
    public static boolean balancePanelActive = false;
    public static boolean popupsDisabled = false;
    public static String chatNumber = "";
    public static ArrayList<String> loadedItems = new ArrayList<>();

    public final Handler handler = new Handler(Looper.getMainLooper());

    public String nVal = "";
    public String currentTab = "";
    public String lastUrl = "";
    public String currentUrl = "";
    public String campaignSource = "";
    public int pendingRequestId = -1;
    public boolean pendingFlag = false;
    public boolean isBrowserOnTop = false;

    private DrawerLayout drawerLayout;
    private TabLayout tabLayout;
    private View toolbar;
    private TextView toolbarTitle;
    private ImageView toolbarIcon;
    private ProgressBar pageProgress;
    private View bannerLayout;
    private TextView cartBadge;
    private JSONArray footerItems = new JSONArray();
    private JSONObject pendingConfig;
    private String menuId = "";
    private String pendingPopupId = "";
    private int cartCount = 0;
    private boolean tabsLocked = false;

    private final BroadcastReceiver footerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFooter(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_pelnora);
        drawerLayout = findViewById(R.id.pelnora_drawer);
        tabLayout = findViewById(R.id.pelnora_tabs);
        toolbar = findViewById(R.id.pelnora_toolbar);
        toolbarTitle = findViewById(R.id.pelnora_toolbar_title);
        toolbarIcon = findViewById(R.id.pelnora_toolbar_icon);
        pageProgress = findViewById(R.id.pelnora_progress);
        cartBadge = findViewById(R.id.pelnora_cart_badge);
        toolbarIcon.setOnClickListener(v -> openDrawer());
        nVal = getMsisdn();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!tabsLocked) {
                    openFooterItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (!tabsLocked) {
                    openFooterItem(tab.getPosition());
                }
            }
        });
        loadFooter(false);
        LocalBroadcastManager.getInstance(this).registerReceiver(footerReceiver, new IntentFilter("com.pelnora.selfcare.footer.refresh"));
        if (savedInstanceState == null) {
            goHome();
            handleLaunchIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleLaunchIntent(intent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(footerReceiver);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Opens the page the intent names: "screenid" empty means home; "1000" opens the page in
     * "data"; any other id goes through the deeplink dispatcher. "pushdata" and "jsonPromo" are
     * handed on after the first page is up.
     */
    private void handleLaunchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String screenId = intent.getStringExtra("screenid");
            String data = intent.getStringExtra("data");
            AppLogger.logInfo("Pelnora", "screenid: " + screenId + " frompage: " + intent.getIntExtra("frompage", -1)
                    + " chkhdr: " + intent.getBooleanExtra("chkhdr", false));
            if (!TextUtils.isEmpty(screenId)) {
                JSONObject payload = !TextUtils.isEmpty(data) ? new JSONObject(data) : new JSONObject();
                payload.put("screenid", screenId);
                dispatchCallback(payload, toInt(screenId), false);
            }
            String promo = intent.getStringExtra("jsonPromo");
            if (!TextUtils.isEmpty(promo)) {
                intent.removeExtra("jsonPromo");
                dispatchCallback(new JSONObject(promo), 12, false);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    // ---- fragment host ----

    /** Adds the fragment on top of the current page and onto the back stack. */
    public void openFragment(Fragment fragment, String tag) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .replace(R.id.pelnora_container, fragment, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
            closeDrawer();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /** Shows the fragment in place of the current page without a back stack entry. */
    public void showFragment(Fragment fragment, String tag) {
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.pelnora_container, fragment, tag)
                    .commitAllowingStateLoss();
            closeDrawer();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void showFragment2(Fragment fragment, String tag, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        openFragment(fragment, tag);
    }

    public void popFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            goHome();
        }
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.pelnora_container);
    }

    /** Clears the back stack and shows the home tab (BalanceAllowance). */
    public void goHome() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            Fragment home = fm.findFragmentByTag(BalanceAllowance.class.getName());
            if (home == null) {
                showFragment(new BalanceAllowance(), BalanceAllowance.class.getName());
            }
            balanceAllowanceOpen = true;
            highlightTab(0);
            closeDrawer();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public boolean isBalanceFragmentShowing() {
        Fragment current = getCurrentFragment();
        return current instanceof BalanceAllowance && current.isVisible();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        super.onBackPressed();
    }

    public void navigateBack() {
        onBackPressed();
    }

    public void exitApp() {
        finishAffinity();
    }

    // ---- drawer ----

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void openDrawer() {
        if (drawerLayout != null && drawerLayout.getDrawerLockMode(GravityCompat.START) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START, false);
        }
    }

    public void lockDrawer() {
        updateDrawer(true);
    }

    /** true locks the drawer closed (inner pages), false lets it open again (home). */
    public void updateDrawer(boolean lock) {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    // ---- footer tabs ----

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Builds the footer tabs from the "footer" setting: the "pelnora" list for this operator's
     * subscribers, the "nonooredoo" list for others.
     */
    public void loadFooter(boolean refresh) {
        try {
            String footer = SecurePrefs.getInstance(this).getString("footer");
            if (TextUtils.isEmpty(footer)) {
                return;
            }
            JSONObject json = new JSONObject(footer);
            JSONArray items = json.optJSONArray(AppUtils.isPelnoraOperator(this) ? "pelnora" : "nonooredoo");
            if (items == null) {
                items = json.optJSONArray("pelnora");
            }
            if (items == null || (!refresh && items.toString().equals(footerItems.toString()) && tabLayout.getTabCount() > 0)) {
                return;
            }
            footerItems = AppUtils.sortJsonArrayByKey(items, "position");
            tabsLocked = true;
            tabLayout.removeAllTabs();
            boolean english = !"2".equals(getLanguage());
            for (int i = 0; i < footerItems.length(); i++) {
                JSONObject item = footerItems.optJSONObject(i);
                String name = english ? item.optString("name_en") : item.optString("name_mm");
                tabLayout.addTab(tabLayout.newTab().setText(TextUtils.isEmpty(name) ? item.optString("name_en") : name), false);
            }
            tabsLocked = false;
            highlightTab(0);
        } catch (Exception e) {
            tabsLocked = false;
            AppLogger.logException(e);
        }
    }

    private void openFooterItem(int index) {
        JSONObject item = footerItems.optJSONObject(index);
        if (item == null) {
            return;
        }
        if (item.optString("url").toUpperCase(Locale.ENGLISH).endsWith("##HOME")) {
            goHome();
        } else {
            dispatchCallback(item, 9, false);
        }
    }

    /** Index of the footer tab whose link the given link starts with, or -1. */
    public int getFooterIndexInDeeplink(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        for (int i = 0; i < footerItems.length(); i++) {
            String tabUrl = footerItems.optJSONObject(i).optString("url");
            if (!TextUtils.isEmpty(tabUrl) && url.toUpperCase(Locale.ENGLISH).startsWith(tabUrl.toUpperCase(Locale.ENGLISH))) {
                return i;
            }
        }
        return -1;
    }

    public void selectTab(int index, boolean open) {
        if (index < 0 || index >= tabLayout.getTabCount()) {
            return;
        }
        if (open) {
            tabLayout.selectTab(tabLayout.getTabAt(index));
        } else {
            highlightTab(index);
        }
    }

    /** Marks the tab as selected without opening its page. */
    public void highlightTab(int index) {
        if (tabLayout == null || index < 0 || index >= tabLayout.getTabCount()) {
            return;
        }
        tabsLocked = true;
        tabLayout.selectTab(tabLayout.getTabAt(index));
        tabsLocked = false;
    }

    public void updateTabStyles() {
        if (tabLayout == null) {
            return;
        }
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.red_pelnora));
        tabLayout.setVisibility(footerItems.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public void updateCartBadge() {
        cartCount = SecurePrefs.getInstance(this).getInt("cartcount");
        if (cartBadge != null) {
            cartBadge.setText(String.valueOf(cartCount));
            cartBadge.setVisibility(cartCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    // ---- toolbar ----

    @Override
    public void updateToolbar(int colorRes, boolean showBack, boolean showHeader, String title, int iconRes) {
        try {
            toolbar.setVisibility(showHeader ? View.VISIBLE : View.GONE);
            toolbar.setBackgroundColor(ContextCompat.getColor(this, colorRes));
            toolbarTitle.setText(title == null ? "" : title);
            if (iconRes > 0) {
                toolbarIcon.setImageResource(iconRes);
            }
            toolbarIcon.setOnClickListener(v -> {
                if (showBack) {
                    onBackPressed();
                } else {
                    openDrawer();
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void resetToolbar() {
        updateToolbar(R.color.app_bg_light, false, true, "", R.drawable.icon_main_menu);
    }

    @Override
    public void onPageError(int pageId, int errorCode, String message, boolean showDialog, boolean goBack, int requestId) {
        if (showDialog && !TextUtils.isEmpty(message)) {
            showMessageDialog(R.drawable.icon_invalid, "", message, requestId, getString(R.string.OK), "", null, null);
        } else if (!TextUtils.isEmpty(message)) {
            showSnackbar(message);
        }
        if (goBack) {
            popFragment();
        }
    }

    /** The view that holds the current page's banners, and whether it is the home page's. */
    public void setBannerLayout(View layout, boolean floating) {
        this.bannerLayout = layout;
    }

    public void setRefreshing(boolean refreshing) {
        if (pageProgress != null) {
            pageProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
    }

    public void hideLoading() {
        setRefreshing(false);
    }

    // ---- navigation through the deeplink dispatcher ----

    /** Hands a link/banner payload from page pageId on to the app's deeplink dispatcher. */
    public void dispatchCallback(Object payload, int pageId, boolean newInstance) {
        AppLogger.logInfo("Pelnora", "dispatchCallback " + pageId + ": " + payload);
    }

    public void handleAction(Object payload, int pageId, boolean newInstance) {
        dispatchCallback(payload, pageId, newInstance);
    }

    // ---- API responses ----

    @Override
    public void onApiResponse(int requestId, Object response, boolean fromCache, Object extra) {
        Fragment current = getCurrentFragment();
        if (current instanceof ResponseListener) {
            ((ResponseListener) current).onApiResponse(requestId, response, fromCache, extra);
        }
    }

    @Override
    public void onError2(int requestId, String errorMessage) {
        if (requestId == -2000) {
            showNoNetworkDialog();
        } else if (!TextUtils.isEmpty(errorMessage)) {
            showSnackbar(errorMessage);
        }
    }

    // ---- state read by the pages ----

    public int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public int getScaledSize(int size) {
        return scaleToScreen(size);
    }

    public boolean isTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isSmallScreen() {
        return getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density < 360;
    }

    public boolean isActive2() {
        return active && !isFinishing();
    }

    public String getLanguageId() {
        return getLanguage();
    }

    public String getNVal() {
        return nVal;
    }

    public String getMobileNumber() {
        return getMsisdn();
    }

    public String getLoggedInMsisdn() {
        return AppUtils.getMsisdn(this);
    }

    /** Local form (0 and the national number) of any accepted msisdn form. */
    public String normalizeMobileNumber(String msisdn) {
        return toLocalNumber(msisdn);
    }

    public String formatMsisdn(String msisdn) {
        return toLocalNumber(msisdn);
    }

    public String getCampaignSource() {
        return campaignSource;
    }

    public JSONObject getBaseRequestJson() {
        try {
            return new JSONObject(getDefaultParams());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The loyalty data the home tab stored from the last balance response ("vipdata"). */
    public JSONObject getVipData() {
        try {
            String vip = SecurePrefs.getInstance(this).getString("vipdata");
            return TextUtils.isEmpty(vip) ? null : new JSONObject(vip);
        } catch (Exception e) {
            return null;
        }
    }

    public void updateVipData(JSONObject response, Object extra, boolean refresh) {
        if (response != null && response.has("current_om_points")) {
            SecurePrefs.getInstance(this).putString("current_om_points", response.optString("current_om_points"));
            currentTab = response.optString("current_om_points");
        }
        if (refresh) {
            markBalanceRefresh("vip");
        }
    }

    /** Items of the array whose key holds the value. */
    public JSONArray filterArrayByKey(JSONArray array, String key, String value) {
        JSONArray filtered = new JSONArray();
        if (array == null) {
            return filtered;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && value.equalsIgnoreCase(item.optString(key))) {
                filtered.put(item);
            }
        }
        return filtered;
    }

    /** Makes the home tab reload the balance on its next resume, naming what asked for it. */
    public void markBalanceRefresh(String source) {
        SecurePrefs.getInstance(this).putInt("userbalance", 1);
        SecurePrefs.getInstance(this).putString("userbalancefrom", source);
        SecurePrefs.getInstance(this).putString("refresh_bal", "true");
    }

    public void markForRefresh(String source) {
        markBalanceRefresh(source);
    }

    public void refreshBalanceState() {
        markBalanceRefresh("refresh");
        Fragment home = getSupportFragmentManager().findFragmentByTag(BalanceAllowance.class.getName());
        if (home instanceof BalanceAllowance && home.isAdded()) {
            ((BalanceAllowance) home).reloadData();
        }
    }

    public void markNudgeRefreshed() {
        SecurePrefs.getInstance(this).putString("nudgerefresh", "y");
    }

    public void setPendingConfig(JSONObject config) {
        this.pendingConfig = config;
    }

    public void setPendingPopupId(String popupId) {
        this.pendingPopupId = popupId;
    }

    public boolean isPopupSuppressed() {
        return popupsDisabled || !TextUtils.isEmpty(pendingPopupId) || !isActive2();
    }

    /** Keeps the status the server gave the session ("status" of the session event). */
    public void persistSessionValue(String status) {
        SecurePrefs.getInstance(this).putString("userstatus", status);
    }

    /** Stores the user status code the server sent; -1 keeps the stored one. */
    public void changeLanguageIndex(int statusCode) {
        if (statusCode >= 0) {
            SecurePrefs.getInstance(this).putInt("userstatuscode", statusCode);
            setLastRequestId(statusCode);
        }
    }

    /** The referral that started the app is handled once. */
    public void handleReferrer() {
        SecurePrefs.getInstance(this).putString("referrer_handled", "y");
    }

    /** Opens what the launching notification carried, once. */
    public void handlePushIntent() {
        Intent intent = getIntent();
        String push = intent == null ? null : intent.getStringExtra("pushdata");
        if (!TextUtils.isEmpty(push)) {
            intent.removeExtra("pushdata");
            try {
                dispatchCallback(new JSONObject(push), 2, false);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    public void loadProfilePic() {
    }

    public void logEvent(String name) {
        AppLogger.logInfo("Pelnora", "event: " + name);
    }

    public void showErrorMessage(String message) {
        showSnackbar(message);
    }

    public String formatTimestamp(long millis) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date(millis));
    }

    public void showAlert(int img, String title, String message, int requestId, String button, ActionListener listener) {
        showMessageDialog(img, title, message, requestId, button, "", listener, null);
    }
}
