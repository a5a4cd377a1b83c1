/*
 * Builds an offer-eligibility check for a mobile number from fields of an offer's JSON, sends it
 * through ApiRequest with a shared static request code, and hands the parsed reply to the caller's
 * ItemListener. The outer class's static methods delegate to the single Companion instance. The
 * request code lives in one static field, so a setRequestCode call changes the code used by every
 * later verifyOfferEligibility call. VerifyEligibilityCallback carries the listener, number and
 * activity into the reply. A rejected status goes to onItemResult and an error dialog; a
 * successful one gets the server's reftransid copied into a JSONObject queryId before
 * onItemSuccess.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack;

import ApiCallbacks.ItemListener;
import ApiCallbacks.ResponseListener;

import app.core.AppStringsManager;
import app.network.ApiRequest;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BuyPackRequests {

    public static final Companion Companion = new Companion();


    /**
     * Starts at 1 and is read when the request is sent, not when the callback is built; one value
     * serves all callers.
     */
    private static int requestCode = 1;

    public static final int getRequestCode() {
        return requestCode;
    }

    public static final void setRequestCode(int code) {
        requestCode = code;
    }

    /**
     * Static entry point that forwards its arguments unchanged to
     * Companion.verifyOfferEligibility.
     */
    public static final void verifyOfferEligibility(Pelnora aActivity, JSONObject offerObject, String mobile, ItemListener mcallback) {
        Companion.verifyOfferEligibility(aActivity, offerObject, mobile, mcallback);
    }

    public static final class Companion {

        private Companion() {
        }

        public final void setRequestCode(int code) {
            BuyPackRequests.setRequestCode(code);
        }

        public final void verifyOfferEligibility(
                Pelnora aActivity,
                JSONObject offerObject,
                String mobile,
                ItemListener mcallback
        ) {
            try {
                JSONObject requestObject = new JSONObject();
                // Offer fields are read with optString, so a missing key is sent as an empty
                // string instead of failing.
                requestObject.put("mobileno", mobile);
                requestObject.put("offerid", offerObject.optString("offerid"));
                requestObject.put("uniqueid", offerObject.optString("uniqueid"));
                requestObject.put("subtabid", offerObject.optString("subtabid"));
                requestObject.put("packtype", offerObject.optString("packtype"));

                ApiRequest apiRequest = new ApiRequest(aActivity, new VerifyEligibilityCallback(mcallback, mobile, aActivity));
                apiRequest.setResponseObject(offerObject);
                apiRequest.sendRequest(getRequestCode(), "getverifyoffereligibility", requestObject.toString());
            } catch (JSONException e) {
                // The JSONException is rethrown unchecked, so this method needs no throws clause
                // and callers see the original exception.
                throw rethrowUnchecked(e);
            }
        }

        // Passes a checked exception on to the caller without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original checked exception is thrown as
            // it is. The method never returns; its RuntimeException return type only lets callers
            // write throw in front of the call.
            throw (T) thrown;
        }

        public static final class VerifyEligibilityCallback implements ResponseListener {
            final ItemListener mcallback;
            final String mobile;
            final Pelnora aActivity;

            VerifyEligibilityCallback(ItemListener mcallback, String mobile, Pelnora aActivity) {
                this.mcallback = mcallback;
                this.mobile = mobile;
                this.aActivity = aActivity;
            }

            @Override
            public void onApiResponse(int requestId, Object aResults, boolean isCache, Object queryId) {
                try {
                    AppLogger.logInfo("in VerifyOfferEligibility class", "in VerifyOfferEligibility class::" + aResults);
                    // The reply is turned into text and parsed again, so it may arrive as a String
                    // or a JSON object; a null reply throws and ends in the catch below.
                    JSONObject apiResponse = new JSONObject(aResults.toString());
                    if (!AppUtils.isStatusSuccess(apiResponse)) {
                        mcallback.onItemResult(requestId, apiResponse, mobile, queryId);
                        aActivity.showMoaDialog(2131559008, 2131231317, "", apiResponse.optString(
                                "status_desc"), -1, aActivity.getString(2131952379), "", null, null, true);
                    } else if (mcallback != null) {
                        // The server's transaction reference is added in place to the queryId
                        // object, so the listener receives it with that object; a queryId of any
                        // other type is passed on unchanged.
                        if (queryId != null && queryId instanceof JSONObject) {
                            ((JSONObject)queryId).put("reftransid", apiResponse.optString("reftransid"));
                        }

                        mcallback.onItemSuccess(requestId, apiResponse, null, queryId);
                    }
                } catch (Exception e) {
                    // Any parse or listener failure is logged and reported through the same
                    // error dialog used for network errors.
                    AppLogger.logException(e);
                    onError2(requestId, AppStringsManager.getInstance().getStringOrResource(aActivity, "oswwptaas", R.string.THERE_IS_SOME_ERROR_IN_OUR_SYSTEM_PLEASE_TRY_AFTER_SOMETIME));
                }

            }

            @Override
            public void onError2(int requestId, String errorMessage) {
                // Shows the error message in the same dialog as a rejected status, but unlike that
                // path it does not call the listener.
                aActivity.showMoaDialog(2131559008, 2131231317, "", errorMessage, -1, aActivity.getString(2131952379), "", null, null, true);
            }

        }
    }
}
