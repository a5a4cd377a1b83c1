/*
 * Shows one sub-tab of purchasable packs for a mobile number, either from the item list passed in
 * its arguments or, for some pack types, from a data collection requested from the server.
 * newInstance stores the item JSON, number, icon and tab title as arguments. onViewCreated reads
 * them, adds a loading view, and then either renders the items or calls ApiRequests. The server's
 * answer arrives in onApiResponse and goes through handleResponse and handleData into showPacks,
 * which builds a VipAdapter. Resume and a local broadcast call silentUpdate for later refetches,
 * and taps on a pack lead to direct offer handling or an eligibility check answered in
 * onItemResult and onItemSuccess.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.VipAdapter
import ApiCallbacks.ActionListener
import ApiCallbacks.ItemListener
import app.core.AnalyticsEvents
import app.core.AnalyticsLogger
import app.core.ApiRequests
import app.core.AppStringsManager
import app.core.PageRefreshCache
import app.core.SecurePrefs
import app.databinding.ListHeaderBinding
import com.pelnora.selfcare.R
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.rfgaemtns.topupbuypack.BuyPackRequests
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import org.json.JSONArray
import org.json.JSONObject

class PacksSubListing : Parent(), View.OnClickListener, ActionListener, ItemListener {
    private lateinit var binding : ListHeaderBinding
    private var loadingView: View? = null
    private var packType = ""
    /**
     * Parsed from the "data" argument; it stays an empty object when that argument is empty, so
     * every optString on it then returns an empty string.
     */
    private var packData = JSONObject()
    /**
     * Time of the last accepted tap; onClick drops any tap within 500 ms of it.
     */
    private var lastClickTime: Long = 0
    /**
     * Set from the activity's alertFlag in onViewCreated, which is the only place that can set it
     * back to false; silentUpdate only ever sets it to true.
     */
    private var forceRefresh = false
    private var mobile = ""
    private var operatorIcon = ""
    private var ctTitle = ""
    private var packsTitle = ""
    /**
     * Passed to ApiRequests as the request id. onApiResponse handles every response without
     * checking this id.
     */
    private val requestCode = 888
    private var screenTitle = ""
    /**
     * Time of the last data collection request. silentUpdate skips any call made within 5000 ms of
     * it.
     */
    private var lastUpdateTime: Long = 0

    /**
     * The bundle keys written here must match the ones onViewCreated reads: "data", "mobile",
     * "operatoricon" and "cttitle".
     */
    companion object Factory {
        fun newInstance(
            data: String,
            mobile: String,
            operatorIcon: String,
            cttitle: String,
            refresh: Boolean
        ): PacksSubListing {
            val packSubListing = PacksSubListing()
            val bundle = Bundle()
            bundle.putString("data", data)
            bundle.putString("mobile", mobile)
            bundle.putString("operatoricon", operatorIcon)
            bundle.putString("cttitle", cttitle)
            packSubListing.arguments = bundle
            return packSubListing
        }
    }
    /**
     * Acts only while the fragment is visible, so hidden tabs ignore the broadcast. It is
     * registered in onCreate and unregistered in onDetach.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isVisible) {
                if ("com.pelnora.selfcare.app.updated.some.info".equals(intent.action, ignoreCase = true)) {
                    AppLogger.logInfo("TopUpResult", "TopUp Result onReceive::")
                    silentUpdate()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerReceiver()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ListHeaderBinding.inflate(inflater)
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        try {
            // Any exception from unregistering is logged instead of being thrown out of the
            // lifecycle callback.
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver)
        } catch (e: java.lang.Exception) {
            AppLogger.logException(e)
        }

    }

    override fun onResume() {
        super.onResume()
        AppLogger.logInfo(
            "Buypacks",
            "PacksSubListing on Resume Click PackSubListing: $ctTitle, $packsTitle, isVisible: $isVisible"
        )
        // Page views and the silent refetch happen only for the visible tab, not for every tab
        // that resumes at the same time.
        if (isVisible) {
            val pageTitle = "Buypacks - $ctTitle - $packsTitle"
            AnalyticsEvents.getInstance().sendPageview(mActivity, pageTitle)
            AnalyticsLogger.getInstance()
                .logPage(activity, "Buypacks-PageView " + ctTitle, packsTitle)
            silentUpdate()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            super.onViewCreated(view, savedInstanceState)
            AppLogger.logInfo(
                "PackSubListing",
                "PackSubListing onViewCreated: Silent update: "
            )
            // The loading overlay is added on top of the list and stays until removeLoadingView
            // runs after the first API response or error.
            loadingView =
                LayoutInflater.from(context).inflate(R.layout.loading_view, binding.rootLayout, false)
            binding.rootLayout.addView(loadingView)
            loadingView?.id = R.id.loadingRef
            // Defaults to an empty array, so a locally rendered tab whose data has no "items"
            // shows the no-data text.
            var items: JSONArray? = JSONArray()

            //getting data
            val bundle = arguments
            var data: String? = null
            bundle?.let {
                data = it.getString("data")
                // Calling toString on a missing key gives the text "null", not an empty string.
                mobile = it.getString("mobile").toString()
                operatorIcon = it.getString("operatoricon").toString()
                ctTitle = it.getString("cttitle").toString()
            }

            if (!TextUtils.isEmpty(data)) {
                packData = JSONObject(data!!)
                packsTitle = packData.optString("cttitle")
                if (packData.has("items") && packData.optJSONArray("items") != null) {
                    items = packData.getJSONArray("items")
                }
            }
            screenTitle = "Buypacks - $ctTitle - $packsTitle"
            packType = packData.optString("type")
            forceRefresh = mActivity.alertFlag
            AppLogger.logInfo(
                "PacksSubListing",
                "Request: ItemName: PacksSubListing onViewCreated: type: $packType, name: $packsTitle, refresh: forceRefresh: $forceRefresh, selectedSubTabId: ${
                    mActivity.pendingRequestId
                } , forceRefresh: ${mActivity.alertFlag}"
            )
            // Types "1", "2" and "6" are fetched from the server. Any other non-empty type is
            // rendered from its embedded items. With an empty type neither branch runs.
            if (!TextUtils.isEmpty(packData.optString("type"))) {
                if (packData.optString("type").equals("2", ignoreCase = true)
                    || packData.optString("type").equals("6", ignoreCase = true)
                    || packData.optString("type").equals("1", ignoreCase = true)
                ) {
                    // The mypacksRefresh preference set to 1 forces a refresh only for type "1",
                    // while cachetype "2" forces one for all three server types.
                    if (SecurePrefs.getInstance(
                            mActivity
                        ).getInt("mypacksRefresh") == 1
                    ) {
                        if (packData.optString("type").equals("1", ignoreCase = true)) forceRefresh =
                            true
                    }
                    if ("2" == packData.optString("cachetype")) forceRefresh = true
                    // 7 forces a fresh sync of the data collection
                    val syncNeeded = if (forceRefresh) {
                        7
                    } else {
                        AppUtils.getDataCollectionSyncState(
                            mActivity,
                            packData.optString("itemid")
                        )
                    }
                    // The time is stamped before the request, so a resume or broadcast arriving in
                    // the next 5 seconds does not send a second request.
                    lastUpdateTime = System.currentTimeMillis()
                    ApiRequests.getInstance().fastPackDataCollectionWithMobile(
                        mActivity, packData.optString("itemid"),
                        packData.optString("title"),
                        syncNeeded,
                        this, requestCode,false, mobile
                    )
                } else {
                    if (items != null && items.length() > 0) {
                        binding.recyclerView.visibility = View.VISIBLE
                        binding.headerText.visibility = View.GONE
                        showPacks(items)
                    } else {
                        binding.recyclerView.visibility = View.GONE
                        binding.headerText.text = AppStringsManager.getInstance().getStringOrResource(
                            binding.headerText.context, "nda", R.string.no_data_available
                        )
                        binding.headerText.visibility = View.VISIBLE
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }

    }

    /**
     * Re-requests the data collection only when at least 5 seconds have passed and the effective
     * sync state is 7. Example: a broadcast 3 s after a request returns at once. At 10 s with no
     * forced refresh and a stored state other than 7, it logs and returns without a request.
     */
    private fun silentUpdate() {
        try {
            if (packData != null) {
                if (System.currentTimeMillis() - lastUpdateTime < 5000) return
                if ("2" == packData.optString("cachetype")) forceRefresh = true
                var syncState = AppUtils.getDataCollectionSyncState(
                    mActivity,
                    packData.optString("itemid")
                )
                if (forceRefresh) syncState = 7
                AppLogger.logInfo(
                    "Silent update",
                    "Silent update: " + packType + ", title: " + packData.optString("title") + ", itemId: " + packData.optString(
                        "itemid"
                    ) + ", cacheType: " + syncState
                )
                // Only state 7 leads to a network call here, unlike onViewCreated, which sends a
                // request with any state.
                if (syncState != 7) return
                lastUpdateTime = System.currentTimeMillis()
                ApiRequests.getInstance().fastPackDataCollectionWithMobile(
                    mActivity, packData.optString("itemid"),
                    packData.optString("title"),
                    syncState,
                    this, requestCode,false, mobile
                )
            }
        } catch (e: java.lang.Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Expects the view's tag to be the pack's JSONObject; any other tag type makes the cast throw.
     * Items without offerinfo are ignored.
     */
    override fun onClick(view: View) {// Pack List Purchase Click
        val currentTime: Long = System.currentTimeMillis()
        if (currentTime - lastClickTime < 500) {
            AppLogger.logInfo(
                "TAG",
                "onClick in less than 500 millis failed: "
            )
            return
        }
        lastClickTime = System.currentTimeMillis()
        val itemData = view.tag as JSONObject
        val offerInfo = itemData.optJSONObject("offerinfo")
        AppLogger.logInfo("offerType", "offerType OfferInfo::$offerInfo")
        if (offerInfo == null) return
        val byopInfo = offerInfo.optJSONObject("byopinfo")
        val url = offerInfo.optString("url")
        // An offer with byopinfo or a usable url is handed straight to handleOfferClick. The url
        // is also compared with the text "null", which optString can return for JSON null values.
        if (byopInfo != null) {
            AppUtils.handleOfferClick(
                offerInfo,
                mActivity,
                mobile,
                operatorIcon,
                packData.optString("title"),
                screenTitle, true
            )
        } else if ("null" != url && !TextUtils.isEmpty(url)) {
            AppUtils.handleOfferClick(
                offerInfo,
                mActivity,
                mobile,
                operatorIcon, packData.optString("title"), screenTitle, true
            )
        } else {
            //hit eligibility api
            offerInfo.put("offerid", offerInfo.optString("offid"))
            offerInfo.put("price", offerInfo.optString("amount"))
            var aNumber = ""
            // The number is passed only when isNumberInList returns false for it; otherwise an
            // empty string is passed.
            if (!AppUtils.isNumberInList(mobile, mActivity)) aNumber = mobile
            BuyPackRequests.verifyOfferEligibility(
                mActivity, offerInfo,
                aNumber, this@PacksSubListing
            )
        }
    }

    /**
     * Callback from the eligibility check. returnObject carries the offer back and is re-parsed
     * from its string form; a null returnObject means nothing is done.
     */
    override fun onItemResult(
        aRequestID: Int,
        result: JSONObject,
        mobile: String,
        returnObject: Any?
    ) {
        AppLogger.logInfo("in onResponse", "in onOfferEligibilityResponse::$result")
        if (returnObject == null) return
        val offerObject = JSONObject(returnObject.toString())
        AppUtils.handleOfferType(mActivity, result, offerObject, mobile)
    }

    /**
     * Same pattern as onItemResult, but the returned offer goes back into handleOfferClick with
     * the final flag false rather than true.
     */
    override fun onItemSuccess(
        aRequestID: Int,
        result: JSONObject,
        intent: Intent?,
        returnObject: Any?
    ) {
        AppLogger.logInfo("in onResponse", "in onOfferEligibilityResponse::$result")
        if (returnObject == null) return
        AppUtils.handleOfferClick(
            JSONObject(returnObject.toString()), mActivity, mobile,
            operatorIcon, packData.optString(
                "title"
            ), screenTitle, false
        )
    }

    /**
     * Each response, whether from the first load or a silent update, is handled and then the
     * loading view is removed.
     */
    override fun onApiResponse(requestId: Int, results: Any?, isCachedData: Boolean, returnObject: Any?) {
        super.onApiResponse(requestId, results, isCachedData, returnObject)
        handleResponse(results, returnObject)
        removeLoadingView()
    }

    /**
     * Clearing the reference makes later calls do nothing, since both responses and errors call
     * this.
     */
    private fun removeLoadingView() {
        loadingView?.let {
            binding.rootLayout.removeView(loadingView)
            loadingView = null
        }
    }

    /**
     * On success it saves the item's page refresh time under data_collections_<itemid>_local, for
     * example data_collections_42_local for itemid "42", then renders the data. On failure it
     * removes that key and shows the no-data text. Parse errors are logged.
     */
    private fun handleResponse(results: Any?, returnObject: Any?) {
        try {
            if (results == null) return
            var itemObject: JSONObject? = null
            if (returnObject != null) {
                itemObject = JSONObject(returnObject.toString())
            }
            val response = JSONObject(results.toString())
            if (AppUtils.isStatusSuccess(response)) {
                if (itemObject != null) {
                    // itemObject comes from returnObject; when it is null no preference is written
                    // or removed.
                    val refreshTime = PageRefreshCache.getInstance().getItemRefreshTime(mActivity, itemObject.optString("itemid"))
                    if (!TextUtils.isEmpty(refreshTime)) {
                        SecurePrefs.getInstance(mActivity).putString(
                            "data_collections_" + itemObject.optString("itemid")
                                .toString() + "_local", refreshTime
                        )
                    }
                }
                handleData(response)
            } else {
                if (itemObject != null) {
                    SecurePrefs.getInstance(mActivity).remove(
                        "data_collections_" + itemObject.optString("itemid")
                            .toString() + "_local"
                    )
                }
                binding.headerText.text = AppStringsManager.getInstance().getStringOrResource(
                    binding.headerText.context,
                    "nda",
                    R.string.no_data_available
                )
                binding.headerText.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * If "data" is missing or is not an object, it returns and leaves the current list and header
     * as they are.
     */
    private fun handleData(response: JSONObject) { // handles the data collection response
        if (!response.has("data")) return
        val data = response.optJSONObject("data") ?: return
        val items = data.optJSONArray("items")
        if (items != null && items.length() > 0) {
            binding.headerText.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
            showPacks(items)
            return
        } else {
            binding.recyclerView.visibility = View.GONE
        }
        binding.headerText.text = AppStringsManager.getInstance().getStringOrResource(
            binding.headerText.context, "nda", R.string.no_data_available
        )
        binding.headerText.visibility = View.VISIBLE
    }

    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.pelnora.selfcare.app.updated.some.info")
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver, intentFilter)
    }

    /**
     * When the selected number differs from the account's msisdn after both go through
     * toLocalNumber, only items whose offerinfo has isgift true are kept. Example: three items
     * with one gift, shown for another number, leave a one-row list. If nothing remains, the
     * no-data text is shown, but the list's visibility is left as the caller set it.
     */
    private fun showPacks(items: JSONArray?) {
        var items = items
        if (items == null) return
        val filteredArray = JSONArray()
        val list = items.length()
        if (list > 0) {

            // only gift offers are shown when buying for another number
            if (mActivity.toLocalNumber(mActivity.msisdn) !=
                mActivity.toLocalNumber(mobile)
            ) {
                for (i in 0 until items.length()) {
                    val obj = items.optJSONObject(i)
                    val offerInfo = obj.optJSONObject("offerinfo")
                    if (offerInfo != null) {
                        if (offerInfo.optBoolean("isgift",
                                false)
                        ) {
                            filteredArray.put(obj)
                        }
                    }
                }
                items = filteredArray
            }
            if (items.length() > 0) {
                val adapter = VipAdapter(
                    items,
                    mActivity
                )
                adapter.setClickListener(this)
                // A new adapter and layout manager are set on each call, replacing any list shown
                // before.
                binding.recyclerView.layoutManager = LinearLayoutManager(mActivity)
                binding.recyclerView.adapter = adapter
                return
            }
        }
        binding.headerText.text = AppStringsManager.getInstance().getStringOrResource(
            binding.headerText.context, "nda", R.string.no_data_available
        )
        binding.headerText.visibility = View.VISIBLE
    }

    /**
     * Both event callbacks are required by the listener interfaces and do nothing here.
     */
    override fun onEvent(aRequestId: Int, aObject: Any?) {}

    override fun onStatusEvent(aRequestId: Int, aObject: Any?) {}

    /**
     * Keeps an already shown list and hides the message when the adapter has rows. With no adapter
     * or zero rows it shows the no-data text. In every case the loading view is removed.
     */
    override fun onError2(aRequestId: Int, errorMsg: String?) {
        super.onError2(aRequestId, errorMsg)
        if (binding.recyclerView.adapter != null) {
            val adapter =
                binding.recyclerView.adapter
            if (adapter != null) {
                val list = adapter.itemCount
                binding.headerText.text = AppStringsManager.getInstance().getStringOrResource(
                    binding.headerText.context,
                    "nda",
                    R.string.no_data_available
                )
                if (list <= 0) {
                    binding.headerText.visibility = View.VISIBLE
                } else {
                    binding.headerText.visibility = View.GONE
                }
            }
        } else {
            binding.headerText.text = AppStringsManager.getInstance().getStringOrResource(
                binding.headerText.context,
                "nda",
                R.string.no_data_available
            )
            binding.headerText.visibility = View.VISIBLE
        }
        removeLoadingView()
    }
}
