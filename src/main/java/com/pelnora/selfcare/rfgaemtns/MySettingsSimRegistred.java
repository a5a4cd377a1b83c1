/*
 * Hosts the "My Profile" screen for a registered SIM: a header with picture, nickname, number and
 * status, above a two-page tab pager (my info, manage numbers). onCreateView builds the header
 * from stored preferences, creates the pager pages in a fixed order, attaches the tabs and
 * registers a one-shot local broadcast receiver. onViewCreated then asks UserProfileManager for
 * the profile, whose answer arrives in onProfileLoaded and fills the nickname, picture and shared
 * locationData. When the fragment is shown again, onHiddenChanged refreshes the header and tells
 * the child pages to reload; onDetach undoes the receiver and listener registrations.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.ParentPagerAdapter;

import ApiCallbacks.ActionListener;

import app.core.AnalyticsLogger;
import app.core.AppStringsManager;
import app.core.SecurePrefs;
import app.core.UserProfileManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTabLayoutPager;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.rfgaemtns.homelocation.ProfileLocation;
import com.pelnora.selfcare.rfgaemtns.multipleaccounts.MyNumbersReRegistration;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class MySettingsSimRegistred extends Parent implements View.OnClickListener, ActionListener, UserProfileManager.ProfileListener {

    CustomTextView subAccountButton;
    private ImageView profileImage;
    private TextView nicknameView;
    private ViewPager2 viewPager;
    private CustomTextView statusView;
    /**
     * Home address, longitude and latitude shared with child pages through getLocationData; filled
     * from the profile response or from the stored "profileData" JSON.
     */
    private final JSONObject locationData = new JSONObject();
    private CustomTabLayoutPager tabLayout = null;
    private ParentPagerAdapter pagerAdapter = null;
    private String fromScreen = "";

    /**
     * Handles the "com.pelnora.selfcare.pf" action once: it unregisters itself first, then
     * refreshes the adapter and attaches a new tab mediator; onCreateView registers it again on
     * the next view creation.
     */
    private final BroadcastReceiver profileUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != context && null != intent && null != intent.getAction() &&
                    intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.pf")) {
                unregisterReceiver();
                MySettingsSimRegistred.this.pagerAdapter.notifyDataSetChanged();
                setupTabs(viewPager);
            }
        }
    };

    /**
     * Any exception from LocalBroadcastManager is logged, not thrown, so this can be called
     * whether or not the receiver is registered; onCreateView relies on that to clear an earlier
     * registration first.
     */
    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(profileUpdateReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Walks every pager page; a ProfileLocation page gets locationData reloaded from the stored
     * "profileData" JSON before its onArgumentsReady(null), a MyNumbersReRegistration page only
     * gets onArgumentsReady(null), and other pages are left alone.
     */
    private void updateProfileFragments() {
        if (null != pagerAdapter) {
            final int itemCount = pagerAdapter.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                if (pagerAdapter.getParent(i) instanceof ProfileLocation) {
                    final String profileData = SecurePrefs.getInstance(activity).getString("profileData");
                    try {
                        // If the stored profile string is not valid JSON, the exception is logged
                        // and that page is not notified; the loop still goes on to later pages.
                        final JSONObject outerJsonObject = new JSONObject(profileData);
                        locationData.put("homeaddr", outerJsonObject.optString("homeaddr"));
                        locationData.put("longitude", outerJsonObject.optString("longitude"));
                        locationData.put("latitude", outerJsonObject.optString("latitude"));
                        pagerAdapter.getParent(i).onArgumentsReady(null);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                } else if (pagerAdapter.getParent(i) instanceof MyNumbersReRegistration) {
                    pagerAdapter.getParent(i).onArgumentsReady(null);
                }
            }
        }
    }

    /**
     * Last selected tab as "8-<position>", kept so onHiddenChanged can hand it back to the
     * activity; empty until a page is selected.
     */
    private String currentPageId = "";

    /**
     * The from value is stored in the "from" argument. fromScreen is read later from it in
     * onCreateView.
     */
    public static MySettingsSimRegistred newInstance(final String from, final String screenId) {
        // Only "from" goes into the arguments; screenId is kept as a field, so it is not part of
        // the saved arguments.
        final MySettingsSimRegistred f = new MySettingsSimRegistred();
        final Bundle args = new Bundle();
        args.putString("from", from);
        f.setArguments(args);
        f.setScreenId(screenId);
        return f;
    }

    private void setScreenId(final String id) {
        this.screenId = id;
    }

    private String screenId = "";

    private void selectInitialPage(String deeplinkId) {
        try {
            // Opens on the manage numbers page (index 1) only when screenId is "homemynumbers" in
            // any letter case; every other screenId, including the default empty one, opens the my
            // info page (index 0).
            viewPager.setCurrentItem("homemynumbers".equalsIgnoreCase(screenId) ? 1 : 0);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void setupPages(ViewPager2 viewPager) {
        // The order of addParent calls fixes the page indexes: index 0 is the details page, which
        // onProfileLoaded casts to MyDetailsSimRegistered, and index 1 is the numbers page that
        // selectInitialPage targets.
        pagerAdapter.addParent(MyDetailsSimRegistered.newInstance(),
        		AppStringsManager.getInstance().getStringOrResource(activity, "myinfo", R.string.myinfo));
        pagerAdapter.addParent(MyNumbersReRegistration.newInstance(fromScreen), AppStringsManager.getInstance().getStringOrResource(activity, "managenumbers", R.string.managenumbers));
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Runs the mediator callback once per adapter position, giving each tab the adapter title both
     * as tab text and in an inflated custom_tab view; the receiver calls this again after a
     * profile update.
     */
    private void setupTabs(ViewPager2 viewPager) {
        // Each tab gets a custom text view with the adapter title.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            try {
                tab.setText(pagerAdapter.getTitle(position));
                final TextView v = (TextView) View.inflate(activity, R.layout.custom_tab, null);
                v.setGravity(Gravity.CENTER);
                v.setTextColor(ContextCompat.getColor(activity, R.color.tabs_text_color));
                v.setAllCaps(false);
                v.setTextSize(13);
                v.setText(pagerAdapter.getTitle(position));
                // Fixed mode spreads the tabs evenly across the width instead of letting them
                // scroll.
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tab.setCustomView(v);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }).attach();
    }

    @Override
    public void onApiResponse(int apiId, Object response, boolean isFromCache, Object tag) {
    }

    @Override
    public void onError(String errorMessage, int apiId) {
        // The error dialog is shown only while the fragment is visible, so errors arriving for a
        // hidden or detached screen are dropped.
        if (this.isVisible()) {
            activity.showMessageDialog(R.drawable.info_blue, "", errorMessage, 100, getString(R.string.ok), "", this, null);
        }
    }

    public JSONObject getLocationData() {
        return this.locationData;
    }

    public String getFromScreen() {
        return fromScreen;
    }

    @Override
    public void onEvent(int eventId, Object tag) {
    }

    @Override
    public void onProfileLoaded(JSONObject response) {
        try {
            // Responses that arrive while the fragment is hidden change nothing; onHiddenChanged
            // reloads the nickname and picture from preferences when the screen comes back.
            if (this.isVisible()) {
                String username = response.optString("nickname");
                nicknameView.setText(username);
                locationData.put("homeaddr", response.optString("homeaddr"));
                locationData.put("longitude", response.optString("longitude"));
                locationData.put("latitude", response.optString("latitude"));
                listener.updateToolbar(R.color.app_bg, true, false,
                        AppStringsManager.getInstance().getStringOrResource(activity, "myprofile", R.string.myprofile), R.drawable.ic_settings_dark);
                // An empty stored picture path shows the bundled profile icon; otherwise the image
                // loader is given the path with the same icon as its error fallback.
                if (TextUtils.isEmpty(SecurePrefs.getInstance(activity).getString("profilepic_path"))) {
                    profileImage.setImageResource(R.drawable.ic_profile_icon);
                } else {
                    ImageLoader.loadImageWithError(activity,
                            SecurePrefs.getInstance(activity).getString("profilepic_path"), profileImage, R.drawable.ic_profile_icon);
                }
                ((MyDetailsSimRegistered) pagerAdapter.getParent(0)).updateAddressValue(response.optString("homeaddr"));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onStatusEvent(int eventId, Object tag) {
    }

    @Override
    public void onStatusChanged(int requestCode, boolean isNewStatus) {
        super.onStatusChanged(requestCode, isNewStatus);
    }

    @Override
    public void onClick(View v) {
        try {
            // The back icon and the picture area share one case, so both open the unified profile
            // screen.
            switch (v.getId()) {
                case R.id.manageAccountBtn: {
                    AnalyticsLogger.getInstance().logPage(activity, "My Account", "Add/manage account button clicked");
                    activity.openMyNumbers();
                }
                break;
                case R.id.backIcon:
                case R.id.pictureRL: {
                    activity.openUnifiedProfile();
                }
                break;
                case R.id.todo: {
                    // Passes -1 to openMyAccountDetails.
                    activity.openMyAccountDetails(-1);
                }
                break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The language is applied before inflating, so the views are built with the active
        // locale's resources.
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(R.layout.fragment_rereg_my_info, container, false);
        try {
            view.findViewById(R.id.backIcon).setOnClickListener(this);
            tabLayout = view.findViewById(R.id.tabs);
            RelativeLayout buttonSelectImage = view.findViewById(R.id.pictureRL);
            buttonSelectImage.setOnClickListener(this);
            profileImage = view.findViewById(R.id.profileImage);
            statusView = view.findViewById(R.id.statusView);
            String statusMessage = SecurePrefs.getInstance(activity).getString("profile_status");
            // For the default B2B user type, the status view stays hidden even when a status text
            // is stored; other users see it with the approval background only when the text is not
            // empty.
            if (AppUtils.isB2bUserTypeDefault(activity)) {
                if (!TextUtils.isEmpty(statusMessage)) {
                    statusView.setText(statusMessage);
                    statusView.setVisibility(View.GONE);
                } else {
                    statusView.setVisibility(View.GONE);
                }
            } else {
                if (!TextUtils.isEmpty(statusMessage)) {
                    statusView.setText(statusMessage);
                    statusView.setBackgroundResource(R.drawable.approve_status_bg);
                    statusView.setVisibility(View.VISIBLE);
                } else {
                    statusView.setVisibility(View.GONE);
                }
            }
            subAccountButton = view.findViewById(R.id.manageAccountBtn);
            subAccountButton.setOnClickListener(this);
            String button_text = SecurePrefs.getInstance(activity).getString("subaccount_btntxt");
            // The button is hidden when the stored text is empty or the literal "null" in any
            // case; otherwise " >" is appended, e.g. "Add account" shows as "Add account >".
            if (button_text.equalsIgnoreCase("null") || button_text.isEmpty()) {
                subAccountButton.setVisibility(View.GONE);
            } else {
                subAccountButton.setVisibility(View.VISIBLE);
                subAccountButton.setText(button_text + " >");
            }
            final TextView msisdn = view.findViewById(R.id.rrm);
            nicknameView = view.findViewById(R.id.nickName);
            viewPager = view.findViewById(R.id.settingsViewPager);
            // A limit of 2 keeps the pages next to the visible one created, so with two pages both
            // stay alive for updateProfileFragments and onProfileLoaded.
            viewPager.setOffscreenPageLimit(2);
            viewPager.registerOnPageChangeCallback(pageChangeListener);
            pagerAdapter = new ParentPagerAdapter(this);
            // fromScreen must be read before setupPages, because the numbers page is built with
            // it.
            fromScreen = getArguments() != null ? getArguments().getString("from", "") : "";
            // A missing "screenid" argument, or the text "null", is normalized to an empty string
            // before it is passed to selectInitialPage.
            String deeplinkId = getArguments() != null ? getArguments().getString("screenid") : "0";
            if (null == deeplinkId || "null".equalsIgnoreCase(deeplinkId)) {
                deeplinkId = "";
            }
            // The adapter created above must exist before setupPages, and pages must be added
            // before setupTabs so the mediator finds the titles.
            setupPages(viewPager);
            setupTabs(viewPager);
            selectInitialPage(deeplinkId);
            String msisdnText = activity.getMsisdn();
            msisdn.setText(msisdnText);
            nicknameView.setText(SecurePrefs.getInstance(activity).getString("nickname"));
            // Clears any earlier registration before registering again, so a recreated view does
            // not leave the receiver registered twice.
            unregisterReceiver();
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.pelnora.selfcare.pf");
            LocalBroadcastManager.getInstance(activity).registerReceiver(profileUpdateReceiver, filter);
            activity.requestTransferFee();
            return view;
        } catch (Exception e) {
            AppLogger.logException(e);
            return view;
        }
    }

    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // e.g. selecting the second tab (position 1) gives "8-1", which the activity uses as
            // its menu id.
            currentPageId = "8-" + position;
            activity.setMenuId(currentPageId);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the external cache whenever this fragment is destroyed.
        AppUtils.clearExternalCache(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes both registrations made in onCreateView and onViewCreated, so neither the
        // broadcast nor the profile callback reaches a detached fragment.
        unregisterReceiver();
        UserProfileManager.getInstance().removeListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the screen is shown again, the toolbar, menu id, picture and nickname are reapplied
        // and the child pages are told to reload.
        if (!hidden) {
            listener.updateToolbar(R.color.app_bg, true, false,
                    AppStringsManager.getInstance().getStringOrResource(activity, "myprofile", R.string.myprofile), R.drawable.ic_settings_dark);
            activity.setMenuId(currentPageId);
            ImageLoader.loadImageWithError(activity,
                    SecurePrefs.getInstance(activity).getString("profilepic_path"), profileImage, R.drawable.ic_profile_icon);
            updateProfileFragments();
            nicknameView.setText(SecurePrefs.getInstance(activity).getString("nickname"));
            // Raising the nickname view keeps it drawn above the sibling views in the header.
            nicknameView.bringToFront();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            nicknameView.setText(SecurePrefs.getInstance(activity).getString("nickname"));
            nicknameView.bringToFront();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            listener.updateToolbar(R.color.app_bg, true, false,
                    AppStringsManager.getInstance().getStringOrResource(activity, "myprofile", R.string.myprofile), R.drawable.ic_settings_dark);
            ImageLoader.loadImageWithError(activity,
                    SecurePrefs.getInstance(activity).getString("profilepic_path"), profileImage, R.drawable.ic_profile_icon);
            // Registers this fragment as a listener before the fetch starts, so the response can
            // reach onProfileLoaded.
            UserProfileManager.getInstance().addListener(this).fetchProfile(activity, 1, true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
