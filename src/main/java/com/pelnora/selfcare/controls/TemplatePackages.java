/*
 * Builds and binds the Android view for one dynamic page section described by a JSON object:
 * banner pagers, carousels, item grids, marquees, offer cards, VIP points, link rows and video
 * players. A caller constructs an instance with the activity, title, section JSON and page id,
 * sets the template id, layout resource and item size, then calls one init or bind method and
 * takes the result from getView. Most of these methods inflate a fresh view into currentView,
 * while a few bind into the one already set. Item lists mostly use one lazily built PromoAdapter3,
 * refilled by setItems, and group binders nest child instances that load their own items through
 * activity.showBanner. Clicks come back to onClick or small listeners, which add secid, fromPageId
 * and logRemarks to the tapped JSON and forward it to ActionListener.onItemAction, or pass offers
 * on to purchase handling.
 */
package com.pelnora.selfcare.controls;

import app.adapters.BannerPagerAdapter;
import app.adapters.PromoAdapter3;
import app.adapters.VipAdapter;
import app.core.AnalyticsEvents;
import app.core.AppStringsManager;
import app.core.SecurePrefs;
import app.core.TypefaceCache;
import app.slider.ImageBannerAdapter;
import app.timers.OfferCountdownTimer;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ItemListener;
import ApiCallbacks.PopupCallback;
import ApiCallbacks.ActionListener;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.VideoPlayerActivityFast;
import com.pelnora.selfcare.YoutubeFullScreen;
import com.pelnora.selfcare.controls.recyclerview.RecyclerViewCenterSnap;
import com.pelnora.selfcare.custom_video_player.CustomVideoPlayer;
import com.pelnora.selfcare.dotsindicator.AnimatedDotsIndicator;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.BYOPFast;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.BuyPackRequests;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.DynamicSectionHandler;
import com.pelnora.selfcare.utils.ImageLoader;
import com.pelnora.selfcare.vsp.AutoScrollViewPager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the click target for every view it binds and the listener handed to its
 * adapters, banners and the eligibility check. Its shared fields (currentView, adapter,
 * recyclerView) therefore describe the single section it last bound.
 */
public class TemplatePackages implements View.OnClickListener, ApiCallbacks.ActionListener, DynamicCustomizedBanners.BannerClickListener, ItemListener {
    /**
     * Native player for http video URLs. setupVideoPlayer sets it, and the full-screen button and
     * playbackReceiver then drive it.
     */
    CustomVideoPlayer videoPlayer;
    /**
     * Sent as fromPageId with forwarded clicks. Child sections built by the group, unlock and
     * category binders get 10.
     */
    private final int pageId;
    /**
     * Receives forwarded item actions. Most click paths check it for null first. Child sections
     * copy this value when they are created, so it must be set before a group or category binder
     * runs.
     */
    private ActionListener actionListener = null;
    /**
     * Root of the section view. Most binders inflate a new one, while bindSnapList,
     * bindSnapSection, bindHorizontalSection and bindLiveTvBanners look up children in the view
     * already set.
     */
    private View currentView = null;
    /**
     * Section JSON from the constructor. Click handlers read secid from it, and the view-all setup
     * reads moretext, moreurl and viewall.
     */
    private JSONObject section;
    /**
     * Chooses the layout manager, the adapter view type and the carousel settings. Set it with
     * setTemplateId before any init or bind.
     */
    private int templateId;
    private String title;
    private int itemHeight;
    private int itemWidth;
    private boolean showViewAllTag;
    private AnimatedDotsIndicator dotsIndicator;
    private ImageBannerAdapter bannerAdapter;
    private final Pelnora activity;
    private int layoutResId;
    /**
     * Milliseconds between automatic banner pages. Because it is static, every instance shares it.
     * A value of 0 or less leaves auto-scroll off.
     */
    private static int autoScrollAmount;
    private NestedScrollView scrollView;
    private LinearLayout bannerContainer;
    /**
     * Item adapter, built by the first init or bind that needs one. Later calls reuse it without
     * rebuilding, and setItems refills it.
     */
    private PromoAdapter3 adapter = null;
    /**
     * Main item list of the last init or bind that inflated one. onClick's default case maps
     * clicks to adapter rows through it. It stays null for sections bound only as carousels.
     */
    private RecyclerView recyclerView = null;
    /**
     * Shown only for template 90, where it holds the adapter in a vertical 3-column grid in place
     * of recyclerView.
     */
    private RecyclerView secondaryRecycler;
    /**
     * Pixel height applied to the header in initHeaderSection and initHeaderSectionAlt. 0 keeps
     * the layout's own height.
     */
    private int headerHeight;
    /**
     * Banner pager from initBannerSection. setItems fills it when no adapter exists.
     */
    private CustomBanners banners;
    /**
     * The horizontal layout managers read this on every canScrollHorizontally call, so changing it
     * takes effect without rebinding.
     */
    private boolean scrollLocked;
    private View headerView;
    /**
     * Sent under the promotional key with each recycler row click in onClick's default case.
     */
    private boolean promotional;

    /**
     * msg becomes the section title, shown in the title view and sent as logRemarks with forwarded
     * clicks. No view exists until an init or bind call.
     */
    public TemplatePackages(Pelnora activity, String msg, JSONObject section, int pageId) {
        this.activity = activity;
        this.title = msg;
        this.section = section;
        this.pageId = pageId;
    }

    /**
     * Measures child at its current width with unbounded height to find the height its content now
     * wants, then animates the layout height to it over 400 ms. Call setScrollContainers first,
     * because every frame checks bannerContainer and may scroll scrollView.
     */
    private void animateViewHeight(View child) {

        // An EXACTLY spec keeps the current width, so text wraps as it does now. The UNSPECIFIED
        // height lets the measured height grow or shrink with the new item count.
        child.measure(View.MeasureSpec.makeMeasureSpec(child.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        ValueAnimator anim = ValueAnimator.ofInt(child.getHeight(), child.getMeasuredHeight());

        anim.addUpdateListener(valueAnimator -> {

            int val = (int) valueAnimator.getAnimatedValue();
            // Writing the layout params and requesting layout on each frame is what resizes the
            // view; the animator only produces the numbers.
            child.getLayoutParams().height = val;
            child.requestLayout();

            // If the child is the last one, scroll the parent so the expanded part is visible
            if (bannerContainer.indexOfChild(child) == bannerContainer.getChildCount() - 1) {
                // This scroll also lasts 400 ms, so it keeps pace with the height change while the
                // last child grows.
                scrollView.smoothScrollTo(0, child.getBottom(), 400);
            }

        });
        anim.setDuration(400);
        anim.start();
    }

    /**
     * Requests the items for the section's bid through activity.showBanner and fills this
     * instance's adapter when they arrive, so initSection must have created the adapter first. An
     * empty bid sends no request and leaves the view as initialized. A non-numeric bid makes
     * parseInt throw, and the catch logs it.
     */
    private void loadBannerSection(JSONObject jsonObject, boolean showAsPair, boolean isGroupData, View view) {

        try {

            String bgId = jsonObject.optString("bid");

            if (!TextUtils.isEmpty(bgId)) {

                // The callback runs later. getView() then refers to whatever view this instance
                // holds at that point. An error result hides the whole child section.
                activity.showBanner(1, Integer.parseInt(bgId), null, new ActionCallback() {
                    @Override
                    public void onDataLoaded(Object result, int from, boolean foryou, String msg, Object object, Object bannerData) {
                        AppLogger.logInfo("DynamicSection", "Dynamic banner onBannerProcessed: " + result);
                        adapter.setUseItemWidth(showAsPair);
                        adapter.setPlaceholderMode(shimmerEnabled);
                        adapter.setItems((JSONArray) result);
                        adapter.notifyDataSetChanged();
                        getView().setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onDataError(String msg, int errorCode, JSONObject errorJson) {
                        getView().setVisibility(View.GONE);
                    }
                }, true, isGroupData, false);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Makes the same request as loadBannerSection, but each outcome, success or error, marks its
     * bid finished in the shared popupHashMap and tells callback whether every seeded bid is
     * finished. Example: bids 7 and 9 start false; 9 answers first and reports allDone false, then
     * 7 answers and reports allDone true. A non-numeric bid is never seeded and never requested,
     * so it cannot hold allDone back.
     */
    private void loadPopupSection(JSONObject jsonObject, boolean showAsPair, boolean isGroupData, HashMap popupHashMap, PopupCallback callback) {

        try {
            String bgId = jsonObject.optString("bid");
            AppLogger.logInfo("MULTIPOPUP SECTION", "setOffersWithAPICallPopup: " + bgId);
            if (!TextUtils.isEmpty(bgId)) {

                activity.showBanner(1, Integer.parseInt(bgId), null, new ActionCallback() {
                    @Override
                    public void onDataLoaded(Object result, int from, boolean foryou, String msg, Object object, Object bannerData) {

                        adapter.setUseItemWidth(showAsPair);
                        adapter.setItems((JSONArray) result);
                        adapter.notifyDataSetChanged();
                        getView().setVisibility(View.VISIBLE);
                        // This bid is marked done before the scan, so it already counts as
                        // finished. A duplicate bid shares one key, so the first answer for that
                        // bid marks it done.
                        popupHashMap.put(bgId, true);
                        boolean allDone = true;
                        for (Map.Entry<String, Boolean> entry : ((HashMap<String, Boolean>) popupHashMap).entrySet()) {
                            if (!entry.getValue()) {
                                allDone = false;
                            }

                            AppLogger.logInfo("MULTIPOPUP SECTION: ", (entry.getKey()) + " = " + entry.getValue());
                        }
                        // callback fires once per answered request, not once per group. The caller
                        // recognises the last answer by allDone being true.
                        callback.onComplete(bgId, allDone, popupHashMap);
                    }

                    @Override
                    public void onDataError(String msg, int errorCode, JSONObject errorJson) {
                        getView().setVisibility(View.GONE);
                        // An error also counts as finished, so one failed request does not keep
                        // allDone false for the group.
                        popupHashMap.put(bgId, true);
                        boolean allDone = true;
                        for (Map.Entry<String, Boolean> entry : ((HashMap<String, Boolean>) popupHashMap).entrySet()) {
                            if (!entry.getValue()) {
                                allDone = false;
                            }

                            AppLogger.logInfo("MULTIPOPUP SECTION: ", (entry.getKey()) + " = " + entry.getValue());
                        }
                        callback.onComplete(bgId, allDone, popupHashMap);
                    }
                }, true, isGroupData, false);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Restores the native player after full-screen playback. The full-screen button registers it,
     * and it acts only on the broadcast whose uniqueID matches the one sent with that launch, so
     * returns meant for other sections are ignored.
     */
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (context == null || intent == null || !intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.playback_banner_video")) {
                return;
            }
            if (uniqueId == intent.getLongExtra("uniqueID", 0)) {
                // Unregistering first means the receiver handles only one return per launch. The
                // next full-screen tap registers it again.
                unregisterPlaybackReceiver();
                videoPlayer.release();
                // The returned offset is kept so the next full-screen tap can tell whether the
                // position has moved since this return.
                playbackOffset = intent.getStringExtra("offset");
                videoPlayer.setPlayBackPosition(AppUtils.parseTimeToMillis(playbackOffset));
                // The player is always started at the returned offset. It is paused right after
                // when the full-screen player reported it was not playing.
                videoPlayer.play();

                AppLogger.logInfo("Dynamic type", "onReceive Dynamic  111 player: " + intent.getStringExtra("offset") + " Dynamic videoIsPlayerr: " + intent.getBooleanExtra("isVideoPlaying", false));

                if (!intent.getBooleanExtra("isVideoPlaying", false)) {
                    videoPlayer.pause();
                }

            }


        }
    };
    /**
     * Elapsed-realtime stamp of the last full-screen launch. It is 0 until the button is first
     * tapped.
     */
    long uniqueId;
    /**
     * Formatted offset last returned from full screen, starting at "0". The full-screen click
     * compares the current position against it.
     */
    private String playbackOffset = "0";
    /**
     * openFullScreenVideo sets this when it launches YoutubeFullScreen. The first matching return
     * broadcast clears it, so only that one return reloads the web player.
     */
    private boolean awaitingYoutubeReturn = false;


    /**
     * Any exception from unregistering is logged and not passed to the caller.
     */
    private void unregisterPlaybackReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(playbackReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Maps the tapped VIP layout to its redirect url, then forwards the tagged JSON with secid,
     * fromPageId and logRemarks added. bindPointsSection tags all three layouts with the same
     * resultJson, so the url on that shared object is overwritten with the value for whichever
     * layout was tapped last. Any other id leaves url unchanged.
     */
    private void handleVipLinkClick(View view) throws JSONException {

        JSONObject jsonObject = (JSONObject) view.getTag();
        if (jsonObject != null) {
            if (view.getId() == R.id.viewPointsHistory) {
                jsonObject.put("url", "ALL##REDIRECT##VIPPOINTHISTORY");
            } else if (view.getId() == R.id.viewRedeemOptions) {
                jsonObject.put("url", "ALL##REDIRECT##VIPREDEEMPOINTS");
            } else if (view.getId() == R.id.viewMyBenefits) {
                jsonObject.put("url", "ALL##REDIRECT##VIPMYBENIFITSPROMOUSER");
            }


            jsonObject.put("secid", section.optString("secid"));
            jsonObject.put("fromPageId", pageId);
            jsonObject.put("logRemarks", title);

            if (actionListener != null) {
                actionListener.onItemAction(jsonObject, title, templateId);
            }

        }

    }


    /**
     * Forwards the view's JSON tag with the section id, page id and title added. onClick uses it
     * for the flashing frame text. A view without a tag does nothing.
     */
    private void handleTagClick(View view) throws JSONException {

        JSONObject jsonItem = (JSONObject) view.getTag();

        if (jsonItem != null) {

            jsonItem.put("secid", section.optString("secid"));
            jsonItem.put("fromPageId", pageId);
            jsonItem.put("logRemarks", title);
            if (actionListener != null) {
                actionListener.onItemAction(jsonItem, title, templateId);
            }
        }

    }

    /**
     * Works like handleTagClick, but first writes url back through optString. An item with no url
     * is therefore forwarded with url set to an empty string instead of the key being absent.
     */
    private void handleUrlTagClick(View view) throws JSONException {

        JSONObject jsonItem = (JSONObject) view.getTag();

        if (jsonItem != null) {

            jsonItem.put("url", jsonItem.optString("url"));
            jsonItem.put("secid", section.optString("secid"));
            jsonItem.put("fromPageId", pageId);
            jsonItem.put("logRemarks", title);
            if (actionListener != null) {
                actionListener.onItemAction(jsonItem, title, templateId);
            }
        }

    }


    /**
     * Creates the adapter only once, with this instance as item listener and the current item size
     * and templateId, so setItemWidth, setItemHeight and setTemplateId must be called first.
     * Template 90 attaches the adapter to secondaryRecycler and attaches it nowhere when that view
     * is absent. Every other template uses recyclerView.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new PromoAdapter3(activity, templateId);
            adapter.setOnItemClickListener(this);
            adapter.setItemWidth(itemWidth);
            adapter.setItemHeight(itemHeight);
            adapter.setViewType(templateId);
            if (templateId == 90) {
                if (secondaryRecycler != null) {
                    secondaryRecycler.setAdapter(adapter);
                }
            } else {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Expanded state of the animated grid. false shows the collapsed 8 slots and true the full
     * padded list. The adapter's toggle listener updates it.
     */
    boolean usePlaceholders = false;

    /**
     * Builds the template 95 grid once, starting collapsed. On each toggle it re-pads the full
     * list for the new state and animates view to its new height. The item flags are written into
     * offersArray's own objects, and expanded padding appends to offersArray itself, because
     * padToGrid works on the array it is given.
     */
    private void bindAnimatedGrid(JSONArray offersArray, View view) {

        if (adapter == null) {
            try {
                adapter = new PromoAdapter3(activity, 95);
                adapter.setPlaceholderMode(shimmerEnabled);
                adapter.setOnItemClickListener(this);
                adapter.setViewType(95);

                // Sets ismoreless and isplaceholder to false on every real item. These are the
                // keys padToGrid sets to true on the entries it adds.
                JSONArray raw = markItemsNotMoreless(offersArray);

                adapter.setItems(padToGrid(raw, usePlaceholders));
                adapter.setExpanded(usePlaceholders);
                // The adapter calls this with its new expanded state. The state is stored first so
                // that setItemsAndExpanded and any later rebind read the same value.
                adapter.setListener(expanded -> {

                    usePlaceholders = expanded;
                    adapter.setItemsAndExpanded(padToGrid(offersArray, expanded), usePlaceholders);
                    animateViewHeight(view);
                });

                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Fills the pager and its dots. With one banner, paging is disabled and the dots are hidden.
     * With more, the pager starts at the adapter's getPageCount position, auto-scrolls when the
     * static amount is positive, and shows one dot per banner. dotsIndicator must already be set;
     * bindBannersWithDots sets it just before calling this.
     */
    private void bindBannerPager(AutoScrollViewPager viewPager, JSONArray array) {
        bannerAdapter = new ImageBannerAdapter(activity);
        bannerAdapter.setUseBinding(shimmerEnabled);
        bannerAdapter.setItems(array);
        viewPager.setAdapter(bannerAdapter);
        bannerAdapter.setOnItemClickListener(this);

        int count = array.length();
        if (count == 1) {
            viewPager.setPagingEnabled(false);
            dotsIndicator.setVisibility(View.GONE);
        } else {
            // The start position is the adapter's getPageCount(), not 0. The page listener below
            // reduces any position to a banner index with a modulo.
            int mid = bannerAdapter.getPageCount();
            viewPager.setCurrentItem(mid, false);

            // autoScrollAmount is static, so its value comes from the most recent
            // bindBannersWithDots call of any instance. It is set before bindBannerPager
            // is called, so this pager sees its own section's value when one is given.
            if (autoScrollAmount > 0) {
                viewPager.startAutoScroll(autoScrollAmount);
            }
            dotsIndicator.setVisibility(View.VISIBLE);
            dotsIndicator.setDotCount(count, 0);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps a pager position to a dot. Example: with 3 banners, position 7 gives 7 % 3
                // = 1, the second dot.
                int index = position % array.length();
                dotsIndicator.selectDot(index, 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Reflection replaces ViewPager's private mScroller with a FixedSpeedScroller, so page
        // slides take 350 ms. If the field is missing or inaccessible, the exception is logged and
        // the pager keeps its own scroller.
        try {
            Interpolator interpolator = PathInterpolatorCompat.create(0, 0, 0.00f, 0.00f);
            final int SLIDE_DURATION_MS = 350;

            Field mScrollerField = ViewPager.class.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);

            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), interpolator);
            scroller.setDuration(SLIDE_DURATION_MS);

            mScrollerField.set(viewPager, scroller);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Category variant of initSection, used for each child built by bindCategoryGroups. The
     * view-all label appears only when viewall is "true". Its text is rootviewalltext (the
     * parent's moretext) or the localized view-all string plus " >". The section JSON is tagged,
     * so onClick takes the section branch and falls back to VIP_VIEW_ALL when moreurl is empty.
     */
    private void initCategorySection() {
        currentView = View.inflate(activity, layoutResId, null);

        TextView titleTv = currentView.findViewById(R.id.titleTv);
        TextView viewAll = currentView.findViewById(R.id.viewAll);

        if (section != null) {

            if (!TextUtils.isEmpty(section.optString("viewall")) && "true".equalsIgnoreCase(section.optString("viewall"))) {
                if (!TextUtils.isEmpty(section.optString("rootviewalltext")) && !"null".equalsIgnoreCase(section.optString("rootviewalltext"))) {
                    viewAll.setText(section.optString("rootviewalltext"));
                } else {
                    viewAll.setText(AppStringsManager.getInstance().getStringOrResource(activity, "viewall", R.string.viewall) + " >");
                }
                viewAll.setTag(R.id.sectionData, section);
                viewAll.setOnClickListener(this);
                viewAll.setVisibility(View.VISIBLE);
            } else {
                viewAll.setVisibility(View.GONE);
            }

        }

        titleTv.setText(title);
        // A visible view-all keeps the title row visible even with a blank title. Otherwise a
        // title that is blank after trimming is hidden.
        if (viewAll.getVisibility() == View.VISIBLE) {
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility((title.trim().isEmpty()) ? View.GONE : View.VISIBLE);
        }

        recyclerView = currentView.findViewById(R.id.recyclerView);
        CustomFlashTextSwitcherActions frameText = currentView.findViewById(R.id.frameText);

        recyclerView.setNestedScrollingEnabled(false);

        // canScrollHorizontally reads scrollLocked on each call, so setScrollLocked can stop or
        // allow swiping after binding.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollHorizontally() {
                return !scrollLocked;
            }
        };

        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Runs after the layout manager is set. templateId and the item size must already be set,
        // since setupAdapter reads them.
        setupAdapter();

        // When the layout has frame text, it flashes the VIP tier messages. startFlashing runs
        // even when there is no VIP data or no tier_messages. Unlike initSection, no click
        // listener is set on it here.
        if (frameText != null) {
            JSONObject jsonObject = activity.getVipData();
            if (jsonObject != null) {
                JSONArray arrayTierMsgs = jsonObject.optJSONArray("tier_messages");
                if (arrayTierMsgs != null) {
                    frameText.setTextsAndAction(arrayTierMsgs);
                }

            }
            frameText.startFlashing();
        }
    }

    /**
     * Builds one tab per shortlink with its title and icon, and pages banners from the same array.
     * Tabs and pager are linked in both directions, so moving either one moves the other. position
     * selects the starting page, and banner clicks go to listener.
     */
    private void setupTabs(View view, JSONArray jsonArray, OnClickListener listener, int position) {
        ChildViewPager viewPager = view.findViewById(R.id.viewpager);
        TabLayout tabLayout = view.findViewById(R.id.tabs);

        BannerPagerAdapter adapter = new BannerPagerAdapter(activity);
        adapter.setOnBannerClickListener(listener);
        viewPager.setAdapter(adapter);
        adapter.setBanners(jsonArray);
        adapter.notifyDataSetChanged();

        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) View.inflate(activity, R.layout.tab_text, null);
            textView.setText(jsonArray.optJSONObject(i).optString("title"));
            ImageLoader.setTextViewDrawable(activity, jsonArray.optJSONObject(i).optString("imageicon"), textView, R.drawable.bg_discount_tag);
            tabLayout.addTab(tabLayout.newTab().setCustomView(textView));
        }
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.setCurrentItem(position);
    }

    /**
     * Shows a video that is not an http URL in a WebView through generated player HTML. Each call
     * adds two scroll listeners and a broadcast receiver, registered while the view is attached.
     */
    private void setupWebView(View view, String dailogUrl) {

        // bindVideoSection sends only URLs that do not start with http here.
        // AppUtils.buildYoutubePlayerHtml turns the value into the player page.
        final WebView webView = view.findViewById(R.id.webView);

        AppLogger.logInfo("WebView", "loadWebView: url" + dailogUrl);

        // The height is scaled from 195 design units, the same as bannerLayout. The progress view
        // is hidden because the native player path uses that id for its CustomVideoPlayer.
        webView.getLayoutParams().height = activity.scaleToScreen(195);
        webView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.progressView).setVisibility(View.GONE);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the player calls made below and for the bridge. Media may
        // start without a user tap.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowFileAccess(true);

        // The page starts at offset 0 and not playing. The return receiver rebuilds the same page
        // with the offset and play state reported from full screen.
        String finalHtml = AppUtils.buildYoutubePlayerHtml(
                dailogUrl,
                0,
                false,
                true
        );

        webView.loadData(finalHtml, "text/html", "utf-8");


        // Pauses when the WebView is wholly off-screen: its bottom is at or above the screen top
        // (y + height <= 0) or its top is at or below the screen bottom. Example: height 500 and y
        // = -500 give 0, so the video pauses; y = -499 leaves one pixel visible, so it keeps
        // playing.
        view.getViewTreeObserver().addOnScrollChangedListener(() -> {
            int[] location = new int[2];
            webView.getLocationOnScreen(location);

            int y = location[1]; // Y position of WebView top
            int height = webView.getHeight();
            int screenHeight = view.getResources().getDisplayMetrics().heightPixels;

            if (y + height <= 0 || y >= screenHeight) {
                // WebView is not visible → PAUSE video
                webView.evaluateJavascript("player.pauseVideo()", null);
            }
        });

        // Page script calls AndroidBridge.enterFullScreen. Bridge methods run on a background
        // thread, so the work is posted to the WebView's thread before it touches the view.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void enterFullScreen() {
                webView.post(() -> openFullScreenVideo(webView, dailogUrl));
            }
        }, "AndroidBridge");

        // This will catch when the video tries to go fullscreen automatically
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Open the video in the full screen player instead
                openFullScreenVideo(webView, dailogUrl);
            }

            @Override
            public void onHideCustomView() {
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                // Open YouTube links in the YouTube app, falling back to any viewer
                if (url.contains("youtube.com") || url.contains("youtu.be")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setPackage("com.google.android.youtube");

                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        );
                    }

                    return true; // the WebView does not navigate
                }

                return false; // allow normal behavior
            }
        });

        // Reloads the player page at the offset and play state that YoutubeFullScreen reports.
        // Every broadcast is ignored unless awaitingYoutubeReturn is set, so a second broadcast,
        // or one after another section's launch, does nothing.
        BroadcastReceiver youtubeReturnReceiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (context == null || intent == null || !"com.pelnora.selfcare.playback_youtube_video".equals(intent.getAction())) {
                            return;
                        }
                        if (!awaitingYoutubeReturn) {
                            return;
                        }
                        awaitingYoutubeReturn = false;
                        // The offset arrives as a long. The play state defaults to true when the
                        // extra is absent.
                        long playbackOffset = intent.getLongExtra("offset", 0);
                        boolean isPlaying = intent.getBooleanExtra("isVideoPlaying", true);
                        String finalHtml = AppUtils.buildYoutubePlayerHtml(
                                dailogUrl,
                                playbackOffset,
                                isPlaying,
                                true
                        );
                        webView.loadData(finalHtml, "text/html", "utf-8");


                        AppLogger.logInfo("Dynamic type", "onReceive Dynamic  111 player: offset " + playbackOffset + " isPlaying " + isPlaying);
                    }
                };
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                LocalBroadcastManager.getInstance(activity).registerReceiver(youtubeReturnReceiver, new IntentFilter("com.pelnora.selfcare.playback_youtube_video"));
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(youtubeReturnReceiver);
            }
        });


        // A second off-screen check using the same visibility test. Its pause script depends on
        // the URL form: http URLs pause the page's video element, and anything else calls the
        // page's pauseVideo().
        view.getViewTreeObserver().addOnScrollChangedListener(() -> {
            int[] location = new int[2];
            webView.getLocationOnScreen(location);
            int y = location[1]; // Y position of WebView top
            int height = webView.getHeight();
            int screenHeight = view.getResources().getDisplayMetrics().heightPixels;

            if (y + height <= 0 || y >= screenHeight) {
                // WebView is not visible → PAUSE video
                if (dailogUrl.startsWith("http")) {
                    webView.evaluateJavascript("document.querySelector('video').pause()", null);
                } else {
                    webView.evaluateJavascript("pauseVideo()", null);
                }
            }

        });

    }


    /**
     * Reads the position, then the play state, from the page, pauses the page player, and only
     * then launches YoutubeFullScreen with url, offset and isVideoPlaying. The nested callbacks
     * keep this order, because evaluateJavascript delivers each result asynchronously.
     */
    private void openFullScreenVideo(WebView webView, String dailogUrl) {
        webView.evaluateJavascript("getCurrentTime();", timeStr -> {
            // The result is the script's value as a string. A fraction is truncated by the long
            // cast, so "12.7" becomes 12.
            long currentTime = (timeStr != null) ? (long) Double.parseDouble(timeStr) : 0;
            // get playing state
            webView.evaluateJavascript("isPlaying();", playingStr -> {
                // Only the string "true", in any case, counts as playing. Every other result is
                // false.
                boolean isPlaying = Boolean.parseBoolean(playingStr);
                // pause before leaving
                webView.evaluateJavascript("player.pauseVideo();", null);
                webView.findFocus();
                Intent intent = new Intent(activity, YoutubeFullScreen.class);
                intent.putExtra("url", dailogUrl);
                intent.putExtra("offset", currentTime);
                intent.putExtra("isVideoPlaying", isPlaying);
                // Set before launching so that the receiver from setupWebView accepts the return
                // broadcast.
                awaitingYoutubeReturn = true;
                activity.startActivity(intent);
            });
        });
    }

    /**
     * Uses the native CustomVideoPlayer, found under the progressView id, for http URLs and hides
     * the WebView. The full-screen button pauses it, launches VideoPlayerActivityFast with the
     * position and play state, and registers playbackReceiver to restore both on return.
     */
    private void setupVideoPlayer(String dailogUrl, View view) {
        videoPlayer = view.findViewById(R.id.progressView);
        videoPlayer.getLayoutParams().height = activity.scaleToScreen(195);
        view.findViewById(R.id.webView).setVisibility(View.GONE);
        videoPlayer.setMediaUrl(dailogUrl);
        videoPlayer.setFromHome(true);

        // The configuration is applied only when the player is not already playing: no autoplay,
        // sound on, looping, no controls.
        if (!videoPlayer.isPlaying()) {
            videoPlayer.setAutoPlay(false).setMuted(false).setLoop(true).setShowControls(false).apply();
        }
        ImageView fullScreenButton = view.findViewById(R.id.fullScreenButton);
        fullScreenButton.setOnClickListener(view12 -> {
            try {

                JSONObject obj = new JSONObject();
                // A new stamp on each tap. playbackReceiver accepts only the broadcast that
                // carries this value.
                uniqueId = SystemClock.elapsedRealtime();
                long currentOffset = videoPlayer.getCurrentTime();
                Boolean isPlaying = videoPlayer.isPlaying();
                // Sends not playing when the formatted current position equals the offset last
                // received back from full screen (initially "0"), meaning the position has not
                // moved since. Otherwise it sends the player's live state.
                obj.put("isVideoPlaying", (playbackOffset.equalsIgnoreCase(AppUtils.formatDuration(currentOffset))) ? Boolean.FALSE : isPlaying);
                obj.put("audio", "ON");
                obj.put("vloop", "Y");
                // Paused after the state and position are read, so the full-screen player
                // continues from this point.
                videoPlayer.pause();
                obj.put("offset", AppUtils.formatDuration(currentOffset));
                obj.put("uniqueID", uniqueId);

                AppLogger.logInfo("Dynamic type", "fullScreenButton Dynamic  111 uniqueID: " + uniqueId + "contentJson : " + obj);
                activity.launchActivity(VideoPlayerActivityFast.class, obj.toString(), dailogUrl, "");
                // Unregistering and then registering keeps a single registration across repeated
                // taps.
                unregisterPlaybackReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.pelnora.selfcare.playback_banner_video");
                LocalBroadcastManager.getInstance(activity).registerReceiver(playbackReceiver, intentFilter);
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        });
    }


    /**
     * Shapes the list for the 4-column grid. Up to 8 items are returned unchanged. Collapsed, it
     * returns a new array of the first 7 items plus a moreless entry, 8 slots in all. Expanded, it
     * appends placeholders and a final moreless entry to the given array until its length is a
     * multiple of 4, so 9 items become 12 (9 + 2 + 1). A length that is already a multiple of 4 is
     * returned without a moreless entry.
     */
    private JSONArray padToGrid(JSONArray original, boolean expanded) {
        JSONArray out = new JSONArray();
        int total = original.length();

        if (total <= 8) {
            return original; // no padding needed if total items less than 9
        }

        if (expanded) {
            // Pad the last row of 4 with placeholders and add the moreless item
            int remainder = total % 4;
            if (remainder == 0) return original; // nothing to add

            // Placeholders fill the last row up to the slot kept for moreless. Remainder 1 gives 2
            // placeholders, remainder 2 gives 1, and remainder 3 gives 0, so 11 items become 12.
            int emptyNeeded = 3 - remainder;
            for (int i = 0; i < emptyNeeded; i++) {
                try {
                    JSONObject empty = new JSONObject();
                    empty.put("ismoreless", false);
                    empty.put("isplaceholder", true);
                    original.put(empty);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

            // Add the final moreless button at end
            try {
                JSONObject m = new JSONObject();
                m.put("ismoreless", true);
                m.put("isplaceholder", false);
                original.put(m);
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        } else {
            // Collapsed mode: only show 7 items + moreless in last slot
            try {
                for (int i = 0; i < 7; i++) // first 7 items (0–6)
                {
                    out.put(original.getJSONObject(i));
                }

                // If there are more than 7 items, append moreless
                if (total > 7) {
                    JSONObject m = new JSONObject();
                    m.put("ismoreless", true);
                    m.put("isplaceholder", false);
                    out.put(m);
                }

            } catch (Exception e) {
                AppLogger.logException(e);
            }

            // The collapsed result is a new array; in this branch the input array is left
            // unchanged.
            original = out;
        }

        return original;
    }


    /**
     * Builds the carousel adapter only once and picks the starting card: index 1 for template 50,
     * and for template 12 when there are at least 2 items. For template 13 with exactly two items,
     * the array is doubled in place, [A, B] becoming [A, B, A, B], and the adapter is refilled
     * with it.
     */
    private void bindSnapSectionGrid(JSONArray array, RecyclerViewCenterSnap snapList) throws JSONException {
        if (adapter == null) {
            adapter = new PromoAdapter3(activity, templateId);
            adapter.setOnItemClickListener(this);
            adapter.setItemWidth(itemWidth);
            adapter.setItemHeight(itemHeight);
            adapter.setItems(array);
            adapter.setViewType(templateId);
            snapList.setAdapterWithMode(adapter, templateId);
            adapter.notifyDataSetChanged();
            if (templateId == 50) {
                snapList.setCurrentItem(1);
            } else {
                if ((templateId == 12) && array != null && array.length() > 1) {
                    snapList.setCurrentItem(1);
                }
            }
            // Duplicate a two-item list
            if (templateId == 13 && array != null && array.length() > 0 && array.length() == 2) {

                array.put(array.getJSONObject(0));
                array.put(array.getJSONObject(1));

                adapter.setItems(array);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does nothing before a view has been inflated.
     */
    public void setViewId(int id) {
        if (currentView != null) {
            currentView.setId(id);
        }
    }

    /**
     * The auto-scroll seconds are stored in milliseconds. For example, 5 becomes 5000. The static
     * value takes effect for this call's pager and for pagers bound later.
     */
    public void bindBannersWithDots(JSONArray jsonArray, JSONObject dynamicJson) {
        // Always inflates a new view, so the pager and the dots must both be in layoutResId.
        currentView = LayoutInflater.from(activity).inflate(layoutResId, null);

        AutoScrollViewPager autoSlider = currentView.findViewById(R.id.imagePager);
        dotsIndicator = currentView.findViewById(R.id.dotsIndicator);

        AppLogger.logInfo("bindBannersDataWithDotIndicators:", "bindBannersDataWithDotIndicators TemplatePackages: results " + jsonArray);

        // Without metadata or an AutoScroll direction, the static value is left as an earlier call
        // set it. A missing scrollamount gives 0, which turns auto-scroll off for this pager and
        // for later ones.
        if (dynamicJson.has("metadata")) {
            JSONObject metadata = dynamicJson.optJSONObject("metadata");
            if (metadata != null) {
                if ("AutoScroll".equalsIgnoreCase(metadata.optString("direction"))) {

                    int autoScroll = metadata.optInt("scrollamount", 0);
                    autoScrollAmount = autoScroll * 1000;
                }
            }
        }
        bindBannerPager(autoSlider, jsonArray);

    }

    /**
     * Refills the adapter, or the initBannerSection pager when no adapter exists. Templates 12, 13
     * and 14 return at once without changing anything. A null or empty array clears the adapter.
     * With neither an adapter nor banners, the call has no effect.
     */
    public void setItems(JSONArray jsonArray) {
        try {

            if (templateId == 12 || templateId == 13 || templateId == 14) {
                return;
            }

            if (adapter != null) {

                if (jsonArray != null && jsonArray.length() > 0) {
                    adapter.setPlaceholderMode(shimmerEnabled);
                    adapter.setItems(jsonArray);
                    adapter.notifyDataSetChanged();
                } else {
                    // Clear the list when there are no items
                    adapter.setPlaceholderMode(shimmerEnabled);
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }

            } else if (banners != null) {
                banners.setShimmer(shimmerEnabled);
                banners.setItems(jsonArray);
                // Auto-scroll is restarted on every refill of the banner pager.
                banners.startAutoScroll(true);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Binds items into the snapList of the view an earlier call inflated; this method does not
     * inflate. Metadata with direction AutoScroll and scrollamount 4 turns auto-play on with a
     * 4000 ms duration. Any other direction turns it off, and absent metadata leaves the list's
     * setting alone. The adapter is built only on the first call, which starts at index 1.
     */
    public void bindSnapList(JSONArray jsonArray, JSONObject dynamicJson) {
        if (jsonArray != null) {
            try {
                RecyclerViewCenterSnap snapList = currentView.findViewById(R.id.snapList);

                snapList.setDonDonTemplateId(templateId);

                snapList.setShowLineIndicator(false);
                snapList.setItemSpaceFlag(true);

                if (dynamicJson.has("metadata")) {
                    JSONObject metadata = dynamicJson.optJSONObject("metadata");
                    if (metadata != null) {
                        if ("AutoScroll".equalsIgnoreCase(metadata.optString("direction"))) {
                            snapList.setAutoPlaying(true);
                            int seconds = metadata.optInt("scrollamount", 0);
                            int millis = seconds * 1000;
                            snapList.setAutoPlayDuration(millis);
                        } else {
                            snapList.setAutoPlaying(false);
                        }
                    }
                }

                if (adapter == null) {
                    adapter = new PromoAdapter3(activity, templateId);
                    adapter.setOnItemClickListener(this);
                    adapter.setItemWidth(itemWidth);
                    adapter.setItemHeight(itemHeight);
                    adapter.setItems(jsonArray);
                    adapter.setViewType(templateId);
                    snapList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    snapList.setCurrentItem(1);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    public void setLayoutResId(int layoutResource) {
        this.layoutResId = layoutResource;
    }

    /**
     * Parses the result object's text as JSON and hands it to AppUtils.handleOfferType together
     * with the banner and title. Nothing happens when either is null, and text that is not a JSON
     * object is logged.
     */
    @Override
    public void onItemResult(int action, JSONObject banner, String bannerTitle, Object dynamicContentObj) {

        if (dynamicContentObj != null && banner != null) {
            try {
                JSONObject jsonObject = new JSONObject(dynamicContentObj.toString());

                AppUtils.handleOfferType(activity, banner, jsonObject, bannerTitle);
            } catch (JSONException e) {
                AppLogger.logException(e);
            }

        }
    }

    /**
     * Number used for purchases and eligibility checks. It is empty until setMobileNumber runs.
     */
    private String mobileNumber = "";

    /**
     * An empty or null argument falls back to AppUtils.getMsisdn, so every call sets the field.
     */
    public void setMobileNumber(String msisdn) {
        if (TextUtils.isEmpty(msisdn)) {
            mobileNumber = AppUtils.getMsisdn(activity);
        } else {
            this.mobileNumber = msisdn;
        }
    }

    /**
     * Configures the carousel in the already inflated view according to the template, then binds
     * it through bindSnapSectionGrid. For templates 12 and 13, the first element is header data,
     * not an item: its bgcolor colours the header and sets the header text, or else its img
     * becomes the header background, and only the remaining elements are shown. Example: 4
     * elements show 3 cards, and 1 element shows none.
     */
    public void bindSnapSection(JSONArray array) {
        if (array != null) {
            try {
                RecyclerViewCenterSnap snapList = currentView.findViewById(R.id.snapList);
                headerView = currentView.findViewById(R.id.headerLayout);
                ImageView headerIconIv = currentView.findViewById(R.id.headerIconIv);
                TextView headerTextTv = currentView.findViewById(R.id.headerTextTv);

                snapList.setDonDonTemplateId(templateId);


                // Template 13 also reaches the 12/13 header branch below, because the template 14
                // test comes first in that chain.
                if (templateId == 13) {

                    snapList.setCenterScale(1.0f);

                    currentView.findViewById(R.id.titleContainer).setVisibility(View.GONE);
                    snapList.releaseSnapHelper();
                    snapList.setShowIndicator(false);
                }

                if (templateId == 50) {
                    snapList.setCenterScale(1.0f);

                    currentView.findViewById(R.id.titleContainer).setVisibility(View.GONE);
                    snapList.releaseSnapHelper();
                    snapList.setShowLineIndicator(false);
                }

                // Template 14 keeps every element as an item; no header is taken from the array.
                if (templateId == 14) {
                    snapList.setCenterScale(1.0f);

                    snapList.setItemSpaceFlag(true);
                    snapList.setDonDonTemplateId(templateId);
                    snapList.releaseSnapHelper();

                    snapList.setShowIndicator(false);

                } else if ((templateId == 12 || templateId == 13)) {
                    if(templateId == 12) snapList.setItemSpaceFlag(true);

                    JSONArray filteredArray = new JSONArray();
                    if (array.length() > 1) {
                        for (int i = 1; i < array.length(); i++) {
                            filteredArray.put(array.getJSONObject(i));
                        }
                    }

                    // An empty array throws here. The catch logs it and nothing is bound.
                    JSONObject bgImageData = array.getJSONObject(0);
                    String bgColor = bgImageData.optString("bgcolor");
                    String headerIcon = bgImageData.optString("img");
                    if (!TextUtils.isEmpty(bgColor) && !"null".equalsIgnoreCase(bgColor)) {
                        headerView.setBackgroundColor(Color.parseColor(bgColor));
                        if (!TextUtils.isEmpty(bgImageData.optString("header")) && !"null".equalsIgnoreCase(bgImageData.optString("header"))) {
                            headerTextTv.setText(bgImageData.optString("header"));
                        }
                    } else if (!TextUtils.isEmpty(headerIcon)) {
                        ImageLoader.setBackgroundImage(activity, headerIcon, R.drawable.all_barcolor_1, headerView);
                    }
                    array = filteredArray;
                }

                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                bindSnapSectionGrid(array, snapList);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Binds a horizontal list in the existing view for any template. The first element is always
     * header data, handled as in bindSnapSection, and the rest are items. Two items are doubled to
     * four after binding. A scroll listener jumps back to position 0 when the first visible
     * position reaches a nonzero multiple of the item count.
     */
    public void bindHorizontalSection(JSONArray array) {
        if (array != null) {
            try {
                RecyclerView recyclerView = currentView.findViewById(R.id.snapList);
                headerView = currentView.findViewById(R.id.headerLayout);
                ImageView headerIconIv = currentView.findViewById(R.id.headerIconIv);
                TextView headerTextTv = currentView.findViewById(R.id.headerTextTv);
                View titleContainer = currentView.findViewById(R.id.titleContainer);
                titleContainer.setVisibility(View.GONE);

                JSONArray filteredArray = new JSONArray();
                if (array.length() > 1) {
                    for (int i = 1; i < array.length(); i++) {
                        filteredArray.put(array.getJSONObject(i));
                    }
                }

                JSONObject bgImageData = array.getJSONObject(0);
                String bgColor = bgImageData.optString("bgcolor");
                String headerIcon = bgImageData.optString("img");
                if (!TextUtils.isEmpty(bgColor) && !"null".equalsIgnoreCase(bgColor)) {
                    headerView.setBackgroundColor(Color.parseColor(bgColor));
                    if (!TextUtils.isEmpty(bgImageData.optString("header")) && !"null".equalsIgnoreCase(bgImageData.optString("header"))) {
                        headerTextTv.setText(bgImageData.optString("header"));
                    }
                } else if (!TextUtils.isEmpty(headerIcon)) {
                    ImageLoader.setBackgroundImage(activity, headerIcon, R.drawable.all_barcolor_1, headerView);
                }
                array = filteredArray;

                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);

                // finalDataArray is the same object as array. The doubling below therefore also
                // changes the length the listener divides by: 2 items become 4.
                final JSONArray finalDataArray = array;
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        // Example: with 3 items, a first visible position of 3, 6 or 9 scrolls
                        // back to 0. Position 0 is excluded, so the starting position never
                        // triggers it.
                        if (firstVisibleItemPosition != 0 && firstVisibleItemPosition % finalDataArray.length() == 0) {
                            if (recyclerView.getLayoutManager() != null) {
                                // Scroll back to the first item once a full round of the list is reached
                                recyclerView.getLayoutManager().scrollToPosition(0);
                            }
                        }
                    }
                });

                if (adapter == null) {
                    adapter = new PromoAdapter3(activity, templateId);
                    adapter.setOnItemClickListener(this);
                    adapter.setItemWidth(itemWidth);
                    adapter.setItemHeight(itemHeight);
                    adapter.setItems(array);
                    adapter.setViewType(templateId);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    if (array.length() > 0 && array.length() == 2) {

                        array.put(array.getJSONObject(0));
                        array.put(array.getJSONObject(1));

                        adapter.setItems(array);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }


    /**
     * Binds live TV banners in the existing view. The dot colour comes from the activity passed
     * in, not the field. The banners also receive tagClickListener, which forwards a clicked
     * view's JSON tag.
     */
    public void bindLiveTvBanners(JSONArray bannerJson, Pelnora activity) {
        if (bannerJson != null) {
            try {
                LiveTVBanners liveTVBanners = currentView.findViewById(R.id.imgBanner);
                liveTVBanners.setLayoutId(R.layout.livetvbannerlayout);
                liveTVBanners.setOnClickListener(this);
                PagerDotsNew pagerDots = currentView.findViewById(R.id.dotLayout);
                pagerDots.setFillColor(ContextCompat.getColor(activity, R.color.color_sky_red));
                liveTVBanners.setDots(pagerDots);
                liveTVBanners.setOnClickListener(tagClickListener);
                liveTVBanners.setItems(bannerJson);

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    /**
     * Padding passed to the VIP banner pager. It is 60 unless setRightPadding changes it.
     */
    private int rightPadding = 60;

    public void setRightPadding(int padding) {
        rightPadding = padding;
    }

    public void setScrollLocked(boolean locked) {
        this.scrollLocked = locked;
    }

    /**
     * Parses the object's text as a JSON mapping and continues the purchase with
     * AppUtils.handleOfferClick, using the nested offerinfo when present. The stored number is
     * passed only when AppUtils.isNumberInList is false for it; otherwise an empty number is
     * passed.
     */
    @Override
    public void onItemSuccess(int action, JSONObject data, Intent intent, Object object) {
        if (object != null) {
            try {
                String payload = object.toString();
                JSONObject mappingJson = new JSONObject(payload);
                String mobile = "";
                if (!AppUtils.isNumberInList(mobileNumber, activity)) {
                    mobile = mobileNumber;
                }

                if (mappingJson.has("offerinfo")) {

                    AppUtils.handleOfferClick(mappingJson.optJSONObject("offerinfo"), activity, mobile, "", "", sourceTag, false);

                } else {
                    AppUtils.handleOfferClick(mappingJson, activity, mobile, "", "", sourceTag, false);
                }

            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Must be called before the animated grid toggles, because animateViewHeight checks container
     * and scrolls scrollView on every frame.
     */
    public void setScrollContainers(NestedScrollView scrollView, LinearLayout container) {
        this.scrollView = scrollView;
        this.bannerContainer = container;
    }


    /**
     * Receives each forwarded item with the section title and templateId. The click handlers
     * usually add url, secid, fromPageId and logRemarks to the item first.
     */
    public interface ActionListener {
        void onItemAction(JSONObject item, String title, int templateId);
    }

    /**
     * Unlike setViewId, this does not check for a missing view, so an init or bind must run first.
     */
    public void setViewTag(JSONObject json) {
        currentView.setTag(R.id.sectionTag, json);
    }

    public View getView() {
        return currentView;
    }


    /**
     * Like setViewId, this does nothing without a view. The value is stored under the
     * btnUnlockOrContent key.
     */
    public void setViewTagInteger(int value) {
        if (currentView != null) {
            currentView.setTag(R.id.btnUnlockOrContent, value);
        }
    }

    /**
     * Shared click handler for banner pagers. It adds secid, fromPageId and logRemarks to the
     * clicked view's JSON tag and forwards it. A view without a tag is ignored, and any exception
     * is logged.
     */
    private final OnClickListener tagClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (view.getTag() != null) {
                    JSONObject jsonItem = (JSONObject) view.getTag();
                    jsonItem.put("secid", section.optString("secid"));
                    jsonItem.put("fromPageId", pageId);
                    jsonItem.put("logRemarks", title);
                    actionListener.onItemAction(jsonItem, title, templateId);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };

    /**
     * Inflates the section and sets up the view-all label and the recyclers for this templateId.
     * setTemplateId, setLayoutResId and the item size must be set first.
     */
    public void initSection() {
        currentView = View.inflate(activity, layoutResId, null);

        TextView titleTv = currentView.findViewById(R.id.titleTv);
        TextView viewAll = currentView.findViewById(R.id.viewAll);
        if (templateId == 53) {
            viewAll.setTextColor(ContextCompat.getColor(activity, R.color.color_icons));
        }
        if (section != null) {

            // A non-empty moretext shows the label with " >" and stores moreurl as the plain tag.
            // With showViewAllTag, the section is also tagged, so onClick builds the action from
            // the section instead of the plain URL.
            if (!TextUtils.isEmpty(section.optString("moretext"))) {
                viewAll.setText(section.optString("moretext") + " >");

                viewAll.setTag(section.optString("moreurl"));
                if (showViewAllTag) {
                    viewAll.setTag(R.id.sectionData, section);
                }
                viewAll.setOnClickListener(this);
                viewAll.setVisibility(View.VISIBLE);
            } else {
                viewAll.setVisibility(View.GONE);
            }
        }

        titleTv.setText(title);
        if (viewAll.getVisibility() == View.VISIBLE) {
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility((title.trim().isEmpty()) ? View.GONE : View.VISIBLE);
        }

        // Template 91 restyles the title: margins taken from _2sdp and _12sdp, the language's
        // default font, and 15sp text.
        if (templateId == 91) {
            AppUtils.setMargins(titleTv, activity.getResources().getDimensionPixelSize(R.dimen._2sdp), 0, 0, activity.getResources().getDimensionPixelSize(R.dimen._12sdp));
            titleTv.setTypeface(TypefaceCache.getInstance(activity).getDefaultFontForLanguage());
            titleTv.setTextSize(15f);
        }

        recyclerView = currentView.findViewById(R.id.recyclerView);
        secondaryRecycler = currentView.findViewById(R.id.recyclerViewNew);
        CustomFlashTextSwitcherActions frameText = currentView.findViewById(R.id.frameText);

        recyclerView.setNestedScrollingEnabled(false);

        // Template 90 shows items in secondaryRecycler as a vertical 3-column grid and hides
        // recyclerView. Template 99 uses a vertical 4-column grid in recyclerView. Every other
        // template scrolls horizontally, subject to scrollLocked.
        if (templateId == 90) {

            if (secondaryRecycler != null) {
                secondaryRecycler.setVisibility(View.VISIBLE);
                secondaryRecycler.setNestedScrollingEnabled(false);
            }

            recyclerView.setVisibility(View.GONE);

            LinearLayoutManager layoutManager = new GridLayoutManager(activity, 3);

            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            if (secondaryRecycler != null) {
                secondaryRecycler.setLayoutManager(layoutManager);

            }
        } else {

            if (secondaryRecycler != null) {
                secondaryRecycler.setVisibility(View.GONE);

            }

            recyclerView.setVisibility(View.VISIBLE);

            if (templateId == 99) {
                LinearLayoutManager layoutManager = new GridLayoutManager(activity, 4);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
            } else {
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
                    @Override
                    public boolean canScrollHorizontally() {
                        return !scrollLocked;
                    }
                };
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);
            }
        }

        // Must come after the layout manager setup, because the adapter goes to the recycler
        // chosen above.
        setupAdapter();

        if (frameText != null) {
            JSONObject jsonObject = activity.getVipData();
            if (jsonObject != null) {
                JSONArray arrayTierMsgs = jsonObject.optJSONArray("tier_messages");
                if (arrayTierMsgs != null) {
                    frameText.setTextsAndAction(arrayTierMsgs);
                }

            }
            // Clicks on the frame text reach onClick's frameText case, which forwards its JSON tag
            // through handleTagClick.
            frameText.setOnClickListener(this);
            frameText.startFlashing();
        }
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setShowViewAllTag(boolean show) {
        this.showViewAllTag = show;
    }

    /**
     * Inflates a banner pager section. No adapter is created here, so setItems later fills
     * banners. The view-all label is made visible whenever section is present, even when moretext
     * is empty. A blank title is always hidden.
     */
    public void initBannerSection(Pelnora activity) {
        currentView = View.inflate(activity, layoutResId, null);

        TextView titleTv = currentView.findViewById(R.id.titleTv);
        TextView viewAll = currentView.findViewById(R.id.viewAll);

        if (section != null) {

            if (!TextUtils.isEmpty(section.optString("moretext")))
                viewAll.setText(section.optString("moretext") + " >");

            viewAll.setTag(section.optString("moreurl"));
            viewAll.setOnClickListener(this);
            viewAll.setVisibility(View.VISIBLE);
        }

        titleTv.setText(title);
        titleTv.setVisibility((title.trim().isEmpty()) ? View.GONE : View.VISIBLE);

        banners = currentView.findViewById(R.id.imgBanner);

        PagerDots pagerDots = currentView.findViewById(R.id.dotLayout);

        banners.setActivity(activity);
        banners.setDots(pagerDots);
        banners.setOnClickListener(this);

    }

    /**
     * A null view is ignored and the current one is kept.
     */
    public void setCurrentView(View view) {
        if (view != null) {
            currentView = view;
        }
    }

    /**
     * Inflates a vertical 4-column grid and hands it to bindAnimatedGrid, with the R.id.main view
     * as the view whose height animates. bindAnimatedGrid binds only while adapter is null, so
     * only the first call on an instance fills a grid.
     */
    public void bindGridSection(JSONArray offersArray) {

        try {
            currentView = View.inflate(activity, layoutResId, null);


            TextView titleTv = currentView.findViewById(R.id.titleTv);

            titleTv.setText(title);
            recyclerView = currentView.findViewById(R.id.recyclerView);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setVisibility(View.VISIBLE);

            LinearLayoutManager layoutManager = new GridLayoutManager(activity, 4);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            if (recyclerView != null) {
                recyclerView.setLayoutManager(layoutManager);
            }
            bindAnimatedGrid(offersArray, currentView.findViewById(R.id.main));

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * Inflates the section, then replaces fragmentContainer with a new BYOPFast on a later
     * main-thread pass rather than during this call. commitAllowingStateLoss lets the commit
     * proceed even after the activity has saved its state.
     */
    public void showShimmerFragment() {
        currentView = View.inflate(activity, layoutResId, null);

        new Handler(Looper.getMainLooper()).post(() -> {

            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new BYOPFast()).commitAllowingStateLoss();
        });
    }

    /**
     * Placeholder-mode flag passed to the adapters, the banner pager and banners. While it is
     * true, bindCustomizedBanners shows only the shimmer.
     */
    private boolean shimmerEnabled = false;

    public void setShimmerEnabled(boolean shimmer) {
        this.shimmerEnabled = shimmer;
    }

    /**
     * Inflates a header section. The view-all label always gets the moreurl tag and this instance
     * as listener, but its text and visibility change only when moretext is present; otherwise the
     * layout's own visibility stays. A non-zero headerHeight replaces the header's height.
     */
    public void initHeaderSection() {
        currentView = View.inflate(activity, layoutResId, null);

        TextView titleTv = currentView.findViewById(R.id.titleTv);
        TextView viewAll = currentView.findViewById(R.id.viewAll);

        if (section != null) {
            viewAll.setTag(section.optString("moreurl"));
            viewAll.setOnClickListener(this);
            if (!TextUtils.isEmpty(section.optString("moretext"))) {
                viewAll.setText(section.optString("moretext") + " >");
                viewAll.setVisibility(View.VISIBLE);
            }

        }

        View header = currentView.findViewById(R.id.headerLayout);
        if (headerHeight != 0) {
            header.getLayoutParams().height = headerHeight;
        }

        titleTv.setText(title);
        titleTv.setVisibility((title.trim().isEmpty()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Same as initHeaderSection, except that the header resized is headerLayout1.
     */
    public void initHeaderSectionAlt() {
        currentView = View.inflate(activity, layoutResId, null);

        TextView titleTv = currentView.findViewById(R.id.titleTv);
        TextView viewAll = currentView.findViewById(R.id.viewAll);

        if (section != null) {
            viewAll.setTag(section.optString("moreurl"));
            viewAll.setOnClickListener(this);
            if (!TextUtils.isEmpty(section.optString("moretext"))) {
                viewAll.setText(section.optString("moretext") + " >");
                viewAll.setVisibility(View.VISIBLE);
            }

        }

        View header = currentView.findViewById(R.id.headerLayout1);
        if (headerHeight != 0) {
            header.getLayoutParams().height = headerHeight;
        }

        titleTv.setText(title);
        titleTv.setVisibility((title.trim().isEmpty()) ? View.GONE : View.VISIBLE);
    }


    /**
     * Inflates the customized banners section. dynamicMarginFlag "0" removes the top margins. In
     * shimmer mode, only the 170-unit shimmer shows and no banners are bound. Otherwise the
     * banners are bound now and the shimmer gives way to them after 500 ms.
     */
    public void bindCustomizedBanners(JSONArray array, String dynamicMarginFlag) {
        try {

            AppLogger.logInfo("TEMPLATE_DYNAMIC_SECTION_BANNERS", "TEMPLATE_DYNAMIC_SECTION_BANNERS ::" + shimmerEnabled);

            currentView = View.inflate(activity, layoutResId, null);

            ConstraintLayout shimmerLayout = currentView.findViewById(R.id.shimmerLayout);

            if ("0".equalsIgnoreCase(dynamicMarginFlag)) {
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) shimmerLayout.getViewById(R.id.shimmerContainer).getLayoutParams();
                params.topMargin = 0;
                shimmerLayout.getViewById(R.id.shimmerContainer).setLayoutParams(params);
            }


            if (shimmerEnabled) {
                // Show shimmer
                shimmerLayout.getLayoutParams().height = activity.scaleToScreen(170);
                shimmerLayout.setVisibility(View.VISIBLE);
                currentView.findViewById(R.id.imgBanner).setVisibility(View.GONE);

            } else {
                // Keep shimmer visible for half a second before showing the banners
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shimmerLayout.setVisibility(View.GONE);
                        currentView.findViewById(R.id.imgBanner).setVisibility(View.VISIBLE);
                    }
                }, 500);

                // Binding happens right away, during the 500 ms while the shimmer is still shown.
                DynamicCustomizedBanners dynamicCustomizedBanners = currentView.findViewById(R.id.imgBanner);
                dynamicCustomizedBanners.setFromHome(true);
                dynamicCustomizedBanners.setActivity(activity);
                dynamicCustomizedBanners.getLayoutParams().height = activity.scaleToScreen(170);
                dynamicCustomizedBanners.setOnBannersChildClickListener(this);
                dynamicCustomizedBanners.setMWidth(activity.scaleToScreen(160));
                dynamicCustomizedBanners.setItems(array);

                if ("0".equalsIgnoreCase(dynamicMarginFlag)) {
                    // This is the banner's own params object, changed in place, so the margin
                    // applies at the next layout pass.
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) dynamicCustomizedBanners.getLayoutParams();
                    params.topMargin = 0;
                }
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }


    /**
     * Single-offer card. The top text, coupons and button label come from the card JSON, and the
     * lower row comes from the data child whose id is "2"; other children are skipped. The
     * countdown length is enddate minus serverdate, both parsed by AppUtils.parseAmPmToMillis,
     * ticking every 1000 ms. For example, two times 90 minutes apart give 5,400,000 ms.
     */
    public void bindOfferCard(JSONObject jsonObject) {
        try {
            currentView = View.inflate(activity, layoutResId, null);

            if (jsonObject != null) {


                ImageView imgCard = currentView.findViewById(R.id.imgCard);
                LinearLayout layoutTimer1 = currentView.findViewById(R.id.layoutTimer2);
                CustomTextView cardText1 = currentView.findViewById(R.id.cardText1);
                CustomTextView cardText4 = currentView.findViewById(R.id.cardText4);
                CustomTextView cardText2 = currentView.findViewById(R.id.cardText2);
                imgCard.setTag(jsonObject);
                imgCard.setOnClickListener(this);
                ImageView imgChild1 = currentView.findViewById(R.id.imgChild2);
                CustomTextView cardCode1 = currentView.findViewById(R.id.cardText7);
                CustomTextView cardText3 = currentView.findViewById(R.id.cardDesc2);
                CustomTextView cardTimer1 = currentView.findViewById(R.id.cardTimer2);

                cardText1.setText(jsonObject.optString("desc"));
                cardText4.setText(jsonObject.optString("coupons"));


                imgCard.getLayoutParams().width = itemWidth;
                imgCard.getLayoutParams().height = itemHeight;


                // The button label gets " >" only when btntxt is present; otherwise the label is
                // cleared.
                cardText2.setText(!TextUtils.isEmpty(jsonObject.optString("btntxt")) ? jsonObject.optString("btntxt") + " >" : "");
                ImageLoader.loadBlurredImage(activity, jsonObject.optString("bgimage"), imgCard, R.drawable.bg_discount_tag);

                JSONArray jsonArray = jsonObject.optJSONArray("data");

                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject chld = jsonArray.getJSONObject(i);
                        // getString throws for a missing key. The catch logs it, and the remaining
                        // children are not bound.
                        if (chld.getString("id").equalsIgnoreCase("2")) {

                            String title = chld.getString("title");
                            String shortdesc = chld.getString("shortdesc");
                            String img = chld.getString("imgurl");

                            imgChild1.getLayoutParams().width = AppUtils.scaleForScreenWidth(326, activity);
                            imgChild1.getLayoutParams().height = AppUtils.scaleForScreenWidth(86, activity);
                            ImageLoader.loadBlurredImage(activity, img, imgChild1, R.drawable.bg_discount_tag);

                            cardCode1.setText(title);
                            cardText3.setText(shortdesc);


                            // A literal "null" serverdate hides the timer row. An offer whose end
                            // is not after the server time starts no timer and leaves the row
                            // shown.
                            if (!"null".equalsIgnoreCase(jsonObject.optString("serverdate"))) {
                                long offerDate = AppUtils.parseAmPmToMillis(chld.getString("enddate"));
                                long todayDate = AppUtils.parseAmPmToMillis(jsonObject.optString("serverdate"));

                                if (offerDate > todayDate) {
                                    OfferCountdownTimer countdownTimer1 = OfferCountdownTimer.create(activity, (offerDate - todayDate), 1000);
                                    countdownTimer1.attachView(cardTimer1);
                                    countdownTimer1.start();
                                }
                            } else {
                                layoutTimer1.setVisibility(View.GONE);
                            }

                        }
                    }
                }


            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Two-offer card. Data children with id "1" and "2" fill the left and right slots, each with a
     * 160x86-unit image, title, short description and countdown. Every child must have title,
     * shortdesc and imgurl, because they are read before the id test; a missing key stops the loop
     * and is logged.
     */
    public void bindOfferCardPair(JSONObject jsonObject) {
        try {
            currentView = View.inflate(activity, layoutResId, null);

            if (jsonObject != null) {

                ImageView imgCard = currentView.findViewById(R.id.imgCard);
                LinearLayout layoutTimer1 = currentView.findViewById(R.id.layoutTimer1);
                LinearLayout layoutTimer2 = currentView.findViewById(R.id.layoutTimer2);
                CustomTextView cardText1 = currentView.findViewById(R.id.cardText1);
                CustomTextView cardText4 = currentView.findViewById(R.id.cardText4);
                CustomTextView cardText2 = currentView.findViewById(R.id.cardText2);
                imgCard.setTag(jsonObject);
                imgCard.setOnClickListener(this);
                ImageView imgChild1 = currentView.findViewById(R.id.imgChild1);
                CustomTextView cardCode1 = currentView.findViewById(R.id.cardText5);
                CustomTextView cardText3 = currentView.findViewById(R.id.cardText3);
                CustomTextView cardTimer1 = currentView.findViewById(R.id.cardText6);
                ImageView imgChild2 = currentView.findViewById(R.id.imgChild2);
                CustomTextView cardCode2 = currentView.findViewById(R.id.cardText7);
                CustomTextView cardText5 = currentView.findViewById(R.id.cardDesc2);
                CustomTextView cardTimer2 = currentView.findViewById(R.id.cardTimer2);

                cardText1.setText(jsonObject.optString("desc"));
                cardText4.setText(jsonObject.optString("coupons"));
                imgCard.getLayoutParams().width = itemWidth;
                imgCard.getLayoutParams().height = itemHeight;

                cardText2.setText(!TextUtils.isEmpty(jsonObject.optString("btntxt")) ? jsonObject.optString("btntxt") + " >" : "");
                ImageLoader.loadBlurredImage(activity, jsonObject.optString("bgimage"), imgCard, R.drawable.bg_discount_tag);

                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject chld = jsonArray.getJSONObject(i);

                        String title = chld.getString("title");
                        String shortdesc = chld.getString("shortdesc");
                        String img = chld.getString("imgurl");

                        if (chld.getString("id").equalsIgnoreCase("1")) {
                            imgChild1.getLayoutParams().width = AppUtils.scaleForScreenWidth(160, activity);
                            imgChild1.getLayoutParams().height = AppUtils.scaleForScreenWidth(86, activity);
                            ImageLoader.loadBlurredImage(activity, img, imgChild1, R.drawable.bg_discount_tag);

                            cardCode1.setText(title);
                            cardText3.setText(shortdesc);


                            if (!"null".equalsIgnoreCase(jsonObject.optString("serverdate"))) {
                                long offerDate = AppUtils.parseAmPmToMillis(chld.getString("enddate"));
                                long todayDate = AppUtils.parseAmPmToMillis(jsonObject.optString("serverdate"));
                                cardTimer1.setTag(chld.getString("id"));

                                if (offerDate > todayDate) {
                                    OfferCountdownTimer countdownTimer1 = OfferCountdownTimer.create(activity, (offerDate - todayDate), 1000);
                                    countdownTimer1.attachView(cardTimer1);
                                    countdownTimer1.start();
                                }
                            } else {
                                layoutTimer1.setVisibility(View.GONE);
                            }
                        } else if (chld.getString("id").equalsIgnoreCase("2")) {
                            imgChild2.getLayoutParams().width = AppUtils.scaleForScreenWidth(160, activity);
                            imgChild2.getLayoutParams().height = AppUtils.scaleForScreenWidth(86, activity);
                            ImageLoader.loadBlurredImage(activity, img, imgChild2, R.drawable.bg_discount_tag);

                            cardCode2.setText(title);
                            cardText5.setText(shortdesc);

                            if (!"null".equalsIgnoreCase(jsonObject.optString("serverdate"))) {
                                long offerDate = AppUtils.parseAmPmToMillis(chld.getString("enddate"));
                                long todayDate = AppUtils.parseAmPmToMillis(jsonObject.optString("serverdate"));
                                if (offerDate > todayDate) {
                                    OfferCountdownTimer countdownTimer2 = OfferCountdownTimer.create(activity, (offerDate - todayDate), 1000);
                                    countdownTimer2.attachView(cardTimer2);
                                    countdownTimer2.start();
                                }
                            } else {
                                layoutTimer2.setVisibility(View.GONE);
                            }

                        }

                    }
                }


            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Title-only section whose title view is textTitle. The view-all label follows the same rules
     * as in initHeaderSection.
     */
    public void initTitleSection() {
        currentView = View.inflate(activity, layoutResId, null);

        TextView titleTv = currentView.findViewById(R.id.textTitle);
        TextView viewAll = currentView.findViewById(R.id.viewAll);

        if (section != null) {
            viewAll.setTag(section.optString("moreurl"));
            viewAll.setOnClickListener(this);
            if (!TextUtils.isEmpty(section.optString("moretext"))) {
                viewAll.setText(section.optString("moretext") + " >");
                viewAll.setVisibility(View.VISIBLE);
            }

        }

        titleTv.setText(title);
        titleTv.setVisibility((title.trim().isEmpty()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Scrolling single-line text taken from the first shortlink's longtext as HTML and styled by
     * the section metadata. The text view must be selected for the marquee to move. The tag is the
     * metadata object, which onClick's titleTv case forwards after copying its url.
     */
    public void bindMarqueeText() {
        try {
            currentView = View.inflate(activity, layoutResId, null);

            TextView headerTextTv = currentView.findViewById(R.id.titleTv);

            if (section != null) {

                JSONObject metaJson = section.optJSONObject("metadata");
                JSONArray shortlinkArr = section.optJSONArray("shortlinks");
                if (shortlinkArr != null && shortlinkArr.length() > 0) {

                    JSONObject bsbJson = shortlinkArr.optJSONObject(0);
                    headerTextTv.setText(HtmlCompat.fromHtml(bsbJson.optString("longtext"), 0));
                    headerTextTv.setSelected(true);
                    headerTextTv.setSingleLine(true);
                    headerTextTv.setTag(metaJson);
                    headerTextTv.setOnClickListener(this);
                    // loop sets the marquee repeat count and a value of 0 is passed through as 0.
                    // Android uses -1 to mean repeat forever.
                    if (metaJson.has("loop")) {

                        if (metaJson.optInt("loop", 0) != 0) {
                            headerTextTv.setMarqueeRepeatLimit(metaJson.getInt("loop"));

                        } else {
                            headerTextTv.setMarqueeRepeatLimit(0);
                        }

                    }

                    // direction "left" or "right" sets LTR or RTL text direction. Any other value
                    // keeps the default.
                    if (metaJson.optString("direction").equalsIgnoreCase("left")) {
                        headerTextTv.setTextDirection(TextView.TEXT_DIRECTION_LTR);
                    } else if (metaJson.optString("direction").equalsIgnoreCase("right"))
                        headerTextTv.setTextDirection(TextView.TEXT_DIRECTION_RTL);

                    String tintColor = metaJson.optString("textcolor");
                    String backgroundColor = metaJson.optString("bgcolor");

                    // Colours are applied only when present and not the text "null".
                    // Color.parseColor accepts forms such as #RRGGBB and throws on unknown values,
                    // which the catch logs.
                    if (!TextUtils.isEmpty(backgroundColor) && !"null".equalsIgnoreCase(backgroundColor) && !TextUtils.isEmpty(backgroundColor)) {
                        headerTextTv.setBackgroundColor(Color.parseColor(backgroundColor));
                    }
                    if (!TextUtils.isEmpty(tintColor) && !"null".equalsIgnoreCase(tintColor) && !TextUtils.isEmpty(tintColor)) {
                        headerTextTv.setTextColor(Color.parseColor(tintColor));
                    }

                }

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onEvent(int actionId, Object objData) {

    }

    /**
     * Same as bindMarqueeText, but uses Html.fromHtml and tags the shortlink object, not the
     * metadata, for clicks.
     */
    public void bindHtmlMarquee() {
        try {
            currentView = View.inflate(activity, layoutResId, null);

            TextView marqueeTextTv = currentView.findViewById(R.id.titleTv);

            if (section != null) {

                JSONObject metaJson = section.optJSONObject("metadata");
                JSONArray shortlinkArr = section.optJSONArray("shortlinks");
                if (shortlinkArr != null && shortlinkArr.length() > 0) {
                    JSONObject bsbJson = shortlinkArr.optJSONObject(0);

                    marqueeTextTv.setText(Html.fromHtml(bsbJson.optString("longtext"), 0));

                    marqueeTextTv.setSelected(true);
                    marqueeTextTv.setSingleLine(true);
                    marqueeTextTv.setTag(bsbJson);
                    marqueeTextTv.setOnClickListener(this);

                    if (metaJson.has("loop")) {

                        if (metaJson.optInt("loop", 0) != 0) {
                            marqueeTextTv.setMarqueeRepeatLimit(metaJson.getInt("loop"));

                        } else {
                            marqueeTextTv.setMarqueeRepeatLimit(0);
                        }

                    }

                    if (metaJson.optString("direction").equalsIgnoreCase("left")) {
                        marqueeTextTv.setTextDirection(TextView.TEXT_DIRECTION_LTR);
                    } else if (metaJson.optString("direction").equalsIgnoreCase("right"))
                        marqueeTextTv.setTextDirection(TextView.TEXT_DIRECTION_RTL);

                    String tintColor = metaJson.optString("textcolor");
                    String backgroundColor = metaJson.optString("bgcolor");

                    if (!TextUtils.isEmpty(backgroundColor) && !"null".equalsIgnoreCase(backgroundColor) && !TextUtils.isEmpty(backgroundColor)) {
                        marqueeTextTv.setBackgroundColor(Color.parseColor(backgroundColor));
                    }
                    if (!TextUtils.isEmpty(tintColor) && !"null".equalsIgnoreCase(tintColor) && !TextUtils.isEmpty(tintColor)) {
                        marqueeTextTv.setTextColor(Color.parseColor(tintColor));
                    }


                }

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Shows the status object's text in a snackbar.
     */
    @Override
    public void onStatusEvent(int actionId, Object objData) {
        activity.showSnackbar(objData.toString());
    }

    /**
     * Builds a container of child sections, one per groupdata entry. Each child is a new
     * TemplatePackages using the parent's tmplid, sec_body_grid, page id 10 and this instance's
     * actionListener. Each child loads its items later through its own loadBannerSection request,
     * and a child whose request fails is hidden. Items are 102x90 units in pairs and 105x84
     * otherwise.
     */
    public void bindGroupSection(DynamicSectionHandler handler, JSONObject dynamicJson, boolean showAsPair, boolean isGroupData) {
        try {
            parentHandler = handler;
            currentView = View.inflate(activity, layoutResId, null);

            ImageView imageView = currentView.findViewById(R.id.groupLeftIcon);

            // metadata must exist. Without it this lookup throws, and the catch logs it, leaving
            // an empty group.
            String imgUrl = dynamicJson.optJSONObject("metadata").optString("imgurl");
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageLoader.loadImageWithError(activity, imgUrl, imageView, R.drawable.bg_discount_tag);
            }

            LinearLayout groupContainer = currentView.findViewById(R.id.groupContainer);

            JSONArray childGroupData = dynamicJson.optJSONArray("groupdata");

            if (childGroupData != null && childGroupData.length() > 0) {

                for (int k = 0; k < childGroupData.length(); k++) {
                    JSONObject jsonObject = childGroupData.getJSONObject(k);
                    JSONObject metaData = jsonObject.optJSONObject("metadata");

                    TemplatePackages templatePackages = new TemplatePackages(activity, metaData.optString("title"), jsonObject, 10);

                    templatePackages.setActionListener(actionListener);
                    templatePackages.setTemplateId(dynamicJson.optInt("tmplid"));
                    templatePackages.setLayoutResId(R.layout.sec_body_grid);
                    if (showAsPair) {
                        templatePackages.setItemWidth(activity.scaleToScreen(102));
                        templatePackages.setItemHeight(activity.scaleToScreen(90));
                    } else {
                        templatePackages.setItemWidth(activity.scaleToScreen(105));
                        templatePackages.setItemHeight(activity.scaleToScreen(84));
                    }

                    // initSection must run before loadBannerSection so that the child's adapter
                    // exists when the result arrives.
                    templatePackages.initSection();
                    templatePackages.loadBannerSection(jsonObject, showAsPair, isGroupData, currentView);
                    templatePackages.setViewId((int) System.currentTimeMillis());
                    groupContainer.addView(templatePackages.getView());
                }
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    @Override
    public void onBannerClick(JSONObject data) {
        try {

            activity.dispatchCallback(data, pageId,false);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private DynamicSectionHandler parentHandler;

    /**
     * Seeds every child's numeric bid as not finished before any request starts. A fast callback therefore
     * cannot report allDone while other children are still unregistered.
     */
    public void bindGroupSectionWithPopup(DynamicSectionHandler handler, JSONObject dynamicJson, boolean showAsPair, boolean isGroupData, PopupCallback popupCallback) {
        try {
            parentHandler = handler;
            currentView = View.inflate(activity, layoutResId, null);

            ImageView imageView = currentView.findViewById(R.id.groupLeftIcon);

            String imgUrl = dynamicJson.optJSONObject("metadata").optString("imgurl");
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageLoader.loadImageWithError(activity, imgUrl, imageView, R.drawable.bg_discount_tag);
            }

            LinearLayout groupContainer = currentView.findViewById(R.id.groupContainer);

            JSONArray childGroupData = dynamicJson.optJSONArray("groupdata");

            if (childGroupData != null && childGroupData.length() > 0) {

                // Initialize the hashmap with false (not done yet)
                HashMap<String, Boolean> popupHashMap = new HashMap<>();
                for (int p = 0; p < childGroupData.length(); p++) {
                    JSONObject jsonObject = childGroupData.getJSONObject(p);
                    String bgId = jsonObject.optString("bid");
                    try {
                        // The parse only filters. A non-numeric bid is left out because
                        // loadPopupSection never requests it.
                        Integer.parseInt(bgId);
                        popupHashMap.put(bgId, false);
                    } catch (NumberFormatException e) {
                        AppLogger.logException(e);
                    }
                }


                for (int k = 0; k < childGroupData.length(); k++) {
                    JSONObject jsonObject = childGroupData.getJSONObject(k);
                    JSONObject metaData = jsonObject.optJSONObject("metadata");

                    TemplatePackages templatePackages = new TemplatePackages(activity, metaData.optString("title"), jsonObject, 10);

                    templatePackages.setActionListener(actionListener);
                    templatePackages.setTemplateId(dynamicJson.optInt("tmplid"));
                    templatePackages.setLayoutResId(R.layout.sec_body_grid);
                    // Width is 102 units in pairs and 110 otherwise; height is 90 in both cases.
                    if (showAsPair) {
                        templatePackages.setItemWidth(activity.scaleToScreen(102));
                    } else {
                        templatePackages.setItemWidth(activity.scaleToScreen(110));
                    }
                    templatePackages.setItemHeight(activity.scaleToScreen(90));

                    templatePackages.initSection();
                    templatePackages.loadPopupSection(jsonObject, showAsPair, isGroupData, popupHashMap, popupCallback);
                    templatePackages.setViewId((int) System.currentTimeMillis());
                    groupContainer.addView(templatePackages.getView());
                }
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    /**
     * Vertical list of VIP items; when expendableList is true, the expandable list view is shown
     * in its place. Only the recycler is bound here. Item clicks reach onClick through
     * VipAdapter's click listener.
     */
    public void bindListSection(JSONArray offersArray, Boolean expendableList) {
        currentView = View.inflate(activity, layoutResId, null);

        if (expendableList) {
            currentView.findViewById(R.id.expListView).setVisibility(View.VISIBLE);
            currentView.findViewById(R.id.recyclerView).setVisibility(View.GONE);
        } else {
            currentView.findViewById(R.id.expListView).setVisibility(View.GONE);
            currentView.findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
        }
        TextView titleTv = currentView.findViewById(R.id.titleTv);
        TextView viewAll = currentView.findViewById(R.id.viewAll);


        if (section != null) {

            if (!TextUtils.isEmpty(section.optString("moretext"))) {
                viewAll.setText(section.optString("moretext") + " >");
                viewAll.setTag(section.optString("moreurl"));
                viewAll.setOnClickListener(this);
                viewAll.setVisibility(View.VISIBLE);
            } else {
                viewAll.setVisibility(View.GONE);
            }

        }
        titleTv.setText(title);
        if (viewAll.getVisibility() == View.VISIBLE) {
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility((title.trim().isEmpty()) ? View.GONE : View.VISIBLE);
        }

        recyclerView = currentView.findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollHorizontally() {
                return !scrollLocked;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        VipAdapter vipAdapter = new VipAdapter(offersArray, activity);
        vipAdapter.setClickListener(this);
        recyclerView.setAdapter(vipAdapter);
    }

    /**
     * Shows the metadata title and moretitle. The more text carries the metadata as its tag, and
     * onClick's moreText case forwards it with secid, fromPageId and logRemarks. The local title
     * shadows the field, so the forwarded logRemarks is still the constructor title.
     */
    public void bindTitleWithLink() {
        try {
            currentView = View.inflate(activity, layoutResId, null);

            TextView titleTv = currentView.findViewById(R.id.titleTv);
            TextView moreText = currentView.findViewById(R.id.moreText);
            moreText.setOnClickListener(this);

            if (section != null) {

                JSONObject metaData = section.optJSONObject("metadata");
                if (metaData != null) {

                    String title = metaData.optString("title");
                    String moreTitle = metaData.optString("moretitle");
                    String moreUrl = metaData.optString("moreurl");

                    titleTv.setText(title);
                    moreText.setText(moreTitle);
                    moreText.setTag(metaData);

                }
            }


        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Game unlock section. For group data, only the not-found state shows. Otherwise the first
     * data item supplies the game image, background and countdown. Each unlockoffers entry becomes
     * a child grid section whose offers are sorted by order and stamped with the game's transid.
     */
    public void bindUnlockOffers(JSONObject object, JSONArray data, boolean showAsPair, boolean isGroupData) {
        try {

            currentView = View.inflate(activity, layoutResId, null);

            if (isGroupData) {

                currentView.findViewById(R.id.offerNotFound).setVisibility(View.VISIBLE);
                currentView.findViewById(R.id.offerContent).setVisibility(View.GONE);

            } else {
                LinearLayout layoutBG = currentView.findViewById(R.id.layoutBG);
                ImageView imgGame = currentView.findViewById(R.id.imgGame);
                ImageView bigText = currentView.findViewById(R.id.bigText);
                TextView timerLaver = currentView.findViewById(R.id.timer);

                if (data.length() >= 1) {

                    JSONObject jsonGame = data.optJSONObject(0);
                    JSONObject gameObject = jsonGame.optJSONObject("game");
                    ImageLoader.loadImageWithError(activity, jsonGame.optString("img"), imgGame, R.drawable.bg_discount_tag);

                    if (gameObject != null && !TextUtils.isEmpty(gameObject.optString("unlockbg_img")))
                        ImageLoader.setBackgroundImage(activity, gameObject.optString("unlockbg_img"), R.drawable.finalrewards, layoutBG);
                    // The timer and the image's click are set only when the timer view exists,
                    // validity is a real value and enabletimer is Y. A locked game leaves the
                    // image unclickable; otherwise the activity handles the tap.
                    if (timerLaver != null && gameObject != null && !"null".equalsIgnoreCase(gameObject.optString("validity")) && !TextUtils.isEmpty(gameObject.optString("validity")) && "Y".equalsIgnoreCase(gameObject.optString("enabletimer"))) {
                        imgGame.setTag(jsonGame);
                        if ("Y".equalsIgnoreCase(gameObject.optString("locked"))) {
                            imgGame.setOnClickListener(null);
                        } else {
                            imgGame.setOnClickListener(activity);
                        }
                        long offerDate = AppUtils.parseAmPmToMillis(gameObject.optString("validity"));
                        long todayDate = AppUtils.parseAmPmToMillis(gameObject.optString("servertime"));
                        AppLogger.logInfo("days validity Time bid 104", "days validity Time  bid 104: " + ", ser val: " + gameObject.optString("validity") + ", ser time: " + gameObject.optString("servertime"));

                        if (offerDate > todayDate) {
                            OfferCountdownTimer countdownTimer = OfferCountdownTimer.create(activity, (offerDate - todayDate), 1000);
                            countdownTimer.attachView(timerLaver);
                            countdownTimer.start();
                            timerLaver.bringToFront();
                        }
                    }

                    ViewGroup groupContainer = currentView.findViewById(R.id.groupContainer);
                    NestedScrollView scrollView = currentView.findViewById(R.id.scrollView);


                    if (gameObject != null) {
                        JSONArray unLockOffers = gameObject.optJSONArray("unlockoffers");
                        if (unLockOffers != null && unLockOffers.length() > 0) {

                            int totalSize = 0;

                            for (int i = 0; i < unLockOffers.length(); i++) {

                                JSONObject offerObject = unLockOffers.getJSONObject(i);
                                TemplatePackages templatePackages = new TemplatePackages(activity, offerObject.optString("name"), offerObject, 10);
                                templatePackages.setActionListener(actionListener);
                                // The game's tmplid takes precedence over the parent's. A
                                // non-numeric value throws, and the catch stops the remaining
                                // groups. Children with template 12, 13 or 14 get no items, since
                                // setItems returns early for those.
                                if (gameObject.has("tmplid") && !TextUtils.isEmpty(gameObject.optString("tmplid"))) {
                                    templatePackages.setTemplateId(Integer.parseInt(gameObject.optString("tmplid")));
                                } else {
                                    templatePackages.setTemplateId(object.optInt("tmplid"));
                                }
                                templatePackages.setLayoutResId(R.layout.sec_body_grid);
                                // The width set first is replaced right after by the pair choice:
                                // 100 units in pairs, 110 otherwise.
                                templatePackages.setItemWidth(activity.scaleToScreen(110));
                                if (showAsPair) {
                                    templatePackages.setItemWidth(activity.scaleToScreen(100));
                                } else {
                                    templatePackages.setItemWidth(activity.scaleToScreen(110));
                                }
                                templatePackages.setItemHeight(activity.scaleToScreen(90));

                                templatePackages.initSection();
                                templatePackages.setViewId((int) System.currentTimeMillis());

                                JSONArray jsonArray = AppUtils.sortJsonArrayByKey(offerObject.optJSONArray("offers"), "order");
                                for (int l = 0; l < jsonArray.length(); l++) {
                                    JSONObject offerJson = jsonArray.getJSONObject(l);
                                    offerJson.put("transid", gameObject.optString("transid"));
                                }

                                totalSize += jsonArray.length();

                                templatePackages.setItems(jsonArray);
                                groupContainer.addView(templatePackages.getView());
                            }

                            // In pair mode, more than 9 offers in total fix the scroll view's
                            // height at 458 units. For example, three groups of 4 offers give 12.
                            if (showAsPair && totalSize > 9 && scrollView != null) {
                                scrollView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                                scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.scaleToScreen(458)));
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    /**
     * Horizontal item list like initSection, without the template-specific layouts. With
     * showViewAllTag, checkUserPreference is also tagged, and onClick's viewAll case sends it as
     * checkuserpreference.
     */
    public void bindViewAllSection(boolean checkUserPreference) {
        currentView = View.inflate(activity, layoutResId, null);

        TextView titleTv = currentView.findViewById(R.id.titleTv);
        TextView viewAll = currentView.findViewById(R.id.viewAll);
        if (section != null) {

            if (!TextUtils.isEmpty(section.optString("moretext"))) {
                viewAll.setText(section.optString("moretext") + " >");
                viewAll.setTag(section.optString("moreurl"));
                if (showViewAllTag) {
                    viewAll.setTag(R.id.sectionData, section);
                    viewAll.setTag(R.id.checkUserPreference, checkUserPreference);
                }
                viewAll.setOnClickListener(this);
                viewAll.setVisibility(View.VISIBLE);
            } else {
                viewAll.setVisibility(View.GONE);
            }
        }

        titleTv.setText(title);
        if (viewAll.getVisibility() == View.VISIBLE) {
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility((title.trim().isEmpty()) ? View.GONE : View.VISIBLE);
        }

        recyclerView = currentView.findViewById(R.id.recyclerView);
        CustomFlashTextSwitcherActions frameText = currentView.findViewById(R.id.frameText);

        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollHorizontally() {
                return !scrollLocked;
            }
        };

        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        setupAdapter();

        if (frameText != null) {
            JSONObject jsonObject = activity.getVipData();
            if (jsonObject != null) {
                JSONArray arrayTierMsgs = jsonObject.optJSONArray("tier_messages");
                if (arrayTierMsgs != null) {
                    frameText.setTextsAndAction(arrayTierMsgs);
                }
            }
            frameText.setOnClickListener(this);
            frameText.startFlashing();
        }
    }

    /**
     * Category browser. The search and QR icons carry the parent object and open VIPSEARCH or
     * QR_SCAN through onClick. Each category with promo items becomes a child horizontal section
     * (template 18, layout_category, 110x100 units). Each category object also receives the
     * parent's moretext and bid; rootviewalltext then labels the child's view-all.
     */
    public void bindCategoryGroups(JSONObject object, JSONArray data) {

        try {
            currentView = View.inflate(activity, layoutResId, null);

            TextView titleTv = currentView.findViewById(R.id.titleTv);
            TextView btnViewAll = currentView.findViewById(R.id.viewAll);
            TextView tvSearchInsideCategories = currentView.findViewById(R.id.searchInsideCategory);
            ImageView imageViewCode = currentView.findViewById(R.id.imageViewCode);

            tvSearchInsideCategories.setTag(R.id.sectionData, object);
            tvSearchInsideCategories.setOnClickListener(this);
            imageViewCode.setTag(R.id.sectionData, object);
            imageViewCode.setOnClickListener(this);

            ViewGroup groupContainer = currentView.findViewById(R.id.groupContainer);

            if (section != null) {

                if (!TextUtils.isEmpty(section.optString("moretext"))) {
                    btnViewAll.setText(section.optString("moretext") + " >");
                    btnViewAll.setTag(section.optString("moreurl"));
                    btnViewAll.setOnClickListener(this);
                    btnViewAll.setVisibility(View.VISIBLE);
                } else {
                    btnViewAll.setVisibility(View.GONE);
                }

            }

            titleTv.setText(title);
            if (btnViewAll.getVisibility() == View.VISIBLE) {
                titleTv.setVisibility(View.VISIBLE);
            } else {
                titleTv.setVisibility((title.trim().isEmpty()) ? View.GONE : View.VISIBLE);
            }
            // Categories with no promo_data are skipped.
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObjectCategory = data.optJSONObject(i);
                AppLogger.logInfo("TemplatePackages:", "Json:: " + jsonObjectCategory.toString());
                jsonObjectCategory.put("rootviewalltext", object.optString("moretext"));
                jsonObjectCategory.put("parentCategoryId", object.optString("bid"));

                if (jsonObjectCategory.optJSONArray("promo_data") != null && jsonObjectCategory.optJSONArray("promo_data").length() > 0) {
                    TemplatePackages templatePackages = new TemplatePackages(activity, jsonObjectCategory.optString("category_name"), jsonObjectCategory, 10);
                    templatePackages.setActionListener(actionListener);
                    templatePackages.setTemplateId(18);
                    templatePackages.setLayoutResId(R.layout.layout_category);
                    templatePackages.setItemWidth(activity.scaleToScreen(110));
                    templatePackages.setItemHeight(activity.scaleToScreen(100));
                    templatePackages.initCategorySection();
                    templatePackages.setViewId((int) System.currentTimeMillis());

                    templatePackages.setItems(jsonObjectCategory.optJSONArray("promo_data"));
                    groupContainer.addView(templatePackages.getView());
                } else {
                    continue;
                }
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Returns a new array holding the same item objects, each flagged with ismoreless and
     * isplaceholder false, so the flags also appear in the input. For a non-object entry,
     * optJSONObject returns null and the put throws; the exception is logged and that entry is
     * left out.
     */
    public JSONArray markItemsNotMoreless(JSONArray data) {
        JSONArray temp = new JSONArray();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject temObj = data.optJSONObject(i);
                temObj.put("ismoreless", false);
                temObj.put("isplaceholder", false);
                temp.put(temObj);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        return temp;
    }

    /**
     * VIP points card built from activity.getVipData: tier image, current, total and next-tier
     * points, expiry date and localized labels. The history, redeem and benefits layouts share
     * resultJson as their tag, and handleVipLinkClick sets its url on each tap. Without VIP data,
     * only the title and view-all are bound.
     */
    public void bindPointsSection(JSONObject resultJson) {
        try {

            currentView = View.inflate(activity, layoutResId, null);

            TextView titleTv = currentView.findViewById(R.id.titleTv);
            TextView viewAll = currentView.findViewById(R.id.viewAll);
            if (section != null) {

                if (!TextUtils.isEmpty(section.optString("moretext")))
                    viewAll.setText(section.optString("moretext") + " >");

                viewAll.setTag(section.optString("moreurl"));
                viewAll.setOnClickListener(this);
                viewAll.setVisibility(View.VISIBLE);
            }

            if (titleTv != null) {
                titleTv.setText(title);
                titleTv.setVisibility((title.trim().isEmpty()) ? View.GONE : View.VISIBLE);
            }


            JSONObject jsonObject = activity.getVipData();
            if (jsonObject != null) {

                View vContainer = currentView.findViewById(R.id.vContainer);
                ImageView imgTier = currentView.findViewById(R.id.imgTier);
                TextView headerTv = currentView.findViewById(R.id.headerTv);
                TextView POMPointTv = currentView.findViewById(R.id.POMPointTv);

                LinearLayout layoutHistory = currentView.findViewById(R.id.viewPointsHistory);
                layoutHistory.setTag(resultJson);
                layoutHistory.setOnClickListener(this);

                AppUtils.setTierImage(activity, imgTier);
                headerTv.setText(activity.getString(R.string.vip_page_points, jsonObject.optString("current_om_points")));

                TextView bodyTv = currentView.findViewById(R.id.bodyTv);
                TextView valueTv = currentView.findViewById(R.id.valueTv);
                TextView totalTv = currentView.findViewById(R.id.totalTv);

                LinearLayout layoutRedeem = currentView.findViewById(R.id.viewRedeemOptions);
                layoutRedeem.setTag(resultJson);
                layoutRedeem.setOnClickListener(this);

                bodyTv.setText(jsonObject.optString("points_expiry_date"));
                totalTv.setText(activity.getString(R.string.vip_page_points, jsonObject.optString("total_points")));

                TextView rfnl = currentView.findViewById(R.id.rfnl);
                TextView totalTitleTv = currentView.findViewById(R.id.totalTitleTv);
                ImageView nextLevel = currentView.findViewById(R.id.nextLevel);
                TextView tierValueTv = currentView.findViewById(R.id.tierValueTv);
                TextView tierEarnTv = currentView.findViewById(R.id.tierEarnTv);
                LinearLayout layoutBeniFits = currentView.findViewById(R.id.viewMyBenefits);

                String customerId = SecurePrefs.getInstance(activity).getString("customer_id");

                // Customer id "5" hides vContainer and the benefits layout; any other id shows
                // both.
                if ("5".equalsIgnoreCase(customerId)) {
                    vContainer.setVisibility(View.GONE);
                    layoutBeniFits.setVisibility(View.GONE);
                } else {
                    vContainer.setVisibility(View.VISIBLE);
                    layoutBeniFits.setVisibility(View.VISIBLE);
                }

                tierValueTv.setText(activity.getString(R.string.vip_page_points, jsonObject.optString("points_to_next_tier")));

                // The resource from getTierIconRes with true is used as a colour for the next-tier
                // points text.
                int color = AppUtils.getTierIconRes(activity, true);
                tierValueTv.setTextColor(ContextCompat.getColor(activity, color));

                valueTv.setText(AppStringsManager.getInstance().getStringOrResource(activity, "redeem_points", R.string.redeem_points));
                POMPointTv.setText(AppStringsManager.getInstance().getStringOrResource(activity, "pointshistory", R.string.viewPointsHistory));
                tierEarnTv.setText(AppStringsManager.getInstance().getFormattedString(activity, "earn_points", R.string.earn_points, jsonObject.optString("points_to_next_tier")));

                rfnl.setText(AppStringsManager.getInstance().getStringOrResource(activity, "rfnl", R.string.rfnl));
                totalTitleTv.setText(AppStringsManager.getInstance().getStringOrResource(activity, "available", R.string.available));

                AppUtils.setNextTierImage(activity, nextLevel);

                layoutBeniFits.setTag(resultJson);
                layoutBeniFits.setOnClickListener(this);
            }


        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Tabbed banner section built from the section argument, not the field. The tab title shows
     * only when present and not "null", and tabs are built only when shortlinks exist.
     */
    public void bindShortLinkTabs(JSONObject section, OnClickListener onClickListener, int currentItemPosition) {
        currentView = View.inflate(activity, layoutResId, null);
        if (section != null) {
            String title = section.optString("title");
            TextView textView = currentView.findViewById(R.id.txtTabTitle);
            if (!TextUtils.isEmpty(title) && !"null".equalsIgnoreCase(title)) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(title);
            } else {
                textView.setVisibility(View.GONE);
            }
            JSONArray jsonArray = section.optJSONArray("shortlinks");

            if (jsonArray != null && jsonArray.length() > 0) {
                setupTabs(currentView, jsonArray, onClickListener, currentItemPosition);
            }
        }
    }

    /**
     * Single text link from the first shortlink, stamped with tmplid 22 and the section's secid.
     * onClick's titleText case forwards it.
     */
    public void bindSingleLink(JSONObject section) {
        try {
            currentView = View.inflate(activity, layoutResId, null);
            TextView titleText = currentView.findViewById(R.id.titleText);
            if (section != null) {
                JSONArray jsonArray = section.optJSONArray("shortlinks");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject jsonObject = jsonArray.optJSONObject(0);
                    jsonObject.put("tmplid", 22);
                    jsonObject.put("secid", section.optString("secid"));
                    titleText.setText(jsonObject.optString("title"));
                    titleText.setTag(jsonObject);
                    titleText.setOnClickListener(this);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Inline row of links, so the layout's root must be a LinearLayout. Each shortlink gets tmplid
     * 23, secid and a " | " divider except the last, so links A, B, C show as "A | ", "B | ", "C".
     */
    public void bindLinkList(JSONObject section) {
        try {
            currentView = View.inflate(activity, layoutResId, null);
            LinearLayout linkContainer = (LinearLayout) currentView;
            if (section != null) {
                JSONArray jsonArray = section.optJSONArray("shortlinks");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        TextView textView = (TextView) View.inflate(activity, R.layout.tralink_text, null);
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        jsonObject.put("tmplid", 23);
                        jsonObject.put("secid", section.optString("secid"));
                        String divider = " | ";
                        if (i == jsonArray.length() - 1) {
                            divider = "";
                        }
                        textView.setText(jsonObject.optString("title") + divider);
                        textView.setTag(jsonObject);
                        textView.setOnClickListener(this);
                        linkContainer.addView(textView);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Central click handler for every view this section binds, dispatched by view id. Most cases
     * forward a JSON tag to actionListener. Purchase views go to offer handling, and unmatched ids
     * are treated as recycler rows. Exceptions, including a missing tag or one of the wrong type,
     * are logged.
     */
    @Override
    public void onClick(View view) {

        try {

            AppLogger.logInfo("Click test", "Click test In onClick: " + System.currentTimeMillis());

            switch (view.getId()) {
                case R.id.usageHistory:
                case R.id.usageHistory1:
                    activity.openUsageHistory();
                    return;

                case R.id.proceedPayment:
                case R.id.confirmPayment:
                case R.id.proceedPayment1:
                case R.id.btnProceed:
                case R.id.icon1:
                case R.id.icon2:
                case R.id.icon3:
                case R.id.moreText:

                    // These views carry JSON tags. The section id, page id and title are added
                    // before forwarding.
                    if (actionListener != null) {
                        JSONObject jsonObject = ((JSONObject) view.getTag());
                        jsonObject.put("secid", (section.optString("secid")));
                        jsonObject.put("fromPageId", pageId);
                        jsonObject.put("logRemarks", title);
                        actionListener.onItemAction(jsonObject, title, templateId);
                    }
                    return;

                // These cases break out of the switch and forward the view's tag unchanged,
                // without secid or page id.
                case R.id.imgCard:
                case R.id.main:
                case R.id.bannerImage:
                case R.id.dealLayout:
                case R.id.tvLink:
                    break;

                // VIP
                case R.id.searchInsideCategory: {
                    JSONObject vipURlUrl = (JSONObject) view.getTag(R.id.sectionData);
                    if (actionListener != null) {
                        vipURlUrl.put("url", "ALL##REDIRECT##VIPSEARCH");
                        actionListener.onItemAction(vipURlUrl, title, templateId);
                    }
                    return;
                }

                case R.id.imageViewCode: {
                    JSONObject vipURlUrl = (JSONObject) view.getTag(R.id.sectionData);
                    if (actionListener != null) {
                        vipURlUrl.put("url", "QR_SCAN");
                        actionListener.onItemAction(vipURlUrl, title, templateId);
                    }
                    return;
                }

                case R.id.viewPointsHistory:
                case R.id.viewRedeemOptions:
                case R.id.viewMyBenefits:

                    handleVipLinkClick(view);
                    return;

                // Sends an analytics click, then forwards the tag unchanged like the cases above.
                case R.id.frameText1:

                    AnalyticsEvents.getInstance().sendClick(activity, "M-Pitesan balance card icon");
                    break;

                case R.id.packLayout:
                case R.id.btnBuy:
                // VipAdapter's pack card: its price and card views carry the item
                case R.id.caption_four:
                case R.id.grid_layout: {

                    AppLogger.logInfo("mobile number info", "mobile number info: " + mobileNumber);

                    JSONObject jsonItem = (JSONObject) view.getTag();
                    // A nested offerinfo is used when present. offerid is copied from offid before
                    // the offer is handled.
                    JSONObject offerInfo = (jsonItem.has("offerinfo")) ? jsonItem.optJSONObject("offerinfo") : jsonItem;

                    AppLogger.logInfo("OfferInfo", "TemplatePackages OfferInfo:: " + offerInfo);

                    offerInfo.put("offerid", offerInfo.optString("offid"));

                    JSONObject jsonObject = offerInfo.optJSONObject("byopinfo");
                    String trxTypeCode = offerInfo.optString("url");

                    // BYOP offers and offers with a real url go straight to handleOfferClick. All
                    // other offers first go through an eligibility check, with this instance as
                    // its listener.
                    if (jsonObject != null) {
                        AppUtils.handleOfferClick(offerInfo, activity, mobileNumber, "", "", sourceTag, true);
                    } else if (!"null".equals(trxTypeCode) && !TextUtils.isEmpty(trxTypeCode)) {
                        AppUtils.handleOfferClick(offerInfo, activity, mobileNumber, "", "", sourceTag, true);
                    } else {
                        BuyPackRequests.Companion.verifyOfferEligibility(activity, offerInfo, mobileNumber, this);
                    }
                    return;
                }

                case R.id.frameText:
                    handleTagClick(view);
                    return;

                // Handles two forms. A section tag builds the action from the section, adding
                // checkuserpreference and using moreurl as the url, or VIP_VIEW_ALL when moreurl
                // is empty or "null". Otherwise the plain tag string becomes the url. Example: a
                // section with no moreurl sends url VIP_VIEW_ALL.
                case R.id.viewAll: {
                    Object sectionTag = view.getTag(R.id.sectionData);
                    Object preferenceTag = view.getTag(R.id.checkUserPreference);
                    boolean checkUserPreference = preferenceTag != null ? (Boolean) preferenceTag : false;
                    JSONObject jsonObject = new JSONObject();
                    if (sectionTag != null) {
                        jsonObject = (JSONObject) sectionTag;
                        jsonObject.put("checkuserpreference", checkUserPreference);
                        if (!TextUtils.isEmpty(jsonObject.optString("moreurl")) && !"null".equalsIgnoreCase(jsonObject.optString("moreurl"))) {
                            jsonObject.put("url", jsonObject.optString("moreurl"));
                        } else {
                            jsonObject.put("url", "VIP_VIEW_ALL");
                        }
                        jsonObject.put("secid", section.optString("secid"));
                        jsonObject.put("fromPageId", pageId);
                        jsonObject.put("logRemarks", title);
                    } else {
                        jsonObject.put("url", (String) view.getTag());
                        jsonObject.put("secid", section.optString("secid"));
                        jsonObject.put("fromPageId", pageId);
                        jsonObject.put("logRemarks", title);
                    }
                    if (actionListener != null) {
                        actionListener.onItemAction(jsonObject, title, templateId);
                    }
                    return;
                }

                case R.id.titleTv:
                    handleUrlTagClick(view);
                    return;

                case R.id.titleText:
                    handleUrlTagClick(view);
                    return;

                default: {
                    // Any other id is taken as a recycler row, and its item from the adapter is
                    // sent with the promotional flag. A view that is not a child row gives -1 and
                    // is ignored; a carousel's card (bindSnapSection: no recyclerView) sends the
                    // item PromoAdapter3 tagged it with.
                    int position = (recyclerView != null) ? recyclerView.getChildAdapterPosition(view) : -1;
                    if (actionListener != null && position != -1) {
                        JSONObject jsonObject = adapter.getItems().getJSONObject(position);
                        jsonObject.put("secid", (section.optString("secid")));
                        jsonObject.put("fromPageId", pageId);
                        jsonObject.put("logRemarks", title);
                        actionListener.onItemAction(jsonObject.put("promotional", promotional), title, templateId);

                    } else if (actionListener != null && recyclerView == null && view.getTag() instanceof JSONObject) {
                        actionListener.onItemAction((JSONObject) view.getTag(), title, templateId);
                    }
                    return;
                }
            }

            // Reached only from cases that break; the tag is forwarded as it is.
            JSONObject jsonObject = (JSONObject) view.getTag();
            if (actionListener != null) {
                actionListener.onItemAction(jsonObject, title, templateId);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * VIP banner pager with red dots, sized by itemWidth, itemHeight and rightPadding, with
     * currentSection passed on through setFrom. Without moretext the view-all label is INVISIBLE,
     * so it keeps its space, and the title then shows only when it is not blank.
     */
    public void bindVipBanners(JSONArray jsonArray, int currentSection) {

        currentView = View.inflate(activity, layoutResId, null);

        TextView titleTv = currentView.findViewById(R.id.textTitle);
        TextView viewAll = currentView.findViewById(R.id.viewAll);

        if (section != null) {
            viewAll.setTag(section.optString("moreurl"));
            viewAll.setOnClickListener(this);
            if (!TextUtils.isEmpty(section.optString("moretext"))) {
                viewAll.setText(section.optString("moretext") + " >");
                viewAll.setVisibility(View.VISIBLE);
            }else{
                viewAll.setVisibility(View.INVISIBLE);
            }
        }

        titleTv.setText(title);
        if (viewAll.getVisibility() == View.VISIBLE) {
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility((title.trim().isEmpty()) ? View.GONE : View.VISIBLE);
        }

        VIPContentDotBanners viewPager = currentView.findViewById(R.id.imgBanner);
        viewPager.setLayoutId(R.layout.vip_banner_adapter);
        viewPager.setOnClickListener(this);
        PagerDotsRed pagerDots = currentView.findViewById(R.id.dotLayout);
        viewPager.setDots(pagerDots);
        viewPager.setOnClickListener(tagClickListener);
        viewPager.setWidth(itemWidth);
        viewPager.setHeight(itemHeight);
        viewPager.setRightPadding(rightPadding);
        viewPager.setFrom(currentSection);
        viewPager.setItems(jsonArray);

    }


    /**
     * Video section. URLs starting with http use the native player, and all others use the WebView
     * player page. The title parameter fills videoTitle, which is hidden when the title is empty;
     * the title field is not used here.
     */
    public void bindVideoSection(String dailogUrl, String title) {

        try {
            currentView = View.inflate(activity, layoutResId, null);
            currentView.findViewById(R.id.bannerLayout).getLayoutParams().height = activity.scaleToScreen(195);


            if (!TextUtils.isEmpty(title)) {
                currentView.findViewById(R.id.videoTitle).setVisibility(View.VISIBLE);
                ((TextView) currentView.findViewById(R.id.videoTitle)).setText(title);
            } else {
                currentView.findViewById(R.id.videoTitle).setVisibility(View.GONE);
            }


            if (dailogUrl.startsWith("http")) {
                setupVideoPlayer(dailogUrl, currentView);
            } else {
                setupWebView(currentView, dailogUrl);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Passed to every AppUtils.handleOfferClick call made from this section.
     */
    private String sourceTag = "";

    public void setSourceTag(String msisdn) {
        this.sourceTag = msisdn;
    }

    public void setItemHeight(int height) {
        this.itemHeight = height;
    }
}
