/*
 * Builds a scrolling page out of server-defined sections inside a LinearLayout. requestSections
 * fetches the section list (request 9000), or reads it from the URL cache; renderSections then
 * prunes stale views, sorts the list by "order" and sends each section through loadSection by
 * "sectype". Each section is either rendered at once or loaded by the host or ApiRequests, with
 * results returning through onApiResponse, onDataLoaded and onDataError. Rendered views use the
 * section's secid as view id and carry tmplid and actualOrder tags, so a later render replaces the
 * old view and insertSectionView keeps children sorted. initialize or initializeFast, and
 * setSectionCallback, must run before any response arrives.
 */
package com.pelnora.selfcare.utils;

import app.adapters.OfferAdapter2;

import app.core.ApiRequests;
import app.core.ApiUrls;
import app.core.AppConfigParser;
import app.core.PageRefreshCache;
import app.core.SecurePrefs;
import app.core.UrlCacheManager;

import appsupport.AppConfig;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ResponseListener;
import ApiCallbacks.SectionCallback;

import app.network.ApiRequest;

import balance.cards.BalanceCardsView;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.PelnoraApp;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.DynamicCustomizedBanners;
import com.pelnora.selfcare.controls.HorizontalSection;
import com.pelnora.selfcare.controls.TemplatePackages;
import com.pelnora.selfcare.controls.recyclerview.RecyclerViewCenterSnap;
import com.pelnora.selfcare.dialogfragments.AppUpdateDialog;
import com.pelnora.selfcare.vsp.AutoScrollViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DynamicSectionHandler.java
 *
 * <p>Loads, caches, and renders the dynamic page sections.
 * Implements {@link ResponseListener} to receive API results, and acts as
 * delegate for {@link TemplatePackages.ActionListener},
 * {@link HorizontalSection.ItemClickListener},
 * {@link DynamicCustomizedBanners.BannerClickListener}, and
 * {@link AppUpdateDialog.UpdateActionListener} callbacks.
 *
 * <p>Section lifecycle:
 * <ol>
 *   <li>{@link #initialize} or {@link #initializeFast} request the page sections, and
 *       {@link #loadSection} is called for each returned section.
 *   <li>{@link #loadSection} routes to the correct loader based on the section type.
 *   <li>Results are rendered by {@link #renderSectionView}.
 *   <li>Pause/resume via {@link #pauseBanners()} / {@link #resumeBanners()}.
 * </ol>
 */
public class DynamicSectionHandler implements ResponseListener, AppUpdateDialog.UpdateActionListener, ActionCallback, TemplatePackages.ActionListener,
        View.OnClickListener, HorizontalSection.ItemClickListener, DynamicCustomizedBanners.BannerClickListener {

    private static final String TAG = "DynamicSection";

    // ─── Views ────────────────────────────────────────────────────────────────
    private final Pelnora host;
    /**
     * Parent of every section view. Children are found by secid used as view id and kept sorted by
     * the actualOrder string stored under view tag 2131361871; pauseBanners and resumeBanners walk
     * its children by the tmplid stored under tag 2131363888.
     */
    private LinearLayout sectionContainer;
    /**
     * Handed only to the tmplid 95 grid section through setScrollContainers, together with
     * sectionContainer.
     */
    private NestedScrollView scrollContainer;
    /**
     * Placeholder inflated into fastLayout by initializeFast; removeFastLayout takes it out again
     * when the 9000 sections response arrives.
     */
    private View shimmerView;
    /**
     * Set by initializeFast and set to null by removeFastLayout, so the shimmer is removed at most
     * once per initializeFast call.
     */
    private LinearLayout fastLayout;
    /**
     * Made visible only when this handler serves AppConfig.headerPageId and the section list is
     * null or empty, and hidden again as soon as a non-empty list is processed.
     */
    private TextView placeholderView;

    // ─── Request/page state ───────────────────────────────────────────────────
    private int pageId;
    private int displayMode;

    /**
     * Passed to every TemplatePackages instance as its source tag in renderSectionView.
     */
    private String sectionName = "";
    /**
     * Attached as "mobile_deeplink" to clicked items. In the 9001 response, a non-empty value that
     * differs from the host's own number limits the pack list to gift offers.
     */
    private String mobileNumber = "";
    /**
     * Section key sent with the sections request by the two-argument requestSections; set by
     * initializeFast and overwritten by fetchPageSections.
     */
    private String pageKey = "";
    /**
     * When non-empty it replaces pageUpdateTimeKey as the base of the cache key, and after a fresh
     * render its stored value is copied to "<fastPageKey>_local".
     */
    private String fastPageKey = "";
    /**
     * Built as "page_update_time_" plus the page key in initializeFast; used for the cache key and
     * the "_local" refresh-time copy when no fast key is set.
     */
    private String pageUpdateTimeKey = "";
    /**
     * Both consent fields come from the last services response, are null until one arrives, and
     * are copied into clicked items that carry a "serviceid".
     */
    private String doubleConsentMessage;
    private String confirmationMsgType;

    // ─── Flags ────────────────────────────────────────────────────────────────
    public boolean isFastLoad = false;
    /**
     * In fast mode every section is loaded with cache enabled, and the page request uses cache
     * type 7.
     */
    private boolean isFastMode = false;
    /**
     * Set to true while a MoMo offers section is part of the page
     */
    private boolean momoPending = false;
    /**
     * Passed to the balance card view when the balance card section is re-rendered
     */
    private boolean balanceCardPending = false;
    /**
     * Set to true once a CleverTap native display section (sectype 27) has been loaded
     */
    private boolean carouselEnabled = false;

    /**
     * Main thread handler used to delay the second banner refresh after the seven-step refresh
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Request ids of the services request and of the header check
     */
    private final int sectionRequestId = 3000;
    /**
     * Header-check request id used by scheduleHeaderCheck and scheduleDelayedReload; onApiResponse
     * sends its response to handleUpdateCheck, and onError2 ignores its errors.
     */
    private final int reloadRequestId = 5011;

    // ─── Cached section JSON data ─────────────────────────────────────────────
    private JSONArray cachedSections;
    private JSONObject pendingSection;      // last MoMo offers section, passed on by processPendingSection
    private JSONObject momoOffers;          // cached MoMo offers section JSON
    private JSONObject carouselTemplate;    // section rendered with CleverTap native display content
    private JSONObject pendingBannerA;      // banner reloaded first after the seven-step refresh
    private JSONObject pendingBannerB;      // banner reloaded 3 seconds after the seven-step refresh
    private JSONObject fifaSection;         // cached FIFA banner section JSON
    private JSONObject balanceCardSection;  // cached balance card section JSON

    // ─── Timing ───────────────────────────────────────────────────────────────
    private long lastApiCallTime;
    private long lastRefreshTime;
    private long lastResumeTime;

    /**
     * Created from the host in initialize or initializeFast; bindMoreSection and the shimmer
     * inflation depend on it, so those initializers must run first.
     */
    private LayoutInflater layoutInflater;

    /**
     * Called without a null check by renderSections, showPageLoader, onError2 and the 9000
     * response, so it must be set before any request completes.
     */
    private SectionCallback sectionCallback;

    /**
     * Request id for sectype 2 section URLs; onApiResponse routes ids 13 and 14 to
     * handleOffersResponse.
     */
    private static final int BASE_REQUEST_ID = 13;

    /**
     * The host activity is the Context for inflation, preferences and requests, and it receives
     * every resolved click through handleAction.
     */
    public DynamicSectionHandler(Pelnora host) {
        this.host = host;
    }

    /**
     * Picks the page's cache type from the "homesectionstime" sync state when pageId is 10, or
     * from "playsectiontime" otherwise, then requests the sections with pageKey. withPageId must
     * therefore run before this call for the choice to see the right page. Failures are logged,
     * and the handler is still returned for chaining.
     */
    public DynamicSectionHandler initialize(LinearLayout sectionContainer, NestedScrollView scrollContainer) {
        try {
            AppLogger.logInfo("DynamicSectionHandler", "Home Section: initialize method: ");
            this.sectionContainer = sectionContainer;
            this.scrollContainer = scrollContainer;
            this.layoutInflater = LayoutInflater.from(host);
            // Example: after withPageId(10), the "homesectionstime" value becomes the cache type
            // handed to requestSections.
            int cacheType = pageId == 10 ? AppUtils.getValueSyncState(host, "homesectionstime") : AppUtils.getValueSyncState(host, "playsectiontime");
            requestSections(cacheType, false);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return this;
    }

    /**
     * Stores the containers and keys, works out the cache type for the page, optionally puts a
     * shimmer placeholder in fastLayout, and requests the sections under id 9000 with the given
     * key.
     */
    public DynamicSectionHandler initializeFast(String key, String fastKey, LinearLayout sectionLayout, NestedScrollView scrollContainer, LinearLayout fastLayout, boolean fastMode) {

        try {
            AppLogger.logInfo("DynamicSectionHandler", "Home Section: FAST initialize method: ");

            this.sectionContainer = sectionLayout;
            this.scrollContainer = scrollContainer;
            this.fastLayout = fastLayout;
            this.layoutInflater = LayoutInflater.from(host);

            fastPageKey = fastKey;
            pageKey = key;
            isFastMode = fastMode;

            // This key is part of the URL cache key in requestSections and the base of the
            // "_local" refresh-time entry written by renderSections.
            pageUpdateTimeKey = "page_update_time_" + key;
            int updateInterval;
            // Without a fast key, the interval comes from getSyncStateWithLocal, given the page's
            // refresh time from PageRefreshCache. With a fast key it is the sync state stored
            // under that key.
            if (TextUtils.isEmpty(fastKey)) {
                updateInterval = AppUtils.getSyncStateWithLocal(host, pageUpdateTimeKey, PageRefreshCache.getInstance().getPageRefreshTime(host, key));
            } else {
                updateInterval = AppUtils.getValueSyncState(host, fastPageKey);
            }

            // A cache type of 3 lets requestSections draw straight from the cache, so the shimmer
            // is added only for other values. Fast mode forces 7, which always gets the shimmer.
            if (AppConfig.shimmerEnabled) {

                if (fastMode) {
                    updateInterval = 7;
                }

                if (updateInterval != 3) {

                    // The first child is checked for the shimmer id so that calling initializeFast
                    // again on the same layout does not stack a second placeholder.
                    View existingView = fastLayout.getChildAt(0);
                    int idShimmerView = 2131362587;
                    if (existingView == null || existingView.getId() != idShimmerView) {

                        shimmerView = layoutInflater.inflate(2131558820, fastLayout, false);
                        fastLayout.addView(shimmerView);
                        shimmerView.setId(idShimmerView);
                    }
                }
            }

            // Fast mode asks for cache type 7 whether or not shimmer is enabled; otherwise the
            // computed interval is the cache type.
            int cacheType = fastMode ? 7 : updateInterval;
            // Id 9000 makes onApiResponse remove the shimmer, pass header data to the callback and
            // render the sections.
            requestSections(9000, key, cacheType, false);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return this;

    }

    /**
     * Stops auto-play on every child whose tmplid tag is 50 (snap list), 92 (view pager) or 94, 55
     * or 56 (customized banners, which are also scroll-locked). Children without a tmplid tag are
     * left alone.
     */
    public void pauseBanners() {
        // pauseBanners keeps its own 300 ms window. A pause that arrives within 300 ms of the
        // previous pause is dropped.
        if (System.currentTimeMillis() - lastRefreshTime < 300) return;
        lastRefreshTime = System.currentTimeMillis();
        // Null until initialize or initializeFast has run, in which case there is nothing to
        // pause.
        if (sectionContainer != null) {

            for (int i = 0; i < sectionContainer.getChildCount(); i++) {

                View child = sectionContainer.getChildAt(i);
                if (child != null) {

                    Object tagObj = child.getTag(2131363888);
                    if (tagObj != null) {

                        // The tag is stored as an Integer by the renderers, so the unboxing cast
                        // holds for views built here.
                        int templateId = (int) tagObj;
                        if (templateId == 50) {

                            RecyclerViewCenterSnap recyclerView = child.findViewById(2131363628);
                            if (recyclerView != null) {
                                recyclerView.setPlayState(false);
                                recyclerView.setAutoPlaying(false);
                            }

                        } else if (templateId == 92) {

                            AutoScrollViewPager viewPager = child.findViewById(2131364422);
                            if (viewPager != null) {
                                viewPager.stopAutoScroll();
                            }

                        } else if (templateId == 94 || templateId == 55 || templateId == 56) {

                            DynamicCustomizedBanners banners = child.findViewById(R.id.banners);
                            if (banners != null) {
                                banners.setScrollLocked(true);
                                banners.stopAutoScroll();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Brings auto-play back in line with each section's metadata and refreshes the balance card
     * view, after first running the pending refresh of the sectype 24 section.
     */
    public void resumeBanners() {
        try {
            // resumeBanners keeps its own 300 ms window, separate from pauseBanners, so a resume
            // right after a pause still restarts the banners.
            if (System.currentTimeMillis() - lastResumeTime < 300) return;
            lastResumeTime = System.currentTimeMillis();

            AppLogger.logInfo("DynamicSectionHandler", "onResume");

            // Runs before the loop so a flagged refresh of the sectype 24 section is requested on
            // every accepted resume.
            refreshFifaIfNeeded();

            if (sectionContainer != null) {

                for (int i = 0; i < sectionContainer.getChildCount(); i++) {

                    View child = sectionContainer.getChildAt(i);
                    if (child == null) continue;

                    Object tagObj = child.getTag(2131363888);
                    int templateId = tagObj != null ? (int) tagObj : 0;

                    // Children without the section JSON tag are skipped for every template,
                    // including the customized banners that need no metadata.
                    Object dataObj = child.getTag(R.id.sectionTag);
                    if (dataObj == null) continue;

                    JSONObject sectionData = (JSONObject) dataObj;

                    if (templateId == 50) {

                        RecyclerViewCenterSnap recyclerView = child.findViewById(2131363628);
                        if (recyclerView != null && sectionData.has("metadata")) {

                            JSONObject metadata = sectionData.optJSONObject("metadata");
                            if (metadata != null) {

                                if ("AutoScroll".equalsIgnoreCase(metadata.optString("direction"))) {

                                    // "scrollamount" is in seconds; for example 4 gives a 4000 ms
                                    // auto-play duration, and a missing value gives 0.
                                    recyclerView.setAutoPlayDuration(metadata.optInt("scrollamount", 0) * 1000);
                                    recyclerView.setPlayState(true);
                                    recyclerView.setAutoPlaying(true);

                                } else {
                                    recyclerView.setAutoPlaying(false);
                                }
                            }
                        }

                    } else if (templateId == 92) {

                        AutoScrollViewPager viewPager = child.findViewById(2131364422);
                        if (viewPager != null && sectionData.has("metadata")) {

                            JSONObject metadata = sectionData.optJSONObject("metadata");
                            if (metadata != null) {

                                if ("AutoScroll".equalsIgnoreCase(metadata.optString("direction"))) {
                                    // The same seconds-to-milliseconds conversion applies here;
                                    // any direction other than "AutoScroll" stops the pager.
                                    viewPager.startAutoScroll(metadata.optInt("scrollamount", 0) * 1000);
                                } else {
                                    viewPager.stopAutoScroll();
                                }
                            }
                        }

                    } else if (templateId == 94 || templateId == 55 || templateId == 56) {

                        DynamicCustomizedBanners banners = child.findViewById(R.id.banners);
                        if (banners != null) {
                            banners.setScrollLocked(false);
                            banners.startAutoScroll();
                        }

                    } else if (templateId == 68 && child.getTag() instanceof BalanceCardsView) {

                        BalanceCardsView balanceCardsView = (BalanceCardsView) child.getTag();
                        balanceCardsView.onRefresh();
                    }
                }
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Re-renders the sections that were last loaded.
     */
    public void reRenderCached() {
        // Replays renderSections with isCache true, so stale views are pruned and sections
        // reloaded, but no header check runs and no "_local" refresh time is written. Nothing
        // happens before the first successful list.
        if (cachedSections != null) {
            renderSections(true, cachedSections);
        }
    }

    /**
     * Sets the name of the section passed on to the templates.
     *
     * @param sectionName Section name string.
     * @return This handler, for chaining.
     */
    public DynamicSectionHandler setSectionName(String sectionName) {
        this.sectionName = sectionName;
        return this;
    }

    /**
     * Registers the callback that receives section-level lifecycle events.
     *
     * @param callback {@link SectionCallback} implementation.
     * @return This handler, for chaining.
     */
    public DynamicSectionHandler setSectionCallback(SectionCallback callback) {
        this.assignSectionCallback(callback);
        return this;
    }

    /**
     * Sets the mobile number passed to deep-link actions.
     *
     * @param mobileNumber MSISDN string.
     * @return This handler, for chaining.
     */
    public DynamicSectionHandler setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
        return this;
    }

    /**
     * Sets the "no-offers" placeholder TextView shown when sections are empty.
     *
     * @param placeholderView The placeholder TextView.
     * @return This handler, for chaining.
     */
    public DynamicSectionHandler setPlaceholderView(TextView placeholderView) {
        this.placeholderView = placeholderView;
        return this;
    }

    /**
     * Sets the page ID used for rendering and actions.
     *
     * @param pageId Target page ID.
     * @return This handler, for chaining.
     */
    public DynamicSectionHandler withPageId(int pageId) {
        this.setPageId(pageId);
        return this;
    }

    /**
     * Accepts a display order value; it is not used.
     *
     * @param displayOrder Display order value.
     * @return This handler, for chaining.
     */
    public DynamicSectionHandler withDisplayOrder(int displayOrder) {
        return this;
    }

    /**
     * Sets the display mode.
     *
     * @param displayMode Mode integer.
     * @return This handler, for chaining.
     */
    public DynamicSectionHandler withDisplayMode(int displayMode) {
        this.setDisplayMode(displayMode);
        return this;
    }

    /**
     * Shows or hides the placeholder for the header page, sorts the sections by "order", resets
     * per-page state and loads each section. A null or empty list returns before that reset, so
     * pending banners and the sectype 24 section from the previous list stay in place.
     */
    private void processSectionArray(JSONArray array) {
        try {
            if (array == null || array.length() <= 0) {
                if (AppConfig.headerPageId == pageId && placeholderView != null) {
                    placeholderView.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (AppConfig.headerPageId == pageId && placeholderView != null) {
                placeholderView.setVisibility(View.GONE);
            }
            // Sorting first makes actualOrder follow "order" rather than the server's array order.
            JSONArray order = AppUtils.sortJsonArrayByKey(array, "order");
            // These fields are reset so that they only point at sections from the current list;
            // loadSection sets them again for matching sections.
            momoPending = false;
            pendingBannerA = null;
            pendingBannerB = null;
            fifaSection = null;

            for (int i = 0; i < order.length(); i++) {

                JSONObject section = order.optJSONObject(i);

                // actualOrder is the 1-based position after sorting; for example "order" values 5,
                // 2 and 9 give actualOrder 2, 1 and 3, which insertSectionView uses to place each
                // view.
                section.put("actualOrder", i + 1);

                loadSection(section);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Central dispatcher: loads data or renders each section based on its type.
     *
     * @param section Section JSON from the API.
     */
    private void loadSection(JSONObject section) {

        // Cache is enabled when the section says "cachetype" "2" or when the whole page is in fast
        // mode; the host loaders receive this flag.
        boolean isCacheEnabled = "2".equalsIgnoreCase(section.optString("cachetype")) || isFastMode;
        // Four empty objects act as shimmer items, so templates render placeholder cells before
        // the real data arrives.
        JSONArray array = new JSONArray();
        array.put(new JSONObject());
        array.put(new JSONObject());
        array.put(new JSONObject());
        array.put(new JSONObject());
        AppLogger.logInfo("callAPIForDynamicSection", "callAPIForDynamicSection handler " + section.optInt("sectype") + " jsonObject  " + section);
        switch (section.optInt("sectype")) {

            case 1:
            case 6:
                // The shimmer version is drawn first; loadBanners later returns the data through
                // onDataLoaded type 143, and renderSectionView replaces the placeholder because
                // both share the secid.
                routeBannerSection(array, false, "", section, null, true);
                host.loadBanners(section, "banners", true, false, this, isCacheEnabled);
                break;

            case 2:
                // Answered under request id 13, which onApiResponse sends to handleOffersResponse.
                ApiRequests.getInstance().requestSectionUrl(host, section.optString("secid"), this, BASE_REQUEST_ID, section);
                break;

            case 5:
                // The section is kept for processPendingSection and refreshMomoOffers, and
                // momoPending allows handleMomoOffers to render the tab offers.
                pendingSection = section;
                momoPending = true;
                momoOffers = section;
                host.loadBanners(section, "momooffers", true, false, this, isCacheEnabled);
                break;

            case 3:
                try {
                    // The tmplid is overwritten with 12345678, a value renderSectionView has no
                    // branch for, so only the generic TemplatePackages setup and insertion run,
                    // forced even without data.
                    section.put("tmplid", "12345678");
                    renderSectionView(section, null, true, null, false);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                break;
            // tmplid 41 becomes the first banner and 43 or 72 the second banner for
            // refreshBannersAfterSevenStep; a later sectype 15 section of the same kind in the
            // list overwrites the earlier one.
            case 15:
                if (41 == section.optInt("tmplid")) {
                    pendingBannerA = section;
                } else if (43 == section.optInt("tmplid")) {
                    pendingBannerB = section;
                } else if (72 == section.optInt("tmplid")) {
                    pendingBannerB = section;
                }
                routeBannerSection(array, false, "", section, null, true);
                host.loadBanners(section, "banners", true, true, this, isCacheEnabled);
                break;

            case 29:
                renderSectionView(section, null, true, null, false);
                break;

            case 24:
                // Kept for refreshFifaSection; the coupon request uses id 24, whose response
                // handleBannerResponse renders.
                fifaSection = section;
                ApiRequests.getInstance().getCouponDetails(host, this, 24, section, false);
                break;

            // A tmplid 68 section is kept for refreshBalanceCard. The shimmer call matches no
            // branch in routeBannerSection for sectype 22, so only the forced render draws it.
            case 22:
                if (section.optInt("tmplid") == 68) {
                    balanceCardSection = section;
                }
                routeBannerSection(array, false, "", section, null, true);
                renderSectionView(section, null, true, null, false);
                break;

            case 4:
                // The host chooses the cache type from the section's "bid" and "secid"; the
                // response comes back as request 3000.
                subscriptionRequest(host.getSubscriptionCacheType(section.optString("bid"), section.optString("secid")),
                        section);
                break;

            case 27:
                // carouselEnabled lets onCtNativeContent render into this section later. In fast
                // load the stored display array is used now, and an empty one is skipped because
                // the render is not forced.
                carouselEnabled = true;
                carouselTemplate = section;
                if (isFastLoad) {

                    JSONArray pacakgeInfoDataArray = DisplayUnitHolder.Companion.getDisplayArray("Caurosal");

                    renderSectionView(carouselTemplate, pacakgeInfoDataArray, false, null, false);
                }
                break;

            case 16:
                renderSectionView(section, null, true, null, false);
                break;

            case 18:
                renderSectionView(section, null, true, null, false);
                break;

            case 28:
                routeBannerSection(array, false, "", section, null, true);
                // The data collection sync state for the section's "bid" sets the cache type, but
                // cache-enabled sections always ask with 7; the response returns as request 9001.
                int pv = AppUtils.getDataCollectionSyncState(host, section.optString("bid"));
                if (isCacheEnabled) {
                    pv = 7;
                }

                ApiRequests.getInstance().fastPackDataCollection(host, section.optString("bid"),
                        "Home section: ID: " + section.optString("secid"), pv, this, 9001, section);

                break;

        }

    }

    /**
     * Second-level dispatch by sectype and then tmplid, used both for shimmer passes from
     * loadSection and for loaded data from onDataLoaded. Only sectypes 1, 15, 6, 5 and 28 lead
     * anywhere; any other sectype, and any tmplid not listed for 1 and 15, renders nothing.
     */
    private void routeBannerSection(JSONArray dummy, boolean isTab, String tabTitle, Object section, Object returnObject, boolean isShimmer) {

        JSONObject dataJsonObject = (JSONObject) section;
        int sectype = dataJsonObject.optInt("sectype");
        AppLogger.logInfo(TAG, "Dynamic banner onBannerProcessed in bindViews isSHimmer: " + dummy);
        if (sectype == 1 || sectype == 15) {

            if (dataJsonObject.optInt("tmplid") == 94 || dataJsonObject.optInt("tmplid") == 55 || dataJsonObject.optInt("tmplid") == 56) {
                AppLogger.logInfo(TAG, "TEMPLATE_DYNAMIC_SECTION_BANNERS IF: " + isShimmer);
                renderSectionView(dataJsonObject, dummy, false, null, isShimmer);
            } else if ((dataJsonObject.optInt("tmplid") == 1 ||
                    dataJsonObject.optInt("tmplid") == 49 ||
                    dataJsonObject.optInt("tmplid") == 50 ||
                    dataJsonObject.optInt("tmplid") == 57 ||
                    dataJsonObject.optInt("tmplid") == 53 ||
                    dataJsonObject.optInt("tmplid") == 69 ||
                    dataJsonObject.optInt("tmplid") == 70 ||
                    dataJsonObject.optInt("tmplid") == 91 ||
                    dataJsonObject.optInt("tmplid") == 3 ||
                    dataJsonObject.optInt("tmplid") == 4 ||
                    dataJsonObject.optInt("tmplid") == 5 ||
                    dataJsonObject.optInt("tmplid") == 51 ||
                    dataJsonObject.optInt("tmplid") == 93 ||
                    dataJsonObject.optInt("tmplid") == 58 ||
                    dataJsonObject.optInt("tmplid") == 48 ||
                    dataJsonObject.optInt("tmplid") == 64 ||
                    dataJsonObject.optInt("tmplid") == 38 ||
                    dataJsonObject.optInt("tmplid") == 41 ||
                    dataJsonObject.optInt("tmplid") == 43 ||
                    dataJsonObject.optInt("tmplid") == 72 ||
                    dataJsonObject.optInt("tmplid") == 92 ||
                    dataJsonObject.optInt("tmplid") == 44
            )) {
                renderSectionView(dataJsonObject, dummy, false, null, isShimmer);
            } else if (dataJsonObject.optInt("tmplid") == 99) {

                // For 99 and 95 the shimmer pass adds four more placeholders, so with the four
                // from loadSection the template shows eight shimmer cells.
                if (isShimmer) {
                    dummy.put(new JSONObject());
                    dummy.put(new JSONObject());
                    dummy.put(new JSONObject());
                    dummy.put(new JSONObject());
                }

                renderSectionView(dataJsonObject, dummy, false, null, isShimmer);
            } else if (dataJsonObject.optInt("tmplid") == 7) {


                // The shimmer pass also reaches this call. Its empty placeholder objects have no
                // "img" link, so the view is created but no image is loaded.
                bindMoreSection(dummy, dataJsonObject);


            } else if (dataJsonObject.optInt("tmplid") == 12 || dataJsonObject.optInt("tmplid") == 13 || dataJsonObject.optInt("tmplid") == 14) {
                renderSectionView(dataJsonObject, dummy, false, null, isShimmer);
            } else if (dataJsonObject.optInt("tmplid") == 95) {

                if (isShimmer) {
                    dummy.put(new JSONObject());
                    dummy.put(new JSONObject());
                    dummy.put(new JSONObject());
                    dummy.put(new JSONObject());
                }

                renderSectionView(dataJsonObject, dummy, false, null, isShimmer);
            } else if (dataJsonObject.optInt("tmplid") == 1234567) {
                renderSectionView(dataJsonObject, dummy, false, null, isShimmer);
            } else if (dataJsonObject.optInt("tmplid") == 12345678) {
                renderSectionView(dataJsonObject, dummy, false, null, isShimmer);
            }
        } else if (sectype == 6) {
            renderSectionView(dataJsonObject, dummy, false, null, isShimmer);
        } else if (sectype == 5) {

            // Loaded sectype 5 data re-marks the section as pending and cached before
            // handleMomoOffers decides whether to render it.
            this.momoPending = true;
            this.momoOffers = dataJsonObject;
            handleMomoOffers(dummy, isTab, tabTitle, section, returnObject);

        } else if (sectype == 28) {
            renderSectionView(dataJsonObject, dummy, false, null, isShimmer);
        }
    }

    /**
     * Draws up to four image banners for a section, reusing the view already in the container
     * under the section's secid or inflating a new titled layout. An empty or null data array does
     * nothing.
     */
    private void bindMoreSection(JSONArray sectionJsonArray, JSONObject sectionJsonObject) {

        try {


            JSONArray dataJsonArray = sectionJsonArray;

            if (dataJsonArray != null && dataJsonArray.length() > 0) {
                int sectionId = sectionJsonObject.optInt("secid");

                // Reuse keeps the shimmer pass and the data pass in one view; only the images are
                // rebound.
                View section_view = sectionContainer.findViewById(sectionId);
                if (section_view != null) {

                    ImageView img1 = (ImageView) section_view.findViewById(R.id.img1);
                    ImageView img2 = (ImageView) section_view.findViewById(R.id.img2);
                    ImageView img3 = (ImageView) section_view.findViewById(R.id.img3);
                    ImageView img4 = (ImageView) section_view.findViewById(R.id.img4);


                    bindImageBanners(dataJsonArray, img1, img2, img3, img4, sectionJsonObject);
                } else {

                    int bindViewResID;
                    // tmplid 7 uses layout 2131558701 and any other tmplid uses 2131558700.
                    if (7 == sectionJsonObject.optInt("tmplid")) {

                        bindViewResID = 2131558701;
                    } else {

                        bindViewResID = 2131558700;
                    }

                    View bindTitleView = layoutInflater.inflate(bindViewResID, sectionContainer, false);


                    View header = bindTitleView.findViewById(R.id.header);

                    TextView title = (TextView) bindTitleView.findViewById(2131364150);

                    TextView viewall = (TextView) bindTitleView.findViewById(2131364049);
                    JSONObject metadata = sectionJsonObject.optJSONObject("metadata");
                    // The header is hidden only when both the title and the more-URL are empty. A
                    // null metadata with a non-empty title shows only the title.
                    if (TextUtils.isEmpty(sectionJsonObject.optString("title")) && (metadata == null || TextUtils.isEmpty(metadata.optString("moreurl")))) {

                        header.setVisibility(View.GONE);

                    } else {
                        header.setVisibility(View.VISIBLE);
                        title.setText(sectionJsonObject.optString("title"));

                        // With metadata present the "view all" link carries "moreurl" as its tag,
                        // which onClick reads, but it is only made visible when "moretitle" is
                        // non-empty.
                        if (metadata != null) {
                        viewall.setText(metadata.optString("moretitle"));
                        viewall.setTag(metadata.optString("moreurl"));
                        viewall.setOnClickListener(this);
                        if (!TextUtils.isEmpty(metadata.optString("moretitle"))) {

                            viewall.setVisibility(View.VISIBLE);

                        }
                        }

                    }
                    ImageView img1 = (ImageView) bindTitleView.findViewById(R.id.img1);
                    ImageView img2 = (ImageView) bindTitleView.findViewById(R.id.img2);
                    ImageView img3 = (ImageView) bindTitleView.findViewById(R.id.img3);
                    ImageView img4 = (ImageView) bindTitleView.findViewById(R.id.img4);

                    // The secid becomes the view id so the next call for this section takes the
                    // reuse branch above.
                    bindTitleView.setId(sectionId);


                    bindImageBanners(dataJsonArray, img1, img2, img3, img4, sectionJsonObject);
                    // The tmplid tag lets pauseBanners, resumeBanners and isSectionAvailable
                    // identify the view.
                    bindTitleView.setTag(2131363888, sectionJsonObject.optInt("tmplid"));
                    addSectionView(sectionJsonObject.optInt("actualOrder"), sectionJsonObject.optString("title"), bindTitleView);
                }

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Loads up to four banner images; the second to fourth banners are tagged with their item JSON and made clickable.
     */
    private void bindImageBanners(JSONArray dataJsonArray, ImageView imgBanner1, ImageView imgBanner2, ImageView imgBanner3, ImageView imgBanner4, JSONObject sectionJsonObject) {

        try {

            // For example 3 items hide the fourth image and 2 items hide the third and fourth; 1
            // item or 4 and more hide nothing here.
            if (dataJsonArray.length() == 3) {
                imgBanner4.setVisibility(View.GONE);

            } else if (dataJsonArray.length() == 2) {

                imgBanner3.setVisibility(View.GONE);
                imgBanner4.setVisibility(View.GONE);

            }

            // Only the first four items are used even if the array is longer.
            for (int i = 0; i < dataJsonArray.length() && i < 4; i++) {

                ImageView targetView = imgBanner1;

                JSONObject object = dataJsonArray.optJSONObject(i);

                final String bannerURL = object.optString("img");
                if (bannerURL.startsWith("http://") || bannerURL.startsWith("https://")) {

                    if (i == 0) {
                        targetView = imgBanner1;

                    } else if (i == 1) {
                        // The item is enriched with secid and fromPageId before it becomes the
                        // view tag, so onClick can pass it to handleAction as it is; the first
                        // image gets no tag or listener.
                        object.put("secid", sectionJsonObject.optString("secid"));
                        object.put("fromPageId", pageId);
                        targetView = imgBanner2;

                        imgBanner2.setTag(object);
                        imgBanner2.setOnClickListener(this);
                        imgBanner2.setVisibility(View.VISIBLE);
                    } else if (i == 2) {
                        object.put("secid", sectionJsonObject.optString("secid"));
                        object.put("fromPageId", pageId);

                        targetView = imgBanner3;

                        imgBanner3.setTag(object);
                        imgBanner3.setOnClickListener(this);

                        imgBanner3.setVisibility(View.VISIBLE);

                    } else if (i == 3) {

                        object.put("secid", sectionJsonObject.optString("secid"));
                        object.put("fromPageId", pageId);
                        targetView = imgBanner4;

                        imgBanner4.setTag(object);
                        imgBanner4.setOnClickListener(this);
                        imgBanner4.setVisibility(View.VISIBLE);

                    }

                    ImageLoader.loadImageWithError(host, bannerURL, targetView, R.drawable.section_banner_placeholder);
                }

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    private void assignSectionCallback(SectionCallback sectionCallback) {
        this.sectionCallback = sectionCallback;
    }

    private void setPageId(int pageId) {
        this.pageId = pageId;
    }

    private void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Renders the "offers" of a sectype 2 section. If the section's view already has an adapter,
     * the list is swapped in place; otherwise a new HorizontalSection is built and inserted by
     * actualOrder. A failed status or an empty list changes nothing.
     */
    private void handleOffersResponse(Object value, Object returnObject) {
        try {

            JSONObject response = new JSONObject(value.toString());
            if (AppUtils.isStatusSuccess(response)) {

                JSONArray packArray = response.optJSONArray("offers");

                if (packArray != null && packArray.length() > 0) {

                    JSONObject dataJsonObject = (JSONObject) returnObject;
                    int sectionId = dataJsonObject.optInt("secid");
                    View section_view = sectionContainer.findViewById(sectionId);

                    if (section_view != null) {

                        RecyclerView rv = section_view.findViewById(2131363627);
                        // The cast assumes the recycler in an existing section view was given an
                        // OfferAdapter2.
                        OfferAdapter2 adapter = (OfferAdapter2) rv.getAdapter();

                        if (adapter != null) {
                            adapter.setItems(packArray);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }

                    // A missing tmplid falls back to 8, which also picks the taller 160 x 115 dp
                    // item size below; any other tmplid gets 160 x 90 dp.
                    HorizontalSection offers = new HorizontalSection(host, dataJsonObject.optString("title"), dataJsonObject.optInt("tmplid", 8), pageId, dataJsonObject);
                    offers.setItemClickListener(this);
                    offers.setLayoutId(2131559156);

                    if (dataJsonObject.optInt("tmplid", 8) == 8) {
                        offers.setItemWidth(host.dpToPx(160));
                        offers.setItemHeight(host.dpToPx(115));
                    } else {
                        offers.setItemWidth(host.dpToPx(160));
                        offers.setItemHeight(host.dpToPx(90));
                    }


                    offers.buildView();
                    offers.setItems(packArray);
                    offers.setViewId(sectionId);
                    // The tmplid tag keeps the view recognisable to isSectionAvailable when the
                    // next list is pruned.
                    offers.getRootView().setTag(2131363888, dataJsonObject.optInt("tmplid"));
                    addSectionView(dataJsonObject.optInt("actualOrder"), dataJsonObject.optString("title"), offers.getRootView());


                }

            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Always builds a fresh offers strip with template 8 and 150 x 110 dp items, removes any
     * earlier view with the same secid and inserts the new one by the section's actualOrder.
     */
    private void bindOffersSection(JSONArray dataJsonArray, String tabTitle, JSONObject sectionJsonObject) {
        try {
            int sectionId = sectionJsonObject.optInt("secid");
            View section_view = sectionContainer.findViewById(sectionId);

            HorizontalSection offers = new HorizontalSection(host, tabTitle, 8, pageId, sectionJsonObject);
            offers.setItemClickListener(this);
            offers.setLayoutId(2131559156);
            offers.setItemWidth(host.dpToPx(150));
            offers.setItemHeight(host.dpToPx(110));

            offers.buildView();
            offers.setItems(dataJsonArray);
            offers.setViewId(sectionId);


            sectionContainer.removeView(section_view);
            offers.getRootView().setTag(2131363888, sectionJsonObject.optInt("tmplid"));
            addSectionView(sectionJsonObject.optInt("actualOrder"), "momo", offers.getRootView());

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Gives the view 12 dp side margins, a 16 dp top margin and no bottom margin, replacing its
     * layout params with MATCH_PARENT width and WRAP_CONTENT height. At a density of 3 that is 36
     * px sides and 48 px top.
     */
    private View applySectionMargins(View sectionView) {
        int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, host.getResources().getDisplayMetrics());
        int paddingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, host.getResources().getDisplayMetrics());
        int paddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, host.getResources().getDisplayMetrics());

        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        marginLayoutParams.setMargins(
                paddingLeftRight, paddingTop, paddingLeftRight, paddingBottom);
        sectionView.setLayoutParams(marginLayoutParams);

        return sectionView;
    }

    // region GENERIC CLICK LISTENER

    /**
     * Handles clicks on banner images, the "view all" link and the BYOP "Buy More" view.
     *
     * @param v Clicked view (tag = item JSONObject or {@code String} url).
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // These two ids hand their tag, whatever object it is, straight to the host.
                case 2131361930:
                case 2131362202:
                    host.handleAction(v.getTag(), pageId, false);
                    break;

                case R.id.img2:
                case R.id.img3:
                case R.id.img4:
                    // The tag is the item JSON set by bindImageBanners, already holding secid and
                    // fromPageId.
                    JSONObject jsonObject = (JSONObject) v.getTag();
                    if (jsonObject != null) {
                        host.handleAction(jsonObject, pageId, false);
                    }
                    break;

                case 2131363941:
                    handleByopBuyMore(v);
                    break;
                // This is the "view all" TextView of bindMoreSection; its String tag is the more
                // URL, wrapped as {"url": ...} and sent with type -1, which onItemAction handles
                // in its default branch.
                case 2131364049:
                    String actionUrl = (String) v.getTag();
                    String secId = (String) v.getTag(2131362588);
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("url", actionUrl);
                    onItemAction(jsonObj, secId, -1);
                    break;

            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Navigates to the BYOP Buy More screen.
     *
     * @param v The BYOP "Buy More" view.
     */
    private void handleByopBuyMore(View v) throws JSONException {
        // Builds a fixed redirect action whose secid comes from the view tag keyed 2131362586, and
        // logs the event before handing it to the host.
        host.logEvent("BYOP Buy More");
        JSONObject dataObj = new JSONObject();
        dataObj.put("secid", v.getTag(2131362586));
        dataObj.put("fromPageId", pageId);
        dataObj.put("logRemarks", "Home Page BYOP Low Balance");
        dataObj.put("url", "ALL##REDIRECT##BUYPACKS##1##11111##1");
        host.handleAction(dataObj, pageId, false);
    }

    // endregion

    // region MOMO / TAB OFFERS

    /**
     * Updates the MoMo tab from the returned config and, for a pending MoMo section,
     * renders its offers.
     *
     * @param sections       MoMo offers from the API.
     * @param isTab          {@code true} if the offers belong to the tab.
     * @param tabTitle       Title of the section.
     * @param dataJsonObject Section JSON meta-data.
     * @param returnObject   MoMo config holding "momodef" and "momoofferids".
     * @return {@code true} if the offers were handled as a pending MoMo section.
     */
    private boolean handleMomoOffers(JSONArray sections, boolean isTab, String tabTitle, Object dataJsonObject, Object returnObject) {

        // Any returned config updates the tab, whether or not offers are rendered; the tab refresh
        // flag is true when "ninitabcontentrefresh" is "y" in any case.
        if (returnObject != null) {
            JSONObject sectionJsonObject = (JSONObject) returnObject;
            String momoDef = sectionJsonObject.optString("momodef");
            String momoOfferIds = sectionJsonObject.optString("momoofferids");
            String value = SecurePrefs.getInstance(host).getString("ninitabcontentrefresh");
            boolean refresh = "y".equalsIgnoreCase(value);
            host.updateMomoTab(momoDef, momoOfferIds, refresh, "");
        }

        // Offers are drawn only for a pending section delivered as tab content. An empty list
        // still returns true but neither renders nor resets "momorefresh".
        if (momoPending && isTab && dataJsonObject != null) {

            if (sections.length() > 0) {

                this.bindOffersSection(sections, tabTitle, (JSONObject) dataJsonObject);

                // Setting "momorefresh" to "N" stops refreshMomoOffers from fetching again until
                // the flag is set back to "Y".
                SecurePrefs.getInstance(host).putString("momorefresh", "N");

            }
            return true;
        }
        return false;
    }

    /**
     * Re-fetches the MoMo offers section if a refresh flag was set.
     */
    public void refreshMomoOffers() {
        // All three conditions must hold: the "Y" flag, a pending section and a cached section
        // JSON.
        if (!"Y".equalsIgnoreCase(SecurePrefs.getInstance(host).getString("momorefresh"))) return;
        if (!momoPending) return;
        if (momoOffers != null) {
            host.loadBanners(momoOffers, "momooffers", false, false, this, true);
        }
    }

    // endregion

    // region FIFA / REFRESH

    /**
     * Refreshes the FIFA section if a FIFA refresh flag is set.
     */
    public void refreshFifaIfNeeded() {
        // The flag is cleared after the request is sent, so each flag setting triggers one
        // refresh; without a cached sectype 24 section the flag is still cleared.
        if ("true".equalsIgnoreCase(SecurePrefs.getInstance(host).getString("refreshfifa"))) {
            AppLogger.logInfo("DynamicSectionHandler", "onresume: refreshing FIFA");
            refreshFifaSection();
            SecurePrefs.getInstance(host).putString("refreshfifa", "false");
        }
    }

    /**
     * Fetches fresh data for the cached FIFA section.
     */
    private void refreshFifaSection() {
        if (fifaSection != null) {
            // The last argument is true here, while loadSection sends false for the first load;
            // the response goes to handleBannerResponse as request 24.
            ApiRequests.getInstance().getCouponDetails(host, this, 24, fifaSection, true);
        }
    }

    /**
     * Refreshes the Seven-Step section if the refresh flag is set.
     */
    public void refreshSevenStepIfNeeded() {
        // The flag is cleared before the banners are reloaded, so a second call during the reload
        // does nothing.
        if ("true".equalsIgnoreCase(SecurePrefs.getInstance(host).getString("refreshsevenstep"))) {
            AppLogger.logInfo("onresume refreshsevenstep", "refreshsevenstep: false");
            SecurePrefs.getInstance(host).putString("refreshsevenstep", "false");
            refreshBannersAfterSevenStep();

        }
    }

    /**
     * Re-renders the cached balance card section.
     */
    public void refreshBalanceCard() {
        // balanceCardPending is handed to the new BalanceCardsView and cleared again once
        // renderSectionView has built it; without a stored tmplid 68 section this does nothing.
        if (balanceCardSection != null) {
            balanceCardPending = true;
            renderSectionView(balanceCardSection, null, true, null, false);
        }
    }


    /**
     * Converts a CleverTap native-display content item into the platform JSON schema
     * expected by {@link #renderSectionView}.
     *
     * @param source CleverTap content item with nested title/message/media/action objects.
     * @return Platform-compatible JSON content object.
     */
    private JSONObject convertContentItem(JSONObject source) {

        // Mapping: title.text to "shorttext", title.color to "titletextcolor", message.text to
        // "message", media.url to "imgurl" and action.url.android.text to "url". A missing inner
        // field gives "" and a missing object omits its keys. A present key holding a non-object
        // throws, which is logged, and the fields already copied are returned.
        JSONObject converted = new JSONObject();

        try {
            JSONObject title = source.has("title") ? source.getJSONObject("title") : null;

            if (title != null) {
                converted.put("shorttext", title.has("text") ? title.getString("text") : "");
                converted.put("titletextcolor", title.has("color") ? title.getString("color") : "");
            }

            JSONObject message = source.has("message") ? source.getJSONObject("message") : null;

            if (message != null) {
                converted.put("message", message.has("text") ? message.getString("text") : "");
            }

            JSONObject media = source.has("media") ? source.getJSONObject("media") : null;

            if (media != null) {
                converted.put("imgurl", media.has("url") ? media.getString("url") : "");
            }

            JSONObject action = source.has("action") ? source.getJSONObject("action") : null;

            if (action != null) {

                JSONObject urlObj = action.has("url") ? action.getJSONObject("url") : null;

                if (urlObj != null) {

                    JSONObject android = urlObj.has("android") ? urlObj.getJSONObject("android") : null;

                    if (android != null) {
                        converted.put("url", android.has("text") ? android.getString("text") : "");
                    }
                }
            }

        } catch (JSONException e) {
            AppLogger.logException(e);
        }

        return converted;
    }


    // endregion

    // region CLEVERTAP NATIVE DISPLAY

    /**
     * Renders CleverTap native display content into the carousel template section.
     *
     * @param dataObject Native display unit with "type" and "content".
     */
    public void onCtNativeContent(JSONObject dataObject) {
        try {

            // A null unit renders nothing; a unit without "content" yields an empty array, which
            // renderSectionView skips because the render is not forced.
            JSONArray contentArray = new JSONArray();

            if (dataObject != null) {

                String type = dataObject.optString("type");

                JSONArray contentSection = dataObject.optJSONArray("content");

                if (contentSection != null) {

                    for (int i = 0; i < contentSection.length(); i++) {

                        JSONObject source = contentSection.getJSONObject(i);

                        JSONObject converted = convertContentItem(source);

                        contentArray.put(converted);
                    }
                }

                AppLogger.logInfo("CT Native Display:", "CT Native Display Content JsonArray: " + contentArray);

                // The unit type retargets the stored section: "carousel" to 50, "square" to 91,
                // "circle" to 48; other types keep its tmplid. For example a "square" unit is then
                // laid out as 70 x 110 dp items.
                if (carouselTemplate != null && carouselTemplate.has("tmplid")) {

                    if ("carousel".equalsIgnoreCase(type)) {
                        carouselTemplate.put("tmplid", 50);
                    } else if ("square".equalsIgnoreCase(type)) {
                        carouselTemplate.put("tmplid", 91);
                    } else if ("circle".equalsIgnoreCase(type)) {
                        carouselTemplate.put("tmplid", 48);
                    }
                }
                // Only true after a sectype 27 section was loaded, which also guarantees
                // carouselTemplate is set.
                if (carouselEnabled) {

                    renderSectionView(carouselTemplate, contentArray, false, null, false);
                }

            }

        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    // endregion

    // region VIEW RENDERER

    /**
     * Main view-rendering dispatcher.  Creates a {@link TemplatePackages} instance,
     * configures it per {@code tmplid} attributes, and adds the resulting view to the container.
     *
     * @param sectionJsonObject Section JSON containing template ID, title, metadata.
     * @param dataJsonArray     Data items for this section.
     * @param forceRender       {@code true} to render even when there are no data items.
     * @param returnObject      Banner response for templates 75 and 76, otherwise null.
     * @param isShimmer         {@code true} to render the shimmer/loading variant.
     */
    public void renderSectionView(JSONObject sectionJsonObject, JSONArray dataJsonArray, boolean forceRender, JSONObject returnObject, boolean isShimmer) {

        try {

            // Unforced renders with no items return before anything is removed, so an existing
            // view for the section stays as it is.
            if (!forceRender && (dataJsonArray == null || dataJsonArray.length() == 0)) {
                return;
            }

            AppLogger.logInfo(TAG, "Dynamic banner onBannerProcessed in bindViews isSHimmer: " + isShimmer + ", " + sectionJsonObject);

            JSONObject metadata = sectionJsonObject.optJSONObject("metadata");

            String moreTitle, moreURL, isExternal;
            if (metadata == null) {
                moreTitle = "";
                moreURL = "";
                isExternal = "";
            } else {
                moreTitle = metadata.optString("moretitle");
                moreURL = metadata.optString("moreurl");
                isExternal = metadata.optString("external");
            }


            // Metadata values are copied to top-level keys "moretext", "moreurl" and "external",
            // with "" when metadata is absent, before the section JSON is handed to
            // TemplatePackages.
            sectionJsonObject.put("moretext", moreTitle);
            sectionJsonObject.put("moreurl", moreURL);
            sectionJsonObject.put("external", isExternal);

            // Removing the old view by secid is what makes the data pass replace the shimmer pass
            // and lets refresh methods re-render in place.
            View existingView = sectionContainer.findViewById(sectionJsonObject.optInt("secid"));
            if (existingView != null) {
                sectionContainer.removeView(existingView);
            }


            TemplatePackages tap = new TemplatePackages(host, sectionJsonObject.optString("title"), sectionJsonObject, pageId);
            tap.setSourceTag(sectionName);
            tap.setMobileNumber(mobileNumber);
            tap.setActionListener(this);

            AppLogger.logInfo(TAG, "Dynamic banner SHOW SHIMMER: Dynamic; " + isShimmer);
            tap.setShimmerEnabled(isShimmer);
            tap.setTemplateId(sectionJsonObject.optInt("tmplid"));
            tap.setLayoutResId(2131559156);

            // A banner response (sectype 24) picks the layout by its own tmplid, 75 for a single
            // offer card and 76 for a pair; other values keep the default layout. Branch order
            // matters: this test, then sectype 22, then the tmplid checks, and sectype 28 only
            // last.
            if (returnObject != null) {
                int tempId = returnObject.optInt("tmplid");

                if (tempId == 75) {
                    tap.setLayoutResId(2131558553);
                    tap.setItemWidth(host.dpToPx(355));
                    tap.setItemHeight(host.dpToPx(133));
                    tap.bindOfferCard(returnObject);
                } else if (tempId == 76) {
                    tap.setLayoutResId(2131558554);
                    tap.setItemWidth(host.dpToPx(355));
                    tap.setItemHeight(host.dpToPx(133));
                    tap.bindOfferCardPair(returnObject);
                }

            } else if (sectionJsonObject.optInt("sectype") == 22) {
                // tmplid 68 builds a BalanceCardsView with the pending flag and uses its view;
                // other sectype 22 sections become a group section of 110 x 81 dp items.
                if (sectionJsonObject.optInt("tmplid") == 68) {
                    AppLogger.logInfo("DynamicSectionHandler", "TemplatePackages In BalanceCardsTemplate If");
                    BalanceCardsView balanceCardsView = new BalanceCardsView(host, balanceCardPending, sectionContainer);
                    balanceCardsView.bindTemplate(sectionJsonObject, tap);
                    tap.setCurrentView(balanceCardsView.getTemplateView());
                    balanceCardPending = false;

                } else {
                    tap.setLayoutResId(2131559167);
                    tap.setItemWidth(host.dpToPx(110));
                    tap.setItemHeight(host.dpToPx(81));
                    tap.bindGroupSection(this, sectionJsonObject, false, false);
                }
            } else if (sectionJsonObject.optInt("tmplid") == 3) {
                tap.setItemWidth(host.dpToPx(320));
                tap.setItemHeight(host.dpToPx(135));
                tap.initSection();
            } else if (sectionJsonObject.optInt("tmplid") == 70) {
                AppLogger.logInfo("DynamicSectionHandler", "TemplatePackages In Banner70Template Else");
                tap.setItemWidth(host.dpToPx(101));
                tap.setItemHeight(host.dpToPx(90));
                tap.initSection();
            } else if (sectionJsonObject.optInt("tmplid") == 63) {

                tap.setLayoutResId(2131559150);
                tap.bindTitleWithLink();
            } else if (sectionJsonObject.optInt("tmplid") == 77) {

                // "simstatus" is a comma-separated list compared without case to the string form
                // of AppUtils.isPelnoraSim(host). An empty list always renders; a list with no
                // match returns after the old view was already removed, so the section disappears.
                String strRefreshOnSimStatus = metadata.optString("simstatus");

                boolean valid = false;
                if (!TextUtils.isEmpty(strRefreshOnSimStatus)) {

                    String simCarrierArray[] = strRefreshOnSimStatus.split(",");

                    for (int i = 0; i < simCarrierArray.length; i++) {

                        String simNetworkStatus = "" + AppUtils.isPelnoraSim(host);
                        if (simNetworkStatus.equalsIgnoreCase(simCarrierArray[i])) {
                            valid = true;
                        }
                    }
                    if (!valid)
                    {
                        AppLogger.logInfo("MARQUEE77", "MARQUEE77 RETURN");
                        return;
                    }
                }
                tap.setLayoutResId(2131559151);
                tap.bindMarqueeText();
            } else if (sectionJsonObject.optInt("tmplid") == 71) {
                tap.setLayoutResId(2131558737);
                tap.bindHtmlMarquee();
            } else if (sectionJsonObject.optInt("tmplid") == 64) {
                tap.setItemWidth(host.dpToPx(300));
                tap.setItemHeight(host.dpToPx(140));
                tap.initSection();
            } else if (sectionJsonObject.optInt("tmplid") == 53) {

                tap.setItemWidth(host.dpToPx(52));
                tap.setItemHeight(host.dpToPx(69));
                tap.initSection();
            } else if (sectionJsonObject.optInt("tmplid") == 49) {

                tap.initSection();
            } else if (sectionJsonObject.optInt("tmplid") == 57) {

                tap.setLayoutResId(2131559129);
                tap.initSection();
            } else if (sectionJsonObject.optInt("tmplid") == 69) {
                tap.setLayoutResId(2131559130);
                tap.initSection();

                // Template 69 additionally loads the metadata "imgurl" into the icon, falling back
                // to the banner placeholder.
                ImageView imageView = tap.getView().findViewById(R.id.icon_image);

                ImageLoader.loadImageWithError(host, metadata.optString("imgurl"), imageView, R.drawable.banner_placeholder);

            } else if (sectionJsonObject.optInt("tmplid") == 54) {
                tap.setItemWidth(host.dpToPx(100));
                tap.setItemHeight(host.dpToPx(100));
                tap.initSection();
            } else if (sectionJsonObject.optInt("tmplid") == 91) {
                tap.setItemWidth(host.dpToPx(70));
                tap.setItemHeight(host.dpToPx(110));
                tap.initSection();
            } else if (sectionJsonObject.optInt("tmplid") == 93) {
                tap.setItemWidth(host.dpToPx(150));
                tap.setItemHeight(host.dpToPx(225));
                tap.initSection();
            } else if (sectionJsonObject.optInt("tmplid") == 51) {
                tap.setItemWidth(host.dpToPx(150));
                tap.setItemHeight(host.dpToPx(225));
                tap.initSection();
            } else if (sectionJsonObject.optInt("tmplid") == 58 || sectionJsonObject.optInt("tmplid") == 48) {
                tap.setLayoutResId(2131559157);
                tap.setItemWidth(host.dpToPx(32));
                tap.setItemHeight(host.dpToPx(32));
                tap.initSection();
            } else if (sectionJsonObject.optInt("tmplid") == 99) {

                AppLogger.logInfo("DynamicSectionHandler", "TemplatePackages In Circle Carousel Else");
                tap.setLayoutResId(2131559157);
                tap.setItemWidth(host.dpToPx(32));
                tap.setItemHeight(host.dpToPx(32));
                tap.initSection();
            } else if (sectionJsonObject.optInt("tmplid") == 38) {
                tap.setItemWidth(host.dpToPx(100));
                tap.setItemHeight(host.dpToPx(100));
                tap.initSection();
            } else if (sectionJsonObject.optInt("tmplid") == 1) {

                tap.setLayoutResId(2131558779);
                tap.setItemWidth(host.dpToPx(130));
                tap.setItemHeight(host.dpToPx(140));
                tap.initHeaderSection();
                tap.setViewId(sectionJsonObject.optInt("secid"));
                // Template 1 sets the view id itself and binds the live banners from the data
                // array before the shared tagging below.
                tap.bindLiveTvBanners(dataJsonArray, host);
            } else if (sectionJsonObject.optInt("tmplid") == 12) {

                tap.setLayoutResId(2131559158);
                tap.setItemHeight(host.dpToPx(74));
                // This inner test repeats the outer one, so template 12 always ends with 74 x 64
                // dp items.
                if (sectionJsonObject.optInt("tmplid") == 12) {
                    tap.setItemWidth(host.dpToPx(74));
                    tap.setItemHeight(host.dpToPx(64));
                }

                tap.setHeaderHeight(host.dpToPx(124));
                tap.initHeaderSectionAlt();
                tap.getView().setId(sectionJsonObject.optInt("secid"));
                tap.bindSnapSection(dataJsonArray);
                tap.getView().invalidate();
            } else if (sectionJsonObject.optInt("tmplid") == 13) {

                tap.setLayoutResId(2131559161);
                tap.setItemHeight(host.dpToPx(74));
                tap.setHeaderHeight(host.dpToPx(124));
                tap.initHeaderSectionAlt();
                tap.getView().setId(sectionJsonObject.optInt("secid"));
                tap.bindHorizontalSection(dataJsonArray);
                tap.getView().invalidate();
            } else if (sectionJsonObject.optInt("tmplid") == 50) {

                tap.setLayoutResId(2131559159);
                tap.setItemWidth(host.dpToPx(250));
                tap.setItemHeight(host.dpToPx(105));
                tap.initTitleSection();
                tap.getView().setId(sectionJsonObject.optInt("secid"));
                tap.bindSnapList(dataJsonArray, sectionJsonObject);
                tap.getView().invalidate();
            } else if (sectionJsonObject.optInt("tmplid") == 92) {

                tap.setLayoutResId(2131559160);
                tap.initTitleSection();
                tap.bindBannersWithDots(dataJsonArray, sectionJsonObject);
                tap.getView().setId(sectionJsonObject.optInt("secid"));
                tap.getView().invalidate();
            } else if (sectionJsonObject.optInt("tmplid") == 14) {

                tap.setLayoutResId(2131559162);
                tap.setItemWidth(host.dpToPx(280));
                tap.setItemHeight(host.dpToPx(120));
                tap.setHeaderHeight(host.dpToPx(130));
                tap.initHeaderSectionAlt();
                tap.getView().setId(sectionJsonObject.optInt("secid"));
                tap.bindSnapSection(dataJsonArray);
                tap.getView().invalidate();
            } else if (sectionJsonObject.optInt("tmplid") == 4) {

                tap.setItemWidth(host.dpToPx(240));
                tap.setItemHeight(host.dpToPx(135));
                tap.initSection();
            } else if (sectionJsonObject.optInt("tmplid") == 6) {

                tap.setLayoutResId(2131558474);
                tap.showShimmerFragment();
            } else if (sectionJsonObject.optInt("tmplid") == 5) {

                tap.setLayoutResId(2131559128);
                tap.initBannerSection(host);
            } else if (sectionJsonObject.optInt("tmplid") == 51) {

                tap.setLayoutResId(2131559128);
                tap.initBannerSection(host);
            } else if (sectionJsonObject.optInt("tmplid") == 41) {

                tap.setItemWidth(host.dpToPx(351));
                tap.setItemHeight(host.dpToPx(126));
                tap.initSection();
            } else if (sectionJsonObject.optInt("tmplid") == 72) {

                tap.setLayoutResId(2131559169);
                // Templates 72 and 43 set up the view the same way; the TemplatePackages instance
                // itself becomes the root view's tag and the view gets the standard margins.
                tap.bindUnlockOffers(sectionJsonObject, dataJsonArray, false, isShimmer);
                tap.getView().setId(sectionJsonObject.optInt("secid"));
                tap.getView().setTag(tap);
                tap.getView().invalidate();
                applySectionMargins(tap.getView());
            } else if (sectionJsonObject.optInt("tmplid") == 43) {

                tap.setLayoutResId(2131559169);
                tap.bindUnlockOffers(sectionJsonObject, dataJsonArray, false, isShimmer);
                tap.getView().setId(sectionJsonObject.optInt("secid"));
                tap.getView().setTag(tap);
                tap.getView().invalidate();
                applySectionMargins(tap.getView());
            } else if (sectionJsonObject.optInt("tmplid") == 95) {
                tap.setLayoutResId(2131559197);
                // The grid gets both containers, and it is the only template that skips setItems
                // and gets margins in the insertion step below.
                tap.bindGridSection(dataJsonArray);
                tap.setScrollContainers(scrollContainer, sectionContainer);
                AppLogger.logInfo("dummydata", "dummydataa:" + dataJsonArray);
            } else if (sectionJsonObject.optInt("tmplid") == 94) {
                AppLogger.logInfo("dummydata", "TEMPLATE_DYNAMIC_SECTION_BANNERS in bindViews:: " + isShimmer);
                tap.setLayoutResId(2131558494);
                // Templates 94, 55 and 56 share this binding and receive the section's "order"
                // string.
                tap.bindCustomizedBanners(dataJsonArray, sectionJsonObject.optString("order"));
            } else if ((sectionJsonObject.optInt("tmplid") == 55) || (sectionJsonObject.optInt("tmplid") == 56)) {
                AppLogger.logInfo("dummydata", "TEMPLATE_DYNAMIC_SECTION_BANNERS in bindViews:: " + isShimmer);
                tap.setLayoutResId(2131558494);
                tap.bindCustomizedBanners(dataJsonArray, sectionJsonObject.optString("order"));
            } else if (sectionJsonObject.optInt("tmplid") == 100) {

                JSONArray shortLinks = sectionJsonObject.optJSONArray("shortlinks");
                if (shortLinks != null) {
                    // Only the first short link's "url" is used; without "shortlinks" the view is
                    // still tagged and inserted, just not bound to a video.
                    String shortURL = shortLinks.optJSONObject(0).optString("url");

                    tap.setLayoutResId(2131559214);
                    tap.bindVideoSection(shortURL, sectionJsonObject.optString("title"));
                }
            } else if (sectionJsonObject.optInt("sectype") == 28) {

                // Reached only for sectype 28 sections whose tmplid matched none of the checks
                // above; of those, only tmplid 101 binds a list.
                if (sectionJsonObject.optInt("tmplid") == 101) {
                    tap.setLayoutResId(2131559154);
                    tap.bindListSection(dataJsonArray, isShimmer);
                }
            }

            // Shared tagging: secid as id, tmplid as integer tag, the section JSON and the
            // actualOrder string that insertSectionView compares.
            tap.setViewId(sectionJsonObject.optInt("secid"));
            tap.setViewTagInteger(sectionJsonObject.optInt("tmplid"));
            tap.setViewTag(sectionJsonObject);
            tap.getView().setTag(2131361871, sectionJsonObject.optString("actualOrder"));

            if (sectionJsonObject.optInt("tmplid") != 95) {


                tap.setItems(dataJsonArray);
                insertSectionView(sectionJsonObject.optInt("actualOrder"), tap.getView());
            } else {

                View rootView = tap.getView();

                rootView = applySectionMargins(rootView);
                insertSectionView(sectionJsonObject.optInt("actualOrder"), rootView);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    // endregion

    // region VIEW ORDER MANAGEMENT

    /**
     * Inserts {@code view} into {@link #sectionContainer} at the position determined by its
     * {@code actualOrder} tag.  Views with lower order values appear earlier in the list.
     *
     * @param order Numeric section order.
     * @param view  Root view of the section to insert.
     */
    private void insertSectionView(int order, View view) {
        // Places the view before the first child whose order tag is strictly greater, or appends
        // it. Equal orders therefore land after existing ones, and untagged children count as -1,
        // so they never move a view ahead of them.
        if (sectionContainer.getChildCount() > 0) {

            int insertIndex = -1;
            for (int i = 0; i < sectionContainer.getChildCount(); i++) {

                View child = sectionContainer.getChildAt(i);
                String childOrder = (String) child.getTag(2131361871);
                int existingOrder = TextUtils.isEmpty(childOrder) ? -1 : Integer.parseInt(childOrder);
                // Example: children with orders 1, 3 and 5 receiving order 4 gives index 2;
                // receiving 6 finds no greater child and appends.
                if (existingOrder > order) {
                    insertIndex = i;
                    break;
                }
            }
            if (insertIndex == -1) {

                sectionContainer.addView(view);
            } else {

                sectionContainer.addView(view, insertIndex);
            }
        } else {

            sectionContainer.addView(view);
        }
    }

    /**
     * Sets the {@code actualOrder} tag on {@code view} and inserts it via {@link #insertSectionView}.
     *
     * @param order       Numeric order.
     * @param hero        Section name / tab label.
     * @param subdissplay Root view to add.
     */
    private void addSectionView(int order, String hero, View subdissplay) {
        try {

            // The order is stored as a String because insertSectionView reads the tag back with a
            // String cast and parseInt.
            subdissplay.setTag(2131361871, "" + order);
            insertSectionView(order, subdissplay);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Checks whether the section shown by {@code view} is still part of the returned sections.
     */
    private boolean isSectionAvailable(JSONArray sections, View view) {
        try {
            // A view counts as available only if some section has both its secid and its tmplid,
            // so a section whose template changed is removed and rebuilt.
            int sectionId = view.getId();
            int templateId = (Integer) view.getTag(2131363888);
            for (int i = 0; i < sections.length(); i++) {
                if (sectionId == sections.getJSONObject(i).getInt("secid") && templateId == sections.getJSONObject(i).getInt("tmplid")) {
                    return true;
                }
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        return false;
    }

    private void removeUnavailableSectionsAndReOrder(JSONArray sections) {
        try {
            AppLogger.logInfo("DynamicSectionHandler", "Home Section: deleteUnavailableSectionsAndReOrder method: dataArray: " + sections);
            // A null list, which parseSectionsResponse produces for a failed or data-less
            // response, clears every section view.
            if (sections == null) {
                sectionContainer.removeAllViews();
                return;
            }
            int childCount = sectionContainer.getChildCount();
            boolean removed = false;
            // iterate from the end so that removing a view does not shift the views still to be checked
            for (int i = childCount - 1; i >= 0; i--) {
                if (!isSectionAvailable(sections, sectionContainer.getChildAt(i))) {
                    sectionContainer.removeView(sectionContainer.getChildAt(i));
                    AppLogger.logInfo("DynamicSectionHandler", "Home Section: removed at: " + i);
                    removed = true;
                }
            }
            if (removed) {
                ArrayList<View> views = new ArrayList<>();
                for (int i = 0; i < sectionContainer.getChildCount(); i++) {
                    views.add(sectionContainer.getChildAt(i));
                }
                AppUtils.sortViewsByTag(views);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    // endregion

    // region HEADER CHECK

    public void scheduleHeaderCheck() {
        try {
            // One-shot check: the "chkhdr" extra is removed before posting, so later fresh renders
            // do nothing until the intent carries it again. The request runs 200 ms later on the
            // main looper.
            Intent intent = host.getIntent();
            if (intent != null && intent.getBooleanExtra("chkhdr", false)) {
                intent.removeExtra("chkhdr");
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    ApiRequests.getInstance().checkHeader(host, this, reloadRequestId, false);
                }, 200);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    // endregion

    // region HEADER DATA CALLBACK
    private void handleBannerResponse(Object value, JSONObject sectionJsonObject) {

        try {
            // value is cast directly to JSONObject; on success the section is force-rendered with
            // the response as returnObject, which selects the 75 or 76 card layout.
            JSONObject responseObj = (JSONObject) value;

            if (AppUtils.isStatusSuccess(responseObj)) {

                renderSectionView(sectionJsonObject, null, true, responseObj, false);
            }


        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }


    /**
     * Applies the header config, reloads the footer, and then either shows a force update or
     * continues to showPageLoader. A null value does nothing.
     */
    private void handleUpdateCheck(Object value) {
        if (value != null) {
            try {

                JSONObject allDataJsonObject = (JSONObject) value;
                AppConfigParser appConfigParser = new AppConfigParser();
                appConfigParser.parseConfig(host.getApplicationContext(), allDataJsonObject, true);
                host.loadFooter(false);

                if (!handleForceUpdate(allDataJsonObject)) {
                    showPageLoader(allDataJsonObject);
                }

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    private boolean handleForceUpdate(JSONObject allDataJsonObject) throws JSONException {

        // "refreshbalance" is stored trimmed whenever "forceupdate" exists. Only an inner
        // "forceupdate" of "y" shows an update prompt and returns true, stopping the loaders until
        // the dialog callback.
        if (allDataJsonObject.has("forceupdate")) {

            JSONObject forceupdate = allDataJsonObject.getJSONObject("forceupdate");
            String balance_refresh = forceupdate.optString("refreshbalance").trim();

            SecurePrefs.getInstance(host).putString("refreshbalance", balance_refresh);
            if (forceupdate.optString("forceupdate").equalsIgnoreCase("y")) {
                // When AppUtils.isGooglePlayAvailable returns false the host dialog is used with
                // this handler as listener, so its buttons come back through onAction. Otherwise
                // the application object shows the prompt, receiving the negation of showskip
                // equals "Y".
                if (!AppUtils.isGooglePlayAvailable(host)) {
                    host.showUpdateDialog(forceupdate.optString("showskip"), forceupdate.toString(), allDataJsonObject, this);
                } else {
                    ((PelnoraApp) host.getApplicationContext()).showForceUpdate(!"Y".equalsIgnoreCase(forceupdate.optString("showskip")), forceupdate, true);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Notifies the section callback of the new config and requests the page loaders.
     */
    private void showPageLoader(JSONObject allDataJSONobject) {

        try {

            // Promo banners are refreshed only when either sync state is 7 and the feature check
            // passes. The loaders request uses id 703 with the host as listener, so its response
            // does not come back to this handler.
            sectionCallback.onConfigUpdated();

            if (AppUtils.getValueSyncState(host, "allpromobannertime") == 7 || AppUtils.getValueSyncState(host, "homesectionstime") == 7) {
                if (AppUtils.isFeatureEnabled(host)) {
                    sectionCallback.refreshPromoBanners();
                }
            }

            ApiRequests.getInstance().getLoaders(host, AppUtils.getValueSyncState(host, "pageloaderstime"), host, 703);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    // endregion

    // region UTILITY

    /**
     * Requests a header check after one second.
     */
    public void scheduleDelayedReload() {
        try {
            // Each call posts a new one-second delayed header check on a fresh Handler; its
            // response goes to handleUpdateCheck like the one from scheduleHeaderCheck.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ApiRequests.getInstance().checkHeader(host, this, reloadRequestId, false);
            }, 1000);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Reloads the first pending banner at once and the second three seconds later on mainHandler.
     * The second is read when the delay ends, so a new section list that cleared it in between
     * skips that reload.
     */
    public void refreshBannersAfterSevenStep() {

        if (pendingBannerA != null) {
            host.loadBanners(pendingBannerA, "banners", true, true, this, true);
        }


        mainHandler.postDelayed(() -> {
            if (pendingBannerB != null) {
                host.loadBanners(pendingBannerB, "banners", true, true, this, true);
            }
        }, 3000);
    }


    private void removeFastLayout() {
        if (fastLayout != null) {
            fastLayout.removeView(shimmerView);
            fastLayout = null;
        }
    }

    /**
     * Removes a section's view from the container by its section ID.
     *
     * @param sectionJsonObject Section JSON whose {@code secid} identifies the view to remove.
     */
    private void removeSection(JSONObject sectionJsonObject) {

        // A null section or a missing or zero secid does nothing, since secid 0 could not identify
        // a view.
        if (sectionJsonObject == null || sectionJsonObject.optInt("secid", 0) == 0) {
            return;
        }

        View view = sectionContainer.findViewById(sectionJsonObject.optInt("secid"));
        if (view != null) {
            sectionContainer.removeView(view);
        }
    }

    // endregion

    // region ITEM CLICK

    /**
     * Handles taps on offer items.
     * For template types 43, 72 and 90 the offer is opened through the MPT offer flow
     * when it is an MPT offer, otherwise through {@code host.showOfferDialog}.
     * Other items are handed to {@code host.handleAction}.
     *
     * @param object   Clicked item's JSON data.
     * @param oparator Additional tag of the clicked item.
     * @param type     Type code; -1 signals a section-level action.
     */
    @Override
    public void onItemAction(JSONObject object, String oparator, int type) {
        try {
            // Offer templates 43, 72 and 90 open a dialog with request code 901: MPT offers go to
            // the confirmation screen when the MPT flow is on, else to the MPT dialog; other
            // offers go to showOfferDialog. Everything else, including type -1 from onClick, goes
            // to handleAction.
            switch (type) {
                case 43:
                case 72:
                case 90:
                    if (object.optBoolean("ismptoffer")) {
                        if (host.isMptFlowEnabled()) {
                            host.showMptOfferConfirmation(object, 901, host, this);
                        } else {
                            host.showMptOfferDialog(object, 901, host, this);
                        }
                    } else {
                        host.showOfferDialog(object, 901, host, this, type);
                    }
                    break;
                default:
                    // The item JSON is changed in place: consent fields are added only for service
                    // items, and "mobile_deeplink" is always added before the host acts on it.
                    if (!TextUtils.isEmpty(object.optString("serviceid"))) {
                        object.put("doubleconsentmessage", doubleConsentMessage);
                        object.put("confirmationmsgtype", confirmationMsgType);
                    }
                    object.put("mobile_deeplink", mobileNumber);
                    host.handleAction(object, pageId, false);

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles a banner tap: tags the item with section id 1 and the mobile number
     * before handing it to the host.
     *
     * @param object Clicked item's JSON data.
     */
    @Override
    public void onBannerClick(JSONObject object) {
        try {
            // The item's own secid is overwritten with 1 before the action is handed on.
            object.put("secid", 1);
            object.put("mobile_deeplink", mobileNumber);
            host.handleAction(object, pageId, false);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Hands a tapped item to the host.
     *
     * @param object Clicked item's JSON data.
     */
    @Override
    public void onItemClick(JSONObject object) {
        host.handleAction(object, pageId, false);
    }

    // endregion

    // region MOREURL / ACTION CALLBACK
    public void processPendingSection(boolean addon, int resultCode) {

        // Uses the last sectype 5 section seen by loadSection, which is null if none was loaded.
        host.handleSubscription(1, resultCode, pendingSection, this, true, addon, false);
    }


    public void finishActivity() {
        host.finish();
    }

    /**
     * Update dialog callback: continues with the page loaders or closes the activity,
     * and opens the Play Store for the update button.
     *
     * @param value          Dialog result string ("y" or "n").
     * @param subscriptionId Id of the clicked dialog button.
     * @param returnObj      Header JSON used to continue loading.
     */
    @Override
    public void onAction(String value, int subscriptionId, Object returnObj) {
        // Close or skip with "y" continues with the loaders using the header JSON; any other value
        // closes the activity. The upgrade button opens the store's market URL for this package
        // and then closes the activity.
        switch (subscriptionId) {

            case R.id.close_icon:
            case R.id.btn_skip:
                if (value.equalsIgnoreCase("y")) {
                    showPageLoader((JSONObject) returnObj);
                } else {
                    finishActivity();
                }
                break;
            case R.id.btn_upgrade:
                host.openUrl("market://details?id=" + host.getPackageName());
                finishActivity();
                break;
        }
    }

    /**
     * Banner data callback: type 1 delivers MoMo offers, type 143 delivers banners that are
     * routed after a short delay.
     */
    @Override
    public void onDataLoaded(Object data, int type, boolean isTab, String tabTitle, Object section, Object returnObject) {
        try {
            // Type 1 renders tab offers and then runs any flagged seven-step refresh; type 143
            // routes loaded banners after 500 ms with shimmer off; other types are ignored.
            if (type == 1) {
                handleMomoOffers((JSONArray) data, isTab, tabTitle, section, returnObject);
                refreshSevenStepIfNeeded();
                return;
            }
            if (type == 143) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    routeBannerSection((JSONArray) data, isTab, tabTitle, section, returnObject, false);
                }, 500L);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    // endregion

    // region API RESULT CALLBACK

    /**
     * Main API result router for all request IDs dispatched by this class.
     * Parses the response JSON and routes to the appropriate rendering method.
     *
     * @param requestId Identifies the originating request.
     * @param value     Parsed JSONObject response.
     * @param isCache   {@code true} if the response came from the local cache.
     * @param returnObj Section JSON that was passed with the request.
     */
    @Override
    public void onApiResponse(int requestId, Object value, boolean isCache, Object returnObj) {

        AppLogger.logInfo("API PB FLAG", "API PB FLAG: RESPONSE Dynamic: " + requestId);
        try {

            switch (requestId) {
                // On success the item's refresh time is saved as
                // "data_collections_<itemid>_local"; on failure the section and that key are
                // removed. A success without "data" or "items" leaves the view unchanged.
                case 9001:
                    if (AppUtils.isStatusSuccess((JSONObject) value)) {
                        if (returnObj != null) {
                            String json = PageRefreshCache.getInstance().getItemRefreshTime(host, ((JSONObject) returnObj).optString("itemid"));
                            if (!TextUtils.isEmpty(json)) {
                                SecurePrefs.getInstance(host).putString("data_collections_" + ((JSONObject) returnObj).optString("itemid") + "_local", json);
                            }
                        }
                        JSONArray packlist = null;

                        JSONObject data = ((JSONObject) value).optJSONObject("data");
                        if (data != null) {

                            JSONArray items = data.optJSONArray("items");

                            if (items != null) {

                                packlist = new JSONArray();

                                AppLogger.logInfo(TAG, "Fast pack list array: mobile: " + mobileNumber + ", packlist: " + items);

                                // When viewing another number (mobileNumber set and differing from
                                // the host's after normalizing) only packs whose offerinfo has
                                // "isgift" true are kept. For example 5 items with 2 gifts render
                                // 2, and no gifts removes the section.
                                if (items.length() > 0 && !TextUtils.isEmpty(mobileNumber) && !host.normalizeMobileNumber(host.getMobileNumber()).equals(host.normalizeMobileNumber(mobileNumber))) {

                                    for (int i = 0; i < items.length(); i++) {
                                        JSONObject pack = items.optJSONObject(i);
                                        JSONObject offerinfo = pack.optJSONObject("offerinfo");
                                        if (offerinfo != null && offerinfo.optBoolean("isgift", false)) {
                                            packlist.put(pack);
                                        }
                                    }

                                } else {
                                    packlist = items;
                                }

                                AppLogger.logInfo(TAG, "Fast pack list array: mobile: " + mobileNumber + ", packlist filtered: " + packlist);
                                if (packlist.length() > 0) {
                                    renderSectionView((JSONObject) returnObj, packlist, false, null, false);

                                } else {
                                    removeSection((JSONObject) returnObj);
                                }
                            }
                        }
                    } else {
                        removeSection((JSONObject) returnObj);
                        if (returnObj != null) {
                            SecurePrefs.getInstance(host).remove("data_collections_" + ((JSONObject) returnObj).optString("itemid") + "_local");
                        }
                    }


                    break;

                case reloadRequestId: {
                    AppLogger.logInfo("DynamicSectionHandler", "onFinish splash: aRequestId: post login: " + requestId + ", returnObject: " + returnObj);
                    JSONObject headerData = (JSONObject) value;
                    // The UID from the request's return object is copied into the header data
                    // before the update check reads it.
                    headerData.put("X-IMI-UID", ((JSONObject) returnObj).optString("X-IMI-UID"));
                    handleUpdateCheck(headerData);
                    break;
                }

                case 9000:
                    // The shimmer goes before rendering; the header page also receives the whole
                    // response as header data.
                    removeFastLayout();
                    if (AppConfig.headerPageId == pageId && value != null) {
                        sectionCallback.onHeaderData((JSONObject) value);
                    }
                    parseSectionsResponse(value, false);

                    break;

                case 24:
                    handleBannerResponse(value, (JSONObject) returnObj);
                    break;


                // Both the sectype 4 subscriptions request and any other request sent with id 3000
                // end up in handleSectionResponse.
                case sectionRequestId:
                    handleSectionResponse(value, (JSONObject) returnObj);
                    break;

                case BASE_REQUEST_ID:
                case 14:
                    handleOffersResponse(value, returnObj);
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    private void handleSectionResponse(Object value, JSONObject sectionJsonObject) {

        try {


            // The response is re-parsed from its string form, so both JSONObject and String values
            // work.
            JSONObject response = new JSONObject(value.toString());

            if (AppUtils.isStatusSuccess(response)) {

                processServices(sectionJsonObject, response);
            } else {

                // A failed status renders an empty array without forcing, which returns at the
                // guard and leaves any existing view in place.
                JSONArray dummyArray = new JSONArray();
                renderSectionView(sectionJsonObject, dummyArray, false, null, false);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    private void processServices(JSONObject sectionJsonObject, JSONObject response) throws JSONException {

        // Language id "2" swaps both consent fields for their "myn" variants, even when those are
        // missing and give "".
        doubleConsentMessage = response.optString("doubleconsentmessage");
        if (host.getLanguageId().equalsIgnoreCase("2")) {
            doubleConsentMessage = response.optString("doubleconsentmessagemyn");
        }

        confirmationMsgType = response.optString("confirmationmsgtype");
        if (host.getLanguageId().equalsIgnoreCase("2")) {
            confirmationMsgType = response.optString("confirmationmsgtypemyn");
        }

        JSONObject services = response.getJSONObject("services");

        // Without a "service" key nothing is rendered. Each service with an "item" renders the
        // same section again, so the last service with items replaces earlier ones.
        if (services.has("service")) {

            JSONArray serviceArray = services.getJSONArray("service");

            if (serviceArray.length() > 0) {

                for (int i = 0; i < serviceArray.length(); i++) {

                    JSONObject serviceJsonObject = serviceArray.getJSONObject(i);

                    if (serviceJsonObject.has("item")) {

                        JSONArray dataArray = getItemArray(serviceJsonObject);


                        renderSectionView(sectionJsonObject, dataArray, false, null, false);
                    }

                }


            } else {

                JSONArray dummyArray = new JSONArray();
                renderSectionView(sectionJsonObject, dummyArray, false, null, false);
            }
        }
    }

    /**
     * Normalizes "item" to an array: an array is used as is, a single object is wrapped, and any
     * other value yields an empty array.
     */
    private JSONArray getItemArray(JSONObject servicejsonObject) throws JSONException {
        Object data = servicejsonObject.get("item");

        JSONArray serviceArray = new JSONArray();
        if (data instanceof JSONArray) {
            serviceArray = (JSONArray) data;
        } else if (data instanceof JSONObject) {
            serviceArray = new JSONArray();
            serviceArray.put(data);
        }
        return serviceArray;
    }

    private void parseSectionsResponse(Object value, boolean isCache) {
        try {

            String data = value.toString();
            JSONObject response = new JSONObject(data);
            JSONArray sections = null;

            // A failed status or a missing "data" leaves sections null, which clears the container
            // and shows the placeholder for the header page.
            if (AppUtils.isStatusSuccess(response) && response.has("data")) {
                sections = response.optJSONArray("data");
            }
            // Stored even when null, so reRenderCached does nothing until a successful list
            // arrives.
            this.cachedSections = sections;
            renderSections(isCache, sections);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    private void renderSections(boolean isCache, JSONArray sections) {

        // Stale views are pruned before the new sections load, so kept views stay in place while
        // new ones insert by actualOrder.
        removeUnavailableSectionsAndReOrder(sections);

        processSectionArray(sections);

        // Only fresh results (including cache-type-3 hits in requestSections, which pass false)
        // trigger the page 10 header check and record the "_local" refresh time.
        if (!isCache) {

            if (pageId == 10) {
                scheduleHeaderCheck();
            }

            if (!TextUtils.isEmpty(fastPageKey)) {
                SecurePrefs.getInstance(host).putString(fastPageKey + "_local", SecurePrefs.getInstance(host).getString(fastPageKey));
            } else {
                PageRefreshCache pageRefreshCache = PageRefreshCache.getInstance();
                SecurePrefs.getInstance(host).putString(pageUpdateTimeKey + "_local", pageRefreshCache.getPageRefreshTime(host, pageKey));
            }
        }

        // The callback fires on every render, cached or fresh, even when the list was empty or
        // null.
        sectionCallback.onSectionsLoaded();
    }

    @Override
    public void onError2(int requestId, String errorMessage) {
        try {
            AppLogger.logInfo("DynamicSectionHandler", "onError: aRequestId: " + requestId + ", errorMsg: " + errorMessage);

            // Errors from header checks, section URL requests and services requests are ignored,
            // leaving any shimmer or old view in place.
            if (requestId == reloadRequestId || requestId == BASE_REQUEST_ID || requestId == sectionRequestId) {
                //do nothing
            } else if (requestId == 9000) {
                // The sections request error is shown and onSectionsLoaded still fires so the
                // caller stops waiting.
                host.showErrorMessage(errorMessage);

                sectionCallback.onSectionsLoaded();

            } else if (requestId == -1000) {
                // Request id -1000 shows the alert and then exits the app.
                host.showAlert(R.string.copied);
                host.exitApp();
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onDataError(String message, int requestId, JSONObject returnObject) {

        try {
            AppLogger.logInfo(TAG, "Dynamic banner onBannerError: " + message + ", requestId: " + requestId + ", mReturnObject: " + returnObject);
            // The generic error removes the section and retries once: the retry flag key is
            // written into the section JSON, so a second failure only removes it. Sections without
            // a secid are not retried.
            if (AppConfig.errorMessage.equalsIgnoreCase(message)) {
                removeSection(returnObject);
                if (returnObject != null && returnObject.optInt("secid", 0) != 0 && TextUtils.isEmpty(returnObject.optString(AppConfig.retryFlagKey))) {
                    returnObject.put(AppConfig.retryFlagKey, "y");
                    loadSection(returnObject);
                }
            } else {
                // Other errors: request 9 keeps the section; request 1 updates the tab with the
                // message, or the no-packs text when it is empty, then runs the seven-step check;
                // anything else removes the section.
                if (requestId == 9) {
                    return;
                } else if (requestId == 1) {
                    if (message.isEmpty()) {
                        host.updateMomoTab("", "", false, host.getString(R.string.no_packs_available));
                    } else {
                        host.updateMomoTab("", "", false, message);
                    }
                    refreshSevenStepIfNeeded();
                    return;
                }
                removeSection(returnObject);


            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }

    }

    // endregion

    // region API REQUESTS

    /**
     * Requests the page sections with request id 9000 for the current page key.
     *
     * @param cacheType  Cache type of the request.
     * @param isFreshURL Passed on to the sections request.
     */
    public void requestSections(int cacheType, boolean isFreshURL) {
        try {
            // Always uses request id 9000 and the current pageKey.
            requestSections(9000, pageKey, cacheType, isFreshURL);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Requests the sections of server page pageKey (the fun zone's page 42); forceRefresh asks
     * the server (cache type 7), else the play sections' sync state decides.
     */
    public void fetchPageSections(boolean forceRefresh, int pageKey) {
        this.pageKey = String.valueOf(pageKey);
        // Without forceRefresh the cache type comes from the "playsectiontime" sync state.
        requestSections(forceRefresh ? 7 : AppUtils.getValueSyncState(host, "playsectiontime"), false);
    }

    /**
     * Fetches the dynamic sections according to the cache type and page key.
     * With cache type 3 a cached response is rendered immediately when present, otherwise the
     * request is dispatched to the server.
     *
     * @throws JSONException on JSON construction failure.
     */
    public void requestSections(int requestId, String sectionKey, int cacheType, boolean isFreshURL) throws JSONException {

        // The cache key joins fastPageKey (or pageUpdateTimeKey), language id, MSISDN and B2B user
        // type, so cached pages never mix across users or languages. With cache type 3 a cached
        // hit is rendered at once, also passing header data to the callback for the header page.
        // Otherwise the request goes out with the same key.
        lastApiCallTime = System.currentTimeMillis();

        String key;
        if (!TextUtils.isEmpty(fastPageKey)) {
            key = fastPageKey + host.getLanguageId() + AppUtils.getMsisdn(host) + AppUtils.getB2bUserType(host);

        } else {
            key = pageUpdateTimeKey + host.getLanguageId() + AppUtils.getMsisdn(host) + AppUtils.getB2bUserType(host);
        }

        AppLogger.logInfo("DynamicSectionHandler", "Home Section: API Call Request homepageSections: isCachedData: " + cacheType);
        UrlCacheManager cacheManager = UrlCacheManager.getInstance();

        if (cacheType == 3 && !TextUtils.isEmpty(key)) {
            Object json = cacheManager.getCached(host, key, 3);

            if (json != null) {
                AppLogger.logInfo("DynamicSectionHandler", "Home Section: API Call Request homepageSections: direct data displaying from cache: " + cacheType);

                if (AppConfig.headerPageId == pageId) {

                    String jsonobject = json.toString();
                    JSONObject headerData = new JSONObject(jsonobject);
                    sectionCallback.onHeaderData(headerData);
                }

                parseSectionsResponse(json, false);
                return;

            }
        }

        ApiRequests.getInstance().getHomeSections(host, cacheType, this, requestId, key, sectionKey, isFreshURL);
    }

    /**
     * Sends a subscriptions request for the section's "bid" to the section's url.
     *
     * @param cacheType     Cache type of the request.
     * @param sectionObject Section JSON context.
     */
    private void subscriptionRequest(int cacheType, JSONObject sectionObject) {
        try {

            // The body is the host's base request plus paging (page 1, size "100"), group "2" and
            // the section's "bid" as "sid"; the cache name adds language id and bid.
            JSONObject packJSObject = new JSONObject(host.getBaseRequestJson());
            packJSObject.put("pgno", 1);
            packJSObject.put("pgsize", "100");
            packJSObject.put("grpid", "2");
            packJSObject.put("sid", sectionObject.optString("bid"));


            ApiRequest apiRequest = new ApiRequest(host, this);
            apiRequest.hideProgress();
            apiRequest.setCacheName("subscriptions" + host.getLanguageId() + sectionObject.optString("bid"));
            apiRequest.setCacheType(cacheType);
            apiRequest.setResponseObject(sectionObject);
            // Sent with id 3000, which equals sectionRequestId, so the response reaches
            // handleSectionResponse with the section as return object; the URL is the "domain"
            // base plus the section's "url".
            apiRequest.sendRequest(3000, ApiUrls.getInstance().getUrl("domain") + sectionObject.optString("url"), packJSObject.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    // endregion
}
