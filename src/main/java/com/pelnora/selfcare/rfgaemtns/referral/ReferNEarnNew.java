/*
 * Builds the refer-and-earn screen: a banner carousel, a "how it works" list and share buttons
 * that send a referral link through a chosen app. One ResponseListener handles several requests,
 * told apart by type: 1 loads the referral data, 3 loads the how-it-works list, 4 logs a share,
 * and requestCode (100) returns a short link. A share tap goes through shareWithApp and shareToApp
 * to shareToSocial, which asks for a short link. The link then arrives in onApiResponse and goes
 * to openShareLink. If the referral data has not arrived yet, the chosen channel is parked in
 * pendingShare and pendingChannel and finished when the type 1 reply comes in.
 */
package com.pelnora.selfcare.rfgaemtns.referral;

import app.adapters.GuideAdapter;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;
import app.network.ApiRequest;

import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.ApiRequests;
import app.core.ApiUrls;
import app.core.AppStringsManager;
import app.core.SecurePrefs;

import app.databinding.HomeBannersBinding;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferNEarnNew extends Parent implements View.OnClickListener, ActionListener, ResponseListener, ActionCallback {
    private HomeBannersBinding binding;
    private GuideAdapter shareAdapter;
    /**
     * Type number for short-link requests; it must differ from 1, 3 and 4 so that onApiResponse
     * can tell the replies apart.
     */
    private final int requestCode = 100;
    /**
     * Whole type 1 reply object, kept only when status_code is "0"; its per-channel objects and
     * "code" field feed every share.
     */
    private JSONObject referralData;
    /**
     * Set when a share is tapped before referralData exists; the type 1 reply or error clears it,
     * so one tap gives at most one share or one snackbar.
     */
    private boolean pendingShare = false;
    private String pendingChannel;
    private Dialog progressDialog;

    private void loadReferralCode() {
        try {
            ApiRequest apiRequest = new ApiRequest(activity, this);
            // Type 1 request; its reply fills referralData and may finish a pending share.
            apiRequest.sendRequest(1, "RefereeCode", activity.getDefaultParams());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Each size is a base value that activity.scaleToScreen turns into pixels, so these views keep
     * their proportions across screen sizes.
     */
    private void sizeViews() {
        binding.firstImage.getLayoutParams().width = activity.scaleToScreen(328);
        binding.firstImage.getLayoutParams().height = activity.scaleToScreen(126);
        binding.secondImage.getLayoutParams().width = activity.scaleToScreen(37);
        binding.secondImage.getLayoutParams().height = activity.scaleToScreen(37);
        binding.shareInclude.walletIcon.getLayoutParams().width = activity.scaleToScreen(30);
        binding.shareInclude.walletIcon.getLayoutParams().height = activity.scaleToScreen(30);
        binding.shareInclude.homeIcon.getLayoutParams().width = activity.scaleToScreen(30);
        binding.shareInclude.homeIcon.getLayoutParams().height = activity.scaleToScreen(30);
        binding.shareInclude.billIcon.getLayoutParams().width = activity.scaleToScreen(30);
        binding.shareInclude.billIcon.getLayoutParams().height = activity.scaleToScreen(30);
        binding.shareInclude.arrowIcon.getLayoutParams().width = activity.scaleToScreen(30);
        binding.shareInclude.arrowIcon.getLayoutParams().height = activity.scaleToScreen(30);
        binding.shareInclude.balanceLayout.getLayoutParams().width = activity.scaleToScreen(170);
        binding.shareInclude.balanceLayout.getLayoutParams().height = activity.scaleToScreen(30);
    }

    private void setupRecycler() {
        shareAdapter = new GuideAdapter(activity);
        binding.referralInclude.itemList.setAdapter(shareAdapter);
        binding.referralInclude.itemList.setLayoutManager(new LinearLayoutManager(activity));
        binding.referralInclude.itemList.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is off so the list scrolls with the outer scrollView instead of on its
        // own.
        binding.referralInclude.itemList.setNestedScrollingEnabled(false);
    }

    private void loadHowItWorks() {
        try {
            ApiRequest apiRequest = new ApiRequest(activity, this);
            // Loads quietly, without the progress indicator, since it runs alongside the
            // referral-code request at startup.
            apiRequest.hideProgress();
            apiRequest.sendRequest(3, "howitworks", activity.getDefaultParams());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Precondition: referralData is non-null. Each package name maps to a key in referralData and
     * a display name used as the channel. For example, "com.whatsapp" reads "whatsapp" and passes
     * "WhatsApp". An unknown app, or a missing key, silently shares nothing.
     */
    public void shareToApp(String app) {
        JSONObject item;
        switch (app) {
            case "com.viber.voip":
                item = referralData.optJSONObject("viber");
                if (item != null) {
                    shareContent(item, app, "Viber");
                }
                break;
            case "com.whatsapp":
                item = referralData.optJSONObject("whatsapp");
                if (item != null) {
                    shareContent(item, app, "WhatsApp");
                }
                break;
            case "SMS":
                item = referralData.optJSONObject("sms");
                if (item != null) {
                    shareContent(item, app, "SMS");
                }
                break;
            case "com.facebook.katana":
                item = referralData.optJSONObject("facebook");
                if (item != null) {
                    shareContent(item, app, "Facebook");
                }
                break;
            case "com.facebook.orca":
                item = referralData.optJSONObject("messanger");
                if (item != null) {
                    shareContent(item, app, "Messanger");
                }
                break;
        }
    }

    // Shares right away when the referral data is loaded, otherwise loads it first and shares once it arrives
    public void shareWithApp(final String app) {
        // Installed apps and SMS follow the same path: share now if the data is loaded, otherwise
        // queue the channel and reload the referral code.
        if (AppUtils.isPackageInstalled(activity, app)) {
            if (referralData != null) {
                shareToApp(app);
            } else {
                // Only one pending channel is kept, so a second tap before the reply arrives
                // replaces the first choice.
                pendingShare = true;
                pendingChannel = app;
                loadReferralCode();
            }
        } else {
            // SMS is checked here so it can still go ahead when no package by that name is
            // installed; any other missing app gets the chooser dialog instead.
            if (app.equalsIgnoreCase("SMS")) {
                if (referralData != null) {
                    shareToApp(app);
                } else {
                    pendingShare = true;
                    pendingChannel = app;
                    loadReferralCode();
                }
            } else {
                showShareChooser();
            }
        }
    }

    private void loadBanner() {
        // Banner content comes back through onDataLoaded, or through onDataError when it can't be
        // loaded.
        activity.showBanner(2, 96, null, this, true, false, false);
    }

    public void dismissDialog() {
        try {
            // Dismisses only if a dialog exists, and clears the reference so a repeated call does
            // nothing.
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds the short-link request from the channel's title, description and image, plus the
     * referral code. TYPE is the display name, such as "WhatsApp", sent as "channel". account is
     * the package name or "SMS", handed to getShortUrl. The reply returns with type requestCode.
     */
    private void shareToSocial(String title, String message, String url, String account, String TYPE) {
        try {
            dismissDialog();
            JSONObject params = new JSONObject();
            params.put("socialtitle", title);
            params.put("socialdesc", message);
            params.put("socialimgurl", url);
            params.put("refcode", referralData.optString("code"));
            params.put("lang", AppUtils.getLanguageCode(activity));
            params.put("channel", TYPE);
            ApiRequests.getInstance().getShortUrl(activity, this, requestCode, params, account);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void shareContent(JSONObject item, String type, String value) {
        // Defaults to empty strings so a null item still produces a request, with empty title,
        // description and image.
        String title = "", msg = "", url = "";
        if (item != null) {
            title = item.optString("title");
            msg = item.optString("desc");
            url = item.optString("image");
        }
        share(title, msg, url, type, value);
    }

    /**
     * Public entry point that wraps shareToSocial so that any exception is logged instead of
     * thrown to the caller.
     */
    public void share(String title, String message, String url, String account, String TYPE) {
        try {
            shareToSocial(title, message, url, account, TYPE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static ReferNEarnNew newInstance() {
        return new ReferNEarnNew();
    }

    @Override
    public void onEvent(int TYPE, Object DATA) {

    }

    @Override
    public void onStatusEvent(int TYPE, Object DATA) {

    }

    /**
     * Banner load failed: the carousel is hidden and the static texts and image are shown in its
     * place.
     */
    @Override
    public void onDataError(String message, int type, JSONObject params) {
        // With language code "2", textFour gets dp6 horizontal margins on both sides.
        if ("2".equalsIgnoreCase(AppUtils.getLanguageCode(activity))) {
            AppUtils.setMargins(binding.textFour, activity.getResources().getDimensionPixelSize(R.dimen.dp6), 0, activity.getResources().getDimensionPixelSize(R.dimen.dp6), 0);
        }
        binding.customizedBanners.setVisibility(View.GONE);
        binding.textThree.setVisibility(View.VISIBLE);
        binding.textFour.setVisibility(View.VISIBLE);
        binding.firstImage.setVisibility(View.VISIBLE);
    }

    private void showHowItWorks(Object respString) {
        try {
            // The cast expects the response as a JSONObject, unlike the type 1 branch, which
            // parses the response's string form.
            JSONObject response = (JSONObject) respString;
            boolean flag = false;
            if (response.optString("status_code").equalsIgnoreCase("0")) {
                JSONArray jsonArray = response.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() != 0) {
                    flag = true;
                    shareAdapter.setItems(jsonArray);
                }
            }
            // Any failure, a non-zero status or an empty data array hides both the list and its
            // title, so no empty section is left on screen.
            if (!flag) {
                binding.referralInclude.itemList.setVisibility(View.GONE);
                binding.referralInclude.titleText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void onShortLinkResult(Object respons, Object tag) {
        try {
            JSONObject shareString = (JSONObject) respons;
            if (AppUtils.isStatusSuccess(shareString)) {
                // The tag is read as the channel, so it has to be the same package name or "SMS"
                // that shareToApp worked with.
                openShareLink((String) tag, shareString.optString("shortlink"));
            } else {
                activity.showSnackbar(shareString.optString("status_desc"));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void openShareLink(String channel, String link) {
        dismissDialog();
        // SMS does not share directly: the link and referral code are saved in SecurePrefs, and
        // contacts permission is requested with code 8002, so the send happens after the user
        // picks contacts.
        if (channel.equalsIgnoreCase("SMS")) {
            SecurePrefs.getInstance(activity).putString("smslink", link);
            SecurePrefs.getInstance(activity).putString("incode", referralData.optString("code"));
            activity.requestContactsPermission(8002);
            return;
        }
        // Any other channel receives the link as plain text.
        AppUtils.shareText("", activity, channel, link);
    }

    @Override
    public void onApiResponse(int TYPE, Object respString, boolean isFile, Object tag) {
        // Replies are routed by type; type 4, the share notification, has no branch and its reply
        // is ignored.
        if (TYPE == 3) {
            showHowItWorks(respString);
        } else if (TYPE == requestCode) {
            onShortLinkResult(respString, tag);
        } else if (TYPE == 1) {
            try {
                JSONObject rootObject = new JSONObject(respString.toString());
                if (rootObject.optString("status_code").equalsIgnoreCase("0")) {
                    // referralData is replaced only on success, so a failed reload keeps any
                    // earlier data.
                    referralData = rootObject;
                    if (pendingShare) {
                        pendingShare = false;
                        // Finishes the share that was waiting for this data, using the channel
                        // saved in shareWithApp.
                        shareToApp(pendingChannel);
                    }
                } else {
                    // On a non-zero status the pending share is dropped with a "share later"
                    // message, and nothing retries it.
                    if (pendingShare) {
                        pendingShare = false;
                        activity.showSnackbarResource(R.string.share_later);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    private void showShareChooser() {
        activity.showMessageDialog(R.drawable.app_icon_share, "", AppStringsManager.getInstance().getStringOrResource(activity, "aiiiyd", R.string.aiiiyd), -1, getString(R.string.shari), "", this, null);
    }

    @Override
    public void onError2(int TYPE, String message) {
        // The parent's handling runs first, then type-specific cleanup.
        super.onError2(TYPE, message);
        if (TYPE == 3) {
            binding.referralInclude.itemList.setVisibility(View.GONE);
            binding.referralInclude.titleText.setVisibility(View.GONE);
        } else if (TYPE == 1) {
            // Same outcome as a failed type 1 status: the queued share is dropped and the user is
            // told to try later.
            if (pendingShare) {
                pendingShare = false;
                pendingChannel = "";
                activity.showSnackbarResource(R.string.share_later);
            }
        }
    }

    @Override
    public void onDataLoaded(Object itemsJsonObj, int TYPE, boolean response, String APICODE, Object JSONTYPE, Object DATA) {
        try {
            JSONArray montageList = (JSONArray) itemsJsonObj;
            // An empty list leaves the carousel as it was; a non-array result throws and is only
            // logged.
            if (montageList.length() > 0) {
                binding.customizedBanners.setItems(montageList);
                binding.customizedBanners.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scroll_up:
                scrollToTop();
                break;
            case R.id.txtDetailsReferral:
                trackEvent("Refer and Earn", "T&C  clicked");
                String url = ApiUrls.getInstance().getUrl("referraltnc_en");
                // The language comes from SecurePrefs here, not from getLanguageCode as in
                // onDataError; "2" picks the _mm URL.
                if (SecurePrefs.getInstance(activity).getString("language").equals("2")) {
                    url = ApiUrls.getInstance().getUrl("referraltnc_mm");
                }
                activity.logBannerClick(url);
                break;
            case R.id.viber_share:
                trackEvent("Refer and Earn", "Viber clicked");
                AnalyticsEvents.getInstance().sendClick(activity, "Viber");
                // The share is logged to the server before the share flow starts, so the log is
                // sent even if that flow ends in the chooser or a snackbar.
                notifyShare("VIBER");
                shareWithApp("com.viber.voip");
                break;
            case R.id.sms_share:
                trackEvent("Refer and Earn", "SMS clicked");
                AnalyticsEvents.getInstance().sendClick(activity, "SMS");
                notifyShare("SMS");
                shareWithApp("SMS");
                break;
            case R.id.wpp_share:
                trackEvent("Refer and Earn", "Whatsapp clicked");
                AnalyticsEvents.getInstance().sendClick(activity, "Whatsapp");
                notifyShare("WHATSAPP");
                shareWithApp("com.whatsapp");
                break;
            case R.id.fb_share:
                trackEvent("Refer and Earn", "fb post clicked");
                AnalyticsEvents.getInstance().sendClick(activity, "facebook");
                notifyShare("FACEBOOK");
                shareWithApp("com.facebook.katana");
                break;
            case R.id.fb_share_m:
                trackEvent("Refer and Earn", "fb messanger clicked");
                AnalyticsEvents.getInstance().sendClick(activity, "Messenger");
                notifyShare("MESSANGER");
                shareWithApp("com.facebook.orca");
                break;
            case R.id.txtFaqRefferal:
                trackEvent("Refer and Earn", "FAQ  clicked");
                String murl = ApiUrls.getInstance().getUrl("referralfaq_en");
                if (SecurePrefs.getInstance(activity).getString("language").equals("2")) {
                    murl = ApiUrls.getInstance().getUrl("referralfaq_mm");
                }
                activity.logBannerClick(murl);
                break;
            case R.id.btnReferRewards:
                activity.showReferralRewards();
                break;
        }
    }

    private void notifyShare(String type) {
        try {
            JSONObject params = new JSONObject(activity.getDefaultParams());
            params.put("type", type);
            ApiRequest apiRequest = new ApiRequest(activity, this);
            apiRequest.hideProgress();
            // Type 4 request without the progress indicator; onApiResponse has no branch for type
            // 4.
            apiRequest.sendRequest(4, "Sharenotify", params.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_refer_n_earn, container, false);
        return binding.getRoot();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the screen is shown again, the toolbar is reset and the page scrolls back to the
        // top.
        if (!hidden) {
            listener.updateToolbar(R.color.offer_collapse_color, true, true, getString(R.string.rfm_refer_earn), R.drawable.ic_more);
            activity.resetToolbar();
            scrollToTop();
        }
    }

    public void trackEvent(String screenName, String eventName) {
        AnalyticsLogger.getInstance().logPage(activity, screenName, eventName);

    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        trackEvent("Refer and Earn", "Refer page view");
        AnalyticsEvents.getInstance().sendPageview(activity, "Refer & Earn");
        // Order matters here: the banner and view sizes are set before loading starts, and
        // setupRecycler runs before loadHowItWorks so that shareAdapter exists when the type 3
        // reply arrives.
        setupBanner(rootView);
        sizeViews();
        loadReferralCode();
        loadBanner();
        setupRecycler();
        loadHowItWorks();
        binding.contentLayout.setOnClickListener(this);
        binding.textOne.setOnClickListener(this);
        binding.textTwo.setOnClickListener(this);
        binding.shareInclude.topRow.setOnClickListener(this);
        binding.shareInclude.middleRow.setOnClickListener(this);
        binding.shareInclude.bottomRow.setOnClickListener(this);
        binding.shareInclude.footerRow.setOnClickListener(this);
        binding.shareInclude.balanceLayout.setOnClickListener(this);
        binding.referralInclude.emptyText.setOnClickListener(this);
        listener.updateToolbar(R.color.offer_collapse_color, true, true, getString(R.string.rfm_refer_earn), R.drawable.ic_more);
        activity.resetToolbar();
    }

    private void setupBanner(View rootView) {
        binding.customizedBanners.setBannersParent(rootView);
        binding.customizedBanners.setActivity(activity);
        binding.customizedBanners.setViewChangeCallback(null);
        binding.customizedBanners.setLoopEnabled(true);
        binding.customizedBanners.setTemplateId("referral_top_banners");
        // Banner height is scaled the same way as sizeViews, and requestLayout applies the new
        // height.
        binding.customizedBanners.getLayoutParams().height = activity.scaleToScreen(263);
        binding.customizedBanners.requestLayout();
    }

    public void scrollToTop() {
        binding.scrollView.smoothScrollTo(0, 0);
    }
}
