/*
 * Builds a VIP rewards screen with two parts: a collapsing header that shows the member's tier
 * badge and an animated points balance, and a vertical container of sections defined by the
 * server. The section list comes from getHomeSections, answered as request 2000. renderSections
 * sorts that list, stamps each entry with an actualOrder, and then either builds the section at
 * once or fires a per-section request. Those answers return through onApiResponse or onDataLoaded,
 * and addSection or updateSectionView inserts the result at its ordered slot. Taps go through
 * onItemAction and handleUrlAction, which run in-screen actions (scroll to a section, QR scan,
 * redeem points, search, benefits) and otherwise hand the item to the host's dispatchCallback. The
 * category-preference flow spans handleCategoryList, the categories dialog, onEvent,
 * saveCategoryPreferences and onStatusEvent, with popupAction, categoryRequest and
 * selectedCategoryIds carrying state between those calls.
 */
package com.pelnora.selfcare.rfgaemtns.vipnew;

import app.adapters.BannerAdapter2;
import app.adapters.CategoryAdapter;

import app.core.AnalyticsEvents;
import app.core.ApiRequests;
import app.core.AppStringsManager;
import app.core.SecurePrefs;
import app.core.TypefaceCache;

import app.network.ApiRequest;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ActionListener;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomSwipeToRefresh;
import com.pelnora.selfcare.controls.DynamicCustomizedBanners;
import com.pelnora.selfcare.controls.TemplatePackages;
import com.pelnora.selfcare.model.Detail;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.scroll.RiseNumberTextView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import androidx.core.content.ContextCompat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements several listener interfaces so that sections, banners, dialogs and network requests
 * all call back into this one object. The int ids passed with requests and dialogs select the
 * branch taken in onApiResponse, onEvent and onStatusEvent.
 */
public class VIPRewardsNew extends Parent implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener,
        TemplatePackages.ActionListener,
        DynamicCustomizedBanners.BannerClickListener,
        ActionCallback,
        ActionListener {

    private View loadingView;
    private AppBarLayout appBar;
    private CustomSwipeToRefresh swipeRefresh;
    private LinearLayout contentContainer;
    /**
     * True while the app bar offset is 0, that is, fully expanded. onHiddenChanged reads it to
     * choose a transparent or a white toolbar when the screen is shown again.
     */
    private boolean appBarAtTop;
    private NestedScrollView scrollView;
    private TextView tierLabel;
    private View tier1Badge;
    /**
     * Holds the "detailsUrl" from the actionId 3 answer. onClick fills its !OFFERID! and !REQTYPE!
     * placeholders for banner_iv taps. While it is still empty, such a tap logs nothing.
     */
    private String offerUrlTemplate = "";
    /**
     * fromHomeTab makes onViewCreated show the alert popup. forceReload is set by a swipe refresh
     * and makes renderSections pass 7 instead of each section's checkBidState value;
     * renderSections clears it when it finishes.
     */
    private boolean fromHomeTab, forceReload;
    /**
     * Holds the accepted answer to the benefits request (id 90). It stays null until that answer
     * arrives, so until then openBenefits does nothing and the item_1, item_2 and action 104 paths
     * end in a logged exception.
     */
    private JSONObject benefitsData;
    private TextView freeMoreLink, paidMoreLink;
    private LayoutInflater inflater;
    private BannerAdapter2 paidRewardsAdapter;
    /**
     * The request object echoed back with a 92 or 94 category-list answer. Its parentCategoryId,
     * id and bid decide where redeem points opens once the categories dialog is dealt with.
     */
    private JSONObject categoryRequest;
    /**
     * The request id (92 or 94) of the last category list handled. Later dialog and save events
     * compare against it to pick the redeem-points destination; any other value falls back to
     * selectedCategoryIds.
     */
    private int popupAction;
    private ImageView tierIcon;
    private View tier2Badge, tier3Badge, tier4Badge, tier5Badge;
    /**
     * Holds the server-defined sections. Each child carries its actualOrder as a string under tag
     * R.id.tag_id, and most carry their secid as view id; ordered insertion and scrollToSection
     * both depend on this.
     */
    private LinearLayout sectionContainer;
    /**
     * Comma-joined ids of the categories marked selected in the last 92/94 list, for example
     * "4,9". It is empty when none are selected.
     */
    private String selectedCategoryIds = "";
    /**
     * The tier name that updateTierBadge reads from SecurePrefs. It is shown in tierLabel and
     * added as "Level" in the eligibility answer handling.
     */
    private String customerTier = "";
    /**
     * The host activity, cast in onAttach, which receives the toolbar colour and icon updates.
     */
    private ResultListener callbacks;
    private Pelnora pelnora;
    private RiseNumberTextView pointsView;
    private CategoryAdapter categoriesAdapter;
    /**
     * True while a sections request started from onResume or onViewCreated is outstanding, which
     * stops either of them from sending a second one. The 2000 answer or its error clears it. A
     * swipe refresh neither checks nor sets it.
     */
    private boolean refreshPending = false;
    /**
     * The bid of the item that started a QR scan or a search. It is kept in a field because the
     * scan result arrives later, in a launcher callback.
     */
    private String selectedBid = "";

    /**
     * Fills a template 7 section from a list answer delivered through onDataLoaded. If a view with
     * the section's secid already exists, only its four images are reloaded, so repeated answers
     * refresh in place instead of adding duplicates. Otherwise it inflates the template 7 layout
     * (any other tmplid gets the template 13 layout), fills the header, sets the view id and
     * inserts the view by actualOrder. A null or empty array changes nothing.
     */
    private void updateSectionView(JSONArray sectionDataArray, JSONObject template) {
        try {
            if (sectionDataArray != null && sectionDataArray.length() > 0) {


                int sectionId = template.optInt("secid");
                // The secid doubles as the view id, which is assigned further down when the view
                // is first built.
                View existingView = sectionContainer.findViewById(sectionId);

                if (existingView != null) {
                    try {

                        ImageView image1 = existingView.findViewById(R.id.image_1);
                        ImageView image2 = existingView.findViewById(R.id.image_2);
                        ImageView image3 = existingView.findViewById(R.id.image_3);
                        ImageView image4 = existingView.findViewById(R.id.image_4);
                        loadSectionImages(sectionDataArray, image1, image2, image3, image4, template);

                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    return;
                }

                int layoutId = (7 == template.optInt("tmplid")) ? R.layout.template_7_section_view : R.layout.template_13_section_view;

                View sectionView = inflater.inflate(layoutId, sectionContainer, false);

                View rootView = sectionView.findViewById(R.id.root_view);
                TextView titleTv = sectionView.findViewById(R.id.title_tv);
                TextView moreTitleTv = sectionView.findViewById(R.id.more_title_tv);

                JSONObject metadata = template.optJSONObject("metadata");

                // The header row shows when there is a title or a non-empty metadata moreurl. The
                // more link becomes visible only when moretitle is also non-empty, but its tag
                // always holds moreurl for onClick.
                if (!TextUtils.isEmpty(template.optString("title")) || (metadata != null && !TextUtils.isEmpty(metadata.optString("moreurl")))) {
                    rootView.setVisibility(View.VISIBLE);
                    titleTv.setText(template.optString("title"));

                    if (metadata != null) {
                        moreTitleTv.setText(metadata.optString("moretitle"));
                        moreTitleTv.setTag(metadata.optString("moreurl"));
                        moreTitleTv.setOnClickListener(VIPRewardsNew.this);

                        if (!TextUtils.isEmpty(metadata.optString("moretitle"))) {
                            moreTitleTv.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    rootView.setVisibility(View.GONE);
                }

                try {
                    ImageView image1 = sectionView.findViewById(R.id.image_1);
                    ImageView image2 = sectionView.findViewById(R.id.image_2);
                    ImageView image3 = sectionView.findViewById(R.id.image_3);
                    ImageView image4 = sectionView.findViewById(R.id.image_4);


                    // The id is set before insertion so that a later answer for the same secid
                    // finds this view through the early branch above.
                    sectionView.setId(sectionId);

                    loadSectionImages(sectionDataArray, image1, image2, image3, image4, template);


                    // renderSections stamped actualOrder, and insertSectionView places the view
                    // before the first child with a larger order.
                    insertSectionView(template.optInt("actualOrder"), sectionView);

                } catch (Exception e) {

                    AppLogger.logException(e);
                }

            }
        } catch (Exception e) {
            AppLogger.logException(e);

        }
    }

    /**
     * Handles the in-screen action codes carried in an item's url. It returns true when the action
     * is fully handled, so onItemAction skips dispatchCallback, and false for every other url. The
     * checks run top to bottom and the first match wins; several use contains, so their order
     * matters.
     */
    private boolean handleUrlAction(JSONObject actionObject, String sActionUrl) {


        if (sActionUrl.contains("HOME##SECTION")) {
            // For "HOME##SECTION##12" the split gives HOME, SECTION and 12, and scrollToSection
            // looks up the view with id 12. A url without a third part is still consumed, with no
            // scroll.
            String arr[] = sActionUrl.split("##");
            if (arr.length > 2) {
                scrollToSection(arr[2]);

            }

            return true;
        }


        if ("QR_SCAN".equalsIgnoreCase(sActionUrl)) {
            // The bid is remembered now because the scan result arrives later in the launcher
            // callback, which passes it to openSearch.
            selectedBid = actionObject.optString("bid");
            requestCameraPermission();

            return true;

        }

        if ("VIP_VIEW_ALL".equalsIgnoreCase(sActionUrl)) {
            // When checkuserpreference is set and the category popup has not been shown, the
            // user's preferences are fetched first as request 92, and handleCategoryList decides
            // whether to show the dialog. Otherwise redeem points opens directly in mode 1.
            if (actionObject.optBoolean("checkuserpreference") && !pelnora.isCategoryPopupShown()) {
                ApiRequests.getInstance().getUserPreferences(92, pelnora, this, 7, actionObject);
            } else {
                pelnora.openRedeemPoints(actionObject.optString("parentCategoryId"), actionObject.optString("id"), 0, 1);
            }

            return true;
        }

        // This is a contains check, so any url holding this exact upper-case text lands here, even
        // with text around it. The equalsIgnoreCase test further down therefore only sees other
        // letter cases. Preferences are fetched as request 94 in the same way as above.
        if (sActionUrl.contains("ALL##REDIRECT##VIPMYDISCOUNTS")) {
            if (actionObject.optBoolean("checkuserpreference") && !pelnora.isCategoryPopupShown()) {
                ApiRequests.getInstance().getUserPreferences(94, pelnora, this, 7, actionObject);
            } else {
                pelnora.openRedeemPoints(actionObject.optString("bid"), "", 0, 2);
            }

            return true;
        }
        if ("ALL##REDIRECT##VIPSEARCH".equalsIgnoreCase(sActionUrl)) {
            selectedBid = actionObject.optString("bid");
            pelnora.openSearch(selectedBid, "", 1);
            return true;

        }

        if ("ALL##REDIRECT##VIPREDEEMPOINTS".equalsIgnoreCase(sActionUrl)) {
            // The category id is the bid that addSection stores whenever it builds a template 18
            // section.
            pelnora.openRedeemPoints(SecurePrefs.getInstance(pelnora).getString("key_redeem_points_cat_id"), "", 0, 1);
            return true;

        }


        if ("ALL##REDIRECT##VIPMYDISCOUNTS".equalsIgnoreCase(sActionUrl)) {
            pelnora.openRedeemPoints(actionObject.optString("id"), "", 0, 2);

            return true;

        }

        // This opens benefits but then falls through to return false, so onItemAction also passes
        // the item to dispatchCallback.
        if ("ALL##REDIRECT##VIPMYBENIFITS".equalsIgnoreCase(sActionUrl)) {
            openBenefits();
        }

        return false;
    }

    private void openBenefits() {
        // Uses the benefits answer kept by handleStatusResponse.
        openBenefits(pelnora, benefitsData);
    }

    /** The same for any benefits answer, such as a benefits link's (Pelnora). */
    public static void openBenefits(Pelnora pelnora, JSONObject benefitsData) {

        try {
            if (benefitsData != null) {
                JSONArray dataArray = benefitsData.optJSONArray("data");
                if (dataArray != null && dataArray.length() > 0) {
                    // Searches the benefits list for the entry whose customer_id matches the VIP
                    // data's, stopping at the first match. With ids "1", "2", "3" and customer_id
                    // "2" it opens at position 1; with no match it opens at 0. Null or empty data
                    // opens nothing.
                    boolean selected = true;
                    int selectedPos = 0;
                    for (int i = 0; i < dataArray.length() && selected; i++) {
                        if (dataArray.getJSONObject(i).optString("customer_id").equalsIgnoreCase(
                                pelnora.getVipData().optString("customer_id"))) {
                            selected = false;
                            selectedPos = i;
                        }
                    }
                    pelnora.openFragment(BenefitsFragment.newInstance(dataArray, selectedPos), BenefitsFragment.class.getName());
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }


    /**
     * Asks for the camera permission and, once it is granted, starts the scanner; if it is denied,
     * a snackbar is shown. A successful scan opens search with selectedBid and the scanned
     * "content" in mode 2.
     */
    private void requestCameraPermission() {


        String[] permissions = new String[]{Manifest.permission.CAMERA};


        activity.permissionLauncher.launch(permissions, permissionMap -> {

            if (activity.allPermissionsGranted(permissionMap)) {
                Intent intent = activity.createScannerIntent();
                activity.activityLauncher.launch(intent, result -> {
                    try {
                        // A cancelled scan does nothing. RESULT_OK without data, and any result
                        // code other than OK or FIRST_USER, are also ignored.
                        if (result.getResultCode() != Activity.RESULT_CANCELED) {
                            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                                //code has been entered
                                try {

                                    pelnora.openSearch(selectedBid, result.getData().getStringExtra("content"), 2);

                                } catch (Exception e) {
                                    AppLogger.logException(e);

                                }
                            } else if (result.getResultCode() == Activity.RESULT_FIRST_USER) {
                                // A RESULT_FIRST_USER result is reported as a failed scan in an
                                // info message.
                                pelnora.showTitledMessage(getString(R.string.info), getString(R.string.camera_scan_failed));

                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }


                });




            } else
                activity.showSnackbarResource(R.string.ui_camera_permission_error);
        });


    }

    public static VIPRewardsNew newInstance() {

        // Takes no arguments; callers configure the instance afterwards, for example with
        // setFromHomeTab.
        VIPRewardsNew instance = new VIPRewardsNew();

        return instance;
    }

    /**
     * Receives the answer to the benefits request (id 90). The answer is kept as benefitsData only
     * if it passes both AppUtils.isStatusSuccess and, inside handleStatusResponse, a status_code
     * of "0".
     */
    private void handleEligibilityResponse(Object response) {
        try {

            String responseValue = response.toString();
            JSONObject jsonObject = new JSONObject(responseValue);
            if (AppUtils.isStatusSuccess(jsonObject)) {
                handleStatusResponse(jsonObject);
            }


        } catch (Exception e) {
            AppLogger.logException(e);

        }
    }

    private void handleStatusResponse(Object response) {

        try {
            JSONObject jsonObject = new JSONObject(response.toString());

            if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                benefitsData = jsonObject;

            } else {
                // Reached only when the success check passed but status_code is not "0".
                pelnora.showSnackbar(jsonObject.optString("status_desc"));


            }

        } catch (JSONException e) {
            AppLogger.logException(e);

        }

    }

    /**
     * Handles the answer to request 92 (view all) or 94 (discounts). It builds Detail items for
     * the categories dialog and records the selected ids, the request and its id for later events.
     * It sets the per-number popup flag in SecurePrefs to "y" when anything is selected and to "n"
     * otherwise. If the request asked to check preferences and isCategoryPopupShown reports false,
     * it shows the dialog with id 93; otherwise it opens redeem points straight away. A
     * non-success answer shows its status_desc.
     */
    private void handleCategoryList(Object response, Object reqAsObject, int reqId) {
        ArrayList<Detail> detailList;
        JSONArray dataArray;
        try {
            categoryRequest = (JSONObject) reqAsObject;
            String responseValue = response.toString();
            JSONObject jsonObject = new JSONObject(responseValue);

            if (AppUtils.isStatusSuccess(jsonObject)) {

                dataArray = jsonObject.getJSONArray("data");
                detailList = new ArrayList<>();
                // Reset here so that ids from an earlier list do not leak into this one.
                selectedCategoryIds = "";

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject jObject = dataArray.optJSONObject(i);

                    // From items 4 (selected), 7 (not selected) and 9 (selected) this builds
                    // "4,9": the first id starts the string and each later one is appended after a
                    // comma.
                    if (jObject.optBoolean("selected")) {
                        if (!TextUtils.isEmpty(selectedCategoryIds)) {
                            selectedCategoryIds = selectedCategoryIds + "," + jObject.optString("id");
                        } else {
                            selectedCategoryIds = jObject.optString("id");
                        }
                    }

                    Detail object = new Detail();
                    object.setId(jObject.optString("id"));
                    object.setCategoryName(jObject.optString("category_name"));
                    object.setCategoryIcon(jObject.optString("category_icon"));
                    object.setSelected(jObject.optBoolean("selected"));
                    detailList.add(object);

                }

                popupAction = reqId;

                if (TextUtils.isEmpty(selectedCategoryIds)) {
                    // The key includes the phone number, so each number keeps its own flag.
                    SecurePrefs.getInstance(pelnora).putString("categorypopupshown" + pelnora.getMsisdn(), "n");

                } else {
                    SecurePrefs.getInstance(pelnora).putString("categorypopupshown" + pelnora.getMsisdn(), "y");

                }

                // The flag written just above is already set when this check runs.
                if (categoryRequest.optBoolean("checkuserpreference") && !pelnora.isCategoryPopupShown()) {
                    pelnora.showCategoriesDialog(jsonObject.optString("headertitle"), 93,
                            jsonObject.optString("btnconfirm"), jsonObject.optString("btnupdatelater"),
                            detailList, VIPRewardsNew.this);
                } else {
                    // Request 92 opens with the category and item ids in mode 1; request 94 opens
                    // with the bid in mode 2, matching the direct paths in handleUrlAction.
                    if (reqId == 92) {
                        pelnora.openRedeemPoints(categoryRequest.optString("parentCategoryId"), categoryRequest.optString("id"), 0, 1);

                    } else
                        pelnora.openRedeemPoints(categoryRequest.optString("bid"), "", 0, 2);
                }


            } else
                pelnora.showTitledMessage(getString(R.string.info), jsonObject.optString("status_desc"));


        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Same list parsing as handleCategoryList, but the dialog uses id 7 (its choice is saved with
     * request id 91) and nothing is opened afterwards.
     */
    private void showCategoryPopup(Object response) {
        try {
            JSONArray dataArray;
            ArrayList<Detail> detailList;

            String responseString = response.toString();


            JSONObject jsonObject = new JSONObject(responseString);

            if (AppUtils.isStatusSuccess(jsonObject)) {

                String selectedIds = "";
                dataArray = jsonObject.getJSONArray("data");
                detailList = new ArrayList<>();

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject jObject = dataArray.optJSONObject(i);

                    if (jObject.optBoolean("selected")) {
                        if (!TextUtils.isEmpty(selectedIds)) {
                            selectedIds = selectedIds + "," + jObject.optString("id");
                        } else {
                            selectedIds = jObject.optString("id");
                        }
                    }

                    Detail object = new Detail();
                    object.setId(jObject.optString("id"));
                    object.setCategoryName(jObject.optString("category_name"));
                    object.setCategoryIcon(jObject.optString("category_icon"));
                    object.setSelected(jObject.optBoolean("selected"));
                    detailList.add(object);

                }


                activity.showCategoriesDialog(jsonObject.optString("headertitle"), 7,
                        jsonObject.optString("btnconfirm"), jsonObject.optString("btnupdatelater"),
                        detailList, VIPRewardsNew.this);


            } else {
                activity.showMessageDialog(R.drawable.sv_visiting, "", jsonObject.optString("status_desc"), -1,
                        getString(R.string.ok), "", VIPRewardsNew.this, null);


            }

        } catch (Exception e) {
            AppLogger.logException(e);

        }
    }

    /**
     * Handles the getHomeSections answer (request 2000). On status "0" with data, it renders the
     * sections and copies vipsectiontime into vipsectiontime_local, which onViewCreated later
     * compares when choosing refresh flag 3. Any other answer renders an empty container. If the
     * text is not valid JSON, the method throws before refreshPending is cleared.
     */
    private void handleSectionsResponse(Object response) throws JSONException {
        String jsonString = response.toString();

        JSONObject jsonObject = new JSONObject(jsonString);

        if (jsonObject.optString("status_code").equalsIgnoreCase("0") && jsonObject.has("data")) {
            renderSections(jsonObject.optJSONArray("data"));
            SecurePrefs.getInstance(pelnora).putString("vipsectiontime_local",
                    SecurePrefs.getInstance(pelnora).getString("vipsectiontime"));

        } else {
            renderSections(null);
        }
        refreshPending = false;
    }

    /**
     * Handles the answer for a sectype 7 section (request 7); the section template arrives as
     * actionObject. An answer without "banners" adds nothing.
     */
    private void handleBannersResponse(Object response, JSONObject template) throws JSONException {

        JSONObject postUpdate = new JSONObject(response.toString());

        JSONArray offers = postUpdate.optJSONArray("banners");
        if (offers != null) {
            // The key is "bid_" plus bid and secid, followed by the language and the stored "mm"
            // value, and it holds the section's "ud" value. renderSections writes a shorter key
            // for the same section, without the language and mm parts.
            String secId = "bid_" + template.optString("bid") + "_" + template.optString("secid")
                    + activity.getLanguage() + SecurePrefs.getInstance(activity).getStringValue("mm");
            SecurePrefs.getInstance(activity).putString(secId, template.optString("ud"));

            addSection(template, false, offers, true);
        }
    }

    /**
     * Handles the answer to request 91, the save that follows the id 7 dialog. Whatever the
     * status, it marks the popup as shown for this number and shows status_desc as a snackbar.
     */
    private void handleCategoryPopupError(Object response) {
        try {
            SecurePrefs.getInstance(pelnora).putString("categorypopupshown" + pelnora.getMsisdn(), "y");
            JSONObject jsonObject = new JSONObject(response.toString());
            pelnora.showSnackbar(jsonObject.optString("status_desc"));
        } catch (Exception e) {
            AppLogger.logException(e);

        }
    }

    /**
     * Handles the answer to request 1. Content shows when the status is successful or when
     * user_status is "0", "100" or "101". Any other status shows status_desc in a dialog given
     * action 5, and onEvent maps action 5 to showBalanceAllowance. user_status is saved only on
     * the non-success path.
     */
    private void handleUserStatus(Object response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response.toString());

        if (AppUtils.isStatusSuccess(jsonObject)) {

            showContent();

        } else {
            SecurePrefs.getInstance(pelnora).putString("user_status", jsonObject.optString("user_status"));

            if ("0".equalsIgnoreCase(jsonObject.optString("user_status")) || "100".equalsIgnoreCase(jsonObject.optString("user_status")) || "101".equalsIgnoreCase(jsonObject.optString("user_status"))) {

                showContent();

            } else {
                pelnora.showMessageDialog(R.drawable.cvv, "", jsonObject.optString("status_desc"), 5,
                        getString(R.string.ok), "", VIPRewardsNew.this, null);

            }
        }
    }

    /**
     * Uses the same key handling as handleBannersResponse, but reads "offers" for a sectype 10
     * section (request 10).
     */
    private void handleOffersResponse(Object response, JSONObject template) throws JSONException {

        JSONObject postUpdate = new JSONObject(response.toString());

        JSONArray offers = postUpdate.optJSONArray("offers");
        if (offers != null) {
            String secId = "bid_" + template.optString("bid") + "_" + template.optString("secid")
                    + activity.getLanguage() + SecurePrefs.getInstance(activity).getStringValue("mm");
            SecurePrefs.getInstance(activity).putString(secId, template.optString("ud"));

            addSection(template, false, offers, true);
        }
    }

    /**
     * Handles the answer for a sectype 9 section (request 9). Only the first offer is used: its
     * promo_data becomes the section's items, and its checkuserpreference flag is passed on to
     * addSection, which uses it only for template 19. An empty offers array returns before the key
     * is written.
     */
    private void handlePromoResponse(Object response, JSONObject template) throws JSONException {

        JSONObject postUpdate = new JSONObject(response.toString());

        JSONArray offers = postUpdate.optJSONArray("offers");
        if (offers != null) {

            JSONObject offer = offers.optJSONObject(0);
            if (offer == null) {
                return;
            }


            String secId = "bid_" + template.optString("bid") + "_" + template.optString("secid")
                    + activity.getLanguage() + SecurePrefs.getInstance(activity).getStringValue("mm");
            SecurePrefs.getInstance(activity).putString(secId, template.optString("ud"));

            boolean checkPreference = offer.optBoolean("checkuserpreference");

            addSection(template, checkPreference, offer.optJSONArray("promo_data"), true);
        }
    }

    /**
     * Called on every answer and every error. Two seconds later it hides the spinner and enables
     * swipe-to-refresh even if the app bar is collapsed; the next offset change then sets the
     * enabled state again.
     */
    private void stopRefreshDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(true);

        }, 2000);
    }

    /**
     * Builds one section view with TemplatePackages and places it by actualOrder. The tmplid
     * selects the layout, the item size (scaled by scaleToScreen) and the binding call; an unknown
     * tmplid keeps the template 3 layout and gets only the common steps at the end. With
     * requireData true, a null or empty array adds nothing. Shortlink sections pass false because
     * their data lives in the template itself.
     */
    private void addSection(JSONObject jsonObject, boolean checkPreference, JSONArray dataArray, boolean requireData) {
        try {

            if (requireData && (dataArray == null || dataArray.length() == 0)) {
                return;
            }


            // getJSONObject throws when metadata is missing, so such a section is logged and
            // skipped.
            JSONObject metaData = jsonObject.getJSONObject("metadata");
            String moreText = metaData.optString("moretitle");
            String moreUrl = metaData.optString("moreurl");
            String external = metaData.optString("external");

            // Copies the header fields to the top level of the same template object, where
            // TemplatePackages reads them. This changes the caller's JSON.
            jsonObject.put("moretext", moreText);
            jsonObject.put("moreurl", moreUrl);
            jsonObject.put("external", external);


            TemplatePackages templatePackages = new TemplatePackages(pelnora, jsonObject.optString("title"), jsonObject, 10);
            templatePackages.setActionListener(VIPRewardsNew.this);
            templatePackages.setShimmerEnabled(false);
            templatePackages.setTemplateId(jsonObject.optInt("tmplid"));
            templatePackages.setLayoutResId(R.layout.template_3_layout);

            if (jsonObject.optInt("tmplid") == 3) {
                templatePackages.setItemWidth(pelnora.scaleToScreen(320));
                templatePackages.setItemHeight(pelnora.scaleToScreen(125));
                // Template 3 replaces the tmplid set above with template id 300.
                templatePackages.setTemplateId(300);
                templatePackages.initSection();
            } else if (jsonObject.optInt("tmplid") == 91) {
                templatePackages.setItemWidth(pelnora.scaleToScreen(100));
                templatePackages.setItemHeight(pelnora.scaleToScreen(120));
                templatePackages.initSection();
            } else if (jsonObject.optInt("tmplid") == 1) {

                templatePackages.setLayoutResId(R.layout.template_1_section_item);
                templatePackages.setItemWidth(pelnora.scaleToScreen(130));
                templatePackages.setItemHeight(pelnora.scaleToScreen(140));
                templatePackages.initHeaderSection();
                templatePackages.setViewId(jsonObject.optInt("secid"));
                templatePackages.bindLiveTvBanners(dataArray, pelnora);
                templatePackages.getView().setTag(templatePackages);

            } else if (jsonObject.optInt("tmplid") == 12 || jsonObject.optInt("tmplid") == 13) {
                configureTemplate12(jsonObject, dataArray, templatePackages);
            } else if (jsonObject.optInt("tmplid") == 14) {
                configureTemplate14(jsonObject, dataArray, templatePackages);
            } else if (jsonObject.optInt("tmplid") == 4) {
                templatePackages.setItemWidth(pelnora.scaleToScreen(240));
                templatePackages.setItemHeight(pelnora.scaleToScreen(135));
                templatePackages.initSection();
            } else if (jsonObject.optInt("tmplid") == 5) {
                templatePackages.setLayoutResId(R.layout.template_5_layout);
                templatePackages.initBannerSection(pelnora);
            } else if (jsonObject.optInt("tmplid") == 15) {
                configureTemplate15(jsonObject, templatePackages);
            } else if (jsonObject.optInt("tmplid") == 16) {
                templatePackages.setItemWidth(pelnora.scaleToScreen(140));
                templatePackages.setItemHeight(pelnora.scaleToScreen(140));
                templatePackages.initSection();
            } else if (jsonObject.optInt("tmplid") == 17) {
                configureHorizontalList(jsonObject, dataArray, templatePackages);
            } else if (jsonObject.optInt("tmplid") == 19) {
                templatePackages.setItemWidth(pelnora.scaleToScreen(108));
                templatePackages.setItemHeight(pelnora.scaleToScreen(280));
                templatePackages.setShowViewAllTag(true);
                templatePackages.bindViewAllSection(checkPreference);
            } else if (jsonObject.optInt("tmplid") == 18) {
                templatePackages.setLayoutResId(R.layout.template_18_section_view);
                // Stores this section's bid for the VIPREDEEMPOINTS action in handleUrlAction.
                SecurePrefs.getInstance(pelnora).putString("key_redeem_points_cat_id", jsonObject.optString("bid"));
                templatePackages.bindCategoryGroups(jsonObject, dataArray);
                templatePackages.getView().setId(jsonObject.optInt("secid"));
                templatePackages.getView().setTag(templatePackages);

                templatePackages.getView().invalidate();


            } else if (jsonObject.optInt("tmplid") == 20) {
                templatePackages.setLayoutResId(R.layout.template_20_section_view);
                templatePackages.bindPointsSection(jsonObject);
                templatePackages.getView().setId(jsonObject.optInt("secid"));
                templatePackages.getView().setTag(templatePackages);

                templatePackages.getView().invalidate();
            } else if (jsonObject.optInt("tmplid") == 21) {
                configureShortLinks(jsonObject, templatePackages);
            } else if (jsonObject.optInt("tmplid") == 22) {
                templatePackages.setLayoutResId(R.layout.template_22_section_view);
                templatePackages.bindSingleLink(jsonObject);
                templatePackages.getView().setId(jsonObject.optInt("secid"));
                templatePackages.getView().setTag(templatePackages);

                templatePackages.getView().invalidate();
            } else if (jsonObject.optInt("tmplid") == 23) {
                templatePackages.setLayoutResId(R.layout.template_23_section_view);
                templatePackages.bindLinkList(jsonObject);
                templatePackages.getView().setId(jsonObject.optInt("secid"));
                templatePackages.getView().setTag(templatePackages);

                templatePackages.getView().invalidate();
            }

            // These common steps run for every tmplid. The view id becomes secid, the order tag
            // becomes the string form of actualOrder (for example "3"), and the items are set
            // before insertion.
            templatePackages.setViewId(jsonObject.optInt("secid"));
            templatePackages.getView().setTag(R.id.tag_id, jsonObject.optString("actualOrder"));
            templatePackages.setItems(dataArray);

            addSectionToContainer(jsonObject, templatePackages);


        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Inserts the section before the first child whose order tag is greater than its actualOrder,
     * or appends it if there is none. With children ordered 1, 3 and 5, a new section of order 4
     * lands at index 2. Children without a tag count as -1, so they never stand ahead of a new
     * section, and a section with an equal order goes after the existing one. This keeps the
     * screen in server order however the per-section answers arrive.
     */
    private void addSectionToContainer(JSONObject jsonObject, TemplatePackages templatePackages) {
        if (sectionContainer.getChildCount() > 0) {
            for (int i = 0; i < sectionContainer.getChildCount(); i++) {
                View child = sectionContainer.getChildAt(i);

                String sChildOrder = (String) child.getTag(R.id.tag_id);
                int childOrder = -1;
                if (!TextUtils.isEmpty(sChildOrder)) {
                    childOrder = Integer.parseInt(sChildOrder);
                }

                if (childOrder > jsonObject.optInt("actualOrder")) {
                    sectionContainer.addView(templatePackages.getView(), i);
                    return;
                }
            }
        }
        sectionContainer.addView(templatePackages.getView());
    }

    /**
     * Applies the same ordering rule as addSectionToContainer to plain views, tagging the view
     * with its order first.
     */
    private void insertSectionView(int sectionOrder, View sView) {
        try {

            sView.setTag(R.id.tag_id, sectionOrder + "");
            if (sectionContainer.getChildCount() > 0) {

                for (int i = 0; i < sectionContainer.getChildCount(); i++) {
                    View child = sectionContainer.getChildAt(i);

                    String sChildOrder = (String) child.getTag(R.id.tag_id);
                    int childOrder = -1;
                    if (!TextUtils.isEmpty(sChildOrder)) {
                        childOrder = Integer.parseInt(sChildOrder);
                    }

                    if (childOrder > sectionOrder) {
                        sectionContainer.addView(sView, i);
                        return;
                    }

                }


            }
            sectionContainer.addView(sView);


        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Templates 12 and 13 share this setup and differ in layout. Template 13 keeps a height of 74
     * with no width set here, while template 12 uses 74 by 64. Both use a header of 124 and snap
     * binding.
     */
    private void configureTemplate12(JSONObject jsonObject, JSONArray dataArray, TemplatePackages templatePackages) {
        templatePackages.setLayoutResId(R.layout.template_12_layout);
        if (jsonObject.optInt("tmplid") == 13) {
            templatePackages.setLayoutResId(R.layout.template_13_layout);
        }
        templatePackages.setItemHeight(pelnora.scaleToScreen(74));

        if (jsonObject.optInt("tmplid") == 12) {
            templatePackages.setItemWidth(pelnora.scaleToScreen(74));
            templatePackages.setItemHeight(pelnora.scaleToScreen(64));
        }
        templatePackages.setHeaderHeight(pelnora.scaleToScreen(124));
        templatePackages.initHeaderSectionAlt();
        templatePackages.getView().setId(jsonObject.optInt("secid"));


        templatePackages.bindSnapSection(dataArray);
        templatePackages.getView().setTag(templatePackages);

        templatePackages.getView().invalidate();
    }

    /**
     * Template 14 uses items of 280 by 120 under a header of 130, with snap binding.
     */
    private void configureTemplate14(JSONObject jsonObject, JSONArray dataArray, TemplatePackages templatePackages) {
        templatePackages.setLayoutResId(R.layout.template_14_view_layout);
        templatePackages.setItemWidth(pelnora.scaleToScreen(280));
        templatePackages.setItemHeight(pelnora.scaleToScreen(120));
        templatePackages.setHeaderHeight(pelnora.scaleToScreen(130));
        templatePackages.initHeaderSectionAlt();
        templatePackages.getView().setId(jsonObject.optInt("secid"));


        templatePackages.bindSnapSection(dataArray);
        templatePackages.getView().setTag(templatePackages);

        templatePackages.getView().invalidate();
    }

    /**
     * Picks the tab whose url, split on "##", has the member's customer_id as its second part.
     * "X##3" with customer_id "3" selects that position; the first match wins and 0 is used when
     * nothing matches. Without shortlinks the section keeps the default layout.
     */
    private void configureShortLinks(JSONObject jsonObject, TemplatePackages templatePackages) {
        JSONArray shortLinks = jsonObject.optJSONArray("shortlinks");

        if (shortLinks != null && shortLinks.length() > 0) {
            boolean selected = true;
            int selectedPosition = 0;

            for (int i = 0; i < shortLinks.length() && selected; i++) {
                JSONObject cObject = shortLinks.optJSONObject(i);

                String arr[] = cObject.optString("url").split("##");
                if (arr.length > 1 && arr[1].equalsIgnoreCase(pelnora.getVipData().optString("customer_id"))) {
                    selected = false;
                    selectedPosition = i;
                }

            }


            templatePackages.setLayoutResId(R.layout.template_21_section_view);
            templatePackages.bindShortLinkTabs(jsonObject, this, selectedPosition);

            templatePackages.getView().setId(jsonObject.optInt("secid"));
            templatePackages.getView().setTag(templatePackages);
            templatePackages.getView().invalidate();
        }

    }

    /**
     * Template 17 is a horizontal banner strip of 102 by 250 items with a right padding of 60.
     */
    private void configureHorizontalList(JSONObject jsonObject, JSONArray dataArray, TemplatePackages templatePackages) {
        templatePackages.setLayoutResId(R.layout.template_banners_horizontal);
        templatePackages.setItemWidth(pelnora.scaleToScreen(102));
        templatePackages.setItemHeight(pelnora.scaleToScreen(250));
        templatePackages.setRightPadding(pelnora.scaleToScreen(60));
        templatePackages.bindVipBanners(dataArray, -1);
        templatePackages.setViewId(jsonObject.optInt("secid"));
        templatePackages.getView().setTag(templatePackages);
    }

    /**
     * Template 15 uses items of 68 by 100 with scrolling locked.
     */
    private void configureTemplate15(JSONObject jsonObject, TemplatePackages templatePackages) {
        templatePackages.setLayoutResId(R.layout.template_15_layout);
        templatePackages.setItemWidth(pelnora.scaleToScreen(68));
        templatePackages.setItemHeight(pelnora.scaleToScreen(100));
        templatePackages.setHeaderHeight(pelnora.scaleToScreen(124));
        templatePackages.setScrollLocked(true);
        templatePackages.initSection();
        templatePackages.getView().setId(jsonObject.optInt("secid"));
        templatePackages.getView().setTag(templatePackages);

        templatePackages.getView().invalidate();
    }

    /**
     * Scrolls to the section whose view id equals the given secid. A non-numeric id throws
     * NumberFormatException, which the caller logs; an unknown id does nothing.
     */
    private void scrollToSection(String sectionId) {

        int secId = Integer.parseInt(sectionId);
        View targetView = sectionContainer.findViewById(secId);

        if (targetView != null) {
            int[] location = new int[2];
            targetView.getLocationOnScreen(location);
            // The app bar is collapsed before the scroll so the target ends up below the toolbar.
            appBar.setExpanded(false);

            int actionBarHeight = 0;
            TypedValue tv = new TypedValue();

            if (pelnora.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }

            // Language "2" leaves an extra fifth of the bar height. With a 56 px bar it scrolls to
            // the view's top minus 67 instead of minus 56.
            if ("2".equalsIgnoreCase(activity.getLanguage())) {

                scrollView.smoothScrollTo(0, targetView.getTop() - actionBarHeight - (int) (actionBarHeight / 5));
            } else {
                scrollView.smoothScrollTo(0, targetView.getTop() - actionBarHeight);

            }
        }


    }


    /**
     * Loads at most the first four items into the four image views, skipping any item whose img is
     * not an http or https URL. The first image only gets its picture. The second to fourth also
     * get the item as tag, with secid and fromPageId 10 added, and this object as click listener,
     * so onClick's last branch passes them to dispatchCallback. A skipped item leaves its image
     * view as it was.
     */
    private void loadSectionImages(JSONArray dataArray, ImageView image1, ImageView image2, ImageView image3, ImageView image4, JSONObject template) {
        try {

            for (int i = 0; i < dataArray.length() && i < 4; i++) {
                JSONObject jsonObject = dataArray.optJSONObject(i);
                String imagePath = jsonObject.optString("img");

                ImageView imageView = null;

                if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {

                    if (i == 0) {
                        imageView = image1;
                    } else if (i == 1) {
                        jsonObject.put("secid", template.optString("secid"));
                        jsonObject.put("fromPageId", 10);
                        image2.setTag(jsonObject);
                        image2.setOnClickListener(VIPRewardsNew.this);
                        imageView = image2;
                    } else if (i == 2) {
                        jsonObject.put("secid", template.optString("secid"));
                        jsonObject.put("fromPageId", 10);
                        image3.setTag(jsonObject);
                        image3.setOnClickListener(VIPRewardsNew.this);

                        imageView = image3;
                    } else if (i == 3) {
                        jsonObject.put("secid", template.optString("secid"));
                        jsonObject.put("fromPageId", 10);
                        image4.setTag(jsonObject);
                        image4.setOnClickListener(VIPRewardsNew.this);
                        imageView = image4;
                    }


                    if (imageView != null) {

                        ImageLoader.loadImageWithError(pelnora, imagePath, imageView, R.drawable.ic_place_holder_new);

                    }

                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);

        }
    }

    /**
     * Clears the container, sorts the list by "order" and numbers the entries 1, 2, 3 and so on as
     * actualOrder, which later insertions use. Sectype 1 goes to showBannerFromJson. Sectypes 9, 7
     * and 10 are requested with an id matching their onApiResponse branch. Sectypes 8 and 11 are
     * built directly from their shortlinks, and other sectypes are skipped. A null or empty list
     * leaves the container empty.
     */
    private void renderSections(JSONArray dataArray) {
        try {
            sectionContainer.removeAllViews();

            if (dataArray != null && dataArray.length() > 0) {


                JSONArray sortedArray = AppUtils.sortJsonArrayByKey(dataArray, "order");
                for (int i = 0; i < sortedArray.length(); i++) {
                    JSONObject jsonObject = sortedArray.optJSONObject(i);

                    jsonObject.put("actualOrder", i + 1);

                    // Stores the section's "ud" under "bid_<bid>_<secid>" before checkBidState is
                    // asked about the same bid and secid.
                    String secId = "bid_" + jsonObject.optString("bid") + "_" + jsonObject.optString("secid");
                    SecurePrefs.getInstance(pelnora).putString(secId, jsonObject.optString("ud"));

                    int reqId = pelnora.checkBidState(jsonObject.optString("bid"), jsonObject.optString("secid"));


                    switch (jsonObject.optInt("sectype")) {

                        case 1:
                            activity.showBannerFromJson(jsonObject, "banners", true, false, this, false);

                            break;

                        case 9:
                            ApiRequests.getInstance().getVipOffers(9, pelnora, this,
                                    forceReload ? 7 : reqId, "viphome", jsonObject.optString("bid"), jsonObject);
                            break;

                        case 7:
                            ApiRequests.getInstance().getPromoBannersByBids(7, pelnora, this, forceReload ? 7 : reqId,
                                    "VIPHome", jsonObject.optString("bid"), jsonObject);
                            break;

                        case 10:
                            ApiRequests.getInstance().getOfferBanners(10, pelnora, this, forceReload ? 7 : reqId,
                                    "viphome", jsonObject.optString("bid"), "", "", "", jsonObject, 1, false);

                            break;

                        case 8:
                        case 11:

                            JSONArray shortLinks = jsonObject.optJSONArray("shortlinks");

                            addSection(jsonObject, false, shortLinks, false);
                            break;


                    }
                }

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // Runs even after a logged exception, so one swipe forces only one render.
        forceReload = false;
    }

    private void expandAndScrollTop(boolean expandToolbar, boolean scrollTop) {

        try {
            // Expands the app bar without animation; onArgumentsReady calls this with both flags
            // true.
            appBar.setExpanded(expandToolbar, false);
            pelnora.setBannerLayout(contentContainer, true);
            if (scrollTop) {
                scrollView.smoothScrollTo(0, 0);
            }
        } catch (Exception e) {
            AppLogger.logException(e);

        }

    }


    /**
     * Sends a silent request for benefits as id 90 with the default params; the answer reaches
     * handleEligibilityResponse through onApiResponse.
     */
    private void fetchBenefits() {

        try {
            ApiRequest apiRequest = new ApiRequest(pelnora, this);
            apiRequest.hideProgress();
            int reqId = 90;
            String sUrl = "getmybenifits";
            apiRequest.sendRequest(reqId, sUrl, activity.getDefaultParams());
        } catch (Exception e) {
            AppLogger.logException(e);

        }


    }


    /**
     * Sends the comma-joined category ids with "from" set to home. reqId 91 or 93 selects which
     * branch of onApiResponse handles the answer.
     */
    private void saveCategoryPreferences(String categoryIds, int reqId) {
        try {
            JSONObject jsonObject = new JSONObject(activity.getDefaultParams());
            jsonObject.put("from", "home");
            jsonObject.put("categoryids", categoryIds);
            ApiRequest apiRequest = new ApiRequest(pelnora, this);
            String sUrl = "UpdateUserPreferences";
            apiRequest.sendRequest(reqId, sUrl, jsonObject.toString());
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }


    }


    /**
     * Routes an item from outside through the same handling as section taps, with an empty url
     * argument and id -1.
     */
    public void openItem(JSONObject bannerItem) {
        onItemAction(bannerItem, "", -1);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be an Pelnora and implement ResultListener; otherwise these casts
        // throw ClassCastException.
        pelnora = (Pelnora) context;
        callbacks = (ResultListener) context;
    }


    /**
     * Branches on the view id. The more links log the URL in their tag. Paid items fill
     * !CATEGORYID! from the item. Banner images fill offerUrlTemplate with the offer id kept under
     * tag key R.id.sub_title_tv. The logo opens benefits, and item_1 and item_2 open benefits at
     * the index in their tag. Any other view must carry a JSONObject tag, which goes to
     * dispatchCallback; another tag type throws and is logged.
     */
    @Override
    public void onClick(View view) {


        try {
            int viewId = view.getId();

            if (R.id.more_title_tv == viewId) {
                String sUrl = (String) view.getTag();
                if (!TextUtils.isEmpty(sUrl)) {
                    activity.logBannerClick(sUrl);
                }
            } else if (R.id.paid_item_iv == viewId) {

                JSONObject offerObject = (JSONObject) view.getTag();
                if (offerObject != null) {
                    String url = offerObject.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        url = url.replace("!CATEGORYID!", offerObject.optString("categoryId"));

                        activity.logBannerClick(url);
                    }

                }
            } else if (R.id.banner_iv == viewId) {

                String id = (String) view.getTag(R.id.sub_title_tv);

                String sUrl = offerUrlTemplate;

                if (!TextUtils.isEmpty(sUrl)) {
                    sUrl = sUrl.replace("!OFFERID!", id);
                    sUrl = sUrl.replace("!REQTYPE!", "1");
                    activity.logBannerClick(sUrl);
                }


            } else if (R.id.logo_iv == viewId) {
                openBenefits();

            } else if (R.id.item_1 == viewId || R.id.item_2 == viewId) {
                int itemPosition = Integer.parseInt(view.getTag().toString());
                // Throws, and is logged, when benefitsData has not arrived yet.
                pelnora.openFragment(BenefitsFragment.newInstance(benefitsData.optJSONArray("data"), itemPosition), BenefitsFragment.class.getName());
            } else {
                JSONObject jsonObject = (JSONObject) view.getTag();
                pelnora.dispatchCallback(jsonObject, 12, false);
            }


        } catch (Exception e) {
            AppLogger.logException(e);
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on pelnora, which onAttach sets before onCreate runs. updateSectionView inflates
        // its sections with this inflater.
        inflater = LayoutInflater.from(pelnora);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        AppUtils.toggleLanguage(activity);

        View rootView = inflater.inflate(R.layout.fragment_vip_rewards_new, container, false);

        AnalyticsEvents.getInstance().sendPageview(activity, "VIP Home");

        try {

            Bundle bundle = getArguments();
            // A "fromPlace" of "vipcategory" starts request 5011 below, whose answer opens the
            // categories dialog.
            String action = bundle != null ? bundle.getString("fromPlace") : "";
            sectionContainer = rootView.findViewById(R.id.section_container);
            loadingView = rootView.findViewById(R.id.load_view);
            contentContainer = rootView.findViewById(R.id.section_container2);
            appBar = rootView.findViewById(R.id.app_bar);
            scrollView = rootView.findViewById(R.id.scroll_view);
            tierLabel = rootView.findViewById(R.id.start_membership_tv);

            // Screens 480 px wide or less get a 12 sp tier label.
            if (pelnora.getResources().getDisplayMetrics().widthPixels <= 480) {
                tierLabel.setTextSize(12f);
            }

            tierIcon = rootView.findViewById(R.id.logo_iv);
            tierIcon.setOnClickListener(this);
            tier1Badge = rootView.findViewById(R.id.tier1_badge);
            tier2Badge = rootView.findViewById(R.id.tier2_badge);
            tier3Badge = rootView.findViewById(R.id.tier3_badge);
            tier3Badge = rootView.findViewById(R.id.tier3_badge);
            tier4Badge = rootView.findViewById(R.id.tier4_badge);
            tier5Badge = rootView.findViewById(R.id.tier5_badge);
            pointsView = rootView.findViewById(R.id.points_tv);

            pointsView.setTypeface(TypefaceCache.getInstance(pelnora).getMediumFontForLanguage());

            updateTierBadge(SecurePrefs.getInstance(pelnora).getString("customer_id"));

            appBar.addOnOffsetChangedListener(this);


            swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
            swipeRefresh.setColorSchemeResources(R.color.red, R.color.red, R.color.red, R.color.red, R.color.red);
            // A swipe sets forceReload and requests the sections with flag 7, so every section is
            // fetched again. The spinner stays until stopRefreshDelayed clears it two seconds
            // after an answer.
            swipeRefresh.setOnRefreshListener(() -> {
                forceReload = true;
                ApiRequests.getInstance().getHomeSections(pelnora, 7, VIPRewardsNew.this,
                        2000, "vipsectionorder" + activity.getLanguage() + AppUtils.getB2bUserType(activity), "3", false);

                swipeRefresh.setEnabled(false);
                swipeRefresh.setRefreshing(true);
            });


            View paidView = rootView.findViewById(R.id.paid_rewards_view);
            View freeView = rootView.findViewById(R.id.free_rewards_view);

            TextView paidTitle = paidView.findViewById(R.id.title_tv);
            TextView freeTitle = freeView.findViewById(R.id.title_tv);

            paidTitle.setText(AppStringsManager.getInstance().getStringOrResource(activity, "paidrewards", R.string.paid_rewards));
            freeTitle.setText(AppStringsManager.getInstance().getStringOrResource(activity, "freerewards", R.string.free_rewards));


            RecyclerView paidRecyclerview = paidView.findViewById(R.id.container_view);
            RecyclerView freeRecyclerview = freeView.findViewById(R.id.container_view);
            paidMoreLink = paidView.findViewById(R.id.more_title_tv);
            freeMoreLink = freeView.findViewById(R.id.more_title_tv);

            paidMoreLink.setTypeface(TypefaceCache.getInstance(pelnora).getMediumFontForLanguage());
            freeMoreLink.setTypeface(TypefaceCache.getInstance(pelnora).getMediumFontForLanguage());


            paidMoreLink.setOnClickListener(this);
            freeMoreLink.setOnClickListener(this);

            paidRecyclerview.setNestedScrollingEnabled(false);
            freeRecyclerview.setNestedScrollingEnabled(false);

            LinearLayoutManager layoutManager = new LinearLayoutManager(pelnora);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            paidRecyclerview.setLayoutManager(layoutManager);

            // Each RecyclerView needs its own LayoutManager, because sharing one instance between
            // two of them throws.
            layoutManager = new LinearLayoutManager(pelnora);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            freeRecyclerview.setLayoutManager(layoutManager);


            paidRewardsAdapter = new BannerAdapter2(pelnora);
            categoriesAdapter = new CategoryAdapter(pelnora);

            paidRewardsAdapter.setClickListener(this);
            categoriesAdapter.setClickListener(this);
            paidRewardsAdapter.onPositionSelected(pelnora.scaleToScreen(160));
            paidRewardsAdapter.onPositionChanged(pelnora.scaleToScreen(110));
            paidRecyclerview.setAdapter(paidRewardsAdapter);
            freeRecyclerview.setAdapter(categoriesAdapter);

            forceReload = false;

            if ("vipcategory".equalsIgnoreCase(action)) {
                ApiRequests.getInstance().getUserPreferences(5011, activity, VIPRewardsNew.this, 7, null);

            }


        } catch (Exception e) {
            AppLogger.logException(e);
        }


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the screen is shown again. The toolbar colour follows the app bar position
        // recorded in onOffsetChanged.
        if (!hidden) {
            pelnora.onLocaleChecked(true);
            if (appBarAtTop) {
                callbacks.updateToolbar(android.R.color.transparent, false, true, "", R.drawable.profile_icon_new_white);
            } else {
                callbacks.updateToolbar(android.R.color.white, false, true, "", R.drawable.profile_icon_new_white);
            }
            refreshTierAndPoints();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        pelnora.onAppBarOffsetChanged(appBarLayout, verticalOffset, 5);
        // Swipe refresh works only while the app bar is fully expanded, so a pull inside a
        // collapsed header scrolls instead.
        swipeRefresh.setEnabled(verticalOffset == 0);

        appBarAtTop = (verticalOffset == 0);

    }

    @Override
    public void onResume() {


        try {
            super.onResume();
            refreshTierAndPoints();

            // After 30 ms, the sections are requested again with flag 3, but only when
            // "refreshvip" is "y" and no sections request is pending. The flag is reset to "n" so
            // the next resume does not repeat the request.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {

                if ("y".equalsIgnoreCase(SecurePrefs.getInstance(pelnora).getString("refreshvip"))
                        && !refreshPending
                ) {

                    ApiRequests.getInstance().getHomeSections(pelnora, 3, VIPRewardsNew.this,
                            2000, "vipsectionorder" + activity.getLanguage() + AppUtils.getB2bUserType(activity), "3",
                            false);

                    SecurePrefs.getInstance(pelnora).putString("refreshvip", "n");
                    refreshPending = true;
                }

            }, 30);
        } catch (Exception e) {
            AppLogger.logException(e);
        }


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            if (fromHomeTab) {
                pelnora.showAlertPopup("1", this);
            }
            pelnora.onLocaleChecked(true);
            callbacks.updateToolbar(android.R.color.transparent, false, true, "", R.drawable.profile_icon_new_white);

            // After 20 ms, the sections are requested with flag 3 when vipsectiontime equals the
            // vipsectiontime_local saved by the last successful render, and with 7 otherwise,
            // including when vipsectiontime is empty. The benefits request is sent every time,
            // even when a sections request is already pending.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {

                String lastTime = SecurePrefs.getInstance(pelnora).getString("vipsectiontime");
                int refreshFlag = 7;
                if (!TextUtils.isEmpty(lastTime)) {
                    if (lastTime.equalsIgnoreCase(SecurePrefs.getInstance(pelnora).getString("vipsectiontime_local"))) {
                        refreshFlag = 3;
                    }
                }

                if (!refreshPending) {
                    ApiRequests.getInstance().getHomeSections(pelnora, refreshFlag, VIPRewardsNew.this,
                            2000, "vipsectionorder" + activity.getLanguage() + AppUtils.getB2bUserType(activity), "3",
                            false);

                    SecurePrefs.getInstance(pelnora).putString("refreshvip", "n");
                    refreshPending = true;
                }

                fetchBenefits();

            }, 20);

            // Shows the header and content at once instead of waiting for the sections answer.
            showContent();


        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Runs only when VIP data is stored. It updates the badge and label, and animates the points
     * view only when the stored balance differs from the shown one. Text "1,250" reads as 1250, so
     * a stored 1300 restarts the count-up while 1250 leaves it alone. An empty view always
     * animates, a stored "null" or empty value counts as 0, and a non-numeric value throws and is
     * logged.
     */
    private void refreshTierAndPoints() {
        try {

            if (!TextUtils.isEmpty(SecurePrefs.getInstance(pelnora).getString("vipdata"))) {
                updateTierBadge(SecurePrefs.getInstance(pelnora).getString("customer_id"));

                String balText = SecurePrefs.getInstance(pelnora).getString("current_om_points");

                int points = 0;
                if (!TextUtils.isEmpty(balText) && !"null".equalsIgnoreCase(balText)) {
                    points = Integer.parseInt(balText);
                } else {
                    points = Integer.parseInt("0");
                }

                if (TextUtils.isEmpty(pointsView.getText().toString()) ||
                        (points != Integer.parseInt(pointsView.getText().toString().replaceAll("[^0-9]", "")))) {
                    pointsView.setTargetNumber(points).start();
                    pointsView.invalidate();
                }

                tierLabel.setText(customerTier);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    @Override
    public void onItemAction(JSONObject jsonObject, String sUrl, int id) {

        try {

            // Items with a url are offered to handleUrlAction first. Null items, items without a
            // url and unhandled items go to dispatchCallback with 12.
            if (jsonObject != null) {
                String url = jsonObject.optString("url");

                if (!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {

                    boolean handled = handleUrlAction(jsonObject, url);
                    if (handled) {
                        return;
                    }
                }
            }


            pelnora.dispatchCallback(jsonObject, 12, false);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onDataError(String tabName, int templateId, JSONObject bundle) {

    }

    private void showContent() {
        // Called from onViewCreated, from the request 1 answer and from onEvent action 1.
        loadingView.setVisibility(View.GONE);
        refreshTierAndPoints();
        pelnora.setBannerLayout(contentContainer, isVisible());
    }

    /**
     * Hides all five badges first so that at most one shows. "1" to "5" set the icon, the badge
     * and the app bar colour, with 4 and 5 sharing blue. Any other value leaves all badges hidden
     * and the icon and colour unchanged. The tier label is reloaded from SecurePrefs on each call.
     */
    private void updateTierBadge(String tierNum) {
        try {
            tier1Badge.setVisibility(View.INVISIBLE);
            tier4Badge.setVisibility(View.INVISIBLE);
            tier3Badge.setVisibility(View.INVISIBLE);
            tier2Badge.setVisibility(View.INVISIBLE);
            tier5Badge.setVisibility(View.INVISIBLE);

            customerTier = SecurePrefs.getInstance(pelnora).getString("customer_tier");

            if ("5".equalsIgnoreCase(tierNum)) {
                tierIcon.setImageResource(R.drawable.vipdiamond);
                tier5Badge.setVisibility(View.VISIBLE);
                appBar.setBackgroundColor(ContextCompat.getColor(pelnora, R.color.vip_blue));
            } else if ("4".equalsIgnoreCase(tierNum)) {
                tierIcon.setImageResource(R.drawable.vipplatinum);
                tier4Badge.setVisibility(View.VISIBLE);
                appBar.setBackgroundColor(ContextCompat.getColor(pelnora, R.color.vip_blue));

            } else if ("3".equalsIgnoreCase(tierNum)) {
                tierIcon.setImageResource(R.drawable.vipgold);
                tier3Badge.setVisibility(View.VISIBLE);
                appBar.setBackgroundColor(ContextCompat.getColor(pelnora, R.color.vip_gold));


            } else if ("2".equalsIgnoreCase(tierNum)) {
                tierIcon.setImageResource(R.drawable.vipsilver);
                tier2Badge.setVisibility(View.VISIBLE);
                appBar.setBackgroundColor(ContextCompat.getColor(pelnora, R.color.vip_green));

            } else if ("1".equalsIgnoreCase(tierNum)) {
                tierIcon.setImageResource(R.drawable.vipbronze);
                tier1Badge.setVisibility(View.VISIBLE);
                appBar.setBackgroundColor(ContextCompat.getColor(pelnora, R.color.vip_red));

            }
            tierLabel.setText(customerTier);
        } catch (Exception e) {
            AppLogger.logException(e);

        }
    }


    @Override
    public void onBannerClick(JSONObject jsonObject) {
        try {

            // Banners whose url contains HOME##SECTION are ignored here. Other banners get secid 1
            // before dispatch, and a null banner reaches dispatchCallback as null.
            if (jsonObject != null) {
                String url = jsonObject.optString("url");

                if (!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {
                    if (url.contains("HOME##SECTION")) {
                        return;
                    }
                }
                jsonObject.put("secid", 1);

            }


            pelnora.dispatchCallback(jsonObject, 12, false);

        } catch (Exception e) {
            AppLogger.logException(e);
        }


    }

    @Override
    public void onDataLoaded(Object baseResponse, int templateType, boolean bFavouriteStatus, String subCat, Object mainPojo, Object appModel) {

        // Type 143 carries a section list with its template in mainPojo. tmplid 7 refreshes or
        // builds the image grid; tmplids 1, 91, 3, 4, 5, 12, 13 and 14 go to addSection; other
        // tmplids are dropped. Type 12 always goes to addSection.
        if (templateType == 143) {
            JSONObject jObject = (JSONObject) mainPojo;
            if (jObject != null) {

                if (jObject.optInt("tmplid") == 1 || jObject.optInt("tmplid") == 91 || jObject.optInt("tmplid") == 3 || jObject.optInt("tmplid") == 4 || jObject.optInt("tmplid") == 5) {
                    addSection(jObject, false, (JSONArray) baseResponse, true);
                } else if (jObject.optInt("tmplid") == 7) {
                    updateSectionView((JSONArray) baseResponse, jObject);
                } else if (jObject.optInt("tmplid") == 12 || jObject.optInt("tmplid") == 13 || jObject.optInt("tmplid") == 14) {
                    addSection(jObject, false, (JSONArray) baseResponse, true);
                }
            }
        } else if (templateType == 12) {
            addSection((JSONObject) mainPojo, false, (JSONArray) baseResponse, true);
        }
    }

    @Override
    public void onEvent(int actionId, Object dataObject) {
        try {
            if (actionId == 1) {
                showContent();
            } else if (actionId == 5) {
                pelnora.showBalanceAllowance();
            } else if (actionId == 6) {
                pelnora.openSimSettings();
            } else if (actionId == 7) {


                if (dataObject != null && !dataObject.toString().equalsIgnoreCase("")) {
                    saveCategoryPreferences(dataObject.toString(), 91);
                }
            } else if (actionId == 93) {
                SecurePrefs.getInstance(pelnora).putString("categorypopupshown" + pelnora.getMsisdn(), "y");
                if (dataObject == null || dataObject.toString().equalsIgnoreCase("")) {
                    if (popupAction == 92) {
                        pelnora.openRedeemPoints(categoryRequest.optString("parentCategoryId"), categoryRequest.optString("id"), 0, 1);

                    } else if (popupAction == 94) {
                        pelnora.openRedeemPoints(categoryRequest.optString("bid"), "", 0, 2);

                    } else
                        pelnora.openRedeemPoints(selectedCategoryIds, "", 0, 1);
                } else {
                    saveCategoryPreferences(dataObject.toString(), 93);
                }
            } else if (actionId == 104) {
                // Opens benefits at customer_id minus one, so "3" gives position 2. This works by
                // position, unlike openBenefits, which matches ids.
                int position = Integer.parseInt(pelnora.getVipData().getString("customer_id")) - 1;
                pelnora.openFragment(BenefitsFragment.newInstance(benefitsData.optJSONArray("data"), position), BenefitsFragment.class.getName());
            }

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onStatusEvent(int status, Object object) {
        // Status 93 opens the same destination as the empty-choice path of onEvent 93, without
        // saving anything or setting the popup flag.
        if (status == 93) {
            try {
                if (popupAction == 92) {
                    pelnora.openRedeemPoints(categoryRequest.optString("parentCategoryId"), categoryRequest.optString("id"), 0, 1);

                } else if (popupAction == 94) {
                    pelnora.openRedeemPoints(categoryRequest.optString("bid"), "", 0, 2);

                } else
                    pelnora.openRedeemPoints(selectedCategoryIds, "", 0, 1);
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        }
    }

    @Override
    public void onApiResponse(int actionId, Object baseResponse, boolean bFavouriteStatus, Object actionObject) {
        try {
            // Every answer first schedules the spinner to stop. Exceptions from any handler,
            // including JSON parse errors, are logged at the end of this method.
            stopRefreshDelayed();
            if (actionId == 5011) {
                showCategoryPopup(baseResponse);
            } else if (actionId == 2000) {
                handleSectionsResponse(baseResponse);
            } else if (actionId == 3) {


                JSONObject jsonObject = new JSONObject(baseResponse.toString());
                if (AppUtils.isStatusSuccess(jsonObject)) {
                    // Request 3 fills the paid rewards strip and its more link, and stores the
                    // detail URL template used by banner taps.
                    paidMoreLink.setTag(jsonObject.optString("moreurl"));

                    if (!TextUtils.isEmpty(jsonObject.optString("moreText"))) {
                        paidMoreLink.setText(getString(R.string.more_text, jsonObject.optString("moreText"), " >"));
                        paidMoreLink.setVisibility(View.VISIBLE);
                    } else
                        paidMoreLink.setVisibility(View.GONE);
                    offerUrlTemplate = jsonObject.optString("detailsUrl");

                    paidRewardsAdapter.setBanners(jsonObject.optJSONArray("offers"));

                    paidRewardsAdapter.notifyDataSetChanged();


                }
                return;
            } else if (actionId == 4) {



                JSONObject jsonObject = new JSONObject(baseResponse.toString());
                if (AppUtils.isStatusSuccess(jsonObject)) {
                    freeMoreLink.setTag(jsonObject.optString("moreurl"));

                    if (!TextUtils.isEmpty(jsonObject.optString("moreText"))) {
                        freeMoreLink.setText(getString(R.string.more_text, jsonObject.optString("moreText"), " >"));
                        freeMoreLink.setVisibility(View.VISIBLE);
                    } else
                        freeMoreLink.setVisibility(View.GONE);

                    // Request 4 fills the free rewards strip with categories. A missing moreText
                    // hides the more link.
                    categoriesAdapter.setCategories(jsonObject.optJSONArray("categories"));
                    categoriesAdapter.notifyDataSetChanged();


                }


            } else if (actionId == 5) {

                JSONObject jObject = new JSONObject(baseResponse.toString());
                JSONObject jExtra = new JSONObject();
                jExtra.put("Number", pelnora.getMsisdn());
                jExtra.put("Level", customerTier);
                jExtra.put("Available_points", jObject.optString("playPoints"));

                // Only an ineligible answer shows a dialog, with its status_desc.
                if (AppUtils.isStatusSuccess(jObject)) {
                    jExtra.put("Eligibility_status", "eligible");

                } else {

                    jExtra.put("Eligibility_status", "Ineligible");

                    pelnora.showMessageDialog(R.drawable.cvv, "", jObject.optString("status_desc"), -1,
                            getString(R.string.ok), "", this, null);

                }


            } else if (actionId == 1) {
                handleUserStatus(baseResponse);

            } else if (actionId == 9) {
                handlePromoResponse(baseResponse, (JSONObject) actionObject);
            } else if (actionId == 10) {
                handleOffersResponse(baseResponse, (JSONObject) actionObject);

            } else if (actionId == 7) {
                handleBannersResponse(baseResponse, (JSONObject) actionObject);
            } else if (actionId == 93) {
                // Handles the save that followed dialog 93. It sets the flag, shows status_desc
                // whatever the status, and then opens the destination chosen by popupAction.
                SecurePrefs.getInstance(pelnora).putString("categorypopupshown" + pelnora.getMsisdn(), "y");
                JSONObject jsonObject = new JSONObject(baseResponse.toString());
                pelnora.showSnackbar(jsonObject.optString("status_desc"));
                if (popupAction == 92) {
                    pelnora.openRedeemPoints(categoryRequest.optString("parentCategoryId"), categoryRequest.optString("id"), 0, 1);

                } else if (popupAction == 94) {
                    pelnora.openRedeemPoints(categoryRequest.optString("bid"), "", 0, 2);

                } else
                    pelnora.openRedeemPoints(selectedCategoryIds, "", 0, 1);
            } else if (actionId == 92 || actionId == 94) {
                handleCategoryList(baseResponse, actionObject, actionId);
            } else if (actionId == 91) {
                handleCategoryPopupError(baseResponse);
            } else if (actionId == 90) {
                handleEligibilityResponse(baseResponse);
            }


        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public boolean isBlocked() {
        // Tells the host the VIP screen is being left before Parent decides.
        pelnora.onVipScreenExit();
        return super.isBlocked();
    }

    @Override
    public void onArgumentsReady(Bundle bundle) {
        try {
            super.onArgumentsReady(bundle);
            // New arguments reset the view: the app bar is expanded and the content is scrolled to
            // the top.
            expandAndScrollTop(true, true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }


    }

    public void setFromHomeTab(boolean fromHomeTab) {
        // Read in onViewCreated, so it has effect only when set before the view is created.
        this.fromHomeTab = fromHomeTab;
    }

    public void reload() {
        try {
            // Repeats onResume's steps: the tier and points refresh and the sections request gated
            // by refreshvip.
            onResume();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onError2(int requestId, String desc) {

        super.onError2(requestId, desc);

        stopRefreshDelayed();
        // Only a failed sections request clears refreshPending, so that a later visit can ask
        // again; the spinner stops on any error.
        if (requestId == 2000) {
            refreshPending = false;
        }

    }
}
