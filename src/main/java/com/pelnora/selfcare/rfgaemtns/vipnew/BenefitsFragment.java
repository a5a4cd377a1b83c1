/*
 * Shows a looping pager of tiers and, for the tier in view, two sets of banners fetched from the
 * network: a promotions strip added to bannerContainer and a two-column grid of earn-points
 * banners. newInstance stores the tier array and the starting index in static fields, which the
 * pager, the page listener and both loaders read. Each page selection maps the looping index back
 * to a tier with a modulo and sends two GetPromotionalBanners requests; onApiResponse routes the
 * replies by api id 1 and 2. The cache names used are recorded, and their files are deleted in
 * onDestroy.
 */
package com.pelnora.selfcare.rfgaemtns.vipnew;

import app.adapters.ShortcutAdapter;

import app.adapters.TierPagerAdapter;

import app.network.ApiRequest;

import app.core.AnalyticsEvents;
import app.core.ApiUrls;
import app.core.AppStringsManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import app.databinding.LoopingBannersBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.TemplatePackages;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BenefitsFragment extends Parent implements TemplatePackages.ActionListener, View.OnClickListener {
    public interface PositionProvider {
        int position();
    }
    LoopingBannersBinding binding ;
    LinearLayout bannerContainer;
    private ShortcutAdapter benefitsAdapter;
    /**
     * Empty array handed to ShortcutAdapter when the grid is set up; earn-banner responses later
     * replace the adapter's items.
     */
    final private JSONArray benefitsList = new JSONArray();
    /**
     * Static, so every instance reads the tier array and start index from the latest newInstance
     * call.
     */
    private static int initialPosition=0;
    private static JSONArray promoBids;
    /**
     * Collects each cache name once so that onDestroy can delete the matching files.
     */
    ArrayList cacheNames=new ArrayList();

    public BenefitsFragment() {}

    /**
     * The arguments go into static fields rather than a Bundle before a plain instance is
     * returned.
     */
    public static BenefitsFragment newInstance(JSONArray promoBidsArg,int position) {
        promoBids=promoBidsArg;
        initialPosition=position;
        return new BenefitsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        binding= DataBindingUtil.inflate(inflater, R.layout.benefits_fragment, container, false);
         return binding.getRoot();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bannerContainer=view.findViewById(R.id.benefits_banner_list_container);

        try {
            // The setCurrentItem that setupPager posts runs after setupGrid has created
            // benefitsAdapter, which the earn-banner response then fills.
            setupPager();
            setupGrid();
            CustomTextView tnc = view.findViewById(R.id.tnc);
            CustomTextView faq = view.findViewById(R.id.faq);

            tnc.setOnClickListener(this);
            faq.setOnClickListener(this);
            // Sets the toolbar colour, title and back icon; onHiddenChanged repeats this when the
            // fragment is shown again.
            listener.updateToolbar(R.color.navy_blue_color, true, true, AppStringsManager.getInstance().getStringOrResource(activity, "mybenefits", R.string.mybenefits), R.drawable.icon_arrow_back_white);
            AnalyticsEvents.getInstance().sendPageview(activity, "VIP My Benefits");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Wraps a non-empty "banners" array in a template with id 3, a localised title and empty
     * "more" metadata; a missing or empty array clears the container instead.
     */
    private void handleBanners(JSONObject resultJsonObject) {
        try {
            JSONArray banners = resultJsonObject.optJSONArray("banners");
            if (banners != null && banners.length() > 0) {
                JSONObject template = new JSONObject();
                template.put("title", activity.getString(R.string.promotions));
                template.put("tmplid", 3);
                JSONObject metaData = new JSONObject();
                metaData.put("moretitle", "");
                metaData.put("moreurl", "");
                metaData.put("external", "");
                template.put("metadata", metaData);
                addBannerTemplate(template, banners);
            } else {
                bannerContainer.removeAllViews();
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    /**
     * Copies the metadata into the top-level moretext, moreurl and external keys, sizes and
     * initialises a TemplatePackages by template id, and replaces anything the container held, so
     * it shows one template at a time. Ids other than 3, 91 and 5 get no sizing or initialisation.
     */
    private void addBannerTemplate(JSONObject templateObj, JSONArray itemsArray) {
        try {
            if (itemsArray == null || itemsArray.length() == 0) {
                return;
            }

            JSONObject metaData = templateObj.optJSONObject("metadata");
            String moretitle = metaData.optString("moretitle");
            String moreurl = metaData.optString("moreurl");
            String external = metaData.optString("external");

            templateObj.put("moretext", moretitle);
            templateObj.put("moreurl", moreurl);
            templateObj.put("external", external);

            //create template object
            TemplatePackages branches = new TemplatePackages(activity, templateObj.optString("title"), templateObj, 10);
            branches.setActionListener(this);
            branches.setShimmerEnabled(false);
            branches.setTemplateId(templateObj.optInt("tmplid"));
            branches.setLayoutResId(R.layout.template_banner_item);
            // Id 3 items are 320 x 135 dp and id 91 items are 100 x 120 dp; id 5 switches to the
            // home-page banner layout and uses initBannerSection instead.
            if (templateObj.optInt("tmplid") == 3) {
                branches.setItemWidth(activity.dpToPx(320));
                branches.setItemHeight(activity.dpToPx(135));
                branches.initSection();
            } else if (templateObj.optInt("tmplid") == 91) {
                branches.setItemWidth(activity.dpToPx(100));
                branches.setItemHeight(activity.dpToPx(120));
                branches.initSection();
            } else if (templateObj.optInt("tmplid") == 5) {
                branches.setLayoutResId(R.layout.home_page_banner);
                branches.initBannerSection(activity);
            }
            branches.setViewId(templateObj.optInt("secid"));
            // Stores actualOrder as a view tag; a missing secid gives view id 0 through optInt.
            branches.getView().setTag(R.id.viewOrder, templateObj.optString("actualOrder"));
            branches.setItems(itemsArray);
            bannerContainer.removeAllViews();
            bannerContainer.addView(branches.getView());
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores the toolbar only when the fragment becomes visible.
        if (!hidden) {
            listener.updateToolbar(R.color.navy_blue_color, true, true, AppStringsManager.getInstance().getStringOrResource(activity, "mybenefits", R.string.mybenefits), R.drawable.icon_arrow_back_white);
        }
    }
    private void setupGrid() {
        try {
            binding.recycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));// fixed 2 columns
            binding. recycler.setItemAnimator(new DefaultItemAnimator());
            binding. recycler.setNestedScrollingEnabled(false);
            this.benefitsAdapter = new ShortcutAdapter(activity, benefitsList);
            binding.recycler.setAdapter(benefitsAdapter);
            // Grid clicks are delivered to this fragment's onClick.
            benefitsAdapter.setOnItemClickListener(this);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
    /**
     * Each selected page triggers both banner loads for its tier.
     */
    ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override
        public void onPageSelected(int position) {

            try {
                // The position is reduced modulo the tier count; for example, 4 tiers and page 401
                // give tier 1. An empty tier array makes the modulo throw ArithmeticException,
                // which is logged.
                loadEarnBanners(position%promoBids.length());
                loadPromoBanners(position%promoBids.length());
            } catch (Exception ex) {
              AppLogger.logException(ex);
            }
        }
        @Override
        public void onPageScrollStateChanged(int state) {}
    };
    @Override
    public void onItemAction(JSONObject jsonObject, String command, int position) {

        // Every template action is passed to the activity with the values 12 and false.
        activity.handleAction(jsonObject, 12, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the app-private file whose name is the decimal hashCode of each recorded cache
        // name.
        for (String cacheName:(ArrayList<String>)cacheNames) {
            activity.deleteFile(String.valueOf(cacheName.hashCode()));
        }
    }
    private void setupPager() {
        // Tier clicks are delivered to onClick.
        TierPagerAdapter adapter = new TierPagerAdapter(activity);
        adapter.setOnTierClickListener(this);
        binding.childPager .setAdapter(adapter);
        // ViewPager raises limits below 1 to 1, so the neighbouring pages are still kept.
        binding.childPager .setOffscreenPageLimit(0);
        binding.childPager.setClipToPadding(false);
        // With 100 px of padding on each side, clipping turned off and a 30 px margin, parts of
        // the neighbouring tiers show beside the current one.
        binding.childPager.setPadding(100, 0, 100, 0);
        binding.childPager.setPageMargin(30);
        // The dots indicator is wired up only when the layout includes it, and its auto-scroll is
        // turned off.
        if(binding.pagerDotsLooping!=null) {
            binding.pagerDotsLooping.setViewPager(binding.childPager);
            binding.pagerDotsLooping.setAutoScroll(false);
        }
        adapter.setTiers(promoBids);
        adapter.notifyDataSetChanged();
        try {
            binding.childPager.post(() -> {
                // start far from the first page so the looping pager can scroll both ways
                int centerIndex = promoBids.length() * 100+initialPosition;
                binding.childPager.setCurrentItem(centerIndex, true);
            });
            binding.thirdLayout.post(()->{
                // Posted so that the card gets thirdLayout's measured height once layout has run.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.cardView.getLayoutParams();
                layoutParams.height = binding.thirdLayout.getHeight();
                binding.cardView.setLayoutParams(layoutParams);
            });
            // The listener is added after the jump is queued but before it runs, so the jump fires
            // onPageSelected and starts the first loads.
            binding.childPager.addOnPageChangeListener(pageChangeListener);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onApiResponse(int apiId, Object result,boolean isCachedOrOffline,Object cachedResponse) {
        super.onApiResponse(apiId, result,isCachedOrOffline,cachedResponse);

        // Api id 1 is the promotions strip from loadPromoBanners and id 2 is the earn grid from
        // loadEarnBanners; a null result does nothing for either.
        switch (apiId) {
            case 1:
                if (result != null) {
                    try {
                        JSONObject resultJsonObject = new JSONObject(result.toString());
                        if (resultJsonObject.optString("status_code").equalsIgnoreCase("0")) {
                            handleBanners(resultJsonObject);

                        } else {
                            // A non-zero status clears the strip and shows the server's
                            // status_desc.
                            bannerContainer.removeAllViews();
                            String final_status_desc = resultJsonObject.optString("status_desc");
                            activity.showMessage(final_status_desc);
                        }
                    } catch (JSONException ex) {
                        AppLogger.logException(ex);
                    }
                }
                break;

            case 2:
                if (result == null) {
                    break;
                }
                try {
                    // A null result is skipped above, as in case 1.
                    JSONObject resultJsonObject = new JSONObject(result.toString());
                    if (resultJsonObject.optString("status_code").equalsIgnoreCase("0")) {
                        JSONArray array = resultJsonObject.optJSONArray("banners");
                        // The grid section is shown only for a success with at least one banner,
                        // and is hidden otherwise.
                        if(array!=null&&array.length()>0) {
                            benefitsAdapter.setItems(array);
                            benefitsAdapter.notifyDataSetChanged();
                            binding.secondLayout.setVisibility(View.VISIBLE);
                        } else{
                            binding.secondLayout.setVisibility(View.GONE);
                        }
                    } else {
                        binding.secondLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException ex) {
                    AppLogger.logException(ex);
                }
                break;
        }
    }

    /**
     * Requests the tier's special-benefit banners under id 1. getString throws when the tier lacks
     * "bid_special_benefits"; in that case no request is sent and the exception is logged.
     */
    public void loadPromoBanners(int position){

        try {
            JSONObject requestParams = new JSONObject(activity.getRequestParams());
            requestParams.put("from", "home");
            requestParams.put("bids", promoBids.optJSONObject(position).getString("bid_special_benefits"));

            //Request
            ApiRequest apiRequest = new ApiRequest(activity, this);
            apiRequest.hideProgress();
            apiRequest.setCacheType(3);
            // For example, bid "B" and language "1" give "promotionbanners_B_1". Earn banners use
            // the same prefix, so a tier whose two bids match shares one cache name.
            String cachename = "promotionbanners_" + promoBids.optJSONObject(position).getString("bid_special_benefits") + "_" + activity.getLanguageId();
            apiRequest.setCacheName(cachename);
            if(!cacheNames.contains(cachename))
                cacheNames.add(cachename);
            apiRequest.sendRequest(1, "GetPromotionalBanners", requestParams.toString());

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
    /**
     * Sets the tier's header text first, so the header updates even when the earn request cannot
     * be built, then requests banners for "bid_earn_points" under id 2.
     */
    public void loadEarnBanners(int position){
        try {
            String header= promoBids.optJSONObject(position).optString("headertitle");
            binding.textView3.setText(header);

            JSONObject requestParams = new JSONObject(activity.getRequestParams());
            requestParams.put("from", "home");
            requestParams.put("bids", promoBids.optJSONObject(position).getString("bid_earn_points"));
            ApiRequest apiRequest = new ApiRequest(activity, this);
            apiRequest.setCacheType(3);
            String cachename = "promotionbanners_" + promoBids.optJSONObject(position).getString("bid_earn_points") + "_" + activity.getLanguageId();
            apiRequest.setCacheName(cachename);
            if(!cacheNames.contains(cachename))
                cacheNames.add(cachename);
            apiRequest.hideProgress();
            apiRequest.sendRequest(2, "GetPromotionalBanners", requestParams.toString());

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * A banner whose tag, or whose tag's "url", contains ALL##REDIRECT##VIPMYBENIFITSPROMO scrolls
     * to the earn grid when the grid is visible; other banner tags go to activity.handleAction,
     * and tnc and faq open a localised page.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.promoImage) {
                if (v.getTag().toString().contains("ALL##REDIRECT##VIPMYBENIFITSPROMO")) {
                    if(binding.secondLayout.getVisibility()== View.VISIBLE){
                        // Scrolls so that the bottom edge of the grid section reaches the top of
                        // the scroll view.
                        binding.scrollView.smoothScrollTo(0, binding.secondLayout.getBottom());
                    }
                } else
                    activity.handleAction(v.getTag(), 12, false);
            } else if (v.getId() == R.id.imgDynamicBanner) {
                // Here the tag is JSON text and its "url" field is checked, whereas for promoImage
                // the whole tag string is checked.
                JSONObject jsonObject = new JSONObject(v.getTag().toString());
                if (jsonObject.optString("url").contains("ALL##REDIRECT##VIPMYBENIFITSPROMO")) {
                    if(binding.secondLayout.getVisibility()== View.VISIBLE){
                        binding.scrollView.smoothScrollTo(0, binding.secondLayout.getBottom());
                    }
                } else
                    activity.handleAction(v.getTag(), 12, false);
            } else if (v.getId() == R.id.banners) {
                activity.handleAction(v.getTag(), 12, false);
            }
            else if (v.getId() == R.id.tnc) {
                String tnc = ApiUrls.getInstance().getUrl("lmstnc_en");
                // Language id "2" selects the _mm link for both tnc and faq; any other id keeps
                // the _en link.
                tnc = ("2".equalsIgnoreCase(activity.getLanguageId())) ? ApiUrls.getInstance().getUrl("lmstnc_mm") : tnc;
                activity.openUrl(tnc);
            } else if (v.getId() == R.id.faq) {
                String faq = ApiUrls.getInstance().getUrl("lmsfaq_en");
                faq = ("2".equalsIgnoreCase(activity.getLanguageId())) ? ApiUrls.getInstance().getUrl("lmsfaq_mm") : faq;
                activity.openUrl(faq);

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
