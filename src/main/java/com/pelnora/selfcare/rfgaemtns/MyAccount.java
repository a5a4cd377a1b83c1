/*
 * Shows the account screen as a scrollable tab strip over a ViewPager2: an account-details tab, an
 * optional data-sharing browser tab and a usage tab. The arguments read in onCreate pick the
 * starting page here and the sub-tab passed on to the details page. onCreateView builds the
 * adapter, fills it in loadPages, then links tabs and pager in attachTabMediator before selecting
 * the start page. The host activity, captured in onAttach, takes the menu and search clicks and is
 * told which menu entry is current whenever the view is created or shown again.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.TabsPagerAdapter;

import app.core.AppStringsManager;
import app.core.SecurePrefs;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.browser.BrowserConfig;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTabLayout;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.List;

import androidx.core.content.ContextCompat;
public class MyAccount extends Parent implements View.OnClickListener{

    private Pelnora pelnora;
    private ViewPager2 pager;
    /**
     * tabId is the page selected in this pager, and subTabId is handed to the details tab as that
     * page's own start tab. Both stay 0 when the fragment has no arguments.
     */
    private int tabId,subTabId;
    private CustomTabLayout tabLayout = null;

    private TabsPagerAdapter adapter = null;
    private boolean pageSelected = false;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast fails unless the host activity is an Pelnora. Click handlers and the menu id depend
        // on it.
        pelnora = (Pelnora) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            tabId = getArguments().getInt("tabId", 0);
            subTabId = getArguments().getInt("subTabId", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(R.layout.myaccount, container, false);

        try {
            TextView heading = view.findViewById(R.id.heading);
            TextView userMSISDN = view.findViewById(R.id.userMSISDN);

            heading.setText(AppStringsManager.getInstance().getStringOrResource(activity,"myaccount", R.string.myaccount));
            heading.setOnClickListener(this);

            ImageView menu = view.findViewById(R.id.menu);
            // The menu, the search box and the view_iv button are all handled by the host
            // activity's click listener, not by this fragment.
            menu.setOnClickListener(pelnora);

            View searchContainer = view.findViewById(R.id.searchContainer);
            View btnCnd = view.findViewById(R.id.view_iv);

            searchContainer.setOnClickListener(pelnora);
            btnCnd.setOnClickListener(pelnora);

            userMSISDN.setText(pelnora.getMsisdn());

            tabLayout = view.findViewById(R.id.tablayout);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            pager = view.findViewById(R.id.pager);
            pager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
            adapter = new TabsPagerAdapter(this);
            // Order matters here. The pages must be in the adapter before the mediator attaches,
            // because the mediator makes one tab per adapter item. The start page can only be
            // chosen once both exist.
            loadPages(pager);
            attachTabMediator(pager);
            // tabId counts only the pages actually added, so with data sharing off index 1 is
            // usage rather than data share. ViewPager2 clamps an index past the last page to the
            // last page.
            pager.setCurrentItem(tabId);
        } catch (Exception ex) {
            // Any failure while wiring the views is logged, and the partly set-up view is still
            // returned.
            AppLogger.logException(ex);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            if (adapter != null) {
                // Each child page is sent onDestroy directly before the adapter's tab list is
                // emptied.
                List<Parent> fragments = adapter.getFragments();
                if (fragments != null) {
                    for (int i = 0; i < fragments.size(); i++) {
                        fragments.get(i).onDestroy();
                    }
                }
                adapter.clearTabs();
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        pageSelected = !hidden;
        if (!hidden && pager != null) {
            // The menu id is "2-" plus the current page index, e.g. "2-1" while the second tab
            // shows. It is set here and in onViewCreated, so the host learns which account tab is
            // visible.
            pelnora.setMenuId("2-" + pager.getCurrentItem());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageSelected = true;
        if (pager != null) {
            pelnora.setMenuId("2-" + pager.getCurrentItem());
        }
    }

    private void loadPages(ViewPager2 pager) {
        // The details tab is always added first, so index 0 is always account details.
        adapter.addTab(MyAccountDetails.newInstance(subTabId), pelnora.getString(R.string.accountdetails));

        String isDatasharing = SecurePrefs.getInstance(pelnora).getString("isdatashare").trim();
        // The data-share tab is added only when the stored flag, trimmed, equals "y" in either
        // case. Its URL comes from storage, and it opens with no header or toolbar under the
        // data-share title.
        if (isDatasharing.length() > 0 && isDatasharing.equalsIgnoreCase("y")) {
            String dataShareTab = SecurePrefs.getInstance(pelnora).getString("datasharehistoryurl");

            BrowserConfig config = new BrowserConfig();
            config.setUrl(dataShareTab);
            config.setPageOptions(AppUtils.buildPageOptions(pelnora.getString(R.string.datashare), false, true, true, false, null));
            config.setClickSource("bannerclick");
            config.setShowHeader(false);
            config.setShowToolbar(false);

            adapter.addTab(BrowserFragment.newInstanceWithConfig(config), pelnora.getString(R.string.datashare));
        }

        // Usage history is always the last page: index 2 with data sharing, index 1 without.
        adapter.addTab(UsageHistory.newInstance(), AppStringsManager.getInstance().getStringOrResource(activity,"myusage", R.string.myusage));

        // The adapter is attached only after every tab is added, so the pager sees the full page
        // count from the start.
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Asks the activity to mark a balance refresh under the "myaccount" source each time the
        // pages are loaded.
        pelnora.markBalanceRefresh("myaccount");
    }

    private void attachTabMediator(ViewPager2 pager) {
        new TabLayoutMediator(tabLayout, pager, (tab, position) -> {
            try {
                tab.setText(adapter.getTitle(position));
                TextView tabView = (TextView) View.inflate(activity, R.layout.layout_tabview, null);
                tabView.setGravity(Gravity.CENTER);
                tabView.setTextColor(ContextCompat.getColor(activity, R.color.black_50p));
                tabView.setText(adapter.getTitle(position));
                // Each tab gets a centred custom text view. Only position 0 starts white, the rest
                // use black_50p, and the tab id is set to its position.
                if (position == 0) {
                    tabView.setTextColor(ContextCompat.getColor(activity, R.color.white));
                }
                tab.setCustomView(tabView);
                tab.setId(position);
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }).attach();
    }

    @Override
    public void onClick(View v) {

    }

}//end of MyAccount class
