/*
 * Shows a page built from sections, described by a page JSON and a title passed in arguments.
 * newInstance packs the arguments, onCreate reads pageId and the titles, and onViewCreated builds
 * a DynamicSectionHandler. That handler fills the top, scroll and bottom containers and reports
 * back through the listener callbacks. The handler is configured one way for the
 * REFRESHABLE_PAGE_SOURCE source, which also gets pull-to-refresh, and another way for all other
 * sources. A successful header response is stored and rendered with its right-side menu. Banners
 * pause and resume with lifecycle and visibility, and item and banner clicks go to the host
 * activity's dispatchCallback.
 */
package com.pelnora.selfcare.rfgaemtns.blankpage;

import app.adapters.RightMenuAdapter;
import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;

import ApiCallbacks.ActionListener;
import ApiCallbacks.BannerListener2;
import ApiCallbacks.ResponseListener;
import ApiCallbacks.SectionCallback;

import appsupport.AppConfig;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomSwipeToRefresh;
import com.pelnora.selfcare.controls.DynamicCustomizedBanners;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.DynamicSectionHandler;
import com.pelnora.selfcare.utils.PageHeaderUtils;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlankFragment extends Parent implements ResponseListener, View.OnClickListener, BannerListener2,
        DynamicCustomizedBanners.BannerClickListener, ActionListener, SectionCallback, RightMenuAdapter.AdapterListener {

    /**
     * page must be non-null because toString is called on it. onCreate reads the same argument
     * keys back.
     */
    public static BlankFragment newInstance(String title, JSONObject page, String number, int from) {
        AppLogger.logInfo("BlankFragment", "BlankFragment: newInstance: " + page);
        BlankFragment blankFragment = new BlankFragment();

        Bundle args = new Bundle();
        args.putString("data", page.toString());
        args.putString("cttitle", title);
        args.putString("mobile", number);
        args.putInt("from", from);
        blankFragment.setArguments(args);
        return blankFragment;
    }

    /**
     * Set in onAttach and used for click dispatch and analytics.
     */
    private Pelnora host;

    /**
     * Stays 1 when the page JSON is empty or has no "pageid". It serves as both the display order
     * and the initialization key.
     */
    private int pageId = 1;
    private String contentTitle = "";
    private String pageTitle = "";
    private String mobile = "";
    private String fullTitle = "";
    /**
     * Read from the "from" argument. Comparing it with AppConfig.REFRESHABLE_PAGE_SOURCE decides
     * refresh support, handler setup and analytics.
     */
    private int sourceType = 0;
    /**
     * The last successful header response. It stays null until onHeaderData succeeds.
     */
    private JSONObject pageModuleResponse = null;

    private LinearLayout topContainer;

    private LinearLayout contentContainer;
    private NestedScrollView scrollView;
    private LinearLayout bottomContainer;
    private DynamicSectionHandler pageController;

    private CustomSwipeToRefresh swipeRefresh;
    private TextView statusText;

    /**
     * The Runnable is posted to the main looper, so it runs on the UI thread whichever thread
     * calls this. It also re-enables the gesture that showRefreshing and onCreateView disable.
     */
    private void stopRefreshAfterDelay() {
        // Stop refresh after half a second
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(true);
        }, 500);
    }

    /**
     * Disabling the gesture while refreshing stops a second pull from starting another request
     * until the delayed reset runs.
     */
    private void showRefreshing() {
        swipeRefresh.setEnabled(false);
        swipeRefresh.setRefreshing(true);
    }

    private void handlePageResponse(JSONObject responseJson) {
        activity.onConnectionChecked(false);

        PageHeaderUtils.setupHeader(responseJson, contentContainer, activity);

        JSONObject pageProps = PageHeaderUtils.getPageProps(responseJson);
        if (pageProps != null) {
            JSONObject header = PageHeaderUtils.getHeader(pageProps);
            // requireNonNull throws if the header is missing. Both callers catch and log the
            // exception.
            renderRightItems(Objects.requireNonNull(header));
        }
    }

    private void renderRightItems(JSONObject header) {
        // Without a "right" array, nothing is rendered and any previous adapter stays in place.
        if (header.has("right")) {
            JSONArray arrRightItems = header.optJSONArray("right");
            if (arrRightItems != null) {
                // Items are shown in ascending order of their "order" key.
                JSONArray sortedRight = AppUtils.sortJsonArrayByKey(arrRightItems, "order");

                RightMenuAdapter rightMenuAdapter = new RightMenuAdapter(activity, sortedRight);
                // The list is looked up inside contentContainer. If it is not found there, the
                // calls below throw and the caller logs the exception.
                RecyclerView rvRightAdapter = contentContainer.findViewById(R.id.rvRightAdapter);
                // Nested scrolling is disabled so the horizontal list does not compete with the
                // outer NestedScrollView.
                rvRightAdapter.setNestedScrollingEnabled(false);
                LinearLayoutManager llmRightMenu = new LinearLayoutManager(activity);
                llmRightMenu.setOrientation(LinearLayoutManager.HORIZONTAL);
                rvRightAdapter.setLayoutManager(llmRightMenu);
                rightMenuAdapter.setClickListener(this);
                rvRightAdapter.setAdapter(rightMenuAdapter);
            }
        }
    }

    @Override
    public void onHeaderData(JSONObject responseJson) {
        try {
            // A successful response is kept so handlePageResponse can run again when visibility
            // changes.
            if (AppUtils.isStatusSuccess(responseJson)) {
                pageModuleResponse = responseJson;
                handlePageResponse(pageModuleResponse);
            } else {
                // The dialog is tagged 2021. When onEvent receives that code, it sends a back key
                // to the activity.
                activity.showMoaDialog(
                        R.layout.common_dialog,
                        R.drawable.ic_common_error,
                        "",
                        responseJson.optString("status_desc"),
                        2021,
                        activity.getString(R.string.btn_done),
                        "",
                        this,
                        null,
                        false
                );
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onEvent(int movementFlags, Object object) {
        // Only the error dialog's code 2021 acts. Any other code is ignored.
        if (movementFlags == 2021) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }

    @Override
    public void onStatusEvent(int movementFlags, Object object) { }

    @Override
    public void onItemClick(JSONObject object, View child, int position) {
        // Right-menu item clicks are forwarded to the host with code 37.
        host.dispatchCallback(object, 37, false);
    }

    @Override
    public void onPositiveAction(int position) { }

    @Override
    public void onSectionsLoaded() {
        // Stop the refreshing indicator
        if (AppConfig.REFRESHABLE_PAGE_SOURCE == sourceType) {
            // Other sources never enable the refresh gesture, so there is nothing to stop.
            stopRefreshAfterDelay();
        }
    }

    @Override
    public void refreshPromoBanners() { }

    @Override
    public void onNeutralAction(int position) { }

    @Override
    public void onNegativeAction(int position) { }

    @Override
    public void onConfigUpdated() {
        // Sets a static flag on the Pelnora class, so it affects every screen that reads it.
        Pelnora.balanceAllowanceOpen = true;
    }

    @Override
    public void onArgumentsReady(Bundle args) { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Without arguments, every field keeps its default and fullTitle stays "".
            Bundle bundle = getArguments();
            if (bundle != null) {
                String data = bundle.getString("data", "");
                contentTitle = bundle.getString("cttitle", "");
                mobile = bundle.getString("mobile", "");
                sourceType = bundle.getInt("from", 0);

                if (!TextUtils.isEmpty(data)) {
                    JSONObject page = new JSONObject(data);
                    if (page.has("pageid")) {
                        // optInt returns 0 for a value that is not a number.
                        pageId = page.optInt("pageid");
                    }
                    pageTitle = page.optString("cttitle");
                }
                // For example, title "Packs" with page cttitle "Data" gives "Packs - Data". A
                // missing page cttitle gives "Packs - ".
                fullTitle = contentTitle + " - " + pageTitle;
                AppLogger.logInfo("BlankFragment", "onCreate: cttitle: " + contentTitle + ", " + data);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View mainView = inflater.inflate(R.layout.fragment_blank_2, container, false);

        scrollView = mainView.findViewById(R.id.nsvMain);
        // fillViewport stretches short content to the full height of the viewport.
        scrollView.setFillViewport(true);
        topContainer = mainView.findViewById(R.id.ll_header_container);
        contentContainer = mainView.findViewById(R.id.ll_moduleContainer);
        bottomContainer = mainView.findViewById(R.id.ll_footer_container);

        swipeRefresh = mainView.findViewById(R.id.swipeRefresh);

        swipeRefresh.setColorSchemeResources(
                R.color.wctpl,
                R.color.wctpl,
                R.color.wctpl,
                R.color.wctpl,
                R.color.wctpl
        );

        // Only the refreshable source gets a listener. On other pages, swipe stays disabled.
        if (AppConfig.REFRESHABLE_PAGE_SOURCE == sourceType) {
            swipeRefresh.setOnRefreshListener(() -> {
                if (pageController != null) {
                    // The handler re-requests the sections, and onSectionsLoaded stops the
                    // indicator once they arrive.
                    pageController.requestSections(7, false);
                }
                showRefreshing();
            });
        }
        // Refreshable pages have swipe re-enabled by stopRefreshAfterDelay in onViewCreated about
        // 500 ms later.
        swipeRefresh.setEnabled(false);

        statusText = mainView.findViewById(R.id.tvStatus);

        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            AppLogger.logInfo("BlankFragment", "BlankFragment onViewCreated: forceRefresh: " +
                    activity.getAlertFlag() + ", pageId: " + pageId + ", from: " + sourceType);

            // The refreshable branch uses that source as the page id, display mode 0, statusText
            // as placeholder and false as the last flag. The other branch uses page id 800,
            // sourceType as display mode, no placeholder and the activity's alert flag.
            if (AppConfig.REFRESHABLE_PAGE_SOURCE == sourceType) {
                activity.onConnectionChecked(false);

                // This runs before the handler is built, so swipe becomes usable about half a
                // second after view creation.
                stopRefreshAfterDelay();

                // Initialize the page controller.
                pageController = new DynamicSectionHandler(activity)
                        .setSectionCallback(this)
                        // Configure the page (e.g., set page ID, title, mobile).
                        .withPageId(AppConfig.REFRESHABLE_PAGE_SOURCE)
                        .withDisplayMode(0)
                        .withDisplayOrder(pageId)
                        .setSectionName(fullTitle)
                        .setMobileNumber(mobile)
                        .setPlaceholderView(statusText) // Set the view for status messages.
                        // Start the initialization process.
                        .initializeFast("" + pageId, "", topContainer, scrollView, bottomContainer, false);
            } else {
                // Initialize the page controller.
                pageController = new DynamicSectionHandler(activity)
                        .setSectionCallback(this)
                        // Configure the page (e.g., set page ID, title, mobile).
                        .withPageId(800)
                        .withDisplayMode(sourceType)
                        .withDisplayOrder(pageId)
                        .setSectionName(fullTitle)
                        .setMobileNumber(mobile)
                        // Start the initialization process.
                        .initializeFast("" + pageId, "", topContainer, scrollView, bottomContainer, activity.getAlertFlag());
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not Pelnora.
        host = (Pelnora) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            super.onHiddenChanged(hidden);
            // On a refreshable page with a stored response, both hiding and showing re-run
            // handlePageResponse. Otherwise, banners pause when the fragment is hidden and resume
            // when it is shown.
            if (hidden) {
                if (AppConfig.REFRESHABLE_PAGE_SOURCE == sourceType && pageModuleResponse != null) {
                    handlePageResponse(pageModuleResponse);
                } else if (pageController != null) {
                    pageController.pauseBanners();
                }
            } else {
                AppLogger.logInfo("Buypacks","Blank Page onHiddenChanged Click PackSubListing: " + contentTitle + ", " + pageTitle + ", From::" + sourceType + "\n PageModuleResponse::" + pageModuleResponse);
                if (AppConfig.REFRESHABLE_PAGE_SOURCE == sourceType && pageModuleResponse != null) {
                    handlePageResponse(pageModuleResponse);
                } else if (pageController != null) {
                    pageController.resumeBanners();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageController != null) {
            pageController.pauseBanners();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logInfo("Buypacks","Blank Page onResume Click PackSubListing: " + contentTitle + ", " + pageTitle);
        // Refreshable pages log no page view.
        if (AppConfig.REFRESHABLE_PAGE_SOURCE != sourceType) {
            // For example, content "Packs" and page "Data" give the page view "Buypacks - Packs -
            // Data".
            String pageTitle = "Buypacks - " + contentTitle + " - " + this.pageTitle;
            AnalyticsEvents.getInstance().sendPageview(activity, pageTitle);
            AnalyticsLogger.getInstance().logPage(host, "Buypacks-PageView " + contentTitle, this.pageTitle);

            // Banners resume only while the fragment is visible. A hidden fragment resumes them
            // through onHiddenChanged when it is shown.
            if (isVisible()) {
                if (pageController != null) {
                    pageController.resumeBanners();
                }
            }
        } else if (isVisible() && pageController != null) {
            pageController.resumeBanners();
        }
    }

    @Override
    public void onClick(View v) { }

    @Override
    public void onBannerClick(JSONObject object) {
        try {
            // "secid" is written onto the banner object itself before it is dispatched with code
            // 800.
            object.put("secid", 1);
            host.dispatchCallback(object, 800, false);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
