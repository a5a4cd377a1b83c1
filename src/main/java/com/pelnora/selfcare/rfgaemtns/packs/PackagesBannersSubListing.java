/*
 * Shows one pack tab as a two-column grid of banners. newInstance stores the tab JSON as a string
 * argument, and onCreate parses it and starts a BannerLoader for the tab's "bid" under request id
 * 21. onDataLoaded puts the returned array into the BannerAdapter3 created in onCreateView. Clicks
 * on grid items and banners are both dispatched to the activity with code 11.
 */
package com.pelnora.selfcare.rfgaemtns.packs;

import app.adapters.BannerAdapter3;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.BannerLoader;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.AccordionView;
import com.pelnora.selfcare.controls.DynamicCustomizedBanners;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackagesBannersSubListing extends Parent implements ResponseListener, AccordionView.AccordionListener,
        DynamicCustomizedBanners.BannerClickListener, ActionCallback,
        BannerAdapter3.BannerClickListener {
    private Pelnora hostActivity;
    private ProgressBar progressBar;
    private JSONObject tabJson;
    private BannerAdapter3 adapter;
    private String tabTitle = "";

    private void loadBanners() {
        BannerLoader loader = new BannerLoader(activity);
        loader.setListener(this);
        // Request id 21 routes the result to onDataLoaded. A tab without "bid" loads with 0.
        loader.loadForBid(21, tabJson.optInt("bid", 0), "banners", 0, "");
    }
    public static PackagesBannersSubListing newInstance(JSONObject tabJson) {
        PackagesBannersSubListing myFragment = new PackagesBannersSubListing();
        Bundle args = new Bundle();
        // A null tabJson is stored as an empty string. Parsing it in onCreate then throws, the
        // exception is logged and no banners are requested.
        args.putString("tabJson", tabJson == null ? "" : tabJson.toString());
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onViewCollapsed(int type, View v, View parent) {
    }

    @Override
    public void onBannerClick(JSONObject json) {
        activity.dispatchCallback(json, 11, false);
    }

    @Override
    public void onDataLoaded(Object data, int reqId, boolean isNoConnection, String message, Object extra1, Object extra2) {
        switch (reqId) {
            case 21:
                try {
                    JSONArray cTitlesData = ((JSONArray) data);
                    adapter.setItems(cTitlesData);
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
        }
    }

    @Override
    public void onItemClick(JSONObject json) {
        activity.dispatchCallback(json, 11, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a Pelnora activity, or this cast throws. It supplies the context for
        // the grid and the adapter.
        hostActivity = (Pelnora) context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            Bundle args2 = getArguments();
            // The parse and the banner request share one try block, so a malformed argument skips
            // the load.
            tabJson = new JSONObject(args2.getString("tabJson", ""));
            loadBanners();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(R.layout.fragment_new_packages_listing, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Lays the banners out two per row.
        GridLayoutManager layoutManager = new GridLayoutManager(hostActivity, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(true);
        adapter = new BannerAdapter3(hostActivity);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The page view is named from the tab's "cttitle", for example "Buypacks - Data" when
            // cttitle is "Data".
            String pageName = "Buypacks - " + tabJson.optString("cttitle");
            AnalyticsEvents.getInstance().sendPageview(activity, pageName);
            AnalyticsLogger.getInstance().logPage(hostActivity, "Buypacks-PageView " + tabJson.optString("cttitle"), "");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onDataError(String message, int reqId, JSONObject details) {
    }

    @Override
    public void onError2(int statusCode, String message) {
        try {
            super.onError2(statusCode, message);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
