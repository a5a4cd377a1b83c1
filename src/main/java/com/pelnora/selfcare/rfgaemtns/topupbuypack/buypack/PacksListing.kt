/*
 * Shows a tabbed pager of pack categories built from a JSON array passed in the fragment
 * arguments. onViewCreated reads the arguments, parses the array, creates the adapter and calls
 * loadPacks. loadPacks filters the entries into items, and setupTabs then adds one child fragment
 * per entry, chosen by its "type", before attaching a TabLayoutMediator. Tab positions follow the
 * order of items, so getSelectedItemId and the tab listener look entries up in items by tab
 * position. A match on the host activity's campaignSource selects the starting tab, and onResume
 * rebuilds the tabs for type "1" when a stored refresh flag is set.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack

import app.adapters.BuyPacksTabsAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import appsupport.AppConfig
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelnora.selfcare.R
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.rfgaemtns.blankpage.BlankFragment
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import app.core.AppStringsManager
import app.core.DeeplinkHandler
import app.core.SecurePrefs
import app.databinding.TabPagerBinding
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fragment that also acts as a click listener: onClick shows a snackbar with the "name" of the
 * JSONObject stored in the clicked view's tag.
 */
class PacksListing : Parent(), View.OnClickListener {
    private lateinit var binding: TabPagerBinding
    private var pagerAdapter: BuyPacksTabsAdapter? = null
    /**
     * Read from the "itemid" argument and returned unchanged by getItemId.
     */
    private var itemId = 0
    private var noSubTabs = false
    /**
     * Holds the filtered entries, so index i is the entry behind tab and page i.
     */
    private var items = JSONArray()
    /**
     * Stays -1 when no entry matches campaignSource. setupTabs never resets it, so a match from an
     * earlier load carries over to later reloads.
     */
    private var selectedTabIndex = -1
    private var data: JSONArray = JSONArray()
    private var type: String = ""
    private var mobile: String = ""
    private var operatoricon: String= ""
    private var cttitle: String = ""
    private var tabMediator: TabLayoutMediator? = null
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null
    public fun getItemId(): Int {
        return itemId;
    }

    /**
     * An index of -1 (no tab selected) or one past the end makes optJSONObject return null, and
     * the result then falls back to 0.
     */
    fun getSelectedItemId():Int{
        return if (items!=null){
            items.optJSONObject(binding.tabLayout.getSelectedTabPosition())?.optInt("itemid")?:0
        }else{
            0;
        }
    }

    /**
     * reselectDefaultTab is passed through unchanged to every child fragment. Empty data hides the
     * pager and shows the "nda" text instead.
     */
    private fun loadPacks(reselectDefaultTab: Boolean) {
        if (data.length() > 0) {
            binding.tabLayout.visibility = View.VISIBLE
            binding.viewPager.visibility = View.VISIBLE
            binding.divider.visibility = View.GONE
            // items must be replaced before setupTabs, because the tab listener and
            // getSelectedItemId index into it.
            items = filterItems(data)
            setupTabs(items, reselectDefaultTab)
        } else {
            binding.tabLayout.visibility = View.GONE
            binding.viewPager.visibility = View.GONE
            binding.divider.visibility = View.GONE
            val noDataView = binding.titleText
            noDataView.text = AppStringsManager.getInstance().getStringOrResource(noDataView.context,"nda",R.string.nda)
            noDataView.visibility = View.VISIBLE
        }
    }

    /**
     * Returns true when tabs were built. The adapter and tabs are cleared first so a reload does
     * not add duplicate pages.
     */
    private fun setupTabs(tabArray: JSONArray?, reselectDefaultTab: Boolean): Boolean {
        pagerAdapter!!.clear()
        binding.tabLayout.removeAllTabs()
        if (tabArray != null && tabArray.length() > 0) {
            val count: Int = tabArray.length()
            for (i in 0 until count) {
                val obj: JSONObject = tabArray.getJSONObject(i)
                // The comparison is on the itemid as a string. If several entries match, the last
                // one wins.
                if (!TextUtils.isEmpty(activity.campaignSource)) {
                    if (activity.campaignSource.equals(obj.optString("itemid"))) {
                        selectedTabIndex = i
                    }
                }

                // Type "3" gives BYOPFast and "5" gives BlankFragment; any other type gives
                // PacksSubListing. That last branch uses getString("title"), which throws
                // JSONException when the title is missing.
                if (obj.optString("type").equals("3", true)) {
                    pagerAdapter!!.addFragment(
                        BYOPFast.newInstance(
                            obj.optString("title"),
                            obj,
                            mobile,operatoricon,cttitle,reselectDefaultTab
                        ),
                        obj.optString("title")
                    )
                } else if (obj.optString("type").equals("5", true)) {
                    pagerAdapter!!.addFragment(
                        BlankFragment.newInstance(cttitle, obj,mobile,AppConfig.sourceType),
                        obj.optString("title")
                    )
                } else {
                    pagerAdapter!!.addFragment(
                        PacksSubListing.newInstance(
                           obj.toString() ,mobile,operatoricon,cttitle,reselectDefaultTab
                        ),
                        obj.getString("title")
                    )
                }
            }

            // Tabs are cleared again just before the mediator attaches, because the mediator
            // creates one tab per adapter page.
            binding.tabLayout.removeAllTabs()
            binding.viewPager.adapter = pagerAdapter;
            setupTabLayout();


            // With noSubTabs set, a single entry is shown without a tab strip.
            if(noSubTabs && tabArray.length() == 1){
                binding.tabLayout.visibility = View.GONE
            }

            AppLogger.logInfo("REFRESH BUYPACKS","REFRESH BUYPACKS Request: ItemName: PacksListing parseTabs: type: $type, name: $cttitle, selectedSubTabId: $selectedTabIndex");

            // Posted 100 ms later, after the adapter is set. The jump happens without animation.
            binding.viewPager.postDelayed({
                if (selectedTabIndex != -1) {
                    binding.viewPager.setCurrentItem(selectedTabIndex, false)
                }
            }, 100)

            // After 1000 ms the pending state is reset and, if the fragment is still visible, the
            // matched itemid is recorded. Example: campaignSource "42" matching the entry at index
            // 2 opens tab 2 and sets the pending section to "42".
            if (selectedTabIndex != -1) {
                Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                    override fun run() {
                        activity.resetPendingState();
                        if(isVisible) {
                            activity.setPendingSection(items.optJSONObject(selectedTabIndex).optString("itemid"))
                        }
                    }
                }, 1000)
            }
            return true
        } else {
            binding.tabLayout.visibility = View.GONE
            binding.viewPager.visibility = View.GONE
            val noDataView = binding.titleText
            noDataView.text = AppStringsManager.getInstance().getStringOrResource(noDataView.context,"nda",R.string.nda)
            noDataView.visibility = View.VISIBLE
        }
        return false;
    }

    /**
     * An entry is kept when its type is not "1" (case-insensitive) and its showonlylogin is not
     * "true". Any other entry is kept only when the local form of the logged-in MSISDN equals the
     * local form of mobile.
     */
    private fun filterItems(tabArray: JSONArray?): JSONArray {
        val response: JSONArray = JSONArray()
        if (tabArray != null) {
            val count: Int = tabArray.length()
            for (i in 0 until count) {
                val obj: JSONObject = tabArray.getJSONObject(i)
                if (!obj.optString("type").equals("1", true) && !obj.optString("showonlylogin").equals("true")) {
                        response.put(obj)
                } else if (AppUtils.toLocalNumber(activity,AppUtils.getMsisdn(activity)).equals(AppUtils.toLocalNumber(activity,mobile))) {
                    // Type "1" and login-only entries are kept only for the logged-in number
                    response.put(obj)
                }
            }
        }
        return response
    }
    /**
     * The previous mediator and listener are removed first, so repeated loads do not stack
     * callbacks.
     */
    private fun setupTabLayout() {
        tabMediator?.detach()
        tabSelectedListener?.let { binding.tabLayout.removeOnTabSelectedListener(it) }
        tabMediator = TabLayoutMediator(
            binding.tabLayout,
            binding.viewPager
        ) { tab: TabLayout.Tab, position: Int ->
            try {
                // Tab ids are set equal to their positions.
                tab.text = pagerAdapter!!.getPageTitle(position)
                tab.id = position
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
        }.also { it.attach() }

        tabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                try {
                    AppLogger.logInfo("BYOPFast", "BUYPACK : Check: Subtab: cttitle: $cttitle, ${items.optJSONObject(tab.position)}")
                    if(isVisible) {
                        // Records the selected entry's itemid as the pending section. This relies
                        // on tab position matching the index in items.
                        activity.setPendingSection(items.optJSONObject(tab.position).optString("itemid"))
                    }
                    binding.viewPager.setCurrentItem(tab.position, false)
                } catch (e: Exception) {
                    AppLogger.logException(e)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                AppLogger.logInfo("onTabUnselected", "onTabUnselected " + tab.position)
            }

            override fun onTabReselected(transactionsTab: TabLayout.Tab) {}
        }
        binding.tabLayout.addOnTabSelectedListener(tabSelectedListener!!)

        Handler(Looper.getMainLooper()).postDelayed({
            // Index 0 is skipped because the pager already starts on the first page.
            if (selectedTabIndex != 0 && selectedTabIndex != -1) {
                binding.viewPager.setCurrentItem(selectedTabIndex, false)
            }
        }, 100)
    }

    override fun onClick(view: View) {
        // The cast throws ClassCastException if the tag is not a JSONObject.
        val obj = view.tag as JSONObject
        activity.showSnackbar(obj.optString("name"))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TabPagerBinding.inflate(inflater);
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        AppLogger.logInfo("PacksListing", "onResume: type: $type, name: $cttitle, ");
        // The refresh happens only for type "1" when the pref mypacksRefresh is 1. The flag is
        // cleared 5 seconds later, so any resume within that window reloads again.
        if (type == "1") {
            if (SecurePrefs.getInstance(activity).getInt("mypacksRefresh") == 1) {
                loadPacks(true)

                Handler(Looper.getMainLooper()).postDelayed({
                    SecurePrefs.getInstance(activity).putInt("mypacksRefresh", 0)
                }, 5000)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var jsonArray: String? = null;
        arguments?.let {
            jsonArray = it.getString("data");
            // Calling toString() on a missing string argument yields the text "null", not an empty
            // string.
            type = it.getString("type").toString();
            itemId = it.getInt("itemid")
            mobile = it.getString("mobile").toString();
            operatoricon = it.getString("operatoricon").toString()
            cttitle = it.getString("cttitle").toString();
            noSubTabs = it.getBoolean("noSubTabs");
        }
        // A missing or empty "data" argument leaves data empty, which leads to the no-data text.
        if (!TextUtils.isEmpty(jsonArray)) {
            data = JSONArray(jsonArray)
        }
        // Only type "4" shows the container whose subtitle opens the B2B plans deeplink.
        if (type.equals("4", true)) {
            binding.container.visibility = View.VISIBLE
            binding.subtitleText.setOnClickListener {
                 val obj = JSONObject()
                obj.put("url", "ALL##REDIRECT##B2BPLANS")
                DeeplinkHandler.getInstance(activity).onBannerClick(obj, 1)
            }
        } else {
            binding.container.visibility = View.GONE
        }
        // Swiping is disabled, so pages change only through tab selection or setCurrentItem.
        binding.viewPager.setOffscreenPageLimit(1);
        binding.viewPager.setUserInputEnabled(false);
        // The adapter must exist before loadPacks runs, because setupTabs dereferences it with !!.
        pagerAdapter = BuyPacksTabsAdapter(this);
        // The host activity's force-refresh flag becomes reselectDefaultTab for the child
        // fragments.
        val alertFlag = activity.isForceRefreshFastPacks()
        loadPacks(alertFlag)
    }

    companion object {
        /**
         * The argument keys written here are the same keys that onViewCreated reads back.
         */
        fun newInstance(data: String, type: String, itemid: Int, mobile: String,operatorIcon : String,cttitle : String, noSubTabs:Boolean): PacksListing {
            val fragment = PacksListing()
            val args = Bundle()
            args.putString("data", data)
            args.putString("type", type)
            args.putInt("itemid", itemid)
            args.putString("mobile", mobile)
            args.putString("operatoricon", operatorIcon)
            args.putString("cttitle", cttitle)
            args.putBoolean("noSubTabs", noSubTabs)
            fragment.arguments = args
            return fragment
        }
    }
}
