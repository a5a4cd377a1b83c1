/*
 * Shows a pay-to-merchant form built from the JSON string in the bundle's "data" entry, formats
 * the typed amount as it changes, and can preview a fee. The fee comes from merchant-category
 * charge slabs. onViewCreated reads the stored "mpaylimit" range, fills the merchant and profile
 * views and attaches the amount watcher. When neither "isnormalmerch" nor "isselfregmerch" is
 * true, it also requests category charges (request 7). The pay button checks the range and opens a
 * PIN dialog; the PIN returns through onEvent, and submitPayment sends request 2. onApiResponse
 * routes results for requests 2, 6 and 7 to handlers that log analytics and open
 * TransactionSuccessFragment.
 */
package com.pelnora.selfcare.rfgaemtns.merchant

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.ProfileBinding
import ApiCallbacks.ActionListener
import ApiCallbacks.ResponseListener
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import com.pelnora.selfcare.dialogfragments.mpitesan.model.MPitesanOTPPinDialogModel
import com.pelnora.selfcare.dialogfragments.mpitesan.ui.MpitesanOTPPINDialog
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import com.pelnora.selfcare.utils.ImageLoader
import app.core.AnalyticsEvents
import app.core.ApiRequests
import app.core.AppStringsManager
import app.core.Rc4Codec
import app.core.SecurePrefs
import app.core.SignatureHelper
import app.network.ApiRequest
import org.json.JSONException
import org.json.JSONObject
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * One instance is the click listener, the API response listener and the PIN-dialog action
 * listener, so every callback below arrives here.
 */
class PayToMerchantFragment: Parent(), View.OnClickListener, ResponseListener,
    ActionListener {

    private var binding: ProfileBinding?= null
    /**
     * Set only in create, so the fragment must be built through create before onViewCreated reads
     * it.
     */
    private lateinit var data: JSONObject
    /**
     * Starts as the bundle's "amount" and is replaced by the comma-stripped input on each pay
     * click; submitPayment sends this value.
     */
    private var amount  = ""
    private var merchantName  = ""
    private var merchantNumber  = ""
    /**
     * minLimit and maxLimit stay 0 unless "mpaylimit" is stored, and the pay-time range check runs
     * only in that case.
     */
    private var minLimit = 0
    private var maxLimit = 0
    private var dataJson = ""
    /**
     * The category-charge entry whose mcccode equals the merchant's "category". While it is null,
     * the fee row stays hidden.
     */
    private var slabInfo: JSONObject?=null
    private var reserved  = ""
    /**
     * Last fee text from calculateFee, shown in valueSix through R.string.con_fees.
     */
    private var charges  : String?=null
    /**
     * Passed to the PIN dialog and matched again in onEvent to recognise the returned PIN.
     */
    private val payRequestId = 10000
    /**
     * Kept in a field so handleMccResponse can rerun afterTextChanged once slab data arrives.
     */
    private var amountWatcher : TextWatcher?=null

    /**
     * Slab types come from comparing the amount with "slabamt": above gives "1", equal gives "2",
     * below gives "3". equalSlabType also doubles as the flat-fee service type in calculateFee.
     */
    private val defaultSlabType = "1"
    private val equalSlabType = "2"
    private val belowSlabType = "3"



    companion object FACTORY {
        @JvmStatic
        fun create(bundle: Bundle): PayToMerchantFragment {
            val merchantFragment = PayToMerchantFragment()
            merchantFragment.dataJson = bundle.getString("data").toString()
            merchantFragment.data = JSONObject(merchantFragment.dataJson)
            merchantFragment.amount = merchantFragment.data.optString("amount")
            merchantFragment.merchantName = merchantFragment.data.optString("merchantname")
            merchantFragment.merchantNumber = merchantFragment.data.optString("merchantno")
            merchantFragment.arguments = bundle
            return merchantFragment
        }
    }
    /**
     * The keyboard is hidden before the view id is checked, so every click dismisses it; v must be
     * non-null.
     */
    override fun onClick(v: View?) {
        AppUtils.hideKeyboard(activity,binding?.inputText)
        when (v!!.id) {

            // The back icon is forwarded to the activity as a back-key press.
            R.id.back_icon -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, null)

            R.id.pay_btn -> {
                AppUtils.hideKeyboard(activity,binding?.inputText)
                // Removes the grouping commas the watcher inserted, e.g. "12,500.50" becomes
                // "12500.50".
                amount = binding!!.inputText.text.toString()
                if (amount.length > 0) {
                    amount = Regex("[,]").replace(amount, "")
                }

                if (! TextUtils.isEmpty(SecurePrefs.getInstance(activity).getString("mpaylimit"))) {
                    val amount = Regex("[,]").replace(amount, "")

                    // With min 1000 and max 500000, an amount of 500 fails this check, clears the
                    // input and shows the limit message without opening the PIN dialog.
                    if (  (!(amount.toDouble() >= minLimit)) || (!(amount.toDouble() <= maxLimit))  ) {
                        binding!!.inputText.setText("")
                        activity.showTitledMessage(getString(R.string.limit_lable), getString(R.string.mpay_minmax_alert,minLimit.toString(), maxLimit.toString()))
                        return
                    }
                }
                AppLogger.logInfo("PayBtn Click","PayBtn Click::$amount")
                // The dialog gets this fragment as listener and payRequestId, so the entered PIN
                // comes back through onEvent rather than a return value.
                val unifiedBottomSheet = MpitesanOTPPINDialog.newInstance(
                    MPitesanOTPPinDialogModel(
                        AppStringsManager.getInstance().getStringOrResource(activity,
                            "pe4dp", R.string.pe4dp),
                        4, AppStringsManager.getInstance().getStringOrResource(activity,
                            "forgotpin", R.string.forgotpin)), this,payRequestId,2)
                unifiedBottomSheet.show(activity.supportFragmentManager, MpitesanOTPPINDialog::class.java.name)

            }

            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.logInfo("PAYTOMERCHANT", "PAYTOMERCHANT ON CREATE")
    }

    @SuppressLint(value = ["SetTextI18n"])
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every later handler reaches views through binding!!, so they all require the view to
        // have been created.
        binding = ProfileBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Reapplies the same toolbar as onViewCreated when the fragment is shown again after being
     * hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            activity.updateToolbar(
                R.color.main_red_new,
                true,
                false,
                AppStringsManager.getInstance().getStringOrResource(activity,
                    "ptm", R.string.ptm),
                R.drawable.ic_arrow
            )
            activity.onLocaleChecked(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity.updateToolbar(
            R.color.main_red_new,
            true,
            false,
            AppStringsManager.getInstance().getStringOrResource(activity,
                "ptm", R.string.ptm),
            R.drawable.ic_arrow
        )
        activity.onLocaleChecked(false)

        // Converted to local number form before display; the leading zero is stripped further
        // down.
        merchantNumber = AppUtils.toLocalNumber(activity, merchantNumber)
        if (! TextUtils.isEmpty(SecurePrefs.getInstance(activity).getString("mpaylimit"))) {
            val minmax = SecurePrefs.getInstance(activity).getString("mpaylimit")
            // stored as "min|max"
            val minMaxValues: List<Int> = minmax.split("|").map { it.toInt() }
            // For a stored "1000|500000", minLimit is 1000 and maxLimit is 500000.
            minLimit = minMaxValues[0]
            maxLimit = minMaxValues[1]
            AppLogger.logInfo("minmax values","minmax values:" +SecurePrefs.getInstance(activity).getString("mpaylimit"))
        }

        // Self-registered merchants get a different arrow icon and margins.
        if(data.has("isselfregmerch")){
            binding!!.arrowImage.setImageResource(R.drawable.ic_arrowsmall_solid)
            AppUtils.setMargins(binding!!.arrowImage,activity.getResources()
                .getDimensionPixelSize(R.dimen.spacing_22),activity.getResources()
                .getDimensionPixelSize(R.dimen.spacing_15),0,0)

        }

        // The watcher removes itself before calling setText and re-adds itself at the end, so its
        // own rewrite does not trigger it again.
        amountWatcher = object : TextWatcher {
            private var current = ""
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                binding!!.inputText.removeTextChangedListener(this)
                // Commas are stripped and the text is regrouped. "1234567.891" splits into
                // "1234567" and "891" and becomes "1,234,567.89", since the fraction is cut to two
                // digits.
                var numberText : String=Regex("[,]").replace(s.toString(),"")
                if (numberText.isNotEmpty()) {
                    val parts: List<String> = numberText.split(".")
                    // "12." splits into "12" and "", so it stays "12." and the user can keep
                    // typing decimals.
                    if (parts.size > 1) {
                        // An empty integer part counts as 0, so ".5" becomes "0.5".
                        val amount = parts[0].ifEmpty { "0" }.toDouble()
                        var floorValue = parts[1]
                        val formattedPrice = NumberFormat.getNumberInstance(Locale.US)
                            .format(amount)
                        floorValue =
                            if (floorValue.length > 2) floorValue.substring(0, 2) else floorValue
                        current = "$formattedPrice.$floorValue"
                        binding!!.inputText.setText(current)
                        binding!!.inputText.setSelection(binding!!.inputText.text!!.length)
                    } else {
                        // With no decimal point, "12500" becomes "12,500".
                        current =
                            NumberFormat.getNumberInstance(Locale.US).format(parts[0].toDouble())
                        binding!!.inputText.setText(current)
                        binding!!.inputText.setSelection(binding!!.inputText.text!!.length)
                    }

                    // The fee is computed only once slabInfo is set; a fee that parses as 0.0
                    // hides the row.
                    if(slabInfo !=null) {
                        if (!TextUtils.isEmpty(binding!!.inputText.text.toString())) {
                            charges = calculateFee(current)
                            if (charges!!.toDoubleOrNull() == 0.0){
                                binding!!.valueSix.visibility = View.GONE
                            }else{
                                binding!!.valueSix.visibility = View.VISIBLE
                                binding!!.valueSix.text = getString(R.string.con_fees,charges)
                            }
                        } else {
                            binding!!.valueSix.visibility = View.GONE
                        }
                    }else{
                        binding!!.valueSix.visibility = View.GONE
                    }
                    // emailText is enabled only while the field holds an amount.
                    binding!!.emailText.isEnabled = true
                }else{
                    binding!!.valueSix.visibility = View.GONE
                    binding!!.emailText.isEnabled = false
                }
                binding!!.inputText.addTextChangedListener(this)
            }
        }
        binding!!.inputText.addTextChangedListener(amountWatcher)


        AppLogger.logInfo(
            "minmax values",
            "minmax values: amount: " + amount + ", merchantNumber: "
                    + merchantNumber
        )

        // Runs after the watcher is attached, so the initial amount from the bundle is formatted
        // straight away.
        binding!!.inputText.setText(amount)
        binding!!.valueTwo.text = merchantName
        binding!!.valueFour.text = merchantNumber

        // Self-registered merchants use cardThree, with the name and the first five characters of
        // "merchantid"; all others use cardTwo. The payment handlers later read back whichever
        // views were filled here.
        if (data.has("isselfregmerch")){
            binding!!.cardThree.visibility = View.VISIBLE
            binding!!.cardTwo.visibility = View.GONE
            binding!!.valueThree.text = merchantName
            val mId = data.optString("merchantid")
            if (! TextUtils.isEmpty(mId)) {
                binding!!.valueFive.text =
                    activity.getString(R.string.mid_number, mId.substring(0, 5))
            }
        }else{

            binding!!.cardThree.visibility = View.GONE
            binding!!.cardTwo.visibility = View.VISIBLE
            binding!!.valueTwo.text = merchantName
            binding!!.valueFour.text = merchantNumber
        }

        // The number is displayed with its leading zero, but payment and analytics use it without,
        // e.g. "09123" becomes "9123".
        if (!TextUtils.isEmpty(merchantNumber) && merchantNumber.startsWith("0")) {
            merchantNumber = merchantNumber.substring(1)
        }
         val mptProfile = AppUtils.getMptProfile(context as Pelnora?)

        // The avatar comes from the profile's "image" and falls back to the stored
        // "profilepic_path" when that is empty.
        if (mptProfile != null) {
            ImageLoader.loadImageWithError(activity, mptProfile.optString("image"), binding!!.thirdAvatar, R.drawable.ic_user_avatar)
            if (mptProfile.optString("image").isEmpty())
                ImageLoader.loadImageWithError(activity, SecurePrefs.getInstance(activity).getString("profilepic_path"), binding!!.thirdAvatar, R.drawable.ic_user_avatar)
            binding!!.valueEight.text = mptProfile.optString("name")
        }
         val msisdn =  AppUtils.toLocalNumber(activity, AppUtils.getMsisdn(activity))
        binding!!.infoText.text = msisdn

        binding!!.emailText.setOnClickListener(this)
        binding!!.nameText.setOnClickListener(this)

        // Category charges are requested only when neither "isnormalmerch" nor "isselfregmerch" is
        // true.
        if(! data.optBoolean("isnormalmerch")){
            if(! data.optBoolean("isselfregmerch")){
                fetchMccCharges()
            }
        }

    }

    /**
     * Request 2 comes from submitPayment and request 7 from fetchMccCharges. A JSONException
     * thrown by a handler is logged here instead of propagating.
     */
    override fun onApiResponse(
        requestId: Int,
        results: Any?,
        isCachedData: Boolean,
        returnObject: Any?
    ) {
        super.onApiResponse(requestId, results, isCachedData, returnObject)
        try {
            AppUtils.hideKeyboard(activity,binding?.inputText)
            if (requestId == 2) {
                handlePaymentResponse(results)
            }else if(requestId == 6){
                handleMerchantPayResult(results)
            }else if(requestId == 7){
                handleMccResponse(results)
            }
        } catch (e: JSONException) {
            AppLogger.logException(e)
        }
    }

    /**
     * Takes the first "mccdata" entry whose mcccode equals the merchant's category and stores it
     * as slabInfo. It then replays the watcher with the current input (or "0") so the fee appears
     * without the user typing, and returns. A non-zero status or empty array shows an error; no
     * matching entry leaves slabInfo null without a message.
     */
    private fun handleMccResponse(results: Any?) {

        try {
            val jsonObj = JSONObject(results.toString())
            if (jsonObj.optString("status_code").equals("0", true)) {
                val donatedByArray = jsonObj.optJSONArray("mccdata")

                if (donatedByArray !=null && donatedByArray.length() > 0){
                    for (i in 0 until donatedByArray.length()){
                        val info = donatedByArray.optJSONObject(i)
                        info?.let {
                            val mcccode = info.optString("mcccode","")
                            AppLogger.logInfo("catcode",data.optString("category"))
                            if (data.optString("category").equals(mcccode)){
                                slabInfo = info
                                val e: Editable = Editable.Factory.getInstance()
                                    .newEditable(if (binding?.inputText == null || binding?.inputText?.text ==null)
                                        "0" else binding?.inputText?.text)
                                amountWatcher!!.afterTextChanged(e)

                                return

                            }
                        }
                    }
                } else {
                    activity.showClosableMessageDialog(
                        R.drawable.alert_error,
                        getString(R.string.error), jsonObj.optString("status_desc"), 1,
                        getString(R.string.ok), "", null, null, true
                    )
                }
            } else {
                activity.showClosableMessageDialog(
                    R.drawable.alert_error,
                    getString(R.string.error), jsonObj.optString("status_desc"), 1,
                    getString(R.string.ok), "", null, null, true
                )
            }
        }catch (e:Exception){
            AppLogger.logException(e)
        }
    }

    /**
     * Example: with slabamt 10000, "15,000" gives type "1". The first slab with slabtype "1" and
     * servicetype "2" returns its servicevalue as a flat fee. Any other servicetype is treated as
     * a percentage of 15000. No slabs or no match gives "0".
     */
    private  fun calculateFee(amount:String):String{

        val finalValue:String = Regex("[,]").replace(amount,"")
        val valueTran:Double = finalValue.toDouble()
        // slabamt is parsed as a number, so calculateFee relies on it being present and numeric.
        val slabVlaue: Double = slabInfo?.optString("slabamt","")!!.toDouble()
        var stabType = defaultSlabType

        if (valueTran == slabVlaue) {
            stabType = equalSlabType
        } else if (valueTran < slabVlaue) {
            stabType = belowSlabType
        }

        val slabs = slabInfo?.optJSONArray("slabs") ?: return "0"

        if (slabs.length() > 0) {
            for (j in 0 until slabs.length()){

                val slab = slabs.optJSONObject(j)
                if (slab !=null){
                    if (stabType == slab.optString("slabtype","")){

                        val serviceType = slab.optString("servicetype","")
                        val serviceValue = slab.optString("servicevalue","")

                        // service type "2" is a flat fee, otherwise a percentage
                        if (serviceType.equals(equalSlabType)){
                            return serviceValue
                        }else{
                            return calculatePercentFee(finalValue, serviceValue)
                        }

                    }
                }

            }
        }


        return "0"
    }

     /**
      * Non-numeric or null inputs count as 0. Example: 12345 at 2 percent gives 246.9, formatted
      * "246.90" by the pattern, then reformatted by the English NumberFormat to "246.9". 15000 at
      * 1.5 gives "225", because trailing zeros and the decimal point are dropped.
      */
     fun calculatePercentFee(amount1:String?, percent:String?):String{

         val valueTran:Double = amount1?.toDoubleOrNull() ?: 0.0
         val slabVlaue: Double = percent?.toDoubleOrNull() ?: 0.0

        val slabAmount = valueTran * slabVlaue / 100

        var pattern= "###0.00"
         val numberFormat =  NumberFormat.getNumberInstance(Locale.ENGLISH)
         val formatter = numberFormat as DecimalFormat
         formatter.applyPattern(pattern)
         // The result is rounded to two decimals before formatting, so 1234.567 becomes 1234.57.
         val perDialFormat = formatter.format(Math.round(slabAmount * 100.0) / 100.0)
         val num = NumberFormat.getNumberInstance(Locale.ENGLISH)

         // The final format adds grouping, so 123456.5 becomes "123,456.5".
         return num.format(perDialFormat.toDouble())
     }

    /**
     * Sent with caching disabled and request id 7, so the response arrives through onApiResponse
     * into handleMccResponse.
     */
    private fun fetchMccCharges() {

        try {
            val obj = JSONObject()
            obj.put("lang", AppUtils.getLanguageCode(activity))
            obj.put("channel", "ODP")
            val apiRequest = ApiRequest(activity, this)
            apiRequest.setNoCache(true)
            apiRequest.sendRequest(7, "getmccservicecharges", obj.toString())
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * On status "0" it builds the success-screen bundle from the displayed views and the raw
     * response, records analytics, and opens TransactionSuccessFragment only when "data" is a
     * non-empty array. Any other status shows status_desc in an error dialog.
     */
    private fun handlePaymentResponse(results: Any?) {

        val jsonObj = JSONObject(results.toString())
        if (jsonObj.optString("status_code").equals("0", true)) {

            val bundle = Bundle()

            // The self-registered flag is copied into the response so the success screen receives
            // it; the name and merchant id come from the cardThree views.
            if(data.has("isselfregmerch")){
                if (data.optBoolean("isselfregmerch")){
                    jsonObj.put("isselfregmerch",data.optBoolean("isselfregmerch"))
                }else{
                    jsonObj.put("isselfregmerch",false)
                }
                bundle.putString("merchantname", binding!!.valueThree.text.toString())
                bundle.putString("merchantId", binding!!.valueFive.text.toString())
            }else{
                bundle.putString("merchantname", binding!!.valueTwo.text.toString())
            }
            bundle.putString("userName", binding!!.valueEight.text.toString())
            bundle.putString("response", jsonObj.toString())
            val signatureHelper = SignatureHelper()
            // The decryption key is derived from the stored "oauth" value through
            // SignatureHelper.oddChars and used to decrypt "totalamount".
            val oodX: String =  SecurePrefs.getInstance(activity).getString("oauth")
            val key: String = signatureHelper.oddChars(oodX)
            val crptpin = Rc4Codec(key)

            val params = JSONObject()
            params.put("merchantnumber", merchantNumber)
            // If decryption throws, the analytics event is sent without an amount.
            try {
                params.put("amount", crptpin.decrypt(jsonObj.optString("totalamount")))
            } catch (e: Exception) {
            }

            params.put("date", jsonObj.optString("datetime"))


            var status: String
            // txnstatus "0" maps to Success, "1" to Pending, and anything else, including a
            // missing value, to Failed.
            if (jsonObj.optString("txnstatus").equals("0")) {
                status = "Success"
            } else if (jsonObj.optString("txnstatus").equals("1")) {
                status = "Pending"
            } else {
                status = "Failed"
            }

            params.put("status", status)

            AnalyticsEvents.getInstance().sendMerchantPayment(activity, params, "Merchant Payment")

            val datanode = jsonObj.optJSONArray("data")

            if (datanode !=null && !"null".equals(datanode)&& datanode.length() > 0){
                activity.openFragment(
                    TransactionSuccessFragment.Factory.create(bundle),
                    TransactionSuccessFragment::class.java.name
                )
            }


        } else {
            activity.showClosableMessageDialog(
                R.drawable.alert_error,
                getString(R.string.error), jsonObj.optString("status_desc"), 1,
                getString(R.string.ok), "", null, null, true
            )
        }

    }


    /**
     * Handles request 6 the same way as handlePaymentResponse. Differences: isselfregmerch is
     * forced false, the names come from the cardThree views, the plain "amount" is used, and
     * analytics is labelled "MMQR Merchant Payment".
     */
    private fun handleMerchantPayResult(results: Any?) {

        val jsonObject = JSONObject(results.toString())
        jsonObject.put("isselfregmerch", false)

        if (jsonObject.optString("status_code").equals("0", true)) {
            val bundle = Bundle()
            bundle.putString("merchantname", binding!!.valueThree.text.toString())
            bundle.putString("merchantId", binding!!.valueFive.text.toString())
            bundle.putString("userName", binding!!.valueEight.text.toString())
            bundle.putString("response", jsonObject.toString())

            val params = JSONObject()
            params.put("merchantname", binding!!.valueThree.text.toString())
            params.put("amount", jsonObject.optString("amount"))
            params.put("date", jsonObject.optString("datetime"))


            var status: String
            if (jsonObject.optString("txnstatus").equals("0")) {
                status = "Success"
            } else if (jsonObject.optString("txnstatus").equals("1")) {
                status = "Pending"
            } else {
                status = "Failed"
            }

            params.put("status", status)
            AnalyticsEvents.getInstance().sendMerchantPayment(activity, params, "MMQR Merchant Payment")

            val dataArray = jsonObject.optJSONArray("data")

            if (dataArray !=null && !"null".equals(dataArray) && dataArray.length() > 0){
                activity.openFragment(
                    TransactionSuccessFragment.Factory.create(bundle),
                    TransactionSuccessFragment::class.java.name
                )
            }

        } else {
            activity.showClosableMessageDialog(
                R.drawable.alert_error, getString(R.string.error),
                jsonObject.optString("status_desc"),
                1, getString(R.string.ok),
                "", null, null, true
            )
        }
    }

    /**
     * Sends only when "isnormalmerch" is true. It uses the amount from the last pay click and the
     * merchant number without its leading zero, with request id 2, so the result goes to
     * handlePaymentResponse.
     */
    private fun submitPayment(mPin: String) {
        if (data.optBoolean("isnormalmerch")){
            ApiRequests.getInstance().payToMerchant(
                merchantNumber,
                amount, merchantName, activity, this,
                2,
                false,"", mPin)
        }
    }

    /**
     * The dialog's object is turned into the PIN string; events with any other request id are
     * ignored.
     */
    override fun onEvent(aRequestId: Int, aObject: Any?) {
        AppUtils.hideKeyboard(activity,binding?.inputText)
        if (aRequestId == payRequestId) {
            submitPayment(aObject.toString())
        }
    }

    override fun onStatusEvent(aRequestId: Int, aObject: Any?) {
    }

    override fun onError2(aRequestId: Int, errorCode: String?) {
        super.onError2(aRequestId, errorCode)
    }
}
