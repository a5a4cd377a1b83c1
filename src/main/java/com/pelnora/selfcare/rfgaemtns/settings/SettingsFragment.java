/*
 * Builds the settings screen from server-defined sections and keeps its toggles in step with
 * device state, local preferences and server replies. On view creation it requests the section
 * list with REQUEST_SETTINGS and renders each section by template id into bottomBar. For the
 * Pelnora operator it then fetches DND and roaming status to set those toggles. Toggle changes and
 * clicks either write SecurePrefs directly or send API requests, and every reply returns through
 * onApiResponse or onError2, told apart by request id. Shared state ties this together: userMode
 * is set in onViewCreated before any section is built, settingsSection stays null until template
 * 61 arrives, and dndInProgress stops duplicate DND status checks.
 */
package com.pelnora.selfcare.rfgaemtns.settings;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ActionListener;
import ApiCallbacks.BannerListener2;

import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.ApiRequests;
import app.core.AppStringsManager;
import app.core.DeeplinkHandler;
import app.core.ObserverRegistry;
import app.core.RequestHeaders;
import app.core.SecurePrefs;
import app.core.UrlCacheManager;
import app.core.UserProfileManager;

import app.network.ApiRequest;

import app.databinding.MainScreenBinding;

import app.widget.SettingsSection;
import app.widget.ShortLinksSection;
import app.widget.TierSection;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.core.content.ContextCompat;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.databinding.DataBindingUtil;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.TemplatePackages;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One object serves as the click, API, dialog, profile, banner and observer listener, so callbacks
 * from different sources are separated by request id or view id rather than by listener instance.
 */
public class SettingsFragment extends Parent implements View.OnClickListener, ActionListener, ActionCallback, UserProfileManager.ProfileListener, BannerListener2, ObserverRegistry.Observer {
    /**
     * Request id of the section list request; onError2 also stops the refresh spinner for code 10.
     * Dialog action ids reach onEvent on a separate channel, so the value 10 there is unrelated.
     */
    public final int REQUEST_SETTINGS = 10;
    public final int REQUEST_CONFIRM = 11;
    /**
     * Passed to showPermissionRequest both when the user confirms logout in onEvent and on the
     * -1000 error path in onError.
     */
    public final int REQUEST_LOGOUT = 15;
    private MainScreenBinding binding;
    private SettingsSection settingsSection;
    private ShortLinksSection shortLinksSection;
    /**
     * Tag of the location row last toggled. onResume reads it to resync that row with the real
     * provider state after the user returns from the permission flow; while it is null, onResume
     * only updates the preference.
     */
    private JSONObject pendingToggleTag;
    /**
     * Direction of the last roaming change, set on toggle and on status reply. The toggle reply
     * (request 14) carries no direction, so handleRoamingToggleResponse derives 1 or 0 from this
     * field.
     */
    private boolean roamingEnabled = false;
    /**
     * Stays 1 until onViewCreated recomputes it, and it must be set before sections are built
     * because TierSection, ShortLinksSection and applyToggleStates all read it.
     */
    private int userMode = 1;
    /**
     * Main-looper handler used for the delayed spinner stop and the delayed submitForNumber call,
     * so both run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private long lastOpenTime;
    /**
     * Null until a template 59 section is built with userMode other than 3, which is why the
     * broadcast receiver checks it before use.
     */
    private TierSection tierSection = null;
    /**
     * Listens only for the local vipupdatepoints action and re-reads the tier description and
     * points from SecurePrefs, so whoever sends the broadcast must store the new values there
     * first.
     */
    private final BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (
                    context != null && intent != null &&
                            intent.getAction() != null &&
                            intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.vipupdatepoints")
            ) {
                try {
                if(tierSection!=null){
                    // The tier description fills a format argument of a string resource, and the
                    // points are passed as the raw stored string.
                    tierSection.setTierInfo(getString(2131952908, SecurePrefs.getInstance(activity).getString("customer_tier_desc")), SecurePrefs.getInstance(activity).getString("current_om_points"),activity);
                }
                if(shortLinksSection!=null){
                    shortLinksSection.refresh(activity);

                }

                }catch (Exception e){
                    AppLogger.logException(e);
                }

            }
        }
    };
    /**
     * True from the moment a status check is sent until its reply (id 12), its error (code 12), a
     * send failure, or onDestroy.
     */
    private boolean dndInProgress = false;
    /**
     * Holds the last status-check request so that a new check or onDestroy can cancel it.
     */
    private ApiRequest dndRequest;
    /**
     * Removes only the ObserverRegistry observer added in onCreateView; the broadcast receiver is
     * unregistered separately in onDetach.
     */
    private void unregisterReceivers() {
        try{
            ObserverRegistry.getInstance().removeObserver(this);

        }catch (Exception e){
            AppLogger.logException(e);

        }
    }
    /**
     * Sends the nickname and language index as a profile update. Index 2 uses request id 6 and any
     * other index uses 7; onProfileLoaded maps that id back, so index 2 gives id 6, the "MM"
     * analytics label and a stored language of "2".
     */
    private void updateLanguage(int index) {
        try {
            String nickname = SecurePrefs.getInstance(activity).getString("nickname");

            JSONObject profile = new JSONObject();
            profile.put("nickname", nickname);
            profile.put("lang", index + "");
            // addListener returns the manager so the update can be chained. The listener is
            // removed again in onProfileLoaded or onError, which makes it one-shot per request.
            UserProfileManager.getInstance().addListener(this).updateProfile(activity, profile, index == 2 ? 6 : 7,true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Refreshes the avatar, the nickname and the short links from SecurePrefs. It is called on
     * view creation, whenever the settings become visible, and on observer events, so it must not
     * depend on server sections having loaded.
     */
    public void updateProfileView() {
        try {
            String pic = SecurePrefs.getInstance(activity).getString("profilepic_path");
            // The placeholder is set first so a previous picture is never shown while a new one
            // loads; loadImageWithError falls back to the same drawable.
            binding.profileImage.setImageResource(2131231646);
            if (TextUtils.isEmpty(pic))
                binding.profileImage.setImageResource(2131231646);
            else {
                ImageLoader.loadImageWithError(activity, pic, binding.profileImage, 2131231646);
            }
            binding.balanceText.setText(SecurePrefs.getInstance(activity).getString("nickname"));
            if (AppUtils.getCachedIntValue() != -1) {
                binding.dateText.setVisibility(View.GONE);
                binding.dateText.setText(AppUtils.onAcknowledged());
            } else {
                binding.dateText.setVisibility(View.GONE);
            }
            if (shortLinksSection != null) {
                shortLinksSection.refresh(activity);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }


    }

    /**
     * Expects shortLinksSection to be constructed already. If metadata is missing, optJSONObject
     * returns null and the resulting exception reaches handleSettingsResponse's catch, so no later
     * sections are rendered.
     */
    private void bindShortLinksSection(JSONObject section) {
        shortLinksSection.init(activity, "60");
        shortLinksSection.setItems(section.optJSONArray("shortlinks"));
        shortLinksSection.setTitle(section.optJSONObject("metadata").optString("title"));
    }

    /**
     * Edits the item objects in place before setItems, so each row renders with its current state.
     * NOTIFICATION and LOCATION come from prefs, LANGUAGE from the activity, and DND and ROAMING
     * start unchecked until the server status arrives. In userMode 3 the DND and ROAMING rows are
     * also disabled. A null item throws and ends the loop for the remaining rows.
     */
    private void applyToggleStates(JSONArray shortLinks) {
        if (shortLinks != null) {
            try {
                for (int i = 0; i < shortLinks.length(); i++) {
                    JSONObject item = shortLinks.optJSONObject(i);
                    if (item.optString("settingtype").equalsIgnoreCase("NOTIFICATION")) {
                        item.put("checked", SecurePrefs.getInstance(activity).getBoolean("NOTIFICATION_ENABLED"));
                    } else if (item.optString("settingtype").equalsIgnoreCase("LANGUAGE")) {
                        item.put("currentlanguage", activity.getLanguage());
                    } else if (item.optString("settingtype").equalsIgnoreCase("LOCATION")) {
                        item.put("checked", SecurePrefs.getInstance(activity).getBoolean("LOCATION_ENABLED"));
                    } else if (item.optString("settingtype").equalsIgnoreCase("DND") ||
                            item.optString("settingtype").equalsIgnoreCase("ROAMING")) {
                        item.put("checked", false);
                        if (userMode == 3) {
                            item.put("enable", false);
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Reads the row's JSON tag to tell which setting changed. It maps settingtype
     * case-insensitively to 0–3; any other type leaves -1, which no case handles, so nothing
     * happens.
     */
    private final CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                JSONObject tag = (JSONObject) buttonView.getTag();
                int toggleType = -1;
                // Locale.ROOT keeps the upper-casing independent of the device locale, so a value
                // such as "dnd" still matches "DND" under a Turkish locale.
                switch (tag.optString("settingtype").toUpperCase(java.util.Locale.ROOT)) {
                    case "NOTIFICATION":
                        toggleType = 0;
                        break;
                    case "LOCATION":
                        toggleType = 1;
                        break;
                    case "DND":
                        toggleType = 2;
                        break;
                    case "ROAMING":
                        toggleType = 3;
                        break;
                }
                switch (toggleType) {
                    case 0:
                        SecurePrefs.getInstance(activity).putBoolean("NOTIFICATION_ENABLED", isChecked);
                        settingsSection.setToggleState(tag.optString("settingtype"), isChecked);
                        break;
                    case 1:
                        // Remembered here so onResume can correct the toggle once the permission
                        // or system settings flow returns.
                        pendingToggleTag = tag;
                        handleLocationChange(isChecked, tag);
                        break;
                    case 2:
                        // The enable value doubles as the request id, so the reply returns as id 1
                        // or 0 and handleDndToggleResponse uses it to choose the enabled or
                        // disabled analytics label.
                        if (isChecked) setDndStatus(1);
                        else setDndStatus(0);
                        break;
                    case 3:
                        // Stored before sending because the reply, handled under id 14, does not
                        // tell which way the switch was moved.
                        roamingEnabled = isChecked;
                        ApiRequests.getInstance().setRoamingStatus(activity, SettingsFragment.this, "settings", isChecked ? 1 : 0, 14);
                        break;
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        // Writes the preference and the row state immediately, logs analytics, and then passes the
        // section, the new state and the tag to the activity's permission request.
        private void handleLocationChange(boolean isChecked, JSONObject tag) {
            if (isChecked) {
                AnalyticsEvents.getInstance().sendActionName(activity, "Location enabled");
            } else {
                AnalyticsEvents.getInstance().sendActionName(activity, "Location disabled");
            }
            SecurePrefs.getInstance(activity).putBoolean("LOCATION_ENABLED", isChecked);
            settingsSection.setToggleState(tag.optString("settingtype"), isChecked);
            activity.requestLocationPermission(settingsSection, isChecked, tag);
        }

        // Builds the body by appending a status field and a closing brace to the activity's
        // prefix, so the prefix must leave a JSON object open. For example, enable 1 appends
        // "status":"1"}.
        private void setDndStatus(int enable) {
            try {
                String requestBody = activity.getRequestJsonPrefix() + "\"status\":\"" + enable + "\"}";
                // A fresh request is used here; unlike the status check, it is not stored in
                // dndRequest and not guarded by dndInProgress.
                ApiRequest apiRequest = new ApiRequest(activity, SettingsFragment.this);
                apiRequest.sendRequest(enable, "directoryservice", requestBody);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };

    /**
     * Returns the parsed integer, or 1 for empty or unparsable text. For example, "0" gives 0, ""
     * gives 1, and "x" logs the exception and gives 1. A null value throws NullPointerException,
     * which is also caught, so it too gives 1.
     */
    private int parseIntOrDefault(String value) {
        try {
            if (value.length() > 0) return Integer.parseInt(value);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return 1;
    }

    /**
     * Starts the background DND status check whose reply arrives as id 12. The flag is set before
     * sending and cleared on reply, error or destroy.
     */
    private void requestDndStatus() {
        try {
            // Prevent duplicate calls
            if (dndInProgress) {
                AppLogger.logInfo("SettingsFragment", "DND request already in progress, skipping");
                return;
            }

            // Cancels any earlier request before replacing the reference, so only one check can
            // deliver a reply.
            if (dndRequest != null) {
                dndRequest.cancel();
            }

            dndInProgress = true;
            dndRequest = new ApiRequest(activity, this);
            // The check runs without a progress indicator because it follows the section render.
            dndRequest.hideProgress();
            dndRequest.sendRequest(12, "dndstatuschk", activity.getRequestJson());
        } catch (Exception e) {
            AppLogger.logException(e);
            dndInProgress = false;
        }
    }

    /**
     * Waits one second, then ends the pull-to-refresh animation and re-enables the gesture. It is
     * called after a section reply and after error codes 99999 and 10.
     */
    private void stopRefreshDelayed() {
        try {
            handler.postDelayed(() -> {
                binding.refreshLayout.setRefreshing(false);
                binding.refreshLayout.setEnabled(true);
            }, 1000);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    @Override
    public void onArgumentsReady(Bundle args) {
        super.onArgumentsReady(args);
        AppLogger.logInfo("SettingFragment", "refresh");
    }

    /**
     * Despite its name, this only calls lockDrawer after 500 ms. It uses its own main-looper
     * handler rather than the handler field, and it runs after each navigation out of this screen.
     */
    private void refreshAfterDelay() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            activity.lockDrawer();
        }, 500);
    }

    /**
     * Flips the language: a currentlanguage of "1" asks for index 2, and any other value,
     * including empty, asks for index 1.
     */
    private void handleLanguageClick(JSONObject data) {
        if (data.optString("currentlanguage").equalsIgnoreCase("1")) {
            updateLanguage(2);
        } else {
            updateLanguage(1);
        }
    }

    /**
     * Chooses the page id passed to dispatchCallback. Account-management and balance-transfer URLs
     * use 35. Other URLs use 34 unless they contain #MPT# and verifyCbmGuidelines returns false,
     * in which case 35 is kept. For example, "a#MPT#b" with verification failing gives 35.
     */
    private void handleItemClick(JSONObject data) {
        int pageId = 35;
        if (data.optString("url").contains("ADDNUMBER") ||
                data.optString("url").contains("MYNUMBERS") ||
                data.optString("url").contains("MANGNUMBERS") ||
                data.optString("url").contains("ADDMANG")) {
            AnalyticsLogger.getInstance().logPage(activity, "Settings", "Add/manage account item clicked");
            activity.dispatchCallback(data, 35, false);
        } else if (data.optString("url").contains("BALANCETRANSFERVIAOTP")) {
            activity.dispatchCallback(data, 35, false);
        } else {
            String url = data.optString("url");
            // The literal "null" is excluded as well as empty text, so such a URL counts as not
            // MPT and gets page 34.
            boolean isMpt = !TextUtils.isEmpty(url) &&
                    !"null".equalsIgnoreCase(url) &&
                    url.contains("#MPT#");

            if (!isMpt || activity.verifyCbmGuidelines(data, false)) {
                pageId = 34;
            }
            activity.dispatchCallback(data, pageId, false);
        }
    }

    /**
     * The clicked view's tag must be a JSONObject. A different tag or a null tag throws, and the
     * exception is caught and logged, so the click is dropped.
     */
    private void onItemTagClick(View v) {
        try {
            JSONObject data = (JSONObject) v.getTag();
            AppLogger.logInfo("SettingsFragment", "SettingsFragment: MPT JSON: " + data);
            if (data.optString("settingtype").equalsIgnoreCase("language")) {
                handleLanguageClick(data);
            } else {
                handleItemClick(data);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes by view id. Only the short-link button is compared with a resource id; the other
        // views are compared with the current binding's ids.
        int viewId = v.getId();
        if (viewId == binding.actionText.getId()) {
            AnalyticsEvents.getInstance().sendPopupView(activity, "Logout");
            // Shows the logout confirmation with this fragment as listener. Cancel reaches
            // onNegativeAction. The id 1 is not 201, 10 or 11, so if confirmation returns through
            // onEvent, the default branch performs the logout.
            activity.showMessageDialog(2131231246, "", AppStringsManager.getInstance().getStringOrResource(activity, "aysywtl", 2131951707), 1, getString(2131951831), getString(2131951760), this, null);
        } else if (viewId == R.id.shortlinkButton) {
            onItemTagClick(v);
        } else if (viewId == binding.contentLayout.getId()) {
            activity.openSimSettings();
            refreshAfterDelay();
        } else if (viewId == binding.titleText.getId()) {
            activity.openMptBrowser(null, "-1", false, AppUtils.buildDefaultPageOptions(), false);
            refreshAfterDelay();
        } else if (viewId == binding.balanceText.getId()) {
            activity.handleNewUserFlow(false, "VIP icon click from settings");
            refreshAfterDelay();
        } else if (viewId == binding.dateText.getId()) {
            // Analytics are sent before the profile check, so they are logged even when no profile
            // object exists.
            if (AppUtils.isMptProfileStatusZero(activity)) {
                AnalyticsEvents.getInstance().sendClick(activity, "Settings level upgrade alert");
            } else {
                AnalyticsEvents.getInstance().sendClick(activity, "Settingspage Create Account");
            }
            // With no profile object, the click does nothing beyond the analytics above.
            JSONObject moa = AppUtils.getMptProfile(activity);
            if (moa != null) {
                JSONObject UpgradeJson = moa.optJSONObject("upgrade_popup");
                JSONObject ReqJson = moa.optJSONObject("L3_req_popup");
                // Missing popup objects become empty objects, so the optString calls below return
                // empty text instead of throwing.
                if (UpgradeJson == null) UpgradeJson = new JSONObject();
                if (ReqJson == null) ReqJson = new JSONObject();
                // When the profile status is not zero, the user goes either to registration (no
                // upgrade URL) or to the upgrade deeplink, and the method returns before any
                // dialog is shown.
                if (!AppUtils.isMptProfileStatusZero(activity)) {
                    if (TextUtils.isEmpty(UpgradeJson.optString("url"))) {
                        activity.openCbmRegistration();
                    } else {
                        DeeplinkHandler.getInstance(activity).onBannerClick(UpgradeJson, 1);
                    }
                    refreshAfterDelay();
                    return;
                }
                // At level 3 or above, the profile object itself is opened as a banner deeplink.
                if (AppUtils.getCurrentLevel(activity) >= 3) {
                    DeeplinkHandler.getInstance(activity).onBannerClick(moa, 1);
                    refreshAfterDelay();
                    return;
                }
                // Once a level request is submitted, the dialog uses action 10 (with ReqJson as
                // payload) or 11. onEvent treats 11 as a no-op, so that dialog only informs the
                // user.
                if (AppUtils.isL3ReqSubmitted(activity)) {
                    if ("rejected".equalsIgnoreCase(AppUtils.getClientLanguage(activity))) {
                        activity.showSubMessageDialogWithFlags(2131559004, 0, ReqJson.optString("popup_title"), ReqJson.optString("popup_desc"), 10, ReqJson.optString("btn_txt"), "", SettingsFragment.this, ReqJson, ReqJson.optString("short_desc"), true, true);
                    } else {
                        activity.showMoaDialogWithFlag(-1, 2131231317, ReqJson.optString("popup_title"), ReqJson.optString("popup_desc"), 11, ReqJson.optString("btn_txt"), "", SettingsFragment.this, null, true, true);
                    }
                    return;
                } else {
                    // Action 10 with UpgradeJson as payload: onEvent then opens its URL, or
                    // registration when the URL is empty.
                    activity.showMoaDialogWithFlag(-1, 2131231317, UpgradeJson.optString("popup_title"), UpgradeJson.optString("popup_desc"), 10, UpgradeJson.optString("btn_txt"), "", SettingsFragment.this, UpgradeJson, true, true);

                }
            }
        }
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, 2131558635, container, false);
        // The same colour is used for every step of the refresh spinner.
        binding.refreshLayout.setColorSchemeResources(2131099783, 2131099783, 2131099783, 2131099783, 2131099783);
        binding.refreshLayout.setOnRefreshListener(() -> {
            refreshSettings();
        });
        // Registered here and removed in onDestroy through unregisterReceivers, so every view
        // creation must be matched by a destroy to avoid duplicate observer callbacks.
        ObserverRegistry.getInstance().addObserver(this);
        return binding.getRoot();
    }

    /**
     * Refresh runs as a chain: a profile fetch with id 99999, then onProfileLoaded requests the
     * sections, then handleSettingsResponse or onError2 stops the spinner. On the recharge tab
     * nothing is requested.
     */
    private void refreshSettings() {
        if(!activity.isRechargeTab()){
            UserProfileManager.getInstance().addListener(this).fetchProfile(activity,99999,false);
            activity.submitForNumber("settings", 7);
            lastOpenTime=System.currentTimeMillis();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dndRequest != null) {
            dndRequest.cancel();
            dndRequest = null;
        }
        dndInProgress = false;
        unregisterReceivers();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // userMode is 1 when the profile status is zero and the operator is Pelnora, 2 for Pelnora
        // otherwise, and 3 in both other cases. Mode 3 hides the content banner and the tier
        // section and disables the DND and roaming toggles.
        if (AppUtils.isMptProfileStatusZero(activity) && AppUtils.isPelnoraOperator(activity)) {

            userMode = 1;
        } else if (AppUtils.isMptProfileStatusZero(activity)) {
            userMode = 3;
        } else if (AppUtils.isPelnoraOperator(activity)) {
            userMode = 2;
        } else {
            userMode = 3;
        }

        binding.balanceText.setText(SecurePrefs.getInstance(activity).getString("nickname"));
        binding.statusText.setText(2131952837);
        binding.titleText.setOnClickListener(SettingsFragment.this);
        binding.actionText.setOnClickListener(SettingsFragment.this);
        binding.actionText.setText(activity.getString(2131952901, RequestHeaders.getInstance().getVersionName()));
        updateProfileView();

        binding.contentLayout.setOnClickListener(SettingsFragment.this);
        binding.subtitleText.setText(activity.formatSubtitle(activity.getSubtitleValue()));

        // Sections are requested only when an oauth token is stored and the recharge tab is not
        // active; otherwise the screen shows just the profile header.
        String oauth = SecurePrefs.getInstance(activity).getString("oauth");
        if (!activity.isRechargeTab() && !TextUtils.isEmpty(oauth)) {
            AppLogger.logInfo("Settings Open", "Settings Open");
            // The stored sync time is read per language code and passed with the request, and the
            // request key combines language and B2B user type, so each combination has its own
            // cached section list.
            int timeStamp = AppUtils.getValueSyncState(activity, "settingspagetime" + AppUtils.getLanguageCode(activity));
            ApiRequests.getInstance().getHomeSections(activity,
                    timeStamp, this, REQUEST_SETTINGS, "settingsection" + activity.getLanguage() + AppUtils.getB2bUserType(activity), "8", false
            );
            // The number submission is delayed three seconds so it does not compete with the
            // section request that was just sent.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.submitForNumber("settings", 3);
                    lastOpenTime = System.currentTimeMillis();
                }
            }, 3000);
        }
        if (userMode != 3) {
            // In userModes 1 and 2 the content layout gets a left-to-right gradient with radius
            // scaled from 8 and is shown; mode 3 hides it.
            binding.contentLayout.setBackground(AppUtils.createGradientDrawable(
                    new int[]{ContextCompat.getColor(activity,2131101258), ContextCompat.getColor(activity,2131101301)},
                    GradientDrawable.Orientation.LEFT_RIGHT, activity.scaleToScreen(8), 0));
            binding.contentLayout.setVisibility(View.VISIBLE);
        } else {
            binding.contentLayout.setVisibility(View.GONE);
        }

        // Listen for VIP points updates
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnora.selfcare.vipupdatepoints");
        // This is registered on every onViewCreated and unregistered in onDetach. Any earlier
        // registration is removed first so re-creating the view keeps a single registration.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(profileReceiver);
        LocalBroadcastManager.getInstance(activity).registerReceiver(profileReceiver, filter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(profileReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (isLocationEnabled()) {
                SecurePrefs.getInstance(activity).putBoolean("LOCATION_ENABLED", true);
                if (pendingToggleTag != null) {
                    settingsSection.setToggleState(pendingToggleTag.optString("settingtype"), true);
                }
            } else {
                SecurePrefs.getInstance(activity).putBoolean("LOCATION_ENABLED", false);
                if (pendingToggleTag != null) {
                    settingsSection.setToggleState(pendingToggleTag.optString("settingtype"), false);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    // Handle template empty
    @Override
    public void onDataError(String title, int templateId, JSONObject metadata) {
        binding.tabLayout.setVisibility(View.GONE);
    }


    /**
     * Rebuilds tabLayout with a single template-64 carousel. The section must be a JSONArray; any
     * other type throws and is logged. The title is empty because the reference object has no
     * title key. Item clicks reuse handleItemClick.
     */
    @Override
    public void onDataLoaded(Object section, int templateId, boolean isShimmer, String title,
                                     Object metadata, Object sectionContainer) {
        try {

            binding.tabLayout.removeAllViews();
            JSONObject jsonObjectRefer = new JSONObject();
            jsonObjectRefer.put("tmplid", 64);

            JSONArray data = (JSONArray) section;
            TemplatePackages templatePackages = new TemplatePackages(
                    activity,
                    jsonObjectRefer.optString("title"),
                    jsonObjectRefer,
                    -1
            );
            templatePackages.setActionListener((item, selectedId, pos) -> {
                handleItemClick(item);
            });
            templatePackages.setShimmerEnabled(false);
            templatePackages.setTemplateId(jsonObjectRefer.optInt("tmplid"));
            templatePackages.setLayoutResId(2131559156);
            templatePackages.setItemWidth(activity.scaleToScreen(300));
            templatePackages.setItemHeight(activity.scaleToScreen(140));
            // initSection runs before setViewTagInteger and setItems so that the items are added
            // to an initialised view.
            templatePackages.initSection();
            templatePackages.setViewTagInteger(jsonObjectRefer.optInt("tmplid"));
            templatePackages.setItems(data);
            binding.tabLayout.addView(templatePackages.getView());


        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onError(String message, int requestId) {
        try {
            if (requestId == -1000 && !activity.isActiveAndNotFinishing()) {
                activity.showSnackbarResource(2131952984);
                activity.showPermissionRequest(REQUEST_LOGOUT);
                activity.initScreen();
            } else {
                activity.showTitledMessage(getString(2131951953), message);
                UserProfileManager.getInstance().removeListener(this);
            }

        } catch (Exception ex) {
            AppLogger.logException(ex);

        }

    }

    @Override
    public void onError2(int code, String message) {
        super.onError2(code, message);
        // Reset DND flag on error
        if (code == 12) {
            dndInProgress = false;
        }
        if(code==99999||code==10)
            stopRefreshDelayed();
    }


    @Override
    public void onApiResponse(int requestId, Object response, boolean isShowError, Object extras) {
        if (requestId == REQUEST_SETTINGS) {
            handleSettingsResponse(response, isShowError);
        } else if (requestId == 0 || requestId == 1) {
            handleDndToggleResponse(response, requestId);
        } else if (requestId == 12) {
            handleDndResponse(response);
            dndInProgress = false;
        } else if (requestId == 13) {
            handleRoamingResponse(response);
        } else if (requestId == 14) {
            handleRoamingToggleResponse(response, roamingEnabled ? 1 : 0);
        }
    }

    /**
     * Clears bottomBar and rebuilds every section in ascending "order". Nothing is rendered unless
     * status_code is "0". When the reply is not a shimmer, the current sync time is copied into
     * the language-specific "_local" key.
     */
    private void handleSettingsResponse(Object response, boolean isShimmer) {
        try {



            stopRefreshDelayed();
            binding.bottomBar.removeAllViews();

            JSONObject responseObj = new JSONObject(response.toString());

            if (responseObj.optString("status_code").equalsIgnoreCase("0")) {
                if (!isShimmer) {
                    SecurePrefs.getInstance(activity).putString("settingspagetime" + AppUtils.getLanguageCode(activity) + "_local",
                            SecurePrefs.getInstance(activity).getString("settingspagetime"));
                }

                JSONArray sectionsArray = AppUtils.sortJsonArrayByKey(responseObj.optJSONArray("data"), "order");
                if (sectionsArray.length() > 0) {
                    for (int i = 0; i < sectionsArray.length(); i++) {
                        JSONObject sectionObj = sectionsArray.optJSONObject(i);
                        // optInt accepts both 64 and "64". The later optString comparisons match
                        // numeric and string tmplid values alike.
                        if (sectionObj.optInt("tmplid") == 64) {
                            int imageCount = 0;
                            JSONArray shortLinksArray = AppUtils.sortJsonArrayByKey(sectionObj.optJSONArray("shortlinks"), "order");
                            if (shortLinksArray != null && shortLinksArray.length() > 0) {


                                for (int k = 0; k < shortLinksArray.length(); k++) {
                                    // Integer.parseInt throws on non-numeric shorttext, which
                                    // aborts the whole settings render through the outer catch.
                                    JSONObject shortLinkObj = shortLinksArray.optJSONObject(k);
                                    if (!TextUtils.isEmpty(shortLinkObj.optString("shorttext"))) {
                                        imageCount = Integer.parseInt(shortLinkObj.optString("shorttext"));
                                    }
                                }
                                // The banner count comes from the last non-empty shorttext. For
                                // example, "2", "", "5" gives 5.
                                activity.showBanner(2, imageCount, null, this, false,false, false);
                            }
                            continue;
                        }
                        if (sectionObj.optString("tmplid").equalsIgnoreCase("59")) {
                            if (userMode != 3) {
                                // A new TierSection replaces any earlier one, so the broadcast
                                // receiver updates only the latest.
                                tierSection = new TierSection(binding.bottomBar, this, userMode);
                                tierSection.init(activity, "59");
                                tierSection.setItems(
                                        AppUtils.sortJsonArrayByKey(sectionObj.optJSONArray("shortlinks"), "order")
                                );
                                tierSection.setTitle(sectionObj.optJSONObject("metadata").optString("title"));
                                AppLogger.logInfo("Settings", "Settings tier: " + SecurePrefs.getInstance(activity).getString("customer_tier"));
                                AppLogger.logInfo("Settings", "Settings tier: desc: " + SecurePrefs.getInstance(activity).getString("customer_tier_desc"));

                                tierSection.setTierInfo(getString(2131952908, SecurePrefs.getInstance(activity).getString("customer_tier_desc")), SecurePrefs.getInstance(activity).getString("current_om_points"),activity);
                            }
                            continue;
                        }
                        if (sectionObj.optString("tmplid").equalsIgnoreCase("60")) {
                            // New section objects are created on every reply because bottomBar was
                            // cleared above.
                            shortLinksSection = new ShortLinksSection(activity,binding.bottomBar,this,userMode);
                            bindShortLinksSection(sectionObj);
                        } else if (sectionObj.optString("tmplid").equalsIgnoreCase("61")) {
                            // Replaces the field, so toggle replies and onResume act on the newest
                            // section.
                            settingsSection = new SettingsSection(binding.bottomBar, this);
                            settingsSection.init(activity, "61");

                            JSONArray shortLinksArray = AppUtils.sortJsonArrayByKey(sectionObj.optJSONArray("shortlinks"), "order");
                            applyToggleStates(shortLinksArray);

                            settingsSection.setItems(shortLinksArray);
                            settingsSection.setTitle(sectionObj.optJSONObject("metadata").optString("title"));
                            settingsSection.setToggleListener(toggleListener);
                        } else if (sectionObj.optString("tmplid").equalsIgnoreCase("62")) {
                            SettingsSection aboutSection = new SettingsSection(binding.bottomBar, this);
                            aboutSection.init(activity, "62");
                            aboutSection.setItems(AppUtils.sortJsonArrayByKey(sectionObj.optJSONArray("shortlinks"), "order"));
                            aboutSection.setTitle(sectionObj.optJSONObject("metadata").optString("title"));
                        }
                    }
                }

                // DND and roaming status are fetched only after the sections are built, so
                // settingsSection exists (if template 61 was sent) when those replies arrive.
                if (AppUtils.isPelnoraOperator(activity)) {
                    requestDndStatus();
                    ApiRequests.getInstance().getRoamingStatus(activity, SettingsFragment.this, "settings", 13);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void handleDndResponse(Object response) {
        if (response != null) {
            try {
                JSONObject dndResp = new JSONObject(response.toString());
                if (dndResp.optString("status_code").equalsIgnoreCase("0")) {
                    // The status text is trimmed and parsed: "0" turns the DND toggle off and "1"
                    // turns it on.
                    int status = parseIntOrDefault(dndResp.optString("directoryservice").trim());
                    if (settingsSection != null) settingsSection.setToggleState("DND", status == 1);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    private void handleDndToggleResponse(Object response, int requestId) {
        // Handles the reply to a DND change, where request id 1 means enable and 0 means disable.
        // Success re-enables the toggle and shows the server message with the success icon;
        // failure disables the toggle and shows the error icon. settingsSection must be non-null.
        if (response != null) {
            try {
                JSONObject resp = new JSONObject(response.toString());
                if (resp.optString("status_code").equalsIgnoreCase("0")) {
                    if (requestId == 1) {
                        AnalyticsEvents.getInstance().sendActionName(activity, "DND Enabled");
                    } else {
                        AnalyticsEvents.getInstance().sendActionName(activity, "DND Disabled");
                    }
                    settingsSection.setToggleEnabled(true, "DND");
                    activity.showMessageDialog(2131231474, "", resp.optString("status_desc"), -1, getString(2131952379), "", null, null);
                } else {
                    settingsSection.setToggleEnabled(false, "DND");
                    activity.showMessageDialog(2131231475, "", resp.optString("status_desc"), -1, getString(2131952379), "", null, null);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    private void handleRoamingResponse(Object response) {
        // A non-zero status_code shows the server message and stops. If settingsSection is null,
        // roamingEnabled is also left unchanged.
        if (response != null) {
            try {
                JSONObject roamingResp = new JSONObject(response.toString());
                if (!roamingResp.optString("status_code").equalsIgnoreCase("0")) {
                    activity.showMessageDialog(2131231475, "", roamingResp.optString("status_desc"), -1, getString(2131952379), "", null, null);
                    return;
                }
                int roamingStatus = parseIntOrDefault(roamingResp.optString("roamingStatus").trim());
                if (settingsSection == null) return;
                roamingEnabled = (roamingStatus == 1);
                settingsSection.setToggleState("ROAMING", roamingStatus == 1);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    private void handleRoamingToggleResponse(Object response, int enable) {
        // The enable value comes from roamingEnabled. Turning roaming on shows an info dialog with
        // action 1, which onPositiveAction answers with the buy-packs deeplink; turning it off
        // shows a plain success message.
        if (response != null) {
            try {
                JSONObject resp = new JSONObject(response.toString());
                if (resp.optString("status_code").equalsIgnoreCase("0")) {
                    JSONObject data = new JSONObject();
                    data.put("status", enable + "");
                    settingsSection.setToggleEnabled(true, "ROAMING");
                    if (enable == 1) {
                        activity.showRoamingInfoDialog(2131558990, getString(2131952776), resp.optString("status_desc"), 1, AppStringsManager.getInstance().getStringOrResource(activity, "barp", 2131951720), getString(2131952379), this, 0);
                    } else {
                        activity.showMessageDialog(2131231474, "", resp.optString("status_desc"), -1, getString(2131952379), "", null, null);
                    }
                } else {
                    settingsSection.setToggleEnabled(false, "ROAMING");
                    activity.showMessageDialog(2131231475, "", resp.optString("status_desc"), -1, getString(2131952379), "", null, null);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    @Override
    public void onProfileLoaded(JSONObject userEvent) {
        int requestId = -1;
        try {
            AppLogger.logInfo("onUpdateProfile", "onUpdateProfile: " + userEvent);
            UserProfileManager.getInstance().removeListener(this);
            requestId = userEvent.getInt("requestId");
            //add here for settings fetch
            if(99999==requestId){
                ApiRequests.getInstance().getHomeSections(activity,
                        7, this, REQUEST_SETTINGS, "settingsection"+activity.getLanguage()+ AppUtils.getB2bUserType(activity), "8", false
                );
            }else{
                SecurePrefs.getInstance(activity).putString("activityrelaunch_lang", "yes");
                AnalyticsEvents.getInstance().sendClick(activity, requestId == 6 ? "Langauge changed to MM" : "Langauge changed to EN");
                SecurePrefs.getInstance(activity).putString("language", (requestId == 6 ? 2 : 1) + "");
                SecurePrefs.getInstance(activity).putString("balancedata", "");
                UrlCacheManager.getInstance().removeCacheEntry("baluser" + AppUtils.getMsisdn(activity) + "1", activity);
                UrlCacheManager.getInstance().removeCacheEntry("baluser" + AppUtils.getMsisdn(activity) + "2", activity);
                activity.restartForLanguageChange(false);
            }

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }


    @Override
    public void onNeutralAction(int requestId) {

    }

    @Override
    public void onNegativeAction(int requestId) {
        // Only records the cancel; the dialog itself is dismissed elsewhere.
        AnalyticsEvents.getInstance().sendPopupClick((BaseActivity) getActivity(), "Logout", "Cancel");
    }

    //Click listener

    @Override
    public void onEvent(int requestId, Object selectedItem) {
        // Handles dialog actions. 201 comes from the profile dialog in onSettingsShown, 10 opens
        // the upgrade URL or registration from the payload, and 11 does nothing. Any other id logs
        // the user out.
        try {
            if (requestId == 201) {
                activity.openUnifiedProfile();
            } else {
                switch (requestId) {
                    case 10: {
                        JSONObject dataObject = (JSONObject) selectedItem;
                        if (TextUtils.isEmpty(dataObject.optString("url"))) {
                            activity.openCbmRegistration();
                        } else {
                            DeeplinkHandler.getInstance(activity).onBannerClick((JSONObject) selectedItem, 1);
                        }
                        refreshAfterDelay();
                        break;
                    }
                    case 11:
                        break;
                    default:
                        AnalyticsEvents.getInstance().sendPopupClick((BaseActivity) getActivity(), "Logout", "Confirm");
                        activity.showPermissionRequest(REQUEST_LOGOUT);
                        activity.sendLogout(1);
                        break;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onStatusEvent(int requestId, Object data) {
    }

    @Override
    public void onPositiveAction(int action) {
        if (action == 1) {
            activity.handleBuyPacksDeeplink(9);
            refreshAfterDelay();
        }
    }


    @Override
    public void onEvent(JSONObject response, String name) {
        try {

            lastOpenTime=0;
            updateProfileView();
            if (response.has("statusinfo")) {
                JSONObject statusinfo = response.optJSONObject("statusinfo");
                if (statusinfo != null) {
                    activity.changeLanguageIndex(statusinfo.optInt("userstatuscode"));
                }

            }
        } catch (
                Exception ex) {
            AppLogger.logException(ex);

        }
    }

    public void onSettingsShown() {
        // Called when the settings page becomes visible. It locks the drawer, refreshes the
        // profile header and, for a Pelnora user without a profile, offers the profile dialog
        // (action 201) unless it was already shown today.
        try {
            activity.getDrawerLayout().setDrawerLockMode(2);
            updateProfileView();
            if(!AppUtils.isMoaProfileAvailable(activity)){
                if(AppUtils.isPelnoraOperator(activity) && !AppUtils.wasProfileDialogShownToday(activity)){
                    activity.showMoaDialog(-1,2131231471, AppStringsManager.getInstance().getStringOrResource(activity, "updateprofile", 2131952875),AppStringsManager.getInstance().getStringOrResource(activity, "wyltuyp", 2131952932),201,activity.getString(2131952955),activity.getString(2131952346),SettingsFragment.this,null,false);

                }
            }

        } catch (Exception ex) {
            AppLogger.logException(ex);

        }
        // Outside the try block, so the VPN check still runs if an earlier step throws.
        activity.checkVpnState();
    }

    /**
     * Returns false only when both the gps and network providers are off. When no LocationManager
     * is returned or a call throws, it falls through to true.
     */
    public boolean isLocationEnabled() {
        try {
            LocationManager locationManager = (LocationManager) activity.getSystemService("location");
            if (locationManager != null) {
                boolean gpsEnabled = locationManager.isProviderEnabled("gps");
                boolean networkEnabled = locationManager.isProviderEnabled("network");
                if (!gpsEnabled && !networkEnabled) {
                    return false;
                }
            }
        } catch (Exception exc) {
            AppLogger.logException(exc);
        }

        return true;
    }
}
