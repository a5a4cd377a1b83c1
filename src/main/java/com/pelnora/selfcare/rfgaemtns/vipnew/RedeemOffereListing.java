/*
 * Shows redeemable offers as swipeable tabs, one RedeemSubListing page for each entry of the
 * offers JSON passed in the arguments. newInstance stores the JSON string and offerType, and
 * onCreate parses them. onCreateView binds the views and registers a page callback that sizes the
 * pager to the selected page. onViewCreated adds the tab listener and calls showSubCategories,
 * which builds the pages or shows status_desc when there are none. offerType is handed to every
 * page and also changes tab styling.
 */
package com.pelnora.selfcare.rfgaemtns.vipnew;

import app.adapters.ParentPagerAdapter;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class RedeemOffereListing extends Parent implements ResponseListener, View.OnClickListener, ActionListener {

    private TabLayout tabLayout;
    ViewPager2 pager;
    ParentPagerAdapter pagerAdapter;
    private
    TextView messageView;
    /**
     * Parsed in onCreate from the "offers" argument, falling back to "{}" when the argument is
     * absent.
     */
    private JSONObject offersData;
    /**
     * Set by newInstance and again from the arguments in onCreate. Type 1 leaves tab text colours
     * alone, and type 2 hides the tab indicator.
     */
    private int offerType;

    private Pelnora host;

    private boolean isTypeOne() {
        return offerType == 1;
    }

    public static RedeemOffereListing newInstance(String offers, int offerType) {
        RedeemOffereListing fragment = new RedeemOffereListing();
        Bundle args = new Bundle();
        args.putString("offers", offers);
        args.putInt("offerType", offerType);
        fragment.setArguments(args);
        // offerType is also put in the arguments bundle, like "offers", so it is restored
        // when the fragment is recreated.
        fragment.setOfferType(offerType);
        return fragment;
    }


    /**
     * Null data leaves every view unchanged. Otherwise the pager and tabs are shown, then hidden
     * again with status_desc in messageView unless "sub_catagories" holds at least one entry. For
     * "{}" both are hidden and the message is empty.
     */
    private void showSubCategories(Object data) {
        try {
            if (data != null) {
                JSONObject response = new JSONObject(data.toString());
                pager.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                if(response.has("sub_catagories")){
                    JSONArray categories = response.getJSONArray("sub_catagories");
                    if (categories.length() > 0) {
                        buildPages(categories);
                        return;
                    }
                }
                pager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                messageView.setText(response.optString("status_desc"));
                messageView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void setOfferType(int type) {
        offerType = type;
    }

    /**
     * A colour of 0 is fully transparent, so type 2 shows no indicator line under the selected
     * tab.
     */
    private void setupTabs(ViewPager2 pager, int currentPosition) {
        try {
            if (offerType == 2) {
                tabLayout.setSelectedTabIndicatorColor(0);
            }
            // The mediator labels each tab with the adapter title for its position and uses that
            // position as the tab id.
            new TabLayoutMediator(tabLayout, pager, (tab, position) -> {
                try{
                    tab.setText(pagerAdapter.getTitle(position));
                    tab.setId(position);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }).attach();


            // With 3 pages this selects page 2 and then currentPosition 0. With one page both
            // calls target 0.
            pager.setCurrentItem(pagerAdapter.getItemCount() - 1, true);
            pager.setCurrentItem(currentPosition, true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * A new adapter is built on every call, with each page getting its JSON object, index and
     * offerType and being titled by category_name.
     */
    private void buildPages(JSONArray subCategories) {
        try {
            pagerAdapter = new ParentPagerAdapter(this);
            if (subCategories != null) {
                for (int i = 0; i < subCategories.length(); i++) {
                    JSONObject object = subCategories.getJSONObject(i);
                    pagerAdapter.addParent(RedeemSubListing.newInstance(object, i, offerType), object.optString("category_name"));
                }
                // The tab row is hidden when there is exactly one sub-category and its "name" is
                // empty or the text "null". This check uses "name", while the tab title uses
                // category_name.
                if(subCategories.length() == 1 && (TextUtils.isEmpty(subCategories.getJSONObject(0).optString("name")) || "null".equalsIgnoreCase(subCategories.getJSONObject(0).optString("name")))){
                    tabLayout.setVisibility(View.GONE);
                } else {
                    tabLayout.setVisibility(View.VISIBLE);
                }
            }
            pager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            setupTabs(pager, 0);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onApiResponse(int requestType, Object result, boolean isError, Object extra) {
        // Request 1 only hides the message view.
        switch (requestType) {
            case 1:
                try {
                    messageView.setVisibility(View.GONE);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
        }
    }

    @Override
    public void onEvent(int actionType, Object o) {
        switch (actionType){
            // Action 3 starts the host's new-user flow for "VIP", and action 5 opens top-up with
            // the "vip" source and an empty list.
            case 3:
                host.handleNewUserFlow(true, "VIP");
                break;
            case 5:
                host.launchTopUp("vip", "", new JSONArray());
                break;
        }
    }

    @Override
    public void onStatusEvent(int i, Object o) {}

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        host = (Pelnora) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle args = getArguments();
            if (args != null) {
                // When the argument is missing, the value already set through setOfferType is kept
                // as the default.
                offerType = args.getInt("offerType", offerType);
                offersData = new JSONObject(args.getString("offers", "{}"));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View rootView = inflater.inflate(R.layout.redeem_offers_listing, container, false);
        tabLayout = rootView.findViewById(R.id.tabs);
        pager = rootView.findViewById(R.id.tabPage);
        // pagerAdapter is still null at this point; it is created later by buildPages.
        pager.registerOnPageChangeCallback(pageChangeListener);
        messageView = rootView.findViewById(R.id.message);
        return rootView;
    }

    // Resizes the pager to the measured height of the page that was selected.
    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // If the selected page has no view yet, the pager keeps its current height.
            final Parent current = pagerAdapter.getParent(position);
            final View view = current.getView();
            if (view != null) {
                // Posting waits until the page has been laid out, so view.getWidth() is its real
                // width.
                view.post(() -> {
                    // An exact width with an unspecified height makes the page report its full
                    // natural height.
                    int wMSpec = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY);
                    int hMSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    view.measure(wMSpec, hMSpec);
                    // The height is written into the pager's existing layout params, and
                    // notifyDataSetChanged follows.
                    pager.getLayoutParams().height = view.getMeasuredHeight();
                    pagerAdapter.notifyDataSetChanged();
                });
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // For types other than 1, tabs with a custom TextView are set to black both when
            // selected and when unselected. Tabs without a custom view are left as they are.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        if (!isTypeOne()) {
                            if (tab.getCustomView() != null) {
                                TextView textView = (TextView) tab.getCustomView();

                                textView.setTextColor(ContextCompat.getColor(host,R.color.black));
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    try {
                        if (!isTypeOne()) {
                            if (tab.getCustomView() != null) {
                                TextView textView = (TextView) tab.getCustomView();
                                textView.setTextColor(ContextCompat.getColor(host,R.color.black));
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // Runs after the tab listener is attached, so tabs created by buildPages are already
            // observed.
            showSubCategories(offersData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onError2(int requestId , String errorMsg){
        // Every request id shows the error text, or an empty string when it is null, before the
        // parent handles the error.
        switch (requestId){
            default:
                messageView.setText(errorMsg!=null?errorMsg:"");
                messageView.setVisibility(View.VISIBLE);
                break;
        }
        super.onError2(requestId, errorMsg);
    }
}
