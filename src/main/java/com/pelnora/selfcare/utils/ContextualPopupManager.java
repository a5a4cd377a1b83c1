/*
 * Decides which in-app popup to show on the main activity and drives the requests and dialogs for
 * it. initialize fetches the popup configuration, and when handlePopupsResponse sees a new server
 * date or a "false" launch flag it calls checkAndShowPopup. That method picks one alert entry
 * through fetchAndShowPopup and routes it by its cid to a dialog, a banner request or a further
 * API call. Replies from ApiRequests and from banner loading are posted to the main looper and
 * parked in the pending result code, response and data fields, which displayPopupFromResponse
 * consumes only while the manager is resumed or the balance fragment is showing. The loading
 * controller is used throughout, so it needs create or setLoadingController first, because
 * getInstance alone leaves it unset.
 */
package com.pelnora.selfcare.utils;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ActionListener;
import ApiCallbacks.LoadingController;
import ApiCallbacks.ResponseListener;

import app.chatstore.AnalyticsEvent;
import app.chatstore.ChatStore;
import app.core.ApiRequests;
import app.core.SecurePrefs;

import appsupport.AppConfig;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.dialogfragments.ContentPopupDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces so that ApiRequests, the content dialog and showBanner can
 * all report back to this one object; replies are told apart by result or action code.
 */
public class ContextualPopupManager implements ResponseListener, ActionCallback, ActionListener {
    private static ContextualPopupManager instance;
    private final Pelnora pelnora;
    /**
     * Request codes handed to ApiRequests and matched again in onApiResponse and onError2; the
     * promo-banner request uses the literal 1008 instead of a field.
     */
    private final int initRequestCode = 5007;
    private final int upgradeRequestCode = 5008;
    private final int selfRegRequestCode = 5001;
    /**
     * A reply waits in these three fields until it can be shown; pendingResultCode -1 means
     * nothing is waiting, and displayPopupFromResponse resets it to -1 after each dispatch.
     */
    private Object pendingResponse;
    private Object pendingData;
    /**
     * Starts false, so nothing is displayed until onResume or setPaused(false), unless the balance
     * fragment is showing.
     */
    private boolean isResumed;
    /**
     * Holds "id#cid" of the last popup requested and prefixes its preference keys; for id "12" and
     * cid "2" the keys become "12#2updatetime" and "12#2updatetime_local" plus the language.
     */
    private String popupKey = "";
    private int pendingResultCode = -1;
    private LoadingController loadingController;

    public ContextualPopupManager(Pelnora pelnora) {
        this.pelnora = pelnora;
    }

    /**
     * True when the "islanguagechage" preference is set or the activity suppresses popups; with
     * AppConfig.enabled, only a first launch can get past this check.
     */
    private boolean shouldSkipPopups(boolean isFirstLaunch) {
        return (SecurePrefs.getInstance(pelnora).getBoolean("islanguagechage")
                || pelnora.isPopupSuppressed())
                || (AppConfig.enabled && !isFirstLaunch);
    }

    /**
     * The close flag travels in the dialog's arguments bundle under "enableclose", while the
     * content and the popup entry are set directly on the dialog, which reports back to this
     * manager.
     */
    private void showContentPopup(JSONObject response, String enableClose, JSONObject topupPopupResponse) {
        AppLogger.logInfo("In Contextual Popup", "showContentPopup::");
        Bundle args = new Bundle();
        args.putString("enableclose", enableClose);
        ContentPopupDialog contentPopupDialog = ContentPopupDialog.newInstance(args);
        contentPopupDialog.setContentResponse(response);
        contentPopupDialog.setItem(topupPopupResponse);
        contentPopupDialog.setCallback(this);
        contentPopupDialog.show(pelnora.getSupportFragmentManager(), "dialog");
    }

    private void showReferralPopup(JSONArray refarlObjArray, JSONObject topupPopupResponse) {
        AppLogger.logInfo("In Contextual Popup", "showReferalPopup::");
        // Copying the server update time into the local keys marks this popup version as seen, so
        // the next requestPromoPopup for the same key finds a match and picks cache mode 3.
        SecurePrefs.getInstance(pelnora).putString(popupKey + "updatetime_local" + pelnora.getLanguage(), SecurePrefs.getInstance(pelnora).getString(popupKey + "updatetime"));
        SecurePrefs.getInstance(pelnora).putString(popupKey + "updatetime_local", SecurePrefs.getInstance(pelnora).getString(popupKey + "updatetime"));
        // The close flag comes from the entry's actualScheduled object and falls back to "" when
        // there is none.
        JSONObject actualScheduled = topupPopupResponse.optJSONObject("actualScheduled");
        if (actualScheduled != null) {
            pelnora.showReferralPopup(refarlObjArray, actualScheduled.optString("enableclose"), topupPopupResponse);
        } else {
            pelnora.showReferralPopup(refarlObjArray, "", topupPopupResponse);
        }
    }

    private void showSimRegistrationPopup(JSONArray simRegistrationArray, JSONObject topupPopupResponse) {
        AppLogger.logInfo("In Contextual Popup", "showSIMRegistrationPopup::");
        // A null or empty array shows nothing and leaves the stored update times unchanged.
        if (simRegistrationArray != null && simRegistrationArray.length() > 0) {
            SecurePrefs.getInstance(pelnora).putString(popupKey + "updatetime_local" + pelnora.getLanguage(), SecurePrefs.getInstance(pelnora).getString(popupKey + "updatetime"));
            SecurePrefs.getInstance(pelnora).putString(popupKey + "updatetime_local", SecurePrefs.getInstance(pelnora).getString(popupKey + "updatetime"));
            JSONObject actualScheduled = topupPopupResponse.optJSONObject("actualScheduled");
            if (actualScheduled != null) {
                pelnora.showContextualSimDialog(simRegistrationArray, actualScheduled.optString("enableclose"), topupPopupResponse);
            } else {
                pelnora.showContextualSimDialog(simRegistrationArray, "", topupPopupResponse);
            }
        }
    }

    private void checkAndProcessContentPopup(JSONObject topupPopupResponse) {
        AppLogger.logInfo("In Contextual Popup", "checkAndProcessContentPopup::");
        // The dialog gets a fresh empty object as its content and the popup entry itself as its
        // item.
        JSONObject content = new JSONObject();
        JSONObject actualScheduled = topupPopupResponse.optJSONObject("actualScheduled");
        if (actualScheduled != null) {
            showContentPopup(content, actualScheduled.optString("enableclose"), topupPopupResponse);
        } else {
            // Without actualScheduled this popup defaults to "Y", whereas the other popups default
            // to "".
            showContentPopup(content, "Y", topupPopupResponse);
        }
        pelnora.setRefreshing(true);
    }

    private void checkAndUpdateProfilePopup(JSONObject topupPopupResponse) {
        AppLogger.logInfo("In Contextual Popup", "checkAndUpdateProfileUpdatePopup::");
        JSONObject actualScheduled = topupPopupResponse.optJSONObject("actualScheduled");
        String enableclose = "";
        if (actualScheduled != null) {
            enableclose = actualScheduled.optString("enableclose");
            pelnora.showProfileUpdatePopup(enableclose, topupPopupResponse);
        } else {
            enableclose = "";
            pelnora.showProfileUpdatePopup(enableclose, topupPopupResponse);
        }
        pelnora.setRefreshing(true);
    }

    private void checkAndUpdateSelfRegPopup(JSONObject topupPopupResponse) {
        AppLogger.logInfo("In Contextual Popup", "checkAndUpdateSelfRegPopup::");
        // Uses the fixed prefix "1" instead of popupKey: the entry's updatetime is stored under
        // "1updatetime" and compared with "1updatetime_local" plus the language, giving cache mode
        // 3 on a match and 7 otherwise, including when updatetime is empty.
        String updatetime = topupPopupResponse.optString("updatetime");
        SecurePrefs.getInstance(pelnora).putString("1updatetime", updatetime);
        int cacheMode = 7;
        if (!TextUtils.isEmpty(updatetime) && updatetime.equalsIgnoreCase(SecurePrefs.getInstance(pelnora).getString("1updatetime_local" + pelnora.getLanguage()))) {
            cacheMode = 3;
        }
        // The reply comes back to onApiResponse under selfRegRequestCode and goes to
        // handleBidResponse, with this entry as its data.
        ApiRequests.getInstance().getSimRegStatusPopup(pelnora, this, selfRegRequestCode, cacheMode, topupPopupResponse);
        pelnora.setRefreshing(true);
    }

    /**
     * Lazy singleton; the first Pelnora passed is kept, and later arguments are ignored until
     * create replaces the instance.
     */
    public static ContextualPopupManager getInstance(Pelnora pelnora) {
        if (instance == null) {
            instance = new ContextualPopupManager(pelnora);
        }
        return instance;
    }

    /**
     * Replaces the singleton even when one exists and attaches the loader to it; later getInstance
     * calls return this new object.
     */
    public static ContextualPopupManager create(Pelnora pelnora, LoadingController loadingController) {
        instance = new ContextualPopupManager(pelnora);
        instance.setLoadingController(loadingController);
        return instance;
    }

    private void showPromoPopup(JSONObject topupPopupResponse) throws JSONException {
        // Parses the parked pendingResponse rather than the argument, which only supplies
        // actualScheduled and is passed on to the dialog. Nothing is shown or stored unless
        // status_code is "0" and promobanners is non-empty.
        JSONObject jsonObject = new JSONObject(pendingResponse.toString());
        if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
            final JSONArray promoBanners = jsonObject.optJSONArray("promobanners");
            if (promoBanners != null && promoBanners.length() > 0) {
                SecurePrefs.getInstance(pelnora).putString(popupKey + "updatetime_local" + pelnora.getLanguage(), SecurePrefs.getInstance(pelnora).getString(popupKey + "updatetime"));
                SecurePrefs.getInstance(pelnora).putString(popupKey + "updatetime_local", SecurePrefs.getInstance(pelnora).getString(popupKey + "updatetime"));
                JSONObject actualScheduled = topupPopupResponse.optJSONObject("actualScheduled");
                if (actualScheduled != null) {
                    pelnora.showPromoDialog(promoBanners, actualScheduled.optString("enableclose"), topupPopupResponse);
                } else {
                    pelnora.showPromoDialog(promoBanners, "", topupPopupResponse);
                }
            }

        }
    }

    private void handlePopupsResponse(Object response, boolean isFromCache) {
        if (response == null) {
            return;
        }
        try {
            // Only a network reply copies popupstime to popupstime_local, so the next initialize
            // sees them equal and picks cache mode 3; a cached reply leaves them as they are.
            if (!isFromCache) {
                SecurePrefs.getInstance(pelnora).putString("popupstime_local", SecurePrefs.getInstance(pelnora).getString("popupstime"));
            }
            JSONObject jsonObject = new JSONObject(response.toString());
            if (!AppUtils.isStatusSuccess(jsonObject)) {
                // A failed status drops the stored popups JSON.
                SecurePrefs.getInstance(pelnora).remove("popups");
                return;
            }
            JSONObject popupsJson = jsonObject.optJSONObject("popups");
            if (popupsJson == null) {
                return;
            }
            String serverdate = popupsJson.optString("serverdate");
            // Shows a popup when the reply's serverdate differs from AppUtils.getServerDate or the
            // launch flag reads "false". The flag is set to "true" and the popups are stored
            // before checkAndShowPopup(true) runs; otherwise the popups are only stored.
            if (!AppUtils.getServerDate(pelnora).equalsIgnoreCase(serverdate) || "false".equalsIgnoreCase(SecurePrefs.getInstance(pelnora).getString("launch_popup"))) {
                SecurePrefs.getInstance(pelnora).putString("launch_popup", "true");
                SecurePrefs.getInstance(pelnora).putString("popups", jsonObject.optString("popups"));
                pelnora.setRefreshing(false);
                checkAndShowPopup(true);
                return;
            } else {
                SecurePrefs.getInstance(pelnora).putString("popups", jsonObject.optString("popups"));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * A bid that is empty or the text "null", or a failed status, ends the flow by hiding the
     * loader. A real bid is passed to requestPopupByType on the shared instance, with data as the
     * popup entry; when data is null nothing further happens.
     */
    private void handleBidResponse(Object topupPopupResponse, Object data) throws JSONException {
        JSONObject bannerJsonObject = new JSONObject(topupPopupResponse.toString());
        if (AppUtils.isStatusSuccess(bannerJsonObject)) {
            String bid = bannerJsonObject.optString("bid");
            if (TextUtils.isEmpty(bid) || "null".equalsIgnoreCase(bid)) {
                loadingController.hideLoader();
            } else {
                if (data != null) {
                    JSONObject topupPopupResponse2 = (JSONObject) data;
                    ContextualPopupManager.getInstance(pelnora).requestPopupByType(pelnora, bid, topupPopupResponse2);
                }
            }
        } else {
            loadingController.hideLoader();
        }
    }

    private void handleUpgradePopupResponse(Object upgraderesponse, Object data) throws JSONException {
        if (upgraderesponse != null) {
            JSONObject jsonObject = new JSONObject(upgraderesponse.toString());
            // On success the upgrade dialog gets the raw reply text along with the entry; a null
            // reply does nothing at all.
            if (AppUtils.isStatusSuccess(jsonObject)) {
                if (data != null) {
                    JSONObject topupPopupResponse = (JSONObject) data;
                    JSONObject actualScheduled = topupPopupResponse.optJSONObject("actualScheduled");
                    if (actualScheduled != null) {
                        pelnora.showUpgradeDialog(actualScheduled.optString("enableclose"), topupPopupResponse, upgraderesponse.toString());
                    } else {
                        pelnora.showUpgradeDialog("", topupPopupResponse, upgraderesponse.toString());
                    }
                    pelnora.setRefreshing(true);
                }
            } else if (!pelnora.isPopupSuppressed()) {
                if (!fetchAndShowPopup(false, true)) {
                    loadingController.hideLoader();
                }
            }

        }
    }

    /**
     * Returns true only when a popup flow has started, either shown directly or with a request
     * sent; checkAndShowPopup uses this to show or hide the loader. Exceptions are logged and give
     * false.
     */
    private boolean fetchAndShowPopup(boolean isFirstLaunch, boolean shownPresentationBanner) {
        try {
            if (shouldSkipPopups(isFirstLaunch)) {
                return false;
            }
            // The second argument is -1 on a first launch and 2 otherwise; the presentation-banner
            // flag is forwarded as given.
            JSONObject topupPopupResponse = AppUtils.getAlertPopupsOrNull(pelnora, isFirstLaunch ? -1 : 2, false, shownPresentationBanner);
            if (topupPopupResponse != null) {
                // Each cid is checked in order. cid "3" is taken only on a first launch and cid
                // "6" only when no presentation banner was shown, so, for example, a cid "3" entry
                // on a later launch matches no branch and returns false.
                if (isFirstLaunch && topupPopupResponse.optString("cid").equalsIgnoreCase("3")) {
                    checkAndProcessContentPopup(topupPopupResponse);
                    return true;
                } else if (topupPopupResponse.optString("cid").equalsIgnoreCase("1")) {
                    checkAndUpdateSelfRegPopup(topupPopupResponse);
                    return true;
                } else if (topupPopupResponse.optString("cid").equalsIgnoreCase("4")) {
                    pelnora.showAlertPopup(topupPopupResponse.optString("enableclose"), topupPopupResponse);
                    pelnora.setRefreshing(true);
                    return true;
                } else if (topupPopupResponse.optString("cid").equalsIgnoreCase("5")) {
                    requestRegistrationPopup(pelnora, topupPopupResponse);
                    pelnora.setRefreshing(true);
                    return true;
                } else if (topupPopupResponse.optString("cid").equalsIgnoreCase("7")) {
                    checkAndUpdateProfilePopup(topupPopupResponse);
                    return true;
                } else if (topupPopupResponse.optString("cid").equalsIgnoreCase("2")) {
                    requestPromoPopup(pelnora, topupPopupResponse);
                    pelnora.setRefreshing(true);
                    return true;
                } else if (!shownPresentationBanner && topupPopupResponse.optString("cid").equalsIgnoreCase("6")) {
                    AppLogger.logInfo("In Contextual Popup", "POPUP_TYPE_UPGRADE::");
                    // The upgrade reply returns under 5008, is parked by onApiResponse, and
                    // reaches handleUpgradePopupResponse through displayPopupFromResponse.
                    ApiRequests.getInstance().checkAppUpgradeOffer(upgradeRequestCode, pelnora, this, topupPopupResponse);
                    return true;
                }

            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }


        return false;

    }

    private void requestPromoPopup(Pelnora ptrActivity, JSONObject topupPopupResponse) {
        AppLogger.logInfo("In Contextual Popup", "requestForPromoPopup::");
        if (topupPopupResponse != null) {
            // Sets popupKey before reading the update-time keys below, which are built from it.
            popupKey = topupPopupResponse.optString("id") + "#" + topupPopupResponse.optString("cid");
        }
        String updatetime = SecurePrefs.getInstance(ptrActivity).getString(popupKey + "updatetime");
        int cacheMode = 7;
        // Cache mode is 3 when the server update time matches the language-specific local copy
        // written by a previous display, and 7 otherwise.
        if (!TextUtils.isEmpty(updatetime) && updatetime.equalsIgnoreCase(SecurePrefs.getInstance(ptrActivity).getString(popupKey + "updatetime_local" + ptrActivity.getLanguage()))) {
            cacheMode = 3;
        }
        // The reply arrives under 1008, is parked, and is shown by showPromoPopup through
        // displayPopupFromResponse.
        ApiRequests.getInstance().getPromoBanners(ptrActivity, this, 1008, cacheMode, topupPopupResponse);
        // The analytics event, with the entry's id and cid and status "1", is recorded when the
        // request is sent, not when the popup appears.
        AnalyticsEvent event = new AnalyticsEvent();
        // The timestamp comes from AppUtils.clearMediaPickerStamp.
        event.setTimestamp(AppUtils.clearMediaPickerStamp());
        if (topupPopupResponse != null) {
            event.setId(topupPopupResponse.optString("id"));
            event.setCid(topupPopupResponse.optString("cid"));
        }
        event.setStatus("1");
        event.setExtra("");
        ChatStore.getInstance(ptrActivity).recordEvent(event, null);
    }

    private void requestRegistrationPopup(Pelnora ptrActivity, JSONObject topupPopupResponse) {
        if (topupPopupResponse != null) {
            popupKey = topupPopupResponse.optString("id") + "#" + topupPopupResponse.optString("cid");
        }
        // Asks the activity for a banner with the fixed arguments 1 and 86, with this manager as
        // the callback.
        ptrActivity.showBanner(1, 86, topupPopupResponse, this, false, false, false);

        AnalyticsEvent event = new AnalyticsEvent();
        event.setTimestamp(AppUtils.clearMediaPickerStamp());
        if (topupPopupResponse != null) {
            event.setId(topupPopupResponse.optString("id"));
            event.setCid(topupPopupResponse.optString("cid"));
        }
        event.setStatus("1");
        event.setExtra("");
        ChatStore.getInstance(ptrActivity).recordEvent(event, null);
    }

    @Override
    public void onApiResponse(int resultCode, Object response, boolean isFromCache, Object data) {
        AppLogger.logInfo("In Contextual Popup", "In onFinish::" + resultCode);
        // Replies under 1008 and 5008 are parked on the calling thread before the post, because
        // displayPopupFromResponse reads only the pending fields; the other codes hand the reply
        // over directly.
        if (resultCode == 1008 || resultCode == 5008) {
            this.pendingResultCode = resultCode;
            this.pendingResponse = response;
            this.pendingData = data;
        }
        // The handling runs on the main looper, where dialogs and views can be touched.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (resultCode == 1008) {
                    try {
                        displayPopupFromResponse();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                } else if (resultCode == selfRegRequestCode) {
                    try {
                        handleBidResponse(response, data);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                } else if (resultCode == initRequestCode) {
                    try {
                        handlePopupsResponse(response, isFromCache);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                } else if (resultCode == upgradeRequestCode) {
                    try {
                        displayPopupFromResponse();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            }
        });
    }

    /**
     * Returns this so calls can be chained after create or getInstance.
     */
    public ContextualPopupManager setLoadingController(LoadingController loadingController) {
        this.loadingController = loadingController;
        return this;
    }

    @Override
    public void onDataError(String tag, int valueType, JSONObject bannerResponseJSONObject) {

    }

    @Override
    public void onEvent(int actionType, Object result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only actions 10 and 11 are handled: the loader is hidden and the result, cast to
                // JSONObject, goes to dispatchCallback with 18. Other actions are ignored.
                switch (actionType) {
                    case 10:
                    case 11:
                        loadingController.hideLoader();
                        JSONObject bannerResponseJSONObject = (JSONObject) result;
                        pelnora.dispatchCallback((JSONObject) result, 18, false);
                        break;
                }
            }
        });

    }

    @Override
    public void onStatusEvent(int actionType, Object result) {

    }

    @Override
    public void onDataLoaded(Object response, int resultCode, boolean isDataParsed, String url, Object data, Object extraParam) {
        AppLogger.logInfo("In Contextual Popup", "onBannerProcessed::" + resultCode);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every result code is parked, but only 1 and 2 are displayed at once. Any
                    // other code waits until the next displayPopupFromResponse, where it matches
                    // no case and is cleared.
                    pendingResponse = response;
                    pendingResultCode = resultCode;
                    pendingData = data;
                    if ((resultCode == 1 || resultCode == 2)) {
                        displayPopupFromResponse();
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        });
    }

    public void displayPopupFromResponse() {
        try {
            AppLogger.logInfo("In Contextual Popup", "displayPopupFromResponse::" + pendingResultCode);
            // The early return keeps the pending reply, so onResume or setPaused can show it
            // later.
            if ((!isResumed && !pelnora.isBalanceFragmentShowing())) {
                return;
            }
            // Code 1 is a referral array, 2 a SIM-registration array, 1008 a promo reply with
            // pendingData as its entry, and 5008 an upgrade reply.
            switch (pendingResultCode) {
                case 1:
                    showReferralPopup((JSONArray) pendingResponse, (JSONObject) pendingData);
                    break;
                case 2:
                    showSimRegistrationPopup((JSONArray) pendingResponse, (JSONObject) pendingData);
                    break;
                case 1008:
                    showPromoPopup((JSONObject) pendingData);
                    break;
                case 5008:
                    handleUpgradePopupResponse(pendingResponse, pendingData);
                    break;
            }
            pendingResultCode = -1;
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Picks cache mode 3 when popupstime equals popupstime_local and 7 otherwise; the reply
     * arrives under initRequestCode and goes to handlePopupsResponse.
     */
    public ContextualPopupManager initialize() {
        AppLogger.logInfo("In Contextual Popup", "initialize::");
        String updatetime = SecurePrefs.getInstance(pelnora).getString("popupstime");
        int cacheMode = 7;
        if (!TextUtils.isEmpty(updatetime) && updatetime.equalsIgnoreCase(SecurePrefs.getInstance(pelnora).getString("popupstime_local"))) {
            cacheMode = 3;
        }
        ApiRequests.getInstance().getPopupInfo(initRequestCode, cacheMode, pelnora, this);
        return this;
    }

    public void setPaused(boolean isVisible) {
        // The flag is inverted: setPaused(false) marks the manager resumed and flushes any parked
        // reply, while true marks it not resumed.
        this.isResumed = !isVisible;
        if (!isVisible && pendingResultCode != -1) {
            displayPopupFromResponse();
        }

    }

    @Override
    public void onError2(int requestCode, String error) {
        // Errors on the self-registration, promo and upgrade requests hide the loader; an error on
        // the init request leaves it as it is.
        if (requestCode == selfRegRequestCode || requestCode == 1008 || requestCode == upgradeRequestCode) {
            loadingController.hideLoader();
        }
    }

    public void onPause() {
        AppLogger.logInfo("In Contextual Popup", "onPause::");
        this.isResumed = false;
    }

    public void onResume() {
        AppLogger.logInfo("In Contextual Popup", "onResume::");
        this.isResumed = true;
        // Shows a reply that arrived while the manager was paused.
        if (pendingResultCode != -1) {
            displayPopupFromResponse();
        }
    }

    public void checkAndShowPopup(boolean isFirstLaunch) {
        try {
            // Returns without touching the loader when popups are suppressed or the static
            // popupsDisabled flag is set.
            if (pelnora.isPopupSuppressed() || Pelnora.popupsDisabled) {
                return;
            }
            boolean shouldShow = fetchAndShowPopup(isFirstLaunch, false);
            if (!shouldShow) {
                loadingController.hideLoader();
            } else {
                loadingController.showLoader();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void requestPopupByType(Pelnora ptrActivity, String bidid, JSONObject topupPopupResponse) {
        if (topupPopupResponse != null) {
            popupKey = topupPopupResponse.optString("id") + "#" + topupPopupResponse.optString("cid");
        }
        try {
            // A blank bid skips the banner, and a non-numeric one throws in parseInt, which is
            // logged; in both cases the analytics event below is still recorded.
            if (bidid != null && bidid.trim().length() > 0) {
                ptrActivity.showBanner(2, Integer.parseInt(bidid), topupPopupResponse, this, false, false, false);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

        AnalyticsEvent event = new AnalyticsEvent();
        event.setTimestamp(AppUtils.clearMediaPickerStamp());
        if (topupPopupResponse != null) {
            event.setId(topupPopupResponse.optString("id"));
            event.setCid(topupPopupResponse.optString("cid"));
        }
        event.setStatus("1");
        event.setExtra("");
        ChatStore.getInstance(ptrActivity).recordEvent(event, null);
    }
}
