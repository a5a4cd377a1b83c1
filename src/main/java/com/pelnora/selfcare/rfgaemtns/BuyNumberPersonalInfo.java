/*
 * Shows the chosen number and its price above two nationality pages in a ViewPager2 with tabs.
 * newInstance stores the selection JSON. When the view is built, the same JSON, the callback from
 * setListener and headerText are passed to both pages. setListener must therefore be called before
 * onCreateView, or the pages get a null callback.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.ParentPagerAdapter;

import ApiCallbacks.InputCallback;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTabLayout;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import app.core.AppStringsManager;

import org.json.JSONObject;

public class BuyNumberPersonalInfo extends Parent {
    private Pelnora pelnora;
    private JSONObject mobileData;
    private CustomTabLayout tabLayout = null;
    private ParentPagerAdapter pagerAdapter = null;
    private TextView headerText;
    private InputCallback inputCallback;


    /**
     * The selection is set through a setter on the new instance rather than through fragment
     * arguments.
     */
    public static BuyNumberPersonalInfo newInstance(JSONObject mobileData) {
        BuyNumberPersonalInfo fragment = new BuyNumberPersonalInfo();
        fragment.setMobileData(mobileData);
        return fragment;
    }

    @Override
    public void onApiResponse(int reqType, Object result, boolean fromCache, Object data) {

    }

    public void setMobileData(JSONObject mobileData) {
        this.mobileData = mobileData;
    }

    public void setListener(InputCallback listener) {
        this.inputCallback = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        pelnora = (Pelnora) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @NonNull ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View rootView = inflater.inflate(2131558567, container, false);
        try {
            // layouts
            tabLayout = rootView.findViewById(2131363882);
            TextView titleText = rootView.findViewById(R.id.textView41);
            headerText = rootView.findViewById(2131364323);
            ImageView backButton = rootView.findViewById(R.id.ivBack);
            titleText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "personalinfo", 2131952478));
            backButton.setOnClickListener(pelnora);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

            ViewPager2 viewPager = rootView.findViewById(R.id.vpViewPager);
            // With only two pages, a limit of 1 keeps the page next to the visible one created.
            viewPager.setOffscreenPageLimit(1);
            pagerAdapter = new ParentPagerAdapter(this);
            setupNationalityPages(viewPager);
            attachTabs(viewPager);

            TextView number = rootView.findViewById(R.id.textView10);
            TextView price = rootView.findViewById(R.id.textView12);

            if (mobileData != null) {
                number.setText(mobileData.optString("mobileno"));
                price.setText(mobileData.optString("price"));
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    /**
     * Page order sets the tab order: the page at position 0 is added first and the foreigner page
     * second. attachTabs reads the titles back by position.
     */
    private void setupNationalityPages(ViewPager2 viewPager) {
        try {
            BuyNumberMyanmarNat myanmarTab = BuyNumberMyanmarNat.newInstance(mobileData);
            myanmarTab.setInputCallback(inputCallback);
            myanmarTab.setExpMessageView(headerText);
            pagerAdapter.addParent(myanmarTab, getString(2131952310));
            BuyNumberForeignerNat foreignerNat = BuyNumberForeignerNat.newInstance(mobileData);
            foreignerNat.setInputCallback(inputCallback);
            foreignerNat.setExpiryView(headerText);
            pagerAdapter.addParent(foreignerNat, getString(2131952045));
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void attachTabs(ViewPager2 viewPager) {
        // Builds one tab per page with an inflated TextView carrying the page title. Every tab
        // starts in one colour, and position 0 is recoloured to mark the initially shown page. The
        // tab id is set to its position.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            try {
                tab.setText(pagerAdapter.getTitle(position));
                TextView tabTextView = (TextView) View.inflate(activity, 2131559133, null);
                tabTextView.setGravity(Gravity.CENTER);
                tabTextView.setTextColor(ContextCompat.getColor(activity, 2131101226));
                tabTextView.setText(pagerAdapter.getTitle(position));
                if (position == 0) tabTextView.setTextColor(ContextCompat.getColor(activity, 2131101300));
                tab.setCustomView(tabTextView);
                tab.setId(position);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        });
        tabLayoutMediator.attach();
    }
}
