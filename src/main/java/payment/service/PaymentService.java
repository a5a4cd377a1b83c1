/*
 * Sends payment-panel requests (payment options, eligibility, MPIN validation, OTP send and
 * resend, and payment submission) to named server endpoints, each with a caller-supplied request
 * body and response model class. Every method follows the same path: it rejects null arguments,
 * creates a fresh ApiClient bound to the given context and callback, and passes the tag, the
 * endpoint name, the body and the expected response class to sendRequest. The methods share no
 * state, so they can be called in any order.
 */
package payment.service;

import app.network.ApiClient;

import android.content.Context;

import com.pelnora.selfcare.balanceallowance.model.SendOtpObject;
import com.pelnora.selfcare.rfgaemtns.paymentpanel.model.CheckEligibilityObject;
import com.pelnora.selfcare.rfgaemtns.paymentpanel.model.MPTPaymentResponseObject;
import com.pelnora.selfcare.rfgaemtns.paymentpanel.model.PaymentOptionsModel;
import com.pelnora.selfcare.rfgaemtns.paymentpanel.model.ValidateMpinResponseObject;
import com.pelnora.selfcare.utils.AppUtils;

import kotlin.jvm.internal.Intrinsics;

import base.BaseService;

import callback.ResponseCallback;

public final class PaymentService extends BaseService {


    /**
     * Only this method configures caching: the cache type is passed straight through, and the
     * cache name is built from the payment type, the subscriber number and the language, so each
     * combination gets its own cache entry.
     */
    public final void fetchPaymentOptions(Context aContext, ResponseCallback aResponseCallback, int tag, String aRequestBody, int cacheType, String type) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aResponseCallback, "aResponseCallback");
        Intrinsics.checkNotNullParameter(aRequestBody, "aRequestBody");
        // The Kotlin null checks throw before any ApiClient is created, so a null context,
        // callback, body or type never reaches the network layer.
        Intrinsics.checkNotNullParameter(type, "type");

        ApiClient apiClient = new ApiClient(aContext, aResponseCallback);
        apiClient.setCacheType(cacheType);
        // For type "card" and language code "en", the name is "paymentoptions_card", then the
        // value of AppUtils.getMsisdn, then "en". The three parts are joined with no separator.
        apiClient.setCacheName("paymentoptions_" + type + AppUtils.getMsisdn(aContext) + AppUtils.getLanguageCode(aContext));
        // The cache settings are applied before sendRequest, so this request uses them, and the
        // response is parsed as PaymentOptionsModel.
        apiClient.sendRequest(tag, "getPaymentPanelPaymentOptions", aRequestBody, PaymentOptionsModel.class);
    }


    /**
     * Sends a body to the same response model as sendMptOtp, SendOtpObject, but to the
     * "mptResendOpt" endpoint. The null checks report the names "aContext", "aResponseCallback"
     * and "aRequestBody", not this method's own parameter names.
     */
    public final void resendMptOtp(Context context, ResponseCallback responseCallback, int tag, String requestBody) {
        Intrinsics.checkNotNullParameter(context, "aContext");
        Intrinsics.checkNotNullParameter(responseCallback, "aResponseCallback");
        Intrinsics.checkNotNullParameter(requestBody, "aRequestBody");
        ApiClient apiClient = new ApiClient(context, responseCallback);
        apiClient.sendRequest(tag, "mptResendOpt", requestBody, SendOtpObject.class);
    }


    /**
     * Sends no cache settings, so whatever the ApiClient defaults are apply here, as in every
     * method except fetchPaymentOptions.
     */
    public final void checkPaymentEligibility(Context aContext, ResponseCallback aResponseCallback, int tag, String aRequestBody) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aResponseCallback, "aResponseCallback");
        Intrinsics.checkNotNullParameter(aRequestBody, "aRequestBody");
        ApiClient apiClient = new ApiClient(aContext, aResponseCallback);
        apiClient.sendRequest(tag, "checkEligibilityForPayment", aRequestBody, CheckEligibilityObject.class);
    }


    /**
     * Each call makes a new ApiClient, so two payment submissions made in a row are two
     * independent requests. The tag is handed unchanged to sendRequest.
     */
    public final void submitMptPayment(Context context, ResponseCallback responseCallback, int tag, String requestBody) {
        Intrinsics.checkNotNullParameter(context, "aContext");
        Intrinsics.checkNotNullParameter(responseCallback, "aResponseCallback");
        Intrinsics.checkNotNullParameter(requestBody, "aRequestBody");
        ApiClient apiClient = new ApiClient(context, responseCallback);
        apiClient.sendRequest(tag, "mptpayment", requestBody, MPTPaymentResponseObject.class);
    }


    public final void validateMpin(Context aContext, ResponseCallback aResponseCallback, int tag, String aRequestBody) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aResponseCallback, "aResponseCallback");
        Intrinsics.checkNotNullParameter(aRequestBody, "aRequestBody");
        ApiClient apiClient = new ApiClient(aContext, aResponseCallback);
        apiClient.sendRequest(tag, "validateMPin", aRequestBody, ValidateMpinResponseObject.class);
    }


    /**
     * Sends the first OTP request to "mptOpt" and reads the reply as SendOtpObject.
     */
    public final void sendMptOtp(Context context, ResponseCallback responseCallback, int tag, String requestBody) {
        Intrinsics.checkNotNullParameter(context, "aContext");
        Intrinsics.checkNotNullParameter(responseCallback, "aResponseCallback");
        Intrinsics.checkNotNullParameter(requestBody, "aRequestBody");
        ApiClient apiClient = new ApiClient(context, responseCallback);
        apiClient.sendRequest(tag, "mptOpt", requestBody, SendOtpObject.class);
    }

}
