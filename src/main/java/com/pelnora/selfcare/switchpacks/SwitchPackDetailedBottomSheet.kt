/*
 * Shows one switch-pack offer in an expanded bottom sheet and runs its purchase. The offer JSON
 * from the arguments fills the views, and a tap opens the OTP/PIN dialog; its event triggers an
 * eligibility check and then submitSwitchOffer. Every server answer comes back to onApiResponse
 * and is routed by request id. A success opens the success sheet, while code 60019 can create a
 * payment order and open a payment page. After a payment callback the transaction status is
 * checked, and a confirmed status replays the stored OTP event so the offer is submitted again
 * with the transaction id.
 */
package com.pelnora.selfcare.switchpacks

import ApiCallbacks.ActionListener
import ApiCallbacks.BackPressListener
import ApiCallbacks.ItemListener
import ApiCallbacks.ResponseListener

import app.core.AnalyticsEvents
import app.core.ApiRequests
import app.core.AppStringsManager
import app.core.DeeplinkHandler
import app.core.Rc4Codec

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import app.databinding.BottomSheetBindingBase

import com.pelnora.selfcare.dialogfragments.BottomBaseDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import com.pelnora.selfcare.dialogfragments.mpitesan.model.MPitesanOTPPinDialogModel
import com.pelnora.selfcare.dialogfragments.mpitesan.ui.MpitesanOTPPINDialog
import com.pelnora.selfcare.rfgaemtns.topupbuypack.BuyPackRequests
import com.pelnora.selfcare.utils.AppUtils
import com.pelnora.selfcare.utils.ImageLoader

import app.browser.BrowserConfig
import appsupport.AppConfig
import androidx.core.content.ContextCompat
import com.pelnora.selfcare.utils.AppLogger

import org.json.JSONException
import org.json.JSONObject

/**
 * The sheet is its own listener for the PIN dialog, API calls and message dialogs, so each
 * asynchronous result in the purchase flow returns to one of the overrides below.
 */
class SwitchPackDetailedBottomSheet : BottomBaseDialog(), View.OnClickListener, ActionListener,
    ResponseListener, BackPressListener, ItemListener {
    private var _binding: BottomSheetBindingBase? = null
    /**
     * Valid only between onCreateView and onDestroy; reading it outside that window makes
     * checkNotNull throw IllegalStateException.
     */
    private val binding get() = checkNotNull(_binding)
    private lateinit var mActivity: Pelnora
    private lateinit var callback: ActionListener
    /**
     * Request ids matched in onEvent and onApiResponse. The literal 2 passed to the generic
     * failure dialog equals pinRequestId, and 2009 and 2010 are used inline for status checks.
     */
    private val otpRequestId = 10000
    private val confirmRequestId = 2003
    private val orderRequestId = 2008
    private val purchaseRequestId = 1
    private val pinRequestId = 2
    /**
     * offerType and category are passed unchanged to generatePaymentOrderId.
     */
    private val offerType = 12
    private val primaryFlag = 1
    private val category = 2
    private lateinit var json: JSONObject
    /**
     * -1 means no OTP event is stored yet; onEvent fills both fields so handleConfirmResponse can
     * replay that event after payment.
     */
    private var pendingRequestId = -1
    private var pendingObject: Any? = -1
    /**
     * Set when a status check returns sCode 0, so a repeated 60019 answer does not open a second
     * payment order.
     */
    private var purchaseConfirmed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the theme is in place before the dialog is built.
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.CustomBottomSheetDialogTheme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = BottomSheetBindingBase.inflate(inflater, container, false)
        // The footer, title and container all lead to onClick, while the icon only dismisses.
        binding.footer.setOnClickListener(this)

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // The bottom sheet container is the parent of this fragment's root view; forcing
        // STATE_EXPANDED shows the whole sheet at once.
        val view = requireView().parent as View
        val behavior = BottomSheetBehavior.from(view)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity = getActivity() as Pelnora
        // The PIN dialog reports to this sheet's onEvent and onStatusEvent through this reference.
        callback = this
        binding.title.setOnClickListener(this)
        binding.container.setOnClickListener(this)

        binding.icon.setOnClickListener { dismiss() }

        // A missing "offerdetails" argument becomes the string "null", which JSONObject rejects
        // with a JSONException.
        json = JSONObject(arguments?.getString("offerdetails").toString())
        campaignSource = arguments?.getString("campsrc","").toString()
        // The msisdn is added to the same object that later goes to analytics, submitSwitchOffer
        // and the payment order.
        json.put("offer_act_on", mActivity.getMsisdn())
        AnalyticsEvents.getInstance().sendSwitchPackPopup(mActivity, "Instant", json)

        binding.photo.layoutParams.height = AppUtils.scaleForScreenWidth(121, activity)

        val bgDrawable = binding.contentLayout.background
        bgDrawable.setTint(ContextCompat.getColor(mActivity, R.color.r_white))

        ImageLoader.loadImageWithError(
            mActivity,
            json.optString("top_banner"),
            binding.photo,
            R.drawable.img_banner_placeholder
        )

        binding.subtitle.text = json.optString("shortdesc")

        binding.title.text = json.optString("btn_txt")

        // The title holds the amount and footer text split by "<br />". For example, "500 Ks<br
        // />Buy now" shows "500 Ks" as the amount and "Buy now" in the footer, and text without
        // the separator fills only the amount.
        val amountText = json.optString("title")
        if (!TextUtils.isEmpty((amountText))) {
            val list: List<String> = amountText.split("<br />")
            binding.amount.text = list[0]
            if (list.size > 1) {
                binding.footer.text = list[1]
            }
        }

        val layoutInflater = LayoutInflater.from(context)
        val detailsArray = json.optJSONArray("data")
        if (detailsArray != null) {
            // Each element of "data" becomes one name/value row with the value rendered from HTML;
            // an element that is not an object throws ClassCastException.
            for (i in 0 until detailsArray.length()) {
                val detailObject = detailsArray.get(i) as JSONObject
                val detailView = layoutInflater.inflate(R.layout.instant_offer_list_details, null, false)
                detailView.findViewById<TextView>(R.id.name).text = detailObject.optString("name")
                detailView.findViewById<TextView>(R.id.value).text = AppUtils.htmlToSpanned(detailObject.optString("value"))
                binding.detailsContainer.addView(detailView)
            }
        }
    }

    override fun onError2(requestId: Int, errorMsg: String?) {
        mActivity.showSnackbar(errorMsg)
    }

    override fun onApiResponse(
        requestId: Int,
        aResults: Any?,
        isCachedData: Boolean,
        returnObject: Any?
    ) {

        // 2008 is order creation, 2009 and 2010 are status checks, 1 is offer submission, and any
        // other id is ignored. An exception from a handler, including a result that fails to parse
        // as JSON, is logged and not rethrown.
        try {
            when (requestId) {
                orderRequestId -> {
                    handleOrderResponse(aResults)
                }
                2009, 2010 -> {
                    handleConfirmResponse(aResults)
                }
                purchaseRequestId -> {
                    handlePurchaseResponse(aResults)
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    override fun onClick(v: View?) {
        AppLogger.logInfo("In SwitchPackDetailed BottomSheet", "In onclick")

        val dialogTitle = AppStringsManager.getInstance()
            .getStringOrResource(mActivity, "pe4dp", R.string.setmpin)
        val negativeButtonText = AppStringsManager.getInstance()
            .getStringOrResource(mActivity, "forgotpin", R.string.ymdp)

        val mPitesanOTPPinDialogModel =
            MPitesanOTPPinDialogModel(dialogTitle, 4, negativeButtonText)

        // Each tap builds a new dialog that reports to callback with otpRequestId or pinRequestId.
        val dialog = MpitesanOTPPINDialog.newInstance(
            mPitesanOTPPinDialogModel,
            callback,
            otpRequestId,
            pinRequestId
        )

        dialog.show(mActivity.supportFragmentManager, MpitesanOTPPINDialog::class.java.name)

    }

    override fun onItemResult(
        aRequestID: Int,
        result: JSONObject,
        mobile: String,
        returnObject: Any?
    ) {
        // A returnObject that is not a JSONObject makes this cast throw ClassCastException.
        AppUtils.handleOfferWithType(
            mActivity,
            "Instant",
            result,
            returnObject as JSONObject?,
            mobile
        )
    }

    override fun onItemSuccess(
        aRequestID: Int,
        result: JSONObject,
        intent: Intent?,
        returnObject: Any?
    ) {

        try {

            // Re-parsing through the string gives a separate JSONObject to read the status from.
            val resObj = JSONObject(result.toString())
            val isSuccess = AppUtils.isStatusSuccess(resObj)
            if (isSuccess) {
                // transactionId is empty on the first try and holds the payment tid when this runs
                // again after a confirmed payment; the answer returns under purchaseRequestId.
                // Clearing it afterwards keeps an old tid out of later submissions.
                mActivity.submitSwitchOffer(json, pendingObject.toString(),this,"",purchaseRequestId,transactionId,campaignSource)
                transactionId = ""
            }
        } catch (e: JSONException) {
            AppLogger.logException(e)
        }
    }

    override fun onEvent(requestId: Int, aObject: Any?) {
        // The event is stored first so handleConfirmResponse can replay it; checkNotNull throws if
        // the dialog sent no object.
        if (requestId == otpRequestId) {
            pendingRequestId = requestId
            pendingObject = checkNotNull(aObject)
            BuyPackRequests.verifyOfferEligibility(mActivity, json, "", this)
        } else if (requestId == confirmRequestId) {
            AnalyticsEvents.getInstance().sendPopupClick(mActivity, "Pack purchase confirmation", "Confirm")
            if (aObject != null) {
                DeeplinkHandler.getInstance(mActivity).handleBannerClick(aObject,1,false)

            }
            dismiss()
        } else {
            dismiss()
        }
    }

    override fun onStatusEvent(requestId: Int, aObject: Any?) {
        if (requestId == otpRequestId) {
            dismiss()
        }
    }

    private var transactionId: String? = ""
    private var campaignSource : String = ""

    override fun onPaymentCallback(uri: String?, tid: String?, obj: Any, from: String) {
        // Kept for onItemSuccess, which sends it with the replayed submission.
        transactionId = tid
        if (AppUtils.isPelnoraOperator(getActivity())) {
            if (!mActivity.isBrowserOnTop()) {
                mActivity.onConnectionChecked(true)
            }
            mActivity.onLocaleChecked(true)
        } else {
            mActivity.onConnectionChecked(false)
            mActivity.onLocaleChecked(false)
        }
        AppLogger.logInfo(
            "Pack Activation SwitchPackDetailedBottomSheet",
            "Pack Activation: SwitchPackDetailedBottomSheet Payment callbacks: uri: $uri, tid: $tid, from: $from, object: $obj"
        )
        if("kbpay".equals(from, true)) {
            mActivity.showLoadingDialog(mActivity)
            val resObj: JSONObject = (obj as JSONObject)
            val after = resObj.optString("xxafter")
            // For example, xxafter "3" gives a 3000 ms delay, and an empty or "null" value keeps
            // 1000 ms.
            var multiple = 1
            if (!TextUtils.isEmpty(after) && !"null".equals(after, true)) {
                multiple = after.toInt();
            }
            // Check the payment status after the delay (in seconds) given in the callback
            Handler(Looper.myLooper()!!).postDelayed({ retryPurchase(tid); }, (1000 * multiple).toLong());
            // The kbpay path checks status only through retryPurchase, so getTransStatus below is
            // skipped.
            return;
        }

        // Other payment sources check status at once, and the answer returns as 2009.
        ApiRequests.getInstance()
            .getTransStatus(mActivity, this, 2009, tid, "", false)
    }

    /**
     * Closes the loading dialog shown before the delay; the 2010 answer, like 2009, ends in
     * handleConfirmResponse.
     */
    private fun retryPurchase(tid: String?) {
        mActivity.dismissDialog()
        ApiRequests.getInstance()
            .getKbzPaymentStatus(mActivity, tid, this, 2010, true)
    }

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle): SwitchPackDetailedBottomSheet {
            val sheet = SwitchPackDetailedBottomSheet()
            sheet.setArguments(bundle)
            return sheet
        }
    }

    private fun handlePurchaseResponse(aResults: Any?) {
        val resObj = JSONObject(aResults.toString())

        // Copied before the status branch so the analytics event and later submissions carry
        // ocoins and expiry.
        json.put("ocoins", resObj.optString("ocoins"))
        json.put("expiry", resObj.optString("expiry"))

        var statusCode = ""
        var statusDesc = ""
        if (aResults != null) {
            statusCode = resObj.optString("status_code")
            statusDesc = resObj.optString("status_desc")
        }
        // Success needs status code "0" and a "data" key; "0" without data falls to the generic
        // failure branch.
        if (resObj.optString("status_code").equals(
                "0",
                true
            ) && resObj.has("data")
        ) {
            json.put("status", "Success")
            val bundle = Bundle()
            bundle.putString("offerdetails", resObj.toString())
            val dialog = SwitchPackSuccessBottomSheet.newInstance(bundle)
            dialog.show(mActivity.supportFragmentManager, "SwitchPacksSuccessDialog")
            mActivity.refreshBalanceState()
            mActivity.sendOcoinSwitchSuccess()
            dismiss()
        } else if (resObj.optString("status_code").equals(
                "60019",
                true
            )
        ) {
            if (AppConfig.enabled) {
                // The amount in the offer JSON is decrypted with Rc4Codec before it is sent as the
                // order amount.
                val rc4 = Rc4Codec("REPLACE_WITH_CIPHER_KEY")
                if (AppUtils.isPaymentPanelEnabled(mActivity) && !purchaseConfirmed) {
                    // The order answer returns as 2008. Nothing is sent once purchaseConfirmed is
                    // true or the payment panel is disabled, and the return also skips the
                    // confirmation analytics below.
                    ApiRequests.getInstance().generatePaymentOrderId(
                        orderRequestId,
                        json.optString("offername"),
                        json.optString("shortdesc"),
                        offerType,
                        mActivity.getMsisdn(),
                        json.optString("offerid"),
                        rc4.decrypt(json.optString("amount")),
                        category,
                        mActivity,
                        this,
                        "",
                    )
                }
                return
            } else {
                // Empty or "null" texts become "", and the button falls back to the cancel string.
                // The dialog uses confirmRequestId, so its button leads to the confirm branch of
                // onEvent.
                json.put("status", "Fail")
                val buttonText = if (!TextUtils.isEmpty(resObj.optString("status_desc"))
                    && !"null".equals(
                        resObj.optString("status_desc"),
                        true
                    )
                ) {
                    resObj.optString("status_desc")
                } else {
                    ""
                }
                val Description = if (!TextUtils.isEmpty(resObj.optString("txn_desc"))
                    && !"null".equals(
                        resObj.optString("txn_desc"),
                        true
                    )
                ) {
                    resObj.optString("txn_desc")
                } else {
                    ""
                }
                val Alerttitle = if (!TextUtils.isEmpty(resObj.optString("btn_txt"))
                    && !"null".equals(resObj.optString("btn_txt"), true)
                ) {
                    resObj.optString("btn_txt")
                } else {
                    mActivity.getString(R.string.cancel)
                }
                mActivity.showMoaDialog(
                    -1,
                    R.drawable.ic_error,
                    buttonText,
                    Description,
                    confirmRequestId,
                    Alerttitle,
                    "",
                    this,
                    resObj,
                    true
                )
            }
        } else {
            // The sheet closes before the error dialog appears; that dialog's id of 2 reaches the
            // closing branch of onEvent.
            json.put("status", "Fail")
            dismiss()
            val buttonText = if (!TextUtils.isEmpty(resObj.optString("btn_txt"))
                && !"null".equals(resObj.optString("btn_txt"), true)
            ) {
                resObj.optString("btn_txt")
            } else {
                mActivity.getString(R.string.cancel)
            }
            val Alerttitle = if (!TextUtils.isEmpty(resObj.optString("status_desc"))
                && !"null".equals(resObj.optString("status_desc"), true)
            ) {
                resObj.optString("status_desc")
            } else {
                ""
            }
            mActivity.showMoaDialog(
                -1,
                R.drawable.ic_error,
                getString(R.string.somethingwrong),
                Alerttitle,
                2,
                buttonText,
                "",
                this,
                resObj,
                false
            )
        }

        // Sent from every branch except 60019 with AppConfig.enabled, which returns early.
        AnalyticsEvents.getInstance().sendSwitchPackConfirmation(
            mActivity,
            "Instant",
            json,
            statusCode,
            statusDesc
        )
    }
    /**
     * On success, opens the order URL with no full screen and no cache, adding the blank page and
     * cancel popup only when the answer contains them.
     */
    private fun handleOrderResponse(aResults: Any?){
        try {
            val jsonObject = aResults as JSONObject
            val isSuccess = AppUtils.isStatusSuccess(jsonObject)
            if (isSuccess) {
                jsonObject.optString("order_url")
                val browserConfig = BrowserConfig()
                browserConfig.setUrl(jsonObject.optString("order_url"))
                browserConfig.setOrderId(jsonObject.optString("order_id"))
                browserConfig.setFullScreen(false)
                browserConfig.setCacheEnabled(false)
                if (jsonObject.has("blankpage")) {
                    browserConfig.setBlankPage(jsonObject.optJSONObject("blankpage"))
                }
                if (jsonObject.has("cancel_popup")) {
                    browserConfig.setCancelPopup(jsonObject.optJSONObject("cancel_popup"))
                }
                // This sheet is passed as listener, so onPaymentCallback is where this sheet
                // receives the payment callback.
                mActivity.showPaymentOrBrowser(browserConfig, false, this, 0)
            } else {
                // A failed order shows status_desc in a closable dialog and leaves the sheet open.
                val Alerttitle = jsonObject.optString("status_desc")
                mActivity.showClosableMessageDialog(
                    R.drawable.ic_error_alert, "",
                    Alerttitle, -1, mActivity.getString(R.string.cancel), "", this, null, true
                )
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    private fun handleConfirmResponse(aResults: Any?){
        try {
            val jsonObject = aResults as JSONObject
            val Alerttitle = jsonObject.optString("status_desc")
            // Only sCode "0" counts as paid. In that case the stored OTP event is replayed:
            // onEvent checks eligibility again, and onItemSuccess submits with the saved
            // transactionId.
            if ("0".equals(jsonObject.optString("sCode"), true)) {
                purchaseConfirmed = true
                if (pendingRequestId != -1) {
                    onEvent(pendingRequestId, pendingObject)
                }
            } else {
                // Any other sCode shows status_desc and leaves the pending event untouched.
                mActivity.showClosableMessageDialog(
                    R.drawable.ic_error_alert, "",
                    Alerttitle, -1, mActivity.getString(R.string.cancel), "", this, null, true
                )
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }
}
