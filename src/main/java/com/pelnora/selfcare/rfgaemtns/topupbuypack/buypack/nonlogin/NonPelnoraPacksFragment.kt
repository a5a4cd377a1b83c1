/*
 * Fetches data pack offers for one operator and biller code and shows them as tabs, with a shimmer
 * placeholder while loading and a footer message when there is nothing to show. onCreate reads the
 * arguments, and onViewCreated adds the placeholder and starts the first request. Pull-to-refresh
 * starts later requests, and results come back through onApiResponse or onError2. A successful
 * response goes to populateOffers, which fills the pager adapter and then calls setupViewPager to
 * link the tabs through configureTab and the selection listener. shimmerView, adapter, tabMediator
 * and tabSelectedListener persist across refreshes, so each rebuild first clears or detaches the
 * previous ones.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.nonlogin

import app.adapters.TabsPagerAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import ApiCallbacks.ResponseListener
import appsupport.AppConfig
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelnora.selfcare.R
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.NonPelnoraPacksListing
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import app.core.ApiRequests
import app.core.AppStringsManager
import app.databinding.TabbedPagerBindingBase
import org.json.JSONArray
import org.json.JSONObject
import androidx.core.content.ContextCompat
/**
 * Passes itself as the ResponseListener to ApiRequests, so request results arrive in onApiResponse
 * and onError2 below.
 */
class NonPelnoraPacksFragment : Parent(), View.OnClickListener, ResponseListener {
    private lateinit var llShimmerLayout: LinearLayout
    /**
     * Non-null only while the placeholder is attached; both result handlers check it before
     * removing the view, so removal happens at most once per load.
     */
    private var shimmerView: View? = null
    private lateinit var mBinding: TabbedPagerBindingBase
    private lateinit var adapter: TabsPagerAdapter
    private var operatorId = ""
    /**
     * Every request is sent with this id, and results are matched against it to ignore other
     * requests on the same listener.
     */
    private var offersRequestCode = 100
    private var mobile = ""
    private var billerCode = ""
    /**
     * Hex colour string applied as the label background of the selected tab, and of every tab when
     * it is first built.
     */
    private var tabColor = ""
    /**
     * Kept so setupViewPager can detach the previous mediator and remove the previous listener
     * before attaching new ones; otherwise a refresh would stack duplicate listeners.
     */
    private var tabMediator: TabLayoutMediator? = null
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null

    companion object {

        /**
         * Stores all six values under lower-case keys; onCreate reads four of them, and
         * populateOffers reads packcolor and packstroke each time it builds tabs.
         */
        fun newInstance(
            mobile: String,
            opid: String,
            billerCode: String,
            tabColor: String,
            packColor: String,
            packStroke: String
        ): NonPelnoraPacksFragment {
            val fragment = NonPelnoraPacksFragment()
            val args = Bundle()
            args.putString("mobile", mobile)
            args.putString("opid", opid)
            args.putString("billercode", billerCode)
            args.putString("tabcolor", tabColor)
            args.putString("packcolor", packColor)
            args.putString("packstroke", packStroke)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The string templates turn a missing key into the text "null" rather than a null
            // value, so these fields are never null.
            mobile = "${requireArguments().getString("mobile")}"
            operatorId = "${requireArguments().getString("opid")}"
            billerCode = "${requireArguments().getString("billercode")}"
            tabColor  = "${requireArguments().getString("tabcolor")}"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AppLogger.logInfo("NonPelnoraPacksFragment", "NonPelnoraPacksFragment onCreateView::")
        AppUtils.toggleLanguage(activity)
        // The binding is a lateinit field, so it must be inflated here before onViewCreated or any
        // result handler touches it.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_topup_nonooredoo_packs, container, false)
        mBinding.tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        adapter = TabsPagerAdapter(this)
        mBinding.tabLayout.canScrollHorizontally(1)
        return mBinding.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (AppConfig.shimmerEnabled) {
            // Adds the shimmer placeholder once while the offers load
            llShimmerLayout = mBinding.root
            val existing = llShimmerLayout.getChildAt(0)
            val shimmerId = R.id.fl_shimmer
            if (existing == null || existing.id != shimmerId) {
                val inflater = LayoutInflater.from(context)
                shimmerView = inflater.inflate(R.layout.layout_shimmer, llShimmerLayout, false)
                llShimmerLayout.addView(shimmerView)
                // The id is set after inflation so the first-child check above can recognise the
                // placeholder on a later call.
                shimmerView?.id = shimmerId
            }
        }
        // The request passes activity as the context, so it is only started while the fragment is
        // attached.
        if (isAdded) {
            loadOffers(3)
        }

        mBinding.refreshLayout.setColorSchemeResources(
            R.color.color_pelnora_maroon,
            R.color.color_pelnora_maroon,
            R.color.color_pelnora_maroon,
            R.color.color_pelnora_maroon,
            R.color.color_pelnora_maroon)
        mBinding.refreshLayout.setOnRefreshListener {
            AppLogger.logInfo("BuyPack Container", "BuyPack Container onRefresh::")
            // A refresh uses a different cacheType value from the first load; both go through
            // loadOffers.
            loadOffers(7)
        }
    }
    override fun onClick(v: View) {
    }

    private  fun loadOffers(cacheType: Int) {
        // The result is delivered asynchronously to this fragment under offersRequestCode.
        ApiRequests.getInstance().getFastOtherDataPacks(activity, cacheType, this, offersRequestCode, operatorId, billerCode);
    }

    /**
     * The refresh indicator is reset only for the offers id or -2000, but every error removes the
     * placeholder, hides the tabs and pager, and shows the "nda" footer text.
     */
    override fun onError2(aRequestId: Int,  errorCode: String) {
        super.onError2(aRequestId, errorCode)
        if (aRequestId == offersRequestCode || aRequestId == -2000) {
            scheduleRefreshReset()
        }
        if (shimmerView != null) {
            llShimmerLayout.removeView(shimmerView)
            shimmerView = null
        }
        mBinding.tabLayout.visibility = View.GONE
        mBinding.viewPager.visibility = View.GONE
        mBinding.footerText.text = AppStringsManager.getInstance().getStringOrResource(mBinding.footerText.context, "nda", R.string.nda);
        mBinding.footerText.visibility = View.VISIBLE
    }

    override fun onApiResponse(requestId: Int, results: Any?,  isCachedData: Boolean, returnObject: Any?) {
        super.onApiResponse(requestId, results, isCachedData, returnObject)
        try {
            AppLogger.logInfo("NonPelnoraPacksFragment", "NonPelnoraPacksFragment onFinish");
            // Responses with any other id are ignored here.
            if (requestId == offersRequestCode) {

                // Stop refresh UI
                scheduleRefreshReset()

                if (shimmerView != null) {
                    llShimmerLayout.removeView(shimmerView)
                    shimmerView = null
                }
                // The result is converted to a string and parsed, so either a JSONObject or its
                // JSON text works; unparseable text throws and is only logged.
                val response = JSONObject("$results");
                if  (!AppUtils.isStatusSuccess(response)) {
                    mBinding.tabLayout.visibility = View.GONE
                    mBinding.viewPager.visibility = View.GONE
                    mBinding.footerText.text = AppStringsManager.getInstance().getStringOrResource(mBinding.footerText.context, "nda", R.string.nda)
                    mBinding.footerText.visibility = View.VISIBLE
                } else {
                    AppLogger.logInfo("NonPelnoraPacksFragment", "NonPelnoraPacksFragment onFinish::" + response);
                    val offersArray = response.optJSONArray("offerType")
                    // A successful status without an offerType array leaves the current tabs and
                    // footer as they are.
                    if (offersArray != null) {
                        AppLogger.logInfo("NonPelnoraPacksFragment", "NonPelnoraPacksFragment onFinish::" + offersArray);
                        populateOffers(offersArray)
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Builds one tab per offer group that has a non-empty "offers" array; for example, three
     * groups where the second has no offers give two tabs. All tabs get the same default title,
     * and each listing receives its offers as a JSON string. Returns true when the array was
     * non-empty, and false for an empty array or after any exception.
     */
    private fun populateOffers(offersArray: JSONArray): Boolean {
        try {
            if (offersArray.length() > 0) {
                val packColor = "${requireArguments().getString("packcolor")}"
                val packStroke = "${requireArguments().getString("packstroke")}"
                // Clearing first makes a refresh replace the tabs instead of appending to them.
                adapter.clearTabs()
                for (i in 0 until offersArray.length()) {
                    val offerConfig = offersArray.getJSONObject(i)
                    val offersList = offerConfig.optJSONArray("offers")
                    if (offersList != null && offersList.length() > 0) {
                        AppLogger.logInfo("NonPelnoraPacksListing", "NonPelnoraPacksFragment NonPelnoraPacksListing Offers::" + offersList);
                        adapter.addTab(NonPelnoraPacksListing.newInstance(mobile, billerCode, offersList.toString(), packColor, packStroke), activity.getString(R.string.default_tab_text))
                    }
                }
                mBinding.tabLayout.removeAllTabs()
                // The adapter is reassigned after adding tabs so the pager sees the new page count
                // before the mediator is attached.
                mBinding.viewPager.adapter = adapter
                setupViewPager(offersArray)
                AppLogger.logInfo("BUYPACKS", "BUYPACKS: PAGE: setCurrentItem: selectedTab no: $operatorId")
                return true
            }
        }catch (e : Exception) {
            AppLogger.logException(e)
        }
        return false
    }
    private fun  scheduleRefreshReset() {
        // Posts to the main looper with a 500 ms delay, so the spinner stays visible briefly even
        // when the response is immediate.
        Handler(Looper.getMainLooper()).postDelayed({
            resetRefreshState()
        }, 500)
    }

    private fun resetRefreshState() {
        mBinding.refreshLayout.setRefreshing(false)
        // Re-enabling the refresh layout allows the next pull-to-refresh.
        mBinding.refreshLayout.isEnabled = true
    }
    private fun setupViewPager(offers: JSONArray) {
        try {
            AppLogger.logInfo("NonPelnoraPacksFragment", "NonPelnoraPacksFragment setupViePager::" + offers);
            mBinding.tabLayout.removeAllTabs()
            tabMediator?.detach()
            // On attach, the mediator creates one tab per adapter page and calls configureTab for
            // each, giving every tab its custom title view.
            tabMediator = TabLayoutMediator(mBinding.tabLayout, mBinding.viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, i -> configureTab(this, tab, i) })
            tabMediator?.attach()
            tabSelectedListener?.let { mBinding.tabLayout.removeOnTabSelectedListener(it) }
            tabSelectedListener = object : TabLayout.OnTabSelectedListener {
                // The selected tab gets white text and the tabColor background, and the page
                // switches without a scroll animation.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    try {
                        AppLogger.logInfo("onTabSelected", "onTabSelected " + tab.position)
                        val tabCustomView = tab.customView as ConstraintLayout?
                        val tabLabelView = tabCustomView!!.findViewById<TextView>(R.id.tv_tab_title)
                        tabLabelView.setTextColor(ContextCompat.getColor(activity, R.color.color_white))
                        activity.setDrawableColorHex(tabLabelView, tabColor)
                        mBinding.viewPager.setCurrentItem(tab.position, false)
                    } catch (e: java.lang.Exception) {
                        AppLogger.logException(e)
                    }
                }

                // The unselected tab goes back to black text on a white background; both handlers
                // require the custom view set by configureTab.
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    try {
                        AppLogger.logInfo("onTabUnselected", "onTabUnselected " + tab.position)
                        val tabCustomView = tab.customView as ConstraintLayout?
                        val tabLabelView = tabCustomView!!.findViewById<TextView>(R.id.tv_tab_title)
                        tabLabelView.setTextColor(ContextCompat.getColor(activity, R.color.color_black))
                        activity.setDrawableColorRes(tabLabelView, R.color.color_white)
                    } catch (e: java.lang.Exception) {
                        AppLogger.logException(e)
                    }
                }
                override fun onTabReselected(tab: TabLayout.Tab) { }
            }
            mBinding.tabLayout.addOnTabSelectedListener(tabSelectedListener!!)
            val tabsCount = mBinding.tabLayout.tabCount
            for (i in 0 until tabsCount) {
                // Tab views are children of the TabLayout's first child; each loses its minimum
                // width and gets right-hand padding scaled by the screen width.
                val vg = mBinding.tabLayout.getChildAt(0) as ViewGroup
                val tab = vg.getChildAt(i)
                tab.minimumWidth = 0
                tab.setPadding(0, 0, AppUtils.scaleForScreenWidth(10, activity), 0)
            }

        } catch (e: java.lang.Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Every tab starts with the tabColor background. Only index 0 keeps white text, so the first
     * tab looks selected before any selection event. The pager settings are applied on every call,
     * and disabling user input means pages change only through tab taps.
     */
    private fun configureTab(offersListing: NonPelnoraPacksFragment, tab: TabLayout.Tab, i: Int) {
        try {
            val tabCustomView = offersListing.layoutInflater.inflate(R.layout.tab_title, null) as ConstraintLayout
            val tabLabelView = tabCustomView.findViewById<TextView>(R.id.tv_tab_title)
            tabLabelView.gravity = Gravity.CENTER
            activity.setDrawableColorHex(tabLabelView, tabColor)
            tabLabelView.setTextColor(ContextCompat.getColor(activity, R.color.color_white))
            tabLabelView.text = adapter.getTitle(i)
            if (i == 0) {
                tabLabelView.setTextColor(ContextCompat.getColor(activity, R.color.color_white))
                tab.customView = tabCustomView

            } else {
                tabLabelView.setTextColor(ContextCompat.getColor(activity, R.color.color_black))
                tab.customView = tabCustomView
            }

            mBinding.viewPager.offscreenPageLimit = 1
            mBinding.viewPager.isUserInputEnabled = false
        } catch (e: java.lang.Exception) {
            AppLogger.logException(e)
        }
    }
}
