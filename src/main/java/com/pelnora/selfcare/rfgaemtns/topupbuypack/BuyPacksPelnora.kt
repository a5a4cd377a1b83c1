/*
 * Shows buy-pack categories as tabs over a ViewPager, one PacksListing page per category, with
 * pull-to-refresh. On view creation it requests the pack menu item id and, if one is already
 * stored, the category data. onApiResponse routes replies by request id: handleMenuResponse fills
 * in a missing menu item id and sends the first list request, and handleListResponse filters the
 * categories and rebuilds the pages through populateTabs and setupTabs. A refresh first passes the
 * selected tab's itemid and the chosen pack of the matching page to the activity, then refetches
 * under listRequestId. Tab styling is applied once in configureTab and changed by the selection
 * listener.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.adapters.BuyPacksTabsAdapter
import app.adapters.PriceListAdapter.SelectionListener
import app.core.ApiRequests
import app.core.AppStringsManager
import app.core.PageRefreshCache
import app.core.SecurePrefs
import app.core.TypefaceCache
import app.databinding.RefreshTabsBinding
import ApiCallbacks.ActionListener
import ApiCallbacks.CallbackListener
import appsupport.AppConfig
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelnora.selfcare.R
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.rfgaemtns.paymentpanel.PaymentPanelFragment
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.PacksListing
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import com.pelnora.selfcare.utils.ImageLoader
import com.pelnora.selfcare.utils.RequestLogWriter
import org.json.JSONArray
import org.json.JSONObject
import androidx.core.content.ContextCompat
/**
 * Receives ApiRequests results, dialog text results and confirm-button clicks; onEvent,
 * onStatusEvent and onItemSelected have empty bodies here.
 */
class BuyPacksPelnora : Parent(), View.OnClickListener, CallbackListener, ActionListener, SelectionListener {

    /**
     * Assigned in onCreateView; every later method reads views through it.
     */
    private lateinit var rBinding: RefreshTabsBinding
    /**
     * Read from the "tabId" argument, falling back to 0.
     */
    private var initialTabId = 0
    private var pagerAdapter: BuyPacksTabsAdapter? = null
    /**
     * Empty until it is read from SecurePrefs or taken from the menu response; while it is empty,
     * neither the first list request nor the refresh list request is sent.
     */
    private var buypackMenuItemId: String = ""
    /**
     * Request ids tell responses apart: 888 is the first list load, 889 is a pull-to-refresh load
     * (it also sets the forced-refresh flag), and 777 is the menu id lookup.
     */
    private val menuRequestId = 888
    private val listRequestId = 889
    private val buypackMenuRequestId = 777
    /**
     * Stays -1 when no tab matches the activity's pending main tab id; it is reset in setupTabs
     * and set in configureTab.
     */
    private var selectedTabIndex = -1
    /**
     * The mediator and the listener are kept so setupTabs can remove the previous ones before it
     * attaches new ones on each rebuild.
     */
    private var tabMediator: TabLayoutMediator? = null
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null
    private var mobile: String = ""
    private var operatorIcon: String = ""

    /**
     * The filtered category array, whose positions match tab and page positions; refresh and tab
     * selection look up a tab's itemid here by position.
     */
    private var mainTabs: JSONArray = JSONArray()

    companion object Factory {
        // The argument keys must match the ones read in onCreate, including the all-lowercase
        // "operatoricon".
        fun newInstance(tabId: Int, mobile: String, operatorIcon: String): BuyPacksPelnora {
            val fragment = BuyPacksPelnora()
            val args = Bundle()
            args.putInt("tabId", tabId)
            args.putString("mobile", mobile)
            args.putString("operatoricon", operatorIcon)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            initialTabId = requireArguments().getInt("tabId", 0)
            mobile = requireArguments().getString("mobile") ?: ""
            operatorIcon = requireArguments().getString("operatoricon") ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AppUtils.toggleLanguage(activity)
        rBinding = RefreshTabsBinding.inflate(inflater)

        try {
            rBinding.tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
            rBinding.viewPager.setCurrentItem(initialTabId)
        } catch (e: Exception) {
            AppLogger.logException(e)
        }

        return rBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        activity.updateHeader(R.color.secondary_text_color, R.color.secondary_text_color, false, "", false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With a stored menu item id, the list request goes out at once, using the sync state
        // stored for that id as its cache type; without one, the list waits for the menu response.
        buypackMenuItemId = SecurePrefs.getInstance(activity).getString("buypack_menu_itemid")
        if (!TextUtils.isEmpty(buypackMenuItemId)) {
            val syncState = AppUtils.getDataCollectionSyncState(activity, buypackMenuItemId)
            ApiRequests.getInstance().fastPackDataCollectionWithMobile(
                activity,
                buypackMenuItemId,
                "BuyPackMenuId",
                syncState,
                this,
                menuRequestId,
                false, ""
            )
        }

        // Always sent; its reply goes to handleMenuResponse, which uses the returned id only if
        // none was stored.
        ApiRequests.getInstance()
            .getFastTopUpDetails(activity, 3, this, buypackMenuRequestId, false)

        rBinding.swipeRefresh.setColorSchemeResources(
            R.color.colorDanger,
            R.color.colorDanger,
            R.color.colorDanger,
            R.color.colorDanger,
            R.color.colorDanger
        )
        rBinding.swipeRefresh.setProgressViewOffset(true, 100, 300)
        // A pull-to-refresh stays disabled in the spinner state until scheduleRefreshReset runs
        // after a list response or a list error.
        rBinding.swipeRefresh.setOnRefreshListener {
            reloadBuypacks()
        }
        rBinding.root.requestLayout()
        rBinding.root.invalidate()
    }

    private fun reloadBuypacks() {
        try {
            AppLogger.logInfo("BUYPACKS", "BUYPACKS: onViewCreated: cacheType: 7, buypackMenuItemId: $buypackMenuItemId")

            // optJSONObject returns null for position -1 (no tab selected) or an index past
            // mainTabs; the pending-id bookkeeping is then skipped, but the refetch still happens.
            val selectedTab = mainTabs.optJSONObject(rBinding.tabLayout.selectedTabPosition)
            if (selectedTab != null) {
                activity.setPendingPaymentCode(selectedTab.optInt("itemid"))
                AppLogger.logInfo(
                    "Selected Tab",
                    "REFRESH BUYPACKS main tab id set: $selectedTab" +
                            ", maintabid: ${activity.pendingRequestId}"
                )

                // Only the PacksListing whose getItemId equals activity.pendingRequestId records
                // its selection; a selected id of 0 stores an empty popup id instead of "0".
                childFragmentManager.fragments.forEach { fragment ->
                    if (fragment is PacksListing) {
                        AppLogger.logInfo(
                            "Selected Tab",
                            "REFRESH BUYPACKS Sub tab id set: ${fragment.getItemId()}"
                        )
                        if (activity.pendingRequestId == fragment.getItemId()) {
                            if (fragment.getSelectedItemId() != 0)
                                activity.setPendingPopupId("${fragment.getSelectedItemId()}")
                            else
                                activity.setPendingPopupId("")
                        }
                    }
                }

                AppLogger.logInfo(
                    "Selected Tab",
                    "REFRESH BUYPACKS main tab id FINAL: maintabid: ${activity.pendingRequestId}, " +
                            "subtabId: ${activity.campaignSource}"
                )
            }

            // Cache type 7 under listRequestId, so the response rebuilds the tabs with the
            // forced-refresh flag set.
            if (!TextUtils.isEmpty(buypackMenuItemId)) {
                ApiRequests.getInstance().fastPackDataCollectionWithMobile(
                    activity,
                    buypackMenuItemId,
                    "BuyPackMenuId",
                    7,
                    this,
                    listRequestId,
                    false, ""
                )
            }
        } catch (ex: Exception) {
            AppLogger.logException(ex)
        }
    }

    /**
     * Responses with any other request id reach only the superclass.
     */
    override fun onApiResponse(requestId: Int, results: Any?, cached: Boolean, returnObject: Any?) {
        super.onApiResponse(requestId, results, cached, returnObject)
        if (requestId == buypackMenuRequestId)
            handleMenuResponse(results)
        else if (requestId == menuRequestId || requestId == listRequestId)
            handleListResponse(results, returnObject, requestId)
    }

    private fun handleMenuResponse(results: Any?) {
        val jsonObject = JSONObject(results.toString())
        // A status_code of "0" means success; any other value shows status_desc in a snackbar.
        if (jsonObject.optString("status_code").equals("0", true)) {
            val menuItemId = jsonObject.optString("buypack_menu_itemid")
            // The returned id is used only when none was stored, so no second list request is sent
            // when onViewCreated already sent one.
            if (TextUtils.isEmpty(buypackMenuItemId)) {
                buypackMenuItemId = menuItemId
                val itemId: Int = AppUtils.getDataCollectionSyncState(activity, menuItemId)
                ApiRequests.getInstance()
                    .fastPackDataCollectionWithMobile(
                        activity,
                        menuItemId,
                        "BuypackMenuId",
                        itemId,
                        this,
                        menuRequestId,
                        false, ""
                    )
            }
        } else {
            activity.showInfoSnackbar(getString(R.string.app_name), jsonObject.optString("status_desc"))
        }
    }

    private fun handleListResponse(results: Any?, returnObject: Any?, requestId: Int) {
        try {
            // Scheduled first, so the refresh spinner stops even when results are null or parsing
            // throws.
            scheduleRefreshReset()

            if (results != null) {
                // returnObject carries the itemid of the request, which names the SecurePrefs key
                // below.
                val returnObjectJson: JSONObject? =
                    if (returnObject != null) JSONObject(returnObject.toString()) else null
                val jsonObject = JSONObject(results.toString())
                val isStatusSuccess = AppUtils.isStatusSuccess(jsonObject)
                if (isStatusSuccess) {
                    rBinding.dividerView.visibility = View.GONE

                    returnObjectJson?.apply {
                        // On success, the page refresh time for this itemid is copied into the key
                        // data_collections_<itemid>_local, unless no time is recorded; on failure
                        // the same key is removed.
                        val lastRefreshTime = PageRefreshCache.getInstance()
                            .getItemRefreshTime(activity, optString("itemid"))
                        if (!TextUtils.isEmpty(lastRefreshTime)) {
                            SecurePrefs.getInstance(activity).putString(
                                "data_collections_${optString("itemid")}_local",
                                lastRefreshTime
                            )
                        }
                    }

                    // True only for refresh responses; populateTabs sets the same flag again.
                    activity.pendingFlag = requestId == listRequestId
                    populateTabs(jsonObject, requestId == listRequestId)
                } else {
                    rBinding.dividerView.visibility = View.GONE
                    returnObjectJson?.apply {
                        SecurePrefs.getInstance(activity).remove(
                            "data_collections_${optString("itemid")}_local"
                        )
                    }

                    // A non-success status leaves the existing tabs in place and shows the no-data
                    // text above them.
                    rBinding.titleText.text = AppStringsManager.getInstance().getStringOrResource(
                        rBinding.titleText.context, "nda", R.string.no_data_available
                    )
                    rBinding.titleText.visibility = View.VISIBLE
                }
            }
        } catch (ex: Exception) {
            AppLogger.logException(ex)
            // Besides logcat, the exception message is written to the request log under this
            // screen's label.
            RequestLogWriter.writeRequestLog(
                context, "reqTimeStr",
                "BuyPacks Pelnora - ",
                "",
                "", "", "excepTitle", ex.message, 0L
            )
        }
    }

/**
 * Returns true only when at least one tab survives filtering; a missing "data" key or an empty
 * filtered list returns false. Each call builds a new adapter, replacing all previous pages.
 */
private fun populateTabs(jsonObject: JSONObject, isForceRefresh: Boolean): Boolean {
    activity.pendingFlag = isForceRefresh
    pagerAdapter = BuyPacksTabsAdapter(this)
    rBinding.tabLayout.removeAllTabs()

    if (jsonObject.has("data")) {
        val dataObj = jsonObject.optJSONObject("data")
        // If "data" or its "items" array is missing, this cast throws; handleListResponse then
        // catches it after the old tabs were already removed.
        val dataArray = dataObj?.optJSONArray("items") as JSONArray

        val filteredArray = filterTabs(dataArray)
        // Replaced before the length check, so an empty filtered list also empties mainTabs.
        mainTabs = filteredArray

        if (filteredArray.length() > 0) {
            rBinding.tabLayout.visibility = View.VISIBLE

            for (i in 0 until filteredArray.length()) {
                val tabObj = filteredArray.getJSONObject(i)
                val categoryTitle = tabObj.optString("cttitle")
                // Each category's packs are handed to PacksListing as a JSON string; a missing
                // "items" becomes "[]".
                val itemsArray = tabObj.optJSONArray("items") ?: JSONArray()
                val itemsData = itemsArray.toString()
                val typeId = tabObj.optString("type")
                val tabItemId = tabObj.optInt("itemid", 0)

                val packsListingFragment = PacksListing.newInstance(
                    itemsData,
                    typeId,
                    tabItemId,
                    mobile,
                    operatorIcon,
                    categoryTitle,
                    tabObj.optBoolean("nosubtabs", false)
                )
                // getString throws if a category has no "title"; the exception ends in
                // handleListResponse's catch.
                pagerAdapter!!.addFragment(packsListingFragment, tabObj.getString("title"))
            }

            // The tabs are cleared again before the adapter is attached; setupTabs then recreates
            // them through the mediator.
            rBinding.tabLayout.removeAllTabs()
            rBinding.viewPager.adapter = pagerAdapter
            setupTabs(filteredArray)
            return true
        }

        // Reached when every category was filtered out.
        rBinding.tabLayout.visibility = View.GONE
        rBinding.titleText.text = AppStringsManager.getInstance().getStringOrResource(
            rBinding.titleText.context, "nda", R.string.no_data_available
        )
        rBinding.titleText.visibility = View.VISIBLE
        return false
    }
    return false
}

    // Drops type "4" tabs unless AppUtils.shouldShowB2bIcon allows them for this user type,
    // and "showonlylogin" tabs when the shown number is not the logged-in one.
    private fun filterTabs(jsonArray: JSONArray?): JSONArray {

        val arrayTmp = JSONArray()
        if (jsonArray != null) {
            val jsonArraySize = jsonArray.length()
            for (i in 0 until jsonArraySize) {
                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject.optString("type").equals("4", true)) {
                    // A type "4" tab also needs b2busertype, compared ignoring case, to differ
                    // from AppConfig.B2B_USER_TYPE; if either check fails, the tab is dropped
                    // whatever its showonlylogin value.
                    if (AppUtils.shouldShowB2bIcon(activity)) {
                        if (!SecurePrefs.getInstance(activity).getString("b2busertype").equals(
                                AppConfig.B2B_USER_TYPE,
                                true
                            )
                        ) {
                            if (jsonObject.optString("showonlylogin") == "true") {
                                // Both numbers go through toLocalNumber, so two formats of the
                                // same number count as equal.
                                if (AppUtils.toLocalNumber(
                                        activity,
                                        AppUtils.getMsisdn(activity)
                                    ) == AppUtils.toLocalNumber(activity, mobile)
                                ) {
                                    arrayTmp.put(jsonObject)
                                }
                            } else {
                                arrayTmp.put(jsonObject)
                            }
                        }
                    }

                } else {
                    // showonlylogin is compared exactly to "true": a value of "True" or a boolean
                    // JSON true read as the string "true" differ in this way, and only the exact
                    // string "true" restricts the tab. For example, "True" keeps the tab for every
                    // number.
                    if (jsonObject.optString("showonlylogin") == "true") {
                        if (AppUtils.toLocalNumber(
                                activity,
                                AppUtils.getMsisdn(activity)
                            ) == AppUtils.toLocalNumber(activity, mobile)
                        ) {
                            arrayTmp.put(jsonObject)
                        }
                    } else {
                        arrayTmp.put(jsonObject)
                    }

                }
            }
        }
        return arrayTmp
    }

    override fun onEvent(aRequestId: Int, aObject: Any?) {
    }

    override fun onStatusEvent(aRequestId: Int, aObject: Any?) {
    }

    override fun onError2(aRequestId: Int, errorCode: String?) {
        super.onError2(aRequestId, errorCode)
        // Besides the two list requests, error code -2000 also hides the divider and re-enables
        // pull-to-refresh.
        if (aRequestId == menuRequestId || aRequestId == listRequestId || aRequestId == -2000) {
            rBinding.dividerView.visibility = View.GONE
            scheduleRefreshReset()
        }
    }

    override fun onItemSelected(obj: JSONObject) {
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btnConfirm) {
            // Only btnConfirm is handled; it passes the displayed mobile number along with the
            // request code.
            activity.requestCameraThenRun(37777, mobile)
        }
    }

    override fun onTextResult(aRequestID: Int, result: String, intent: Intent?) {
        // A dialog opens only for an empty result; its message is the intent's status_desc, which
        // may be null.
        if (TextUtils.isEmpty(result)) {
            var intentMessage = intent?.getStringExtra("status_desc")
            activity.showMoaDialog(
                R.layout.app_dialog, -111, "", intentMessage, PaymentPanelFragment.getRequestId(),
                AppStringsManager.getInstance().getStringOrResource(activity, "tryagain", R.string.tryagain), "",
                this, null, false
            )
        }
    }


    private fun scheduleRefreshReset() {
        AppLogger.logInfo("API PB FLAG", "API PB FLAG: PULL TO REFRESH ENABLED: ")
        // After 500 ms on the main looper, the spinner stops and pull-to-refresh is re-enabled.
        android.os.Handler(android.os.Looper.getMainLooper())
            .postDelayed({ resetRefreshLayout() }, 500)
    }

    private fun resetRefreshLayout() {
        rBinding.swipeRefresh.isRefreshing = false
        rBinding.swipeRefresh.isEnabled = true
    }

    private fun setupTabs(jsonArray: JSONArray) {
        // The old mediator and listener are removed first, so earlier listeners do not fire on the
        // rebuilt tabs.
        tabMediator?.detach()
        tabSelectedListener?.let { rBinding.tabLayout.removeOnTabSelectedListener(it) }
        rBinding.tabLayout.removeAllTabs()
        selectedTabIndex = -1

        // attach() builds one tab per page right away and calls configureTab for each, which is
        // when selectedTabIndex gets set.
        tabMediator = TabLayoutMediator(rBinding.tabLayout, rBinding.viewPager) { tab, position ->
            configureTab(tab, position, jsonArray)
        }.also { it.attach() }

        tabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(transactionsTab: TabLayout.Tab) {
                try {
                    AppLogger.logInfo(
                        "BYOPFast",
                        "BUYPACK : Check: Main: ${mainTabs.optJSONObject(transactionsTab.position)}"
                    )
                    // A position with no entry in mainTabs makes this throw; the catch below logs
                    // it and skips the rest of the styling.
                    activity.setLoyaltyStep(mainTabs.optJSONObject(transactionsTab.position).optInt("itemid"))

                    val view = transactionsTab.customView as? ConstraintLayout
                    val bgLayout = view?.findViewById<ConstraintLayout>(R.id.customTabBgLayout)
                    val tvTabLabelText = view?.findViewById<TextView>(R.id.tvTabLabelText)

                    tvTabLabelText?.setTextColor(ContextCompat.getColor(activity, R.color.primary_color))
                    tvTabLabelText?.setTypeface(
                        TypefaceCache.getInstance(this@BuyPacksPelnora.context).getLightFont(),
                        Typeface.BOLD
                    )
                    activity.setStrokeColorRes(transactionsTab.customView, R.color.primary_color)

                    // Switches pages without animation; the pager ignores swipes, so this listener
                    // is the only way to change pages.
                    rBinding.viewPager.setCurrentItem(transactionsTab.position, false)
                    // Throws if the tab has no custom view; the catch logs it, and the text
                    // styling above has already been applied.
                    bgLayout!!.setBackgroundResource(R.drawable.rounded_corner_white_left)
                } catch (ex: Exception) {
                    AppLogger.logException(ex)
                }
            }

            override fun onTabUnselected(transactionsTab: TabLayout.Tab) {
                AppLogger.logInfo("onTabUnselected", "onTabUnselected ${transactionsTab.position}")
                // The unselected style reverses the selected one: secondary text color, title
                // font, no-left-separator background and divider stroke.
                val view = transactionsTab.customView as ConstraintLayout
                val bgLayout = view.findViewById<ConstraintLayout>(R.id.customTabBgLayout)
                val tvTabLabelText = view.findViewById<TextView>(R.id.tvTabLabelText)

                tvTabLabelText?.setTextColor(ContextCompat.getColor(activity, R.color.secondary_text_color))
                tvTabLabelText?.setTypeface(
                    TypefaceCache.getInstance(this@BuyPacksPelnora.context).getTitleFont(),
                    Typeface.NORMAL
                )
                bgLayout.setBackgroundResource(R.drawable.rounded_corner_no_left_seperator)
                activity.setStrokeColorRes(transactionsTab.customView, R.color.divider_color)
            }

            override fun onTabReselected(transactionsTab: TabLayout.Tab) {}
        }
        rBinding.tabLayout.addOnTabSelectedListener(tabSelectedListener!!)

        rBinding.tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        // Reaches each tab view inside the TabLayout's first child, removes its minimum width and
        // adds right padding scaled from 10 by AppUtils.scaleForScreenWidth.
        for (i in 0 until rBinding.tabLayout.tabCount) {
            val tabLayout = rBinding.tabLayout.getChildAt(0) as ViewGroup
            val tabView = tabLayout.getChildAt(i)
            tabView.minimumWidth = 0
            tabView.setPadding(0, 0, AppUtils.scaleForScreenWidth(10, activity), 0)
        }

        // The pager moves only when a matching tab was found at a position other than 0; position
        // 0 is already the pager's default page.
        if (selectedTabIndex != 0 && selectedTabIndex != -1)
            rBinding.viewPager.setCurrentItem(selectedTabIndex, false)
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int, jsonArray: JSONArray) {
        val inflater = LayoutInflater.from(activity)
        // A new custom view is inflated for each tab, so no styling carries over between rebuilds.
        val customView = inflater.inflate(R.layout.custom_tab_layout_view, null)
        val layoutBgId = customView.findViewById<ConstraintLayout>(R.id.customTabBgLayout)
        val imageViewIcons = customView.findViewById<ImageView>(R.id.imageViewIcons)
        val tvTabLabelText = customView.findViewById<TextView>(R.id.tvTabLabelText)
        val mainMenuItemDetails = jsonArray.optJSONObject(position)

        // Remembers the position of the tab whose itemid matches the pending main tab id
        if (activity.pendingRequestId != 0 && mainMenuItemDetails != null) {
            // Compared as strings: a pending id of 12 matches a tab whose itemid is 12 or "12".
            if (activity.pendingRequestId.toString() == mainMenuItemDetails.optString("itemid"))
                selectedTabIndex = position
        }

        ImageLoader.loadImageWithError(
            activity,
            mainMenuItemDetails?.optString("icon") ?: "",
            imageViewIcons,
            R.drawable.logo_icon

        )
        // Position 0 starts with the selected style to match the default page; every other tab
        // starts unselected.
        if (position == 0) {
            tvTabLabelText?.setTextColor(ContextCompat.getColor(activity, R.color.primary_color))
            activity.setStrokeColorRes(customView, R.color.primary_color)
            tvTabLabelText?.setTypeface(null, Typeface.BOLD)
            tab.customView = customView
            layoutBgId.setBackgroundResource(R.drawable.rounded_corner_white_left)
        } else {
            tvTabLabelText?.setTextColor(ContextCompat.getColor(activity, R.color.secondary_text_color))
            activity.setStrokeColorRes(customView, R.color.divider_color)
            tab.customView = customView
            layoutBgId.setBackgroundResource(R.drawable.rounded_corner_no_left_seperator)
        }
        // The title comes from the adapter, which holds the same "title" added in populateTabs.
        tvTabLabelText?.text = pagerAdapter?.getTitle(position)

        // Set again for every tab: it keeps one page on each side and disables swiping, so pages
        // change only through tab selection.
        rBinding.viewPager.offscreenPageLimit = 1
        rBinding.viewPager.isUserInputEnabled = false
    }
}
