/*
 * Shows the last seven days of usage as swipeable tabs, one DailyUsage page per day, with a header
 * of the optional nickname and the active msisdn. onCreateView calls recentDates for seven
 * "yyyy-MM-dd" strings, newest first, and populateTabs turns each into a page titled Today,
 * Yesterday or an ordinal day label from formatDayOrdinal. attachTabs then links the TabLayout to
 * the ViewPager2 through TabLayoutMediator, taking titles from the adapter, and selects the first
 * tab. Selected and unselected tabs with a custom view switch between white and black text.
 * onDetach calls onDestroy on each page and empties the adapter.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.TabsPagerAdapter;

import app.core.AnalyticsEvents;
import app.core.AppStringsManager;
import app.core.SecurePrefs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.core.content.ContextCompat;
public class UsageHistory extends Parent {

    private ViewPager2 pager;
    private TabLayout tabLayout;
    /**
     * Holds the tab pages and titles; created in onCreateView and read by populateTabs, attachTabs
     * and onDetach.
     */
    private TabsPagerAdapter adapter = null;

    public static UsageHistory newInstance() {
        return new UsageHistory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(R.layout.usage_history, container, false);

        try {
            // An empty or missing nickname hides the greeting with INVISIBLE rather than GONE, so
            // the layout keeps its space.
            if (TextUtils.isEmpty(SecurePrefs.getInstance(activity).getString("nickname")))
                view.findViewById(R.id.heading_name).setVisibility(View.INVISIBLE);
            else
                ((TextView) view.findViewById(R.id.heading_name)).setText(getString(R.string.hi_nickname, SecurePrefs.getInstance(activity).getString("nickname")));
            AnalyticsEvents.getInstance().sendPageview(activity, "Usage History");
            ((TextView) view.findViewById(R.id.selected_msisdn_title)).setText(activity.getMsisdn());

            tabLayout = view.findViewById(R.id.tablayout_usage);
            pager = view.findViewById(R.id.usage_viewpager);
            // The default limit lets ViewPager2 rely on its own caching instead of keeping a fixed
            // number of neighbouring pages alive.
            pager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
            adapter = new TabsPagerAdapter(this);

            tabLayout.canScrollHorizontally(1);

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        // Tab text colour is only changed for tabs with a custom view; tabs titled
                        // through TabLayoutMediator keep their default styling.
                        if (tab.getCustomView() != null) {
                            ((TextView) tab.getCustomView()).setTextColor(ContextCompat.getColor(activity, R.color.white_color));
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    try {
                        if (tab.getCustomView() != null) {
                            ((TextView) tab.getCustomView()).setTextColor(ContextCompat.getColor(activity, R.color.black));
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // Seven days means today plus the six before it, giving seven tabs.
            populateTabs(recentDates(7));
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return view;
    }

    private void populateTabs(String[] dates) {
        try {
            if (dates != null) {
                for (int i = 0; i < dates.length; i++) {
                    String tabName = "";

                    // The first two titles depend only on position: index 0 is always Today and
                    // index 1 is always Yesterday, whatever the date string says.
                    if (i == 0)
                        tabName = activity.getString(R.string.today);
                    else if (i == 1)
                        tabName = activity.getString(R.string.yesterday);
                    else
                        tabName = formatDayOrdinal(dates[i]);

                    // Each page gets its own date string, so DailyUsage loads one day in
                    // "yyyy-MM-dd" form.
                    adapter.addTab(DailyUsage.newInstance(dates[i]), tabName);
                }
            }

            // If dates is null the adapter is still attached, just with no tabs.
            pager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Position 0 selects the Today tab, since recentDates lists the newest day first.
            attachTabs(pager, 0);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private String[] recentDates(int howMany) {
        // Index i holds the date i days before now, so index 0 is today and index 6 is six days
        // ago.
        String dateStrings[] = new String[howMany];

        // Locale.ENGLISH keeps the digits ASCII whatever the device language, so the string can be
        // parsed back by formatDayOrdinal.
        DateFormat dateInfo = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.ENGLISH);

        for (int i = 0; i < howMany; i++) {
            // A fresh Calendar each pass keeps the offset at exactly -i days; reusing one would
            // add the offsets up.
            Calendar currentDate = Calendar.getInstance();
            currentDate.add(Calendar.DATE, -i);

            try {
                dateStrings[i] = dateInfo.format(currentDate.getTime());
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        return dateStrings;
    }

    private void attachTabs(ViewPager2 viewPager, int selectPosition) {
        try {
            new TabLayoutMediator(tabLayout, viewPager,
                    (tab, position) -> {
                        try {
                            tab.setText(adapter.getTitle(position));
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }).attach();
            viewPager.setCurrentItem(selectPosition, true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds a label such as "22nd" followed by the month name; on a parse failure the exception
     * is logged and "" is returned, leaving the tab title blank.
     */
    private String formatDayOrdinal(String recentDate) {
        String formatStr = "";

        try {
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date input = inputFormat.parse(recentDate);

            Calendar c = Calendar.getInstance();
            c.setTime(input);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Days 11 to 18 take "th" even though they end in 1, 2 or 3, so day 12 gives "12th"
            // and not "12nd".
            if (day > 10 && day < 19) {
                // Language "2" uses the "my" locale with no English suffix, the same in every
                // branch below.
                if ("2".equalsIgnoreCase(activity.getLanguage()))
                    formatStr = new SimpleDateFormat("d MMMM", new Locale("my")).format(input);
                else
                    formatStr = new SimpleDateFormat("d'th' MMMM", Locale.US).format(input);
            } else {
                // Otherwise the last digit picks the suffix: day 21 gives "21st", 22 gives "22nd",
                // 23 gives "23rd", and 19 or 30 fall to "th".
                switch (day % 10) {
                    case 1:
                        if ("2".equalsIgnoreCase(activity.getLanguage()))
                            formatStr = new SimpleDateFormat("d MMMM", new Locale("my")).format(input);
                        else
                            formatStr = new SimpleDateFormat("d'st' MMMM", Locale.US).format(input);
                        break;
                    case 2:
                        if ("2".equalsIgnoreCase(activity.getLanguage()))
                            formatStr = new SimpleDateFormat("d MMMM", new Locale("my")).format(input);
                        else
                            formatStr = new SimpleDateFormat("d'nd' MMMM", Locale.US).format(input);
                        break;
                    case 3:
                        if ("2".equalsIgnoreCase(activity.getLanguage()))
                            formatStr = new SimpleDateFormat("d MMMM", new Locale("my")).format(input);
                        else
                            formatStr = new SimpleDateFormat("d'rd' MMMM", Locale.US).format(input);
                        break;
                    default:
                        if ("2".equalsIgnoreCase(activity.getLanguage()))
                            formatStr = new SimpleDateFormat("d MMMM", new Locale("my")).format(input);
                        else
                            formatStr = new SimpleDateFormat("d'th' MMMM", Locale.US).format(input);
                        break;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return formatStr;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Restores the usage-history title each time the fragment is shown again after being
            // hidden.
            listener.updateToolbar(R.color.Title_bg, true, false,
                    AppStringsManager.getInstance().getStringOrResource(activity, "usagehistory", R.string.usagehistory), R.drawable.back_arrow1);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the title on first display; onHiddenChanged covers later hide and show changes.
        listener.updateToolbar(R.color.Title_bg, true, false,
                AppStringsManager.getInstance().getStringOrResource(activity, "usagehistory", R.string.usagehistory), R.drawable.back_arrow1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            if (adapter != null) {
                // Each entry is cast to Parent; a page of another type throws, and the catch logs
                // it, skipping the remaining pages and clearTabs.
                List tablist = adapter.getFragments();
                if (tablist != null) {
                    for (int i = 0; i < tablist.size(); i++) {
                        Parent tabFragment = (Parent)tablist.get(i);

                        tabFragment.onDestroy();
                    }
                }
                // Empties the adapter's tab list after the pages have been told to destroy
                // themselves.
                adapter.clearTabs();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
