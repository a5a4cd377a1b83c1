/*
 * Shows a page built from one API reply: a horizontal banner strip (firstList) and a two-column
 * card grid (secondList) inside a scroll view. onViewCreated sets up both lists and reads the
 * arguments, then either shows an error, shows a loading dialog or calls loadPage.
 * onArgumentsReady later receives a bundle that can dismiss that dialog and load. loadPage
 * requests content with code 9500, and onApiResponse passes the reply to handleResponse, which
 * fills both adapters and rearranges their constraints by item count. The page time, its local
 * copy and the refresh flags in SecurePrefs pick the cache expiry, and a failed load sets
 * needsRefresh so that showing the page again retries.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.BannerAdapter;

import app.core.AnalyticsLogger;
import app.core.ApiRequests;
import app.core.AppStringsManager;
import app.core.SecurePrefs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.databinding.NestedScrollBinding;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.LoadingDialog;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NiniFragment extends Parent implements View.OnClickListener {


    private NestedScrollBinding binding;
    private BannerAdapter cardAdapter;
    private BannerAdapter bannerAdapter;
    /**
     * Set from "isForceRefresh" in the bundle given to onArgumentsReady. Like refreshFlag, it
     * forces loadPage to use 7 and lets that bundle start a reload.
     */
    private boolean forceRefresh;
    private LoadingDialog loadingDialog;

    /**
     * Key for the offer ids in both argument bundles.
     */
    private final String OFFER_IDS_KEY = "momoofferids";
    /**
     * Request code tying getNiniContent to onApiResponse and onError2; replies or errors with
     * other codes are ignored here.
     */
    private final int REQUEST_CODE = 9500;
    private final String PAGE_NAME = "Nini page";
    /**
     * Page time in SecurePrefs. The same key with "_local" holds the copy saved after the last
     * reply, and loadPage compares the two.
     */
    private final String PAGE_TIME_KEY = "ninipagetime";
    private String momoDef;
    private String offerIds;
    /**
     * refreshFlag is true when "refreshNini" equals "Y", ignoring case. needsRefresh is set when a
     * load for this page fails and cleared on a reply, and it makes onHiddenChanged reload.
     */
    private boolean refreshFlag;
    private boolean needsRefresh;

    public NiniFragment() {
    }

    /**
     * The reference is cleared so a later call skips the dialog already dismissed.
     */
    private void dismissDialog() {
        try {
            if (loadingDialog != null) loadingDialog.dismiss();
            loadingDialog = null;

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Returns the "ninibanners" array, or the passed array when the key is missing. One banner
     * makes the strip wrap its content instead of keeping its layout width; two or more keep the
     * layout width.
     */
    private JSONArray parseBanners(JSONObject responseObject, JSONArray bannerArray) throws JSONException {
        if (responseObject.has("ninibanners")) {
            bannerArray = responseObject.getJSONArray("ninibanners");
            if (bannerArray != null) {
                if (bannerArray.length() == 0) {
                    binding.firstList.setVisibility(View.GONE);
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.secondList.getLayoutParams();
                    // With no banners the strip is hidden and the card list is re-anchored through
                    // topToTop set to the parent (0), so it does not leave the strip's space.
                    params.topToTop = 0;
                    binding.secondList.setLayoutParams(params);
                    return bannerArray;
                }
                binding.firstList.setVisibility(View.VISIBLE);
                bannerAdapter.setItems(bannerArray);
                if (bannerArray.length() == 1) {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.firstList.getLayoutParams();
                    params.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                    binding.firstList.setLayoutParams(params);
                }
            }
        }
        return bannerArray;
    }

    private void loadPage() {
        String niniTime = SecurePrefs.getInstance(activity).getString(PAGE_TIME_KEY);
        // Expiry starts at 7 and drops to 3 only when the stored page time is set, is not "null",
        // and equals its local copy. A forced or flagged refresh always uses 7. For example, a
        // page time equal to the saved copy with no flags gives 3.
        int cacheExpiry = 7;
        if (!TextUtils.isEmpty(niniTime) && !"null".equalsIgnoreCase(niniTime)) {
            if (niniTime.equalsIgnoreCase(SecurePrefs.getInstance(activity).getString(PAGE_TIME_KEY + "_local"))) {
                cacheExpiry = 3;
            }
        }
        if (forceRefresh || refreshFlag) {
            cacheExpiry = 7;
        }
        ApiRequests apiRequests = ApiRequests.getInstance();
        // The cache key is the lowercased page name without spaces, plus "content_" and the
        // language, e.g. "ninipagecontent_en" for "en", so each language gets its own key.
        apiRequests.getNiniContent(activity, NiniFragment.this, REQUEST_CODE, momoDef, offerIds, cacheExpiry, PAGE_NAME.toLowerCase().replace(" ", "") + "content_" + activity.getLanguage(), false);
    }

    private void handleResponse(JSONObject responseObject) {
        JSONArray banners = null;
        JSONArray cards = null;
        try {
            // The banner strip height is reset to 130 scaled to the screen on every reply, before
            // the lists are filled.
            binding.firstList.getLayoutParams().height = activity.scaleToScreen(130);
            if (responseObject != null) {
                String statusCode = responseObject.optString("status_code");
                if (!statusCode.equalsIgnoreCase("0")) {
                    showError(responseObject.optString("status_desc"));
                } else {
                    binding.emptyText.setVisibility(View.GONE);
                    JSONArray jsonArray = parseBanners(responseObject, banners);
                    JSONArray cardsArray = parseCards(responseObject, cards);
                    // Banners and cards start as null and are replaced only when their keys are
                    // present. The page stays only if one array exists and at least one list is
                    // visible. Otherwise status_desc becomes the error text, as happens when both
                    // keys are missing.
                    if ((cardsArray != null || jsonArray != null) && (binding.secondList.getVisibility() != View.GONE || binding.firstList.getVisibility() != View.GONE))
                        return;
                    showError(responseObject.optString("status_desc"));
                }
            }
        } catch (JSONException ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Returns the "cards" array, or the passed value when the key is absent. An empty array hides
     * the grid. More than four cards (five, say) moves the lists into the layout of
     * adjustCardsLayout. One to four cards, or a missing array, reset the banner margin instead.
     */
    private JSONArray parseCards(JSONObject responseObject, JSONArray cards) throws JSONException {
        if (responseObject.has("cards")) {
            cards = responseObject.getJSONArray("cards");
            if (cards != null) {
                if (cards.length() == 0) {
                    binding.secondList.setVisibility(View.GONE);
                    resetBannerMargin();

                    return cards;
                }
                binding.secondList.setVisibility(View.VISIBLE);
                cardAdapter.setItems(cards);
                if (cards.length() > 4) {
                    adjustCardsLayout();
                    return cards;
                }
                resetBannerMargin();
            } else {
                resetBannerMargin();

            }
        } else {
            resetBannerMargin();
        }
        return cards;
    }

    /**
     * Pushes the banner strip down by margin_180 and hangs the grid below the strip with
     * margin_38. The grid's bottom constraint is removed so its top constraint alone decides its
     * place.
     */
    private void adjustCardsLayout() {
        ConstraintLayout.LayoutParams firstListParams;
        ConstraintLayout.LayoutParams secondListParams;
        firstListParams = (ConstraintLayout.LayoutParams) binding.firstList.getLayoutParams();
        firstListParams.topMargin = (int) activity.getResources().getDimension(R.dimen.margin_180);

        binding.firstList.setLayoutParams(firstListParams);
        secondListParams = (ConstraintLayout.LayoutParams) binding.secondList.getLayoutParams();
        secondListParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        secondListParams.topToBottom = R.id.first_list;
        secondListParams.topMargin = (int) activity.getResources().getDimension(R.dimen.margin_38);
        binding.secondList.setLayoutParams(secondListParams);
    }

    private void setupBannerList() {
        // Banners use an adapter built with type 2, while the card grid uses type 1.
        bannerAdapter = new BannerAdapter(activity, 2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        binding.firstList.setLayoutManager(layoutManager);
        binding.firstList.setAdapter(bannerAdapter);
        bannerAdapter.setClickListener(this);
    }

    private void setupCardList() {
        cardAdapter = new BannerAdapter(activity, 1);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        binding.secondList.setLayoutManager(layoutManager);
        binding.secondList.setItemAnimator(new DefaultItemAnimator());
        binding.secondList.setHasFixedSize(true);
        binding.secondList.setNestedScrollingEnabled(false);
        binding.secondList.setAdapter(cardAdapter);
        cardAdapter.setClickListener(this);
    }

    private void showLoadingDialog(Context context) {
        try {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onApiResponse(int requestCode, Object responseObject, boolean isFromApiCache, Object extra) {
        super.onApiResponse(requestCode, responseObject, isFromApiCache, extra);
        if (requestCode != REQUEST_CODE || responseObject == null) {
            return;
        }
        // A reply clears the retry mark and copies the page time into its local copy. The next
        // loadPage then sees them equal and picks 3 unless a refresh is forced.
        needsRefresh = false;
        SecurePrefs.getInstance(activity).putString(PAGE_TIME_KEY + "_local", SecurePrefs.getInstance(activity).getString(PAGE_TIME_KEY));

        handleResponse((JSONObject) responseObject);
        SecurePrefs.getInstance(activity).putString("ninitabcontentrefresh", "n");

        // refreshNini is set to "N" only for a network reply, not for one served from the cache.
        if (!isFromApiCache) {
            SecurePrefs.getInstance(activity).putString("refreshNini", "N");
        }
    }

    @Override
    public void onArgumentsReady(@Nullable Bundle savedInstanceState) {
        super.onArgumentsReady(savedInstanceState);
        if (savedInstanceState != null) {
            forceRefresh = savedInstanceState.getBoolean("isForceRefresh");
            refreshFlag = "Y".equalsIgnoreCase(savedInstanceState.getString("refreshNini"));
            String niniTime = SecurePrefs.getInstance(activity).getString(PAGE_TIME_KEY);
            String errorMessage = savedInstanceState.getString("apiErrorMsg");
            if (errorMessage != null && !errorMessage.isEmpty() && !forceRefresh && !TextUtils.isEmpty(niniTime) && !refreshFlag) {
                dismissDialog();
                showError(errorMessage);
            } else {
                if (momoDef.isEmpty() || forceRefresh || TextUtils.isEmpty(niniTime) || refreshFlag) {
                    dismissDialog();
                    momoDef = savedInstanceState.getString("momodef");
                    offerIds = savedInstanceState.getString(OFFER_IDS_KEY);
                    if (momoDef.isEmpty() && !refreshFlag) {
                        String error = AppStringsManager.getInstance().getStringOrResource(activity, "nda", R.string.ninidaerrormsg);
                        showError(error);
                        return;
                    }
                    loadPage();
                }
            }
        }

    }

    /**
     * Sets the strip's top margin to the theme's action bar height less a 24th of it, e.g. 168 px
     * gives 168 - 7 = 161. If the theme does not resolve actionBarSize, the margin is left as is.
     */
    public void resetBannerMargin() {
        TypedValue typedValue = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data,
                    NiniFragment.this.getResources().getDisplayMetrics());
            ConstraintLayout.LayoutParams firstListParams = (ConstraintLayout.LayoutParams) binding.firstList.getLayoutParams();
            firstListParams.topMargin = actionBarHeight - actionBarHeight / 24;
            binding.firstList.setLayoutParams(firstListParams);
        }
    }

    /**
     * Hides both lists and puts the message in the empty text; parseBanners and parseCards make
     * the lists visible again on a later successful reply.
     */
    public void showError(String message) {
        binding.firstList.setVisibility(View.GONE);
        binding.secondList.setVisibility(View.GONE);
        binding.emptyText.setVisibility(View.VISIBLE);
        binding.emptyText.setText(message);
    }

    @Override
    public void onClick(View view) {
        // Banner and card tiles both use this id. Their tag is the item JSON, whose "from" value
        // of 2 is logged as a banner click and anything else as a promotion card click.
        if (view.getId() == R.id.image) {
            JSONObject jsonObject;
            try {
                jsonObject = (JSONObject) view.getTag();
                if (jsonObject != null) {
                    if (jsonObject.optInt("from") == 2) {
                        AnalyticsLogger.getInstance().logPage(activity, PAGE_NAME, "NiNi page banner click");
                    } else {
                        AnalyticsLogger.getInstance().logPage(activity, PAGE_NAME, "NiNi page promotion card click");

                    }
                    // Marks the item as coming from page 26 before it is passed on.
                    jsonObject.put("fromPageId", 26);

                }
                activity.showNiniFragment();
                // The host shows this page first, and the callback with the item runs on the main
                // thread a second later. A null tag is still dispatched, only without logging.
                new Handler(Looper.getMainLooper()).postDelayed(() -> activity.dispatchCallback(jsonObject, 26, false), 1000);
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.fragment_nini, viewGroup, false);
        return binding.getRoot();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs each time the fragment becomes visible: all scroll positions return to the top and
        // a page view is logged. If the last load failed, it reloads when momoDef is set and shows
        // the generic error otherwise.
        if (!this.isHidden()) {
            try {
                binding.scrollView.scrollTo(0, 0);
                binding.firstList.smoothScrollToPosition(0);
                binding.secondList.smoothScrollToPosition(0);

            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
            AnalyticsLogger.getInstance().logPage(activity, PAGE_NAME, "Nini page view");
            if (needsRefresh) {
                if (!momoDef.isEmpty()) {
                    loadPage();
                } else {
                    showError(getString(R.string.ninierrormsg));
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adapters must exist before any load, because the parse methods fill them.
        setupCardList();
        setupBannerList();

        try {
            Bundle arguments = getArguments();
            if (arguments != null) {
                momoDef = arguments.getString("momodef");
                refreshFlag = "Y".equalsIgnoreCase(arguments.getString("refreshNini"));
                offerIds = arguments.getString(OFFER_IDS_KEY);
                String errorMessage = arguments.getString("apiErrorMsg");
                // A stored error wins unless refreshNini is "Y". An empty momoDef without the flag
                // shows the loading dialog and waits, since onArgumentsReady dismisses it.
                // Anything else loads at once.
                if (!errorMessage.isEmpty() && !refreshFlag) {
                    showError(errorMessage);
                } else if (momoDef.isEmpty() && !refreshFlag) {
                    showLoadingDialog(activity);
                } else {
                    loadPage();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onError2(int flag, String errMsg) {
        // Parent handles the shared codes first; for this page's code, the next showing of the
        // page retries the load.
        super.onError2(flag, errMsg);
        if (flag == REQUEST_CODE) {
            needsRefresh = true;
            showError(getString(R.string.ninierrormsg));
        }
    }
}
