/*
 * Shows the account-details page: a cover-flow of balance cards, the user's name, number and
 * picture, an inbox badge, and a nested ViewPager2 of pack-listing tabs built from string arrays.
 * onCreateView reads the stored profile and balance data and builds the pack tabs, leaving out the
 * fourth for one business user type. onViewCreated registers a local broadcast receiver that
 * reloads the balances or profile details when the app announces a change, and onDetach
 * unregisters it. Usage-history and settings clicks are handled here, while menu and search clicks
 * go to the host activity.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.BalanceAdapter2;
import app.adapters.BuyPacksTabsAdapter;

import app.core.SecurePrefs;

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

import androidx.viewpager2.widget.ViewPager2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayoutMediator;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTabLayout;
import com.pelnora.selfcare.controls.RecyclerCoverFlow;
import com.pelnora.selfcare.rfgaemtns.packs.MyExistingPackListing;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import appsupport.AppConfig;

import androidx.core.content.ContextCompat;
public class MyAccountDetails extends Parent implements View.OnClickListener{
    private Pelnora pelnora;
    private RecyclerCoverFlow coverFlow;
    private TextView nameText;
    /**
     * This is the start tab for the pack pager. It stays -1 without arguments, but newInstance
     * always supplies one under "tabid".
     */
    private int tabIndex = -1;
    private TextView badgeText;
    /**
     * balanceJson and hasBalance are rebuilt from storage on each updateBalance call.
     */
    private JSONObject balanceJson;
    private boolean hasBalance;
    private CustomTabLayout tabLayout = null;
    private BuyPacksTabsAdapter adapter = null;
    private ImageView profileImage;
    private BalanceAdapter2 balanceAdapter;

    public static MyAccountDetails newInstance(int tabId) {
        MyAccountDetails fragment = new MyAccountDetails();
        Bundle bundle = new Bundle();
        // The key is the lowercase "tabid" that onCreate reads back, which is not the "tabId" key
        // MyAccount uses.
        bundle.putInt("tabid", tabId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        pelnora = (Pelnora) context;
    }

    @Override
    public void onClick(View v) {
        try {
            // Only the usage-history icon and the settings row lead anywhere. Other views that use
            // this listener, such as the name heading, fall through with no action.
            if (v.getId() == R.id.menuImagesVIew) {
                pelnora.openUsageHistory();
            } else if (v.getId() == R.id.layoutSetting) {
                pelnora.openMySettings(null, "home");
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            // Bundle.getInt returns 0 when the key is absent, so present arguments with no "tabid"
            // give tab 0, not -1.
            tabIndex = getArguments().getInt("tabid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(R.layout.mybuypacks_tabs, container, false);
        try {
            View btnCnd = view.findViewById(R.id.menuImagesVIew);
            btnCnd.setOnClickListener(this);

            TextView userNumber = view.findViewById(R.id.userMSISDN);

            // Initialize cover flow
            coverFlow = view.findViewById(R.id.cover_flow);
            balanceAdapter = new BalanceAdapter2(pelnora);
            badgeText = view.findViewById(R.id.badgeText);
            coverFlow.setFlatFlow(true);
            coverFlow.setAdapter(balanceAdapter);
            // The balance adapter is attached first, so the stored balances fill the cards on the
            // first pass.
            updateBalance();

            nameText = view.findViewById(R.id.heading);

            // Click listeners
            RelativeLayout menuSetting = view.findViewById(R.id.layoutSetting);
            menuSetting.setOnClickListener(this);

            String profileData = SecurePrefs.getInstance(pelnora).getString("profileData");
            AppLogger.logInfo("Profile data","Profile data: " + profileData);

            JSONObject profileJson = new JSONObject();
            // With no stored profile the empty object makes optString return "", which sends the
            // name to the nickname fallback below.
            if (!TextUtils.isEmpty(profileData)) {
                profileJson = new JSONObject(profileData);
            }
            nameText.setText(profileJson.optString("shortname"));
            // A shortname that is empty or is the literal text "null" is replaced by the stored
            // nickname.
            if (TextUtils.isEmpty(profileJson.optString("shortname")) || "null".equalsIgnoreCase(profileJson.optString("shortname"))) {
                nameText.setText(SecurePrefs.getInstance(pelnora).getString("nickname"));
            }

            nameText.setOnClickListener(this);

            // Usage history
            View usageHistoryMenu = view.findViewById(R.id.menuImagesVIew);
            usageHistoryMenu.setOnClickListener(this);

            userNumber.setText(pelnora.getMsisdn());

            ImageView menu = view.findViewById(R.id.menu);
            profileImage = view.findViewById(R.id.userProfile);
            menu.setOnClickListener(pelnora);

            View searchContainer = view.findViewById(R.id.searchContainer);
            View btn_cnd = view.findViewById(R.id.view_iv);
            btn_cnd.setVisibility(View.VISIBLE);
            searchContainer.setOnClickListener(pelnora);
            btn_cnd.setOnClickListener(pelnora);


            tabLayout = view.findViewById(R.id.tablayout_packs);
            ViewPager2 pager = view.findViewById(R.id.pager_packs);
            // This nested pager does not save or restore its state along with the parent view
            // hierarchy.
            pager.setSaveFromParentEnabled(false);
            adapter = new BuyPacksTabsAdapter(this);
            ImageLoader.loadImageWithError(activity, SecurePrefs.getInstance(activity).getString("profilepic_path"), profileImage, R.drawable.emptyuserpic);
            // Ids and titles are parallel arrays read at the same index. The loop runs over the
            // titles.
            String[] stringIds = getResources().getStringArray(R.array.buypacks_ids);
            String[] stringTitles = getResources().getStringArray(R.array.buypacks_titles);

            // Add tabs from xml
            int selectedTab = tabIndex;
            for (int position = 0; position < stringTitles.length; position++) {
                // For the configured business user type, the tab at index 3 is left out, and a
                // requested start tab after it shifts down by one so it still points at the same
                // tab. For example, tabIndex 5 becomes 4, while tabIndex 3 stays 3 and lands on
                // the tab that followed the skipped one.
                if (SecurePrefs.getInstance(activity).getString("b2busertype").equalsIgnoreCase(AppConfig.B2B_USER_TYPE) && position == 3){
                    if (selectedTab > position) selectedTab--;
                    continue;
                }
                adapter.addFragment(MyExistingPackListing.newInstance(stringTitles[position], stringIds[position]), stringTitles[position]);
            }
            pager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // The mediator is attached only after the adapter holds every tab, so the strip gets
            // one tab per pack page.
            setupTabs(pager, selectedTab);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // This pairs with the registration in onViewCreated. LocalBroadcastManager ignores an
            // unregister for a receiver it does not hold.
            LocalBroadcastManager.getInstance(pelnora).unregisterReceiver(balanceReceiver);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each time the page is shown again, the activity's connection check is called with
            // false, as on view creation.
            pelnora.onConnectionChecked(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Unregistering first keeps a single registration when the view is recreated for the
            // same fragment, because the receiver object lives as long as the fragment.
            LocalBroadcastManager.getInstance(pelnora).unregisterReceiver(balanceReceiver);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

        IntentFilter intentFilter = new IntentFilter();
        // The receiver listens for two app-local actions: one for new balance data and one for
        // profile updates.
        intentFilter.addAction("com.pelnora.selfcare.pf.bal");
        intentFilter.addAction("com.pelnora.selfcare.profileupdate");
        LocalBroadcastManager.getInstance(pelnora).registerReceiver(balanceReceiver, intentFilter);

        pelnora.onConnectionChecked(false);
        updateBadge();
    }

    private final BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (context == null || intent == null) return;
                // A profile update reloads the picture and shows the stored nickname, not the
                // shortname used on first display. A balance broadcast re-reads the stored balance
                // data.
                if ("com.pelnora.selfcare.profileupdate".equalsIgnoreCase(intent.getAction())) {
                    ImageLoader.loadImageWithError(activity, SecurePrefs.getInstance(activity).getString("profilepic_path"), profileImage, R.drawable.emptyuserpic);
                    nameText.setText(SecurePrefs.getInstance(pelnora).getString("nickname"));
                } else if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.pf.bal")) {
                    updateBalance();
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }

        }
    };

    private void setupTabs(ViewPager2 pager, int parameter) {
        try {
            new TabLayoutMediator(tabLayout, pager, (tab, position) -> {
                try {
                    tab.setText(adapter.getPageTitle(position));
                    TextView tabView = (TextView) View.inflate(activity, R.layout.layout_tabview, null);
                    tabView.setGravity(Gravity.CENTER);
                    tabView.setTextColor(ContextCompat.getColor(activity, R.color.black_20p));
                    tabView.setText(adapter.getPageTitle(position));
                    // Only position 0 starts white, and the other tabs use the dimmer black_20p
                    // colour.
                    if (position == 0) {
                        tabView.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    }
                    tab.setCustomView(tabView);
                    tab.setId(position);
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            }).attach();

            // The start tab is selected with a smooth scroll. ViewPager2 clamps -1 to the first
            // page and an index past the end to the last page.
            pager.setCurrentItem(parameter, true);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    private void updateBalance() {
        try {
            // When the stored balance data is empty nothing changes, so the cards keep whatever
            // they showed before.
            String balanceData = SecurePrefs.getInstance(activity).getString("balancedata");
            AppLogger.logInfo("MyAccountDetails","Balance data: " + balanceData);

            if (!TextUtils.isEmpty(balanceData)) {

                coverFlow.setVisibility(View.VISIBLE);
                balanceJson = new JSONObject(balanceData);
                hasBalance = AppUtils.isAmountDisplayable(balanceJson);

                // Each present section is tagged with a card type: bonus 4, voice 0, data 1, sms
                // 3. put changes the nested object inside balanceJson itself and returns it, so
                // that same object goes into the list.
                JSONArray orderedBalances = new JSONArray();

                // A key that is missing is left out of the list.
                if (balanceJson.optJSONObject("bonus") != null) orderedBalances.put(balanceJson.optJSONObject("bonus").put("type", 4));
                if (balanceJson.optJSONObject("voice") != null) orderedBalances.put(balanceJson.optJSONObject("voice").put("type", 0));
                if (balanceJson.optJSONObject("data") != null) orderedBalances.put(balanceJson.optJSONObject("data").put("type", 1));
                if (balanceJson.optJSONObject("sms") != null) orderedBalances.put(balanceJson.optJSONObject("sms").put("type", 3));

                // The card order is then decided by sorting on each section's "sno" field.
                JSONArray sorted = AppUtils.sortJsonArrayByKey(orderedBalances, "sno");
                // hasBalance comes from AppUtils.isAmountDisplayable on the whole balance object
                // and is passed to the adapter with the cards.
                balanceAdapter.setItems(sorted, hasBalance);
                balanceAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
            AppLogger.logException(ignored);
        }
    }

    public void updateBadge() {
        try {
            // The unread inbox count comes from the activity's messaging client. A count of 3
            // shows "3", while zero or less hides the badge as INVISIBLE, which keeps its space in
            // the layout.
            int badgeCount = activity.getClevertap().getInboxMessageUnreadCount();
            if (badgeText != null) {
                if (badgeCount > 0) {
                    badgeText.setText("" + badgeCount);
                    badgeText.setVisibility(View.VISIBLE);
                } else {
                    badgeText.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

}//end of class
