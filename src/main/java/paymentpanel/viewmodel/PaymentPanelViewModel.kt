/*
 * Runs the payment panel's network requests and publishes their results. Each public request
 * method builds a JSON body and passes it to a PaymentService, along with this object as callback
 * and a fixed request id. The service later calls onResponse or onError, and these route by that
 * id. onResponse casts the response to the matching model and posts it to that request's
 * MutableLiveData, while handled failures all go to one shared error LiveData. The MPIN and
 * payment requests encrypt some fields with a cipher built on each call from the stored oauth
 * value.
 */
package paymentpanel.viewmodel

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.core.Rc4Codec
import app.core.SecurePrefs
import app.core.SignatureHelper
import viewmodel.BaseViewModel
import com.google.gson.Gson
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.balanceallowance.model.SendOtpObject
import com.pelnora.selfcare.rfgaemtns.paymentpanel.model.CheckEligibilityObject
import com.pelnora.selfcare.rfgaemtns.paymentpanel.model.MPTPaymentResponseObject
import com.pelnora.selfcare.rfgaemtns.paymentpanel.model.PaymentOptionsData
import com.pelnora.selfcare.rfgaemtns.paymentpanel.model.PaymentOptionsModel
import com.pelnora.selfcare.rfgaemtns.paymentpanel.model.ValidateMpinResponseObject
import com.pelnora.selfcare.utils.AppLogger
import v4.ApiError
import org.json.JSONException
import org.json.JSONObject
import payment.service.PaymentService
import java.util.Locale

class PaymentPanelViewModel(application: Application) : BaseViewModel(application) {

    private var logTag = "PaymentPanelViewModel"
    private var paymentRepository: PaymentService
    private val eligibilityLiveData: MutableLiveData<CheckEligibilityObject?>
    private val paymentOptionsLiveData: MutableLiveData<PaymentOptionsModel?>
    private val mpinLiveData: MutableLiveData<ValidateMpinResponseObject?>
    private val mptPaymentLiveData: MutableLiveData<MPTPaymentResponseObject?>
    private val otpLiveData: MutableLiveData<SendOtpObject?>
    private val sendOtpLiveData: MutableLiveData<SendOtpObject?>
    private val secondaryLiveData: MutableLiveData<Any>
    private val tertiaryLiveData: MutableLiveData<Any>
    private val errorLiveData: MutableLiveData<ApiError?>
    private val extraLiveData: MutableLiveData<Any>
    /**
     * These ids tag each call so the callbacks can tell which request a result belongs to. They
     * must stay distinct from each other and from -2000 and -1000, which onError also handles.
     */
    private val paymentOptionsRequestId = 1
    private val eligibilityRequestId = 2
    private val mpinRequestId = 3
    private val mptPaymentRequestId = 4
    private val otpRequestId = 5
    private val transIdRequestId = 6

    init {
        paymentRepository = PaymentService()
        eligibilityLiveData = MutableLiveData()
        paymentOptionsLiveData = MutableLiveData()
        mpinLiveData = MutableLiveData()
        mptPaymentLiveData = MutableLiveData()
        otpLiveData = MutableLiveData()
        sendOtpLiveData = MutableLiveData()
        secondaryLiveData = MutableLiveData()
        tertiaryLiveData = MutableLiveData()
        errorLiveData = MutableLiveData()
        extraLiveData = MutableLiveData()
    }

    /**
     * Every id this class issues, plus -2000 and -1000, posts the error to errorLiveData; any
     * other id is only logged. Because all branches share one LiveData, observers must read
     * error.requestId to know which call failed.
     */
    override fun onError(error: ApiError) {
        AppLogger.logInfo(logTag, logTag + " onError aRequestId:: $error")
        when (error.requestId) {
            paymentOptionsRequestId -> {
                errorLiveData.value = error
            }
            eligibilityRequestId -> {
                errorLiveData.value = error
            }
            mpinRequestId -> {
                errorLiveData.value = error
            }
            mptPaymentRequestId -> {
                errorLiveData.value = error
            }
            otpRequestId, transIdRequestId -> {
                errorLiveData.value = error
            }
            -2000, -1000 -> {
                errorLiveData.value = error
            }
        }
    }

    /**
     * Each branch casts response to its request's model, so a null or differently typed response
     * throws instead of being posted. Ids without a branch are ignored.
     */
    override fun onResponse(requestId: Int, response: Any?, isDataCached: Boolean, extraData: Any?) {
        AppLogger.logInfo(logTag, logTag + " onSuccess aRequestId:: " + requestId + ", isCachedData: " + isDataCached)
        when (requestId) {
            paymentOptionsRequestId -> {
                val paymentOptionsModel = response as PaymentOptionsModel
                AppLogger.logInfo("PaymentOptions Json", "PaymentOptions Json:: " + Gson().toJson(response, PaymentOptionsModel::class.java))
                paymentOptionsLiveData.value = paymentOptionsModel
                // On status "0" (compared ignoring case), the stored payoptions_refresh_time is
                // copied to payoptions_refresh_time_local. Only a non-cached result also sets
                // is_pmt_optns_refresh_required to false, so a cached hit leaves that flag as it
                // was.
                if ("0".equals(paymentOptionsModel.statusCode, true)) {
                    SecurePrefs.getInstance(getApplication()).putString("payoptions_refresh_time_local", SecurePrefs.getInstance(getApplication()).getString("payoptions_refresh_time"))
                    if (!isDataCached) {
                        SecurePrefs.getInstance(getApplication()).putBoolean("is_pmt_optns_refresh_required", false)
                    }
                }
            }
            eligibilityRequestId -> {
                val eligibilityModel = response as CheckEligibilityObject
                eligibilityLiveData.value = eligibilityModel
            }
            mpinRequestId -> {
                val responseModel = response as ValidateMpinResponseObject
                mpinLiveData.value = responseModel
            }
            mptPaymentRequestId -> {
                val responseModel = response as MPTPaymentResponseObject
                mptPaymentLiveData.value = responseModel
            }
            otpRequestId -> {
                val responseModel = response as SendOtpObject
                sendOtpLiveData.value = responseModel
            }
            // Both OTP-style requests return SendOtpObject. otpRequestId, from sendOtp, fills
            // sendOtpLiveData, while transIdRequestId, from fetchTransactionStatus, fills
            // otpLiveData, which has no getter here.
            transIdRequestId -> {
                val responseModel = response as SendOtpObject
                otpLiveData.value = responseModel
            }
        }
    }

    /**
     * Builds the eligibility body from a copy of postData plus orderid, payoption and an action
     * code. That code is derived from action and whether bpartyNumber is empty, and bmsisdn is
     * added only for a non-empty bpartyNumber. With null postData, an empty JSON object is sent.
     */
    fun checkEligibility(context: Context, postData: JSONObject?, selOption: PaymentOptionsData, action: Int, bpartyNumber: String, campaignSource: String) {
        var jsonObject = JSONObject()
        if (postData != null) {
            // Edits go to the copy, but orderid is also blanked on the caller's own postData, so
            // the caller sees that change.
            jsonObject = JSONObject(postData.toString())
            postData.put("orderid", "")
            jsonObject.put("orderid", "")
            jsonObject.put("payoption", selOption.code)
            // Example: action 1 with an empty bpartyNumber and rewards "y" sends 6, since the
            // rewards check ignores case; action 1 with a B-party number sends 5. Action 2 sends 4
            // with a number and 3 without, action 3 sends 2, and action 4 sends 7 and copies
            // amount into totalamount.
            when (action) {
                1 -> {
                    if (TextUtils.isEmpty(bpartyNumber)) {
                        if (postData.optString("rewards").equals("Y", ignoreCase = true)) {
                            jsonObject.put("action", 6)
                        } else {
                            jsonObject.put("action", 1)
                        }
                    } else {
                        jsonObject.put("action", 5)
                    }
                }
                2 -> {
                    if (!TextUtils.isEmpty(bpartyNumber)) {
                        jsonObject.put("action", 4)
                    } else {
                        jsonObject.put("action", 3)
                    }
                }
                3 -> {
                    jsonObject.put("action", 2)
                }
                4 -> {
                    jsonObject.put("action", 7)
                    jsonObject.put("totalamount", postData.optString("amount"))
                }
                else -> {
                    jsonObject.put("action", '1')
                }
            }
            if (!TextUtils.isEmpty(bpartyNumber)) {
                jsonObject.put("bmsisdn", bpartyNumber)
            }
        }
        paymentRepository.checkPaymentEligibility(context, this, eligibilityRequestId, jsonObject.toString())
    }

    fun getErrorLiveData(): MutableLiveData<ApiError?> {
        return errorLiveData
    }

    fun getEligibilityLiveData(): MutableLiveData<CheckEligibilityObject?> {
        return eligibilityLiveData
    }

    fun getSendOtpLiveData(): MutableLiveData<SendOtpObject?> {
        return sendOtpLiveData
    }

    fun getMptPaymentLiveData(): MutableLiveData<MPTPaymentResponseObject?> {
        return mptPaymentLiveData
    }

    fun getPaymentOptionsLiveData(): MutableLiveData<PaymentOptionsModel?> {
        return paymentOptionsLiveData
    }

    fun getMpinLiveData(): MutableLiveData<ValidateMpinResponseObject?> {
        return mpinLiveData
    }

    fun fetchPaymentOptions(mActivity: Pelnora, selectedTabDataPos: Int, type: String) {
        // The body is the activity's getJsonParamsPrefix() followed by a type field and a closing
        // brace. The prefix must therefore supply the opening brace and any separator before this
        // field.
        paymentRepository.fetchPaymentOptions(mActivity, this, paymentOptionsRequestId, mActivity.getJsonParamsPrefix() + "\"type\":\"" + type + "\"}", selectedTabDataPos, type)
    }

    /**
     * Queries the status of transId through resendMptOtp under transIdRequestId. The reply arrives
     * in otpLiveData as a SendOtpObject.
     */
    fun fetchTransactionStatus(context: Pelnora, transId: String?) {
        val json = JSONObject()
        json.put("lang", context.getLanguage())
        json.put("channel", "ODP")
        json.put("transid", transId)
        paymentRepository.resendMptOtp(context, this, transIdRequestId, json.toString())
    }

    /**
     * The amount comes from totalamount when action is 2 and from amount otherwise. After
     * cleaning, amount, mobile number, B-party number and MPIN are encrypted, while otpTransId is
     * sent unencrypted. With null postData, an empty JSON object is submitted.
     */
    fun makeMptPayment(context: Pelnora, mpin: String, otpTransId: String?, postData: JSONObject?, bPartyNumber: String?, mobileNumber: String?, action: Int) {
        // Sensitive fields are encrypted with a key derived from the stored oauth value
        val rc4Key = SecurePrefs.getInstance(context).getString("oauth")
        val mCipher = Rc4Codec(SignatureHelper().oddChars(rc4Key))
        var json = JSONObject()
        if (postData != null) {
            var amount: String
            // Example: amount "1,500 Ks" is lowercased, stripped of spaces and has "ks" and commas
            // removed, giving "1500". totalamount only loses case and spaces, so "1,500 Ks" there
            // would stay "1,500ks".
            amount = if (2 == action) {
                var am = postData.optString("totalamount")
                am = am.lowercase(Locale.getDefault()).replace(" ", "")
                am
            } else {
                var am = postData.optString("amount")
                am = am.lowercase(Locale.getDefault()).replace(" ", "").replace("ks", "").replace(",", "")
                am
            }
            // postData is copied first, so lang, channel and the encrypted values overwrite any
            // keys of the same name the caller supplied.
            json = JSONObject(postData.toString())
            json.put("lang", context.getLanguage())
            json.put("channel", "ODP")
            json.put("amount", mCipher.encrypt(amount))
            json.put("mpitesanno", mCipher.encrypt(mobileNumber))
            json.put("bmsisdn", mCipher.encrypt(bPartyNumber))
            json.put("mpin", mCipher.encrypt(mpin))
            json.put("otptransid", otpTransId)
        }
        AppLogger.logInfo(logTag, logTag + " submitting payment request")
        paymentRepository.submitMptPayment(context, this, mptPaymentRequestId, json.toString())
    }

    /**
     * Derives the cipher from the oauth value the same way as makeMptPayment. It sends the
     * encrypted mobile number and MPIN with actiontransid unencrypted, and the result lands in
     * mpinLiveData.
     */
    @Throws(JSONException::class)
    fun validateMpin(context: Pelnora, mpin: String, actiontransid: String?, mobileno: String) {
        val rc4Key = SecurePrefs.getInstance(context).getString("oauth")
        val mCipher = Rc4Codec(SignatureHelper().oddChars(rc4Key))
        val jsonObject = JSONObject()
        jsonObject.put("lang", context.getLanguage())
        jsonObject.put("channel", "ODP")
        jsonObject.put("mpitesanno", mCipher.encrypt(mobileno))
        jsonObject.put("mpin", mCipher.encrypt(mpin))
        jsonObject.put("actiontransid", actiontransid)
        paymentRepository.validateMpin(context, this, mpinRequestId, jsonObject.toString())
    }

    /**
     * Submits the OTP given in verify against mTransId with otptype OPP. Unlike the MPIN calls,
     * nothing here is encrypted, and the answer arrives in sendOtpLiveData.
     */
    @Throws(JSONException::class)
    fun sendOtp(context: Pelnora, mTransId: String?, verify: String?) {
        val json = JSONObject()
        json.put("lang", context.getLanguage())
        json.put("channel", "ODP")
        json.put("transid", mTransId)
        json.put("otptype", "OPP")
        json.put("otp", verify)
        paymentRepository.sendMptOtp(context, this, otpRequestId, json.toString())
    }
}
