/*
 * Shows a two-column grid of packs from a JSON array passed in through arguments, and activates
 * the pack the user picks after asking for a PIN. A buy tap stores the pack in selectedPack and
 * opens NonOPacksMpinDialog with activateRequestId. The dialog hands the PIN back through onEvent,
 * which calls activatePack. activatePack sends the "otherpackactivation" request under the same
 * id, so onApiResponse routes the reply to handleActivationResult. Depending on status_code, that
 * shows a success dialog, a dialog whose button comes back through onEvent with urlRequestId and
 * opens a deep link, or a plain message.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack

import ApiCallbacks.ActionListener
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.PacksAdapter
import app.core.AppStringsManager
import app.core.DeeplinkHandler
import app.core.Rc4Codec
import app.core.SecurePrefs
import app.core.SignatureHelper
import app.databinding.ListScreenBinding
import app.network.ApiRequest
import com.pelnora.selfcare.R
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.utils.AppLogger
import org.json.JSONArray
import org.json.JSONObject

class NonPelnoraPacksListing  : Parent(), View.OnClickListener, ActionListener {
    private lateinit var binding: ListScreenBinding
    /**
     * Request ids 1, 2 and 3 keep the link dialog, the activation flow and the success dialog
     * apart. onEvent has no branch for successRequestId, so the success dialog's OK button does
     * nothing further here.
     */
    private val activateRequestId = 2
    /**
     * The pack last tapped; onClick sets it before the PIN dialog opens, and activatePack reads
     * it.
     */
    private var selectedPack: JSONObject? = null
    private var lastClickTime: Long = 0
    /**
     * packColor, strokeColor, mobile and billerCode are filled from the arguments in
     * onViewCreated.
     */
    private var packColor = ""
    private var strokeColor = ""
    private var mobile = ""
    private var billerCode = ""

    private val urlRequestId = 1
    private val successRequestId = 3


    companion object {
        fun newInstance(
            mobile: String,
            billerCode : String,
            data:String,
            packColor:String,strokeColor:String
        ):NonPelnoraPacksListing {
            val history = NonPelnoraPacksListing()
            val args = Bundle()
            // The argument keys are lowercase ("billercode", "packcolor", "strokecolor") and must
            // match the reads in onViewCreated.
            args.putString("mobile", mobile)
            args.putString("billercode", billerCode)
            args.putString("data", data)
            args.putString("packcolor", packColor)
            args.putString("strokecolor", strokeColor)
            history.arguments = args
            return history
        }
    }

    private fun activatePack(aRequestId: Int, mPin: String) {
        try {
            val helper = SignatureHelper()
            // The Rc4Codec key is taken from the stored "oauth" value through
            // SignatureHelper.evenChars.
            val oauth = SecurePrefs.getInstance(context).getString("oauth")
            val key = helper.evenChars(oauth)
            val rc4Request = Rc4Codec(key)
            val aData = JSONObject()
            aData.put("lang", mActivity.language)
            aData.put("channel", "ODP")
            // In the shown flow selectedPack is set here, because the only route in is a buy tap
            // that stores it before the PIN dialog opens. If it were null, !! would throw and the
            // catch would log it.
            aData.put("packid", selectedPack!!.optString("offerid"))
            aData.put("packdesc", selectedPack!!.optString("offerdesc"))
            // billerCode, mpin, amount and receiverid go through the codec. lang, channel, packid,
            // packdesc and campaign_source are sent as plain values.
            aData.put("billerCode", rc4Request.encrypt(billerCode))
            aData.put("mpin", rc4Request.encrypt(mPin))
            aData.put(
                "amount",
                rc4Request.encrypt(selectedPack!!.optString("amount"))
            )
            aData.put("receiverid", rc4Request.encrypt(mobile))
            aData.put("campaign_source", "Fastapp_Promo")
            val obj =
                ApiRequest(mActivity, this)
            // The reply comes back to onApiResponse under this id, which onEvent always passes as
            // activateRequestId.
            obj.sendRequest(
                aRequestId,
                "otherpackactivation",
                aData.toString()
            )
        } catch (e: java.lang.Exception) {
            AppLogger.logException(e)
        }
    }

    private fun populatePacks(data: JSONArray) {
        // An empty array leaves the list without an adapter.
        if (data.length() > 0) {
            val packsAdapter = PacksAdapter(
                mActivity,
                data,
                packColor,strokeColor
            )
            // The adapter reports buy taps to onClick, which expects the tapped view's tag to hold
            // the pack's JSONObject.
            packsAdapter.setOnClickListener(this)
            val gridLayoutManager = GridLayoutManager(mActivity, 2)
            val recyclerView: RecyclerView = binding.list
            recyclerView.layoutManager = gridLayoutManager
            recyclerView.adapter = packsAdapter
        }
    }

    private fun handleActivationResult(aObject: Any?) {
        try {
            val aData = JSONObject(aObject.toString())
            // status_code "0" means success, and "60019" gets a dialog with an optional link. Any
            // other code, including a missing one, shows status_desc as a plain message.
            if (aData.optString(
                    "status_code"
                ).equals("0", ignoreCase = true)
            ) {
                mActivity.showMoaDialog(
                    R.layout.moa_dialog_layout,
                    R.drawable.tick,
                    AppStringsManager.getInstance().getStringOrResource(
                        mActivity,
                        "success",
                        R.string.success
                    ),
                    aData.optString("status_desc"),
                    successRequestId,
                    AppStringsManager.getInstance().getStringOrResource(
                        mActivity,
                        "ok_txt", R.string.ok_txt
                    ), "", this, null, false
                )
            } else if (aData.optString(
                    "status_code"
                ).equals("60019", ignoreCase = true)
            ) {
                var title = aData.optString("title")
                // optString returns "" when title is missing, so the packs_not_available_txt
                // string is used instead.
                if (title.isEmpty()) {
                    title = getString(R.string.packs_not_available_txt)
                }
                // aData is given to the dialog, and onEvent for urlRequestId casts its object to
                // JSONObject and reads "url" from it.
                mActivity.showSubMessageDialogWithFlags(
                    R.layout.merchant_not_registered_dialog,
                    R.drawable.question,
                    title,
                    aData.optString("txn_desc"),
                    urlRequestId,
                    aData.optString("btn_txt"),
                    "",
                    this,
                    aData,
                    "",
                    true,
                    true
                )
            } else {
                mActivity.showTitledMessage(
                    getString(R.string.info),
                    aData.optString("status_desc")
                )
            }
        } catch (e: java.lang.Exception) {
            AppLogger.logException(e)
        }
    }


    override fun onApiResponse(
        requestId: Int,
        results: Any?,
        isCachedData: Boolean,
        returnObject: Any?
    ) {
        // The parent handles every response first; only the activation reply is processed here.
        super.onApiResponse(requestId, results, isCachedData, returnObject)
        if (requestId == activateRequestId)
            handleActivationResult(results)
    }

    override fun onEvent(aRequestId: Int, aObject: Any?) {

        if (aRequestId == activateRequestId) {
            // The PIN dialog sends its checked PIN as a String under activateRequestId.
            activatePack(activateRequestId, aObject as String)
        } else if(aRequestId == urlRequestId){
            val obj = aObject as JSONObject
            val url = obj.optString("url")
            // Skips an empty url and the literal text "null", which optString can return for a
            // JSON null.
            if(!TextUtils.isEmpty(url) && !"null".equals(url,true)){
                val handler = DeeplinkHandler.getInstance(mActivity)
                handler.handleBannerClick(obj,1,false)
            }
        }

    }

    override fun onStatusEvent(aRequestId: Int, aObject: Any?) {

    }


    override fun onClick(v: View?) {

        // The same 500 ms debounce as the PIN dialog, applied to every click before the id is
        // checked.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            AppLogger.logInfo("TAG", "onClick in less than 500 millis failed: ")
            return
        } else {
            lastClickTime = System.currentTimeMillis()
        }
        if (v?.id == R.id.buynow) {
            val obj = v.tag
            // The tag must be a JSONObject; any other value throws ClassCastException here,
            // outside any try.
            selectedPack = obj as JSONObject
            val enterMPinDialog =
                NonOPacksMpinDialog.newInstance(Bundle().apply {
                    putInt("requestId", activateRequestId)
                })
            // Makes this fragment the PIN listener, which leads back into onEvent with
            // activateRequestId.
            enterMPinDialog.registerCallback(this)
            enterMPinDialog.show(mActivity.supportFragmentManager, "verifympin")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AppLogger.logInfo(
            "NonPelnoraPacksListing",
            "NonPelnoraPacksFragment NonPelnoraPacksListing onCreateView"
        )
        binding = ListScreenBinding.inflate(inflater)
        return binding.getRoot()
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var array = JSONArray()
        val bundle = arguments
        var aData: String? = null
        if (bundle != null) {
                // String?.toString() turns a missing key into the text "null", so these fields are
                // never Kotlin null.
                billerCode = bundle.getString("billercode").toString()
                mobile = bundle.getString("mobile").toString()
                aData = bundle.getString("data")
                packColor = bundle.getString("packcolor").toString()
            strokeColor =  bundle.getString("strokecolor").toString()
    }
        AppLogger.logInfo(
            "NonPelnoraPacksListing",
            "NonPelnoraPacksFragment NonPelnoraPacksListing Json::$aData"
        )
        // Null or empty data keeps the empty array, so the list's visibility is left unchanged and
        // no adapter is set. Malformed JSON throws from JSONArray here.
        if(!TextUtils.isEmpty(aData)){
            array = JSONArray(aData)
        }
    if (array.length() > 0) {
        AppLogger.logInfo(
            "NonPelnoraPacksListing",
            "NonPelnoraPacksFragment NonPelnoraPacksListing Json::$array"
        )
        binding.list.visibility = View.VISIBLE
        populatePacks(array)
    }
}

}
