/*
 * Runs a two-step request chain from a hosting activity. linkMoAccount sends request 5 to link the
 * user account, and a success reply to it triggers getNotifDetails. That sends request 1 for this
 * transaction's notification details, and its reply opens the send-money approval screen. All
 * replies and errors arrive through the listener callbacks, which dispatch on the request number
 * each sender passed. The activity is cast to BaseActivity and to the navigation activity class,
 * and a failed cast is caught and only logged.
 */
package app.core

import android.app.Activity
import android.os.Bundle
import ApiCallbacks.ActionListener
import ApiCallbacks.ResponseListener
import app.network.ApiRequest
import com.pelnora.selfcare.BaseActivity
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import com.pelnora.selfcare.dialogfragments.NoNetworkDialog
import com.pelnora.selfcare.rfgaemtns.merchant.ApproveSendMoney
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import org.json.JSONObject

class QrMerchantPayment(
    jsonObject: JSONObject,
    mActivity: Activity,
    transid: String
) : ResponseListener, ActionListener {

    private val JSON: JSONObject = jsonObject
    private val activity: Activity = mActivity
    private val transid: String = transid
    private var response: String = ""
    private var moUserAccount: String = ""

    /**
     * Sends request number 1 with caching off, so its reply goes through onApiResponse to
     * handleResponse. Any exception while building or sending is logged and not rethrown.
     */
    fun getNotifDetails() {
        try {
            val inputObj = JSONObject()
            inputObj.put("transid", transid)
            inputObj.put("lang", AppUtils.getLanguageCode(activity))
            inputObj.put("channel", "ODP")

            val request = ApiRequest(activity, this)
            request.setNoCache(true)
            request.sendRequest(1, "getnotifdetails", inputObj.toString())
        } catch (ex: Exception) {
            AppLogger.logException(ex)
        }
    }

    /**
     * A null reply becomes the text "null", which JSONObject rejects, so it ends in the logged
     * catch. Any status_code other than "0" (compared ignoring case) shows the server's
     * status_desc in a one-button dialog that uses this object as its action listener.
     */
    private fun handleResponse(response: Any?) {
        try {
            val jsonResponse = JSONObject(response.toString())
            val statusCode = jsonResponse.optString("status_code")

            if (!statusCode.equals("0", true)) {
                (activity as BaseActivity).showMessageDialog(
                    R.drawable.ic_info_error,
                    "",
                    jsonResponse.optString("status_desc"),
                    -1,
                    activity.getString(R.string.common_ok),
                    "",
                    this,
                    null
                )
                return
            }

            // Only a non-empty data array opens the approval screen, so a success reply with a
            // missing or empty array changes nothing on screen.
            val data = jsonResponse.optJSONArray("data")
            if (data != null && !data.equals("null") && data.length() > 0) {
                // The fragment gets the whole reply as text and fromPayMerchant set to false.
                // paymenttransid is read with optString, so an absent one reaches the factory as
                // an empty string.
                val bundle = Bundle().apply {
                    putString("response", jsonResponse.toString())
                    putBoolean("fromPayMerchant", false)
                }
                (activity as Pelnora).openFragment(
                    ApproveSendMoney.create(bundle,
                        jsonResponse.optString("paymenttransid")
                    ),
                    ApproveSendMoney::class.java.name
                )
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    override fun onError2(apiNumber: Int, errorMsg: String?) {
        try {
            // -1000 shows a generic API error and resets the screen. -2000 opens the no-network
            // dialog only if one isn't already visible, so repeated failures don't stack dialogs.
            // All other codes are ignored.
            when (apiNumber) {
                -1000 -> {
                    (activity as Pelnora).showSnackbarResource(R.string.api_error_msg)
                    (activity as Pelnora).initScreen()
                }

                -2000 -> {
                    if (!NoNetworkDialog.visible) {
                        (activity as Pelnora).showNoNetworkDialog()
                    }
                }
            }
        } catch (ex: Exception) {
            AppLogger.logException(ex)
        }
    }

    override fun onEvent(apiNumber: Int, response: Any?) {
    }

    override fun onStatusEvent(apiNumber: Int, response: Any?) {
    }

    override fun onApiResponse(
        apiNumber: Int,
        status: Any?,
        isRejected: Boolean,
        message: Any?
    ) {
        // Routes replies by the number given to sendRequest and ignores other numbers; isRejected
        // and message are not read.
        when (apiNumber) {
            1 -> handleResponse(status)
            // Once the account is linked, fetch the notification details
            5 -> try {
                if (AppUtils.isStatusSuccess(JSONObject(status.toString()))) getNotifDetails()
            } catch (ex: Exception) {
                AppLogger.logException(ex)
            }
        }
    }

    /**
     * First step of the chain: sends language, channel and the encrypted msisdn as request 5. If
     * reading the stored values or encrypting throws, the exception is logged and no request is
     * sent.
     */
    fun linkMoAccount() {
        try {
            // The stored msisdn is sent encrypted with a key derived from the stored oauth value
            val RC54 = Rc4Codec(SignatureHelper().oddChars(SecurePrefs.getInstance(activity).getString("oauth")))
            val inputObj = JSONObject()
            inputObj.put("lang", AppUtils.getLanguageCode(activity))
            inputObj.put("channel", "ODP")
            inputObj.put("msisdn", RC54.encrypt(SecurePrefs.getInstance(activity).getString("mm")))

            val request = ApiRequest(activity, this)
            request.setNoCache(true)
            request.sendRequest(5, "linkmoauseraccount", inputObj.toString())
        } catch (ex: Exception) {
            AppLogger.logException(ex)
        }
    }
}
