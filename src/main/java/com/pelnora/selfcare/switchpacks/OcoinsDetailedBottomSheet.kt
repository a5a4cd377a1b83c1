package com.pelnora.selfcare.switchpacks

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import u4.PopupCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import com.pelnora.selfcare.controls.CustomEditText
import com.pelnora.selfcare.dialogfragments.BottomBaseDialog
import com.pelnora.selfcare.dialogfragments.mpitesan.model.MPitesanOTPPinDialogModel
import com.pelnora.selfcare.dialogfragments.mpitesan.ui.MpitesanOTPPINDialog
import com.pelnora.selfcare.rfgaemtns.topupbuypack.BuyPackRequests
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import com.pelnora.selfcare.utils.ImageLoader
import appsupport.AppConfig
import app.core.AnalyticsEvents
import app.core.ApiRequests
import app.core.AppStringsManager
import app.core.DeeplinkHandler
import app.core.Rc4Codec
import app.core.SecurePrefs
import app.core.TypefaceCache
import app.databinding.EditFormBinding
import ApiCallbacks.ActionListener
import ApiCallbacks.BackPressListener
import ApiCallbacks.ItemListener
import ApiCallbacks.ResponseListener
import org.json.JSONException
import org.json.JSONObject
import app.browser.BrowserConfig

/**
 * A bottom sheet dialog that displays detailed information about an
 * O‑Coins pack, lets the user enter or pick a mobile number and confirm
 * activation.
 *
 * It shows a banner, the offer texts, an input field for the mobile number,
 * an option to choose from contacts, and dynamically-inflated rows parsed
 * from the offer JSON.
 *
 * When the user confirms, the class runs PIN confirmation, eligibility
 * verification, payment (KBPay) and pack activation through a series of
 * API calls.
 */
class OcoinsDetailedBottomSheet : BottomBaseDialog(), View.OnClickListener, ActionListener,
    ResponseListener,
    BackPressListener,
    ItemListener {

    /**
     * JSON object containing offer details, read from the fragment arguments.
     */
    private lateinit var json: JSONObject

    /** Flag indicating whether the payment / transaction status was already confirmed. */
    private var transactionStatusDone: Boolean = false

    /** Generated view binding for the dialog layout. */
    private lateinit var binding: EditFormBinding

    /** Reference to the hosting [Pelnora] activity for API calls and dialogs. */
    private lateinit var mActivity: Pelnora

    /** Self-reference used as the [ActionListener] callback when showing dialogs. */
    private lateinit var callback: ActionListener

    /** Mobile number entered or selected by the user for pack activation. */
    private lateinit var mobileNo: String

    /** Request code used for the PIN confirmation dialog. */
    private val pinRequestId = 10000

    /** Request code for the purchase confirmation popup. */
    private val purchaseRequestId = 2003

    /** Request code for the "OK" action on the success popup. */
    private val okRequestId = 2004

    /** Request code used for the switch offer activation API call. */
    private val dialogRequestId = 1

    private val paymentRequestId = 2

    /** Type value passed when generating the payment order id. */
    private val pinRequestType = 13

    private val otpDelayStep = 1

    /** Further type value passed when generating the payment order id. */
    private val otpRequestType = 2

    /** Stored request id of the action that triggered the payment flow. */
    private var requestIdForPayment = -1

    /** Stored payload object from the payment flow. */
    private var objectForPayment: Any = -1

    /** Transaction id from the payment callback; empty when not applicable. */
    private var paymentTid: String? = ""

    /** Campaign source tag forwarded to the activation API call. */
    private var campaignSource = ""

    /**
     * Launcher for the READ_CONTACTS runtime permission request.
     * On grant, opens the contact picker; on deny, logs a warning.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                val intent: Intent? =
                    app.core.ImageLoader.getInstance().createContactPickIntent(mActivity)
                if (intent != null) {
                    mActivity.activityLauncher.launch(intent) { result ->
                        handleScanResult(
                            result as ActivityResult
                        )
                    }
                }
            } else {
                AppLogger.logInfo("OcoinsDetailedBottomSheet", "onActivityResult: PERMISSION DENIED")
            }
        }

    /**
     * Handles the result from the contact picker. Extracts the phone
     * number from the selected contact and fills the input field.
     *
     * @param result The [ActivityResult] from the contact picker intent;
     *               ignored when the result code is not `RESULT_OK`.
     */
    private fun handleScanResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) return
        try {
            app.core.ImageLoader.getInstance().fillPhoneField(
                result.data,
                binding.inputField,
                mActivity,
                false,
                true
            )
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Creates an [OcoinsDetailedBottomSheet] with the supplied arguments.
     *
     * @param bundle Fragment arguments; read for `"offerdetails"`
     *               (JSON string of the offer) and `"campsrc"`.
     */
    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle): OcoinsDetailedBottomSheet {
            val fragment = OcoinsDetailedBottomSheet()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Handles the API response from the switch offer activation call.
     *
     * On success: displays a result popup and refreshes the balance.
     * On failure code 60019: generates a payment order id when payment is
     * enabled, otherwise shows a confirmation dialog.
     * On other failures: dismisses and shows an error dialog.
     *
     * @param aResults The JSON response from the API.
     */
    private fun handleOfferResponse(aResults: Any?) {
        try {
            val response = JSONObject("$aResults")
            json.put("ocoins", response.optString("ocoins"))
            json.put("expiry", response.optString("expiry"))
            var sCode = ""
            var sDescr = ""
            if (aResults != null) {
                sCode = response.optString("status_code")
                sDescr = response.optString("status_desc")
            }
            if (response.optString("status_code").equals("0", ignoreCase = true)) {
                json.put("status", "Success")
                showPopup(
                    R.layout.common_popup_layout,
                    -1,
                    response.optString("coins"),
                    response.optString("status_desc"), response.optString("title"), okRequestId,
                    response.optString("btn_txt"), "", response
                )
                mActivity.refreshBalanceState()
                mActivity.sendOcoinSwitchSuccess()
                dismiss()
            } else if (response.optString("status_code").equals("60019", ignoreCase = true)) {
                json.put("status", "Fail")
                if (AppConfig.enabled) {
                    val objEncryption = Rc4Codec("RC4_KEY_PLACEHOLDER")
                    if (AppUtils.isPaymentPanelEnabled(mActivity) && !transactionStatusDone) {
                        ApiRequests.getInstance().generatePaymentOrderId(
                            2008,
                            json.optString("offername"), json.optString("shortdesc"), pinRequestType,
                            binding.inputField.text.toString(),
                            json.optString("offerid"),
                            objEncryption.decrypt(json.optString("amount")), otpRequestType, mActivity, this, ""
                        )
                    }
                    return
                } else {
                    var strMessage = ""
                    if (!TextUtils.isEmpty(response.optString("status_desc")) && !"null"
                            .equals(
                                response.optString("status_desc"), ignoreCase = true
                            )
                    ) {
                        strMessage = response.optString("status_desc")
                    }
                    var strTitle = ""
                    if (!TextUtils.isEmpty(response.optString("txn_desc")) && !"null"
                            .equals(
                                response.optString("txn_desc"), ignoreCase = true
                            )
                    ) {
                        strTitle = response.optString("txn_desc")
                    }
                    var btnText = ""
                    if (!TextUtils.isEmpty(response.optString("btn_txt")) && !"null"
                            .equals(
                                response.optString("btn_txt"), ignoreCase = true
                            )
                    ) {
                        btnText = response.optString("btn_txt")
                    } else {
                        btnText = mActivity.getString(R.string.got_it)
                    }
                    mActivity.showMoaDialog(
                        -1, R.drawable.image_cross_button, strMessage, strTitle, purchaseRequestId,
                        btnText, "", this, response, true
                    )
                }
            } else {
                json.put("status", "Fail")
                dismiss()
                var strMessage = ""
                if (!TextUtils.isEmpty(response.optString("status_desc")) && !"null"
                        .equals(
                            response.optString("status_desc"), ignoreCase = true
                        )
                ) {
                    strMessage = response.optString("status_desc")
                }
                val btnOkDesc: String
                if (!TextUtils.isEmpty(response.optString("btn_txt")) && !"null"
                        .equals(
                            response.optString("btn_txt"), ignoreCase = true
                        )
                ) {
                    btnOkDesc = response.optString("btn_txt")
                } else {
                    btnOkDesc = mActivity.getString(R.string.got_it)
                }
                mActivity.showRedTitleDialog(
                    R.drawable.image_cross_button, "", strMessage, 2,
                    btnOkDesc, "", this, response,
                    false, getString(R.string.error), -1
                )
            }
            AnalyticsEvents.getInstance()
                .sendSwitchPackConfirmation(mActivity, "O-coin", json, sCode, sDescr)
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Handles the API response from the payment order creation call.
     *
     * On success: opens the payment URL.
     * On failure: shows an error dialog.
     *
     * @param aResults The JSON response containing the payment order details.
     */
    private fun handleOrderResponse(aResults: Any?) {
        try {
            val result = aResults as JSONObject
            if (AppUtils.isStatusSuccess(result)) {
                result.optString("order_url")
                val payConfig = BrowserConfig().apply {
                    setUrl(result.optString("order_url"))
                    setOrderId(result.optString("order_id"))
                    setAllowBack(false)
                    setAllowRefresh(false)
                    if (result.has("blankpage")) {
                        setBlankPage(result.optJSONObject("blankpage"))
                    }
                    if (result.has("cancel_popup")) {
                        setCancelPopup(result.optJSONObject("cancel_popup"))
                    }
                }
                mActivity.showPaymentOrBrowser(payConfig, false, this, 0)
            } else {
                val errMsg = result.optString("status_desc")
                mActivity.showClosableMessageDialog(
                    2131231475, "", errMsg, -1,
                    mActivity.getString(R.string.got_it), "", this, null, true
                )
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Handles the API response from the payment status check call.
     *
     * On successful payment: resumes the pending action, if any.
     * On failure: shows an error dialog.
     *
     * @param aResults The JSON response with payment status details.
     */
    private fun handlePaymentResponse(aResults: Any?) {
        try {
            val response = aResults as JSONObject
            AppLogger.logInfo(
                "Pack Activation OCoinPackDetailedBottomSheet",
                "Pack Activation: OCoinPackDetailedBottomSheet Payment status: "
                        + "transactionStatusDone: " + transactionStatusDone
                        + ", aRequestIdForPayment: " + requestIdForPayment
                        + ", aObjectForPayment: ***"
            )
            if ("0".equals(response.optString("sCode"), ignoreCase = true)) {
                transactionStatusDone = true
                if (requestIdForPayment != -1) {
                    onEvent(requestIdForPayment, objectForPayment)
                }
                return
            } else {
                val errMsg = response.optString("status_desc")
                mActivity.showClosableMessageDialog(
                    2131231475, "", errMsg, -100,
                    mActivity.getString(R.string.got_it), "", this, null, true
                )
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /** Requests the READ_CONTACTS permission via the registered launcher. */
    private fun requestContactsPermission() {
        permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
    }

    /**
     * Registers a text watcher on the mobile-number input field that updates
     * the mobile number and input state after each text change.
     *
     * @param etNumber The [CustomEditText] to observe.
     */
    private fun addMobileTextWatcher(etNumber: CustomEditText) {
        etNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                var number = binding.inputField.text.toString()
                updateMobileNumber(number)
            }
        })
    }

    /**
     * Routes API responses by request id.
     *
     * @param aRequestId   Origin request identifier.
     * @param aResults     Response from the API.
     * @param isCachedData `true` if response came from cache.
     * @param returnObject Additional context object.
     */
    override fun onApiResponse(
        aRequestId: Int,
        aResults: Any?,
        isCachedData: Boolean,
        returnObject: Any?
    ) {
        if (aRequestId == 2008) {
            handleOrderResponse(aResults)
        } else if (aRequestId == 2009 || aRequestId == 2010) {
            handlePaymentResponse(aResults)
        } else if (aRequestId == dialogRequestId) {
            handleOfferResponse(aResults)
        }
    }

    /**
     * Forwards the offer result to [AppUtils] together with the host activity.
     *
     * @param aRequestID   Request identifier.
     * @param result       JSON response.
     * @param mobile       The mobile number.
     * @param returnObject Additional context object, expected to be a [JSONObject].
     */
    override fun onItemResult(
        aRequestID: Int, result: JSONObject, mobile: String,
        returnObject: Any?
    ) {
        AppUtils.handleOfferWithType(
            mActivity,
            "O-coin",
            result,
            returnObject as JSONObject?,
            mobile
        )

    }

    /**
     * On a successful O-Coins response, submits the switch offer through the
     * host activity.
     *
     * @param aRequestID   Request identifier.
     * @param result       JSON response.
     * @param intent       Associated [Intent] data.
     * @param returnObject Additional context object.
     */
    override fun onItemSuccess(
        aRequestID: Int, result: JSONObject, intent: Intent?,
        returnObject: Any?
    ) {
        AppLogger.logInfo("In OCoins", "In OCoins response::$result")
        try {
            if (AppUtils.isStatusSuccess(
                    JSONObject(
                        result.toString()
                    )
                )
            ) {
                var startDate = ""
                startDate = objectForPayment.toString()
                mActivity.submitSwitchOffer(
                    json,
                    startDate,
                    this,
                    binding.inputField.text.toString(),
                    dialogRequestId,
                    paymentTid,
                    campaignSource
                )
                paymentTid = ""
            }
        } catch (e: JSONException) {
            AppLogger.logException(e)
        }
    }

    /**
     * Called when the user confirms an action (PIN OK, purchase).
     */
    override fun onEvent(aRequestId: Int, aObject: Any?) {
        if (aRequestId == pinRequestId) {
            requestIdForPayment = aRequestId
            objectForPayment = aObject!!
            var contact = binding.inputField.text.toString()
            if (AppUtils.isNumberInList(contact, mActivity)) {
                contact = ""
            }
            BuyPackRequests.verifyOfferEligibility(mActivity, json, contact, this)
        } else if (aRequestId == purchaseRequestId) {
            AnalyticsEvents.getInstance()
                .sendPopupClick(mActivity, "Pack purchase confirmation", "Confirm")
            if (aObject != null) {
                DeeplinkHandler.getInstance(mActivity).handleBannerClick(aObject, 1, false)
            }
            dismiss()
        } else {
            if (aRequestId == -100) {
                return
            } else {
                dismiss()
            }
        }
    }

    /**
     * Called when the user cancels a dialog; dismisses the sheet unless the
     * request code is -100.
     */
    override fun onStatusEvent(aRequestId: Int, aObject: Any?) {
        if (aRequestId == -100) {
            return
        } else {
            dismiss()
        }
    }

    /**
     * Called by the payment flow with the transaction details.
     *
     * Stores the transaction id, then polls the payment status after a delay
     * (KBPay flow) or requests the transaction status (other flows).
     *
     * @param uri     The URL of the payment callback.
     * @param custTId Custom transaction id.
     * @param obj     KBPay-specific data (JSONObject with "xxafter" delay).
     * @param from    Payment source label (e.g., "kbpay").
     */
    override fun onPaymentCallback(uri: String?, custTId: String?, obj: Any, from: String) {
        paymentTid = custTId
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
            "Pack Activation OCoinPackDetailedBottomSheet",
            "Pack Activation: OCoinPackDetailedBottomSheet Payment callbacks: uri: " + uri + ", "
                    + "tid: " + custTId + ", from: " + from
                    + ", object: " + obj + ", from: " + from
        )
        if ("kbpay".equals(from, ignoreCase = true)) {
            mActivity.showLoadingDialog(mActivity)
            var timerDuration = 1
            val responseData = (obj as JSONObject).optString("xxafter")
            if (!TextUtils.isEmpty(responseData) && !"null".equals(
                    responseData,
                    ignoreCase = true
                )
            ) {
                timerDuration = responseData.toInt()
            }
            Handler(Looper.myLooper()!!).postDelayed(Runnable {
                fetchPaymentStatus(custTId)
            }, (timerDuration * 1000).toLong())
        } else {
            ApiRequests.getInstance().getTransStatus(
                mActivity,
                this,
                2009, custTId, "", false
            )
        }
    }

    /**
     * Polls the payment-order status endpoint using the KBPay transaction id.
     *
     * @param aCustId The custom transaction id returned by KBPay.
     */
    private fun fetchPaymentStatus(aCustId: String?) {
        mActivity.dismissDialog()
        ApiRequests.getInstance().getKbzPaymentStatus(
            mActivity,
            aCustId,
            this,
            2010,
            true
        )
    }

    /**
     * Normalises the entered mobile number (drops a leading "0", "09" or "95")
     * and updates the title text visibility and the input background.
     *
     * @param mobileNumber The number currently in the input field.
     */
    fun updateMobileNumber(mobileNumber: String) {
        val fragmentSts =
            SecurePrefs.getInstance(context).getString("fragments")
        AppLogger.logInfo("Fragments list", fragmentSts)
        val fragmentEnabled =
            fragmentSts.split(",").toTypedArray()
        mobileNo = mobileNumber
        if (mobileNo.length == 11 && mobileNo.startsWith("0")) {
            mobileNo = mobileNo.substring(1)
        } else if (mobileNo.length == 12 && mobileNo.startsWith("09") || mobileNo.startsWith("95")) {
            mobileNo = mobileNo.substring(2)
        }
        if (mobileNo.length > 3) {
            if (mActivity.startsWithAny(
                    fragmentEnabled,
                    mobileNo
                )
            ) {
                binding.titleText.setVisibility(View.GONE)
                if (!TextUtils.isEmpty(
                        AppUtils.normalizeMsisdnWithDialog(
                            mActivity,
                            mobileNo,
                            false,
                            1
                        )
                    )
                ) {
                    binding.headerLayout.background =
                        ContextCompat.getDrawable(mActivity, R.drawable.input_field_bg_green)
                } else {
                    binding.headerLayout.background =
                        ContextCompat.getDrawable(mActivity, R.drawable.input_field_bg)
                }
            } else {
                binding.titleText.setVisibility(View.VISIBLE)
                binding.headerLayout.background =
                    ContextCompat.getDrawable(mActivity, R.drawable.input_field_bg)
            }
        } else {
            binding.titleText.setVisibility(View.GONE)
            binding.headerLayout.background =
                ContextCompat.getDrawable(mActivity, R.drawable.input_field_bg)
        }
    }

    /**
     * Displays a popup dialog with the provided texts.
     *
     * @param layoutId     The XML layout resource id.
     * @param drawableId   Icon resource.
     * @param coins        Coins text.
     * @param aTitle       Title.
     * @param aMessage     Body message.
     * @param aRequestId   The numeric request code.
     * @param aPositiveBut Positive button label.
     * @param aNegativeBut Negative button label.
     * @param obj          Optional payload handed to the popup.
     */
    private fun showPopup(
        layoutId: Int, drawableId: Int, coins: String,
        aTitle: String, aMessage: String, aRequestId: Int, aPositiveBut: String,
        aNegativeBut: String, obj: Any?
    ) {
        try {
            AppLogger.logInfo("DIALOG calling", "In showCustomPopUpKotlin")
            PopupDialog.newInstance(Bundle().apply {
                putInt("drawableId", drawableId)
                putString("title", aTitle)
                putString(
                    "message", if (TextUtils.isEmpty(aMessage)) "" else aMessage
                )
                putString("coins", coins)
                putInt("requestId", aRequestId)
                putString("positiveBut", aPositiveBut)
                putString("negativeBut", aNegativeBut)
            }).apply {
                setCallbacks(object : PopupCallback {
                    override fun onOk(requestId: Int, obj: Any?) {
                        val jsonObject = obj as JSONObject
                        AppLogger.logInfo(
                            "In Dialog",
                            "In onOK click::$jsonObject"
                        )
                        if (requestId == this@OcoinsDetailedBottomSheet.okRequestId) {
                            DeeplinkHandler.getInstance(this@OcoinsDetailedBottomSheet.mActivity)
                                .handleBannerClick(jsonObject, 1, false)
                            this@OcoinsDetailedBottomSheet.dismiss()
                        }
                    }

                    override fun onCancel(requestId: Int, obj: Any?) {
                        AppLogger.logInfo("In Dialog", "In onCancel click")
                    }
                })
                setLayoutId(layoutId)
                obj?.let { setPayload(it) }
            }.show(parentFragmentManager, "dialog")
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Forwards the API error to the host activity, which shows it in a snackbar.
     *
     * @param aRequestId Request identifier.
     * @param errorMsg   Human-readable error message.
     */
    override fun onError2(aRequestId: Int, errorMsg: String?) {
        mActivity.showSnackbar(errorMsg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ThemeModelBottomSheet)
    }

    /**
     * Inflates the bottom-sheet layout and returns the root view.
     *
     * @param inflater           Layout inflater.
     * @param container          Parent [ViewGroup].
     * @param savedInstanceState Saved instance state bundle.
     * @return The inflated root [View].
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = EditFormBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = this
        val root = binding.root
        return root
    }

    /**
     * Expands the bottom sheet to full height.
     */
    override fun onStart() {
        super.onStart()
        val bottomSheet = requireView().parent as View
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Reads the offer from the arguments, fills the views and registers the
     * click listeners and the mobile-number text watcher.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity = activity as Pelnora
        callback = this
        binding.subtitleText.setOnClickListener(this)

        binding.leftIcon.setOnClickListener { dismiss() }
        binding.rightIcon.setOnClickListener { requestContactsPermission() }
        json = JSONObject(arguments?.getString("offerdetails").toString())
        campaignSource = arguments?.getString("campsrc", "").toString()
        json.put("offer_act_on", binding.inputField.text.toString())
        AnalyticsEvents.getInstance().sendSwitchPackPopup(mActivity, "O-coin", json)
        binding.avatarImage.layoutParams.height = AppUtils.convertDpToPx(121f, getActivity()).toInt()
        binding.contentLayout.background.setTint(ContextCompat.getColor(mActivity, 2131101300))
        ImageLoader.loadImageWithError(mActivity, json.optString("top_banner"), binding.avatarImage, 2131230877)
        binding.secondAction.setText(json.optString("shortdesc"))
        binding.subtitleText.setText(json.optString("btn_txt"))
        binding.fourthAction.setText(json.optString("confirm_txt"))
        val fragmentSts =
            SecurePrefs.getInstance(context).getString("fragments")
        AppLogger.logInfo("Fragments list", fragmentSts)
        val fragmentEnabled =
            fragmentSts.split(",").toTypedArray()
        var accountNo = mActivity.nVal
        if (accountNo.startsWith("0")) {
            accountNo = mActivity.nVal.substring(1)
        }
        if (mActivity.startsWithAny(fragmentEnabled, accountNo)) {
            binding.inputField.setText(mActivity.nVal)
        } else {
            binding.inputField.setText("")
        }
        if (!json.optBoolean("IsMsisdnEditable", true)) {
            binding.inputField.setEnabled(false)
            binding.rightIcon.setVisibility(View.INVISIBLE)
        }
        var strTitle = json.optString("title")
        val titleParts = strTitle.split("!OCOIN_IMG!")
        binding.fifthAction.setText(titleParts.getOrElse(1) { "" })
        binding.thirdAction.setText(titleParts[0])
        var drawable: Drawable? = null
        drawable = ContextCompat.getDrawable(
            mActivity, R.drawable.pelnora_currency_img
        )
        if (drawable != null) {
            drawable.setBounds(
                0, 0, drawable.intrinsicWidth,
                drawable.intrinsicHeight
            )
        }
        val resources = resources
        val bitmap = (drawable as BitmapDrawable).bitmap
        val bitmapResized =
            Bitmap.createScaledBitmap(bitmap, resources.getDimensionPixelSize(R.dimen._15mdp),
                resources.getDimensionPixelSize(
                R.dimen._15mdp), true)
        val coinDrawable = BitmapDrawable(resources, bitmapResized)
        coinDrawable.setBounds(0, 0, coinDrawable.intrinsicWidth, coinDrawable.intrinsicHeight)
        binding.thirdAction.setCompoundDrawablesWithIntrinsicBounds(null, null, coinDrawable, null)
        val inflater = LayoutInflater.from(context)
        val arrData = json.optJSONArray("data")
        if (arrData != null && arrData.length() > 0) {
            var i = 0
            val noOfData: Int = arrData.length()
            while (i < noOfData) {
                val `object` = arrData.get(i) as JSONObject
                val bulletIitem = inflater.inflate(R.layout.rv_sub_list, null, false)
                if (`object`.optString("value").contains("!OCOIN_IMG!")) {
                    val ocoin = `object`.optString("value")
                    val finaltxt = ocoin.replace("<b>", "").replace("</b>", "")
                    val subValue = bulletIitem.findViewById<TextView>(R.id.value)
                    subValue.setText(createCoinText(finaltxt))
                    subValue.setTypeface(
                        TypefaceCache.getInstance(mActivity).getMediumFontForLanguage()
                    )
                } else {
                    bulletIitem.findViewById<TextView>(R.id.value)
                        .setText(AppUtils.htmlToSpanned(`object`.optString("value")))
                }
                bulletIitem.findViewById<TextView>(R.id.name)
                    .setText(`object`.optString("name"))
                binding.buttonsLayout.addView(bulletIitem)
                i = i + 1
            }
        }
        mobileNo = binding.inputField.text.toString()
        addMobileTextWatcher(binding.inputField)
    }

    /**
     * Builds a bold text with the O-Coin image inline.
     *
     * Looks for the placeholder `!OCOIN_IMG!` in the source string and
     * replaces it with the drawable `pelnora_currency_img`, scaled to a
     * fixed dimension and applied as an [ImageSpan].
     *
     * @param string The source string containing the `!OCOIN_IMG!` placeholder.
     * @return A [SpannableStringBuilder] with the coin drawable inserted at the
     *   placeholder position, or the plain string if an error occurs.
     */
    private fun createCoinText(string: String): SpannableStringBuilder {
        val spannableString = SpannableStringBuilder(string)
        try {
            var drawable: Drawable? = null
            drawable =
                ResourcesCompat.getDrawable(resources, R.drawable.pelnora_currency_img, null)
            if (drawable != null) {
                drawable.setBounds(
                    0, 0, drawable.intrinsicWidth,
                    drawable.intrinsicHeight
                )
            }
            val width = resources.getDimensionPixelSize(R.dimen._16mdp)
            val height: Int = resources.getDimensionPixelSize(R.dimen._16mdp)
            val resources = resources
            val bitmap = (drawable as BitmapDrawable).bitmap
            val bitmapResized = Bitmap.createScaledBitmap(bitmap, width, height, true)
            val scaledDrawable = BitmapDrawable(resources, bitmapResized)
            scaledDrawable.setBounds(0, 0, width, height)
            val imageSpan = ImageSpan(scaledDrawable, ImageSpan.ALIGN_BASELINE)
            val startIndex = spannableString.indexOf(string)
            val endIndex = startIndex + string.length
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndex,
                endIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            val imageStartIndex =
                spannableString.indexOf("!OCOIN_IMG!")
            spannableString.setSpan(
                imageSpan, imageStartIndex, imageStartIndex + "!OCOIN_IMG!".length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
        return spannableString
    }

    /**
     * Handles click on the confirm button: opens the PIN dialog when the
     * number is valid and allowed, otherwise shows an error message.
     */
    override fun onClick(view: View?) {
        AppLogger.logInfo("In SwitchPacks BottomSheet", "In onclick")
        val normalizedNumber = AppUtils.normalizeMsisdnWithDialog(mActivity, mobileNo, false, 1)
        val fragmentSts =
            SecurePrefs.getInstance(context).getString("fragments")
        AppLogger.logInfo("Fragments list", fragmentSts)
        val fragmentEnabled =
            fragmentSts.split(",").toTypedArray()
        val isAllowed = mActivity.startsWithAny(fragmentEnabled, normalizedNumber)
        if (!TextUtils.isEmpty(normalizedNumber) && isAllowed) {
            val mPitesanPinDialog = MPitesanOTPPinDialogModel(
                AppStringsManager.getInstance()
                    .getStringOrResource(mActivity, "pe4dp", R.string.enter_your_4_digit_pin_without_space),
                4, AppStringsManager.getInstance()
                    .getStringOrResource(mActivity, "forgotpin", R.string.forgot_pin)

            )
            val dialog: BottomBaseDialog =
                MpitesanOTPPINDialog.newInstance(mPitesanPinDialog, callback, pinRequestId, 2)
            dialog.show(mActivity.supportFragmentManager, MpitesanOTPPINDialog::class.java.name)
        } else {
            val errorMsg = mActivity.getString(R.string.error)
            mActivity.showTitledMessage(errorMsg, mActivity.getString(R.string.unfortunately))
        }
    }
}
