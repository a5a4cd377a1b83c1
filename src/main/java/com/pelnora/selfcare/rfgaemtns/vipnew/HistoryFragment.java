/*
 * Shows a points history screen with three tabs (all, redeemed, earned), each a
 * HistoryListingFragment whose request parameters differ only in deduct_type. onCreateView builds
 * the views and the empty adapter, and onViewCreated then fills the tabs, attaches them to the tab
 * strip and requests the transaction types the filter dialog offers. When the dialog reports a
 * filter through onEvent, the filter is turned into request parameters and only the page in
 * selectedTab reloads. selectedTab is kept by the page change callback, and the tab order built in
 * uipdateTabs must match the index-to-deduct_type mapping in onEvent.
 */
package com.pelnora.selfcare.rfgaemtns.vipnew;

import app.adapters.TabsPagerAdapter;

import app.network.ApiRequest;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.ApiUrls;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTabLayout;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.dialogfragments.vipnew.BottomDialogFragment;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import app.core.AppStringsManager;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class HistoryFragment extends Parent implements ResponseListener, View.OnClickListener, ActionListener {

    /**
     * Host activity cast in onAttach; used to set the toolbar title when the view is created and
     * whenever the fragment is shown again.
     */
    private Parent.ResultListener resultListener;
    private final String placeholder = "";
    ViewPager2 viewPager = null;
    private CustomTabLayout tabLayout = null;
    TabsPagerAdapter pagerAdapter = null;
    /**
     * Last filter returned by the dialog; kept so that reopening the dialog pre-fills it. It stays
     * null until the first filter is applied.
     */
    private JSONObject filterData;
    private BottomDialogFragment bottomDialog;
    /**
     * Null until the GetHistoryTransactionTypes response arrives; the dialog may be given null if
     * opened before then.
     */
    private JSONArray transactionTypes;
    private Pelnora mainActivity;
    /**
     * Index of the page last reported by onPageSelected; 0 until a page is selected.
     */
    int selectedTab;

    /**
     * Request id 1 is the one onApiResponse handles for transaction types. The default activity
     * params are sent unchanged.
     */
    private void network() {
        try {
            ApiRequest apiRequest = new ApiRequest(mainActivity, this);
            apiRequest.sendRequest(1, "GetHistoryTransactionTypes", activity.getDefaultParams());
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }


    /**
     * Tabs are added in a fixed order: index 0 has an empty deduct_type, index 1 has "0" and index
     * 2 has "1". onEvent depends on this order. Each tab gets its own copy made through toString,
     * so later puts do not change the other tabs' parameters.
     */
    private void uipdateTabs() {
        try {
            JSONObject jsonParams = new JSONObject(activity.getDefaultParams());
            jsonParams.put("date_from", "");
            jsonParams.put("date_to", "");
            jsonParams.put("trasaction_type", "");
            jsonParams.put("deduct_type", "");
            jsonParams.put("pageno", "1");
            pagerAdapter.addTab(HistoryListingFragment.newInstance(jsonParams), mainActivity.getString(R.string.lbl_all).toUpperCase());

            JSONObject jsonParams1 = new JSONObject(jsonParams.toString());
            jsonParams1.put("deduct_type", "0");
            pagerAdapter.addTab(HistoryListingFragment.newInstance(jsonParams1), mainActivity.getString(R.string.lbl_redim_tabtitle).toUpperCase());

            JSONObject jsonParams2 = new JSONObject(jsonParams.toString());
            jsonParams2.put("deduct_type", "1");
            pagerAdapter.addTab(HistoryListingFragment.newInstance(jsonParams2), mainActivity.getString(R.string.lbl_earn_tabtitle).toUpperCase());
            // Any old tabs are cleared before the adapter is set and the mediator recreates one
            // tab per page.
            tabLayout.removeAllTabs();
            viewPager.setAdapter(pagerAdapter);
            attachTabMediator(viewPager);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }


    public static HistoryFragment newInstance() {
        HistoryFragment f = new HistoryFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }


    /**
     * Links the tab strip to the pager. Each tab gets a custom centred TextView with the adapter's
     * title, and the tab id is set to its position.
     */
    private void attachTabMediator(ViewPager2 viewPager) {

        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            try {
                tab.setText(pagerAdapter.getTitle(position));
                TextView tabItem = (TextView) View.inflate(activity, R.layout.tab_pager_layout, null);
                tabItem.setGravity(Gravity.CENTER);
                tabItem.setTextColor(ContextCompat.getColorStateList(activity, R.color.selector_tv_text_black_blue));
                tabItem.setText(pagerAdapter.getTitle(position));
                tab.setCustomView(tabItem);
                tab.setId(position);
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }).attach();

        // After setAdapter the pager is already on page 0. Moving to the last page first makes the
        // return to 0 a real page change, so onPageSelected runs for page 0. With three tabs it
        // goes to index 2 and then back to 0.
        this.viewPager.setCurrentItem(pagerAdapter.getItemCount() - 1, true);
        this.viewPager.setCurrentItem(0, true);

    }


    /**
     * Builds a new bottom sheet on each tap. It uses request id 0 and this fragment as the
     * callback, so the result arrives in onEvent. With no earlier filter it is seeded with only a
     * title.
     */
    private void showFilter() {
        try {
            bottomDialog = BottomDialogFragment.newInstance(new Bundle());
            bottomDialog.setCallback(this);
            bottomDialog.setRequestId(0);
            if (filterData == null) {
                JSONObject defaultFilter = new JSONObject();
                defaultFilter.put("title", mainActivity.getString(R.string.lbl_filter_title));
                bottomDialog.setFilter(defaultFilter);
            } else {
                bottomDialog.setFilter(filterData);
            }
            bottomDialog.setTransactionTypes(transactionTypes);
            bottomDialog.show(mainActivity.getSupportFragmentManager(), BottomDialogFragment.class.getName());
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must be an Pelnora and also implement Parent.ResultListener, or these
        // casts throw ClassCastException.
        mainActivity = (Pelnora) context;
        resultListener = (Parent.ResultListener) context;
    }


    @Override
    public void onApiResponse(int requestId, Object response, boolean isSuccess, Object extra) {
        switch (requestId) {
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                        if (jsonObject.opt("data") instanceof JSONArray) {
                            transactionTypes = jsonObject.optJSONArray("data");
                            if (bottomDialog != null) {
                                bottomDialog.setTransactionTypes(transactionTypes);
                            }
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_fliter) {
                showFilter();
            } else if (v.getId() == R.id.tv_tac) {
                String tc = ApiUrls.getInstance().getUrl("lmstnc_en");
                if ("2".equalsIgnoreCase(activity.getLanguage())) {
                    tc = ApiUrls.getInstance().getUrl("lmstnc_mm");
                }
                activity.logBannerClick(tc);
            } else if (v.getId() == R.id.tv_faq) {
                String tc = ApiUrls.getInstance().getUrl("lmsfaq_en");
                if ("2".equalsIgnoreCase(activity.getLanguage())) {
                    tc = ApiUrls.getInstance().getUrl("lmsfaq_mm");
                }
                activity.logBannerClick(tc);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }


    @Override
    public void onArgumentsReady(Bundle arguments) {
        try {
            super.onArgumentsReady(arguments);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onEvent(int actionId, Object object) {
        filterData = (JSONObject) object;
        String FROM_DATE = filterData.optString("FROM_DATE");
        String TO_DATE = filterData.optString("TO_DATE");
        String TRANS_TYPE = filterData.optString("status");

        try {
            JSONObject jsonParams = new JSONObject(activity.getDefaultParams());
            jsonParams.put("date_from", FROM_DATE);
            jsonParams.put("date_to", TO_DATE);
            jsonParams.put("trasaction_type", TRANS_TYPE);
            jsonParams.put("deduct_type", "");
            jsonParams.put("pageno", "1");

            if (selectedTab == 1) {
                jsonParams.put("deduct_type", "0");
            } else if (selectedTab == 2) {
                jsonParams.put("deduct_type", "1");
            }


            // Relies on the adapter's fragment list matching pager positions.
            HistoryListingFragment  offerListingFragment = (HistoryListingFragment) pagerAdapter.getFragments().get(selectedTab);
            offerListingFragment.setFilterAndLoad(jsonParams);


        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onStatusEvent(int actionId, Object object) {

    }


    @Override
    public boolean isBlocked() {
        try {
            if (viewPager != null) {
                int currentIndex = viewPager.getCurrentItem();
                if (pagerAdapter.getItemCount() > 0) {
                    Parent f = (Parent) pagerAdapter.getFragments().get(currentIndex);
                    return f.isBlocked();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

        return super.isBlocked();
    }

    /**
     * UI Related Code
     ***/

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(R.layout.iv_buy_pack, container, false);

        try {

            tabLayout = (CustomTabLayout) view.findViewById(R.id.tabLayout);
            viewPager = (ViewPager2) view.findViewById(R.id.viewPager);
            // Stops the parent hierarchy from saving and restoring the pager's state.
            viewPager.setSaveFromParentEnabled(false);
            // A limit of 3 keeps all three history pages alive while the user switches tabs.
            viewPager.setOffscreenPageLimit(3);

            TextView txtCurrentLoad = (TextView) view.findViewById(R.id.txt_crrent_load);

            CustomTextView tvTc = (CustomTextView) view.findViewById(R.id.tv_tac);
            CustomTextView tvFaq = (CustomTextView) view.findViewById(R.id.tv_faq);
            tvTc.setOnClickListener(this);
            tvFaq.setOnClickListener(this);
            view.findViewById(R.id.btn_fliter).setOnClickListener(this);

            txtCurrentLoad.setVisibility(View.GONE);
            // The adapter is created empty here; tabs are added in onViewCreated, which runs after
            // this method.
            pagerAdapter = new TabsPagerAdapter(this);

            // Registered before any adapter is set, so the page jumps in attachTabMediator reach
            // this callback.
            viewPager.registerOnPageChangeCallback(pageChangeListener);

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the activity's pending popup id when this screen's view goes away.
        mainActivity.setPendingPopupId("");
    }

    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Recorded first so that onEvent reloads the page the user is on.
            selectedTab = position;
            Parent f = (Parent) pagerAdapter.getFragments().get(position);
            View view = f.getView();
            if (view != null) {
                // resize the pager to the height of the selected page's content
                view.post(() -> {
                    view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                    params.height = view.getMeasuredHeight();

                    pagerAdapter.notifyDataSetChanged();

                });
            }

        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The toolbar title is applied again whenever the fragment becomes visible after being
        // hidden, since showing it does not call onViewCreated again.
        if (!hidden) {
            if (TextUtils.isEmpty(placeholder)) {
                resultListener.updateToolbar(R.color.black_color, true, false, AppStringsManager.getInstance().getStringOrResource(activity, "pointshistory", R.string.loyaltycard_points_history), R.drawable.ic_bk_btn_purple);
            } else {
                resultListener.updateToolbar(R.color.black_color, true, false, "", R.drawable.ic_bk_btn_purple);
            }
        }

    }

    @Override
    public void onPause() {
        try {
            super.onPause();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Tabs are built before the transaction types are requested. The toolbar is set last.
            uipdateTabs();
            network();
            if (TextUtils.isEmpty(placeholder)) {
                resultListener.updateToolbar(R.color.black_color, true, false, AppStringsManager.getInstance().getStringOrResource(activity, "pointshistory", R.string.loyaltycard_points_history), R.drawable.ic_bk_btn_purple);
            } else {
                resultListener.updateToolbar(R.color.black_color, true, false, "", R.drawable.ic_bk_btn_purple);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }


}
