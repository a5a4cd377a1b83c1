/*
 * Confirms a custom pack of data, on-net minutes and off-net minutes whose quantities and prices
 * arrive as fragment arguments. onCreateView fills in the rows, the price and the reward points,
 * then sends a recommendation request. The reply walks the priority order in byopData and offers
 * one upgraded component; accepting the offer rewrites the shared quantity and price fields.
 * Continue sends the purchase. A 4012 reply can open a payment order, and the payment callback
 * checks the order's status and then resends the purchase with the order id. Reward points and the
 * shown sub-account number use setAmountSlabs and setSubAccount only if those are called before
 * the view is created.
 */
package com.pelnora.selfcare.dialogfragments;

import app.network.ApiRequest;

import ApiCallbacks.ActionListener;
import ApiCallbacks.BackPressListener;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.AppStringsManager;
import app.core.ApiRequests;
import app.core.HeaderMap;
import app.core.Rc4Codec;
import app.core.SecurePrefs;
import app.core.SignatureHelper;

import appsupport.AppConfig;

import app.browser.BrowserConfig;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.BYOPNew;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BYOPDetailsDialog extends DialogFragment implements View.OnClickListener,
        ResponseListener, BackPressListener, ActionListener {

    /**
     * Host activity, cast in onAttach and cleared in onDetach. onPaymentCallback fetches it again
     * because that callback can arrive after detach. Nearly every method dereferences it.
     */
    private Pelnora activity;
    /**
     * Passed as the payload to listener.onStatusEvent when the cancel button is tapped.
     */
    private Object callbackTag;
    /**
     * Built in onCreateView from the pack string plus the non-zero components, for example "<BYOP>
     * 2 GB Data + 100 Onnet mins". It is passed as the product name when a payment order is
     * generated.
     */
    private String productName = "";
    private TextView saveAmount, saveValue;
    /**
     * Upsell row. The priority walk shows or hides it. showRecommendation stores a JSONObject in
     * its tag, and onClick reads that tag back when the row is tapped.
     */
    private View recommendationView;
    /**
     * Recipient number from the "mobile" argument. When it is non-null, submitPurchase switches to
     * the gift API and to request type 5.
     */
    private String giftMobile = null;
    /**
     * isGift is true only when "mobile" is non-empty. isRecommended is sent as recommstatus
     * Yes/No; it starts from the "recommended" argument and becomes true once an upsell is
     * accepted.
     */
    private boolean isGift, isRecommended;
    private ActionListener listener;
    /**
     * Sent as the "discount" field. It is first taken from the "saveValue" argument and is
     * replaced by "<newsaving>%" when a recommendation is accepted.
     */
    private String discountStr = "0%";
    /**
     * Each element needs integer strings "min" and "max" plus a numeric "points". The slab whose
     * inclusive range holds douPrice sets the reward points.
     */
    private JSONArray amountSlabs;
    /**
     * dataPack, onnetPack and offnetPack are the per-component sub-objects of byopData. They
     * supply "tariffprice", "slabs" and the allowance price tables. subAccount is set through
     * setSubAccount.
     */
    private JSONObject dataPack, onnetPack, offnetPack, subAccount;
    private View rootView;
    /**
     * Computed in updateRewardPoints and reported with every analytics event. It stays 0 when no
     * slab matches.
     */
    private int rewardPoints;
    /**
     * Text from the "saveAmount" argument. It is shown in the saving rows at start and again after
     * an upsell is accepted.
     */
    private String saveAmount_Popup = "";
    /**
     * Rounded-up difference between the component tariff total and the recommended price. It is
     * formatted into the recomSaveAmount label.
     */
    private int payableDiff = 0;

    /**
     * Current price of each component, sent with the purchase. Accepting an upsell replaces the
     * matching one with the recommended item price.
     */
    private double dataPrice = 0;
    private double onnetPrice = 0;
    private double offnetPrice = 0;
    /**
     * Pack total before tax. showRecommendation swaps the old component price for the new one on
     * this base before adding tax.
     */
    private double newAmountWithOutTax;
    /**
     * Total with tax. It is shown rounded up and sent as the integer ceiling in "totalamount" and
     * in the payment order amount.
     */
    private double douPrice;

    /**
     * Tax as a whole percentage, applied to the recomputed price in showRecommendation.
     */
    private int currentTax = 0;
    /**
     * Per-unit tariff of each component, parsed from "tariffprice". A blank value leaves it at 0,
     * and that component then adds nothing to the tariff total.
     */
    private double dataPriceTariff = 0, offnetPriceTariff = 0, onnetPriceTariff = 0;
    /**
     * Flags passed to showRecommendation. 0 reads "packallowenceprice", 1 reads
     * "comboallowenceprice", and any other value leaves the allowance price at 0.
     */
    private int dataPackComb = 0;
    private int onnetPackComb = 0;
    private int offnetPackComb = 0;
    /**
     * Set once the first purchase reply is handled.
     */
    private boolean paymentStarted = false;
    /**
     * Becomes true after a payment status check succeeds. After that, a second 4012 reply shows
     * the recharge dialog instead of opening another payment order, and the case-2 handler may
     * dismiss early.
     */
    private boolean orderCreated = false;
    /**
     * 4 for a normal or sub-account purchase and 5 for a gift. It is passed to
     * generatePaymentOrderId.
     */
    public int requestType = 4;
    /**
     * Order id from the last payment callback. addOrderId adds it to the next purchase request
     * once.
     */
    private String neworderid = "";
    private int requesttype = -1;
    private JSONObject nudgeObj = null;

    /**
     * True only when setSubAccount was given an object with a non-empty, non-"null" "mobileno".
     */
    private boolean isSubAccount;

    /**
     * Creates a new instance with the given arguments.
     */
    public static BYOPDetailsDialog newInstance(Bundle args) {
        // The arguments are kept on the fragment and parsed later in onCreateView by
        // readArguments, so creating the instance does no parsing.
        BYOPDetailsDialog f = new BYOPDetailsDialog();
        f.setArguments(args);
        return f;
    }

    /**
     * Adds the pending order id only when it is non-empty, then always clears it, so each order id
     * goes out with one purchase request at most.
     */
    private void addOrderId(JSONObject jsonObject) throws JSONException {
        if (!TextUtils.isEmpty(neworderid)) {
            jsonObject.put("orderid", neworderid);
        }
        neworderid = "";
    }

    /**
     * Sends the purchase with request id 2, so the reply reaches onApiResponse case 2. All values
     * are sent as strings, and it also runs again after a successful payment status check to
     * finish the paid order.
     */
    private void submitPurchase() {
        try {
            // Starts from a copy of the activity's default parameters and adds the pack fields on
            // top.
            JSONObject requestParams = new JSONObject(activity.getDefaultParams());
            requestParams.put("data", "" + dataPack_miromb);
            requestParams.put("dataprice", "" + dataPrice);
            requestParams.put("onnet", "" + onnetPack_minutes);
            requestParams.put("onnetprice", "" + onnetPrice);
            requestParams.put("offnet", "" + offnetPack_minutes);
            requestParams.put("offnetprice", "" + offnetPrice);
            requestParams.put("recommstatus", isRecommended ? "Yes" : "No");
            requestParams.put("discount", discountStr);
            requestParams.put("validity", "30");
            // The total is rounded up to a whole amount; for example, 4199.2 is sent as "4200".
            requestParams.put("totalamount", "" + (int) Math.ceil(douPrice));
            addOrderId(requestParams);

            // API selection: normal by default, sub-account when isSubAccount, and gift when
            // giftMobile is set. The gift check runs last, so a gift overrides the sub-account API
            // name while keeping the sub-account fields.
            String apiName = "buybyopdata";
            requestType = 4;
            if (isSubAccount) {
                apiName = "buysubaccbyopdata";
                // The sub-account number is normalized and then encrypted with an Rc4Codec. The
                // codec's key comes from oddChars of the stored "oauth" preference.
                SignatureHelper helper = new SignatureHelper();
                String data = SecurePrefs.getInstance(activity).getString("oauth");
                Rc4Codec codec = new Rc4Codec(helper.oddChars(data));

                requestParams.put("issubacc", "1");
                requestParams.put("subaccno", codec.encrypt(AppUtils.validateAndNormalizeMsisdn(activity, subAccount.optString("mobileno"), false)));
                requestParams.put("campsrc", "ManageAccounts - Sate Tine Kya");

            } else {
                requestParams.put("campsrc", "BuyPacks - Sate Tine Kya");
                requestParams.put("issubacc", "0");
            }

            if (giftMobile != null) {
                requestParams.put("bmsisdn", "" + giftMobile);
                apiName = "buybyopgiftdata";
                requestType = 5;

            }

            // Adds a transaction header whose value is the current time in milliseconds.
            HeaderMap headerMap = new HeaderMap();
            headerMap.putString("X-IMICMS-TID", "" + System.currentTimeMillis());
            ApiRequest apiRequest = new ApiRequest(activity, this);
            apiRequest.setExtraHeaders(headerMap);
            apiRequest.sendRequest(2, apiName, requestParams.toString());

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Copies the arguments into fields. A null bundle leaves every default in place. A
     * JSONException propagates to onCreateView, which stops its setup at that point.
     */
    private void readArguments(Bundle bundle) throws JSONException {

        if (bundle != null) {
            // If "byopdata" is missing it defaults to an empty object, and then
            // getJSONObject("data") throws. The fields after that line keep their defaults.
            byopData = new JSONObject(bundle.getString("byopdata", "{}"));
            dataPackComb = bundle.getInt("datapackcomb", 0);
            onnetPackComb = bundle.getInt("onnetpackcomb", 0);
            offnetPackComb = bundle.getInt("offnetpackcomb", 0);
            saveAmount_Popup = bundle.getString("saveAmount");

            discountValue = bundle.getInt("discountValue", 0);

            onnetPack_minutes = bundle.getInt("onnetselected", 0);
            offnetPack_minutes = bundle.getInt("offnetselected", 0);
            dataPack_miromb = bundle.getInt("dataselected", 0);
            dataPrice = bundle.getDouble("dataprice", 0);
            onnetPrice = bundle.getDouble("onnetprice", 0);
            offnetPrice = bundle.getDouble("offnetprice", 0);

            // Totals default to 0 when missing.
            douPrice = bundle.getDouble("totalamount");
            isRecommended = bundle.getBoolean("recommended", false);
            newAmountWithOutTax = bundle.getDouble("totalAmountWithOutTax");
            currentTax = bundle.getInt("currentTax");

            dataPack = byopData.getJSONObject("data");
            onnetPack = byopData.getJSONObject("onnet");
            offnetPack = byopData.getJSONObject("offnet");
            discountStr = bundle.getString("saveValue");

            // Each tariff is trimmed first. An empty string leaves the matching field at 0 rather
            // than parsing.
            String valueDataPackPrice = dataPack.optString("tariffprice").trim();
            if (valueDataPackPrice.length() > 0)
                dataPriceTariff = Double.parseDouble(valueDataPackPrice);

            String valueOnPackPrice = onnetPack.optString("tariffprice").trim();
            if (valueOnPackPrice.length() > 0)
                onnetPriceTariff = Double.parseDouble(valueOnPackPrice);

            String valueOffPackPrice = offnetPack.optString("tariffprice").trim();
            if (valueOffPackPrice.length() > 0)
                offnetPriceTariff = Double.parseDouble(valueOffPackPrice);

            // This is read again in onCreateView, which also sets isGift.
            giftMobile = bundle.getString("mobile");
        }
    }

    /**
     * Handles the purchase reply. It saves the raw reply in BYOPNew.pendingOffer, builds the
     * analytics payload, and lets handleStatusCode handle status 0 and 4012. Any other status is
     * reported as Fail, closes this dialog and shows a failure dialog with status_desc.
     */
    private void handlePurchaseResponse(Object object) {
        try {

            paymentStarted = true;

            JSONObject jsonObject = new JSONObject(object.toString());
            BYOPNew.pendingOffer = jsonObject;
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("onnet", onnetPack_minutes);
            jsonObject1.put("offnet", offnetPack_minutes);
            jsonObject1.put("data", dataPack_miromb);
            jsonObject1.put("amount", douPrice);

            // handleStatusCode returns true for both status 0 and 4012, and both are reported here
            // as Success.
            if (handleStatusCode(jsonObject)) {
                AnalyticsEvents.getInstance().sendSateTineKya(activity, jsonObject1, isGift ? "Gift" : "Buy", isGift ? giftMobile.replaceFirst("95", "0") : null,
                        rewardPoints, "Success", "");
                return;
            }

            AnalyticsEvents.getInstance().sendSateTineKya(activity, jsonObject1, isGift ? "Gift" : "Buy", isGift ? giftMobile.replaceFirst("95", "0") : null,
                    rewardPoints, "Fail", "");

            dismiss();

            activity.showMessageDialog(R.drawable.failure, "", jsonObject
                    .optString("status_desc"), 1, getString(R.string.ok), "", listener, null);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Returns true when the status was handled here. Status "0" shows the success or game dialog
     * and flags a balance refresh. "4012" either opens a payment order or offers recharge. Any
     * other status returns false, which leaves the failure path to the caller.
     */
    private boolean handleStatusCode(JSONObject jsonObject) {
        if (jsonObject.optString("status_code")
                .equalsIgnoreCase("0")) {

            // Updates account data and marks the nudge as refreshed before any dialog opens.
            activity.updateVipData(jsonObject, null, false);
            activity.markNudgeRefreshed();

            final JSONObject gamePlayDetails = jsonObject
                    .optJSONObject("gamePlayDetails");

            // A game dialog is used only when gamePlayDetails has a non-empty gameurl. It passes
            // gamePlayDetails as both payload arguments, together with the promo object and
            // status_desc.
            if (gamePlayDetails != null
                    && !TextUtils.isEmpty(gamePlayDetails.optString("gameurl"))) {

                activity.showMessageDialogWithButtons(
                        2131231473, "",
                        gamePlayDetails.optString("conmsg"),
                        800,
                        gamePlayDetails.optString("buttonplay"),
                        gamePlayDetails.optString("buttonskip"),
                        activity, gamePlayDetails, gamePlayDetails,
                        jsonObject.optJSONObject("promo"),
                        jsonObject.optString("status_desc"));

                dismiss();

            } else {

                // Otherwise a success dialog shows status_desc and the promo. The promo click
                // label depends on whether this is a gift.
                dismiss();

                activity.showMessageDialogWithPayload(R.drawable.paymentsuccess,
                        "", jsonObject.optString("status_desc"), 1, getString(R.string.ok), "", listener, null,
                        jsonObject.optJSONObject("promo"), isGift ? "BYOPgifting_promoclick" : "BYOP_purchase_promoclick", "", false);
            }

            // The refresh key depends on whether a gift number was set.
            activity.markBalanceRefresh(giftMobile != null ? "byopgiftactivation" : "byopactivation");
            return true;
        } else if (jsonObject.optString("status_code")
                .equalsIgnoreCase("4012")) {


            // A payment order is opened only when the config flag and the payment panel are both
            // on and no order has been created yet. Its reply returns to onApiResponse case 2008.
            if (AppConfig.enabled) {
                if (AppUtils.isPaymentPanelEnabled(activity) && !orderCreated) {
                    ApiRequests
                            .getInstance().generatePaymentOrderId(2008, productName, "", requestType, "", "", "" + (int) Math.ceil(douPrice), 1, activity, this, "");
                } else {
                    // With the flag on but no new order possible, this dialog closes before the
                    // recharge dialog opens.
                    dismiss();
                    activity.showMessageDialog(R.drawable.failure, "", jsonObject
                            .optString("status_desc"), 5, activity.getString(R.string.recharge), activity.getString(R.string.cancel), listener, null);
                }
            } else {
                // With the flag off, the recharge dialog opens while this dialog stays. Case 2
                // then dismisses it because the flag is off.
                activity.showMessageDialog(R.drawable.failure, "", jsonObject
                        .optString("status_desc"), 5, activity.getString(R.string.recharge), activity.getString(R.string.cancel), listener, null);
            }
            return true;
        }

        return false;
    }

    /**
     * Handles the recommendation reply. It acts only on status "0" and reads p1 to p3 from
     * byopData's "priority" object. A p1 other than data, offnet or onnet leaves the upsell row as
     * it is.
     */
    private void handlePriorityResponse(Object object) throws JSONException {
        JSONObject jsonObject = new JSONObject(object.toString());
        if (jsonObject.optString("status_code")
                .equalsIgnoreCase("0")) {
            JSONObject priority = byopData.getJSONObject("priority");
            String p1 = priority.optString("p1");
            String p2 = priority.optString("p2");
            String p3 = priority.optString("p3");

            if (p1.equalsIgnoreCase("data")) {
                applyDataPriority(jsonObject, p2, p3);
            } else if (p1.equalsIgnoreCase("offnet")) {
                applyOffnetPriority(jsonObject, p2, p3);
            } else if (p1.equalsIgnoreCase("onnet")) {
                applyOnnetPriority(jsonObject, p2, p3);
            }
        }
    }

    /**
     * A component can be recommended only if its selected quantity is non-zero and the reply's
     * recommslab for it is above 0. Otherwise the walk moves on to p2 and then p3. Where the chain
     * runs out on a branch that sets visibility, the row is hidden.
     */
    private void applyDataPriority(JSONObject jsonObject, String p2, String p3)
            throws JSONException {
        if (dataPack_miromb != 0) {
            if (jsonObject.optInt("recommslab_data") > 0) {
                recommendationView.setVisibility(View.VISIBLE);
                showRecommendation(dataPackComb, R.id.data, dataPack, jsonObject.optInt("recommslab_data"), dataPrice,
                        offnetPack_minutes, onnetPack_minutes, offnetPriceTariff, onnetPriceTariff, dataPriceTariff);
            } else {
                applySecondPriority(p2, p3, jsonObject);
            }
        }
        else if (dataPack_miromb == 0) {
            if (p2.equalsIgnoreCase("offnet")) {
                if (offnetPack_minutes != 0) {
                    if (jsonObject.optInt("recommslab_offnet") > 0) {
                        recommendationView.setVisibility(View.VISIBLE);
                        showRecommendation(offnetPackComb, R.id.offnet,
                                offnetPack, jsonObject.optInt("recommslab_offnet"), offnetPrice, dataPack_miromb,
                                onnetPack_minutes,dataPriceTariff, onnetPriceTariff, offnetPriceTariff);
                    } else if (jsonObject.optInt("recommslab_onnet") > 0) {
                        recommendationView.setVisibility(View.VISIBLE);
                        showRecommendation(onnetPackComb, R.id.onnet, onnetPack,
                                jsonObject.optInt("recommslab_onnet"), onnetPrice, dataPack_miromb,
                                offnetPack_minutes, dataPriceTariff, offnetPriceTariff, onnetPriceTariff);
                    } else {
                        // hide recommendation, no slab available
                        recommendationView.setVisibility(View.GONE);
                    }
                } else {
                    // When p2's component was not selected, only p3 is tried. A p3 that does not
                    // match the remaining type leaves the row unchanged.
                    if (p3.equalsIgnoreCase("onnet")) {
                        if (onnetPack_minutes != 0) {
                            if (jsonObject.optInt("recommslab_onnet") > 0) {
                                recommendationView.setVisibility(View.VISIBLE);
                                showRecommendation(onnetPackComb, R.id.onnet,
                                        onnetPack, jsonObject.optInt("recommslab_onnet"), onnetPrice, dataPack_miromb,
                                        offnetPack_minutes,dataPriceTariff, offnetPriceTariff, onnetPriceTariff);
                            } else {
                                // hide recommendation, no slab available
                                recommendationView.setVisibility(View.GONE);
                            }
                        } else {
                            // hide recommendation, no slab available
                            recommendationView.setVisibility(View.GONE);
                        }
                    }

                }
            } else if (p2.equalsIgnoreCase("onnet")) {
                if (onnetPack_minutes != 0) {
                    if (jsonObject.optInt("recommslab_onnet") > 0) {
                        recommendationView.setVisibility(View.VISIBLE);
                        showRecommendation(onnetPackComb, R.id.onnet,
                                onnetPack, jsonObject.optInt("recommslab_onnet"), onnetPrice, dataPack_miromb,
                                offnetPack_minutes,dataPriceTariff, offnetPriceTariff, onnetPriceTariff);
                    } else if (jsonObject.optInt("recommslab_offnet") > 0) {
                        recommendationView.setVisibility(View.VISIBLE);
                        showRecommendation(offnetPackComb, R.id.offnet, offnetPack,
                                jsonObject.optInt("recommslab_offnet"), offnetPrice, dataPack_miromb,
                                onnetPack_minutes,dataPriceTariff, onnetPriceTariff, offnetPriceTariff);
                    } else {
                        // hide recommendation, no slab available
                        recommendationView.setVisibility(View.GONE);
                    }
                } else {
                    if (p3.equalsIgnoreCase("offnet")) {
                        if (offnetPack_minutes != 0) {
                            if (jsonObject.optInt("recommslab_offnet") > 0) {
                                recommendationView.setVisibility(View.VISIBLE);
                                showRecommendation(offnetPackComb, R.id.offnet,
                                        offnetPack, jsonObject.optInt("recommslab_offnet"), offnetPrice,
                                        dataPack_miromb, onnetPack_minutes,dataPriceTariff, onnetPriceTariff, offnetPriceTariff);
                            } else {
                                // hide recommendation, no slab available
                                recommendationView.setVisibility(View.GONE);
                            }
                        } else {
                            // hide recommendation, no slab available
                            recommendationView.setVisibility(View.GONE);
                        }
                    }

                }
            }
        }
    }

    /**
     * Same walk with off-net first. If off-net is chosen but has no slab, it continues with
     * recommendDataThenOnnet.
     */
    private void applyOffnetPriority(JSONObject jsonObject, String p2, String p3)
            throws JSONException {
        if (offnetPack_minutes != 0) {
            if (jsonObject.optInt("recommslab_offnet") > 0) {
                recommendationView.setVisibility(View.VISIBLE);
                showRecommendation(offnetPackComb, R.id.offnet,
                        offnetPack, jsonObject.optInt("recommslab_offnet"), offnetPrice,
                        dataPack_miromb, onnetPack_minutes,dataPriceTariff, onnetPriceTariff, offnetPriceTariff);
            } else {
                recommendDataThenOnnet(p2, p3, jsonObject);
            }
        } else if (offnetPack_minutes == 0) {
            // Off-net not chosen: p2 picks whether data or on-net is tried next. In the data
            // branch, a missing data slab falls to on-net only when on-net minutes are non-zero.
            if (p2.equalsIgnoreCase("data")) {
                if (dataPack_miromb != 0) {
                    if (jsonObject.optInt("recommslab_data") > 0) {
                        recommendationView.setVisibility(View.VISIBLE);
                        showRecommendation(dataPackComb, R.id.data, dataPack,
                                jsonObject.optInt("recommslab_data"), dataPrice, offnetPack_minutes,
                                onnetPack_minutes,offnetPriceTariff, onnetPriceTariff, dataPriceTariff);
                    } else if (onnetPack_minutes != 0) {
                        if (jsonObject.optInt("recommslab_onnet") > 0) {
                            recommendationView.setVisibility(View.VISIBLE);
                            showRecommendation(
                                    onnetPackComb,
                                    R.id.onnet,
                                    onnetPack,
                                    jsonObject
                                            .optInt("recommslab_onnet"),
                                    onnetPrice, dataPack_miromb,
                                    offnetPack_minutes,dataPriceTariff, offnetPriceTariff, onnetPriceTariff);
                        } else {
                            // hide recommendation, no slab available
                            recommendationView.setVisibility(View.GONE);
                        }
                    } else {
                        // hide recommendation, no slab available
                        recommendationView.setVisibility(View.GONE);
                    }
                } else {
                    if (p3.equalsIgnoreCase("onnet")) {
                        if (onnetPack_minutes != 0) {
                            if (jsonObject.optInt("recommslab_onnet") > 0) {
                                recommendationView.setVisibility(View.VISIBLE);
                                showRecommendation(onnetPackComb, R.id.onnet,
                                        onnetPack, jsonObject.optInt("recommslab_onnet"), onnetPrice,
                                        dataPack_miromb, offnetPack_minutes,dataPriceTariff, offnetPriceTariff, onnetPriceTariff);
                            } else {
                                // hide recommendation, no slab available
                                recommendationView.setVisibility(View.GONE);
                            }
                        } else {
                            // hide recommendation, no slab available
                            recommendationView.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (p2.equalsIgnoreCase("onnet")) {
                // Here a missing on-net slab falls back to data by slab alone, without checking
                // the data quantity.
                if (onnetPack_minutes != 0) {
                    if (jsonObject.optInt("recommslab_onnet") > 0) {
                        recommendationView.setVisibility(View.VISIBLE);
                        showRecommendation(onnetPackComb, R.id.onnet,
                                onnetPack, jsonObject.optInt("recommslab_onnet"), onnetPrice, dataPack_miromb,
                                offnetPack_minutes,dataPriceTariff, offnetPriceTariff, onnetPriceTariff);
                    } else if (jsonObject.optInt("recommslab_data") > 0) {
                        recommendationView.setVisibility(View.VISIBLE);
                        showRecommendation(dataPackComb, R.id.data, dataPack,
                                jsonObject.optInt("recommslab_data"), dataPrice, offnetPack_minutes,
                                onnetPack_minutes,offnetPriceTariff, onnetPriceTariff, dataPriceTariff);
                    } else {
                        // hide recommendation, no slab available
                        recommendationView.setVisibility(View.GONE);
                    }
                } else {
                    if (p3.equalsIgnoreCase("data")) {
                        if (dataPack_miromb != 0) {
                            if (jsonObject.optInt("recommslab_data") > 0) {
                                recommendationView.setVisibility(View.VISIBLE);
                                showRecommendation(dataPackComb, R.id.data, dataPack,
                                        jsonObject.optInt("recommslab_data"), dataPrice, offnetPack_minutes,
                                        onnetPack_minutes,offnetPriceTariff, onnetPriceTariff, dataPriceTariff);
                            } else {
                                // hide recommendation, no slab available
                                recommendationView.setVisibility(View.GONE);
                            }
                        } else {
                            // hide recommendation, no slab available
                            recommendationView.setVisibility(View.GONE);
                        }
                    }

                }
            }
        }
    }

    /**
     * Same walk with on-net first. If on-net is chosen but has no slab, it continues with
     * recommendDataThenOffnet.
     */
    private void applyOnnetPriority(JSONObject jsonObject, String p2, String p3)
            throws JSONException {
        if (onnetPack_minutes != 0) {
            if (jsonObject.optInt("recommslab_onnet") > 0) {
                recommendationView.setVisibility(View.VISIBLE);
                showRecommendation(onnetPackComb, R.id.onnet,
                        onnetPack, jsonObject.optInt("recommslab_onnet"), onnetPrice, dataPack_miromb,
                        offnetPack_minutes,dataPriceTariff, offnetPriceTariff, onnetPriceTariff);
            } else {
                recommendDataThenOffnet(p2, p3, jsonObject);
            }
        }else if (onnetPack_minutes == 0) {
            // On-net not chosen: p2 picks data or off-net. A data branch without a data slab falls
            // to off-net on the off-net slab alone.
            if (p2.equalsIgnoreCase("data")) {
                if (dataPack_miromb != 0) {
                    if (jsonObject.optInt("recommslab_data") > 0) {
                        recommendationView.setVisibility(View.VISIBLE);
                        showRecommendation(dataPackComb, R.id.data, dataPack,
                                jsonObject.optInt("recommslab_data"), dataPrice, offnetPack_minutes,
                                onnetPack_minutes,offnetPriceTariff, onnetPriceTariff, dataPriceTariff);
                    } else if (jsonObject.optInt("recommslab_offnet") > 0) {
                        recommendationView.setVisibility(View.VISIBLE);
                        showRecommendation(offnetPackComb, R.id.offnet,
                                offnetPack, jsonObject
                                        .optInt("recommslab_offnet"), offnetPrice, dataPack_miromb,
                                onnetPack_minutes,dataPriceTariff, onnetPriceTariff, offnetPriceTariff);
                    } else {
                        // hide recommendation, no slab available
                        recommendationView.setVisibility(View.GONE);
                    }
                } else {
                    if (p3.equalsIgnoreCase("offnet")) {
                        if (offnetPack_minutes != 0) {
                            if (jsonObject.optInt("recommslab_offnet") > 0) {
                                recommendationView.setVisibility(View.VISIBLE);
                                showRecommendation(offnetPackComb, R.id.offnet,
                                        offnetPack, jsonObject.optInt("recommslab_offnet"), offnetPrice,
                                        dataPack_miromb, onnetPack_minutes,dataPriceTariff, onnetPriceTariff, offnetPriceTariff);
                            } else {
                                // hide recommendation, no slab available
                                recommendationView.setVisibility(View.GONE);
                            }
                        } else {
                            // hide recommendation, no slab available
                            recommendationView.setVisibility(View.GONE);
                        }
                    }

                }
            } else if (p2.equalsIgnoreCase("offnet")) {
                if (offnetPack_minutes != 0) {
                    if (jsonObject.optInt("recommslab_offnet") > 0) {
                        recommendationView.setVisibility(View.VISIBLE);
                        showRecommendation(offnetPackComb, R.id.offnet,
                                offnetPack, jsonObject
                                        .optInt("recommslab_offnet"), offnetPrice, dataPack_miromb,
                                onnetPack_minutes,dataPriceTariff, onnetPriceTariff, offnetPriceTariff);
                    } else if (jsonObject.optInt("recommslab_data") > 0) {
                        recommendationView.setVisibility(View.VISIBLE);
                        showRecommendation(dataPackComb, R.id.data, dataPack,
                                jsonObject.optInt("recommslab_data"), dataPrice, offnetPack_minutes,
                                onnetPack_minutes,offnetPriceTariff, onnetPriceTariff, dataPriceTariff);
                    } else {
                        // hide recommendation, no slab available
                        recommendationView.setVisibility(View.GONE);
                    }
                } else {
                    if (p3.equalsIgnoreCase("data")) {
                        if (dataPack_miromb != 0) {
                            if (jsonObject.optInt("recommslab_data") > 0) {
                                recommendationView.setVisibility(View.VISIBLE);
                                showRecommendation(dataPackComb, R.id.data, dataPack,
                                        jsonObject.optInt("recommslab_data"), dataPrice, offnetPack_minutes,
                                        onnetPack_minutes,offnetPriceTariff, onnetPriceTariff, dataPriceTariff);
                            } else {
                                // hide recommendation, no slab available
                                recommendationView.setVisibility(View.GONE);
                            }
                        } else {
                            // hide recommendation, no slab available
                            recommendationView.setVisibility(View.GONE);
                        }
                    }

                }
            }
        }
    }

    /**
     * Used when data came first and was chosen but had no slab. It hands off by p2, and a p2 of
     * "data" or anything else changes nothing.
     */
    private void applySecondPriority(String p2, String p3, JSONObject jsonObject)
            throws JSONException {
        if (p2.equalsIgnoreCase("offnet")) {
            recommendOffnetThenOnnet(p3, jsonObject);
        } else if (p2.equalsIgnoreCase("onnet")) {
            recommendOnnetThenOffnet(p3, jsonObject);
        }
    }

    /**
     * Tries p2 then p3 across data and off-net, and ignores on-net. Each component needs a
     * non-zero quantity and a positive slab. A failed step hides the row only on branches where p3
     * names the other component.
     */
    private void recommendDataThenOffnet(String p2, String p3,
                                         JSONObject jsonObject) throws JSONException {
        if (p2.equalsIgnoreCase("data")) {
            if (dataPack_miromb != 0) {
                if (jsonObject.optInt("recommslab_data") > 0) {
                    recommendationView.setVisibility(View.VISIBLE);
                    showRecommendation(dataPackComb, R.id.data, dataPack,
                            jsonObject.optInt("recommslab_data"), dataPrice, offnetPack_minutes,
                            onnetPack_minutes,offnetPriceTariff, onnetPriceTariff, dataPriceTariff);
                } else if (p3.equalsIgnoreCase("offnet")) {
                    if (offnetPack_minutes != 0) {
                        if (jsonObject.optInt("recommslab_offnet") > 0) {
                            recommendationView.setVisibility(View.VISIBLE);
                            showRecommendation(offnetPackComb,R.id.offnet,
                                    offnetPack, jsonObject.optInt("recommslab_offnet"), offnetPrice,
                                    dataPack_miromb, onnetPack_minutes,dataPriceTariff, onnetPriceTariff, offnetPriceTariff);
                        } else {
                            // hide recommendation, no slab available
                            recommendationView.setVisibility(View.GONE);
                        }
                    } else {
                        // hide recommendation, no slab available
                        recommendationView.setVisibility(View.GONE);
                    }
                }
            } else {
                if (p3.equalsIgnoreCase("offnet")) {
                    if (offnetPack_minutes != 0) {
                        if (jsonObject.optInt("recommslab_offnet") > 0) {
                            recommendationView.setVisibility(View.VISIBLE);
                            showRecommendation(
                                    offnetPackComb,
                                    R.id.offnet,
                                    offnetPack,
                                    jsonObject.optInt("recommslab_offnet"),
                                    offnetPrice,
                                    dataPack_miromb,
                                    onnetPack_minutes,dataPriceTariff, onnetPriceTariff, offnetPriceTariff);
                        } else {
                            // hide recommendation, no slab available
                            recommendationView.setVisibility(View.GONE);
                        }
                    } else {
                        // hide recommendation, no slab available
                        recommendationView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (p2.equalsIgnoreCase("offnet")) {
            // If off-net comes before data and is chosen without a slab, data is tried only when
            // p3 says "data".
            if (offnetPack_minutes != 0) {
                if (jsonObject.optInt("recommslab_offnet") > 0) {
                    recommendationView.setVisibility(View.VISIBLE);
                    showRecommendation(offnetPackComb, R.id.offnet,
                            offnetPack, jsonObject.optInt("recommslab_offnet"), offnetPrice,
                            dataPack_miromb, onnetPack_minutes,dataPriceTariff, onnetPriceTariff, offnetPriceTariff);
                } else if (p3.equalsIgnoreCase("data")) {
                    if (dataPack_miromb != 0) {
                        if (jsonObject.optInt("recommslab_data") > 0) {
                            recommendationView.setVisibility(View.VISIBLE);
                            showRecommendation(dataPackComb, R.id.data, dataPack,
                                    jsonObject.optInt("recommslab_data"), dataPrice, offnetPack_minutes,
                                    onnetPack_minutes,offnetPriceTariff, onnetPriceTariff, dataPriceTariff);
                        } else {
                            // hide recommendation, no slab available
                            recommendationView.setVisibility(View.GONE);
                        }
                    } else {
                        // hide recommendation, no slab available
                        recommendationView.setVisibility(View.GONE);
                    }
                }
            } else {
                if (p3.equalsIgnoreCase("data")) {
                    if (dataPack_miromb != 0) {
                        if (jsonObject.optInt("recommslab_data") > 0) {
                            recommendationView.setVisibility(View.VISIBLE);
                            showRecommendation(dataPackComb, R.id.data, dataPack,
                                    jsonObject.optInt("recommslab_data"), dataPrice, offnetPack_minutes,
                                    onnetPack_minutes,offnetPriceTariff, onnetPriceTariff, dataPriceTariff);
                        } else {
                            // hide recommendation, no slab available
                            recommendationView.setVisibility(View.GONE);
                        }
                    } else {
                        // hide recommendation, no slab available
                        recommendationView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Offers on-net when its slab is positive. Otherwise it tries off-net if the given priority
     * names it. If neither applies and the priority is not "offnet", the row is left as it is.
     */
    private void recommendOnnetSlab(String p2, JSONObject jsonObject)
            throws JSONException {
        if (jsonObject.optInt("recommslab_onnet") > 0) {
            recommendationView.setVisibility(View.VISIBLE);
            showRecommendation(onnetPackComb, R.id.onnet, onnetPack,
                    jsonObject.optInt("recommslab_onnet"), onnetPrice,
                    dataPack_miromb, offnetPack_minutes,dataPriceTariff, offnetPriceTariff, onnetPriceTariff);
        } else if (p2.equalsIgnoreCase("offnet")) {
            if (offnetPack_minutes != 0) {
                if (jsonObject.optInt("recommslab_offnet") > 0) {
                    recommendationView.setVisibility(View.VISIBLE);
                    showRecommendation(offnetPackComb, R.id.offnet,
                            offnetPack, jsonObject.optInt("recommslab_offnet"), offnetPrice,
                            dataPack_miromb, onnetPack_minutes,dataPriceTariff, onnetPriceTariff, offnetPriceTariff);
                } else {
                    // hide recommendation, no slab available
                    recommendationView.setVisibility(View.GONE);
                }
            } else {
                // hide recommendation, no slab available
                recommendationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirror of recommendOnnetSlab: off-net first, then on-net if the given priority names it.
     */
    private void recommendOffnetSlab(String p2, JSONObject jsonObject)
            throws JSONException {
        if (jsonObject.optInt("recommslab_offnet") > 0) {
            recommendationView.setVisibility(View.VISIBLE);
            showRecommendation(offnetPackComb, R.id.offnet, offnetPack,
                    jsonObject.optInt("recommslab_offnet"), offnetPrice,
                    dataPack_miromb, onnetPack_minutes,dataPriceTariff, onnetPriceTariff, offnetPriceTariff);
        } else if (p2.equalsIgnoreCase("onnet")) {
            if (onnetPack_minutes != 0) {
                if (jsonObject.optInt("recommslab_onnet") > 0) {
                    recommendationView.setVisibility(View.VISIBLE);
                    showRecommendation(onnetPackComb, R.id.onnet, onnetPack,
                            jsonObject.optInt("recommslab_onnet"), onnetPrice,
                            dataPack_miromb, offnetPack_minutes,dataPriceTariff, offnetPriceTariff, onnetPriceTariff);
                } else {
                    // hide recommendation, no slab available
                    recommendationView.setVisibility(View.GONE);
                }
            } else {
                // hide recommendation, no slab available
                recommendationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tries p2 then p3 across data and on-net, with the same rule that quantity must be non-zero
     * and slab positive.
     */
    private void recommendDataThenOnnet(String p2, String p3, JSONObject jsonObject) throws JSONException {
        if (p2.equalsIgnoreCase("data")) {
            if (dataPack_miromb != 0) {
                if (jsonObject.optInt("recommslab_data") > 0) {
                    recommendationView.setVisibility(View.VISIBLE);
                    showRecommendation(dataPackComb, R.id.data, dataPack,
                            jsonObject.optInt("recommslab_data"), dataPrice,
                            offnetPack_minutes, onnetPack_minutes,offnetPriceTariff, onnetPriceTariff, dataPriceTariff);
                } else if (p3.equalsIgnoreCase("onnet")) {
                    if (onnetPack_minutes != 0) {
                        if (jsonObject.optInt("recommslab_onnet") > 0) {
                            recommendationView.setVisibility(View.VISIBLE);
                            showRecommendation(onnetPackComb, R.id.onnet,
                                    onnetPack, jsonObject.optInt("recommslab_onnet"),
                                    onnetPrice, dataPack_miromb, offnetPack_minutes,dataPriceTariff, offnetPriceTariff, onnetPriceTariff);
                        } else {
                            // hide recommendation, no slab available
                            recommendationView.setVisibility(View.GONE);
                        }
                    } else {
                        // hide recommendation, no slab available
                        recommendationView.setVisibility(View.GONE);
                    }
                }
            } else {
                if (p3.equalsIgnoreCase("onnet")) {
                    if (onnetPack_minutes != 0) {
                        if (jsonObject.optInt("recommslab_onnet") > 0) {
                            recommendationView.setVisibility(View.VISIBLE);
                            showRecommendation(onnetPackComb, R.id.onnet,
                                    onnetPack, jsonObject.optInt("recommslab_onnet"),
                                    onnetPrice, dataPack_miromb, offnetPack_minutes,dataPriceTariff, offnetPriceTariff, onnetPriceTariff);
                        } else {
                            // hide recommendation, no slab available
                            recommendationView.setVisibility(View.GONE);
                        }
                    } else {
                        // hide recommendation, no slab available
                        recommendationView.setVisibility(View.GONE);
                    }
                }

            }
        } else if (p2.equalsIgnoreCase("onnet")) {
            // In the on-net branch, a missing on-net slab tries off-net, and an unchosen on-net
            // tries data, each only when p3 names it.
            if (onnetPack_minutes != 0) {
                if (jsonObject.optInt("recommslab_onnet") > 0) {
                    recommendationView.setVisibility(View.VISIBLE);
                    showRecommendation(onnetPackComb, R.id.onnet, onnetPack,
                            jsonObject.optInt("recommslab_onnet"), onnetPrice,
                            dataPack_miromb, offnetPack_minutes,dataPriceTariff, offnetPriceTariff, onnetPriceTariff);
                } else if (p3.equalsIgnoreCase("offnet")) {
                    if (offnetPack_minutes != 0) {
                        if (jsonObject.optInt("recommslab_offnet") > 0) {
                            recommendationView.setVisibility(View.VISIBLE);
                            showRecommendation(offnetPackComb, R.id.offnet,
                                    offnetPack, jsonObject
                                            .optInt("recommslab_offnet"), offnetPrice,
                                    dataPack_miromb, onnetPack_minutes,dataPriceTariff, onnetPriceTariff, offnetPriceTariff);
                        } else {
                            // hide recommendation, no slab available
                            recommendationView.setVisibility(View.GONE);
                        }
                    } else {
                        // hide recommendation, no slab available
                        recommendationView.setVisibility(View.GONE);
                    }
                }

            } else {
                if (p3.equalsIgnoreCase("data")) {
                    if (dataPack_miromb != 0) {
                        if (jsonObject.optInt("recommslab_data") > 0) {
                            recommendationView.setVisibility(View.VISIBLE);
                            showRecommendation(dataPackComb, R.id.data, dataPack,
                                    jsonObject.optInt("recommslab_data"), dataPrice,
                                    offnetPack_minutes, onnetPack_minutes,offnetPriceTariff, onnetPriceTariff, dataPriceTariff);
                        } else {
                            // hide recommendation, no slab available
                            recommendationView.setVisibility(View.GONE);
                        }
                    } else {
                        // hide recommendation, no slab available
                        recommendationView.setVisibility(View.GONE);
                    }

                }

            }
        }
    }

    /**
     * Data came first here and p2 was on-net. A chosen on-net hands off with p3 as the fallback
     * name; otherwise off-net is tried when p3 names it.
     */
    private void recommendOnnetThenOffnet(String p3, JSONObject jsonObject)
            throws JSONException {
        if (onnetPack_minutes != 0) {
            recommendOnnetSlab(p3, jsonObject);
        } else if (p3.equalsIgnoreCase("offnet")) {
            if (offnetPack_minutes != 0) {
                if (jsonObject.optInt("recommslab_offnet") > 0) {
                    recommendationView.setVisibility(View.VISIBLE);
                    showRecommendation(offnetPackComb, R.id.offnet,
                            offnetPack, jsonObject.optInt("recommslab_offnet"), offnetPrice,
                            dataPack_miromb, onnetPack_minutes,dataPriceTariff,onnetPriceTariff, offnetPriceTariff);
                } else {
                    // hide recommendation, no slab available
                    recommendationView.setVisibility(View.GONE);
                }
            } else {
                // hide recommendation, no slab available
                recommendationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirror of recommendOnnetThenOffnet with off-net tried first.
     */
    private void recommendOffnetThenOnnet(String p3, JSONObject jsonObject)
            throws JSONException {
        if (offnetPack_minutes != 0) {
            recommendOffnetSlab(p3, jsonObject);
        } else if (p3.equalsIgnoreCase("onnet")) {
            if (onnetPack_minutes != 0) {
                if (jsonObject.optInt("recommslab_onnet") > 0) {
                    recommendationView.setVisibility(View.VISIBLE);
                    showRecommendation(onnetPackComb, R.id.onnet, onnetPack,
                            jsonObject.optInt("recommslab_onnet"), onnetPrice,
                            dataPack_miromb, offnetPack_minutes,dataPriceTariff, offnetPriceTariff, onnetPriceTariff);
                } else {
                    // hide recommendation, no slab available
                    recommendationView.setVisibility(View.GONE);
                }
            } else {
                // hide recommendation, no slab available
                recommendationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes a size in MB. Below 1024 it returns "N MB". From 1024 it divides once for GB, or twice
     * for TB when the GB value exceeds 1024, then rounds to whole units. Examples: 1536 gives "2
     * GB", 1048576 gives "1024 GB", 2097152 gives "2 TB". A formatting failure returns an empty
     * string.
     */
    private String formatDataSize(long lengthMiro) {
        String dataEntity = "";
        double dataToShow = 0;
        try {
            if (lengthMiro >= 1024) {
                dataToShow = (double) lengthMiro / 1024;
                if (dataToShow > 1024.00) {
                    dataEntity = "TB";
                    dataToShow = dataToShow / 1024;
                } else {
                    dataEntity = "GB";
                }
            } else {
                return lengthMiro + " MB";
            }
            String quotaInString = String.format(Locale.ENGLISH, "%.0f %s", dataToShow, dataEntity);
            return quotaInString;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return "";
    }

    /**
     * A null bundle returns 0 rather than def; def applies only when the key is missing from a
     * non-null bundle.
     */
    private int getBundleInt(String str, Bundle bundle, int def) {
        if (null == bundle) {
            return 0;
        }

        return bundle.getInt(str, def);
    }

    /**
     * Sends the selected quantities with request id 1, so the reply reaches
     * handlePriorityResponse. The appended text ends with "}", so the prefix must open the object
     * and end ready for the next field.
     */
    private void requestRecommendation() {
        try {
            String param = activity.getJsonParamsPrefix() + "\"data\": \"" + dataPack_miromb + "\", \"onnet\":\"" + onnetPack_minutes + "\", \"offnet\":\"" + offnetPack_minutes + "\"}";
            new ApiRequest(activity, this).sendRequest(1, "recommendationapi", param);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Rounds by the first digit after the decimal point of the value's string form. For example,
     * 18.51 gives 19 and 18.47 gives 18. Any parsing failure logs and returns defValue.
     */
    private int roundAmount(double amount, int defValue) {
        try {
            String[] amounts = String.valueOf(amount).split("\\.");
            String temp = amounts[1].substring(0, 1);
            int finalAmount = Integer.parseInt(amounts[0]);
            return Integer.parseInt(temp) >= 5 ? finalAmount + 1 : finalAmount;
        } catch (Exception e) {
            AppLogger.logException(e);
            return defValue;
        }
    }

    /**
     * Selected quantities: data in MB and minutes for the two call types. Accepting an upsell
     * overwrites one of them.
     */
    private int onnetPack_minutes = 0, offnetPack_minutes = 0, dataPack_miromb = 0;
    private int discountValue = 0;

    /**
     * Parsed "byopdata" argument holding the three component objects and the "priority" order.
     */
    private JSONObject byopData;

    /**
     * Routes replies by request id. 2009 and 2010 are payment status checks, 2 is the purchase,
     * 2008 is the payment order and 1 is the recommendation. Each branch catches and logs its own
     * exceptions.
     */
    @Override
    public void onApiResponse(int requestId, Object response, boolean success, Object object) {
        switch (requestId) {
            case 2009:
            case 2010:
                try {
                    // A status code of "0" marks the order as created and resends the purchase.
                    // addOrderId then attaches the order id stored by onPaymentCallback. Any other
                    // code shows a closable failure dialog that dismisses this one through onEvent
                    // or onStatusEvent.
                    if ("0".equalsIgnoreCase(((JSONObject) response).optString("sCode"))) {
                        orderCreated = true;
                        submitPurchase();
                    } else {
                        activity.showClosableMessageDialog(R.drawable.failure, "", ((JSONObject) response).optString("status_desc"), -1, activity.getString(R.string.ok), "", this, null, true);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
            case 2: {
                try {
                    // The dialog closes early only after a paid order, when the reply is not 4012
                    // and the panel is off. With the config flag off, it closes after the reply is
                    // handled in every case.
                    if (!((JSONObject) response).optString("status_code").equalsIgnoreCase("4012")
                            && !AppUtils.isPaymentPanelEnabled(activity) && orderCreated) {
                        dismiss();
                    }
                    handlePurchaseResponse(response);
                    if (!AppConfig.enabled)
                        dismiss();

                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
            }
            case 2008: {
                try {
                    // A successful order reply opens the payment page from order_url and order_id,
                    // without back button or toolbar. blankpage and cancel_popup are copied only
                    // when present. This fragment receives the outcome in onPaymentCallback.
                    if (AppUtils.isStatusSuccess((JSONObject) response)) {
                        JSONObject data = (JSONObject) response;
                        data.optString("order_url");
                        BrowserConfig browserConfig = new BrowserConfig();
                        browserConfig.setUrl(((JSONObject) response).optString("order_url"));
                        browserConfig.setOrderId(data.optString("order_id"));
                        browserConfig.setShowBackButton(false);
                        browserConfig.setShowToolbar(false);
                        if (data.has("blankpage")) {
                            browserConfig.setBlankPage(data.optJSONObject("blankpage"));
                        }

                        if(data.has("cancel_popup")){
                            browserConfig.setCancelPopup(data.optJSONObject("cancel_popup"));
                        }
                        activity.showPaymentOrBrowser(browserConfig, false, this, 0);
                    } else {
                        activity.showClosableMessageDialog(R.drawable.failure, "", ((JSONObject) response).optString("status_desc"), -1, activity.getString(R.string.ok), "", this, null, true);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
            }
            case 1:
                try {
                    handlePriorityResponse(response);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
        }
    }


    /**
     * Shows the selected data size using the same MB, GB and TB rules as formatDataSize.
     */
    private void showDataSize(TextView dataSizeTextView) {
        try {
            long lengthMiro = Long.parseLong("" + dataPack_miromb);
            dataSizeTextView.setText(formatDataSize(lengthMiro));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Makes the dialog titleless and transparent with an animation, and stops both outside taps
     * and the back key from closing it. It runs at the start of onCreateView, before the
     * fragment's view is placed in the dialog, which requestFeature needs.
     */
    private void configureDialogWindow() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.getAttributes().windowAnimations = R.style.DialogAnimation;
            }
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
            // consume the back key so the dialog stays open
            getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            });
        }
    }

    /**
     * Picks the last slab whose inclusive min..max range holds douPrice and shows points =
     * douPrice / 100 * points, rounded by roundAmount. Example: 1234 with 1.5 points gives 18.51,
     * shown as 19. With no matching slab the rewards row is hidden.
     */
    private void updateRewardPoints(final View rewardsLayout, final ImageView rewardsCircleImageView, final TextView rewardsPointsTextView) {
        JSONObject slabJsonObject = null;
        for (int i = 0; i < amountSlabs.length(); i++) {
            JSONObject jobj = amountSlabs.optJSONObject(i);
            if (jobj != null && douPrice >= Integer.parseInt(jobj.optString("min")) && douPrice <= Integer.parseInt(jobj.optString("max"))) {
                slabJsonObject = jobj;
            }
        }

        if (slabJsonObject != null && (douPrice >= Integer.parseInt(slabJsonObject.optString("min")) && douPrice <= Integer.parseInt(slabJsonObject.optString("max")))) {
            rewardsLayout.setVisibility(View.VISIBLE);
            double rewardPointsVal = (douPrice / 100) * slabJsonObject.optDouble("points");
            rewardPoints = (int) Math.round(rewardPointsVal);
            rewardPoints = roundAmount(rewardPointsVal, rewardPoints);
            rewardsPointsTextView.setText(rewardPoints + "");
            AppUtils.setTierImage(activity, rewardsCircleImageView);
        } else {
            rewardsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * dataPackComb shadows the field and chooses the price table. minutes is the recommended
     * quantity and previousprice is that component's current price. milli1/milli2 and
     * price1/price2 are the other two quantities and their tariffs, and articlePrice is this
     * component's tariff. It fills the upsell text and stores the result in the row's tag.
     */
    private void showRecommendation(int dataPackComb, int viewId,
                                    JSONObject jsonObject, int minutes,
                                    double previousprice, int milli1, int milli2, double price1, double price2, double articlePrice) throws JSONException {
        // Finds the slab key that lists the recommended quantity, falling back to "smallslabs".
        // Example: with slabs "a,b", where a is "100,200" and b is "500,1000", a quantity of 500
        // matches "500," in "500,1000," and picks b.
        String key = "smallslabs";

        int recommended = minutes;
        String recommendedStr = "";
        if (jsonObject.has("slabs")) {
            String value = jsonObject.optString("slabs").trim();
            if (value.length() > 0) {
                String[] slabs = value.split(",");
                for (int i = 0; i < slabs.length; i++) {
                    String slabKey = slabs[i];
                    String slabValue = jsonObject.optString(slabKey);
                    slabValue = slabValue + ",";

                    if (slabValue.contains(recommended + ",")) {
                        key = slabs[i];
                        break;
                    }
                }
            }
        }

        double allowancePrice = 0;
        if (dataPackComb == 0) {
            String value = jsonObject.getJSONObject("packallowenceprice")
                    .optString(key).trim();
            allowancePrice = Double.parseDouble(value);
        } else if (dataPackComb == 1) {

            String value = jsonObject.getJSONObject("comboallowenceprice")
                    .optString(key).trim();
            allowancePrice = Double.parseDouble(value);
        }
        // New total = base - old component price + unit price × quantity, then plus tax. Example:
        // base 3000, old 1000, unit 4, quantity 500 gives an item price of 2000, then 4000, and
        // 4200 at 5% tax.
        double newPrice = allowancePrice * recommended;
        double newItemPrice = newPrice;
        newPrice = newAmountWithOutTax - previousprice + newPrice;
        newPrice += (currentTax * newPrice) / 100;

        int newSaving = 0;
        double originaltariffPrice = 0;
        // The tariff total prices the recommended quantity and the other two components at their
        // tariffs. A zero total, or a new price that is not lower, gives 0% saving. Example:
        // tariff 5000 against 4200 gives ceil(800 × 100 / 5000) = 16%.
        double originaltariffPricewithtax = ((articlePrice * recommended)
                + (price1 * milli1) + (price2 * milli2));
        originaltariffPrice = originaltariffPricewithtax;

        if (originaltariffPrice == 0)
            newSaving = 0;
        else {
            if (newPrice < originaltariffPrice)
                newSaving = (int) Math.ceil(((originaltariffPrice - newPrice) * 100)
                        / originaltariffPrice);
            else
                newSaving = 0;
        }

        // Rounded-up difference, which can be negative when the new price is higher. It is
        // formatted with US grouping, for example 1234 as "1,234".
        payableDiff = (int) Math.ceil(originaltariffPrice - newPrice);
        Locale loc = new Locale("en", "US");
        String yourFormattedString = NumberFormat.getInstance(loc).format(payableDiff);

        // Data quantities are shown as sizes and minute quantities as "N Min". The "(VAL)"
        // placeholder in both text templates is replaced.
        if (viewId == R.id.data) {
            recommendedStr = formatDataSize(Long.parseLong("" + recommended));

        } else {
            recommendedStr = recommended + " Min";
        }

        timelabel = recommendedStr;
        String recommLine1 = activity.getString(R.string.sateline1);
        recommLine1 = recommLine1.replace("(VAL)", recommendedStr);


        String recommSave = activity.getString(R.string.saveoffer);
        recommSave = recommSave.replace("(VAL)", "" + newSaving);


        ((TextView) recommendationView
                .findViewById(R.id.recommendedbyoptxt)).setText(recommLine1);

        TextView popupSaving = recommendationView
                .findViewById(2131364333);
        popupSaving.setText(recommSave);

        // onClick reads these keys: newamount becomes douPrice, newsaving becomes the discount,
        // recomSaveAmount becomes the saving label, newrecomval becomes the quantity, newitemprice
        // becomes the component price, and viewid selects the row.
        JSONObject tagObject = new JSONObject();
        tagObject.put("newamount", newPrice);
        tagObject.put("newamount", newPrice);

        tagObject.put("newsaving", newSaving);
        tagObject.put("recomSaveAmount", "Ks " + yourFormattedString + " (" + newSaving + "%)");
        tagObject.put("newrecomval", recommended);
        tagObject.put("newitemprice", newItemPrice);

        tagObject.put("viewid", viewId);
        tagObject.put("recom", viewId);

        recommendationView.setTag(tagObject);


    }


    /**
     * Rounds the amount up, formats it with US grouping (for example, 12345.2 becomes "12,346")
     * and puts it in place of "!AMOUNT!". If formatting fails, the raw double text is used.
     */
    private void showAmount(double amount) {
        int roundedAmount = (int) Math.ceil(amount);
        String strAmount = "" + amount;
        try {
            Locale loc = new Locale("en", "US");
            strAmount = NumberFormat.getInstance(loc).format(roundedAmount);
        } catch (Exception e) {

            AppLogger.logException(e);
        }
        String recharge = getString(R.string.rechargedialog);
        recharge = recharge.replace("!AMOUNT!", strAmount);
        ((TextView) rootView.findViewById(R.id.recharge_price)).setText(recharge);
    }


    /**
     * Dialogs opened with this fragment as their listener close this dialog on any event.
     */
    @Override
    public void onEvent(int requestId, Object object) {
        dismiss();
    }

    @Override
    public void onStatusEvent(int requestId, Object object) {
        dismiss();
    }

    /**
     * Called after the payment page. It stores the order id for the next purchase and starts the
     * status check whose reply arrives as case 2009 or 2010. Failures, including a non-numeric
     * delay, are only logged.
     */
    @Override
    public void onPaymentCallback(String status, String orderId, Object response, String type) {

        try {

            activity = (Pelnora) getActivity();

            if (activity == null) {
                activity = (Pelnora) getActivity();
                AppLogger.logInfo("Pack Activation BYOP", "Activity null Pack Activation: BYOP Payment callbacks: uri: " + status + ", tid: " + orderId + ", from: " + type + ", object: " + response);
                if (activity == null)
                    return;
            }
            activity.onConnectionChecked(true);
            activity.onLocaleChecked(true);
            neworderid = orderId;

            AppLogger.logInfo("Pack Activation BYOP", "Pack Activation: BYOP Payment callbacks: uri: " + status + ", tid: " + orderId + ", from: " + type + ", object: " + response);
            // For the checked type with a response object present, it waits xxafter seconds (1 by
            // default; "3" gives 3000 ms) behind a loading dialog, then queries the wallet status
            // as request 2010. Any other type queries the transaction status as 2009 straight
            // away.
            if ("kbpay".equalsIgnoreCase(type) && response != null) {
                activity.showLoadingDialog(activity);
                int after = 1;
                String xxxAfter = ((JSONObject) response).optString("xxafter");
                if (!TextUtils.isEmpty(xxxAfter) && !"null".equalsIgnoreCase(xxxAfter)) {
                    after = Integer.parseInt(xxxAfter);
                }
                // The activity is held in a local variable so the delayed task does not depend on
                // the field, which onDetach can clear.
                final Pelnora host = activity;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        host.dismissDialog();
                        ApiRequests.getInstance().getKbzPaymentStatus(host, orderId, BYOPDetailsDialog.this, 2010, true);
                    }
                }, after * 1000);
            } else {
                ApiRequests.getInstance().getTransStatus(activity, this, 2009, orderId, "", false);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setAmountSlabs(JSONArray amountSlabs) {
        this.amountSlabs = amountSlabs;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Sub-account mode is on only for a non-null object whose "mobileno" is neither empty nor the
     * literal "null". Any other value turns it off.
     */
    public void setSubAccount(JSONObject subAccount) {
        this.subAccount = subAccount;

        if (null != this.subAccount
                && !TextUtils.isEmpty(this.subAccount.optString("mobileno"))
                && !"null".equalsIgnoreCase(this.subAccount.optString("mobileno"))) {
            this.isSubAccount = true;
        } else {
            this.isSubAccount = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not the expected activity type.
        activity = (Pelnora) context;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Accepting the upsell copies the tag values into the chosen row's quantity and
                // price, the discount, the saving label and douPrice. It then hides the row so the
                // offer cannot be applied twice.
                case R.id.byopRecommendation:
                    isRecommended = true;

                    AnalyticsEvents.getInstance().sendPopupClick(activity, "Sate tine kya confirmation", "Recommond");
                    JSONObject jsonObject = (JSONObject) v.getTag();
                    int cValue = jsonObject.optInt("newrecomval", 0);
                    double tempValue = jsonObject.optDouble("newitemprice");
                    int comb = jsonObject.optInt("viewid");
                    TextView packTime = rootView.findViewById(comb);
                    if (comb == R.id.data) {
                        dataPack_miromb = cValue;
                        dataPrice = tempValue;
                        String lengthStr = "";
                        long length1 = Long.parseLong("" + cValue);
                        lengthStr = formatDataSize(length1);
                        packTime.setText(lengthStr);
                    } else {
                        if (comb == R.id.onnet) {
                            onnetPack_minutes = cValue;
                            onnetPrice = tempValue;
                        } else if (comb == R.id.offnet) {
                            offnetPack_minutes = cValue;
                            offnetPrice = tempValue;
                        }
                        packTime.setText(cValue + " " + AppStringsManager
                                .getInstance().getStringOrResource(getContext(), "mins", R.string.mins));
                    }

                    rootView.findViewById(R.id.recommLayout).setVisibility(View.VISIBLE);
                    saveAmount.setText(saveAmount_Popup);
                    saveAmount.setVisibility(View.VISIBLE);

                    discountStr = "" + jsonObject.optInt("newsaving") + "%";
                    saveValue.setText(jsonObject.optString("recomSaveAmount"));

                    double amount = jsonObject.optDouble("newamount");
                    douPrice = amount;
                    showAmount(amount);
                    v.setVisibility(View.GONE);
                    break;
                case R.id.cancel_my:
                    AnalyticsEvents.getInstance().sendPopupClick(activity, "Sate tine kya confirmation", "Cancel");
                    dismiss();
                    break;
                // Sends the purchase with the current, possibly upgraded, quantities and total.
                case R.id.continue_my:
                    AnalyticsEvents.getInstance().sendPopupClick(activity, "Sate tine kya confirmation", "Continue");
                    submitPurchase();
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Order matters here. Window setup comes first, readArguments must run before anything that
     * uses the quantities, and recommendationView is bound before requestRecommendation so its
     * reply can update the row. Only JSONException is caught; the root view is returned even when
     * setup stops part way.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        rootView = inflater.inflate(R.layout.f_byop_details_small,
                container, false);
        try {
            configureDialogWindow();
            ImageView backdrop = rootView
                    .findViewById(R.id.backdrop);
            ImageLoader.loadResourceImage(activity,
                    backdrop, R.drawable.sate_tine_kya);
            rootView.findViewById(R.id.continue_my).setOnClickListener(this);
            // This listener replaces the one onClick would handle for cancel. It notifies the
            // external listener with the "requestId" argument (0 when missing) and then closes the
            // dialog.
            rootView.findViewById(R.id.cancel_my).setOnClickListener(view -> {
                if (null != listener) {
                    listener.onStatusEvent(getBundleInt("requestId", bundle, 0), callbackTag);
                }
                dismiss();
            });

            readArguments(bundle);
            recommendationView = rootView.findViewById(R.id.byopRecommendation);
            recommendationView.setOnClickListener(this);
            View rewardsLayout = rootView.findViewById(R.id.rewardsLayout);
            ImageView rewardsCircleImageView = rootView.findViewById(R.id.rewardsCircle);
            TextView rewardPointsTextView = rootView.findViewById(R.id.rewardPoints);
            // Without slabs the rewards row is hidden and rewardPoints stays 0.
            if (amountSlabs != null) {
                updateRewardPoints(rewardsLayout, rewardsCircleImageView, rewardPointsTextView);
            } else {
                rewardsLayout.setVisibility(View.GONE);
            }
            saveValue = rootView
                    .findViewById(R.id.offeramount);
            TextView validityTime = rootView
                    .findViewById(R.id.byopValidity);
            TextView dataPackTime = rootView
                    .findViewById(R.id.data);
            TextView offnetPackTime = rootView
                    .findViewById(R.id.offnet);
            TextView onnetPackTime = rootView
                    .findViewById(R.id.onnet);

            saveAmount = rootView.findViewById(R.id.saveamount);

            LinearLayout giftLayout = rootView
                    .findViewById(R.id.ownnumber);
            TextView continue_my = rootView
                    .findViewById(R.id.continue_my);
            continue_my.setOnClickListener(this);

            giftMobile = bundle.getString("mobile");
            // The gift number is shown with its first "95" replaced by "0". isGift is set only for
            // a non-empty number, and otherwise the gift row is hidden.
            if (giftMobile != null) {
                giftLayout.setVisibility(View.VISIBLE);
                TextView numberTV = giftLayout
                        .findViewById(R.id.number);
                numberTV.setText(giftMobile.replaceFirst("95", "0"));
            }
            if (!TextUtils.isEmpty(bundle.getString("mobile")))
                isGift = true;
            if (!isGift)
                giftLayout.setVisibility(View.GONE);

            // For "selfbyop" the same row shows the buyer's own number, or the sub-account number
            // in sub-account mode, without the status view.
            if (bundle.getBoolean("selfbyop", false)) {

                giftLayout.setVisibility(View.VISIBLE);
                giftLayout.findViewById(R.id.status).setVisibility(View.GONE);

                if (isSubAccount) {
                    TextView numberTV = giftLayout
                            .findViewById(R.id.number);
                    numberTV.setText(activity.toLocalNumber(this.subAccount.optString("mobileno")));
                } else {
                    TextView numberTV = giftLayout
                            .findViewById(R.id.number);
                    numberTV.setText(activity.getMsisdn());
                }
            }

            saveValue.setText(saveAmount_Popup);
            validityTime.setText(bundle.getString("validity"));

            showDataSize(dataPackTime);

            offnetPackTime.setText("" + offnetPack_minutes + " " + AppStringsManager
                    .getInstance().getStringOrResource(getContext(), "mins", R.string.mins));
            onnetPackTime.setText("" + onnetPack_minutes + " " + AppStringsManager
                    .getInstance().getStringOrResource(getContext(), "mins", R.string.mins));

            // Builds the product name joining the non-zero components with " + ". Example: only 50
            // off-net minutes gives "<BYOP> 50 Offnet mins".
            String data = "";
            if (dataPack_miromb != 0)
                data = formatDataSize(Long.parseLong("" + dataPack_miromb)) + " Data";

            String onnetMin = "";
            if (onnetPack_minutes != 0) {
                if (dataPack_miromb != 0)
                    onnetMin = " + " + onnetPack_minutes + " Onnet mins";
                else
                    onnetMin = onnetPack_minutes + " Onnet mins";
            }

            String offnetMin = "";
            if (offnetPack_minutes != 0) {
                if (dataPack_miromb == 0 && onnetPack_minutes == 0)
                    offnetMin = offnetPack_minutes + " Offnet mins";
                else
                    offnetMin = " + " + offnetPack_minutes + " Offnet mins";
            }
            productName = activity.getString(R.string.BYOP) + " " + data + "" + onnetMin + offnetMin;

            AppLogger.logInfo("productName", productName);
            showAmount(douPrice);
            requestRecommendation();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("onnet", onnetPack_minutes);
            jsonObject.put("offnet", offnetPack_minutes);
            jsonObject.put("data", dataPack_miromb);
            jsonObject.put("amount", douPrice);
            // Reports that the confirmation was shown, with the quantities, amount, purchase type
            // and reward points.
            AnalyticsEvents.getInstance().sendSateTineKyaConfirmation(activity, jsonObject, isGift ? "Gift" : "Buy", isGift ? giftMobile.replaceFirst("95", "0") : null, rewardPoints);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the activity is not held after detach. onPaymentCallback fetches it again if
        // needed.
        activity = null;
    }

    @Override
    public void onResume() {
        // Widens the dialog to the full screen width with height fitted to its content, each time
        // the dialog resumes.
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void onError2(int requestId, String error) {

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment with a plain commit. If the state was already saved, commit throws
        // IllegalStateException, which is logged, and the dialog does not appear.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Holds the text of the last recommended quantity, for example "2 GB" or "200 Min".
     */
    private String timelabel = "";
}
