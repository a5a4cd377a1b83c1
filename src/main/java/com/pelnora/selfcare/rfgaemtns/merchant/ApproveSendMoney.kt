/*
 * Shows a confirmation screen for paying a merchant and, after the user enters a PIN, submits the
 * payment and moves on to a status screen. The "response" JSON string and the transaction id
 * arrive through the arguments, and onCreate parses them again so they survive recreation.
 * onViewCreated requests the wallet balance as request id 2, then fills the header and a details
 * list from either explicit arguments or that JSON. Tapping numberText opens a PIN dialog whose
 * result reaches onEvent, which encrypts the PIN and posts request id 1. onApiResponse sends id 1
 * to handleSendResponse, which opens MerchantTransactionStatus when status_code is "0" and shows
 * an error dialog otherwise.
 */
package com.pelnora.selfcare.rfgaemtns.merchant

import app.adapters.HtmlDetailsAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import ApiCallbacks.ActionListener
import ApiCallbacks.ResponseListener
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import com.pelnora.selfcare.dialogfragments.mpitesan.model.MPitesanOTPPinDialogModel
import com.pelnora.selfcare.dialogfragments.mpitesan.ui.MpitesanOTPPINDialog
import com.pelnora.selfcare.model.Details
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import com.pelnora.selfcare.utils.ImageLoader
import app.core.ApiRequests
import app.core.AppStringsManager
import app.core.Rc4Codec
import app.core.SecurePrefs
import app.core.SignatureHelper
import app.databinding.HomeBinding
import app.network.ApiRequest
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ApproveSendMoney : Parent(), View.OnClickListener, ActionListener,
    ResponseListener {

    private lateinit var binding: HomeBinding
    /**
     * Set by create and again in onCreate. If the "response" argument is missing, toString()
     * yields "null", and the JSONObject constructor throws a JSONException for that string.
     */
    private lateinit var transResponse: JSONObject
    private lateinit var adapter: HtmlDetailsAdapter
    /**
     * Sent as "transid" in the payment request. It is restored from the "approveSendMoneyTid"
     * argument, which create writes into the bundle.
     */
    private lateinit var tid: String

    /**
     * Request code passed to the PIN dialog and matched in onEvent. It is kept apart from the API
     * request ids 1 and 2 used in onApiResponse.
     */
    private val mpinRequestId = 10000
    /**
     * These three values are filled by bindViewData. merchantNumber is then reformatted to local
     * form before it is shown.
     */
    private var merchantNumber = ""
    private var merchantName = ""
    private var amount = ""

    companion object FACTORY {
        fun create(bundle: Bundle, transId: String): ApproveSendMoney {
            val fragment = ApproveSendMoney()
            fragment.transResponse = JSONObject(bundle.getString("response").toString())
            fragment.tid = transId
            // The caller's bundle is changed in place and becomes the fragment's arguments, so the
            // id is stored alongside "response".
            bundle.putString("approveSendMoneyTid", transId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fields set by create are lost when the fragment is recreated, so transResponse and tid
        // are rebuilt here from the saved arguments.
        arguments?.let {
            transResponse = JSONObject(it.getString("response").toString())
            tid = it.getString("approveSendMoneyTid").toString()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity.onConnectionChecked(false)
        activity.onLocaleChecked(false)
        // The reply arrives in onApiResponse under id 2, which writes the balance into dateText;
        // bindViewData clears that text in the meantime.
        ApiRequests.getInstance().getWalletBalance(activity, "", this, 2)

        bindViewData()
        setupRecycler()
    }

    private fun bindViewData() {
        // getBoolean returns false when the key is absent, so the values come from transResponse
        // unless the caller set this flag. With the string templates below, missing arguments
        // become the text "null".
        val isPayMerchant = requireArguments().getBoolean("fromPayMerchant")

        if (isPayMerchant) {
            amount = "${requireArguments().getString("amount")}"
            merchantName = "${requireArguments().getString("merchantName")}"
            merchantNumber = "${requireArguments().getString("merchantNumber")}"
        } else {
            amount = transResponse.optString("amount")
            merchantName = transResponse.optString("receivername")
            merchantNumber = transResponse.optString("mobileno")
        }

        val mptProfile = AppUtils.getMptProfile(context as Pelnora?)
        if (mptProfile != null) {
            // The profile image is loaded first. If its path is empty, the stored profile picture
            // path is tried on the same view.
            var imgPath: String = mptProfile.optString("image")
            ImageLoader.loadImageWithError(
                activity,
                imgPath,
                binding.thirdAvatar,
                R.drawable.user_placeholder_shop
            )

            if (imgPath.isEmpty()) {
                imgPath = SecurePrefs.getInstance(activity).getString("profilepic_path")
                ImageLoader.loadImageWithError(
                    activity,
                    imgPath,
                    binding.thirdAvatar,
                    R.drawable.user_placeholder_shop
                )
            }
            binding.currencyText.text = mptProfile.optString("name")
        }

        // The MSISDN from AppUtils is converted to local form and shown as the sender number in
        // actionText.
        val senderNo = AppUtils.getMsisdn(activity).let {
            AppUtils.toLocalNumber(activity, it)
        }
        merchantNumber = AppUtils.toLocalNumber(activity, merchantNumber)

        binding.dateText.text = ""

        var imgPath =
            SecurePrefs.getInstance(activity).getString("profilepic_path")
        ImageLoader.loadImageWithError(
            activity,
            imgPath,
            binding.secondAvatar,
            R.drawable.user_placeholder_shop
        )

        binding.actionText.text = senderNo
        binding.timeText.text = merchantName
        binding.statusText.text = merchantNumber

        binding.menuIcon.setOnClickListener(this)
        binding.numberText.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The dialog reports the entered PIN back through onEvent using mpinRequestId. The
            // prompt and "forgot" labels come from AppStringsManager with string-resource
            // fallbacks.
            R.id.numberText -> {
                MpitesanOTPPINDialog.newInstance(
                    MPitesanOTPPinDialogModel(
                        AppStringsManager.getInstance()
                            .getStringOrResource(activity, "pe4dp", R.string.pe4dp),
                        4,
                        AppStringsManager.getInstance()
                            .getStringOrResource(activity, "forgotpin", R.string.forgotpin)
                    ),
                    this, mpinRequestId, 2
                )

                    .show(
                        activity.supportFragmentManager,
                        MpitesanOTPPINDialog::class.java.name
                    )
            }

            R.id.menuIcon -> {
                // Sends a back key event to the activity instead of popping the fragment directly.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null)
            }
        }
    }

    private fun setupRecycler() {
        binding.shortcutList.layoutManager = LinearLayoutManager(getActivity())
        binding.shortcutList.itemAnimator = DefaultItemAnimator()
        binding.shortcutList.isNestedScrollingEnabled = false

        val models: MutableList<Details> = ArrayList()
        val details: JSONArray? = transResponse.optJSONArray("data")
        // Each element of "data" is cast to JSONObject, and a non-object element throws
        // ClassCastException. For example, [{"name":"Fee","value":"0"}] produces a single row with
        // "Fee" and "0"; a missing or empty array leaves the list empty.
        if (details != null && !details.equals("null") && details.length() > 0) {
            val length = details.length()
            for (i in 0 until length) {
                val iDetails = details[i] as JSONObject
                models.add(
                    Details(
                        iDetails.optString("name"),
                        iDetails.optString("value")
                    )
                )
            }
        }

        adapter = HtmlDetailsAdapter(activity, ArrayList(models))
        binding.shortcutList.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * The dialog's result is turned into text with a string template, so a null result is sent as
     * "null".
     */
    override fun onEvent(aRequestId: Int, aObject: Any?) {
        when (aRequestId) {
            mpinRequestId -> sendMpin("$aObject")
        }
    }

    override fun onStatusEvent(aRequestId: Int, aObject: Any?) {

    }

    override fun onApiResponse(
        requestId: Int,
        results: Any?,
        isCachedData: Boolean,
        returnObject: Any?
    ) {
        super.onApiResponse(requestId, results, isCachedData, returnObject)
        when (requestId) {
            // Payment reply from sendMpin. Parse failures are only logged, so the screen stays as
            // it is.
            1 -> {
                try {
                    handleSendResponse(results)
                } catch (e: JSONException) {
                    AppLogger.logException(e)
                }
            }

            2 -> {
                try {
                    // A null result becomes the string "null", which fails to parse and ends up in
                    // the catch below.
                    val walletResponse = JSONObject(results.toString())
                    if (AppUtils.isStatusSuccess(walletResponse)) {
                        binding.dateText.text = activity.getString(
                            R.string.currentBalanceValue,
                            walletResponse.optString("balance")
                        )
                    } else {
                        activity.showSnackbar(walletResponse.optString("status_desc"))
                    }
                } catch (e: JSONException) {
                    AppLogger.logException(e)
                }
            }
        }
    }

    private fun handleSendResponse(results: Any?) {
        val response = JSONObject("$results")
        val statusCode = response.optString("status_code")

        // Any other status code, including an empty one when the field is missing, falls through
        // to the error dialog.
        if (statusCode.equals("0", true)) {
            // The merchant name and user name are read back from the views that bindViewData
            // filled, together with the full reply for the status screen.
            val b = Bundle().apply {
                putString("merchantname", binding.timeText.text.toString())
                putString("userName", binding.currencyText.text.toString())
                putString("response", response.toString())
            }

            binding.contentLayout.visibility = View.VISIBLE
            binding.bannerLayout.visibility = View.GONE

            val details: JSONArray? = response.optJSONArray("data")
            if (details != null && !details.equals("null") && details.length() > 0) {
                // When the reply carries a non-empty "data" array, the status screen opens after
                // 1500 ms while contentLayout is visible; otherwise it opens at once.
                Handler(Looper.getMainLooper()).postDelayed({
                    showTransactionStatus(b)
                }, 1500)
            } else {
                showTransactionStatus(b)
            }

            return
        }

        // Shows the server's status_desc in a closable error dialog and keeps the user on this
        // screen.
        activity.showClosableMessageDialog(
            R.drawable.img_error,
            getString(R.string.title_error),
            response.optString("status_desc"),
            1,
            getString(R.string.dismiss),
            "",
            null,
            null,
            true
        )
    }

    private fun sendMpin(mpin: String) {
        try {

            val signatureHelper = SignatureHelper()
            val oDD_OAUTH = SecurePrefs.getInstance(context).getString("oauth")
            // The PIN is encrypted with Rc4Codec, keyed by oddChars of the stored "oauth" value,
            // before it is placed in the request.
            val cipher =
                Rc4Codec(signatureHelper.oddChars(oDD_OAUTH))
            amount = Regex("[^0-9]").replace(amount, "")

            val request = JSONObject().apply {
                put("lang", activity.getLanguage())
                put("channel", "ODP")
                put("transid", tid)
                put("mpin", cipher.encrypt(mpin))
            }
            // Request id 1 routes the reply to handleSendResponse. Caching is disabled for this
            // call. Any exception while building or sending the request is only logged.
            ApiRequest(activity, this)
                .run {
                    setNoCache(true)
                    sendRequest(1, "paymerchant", request.toString())
                }
        } catch (ex: Exception) {
            AppLogger.logException(ex)
        }
    }

    private fun showTransactionStatus(b: Bundle) {
        // Hands the bundle built in handleSendResponse to MerchantTransactionStatus.create and
        // opens that screen through the activity.
        activity.openFragment(
            MerchantTransactionStatus.create(b),
            MerchantTransactionStatus::class.java.name
        )
    }

    /**
     * Delegates to Parent only; there is no screen-specific handling of errors for either request
     * id.
     */
    override fun onError2(aRequestId: Int, errorCode: String?) {
        super.onError2(aRequestId, errorCode)

    }

}
