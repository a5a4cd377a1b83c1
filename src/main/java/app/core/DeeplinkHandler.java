package app.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.view.GravityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.browser.BrowserConfig;
import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;
import app.network.ApiRequest;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.rfgaemtns.PreviewFragment;
import com.pelnora.selfcare.rfgaemtns.vipnew.HistoryFragment;
import com.pelnora.selfcare.switchpacks.OcoinsDetailedBottomSheet;
import com.pelnora.selfcare.switchpacks.SwitchPackDetailedBottomSheet;
import com.pelnora.selfcare.switchpacks.SwitchPacksBottomSheet;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PreviewFragment.PreviewListener so that a preview opened by handlePromotion can call
 * back into onPreviewAction with the chosen item, which then re-enters the click path.
 */
public class DeeplinkHandler implements PreviewFragment.PreviewListener {
    /**
     * The single shared instance, created lazily by getInstance and reused afterwards, so every
     * field below keeps its value between clicks and notifications.
     */
    private static DeeplinkHandler instance = null;
    /**
     * The host activity that every action is forwarded to. It is replaced on each getInstance
     * call, so methods act on whichever activity asked last, and it must be set by getInstance
     * before any other method runs.
     */
    private Pelnora activity;
    /**
     * Time in milliseconds of the last banner click that got past the 300 ms guard in
     * handleBannerClick. It starts at 0, so the first click always passes.
     */
    private long lastClickTime;
    /**
     * Set by onBannerClicked from the banner type and later passed to startGiftOffer in the
     * ACTIVATE branch of handleDeeplink, so it reflects the most recent click that reached
     * onBannerClicked.
     */
    private String clickSource = "";
    /**
     * The last banner type seen by handleBannerClick or onBannerClicked. handleAction turns it
     * into a page name through getPageName for the loyalty and portal flows.
     */
    private int bannerType;

    private DeeplinkHandler() {
        // Private constructor
    }

    /**
     * Decides what a logged banner click does. A preview is shown first when the item asks for one
     * and the call is not a return from that preview. Otherwise the checks run in a fixed order
     * and the first one that handles the item ends the chain: VIP redirect, double-consent
     * subscription dialog, offer confirmation, promo purchase. Only when none of them applies is
     * the click sent to analytics and to onBannerClick for URL routing. Returns true when an early
     * handler took the item; the preview path and any exception return false.
     */
    private boolean handlePromotion(Pelnora activity, int position, boolean isNewInstance, JSONObject payload) {
        try {
            // isNewInstance is true when the call comes back through onPreviewAction, so the same
            // item is never previewed twice. The flag must be the string true in any case, and
            // preview must be a JSON object.
            if (!isNewInstance && payload.has("enablepreview") && payload.optString("enablepreview").equalsIgnoreCase("true") && payload.optJSONObject("preview") != null) {
                // This handler is passed in as the listener, so the action taken in the preview
                // returns through onPreviewAction.
                PreviewFragment previewFragment = new PreviewFragment(payload, null, this);
                previewFragment.setPosition(position);
                activity.openFragment(previewFragment, PreviewFragment.class.getName());
            } else {
                if (handleVipRedirect(activity, payload)) {
                    return true;
                } else if (!TextUtils.isEmpty(payload.optString("serviceid"))) {
                    // Fills the consent text placeholders. For example, the message 'Join !TITLE!
                    // for !PRICE!' with servicename Music and price 100 becomes 'Join Music for
                    // 100'. onPreviewAction performs the same replacement.
                    String msg = payload.optString("doubleconsentmessage").replace("!TITLE!", payload.optString("servicename")).replace("!PRICE!", payload.optString("price"));
                    activity.showSmsSubMsgDialog(payload.optString("servicename"), msg, 900, activity, payload.optString("img"), payload);
                    return true;
                } else if (!payload.has("offtype") && payload.has("confirmationmsgtype") && TextUtils.isEmpty(payload.optString("serviceid"))) {
                    activity.showOfferConfirmation(payload, position, "");
                    return true;
                } else if (handlePromoPurchase(payload)) {
                    return true;
                }
                // The analytics click event is sent only for items that reach URL routing; items
                // handled by the branches above are not counted here.
                AnalyticsEvents.getInstance().sendBannerClick(activity, payload, position);
                // position is forwarded as the banner type, so a push payload, which arrives as
                // type 2, ends up with clickSource set to pushnotification.
                onBannerClick(payload, position);
                return false;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    /**
     * Returns true when the item carries a locked game object, meaning locked equals Y in any
     * case; this stops onBannerClicked before redirection. The unlock-offers dialog is shown only
     * when the item did not come from a banner and lists unlockoffers; otherwise the click is
     * swallowed and nothing is shown. An unlocked game, a missing game or a game value that is not
     * an object returns false, so routing continues.
     */
    private boolean checkGame(JSONObject jsonObject, String clickRemarks, String clickRemarksMaster) {
        try {
            AppLogger.logInfo("DeeplinkHandler", "inside checkGame method: " + jsonObject);
            // opt checks the value's type, so a game key holding a string or an array goes to the
            // else branch and is only logged.
            if (jsonObject.has("game") && jsonObject.opt("game") instanceof JSONObject) {
                JSONObject gameInfo = jsonObject.optJSONObject("game");
                AppLogger.logInfo("DeeplinkHandler", "inside checkGame-> game obj available: " + gameInfo);
                if (gameInfo != null && gameInfo.optString("locked").equalsIgnoreCase("Y")) {
                    if (!jsonObject.optString("from").equalsIgnoreCase("banner")) {
                        AppLogger.logInfo("DeeplinkHandler", "inside checkGame-> game-> locked y: " + gameInfo);

                        if (gameInfo.has("unlockoffers")) {
                            activity.showSevenStepsOffersDialog(jsonObject, 10, activity, activity, clickRemarks);
                            return true;
                        }
                    }
                    return true;
                }
                return false;
            } else {
                AppLogger.logInfo("DeeplinkHandler", "inside checkGame game not available: " + jsonObject);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    /**
     * Returns the shared handler and rebinds it to the given activity on every call, so callers
     * should use the returned object straight away with that activity.
     */
    public static DeeplinkHandler getInstance(Pelnora activity) {
        AppLogger.logInfo("DeeplinkHandler", "DeeplinkHandler: getInstance()");
        if (instance == null) {
            instance = new DeeplinkHandler();
        }
        instance.setActivity(activity);
        return instance;
    }

    /**
     * Picks url, falling back to moreurl when url is empty, and trims both. When enc is Y in any
     * case, the chosen text is decrypted with Rc4Codec and a fixed key. optString yields an empty
     * string for absent keys, so the result is empty rather than null when neither key exists. If
     * decryption throws, the undecrypted value is returned.
     */
    private String resolveUrl(JSONObject payload) {
        String url = null;
        try {
            url = payload.optString("url").trim();
            if (TextUtils.isEmpty(url)) {
                url = payload.optString("moreurl").trim();
            }
            if (payload.has("enc")) {
                String encFlag = payload.optString("enc").trim();
                if (!TextUtils.isEmpty(encFlag) && encFlag.equalsIgnoreCase("Y")) {
                    Rc4Codec rc4 = new Rc4Codec("YOUR_URL_DECRYPTION_KEY");
                    url = rc4.decrypt(url);
                    AppLogger.logInfo("AFTER DECRYPT", "AFTER DECRYPT: " + url);
                }
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return url;
    }

    private boolean handleNonHttpUrl(String url, JSONObject payload, boolean isNewInstance) {
        JSONObject blankPage = payload.optJSONObject("blankpage");
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (blankPage != null && "true".equalsIgnoreCase(blankPage.optString("isinapp")) && blankPage.optJSONObject("zipfile") != null && !TextUtils.isEmpty(blankPage.optJSONObject("zipfile").optString("path"))) {
                openBlankPage(payload, url, isNewInstance);
                return true;
            }
            return false;
        } else {
            openBlankPage(payload, url, isNewInstance);
            return true;
        }
    }

    /**
     * Matches the resolved URL, ignoring case, against fixed VIP redirect commands and opens the
     * history screen, discount redemption, SIM settings or one of three benefit requests. Returns
     * false for anything else, so handlePromotion keeps checking.
     */
    private boolean handleVipRedirect(Pelnora activity, JSONObject jsonObject) {
        String url = resolveUrl(jsonObject);
        if ("ALL##REDIRECT##VIPPOINTHISTORY".equalsIgnoreCase(url)) {
            HistoryFragment historyFragment = HistoryFragment.newInstance();
            activity.openFragment(historyFragment, HistoryFragment.class.getName());
            return true;
        } else if ("ALL##REDIRECT##VIPMYDISCOUNTS".equalsIgnoreCase(url)) {
            activity.openRedeemPoints(jsonObject.optString("id"), "", 0, 2);
            return true;
        } else if ("ALL##REDIRECT##VIPPROFILEUPDATE".equalsIgnoreCase(url)) {
            activity.openSimSettings();
            return true;
        } else if ("ALL##REDIRECT##VIPMYBENIFITS".equalsIgnoreCase(url)) {
            // The three benefit commands differ only in the request code passed to getMyBenefits.
            // The activity serves as both context and listener and can tell the replies apart by
            // that code.
            ApiRequests.getInstance().getMyBenefits(90, activity, activity);
            return true;
        } else if ("ALL##REDIRECT##VIPMYBENIFITSPROMO".equalsIgnoreCase(url)) {
            ApiRequests.getInstance().getMyBenefits(89, activity, activity);
            return true;
        } else if ("ALL##REDIRECT##VIPMYBENIFITSPROMOUSER".equalsIgnoreCase(url)) {
            ApiRequests.getInstance().getMyBenefits(95, activity, activity);
            return true;
        }
        return false;
    }

    /**
     * Second stage of a click. A VIP type sends an eligibility check and stops here. After that,
     * the activity's notification handler and then the locked-game check may each claim the item,
     * and whatever is left goes to redirect. The method also records clickSource and bannerType
     * for later stages.
     */
    private void onBannerClicked(JSONObject payload, int bannerType, String clickRemarksMaster, String clickRemarks) {
        try {
            AppLogger.logInfo("DeeplinkHandler", "DeeplinkHandler: onBannerClicked: " + clickRemarksMaster);

            // Type 2 is the value processNotificationRequest uses for push payloads; every other
            // type counts as a banner.
            clickSource = (bannerType == 2) ? "pushnotification" : "banner";
            this.bannerType = bannerType;
            // Both the lowercase key and the mixed-case key are read, because either one may carry
            // the VIP type.
            String vipType = payload.optString("viptype"), vipTypeCaps = payload.optString("VIPType");

            // A value counts only when it is non-empty and not the literal string null. For
            // example, an empty viptype with VIPType gold passes, and the lowercase value is
            // preferred when both are set.
            if (!(TextUtils.isEmpty(vipType) || "null".equalsIgnoreCase(vipType)) || !(TextUtils.isEmpty(vipTypeCaps) || "null".equalsIgnoreCase(vipTypeCaps))) {
                ApiRequests.getInstance().checkGameEligible(activity, activity, 1005, TextUtils.isEmpty(vipType) ? vipTypeCaps : vipType, "viphome", payload);
                return;
            }

            AppLogger.logInfo("DeeplinkHandler", "VIP check completed");
            // handleNotification returning true means the activity has already acted on the item,
            // so routing ends here.
            if (activity.handleNotification(payload, clickRemarks)) {
                return;
            }

            AppLogger.logInfo("DeeplinkHandler", "notifyType check completed");
            // clickRemarksMaster goes into checkGame's clickRemarks parameter, which is the value
            // handed to the unlock-offers dialog.
            if (checkGame(payload, clickRemarksMaster, clickRemarks)) {
                return;
            }

            AppLogger.logInfo("DeeplinkHandler", "checkGame completed");
            // The second argument is the negation of the AppUtils operator test; handleDeeplink
            // uses it as the new-instance flag for the browser pages and screens it opens.
            redirect(payload, !AppUtils.isPelnoraOperator(activity));
            AppLogger.logInfo("DeeplinkHandler", "redirectToUrlNavigation completed");

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Opens url as a page. Placeholders are filled from the blankpage params first. Then external
     * set to true or 1 sends the result to openUrl; otherwise a full-screen browser without a
     * toolbar is configured. A missing blankpage falls back to default page options and an empty
     * transaction id.
     */
    private void openBlankPage(JSONObject payload, String url, boolean isNewInstance) {
        JSONObject blankPage = payload.optJSONObject("blankpage");
        // params is empty when blankpage is missing; the third argument, true, is passed to
        // replacePlaceholders unchanged.
        String finalUrl = activity.replacePlaceholders(url, blankPage != null ? blankPage.optString("params") : "", true);
        if (payload.optString("external").equalsIgnoreCase("true") || payload.optString("external").equalsIgnoreCase("1")) {
            activity.openUrl(finalUrl);
            return;
        }

        AppLogger.logInfo("DeeplinkHandler", "BLANKPAGE: " + blankPage + "\nisNewInstance: " + isNewInstance);
        BrowserConfig config = new BrowserConfig();
        config.setUrl(finalUrl);
        config.setTitle("");
        config.setNewInstance(isNewInstance);
        config.setPageData(blankPage != null ? blankPage : AppUtils.buildDefaultPageOptions());
        config.setSource("bannerclick");
        config.setShowToolbar(false);
        config.setFullScreen(true);
        config.setTransactionId(blankPage != null ? blankPage.optString("transid") : "");
        activity.showBrowserWithConfig(config, true);
    }

    /**
     * Dispatches a single action name, compared ignoring case except for the two contains checks
     * near the end. value is the whole URL when handleDeeplink found no ## separator, in which
     * case array is null. Otherwise value is the third ## part, and array holds the full split
     * with arguments from array[3] onward. Unknown names do nothing. Every branch runs inside one
     * try, so a short array or a failed call is logged and ignored.
     */
    private void handleAction(boolean isNewInstance, JSONObject blankPage, String value, String array[], String url, JSONObject payload) {
        String cs = "";
        try {
            // This game action needs offline page data. When blankPage is absent, it is built with
            // the offline download item; when it exists but has no zipfile, the item is added and
            // isinapp is set. An existing zipfile is kept.
            if (value.equalsIgnoreCase("OOMANJIGAME")) {
                if (blankPage == null) {
                    blankPage = AppUtils.buildPageOptions("", true, false, false, true, AppUtils.getOfflineDownloadItem(activity, "4"));
                } else if (blankPage.optJSONObject("zipfile") == null) {
                    blankPage.put("zipfile", AppUtils.getOfflineDownloadItem(activity, "4")).put("isinapp", true);
                }

                BrowserConfig config = new BrowserConfig();
                config.setTitle("");
                config.setNewInstance(isNewInstance);
                config.setPageData(blankPage);
                config.setSource("bannerclick");
                activity.showBrowserWithConfig(config, true);
            } else if (value.equalsIgnoreCase("SETTINGS")) {
                activity.openDrawer();
            } else if (value.equalsIgnoreCase("CREATE_MPTUSER")) {
                activity.openCbmRegistration();
            } else if (value.equalsIgnoreCase("OP")) {
                // Optional arguments come from array[3], array[4] and array[5] and are empty when
                // absent. With no array at all, the screen is not opened. For example,
                // A##REDIRECT##OP##x opens it with a set to x and u and p empty.
                String a = "", u = "", p = "";

                if (array != null) {
                    if (array.length > 3) {
                        a = array[3];
                    }
                    if (array.length > 4) {
                        u = array[4];
                    }
                    if (array.length > 5) {
                        p = array[5];
                    }
                    activity.openPelnoraPlay(a, u, p);
                }


            } else if (value.equalsIgnoreCase("MPITESAN")) {
                // accountNo starts at -1 and token at null. Only an array[3] that begins with http
                // switches to token mode, which sets the token to that text and the account to an
                // empty string.
                String token = null, accountNo = "-1";
                if (array != null) {
                    if (array.length > 3) {
                        if (array[3].startsWith("http")) {
                            token = array[3];
                            accountNo = "";
                        }
                    }
                }
                activity.openMptBrowser(token, accountNo, isNewInstance, blankPage, true);
            } else if (value.equalsIgnoreCase("MPT")) {
                // verifyCbmGuidelines can stop the flow: a false result means the activity
                // declined, and nothing opens.
                if (!activity.verifyCbmGuidelines(payload, true)) {
                    return;
                }

                // Unlike the previous branch, which passes a token, this branch passes the URL
                // itself as the second argument to openMptBrowser.
                if (url.contains("ALL##REDIRECT##MPT##CASHOUT")) {
                    AnalyticsEvents.getInstance().sendPageview(activity, "Scan QR - Cash out");
                }
                activity.openMptBrowser(null, url, isNewInstance, blankPage, true);
            } else if (value.equalsIgnoreCase("MULTI_OFFER")) {
                // Needs at least four parts. array[3] is the first argument to
                // startActivationFlow, and array[4], when present, becomes cs; a shorter split
                // skips the flow.
                if (array != null) {
                    if (array.length > 3) {
                        if (array.length > 4) {
                            cs = array[4];
                        }
                        activity.startActivationFlow(array[3], cs);
                    }
                }
            } else if (value.equalsIgnoreCase("GETBANNERCLICK")) {
                // A banner is loaded only when array[3] holds a non-empty id; array[4] is an
                // optional source.
                String bid = "", source = "";
                if (array != null) {
                    if (array.length > 3) {
                        bid = array[3];
                    }
                    if (array.length > 4) {
                        source = array[4];
                    }
                    if (!TextUtils.isEmpty(bid)) {
                        activity.loadBanner(bid, source);
                    }
                }
            } else if (value.equalsIgnoreCase("OMANJITOMPITESAN")) {
                // This branch and the next both force clearback to true on the page data, creating
                // default options when none came with the payload.
                if (blankPage == null) {
                    blankPage = Objects.requireNonNull(AppUtils.buildDefaultPageOptions()).put("clearback", true);
                } else {
                    blankPage.put("clearback", true);
                }
                activity.openMptBrowser(null, url, false, blankPage, true);
            } else if (value.equalsIgnoreCase("MPTOOMANJI")) {
                String title = "", token = "";
                if (blankPage == null) {
                    blankPage = AppUtils.buildDefaultPageOptions().put("clearback", true);
                } else {
                    blankPage.put("clearback", true);
                }
                // When the payload supplied a blankpage object, these keys and clearback are
                // written into that same object, since put modifies it in place.
                blankPage.put("fromHeader", "MPTOOMANJI");
                blankPage.put("mptRemarks", "oomanjireg");
                BrowserConfig config = new BrowserConfig();
                config.setTitle(title);
                config.setNewInstance(isNewInstance);
                config.setPageData(blankPage);
                config.setSource("bannerclick");
                // The URL is set only when array[3] starts with http; otherwise the browser opens
                // with no URL on the config.
                if (array != null && array.length > 3 && array[3].startsWith("http")) {
                    token = array[3];
                    config.setUrl(token);
                }
                activity.showBrowserWithConfig(config, true);
            } else if (value.equalsIgnoreCase("buypacks")) {
                activity.handleBuyPacksDeeplink(0);
            } else if (value.equalsIgnoreCase("NINIPAGE")) {
                activity.showNiniFragment();
            } else if (value.equalsIgnoreCase("REPORTANISSUE")) {
                activity.openSupport(false);
            } else if (value.equalsIgnoreCase("FINDASTORE")) {
                activity.openNearestStore();
            } else if (value.equalsIgnoreCase("TNC")) {
                activity.openTermsAndConditions("banner-clicks-tnc");
            } else if (value.equalsIgnoreCase("FAQ")) {
                activity.openPersonalFaqs("banner-clicks-faq");
            } else if (value.equalsIgnoreCase("USAGEHISTORY")) {
                activity.openUsageHistory();
            } else if (value.equalsIgnoreCase("MYACTIVEPACKS")) {
                activity.openMyAccountDetails(-1);
            } else if (value.equalsIgnoreCase("CALLUS")) {
                activity.openHelpChat();
            } else if (value.equalsIgnoreCase("CONTACTUS") || value.equalsIgnoreCase("HELPSUPPORT")) {
                activity.openContactUs();
            } else if (value.equalsIgnoreCase("livechat")) {
                activity.startMitanixSession("");
            } else if (value.equalsIgnoreCase("home")) {
                activity.showBalanceAllowance();
            } else if (value.equalsIgnoreCase("viprewards")) {
                activity.handleNewUserFlow(true, "banner");
            } else if (value.equalsIgnoreCase("TOPUPHISTORY")) {
                activity.openTopUpHistory();
            } else if (value.equalsIgnoreCase("LOANS")) {
                activity.openLoanFragment();
            } else if (value.equalsIgnoreCase("HOMELOCATION")) {
                activity.openHomeLocation();
            } else if (value.equalsIgnoreCase("INVITEAFRIEND")) {
                activity.requestContactsPermission(8002);
            } else if (value.equalsIgnoreCase("REFERAFRIEND")) {
                activity.openReferNEarn();
            } else if (value.equalsIgnoreCase("BALANCETRANSFER")) {
                activity.openBalanceTransfer(null, "");
            } else if (value.equalsIgnoreCase("BALANCETRANSFERVIAOTP")) {
                activity.showBalanceTransferDialog(null, "");
            } else if (value.equalsIgnoreCase("RESERVENUMBER")) {
                activity.openBuyNumber();
            } else if (value.equalsIgnoreCase("VASPage")) {
                activity.openPelnoraPlay("", "", "");
            } else if (value.equalsIgnoreCase("damagevoucher")) {
                activity.openSupport(true);
            } else if (value.equalsIgnoreCase("ADDNUMBER")) {
                activity.showAddAccountDialog();
            } else if (value.equalsIgnoreCase("MANGNUMBERS")) {
                activity.openManageAccounts();
            } else if (value.equalsIgnoreCase("ADDMANG")) {
                activity.requestData(2001);
            } else if (value.equalsIgnoreCase("MYNUMBERS")) {
                // If the navigation drawer is open at the start edge, it is locked before the
                // settings screen opens.
                if (activity.getDrawerLayout().isDrawerOpen(GravityCompat.START)) {
                    activity.lockDrawer();
                }
                activity.openMySettings(null, "homemynumbers");
            } else if ("profile".equalsIgnoreCase(value) || "VIPPROFILEUPDATE".equalsIgnoreCase(value)) {
                activity.openSimSettings();
            } else if ("VIPCATEGORYPOPUP".equalsIgnoreCase(value)) {
                activity.handleNewUserFlow(true, "vipcategory");
            } else if (value.equalsIgnoreCase("VERIFYEMAIL") || value.equalsIgnoreCase("VIPEMAILUPDATE")) {
                ApiRequests.getInstance().verifyEmail(activity, 5010, activity, AppUtils.validateAndNormalizeMsisdn(activity, activity.getMsisdn(), false));
            } else if (value.equalsIgnoreCase("TOPUPVOUCHERCODE")) {
                String code = "";
                if (array != null && array.length > 3) {
                    code = array[3];
                }
                activity.openCameraScanner(code);
            } else if (value.equalsIgnoreCase("MULTISCAN")) {
                activity.requestCameraPermission();
            } else if (value.equalsIgnoreCase("funzone")) {
                activity.openPelnoraPlay("", "", "");
            } else if (value.equalsIgnoreCase("lowbalance")) {
                activity.openBalanceTransfer(null, "");
            } else if (value.equalsIgnoreCase("lowbalanceoptions")) {
                activity.openLowBalance();
            } else if (value.equalsIgnoreCase("mysettings")) {
                activity.openMySettings(null, "home");
            } else if (value.equalsIgnoreCase("simregistration")) {
                activity.sendUserCheck(3, "selfregappuserchk");
            } else if (value.equalsIgnoreCase("changeeditsimregistration")) {
                activity.checkTransferNrc();
                activity.sendUserCheck(7, "transferreguserchk");
            } else if (value.equalsIgnoreCase("makearequest")) {
                activity.openMakeARequest();
            } else if (value.equalsIgnoreCase("listentotheradio")) {
                activity.openRadios();
            } else if (value.equalsIgnoreCase("promotion")) {
                activity.openPromotions();
            } else if (value.equalsIgnoreCase("freeappzone")) {
                activity.openUrl(ApiUrls.getInstance().getUrl("freeappzone"));
            } else if (value.equalsIgnoreCase("ooredoozone")) {
                activity.openUrl(ApiUrls.getInstance().getUrl("ooredoozone"));
            } else if (value.equalsIgnoreCase("ooredooballone")) {
                activity.openUrl(ApiUrls.getInstance().getUrl("ooredooballone"));
            } else if (value.equalsIgnoreCase("loyaltyreg")) {
                // These four branches and the contains check further down all start the new-user
                // flow with the page name derived from the stored bannerType.
                activity.handleNewUserFlow(true, activity.getPageName(bannerType));
            } else if (value.equalsIgnoreCase("homerewards")) {
                activity.handleNewUserFlow(true, activity.getPageName(bannerType));
            } else if (value.equalsIgnoreCase("EvolvingPortal")) {
                activity.handleNewUserFlow(true, activity.getPageName(bannerType));
            } else if (value.equalsIgnoreCase("ulitehome")) {
                activity.handleNewUserFlow(true, activity.getPageName(bannerType));
            } else if ("VIP_REGISTER".equalsIgnoreCase(value)) {
                activity.showMessageDialog(2131231471, "", AppStringsManager.getInstance().getStringOrResource(activity, "dcdywtrwov", 2131951880), 199, activity.getString(2131952379), activity.getString(2131951760), activity, null);
            } else if ("Voice".equalsIgnoreCase(value)) {
                // Each of these branches opens the account details at a fixed index and then
                // passes a section name to openDeepLink.
                activity.openMyAccountDetails(1);
                activity.openDeepLink("Voice");
            } else if ("Data".equalsIgnoreCase(value)) {
                activity.openMyAccountDetails(0);
                activity.openDeepLink("Data");
            } else if ("B2BPLANS".equalsIgnoreCase(value)) {
                activity.openMyAccountDetails(3);
                activity.openDeepLink("B2BPlans");
            } else if ("SMS".equalsIgnoreCase(value)) {
                activity.openMyAccountDetails(2);
                activity.openDeepLink("SMS");
            } else if ("MYSERVICES".equalsIgnoreCase(value)) {
                activity.openMyAccountDetails(3);
                activity.openDeepLink("MYSERVICES");
            } else if ("BONUS".equalsIgnoreCase(value)) {
                activity.openMyAccountDetails(5);
                activity.openDeepLink("BONUS");
            } else if ("SCANQR_CASHIN".equalsIgnoreCase(value)) {
                activity.openCashIn(payload);
                AnalyticsEvents.getInstance().sendClick(activity, "Scan QR - Cashin");
            } else if ("SCANQR_TOPUP".equalsIgnoreCase(value)) {
                AnalyticsEvents.getInstance().sendClick(activity, "Scan QR - Topup");
                activity.openTopUp(payload);
            } else if ("ROAMING".equalsIgnoreCase(value)) {
                activity.openMyAccountDetails(6);
                activity.openDeepLink("ROAMING");
            } else if ("KYC".equalsIgnoreCase(value)) {
                activity.openRegistrationSim(false, "Deep links", "", false, 0);
            } else if ("SWITCH_INSTANT".equalsIgnoreCase(value) || value.equalsIgnoreCase("SWITCH_OCOINS")) {
                // Shared by both switch variants. When the profile status check fails, a
                // registration prompt is shown whose positive action opens registration, and no
                // request is sent. Otherwise a banners request is built for the id in array[3].
                try {
                    // isMptProfileStatusZero returning false shows the prompt and returns early.
                    if (!AppUtils.isMptProfileStatusZero(activity)) {
                        activity.showMptRegisterDialog(2002, new ActionListener() {
                            @Override
                            public void onEvent(int requestId, Object data) {
                                activity.openCbmRegistration();
                            }

                            @Override
                            public void onStatusEvent(int requestId, Object data) {
                            }
                        }, null);
                        return;
                    }
                    // The body is completed by hand after the activity's JSON prefix and closed
                    // with a brace, so the prefix must leave an object open for more fields. With
                    // no array, which happens for a value without ## separators, this line throws
                    // and the inner catch only logs it.
                    String request = activity.getRequestJsonPrefix() + "\"bid\":\"" + array[3]
                            + "\",\"width\":\"100\",\"height\":\"100\",\"imsi\":\"" + activity.getImsi()
                            + "\",\"reqtype\":\"banners\"}";
                    ApiRequest apiRequest = new ApiRequest(activity, new ResponseListener() {
                        @Override
                        public void onApiResponse(int requestId, Object response, boolean isFromCache, Object extra) {
                            try {
                                JSONObject result = (JSONObject) response;
                                // Success requires status_code 0 and a promobanners key. The
                                // banners are sorted by their order field and passed as a string
                                // argument to the bottom sheet, whose title depends on which
                                // variant was requested.
                                if (result.optString("status_code").equalsIgnoreCase("0") && result.has("promobanners")) {
                                    JSONArray banners = AppUtils.sortJsonArrayByKey(result.optJSONArray("promobanners"), "order");
                                    Bundle bundle = new Bundle();
                                    if ("SWITCH_INSTANT".equalsIgnoreCase(value)) {
                                        bundle.putString("title", "SWITCH");
                                    } else {
                                        bundle.putString("title", "OCOIN");
                                    }
                                    if (banners != null) {
                                        bundle.putString("banners", banners.toString());
                                    }
                                    SwitchPacksBottomSheet dialogFragment = SwitchPacksBottomSheet.newInstance(bundle);
                                    dialogFragment.show(activity.getSupportFragmentManager(), "SwitchPacksDialog");
                                } else {
                                    // Any other status shows status_desc in an info snackbar.
                                    activity.showInfoSnackbar(activity.getString(2131951953), result.optString("status_desc"));
                                }
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                        }

                        @Override
                        public void onError2(int requestId, String errorMessage) {
                            activity.showSnackbar(errorMessage);
                        }
                    });
                    apiRequest.sendRequest(1, "getbanners", request);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            } else if ("KYCSELF".equalsIgnoreCase(value)) {
                // Asks the server for the user's registration status with msisdn sent empty, and
                // lets the activity route the user from the returned statusinfo.
                try {
                    JSONObject statusRequest = new JSONObject();
                    statusRequest.put("msisdn", "");
                    statusRequest.put("lang", activity.getLanguage());
                    statusRequest.put("channel", "ODP");
                    statusRequest.put("from", "deep linking");
                    statusRequest.put("regtype", "1");

                    ApiRequest apiRequest = new ApiRequest(activity, new ResponseListener() {
                        @Override
                        public void onApiResponse(int requestId, Object response, boolean isFromCache, Object extra) {
                            try {
                                JSONObject payload = (JSONObject) response;
                                if (payload.optString("status_code").equalsIgnoreCase("0") && payload.has("statusinfo")) {
                                    JSONObject statusInfo = payload.getJSONObject("statusinfo");
                                    activity.routeByUserStatus(statusInfo, payload, "deep link");
                                }
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                        }

                        @Override
                        public void onError2(int requestId, String errorMessage) {
                            activity.showSnackbar(errorMessage);
                        }
                    });
                    // The request is signed before it is sent. The reply is ignored unless
                    // status_code is 0 and statusinfo exists.
                    apiRequest.setUseSignature(true);
                    apiRequest.sendRequest(1, "getUserDetailsandStatus", statusRequest.toString());
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            } else if (value.toLowerCase().contains("loyaltyportal") || value.toLowerCase().contains("evolvingportal")) {
                // These are substring checks, case-insensitive through toLowerCase, so any value
                // containing either portal name reaches the new-user flow. An exact match on the
                // portal value was already caught by the branch above.
                activity.handleNewUserFlow(true, activity.getPageName(bannerType));
            } else if (value.equalsIgnoreCase("DAILYVISITBONUS")) {
                // array[3] and array[4], when present, become the daily id and an extra argument;
                // the full URL is passed along as well.
                String dailyId = "", dailyExtra = "";
                if (array != null && array.length > 3) {
                    dailyId = array[3];
                }
                if (array != null && array.length > 4) {
                    dailyExtra = array[4];
                }
                activity.openDailyRewards(dailyId, "check", dailyExtra, url);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Only getInstance calls this, so the activity changes only there.
     */
    private void setActivity(Pelnora activity) {
        this.activity = activity;
    }

    /**
     * Forwards the intent extras to the activity's analytics client as a push click. Any failure
     * is logged, so processing of the notification continues.
     */
    private void handleIntentExtras(Pelnora activity, Intent intent) {
        try {
            activity.getClevertap().pushNotificationClickedEvent(intent.getExtras());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Reports a push message as viewed, with status V, for the given transid, which is inserted
     * into the body as it is. The body is salted with &SALT= plus the evenChars of the stored
     * oauth token, and the sha512Hex of that salted text fills both the hash header and the
     * signature header. The same token also fills the oauth, request-init and token-id headers.
     */
    private void updatePushMessageStatus(Pelnora activity, String transid) {
        String data = "{\"transid\":\"" + transid + "\", \"status\":\"V\"}";
        String oauth = SecurePrefs.getInstance(activity).getString("oauth");
        HeaderMap headerMap = new HeaderMap();
        headerMap.putString("X-IMI-OAUTH", oauth);
        SignatureHelper instance = new SignatureHelper();
        String saltedData = data + "&SALT=" + instance.evenChars(oauth);
        headerMap.putString("X-IMI-HASH", instance.sha512Hex(saltedData));
        headerMap.putString("X-IMI-SIGNATURE", instance.sha512Hex(saltedData));

        headerMap.putString("X-IMI-CHANNEL", "ODP-PUSH");
        headerMap.putString("X-IMI-CHILD-LINENO", AppUtils.validateAndNormalizeMsisdn(activity, activity.getMsisdn(), false));
        headerMap.putString("X-IMI-REQINIT", oauth);
        headerMap.putString("X-IMI-TOKENID", oauth);
        headerMap.putString("X-IMI-SERVICEKEY", "YOUR_SERVICE_KEY");
        // The activity is both context and listener, so the reply under request code 10 reaches
        // the activity's own handler. The progress indicator is hidden and the default hash check
        // is disabled before the extra headers are attached.
        ApiRequest apiRequest = new ApiRequest(activity, activity);
        apiRequest.hideProgress();
        apiRequest.disableHashCheck();
        apiRequest.setExtraHeaders(headerMap);
        apiRequest.sendRequest(10, "updatepushmessagestatus", data);
    }

    /**
     * Called by PreviewFragment when the user acts on a previewed item. Items with a serviceid go
     * straight to the double-consent dialog. All others get the click remarks stored under
     * logRemarks and re-enter handleBannerClick with isNewInstance true, which skips both the
     * analytics log and the preview. The 300 ms guard still applies to that second call.
     */
    @Override
    public void onPreviewAction(JSONObject jsonObject, int position, String clickRemarks) {
        try {
            String msg;
            if (!TextUtils.isEmpty(jsonObject.optString("serviceid"))) {
                msg = jsonObject.optString("doubleconsentmessage").replace("!TITLE!", jsonObject.optString("servicename")).replace("!PRICE!", jsonObject.optString("price"));
                activity.showSmsSubMsgDialog(jsonObject.optString("servicename"), msg, 900, activity, jsonObject.optString("img"), jsonObject);
            } else {
                jsonObject.put("logRemarks", clickRemarks);
                handleBannerClick(jsonObject, position, true);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Entry point for a new intent delivered to the activity. A null intent is ignored; everything
     * else goes to processNotificationRequest.
     */
    public void onNewIntent(Pelnora activity, Intent intent) {
        if (intent == null) {
            return;
        }

        processNotificationRequest(activity, intent);
    }

    /**
     * Entry point for a banner or push click. obj may be any object whose toString is JSON; it is
     * parsed into a fresh JSONObject, so the fields added below leave the caller's object alone.
     * Clicks within 300 ms of the last accepted one are dropped. For example, if a click is
     * accepted at 1000 ms, a tap at 1200 is ignored and lastClickTime stays at 1000, so a tap at
     * 1350 passes.
     */
    public void handleBannerClick(Object obj, int bannerType, boolean isNewInstance) {
        try {
            AppLogger.logInfo("DeeplinkHandler", "handleBannerClick: " + obj);
            if (System.currentTimeMillis() - lastClickTime < 300) {
                AppLogger.logInfo("DeeplinkHandler", "handleBannerClick millis failed: " + obj);
                return;
            } else {
                AppLogger.logInfo("DeeplinkHandler", "handleBannerClick millis passed: " + obj);
            }

            // The drawer is locked for every banner type except 28 and 35.
            if (28 != bannerType && 35 != bannerType) {
                activity.lockDrawer();

            }
            // The time is recorded after the guard but before parsing, so even a click whose
            // payload fails to parse blocks the next 300 ms.
            lastClickTime = System.currentTimeMillis();
            this.bannerType = bannerType;
            JSONObject clickPayload = new JSONObject(obj.toString());
            AppLogger.logInfo("DeeplinkHandler", "CLICK handleBannerClick proceed: " + clickPayload);
            // A click re-entered from the preview, with isNewInstance true, skips this block, so
            // it is not logged a second time.
            if (!isNewInstance) {
                String bid = clickPayload.optString("bid");
                String sectionSubId = clickPayload.optString("id");
                String secid = "banners";
                // A serviceid makes the click a subscription, logging serviceid as the sub id and
                // planid as the bid. Otherwise an offerid makes it an offer; otherwise it stays a
                // banner with bid and id. For example, serviceid S1 with planid P2 logs
                // subscriptions, P2, S1.
                if (!TextUtils.isEmpty(clickPayload.optString("serviceid"))) {
                    secid = "subscriptions";
                    sectionSubId = clickPayload.optString("serviceid");
                    bid = clickPayload.optString("planid");
                } else if (!TextUtils.isEmpty(clickPayload.optString("offerid"))) {
                    secid = "offers";
                }
                // Both values are also written into the payload, so later stages see sectionBid
                // and sectionSubId.
                clickPayload.put("sectionBid", bid);
                clickPayload.put("sectionSubId", sectionSubId);
                AnalyticsLogger.getInstance().postLog(activity, activity.getPageName(bannerType), clickPayload.optString("secid"), secid, bid, sectionSubId, clickPayload.optString("offerid"), clickPayload.optString("packtype"), clickPayload.optString("logRemarks"));
            }
            AppLogger.logInfo("DeeplinkHandler", "BANNER CLICK CHECK RESPONSE: " + clickPayload);
            // bannerType is passed as the position argument, and the return value is not used.
            handlePromotion(activity, bannerType, isNewInstance, clickPayload);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Returns true when it handles the item as a promotion purchase or a redemption. An item with
     * url or moreurl and no usable promo_data returns false, so normal routing takes over. A
     * type_id of 1, 4 or 5 opens the redeem dialog. Any other item builds a signed purchase
     * request and posts it to the initpurchase page in the in-app browser, unless the activity's
     * handleTypeRedirect claims it first. A null payload or a JSONException returns false.
     */
    public boolean handlePromoPurchase(JSONObject payload) throws CloneNotSupportedException {
        if (payload != null) {
            try {
                // promo_data counts as missing when it is absent or its text is null. For example,
                // an item with url and promo_data set to the string null returns false here.
                if ((payload.has("url") || payload.has("moreurl")) && (!payload.has("promo_data") || "null".equalsIgnoreCase(payload.optString("promo_data")))) {
                    return false;
                } else if (payload.optString("type_id").equalsIgnoreCase("1") || payload.optString("type_id").equalsIgnoreCase("4") || payload.optString("type_id").equalsIgnoreCase("5")) {
                    activity.showRedeemDialog(payload);
                    return true;
                } else {
                    JSONObject requestObj = new JSONObject();
                    JSONObject promoData = payload.optJSONObject("promo_data");
                    if (activity.handleTypeRedirect(payload, promoData))
                        return true;
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("lang", activity.getLanguage());
                    dataObj.put("channel", "ODP");
                    dataObj.put("customer_id", SecurePrefs.getInstance(activity).getString("customer_id"));
                    dataObj.put("customer_tier", SecurePrefs.getInstance(activity).getString("customer_tier"));
                    dataObj.put("current_om_points", SecurePrefs.getInstance(activity).getString("current_om_points"));
                    // When promo_data is not an object, optJSONObject gives null and the whole
                    // payload is sent in its place.
                    dataObj.put("promo_data", promoData != null ? promoData : payload);
                    // clone can throw CloneNotSupportedException, which this method declares. Only
                    // JSONException is caught here, so that exception reaches handlePromotion's
                    // catch.
                    HeaderMap headerMap = (HeaderMap) RequestHeaders.getInstance().getHeaders(activity).clone();
                    headerMap.remove("Content-Type");
                    // The headers travel inside the posted body as an array of objects with name
                    // and value, in this order: oauth, OS, version, OS version, then the encrypted
                    // MSISDN.
                    JSONArray headersArray = new JSONArray();

                    JSONObject jObjectOauth = new JSONObject();
                    jObjectOauth.put("name", "X-IMI-OAUTH");
                    jObjectOauth.put("value", headerMap.getString("X-IMI-OAUTH"));
                    headersArray.put(jObjectOauth);

                    JSONObject jObjectOS = new JSONObject();
                    jObjectOS.put("name", "X-OS");
                    jObjectOS.put("value", headerMap.getString("X-OS"));
                    headersArray.put(jObjectOS);

                    JSONObject jObjectVersion = new JSONObject();
                    jObjectVersion.put("name", "X-IMI-VERSION");
                    jObjectVersion.put("value", headerMap.getString("X-IMI-VERSION"));
                    headersArray.put(jObjectVersion);

                    JSONObject jObjectOSVersion = new JSONObject();
                    jObjectOSVersion.put("name", "X-IMI-App-OSVersion");
                    jObjectOSVersion.put("value", headerMap.getString("X-IMI-App-OSVersion"));
                    headersArray.put(jObjectOSVersion);

                    // The MSISDN header is encrypted with Rc4Codec keyed by the oddChars of the
                    // stored oauth token, while updatePushMessageStatus salts with the evenChars
                    // of the same token.
                    String cipherKey = SecurePrefs.getInstance(activity).getString("oauth");
                    SignatureHelper instance = new SignatureHelper();
                    cipherKey = instance.oddChars(cipherKey);
                    Rc4Codec rc4Codec = new Rc4Codec(cipherKey);

                    JSONObject jObjectMsisdn = new JSONObject();
                    jObjectMsisdn.put("name", "X-MSISDN");
                    jObjectMsisdn.put("value", rc4Codec.encrypt(AppUtils.validateAndNormalizeMsisdn(activity, activity.getMsisdn(), false)));
                    headersArray.put(jObjectMsisdn);
                    requestObj.put("headers", headersArray);

                    // The final body has the shape {headers:[...], data:{lang, channel, customer
                    // id, tier, points, promo_data}} and is sent as POST data.
                    requestObj.put("data", dataObj);
                    AppLogger.logInfo("DeeplinkHandler", "Initpurchase url: " + ApiUrls.getInstance().getUrl("initpurchase"));
                    // This browser open passes false for newInstance and false to
                    // showBrowserWithConfig; the other browser opens in this class pass true.
                    BrowserConfig config = new BrowserConfig();
                    config.setUrl(ApiUrls.getInstance().getUrl("initpurchase"));
                    config.setNewInstance(false);
                    config.setPageData(payload.optJSONObject("blankpage"));
                    config.setSource("bannerclick");
                    config.setShowToolbar(false);
                    config.setFullScreen(true);
                    config.setPostData(requestObj.toString());
                    activity.showBrowserWithConfig(config, false);
                    return true;
                }
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }
        return false;
    }

    /**
     * Routes an item with no click remarks.
     */
    public void onBannerClick(JSONObject payload, int bannerType) {
        onBannerClicked(payload, bannerType, "", "");
    }

    /**
     * The remarks become clickRemarksMaster in onBannerClicked, which logs them and hands them to
     * checkGame for the unlock dialog. handleNotification receives an empty string.
     */
    public void onBannerClickWithLog(JSONObject payload, int bannerType, String clickRemarks) {
        onBannerClicked(payload, bannerType, clickRemarks, "");
    }

    /**
     * Handles an intent that may carry a push payload under pushdata or a link URI. Without
     * pushdata, the URI's keyreference query parameter is broadcast locally and processing stops.
     * With pushdata, the JSON decides between a merchant payment request, an install referral, or
     * an ordinary banner click followed by a status report. The extra is removed after handling,
     * so a later pass over the same Intent finds nothing to replay.
     */
    public void processNotificationRequest(Pelnora activity, Intent intent) {
        try {
            // The push click is reported first, before any branch can return.
            handleIntentExtras(activity, intent);
            String data = intent.getStringExtra("pushdata");
            AppLogger.logInfo("DeeplinkHandler", "HOME: processNotificationRequest::data: " + data);
            if (TextUtils.isEmpty(data)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String keyreference = uri.getQueryParameter("keyreference");
                    AppLogger.logInfo("DeeplinkHandler", "HOME: FirebaseDeeplinking: keyreference: " + keyreference);
                    Intent keyreferenceIntent = new Intent();
                    keyreferenceIntent.setAction("com.pelnora.selfcare.cbpay.keyreference");
                    keyreferenceIntent.putExtra("data", keyreference);
                    // The broadcast uses the activity stored on the shared instance. keyreference
                    // is null when the URI lacks that parameter, and the broadcast is sent anyway.
                    LocalBroadcastManager.getInstance(instance.activity).sendBroadcast(keyreferenceIntent);
                    return;
                }
            }

            // A malformed payload throws in the JSONObject constructor and is logged, and the
            // extra then stays on the intent.
            if (data != null) {
                JSONObject jsonObject = new JSONObject(data);
                // The merchant payment case removes the extra itself, because it returns before
                // the common removal below.
                if (jsonObject.has("notifytype") && jsonObject.optString("notifytype").equalsIgnoreCase("SCANQRMERCREQPAY")) {
                    intent.removeExtra("pushdata");
                    QrMerchantPayment qrMerchantPayment = new QrMerchantPayment(jsonObject, activity, jsonObject.optString("ids"));
                    qrMerchantPayment.getNotifDetails();
                    return;
                } else if (jsonObject.has("referrerUid")) {
                    ApiRequests.getInstance().notifyInstall(activity, activity, 9300, jsonObject.optString("referrerUid"), jsonObject.optString("channel"));
                } else {
                    // Type 2 marks the click as a push notification in onBannerClicked. The status
                    // report is skipped when transid is empty or equals the all-zero id.
                    handleBannerClick(jsonObject, 2, false);
                    if (!jsonObject.optString("transid").isEmpty() && !jsonObject.optString("transid").equalsIgnoreCase("00000000")) {
                        updatePushMessageStatus(activity, jsonObject.optString("transid"));
                    }
                }
                intent.removeExtra("pushdata");
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Parses a redirect string. Web addresses and in-app pages go through handleNonHttpUrl. A
     * string without ## is treated as a single action name for handleAction. Otherwise the string
     * is split on ##, and array[1] selects the type: REPLACE anywhere in the string, SUBREDIRECT,
     * ACTIVATE, the two switch types, or REDIRECT. isBuyPacksV1 serves as the new-instance flag
     * for the screens opened. An index past the end of the split throws and is logged, so a short
     * string opens nothing.
     */
    public void handleDeeplink(String urlRemarks, String external, JSONObject payload, boolean isBuyPacksV1) {
        try {
            if (handleNonHttpUrl(urlRemarks, payload, isBuyPacksV1)) {
                return;
            }
            JSONObject blankPage = payload.optJSONObject("blankpage");
            AppLogger.logInfo("DeeplinkHandler", "BLANKPAGE: " + blankPage);
            if (!urlRemarks.contains("##")) {
                handleAction(isBuyPacksV1, blankPage, urlRemarks, null, urlRemarks, payload);
            } else {
                // For example, ALL##REDIRECT##BUYPACKS##2##5##promo splits into ALL, REDIRECT,
                // BUYPACKS, 2, 5, promo, so the type is REDIRECT, the action is BUYPACKS and the
                // arguments start at array[3].
                String array[] = urlRemarks.split("##");
                String type = array[1].trim();
                // This is checked before the type, so any string containing REPLACE, even inside
                // another part, takes this branch. array[3] is the URL template that
                // replaceUrlPlaceholders fills.
                if (urlRemarks.contains("REPLACE")) {
                    String token = array[3].trim();
                    String simSalesUrl = activity.replaceUrlPlaceholders(token, "postlogin", payload);
                    // external set to true or 1 opens the filled URL outside the app page;
                    // otherwise the banner page opens with the payload's blankpage or with default
                    // options.
                    if (!"true".equalsIgnoreCase(external) && !"1".equalsIgnoreCase(external)) {
                        AppLogger.logInfo("DeeplinkHandler", "BLANKPAGE: " + blankPage + "\nSimSales URL: " + simSalesUrl);
                        if (blankPage != null) {
                            AppLogger.logInfo("DeeplinkHandler", "BLANKPAGE: NOT NULL");
                            activity.openBanner(isBuyPacksV1, simSalesUrl, "postlogin", blankPage);
                        } else {
                            AppLogger.logInfo("DeeplinkHandler", "BLANKPAGE: NULL");
                            activity.openBanner(isBuyPacksV1, simSalesUrl, "postlogin", AppUtils.buildDefaultPageOptions());
                        }
                    } else {
                        activity.openUrl(simSalesUrl);
                    }

                } else if (type.equalsIgnoreCase("SUBREDIRECT")) {
                    // array[2] is the media and array[3] the title; an empty media does nothing.
                    String media = array[2].trim();
                    if (!TextUtils.isEmpty(media)) {
                        String title = array[3].trim();
                        activity.queryBalance(media, title);
                    }
                } else if (type.equalsIgnoreCase("ACTIVATE")) {
                    // An optional phone number carried in the payload, passed to every activation
                    // path below except UNLOCKOFFER.
                    String mskisn = payload.optString("mobile_deeplink");
                    AppLogger.logInfo("Deeplink Mobile Number: ", "Deeplink Mobile Number: " + mskisn);
                    String key = array[2].trim();
                    if (!TextUtils.isEmpty(key)) {
                        String offerId = array[3].trim();
                        String clickRemarks = "";
                        // array[2] is the key and array[3] the offer id, and both must be
                        // non-empty; array[4] holds optional remarks. PACKS, funtone, UNLOCKOFFER
                        // and SONG have their own paths. Any other key is passed to startGiftOffer
                        // where PACKS passes specialoffers; for example, A##ACTIVATE##DATA##123
                        // starts a gift offer with DATA and id 123.
                        if (array.length > 4) {
                            clickRemarks = array[4].trim();
                        }

                        if (!TextUtils.isEmpty(offerId)) {
                            if (key.equalsIgnoreCase("PACKS")) {
                                PackActivationHandler packActivationHandler = new PackActivationHandler(activity);
                                packActivationHandler.startGiftOffer(5, offerId, "specialoffers", payload, clickSource, clickRemarks, mskisn);
                            } else if (key.equalsIgnoreCase("funtone")) {
                                activity.sendPushNotification(offerId, "funtone", 21, payload, clickRemarks, mskisn);
                            } else if (key.equalsIgnoreCase("UNLOCKOFFER")) {
                                activity.setPendingId(clickRemarks, 8058);
                                ApiRequests.getInstance().getUserDetailsPromotion(activity, activity, 8058, offerId, clickRemarks);
                            } else if (key.equalsIgnoreCase("SONG")) {
                                activity.sendPushNotification(offerId, "funtonesong", 22, payload, clickRemarks, mskisn);
                            } else {
                                PackActivationHandler packActivationHandler = new PackActivationHandler(activity);
                                packActivationHandler.startGiftOffer(5, offerId, key, payload, clickSource, clickRemarks, mskisn);
                            }
                        }
                    }
                } else if (type.equalsIgnoreCase("SWITCH_INSTANT") || type.equalsIgnoreCase("SWITCH_OCOINS")) {
                    // The same registration gate as in handleAction: when it fails, the prompt is
                    // shown and nothing else runs.
                    if (!AppUtils.isMptProfileStatusZero(activity)) {
                        activity.showMptRegisterDialog(2002, new ActionListener() {
                            @Override
                            public void onEvent(int requestId, Object data) {
                                activity.openCbmRegistration();
                            }

                            @Override
                            public void onStatusEvent(int requestId, Object data) {
                            }
                        }, null);
                    } else {
                        String action = array[2].trim();
                        // array[2] must be ACTIVATE for a request to be sent. As with REDIRECT, a
                        // payload with an in-app zip page makes handleNonHttpUrl open the action
                        // text instead. The offer id comes from array[3].
                        if (!TextUtils.isEmpty(action) && !handleNonHttpUrl(action, payload, isBuyPacksV1)) {
                            if (action.equalsIgnoreCase("ACTIVATE")) {
                                try {
                                    JSONObject request = new JSONObject();
                                    request.put("lang", activity.getLanguage());
                                    request.put("channel", "ODP");
                                    request.put("offerid", array[3]);
                                    // reqtype is SWITCH or OCOINS depending on the variant. The
                                    // reply is stamped with the same offerid and reqtype before it
                                    // goes to the bottom sheet.
                                    if (type.equalsIgnoreCase("SWITCH_INSTANT")) {
                                        request.put("reqtype", "SWITCH");
                                    }

                                    if (type.equalsIgnoreCase("SWITCH_OCOINS")) {
                                        request.put("reqtype", "OCOINS");
                                    }

                                    ApiRequest apiRequest = new ApiRequest(activity, new ResponseListener() {
                                        @Override
                                        public void onApiResponse(int requestId, Object response, boolean isFromCache, Object extra) {
                                            try {
                                                JSONObject result = (JSONObject) response;
                                                // The response object itself is modified, so the
                                                // offerdetails string passed on includes these
                                                // fields.
                                                result.put("offerid", array[3]);
                                                String clickRemarks = "";
                                                if (array.length > 4) {
                                                    clickRemarks = array[4].trim();
                                                }

                                                if (type.equalsIgnoreCase("SWITCH_INSTANT")) {
                                                    result.put("reqtype", "SWITCH");
                                                }

                                                if (type.equalsIgnoreCase("SWITCH_OCOINS")) {
                                                    result.put("reqtype", "OCOINS");
                                                }

                                                // Status 0 with a data key opens the detail sheet
                                                // for the variant, with the remarks from array[4] as
                                                // campsrc; any other status shows status_desc.
                                                if (result.optString("status_code").equalsIgnoreCase("0") && result.has("data")) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("offerdetails", response.toString());
                                                    bundle.putString("campsrc", clickRemarks);

                                                    if (type.equalsIgnoreCase("SWITCH_INSTANT")) {
                                                        SwitchPackDetailedBottomSheet dialogFragment = SwitchPackDetailedBottomSheet.newInstance(bundle);
                                                        dialogFragment.show(activity.getSupportFragmentManager(), "SwitchPackDetailedDialog");
                                                    } else {
                                                        OcoinsDetailedBottomSheet dialogFragment = OcoinsDetailedBottomSheet.newInstance(bundle);
                                                        dialogFragment.show(activity.getSupportFragmentManager(), "OcoinDetailedDialog");
                                                    }
                                                } else {
                                                    activity.showInfoSnackbar(activity.getString(2131951953), result.optString("status_desc"));
                                                }
                                            } catch (Exception e) {
                                                AppLogger.logException(e);
                                            }


                                        }

                                        @Override
                                        public void onError2(int requestId, String errorMessage) {
                                            // Only request id -1000, while the activity does not
                                            // report itself as active and not finishing, triggers
                                            // the permission request and screen re-initialisation;
                                            // every other error shows the message.
                                            if (requestId == -1000 && !activity.isActiveAndNotFinishing()) {
                                                activity.showSnackbarResource(2131952984);
                                                activity.showPermissionRequest(15);
                                                activity.initScreen();
                                            } else {
                                                activity.showSnackbar(errorMessage);
                                            }
                                        }
                                    });
                                    apiRequest.sendRequest(1, "getofferdetails", request.toString());
                                } catch (Exception e) {
                                    AppLogger.logException(e);
                                }
                            }

                        }
                    }

                } else if (type.equalsIgnoreCase("REDIRECT")) {
                    // The type is REDIRECT here. array[2] picks the action and the later parts are
                    // its arguments. Actions not listed below fall through to handleAction.
                    String action = array[2].trim();
                    AppLogger.logInfo("DeeplinkHandler", "DeeplinkHandler actionValue::" + action);
                    if (!TextUtils.isEmpty(action)) {
                        // Only the action text is given to handleNonHttpUrl. An http action
                        // therefore opens directly, and an in-app zip page in the payload takes
                        // any action; in both cases nothing below runs.
                        if (!handleNonHttpUrl(action, payload, isBuyPacksV1)) {
                            if (action.equalsIgnoreCase("GAME")) {
                                String title = "";
                                String url = array[3].trim();
                                if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {

                                    String finalUrl = activity.replacePlaceholders(url, "", true);
                                    BrowserConfig config = new BrowserConfig();
                                    config.setUrl(finalUrl);
                                    config.setTitle(title);
                                    config.setNewInstance(isBuyPacksV1);
                                    config.setPageData(blankPage);
                                    config.setSource("bannerclick");
                                    config.setShowToolbar(false);
                                    config.setFullScreen(true);
                                    config.setBackUrl(payload.optString("backurl"));
                                    activity.showBrowserWithConfig(config, true);
                                }
                            } else if (action.equalsIgnoreCase("STOPUP")) {
                                String code = array[3].trim();
                                activity.validateVoucher(activity.getMsisdn(), code, -1);
                            } else if (action.equalsIgnoreCase("INBOX")) {
                                activity.openInbox();
                            } else if (action.equalsIgnoreCase("BACK")) {
                                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                            } else if (action.equalsIgnoreCase("TOPUP")) {
                                activity.redirectToTopUp();
                            } else if (action.equalsIgnoreCase("BUYPACKSV1") || action.equalsIgnoreCase("BUYPACKS")) {
                                // The arguments are array[3], the main tab key with default 1;
                                // array[4], the popup id with default 0; and array[5], the
                                // remarks. The pending payment code is reset to 0 and then set
                                // from the key. A non-numeric key throws out to the outer catch
                                // after the reset, so tab selection is skipped.
                                int index;
                                String popupId = "0";
                                String key = "1";
                                String remarks = "";
                                if (array.length > 3) {
                                    key = array[3].trim();
                                }
                                if (array.length > 4) {
                                    popupId = array[4].trim();
                                }
                                if (array.length > 5) {
                                    remarks = array[5].trim();
                                }
                                activity.setPendingPaymentCode(0);
                                if (!TextUtils.isEmpty(key)) {
                                    activity.setPendingPaymentCode(Integer.parseInt(key));//set pending payment code to open particular flow
                                }
                                activity.setPendingPopupId(popupId);
                                activity.setPendingId(remarks, 0);

                                String newUrl;
                                // BUYPACKS is rewritten to BUYPACKSV1 so that
                                // getFooterIndexInDeeplink sees one form; for example,
                                // A##REDIRECT##BUYPACKS##2 becomes A##REDIRECT##BUYPACKSV1##2. A
                                // footer index of -1 opens the buy-packs screen instead of
                                // selecting a tab.
                                if (action.equalsIgnoreCase("BUYPACKS")) {
                                    newUrl = urlRemarks.replace("##BUYPACKS", "##BUYPACKSV1");
                                } else {
                                    newUrl = urlRemarks;
                                }

                                index = activity.getFooterIndexInDeeplink(newUrl);
                                AppLogger.logInfo("Deeplink for bUy packs", "Deeplink for bUy packs::" + index + ", mainTab: " + key + ", subTab: " + popupId);
                                if (index != -1) {
                                    activity.selectTab(index, true);
                                } else {
                                    activity.openBuyPacks();
                                }

                            } else if (action.equalsIgnoreCase("LB")) {
                                // array[3] is required, and a shorter split throws to the outer
                                // catch. 0 or an unparsable value opens balance transfer, 1 opens
                                // loans, and any other number does nothing; for example,
                                // A##REDIRECT##LB##1 opens loans.
                                String key = array[3].trim();
                                int value = 0;
                                if (!TextUtils.isEmpty(key)) {
                                    try {
                                        value = Integer.parseInt(key);
                                    } catch (Exception e) {
                                        AppLogger.logException(e);
                                    }
                                }
                                if (value == 0) {
                                    activity.openBalanceTransfer(null, "");
                                } else if (value == 1) {
                                    activity.openLoanFragment();
                                }
                            } else if (action.equalsIgnoreCase("INTERNET")) {
                                // Needs at least five parts. array[3] becomes the pending popup id
                                // and array[4] the payment code, which is logged and left at 0 if
                                // it is not a number. Then the tab at index 3 is selected.
                                if (array.length > 4) {
                                    String key = array[4].trim();
                                    activity.setPendingPaymentCode(0);
                                    if (!TextUtils.isEmpty(key)) {
                                        try {
                                            activity.setPendingPaymentCode(Integer.parseInt(key));
                                        } catch (Exception e) {
                                            AppLogger.logException(e);
                                        }
                                    }
                                    activity.setPendingPopupId(array[3].trim());

                                    activity.getTabLayout().selectTab(activity.getTabLayout().getTabAt(3));
                                }
                            } else if (action.equalsIgnoreCase("TOPUPSHAKE")) {
                                // Calls marked fromScript true use the payload directly; otherwise
                                // the reward URL in array[3] and the payload's requestId are used.
                                if ("true".equalsIgnoreCase(payload.optString("fromScript"))) {
                                    activity.showTopUpReward(payload, 0);
                                } else if (array.length > 3) {
                                    String url = array[3].trim();
                                    activity.openTopupShakeReward(url, payload.optInt("requestId"));
                                }
                            } else if (action.equalsIgnoreCase("SCANQRMERCREQPAY")) {
                                QrMerchantPayment qrMerchantPayment = new QrMerchantPayment(payload, activity, payload.optString("transid"));
                                qrMerchantPayment.getNotifDetails();
                            } else if (action.equalsIgnoreCase("MINIAPPS")) {
                                if (array.length > 3) {
                                    String code = array[3].trim();
                                    AppLogger.logInfo("DeeplinHandler", "DeeplinHandler MINIAPPS::" + code);
                                    activity.fetchBanners(code);
                                }
                            } else if (action.equalsIgnoreCase("BLANKPAGE") || action.equalsIgnoreCase("WEBBLANKPAGE")) {
                                // array[3] is the URL and array[4] an optional analytics page
                                // name, sent before opening. BLANKPAGE opens an in-app page, while
                                // the web variant calls launchBrowser.
                                try {
                                    String url = "";
                                    String eventName = "";
                                    if (array.length > 3) {
                                        url = array[3].trim();
                                    }
                                    if (array.length > 4) {
                                        eventName = array[4].trim();
                                    }
                                    AppLogger.logInfo("DeeplinHandler", "DeeplinHandler BLANKPAGE::" + url + ", event Name: " + eventName);
                                    if (!TextUtils.isEmpty(eventName)) {
                                        AnalyticsEvents.getInstance().sendPageview(activity, eventName);
                                    }
                                    if (action.equalsIgnoreCase("BLANKPAGE")) {
                                        activity.openBlankPage(url, eventName, payload);
                                    } else {
                                        activity.launchBrowser(url, eventName, payload);
                                    }
                                } catch (Exception e) {
                                    AppLogger.logException(e);
                                }
                            } else if (action.equalsIgnoreCase("SENDMONEY")) {
                                // The flag is written into the payload before verifyCbmGuidelines
                                // reads it, so the check sees mpt_level_alert set; a refusal
                                // returns without opening anything.
                                payload.put("mpt_level_alert", true);
                                if (!activity.verifyCbmGuidelines(payload, true)) {
                                    return;
                                }
                                activity.openSendMoney(payload);
                            } else {
                                // Any other action, for example A##REDIRECT##FAQ, goes to
                                // handleAction with the full split, so it can read array[3]
                                // onward.
                                handleAction(isBuyPacksV1, blankPage, action, array, urlRemarks, payload);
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
     * Public entry point for routing an item by its URL. It copies option, resolves url or moreurl
     * (decrypting when enc is Y) and hands a non-empty result to handleDeeplink with isTransfer as
     * the new-instance flag. An empty URL does nothing.
     */
    public void redirect(JSONObject option, boolean isTransfer) {
        try {
            // Parsing a copy keeps handleDeeplink's changes, such as mpt_level_alert, off the
            // caller's object.
            JSONObject payload = new JSONObject(option.toString());
            String urlRemarks = resolveUrl(payload);

            AppLogger.logInfo("DeeplinkHandler", "HOME: REDIRECTION: " + urlRemarks + ", Obj: " + payload);
            if (!(TextUtils.isEmpty(urlRemarks))) {
                handleDeeplink(urlRemarks, payload.optString("external"), payload, isTransfer);
            } else {
                return;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
