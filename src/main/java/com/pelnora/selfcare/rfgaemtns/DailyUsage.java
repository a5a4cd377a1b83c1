/*
 * Shows one day's usage as three swipeable tabs for data, voice and SMS. newInstance keeps the
 * date in a field, and onCreateView builds the pager adapter. setupPages adds one DailyUsageChild
 * per tab, each given an API name and that date, then setupTabs links the TabLayout to the
 * ViewPager2 and recolours tab labels as the selection changes. onDetach calls onDestroy on every
 * page fragment and clears the adapter's tabs.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.TabsPagerAdapter;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.List;

import androidx.core.content.ContextCompat;
public class DailyUsage extends Parent {

    private TabLayout tabLayout;
    ViewPager2 viewPager;
    private TabsPagerAdapter adapter = null;
    /**
     * Held only in this field, not in the arguments Bundle. A fragment built through the
     * no-argument constructor passes "" to its pages.
     */
    private String date = "";

    public DailyUsage() {
    }

    public static DailyUsage newInstance(String date) {
        DailyUsage dailyUsage = new DailyUsage();
        dailyUsage.setDate(date);
        return dailyUsage;
    }

    private void setDate(String date) {
        this.date = date;
    }

    private void setupPages(ViewPager2 viewpager) {
        // The order of these calls fixes the tab positions: data is 0, voice is 1 and SMS is 2.
        // setupTabs highlights position 0 as the first selected tab, and each page picks its row
        // formatting from the API name given here.
        adapter.addTab(DailyUsageChild.newInstance("data_trans", date), getString(R.string.data));
        adapter.addTab(DailyUsageChild.newInstance("voice_trans", date), getString(R.string.voice));
        adapter.addTab(DailyUsageChild.newInstance("sms_trans", date), getString(R.string.sms));
        // The adapter has to be on the ViewPager2 before TabLayoutMediator.attach runs, because
        // attach throws when the pager has no adapter.
        viewpager.setAdapter(adapter);
        setupTabs(viewpager);
    }

    private void setupTabs(ViewPager2 viewpager) {
        // Runs once for each position. Each tab gets a centred custom TextView in gray, except
        // position 0, which starts in the highlight colour because it is the tab selected at
        // first.
        new TabLayoutMediator(tabLayout, viewpager, (tab, position) -> {
            try {
                tab.setText(adapter.getTitle(position));
                TextView view = (TextView) View.inflate(activity, R.layout.header_tab_text, null);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(ContextCompat.getColor(activity, R.color.gray));
                view.setText(adapter.getTitle(position));
                if (position == 0) {
                    view.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryLight));
                }
                tab.setCustomView(view);
                tab.setId(position);
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }).attach();
        // After that first setup, this listener keeps the colours in step: the selected tab turns
        // to the highlight colour and the one left turns gray.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabColor(tab, R.color.colorPrimaryLight);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabColor(tab, R.color.gray);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void setTabColor(TabLayout.Tab tab, int colorRes) {
        // Skipped once the fragment has no activity, since ContextCompat needs one, and for any
        // tab whose custom view is not a TextView.
        if (activity != null && tab.getCustomView() instanceof TextView) {
            ((TextView) tab.getCustomView()).setTextColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(R.layout.fragment_daily_usage, container, false);
        try {
            tabLayout = view.findViewById(R.id.tabs);
            viewPager = view.findViewById(R.id.viewpager);
            // OFFSCREEN_PAGE_LIMIT_DEFAULT leaves the keeping of off-screen pages to ViewPager2's
            // internal RecyclerView.
            viewPager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
            adapter = new TabsPagerAdapter(this);
            setupPages(viewPager);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            if (adapter != null) {
                // Each page is cast to Parent; every page added in setupPages is a
                // DailyUsageChild, which extends Parent. onDestroy is called here as a plain
                // method call on each page.
                List<Fragment> fragmentList = adapter.getFragments();
                if (fragmentList != null)
                    for (int i = 0; i < fragmentList.size(); i++)
                        ((Parent) fragmentList.get(i)).onDestroy();

                // Tabs are cleared only after the pages have been told to destroy, so the list
                // read above is still filled.
                adapter.clearTabs();
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
}
