package com.pelnora.selfcare;

import com.pelnora.selfcare.shakescan.TopUpRewardPopupDialog;
import com.pelnora.selfcare.rfgaemtns.Radios;
import com.pelnora.selfcare.services.MediaPlayerTrackService;
import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.browser.BrowserConfig;
import app.core.DeeplinkHandler;
import app.core.PermissionHelper;
import app.core.SecurePrefs;
import app.network.ApiRequest;

import ApiCallbacks.ActionCallback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.Manifest;
import android.app.Dialog;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import com.pelnora.selfcare.controls.LoadingDialog;
import com.pelnora.selfcare.dialogfragments.AppUpdateDialog;
import com.pelnora.selfcare.dialogfragments.BalanceTransferDialog;
import com.pelnora.selfcare.dialogfragments.VerifyMobileOTPDialog;
import com.pelnora.selfcare.dialogfragments.BuyPackLoanSuggestionsDialog;
import com.pelnora.selfcare.rfgaemtns.BalanceAllowance;
import com.pelnora.selfcare.rfgaemtns.Contact;
import com.pelnora.selfcare.rfgaemtns.Inbox;
import com.pelnora.selfcare.rfgaemtns.MakeARequest;
import com.pelnora.selfcare.rfgaemtns.NiniFragment;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.rfgaemtns.MyAccountDetails;
import com.pelnora.selfcare.rfgaemtns.UsageHistory;
import com.pelnora.selfcare.rfgaemtns.packs.NewPackages;
import com.pelnora.selfcare.rfgaemtns.subaccpacks.SubAcNewPackages;
import com.pelnora.selfcare.rfgaemtns.SupportFragment;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.mitanix.dimelosdk.main.ChatSdk;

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
public class Pelnora extends BaseActivity implements Parent.ResultListener, ResponseListener, ActionListener {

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
    private boolean browserOnTop = false;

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
            DeeplinkHandler.getInstance(this).processNotificationRequest(this, intent);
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

    /**
     * The page's header as its one caller (Inbox) sets it: background colour, a second colour,
     * title, whether back is shown, a second flag, and the icon (-1: none).
     */
    @Override
    public void onPageError(int colorRes, int secondColorRes, String title, boolean showBack, boolean flag, int iconRes) {
        updateToolbar(colorRes, showBack, true, title, iconRes);
    }

    /** The view that holds the current page's banners, and whether it is the home page's. */
    public void setBannerLayout(View layout, boolean floating) {
        this.bannerLayout = layout;
    }

    /**
     * The banner pager of a page (position, offset towards the next banner) moved: the toolbar's
     * colour goes from the current banner's (red or light) towards the next one's.
     */
    public void onFloatChange(int position, float offset, boolean prevIsRed, boolean isRed, boolean nextIsRed) {
        if (toolbar == null) {
            return;
        }
        int from = ContextCompat.getColor(this, isRed ? R.color.red_pelnora : R.color.app_bg_light);
        int to = ContextCompat.getColor(this, nextIsRed ? R.color.red_pelnora : R.color.app_bg_light);
        toolbar.setBackgroundColor(androidx.core.graphics.ColorUtils.blendARGB(from, to, offset));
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
        DeeplinkHandler.getInstance(this).handleBannerClick(payload, pageId, newInstance);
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

    /** Fills a card's or tab's shape background with a colour given as "#rrggbb" (packs lists). */
    public void setDrawableColorHex(View view, String color) {
        Drawable background = view.getBackground().mutate();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(Color.parseColor(color));
        }
    }

    /** Outlines a card's or tab's shape background in a colour given as "#rrggbb". */
    public void setStrokeColorHex(View view, String color) {
        Drawable background = view.getBackground().mutate();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setStroke(dpToPx(1), Color.parseColor(color));
        }
    }

    /** Outlines a card's or tab's shape background in a colour resource (the selected price or tab). */
    public void setStrokeColorRes(View view, int colorRes) {
        Drawable background = view.getBackground().mutate();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setStroke(dpToPx(1), ContextCompat.getColor(this, colorRes));
        }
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

    /** Local form (0 and the national number) of any accepted msisdn form. */
    public String normalizeMobileNumber(String msisdn) {
        return toLocalNumber(msisdn);
    }

    public String getCampaignSource() {
        return campaignSource;
    }

    public String getBaseRequestJson() {
        return getDefaultParams();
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

    /** A message from the app's strings in the plain alert. */
    public void showAlert(int messageRes) {
        showAlertDialog("", getString(messageRes));
    }

    // ---- dialog results ----

    /** A dialog shown with this shell as its listener reports to the page on top when it listens too. */
    @Override
    public void onEvent(int requestId, Object data) {
        Fragment current = getCurrentFragment();
        if (current instanceof ActionListener) {
            ((ActionListener) current).onEvent(requestId, data);
        }
    }

    @Override
    public void onStatusEvent(int requestId, Object data) {
        Fragment current = getCurrentFragment();
        if (current instanceof ActionListener) {
            ((ActionListener) current).onStatusEvent(requestId, data);
        }
    }

    // ---- message dialogs in the app's message layout ----

    public void showConfirmationDialog(int img, String title, String message, int requestId, String positiveBut,
                                       String negativeBut, ActionListener listener, Object data, String subMessage, boolean showClose) {
        showClosableMessageDialog(img, title, TextUtils.isEmpty(subMessage) ? message : message + "\n" + subMessage,
                requestId, positiveBut, negativeBut, listener, data, showClose);
    }

    public void showDetailedMessageDialog(int img, String title, String message, int requestId, String positiveBut,
                                          String negativeBut, ActionListener listener, JSONObject data, boolean showClose,
                                          String detail, int layoutRes) {
        showCustomDialog(layoutRes == 0 ? -1 : layoutRes, img, title, TextUtils.isEmpty(detail) ? message : message + "\n" + detail,
                requestId, positiveBut, negativeBut, listener, data, showClose);
    }

    /** The payload (game or promo) travels with the dialog and comes back to the listener. */
    public void showMessageDialogWithButtons(int img, String title, String message, int requestId, String positiveBut,
                                             String negativeBut, ActionListener listener, JSONObject payload,
                                             JSONObject details, JSONObject promo, String source) {
        showMessageDialog(img, title, message, requestId, positiveBut, negativeBut, listener, payload);
    }

    public void showMessageDialogWithPayload(int img, String title, String message, int requestId, String positiveBut,
                                             String negativeBut, ActionListener listener, Object unused, JSONObject payload,
                                             String source, String extra, boolean showClose) {
        showClosableMessageDialog(img, title, message, requestId, positiveBut, negativeBut, listener, payload, showClose);
    }

    /** The roaming notice in its own layout; the second button turns roaming off through the listener. */
    public void showRoamingInfoDialog(int layoutRes, String title, String message, int requestId, String positiveBut,
                                      String negativeBut, ActionListener listener, int img) {
        showCustomDialog(layoutRes, img, title, message, requestId, positiveBut, negativeBut, listener, null, true);
    }

    public void showUpdateDialog(String showSkip, String json, JSONObject extra, AppUpdateDialog.UpdateActionListener listener) {
        showAppUpdateDialog(showSkip, json, extra, listener);
    }

    // ---- loading ----

    private Dialog loadingDialog;

    public void showLoadingDialog(Pelnora activity) {
        try {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.show();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void hideLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void dismissDialog() {
        hideLoadingDialog();
    }

    // ---- home sections ----

    /** The banners of a section, through the banner loader; the result goes to the listener as type 143. */
    public void loadBanners(JSONObject section, String catPage, boolean shouldRefresh, boolean canShowLoader,
                            ActionCallback listener, boolean cacheEnabled) {
        showBannerFromJson(section, catPage, shouldRefresh, canShowLoader, listener, !cacheEnabled);
    }

    /** Cache type of a subscriptions section: 3 while its refresh time is the one already loaded, else 7. */
    public int getSubscriptionCacheType(String bid, String secid) {
        return AppUtils.getDataCollectionSyncState(this, bid);
    }

    /** The M-Pitesan wallet flows are open to this user when the M-Pitesan profile exists. */
    public boolean isMptFlowEnabled() {
        return AppUtils.isMptProfileStatusZero(this);
    }

    /** The footer's MoMo tab: its name from the default offer or the given title, its offers remembered. */
    public void updateMomoTab(String momoDefault, String offerIds, boolean refresh, String title) {
        SecurePrefs.getInstance(this).putString("momooffers", offerIds);
        if (refresh) {
            loadFooter(true);
        }
    }

    /** A subscription section answered: the home tab reloads it. */
    public void handleSubscription(int type, int resultCode, JSONObject section, Object handler, boolean refresh,
                                   boolean addon, boolean fromCache) {
        if (refresh) {
            refreshBalanceState();
        }
    }

    public boolean getAlertFlag() {
        return !TextUtils.isEmpty(SecurePrefs.getInstance(this).getString("refreshbalance"));
    }

    public static void setBalancePanelActive(boolean active) {
        balancePanelActive = active;
    }

    public void setHighlightPending(boolean pending) {
        this.pendingFlag = pending;
    }

    public void setPendingFlag(Boolean pending) {
        this.pendingFlag = pending != null && pending;
    }

    public void setPendingId(String remarks, int requestId) {
        this.pendingRequestId = requestId;
        this.pendingPopupId = remarks;
    }

    public void setPendingPaymentCode(int code) {
        this.pendingRequestId = code;
    }

    // ---- values pages read ----

    public String getPageName(int pageId) {
        return AppUtils.getTabName(pageId);
    }

    public String getPointsForTier(JSONArray tiers) {
        return AppUtils.getPointsForTier(tiers, this);
    }

    /** The tier points of the user's tier ("customer_id") out of the offer's points per tier. */
    public JSONArray parseVipPoints(JSONArray tiers) {
        return filterTierOffers(tiers);
    }

    public JSONArray filterTierOffers(JSONArray tiers) {
        return filterArrayByKey(tiers, "tierid", SecurePrefs.getInstance(this).getString("customer_id"));
    }

    public String getRequestJsonPrefix() {
        return getJsonParamsPrefix();
    }

    public String getImsi() {
        try {
            TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String operator = telephony == null ? null : telephony.getSimOperator();
            return TextUtils.isEmpty(operator) ? "0000000000" : operator;
        } catch (Exception e) {
            return "0000000000";
        }
    }

    private final PermissionHelper bannerManager = new PermissionHelper();

    /** The permission helper pages ask for storage and call permissions through. */
    public PermissionHelper getBannerManager() {
        return bannerManager;
    }

    /** A browser page is the page on top (payments open over it). */
    public boolean isBrowserOnTop() {
        return browserOnTop;
    }

    public void sendOcoinSwitchSuccess() {
        logEvent("O-coin switch success");
    }

    public boolean isCompactLayout() {
        return isSmallScreen();
    }

    public String replaceUrlPlaceholders(String url, String source, JSONObject payload) {
        return replacePlaceholders(url, payload == null ? "" : payload.optString("params"), true);
    }

    public void logBannerClick(String url) {
        AppLogger.logInfo("Pelnora", "banner click: " + url);
    }

    // ---- session ----

    /** The server refused the session: it is dropped, so the next start logs in again. */
    public void showPermissionRequest(int requestCode) {
        AppUtils.clearUserSession(this);
    }

    /** Starts the app again from the splash. */
    public void initScreen() {
        ((PelnoraApp) getApplicationContext()).restartApp();
        finish();
    }

    public void showBalanceAllowance() {
        goHome();
    }

    public void reloadPage() {
        refreshBalanceState();
    }

    public void loadCachedState() {
        goHome();
    }

    public void requestCameraPermission() {
        permissionLauncher.launch(new String[]{Manifest.permission.CAMERA}, result -> {
        });
    }

    public void requestContactsPermission(int requestCode) {
        permissionLauncher.launch(new String[]{Manifest.permission.READ_CONTACTS}, result -> {
        });
    }

    /** Opens an activity of the app (a video player) with the item's JSON, its video address and logo. */
    public void launchActivity(Class<?> screen, String json, String url, String logo) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("content", json);
        intent.putExtra("url", url);
        intent.putExtra("logo", logo);
        startActivity(intent);
    }

    // ---- dialogs ----

    /** Balance transfer to another number; the recipient field starts with mobileNo when given. */
    public void showBalanceTransferDialog(JSONArray accounts, String mobileNo) {
        BalanceTransferDialog.newInstance(accounts, mobileNo).show(getSupportFragmentManager(), "balancetransfer");
    }

    /**
     * Asks for the balance transfer fee and amount limits; a successful answer is kept as "pdetails",
     * which the transfer pages read when "com.pelnora.selfcare.pf" is announced.
     */
    public void requestTransferFee() {
        new ApiRequest(this, new ResponseListener() {
            @Override
            public void onApiResponse(int requestId, Object response, boolean fromCache, Object extra) {
                try {
                    if (response != null && AppUtils.isStatusSuccess(new JSONObject(response.toString()))) {
                        SecurePrefs.getInstance(Pelnora.this).putString("pdetails", response.toString());
                        LocalBroadcastManager.getInstance(Pelnora.this).sendBroadcast(new Intent("com.pelnora.selfcare.pf"));
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

            @Override
            public void onError2(int requestId, String error) {
            }
        }).sendRequest(1, "transfee", getDefaultParams());
    }

    /** The OTP dialog for a number the server just sent a code to (its answer in response). */
    public void showVerifyOtpDialog(JSONObject response, String msisdn, ActionListener listener, int requestId) {
        Bundle args = new Bundle();
        args.putString("bpartynum", msisdn);
        args.putInt("requestId", requestId);
        VerifyMobileOTPDialog dialog = VerifyMobileOTPDialog.newInstance(args);
        dialog.setResponseJson(response);
        dialog.setResultListener(listener);
        dialog.show(getSupportFragmentManager(), "verifyotp");
    }

    /** The key per-user cache entries are stored under (the logged-in number). */
    public String getUserKey() {
        return getMsisdn();
    }

    /**
     * Live chat through the chat SDK: configured from the chat settings the app config stored
     * (domain, API secret), the user by number and nickname, then its conversation screen.
     */
    public void startMitanixSession(String topic) {
        ChatSdk.setup(this).configureAll("", "", false, AppUtils.getSecretKey(this), AppUtils.getWctDomain(this), "", "", "",
                AppUtils.getMsisdn(this), AppUtils.getNickname(this), null, null, false);
        ChatSdk.getInstance().openMainScreen(this);
    }

    // ---- help: contact us, report an issue, inbox ----

    public void openContactUs() {
        openFragment(Contact.newInstance(), Contact.class.getName());
    }

    /** The issue form; topup opens it on the damaged-voucher top-up. */
    public void openSupport(boolean topup) {
        openFragment(SupportFragment.newInstance(topup), SupportFragment.class.getName());
    }


    public void openMakeARequest() {
        openFragment(MakeARequest.newInstance(), MakeARequest.class.getName());
    }

    /** The offers page (banners and promotion cards). */
    public void showNiniFragment() {
        openFragment(new NiniFragment(), NiniFragment.class.getName());
    }

    public void openInbox() {
        openFragment(Inbox.newInstance(), Inbox.class.getName());
    }

    /** The scanner activity that returns what it read as "content". */
    public Intent createScannerIntent() {
        return new Intent().setClassName(this, AppUtils.isVisionEnabled(this)
                ? "com.pelnora.selfcare.VisionFullScannerActivity" : "com.pelnora.selfcare.FullScannerActivity");
    }

    /** 2020: the scanner read nothing. */
    public void handleErrorCode(int code) {
        if (code == 2020) {
            showTitledMessage(getString(R.string.info), getString(R.string.camera_scan_failed));
        }
    }

    // ---- screens and dialogs this shell opens whose classes are not in the build yet ----

    /** The link is recorded; the page stays where it is until the screen is in the build. */
    private void notInBuild(String screen) {
        AppLogger.logInfo("Pelnora", screen + " is not in the build yet");
    }

    public void callCustomerCare() { notInBuild("Contact (customer care)"); }
    public void openBannerGame(JSONObject game) { notInBuild("Banner game"); }
    public void playGame(JSONObject game) { notInBuild("Game"); }
    public void openRadios() {
        openFragment(Radios.newInstance(""), Radios.class.getName());
    }

    /** Starts the radio service so that playback outlives the Radios screen that binds it. */
    public void startMediaPlayerService() {
        startService(new Intent(this, MediaPlayerTrackService.class));
    }
    public void openHelpChat() { notInBuild("WCTChatFragment"); }
    public void openWctChat(String topic) { notInBuild("WCTChatFragment"); }
    public void showTopupSuccessDialog(String title, String message, int requestId, ActionListener listener, JSONArray offers, JSONObject promo, ResponseListener responseListener) { notInBuild("MyTopupSuccessMessageDialog"); }
    public void openBalanceTransfer(JSONObject data, String source) { notInBuild("BalanceTransfer"); }
    public void openBuyNumber() { notInBuild("BuyNumber"); }
    public void openManageAccounts() { notInBuild("ManageAccountsFragment"); }
    public void openLoanFragment() { notInBuild("LoanFragment"); }
    public void openReferNEarn() { notInBuild("ReferNEarn"); }
    public void openHomeLocation() { notInBuild("ProfileLocation"); }
    public void openRegistrationSim(boolean rejected, String source, String msisdn, boolean self, int step) { notInBuild("RegistrationSIM"); }
    public void openCbmRegistration() { notInBuild("CBMUserRegistration"); }
    public void openMySettings(JSONObject data, String source) { notInBuild("Settings"); }
    public void openSimSettings() { notInBuild("SettingsFragment"); }
    public void openMyAccountDetails(int tab) {
        openFragment(MyAccountDetails.newInstance(tab), MyAccountDetails.class.getName());
    }
    public void openUsageHistory() {
        openFragment(UsageHistory.newInstance(), UsageHistory.class.getName());
    }

    public void openSubAccPackages(String source, JSONObject account) {
        openFragment(SubAcNewPackages.newInstance(account), SubAcNewPackages.class.getName());
    }
    public void openTopUpHistory() { notInBuild("TopUpHistory"); }
    public void openTopUp(JSONObject data) { notInBuild("TopUpFragmentNew"); }
    public void redirectToTopUp() { notInBuild("TopUpFragmentNew"); }
    public void launchTopUp(String source, String msisdn, JSONArray subAccounts) { notInBuild("TopUpFragmentNew"); }
    public void openTopupShakeReward(String url, int requestId) { notInBuild("TopupShakeReward"); }
    public void openBuyPacks() {
        handleBuyPacksDeeplink(0);
    }
    /** The buy-packs page (NewPackages) on the tab whose uniqueid is given (0: the first). */
    public void handleBuyPacksDeeplink(int tab) {
        Bundle args = new Bundle();
        args.putInt("tabId", tab);
        showFragment2(new NewPackages(), NewPackages.class.getName(), args);
    }
    public void handleNewUserFlow(boolean newUser, String source) { notInBuild("BuyPacksContainer (new user)"); }
    public void openPacksPage(String tabId, String subTabId, JSONArray packs) { notInBuild("NewPackages"); }
    public void openOffer(JSONObject offer, JSONObject extra, boolean newInstance) { notInBuild("PackagesSubListing"); }
    public void openSendMoney(JSONObject data) { notInBuild("SendMoneyFragment"); }
    public void openCashIn(JSONObject data) { notInBuild("CashInFragmentNew"); }
    public void openPelnoraPlay(String a, String u, String p) { notInBuild("PelnoraPlay"); }
    public void openRedeemPoints(String id, String source, int tab, int page) { notInBuild("RedeemPointsFragment"); }
    public void openDailyRewards(String id, String action, String type, String url) { notInBuild("DailyRewards"); }
    public void openPromotions() { notInBuild("Promotions"); }
    public void openLowBalance() { notInBuild("LowBalance"); }
    public void openNearestStore() { notInBuild("NearestStore"); }
    public void openTermsAndConditions(String source) { notInBuild("TermsAndConditions"); }
    public void openPersonalFaqs(String source) { notInBuild("PersonalFaqs"); }
    public void openCameraScanner(String code) { notInBuild("CommonFullScannerActivity"); }
    public void openDeepLink(String page) { notInBuild("MyAccountDetails " + page); }
    public void openPaymentPanel(Bundle args, Object listener) { notInBuild("PaymentPanelFragment"); }
    public void openPaymentPanelWithListener(Bundle args) { notInBuild("PaymentPanelFragment"); }
    public void showBrowserWithConfig(BrowserConfig config, boolean newInstance) { notInBuild("BrowserFragment " + config.getUrl()); }
    public void showPaymentOrBrowser(BrowserConfig config, boolean newInstance, Object listener, int requestCode) { notInBuild("BrowserFragment " + config.getUrl()); }
    public void openBanner(boolean buyPacksV1, String url, String source, JSONObject page) { notInBuild("BrowserFragment " + url); }
    public void openBlankPage(String url, String event, JSONObject payload) { notInBuild("BlankFragment " + url); }
    public void launchBrowser(String url, String event, JSONObject payload) { notInBuild("BrowserFragment " + url); }
    public void openMptBrowser(String token, String url, boolean newInstance, JSONObject page, boolean external) { notInBuild("BrowserFragment " + url); }
    public void startActivationFlow(String offerId, String source) { notInBuild("PackActivation " + offerId); }
    public void submitSwitchOffer(JSONObject offer, String payment, Object listener, String msisdn, int requestId, String transactionId, String campaign) { notInBuild("Switch pack purchase"); }
    public void loadBanner(String bid, String source) { notInBuild("BannerDialog " + bid); }
    public void fetchBanners(String code) { notInBuild("PromoDialog " + code); }
    public void queryBalance(String media, String title) { notInBuild("BalanceQuery " + title); }
    public void requestData(int requestId) { notInBuild("Data request " + requestId); }
    public void sendUserCheck(int type, String source) { notInBuild("RegistrationSIM check " + source); }
    public void checkTransferNrc() { notInBuild("TransferNumbersCheck"); }
    public void submitForNumber(String source, int type) { notInBuild("MyNumbers " + source); }
    public void validateVoucher(String msisdn, String code, int requestId) { notInBuild("TopUpVoucherDialog"); }
    public void sendPushNotification(String offerId, String type, int requestId, JSONObject payload, String remarks, String msisdn) { notInBuild("FunTonePushDialog"); }
    public void routeByUserStatus(JSONObject status, JSONObject payload, String source) { notInBuild("RegistrationStatus"); }
    public boolean verifyCbmGuidelines(JSONObject payload, boolean show) { notInBuild("CBM guidelines"); return true; }
    public boolean handleNotification(JSONObject payload, String remarks) { notInBuild("Notification " + remarks); return false; }
    public boolean handleTypeRedirect(JSONObject payload, JSONObject promo) { return false; }
    public void showSmsSubMsgDialog(String service, String message, int requestId, Pelnora activity, String img, JSONObject payload) { notInBuild("SMS subscription dialog"); }
    public void showOfferConfirmation(JSONObject offer, int position, String source) { notInBuild("ConfirmPackDialog"); }
    public void showSevenStepsOffersDialog(JSONObject offer, int requestId, Pelnora activity, Object listener, String remarks) { notInBuild("SevenStepsOffersDialog"); }
    public void showRedeemDialog(JSONObject payload) { notInBuild("RedeemDialog"); }
    /** The top-up reward popup: the reward a top-up answer carries (or a script hands on), its button opening the reward's link. */
    public void showTopUpReward(JSONObject payload, int type) {
        Bundle args = new Bundle();
        args.putString("Topup", payload.toString());
        args.putInt("requestId", type);
        TopUpRewardPopupDialog.newInstance(args).show(getSupportFragmentManager(), "dialog");
    }
    public void showMptRegisterDialog(int requestId, ActionListener listener, JSONObject offer) { notInBuild("MPitesanDialog"); }
    public void showMptOfferConfirmation(JSONObject offer, int requestId, Pelnora activity, Object listener) { notInBuild("ConfirmMPTPackDialog"); }
    public void showMptOfferDialog(JSONObject offer, int requestId, Pelnora activity, Object listener) { notInBuild("MPTPackConfirmDialog"); }
    public void showOfferDialog(JSONObject offer, int requestId, Pelnora activity, Object listener, int position) { notInBuild("ConfirmPackDialog"); }
    public void showPackConfirmDialog(int requestId, ActionListener listener, String offerName, String message, String points) { notInBuild("PackConfirmDialog"); }
    public void showPackSuccessDialog(JSONObject offer, int requestId, Pelnora activity, Object listener, JSONObject promo) { notInBuild("PackSuccessDialog"); }
    public void showScratchDialog(JSONObject payload) { notInBuild("ScratchDialog"); }
    public void showSpecialOfferDialog(JSONObject offer, JSONObject response, int requestId, String source, Pelnora activity, Object listener, boolean subAccount, JSONObject account) { notInBuild("SpecialOfferDialog"); }
    /** A pack the balance could not pay for: the server's reason, its suggested offers and the top-up way out. */
    public void showSuggestedOffersDialog(JSONObject offer, JSONObject response, int requestId, String cancel, Object listener, View.OnClickListener clickListener, boolean subAccount, JSONObject account) {
        Bundle args = new Bundle();
        args.putInt("requestId", requestId);
        args.putString("activateBut", cancel);
        BuyPackLoanSuggestionsDialog dialog = BuyPackLoanSuggestionsDialog.newInstance(args);
        dialog.setOfferDetails(response);
        dialog.setEmptyOffer(offer);
        dialog.setListener((ActionListener) listener);
        dialog.setClickListener(clickListener);
        dialog.setHasSubaccounts(subAccount);
        dialog.setSubaccountInfo(account);
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    public void showContextualSimDialog(JSONArray items, String source, JSONObject popup) { notInBuild("ContextualSIMDialog"); }
    public void showAlertPopup(String closable, JSONObject popup) { notInBuild("Alert popup"); }
    public void showProfileUpdatePopup(String source, JSONObject popup) { notInBuild("ProfileUpdateContextualPopup"); }
    public void showPromoDialog(JSONArray promos, String source, JSONObject popup) { notInBuild("PromoDialog"); }
    public void showReferralPopup(JSONArray items, String source, JSONObject popup) { notInBuild("InviteFriendDialog"); }
    public void showUpgradeDialog(String source, JSONObject popup, String title) { notInBuild("UpgradeDialog"); }
}

