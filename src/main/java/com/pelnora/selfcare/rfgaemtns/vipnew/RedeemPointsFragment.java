/*
 * Shows a tabbed listing of VIP offer categories, either for redeeming points (from equal to 1) or
 * for discounts (any other from), with promo sections above and below the pager. Once the view
 * exists, onViewCreated sends three requests: user preferences, the offer list and a promo block.
 * Each answer comes back through onApiResponse, which routes it by request type to a bind method.
 * The offer list builds one tab fragment per category and picks the starting tab, and each page
 * selection may then request that category's preference banners. The saved preferences feed a
 * category popup opened from a banner action, and confirming that popup sends the chosen ids back
 * to the server.
 */
package com.pelnora.selfcare.rfgaemtns.vipnew;

import app.adapters.BuyPacksTabsAdapter;

import app.network.ApiRequest;

import ApiCallbacks.CategoryListener;
import ApiCallbacks.BannerCallback;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.ApiRequests;
import app.core.ApiUrls;
import app.core.AppStringsManager;
import app.core.SecurePrefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTabLayout;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.TemplatePackages;
import com.pelnora.selfcare.model.Detail;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import androidx.core.content.ContextCompat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own requests, banner templates, clicks and the category dialog, so
 * all callbacks land here. The host context must be both a Pelnora and a ResultListener, because
 * onAttach casts it to both.
 */
public class RedeemPointsFragment extends Parent implements ResponseListener, BannerCallback, TemplatePackages.ActionListener, View.OnClickListener, CategoryListener {

    /**
     * Set in onAttach and used by nearly every method, so requests and callbacks assume the
     * fragment is attached.
     */
    Pelnora pelnoraActivity;
    ViewPager2 pager = null;
    private CustomTabLayout tabLayout = null;
    /**
     * Holds the last preferences response whose status_code was "0". onItemAction reads the
     * popup's header and button texts from it and shows a snackbar instead while it is still null.
     */
    private JSONObject lastResponse;
    BuyPacksTabsAdapter tabAdapter = null;
    /**
     * True while the fragment is shown. The page callback uses it so only a visible fragment
     * updates the activity's menu id.
     */
    boolean visible = false;
    private String ids;
    private LinearLayout topBannerContainer, promoContainer;
    /**
     * tabId starts as the "tabId" argument, and addTabs overwrites it when a category matches
     * categoryId. from selects redeem-points mode (1) or discounts mode (anything else) and is
     * also passed to each tab fragment.
     */
    private int tabId, from;
    /**
     * The offer categories from the last successful type-10 response. Indexes in this array match
     * tab positions, because addTabs adds one fragment per entry in order.
     */
    private JSONArray offers;
    private ResultListener host;
    /**
     * Raw list of Detail objects rebuilt from each successful preferences response and handed to
     * the categories dialog.
     */
    ArrayList selectedCategories = new ArrayList<Detail>();
    private String categoryId;
    private TextView messageView;
    /**
     * Bound to the main looper, so the delayed float change posted in onBannerScrolled runs on the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by onArgumentsReady so the next banner scroll is delayed by 100 ms. The delayed runnable
     * resets it.
     */
    private boolean scrollDelayPending = false;
    /**
     * True only during setupTabs' first jump to the last tab. While it is set, onPageSelected
     * skips the banner request.
     */
    private boolean tabJumpPending = false;
    /**
     * Only affects tab choice if set before the offer list response arrives, because addTabs reads
     * categoryId while it builds the tabs.
     */
    public void setCategoryId(String categoryI) {
        this.categoryId=categoryI;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both casts fail with ClassCastException if the host does not implement Pelnora and
        // ResultListener.
        this.pelnoraActivity = (Pelnora) context;
        this.host = (ResultListener) context;
    }
    @Override
    public void onClick(View v) {
        try {
            // The search check is chained to the QR check with else-if, while the chat and FAQ
            // checks are separate ifs. Each view id matches only one branch anyway.
            if(v.getId() == R.id.imgQRSCAN) {
                requestCameraPermission();
            }else if(v.getId() == R.id.txtSearch) {
                // Opens search with the fragment's ids, an empty query and the current mode.
                pelnoraActivity.openSearch(ids,"",from);
            }
            if(v.getId() == R.id.txtChat) {

                String url_en = ApiUrls.getInstance().getUrl("lmstnc_en");

                // Falls back to the English terms URL and switches to the "_mm" key only when the
                // language code is "2".
                String url = url_en;
                if("2".equalsIgnoreCase(activity.getLanguage()))
                    url = ApiUrls.getInstance().getUrl("lmstnc_mm");

                activity.logBannerClick(url);

            }
            if(v.getId() == R.id.txtFAQ) {

                String url_en = ApiUrls.getInstance().getUrl("lmsfaq_en");

                // Picks the FAQ URL by language the same way as the chat branch: the "_mm" key for
                // language "2", otherwise "_en".
                String url = url_en;
                if("2".equalsIgnoreCase(activity.getLanguage()))
                    url = ApiUrls.getInstance().getUrl("lmsfaq_mm");

                activity.logBannerClick(url);

            }
        } catch(Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, tabId and from keep their default 0, so the fragment runs in
        // discounts mode, and ids stays null.
        if (getArguments() != null) {
            tabId = getArguments().getInt("tabId", 0);
            ids = getArguments().getString("ids", "");
            // Read without an explicit default, so a missing "from" key yields 0, which means
            // discounts mode.
            from = getArguments().getInt("from");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);

        View view = inflater.inflate(R.layout.fragment_activation, container, false);
        try {

            // The field named topBannerContainer holds the bottomBannerContainer view.
            // bindPromoData fills it with the type-2 promo section.
            topBannerContainer = view.findViewById(R.id.bottomBannerContainer);
            promoContainer = view.findViewById(R.id.promoContainer);


            ImageView img_qrscan = view.findViewById(R.id.imgQRSCAN);
            img_qrscan.setOnClickListener(this);

            tabLayout = view.findViewById(R.id.tabLayout);
            pager = view.findViewById(R.id.pager);
            // Stops the pager from saving and restoring its own state with the parent, so pages
            // are rebuilt from the offers response rather than restored.
            pager.setSaveFromParentEnabled(false);

            TextView txt_search = view.findViewById(R.id.txtSearch);
            txt_search.setOnClickListener(this);

            messageView = view.findViewById(R.id.txtMessage);
            CustomTextView txtChat = view.findViewById(R.id.txtChat);
            CustomTextView txtFAQ = view.findViewById(R.id.txtFAQ);



            txtChat.setOnClickListener(this);
            txtFAQ.setOnClickListener(this);

            // Hidden until bindOffers finds no usable offers and shows it.
            messageView.setVisibility(View.GONE);
            // The adapter starts empty. Pages are added in addTabs and the adapter is set on the
            // pager only in bindOffers.
            tabAdapter = new BuyPacksTabsAdapter(this);
            pager.registerOnPageChangeCallback(pageChangeListner);

            // Colours each tab's custom TextView: white when selected, black when unselected. Tabs
            // without a custom view are left unchanged.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        if(tab.getCustomView()!=null) {
                            TextView textView = (TextView) tab.getCustomView();
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        }
                    }catch(Exception e){
                        AppLogger.logException(e);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    try {
                        if(tab.getCustomView()!=null) {
                            TextView textView = (TextView) tab.getCustomView();
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.black));
                        }
                    }catch(Exception e){
                        AppLogger.logException(e);
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        } catch(Exception e) {
            AppLogger.logException(e);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the activity's pending popup id when this view goes away.
        pelnoraActivity.setPendingPopupId("");
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again restores the menu id and toolbar title that another screen
        // may have replaced. Hiding it only clears the visible flag.
        visible = !hidden;
        if(!hidden && pager!=null)
            pelnoraActivity.setMenuId("3-" + pager.getCurrentItem());
        if (!hidden) {
            // Mode 1 titles the toolbar "redeem points", and any other mode titles it "my
            // discounts". onViewCreated uses the same rule.
            if(from==1)
                host.updateToolbar(R.color.default_color, true, true,
                        AppStringsManager.getInstance().getStringOrResource(activity, "redeempoints", R.string.re_redeempoints), R.drawable.drawer_icon);
            else
                host.updateToolbar(R.color.default_color, true, true,
                        AppStringsManager.getInstance().getStringOrResource(activity, "mydiscounts", R.string.re_mydiscounts), R.drawable.drawer_icon);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Preferences are requested first so lastResponse is likely filled before the user can
            // open the category popup. All three answers arrive asynchronously in onApiResponse.
            requestUserPreferences();
            // The first argument, 10 or 2, matches the request types onApiResponse routes to
            // bindOffers and bindPromoData.
            ApiRequests.getInstance().getOfferBanners(10,pelnoraActivity, this, 3,"viphome",ids,"","","",null, 1, false);
            // The promo block request differs by mode. Mode 1 passes 3 with id "7", and the other
            // mode passes 7 with id "8" and true as the last flag.
            if(from==1)
                ApiRequests.getInstance().getOfferBanners(2,pelnoraActivity, this, 3,"viphome","7","","","",null, 1, false);
            else
                ApiRequests.getInstance().getOfferBanners(2,pelnoraActivity, this, 7,"viphome","8","","","",null, 1, true);
            // Set here as well as in onHiddenChanged, because a fragment added already visible
            // gets no hidden-state change.
            visible = true;
            if(pager!=null)
                pelnoraActivity.setMenuId("3-" + pager.getCurrentItem());
            if(from==1) {
                AnalyticsEvents.getInstance().sendPageview(activity, "VIP Redeem Points");
                host.updateToolbar(R.color.default_color, true, true,
                        AppStringsManager.getInstance().getStringOrResource(activity, "redeempoints", R.string.re_redeempoints), R.drawable.drawer_icon);
            }
            else {
                AnalyticsEvents.getInstance().sendPageview(activity, "VIP My Discounts");
                host.updateToolbar(R.color.default_color, true, true,
                        AppStringsManager.getInstance().getStringOrResource(activity, "mydiscounts", R.string.re_mydiscounts), R.drawable.drawer_icon);
            }
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }


    /**
     * Keeps the activity's menu id in step with the current page, refreshes the banners and
     * resizes the pager to fit the selected page.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeListner = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The menu id has the form "3-" plus the page index, for example "3-2" for the third
            // tab.
            if(visible)
                pelnoraActivity.setMenuId("3-"+position);

            // Banners are refreshed on every page selection, including the initial one, but not
            // for the passing jump to the last tab in setupTabs.
            if (!tabJumpPending)
                loadBannersForTab(position);
            resizeToPage(position);
        }

        // The page view is null when the tab fragment has not created its view yet (a tab opened
        // the first time): the pager is sized to it once it rests there, in onPageScrollStateChanged.
        private void resizeToPage(int position) {
            // getFragment(position) must return a fragment for every valid position. Only that
            // fragment's view may be missing.
            View currentView = tabAdapter.getFragment(position).getView();
            if (currentView != null) {
                // Resize the pager to the height of the selected page
                currentView.post(() -> {
                    // Measures at the current width with unbounded height, so getMeasuredHeight is
                    // the page's full content height.
                    currentView.measure(
                            View.MeasureSpec.makeMeasureSpec(currentView.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    );
                    ViewGroup.LayoutParams params = pager.getLayoutParams();
                    params.height = currentView.getMeasuredHeight();
                    // Notifying the adapter makes the pager lay out again with the new height.
                    tabAdapter.notifyDataSetChanged();
                });
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Resizing again once scrolling settles covers pages whose view did not exist yet when
            // they were selected.
            if (state == ViewPager2.SCROLL_STATE_IDLE)
                resizeToPage(pager.getCurrentItem());
        }
    };

    /**
     * Always clears the previous tab's banners first, so a tab without preference banners shows
     * none. It then requests new ones only when the category at this position has
     * checkuserpreference "true", using its pref_bid. Any exception is logged.
     */
    final void loadBannersForTab(int position) {
        try {
            if (promoContainer != null) {
                promoContainer.removeAllViews();
            }
            // Before the offers response arrives, offers is null and nothing is requested.
            if (offers != null && offers.length() >= position) {
                if (offers.optJSONObject(position).optString("checkuserpreference").equalsIgnoreCase("true")) {
                    requestBanners(offers.optJSONObject(position).optString("pref_bid"));
                }
            }
        }catch(Exception e){
            AppLogger.logException(e);
        }
    }

    private void requestUserPreferences() {
        try {
            // Uses request type 3, which onApiResponse routes to bindUserPreferences.
            ApiRequest request = new ApiRequest(pelnoraActivity, this);
            request.sendRequest(3, "GetUserPreferences", activity.getDefaultParams());
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    private void requestBanners(String bid) {
        try {
            // Builds on the activity's default parameters and adds the banner id and fixed 100 by
            // 100 size. The answer returns as request type 1 and ends in bindPromoBanners.
            JSONObject params = new JSONObject(activity.getDefaultParams());
            params.put("from", "home");
            params.put("bid", bid);
            params.put("width", 100);
            params.put("height", 100);
            params.put("imsi", pelnoraActivity.getImsi());
            params.put("reqtype", "banners");
            ApiRequest request = new ApiRequest(pelnoraActivity, this);
            request.hideProgress();
            request.sendRequest(1, "getbanners", params.toString());
        }catch (Exception e){
            AppLogger.logException(e);
        }

    }

    /**
     * The parameter from shadows the field, and onApiResponse passes the field's value. The status
     * must be a success and the offers array non-empty, otherwise the message view is shown.
     */
    private void bindOffers(Object response, int from) {
        if (response != null) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response.toString());
                // The assignment inside the condition stores offers before its length is checked,
                // so a present but empty array still replaces the field.
                if (AppUtils.isStatusSuccess(jsonObject) && jsonObject.has("offers")
                        && (offers = jsonObject.getJSONArray("offers")).length() > 0) {
                    // Loads banners for tab 0 before any tab exists. The page selection during
                    // setup asks again, and bindPromoBanners keeps only the later answer.
                    loadBannersForTab(0);
                    // addTabs may change tabId when categoryId matches a category, so it runs
                    // before setupTabs and the delayed jump, which both read tabId.
                    addTabs(from);
                    tabLayout.removeAllTabs();
                    pager.setAdapter(tabAdapter);
                    setupTabs(pager);
                    // Re-applies the chosen tab 100 ms later, after the pager has taken the new
                    // adapter. For example, tabId 2 lands on the third category again even if an
                    // earlier jump landed elsewhere.
                    pager.postDelayed(() -> {
                        pager.setCurrentItem(tabId);
                    }, 100);
                }else{
                    messageView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Succeeds only when status_code is "0" and the first offer has a non-empty promo_data array.
     * It turns that array into a template 17 section titled with the first offer's category_name,
     * placed in the bottom container.
     */
    private void bindPromoData(Object response) {
        if (response == null) return;
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {

                JSONArray offerslist = jsonObject.optJSONArray("offers");
                if (offerslist != null && offerslist.length() > 0) {

                    // getJSONArray throws when promo_data is missing, and the outer catch logs it,
                    // so no section is added.
                    JSONArray items = offerslist.getJSONObject(0).getJSONArray("promo_data");

                    if (items.length() > 0) {
                        // Metadata uses empty strings so addPromoSection can copy moretitle,
                        // moreurl and external without null checks.
                        JSONObject section = new JSONObject();
                        section.put("title", offerslist.getJSONObject(0).optString("category_name"));
                        section.put("tmplid", 17);
                        JSONObject metadata = new JSONObject();
                        metadata.put("moretitle", "");
                        metadata.put("moreurl", "");
                        metadata.put("external", "");
                        section.put("metadata", metadata);
                        addPromoSection(section, items, topBannerContainer);
                    }
                }
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Builds a template 5 section with an empty title from the "promobanners" array and shows it
     * in promoContainer. A missing or empty array leaves the container as loadBannersForTab
     * cleared it.
     */
    private void bindPromoBanners(JSONObject jsonObject) {
        try {
            JSONArray promobanners = jsonObject.optJSONArray("promobanners");
            if (promobanners != null && promobanners.length() > 0) {
                // the first tab's banners are asked twice (bindOffers and its page selection): the later answer replaces the earlier
                promoContainer.removeAllViews();
                JSONObject section = new JSONObject();
                section.put("title", "");
                section.put("tmplid", 5);
                JSONObject metadata = new JSONObject();
                metadata.put("moretitle", "");
                metadata.put("moreurl", "");
                metadata.put("external", "");
                section.put("metadata", metadata);
                addPromoSection(section, promobanners, promoContainer);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
    @Override
    public boolean isBlocked() {
        try {
            if(pager !=null) {
                int position = pager.getCurrentItem();
                if (tabAdapter.getItemCount() > 0)
                    return tabAdapter.getFragment(position).isBlocked();
            }
        }catch(Exception e){
            AppLogger.logException(e);
        }
        return super.isBlocked();
    }

    @Override
    public void onApiResponse(int requestType, Object response, boolean isCancelledRequest, Object e) {

        try {
            // Routes answers by request type: 10 offers, 91 preference update, 2 promo data, 1 tab
            // banners, 3 preferences. Other types are ignored.
            if (requestType == 10) {
                bindOffers(response, from);
            } else if (requestType == 91) {
                // Records per subscriber number that the category popup has been answered. It does
                // this before parsing, so the record is kept even if the response cannot be
                // parsed.
                SecurePrefs.getInstance(pelnoraActivity).putString("categorypopupshown" + pelnoraActivity.getMsisdn(), "y");
                JSONObject jsonObject = new JSONObject(response.toString());
                pelnoraActivity.showSnackbar(jsonObject.optString("status_desc"));
            } else if (requestType == 2) {
                bindPromoData(response);
            }else if (requestType == 1) {
                JSONObject jsonObject = new JSONObject(response.toString());
                // Banner answers that are not a success are dropped, so the container stays as
                // loadBannersForTab left it.
                if(AppUtils.isStatusSuccess(jsonObject))
                    bindPromoBanners(jsonObject);
            }else if (requestType == 3) {
                bindUserPreferences(response);
            }
        } catch (Exception ee) {
            AppLogger.logException(ee);
        }

    }

    /**
     * Adds one fragment per offer, titled by category_name. A non-empty sub_catagories array gets
     * a RedeemOffereListing built from the item's JSON text. Anything else, including an empty
     * array or a non-array value, gets a RedeemSubListing built from the item at index 0. item.get
     * throws JSONException if sub_catagories is absent, and the exception reaches bindOffers.
     */
    private void addTabs(int id) throws JSONException {
        for (int i = 0; i < offers.length(); i++) {

            JSONObject item = offers.getJSONObject(i);
            Object categories = item.get("sub_catagories");
            if(categories instanceof JSONArray && ((JSONArray)categories).length()>0) {
                AppLogger.logInfo("Fragment name: ","Fragment name: RedeemOffereListing");
                tabAdapter.addFragment(RedeemOffereListing.newInstance(item.toString(), id), item.optString("category_name"));
            }else{
                AppLogger.logInfo("Fragment name: ","Fragment name: RedeemSubListing: "+item.optString(""));
                tabAdapter.addFragment(RedeemSubListing.newInstance(item, 0, id), item.optString("category_name"));
            }
            // Compares ids case-insensitively. If several offers match categoryId, the last one
            // wins. For example, a match at index 3 sets tabId to 3.
            if(!TextUtils.isEmpty(categoryId) && item.optString("id").equalsIgnoreCase(categoryId+"")){
                 tabId = i;
            }

        }
    }

    private void setupTabs(ViewPager2 viewPager) {
        // The tab strip is hidden when it holds a single tab, since there is nothing to switch
        // between. The count is taken from the adapter, since the strip is still empty before the
        // mediator attaches.
        if (tabAdapter.getItemCount() == 1)
            tabLayout.setVisibility(View.GONE);
        else
            tabLayout.setVisibility(View.VISIBLE);
        // Each tab gets a centred TextView in the default colour, and the tab's id is set to its
        // position.
        new TabLayoutMediator(tabLayout, viewPager, (tab, i) -> {
            try {
                tab.setText(tabAdapter.getPageTitle(i));
                TextView tv = (TextView) View.inflate(activity, R.layout.tab_item, null);
                tv.setId(View.generateViewId());
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(ContextCompat.getColor(activity, R.color.default_color));
                tv.setText(tabAdapter.getPageTitle(i));
                tab.setCustomView(tv);
                tab.setId(i);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }).attach();
        // With 4 tabs and tabId 1, the flag is true (1 is not 3), so the jump to index 3 does not
        // request banners, and the jump back to 1 does. If tabId is already the last index, the
        // flag stays false so that first jump loads banners itself.
        tabJumpPending = tabId != tabAdapter.getItemCount() - 1;
        pager.setCurrentItem(tabAdapter.getItemCount() - 1, true);
        tabJumpPending = false;
        pager.setCurrentItem(tabId, true);
    }

    /**
     * Needs status_code "0". It saves the whole response in lastResponse and rebuilds
     * selectedCategories from "data". getJSONArray throws if data is missing; lastResponse has
     * already been replaced by then, and the list is left as it was.
     */
    private void bindUserPreferences(Object response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            if(jsonObject.optString("status_code").equalsIgnoreCase("0")){
                lastResponse = jsonObject;
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                selectedCategories.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.optJSONObject(i);
                    Detail temp = new Detail();
                    temp.setId(itemObject.optString("id"));
                    temp.setCategoryName(itemObject.optString("category_name"));
                    temp.setCategoryIcon(itemObject.optString("category_icon"));
                    // The list is cleared first, so each preferences response replaces the
                    // categories.
                    temp.setSelected(itemObject.optBoolean("selected"));
                    selectedCategories.add(temp);
                }
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends the chosen category ids as request type 91. onApiResponse then stores the popup flag
     * and shows the server's status_desc.
     */
    private void updateUserPreferences(String categoryIds) {
        try {
            JSONObject params = new JSONObject(activity.getDefaultParams());
            params.put("from", "home");
            params.put("categoryids", categoryIds);
            ApiRequest request = new ApiRequest(pelnoraActivity, this);
            request.sendRequest(91, "UpdateUserPreferences", params.toString());
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    /**
     * Copies the metadata values to the top-level keys moretext, moreurl and external, then builds
     * the template. Template 17 gets the promo-data layout with scaled 106 by 143 items, template
     * 5 gets the promo-banner layout, and any other id keeps the default header layout. The
     * section is filled with items and appended to container.
     */
    private void addPromoSection(JSONObject jsonObject, JSONArray items, LinearLayout container) {
        try {
            JSONObject metadata = jsonObject.optJSONObject("metadata");
            String moretitle = metadata.optString("moretitle");
            String moreurl = metadata.optString("moreurl");
            String external = metadata.optString("external");
            jsonObject.put("moretext", moretitle);
            jsonObject.put("moreurl", moreurl);
            jsonObject.put("external", external);
            TemplatePackages templatePackages = new TemplatePackages(pelnoraActivity,
                    jsonObject.optString("title"),
                    jsonObject,
                    10);

            templatePackages.setActionListener(this);
            templatePackages.setShowViewAllTag(false);
            templatePackages.setTemplateId(jsonObject.optInt("tmplid"));
            templatePackages.setLayoutResId(R.layout.new_banner1_header_nopack);

            if(jsonObject.optInt("tmplid")==17){
                templatePackages.setLayoutResId(R.layout.new_banner1_header_nopack_promodata);
                templatePackages.setItemWidth(pelnoraActivity.getScaledSize(106));
                templatePackages.setItemHeight(pelnoraActivity.getScaledSize(143));
                templatePackages.setRightPadding(pelnoraActivity.getScaledSize(0));
                templatePackages.initSection();
                templatePackages.getView().setTag(templatePackages);
            }else if(jsonObject.optInt("tmplid")==5){
                templatePackages.setLayoutResId(R.layout.new_banner1_header_promobanner);
                templatePackages.initBannerSection(pelnoraActivity);
            }

            // Neither caller puts an "id" in the section, so optInt returns 0 and the view id is
            // the current time in milliseconds cast to int.
            if(jsonObject.optInt("id")==0)
                templatePackages.setViewId((int) System.currentTimeMillis());
            else
                templatePackages.setViewId(jsonObject.optInt("id"));
            AppLogger.logInfo("bindview","bindview: getid: "+templatePackages.getView().getId());

            templatePackages.setItems(items);
            container.addView(templatePackages.getView());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onError2(int requestType, String error) {
        // Null errors become an empty string. Only the text is set here; the message view's
        // visibility is unchanged.
        messageView.setText(error != null ? error : "");
        super.onError2(requestType, error);
    }

    @Override
    public void onItemAction(JSONObject jsonObject, String buttonname, int requestId) {
        try {
            // This special URL opens the category preference popup using texts from lastResponse
            // and the current selections, with action code 7. Every other item is passed to the
            // activity's dispatchCallback with code 12.
            if (jsonObject.optString("url").equalsIgnoreCase("ALL##REDIRECT##VIPCATEGORYPOPUP")) {
                JSONObject preferenceResponse = lastResponse;
                if(preferenceResponse!=null) {
                    pelnoraActivity.showCategoriesDialog(preferenceResponse.optString("headertitle"),
                            7, preferenceResponse.optString("btnconfirm"),
                            preferenceResponse.optString("btnupdatelater"), selectedCategories, this);
                }else{
                    pelnoraActivity.showSnackbarResource(R.string.noitemfound);
                }
            } else {
                pelnoraActivity.dispatchCallback(jsonObject, 12, false);
            }
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    @Override
    public void onBannerScrolled(int apiId, float amount,
                                     int scrollType, String msisdn, boolean isClearTop,
                                     boolean openListening, boolean complpletePayment) {
        try {
            // Only the first scroll after onArgumentsReady waits 100 ms. Later calls post with no
            // delay until the flag is set again.
            long delay = scrollDelayPending ? 100 : 0;
            mainHandler.postDelayed(() -> {
                pelnoraActivity.onFloatChange(apiId, amount, isClearTop, openListening, complpletePayment);
                scrollDelayPending = false;
            }, delay);
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    @Override
    public void onArgumentsReady(Bundle args) {
        try {
            super.onArgumentsReady(args);
            // Set after the parent call, so the next onBannerScrolled sees it and delays the float
            // change.
            scrollDelayPending = true;
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    @Override
    public void onEventIgnored(int apiId, Object data) {

    }

    @Override
    public void onCategoryAction(int action, Object data) {
        // Code 7 matches the one passed to showCategoriesDialog in onItemAction. An empty
        // selection string sends no update.
        if (action == 7 && !data.toString().equalsIgnoreCase("")) {
            updateUserPreferences(data.toString());
        }
    }

    private void requestCameraPermission() {
        String[] permissions_your_app_requires = new String[]{android.Manifest.permission.CAMERA};
        // Asks for the camera permission. If it is granted, the scanner is launched and its result
        // goes to onActivityResult; if not, the user sees a snackbar asking to grant it.
        activity.permissionLauncher.launch(permissions_your_app_requires, grantResults -> {
            if (activity.allPermissionsGranted(grantResults)) {
                Intent scannerIntent = activity.createScannerIntent();
                activity.activityLauncher.launch(scannerIntent, this::onActivityResult);
            } else {
                activity.showSnackbarResource(R.string.grantpermission);
            }
        });
    }
    /**
     * RESULT_OK with data opens search with the scanned "content" in mode 2. RESULT_FIRST_USER
     * shows an invalid QR code alert. A cancelled scan does nothing.
     */
    private void onActivityResult(ActivityResult result) {
        try {
            if (((ActivityResult) result).getResultCode() == Activity.RESULT_CANCELED) {

            } else if (((ActivityResult) result).getResultCode() == Activity.RESULT_OK) {
                try {
                    if (result.getData() != null) {
                        Intent returnIntent = ((ActivityResult) result).getData();
                        String content = returnIntent.getStringExtra("content");
                        pelnoraActivity.openSearch(ids, content, 2);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            } else if (((ActivityResult) result).getResultCode() == Activity.RESULT_FIRST_USER) {
                pelnoraActivity.showTitledMessage(getString(R.string.alert), getString(R.string.re_qrcodenotvalid));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Packs the values that onCreate reads back: ids, the starting tab and the mode (1 for redeem
     * points).
     */
    public static RedeemPointsFragment newInstance(String id, int tabId, int from) {
        RedeemPointsFragment fragment = new RedeemPointsFragment();
        Bundle args = new Bundle();
        args.putInt("tabId", tabId);
        args.putString("ids", id);
        args.putInt("from", from);
        fragment.setArguments(args);
        return fragment;
    }

}
