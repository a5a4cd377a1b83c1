/*
 * Runs the balance-transfer OTP flow. sendOtp and validateOtp build JSON request bodies and pass
 * them to OtpApiClient, with this view model as the callback and a request code as a tag.
 * onResponse routes each reply by that code into its own LiveData, and onError publishes failures.
 * Screens observe the results through the getters. validateOtp needs an oauth token already stored
 * in SecurePrefs.
 */
package balancetransfer

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.core.Rc4Codec
import app.core.SecurePrefs
import app.core.SignatureHelper
import com.pelnora.selfcare.balanceallowance.model.SendOtpObject
import com.pelnora.selfcare.utils.AppUtils
import viewmodel.BaseViewModel
import model.ValidateBTOtpObject
import network.OtpApiClient
import org.json.JSONObject
import v4.ApiError

class BalanceTransferOtpViewModel(application: Application) : BaseViewModel(application) {

    private var otpApi = OtpApiClient()
    private val sendOtpResult = MutableLiveData<SendOtpObject>()
    private val validateOtpResult = MutableLiveData<ValidateBTOtpObject>()
    private val errorResult = MutableLiveData<ApiError>()
    private val stateResult = MutableLiveData<Int>()

    /**
     * onResponse uses these codes to match each reply to its call, so the two values must stay
     * distinct.
     */
    private val sendOtpRequestCode = 1
    private val validateOtpRequestCode = 2

    /**
     * Setting value directly means this callback must run on the main thread, or LiveData throws.
     */
    override fun onError(aOnError: ApiError) {
        errorResult.value = aOnError
    }

    override fun onResponse(
        requestCode: Int,
        obj: Any?,
        isRestored: Boolean,
        extras: Any?,
    ) {
        // Replies with any other code are dropped. A payload of the wrong type throws
        // ClassCastException at the cast.
        if (requestCode == sendOtpRequestCode) {
            var object1 = obj as SendOtpObject
            sendOtpResult.value = object1
        } else if (requestCode == validateOtpRequestCode) {
            val obj = obj as ValidateBTOtpObject
            validateOtpResult.value = obj
        }
    }

    fun getSendOtpResult(): MutableLiveData<SendOtpObject> {
        return sendOtpResult
    }

    fun getValidateOtpResult(): MutableLiveData<ValidateBTOtpObject> {
        return validateOtpResult
    }

    fun sendOtp(aContext: Context) {
        val obj = JSONObject()
        obj.put("lang", AppUtils.getLanguageCode(aContext))
        obj.put("channel", "ODP")
        obj.put("otptype", "baltrans")
        // The body carries only language, channel and OTP type. Amount and recipient follow later
        // with the OTP.
        otpApi.sendOtp(aContext, this, sendOtpRequestCode, obj.toString())
    }

    fun validateOtp(
        aContext: Context,
        otp: String,
        amt: String,
        msgnumber: String
    ) {
        // The key for encrypting the recipient number and the OTP is derived from the stored oauth token
        val signatureHelper = SignatureHelper()
        val secPrefs = SecurePrefs.getInstance(aContext)
        var oath = secPrefs.getString("oauth")
        oath = signatureHelper.oddChars(oath)
        val rc4Codec = Rc4Codec(oath)
        val obj = JSONObject()
        obj.put("lang", AppUtils.getLanguageCode(aContext))
        obj.put("channel", "ODP")
        obj.put("credits", amt)
        // One codec instance encrypts both the recipient number and the OTP, while credits is sent
        // as given.
        obj.put("tomsisdn", rc4Codec.encrypt(msgnumber))
        obj.put("usertype", 0)
        obj.put("otp", rc4Codec.encrypt(otp))
        otpApi.validateOtp(aContext, this, validateOtpRequestCode, obj.toString())
    }

}
