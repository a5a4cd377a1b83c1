/*
 * Handles the result of an eligibility check started from the suggested-offers click listener for
 * one offer. It writes its outcome back into the owning PackActivationHandler's package-private
 * fields.
 */
package app.core;

import ApiCallbacks.ItemListener;

import android.content.Intent;

import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
     * Eligibility callback for an offer picked from the suggested offers dialog:
     * activates it directly or unlocks it through the oomanji request.
     */
	class ActivationCallback implements ItemListener {
        final PackActivationHandler owner;
        final JSONObject offer;
        ActivationCallback(PackActivationHandler owner, JSONObject offer) {
          this.owner = owner;
          this.offer = offer;
        }
        @Override
        public void onItemResult(int requestCode, JSONObject result, String tag, Object jsonObject) {
            // Only forwards the check's status to analytics. Nothing else happens on this path.
            owner.reportPaymentResult(result, tag, jsonObject);
        }
        @Override
        public void onItemSuccess(int requestCode, JSONObject result,
                                  Intent intent, Object callback) {
            try {
                JSONObject resultJson = new JSONObject(result.toString());
                if (AppUtils.isStatusSuccess(resultJson)) {
                    // Only the exact text "false", in any case, takes the direct purchase path. A
                    // missing flag reads as "" and goes to the unlock request.
                    if ("false".equalsIgnoreCase(offer.optString("isoomanji"))) {
                        owner.offerJson = offer;
                        owner.activity.setHighlightPending(false);
                        owner.sendDefaultOffer();
                    } else {
                        owner.activity.setHighlightPending(false);
                       ApiRequests.getInstance().setUnlockOffer(owner.activity, owner.activity, 701, offer, true, owner.orderId, owner.campSrc);
                        // Cleared once handed to the unlock request, so the same order id is not
                        // attached to a later purchase.
                        owner.orderId = "";
                    }
                }
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }
  }
