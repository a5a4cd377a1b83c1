/*
 * Drives a pack purchase or gift from the first click to the result screen. The current offer, the
 * flow labels and the pending payment order live in mutable fields that every step reads and
 * overwrites. Entry points such as initOffer, startFromPack, startOfferPurchase, startGiftOffer
 * and startByopPurchase fill that state and then do one of three things: run an eligibility check
 * through BuyPackRequests, open the payment panel, or show a confirmation dialog. Dialog buttons
 * come back through onEvent and onStatusEvent, eligibility results through onItemSuccess, and
 * network replies through onApiResponse, which dispatches on the request code. A confirmed payment
 * stores its order id and replays the last dialog event, so the purchase request is sent again.
 */
package app.core;

import app.network.ApiRequest;
import app.browser.BrowserConfig;
import ApiCallbacks.ActionListener;
import ApiCallbacks.ActionListener2;
import ApiCallbacks.BackPressListener;
import ApiCallbacks.CallbackListener;
import ApiCallbacks.ItemListener;
import ApiCallbacks.ResponseListener;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import appsupport.AppConfig;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.BaseDialog;
import com.pelnora.selfcare.dialogfragments.GiftBPartyDialog;
import com.pelnora.selfcare.dialogfragments.NoNetworkDialog;
import com.pelnora.selfcare.rfgaemtns.BYOPNew;
import com.pelnora.selfcare.rfgaemtns.packs.TransactionReceipt;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.BuyPackRequests;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the pack purchase and gifting flows: confirmation dialogs, activation
 * and gift requests, and the handling of their responses.
 */
public class PackActivationHandler implements
        ResponseListener,
        ActionListener,
        ActionListener2,
        BackPressListener,
        ItemListener {

    /**
     * Request and dialog codes. 2004 is the offer-on-loan activation, whose success starts
     * polling. 2002 serves as both the MPT confirmation dialog code and the MPT activation request
     * code. 2001 is the MPT registration dialog, and 2003 is the dialog whose confirm opens a
     * banner deeplink.
     */
    private static final int OFFER_ON_LOAN = 2004;
    private static final int MPT_OFFER = 2002;
    private static final int MPT_OFFER_REGISTER = 2001;
    private static final int OFFER_ON_LOAN_CONFIRMATION_POPUP = 2003;
    /**
     * Chooses the channel in buildOfferRequest: 2 sends "ODP-PUSH", any other value "ODP".
     * startFromPack takes it from its src argument; the other entry points set 1.
     */
    int channelType;

    /**
     * The offer being bought. It is replaced by most entry points and response handlers and also
     * mutated in place (campsrc, bpartynum, isgift, fromPageId and more), so its contents depend
     * on the last flow that ran.
     */
    JSONObject offerJson;
    /**
     * Section labels copied into request logs and analytics; offerCode also goes out as the
     * "offer" field of gift requests. Only initOffer assigns them.
     */
    String secId, subId, offerCode;
    private String pageName;
    private String packTag;
    private String remarks = "Buy"; // a link's purchase (startGiftOffer) is a buy unless it gifts
    String successTag;
    private String failTag;
    /**
     * Which entry flow is running. It selects the log fields, the success icon and the top-up
     * source. Type 2 also makes payment orders carry activation code 3 together with the gift
     * number.
     */
    private int activationType;
    /**
     * True when the purchase is for the line in subAccountJson. It adds the encrypted subaccno to
     * request bodies, blocks the payment-order route on 4012 and makes isGiftFlow false.
     */
    private boolean isSubAccount;
    private JSONObject subAccountJson;
    /**
     * Recipient set by showGiftConfirmation. It is reported in analytics and used as the bnumber
     * of a type-2 payment order.
     */
    private String giftNumber;
    /**
     * Set once a payment-status reply (2009 or 2010) has sCode "0". While true, a 4012 failure no
     * longer opens a new payment order. Nothing in this class sets it back to false.
     */
    private boolean paid = false;
    /**
     * Last code and extras passed to onEvent. The payment-status handler replays them once payment
     * succeeds; -1 means nothing to replay.
     */
    private int pendingCode = -1;
    private Object pendingValue = -1;
    /**
     * Number taken from the MPT confirmation extras, blanked when AppUtils.isNumberInList accepts
     * it. It becomes the bnumber of the MPT 60019 payment order.
     */
    private String msisdn = "";
    /**
     * Key passed to markBalanceRefresh after a success. Offer flows set it equal to pageName.
     */
    private String trackingTag;
    private String source;
    String fromLabel = "";
    String logPrefix = "";
    private CallbackListener listener;
    /**
     * Campaign source written as "campsrc" into outgoing purchase bodies. initOffer, startFromPack
     * and startGiftOffer overwrite it; startOfferPurchase and startByopPurchase leave it as it
     * was.
     */
    String campSrc = "";
    /**
     * The offer as first chosen, kept apart from offerJson for analytics and for PkgId, rewards
     * and offerid lookups. buildOfferRequest, buildRewardRequest, isGiftFlow and the 4012 handlers
     * read it without a null check, so an entry point must set it first.
     */
    private JSONObject selectedJSONObject = null;
    /**
     * Given to the suggested-offers dialog; it reads the chosen offer from the clicked view's
     * tags.
     */
    public final View.OnClickListener clickListener;
    private final int buypackrequestcode = 19;
    /**
     * Sent as "type" in default and reward offer bodies: "buypacks" for types 1 and 2, "offers"
     * for every other entry point.
     */
    private String offerType;
    /**
     * Source label passed to purchase analytics; only startOfferPurchase and startByopPurchase set
     * it.
     */
    private String sourceTag = "";
    Pelnora activity;
    /**
     * When true, purchases first go through BuyPackRequests.verifyOfferEligibility and continue in
     * a callback. When false, the confirmation or request is sent directly.
     */
    private Boolean useProcessor = true;
    /**
     * Latest buy or gift reply. Dismiss-type dialog events push it to updateVipData with the last
     * argument true.
     */
    private JSONObject lastResponse;
    /**
     * Passed to the payment panel as image_icon by initOffer.
     */
    private String operatorIcon = "";
    /**
     * Gift recipient from a link, set by startGiftOffer. onPurhcaseResponse compares it with the
     * user's own number to decide whether the panel opens as a gift.
     */
    private String deeplinkNumber = "";
    /**
     * Payment transaction id from onPaymentCallback. addOrderId and ActivationCallback each
     * consume it once and clear it.
     */
    String orderId = "";
    /**
     * Bound to the main looper, so the delayed kbpay status check runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Read when a flow starts, so it must be set before calling an entry point.
     */
    public void setUseProcessor(Boolean canUseProcessor) {
        this.useProcessor = canUseProcessor;
    }

    public void setOperatorIcon(String operatorIcon) {
        AppLogger.logInfo("setOperatorIcon", "setOperatorIcon in PackActivationHandler::" + operatorIcon);
        this.operatorIcon = operatorIcon;
    }

    /**
     * Overwritten again by the entry points that take a campaign source argument.
     */
    public void setCampSrc(String campSrc) {
        this.campSrc = campSrc;
    }

    public PackActivationHandler(Pelnora activity) {
        // The lambda reads activity, which is assigned after the lambda is built. This works
        // because the lambda only runs on a click, after the constructor has returned.
        this.clickListener = view -> {
            try {
                if (view.getId() == R.id.postpaidbtn) {
                    // Three tags drive the click: offer_details_tag_2 chooses the path,
                    // offer_item_tag is the item shown, and the plain tag is the package to buy.
                    String activationorOnLoan = (String) view.getTag(R.id.offer_details_tag_2);
                    JSONObject offerJson = (JSONObject) view.getTag(R.id.offer_item_tag);
                    JSONObject packageobjs = (JSONObject) view.getTag();
                    // "0" takes the offer-on-loan path. The package becomes the current offer, its
                    // isoomanji flag and the package itself are copied onto the item, and request
                    // 2004 is sent; onApiResponse handles the reply.
                    if ("0".equalsIgnoreCase(activationorOnLoan)) {
                        PackActivationHandler.this.offerJson = packageobjs;
                        offerJson.put("isoomanji", packageobjs.optString("isoomanji"));
                        offerJson.put("suggestedoffer", packageobjs);
                        ApiRequests.getInstance().setOfferOnLoanAct(this.activity, offerJson.optString("packtid"), offerJson, PackActivationHandler.this, OFFER_ON_LOAN);
                        return;
                    }
                    // Any other tag value checks eligibility of the package, and
                    // ActivationCallback continues on success. A null package does nothing.
                    if (packageobjs != null) {
                        BuyPackRequests.Companion.verifyOfferEligibility(this.activity, packageobjs, "", new ActivationCallback(PackActivationHandler.this, packageobjs));
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        };
        this.activity = activity;
    }

    /**
     * Progress dialog of the offer-on-loan polling. Each poll step replaces it, and dismissDialog
     * closes it.
     */
    private BaseDialog activeDialog;

    /**
     * Starts a buy or gift from an offer list. The fields are filled before any branch because
     * isGiftFlow and the request builders read them. Each type takes its direct path only when
     * isGiftFlow is false; when it is true, the direct paths are skipped and the payment panel
     * opens at the end.
     */
    public void initOffer(int activationType, JSONObject offerJson,
                          String offerSubId, String offerType,
                          String source, boolean trackOffer,
                          JSONObject subAccount, String campSrc) {
        this.activationType = activationType;
        this.offerJson = offerJson;
        this.campSrc = campSrc;
        this.subId = offerSubId;
        this.offerCode = offerType;
        this.source = source;
        this.subAccountJson = subAccount;
        this.selectedJSONObject = offerJson;
        activity.setPendingPopupId("");
        // optString returns "null" for a JSON null, so that literal is excluded as well as an
        // empty number.
        isSubAccount = subAccount != null
                && !TextUtils.isEmpty(subAccount.optString("mobileno"))
                && !"null".equalsIgnoreCase(subAccount.optString("mobileno"));
        // Type 1 checks eligibility and then shows the buy confirmation, or shows the confirmation
        // at once when the processor is off.
        if (activationType == 1) {
            pageName = "buypacks";
            this.offerType = "buypacks";
            logPrefix = "Buypacks-";
            fromLabel = "from buy packs";
            secId = "2";
            packTag = "buppacks";
            remarks = "Buy";
            successTag = "BuyPacks-All-success";
            failTag = "BuyPacks-All-fail";
            trackingTag = "buypackspacks";
            channelType = 1;
            if (!isGiftFlow()) {
                startPaymentOrConfirm();
            }
        } else if (activationType == 2) {
            pageName = "buypacks";
            this.offerType = pageName;
            logPrefix = "Buypacks-";
            fromLabel = "from buy packs";
            secId = "2";
            packTag = "buypacks";
            remarks = "Gift";
            successTag = "BuyPacks-GiftPacks-All-success";
            failTag = "BuyPacks-GiftPacks-All-fail";
            allFailTag = "BuyPacks-All-fail";
            trackingTag = "buypacksgift";
            channelType = 1;
            if (!isGiftFlow()) showGiftBPartyDialog(offerJson);
        } else if (activationType == 3) {
            this.offerType = "offers";
            channelType = 1;
            pageName = "damagevoucher";
            trackingTag = pageName;
            if (!isGiftFlow()) startPaymentOrConfirm();
        } else if (activationType == 4) {
            this.offerType = "offers";
            channelType = 1;
            pageName = "topup";
            trackingTag = pageName;
            if (!isGiftFlow()) startPaymentOrConfirm();
        } else if (activationType == 7) {
            this.offerType = "offers";
            channelType = 1;
            pageName = "insufficient";
            trackingTag = pageName;
            if (!isGiftFlow()) {
                if (useProcessor) {
                    String recipientNumber = getMobileNumber();
                    BuyPackRequests.Companion.setRequestCode(2016);
                    BuyPackRequests.Companion.verifyOfferEligibility(activity, offerJson, recipientNumber, this);
                } else
                    sendDefaultOffer();
            }
        }

        // Logged after the type branch so the labels it just set are used.
        if (trackOffer) reportEvent();

        // With isGiftFlow true, the panel gets the offer and a ready setoffer body. isGiftClicked
        // is true only for type 2, and reftransid is taken from the offer itself.
        if (isGiftFlow()) {
            try {
                // Building the body also consumes and clears orderId.
                JSONObject offerRequest = buildOfferRequest();
                offerRequest.put("reftransid", offerJson.optString("reftransid"));
                Bundle payBundle = new Bundle();
                payBundle.putInt("packType", 1);
                payBundle.putString("offer", offerJson.toString());
                payBundle.putBoolean("isGiftClicked", activationType == 2);
                payBundle.putString("requestOffer", offerRequest.toString());
                payBundle.putString("giftpackid", offerJson.optString("giftpackid"));
                payBundle.putString("image_icon", operatorIcon);
                payBundle.putString("giftingnum", deeplinkNumber);
                activity.openPaymentPanel(payBundle, this);
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Returns true for any offer whose ismptoffer is "true", so the caller stops there. When
     * AppUtils.isMptProfileStatusZero is true the user gets the confirmation (code 2002);
     * otherwise the registration dialog (code 2001).
     */
    private boolean checkMptOffer() {
        if ("true".equalsIgnoreCase(offerJson.optString("ismptoffer"))) {
            if (AppUtils.isMptProfileStatusZero(activity)) {
                String points = "";
                JSONArray pointsList = offerJson.optJSONArray("vippoints");
                // The points line is added only when vippoints is non-empty and getPointsForTier
                // returns text.
                if (pointsList != null && offerJson.optJSONArray("vippoints").length() > 0)
                    points = activity.getPointsForTier(offerJson.optJSONArray("vippoints"));

                // The confirmation text ends with the offer's validity after a colon.
                String confirmMsg = activity.getString(R.string.MPT_CONFIRMATION_POPUP) + ": " + offerJson.optString("validity");
                activity.showPackConfirmDialog(MPT_OFFER, this, offerJson.optString("offername"), confirmMsg,
                        !TextUtils.isEmpty(points) ? activity.getString(R.string.MPT_POPUP_MSG, points) : "");
            } else activity.showMptRegisterDialog(MPT_OFFER_REGISTER, this, offerJson);
            return true;
        } else return false;
    }

    private void reportEvent() {
        AnalyticsLogger.getInstance().postLog(activity, packTag, secId, packTag, offerCode, subId,
                offerJson.optString("offerid"), offerJson.optString("packtype"), remarks);
    }

    /**
     * Buys or gifts from the payment panel. With no recipient, reward offers go to request 9011
     * carrying the offer's own orderid, and other offers go to 9010 or 9016. With a recipient,
     * gifts go to giftpackofferv1, while buys are checked for eligibility first or sent as a gift
     * pack request. A JSONException is rethrown unchecked.
     */
    public void startOfferPurchase(JSONObject offer, String offerId, String bNumber,
                                   CallbackListener cb, boolean isGift,
                                   String campSrc, String source) {
        try {
            // A copy is taken, so fields later put on offerJson do not reach the caller's object.
            offerJson = new JSONObject(offer.toString());
            this.listener = cb;
            this.sourceTag = source;
            // A number that AppUtils.sanitizeString turns empty counts as no recipient.
            if (TextUtils.isEmpty(AppUtils.sanitizeString(bNumber))) {
                if (offerJson.has("rewards") && offerJson.optString("rewards").equalsIgnoreCase("Y")) {
                    sendOfferWithReward(true);
                } else sendOfferWithMode(isGift);
            } else {
                if (isGift) {
                    sendGiftOfferRequest(offerId, bNumber);
                } else {
                    if (useProcessor) {
                        JSONObject offerObj = new JSONObject(offer.toString());
                        // The request carries the normalised number. The eligibility recipient is
                        // empty when isNumberInList accepts it, otherwise the normalised number.
                        String processedNumber = AppUtils.validateAndNormalizeMsisdn(this.activity, bNumber, false);
                        offerObj.put("bmsisdn", processedNumber);
                        offerObj.put("offerid", offerId);
                        BuyPackRequests.Companion.verifyOfferEligibility(activity, offerObj,
                                AppUtils.isNumberInList(processedNumber, activity) ? "" : processedNumber, this);
                    } else sendGiftPackRequest(offer);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends offerJson itself as the body, so campsrc is also written into the current offer. Both
     * 9010 ("setOfferV1") and 9016 ("setoffer") end in onBuyTransaction, which presses back on
     * success to close the panel.
     */
    private void sendOfferWithMode(boolean isGift) {
        try {
            JSONObject payload = offerJson;
            ApiRequest request = new ApiRequest(activity, this);
            int requestCode = isGift ? 9010 : 9016;
            String tag = isGift ? "setOfferV1" : "setoffer";
            payload.put("campsrc", campSrc);
            request.sendRequest(requestCode, tag, payload.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onItemResult(int requestCode, JSONObject result, String tag, Object responseData) {
        reportPaymentResult(result, tag, responseData);
    }

    /**
     * Forwards an eligibility result to analytics along with its request object. Nothing is logged
     * when either is null, and only a JSONException while copying is caught.
     */
    final void reportPaymentResult(JSONObject result, String webbviewTag, Object jsonObject) {
        if (jsonObject != null && result != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonObject.toString());
                String status_code = result.optString("status_code");
                String status_desc = result.optString("status_desc");
                AnalyticsEvents.getInstance().sendOfferEligibilityCheck(activity, jsonObj, webbviewTag, status_code, status_desc);
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Builds the body by appending fields to getJsonParamsPrefix and closing it with a brace. The
     * offer is set as the response object, so the reply to request 19 reaches onPurhcaseResponse
     * with it as the request.
     */
    private void sendPushNotification(String id, String source, JSONObject offer) {
        try {
            String json_string = activity.getJsonParamsPrefix() + "\"notifytype\": \"" + source + "\", \"ids\":\""
                    + id + "\"}";
            ApiRequest request = new ApiRequest(activity, this);
            request.setResponseObject(offer);
            request.sendRequest(19, "pushnotification", json_string);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Buys one offer straight from a pack screen: eligibility with request code 2017 followed by
     * sendDefaultOffer, or sendDefaultOffer at once. The src argument becomes channelType, so 2
     * marks the body as ODP-PUSH.
     */
    public void startFromPack(int activationType, JSONObject offerJson, int src, String packTag, String campSrc) {
        this.offerType = "offers";
        this.activationType = activationType;
        this.offerJson = offerJson;
        this.selectedJSONObject = offerJson;
        this.pageName = packTag;
        this.trackingTag = pageName;
        this.channelType = src;
        this.campSrc = campSrc;
        if (useProcessor) {
            String recipientNumber = getMobileNumber();
            BuyPackRequests.Companion.setRequestCode(2017);
            BuyPackRequests.Companion.verifyOfferEligibility(activity, offerJson, recipientNumber, this);
        } else
            sendDefaultOffer();
        // Cleared after the request is sent, unlike initOffer, which clears it first.
        activity.setPendingPopupId("");
    }

    /** The answer to the unlock of offer (request 701): the receipt, or for 4012 the reason and the suggested offers. */
    public void onUnlockOfferResponse(JSONObject offer, Object answer) {
        this.offerJson = offer;
        this.selectedJSONObject = offer;
        // Code 2 makes this reply follow the plain setoffer path, so a 4012 goes to
        // handlePurchaseFailure.
        onBuyTransaction(answer, 2);
    }

    /**
     * Starts a purchase opened from a link. It only sends the push-notification request with
     * sec_id and the remarks argument; the offers in the reply drive the rest through
     * onPurhcaseResponse.
     */
    public void startGiftOffer(int activationType, String sec_id, String remarks, JSONObject offerjson, String page_name, String campSrc, String deeplinkNumber) {
        this.offerType = "offers";
        this.activationType = activationType;
        this.pageName = page_name;
        this.trackingTag = page_name;
        this.channelType = 1;
        this.campSrc = campSrc;
        this.deeplinkNumber = deeplinkNumber;
        // The remarks field becomes "Buy" while the remarks argument still goes out as notifytype.
        // onPurhcaseResponse switches the field to "Gift" only for a link number that is not the
        // user's own.
        this.remarks = "Buy";
        activity.setPendingPopupId("");
        sendPushNotification(sec_id, remarks, offerjson);
    }

    /**
     * Makes the submitted offer the current one, records the recipient and shows the gift
     * confirmation. The dialog code 2 leads onEvent to sendGiftPackRequest(null), which reads the
     * bpartynum stored here.
     */
    private void showGiftConfirmation(String offerStr, String msisdn) {
        try {
            offerJson = new JSONObject(offerStr);
            AnalyticsEvents.getInstance().sendPackPurchaseConfirmation(activity, selectedJSONObject, "Gift", msisdn);
            this.giftNumber = msisdn;

            String giftmsgeng = activity.getString(R.string.defaultGiftMsg);
            // The offer's giftmsgeng template wins over the default string. Placeholders are
            // filled in turn, so "(OFFERNAME) to (MSISDN)" becomes the offer name, then the
            // recipient in local format.
            String msg = ((offerJson.optString("giftmsgeng").length() > 0) ? offerJson.optString("giftmsgeng") : giftmsgeng)
                    .replace("(OFFERNAME)", offerJson.optString("offername"))
                    .replace("(VALIDITY)", offerJson.optString("validity"))
                    .replace("(MSISDN)", this.activity.toLocalNumber(msisdn))
                    .replace("(PRICE)", offerJson.optString("amount"));
            // Stored on the offer because the null branch of sendGiftPackRequest takes the
            // recipient from bpartynum.
            offerJson.put("bpartynum", msisdn);
            String points = this.activity.getPointsForTier(offerJson.optJSONArray("vippoints"));
            activity.showConfirmationDialog(R.drawable.popup_icon_success, "", msg, 2, activity.getString(2131951831), activity.getString(R.string.cancel), this, null, TextUtils.isEmpty(points) ? "" : this.activity.getString(R.string.MPT_POPUP_MSG, points), isSubAccount);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Confirmation for a plain buy; confirming sends event 1, which onEvent turns into
     * confirmOffer. MPT offers get their own dialogs from checkMptOffer instead.
     */
    private void showPurchaseConfirmation() {
        try {
            AnalyticsEvents.getInstance().sendPackPurchaseConfirmation(activity, selectedJSONObject, "Buy", null);
            if (checkMptOffer()) {
                return;
            }
            String pMsg = activity.getString(R.string.yrbp, offerJson.optString("offername"));
            // Message priority from lowest to highest: the default text with the offer name, the
            // CUSTOMIZE popup text, then the CUSTOMIZE renewal text when auto-renewal is selected.
            // An empty custom text keeps the previous message.
            if (offerJson.optString("confirmationmsgtype").equalsIgnoreCase("CUSTOMIZE")) {
                String temp = offerJson.optString("confirmationpopupmsg").trim();
                if (temp.length() > 0) {
                    pMsg = temp;
                }
            }
            // An offer marked not buyable but renewable is forced into auto-renewal, which also
            // lets the renewal text apply.
            if (offerJson.optString("buy").equalsIgnoreCase("false") && offerJson.optString("renewal").equalsIgnoreCase("true")) {
                offerJson.put("isautorenewalselected", true);
            }
            if (offerJson.optBoolean("isautorenewalselected") && offerJson.optString("confirmationmsgtype").equalsIgnoreCase("CUSTOMIZE")) {
                String temp = offerJson.optString("renewalconfirmmsg").trim();
                if (temp.length() > 0) {
                    pMsg = temp;
                }
            }
            // For a sub-account, BNumber is replaced by its number and the braces are dropped, so
            // "for {BNumber}" becomes "for " followed by the number.
            if (subAccountJson != null)
                pMsg = pMsg.replace("BNumber", subAccountJson.optString("mobileno")).replace("{", "").replace("}", "");
            String nBtn = activity.getString(R.string.cancel);
            // With VIP points, the confirmation dialog shows a points line in nBtn's slot and no
            // cancel text. Without points, a closable dialog is used instead.
            if (offerJson.optJSONArray("vippoints") != null && offerJson.optJSONArray("vippoints").length() > 0) {
                String points = activity.getPointsForTier(offerJson.optJSONArray("vippoints"));
                String pBtn = activity.getString(2131951831);
                nBtn = TextUtils.isEmpty(points) ? "" : this.activity.getString(R.string.MPT_POPUP_MSG, points);
                activity.showConfirmationDialog(R.drawable.popup_icon_success, "", pMsg, 1, pBtn, "", this, null, nBtn, true);
            } else
                activity.showClosableMessageDialog(R.drawable.popup_icon_success, "", pMsg, 1, activity.getString(2131951831), "", this, null, true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Asks for the gift recipient with this handler as the dialog's listener. The offer goes in as
     * text, so a null offer arrives as "null".
     */
    private void showGiftBPartyDialog(JSONObject offer) {
        Bundle bundle = new Bundle();
        bundle.putString("data", offer + "");
        bundle.putString("offertype", offerCode);
        GiftBPartyDialog dialog = GiftBPartyDialog.newInstance(bundle);
        dialog.setListener(this);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * One-shot: attaches the pending payment order id when there is one and always clears it, so a
     * later request does not resend an old order.
     */
    private void addOrderId(JSONObject request) throws JSONException {
        if (!TextUtils.isEmpty(orderId)) request.put("orderid", orderId);
        orderId = "";
    }

    /**
     * Request code 2015 makes onItemSuccess show the purchase confirmation after a passed check.
     */
    private void startPaymentOrConfirm() {
        if (useProcessor) {
            String recipientNumber = getMobileNumber();
            BuyPackRequests.Companion.setRequestCode(2015);
            BuyPackRequests.Companion.verifyOfferEligibility(activity, offerJson, recipientNumber, this);
        } else showPurchaseConfirmation();
    }

    /**
     * Empty means the purchase is for the user's own line: either there is no sub-account, or
     * isNumberInList accepts the sub-account number.
     */
    private String getMobileNumber() {
        String recipientNumber = "";
        if (subAccountJson != null) {
            recipientNumber = subAccountJson.optString("mobileno");
            if (AppUtils.isNumberInList(recipientNumber, activity)) recipientNumber = "";
        }
        return recipientNumber;
    }

    /**
     * Request 2 posts the default setoffer body; the reply goes to onBuyTransaction.
     */
    final void sendDefaultOffer() {
        try {
            JSONObject payload = buildOfferRequest();
            ApiRequest request = new ApiRequest(activity, this);
            request.sendRequest(2, "setoffer", payload.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds the setoffer body from offerJson, with PkgId from selectedJSONObject. It consumes the
     * pending orderId, so it should run once per request. Any failure is rethrown unchecked, and
     * sendDefaultOffer catches and logs it.
     */
    private JSONObject buildOfferRequest() {
        JSONObject payload = new JSONObject();
        try {
            String id = offerJson.optString("offerid");
            String amount = offerJson.optString("amount");
            String channel = channelType == 2 ? "ODP-PUSH" : "ODP";
            payload.put("lang", activity.getLanguage());
            payload.put("channel", channel);
            payload.put("offerid", id);
            payload.put("PkgId", selectedJSONObject.optString("PkgId"));
            payload.put("amount", amount);
            payload.put("offertype", offerJson.optString("packtype"));
            payload.put("type", offerType);
            // A sub-account purchase sends the normalised sub-account number encrypted with
            // Rc4Codec, keyed from the stored oauth value through SignatureHelper.oddChars.
            if (isSubAccount) {
                SignatureHelper helper = new SignatureHelper();
                String oauth = SecurePrefs.getInstance(activity).getString("oauth");
                Rc4Codec rc4Codec = new Rc4Codec(helper.oddChars(oauth));
                payload.put("issubacc", "1");
                payload.put("subaccno", rc4Codec.encrypt(AppUtils.validateAndNormalizeMsisdn(activity, subAccountJson.optString("mobileno"), false)));
            } else payload.put("issubacc", "0");
            JSONObject logsJson = new JSONObject();
            // Types 1 and 2 log the section fields from initOffer. Other flows log the page and
            // section ids that onPurhcaseResponse copied onto the offer, with remarks fixed to
            // "Buy".
            if (activationType == 1 || activationType == 2) {
                logsJson.put("page", pageName);
                logsJson.put("secid", secId);
                logsJson.put("id", offerCode);
                logsJson.put("subid", subId);
                logsJson.put("remarks", remarks);
                logsJson.put("uniqueid", offerJson.optString("uniqueid"));
                logsJson.put("subtabid", offerJson.optString("subtabid"));
            } else {
                logsJson.put("page", activity.getPageName(offerJson.optInt("fromPageId")));
                logsJson.put("secid", offerJson.optInt("secid"));
                logsJson.put("id", offerJson.optString("sectionBid"));
                logsJson.put("subid", offerJson.optString("sectionSubId"));
                logsJson.put("remarks", "Buy");
            }
            payload.put("logs", logsJson);
            payload.put("campsrc", campSrc);
            addOrderId(payload);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return payload;
    }

    /**
     * Reward offers go to setofferwithreward (request 4) and the rest to setoffer (request 2).
     * Returns true only for reward offers, and does nothing when there is no offer.
     */
    private boolean confirmOffer() {
        if (offerJson != null) {
            if (offerJson.has("rewards") && offerJson.optString("rewards").equalsIgnoreCase("Y")) {
                sendOfferWithReward(false);
                return true;
            } else sendDefaultOffer();
        }
        return false;
    }

    private void sendOfferWithReward(boolean isPayment) {
        try {
            JSONObject payload = buildRewardRequest();
            // For a panel payment, the offer's own orderid is written after buildRewardRequest, so
            // it replaces any id that addOrderId added.
            if (isPayment) {
                payload.put("orderid", offerJson.optString("orderid"));
            }
            sendOfferRequest(isPayment, payload);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void sendOfferRequest(boolean isPayment, JSONObject payload) {
        ApiRequest request = new ApiRequest(activity, this);
        // 9011 uses the V1 endpoint for panel payments. Otherwise request 4 is used, whose success
        // shows a scratch card for a rewardoffer.
        int requestCode = isPayment ? 9011 : 4;
        String tag = isPayment ? "setOfferWithRewardV1" : "setofferwithreward";
        request.sendRequest(requestCode, tag, payload.toString());
    }

    /**
     * Sends giftpackoffer in one of two shapes. A non-null payload is the checked request from
     * onItemSuccess; it gets 9015 or 9014 by the reward flag of selectedJSONObject. A null payload
     * builds the body from offerJson's bpartynum and giftpackid, gets 7 or 3 by the offer's reward
     * flag, and consumes the pending order id. All four codes end in onGiftTransaction.
     */
    private void sendGiftPackRequest(JSONObject payload) {
        try {
            int requestCode;
            if (payload != null) {
                int rewardOffer = 9015;
                payload.put("offer", offerCode);
                // Lowercasing remarks gives "buy" or "gift".
                payload.put("type", remarks.toLowerCase());
                if (selectedJSONObject.optString("rewards").equalsIgnoreCase("Y")) {
                    requestCode = rewardOffer;
                    payload.put("packageid", selectedJSONObject.optString("PkgId"));
                    payload.put("rewards", "Y");
                } else requestCode = 9014;
            } else {
                payload = new JSONObject(activity.getDefaultParams());
                payload.put("bmsisdn", offerJson.optString("bpartynum"));
                payload.put("offerid", offerJson.optString("giftpackid"));
                payload.put("offer", offerCode);
                payload.put("offertype", offerJson.optString("packtype"));
                payload.put("type", remarks.toLowerCase());
                JSONObject logsJson = new JSONObject();
                logsJson.put("page", pageName);
                logsJson.put("secid", secId);
                logsJson.put("remarks", remarks);
                logsJson.put("id", offerCode);
                logsJson.put("subid", subId);
                payload.put("logs", logsJson);
                if (offerJson.optString("rewards").equalsIgnoreCase("Y")) {
                    requestCode = 7;
                    payload.put("packageid", offerJson.optString("PkgId"));
                    payload.put("rewards", "Y");
                } else requestCode = 3;
                addOrderId(payload);
            }
            payload.put("campsrc", campSrc);
            ApiRequest request = new ApiRequest(activity, this);
            request.sendRequest(requestCode, "giftpackoffer", payload.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a gift from the payment panel to giftpackofferv1: 9013 for reward offers, otherwise
     * 9012. The body carries offerJson's own orderid when present. PkgId and packtype come from
     * selectedJSONObject when set, otherwise from offerJson.
     */
    private void sendGiftOfferRequest(String offerId, String text) {
        try {
            JSONObject payload = new JSONObject(activity.getDefaultParams());
            payload.put("bmsisdn", AppUtils.validateAndNormalizeMsisdn(activity, text, false));
            payload.put("offerid", offerId);
            JSONObject selected = selectedJSONObject != null ? selectedJSONObject : offerJson;
            payload.put("PkgId", selected.optString("PkgId"));
            payload.put("offer", offerCode);
            payload.put("offertype", selected.optString("packtype"));
            payload.put("type", remarks.toLowerCase());
            int requestCode;
            JSONObject logsJson = new JSONObject();
            logsJson.put("page", pageName);
            logsJson.put("secid", secId);
            logsJson.put("remarks", remarks);
            logsJson.put("id", offerCode);
            logsJson.put("subid", subId);
            payload.put("logs", logsJson);
            if (selectedJSONObject != null && selectedJSONObject.optString("rewards").equalsIgnoreCase("Y")) {
                requestCode = 9013;
                payload.put("packageid", selectedJSONObject.optString("PkgId"));
                payload.put("rewards", "Y");
            } else requestCode = 9012;
            if (!TextUtils.isEmpty(offerJson.optString("orderid")))
                payload.put("orderid", offerJson.optString("orderid"));
            payload.put("campsrc", campSrc);
            ApiRequest request = new ApiRequest(activity, this);
            request.sendRequest(requestCode, "giftpackofferv1", payload.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Body for the reward endpoints: packageid comes from offerJson and PkgId from
     * selectedJSONObject. Unlike buildOfferRequest, the sub-account number is encrypted as stored,
     * and the section logs are used only for type 1. The pending orderId is consumed.
     */
    private JSONObject buildRewardRequest() throws JSONException {
        String id = offerJson.optString("offerid");
        JSONObject payload = new JSONObject(activity.getDefaultParams());
        payload.put("offerid", id);
        payload.put("offertype", offerJson.optString("packtype"));
        payload.put("packageid", offerJson.optString("PkgId"));
        payload.put("type", offerType);
        payload.put("PkgId", selectedJSONObject.optString("PkgId"));
        if (isSubAccount) {
            SignatureHelper helper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(activity).getString("oauth");
            Rc4Codec rc4Codec = new Rc4Codec(helper.oddChars(oauth));
            payload.put("issubacc", "1");
            payload.put("subaccno", rc4Codec.encrypt(subAccountJson.optString("mobileno")));
        } else payload.put("issubacc", "0");
        JSONObject logsJson = new JSONObject();
        if (activationType == 1) {
            logsJson.put("page", pageName);
            logsJson.put("secid", secId);
            logsJson.put("id", offerCode);
            logsJson.put("subid", subId);
            logsJson.put("remarks", remarks);
        } else {
            logsJson.put("page", activity.getPageName(offerJson.optInt("fromPageId")));
            logsJson.put("secid", offerJson.optInt("secid"));
            logsJson.put("id", offerJson.optString("sectionBid"));
            logsJson.put("subid", offerJson.optString("sectionSubId"));
            logsJson.put("remarks", "");
        }
        payload.put("logs", logsJson);
        payload.put("campsrc", campSrc);
        addOrderId(payload);
        return payload;
    }

    /**
     * Dispatches each reply by request code. Codes not listed are ignored, and any exception,
     * including a failed cast of obj or requestable, is only logged.
     */
    @Override
    public void onApiResponse(int requestcode, Object obj, boolean finish, Object requestable) {
        try {
            switch (requestcode) {
                // Plain buys, reward buys, MPT activation and the two panel buy codes.
                case 2:
                case 4:
                case MPT_OFFER:
                case 9010:
                case 9016:
                    onBuyTransaction(obj, requestcode);
                    break;
                // Gift codes: 3 and 7 from the gift dialog, 9014 and 9015 after eligibility, 9012
                // and 9013 from the panel.
                case 3:
                case 7:
                case 9012:
                case 9013:
                case 9014:
                case 9015:
                    onGiftTransaction(obj, requestcode);
                    break;
                case 10:
                    showStatusPopup(obj);
                    break;
                // Reply to the link push notification; requestable is the offer passed to
                // sendPushNotification.
                case 19:
                    onPurhcaseResponse(obj, requestable);
                    break;
                // Offer-on-loan activation. On success it waits waitingtimeXX seconds from the
                // request (1 when empty) and then polls. An isoomanji of "true" picks the
                // seven-step dialog and poll code 2007, otherwise 2005. A non-numeric wait throws
                // and is only logged.
                case OFFER_ON_LOAN:
                    if (obj != null) {
                        JSONObject responseObj = (JSONObject) obj;
                        if (AppUtils.isStatusSuccess(responseObj)) {
                            JSONObject reqObj = (JSONObject) requestable;
                            String waitingTime = AppUtils.sanitizeString(reqObj.optString("waitingtimeXX"));
                            if ("true".equalsIgnoreCase(reqObj.optString("isoomanji"))) {
                                showRetryDialog(reqObj, responseObj, !TextUtils.isEmpty(waitingTime) ? Integer.parseInt(waitingTime) : 1, true);
                            } else {
                                showRetryDialog(reqObj, responseObj, !TextUtils.isEmpty(waitingTime) ? Integer.parseInt(waitingTime) : 1, false);
                            }
                        } else
                            this.activity.showClosableMessageDialog(2131231475, "", responseObj.optString("status_desc"), -1, this.activity.getString(R.string.ok), "", this, null, true);
                    }
                    break;
                // Poll replies. isoomanji is read with optBoolean, so both true and "true" count.
                case 2005:
                case 2006:
                case 2007:
                    AppLogger.logInfo("Insufficient", "Insufficient: " + requestcode + ", result: " + obj);
                    JSONObject responseObj = (JSONObject) obj;
                    JSONObject requestObj = (JSONObject) requestable;
                    boolean isoomanji = requestObj.optBoolean("isoomanji", false);
                    if (AppUtils.isStatusSuccess(responseObj)) {
                        dismissDialog();
                        if (isoomanji) {
                            this.activity.showPackSuccessDialog(responseObj, 705, this.activity, this.activity, null);
                        } else handleActivationSuccess(requestcode, responseObj);

                    } else if ("1".equalsIgnoreCase(responseObj.optString("status_code")) | "2".equalsIgnoreCase(responseObj.optString("status_code"))) {
                        String waitingTimeZZ = AppUtils.sanitizeString(requestObj.optString("waitingtimeZZ"));
                        String waitingTime = TextUtils.isEmpty(waitingTimeZZ) ? "0" : waitingTimeZZ;
                        // Only a first poll (2005 or 2007) with a non-zero waitingtimeZZ waits
                        // again, polling once more as 2006. A 2006 reply or a zero wait shows the
                        // final dialog. For example, 2005 pending with waitingtimeZZ "30" waits 30
                        // s, and a pending 2006 then ends with an OK dialog.
                        if ((requestcode == 2005 || requestcode == 2007) && !TextUtils.isEmpty(AppUtils.sanitizeString(waitingTime)) && !"0".equalsIgnoreCase(AppUtils.sanitizeString(waitingTime))) {
                            dismissDialog();
                            if (requestcode == 2007) {
                                activeDialog = activity.showSevenStepProgressDialog(2131231365, responseObj.optString("status_title"), responseObj.optString("status_desc"), -1, "", this, null, true);
                            } else {
                                activeDialog = activity.showProgressDialog(2131231476, responseObj.optString("status_title"), responseObj.optString("status_desc"), -1, "", this, null, true);
                            }
                            startRetryTimer(requestObj, Integer.parseInt(waitingTime), 2006);
                        } else {
                            dismissDialog();
                            if (isoomanji) {
                                activeDialog = this.activity.showSevenStepProgressDialog(2131231366, "", responseObj.optString("status_desc"), -1, this.activity.getString(2131952380), this, null, false);
                            } else {
                                activeDialog = this.activity.showProgressDialog(2131231476, responseObj.optString("status_title"), responseObj.optString("status_desc"), -1, this.activity.getString(R.string.ok), this, null, false);
                            }
                        }
                    } else {
                        dismissDialog();
                        if (isoomanji) {
                            activeDialog = this.activity.showSevenStepProgressDialog(2131231366, "", responseObj.optString("status_desc"), -1, this.activity.getString(2131952380), this, null, false);
                        } else {
                            activeDialog = this.activity.showProgressDialog(2131231476, responseObj.optString("status_title"), responseObj.optString("status_desc"), -1, this.activity.getString(R.string.ok), this, null, false);
                        }
                    }
                    break;

                // Payment order created: its URL opens in the in-app browser with back and refresh
                // disabled, and the result returns through onPaymentCallback.
                case 2008:
                    JSONObject result = (JSONObject) obj;
                    if (AppUtils.isStatusSuccess(result)) {
                        BrowserConfig config = new BrowserConfig();
                        config.setOrderId(result.optString("order_id"));
                        config.setOrderUrl(result.optString("order_url"));
                        config.setAllowBack(false);
                        config.setAllowRefresh(false);

                        if (result.has("blankpage"))
                            config.setBlankPage(result.optJSONObject("blankpage"));
                        if (result.has("cancel_popup"))
                            config.setCancelPopup(result.optJSONObject("cancel_popup"));
                        activity.showPaymentOrBrowser(config, false, this, AppConfig.requestCode);
                    } else
                        this.activity.showClosableMessageDialog(2131231475, "", result.optString("status_desc"), -1, this.activity.getString(R.string.ok), "", this, null, true);
                    break;
                // Payment status. sCode "0" marks the order paid and replays the last dialog
                // event. For example, event 1 calls confirmOffer again, now carrying the order id,
                // and a further 4012 no longer opens a payment order.
                case 2009:
                case 2010:
                    JSONObject result1 = (JSONObject) obj;
                    if ("0".equalsIgnoreCase(result1.optString("sCode"))) {
                        paid = true;
                        if (pendingCode != -1) onEvent(pendingCode, pendingValue);
                    } else
                        this.activity.showClosableMessageDialog(2131231475, "", result1.optString("status_desc"), -1, this.activity.getString(R.string.ok), "", this, null, true);
                    break;
                // Both BYOP codes are handled alike; requestable is the request body.
                case 2011:
                case 2012:
                    handleByopResponse(requestcode, obj, requestable);
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Replaces any progress dialog and schedules the first poll: 2007 for isoomanji offers, 2005
     * otherwise.
     */
    public void showRetryDialog(JSONObject reqObj, JSONObject responseObj, int waitingTime, boolean isoomanji) {
        dismissDialog();
        if (isoomanji) {
            activeDialog = this.activity.showSevenStepProgressDialog(2131231365, responseObj.optString("status_title"), responseObj.optString("status_desc"), -1, "", this, null, true);
        } else {
            activeDialog = this.activity.showProgressDialog(2131231476, responseObj.optString("status_title"), responseObj.optString("status_desc"), -1, "", this, null, true);
        }
        startRetryTimer(reqObj, waitingTime, isoomanji ? 2007 : 2005);
    }

    /**
     * Shows the outcome of a successful buy or poll. A reward buy (request 4) only shows a scratch
     * card. Other buys show, in this order of preference, the receipt when there is no
     * sub-account, a game prompt, a VIP promo, the 2002 sub message or a plain success dialog.
     * Each path that opens a receipt returns early and skips the balance and analytics steps at
     * the end.
     */
    private void handleActivationSuccess(int requestcode, JSONObject responseObj) throws JSONException {
        // Icon id: the first for type 1, the second otherwise, and always the second for request
        // 2002.
        int type = activationType == 1 ? 2131231473 : 2131231474;
        type = requestcode == 2002 ? 2131231474 : type;
        AppLogger.logInfo("PackActivationHandler", "PackActivationHandler isSubAcc: " + isSubAccount);
        this.activity.updateVipData(responseObj, null, false);
        this.activity.markNudgeRefreshed();
        if (requestcode == 4) {
            if (responseObj.has("rewardoffer")) {
                JSONObject rewardOffer = responseObj.getJSONObject("rewardoffer");
                this.activity.showScratchDialog(rewardOffer);
            }
        } else {

            JSONObject gamePlayDetails = responseObj.optJSONObject("gamePlayDetails");

            if (subAccountJson == null && responseObj.has("receipt") && responseObj.optJSONObject("receipt") != null) {
                // Only this receipt path marks offeractivation before returning.
                this.activity.markBalanceRefresh("offeractivation");
                this.activity.openFragment(TransactionReceipt.newInstance(responseObj.optJSONObject("receipt"), (gamePlayDetails != null ? gamePlayDetails.toString() : ""), 2), TransactionReceipt.class.getName());
                return;
            } else if (gamePlayDetails != null && !TextUtils.isEmpty(gamePlayDetails.optString("gameurl"))) {
                // A game URL shows a play or skip prompt (code 800) that carries the promo and the
                // status text.
                this.activity.showMessageDialogWithButtons(2131231473, "", gamePlayDetails.optString("conmsg"), 800, gamePlayDetails.optString("buttonplay"), gamePlayDetails.optString("buttonskip"), this.activity, gamePlayDetails, gamePlayDetails, responseObj.optJSONObject("promo"), responseObj.optString("status_desc"));
            } else {
                if (responseObj.optString("isviprewards").equalsIgnoreCase("y")) {
                    JSONObject promo = responseObj.optJSONObject("promo");
                    if (subAccountJson == null && responseObj.has("receipt") && responseObj.optJSONObject("receipt") != null) {
                        activity.openFragment(TransactionReceipt.newInstance(responseObj.optJSONObject("receipt"), (promo != null ? promo.toString() : ""), 2), TransactionReceipt.class.getName());
                        return;
                    } else this.activity.showMessageDialogWithPayload(type, "", responseObj.optString("status_desc"), 3, this.activity.getString(R.string.viprewards), this.activity.getString(R.string.ok), this, null, promo, "Packpurchase_promoclick", "", false);
                } else if (requestcode == 2002) {
                    // Each text that is empty or the literal "null" falls back to empty text, or
                    // to the OK label for the button.
                    this.activity.showSubMessageDialog(2131559001, type,
                            (!TextUtils.isEmpty(responseObj.optString("status_desc")) && !"null".equalsIgnoreCase(responseObj.optString("status_desc"))
                                    ? responseObj.optString("status_desc") : ""),
                            (!TextUtils.isEmpty(responseObj.optString("txn_desc")) && !"null".equalsIgnoreCase(responseObj.optString("txn_desc"))
                                    ? responseObj.optString("txn_desc") : ""), 2003,
                            (!TextUtils.isEmpty(responseObj.optString("btn_txt")) && !"null".equalsIgnoreCase(responseObj.optString("btn_txt"))
                                    ? responseObj.optString("btn_txt") : this.activity.getString(R.string.ok)),
                            "", null, responseObj, "", false);
                } else {
                    JSONObject promo = responseObj.optJSONObject("promo");
                    if (subAccountJson == null && responseObj.has("receipt") && responseObj.optJSONObject("receipt") != null) {
                        activity.openFragment(TransactionReceipt.newInstance(responseObj.optJSONObject("receipt"), (promo != null ? promo.toString() : null), 2), TransactionReceipt.class.getName());
                        return;
                    } else this.activity.showMessageDialogWithPayload(type, "", responseObj.optString("status_desc"), -1, this.activity.getString(R.string.ok), "", this, null, promo, "Packpurchase_promoclick", "", false);
                }
            }
        }
        // Both the generic key and the flow's tracking key are marked for refresh.
        this.activity.markBalanceRefresh("offeractivation");
        this.activity.markBalanceRefresh(trackingTag);
        // Type 1 logs the location for the success; other types refresh the balance state instead.
        if (activationType == 1)
            AnalyticsLogger.getInstance().logPage(this.activity, "User Location: Pack purchase success", LocationTracker.getInstance().setActivity(this.activity).getAddress());
        else this.activity.refreshBalanceState();
    }

    /**
     * Converts seconds to milliseconds with one-second ticks, so a wait of 30 gives 30000 ms.
     */
    private void startRetryTimer(final JSONObject reqObj, long waitingTimeZZ, int apiReq) {
        new RetryTimer(this, waitingTimeZZ * 1000L, 1000L, reqObj, apiReq).start();
    }

    // ── Dialog helpers ────────────────────────────────────────────

    private void onPurhcaseResponse(Object obj, Object req) {
        // Handles the link push reply. It takes the first of its offers, makes that the current
        // offer, checks eligibility for the user's own line, then opens the payment panel or the
        // buy confirmation.
        if (obj != null) {
            try {
                JSONObject jsonObject = new JSONObject(obj.toString());
                if (AppUtils.isStatusSuccess(jsonObject) && jsonObject.has("offers")) {
                    Object offers = jsonObject.get("offers");
                    JSONArray offerList = new JSONArray();
                    // A single object is wrapped so both shapes are read the same way; any other
                    // type leaves the list empty.
                    if (offers instanceof JSONArray) {
                        offerList = (JSONArray) offers;
                    } else if (offers instanceof JSONObject) {
                        offerList.put(offers);
                    }
                    if (offerList.length() > 0) {
                        JSONObject offer = offerList.getJSONObject(0);
                        offerJson = offer;
                        this.selectedJSONObject = offer;
                        // The request's section ids are copied onto the offer as secid,
                        // fromPageId, sectionBid and sectionSubId, which buildOfferRequest logs
                        // for flows other than types 1 and 2. offer and offerJson are the same
                        // object here.
                        if (req != null) {
                            JSONObject reqJson = (JSONObject) req;
                            offer.put("secid", reqJson.optString("secid"));
                            offerJson.put("fromPageId", reqJson.optString("fromPageId"));
                            offerJson.put("sectionBid", ((JSONObject) req).optString("bid"));
                            offerJson.put("sectionSubId", ((JSONObject) req).optString("id"));
                        }
                        AppLogger.logInfo("PackageActivation::",
                                "selectedJSONObject: mobileNumberWithDeeplink: " + deeplinkNumber + ", selected json: "
                                        + offerJson.toString());
                        BuyPackRequests.Companion.verifyOfferEligibility(activity, offerJson, "", new ItemListener() {
                            @Override
                            public void onItemResult(int requestCode, JSONObject result, String tag, Object responseData) {
                                reportPaymentResult(result, tag, responseData);
                            }

                            @Override
                            public void onItemSuccess(int requestCode, JSONObject result, Intent intent, Object responseData) {
                                try {
                                    JSONObject resultJson = new JSONObject(result.toString());
                                    if (AppUtils.isStatusSuccess(resultJson)) {
                                        if (isGiftFlow()) {
                                            JSONObject offerRequest = buildOfferRequest();
                                            // Here reftransid comes from the eligibility result,
                                            // not from the offer.
                                            offerRequest.put("reftransid", resultJson.optString("reftransid"));
                                            Bundle payBundle = new Bundle();
                                            payBundle.putInt("packType", 1);
                                            payBundle.putString("offer", offerJson.toString());
                                            payBundle.putString("requestOffer", offerRequest.toString());
                                            selectedJSONObject = offerJson;
                                            // A link number counts as a gift only when its
                                            // normalised form differs from the user's own
                                            // normalised number. An empty link number, or the
                                            // user's own number, buys for self.
                                            if (!TextUtils.isEmpty(deeplinkNumber)
                                                    && !AppUtils.validateAndNormalizeMsisdn(activity, AppUtils.getMsisdn(activity), false)
                                                    .equalsIgnoreCase(AppUtils.validateAndNormalizeMsisdn(activity, deeplinkNumber, false))) {
                                                payBundle.putString("giftingnum", deeplinkNumber);
                                                // Without a giftpackid the offer cannot be gifted:
                                                // an error is shown and the panel stays closed.
                                                if (TextUtils.isEmpty(offerJson.optString("giftpackid"))) {
                                                    payBundle.putString("giftingnum", deeplinkNumber);
                                                    offerJson.put("isgift", false);
                                                    String msg = AppStringsManager.getInstance().getStringOrResource(activity, "tpinefg", 2131952838);
                                                    activity.showClosableMessageDialog(2131231475, "", msg, -1, activity.getString(R.string.ok),
                                                            "", PackActivationHandler.this, null, true);
                                                    return;
                                                }
                                                payBundle.putString("giftingnum", deeplinkNumber);
                                                offerJson.put("isgift", true);
                                                remarks = "Gift";
                                                payBundle.putBoolean("isGiftClicked", true);
                                            } else {
                                                payBundle.putString("giftingnum", deeplinkNumber);
                                                offerJson.put("isgift", false);
                                            }
                                            activity.openPaymentPanel(payBundle, PackActivationHandler.this);
                                            return;
                                        }
                                        showConfirmationForOffer(offerJson);
                                    }
                                } catch (JSONException e) {
                                    AppLogger.logException(e);
                                }
                            }
                        });
                        return;
                    }
                }
                // Reached on a failed status, a reply without offers or an empty list.
                this.activity.showMessageDialog(2131231475, "", jsonObject.optString("status_desc"), -1, activity.getString(R.string.ok), "", null, null);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Success or error icon with the status text, depending on the reply's status.
     */
    private void showStatusPopup(Object obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj.toString());
            if (AppUtils.isStatusSuccess(jsonObject)) {
                this.activity.showMessageDialog(2131231474, "", jsonObject.optString("status_desc"), -1, activity.getString(R.string.ok), "", this, null);
            } else
                this.activity.showMessageDialog(2131231475, "", jsonObject.optString("status_desc"), -1, activity.getString(R.string.ok), "", this, null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles every gift reply and keeps it in lastResponse for later VIP refreshes.
     */
    private void onGiftTransaction(Object result, int requestcode) {
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result.toString());
                String statusCode = jsonObject.optString("status_code");
                String desc = jsonObject.optString("status_desc");
                lastResponse = jsonObject;
                if (AppUtils.isStatusSuccess(jsonObject)) {
                    // Panel gift codes press back first, to close the panel.
                    if (requestcode == 9012 || requestcode == 9013 || requestcode == 9014 || requestcode == 9015) {
                        this.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    }
                    AnalyticsEvents.getInstance().sendPackPurchase(activity, selectedJSONObject, "Gift", giftNumber, "Success", sourceTag, statusCode, desc);
                    this.activity.updateVipData(jsonObject, null, false);
                    this.activity.markNudgeRefreshed();
                    // An offer flagged ismomo sets momorefresh to "Y" in SecurePrefs.
                    if (offerJson.optBoolean("ismomo", false)) {
                        SecurePrefs.getInstance(activity).putString("momorefresh", "Y");
                    }
                    // Reward gifts (7 and 9013) show a scratch card when a rewardoffer is present.
                    // Other codes show the receipt, a game prompt or a promo dialog.
                    if (requestcode != 7 && requestcode != 9013) {
                        JSONObject gamePlayDetails = jsonObject.optJSONObject("gamePlayDetails");
                        if (jsonObject.has("receipt") && jsonObject.optJSONObject("receipt") != null) {
                            this.activity.markBalanceRefresh(trackingTag);
                            this.activity.openFragment(TransactionReceipt.newInstance(jsonObject.optJSONObject("receipt"),
                                    gamePlayDetails == null ? "" : gamePlayDetails.toString(), 2), TransactionReceipt.class.getName());
                            return;
                        }
                        if (gamePlayDetails != null && !TextUtils.isEmpty(gamePlayDetails.optString("gameurl"))) {
                            this.activity.showMessageDialogWithButtons(2131231473, "", gamePlayDetails.optString("conmsg"), 800, gamePlayDetails.optString("buttonplay"), gamePlayDetails.optString("buttonskip"), this.activity, gamePlayDetails, gamePlayDetails, jsonObject.optJSONObject("promo"), jsonObject.optString("status_desc"));
                        } else {
                            if (jsonObject.has("receipt") && jsonObject.optJSONObject("receipt") != null) {
                                this.activity.openFragment(TransactionReceipt.newInstance(jsonObject.optJSONObject("receipt"),
                                        gamePlayDetails == null ? "" : gamePlayDetails.toString(), 2), TransactionReceipt.class.getName());
                                return;
                            }
                            this.activity.showMessageDialogWithPayload(2131231474, "", jsonObject.optString("status_desc"), -1, activity.getString(R.string.ok), "", this, null, jsonObject.optJSONObject("promo"), "Packgifting_promoclick", "", false);
                        }
                    } else if (jsonObject.has("rewardoffer")) {
                        JSONObject rewardOffer = jsonObject.getJSONObject("rewardoffer");
                        this.activity.showScratchDialog(rewardOffer);
                    }
                    this.activity.markBalanceRefresh(trackingTag);
                    return;
                }
                // A 4012 from dialog gifts (3, 7, 9014, 9015) opens a payment order when the panel
                // is allowed, nothing has been paid and there is no sub-account. Otherwise it
                // shows an error whose code 5 leads to top-up. From panel gifts (9012, 9013) it
                // shows the red limit dialog (code 11014) unless isB2bUserTypeDefault is true.
                if (jsonObject.optString("status_code").equalsIgnoreCase("4012")) {
                    if (requestcode != 9012 && requestcode != 9013) {
                        if (AppUtils.isPaymentPanelForSource(activity, selectedJSONObject.optString("offerid")) && !paid && !isSubAccount) {
                            // Type 2 orders use activation code 3 with the gift number; other
                            // types use code 2 with no number.
                            int activationCode = activationType == 2 ? 3 : 2;
                            String bnumber = activationType == 2 ? giftNumber : "";
                            ApiRequests.getInstance().generatePaymentOrderId(2008, offerJson.optString("offername"), offerJson.optString("offerdesc"), activationCode, bnumber, offerJson.optString("offerid"), offerJson.optString("amount"), 1, activity, this, "");
                            return;
                        }
                        AnalyticsEvents.getInstance().sendPackPurchase(activity, selectedJSONObject, "Gift", giftNumber, "Fail", sourceTag, statusCode, desc);
                        this.activity.showSubMessageDialog(2131559000, 2131231475, "", jsonObject.optString("status_desc"), 5, activity.getString(2131952829), "", this, null, "", true);
                        return;
                    }
                    if (!AppUtils.isB2bUserTypeDefault(activity)) {
                        activity.showRedSubMessageDialog(2131558987, 2131231253,
                                AppStringsManager.getInstance().getStringOrResource(activity, "nab", R.string.sorry_not_able_to_proceed_your_request),
                                AppStringsManager.getInstance().getStringOrResource(activity, "ydhebtrtbpptocoo", R.string.your_daily_hourly_buypack_limit_exceeded_please_digital_topup), 11014,
                                AppStringsManager.getInstance().getStringOrResource(activity, "bwop", R.string.buy_without_paying).toUpperCase(),
                                AppStringsManager.getInstance().getStringOrResource(activity, "topup_ma", R.string.digital_top_up).toUpperCase(), this, null, "", false, true);
                        return;
                    }
                    this.activity.showSubMessageDialog(2131559000, 2131231475, "", jsonObject.optString("status_desc"), 5, activity.getString(2131952829), "", this, null, "", true);
                    return;
                }
                // Any other failure shows the receipt when one was sent, else the status text.
                if (jsonObject.has("receipt") && jsonObject.optJSONObject("receipt") != null) {
                    this.activity.openFragment(TransactionReceipt.newInstance(jsonObject.optJSONObject("receipt"), "", 2), TransactionReceipt.class.getName());
                    return;
                }
                AnalyticsEvents.getInstance().sendPackPurchase(activity, selectedJSONObject, "Gift", giftNumber, "Fail", sourceTag, statusCode, desc);
                this.activity.showMessageDialog(2131231475, "", jsonObject.optString("status_desc"), -1, activity.getString(R.string.ok), "", this, null);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Handles every buy reply and keeps it in lastResponse for later VIP refreshes.
     */
    private void onBuyTransaction(Object result, int requestcode) {
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result.toString());
                lastResponse = jsonObject;
                String statusCode = jsonObject.optString("status_code");
                String desc = jsonObject.optString("status_desc");
                if (AppUtils.isStatusSuccess(jsonObject)) {
                    // Panel buy codes press back first, to close the panel.
                    if (requestcode == 9010 || requestcode == 9016) {
                        this.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    }
                    AnalyticsEvents.getInstance().sendPackPurchase(activity, selectedJSONObject, "Buy", giftNumber, "Success", sourceTag, statusCode, desc);
                    handleActivationSuccess(requestcode, jsonObject);
                    return;
                }
                // A 4012 outside the panel goes to handlePurchaseFailure. Inside the panel it
                // shows the red limit dialog (code 11014) unless isB2bUserTypeDefault is true,
                // else a closable error.
                if (jsonObject.optString("status_code").equalsIgnoreCase("4012")) {
                    AnalyticsEvents.getInstance().sendPackPurchase(activity, selectedJSONObject, "Buy", giftNumber, "Fail", sourceTag, statusCode, desc);
                    if (requestcode != 9010 && requestcode != 9016) {
                        handlePurchaseFailure(requestcode, jsonObject);
                        return;
                    }
                    if (!AppUtils.isB2bUserTypeDefault(activity)) {
                        activity.showRedSubMessageDialog(2131558987, 2131231253,
                                AppStringsManager.getInstance().getStringOrResource(activity, "nab", R.string.sorry_not_able_to_proceed_your_request),
                                AppStringsManager.getInstance().getStringOrResource(activity, "ydhebtrtbpptocoo", R.string.your_daily_hourly_buypack_limit_exceeded_please_digital_topup), 11014,
                                AppStringsManager.getInstance().getStringOrResource(activity, "bwop", R.string.buy_without_paying).toUpperCase(),
                                AppStringsManager.getInstance().getStringOrResource(activity, "topup_ma", R.string.digital_top_up).toUpperCase(), this, null, "", false, true);
                        return;
                    }
                    this.activity.showClosableMessageDialog(2131231475, "", jsonObject.optString("status_desc"), -1, activity.getString(R.string.ok), "", this, null, true);
                    return;
                }
                AnalyticsEvents.getInstance().sendPackPurchase(activity, selectedJSONObject, "Buy", giftNumber, "Fail", sourceTag, statusCode, desc);
                // MPT failures: 1418 shows a sub message (code 2003), and any code other than
                // 60019 a plain error. 60019 opens a payment order when allowed, paying for msisdn
                // unless the type is 2, and otherwise shows a detailed dialog.
                if (requestcode == MPT_OFFER) {
                    AppLogger.logInfo("MPT OFFER ACTIVATION POPUP", "MPT OFFER ACTIVATION POPUP");
                    if (jsonObject.optString("status_code").equalsIgnoreCase("1418")) {
                        this.activity.showSubMessageDialog(2131559001, 2131231354,
                                (!TextUtils.isEmpty(jsonObject.optString("status_desc")) && !"null".equalsIgnoreCase(jsonObject.optString("status_desc"))
                                        ? jsonObject.optString("status_desc") : ""),
                                (!TextUtils.isEmpty(jsonObject.optString("txn_desc")) && !"null".equalsIgnoreCase(jsonObject.optString("txn_desc"))
                                        ? jsonObject.optString("txn_desc") : ""), 2003,
                                (!TextUtils.isEmpty(jsonObject.optString("btn_txt")) && !"null".equalsIgnoreCase(jsonObject.optString("btn_txt"))
                                        ? jsonObject.optString("btn_txt") : this.activity.getString(R.string.ok)),
                                "", null, jsonObject, "", false);
                        return;
                    }
                    if (!jsonObject.optString("status_code").equalsIgnoreCase("60019")) {
                        this.activity.showMessageDialog(2131231475, "", jsonObject.optString("status_desc"), -1, activity.getString(R.string.ok), "", this, null);
                        return;
                    }
                    if (AppUtils.isPaymentPanelForSource(activity, selectedJSONObject.optString("offerid")) && !paid && !isSubAccount) {
                        int activationCode = activationType == 2 ? 3 : 2;
                        String bnumber = activationType == 2 ? giftNumber : msisdn;
                        ApiRequests.getInstance().generatePaymentOrderId(2008, offerJson.optString("offername"), offerJson.optString("offerdesc"), activationCode, bnumber, offerJson.optString("offerid"), offerJson.optString("amount"), 2, activity, this, "");
                        return;
                    }
                    String txnDesc = !TextUtils.isEmpty(jsonObject.optString("txn_desc")) && !"null".equalsIgnoreCase(jsonObject.optString("txn_desc"))
                            ? jsonObject.optString("txn_desc") : "";
                    String btnText = !TextUtils.isEmpty(jsonObject.optString("btn_txt")) && !"null".equalsIgnoreCase(jsonObject.optString("btn_txt"))
                            ? jsonObject.optString("btn_txt") : this.activity.getString(R.string.ok);
                    this.activity.showDetailedMessageDialog(2131231475, "", txnDesc, 2003, btnText, "", this, jsonObject, true,
                            !TextUtils.isEmpty(jsonObject.optString("status_desc")) && !"null".equalsIgnoreCase(jsonObject.optString("status_desc"))
                                    ? jsonObject.optString("status_desc") : "", -1);
                    return;
                }
                // Other failures show a receipt when the server sent one and there is no
                // sub-account, otherwise the status text.
                if (subAccountJson == null && jsonObject.has("receipt") && jsonObject.optJSONObject("receipt") != null) {
                    this.activity.openFragment(TransactionReceipt.newInstance(jsonObject.optJSONObject("receipt"), "", 2), TransactionReceipt.class.getName());
                    return;
                }
                this.activity.showClosableMessageDialog(2131231475, "", jsonObject.optString("status_desc"), -1, activity.getString(R.string.ok), "", this, null, true);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    // Offers the payment panel when allowed, otherwise shows the suggested offers for a failed purchase.
    private boolean handlePurchaseFailure(int requestcode, JSONObject responseObj) {
        if (AppUtils.isPaymentPanelForSource(activity, selectedJSONObject.optString("offerid")) && !paid && !isSubAccount) {
            int activationCode = activationType == 2 ? 3 : 2;
            String bnumber = activationType == 2 ? giftNumber : "";
            ApiRequests.getInstance().generatePaymentOrderId(2008, offerJson.optString("offername"), offerJson.optString("offerdesc"), activationCode, bnumber, offerJson.optString("offerid"), offerJson.optString("amount"), 1, activity, this, "");
            return true;
        }
        // With suggestions, the first one decides: an isOomanji offer opens the special offer
        // dialog (code 3000), otherwise the suggested-offers list with clickListener. With no
        // suggestions the list dialog is shown as well.
        JSONArray suggestedOffers = responseObj.optJSONArray("suggestedOffers");
        if (activationType == 1) {
            AnalyticsLogger.getInstance().logPage(this.activity, "User Location: Pack purchase failed", LocationTracker.getInstance().setActivity(this.activity).getAddress());
        }
        if (suggestedOffers != null && suggestedOffers.length() > 0) {
            JSONObject firstOffer = suggestedOffers.optJSONObject(0);
            if (firstOffer != null) {
                if (AppUtils.isOomanji(firstOffer)) {
                    activity.showSpecialOfferDialog(responseObj, responseObj, 3000, "", activity, activity, false, null);
                } else {
                    activity.showSuggestedOffersDialog(offerJson, responseObj, 10, activity.getString(R.string.cancel), this, clickListener, isSubAccount, subAccountJson);
                }
            }
        } else {
            activity.showSuggestedOffersDialog(offerJson, responseObj, 10, activity.getString(R.string.cancel), this, clickListener, isSubAccount, subAccountJson);
        }
        return false;
    }

    private String allFailTag;

    /**
     * Handles the confirm side of dialog buttons. The code and extras are saved first, even for
     * -1, so a later payment success can replay them.
     */
    @Override
    public void onEvent(int code, Object extras) {
        try {
            this.pendingCode = code;
            this.pendingValue = extras;
            if (code != -1) {
                if (code == 1) {
                    AnalyticsEvents.getInstance().sendPopupClick(activity, "Pack purchase confirmation", "Confirm");
                    confirmOffer();
                } else if (code == 2) {
                    AnalyticsEvents.getInstance().sendPopupClick(activity, "Pack purchase confirmation", "Confirm");
                    sendGiftPackRequest(null);
                } else if (code == 3) {
                    // Code 3 starts the new-user flow, tagged "BuyPacks" for types 1 and 2.
                    if (activationType == 1 || activationType == 2)
                        activity.handleNewUserFlow(true, "BuyPacks");
                    else
                        activity.handleNewUserFlow(true, "");
                } else if (code == 5) {
                    if (activationType == 1 || activationType == 2) {
                        if (isSubAccount) {
                            activity.launchTopUp("subaccount", subAccountJson.optString("mobileno"), subAccountJson.optJSONArray("subaccounts"));
                        } else {
                            activity.launchTopUp("BuyPacks", "", new JSONArray());
                        }
                    } else {
                        if (isSubAccount) {
                            activity.launchTopUp("subaccount", subAccountJson.optString("mobileno"), subAccountJson.optJSONArray("subaccounts"));
                        } else {
                            activity.launchTopUp("Home page", "", new JSONArray());
                        }
                    }
                } else if (code == MPT_OFFER_REGISTER) {
                    activity.openCbmRegistration();
                } else if (code == MPT_OFFER) {
                    AnalyticsEvents.getInstance().sendPopupClick(activity, "Pack purchase confirmation", "Confirm");
                    msisdn = ((HeaderMap) extras).getString("msisdn");
                    if (AppUtils.isNumberInList(msisdn, activity)) msisdn = "";
                    if (useProcessor) {
                        BuyPackRequests.Companion.verifyOfferEligibility(activity, offerJson, msisdn, new ItemListener() {
                            @Override
                            public void onItemResult(int requestCode, JSONObject result, String tag, Object responseData) {
                                reportPaymentResult(result, tag, responseData);
                            }

                            @Override
                            public void onItemSuccess(int requestCode, JSONObject result, Intent intent, Object responseData) {
                                ApiRequests.getInstance().setMptOffer(activity, PackActivationHandler.this, MPT_OFFER, offerJson, (HeaderMap) extras, campSrc);
                            }
                        });
                    } else
                        ApiRequests.getInstance().setMptOffer(activity, PackActivationHandler.this, MPT_OFFER, offerJson, (HeaderMap) extras, campSrc);
                } else if (code == OFFER_ON_LOAN_CONFIRMATION_POPUP) {
                    AnalyticsEvents.getInstance().sendPopupClick(activity, "Pack purchase confirmation", "Confirm");
                    if (extras != null)
                        DeeplinkHandler.getInstance(activity).handleBannerClick(extras, 1, false);
                }
            } else {
                // Code -1 refreshes VIP data from the last reply.
                if (lastResponse != null) {
                    this.activity.updateVipData(lastResponse, null, true);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Handles the cancel side. Codes 1 and 2 log Cancel; -1, 3, 5 and 10 refresh VIP data from the
     * last reply; 11014 opens top-up with the low-balance B2B source.
     */
    @Override
    public void onStatusEvent(int type, Object obj) {
        try {
            switch (type) {
                case 1:
                    AnalyticsEvents.getInstance().sendPopupClick(activity, "Pack purchase confirmation", "Cancel");
                    break;
                case -1:
                case 5:
                case 10:
                    if (lastResponse != null) {
                        this.activity.updateVipData(lastResponse, null, true);
                    }
                    break;
                case 11014:
                    this.activity.launchTopUp("Payment Panel Low Balance B2B", "", new JSONArray());
                    break;
                case 3:
                    if (lastResponse != null) {
                        this.activity.updateVipData(lastResponse, null, true);
                    }
                    break;
                case 2:
                    AnalyticsEvents.getInstance().sendPopupClick(activity, "Pack purchase confirmation", "Cancel");
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Continues after a passed eligibility check, where extra is the checked request and must be
     * non-null. 2015 shows the buy confirmation, 2016 and 2017 send the default offer, and any
     * other code sends extra as a gift pack request.
     */
    @Override
    public void onItemSuccess(int code, JSONObject response, Intent intent, Object extra) {
        if (null != extra) {
            try {
                JSONObject reqObj = new JSONObject(extra.toString());
                if (code == 2015) {
                    showPurchaseConfirmation();
                } else if (code == 2016 || code == 2017) {
                    sendDefaultOffer();
                } else {
                    sendGiftPackRequest(reqObj);
                }
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Buys a BYOP pack. data, onnet and offnet with their prices, discount and orderid must be
     * present: a missing one throws, is logged, and no request is sent. The body is kept as the
     * response object, so handleByopResponse receives it as the request.
     */
    public void startByopPurchase(JSONObject pack, String gift, CallbackListener cb,
                                  boolean isPack, String campSrc, String source) {
        try {
            this.listener = cb;
            this.offerJson = new JSONObject(pack.toString());
            JSONObject params = new JSONObject(activity.getDefaultParams());
            params.put("data", offerJson.getInt("data") + "");
            params.put("dataprice", offerJson.getDouble("dataprice") + "");
            params.put("onnet", offerJson.getInt("onnet") + "");
            params.put("onnetprice", offerJson.getDouble("onnetprice") + "");
            params.put("offnet", offerJson.getInt("offnet") + "");
            params.put("offnetprice", offerJson.getDouble("offnetprice") + "");
            params.put("recommstatus", offerJson.optBoolean("recommstatus") ? "Yes" : "No");
            params.put("discount", offerJson.getString("discount"));
            params.put("orderid", offerJson.getString("orderid"));
            params.put("validity", offerJson.optString("validity"));
            // The total is rounded up to a whole number, so 1499.2 becomes 1500.
            params.put("totalamount", (int) Math.ceil(pack.getDouble("totalamount")) + "");
            String endpoint = "buybyopdatav1";
            // The sub-account flag comes from the pack, but the number is read from
            // subAccountJson.
            isSubAccount = offerJson.optBoolean("isSubAccount", false);
            if (isSubAccount) {
                endpoint = "buysubaccbyopdata";
                SignatureHelper helper = new SignatureHelper();
                String oauth = SecurePrefs.getInstance(activity).getString("oauth");
                Rc4Codec rc4Codec = new Rc4Codec(helper.oddChars(oauth));
                params.put("issubacc", "1");
                params.put("subaccno", rc4Codec.encrypt(AppUtils.validateAndNormalizeMsisdn(activity, subAccountJson.optString("mobileno"), false)));
            } else params.put("issubacc", "0");
            // A gift needs a non-empty number, isgift on the pack and a number different from the
            // user's own. The gift endpoint then replaces the default or sub-account endpoint.
            if (!TextUtils.isEmpty(gift) && pack.optBoolean("isgift") && !activity.getMsisdn().equalsIgnoreCase(gift)) {
                params.put("bmsisdn", gift);
                endpoint = "buybyopgiftdatav1";
            }

            // The campSrc field is sent, not the campSrc argument.
            params.put("campsrc", this.campSrc);
            HeaderMap map = new HeaderMap();
            // Extra header carrying the current time in milliseconds.
            map.putString("X-IMICMS-TID", System.currentTimeMillis() + "");
            ApiRequest request = new ApiRequest(activity, this);
            request.setResponseObject(params);
            request.setExtraHeaders(map);
            // 2011 for packs, 2012 otherwise; both reach handleByopResponse.
            request.sendRequest(isPack ? 2011 : 2012, endpoint, params.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * obj is the request body and result the reply; the reply is also stored in
     * BYOPNew.pendingOffer. When handleByopStatus handles the status, analytics logs Success for
     * "0" or Fail otherwise. Other statuses show the receipt or an error.
     */
    private void handleByopResponse(int requestcode, Object result, Object obj) {
        try {
            JSONObject obje = new JSONObject(obj.toString());
            JSONObject offerJson = new JSONObject(result.toString());
            BYOPNew.pendingOffer = offerJson;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("onnet", obje.optString("onnet"));
            jsonObject.put("offnet", obje.optString("offnet"));
            jsonObject.put("data", obje.optString("data"));
            jsonObject.put("amount", obje.optString("totalamount"));
            String bnumber = obje.optString("bmsisdn");
            // An empty bmsisdn means the pack was bought for the user's own line.
            boolean isPackForSelf = TextUtils.isEmpty(bnumber);
            int displayPoints = obje.optInt("displayPoints");
            boolean isPackForGift = handleByopStatus(offerJson, !isPackForSelf, bnumber);
            if (isPackForGift) {
                // replaceFirst swaps the first "95" in the number for "0", so "95" followed by the
                // rest becomes "0" followed by the rest.
                AnalyticsEvents.getInstance().sendSateTineKya(activity, jsonObject, isPackForSelf ? "Buy" : "Gift", !isPackForSelf ? bnumber.replaceFirst("95", "0") : null, displayPoints, "0".equalsIgnoreCase(offerJson.optString("status_code")) ? "Success" : "Fail", sourceTag);
            } else {
                if (offerJson.has("receipt") && offerJson.optJSONObject("receipt") != null) {
                    this.activity.openFragment(TransactionReceipt.newInstance(offerJson.optJSONObject("receipt"), "", 2), TransactionReceipt.class.getName());
                } else {
                    AnalyticsEvents.getInstance().sendSateTineKya(activity, jsonObject, isPackForSelf ? "Buy" : "Gift", !isPackForSelf ? bnumber.replaceFirst("95", "0") : null, displayPoints, "Fail", sourceTag);
                    this.activity.showMessageDialog(2131231475, "", offerJson.optString("status_desc"), -1, activity.getString(R.string.ok), "", this, null);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Buy confirmation after a link offer passes eligibility. It uses the same message rules as
     * showPurchaseConfirmation, but the default text comes from AppStringsManager, fromId 1 is
     * set, and BNumber is replaced only in CUSTOMIZE messages. Confirming sends event 1.
     */
    private void showConfirmationForOffer(Object obj) {
        try {
            AnalyticsEvents.getInstance().sendPackPurchaseConfirmation(activity, selectedJSONObject, "Buy", null);
            offerJson = (JSONObject) obj;
            offerJson.put("fromId", 1);
            if (checkMptOffer()) {
                return;
            }
            String pMsg = AppStringsManager.getInstance().getFormattedString(activity, "yrbp", R.string.yrbp, offerJson.optString("offername"));
            if (offerJson.optString("confirmationmsgtype").equalsIgnoreCase("CUSTOMIZE")) {
                String temp = offerJson.optString("confirmationpopupmsg").trim();
                if (temp.length() > 0) {
                    pMsg = temp;
                }
                if (subAccountJson != null)

                    pMsg = pMsg.replace("BNumber", subAccountJson.optString("mobileno")).replace("{", "").replace("}", "");
            }
            String points = this.activity.getPointsForTier(offerJson.optJSONArray("vippoints"));
            activity.showConfirmationDialog(R.drawable.popup_icon_success, "", pMsg, 1, activity.getString(2131951831), "", this, null, TextUtils.isEmpty(points) ? "" : this.activity.getString(R.string.MPT_POPUP_MSG, points), true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Returns true when status "0" or "4012" was handled here, and false for other statuses so the
     * caller shows its own failure.
     */
    private boolean handleByopStatus(JSONObject offerJson, boolean isGift, String mobileno) {
        if (offerJson.optString("status_code").equalsIgnoreCase("0")) {
            // Back is pressed first, to close the screen the purchase came from.
            this.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            this.activity.updateVipData(offerJson, null, false);
            this.activity.markNudgeRefreshed();
            // Balance refresh key: byopgiftactivation when there is a recipient, else
            // byopactivation.
            String key = !TextUtils.isEmpty(mobileno) ? "byopgiftactivation" : "byopactivation";
            JSONObject gamePlayDetails = offerJson.optJSONObject("gamePlayDetails");
            if (offerJson.has("receipt") && offerJson.optJSONObject("receipt") != null) {
                this.activity.markBalanceRefresh(key);
                this.activity.openFragment(TransactionReceipt.newInstance(offerJson.optJSONObject("receipt"), (gamePlayDetails != null ? gamePlayDetails.toString() : ""), 2), TransactionReceipt.class.getName());
                return true;
            } else if (gamePlayDetails != null && !TextUtils.isEmpty(gamePlayDetails.optString("gameurl"))) {
                this.activity.showMessageDialogWithButtons(2131231473, "", gamePlayDetails.optString("conmsg"), 800, gamePlayDetails.optString("buttonplay"), gamePlayDetails.optString("buttonskip"), this.activity, gamePlayDetails, gamePlayDetails, offerJson.optJSONObject("promo"), offerJson.optString("status_desc"));
            } else {
                if (offerJson.has("receipt") && offerJson.optJSONObject("receipt") != null) {
                    this.activity.openFragment(TransactionReceipt.newInstance(offerJson.optJSONObject("receipt"), (gamePlayDetails != null ? gamePlayDetails.toString() : ""), 2), TransactionReceipt.class.getName());
                    return true;
                } else
                    this.activity.showMessageDialogWithPayload(2131231474, "", offerJson.optString("status_desc"), 2009, this.activity.getString(R.string.ok), "", this, null, offerJson.optJSONObject("promo"), isGift ? "BYOPgifting_promoclick" : "BYOP_purchase_promoclick", "", false);
            }
            this.activity.markBalanceRefresh(key);
            return true;
        } else if (offerJson.optString("status_code").equalsIgnoreCase("4012")) {
            if (!AppUtils.isB2bUserTypeDefault(activity)) {
                activity.showRedSubMessageDialog(2131558987, 2131231253,
                        AppStringsManager.getInstance().getStringOrResource(activity, "nab", R.string.sorry_not_able_to_proceed_your_request),
                        AppStringsManager.getInstance().getStringOrResource(activity, "ydhebtrtbpptocoo", R.string.your_daily_hourly_buypack_limit_exceeded_please_digital_topup), 11014,
                        AppStringsManager.getInstance().getStringOrResource(activity, "bwop", R.string.buy_without_paying).toUpperCase(),
                        AppStringsManager.getInstance().getStringOrResource(activity, "topup_ma", R.string.digital_top_up).toUpperCase(), this, null, "", false, true);
            } else
                this.activity.showMessageDialog(2131231475, "", offerJson.optString("status_desc"), 5, this.activity.getString(2131952829), this.activity.getString(R.string.cancel), this, null);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Network errors close the progress dialog. -1000 with the activity not active shows a
     * no-internet snackbar and reinitialises the screen; -2000 shows the no-network dialog unless
     * one is already visible.
     */
    @Override
    public void onError2(int requestcode, String message) {
        AppLogger.logInfo("PackageActivation::", "api error ::" + requestcode + " " + message);
        dismissDialog();
        if (requestcode == -1000 && !activity.isActiveAndNotFinishing()) {
            activity.showSnackbarResource(R.string.no_internet_connection);
            activity.showPermissionRequest(15);
            activity.initScreen();
        } else if (requestcode == -2000 && !NoNetworkDialog.visible) {
            activity.showNoNetworkDialog();
        }
    }

    /**
     * True when the entry points open the payment panel instead of their direct path: the offer is
     * not MPT, the purchase is not for a sub-account, isExcludedOfferNpp rejects the offer id, and
     * the feature is enabled. offerJson and selectedJSONObject must be set.
     */
    public boolean isGiftFlow() {
        return !"true".equalsIgnoreCase(offerJson.optString("ismptoffer"))
                && !isSubAccount
                && !AppUtils.isExcludedOfferNpp(activity, selectedJSONObject.optString("offerid"))
                && AppUtils.isFeatureEnabled(activity);
    }

    /**
     * Keeps tid as orderId for the replayed request, then checks the payment. kbpay waits xxafter
     * seconds (1 when empty or "null") behind a loading dialog before request 2010; other sources
     * send request 2009 at once. Both replies are handled in onApiResponse.
     */
    @Override
    public void onPaymentCallback(String type, String tid, Object obj, String webbviewTag) {
        AppLogger.logInfo("Pack Activation Handler", "Pack Activation: Handler Payment callbacks: uri: " +
                type + ", tid: " + tid + ", from: " + webbviewTag + ", object: " + obj);
        orderId = tid;
        if ("kbpay".equalsIgnoreCase(webbviewTag) && obj != null) {
            this.activity.showLoadingDialog(this.activity);
            String waitingTime = ((JSONObject) obj).optString("xxafter");
            // A non-numeric xxafter makes parseInt throw, which this method does not catch.
            int waitingtime = !TextUtils.isEmpty(waitingTime) && !"null".equalsIgnoreCase(waitingTime)
                    ? Integer.parseInt(waitingTime) : 1;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoadingDialog();
                    ApiRequests.getInstance().getKbzPaymentStatus(activity, tid, PackActivationHandler.this, 2010, true);
                }
            }, waitingtime * 1000);
            return;
        }
        ApiRequests.getInstance().getTransStatus(this.activity, this, 2009, tid, "", false);
    }

    /**
     * A gift recipient was entered. The check uses the number blanked when isNumberInList accepts
     * it, while the confirmation shows the number as typed. An empty offer does nothing.
     */
    @Override
    public void onNumberSubmitted(String offer, String msisdn) {
        String recipientNumber = AppUtils.isNumberInList(msisdn, activity) ? "" : msisdn;
        if (!TextUtils.isEmpty(offer)) {
            try {
                if (useProcessor) {
                    BuyPackRequests.Companion.verifyOfferEligibility(activity, new JSONObject(offer), recipientNumber, new ItemListener() {
                        @Override
                        public void onItemResult(int requestCode, JSONObject result, String tag, Object responseData) {
                            reportPaymentResult(result, tag, responseData);
                        }

                        @Override
                        public void onItemSuccess(int requestCode, JSONObject result, Intent intent, Object responseData) {
                            try {
                                JSONObject resultJson = new JSONObject(result.toString());
                                if (AppUtils.isStatusSuccess(resultJson))
                                    showGiftConfirmation(offer, msisdn);
                            } catch (JSONException e) {
                                AppLogger.logException(e);
                            }
                        }
                    });
                } else
                    showGiftConfirmation(offer, msisdn);
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Nulls the reference, so repeated calls do nothing.
     */
    public void dismissDialog() {
        if (activeDialog != null) {
            activeDialog.dismiss();
            this.activeDialog = null;
        }
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
