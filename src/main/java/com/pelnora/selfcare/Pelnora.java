package com.pelnora.selfcare;

import com.pelnora.selfcare.aisendmoney.SendMoneySearchNumberFragment;
import com.pelnora.selfcare.shakescan.TopUpRewardPopupDialog;
import com.pelnora.selfcare.shakescan.viewmodel.WelcomeRewardViewModel;
import com.pelnora.selfcare.rfgaemtns.Radios;
import com.pelnora.selfcare.rfgaemtns.merchant.PayToMerchantFragment;
import com.pelnora.selfcare.rfgaemtns.BalanceTransfer;
import com.pelnora.selfcare.rfgaemtns.EmergencyService;
import com.pelnora.selfcare.rfgaemtns.kyothone.LoanFragment;
import com.pelnora.selfcare.dialogfragments.CashInFragmentNew;
import com.pelnora.selfcare.rfgaemtns.MySettingsSimRegistred;
import com.pelnora.selfcare.rfgaemtns.homelocation.ProfileLocation;
import com.pelnora.selfcare.rfgaemtns.multipleaccounts.ManageAccountsFragment;
import com.pelnora.selfcare.rfgaemtns.multipleaccounts.MyNumbers;
import com.pelnora.selfcare.rfgaemtns.multipleaccounts.UnlockGuideFragment;
import com.pelnora.selfcare.rfgaemtns.settings.SettingsFragment;
import com.pelnora.selfcare.rfgaemtns.vipnew.BenefitsFragment;
import com.pelnora.selfcare.rfgaemtns.vipnew.RedeemPointsFragment;
import com.pelnora.selfcare.rfgaemtns.vipnew.SearchFragment;
import com.pelnora.selfcare.rfgaemtns.vipnew.UnifiedProfileFragment;
import com.pelnora.selfcare.rfgaemtns.vipnew.VIPRewardsNew;
import com.google.android.material.appbar.AppBarLayout;
import com.pelnora.selfcare.dialogfragments.AddAccountDialog;
import com.pelnora.selfcare.dialogfragments.EditAccountDialog;
import com.pelnora.selfcare.dialogfragments.RedeemDialog;
import com.pelnora.selfcare.dialogfragments.FunTonePushDialog;
import com.pelnora.selfcare.dialogfragments.SyncDialog;
import com.pelnora.selfcare.dialogfragments.mpt.ConfirmMPTPackDialog;
import com.pelnora.selfcare.dialogfragments.mpt.ConfirmMPTPackNotRegisteredDialog;
import com.pelnora.selfcare.dialogfragments.mpt.MPTPackConfirmDialog;
import com.pelnora.selfcare.dialogfragments.sevensteps.ConfirmPackDialog;
import com.pelnora.selfcare.dialogfragments.sevensteps.SevenStepsOffersMOADialog;
import ApiCallbacks.AccountUpdateListener;
import ApiCallbacks.CategoryListener;
import android.os.Parcelable;
import com.pelnora.selfcare.dialogfragments.CategoriesSelectionDialog;
import app.widget.SettingsSection;
import com.pelnora.selfcare.services.MediaPlayerTrackService;
import com.pelnora.selfcare.services.MediaPlayerTrackServiceMusic;
import com.pelnora.selfcare.player.MainPlayerFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import app.core.HeaderMap;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;
import java.util.Iterator;
import ApiCallbacks.ActionListener;
import ApiCallbacks.ItemListener;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.BuyPackRequests;
import ApiCallbacks.BannerListener2;
import app.core.ActivityLauncher;
import app.chatstore.AnimationConfig;
import app.chatstore.ChatStore;
import app.core.ApiRequests;
import app.core.AnalyticsEvents;
import app.core.ObserverRegistry;
import app.core.ApiUrls;
import app.core.BannerLoader;
import ApiCallbacks.ResponseListener;

import app.browser.BrowserConfig;
import app.core.AppDomains;
import ApiCallbacks.BackPressListener;
import com.pelnora.selfcare.dialogfragments.PaymentDialogFullScreen;
import app.core.DeeplinkHandler;
import app.core.PackActivationHandler;
import app.core.PermissionHelper;
import app.core.Rc4Codec;
import app.core.HeaderMap;
import app.core.SecurePrefs;
import app.core.SignatureHelper;
import app.network.ApiRequest;

import ApiCallbacks.ActionCallback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.Manifest;
import androidx.activity.result.ActivityResult;
import ApiCallbacks.CallbackListener;
import android.app.ActivityManager;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.pelnora.selfcare.controls.LoadingDialog;
import com.pelnora.selfcare.dialogfragments.AppUpdateDialog;
import com.pelnora.selfcare.dialogfragments.ScratchDialog;
import com.pelnora.selfcare.dialogfragments.BalanceTransferDialog;
import com.pelnora.selfcare.dialogfragments.VerifyMobileOTPDialog;
import com.pelnora.selfcare.dialogfragments.BuyPackLoanSuggestionsDialog;
import com.pelnora.selfcare.dialogfragments.SevenStepLoanSuggestionsDialog;
import com.pelnora.selfcare.dialogfragments.ContextualSIMDialog;
import com.pelnora.selfcare.dialogfragments.ProfileUpdateContextualPopup;
import com.pelnora.selfcare.dialogfragments.MoreMiniAppsBottomsheet;
import com.pelnora.selfcare.dialogfragments.BannerDialog;
import com.pelnora.selfcare.dialogfragments.vipnew.VIPDailyRewardsDialog;
import com.pelnora.selfcare.rfgaemtns.packs.SpecialPackages;
import com.pelnora.selfcare.dialogfragments.PromoDialog;
import com.pelnora.selfcare.dialogfragments.UpgradeDialog;
import com.pelnora.selfcare.dialogfragments.sevensteps.PackSuccessDialog;
import com.pelnora.selfcare.rfgaemtns.BalanceAllowance;
import com.pelnora.selfcare.rfgaemtns.BrowserFragment;
import com.pelnora.selfcare.rfgaemtns.blankpage.BlankFragment;
import com.pelnora.selfcare.rfgaemtns.Contact;
import com.pelnora.selfcare.rfgaemtns.NameTone;
import com.pelnora.selfcare.rfgaemtns.ReplaceTones;
import com.pelnora.selfcare.rfgaemtns.ooredooplay.PelnoraPlayHybrid;
import com.pelnora.selfcare.rfgaemtns.Inbox;
import com.pelnora.selfcare.rfgaemtns.MakeARequest;
import com.pelnora.selfcare.rfgaemtns.NiniFragment;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.rfgaemtns.MyAccountDetails;
import com.pelnora.selfcare.rfgaemtns.UsageHistory;
import com.pelnora.selfcare.rfgaemtns.referral.InviteAFriend;
import com.pelnora.selfcare.rfgaemtns.referral.ReferNEarn;
import com.pelnora.selfcare.rfgaemtns.referral.ReferNEarnNew;
import com.pelnora.selfcare.rfgaemtns.referral.ReferralRewardScreen;
import com.pelnora.selfcare.rfgaemtns.dailyrewards.DailyRewardsFragment;
import com.pelnora.selfcare.rfgaemtns.dailyrewards.DailyRewardsTapFragment;
import com.pelnora.selfcare.rfgaemtns.dailyrewards.DailyRewardsVideoFragment;
import com.pelnora.selfcare.rfgaemtns.packs.NewPackages;
import com.pelnora.selfcare.rfgaemtns.packs.PackagesSubListing;
import com.pelnora.selfcare.rfgaemtns.subaccpacks.SubAcNewPackages;
import com.pelnora.selfcare.rfgaemtns.SupportFragment;
import com.pelnora.selfcare.rfgaemtns.BuyNumber;
import com.pelnora.selfcare.rfgaemtns.BuyNumberPersonalInfo;
import com.pelnora.selfcare.rfgaemtns.Search;
import com.pelnora.selfcare.rfgaemtns.SearchNew;
import com.pelnora.selfcare.rfgaemtns.TransactionStatus;
import com.pelnora.selfcare.rfgaemtns.TransferNumbersCheck;
import com.pelnora.selfcare.rfgaemtns.simregistration.RegistrationRejectedStatus;
import com.pelnora.selfcare.rfgaemtns.simregistration.CBMUserRegistration;
import com.pelnora.selfcare.rfgaemtns.simregistration.RegistrationSIM;
import com.pelnora.selfcare.rfgaemtns.simregistration.RegistrationStatus;
import com.pelnora.selfcare.dialogfragments.BuyNumberPaymentDetailsBottomSheet;
import com.pelnora.selfcare.dialogfragments.DocumentDetailsDialog;
import com.pelnora.selfcare.dialogfragments.MessageOptionBottomSheet;
import com.pelnora.selfcare.dialogfragments.MPitesanDialog;
import app.core.SignatureHelper;
import callbacks.ActivityResultListener;
import listeners.ApiListener;
import callbacks.OcrCallback;
import ApiCallbacks.InputCallback;
import com.pelnora.selfcare.rfgaemtns.WCTChatFragmentNew;
import com.pelnora.selfcare.rfgaemtns.packs.SearchPacksFragment;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.TopUpHistory;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.BuyPacksContainer;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.TopUpFragmentNew;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.TopUpNative;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.TopUpWebView;
import com.pelnora.selfcare.rfgaemtns.paymentpanel.PaymentPanelFragment;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.topup.TopupFast;
import com.pelnora.selfcare.dialogfragments.MyTopupSuccessMessageDialog;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.mitanix.dimelosdk.main.ChatSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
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
    private String pendingRemarks = "";
    private int pendingAnswerId = -1;
    private String pendingTone = "";
    private String pendingUrl = "";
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
        slidingPanel = findViewById(R.id.pelnora_sliding_panel);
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
        // home, shown again from the back stack, takes up its page again: the side menu unlocks, a marked balance reloads
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getCurrentFragment() instanceof BalanceAllowance) {
                ((BalanceAllowance) getCurrentFragment()).onArgumentsReady(null);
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
        DeeplinkHandler.getInstance(this).onNewIntent(this, intent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(footerReceiver);
        handler.removeCallbacksAndMessages(null);
        if (musicBound) {
            unbindService(musicConnection);
        }
        super.onDestroy();
    }

    /**
     * Opens the page the intent names: "screenid" empty means home; "1000" opens the page in
     * "data"; any other id goes through the deeplink dispatcher. "jsonPromo" is handed on after the
     * first page is up; "pushdata" of the launching intent is handed on by the home (handlePushIntent),
     * that of a new intent by DeeplinkHandler.onNewIntent: the payload both the splash's starts carry opens once.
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
            if (intent.getBooleanExtra("com.example.android.uamp.EXTRA_START_FULLSCREEN", false)) {
                if (musicService == null) {
                    bindMusicService();
                } else {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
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

    /**
     * Adds the fragment on top of the current page and onto the back stack. Reordering lets a back and an open sent
     * together (a purchase's BACK, then its receipt) run as one: the page between them gets no view it would only lose.
     */
    public void openFragment(Fragment fragment, String tag) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .setReorderingAllowed(true)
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

    public void openFragment(Fragment fragment, String tag, Bundle args) {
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
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            if (playerScreenMode) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                playerFragment.showPlayer();
                playerScreenMode = true;
            }
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        super.onBackPressed();
    }

    /** Screens go back with onKeyDown(KEYCODE_BACK, null): the back key, without an event. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void navigateBack() {
        onBackPressed();
    }

    /**
     * A page's back image (ivBack) that takes this activity as its click listener goes back; a view tagged with its
     * banner (a video banner's button, a game card's picture, a promo popup's picture) acts on that banner.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            onBackPressed();
        } else if (v.getTag() instanceof JSONObject) {
            dispatchCallback(v.getTag(), 12, false);
        }
    }

    public void exitApp() {
        finishAffinity();
    }

    // ---- drawer ----

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /** The drawer holds the settings page (SettingsFragment), made the first time the drawer opens; the lock only stops the user's swipe. */
    public void openDrawer() {
        if (drawerLayout != null) {
            Fragment settings = getSupportFragmentManager().findFragmentById(R.id.pelnora_drawer_menu);
            if (settings == null) {
                settings = new SettingsFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.pelnora_drawer_menu, settings).commitNow();
            }
            drawerLayout.openDrawer(GravityCompat.START);
            ((SettingsFragment) settings).onSettingsShown();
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
        } else if (item.optString("url").toUpperCase(Locale.ENGLISH).contains("##BUYPACKSV1")) {
            // the fast buy-packs page is this tab's own page
            openFragment(BuyPacksContainer.Companion.newInstance(index), BuyPacksContainer.class.getName());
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
    public void updateToolbar(int colorRes, boolean showBack, boolean flag, String title, int iconRes) {
        try {
            // a page that sets the header shows it (a page before may have hidden it through onConnectionChecked);
            // flag hides nothing: pages pass false with the title they fill, and BrowserFragment shows the header just before
            toolbar.setVisibility(View.VISIBLE);
            if ("color".equals(getResources().getResourceTypeName(colorRes))) { // the loan page names a view (R.id.more): the header keeps its colour
                int background = ContextCompat.getColor(this, colorRes);
                toolbar.setBackgroundColor(background);
                // white words on a coloured header, dark ones on a clear or light one (the share location page's)
                toolbarTitle.setTextColor(Color.alpha(background) < 128 || ColorUtils.calculateLuminance(background) > 0.5 ? Color.BLACK : Color.WHITE);
            }
            if (!"-123".equals(title)) { // "-123" (the top-up web page as a footer tab): the title stays
                toolbarTitle.setText(title == null ? "" : title);
            }
            // the picture says what the tap does: a side-menu tap the home's Menu, whatever the page gives; a back tap the
            // page's Back, or the header's where it gives none (Inbox) or one that other controls show (a row's refresh, a search)
            if (!showBack) {
                iconRes = R.drawable.home_light;
            } else if (iconRes <= 0 || iconRes == R.drawable.ic_arrow || iconRes == R.drawable.ic_search) {
                iconRes = R.drawable.ic_back;
            }
            toolbarIcon.clearColorFilter(); // a white tint (tintHeaderIcon) is the page's that set it
            toolbarIcon.setImageResource(iconRes);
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

    /** The header's colour and the status bar's (the buy-packs pages restore them when they close). */
    public void updateHeader(int colorRes, int statusColorRes, boolean showBack, String title, boolean showHeader) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, statusColorRes));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, colorRes));
    }

    /** Shows or hides the app's header: a page with a header of its own (buy packs, a full-screen page) hides it. */
    @Override
    public void onConnectionChecked(boolean showHeader) {
        toolbar.setVisibility(showHeader ? View.VISIBLE : View.GONE);
    }

    /** The page's header over its skin image, with the status bar in colorRes. */
    public void onPageProgress(int colorRes, int backgroundRes) {
        toolbar.setBackgroundResource(backgroundRes);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    /** The header's icon in white, to show on a coloured header. */
    public void tintHeaderIcon() {
        toolbarIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
    }

    public void resetToolbar() {
        updateToolbar(R.color.app_bg_light, false, true, "", R.drawable.icon_main_menu);
    }

    /**
     * The page's header as its one caller (Inbox) sets it: background colour, a second colour,
     * title, whether back is shown, a second flag, and the icon (-1: none, the header's Back).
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
        try {
            if ((requestId == 701 || requestId == 702) && extra instanceof JSONObject) {
                // an offer unlocked (ConfirmPackDialog, a suggested offer; ConfirmMPTPackDialog with the M-Pitesan PIN): its answer is the purchase's answer for that offer
                new PackActivationHandler(this).onUnlockOfferResponse((JSONObject) extra, response);
            } else if ((requestId == 89 || requestId == 90 || requestId == 95) && !(getCurrentFragment() instanceof BenefitsFragment)) {
                // a benefits link (VIPMYBENIFITS, ...PROMO, ...PROMOUSER): the tiers' benefits at the user's tier, as the VIP home opens them
                JSONObject answer = new JSONObject(response.toString());
                if (!"0".equals(answer.optString("status_code")) || answer.optJSONArray("data") == null) {
                    showSnackbar(answer.optString("status_desc"));
                    return;
                }
                VIPRewardsNew.openBenefits(this, answer);
            } else if (requestId == 8058 && extra instanceof JSONObject) {
                // an UNLOCKOFFER link: the promotion's offers for the user and its transid; the link's offer is confirmed (ConfirmPackDialog), then unlocked (701)
                JSONObject answer = new JSONObject(response.toString());
                boolean success = AppUtils.isStatusSuccess(answer);
                JSONArray offers = success ? answer.optJSONArray("offers") : null;
                for (int i = 0; offers != null && i < offers.length(); i++) {
                    if (offers.getJSONObject(i).optString("offerid").equalsIgnoreCase(((JSONObject) extra).optString("offerid"))) {
                        showOfferDialog(offers.getJSONObject(i).put("transid", answer.optString("transid")), 0, this, null, 0);
                        return;
                    }
                }
                showSnackbar(success ? getString(R.string.default_error_msg) : answer.optString("status_desc"));
            } else if (requestId == 5010) {
                // the e-mail verification a link asked for: its answer as My info shows its own
                handleStatusResponse(new JSONObject(response.toString()));
            } else if (requestId == 703) {
                // the page loaders the home asks for (home/getloaders) replace the kept ones; a page whose animid names one shows it while it loads (BrowserFragment)
                JSONArray loaders = new JSONObject(response.toString()).optJSONArray("data");
                if (loaders != null) ChatStore.getInstance(this).deleteLoaders();
                for (int i = 0; loaders != null && i < loaders.length(); i++) {
                    AnimationConfig loader = AnimationConfig.from(loaders.getJSONObject(i));
                    loader.setId(i + 1L); // saveLoader's own id, the time, would be one for the loaders saved in the same millisecond
                    ChatStore.getInstance(this).saveLoader(loader, null);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // the other answers are to Pelnora's own requests (a link's look-ups): a screen gets the answers to what it asked itself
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

    /** Fills a card's or tab's shape background with a colour resource. */
    public void setDrawableColorRes(View view, int colorRes) {
        Drawable background = view.getBackground().mutate();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(ContextCompat.getColor(this, colorRes));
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

    public boolean isActiveAndNotFinishing() {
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

    /** The points an answer gives (a redeem's, a purchase's) replace those stored, in the loyalty data the VIP pages read too. */
    public void updateVipData(JSONObject response, Object extra, boolean refresh) {
        JSONObject vip = getVipData();
        boolean changed = false;
        for (String key : new String[]{"current_om_points", "total_points"}) {
            if (response != null && response.has(key)) {
                SecurePrefs.getInstance(this).putString(key, response.optString(key));
                try {
                    if (vip != null) {
                        vip.put(key, response.optString(key));
                        changed = true;
                    }
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }
            }
        }
        if (changed) SecurePrefs.getInstance(this).putString("vipdata", vip.toString());
        if (response != null && response.has("current_om_points")) {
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

    /** The popup, sub tab or offer a link names (BUYPACKS' fourth part), read back as the campaign source. */
    public void setPendingPopupId(String popupId) {
        this.campaignSource = popupId;
    }

    public boolean isPopupSuppressed() {
        return popupsDisabled || !TextUtils.isEmpty(campaignSource) || !isActiveAndNotFinishing();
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

    /** Opens what the launching notification carried, once, through the notification path (a payment request by its notifytype too), and the splash's tapped picture's link once. */
    public void handlePushIntent() {
        Intent intent = getIntent();
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("pushdata"))) {
            DeeplinkHandler.getInstance(this).processNotificationRequest(this, intent);
        }
        if (SecurePrefs.getInstance(this).getBoolean("splash_redirection")) {
            SecurePrefs.getInstance(this).putBoolean("splash_redirection", false);
            DeeplinkHandler.getInstance(this).handleBannerClick(SecurePrefs.getInstance(this).getString("splash_deeplink"), 10, false);
        }
    }

    /** The stored profile picture ("profilepic_path") shown again in the drawer's header, once the drawer has been made. */
    public void loadProfilePic() {
        Fragment settings = getSupportFragmentManager().findFragmentById(R.id.pelnora_drawer_menu);
        if (settings instanceof SettingsFragment && settings.getView() != null) {
            ((SettingsFragment) settings).updateProfileView();
        }
    }

    /** An action of the user (e.g. "BYOP Buy More"), sent to the app's analytics as its action name. */
    public void logEvent(String name) {
        AnalyticsEvents.getInstance().sendActionName(this, name);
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
        if (requestId == 500 && data instanceof JSONObject) {
            addSubAccount((JSONObject) data);
            return;
        }
        if (requestId == 1 && !pendingUrl.isEmpty()) {
            subscribe("", pendingTone, pendingUrl, requestId);
            pendingUrl = "";
            return;
        }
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
                                      String negativeBut, BannerListener2 listener, int img) {
        showCustomDialog(layoutRes, img, title, message, requestId, positiveBut, negativeBut, new ActionListener() {
            @Override
            public void onEvent(int id, Object data) {
                listener.onPositiveAction(id);
            }

            @Override
            public void onStatusEvent(int id, Object data) {
                listener.onNegativeAction(id);
            }
        }, null, true);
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

    /** The app config's webviewrefresh: the top-up web page's browser is cleared before it loads and when it closes. */
    public boolean isWebViewRefreshEnabled() {
        return "Y".equalsIgnoreCase(SecurePrefs.getInstance(this).getString("webviewrefresh"));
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

    /** A link's click remarks and the request whose answer it waits for (8058 for UNLOCKOFFER, 0 for BUYPACKS). */
    public void setPendingId(String remarks, int requestId) {
        this.pendingRemarks = remarks;
        this.pendingAnswerId = requestId;
    }

    public void setPendingPaymentCode(int code) {
        this.pendingRequestId = code;
    }

    // ---- fast buy-packs tabs: the main/sub tab a link asks for (pending) and the one shown (active) ----
    private int activeTabId = 0;
    private String activeSubTabId = "";

    public int getSelectedMainTab() {
        return pendingRequestId;
    }

    public String getSelectedSubTab() {
        return campaignSource;
    }

    public int getActiveTabId() {
        return activeTabId;
    }

    public String getActiveSubTabId() {
        return activeSubTabId;
    }

    /** The main tab (its itemid) the buy-packs page shows. */
    public void setLoyaltyStep(int tabId) {
        this.activeTabId = tabId;
    }

    /** The sub tab (its itemid) the buy-packs page shows. */
    public void setPendingSection(String subTabId) {
        this.activeSubTabId = subTabId;
    }

    /** The tabs a link asked for are open: nothing is pending any more. */
    public void resetPendingState() {
        this.pendingRequestId = 0;
        this.campaignSource = "";
    }

    public boolean isForceRefreshFastPacks() {
        return pendingFlag;
    }

    // ---- buy-packs pages for a subscriber of another network: the main and sub tab last shown ----
    private int selectedTab = -1;
    private int selectedSubTab = -1;

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(int position) {
        this.selectedTab = position;
    }

    public int getCurrentIndex() {
        return selectedSubTab;
    }

    public void setSelectedSubTab(int position) {
        this.selectedSubTab = position;
    }

    /** The session holds a login token. */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(SecurePrefs.getInstance(this).getString("oauth"));
    }

    public void openSearchPacks(String mobile, String operatorIcon) {
        openFragment(SearchPacksFragment.Companion.newInstance(mobile, operatorIcon), SearchPacksFragment.class.getName());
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
        return browserOnTop || getCurrentFragment() instanceof BrowserFragment;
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

    /** A page the user asked to open (terms, FAQ, a VIP offer's page) in the in-app browser, as openSitePage opens one. */
    public void logBannerClick(String url) {
        BrowserConfig config = new BrowserConfig();
        config.setUrl(url);
        config.setPageOptions(AppUtils.buildPageOptions("", false, true, true, false, null));
        showBrowserWithConfig(config, true);
    }

    // ---- session ----

    /** The token of the session showPermissionRequest dropped: a logout that follows still names it to the server. */
    private String droppedToken = "";

    /** The server refused the session: it is dropped, so the next start logs in again. */
    public void showPermissionRequest(int requestCode) {
        droppedToken = SecurePrefs.getInstance(this).getString("oauth");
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

    /** A redeem changed the points: the VIP rewards home, when open, reloads its points and sections (its "refreshvip" flag). */
    public void refreshVipRewards() {
        SecurePrefs.getInstance(this).putString("refreshvip", "y");
        Fragment vip = getSupportFragmentManager().findFragmentByTag(VIPRewardsNew.class.getName());
        if (vip instanceof VIPRewardsNew && vip.isAdded()) {
            ((VIPRewardsNew) vip).reload();
        }
    }

    /** The MULTISCAN link: the app's scanner, as the top-up tab opens it, for any code; what it read is handed on. */
    public void requestCameraPermission() {
        scanWithCamera(0, "", this::onCodeScanned);
    }

    /**
     * A number's code (3333) follows the link its holder's answer gives (send money, an agent's top-up, a cash-in) with
     * the scan's data; a merchant's (4444) opens its payment; a web code (5555) its page; a confirmed voucher (2222) is
     * topped up; an unknown code (1501) or none in time (1502) gets the scanner's reason.
     */
    private void onCodeScanned(ActivityResult read) {
        Intent data = read.getData();
        try {
            if (read.getResultCode() == 3333) {
                JSONObject scan = new JSONObject(data.getStringExtra("scandata"));
                DeeplinkHandler.getInstance(this).handleDeeplink(scan.optString("url"), "", scan, false);
            } else if (read.getResultCode() == 4444) {
                Bundle args = new Bundle();
                args.putString("data", data.getStringExtra("scandata"));
                openFragment(PayToMerchantFragment.create(args), PayToMerchantFragment.class.getName());
            } else if (read.getResultCode() == 5555) {
                launchBrowser(data.getStringExtra("url"), "scanqr", null);
            } else if (read.getResultCode() == 2222) {
                validateVoucher(data.getStringExtra("mobilenumber"), data.getStringExtra("pin"), -1);
            } else if (read.getResultCode() == 1501 || read.getResultCode() == 1502) {
                showTitledMessage(getString(R.string.info), data.getStringExtra("status_desc"));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Asks for the camera, then opens the app's scanner for requestCode with the number it is for; what the
     * scanner read and the user confirmed (its "pin"), or "" with its error, goes back to the screen that
     * asked as its text result.
     */
    public void requestCameraThenRun(int requestCode, String mobile) {
        scanWithCamera(requestCode, mobile, read -> {
            Fragment screen = getCurrentFragment();
            if (read.getData() != null && screen instanceof CallbackListener) {
                String text = read.getResultCode() == 2222 ? read.getData().getStringExtra("pin") : "";
                ((CallbackListener) screen).onTextResult(requestCode, text == null ? "" : text, read.getData());
            }
        });
    }

    /** Asks for the camera, then opens the app's scanner for requestCode with the number it is for; its answer goes to onRead. */
    private void scanWithCamera(int requestCode, String mobile, ActivityLauncher.ResultCallback<ActivityResult> onRead) {
        permissionLauncher.launch(new String[]{Manifest.permission.CAMERA}, result -> {
            if (!allPermissionsGranted(result)) {
                showSnackbarResource(R.string.allow_permission);
                return;
            }
            Intent scan = new Intent().setClassName(this, AppUtils.isVisionEnabled(this)
                    ? "com.pelnora.selfcare.VisionCommonFullScannerActivity" : "com.pelnora.selfcare.CommonFullScannerActivity");
            scan.putExtra("requestId", requestCode).putExtra("mobileno", mobile);
            activityLauncher.launch(scan, onRead);
        });
    }

    /** Shows or hides the footer tabs. */
    public void toggleFooter(boolean show) {
        tabLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Asks for the contacts; granted for 8002 (invite a friend), the contacts sync (SyncDialog, the user's own number left out) opens the invite screen. */
    public void requestContactsPermission(int requestCode) {
        permissionLauncher.launch(new String[]{Manifest.permission.READ_CONTACTS}, result -> {
            if (requestCode == 8002 && allPermissionsGranted(result)) {
                Bundle args = new Bundle();
                args.putString("msisdn", getMsisdn());
                SyncDialog.newInstance(args).show(getSupportFragmentManager(), "sync");
            }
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

    /** The SIM registration status the requests send as X-IMI-REG-STATUS (empty when none is known). */
    public String getRegStatus() {
        return AppUtils.getCachedIntValue() == -1 ? "" : AppUtils.getCachedIntValue() + "";
    }

    /** The key per-user cache entries are stored under (the logged-in number). */
    public String getUserKey() {
        return getMsisdn();
    }

    /** The livechat link's and the web pages' live chat: the one the app config names (openChat). */
    public void startMitanixSession(String topic) {
        openChat(topic);
    }

    /**
     * The live chat the app config names (liveChatType) with its settings (livechat_param1/2/3):
     * "mitanix" is the chat SDK's, configured from them (domain, API secret), the user by number and
     * nickname, then its conversation screen; any other the app's own chat (openWctChat).
     */
    public void openChat(String topic) {
        if (!"mitanix".equalsIgnoreCase(AppUtils.getLiveChatType(this))) {
            openWctChat(topic);
            return;
        }
        ChatSdk.setup(this).configureAll("", "", false, AppUtils.getSecretKey(this), AppUtils.getWctDomain(this), "", "", "",
                AppUtils.getMsisdn(this), AppUtils.getNickname(this), null, null, false);
        ChatSdk.getInstance().openMainScreen(this);
    }

    /** The chat SDK's screen for a user it does not know (MitanixRegDialog): configured without the subscriber's number and name. */
    public void openUnregisteredUser() {
        ChatSdk.setup(this).configureAll("", "", false, AppUtils.getSecretKey(this), AppUtils.getWctDomain(this), "", "", "",
                null, null, null, null, false);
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

    /** The NiNi page: its default content ("momodef" Y, as getNiniContent asks for none) with the offers the MoMo section named. */
    public void showNiniFragment() {
        Bundle args = new Bundle();
        args.putString("momodef", "Y");
        args.putString("momoofferids", SecurePrefs.getInstance(this).getString("momooffers"));
        args.putString("refreshNini", SecurePrefs.getInstance(this).getString("refreshNini"));
        args.putString("apiErrorMsg", "");
        openFragment(new NiniFragment(), NiniFragment.class.getName(), args);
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

    // ---- SIM registration, buying and transferring numbers ----

    public void openBuyNumber() {
        openFragment(BuyNumber.newInstance(), BuyNumber.class.getName());
    }

    /** The personal details of the buyer of the chosen number (national or foreigner tabs). */
    public void openBuyNumberPersonalInfo(JSONObject number, InputCallback listener) {
        BuyNumberPersonalInfo info = BuyNumberPersonalInfo.newInstance(number);
        info.setListener(listener);
        openFragment(info, BuyNumberPersonalInfo.class.getName());
    }

    public void openRegistrationSim(boolean self, String source, String msisdn, boolean rejected, int subAccount) {
        openFragment(RegistrationSIM.newInstance(self, source, msisdn, rejected, subAccount), RegistrationSIM.class.getName());
    }

    public void openCbmRegistration() {
        openFragment(CBMUserRegistration.newInstance(), CBMUserRegistration.class.getName());
    }

    public void openSimRegistration(boolean self, String source, String msisdn, boolean rejected, int subAccount) {
        openRegistrationSim(self, source, msisdn, rejected, subAccount);
    }

    /** The registration status of the subscriber's own number: rejected (3), not registered (500), else its status page. */
    public void routeByUserStatus(JSONObject status, JSONObject payload, String source) {
        int code = status.optInt("userstatuscode");
        if (code == 3) {
            openFragment(RegistrationRejectedStatus.newInstance(""), RegistrationRejectedStatus.class.getName()); // its number: the own one
        } else if (code == 500) {
            openRegistrationSim(true, source, getMsisdn(), false, 0);
        } else {
            openFragment(RegistrationStatus.newInstance("", payload), RegistrationStatus.class.getName()); // its number: the own one
        }
    }

    /** Asks the backend for the registration status and hands it to the pages that watch it (ObserverRegistry: the rejected page's remarks). */
    public void fetchUserDetails(String source, String msisdn) {
        try {
            requestUserStatus(source, msisdn, 1, false, new ResponseListener() {
                @Override
                public void onApiResponse(int requestId, Object response, boolean fromCache, Object extra) {
                    JSONObject payload = (JSONObject) response;
                    if ("0".equals(payload.optString("status_code")) && payload.has("statusinfo")) {
                        ObserverRegistry.getInstance().notifyObservers(payload, source);
                    }
                }

                @Override
                public void onError2(int requestId, String error) {
                    showSnackbar(error);
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /** The registration status (getUserDetailsandStatus) of msisdn ("" for the subscriber's own), asked on behalf of source. */
    private void requestUserStatus(String source, String msisdn, int requestId, boolean quiet, ResponseListener listener) throws JSONException {
        JSONObject request = new JSONObject(getDefaultParams()).put("msisdn", msisdn).put("from", source).put("regtype", "1");
        ApiRequest apiRequest = new ApiRequest(this, listener);
        if (quiet) apiRequest.hideProgress();
        apiRequest.setUseSignature(true);
        apiRequest.sendRequest(requestId, "getUserDetailsandStatus", request.toString());
    }

    /** A status value the user can tap: pending in the accent colour, others plain. */
    public void setStatusText(int statusCode, String value, TextView view) {
        view.setText(value);
        view.setTextColor(ContextCompat.getColor(this, statusCode == 4 ? R.color.primary : R.color.black));
    }

    public void checkTransferNrc() {
        openFragment(TransferNumbersCheck.newInstance(""), TransferNumbersCheck.class.getName());
    }

    /** The id types a transfer form offers (answer to request 2 of the listener). */
    public void fetchIdTypes(ResponseListener listener) {
        new ApiRequest(this, listener).sendRequest(2, "getidtypes", getDefaultParams());
    }

    public void openTransactionStatus(Bundle args, String title) {
        TransactionStatus status = TransactionStatus.newInstance();
        args.putString("title", title);
        status.setArguments(args);
        openFragment(status, TransactionStatus.class.getName());
    }

    public void showSearchDialog() {
        Search.getInstance().show(getSupportFragmentManager(), "search");
    }

    public void showSearchNew(JSONArray items, ActivityResultListener listener, TextView target, String labelKey) {
        SearchNew search = SearchNew.newInstance(this);
        search.setItems(items);
        search.setListener(listener);
        search.setTargetView(target);
        search.setLabelKey(labelKey);
        search.show(getSupportFragmentManager(), "searchnew");
    }

    /** The details read from a scanned document, to confirm; the answer is broadcast with the given action. */
    public void showDocumentDetails(JSONObject details, String action) {
        Bundle args = new Bundle();
        args.putString("tag", action);
        DocumentDetailsDialog dialog = DocumentDetailsDialog.newInstance(args);
        dialog.setDetails(details);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    public void showBuyNumberPaymentDetails(JSONObject data, int requestId, ActionListener listener) {
        Bundle args = new Bundle();
        args.putInt("requestId", requestId);
        BuyNumberPaymentDetailsBottomSheet sheet = BuyNumberPaymentDetailsBottomSheet.newInstance(args);
        sheet.setData(data);
        sheet.setListener(listener);
        sheet.show(getSupportFragmentManager(), "dialog");
    }

    public void showMessageOptionsSheet(String title, String activateBut, String cancelBut, int requestId, ActionListener listener, int type) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("activateBut", activateBut);
        args.putString("cancelBut", cancelBut);
        args.putInt("requestId", requestId);
        args.putInt("type", type);
        MessageOptionBottomSheet sheet = MessageOptionBottomSheet.newInstance(args);
        sheet.setCallback(listener);
        sheet.show(getSupportFragmentManager(), "dialog");
    }

    /** The wallet's number and PIN for a payment of the given amount, handed to listener as its action 3. */
    public void showMPitesanDialog(String title, String message, OcrCallback listener, String amount) {
        Bundle args = new Bundle();
        args.putString("activateBut", title);
        args.putString("message", message);
        args.putString("requestTag", amount);
        args.putInt("requestId", 3);
        MPitesanDialog dialog = MPitesanDialog.newInstance(args);
        dialog.setListener(listener);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    public void showSuccessDialog(int img, String title, String message, int requestId, String positiveBut, String negativeBut,
                                  ActionListener listener, Object payload, String bannerId, boolean self, JSONObject promo) {
        showMessageDialog(img, title, message, requestId, positiveBut, negativeBut, listener, promo != null ? promo : payload);
    }

    public void showResultDialog(int img, String title, String message, int requestId, String positiveBut, String negativeBut,
                                 ActionListener listener, Object payload) {
        showMessageDialog(img, title, message, requestId, positiveBut, negativeBut, listener, payload);
    }

    /** Whether the number is the logged-in subscriber's own. */
    public boolean containsNumber(String msisdn) {
        return !TextUtils.isEmpty(msisdn) && toLocalNumber(msisdn).equals(toLocalNumber(getMsisdn()));
    }

    public boolean isDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Western digits as Myanmar digits (U+1040..U+1049), the form the NRC number is written in. */
    public String toMyanmarDigits(String text) {
        StringBuilder out = new StringBuilder(text);
        for (int i = 0; i < out.length(); i++) {
            char c = out.charAt(i);
            if (c >= '0' && c <= '9') out.setCharAt(i, (char) ('\u1040' + (c - '0')));
        }
        return out.toString();
    }

    public String takeOddCharacters(String text) {
        return new SignatureHelper().oddChars(text);
    }

    public String getCurrentDateTime() {
        return ApiRequest.currentTimestamp();
    }

    public String getLocalIpAddress() {
        return ApiRequest.localIpAddress();
    }

    /** Hands a camera or gallery result on to the picker a screen started. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && mediaPicker != null) mediaPicker.onActivityResult(requestCode, resultCode, data);
    }

    // ---- screens, games and calls the receipts and links open ----

    /** Calls customer care, the number the Contact screen's care row calls (the receipts ask the call permission first). */
    public void callCustomerCare() { callNumber("09000000000"); }
    /** A receipt's game of type 1: the banner game (the OOMANJIGAME link's in-app game page), with the game's own page options. */
    public void openBannerGame(JSONObject game) {
        DeeplinkHandler.getInstance(this).handleDeeplink("OOMANJIGAME", "", game == null ? new JSONObject() : game, false);
    }
    /**
     * The game a transaction's answer offers (its "gameurl", with its "transid"), full screen in the in-app browser as the
     * pack success dialog opens it; an answer without a game (no game, or its promo) opens nothing.
     */
    public void playGame(JSONObject game) {
        if (game == null || TextUtils.isEmpty(game.optString("gameurl"))) return;
        JSONObject blank = game.optJSONObject("blankpage");
        BrowserConfig config = new BrowserConfig();
        config.setUrl(game.optString("gameurl"));
        config.setData(blank == null ? AppUtils.buildPageOptions("", true, false, false, true, AppUtils.getOfflineDownloadItem(this, "4")) : blank);
        config.setTransactionId(game.optString("transid"));
        config.setCacheEnabled(false);
        config.setFullScreen(true);
        showBrowserWithConfig(config, true);
    }
    public void openRadios() {
        openFragment(Radios.newInstance(""), Radios.class.getName());
    }

    /** Starts the radio service so that playback outlives the Radios screen that binds it. */
    public void startMediaPlayerService() {
        startService(new Intent(this, MediaPlayerTrackService.class));
    }

    // ---- music player: MainPlayerFragment in the sliding-up panel, over the music service ----

    private SlidingUpPanelLayout slidingPanel;
    private MainPlayerFragment playerFragment;
    private MediaPlayerTrackServiceMusic musicService;
    private HeaderMap pendingTrack;
    private boolean musicBound;
    private boolean playerScreenMode = true;
    private boolean playerDismissed;

    private final ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            musicService = ((MediaPlayerTrackServiceMusic.LocalBinder) binder).getService();
            // as the widgets do: playback started from here shows the media notification
            musicService.setPreview(true);
            playerFragment.setPlayerService(musicService);
            // its album art picker shows the service's playlist from now on
            playerFragment.refreshPlayerScreen(true);
            if (pendingTrack != null) {
                playerFragment.playTrack(pendingTrack);
                pendingTrack = null;
            }
            if (!playerDismissed && musicService.getTrackInfo() != null) {
                showMusicPlayer();
                // the media notification's tap asks for the full player
                if (getIntent().getBooleanExtra("com.example.android.uamp.EXTRA_START_FULLSCREEN", false)) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };

    /** The player is made the first time the music service is bound; the service is started so that playback outlives this screen. */
    private void bindMusicService() {
        if (playerFragment == null) {
            playerFragment = new MainPlayerFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.pelnora_player, playerFragment).commitNow();
        }
        startService(new Intent(this, MediaPlayerTrackServiceMusic.class));
        musicBound = bindService(new Intent(this, MediaPlayerTrackServiceMusic.class), musicConnection, BIND_AUTO_CREATE);
    }

    /**
     * Plays a song from its JSON (as the player's queue gives it): the music service queues and plays
     * it, and the panel shows the mini player. source (null from every caller) is not read.
     */
    public void playContent(JSONObject track, String source) {
        HeaderMap item = new HeaderMap();
        for (Iterator<String> keys = track.keys(); keys.hasNext(); ) {
            String key = keys.next();
            item.putString(key, track.optString(key));
        }
        playerDismissed = false;
        if (musicService == null) {
            pendingTrack = item;
            bindMusicService();
            return;
        }
        playerFragment.playTrack(item);
        showMusicPlayer();
    }

    private void showMusicPlayer() {
        playerFragment.setMiniPlayerVisible(true);
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    public void hideMusicPlayer() {
        playerFragment.setMiniPlayerVisible(false);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    public SlidingUpPanelLayout getSlidingPanel() {
        return slidingPanel;
    }

    /** true: the full player shows its player, false: its queue (back then returns to the player). */
    public void setPlayerScreenMode(boolean playerMode) {
        playerScreenMode = playerMode;
    }

    /** The user closed the player: it stays hidden until a song is played again. */
    public void setPlayerDismissed(boolean dismissed) {
        playerDismissed = dismissed;
    }

    /** The mini player's title opens the full player. */
    public void onPlayerTitleClicked() {
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /** The player's settings button: the panel folds down and the settings drawer opens. */
    public void openPlayerSettings() {
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        openDrawer();
    }

    /** The stored playback speed ("plbspeed", e.g. "1.5"), applied to the playing track; none stored keeps it. */
    public void applyPlaybackSpeed(String speed) {
        if (!TextUtils.isEmpty(speed)) {
            playerFragment.setVolume(Float.parseFloat(speed));
        }
    }

    public JSONObject toTrackJson(HeaderMap track) {
        return playerFragment.buildTrackJson(track);
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /** Shares a song (type 1, the only one the player sends): its title and artist, through the apps that share text. */
    public void shareContent(JSONObject content, int type) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, content.optString("Title"));
        share.putExtra(Intent.EXTRA_TEXT, content.optString("Title") + " - " + content.optString("artistName"));
        startActivity(Intent.createChooser(share, getString(R.string.player_share_with)));
    }
    public void openHelpChat() {
        openChat("");
    }
    /** The live chat; topic, when given, is sent as the first message once the session is up. */
    public void openWctChat(String topic) {
        WCTChatFragmentNew chat = WCTChatFragmentNew.newInstance();
        chat.setPendingMessage(topic);
        openFragment(chat, WCTChatFragmentNew.class.getName());
    }
    public void showTopupSuccessDialog(String title, String message, int requestId, ActionListener listener, JSONArray offers, JSONObject promo, ResponseListener responseListener) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("requestId", requestId);
        MyTopupSuccessMessageDialog dialog = MyTopupSuccessMessageDialog.newInstance(args);
        dialog.setListener(listener);
        dialog.setItems(offers);
        dialog.setDetails(promo);
        if (responseListener instanceof View.OnClickListener) dialog.setFallbackClickListener((View.OnClickListener) responseListener);
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    public boolean isServiceRunning(String className) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /** The balance transfer screen; a sub-account list offers its prepaid numbers, mobileNo fills the receiver. */
    public void openBalanceTransfer(JSONArray subAccounts, String mobileNo) {
        openFragment(BalanceTransfer.newInstance(subAccounts, mobileNo), BalanceTransfer.class.getName());
    }
    /** A transaction's answer: the balance it changed is reloaded, at once and again when its result dialog closes. */
    public void processResponse(JSONObject response, Object listener, boolean closed) {
        refreshBalanceState();
    }
    /** The game a transaction's answer offers: its message with play and skip; play opens the game. */
    public void showGameDialog(int img, String title, String message, int requestId, String play, String skip,
                               ActionListener listener, JSONObject game, JSONObject payload, JSONObject promo, String status) {
        showMessageDialog(img, title, message, requestId, play, skip, new ActionListener() {
            @Override
            public void onEvent(int id, Object data) {
                playGame(game);
            }

            @Override
            public void onStatusEvent(int id, Object data) {
            }
        }, payload);
    }
    /** A screen has opened: the loading dialog that led to it is taken down. */
    public void onScreenShown() {
        hideLoadingDialog();
    }
    public void openManageAccounts() {
        openFragment(ManageAccountsFragment.newInstance(), ManageAccountsFragment.class.getName());
    }
    public void openMyNumbers() {
        openFragment(new MyNumbers(), MyNumbers.class.getName());
    }
    public void showUnlockGuide() {
        openFragment(UnlockGuideFragment.newInstance(), UnlockGuideFragment.class.getName());
    }
    public void openLoanFragment() {
        openFragment(LoanFragment.newInstance(), LoanFragment.class.getName());
    }
    /** Refer and earn: the terms page until this number has accepted them (ReferNEarn stores msisdn + "rf"), then the share page. */
    public void openReferNEarn() {
        if (SecurePrefs.getInstance(this).getBoolean(getMsisdn() + "rf")) {
            openFragment(ReferNEarnNew.newInstance(), ReferNEarnNew.class.getName());
        } else {
            openFragment(new ReferNEarn(), ReferNEarn.class.getName());
        }
    }
    public void showReferralRewards() {
        openFragment(ReferralRewardScreen.newInstance(), ReferralRewardScreen.class.getName());
    }
    /** The invite screen over the contacts the sync found invitable; msg, when given, shows instead of the list. */
    public void openInviteAFriend(List contacts, String msg) {
        openFragment(InviteAFriend.newInstance(contacts, msg), InviteAFriend.class.getName());
    }
    public void openHomeLocation() {
        openFragment(new ProfileLocation(), ProfileLocation.class.getName());
    }
    /** The profile page: my info and my numbers (sub-accounts); the source "homemynumbers" opens the numbers tab. */
    public void openMySettings(JSONObject data, String source) {
        openFragment(MySettingsSimRegistred.newInstance(source, source), MySettingsSimRegistred.class.getName());
    }
    public void openSimSettings() {
        openMySettings(null, "settings");
    }
    public void openMyAccountDetails(int tab) {
        openFragment(MyAccountDetails.newInstance(tab), MyAccountDetails.class.getName());
    }
    public void openUsageHistory() {
        openFragment(UsageHistory.newInstance(), UsageHistory.class.getName());
    }

    public void openSubAccPackages(String source, JSONObject account) {
        openFragment(SubAcNewPackages.newInstance(account), SubAcNewPackages.class.getName());
    }
    public void openTopUpHistory() {
        openFragment(TopUpHistory.newInstance(), TopUpHistory.class.getName());
    }
    /**
     * The card payment page (url, the gateway's endpoint) in Transaction2C2P, titled title, with the transaction (data,
     * the answer that gave the endpoint); listener (a BackPressListener) gets the page's result.
     */
    public void openPaymentGateway(String title, String url, String data, Object listener, String source) {
        Transaction2C2P.setPaymentCallback((BackPressListener) listener);
        startActivity(new Intent(this, Transaction2C2P.class).putExtra("title", title).putExtra("url", url).putExtra("data", data).putExtra("from", source));
    }
    /** The top-up/packs screen for a scanned agent's QR (number, name, user type, amount of data). */
    public void openTopUp(JSONObject data) {
        TopUpFragmentNew fragment = TopUpFragmentNew.newInstance();
        fragment.setUserData(data);
        openFragment(fragment, TopUpFragmentNew.class.getName());
    }
    /** The fast top-up screen, the footer's top-up tab (the TOPUP link). */
    public void redirectToTopUp() {
        Bundle args = new Bundle();
        args.putBoolean("isDeeplink", true);
        TopupFast fragment = TopupFast.Companion.newInstance();
        fragment.setArguments(args);
        openFragment(fragment, TopupFast.class.getName());
    }
    /** The top-up screen (voucher, M-Pitesan, card) for msisdn ("" = the user's own number). */
    public void launchTopUp(String source, String msisdn, JSONArray subAccounts) {
        Bundle args = new Bundle();
        args.putString("source", source);
        args.putString("mobileNo", msisdn == null ? "" : msisdn);
        args.putString("subaccounts", subAccounts == null ? "" : subAccounts.toString());
        if (!"Y".equalsIgnoreCase(SecurePrefs.getInstance(this).getString("topupnative"))
                && AppUtils.getOfflineDownloadItem(this, "7") != null) {
            // The top-up zip (id 7) is the web top-up page; AppConfigParser fetches it unless topupnative is Y.
            TopUpWebView web = new TopUpWebView();
            web.setArguments(args);
            openFragment(web, TopUpWebView.class.getName());
            return;
        }
        TopUpNative fragment = TopUpNative.newInstance(source);
        fragment.setArguments(args);
        openFragment(fragment, TopUpNative.class.getName());
    }
    /** The top-up reward's page that a TOPUPSHAKE link names (the reward popup's button) in the in-app browser. */
    public void openTopupShakeReward(String url, int requestId) {
        BrowserConfig config = new BrowserConfig();
        config.setUrl(url);
        config.setPageOptions(AppUtils.buildPageOptions("", false, true, true, false, null));
        showBrowserWithConfig(config, true);
    }
    public void openBuyPacks() {
        handleBuyPacksDeeplink(0);
    }
    /** The buy-packs page (NewPackages) on the tab whose uniqueid is given (0: the first). */
    public void handleBuyPacksDeeplink(int tab) {
        Bundle args = new Bundle();
        args.putInt("tabId", tab);
        openFragment(new NewPackages(), NewPackages.class.getName(), args);
    }
    /**
     * The VIP rewards home (the viprewards/loyalty links, the VIP points of settings and of the packs' pages); source is
     * where it was opened from (its "fromPlace": "vipcategory" shows the category picker first).
     */
    public void handleNewUserFlow(boolean newUser, String source) {
        Bundle args = new Bundle();
        args.putString("fromPlace", source);
        openFragment(VIPRewardsNew.newInstance(), VIPRewardsNew.class.getName(), args);
    }
    /** The packs page of a sub-account (its number and sub-account list, as BYOPNew passes them) or else the buy-packs page. */
    public void openPacksPage(String source, String msisdn, JSONArray subAccounts) {
        try {
            if ("subaccount".equalsIgnoreCase(source)) {
                openSubAccPackages(source, new JSONObject().put("mobileno", msisdn).put("subaccounts", subAccounts));
            } else handleBuyPacksDeeplink(0);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
    /** The offers an answer hands on (its "offers", one or a list) as a packs page to buy from; extra is that page's tab, if any. */
    public void openOffer(JSONObject offer, JSONObject extra, boolean newInstance) {
        openFragment(PackagesSubListing.newInstance("", "", offer, offer.optString("name"), 0, extra == null ? new JSONObject() : extra,
                offer.optString("cttitle")), PackagesSubListing.class.getName());
    }
    /** Send money, from its first step (the receiver's number); a scanned "number" and "amount" are handed on. */
    public void openSendMoney(JSONObject data) {
        Bundle args = new Bundle();
        args.putString("number", data.optString("number"));
        args.putString("amount", data.optString("amount"));
        openFragment(SendMoneySearchNumberFragment.Companion.newInstance(args), SendMoneySearchNumberFragment.class.getName());
    }
    /** Cash in to the customer a scanned code names (its "number", "name" and "amount"). */
    public void openCashIn(JSONObject data) {
        CashInFragmentNew cashIn = CashInFragmentNew.newInstance();
        cashIn.setCustomerInfo(data);
        openFragment(cashIn, CashInFragmentNew.class.getName());
    }
    /** The fun zone's tabs; a link's tab id a opens at that tab (u, p: the video feed's source and playlist). */
    public void openPelnoraPlay(String a, String u, String p) {
        Bundle args = new Bundle();
        args.putString("tabId", a);
        args.putString("fromValForFireworks", u);
        args.putString("playListId", p);
        openFragment(PelnoraPlayHybrid.newInstance(), PelnoraPlayHybrid.class.getName(), args);
    }

    public void openNameTone() {
        openFragment(NameTone.newInstance(), NameTone.class.getName());
    }

    public void openReplaceTones(String songName, String cid, String price, String from) {
        openFragment(ReplaceTones.newInstance(songName, cid, price, from), ReplaceTones.class.getName());
    }
    /** A link of the VIP page's script, handled by the VIP rewards home as its own item's link. */
    public void deliverToVipRewards(JSONObject link) {
        Fragment vip = getSupportFragmentManager().findFragmentByTag(VIPRewardsNew.class.getName());
        if (vip instanceof VIPRewardsNew) {
            ((VIPRewardsNew) vip).openItem(link);
        }
    }
    /** Whether the VIP category picker was shown to (or answered by) this number: "categorypopupshown" + number is "y". */
    public boolean isCategoryPopupShown() {
        return "y".equalsIgnoreCase(SecurePrefs.getInstance(this).getString("categorypopupshown" + getMsisdn()));
    }
    /**
     * The cache mode of a VIP section's items: 3 (cached) while the section's version ("bid_" + bid + "_" + secid, from
     * the section list) is the one its items were last stored with (the same key with language and "mm"), else 7.
     */
    public int checkBidState(String bid, String secid) {
        SecurePrefs prefs = SecurePrefs.getInstance(this);
        String key = "bid_" + bid + "_" + secid;
        String stored = prefs.getString(key + getLanguage() + prefs.getStringValue("mm"));
        return TextUtils.isEmpty(stored) || !stored.equalsIgnoreCase(prefs.getString(key)) ? 7 : 3;
    }
    /** The app bar of a page with a header over it (page 5: VIP home) moved: the header is clear over the open bar, white once it folds. */
    public void onAppBarOffsetChanged(AppBarLayout appBar, int offset, int page) {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, offset == 0 ? android.R.color.transparent : android.R.color.white));
    }
    /** Leaving the VIP home: the header it made clear gets its usual look back. */
    public void onVipScreenExit() {
        resetToolbar();
    }
    /** A page's share (the browser's "fbshare" call): its title and link offered to the apps that share text. */
    public void shareImage(JSONObject post) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, post.optString("title"));
        share.putExtra(Intent.EXTRA_TEXT, post.optString("url"));
        startActivity(Intent.createChooser(share, "Share with"));
    }
    /** The VIP offers of the categories in id; page 1 redeem points, 2 my discounts. */
    public void openRedeemPoints(String id, String source, int tab, int page) {
        openFragment(RedeemPointsFragment.newInstance(id, tab, page), RedeemPointsFragment.class.getName());
    }
    /**
     * The daily visit reward of segment id (the DAILYVISITBONUS link): reqtype action ("check") asks the backend;
     * type "video" plays the reward video first, "tap" shows the closed gift to tap, any other the gift animation.
     */
    public void openDailyRewards(String id, String action, String type, String url) {
        Bundle args = new Bundle();
        args.putString("segmentid", id);
        args.putString("reqtype", action);
        if ("video".equalsIgnoreCase(type)) {
            openFragment(DailyRewardsVideoFragment.newInstance(args), DailyRewardsVideoFragment.class.getName());
        } else if ("tap".equalsIgnoreCase(type)) {
            args.putString("reward", new JSONObject().toString());
            DailyRewardsTapFragment fragment = new DailyRewardsTapFragment();
            fragment.setArguments(args);
            openFragment(fragment, DailyRewardsTapFragment.class.getName());
        } else {
            openFragment(DailyRewardsFragment.Companion.newInstance(args), DailyRewardsFragment.class.getName());
        }
    }
    public void openPromotions() { openSitePage("promotions_", R.string.promotions); }
    /** The low-balance options: balance transfer and emergency credit (loans). */
    public void openLowBalance() {
        openFragment(EmergencyService.newInstance(0), EmergencyService.class.getName());
    }
    public void openNearestStore() { openSitePage("nearestStoreUrl_", R.string.find_retailers); }
    public void openTermsAndConditions(String source) { openSitePage("tnc_", R.string.tnc); }
    public void openPersonalFaqs(String source) { openSitePage("personalfaqs_", R.string.faq); }
    /** The operator's web page of the url key (its _mm copy for language "2") in the in-app browser, as SearchFragment opens it. */
    private void openSitePage(String key, int title) {
        BrowserConfig config = new BrowserConfig();
        config.setTitle(getString(title));
        config.setUrl(ApiUrls.getInstance().getUrl(key + ("2".equalsIgnoreCase(getLanguage()) ? "mm" : "en")));
        config.setPageOptions(AppUtils.buildPageOptions(getString(title), false, true, true, false, null));
        showBrowserWithConfig(config, true);
    }
    /**
     * The TOPUPVOUCHERCODE link: the app's voucher scanner, as the top-up tab opens it; the voucher read (or typed) and
     * confirmed with its number is topped up for that number as a typed one is.
     */
    public void openCameraScanner(String code) {
        scanWithCamera(TopupFast.Companion.getVoucherRequestId(), "", read -> {
            if (read.getResultCode() == 2222 && read.getData() != null) {
                validateVoucher(read.getData().getStringExtra("mobilenumber"), read.getData().getStringExtra("pin"), -1);
            }
        });
    }
    /** A dashboard card's link (voice, data, SMS, bonus, roaming balances, the balance refresh) is logged as its click. */
    public void openDeepLink(String page) {
        AnalyticsEvents.getInstance().sendDashboardClick(this, page);
    }
    /** The payment panel for the offer in args; listener (an ItemListener) buys with the order it gives. */
    public void openPaymentPanel(Bundle args, Object listener) {
        openFragment(PaymentPanelFragment.newInstance(args, listener), PaymentPanelFragment.class.getName());
    }
    /** The payment panel for AppUtils' offer of type 4, with the screen as its listener (no ItemListener: the panel's
     *  own M-Pitesan payment pays the order). */
    public void openPaymentPanelWithListener(Bundle args) { openPaymentPanel(args, this); }
    /** The in-app browser (BrowserFragment) on the page the config names. */
    public void showBrowserWithConfig(BrowserConfig config, boolean newInstance) {
        openFragment(BrowserFragment.newInstanceWithConfig(config), BrowserFragment.class.getName());
    }
    /** An order's payment page (the config's url) full screen in PaymentDialogFullScreen; its result goes to listener (a BackPressListener). */
    public void showPaymentOrBrowser(BrowserConfig config, boolean newInstance, Object listener, int requestCode) {
        Bundle args = new Bundle();
        args.putSerializable("config", config);
        PaymentDialogFullScreen dialog = PaymentDialogFullScreen.newInstance(args);
        dialog.setCallback((BackPressListener) listener);
        dialog.show(getSupportFragmentManager(), PaymentDialogFullScreen.class.getName());
    }
    /** The page a REPLACE link names (its placeholders filled) in the in-app browser, with the link's page options. */
    public void openBanner(boolean buyPacksV1, String url, String source, JSONObject page) {
        BrowserConfig config = new BrowserConfig();
        config.setUrl(url);
        config.setSource(source);
        config.setPageData(page);
        showBrowserWithConfig(config, true);
    }
    /** The page of server-driven sections (BlankFragment) whose page id a BLANKPAGE link names. */
    public void openBlankPage(String pageId, String event, JSONObject payload) {
        try {
            JSONObject page = new JSONObject().put("pageid", pageId).put("cttitle", payload == null ? "" : payload.optString("cttitle"));
            openFragment(BlankFragment.newInstance(event, page, getMsisdn(), 0), BlankFragment.class.getName());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
    /** The page a WEBBLANKPAGE link names in the in-app browser, with the link's page options (or the default ones). */
    public void launchBrowser(String url, String event, JSONObject payload) {
        JSONObject page = payload == null ? null : payload.optJSONObject("blankpage");
        openBanner(false, url, event, page == null ? AppUtils.buildDefaultPageOptions() : page);
    }
    /**
     * The M-Pitesan wallet's web app in the in-app browser under its header: the page token names (a MPITESAN link's
     * URL), else the wallet's home on its host; link (an MPT link, "-1" for the home) is the deeplink the browser hands the wallet.
     */
    public void openMptBrowser(String token, String link, boolean newInstance, JSONObject page, boolean external) {
        BrowserConfig config = new BrowserConfig();
        config.setUrl(token != null ? token : "https://" + AppDomains.getInstance().getMpitesanHost());
        config.setHeaderUrl(link);
        config.setMptHeader(true);
        config.setNewInstance(newInstance);
        config.setPageData(page == null ? AppUtils.buildDefaultPageOptions() : page);
        showBrowserWithConfig(config, newInstance);
    }
    /** The offer a MULTI_OFFER link names (its id; source the link's campaign), fetched and bought as an ACTIVATE link's pack is. */
    public void startActivationFlow(String offerId, String source) {
        new PackActivationHandler(this).startGiftOffer(5, offerId, "multioffer", null, "deeplink", source, "");
    }
    /**
     * Buys the switch or O-coins pack of the offer (its "reqtype") with the M-Pitesan PIN, for msisdn
     * ("" for oneself), under the eligibility check's reftransid; the answer goes to the listener.
     */
    public void submitSwitchOffer(JSONObject offer, String mpin, Object listener, String msisdn, int requestId, String transactionId, String campaign) {
        try {
            Rc4Codec codec = new Rc4Codec(new SignatureHelper().oddChars(SecurePrefs.getInstance(this).getString("oauth")));
            JSONObject request = new JSONObject();
            request.put("lang", getLanguage());
            request.put("channel", "ODP");
            request.put("offerid", offer.optString("offerid"));
            request.put("reqtype", offer.optString("reqtype"));
            request.put("transid", offer.optString("reftransid"));
            request.put("mpin", codec.encrypt(mpin));
            request.put("msisdn", msisdn);
            request.put("orderid", transactionId);
            request.put("campsrc", campaign);
            new ApiRequest(this, (ResponseListener) listener).sendRequest(requestId, "setswitchoffer", request.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
    /** A GETBANNERCLICK link: banner group bid is fetched and its first banner's click followed, source as its click remarks. */
    public void loadBanner(String bid, String source) {
        BannerLoader loader = new BannerLoader(this);
        loader.setBannerId(bid);
        loader.setListener(new ActionCallback() {
            @Override
            public void onDataLoaded(Object data, int type, boolean fromCache, String title, Object params, Object extra) {
                DeeplinkHandler.getInstance(Pelnora.this).onBannerClickWithLog(((JSONArray) data).optJSONObject(0), 1, source);
            }

            @Override
            public void onDataError(String message, int type, JSONObject params) {
                showSnackbar(message);
            }
        });
        loader.load(1, "banners", false, false, true);
    }
    /** The mini apps a MINIAPPS link names: its banner group in the mini apps sheet, whose tap follows the banner. */
    public void fetchBanners(String code) {
        BannerLoader loader = new BannerLoader(this);
        loader.setBannerId(code);
        loader.setListener(new ActionCallback() {
            @Override
            public void onDataLoaded(Object data, int type, boolean fromCache, String title, Object params, Object extra) {
                MoreMiniAppsBottomsheet.newInstance(title, (JSONArray) data).show(getSupportFragmentManager(), "dialog");
            }

            @Override
            public void onDataError(String message, int type, JSONObject params) {
                showSnackbar(message);
            }
        });
        loader.load(1, "banners", false, false, true);
    }
    /**
     * The SUBREDIRECT link: the balances page (MyAccountDetails) on the tab of the media it names (buypacks_ids: Data,
     * Voice, SMS; -1 as MYACTIVEPACKS opens it), logged as that card's click under the link's title.
     */
    public void queryBalance(String media, String title) {
        openMyAccountDetails(java.util.Arrays.asList(getResources().getStringArray(R.array.buypacks_ids)).indexOf(media));
        openDeepLink(title);
    }
    /** The add/manage numbers link (ADDMANG), as my numbers' button: no sub-account yet adds one, else they are managed. */
    public void requestData(int requestId) {
        ApiRequests.getInstance().manageSubAccount(this, accountsListener(accounts -> {
            try {
                JSONArray list = new JSONObject(accounts).optJSONArray("subaccounts");
                if (list == null || list.length() == 0) showAddAccountDialog();
                else openManageAccounts();
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }), requestId, new JSONObject(), "get", false);
    }
    /**
     * The SIM registration links: the registration status asked as the KYCSELF link asks it (from source, request type) and the
     * page its answer selects opened; the change link (changeeditsimregistration) opened the transfer check itself, which a
     * number leaves only to register (500) or to see its rejection (3).
     */
    public void sendUserCheck(int type, String source) {
        try {
            requestUserStatus(source, "", type, false, new ResponseListener() {
                @Override
                public void onApiResponse(int requestId, Object response, boolean fromCache, Object extra) {
                    JSONObject payload = (JSONObject) response;
                    JSONObject status = payload.optJSONObject("statusinfo");
                    if ("0".equals(payload.optString("status_code")) && status != null && (!(getCurrentFragment() instanceof TransferNumbersCheck)
                            || status.optInt("userstatuscode") == 3 || status.optInt("userstatuscode") == 500)) {
                        routeByUserStatus(status, payload, source);
                    }
                }

                @Override
                public void onError2(int requestId, String error) {
                    showSnackbar(error);
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
    /**
     * The subscriber's registration status asked again (source: the page asking, type its request id); the answer goes
     * to the pages that watch it (ObserverRegistry: the home, settings and my info), each taking what it shows.
     */
    public void submitForNumber(String source, int type) {
        try {
            requestUserStatus(source, "", type, true, new ResponseListener() {
                @Override
                public void onApiResponse(int requestId, Object response, boolean fromCache, Object extra) {
                    if ("0".equals(((JSONObject) response).optString("status_code"))) {
                        ObserverRegistry.getInstance().notifyObservers((JSONObject) response, source);
                    }
                }

                @Override
                public void onError2(int requestId, String error) {
                    AppLogger.logInfo("Pelnora", source + " status: " + error);
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
    /**
     * A voucher code for msisdn (the STOPUP link, the fast top-up screen): a code short of 16 digits gets
     * the app's message; else the voucher top-up request the top-up screen sends, with its answers shown.
     */
    public void validateVoucher(String msisdn, String code, int requestId) {
        String pin = code == null ? "" : code.replace(" ", "");
        if (pin.length() < 16) {
            showTitledMessage(getString(R.string.label_error), getString(R.string.pleasevoucher));
            return;
        }
        boolean own = TextUtils.isEmpty(msisdn) || toLocalNumber(getMsisdn()).contains(toLocalNumber(msisdn.replace("+", "")));
        String params = getJsonParamsPrefix() + (own ? "" : "\"mobile\": \"" + new app.core.Rc4Codec("REPLACE_WITH_ENCRYPTION_KEY").encrypt(msisdn) + "\",")
                + "\"pin\":\"" + pin + "\",\"reqtype\":\"Manual\",\"transid\":\"" + System.currentTimeMillis() + "\"}";
        new ApiRequest(this, new ResponseListener() {
            @Override
            public void onApiResponse(int id, Object response, boolean cached, Object extra) {
                JSONObject answer = (JSONObject) response;
                if ("0".equals(answer.optString("status_code"))) {
                    showTopupSuccessDialog(getString(R.string.label_success), answer.optString("status_desc"), requestId, null, answer.optJSONArray("offers"), answer.optJSONObject("promo"), null);
                    if (own) markBalanceRefresh("topupmynumber");
                    refreshBalanceState();
                } else {
                    showMessageDialog(R.drawable.error, "", answer.optString("status_desc"), -1, getString(R.string.okaytext), "", null, null);
                }
            }

            @Override
            public void onError2(int id, String error) {
                showSnackbar(error);
            }
        }).sendRequest(requestId, own ? "topupmynumber" : "topupothernumber", params);
    }
    /**
     * A fun tone's link (ACTIVATE funtone or SONG): the tone's plans, as the push answer of its type gives them, in
     * FunTonePushDialog; the plan picked there (setPendingUrl) and confirmed (its request 1 to this shell) is subscribed.
     */
    public void sendPushNotification(String offerId, String type, int requestId, JSONObject payload, String remarks, String msisdn) {
        String params = getJsonParamsPrefix() + "\"notifytype\": \"" + type + "\", \"ids\":\"" + offerId + "\"}";
        new ApiRequest(this, new ResponseListener() {
            @Override
            public void onApiResponse(int id, Object response, boolean cached, Object extra) {
                JSONObject answer = (JSONObject) response;
                if (!"0".equals(answer.optString("status_code"))) {
                    showMessageDialog(R.drawable.svg_ic_failure, "", answer.optString("status_desc"), -1, getString(R.string.lbl_close), "", null, null);
                    return;
                }
                pendingTone = offerId;
                Bundle args = new Bundle();
                args.putString("data", answer.toString());
                FunTonePushDialog.newInstance(args).show(getSupportFragmentManager(), "funtone");
            }

            @Override
            public void onError2(int id, String error) {
                showSnackbar(error);
            }
        }).sendRequest(requestId, "pushnotification", params);
    }

    /** The fun tone plan picked in FunTonePushDialog, subscribed when the user confirms it. */
    public void setPendingUrl(String url) {
        pendingUrl = url;
    }
    /**
     * The CBM guidelines of wallet features: one flagged mpt_level_alert is open to an M-Pitesan account of level 3 or
     * more (the settings list dims it below that); below, it is refused and, with show, the account's popup says why as
     * the settings page shows it: the upgrade popup (its button opens its url, else the registration), or once a level
     * 3 request is in, that request's popup (its button as the upgrade's when the request was rejected).
     */
    public boolean verifyCbmGuidelines(JSONObject payload, boolean show) {
        JSONObject moa = AppUtils.getMptProfile(this);
        if (moa == null || !payload.optBoolean("mpt_level_alert") || !AppUtils.isMptProfileStatusZero(this) || AppUtils.getCurrentLevel(this) >= 3) return true;
        boolean requested = AppUtils.isL3ReqSubmitted(this);
        JSONObject popup = moa.optJSONObject(requested ? "L3_req_popup" : "upgrade_popup");
        if (show && popup != null) {
            int requestId = requested && !"rejected".equalsIgnoreCase(AppUtils.getClientLanguage(this)) ? 11 : 10;
            showMoaDialogWithFlag(-1, R.drawable.moa_dialog_icon, popup.optString("popup_title"), popup.optString("popup_desc"), requestId,
                    popup.optString("btn_txt"), "", new ActionListener() {
                        @Override
                        public void onEvent(int id, Object data) {
                            if (id != 10) return;
                            if (TextUtils.isEmpty(popup.optString("url"))) openCbmRegistration();
                            else DeeplinkHandler.getInstance(Pelnora.this).onBannerClick(popup, 1);
                        }

                        @Override
                        public void onStatusEvent(int id, Object data) {
                        }
                    }, popup, true, true);
        }
        return false;
    }
    /** A push of special offers ("notifytype" specialoffers) opens the offers it names ("ids"); any other payload is not one. */
    public boolean handleNotification(JSONObject payload, String remarks) {
        if (!"specialoffers".equalsIgnoreCase(payload.optString("notifytype")) || TextUtils.isEmpty(payload.optString("ids"))) {
            return false;
        }
        openFragment(SpecialPackages.newInstance(payload.optString("ids")), SpecialPackages.class.getName());
        return true;
    }
    /** A VIP promo that carries its own link beside its promo data follows that link instead of the purchase page. */
    public boolean handleTypeRedirect(JSONObject payload, JSONObject promo) {
        String url = payload.optString("url");
        if (TextUtils.isEmpty(url) || "null".equalsIgnoreCase(url)) {
            return false;
        }
        DeeplinkHandler.getInstance(this).handleDeeplink(url, payload.optString("external"), payload, false);
        return true;
    }
    /**
     * A banner's service ("serviceid"): its double-consent message and image in the banner popup; subscribing sends
     * the service and its plan (Subscription/Sub, as my services' unsubscribe sends them) and shows the answer.
     */
    public void showSmsSubMsgDialog(String service, String message, int requestId, Pelnora activity, String img, JSONObject payload) {
        Bundle args = new Bundle();
        args.putString("title", message);
        args.putString("banner", img);
        args.putString("imgIcon", payload.optString("icon"));
        args.putString("positiveBut", getString(R.string.subscribe));
        args.putString("negitiveBut", getString(R.string.cancel));
        args.putInt("requestId", requestId);
        BannerDialog dialog = BannerDialog.newInstance(args);
        dialog.setCallback(new ActionListener() {
            @Override
            public void onEvent(int id, Object data) {
                subscribe(service, payload.optString("serviceid"), payload.optString("planid"), id);
            }

            @Override
            public void onStatusEvent(int id, Object data) {
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /** Subscribes to the service's plan (Subscription/Sub) and shows the answer under title. */
    private void subscribe(String title, String serviceId, String planId, int requestId) {
        String params = getJsonParamsPrefix() + "\"sid\": \"" + serviceId + "\", \"planid\":\"" + planId + "\"}";
        new ApiRequest(Pelnora.this, new ResponseListener() {
            @Override
            public void onApiResponse(int id, Object response, boolean cached, Object extra) {
                JSONObject answer = (JSONObject) response;
                boolean done = "0".equals(answer.optString("status_code"));
                showMessageDialog(done ? R.drawable.svg_ic_success : R.drawable.svg_ic_failure, title, answer.optString("status_desc"), -1, getString(R.string.lbl_close), "", null, null);
                if (done) refreshBalanceState();
            }

            @Override
            public void onError2(int id, String error) {
                showSnackbar(error);
            }
        }).sendRequest(requestId, "sub", params);
    }
    /** A banner's or push's offer that carries its own confirmation message (DeeplinkHandler): the pack confirmation. */
    public void showOfferConfirmation(JSONObject offer, int position, String source) {
        showOfferDialog(offer, 0, this, null, position);
    }
    /** The seven-step unlock offers (SevenStepsOffersMOADialog, the copy that takes its data and listener). */
    public void showSevenStepsOffersDialog(JSONObject offer, int requestId, Pelnora activity, Object listener, String remarks) {
        Bundle args = new Bundle();
        args.putInt("requestId", requestId);
        SevenStepsOffersMOADialog dialog = SevenStepsOffersMOADialog.newInstance(args);
        dialog.setListener(listener instanceof ActionListener ? (ActionListener) listener : null);
        dialog.setData(offer);
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    /** Confirms redeeming the offer for its points; the server's answer (done, or why not) is shown as it gives it. */
    public void showRedeemDialog(JSONObject payload) {
        Bundle args = new Bundle();
        args.putString("promoDetail", payload.toString());
        args.putInt("requestId", 9200);
        RedeemDialog dialog = RedeemDialog.newInstance(args);
        dialog.setPromoListener(new ActionListener() {
            @Override
            public void onEvent(int requestId, Object data) {
                if (data instanceof JSONObject) {
                    showMessageDialog(R.drawable.ic_success, "", ((JSONObject) data).optString("status_desc"), -1, getString(R.string.ok), "", null, null);
                }
            }

            @Override
            public void onStatusEvent(int requestId, Object data) {
                if (data instanceof JSONObject) {
                    showMessageDialog(R.drawable.crossicon, "", ((JSONObject) data).optString("status_desc"), -1, getString(R.string.ok), "", null, null);
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    /** The top-up reward popup: the reward a top-up answer carries (or a script hands on), its button opening the reward's link. */
    public void showTopUpReward(JSONObject payload, int type) {
        Bundle args = new Bundle();
        args.putString("Topup", payload.toString());
        args.putInt("requestId", type);
        TopUpRewardPopupDialog.newInstance(args).show(getSupportFragmentManager(), "dialog");
    }
    public void openSearch(String ids, String content, int from) {
        openFragment(SearchFragment.newInstance(ids, from), SearchFragment.class.getName());
    }

    /** The VIP category picker; the chosen ids (comma-joined) go to the listener (an ActionListener or a CategoryListener). */
    public void showCategoriesDialog(String title, int requestId, String positiveBut, String negativeBut,
                                     ArrayList<? extends Parcelable> items, Object listener) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("requestId", requestId);
        args.putString("positiveBut", positiveBut);
        args.putString("negitiveBut", negativeBut);
        args.putParcelableArrayList("list", new ArrayList<>(items));
        CategoriesSelectionDialog dialog = CategoriesSelectionDialog.newInstance(args, this);
        dialog.setCallback(listener instanceof ActionListener ? (ActionListener) listener : new ActionListener() {
            @Override
            public void onEvent(int id, Object data) {
                ((CategoryListener) listener).onCategoryAction(id, data);
            }

            @Override
            public void onStatusEvent(int id, Object data) {
                ((CategoryListener) listener).onEventIgnored(id, data);
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    // ---- profile, settings and sub-accounts ----

    /** The stored list of sub-accounts of the logged-in number, per language. */
    public String getSubAccountDetailsKey() {
        return "subaccountdetails-" + getMsisdn() + getLanguage();
    }

    public void showAddAccountDialog() {
        AddAccountDialog.newInstance().show(getSupportFragmentManager(), "dialog");
    }

    public void showEditAccountDialog(JSONObject account, AccountUpdateListener listener) {
        EditAccountDialog dialog = EditAccountDialog.newInstance();
        dialog.setAccountData(account);
        dialog.setListener(listener);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /** Asks before unlinking the sub-account; the list that comes back goes to the listener. */
    public void showRemoveAccountDialog(JSONObject account, AccountUpdateListener listener) {
        showMessageDialog(R.drawable.info_blue, "", getString(R.string.remove_account_confirm, account.optString("name")), 301,
                getString(R.string.ok), getString(R.string.cancel), new ActionListener() {
                    @Override
                    public void onEvent(int requestId, Object data) {
                        ApiRequests.getInstance().manageSubAccount(Pelnora.this, accountsListener(listener), 301, account, "remove", false);
                    }

                    @Override
                    public void onStatusEvent(int requestId, Object data) {
                    }
                }, null);
    }

    /** Hands a changed sub-account list on to the listener; a refusal shows the server's reason. */
    private ResponseListener accountsListener(AccountUpdateListener listener) {
        return new ResponseListener() {
            @Override
            public void onApiResponse(int requestId, Object response, boolean fromCache, Object extra) {
                JSONObject answer = (JSONObject) response;
                if ("0".equals(answer.optString("status_code"))) {
                    listener.onAccountUpdated(answer.toString());
                } else {
                    showMessageDialog(R.drawable.crossicon, "", answer.optString("status_desc"), -1, getString(R.string.ok), "", null, null);
                }
            }

            @Override
            public void onError2(int requestId, String errorMessage) {
                Pelnora.this.onError2(requestId, errorMessage);
            }
        };
    }

    /** The OTP dialog of AddAccountDialog (request 500) verified the number: the sub-account is added. */
    private void addSubAccount(JSONObject verified) {
        ApiRequests.getInstance().addSubAccount(this, accountsListener(accounts -> {
            SecurePrefs.getInstance(this).putString(getSubAccountDetailsKey(), accounts);
            for (Fragment page : getSupportFragmentManager().getFragments()) {
                for (Fragment child : page.isAdded() ? page.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                    if (child instanceof AccountUpdateListener) ((AccountUpdateListener) child).onAccountUpdated(accounts);
                }
                if (page instanceof AccountUpdateListener) ((AccountUpdateListener) page).onAccountUpdated(accounts);
            }
        }), verified, 500);
    }

    /** The location permission, asked after the welcome bonus's refused referral code (WelcomeBonusPopupDialog). */
    public void requestGpsPermission() {
        permissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, result -> {
        });
    }

    /** The welcome bonus's reward: the shake reward set for its promo id and the referral code's reward code (ScanDwnShake/SetReward), shown with its answer. */
    public void showShakeReward(String promoId, String code) {
        WelcomeRewardViewModel rewards = new WelcomeRewardViewModel(getApplication());
        rewards.getRewardLiveData().observe(this, answer -> {
            boolean won = "0".equals(answer.getStatusCode()) && answer.getReward() != null;
            showMessageDialog(won ? R.drawable.ic_success : R.drawable.crossicon, won ? answer.getReward().getName() : "",
                    answer.getStatusDesc(), -1, getString(R.string.ok), "", null, null);
        });
        rewards.requestReward(this, promoId, code);
    }

    /** The settings page's location switch: switching on asks for the location permission; refused, the switch goes back off. */
    public void requestLocationPermission(SettingsSection section, boolean enable, JSONObject item) {
        if (!enable) {
            return;
        }
        permissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, result -> {
            if (!allPermissionsGranted(result)) {
                SecurePrefs.getInstance(this).putBoolean("LOCATION_ENABLED", false);
                section.setToggleState(item.optString("settingtype"), false);
            }
        });
    }

    /** The server's answer to the e-mail verification request of my info. */
    public void handleStatusResponse(Object response) {
        JSONObject answer = (JSONObject) response;
        showMessageDialog("0".equals(answer.optString("status_code")) ? R.drawable.ic_success : R.drawable.crossicon, "",
                answer.optString("status_desc"), -1, getString(R.string.ok), "", null, null);
    }

    /** My info's refresh after a registration: the status asked again as submitForNumber asks it. */
    public void startInitRequest(String source, String bid, int type) {
        submitForNumber(source, type);
    }
    public void openUnifiedProfile() {
        openFragment(UnifiedProfileFragment.newInstance(), UnifiedProfileFragment.class.getName());
    }

    public void closeKeyBoard(View view) {
        InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (input != null) {
            input.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** A message with a second line (e.g. the e-mail link sent) in the given layout. */
    public void showMessageDialogWithSubMessage(int img, String title, String message, String subMessage, int requestId,
                                                String positiveBut, String negativeBut, ActionListener listener,
                                                JSONObject data, Object extra, int layoutRes) {
        showDetailedMessageDialog(img, title, message, requestId, positiveBut, negativeBut, listener, data, true, subMessage, layoutRes);
    }

    /** An image picked from the gallery for the page on top (my profile: uploaded as the profile photo), as the page's own picker requests. */
    public void openFilePicker() {
        if (getCurrentFragment() instanceof ApiListener) {
            dispatchPickerRequest(100, null, (ApiListener) getCurrentFragment());
        }
    }

    public String getRequestJson() {
        return getDefaultParams();
    }

    public String getBaseJsonParams() {
        return getDefaultParams();
    }

    public String getRequestParams() {
        return getDefaultParams();
    }

    /** The shell has no recharge tab of its own (the top-up pages open as inner pages). */
    public boolean isRechargeTab() {
        return false;
    }

    /** The settings page's header line: the logged-in number. */
    public String getSubtitleValue() {
        return getMsisdn();
    }

    public String formatSubtitle(String msisdn) {
        return toLocalNumber(msisdn);
    }

    /** The language stored has changed: the screens are built again in it. */
    public void restartForLanguageChange(boolean fromMore) {
        applyLanguage();
        recreate();
    }

    /** Ends the session at the server (type 1: from settings) and starts again from the splash, which goes to login. */
    public void sendLogout(int type) {
        try {
            ApiRequest request = new ApiRequest(this, this);
            request.hideProgress();
            if (!TextUtils.isEmpty(droppedToken)) {
                HeaderMap session = new HeaderMap();
                session.putString("X-IMI-OAUTH", droppedToken);
                request.setExtraHeaders(session);
            }
            request.sendRequest(type, "apilogout", new JSONObject(getDefaultParams()).put("type", type).toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        initScreen();
    }

    /** A number without an M-Pitesan registration (ConfirmMPTPackNotRegisteredDialog): its button opens the M-Pitesan page. */
    public void showMptRegisterDialog(int requestId, ActionListener listener, JSONObject offer) {
        Bundle args = new Bundle();
        args.putInt("requestId", requestId);
        ConfirmMPTPackNotRegisteredDialog dialog = ConfirmMPTPackNotRegisteredDialog.newInstance(args);
        dialog.setListener(listener);
        dialog.setData(offer);
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    public void showMptOfferConfirmation(JSONObject offer, int requestId, Pelnora activity, Object listener) {
        Bundle args = new Bundle();
        args.putInt("requestId", requestId);
        ConfirmMPTPackDialog dialog = ConfirmMPTPackDialog.newInstance(args);
        dialog.setListener(listener instanceof ActionListener ? (ActionListener) listener : null);
        dialog.setData(offer);
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    /**
     * An MPT offer (as ConfirmMPTPackDialog words it): MPTPackConfirmDialog asks the M-Pitesan number and PIN and
     * hands them back; the offer is then checked and unlocked for them as ConfirmMPTPackDialog does.
     */
    public void showMptOfferDialog(JSONObject offer, int requestId, Pelnora activity, Object listener) {
        Bundle args = new Bundle();
        args.putInt("requestId", requestId);
        args.putString("message", getString(R.string.confirm_mpt_pack_desc, offer.optString("name"), offer.optString("price")));
        MPTPackConfirmDialog dialog = MPTPackConfirmDialog.newInstance(args);
        dialog.setListener(new ActionListener() {
            @Override
            public void onEvent(int id, Object data) {
                String msisdn = (String) ((java.util.Dictionary) data).get("msisdn");
                String mpin = (String) ((java.util.Dictionary) data).get("mpin");
                setHighlightPending(false);
                BuyPackRequests.verifyOfferEligibility(Pelnora.this, offer, AppUtils.isNumberInList(msisdn, Pelnora.this) ? "" : msisdn, new ItemListener() {
                    @Override
                    public void onItemResult(int code, JSONObject json, String message, Object headers) {
                        AppUtils.handleByopOffer(Pelnora.this, json, (JSONObject) headers, message);
                    }

                    @Override
                    public void onItemSuccess(int code, JSONObject json, Intent result, Object headers) {
                        ApiRequests.getInstance().setMptUnlockOffer(Pelnora.this, Pelnora.this, 702, offer, true, msisdn, mpin, "", getCampaignSource());
                    }
                });
            }

            @Override
            public void onStatusEvent(int id, Object data) {
                if (listener instanceof ActionListener) ((ActionListener) listener).onStatusEvent(id, data);
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    /** A pack offer's confirmation (ConfirmPackDialog): its message, its price but for template 90, buying unlocks it. */
    public void showOfferDialog(JSONObject offer, int requestId, Pelnora activity, Object listener, int position) {
        Bundle args = new Bundle();
        args.putInt("requestId", requestId);
        ConfirmPackDialog dialog = new ConfirmPackDialog();
        dialog.setArguments(args);
        dialog.setListener(listener instanceof ActionListener ? (ActionListener) listener : null);
        dialog.setData(offer);
        dialog.setPackCode(position);
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    /** An MPT offer's confirmation: MPTPackConfirmDialog, titled with the offer, asks the M-Pitesan number and PIN for the listener. */
    public void showPackConfirmDialog(int requestId, ActionListener listener, String offerName, String message, String points) {
        Bundle args = new Bundle();
        args.putInt("requestId", requestId);
        args.putString("title", offerName);
        args.putString("message", message);
        MPTPackConfirmDialog dialog = MPTPackConfirmDialog.newInstance(args);
        dialog.setListener(listener);
        dialog.setSubtitle(points);
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    public void showPackSuccessDialog(JSONObject offer, int requestId, Pelnora activity, Object listener, JSONObject promo) {
        Bundle args = new Bundle();
        args.putInt("requestId", requestId);
        PackSuccessDialog dialog = PackSuccessDialog.newInstance(args);
        dialog.setOfferData(offer);
        dialog.setBlankPageData(promo);
        dialog.setListener((ActionListener) listener);
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    /** The scratch card of a bought pack's reward offer: its title, promotion name and card image. */
    public void showScratchDialog(JSONObject payload) {
        Bundle args = new Bundle();
        args.putString("title", payload.optString("title"));
        args.putString("promotionname", payload.optString("promotionname"));
        args.putString("scratchimage", payload.optString("scratchimage"));
        ScratchDialog.newInstance(args).show(getSupportFragmentManager(), "scratch");
    }
    /** A pack the balance could not pay for whose suggested offer is a seven-step one: the seven-step copy of the suggested offers. */
    public void showSpecialOfferDialog(JSONObject offer, JSONObject response, int requestId, String source, Pelnora activity, Object listener, boolean subAccount, JSONObject account) {
        Bundle args = new Bundle();
        args.putInt("requestId", requestId);
        SevenStepLoanSuggestionsDialog dialog = SevenStepLoanSuggestionsDialog.newInstance(args);
        dialog.setLoanInfo(response);
        dialog.setCallback((ActionListener) listener);
        dialog.setHasSubAccounts(subAccount);
        dialog.setAccountInfo(account);
        // buy: the suggested offer (the button's tag) on loan, answered as PackActivationHandler answers an offer on loan (2004)
        dialog.setClickListener(view -> ApiRequests.getInstance().setOfferOnLoanAct(this, ((JSONObject) view.getTag()).optString("packtid"), (JSONObject) view.getTag(), new PackActivationHandler(this), 2004));
        dialog.show(getSupportFragmentManager(), "dialog");
    }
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
    /** The home's contextual popups: a tap hands its action (request 11) to the home tab, which follows it. */
    private Bundle popupArgs(String enableClose) {
        Bundle args = new Bundle();
        args.putString("enableclose", enableClose);
        args.putInt("requestId", 11);
        return args;
    }

    public void showContextualSimDialog(JSONArray items, String enableClose, JSONObject popup) {
        ContextualSIMDialog dialog = ContextualSIMDialog.newInstance(popupArgs(enableClose));
        dialog.setItems(items);
        dialog.setScheduled(popup);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    /**
     * The loyalty alert of a page: the first "alert_pop_up" of the VIP data for the home ("alert_page" 0, the contextual
     * popup of cid 4) or for the page given with its listener (the VIP page, 1); closable "Y" offers its close button.
     */
    public void showAlertPopup(String closable, Object popup) {
        JSONObject vip = getVipData();
        JSONArray alerts = filterArrayByKey(vip == null ? null : vip.optJSONArray("alert_pop_up"), "alert_page", popup instanceof JSONObject ? "0" : closable);
        if (alerts.length() == 0) {
            return;
        }
        VIPDailyRewardsDialog dialog = VIPDailyRewardsDialog.newInstance(popupArgs(closable));
        dialog.setReward(alerts.optJSONObject(0));
        dialog.setRewardCode(closable);
        dialog.setRequestCallback(popup instanceof ActionListener ? (ActionListener) popup : this);
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    public void showProfileUpdatePopup(String enableClose, JSONObject popup) {
        ProfileUpdateContextualPopup dialog = ProfileUpdateContextualPopup.newInstance(popupArgs(enableClose));
        dialog.setScheduleData(popup);
        dialog.setActionListener(this);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    public void showPromoDialog(JSONArray promos, String enableClose, JSONObject popup) {
        PromoDialog dialog = PromoDialog.newInstance(popupArgs(enableClose));
        dialog.setPromoArray(promos);
        dialog.setScheduleData(popup);
        dialog.setPromoListener(this);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /** The registration popup's banners (ContextualPopupManager, banner 86): the same contextual popup as the SIM one. */
    public void showReferralPopup(JSONArray items, String source, JSONObject popup) {
        showContextualSimDialog(items, source, popup);
    }
    public void showUpgradeDialog(String enableClose, JSONObject popup, String eligibleUserResponse) {
        Bundle args = popupArgs(enableClose);
        args.putString("eligibleUserResponse", eligibleUserResponse);
        UpgradeDialog dialog = UpgradeDialog.newInstance(args);
        dialog.setOffer(popup);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "dialog");
    }
}

