/*
 * Drives a dashboard strip of balance cards. bindTemplate inflates the layout and fills a
 * horizontal section list from groupdata sorted by order. After 200 ms it asks for the call number
 * and the coin balance. Taps on section cards reach onSectionItemClick, which selects the card,
 * toggles one expanded flag and shows the main balance, the wallet section with its short links,
 * or the coin section; handleMainClick runs 500 ms later for navigation that depends on status.
 * Replies return through onApiResponse and onError2, keyed by request id. showMainBalance and
 * bindUsageItems read the balance JSON cached in SecurePrefs, and a BalanceCountDownTimer locks
 * the refresh icon between refreshes.
 */
package balance.cards

import android.content.Intent
import android.graphics.Paint
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.BalanceSectionAdapter
import app.adapters.BalanceSectionsAdapter
import app.browser.BrowserConfig
import ApiCallbacks.ResponseListener
import appsupport.AppConfig
import app.core.AnalyticsEvents
import app.core.ApiRequests
import app.core.AppStringsManager
import app.core.DeeplinkHandler
import app.core.LocationTracker
import app.core.Rc4Codec
import app.core.SecurePrefs
import app.core.SignatureHelper
import app.core.UserProfileManager
import app.databinding.RecyclerListBinding
import app.network.ApiRequest
import app.adapters.PromoAdapter3
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import com.pelnora.selfcare.controls.BalanceTextView
import com.pelnora.selfcare.controls.TemplatePackages
import com.pelnora.selfcare.controls.Triangle
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import com.pelnora.selfcare.utils.ImageLoader
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each bound template owns one RecyclerListBinding, set in bindTemplate. Every helper that touches
 * binding must run after bindTemplate, because the field is lateinit and throws before then. The
 * context is used both as the Android context and for app-level actions such as snackbars, browser
 * pages and deep links.
 */
class BalanceCardsView(private val context: Pelnora, private var showLoader: Boolean, private var llDynamicview: LinearLayout)
    : BaseTemplate(), View.OnClickListener, ResponseListener, BalanceSectionsAdapter.BalanceItemListener,
    BalanceSectionAdapter.OnItemClickListener {
    /**
     * The active refresh lock. startCountdown cancels any previous timer before it stores a new
     * one, so only one timer drives the refresh icon at a time.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Updated on each one-second tick and set back to 0 whenever refreshing is enabled.
     * onRefreshClick divides it by 1000 for the wait message: 45300 ms becomes "45".
     */
    private var remainingMillis: Long = 0
    private val logTag = "BalanceCardsTemplate"
    /**
     * Receives every click that onClick does not handle itself. It is set in bindTemplate, so
     * onClick throws before binding.
     */
    private lateinit var mcallback: TemplatePackages
    /**
     * Item view of the section card with type 19. showMainBalance and the call-number reply write
     * into it, and both do nothing while it is null.
     */
    private var mainBalanceView: View? = null
    /**
     * Item view of the coin card with type 26. setLoaderVisible and showOCoinsBalance read it.
     */
    private var oCoinsView: View? = null
    /**
     * Item view of the wallet card with type 20. The eye toggle and updateBalanceState read it.
     */
    private var balanceCardView: View? = null
    /**
     * Holds the sorted section list. bindTemplate sets it only when groupdata is non-empty, and
     * onSectionItemClick replaces it with the adapter's items. onClick reads it without a check,
     * so an eye or coin tap before either has run throws inside the catch-all and is only logged.
     */
    private lateinit var balanceSectionArray: JSONArray

    /**
     * -1 means no card is selected yet. updateSelectionState then skips deselecting a previous
     * card. It changes only when setItemSelected finds a view holder, and onSectionItemClick also
     * sets it for position 0.
     */
    private var selectedPosition: Int = -1

    /**
     * The sectype of the last tapped card, or 0 before any tap. 19, 20 and 26 select the balance,
     * wallet and coin behaviour. It also picks the gradient in setItemSelected and decides whether
     * handleMainClick and the call-number tap do anything.
     */
    private var selectedSectionType: Int = 0

    /**
     * Request id for the coin balance. onApiResponse and onError2 match replies against it.
     */
    private val ocoinsRequestId = 5003

    /**
     * Request id for the call-number lookup. Its reply fills callNumber and the card title.
     */
    private val availableBalReqId = 5004

    /**
     * Set to true by every requestOCoins call and cleared only by a successful coin reply. A tap
     * on the coin icon while it is still true reissues the request with mode 3 and returns without
     * expanding the section.
     */
    private var ocoinsRequested = false

    /**
     * Title shown above the call number. It falls back to the l_CallNumber string when the section
     * metadata has no title.
     */
    private var cardTitle: String = ""

    /**
     * Filled by a successful call-number reply. openMoreUrl sends it, encrypted, as the browser
     * page's post data.
     */
    private var callNumber: String = ""

    /**
     * The three expanded flags act as toggles: a second tap on the same card collapses it.
     * Whenever a handler sets one of them true, it also sets the other two false.
     */
    private var balanceExpanded: Boolean = false

    private var sectionExpanded: Boolean = false

    private var oCoinsExpanded: Boolean = false

    private lateinit var binding: RecyclerListBinding

    private var eyeIcon: ImageView? = null

    private var callNumberIcon: ImageView? = null

    private var triangleIcon: Triangle? = null

    companion object

    /**
     * Puts the wallet card back into its masked state after a refresh. This happens unless the
     * stored status is activate, rejected or inprogress, because those states show a status
     * message instead of an amount. The eye returns to the closed icon with tag "hide", so the
     * next eye tap asks for the balance again.
     */
    private fun updateBalanceState(context: Pelnora) {
        val status = AppUtils.getBalanceSectionStatus(context)
        val isInactiveState =
           "activate".equals(
                status,
                ignoreCase = true
            ) || "rejected".equals(
                status,
                ignoreCase = true
            ) || "inprogress".equals(status, ignoreCase = true)

        if (!isInactiveState) {
            val eyeId = balanceCardView?.findViewById<ImageView>(R.id.imgEye) as? ImageView
            eyeId?.run {
                setImageResource(R.drawable.ic_eye_close)
                tag = "hide"
            }
           val balanceAmount =  balanceCardView?.findViewById<com.pelnora.selfcare.controls.BalanceTextView>(R.id.tvBalanceAmount)as? BalanceTextView
            balanceAmount?.run {
                setBalanceValue(context.getString(R.string.bal_disp_text))
            }


        }
    }

    private fun findBalanceText(view: View): TextView =
        view.findViewById(R.id.tvCardTitle)

    /**
     * Handles taps on short-link and usage items. The view's tag string is both the analytics key
     * for the data, voice and SMS redirects and the url handed to DeeplinkHandler. Any other tag
     * is still forwarded, just without an analytics event.
     */
    override fun onItemClick(json: org.json.JSONObject, view: View) {
        try {
            val shortCutClick = view.tag as String
            val payload = JSONObject()

            if ("ALL##REDIRECT##DATA".equals(
                    shortCutClick,
                    ignoreCase = true
                )
            ) {
                AnalyticsEvents.getInstance().sendClick(context, "Data balance")
            } else if ("ALL##REDIRECT##VOICE".equals(
                    shortCutClick,
                    ignoreCase = true
                )
            ) {
                AnalyticsEvents.getInstance().sendClick(context, "Voice balance")
            } else if ("ALL##REDIRECT##SMS".equals(
                    shortCutClick,
                    ignoreCase = true
                )
            ) {
                AnalyticsEvents.getInstance().sendClick(context, "SMS balance")
            }
            payload.put("url", shortCutClick)

            val handler = DeeplinkHandler.getInstance(context)

            handler.handleBannerClick(payload, 1, false)
        } catch (e: JSONException) {
            AppLogger.logException(e)
        }

    }

    /**
     * Runs when a section card is tapped. It stores the adapter's items and the card's type, then
     * selects the card. It shrinks the tapped card's container to a height scaled from 57, then
     * branches on sectype: 19 for the main balance or call number, 20 for the wallet, 26 for
     * coins. Each branch toggles its expanded flag and swaps the lower panels through
     * setViewVisibility. A view holder is found only for cards on screen, so for cards off screen
     * most of the work is skipped.
     */
    override fun onSectionItemClick(
        json: org.json.JSONObject, position: Int,
        v: View, triangleIcon: Triangle,
        items: JSONArray
    ) {
        try {

            AppLogger.logInfo("In onItemClick", "In onItemClick::" + json + "\n position :: " + position)

            // Declared var because the wallet branch replaces it with a copy sorted by order
            // before building the short-link list.
            var shortLinkArray = json.optJSONArray("shortlinks")
            AppLogger.logInfo("In onItemClick", "In onItemClick shortLinks::" + shortLinkArray)

            // Missing metadata becomes an empty object, so the optString lookups below return
            // empty strings instead of throwing.
            val metaDataObj = json.optJSONObject("metadata") ?: JSONObject()
            this.balanceSectionArray = items
            selectedSectionType = json.optInt("sectype")
            this.triangleIcon = triangleIcon
            val viewHolder = binding.tertiaryList.findViewHolderForAdapterPosition(position)

            if (viewHolder != null) {
                if (viewHolder.itemView.findViewById<View>(R.id.llContainer) != null) {
                    val params =
                        viewHolder.itemView.findViewById<View>(R.id.llContainer).layoutParams
                    params.height = AppUtils.scaleForScreenWidth(57, context)

                }
            }
            // Selection runs before the branch below so that setItemSelected can change its
            // styling afterwards. The collapse paths call setItemSelected with -1 to unstyle the
            // card that was just selected.
            updateSelectionState(position, items)
            // setItemSelected changes selectedPosition only when the view holder exists. This
            // guarantees the first card counts as selected even when it does not.
            if (0 == position) {
                this.selectedPosition = 0
            }

            binding.tertiaryList.smoothScrollToPosition(position)

            // A large cache size keeps off-screen short-link views bound instead of recycling
            // them.
            binding.itemsList.setItemViewCacheSize(2000)


            if (19 == selectedSectionType) {
                AnalyticsEvents.getInstance().sendDashboardClick(context, "wallet balance")
                AppLogger.logInfo("In onItemClick", "In onItemClick 1::" )

                if (viewHolder != null) {
                    AppLogger.logInfo("In onItemClick", "In onItemClick 2::" )

                    mainBalanceView = viewHolder.itemView
                    val titleText =
                        mainBalanceView?.findViewById<TextView>(R.id.tvCardTitle)
                    // On the operator, the card shows the main balance and loads it. Otherwise it
                    // becomes a call-number card, optionally opens the section's more-url page,
                    // and keeps no expanded panel.
                    if (AppUtils.isPelnoraOperator(context)) {
                        // loadBalance writes into mainBalanceView, so that field must be assigned
                        // first, as the line above does.
                        loadBalance()
                        this.triangleIcon!!.visibility = View.VISIBLE
                        if (!balanceExpanded) {
                            balanceExpanded = true
                            setViewVisibility(View.VISIBLE, View.GONE)

                        } else {
                            balanceExpanded = false
                            setItemSelected(
                                position,
                                -1,
                                R.color.colorPrimaryDark,
                                AppConfig.BAL_CARD_UNSELECTED
                            )
                            setViewVisibility(View.GONE, View.GONE)
                        }
                        sectionExpanded = false
                        oCoinsExpanded = false

                    } else {
                        setSectionVisibility(viewHolder, View.GONE, View.VISIBLE)
                        this.triangleIcon!!.visibility = View.GONE
                        cardTitle = metaDataObj.optString("title")
                        if (TextUtils.isEmpty(cardTitle)) {
                            cardTitle = context.getString(R.string.l_CallNumber)
                        }
                        titleText?.visibility = View.VISIBLE
                        titleText?.text = cardTitle

                        // Unstyles the card that was selected last, which updateSelectionState
                        // just made this one, so the call-number card never stays highlighted.
                        setItemSelected(this.selectedPosition, -1, R.color.colorPrimaryDark, AppConfig.BAL_CARD_UNSELECTED)

                        // showCallNumber turns false after a successful lookup, so later taps
                        // reuse the shown number and do not ask again.
                        if (showCallNumber) {
                            requestCallNumber()
                        }

                        openMoreUrl(metaDataObj)
                        setViewVisibility(View.GONE, View.GONE)
                    }


                }
            } else if (20 == selectedSectionType) {
                AnalyticsEvents.getInstance().sendDashboardClick(context, "M-pitesan balance")
                // Sorting happens only for a non-empty array. A null array passes unchanged to
                // setupShortLinks, which then shows an empty list.
                if (shortLinkArray != null && shortLinkArray.length() > 0) {
                    shortLinkArray = AppUtils.sortJsonArrayByKey(shortLinkArray, "order")

                }

                setViewVisibility(View.GONE, View.GONE)

                this.triangleIcon!!.visibility = View.VISIBLE

                if (viewHolder != null) {
                    balanceCardView = viewHolder.itemView
                    // The wallet card has four display states taken from the stored status.
                    // rejected and nompt show a red error tile, and inprogress shows a grey
                    // pending tile. activate shows an activation prompt without the eye or unit.
                    // Any other value shows the masked balance with the eye and toggles the
                    // short-link panel.
                    val balanceType = AppUtils.getBalanceSectionStatus(context)


                    val balAmountText =
                        viewHolder.itemView.findViewById<TextView>(R.id.tvCallNumber)
                    val titleText =
                        balanceCardView?.findViewById<TextView>(R.id.tvCardTitle)

                    // In the rejected and nompt cases, "rejected" selects the rejection text and
                    // nompt selects the generic error text. Both are passed through the csb_status
                    // format.
                    if ("rejected".equals(
                            balanceType, ignoreCase = true
                        ) || "nompt".equals(balanceType, ignoreCase = true)
                    ) {
                        sectionExpanded = true
                        setSectionVisibility(viewHolder, View.GONE, View.VISIBLE)
                        var reason: String? = ""
                        if ("rejected".equals(
                                balanceType,
                                ignoreCase = true
                            )
                        ) {
                            reason = AppStringsManager.getInstance()
                                .getStringOrResource(context, "rejected", R.string.L_Rejected)

                        } else {
                            reason = AppStringsManager.getInstance()
                                .getStringOrResource(context, "error", R.string.l_Error)
                        }
                        viewHolder.itemView.findViewById<View>(R.id.eyeContainer)?.visibility =
                            View.GONE
                        balAmountText?.text = context.getString(R.string.csb_status, reason)
                        balAmountText?.setTextColor(
                            ResourcesCompat.getColor(
                                context.resources,
                                R.color.color_FFFFFF,
                                null
                            )
                        )
                        // Uses the unselected background and then overrides the container with a
                        // coloured tile. updateSelectionState never unstyles a previous card in
                        // this state, so the tile colour stays after the selection moves.
                        setItemSelected(
                            position,
                            R.drawable.bg_section_unselected,
                            R.color.colorPrimaryDark,
                            AppConfig.BAL_CARD_UNSELECTED
                        )
                        viewHolder.itemView.findViewById<View>(R.id.llContainer)
                            ?.setBackgroundResource(R.drawable.bg_tile_red)
                    } else if ("inprogress".equals(
                            balanceType,
                            ignoreCase = true
                        )
                    ) {


                        sectionExpanded = true
                        setSectionVisibility(viewHolder, View.GONE, View.VISIBLE)
                        viewHolder.itemView.findViewById<View>(R.id.eyeContainer)
                            ?.visibility =
                            View.GONE
                        balAmountText?.text =
                            AppStringsManager.getInstance().getStringOrResource(
                                context,
                                "pending",
                                R.string.L_Pending
                            )
                        balAmountText?.setTextColor(
                            ResourcesCompat.getColor(
                                context.resources,
                                R.color.color_pending,
                                null
                            )
                        )

                        setItemSelected(
                            position,
                            R.drawable.bg_section_unselected,
                            R.color.colorPrimaryDark,
                            AppConfig.BAL_CARD_UNSELECTED
                        )
                        viewHolder.itemView.findViewById<View>(R.id.llContainer)
                            ?.setBackgroundResource(R.drawable.bg_tile_grey)
                    } else if ("activate".equals(balanceType, ignoreCase = true)) {
                        sectionExpanded = true
                        setSectionVisibility(viewHolder, View.VISIBLE, View.GONE)
                        val balAmountTextView =
                            balanceCardView?.findViewById<BalanceTextView>(R.id.tvBalanceAmount)
                        balAmountTextView?.setShowCurrency(false)
                        balAmountTextView?.setBalanceValue(AppStringsManager.getInstance().getStringOrResource(context, "activenow", R.string.L_Activate_CBM))
                        balAmountTextView?.mainTextColor = ResourcesCompat.getColor(context.resources, R.color.color_FFFFFF, null)
                        setItemSelected(position, R.drawable.bg_section_unselected, R.color.colorPrimaryDark, AppConfig.BAL_CARD_UNSELECTED)

                        // The negative left margin and the dimension-based offsets move the title
                        // and the activation text for this layout only. Other states do not reset
                        // them on the same view.
                        AppUtils.setMargins(titleText, -35, context.resources.getDimensionPixelSize(
                            R.dimen.active_card_title_top_margin), context.resources.getDimensionPixelSize(
                            R.dimen.active_card_title_right_margin), 0)
                        AppUtils.setMargins(balAmountTextView, -35, context.resources.getDimensionPixelSize(
                            R.dimen.active_amount_top_margin), 0, context.resources.getDimensionPixelSize(
                            R.dimen.active_amount_bottom_margin))
                        balanceCardView?.findViewById<View>(R.id.imgEye)?.visibility = View.GONE
                        balanceCardView?.findViewById<View>(R.id.tvBalanceUnit)?.visibility = View.GONE
                    } else {
                       // The eye is resized to 18 scaled units each time, because this view holder
                       // may have been bound earlier with other layout params.
                       var eye = balanceCardView?.findViewById<ImageView>(R.id.imgEye)
                        eyeIcon = eye

                        eyeIcon?.layoutParams?.width = context.scaleToScreen(18)
                        eyeIcon?.layoutParams?.height = context.scaleToScreen(18)

                        // The first tap builds the short-link list and shows it. A second tap
                        // hides it and unstyles the card.
                        if (!sectionExpanded) {
                            sectionExpanded = true

                            setupShortLinks(shortLinkArray)

                            setViewVisibility(View.GONE, View.VISIBLE)

                        } else {
                            sectionExpanded = false

                            setViewVisibility(View.GONE, View.GONE)

                            setItemSelected(
                                position,
                                -1,
                                R.color.colorPrimaryDark,
                                AppConfig.BAL_CARD_UNSELECTED
                            )

                        }



                    }
                    balanceExpanded = false
                    oCoinsExpanded = false

                    AppLogger.logInfo("BalanceSections Adapter", "BalanceSections Adapter Data::" + metaDataObj)
                    // The title view is hidden when the metadata has no title, so a stale title
                    // from a rebound view does not stay visible.
                    if (!TextUtils.isEmpty(metaDataObj.optString("title"))) {
                        titleText?.visibility = View.VISIBLE
                        titleText?.text = metaDataObj.optString("title")

                    } else {
                        titleText?.visibility = View.GONE

                    }

                }
            } else if (26 == selectedSectionType) {
                // The coin card always shows the balance view and hides its currency. Opening it
                // splits the short links in setupOCoinsItems; closing it unstyles the card.
                AnalyticsEvents.getInstance().sendDashboardClick(context, "o-coins")
                this.triangleIcon!!.visibility = View.VISIBLE

                if (viewHolder != null) {
                    setSectionVisibility(viewHolder, View.VISIBLE, View.GONE)
                    oCoinsView = viewHolder.itemView
                    var textTitle = findBalanceText( oCoinsView!!)
                    textTitle.text = metaDataObj.optString("title")
                    val balAmountTextView =
                        oCoinsView?.findViewById<BalanceTextView>(R.id.tvBalanceAmount)
                    balAmountTextView?.setShowCurrency(false)
                    if (!oCoinsExpanded) {
                        oCoinsExpanded = true

                        setViewVisibility(View.GONE, View.VISIBLE)
                        setupOCoinsItems(shortLinkArray, position)
                    } else {
                        oCoinsExpanded = false
                        setItemSelected(position, -1, R.color.colorPrimaryDark, AppConfig.BAL_CARD_UNSELECTED)

                        setViewVisibility(View.GONE, View.GONE)

                    }
                }
                sectionExpanded = false
                balanceExpanded = false
            }

            // The delay lets the visibility changes above settle before handleMainClick, which may
            // open another screen based on sectype and status.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ this.handleMainClick() }, 500L)
        } catch (e: JSONException) {
            AppLogger.logException(e)
        }

    }

    /**
     * Pull-to-refresh first masks the wallet balance again, then unlocks the refresh icon if the
     * refresh interval has passed. Otherwise it shows the waiting subtitle.
     */
    override fun onRefresh() {
        super.onRefresh()
        updateBalanceState(context)
        val shouldRefresh = AppUtils.isQbRefreshDue(this.context, true)
        if (shouldRefresh) {
            setRefreshing(true, false)
        } else {
            setRefreshing(false, true)
        }
    }






/**
 * Builds the template. It inflates the binding, registers this object as the template view's tag,
 * sets the footer text with the privacy link and the stored nickname, and fills the section list
 * from groupdata. Both lower panels start hidden until a card is tapped. The call-number and coin
 * requests wait 200 ms so the section list can bind its item views first, because their loaders
 * and results are written into those views.
 */
fun bindTemplate(jsonObject: JSONObject, callback: TemplatePackages) {


    binding = RecyclerListBinding.inflate(LayoutInflater.from(context))
    val rootView = binding.root
    setTemplateView(rootView)
    val linearLayout = getTemplateView()
    linearLayout?.setTag(this)
    // The callback must be set here, before any click can reach onClick.
    this@BalanceCardsView.mcallback = callback
    binding.footerText.visibility = View.VISIBLE
        val footerArgs =
        arrayOf<Any>(
            context.getString(R.string.L_BalanceFooterPrivacyLink),
            SecurePrefs.getInstance(this.context).getString("nickname")
        )
    binding.footerText.text =
        this.context.getString(R.string.L_Balance_FooterText, *footerArgs)

    setViewVisibility(View.GONE, View.GONE)

    // The header shows the number from context.getMsisdn(). showMainBalance updates it again after
    // each balance reply.
    binding.bodyLayout.findViewById<TextView>(R.id.tvUserMobileNo).text =
        context.getMsisdn()


    // Both panels share a height scaled from 115, so switching between them with setViewVisibility
    // does not change the template's height.
    binding.bodyLayout.layoutParams.height =
        AppUtils.scaleForScreenWidth(115, this.context)
    binding.itemsList.layoutParams.height =
        AppUtils.scaleForScreenWidth(115, this.context)


    binding.iconImage.setOnClickListener(this)

    val languageCode = AppUtils.getLanguageCode(this.context)
    // Only language code "1" gets the 2 dp top margin on the back image.
    if (languageCode.equals("1")) {
        val layoutParams =
            binding.backImage.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(
            0,
                AppUtils.convertDpToPx(2.0f, this.context).toInt(),
            0,
            0
        )
        binding.backImage.layoutParams = layoutParams
    }
    val headerView = binding.bodyLayout
    // The tag marks these views as the adjustments entry point. onClick reacts by view id and
    // opens usage history.
    headerView.findViewById<View>(R.id.tvBalanceAdjustments).tag =
        "ALL##REDIRECT##MYACTIVEPACKS"
    headerView.findViewById<View>(R.id.tvBalanceAdjustments).setOnClickListener(this)
    val historyIcon = headerView.findViewById<ImageView>(R.id.imgBalanceAdjIcon)
    historyIcon.tag = "ALL##REDIRECT##MYACTIVEPACKS"
    historyIcon.setOnClickListener(this)

    val sectionAdapter = setupSectionRecycler()



    // Sections appear in ascending order. An empty or missing groupdata hides the header strip,
    // and then balanceSectionArray stays unset.
    val sectionsArray = AppUtils.sortJsonArrayByKey(
        jsonObject.optJSONArray("groupdata"),
        "order"
    )

    if (sectionsArray != null && sectionsArray.length() > 0) {
        binding.headerLayout.visibility = View.VISIBLE
        balanceSectionArray = sectionsArray

        sectionAdapter.setItems(sectionsArray)
        sectionAdapter.notifyDataSetChanged()
    } else {
        binding.headerLayout.visibility = View.GONE
    }
    val handler = Handler(Looper.getMainLooper())
    handler.postDelayed({
        // On the operator, no call number is requested here; the main balance loads on the first
        // tap of card 19 instead.
        if (!AppUtils.isPelnoraOperator(context)) {
            if (showCallNumber) {
                requestCallNumber()
            }

        }
        // Mode 7 requests the coin balance with a loader.
        requestOCoins(7)
    }, 200L)


}
/**
 * ------------------------------------------------------------------
 * View helpers
 * ------------------------------------------------------------------
 */
private fun setSectionVisibility(container: RecyclerView.ViewHolder, balanceVis: Int, callNumberVis: Int) {
    // Switches a section card between its balance layout and its call-number layout. Each card
    // layout may lack either container, so each change is applied only when the view exists.
    val view = container.itemView
    val balance = view.findViewById<View>(R.id.llBalanceView)
    val number = view.findViewById<View>(R.id.llCallNumberView)
    if (balance != null) {
        balance.visibility = balanceVis
    }
    if (number != null) {
        number.visibility = callNumberVis
    }
}
/**
 * Moves the selection highlight to position. With nothing selected yet, it only styles the new
 * card. Otherwise it normally unstyles the previous card first. The exception is a previous wallet
 * card (sectype 20) in the rejected, nompt or inprogress state, which keeps its status tile. For
 * example, going from wallet card 1 in "inprogress" to card 2 styles only card 2.
 */
private fun updateSelectionState(position: Int, array: JSONArray) {
    if (selectedPosition == -1) {
        setItemSelected(position, R.drawable.bg_section_selected, R.color.color_FFFFFF, AppConfig.BAL_CARD_SELECTED)
    } else {
        // selectedPosition indexes the given array, so it must be below array.length(). A shorter
        // array throws JSONException, which callers catch.
        val prevObj = array.getJSONObject(selectedPosition)
        if (20 == prevObj.optInt("sectype")) {

            val balanceType = AppUtils.getBalanceSectionStatus(context)

            if ("rejected".equals(balanceType, ignoreCase = true) || "nompt".equals(balanceType, ignoreCase = true)
                || "inprogress".equals(balanceType, ignoreCase = true)
            ) {

                setItemSelected(position, R.drawable.bg_section_selected, R.color.color_FFFFFF, AppConfig.BAL_CARD_SELECTED)
            } else {
                setItemSelected(selectedPosition, R.drawable.bg_section_unselected, R.color.colorPrimaryDark, AppConfig.BAL_CARD_UNSELECTED)
                setItemSelected(position, R.drawable.bg_section_selected, R.color.color_FFFFFF, AppConfig.BAL_CARD_SELECTED)
            }
        } else {
            setItemSelected(
                selectedPosition,
                R.drawable.bg_section_unselected,
                R.color.colorPrimaryDark, AppConfig.BAL_CARD_UNSELECTED
            )
            setItemSelected(position, R.drawable.bg_section_selected, R.color.color_FFFFFF, AppConfig.BAL_CARD_SELECTED)
        }

    }
}
/**
 * Shows the animated loader over the coin icon while a coin request runs, and puts the icon back
 * afterwards. With no coin view bound, neither branch has any effect.
 */
private fun setLoaderVisible(loaderVisible: Boolean) {
    if (loaderVisible) {
        oCoinsView?.findViewById<View>(R.id.imgOCoinsIcon)?.visibility = View.GONE
        val loader = oCoinsView?.findViewById<ImageView>(R.id.ivProgressLoader)
        loader?.visibility = View.VISIBLE
        ImageLoader.loadResourceImage(this.context, loader, R.drawable.load_gif)
    } else {
        oCoinsView?.findViewById<View>(R.id.imgOCoinsIcon)?.visibility = View.VISIBLE
        oCoinsView?.findViewById<View>(R.id.ivProgressLoader)?.visibility = View.GONE
    }
}
/**
 * ------------------------------------------------------------------
 * Buttons
 * ------------------------------------------------------------------
 */
override fun onClick(view: View) {
    // Dispatches clicks by view id. Each branch that opens a section clears the other expanded
    // flags, and ids this object does not know go to mcallback. The catch-all also absorbs a click
    // on the eye or coin icon that arrives before balanceSectionArray is set.
    try {
        when (view.id) {
            R.id.imgBalanceAdjIcon, R.id.tvBalanceAdjustments-> context.openUsageHistory()
            R.id.imgRefresh -> {
                AnalyticsEvents.getInstance().sendClick(context, "Refresh icon")
                onRefreshClick()
            }
            R.id.imgEye -> {
                // A null tag means the eye has not been set up, so the click is ignored.
                val tag = view.tag
                if (tag != null) {
                    val tagStr = tag as String
                    if (balanceCardView != null) {
                        // Re-reads the eye from the current wallet card view, so handleEyeToggle
                        // updates the eye that is on screen and not one kept from an earlier
                        // binding.
                        eyeIcon = balanceCardView!!.findViewById<ImageView>(R.id.imgEye)
                    } else {
                        eyeIcon = null
                    }
                    handleEyeToggle(tagStr)
                    // findSectionIndex returns 0 when there is no wallet section, so the first
                    // card is selected then.
                    val sectionPosition =
                        findSectionIndex(20)
                    sectionExpanded = true
                    val itemData =
                        balanceSectionArray.getJSONObject(sectionPosition)
                    updateSelectionState(
                        sectionPosition,
                        balanceSectionArray
                    )
                    if (itemData != null) {
                        var shortLinkArray =
                            itemData.optJSONArray("shortlinks")
                        if (shortLinkArray != null && shortLinkArray.length() > 0) {
                            shortLinkArray =
                                AppUtils.sortJsonArrayByKey(
                                    shortLinkArray,
                                    "order"
                                )
                        }
                        setupShortLinks(shortLinkArray)
                    }
                    setViewVisibility(View.GONE, View.VISIBLE)

                    oCoinsExpanded = false
                    balanceExpanded = false
                }
            }
            R.id.tvCallNumber -> {
                if (19 == selectedSectionType) {
                    // In card 19 the call-number view's tag holds a JSON object with the more-url.
                    // It only applies in the call-number state.
                    val tag = view.tag as JSONObject
                    openMoreUrl(tag)
                }
            }
            R.id.imgOCoinsIcon -> {
                // A coin request is already marked as sent. It is retried in mode 3 and the
                // section is not expanded.
                if (ocoinsRequested) {
                    requestOCoins(3)
                    return
                }
                requestOCoins(7)
                val position =
                    findSectionIndex(26)
                oCoinsExpanded = true
                val itemData =
                    balanceSectionArray.getJSONObject(position)
                updateSelectionState(position, balanceSectionArray)
                setViewVisibility(View.GONE, View.VISIBLE)
                if (itemData != null) {
                    var shortLinkArray =
                        itemData.optJSONArray("shortlinks")
                    setupOCoinsItems(shortLinkArray, position)

                }
                balanceExpanded = false
                sectionExpanded = false
            }
            else -> {
                this.mcallback.onClick(view)
            }
        }
    } catch (e: Exception) {
        AppLogger.logException(e)
    }

}

/**
 * These setters let other code bind the card item views that the response handlers and loaders
 * write into.
 */
fun setBalanceCardView(view: View?) {
    this.balanceCardView = view
}

fun setOCoinsView(view: View?) {
    this.oCoinsView = view
}

fun setMainBalanceView(view: View?) {
    this.mainBalanceView = view
}

/**
 * True while the call number still has to be fetched. A successful lookup sets it false, and a
 * failed lookup sets it back to true so the next tap retries.
 */
private var showCallNumber = true

/**
 * ------------------------------------------------------------------
 * Main Balance
 * ------------------------------------------------------------------
 */
private fun showMainBalance(reqId: Int, showProgressLoader: Boolean) {
    // Renders the cached balance JSON into mainBalanceView and the usage list. Then it stamps the
    // refresh time or decides whether a fresh request is due. reqId 12 means a fresh reply. It
    // stores the time, starts a full refresh lock and broadcasts the new balance. reqId 1 with a
    // cached reply triggers a fresh request when the interval has passed, and otherwise resumes
    // the lock for the remaining time.
    try {
        AppLogger.logInfo(logTag, "showMainBalance:")
        val prefBalanceData: String? = SecurePrefs.getInstance(
            this.context
        ).getString("balancedata")
       binding.bodyLayout!!.findViewById<TextView>(R.id.tvUserMobileNo).text =context.getMsisdn()

        val tvBalanceAmount =
            mainBalanceView?.findViewById<com.pelnora.selfcare.controls.BalanceTextView>(R.id.tvBalanceAmount)
        val tvBalanceUnit =
            mainBalanceView?.findViewById<TextView>(R.id.tvBalanceUnit)
        val clBalanceContainer =
            mainBalanceView?.findViewById<ConstraintLayout>(R.id.clBalanceContainer)
        val clBalanceDispContainer =
            mainBalanceView?.findViewById<ConstraintLayout>(R.id.clBalanceDispContainer)

        // With nothing cached there is nothing to draw. The refresh icon is unlocked so the user
        // can fetch.
        if (TextUtils.isEmpty(prefBalanceData)) {
            setRefreshing(true, false)
            return
        }
        clBalanceContainer?.visibility = View.VISIBLE
        clBalanceDispContainer?.visibility = View.GONE

        val jsonObject = JSONObject(
            prefBalanceData!!
        )
        // getJSONObject throws when cumilative_balance is missing. The outer catch then logs and
        // skips the rest of this method.
        val balJson: JSONObject = jsonObject.getJSONObject("cumilative_balance")
        var balanceAmount = balJson.optString("dispamount")
        var balanceUnit = balJson.optString("measure")
        if (TextUtils.isEmpty(balanceAmount) || balanceAmount.equals(
                "null",
                ignoreCase = true
            )
        ) {
            balanceAmount = "0"
        }
        if (TextUtils.isEmpty(balanceUnit) || balanceUnit.equals(
                "null",
                ignoreCase = true
            )
        ) {
            balanceUnit = "Ks"
        }

        // Check low balance
        val minbal = balJson.optString("minbal")
        // Both strings lose "ks", commas and spaces before comparison. For example, "1,500 Ks"
        // against minbal "2000" compares 1500.0 with 2000.0 and shows the low-balance banner. A
        // value that is still not numeric throws, and the outer catch ends the method here.
        if (!TextUtils.isEmpty(minbal) && !minbal.equals(
                "null",
                ignoreCase = true
            )
        ) {
            val balance = balanceAmount.lowercase(Locale.getDefault()).replace(
                "ks", ""
            ).replace(",", "").replace(" ", "")
            val minBalance = minbal.lowercase(Locale.getDefault()).replace(
                "ks", ""
            ).replace(",", "").replace(" ", "")
            if (balance.toDouble() <= minBalance.toDouble()) {
                mainBalanceView?.findViewById<ImageView>(R.id.login_banner_image_view)?.visibility =
                    View.VISIBLE
            }
        }

        // Balance
        tvBalanceAmount?.setBalanceValue(balanceAmount+" ")
        tvBalanceAmount?.setCurrencyText(balanceUnit)
        tvBalanceUnit?.text = balanceUnit
        // Store current balance
        storeCurrentBalance(balJson)

        // Check AppLaunch date and log if denotes new day
        logAppLaunch()
        AppLogger.logMessage(context.getMsisdn())

        // Unlocks the refresh icon before any countdown. The reqId checks below may replace this
        // with a countdown or a new request.
        setRefreshing(true, false)

        // Add Balance items
        val adapterVar = BalanceSectionAdapter(context)
        val balanceRecyclerView =
            binding.secondList
        balanceRecyclerView!!.isNestedScrollingEnabled = false
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        balanceRecyclerView.layoutManager = layoutManager
        balanceRecyclerView.adapter = adapterVar
        balanceRecyclerView.setItemViewCacheSize(2000)
        adapterVar.setOnItemClickListener(this)
        bindUsageItems(binding.secondList!!, adapterVar)

        // The stored timestamp is what isQbRefreshDue and getQbRemainingMillis measure later
        // visits against.
        if (reqId == 12) {
            SecurePrefs.getInstance(this.context).putString(
                "qb_last_updatedtime",
                "" + System.currentTimeMillis()
            )
            startCountdown(
                AppUtils.getQbIntervalMillis(
                    this.context
                )
            )

            //Update main balance  to home
            handleBalanceUpdate(jsonObject)
        }
        binding.iconImage!!.visibility = View.VISIBLE
        // The short msisdn drops the first three characters of mobileno, and full_msisdn keeps all
        // of it.
        SecurePrefs.getInstance(this.context)
            .putString(
                "msisdn",
                jsonObject.optString("mobileno").substring(3)
            )
        SecurePrefs.getInstance(this.context).putString(
            "full_msisdn",
            jsonObject.optString("mobileno")
        )

        // The stored int makes the analytics identity update run once per install. The flag is set
        // before the call.
        if (SecurePrefs.getInstance(this.context)
                .getInt("clevertabuserupdate") == 0
        ) {
            AppLogger.logInfo("CLEVERTAP", "CLEVERTAP USER UPDATE")
            SecurePrefs.getInstance(this.context)
                .putInt("clevertabuserupdate", 1)
            context.updateClevertapIdentity(jsonObject.optString("mobileno"))
        }
        AnalyticsEvents.getInstance().setUserProperties(context, context.getProfileData(false) as HashMap<String, Any>?)


        // The second argument carries the reply's isCached flag, and loadBalance passes true. So
        // this check runs for cached data, never for a fresh reply.
        if (reqId == 1 && showProgressLoader) {
            if (AppUtils.isQbRefreshDue(
                    this.context,
                    false
                )
            ) {
                // The icon is hidden while the fresh request runs. The early return skips the
                // countdown, because the reply with id 12 will start one.
                binding.iconImage!!.visibility = View.GONE
                requestBalance(7)
                return
            }
            startCountdown(
                AppUtils.getQbRemainingMillis(
                    this.context
                )
            )
        }
    } catch (e: Exception) {
        AppLogger.logException(e)
    }

}

/**
 * Writes the coin count into the coin card as a bare number, with no currency or unit, and
 * switches the card from its placeholder to the value layout.
 */
private fun showOCoinsBalance(balanceAmount: String) {
    val tvBalanceAmount =
        oCoinsView?.findViewById<BalanceTextView>(R.id.tvBalanceAmount)

    val tvBalanceUnit =
        oCoinsView?.findViewById<TextView>(R.id.tvBalanceUnit)


    oCoinsView?.findViewById<View>(R.id.clBalanceContainer)?.visibility = View.VISIBLE
    oCoinsView?.findViewById<View>(R.id.clBalanceDispContainer)?.visibility = View.GONE
    tvBalanceUnit?.visibility = View.GONE

    tvBalanceAmount?.setShowCurrency(false)
    tvBalanceAmount?.setBalanceValue(balanceAmount)

}


/**
 * ------------------------------------------------------------------
 * Balance Loading
 * ------------------------------------------------------------------
 */
private fun loadBalance() {
    // If balance data is not available, request it


    if (TextUtils.isEmpty(
            SecurePrefs.getInstance(
                this.context
            ).getString("balancedata")
        )
    ) {
        requestBalance(if (showLoader) 7 else 3)
        showLoader = false
    } else {
        showMainBalance(1, true)
        if (showLoader) {
            requestBalance(if (showLoader) 7 else 3)
            showLoader = false
        }
    }
}

/**
 * ------------------------------------------------------------------
 * Balance Update
 * ------------------------------------------------------------------
 */
private fun handleBalanceUpdate(jsonObject: JSONObject) {
    // A fresh reply with a "balance" object updates the stored home balance and current_balance.
    // It then sends a local broadcast so other screens can reload it. The broadcast is skipped
    // when the activity is finishing or destroyed.
    try {
        // Update main balance  to home
        if (jsonObject.has("balance")) {
            val balObject = jsonObject.getJSONObject("balance")
            SecurePrefs.getInstance(context)
                .putString("userdata", balObject.optString("amount"))
            // Store current balance
            storeCurrentBalance(balObject)

            // Broadcast the balance update
            if (context != null && !context.isFinishing && !context.isDestroyed) {
                try {
                    val intent = Intent()
                    intent.setAction("com.pelnora.selfcare.pf.bal")
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                } catch (e: Exception) {
                    AppLogger.logException(e)
                }
            }
        }
    } catch (e: Exception) {
        AppLogger.logException(e)
    }

}

/**
 * ------------------------------------------------------------------
 * Countdown Timer
 * ------------------------------------------------------------------
 */
private fun startCountdown(millis: Long) {
    // A non-positive duration means the interval has already passed, so the icon is unlocked and
    // no timer is created. Otherwise the old timer is cancelled first, so two timers never fight
    // over the icon state.
    try {
        if (millis <= 0L) {
            setRefreshing(true, false)
            binding.iconImage!!.visibility =
                View.VISIBLE
            return
        }
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
        // Ticks every second. Each tick locks the icon and records the remaining time, and
        // onFinish unlocks it.
        countDownTimer = BalanceCountDownTimer(millis, this)
        countDownTimer!!.start()
    } catch (e: Exception) {
        AppLogger.logException(e)
    }

}

/**
 * ------------------------------------------------------------------
 * Usage Data
 * ------------------------------------------------------------------
 */
private fun bindUsageItems(
    recyclerView: RecyclerView,
    adapter: BalanceSectionAdapter
) {
    // Builds the three usage tiles in a fixed order: data (type 1), voice (type 0) and SMS (type
    // 2). put adds the type to the cached object itself. When a section is missing, the string "0"
    // takes its place, so the adapter always gets exactly three entries. With no cached data the
    // list is left as it is.
    try {
        val balanceData =
            SecurePrefs.getInstance(this.context)
                .getString("balancedata")
        AppLogger.logInfo(logTag, "Balance data: $balanceData")
        if (!TextUtils.isEmpty(balanceData)) {
            recyclerView.visibility = View.VISIBLE
            val balanceObject = JSONObject(balanceData)

            storeUsageCounts(balanceObject)

            val usageData = JSONArray()

            val datJsonObject: Any = balanceObject.optJSONObject("data")?.put("type", 1) ?: "0"
            usageData.put(datJsonObject)
            val voiceJsonObject: Any =
                balanceObject.optJSONObject("voice")?.put("type", 0) ?: "0"
            usageData.put(voiceJsonObject)
            val smsJsonObject: Any =
                balanceObject.optJSONObject("sms")?.put("type", 2) ?: "0"
            usageData.put(smsJsonObject)
            adapter.setItems(usageData)
            binding.footerLayout!!.visibility = View.GONE
            binding.bodyLayout!!.findViewById<View>(R.id.tvColudError).visibility = View.GONE
            binding.secondList!!.visibility = View.VISIBLE
            adapter.notifyDataSetChanged()
        }
    } catch (e: Exception) {
        AppLogger.logException(e)
    }

}

/**
 * Stores the digits of each dispamount as a count string. For example, "1,024 MB" becomes "1024".
 * A value with no digits is stored as "0", and a missing section leaves its key untouched.
 */
private fun storeUsageCounts(`object`: JSONObject) {
    val digitRegex = Regex("[^0-9]")
    val replPattern = ""

    val dataObj = `object`.optJSONObject("data")
    val voiceObj = `object`.optJSONObject("voice")
    val smsObj = `object`.optJSONObject("sms")
    val bonusObj = `object`.optJSONObject("bonus")

    if (dataObj != null) {
        val dispAmount = dataObj.optString("dispamount")
        val replaced = digitRegex.replace(dispAmount, replPattern)
        SecurePrefs.getInstance(this.context)
            .putString("data_ct", if (TextUtils.isEmpty(replaced)) "0" else replaced)
    }

    if (voiceObj != null) {
        val dispAmount = voiceObj.optString("dispamount")
        val replaced = digitRegex.replace(dispAmount, replPattern)
        SecurePrefs.getInstance(this.context)
            .putString("voice_ct", if (TextUtils.isEmpty(replaced)) "0" else replaced)
    }

    if (smsObj != null) {
        val dispAmount = smsObj.optString("dispamount")
        val replaced = digitRegex.replace(dispAmount, replPattern)
        SecurePrefs.getInstance(this.context)
            .putString("sms_ct", if (TextUtils.isEmpty(replaced)) "0" else replaced)
    }

    if (bonusObj != null) {
        val dispAmount = bonusObj.optString("dispamount")
        val replaced = digitRegex.replace(dispAmount, replPattern)
        SecurePrefs.getInstance(this.context)
            .putString("bonus_ct", if (TextUtils.isEmpty(replaced)) "0" else replaced)
    }
}

/**
 * ------------------------------------------------------------------
 * Current Balance
 * ------------------------------------------------------------------
 */
private fun storeCurrentBalance(balJson: JSONObject) {
    // Stores the balance as a whole number. For example, "12,500 Ks" is lowercased, loses "ks",
    // commas and spaces, and becomes 12500. An empty result stores 0. A decimal such as "12.5"
    // throws NumberFormatException, which is logged, and nothing is stored.
    try {
        val balanceAmount = balJson.optString("amount")
            .lowercase(Locale.getDefault())
            .replace("ks", "")
            .replace(",", "")
            .replace(" ", "")
            .trim { it <= ' ' }
        val currentBalance = if (balanceAmount.length == 0) 0 else balanceAmount.toInt()
        SecurePrefs.getInstance(this.context)
            .putString("current_balance", "" + currentBalance)
    } catch (e: NumberFormatException) {
        AppLogger.logException(e)
    }

}

/**
 * ------------------------------------------------------------------
 * Analytics
 * ------------------------------------------------------------------
 */
private fun logAppLaunch() {
    // Runs only when showlocation is "Y". On the first launch (isfirstlaunch 0) it sends a profile
    // update marked firstlogin and stores the current location and address. Later it sends one
    // daily-visit log, with request id 102 to logsapi, when today's date differs from lastdate,
    // and stores today. When lastdate is empty, it only records today.
    try {
        if (SecurePrefs.getInstance(this.context)
                .getString("showlocation")
                .equals("Y", ignoreCase = true)
        ) {
            if (SecurePrefs.getInstance(
                    this.context
                ).getInt("isfirstlaunch") == 0
            ) {
                val requestJson = JSONObject()
                requestJson.put(
                    "nickname",
                    SecurePrefs.getInstance(
                        this.context
                    ).getString("nickname")
                )
                requestJson.put("lang", context.getLanguage())
                requestJson.put(
                    "latitude",
                    LocationTracker.getInstance().getLatitude()
                )
                requestJson.put(
                    "longitude",
                    LocationTracker.getInstance().getLongitude()
                )
                requestJson.put("homeaddr", LocationTracker.getInstance().getAddress())
                requestJson.put("firstlogin", "Y")
                UserProfileManager.getInstance()
                    .updateProfile(this.context, requestJson, 101, false)
                requestJson.put("event", "App launch")
                SecurePrefs.getInstance(this.context).putString(
                    "latitude",
                    "" + LocationTracker.getInstance().getLatitude()
                )
                SecurePrefs.getInstance(this.context).putString(
                    "longitude",
                    "" + LocationTracker.getInstance().getLongitude()
                )
                SecurePrefs.getInstance(this.context)
                    .putString("homeaddr", LocationTracker.getInstance().getAddress())
            } else {
                val lastDate = SecurePrefs.getInstance(
                    this.context
                ).getString("lastdate").trim { it <= ' ' }
                // Both dates are parsed with the same day pattern, so the comparison is between
                // midnights. A second launch on the same day sends nothing.
                val Sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                val currentDate = Sdf.format(Date())
                if (lastDate.length > 0) {
                    val currentDateInFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(currentDate)
                    if (Sdf.parse(lastDate) != currentDateInFormat) {
                        val json = JSONObject()
                        json.put("channel", "ODP")
                        json.put(
                            "nickname", SecurePrefs.getInstance(this.context)
                                .getString("nickname")
                        )
                        json.put("lang", context.getLanguage())
                        json.put("latitude", LocationTracker.getInstance().getLatitude())
                        json.put("longitude", LocationTracker.getInstance().getLongitude())
                        json.put("homeaddr", LocationTracker.getInstance().getAddress())
                        json.put("dailyvisit", "Y")

                        val apiRequest = ApiRequest(this.context, this)
                        apiRequest.hideProgress()
                        apiRequest.sendRequest(102, "logsapi", json.toString())
                        SecurePrefs.getInstance(this.context)
                            .putString("lastdate", currentDate)


                        json.put("event", "App launch")
                    }
                } else {
                    SecurePrefs.getInstance(this.context)
                            .putString("lastdate", currentDate)
                }
            }
        }
    } catch (e: Exception) {
        AppLogger.logException(e)
    }

}

/**
 * The panel change is posted to llDynamicview's queue, so it applies after any layout pass in
 * progress. The root re-layout is requested at once. Arguments are View visibility constants: the
 * first for the main balance body, the second for the short-link list.
 */
private fun setViewVisibility(body_container: Int, item_container: Int) {
    llDynamicview.post(Runnable {
        binding.bodyLayout!!.setVisibility(body_container)
        binding.itemsList.setVisibility(item_container)
        llDynamicview!!.requestLayout()
        llDynamicview!!.invalidate()
    })

    llDynamicview!!.rootView.requestLayout()
    llDynamicview!!.rootView.invalidate()
}

/**
 * ------------------------------------------------------------------
 * API Calls & Responses
 * ------------------------------------------------------------------
 */

/**
 * Main balance
 */
private fun requestBalance(reqId: Int) {
    binding.footerLayout!!.visibility = View.VISIBLE
    binding.secondList!!.visibility = View.GONE
    binding.bodyLayout!!.findViewById<View>(R.id.tvColudError).visibility = View.GONE
    if (reqId == 3) {
        ApiRequests.getInstance().getUserBalance(this.context, this, 1, reqId)
    } else {
        ApiRequests.getInstance().getUserBalance(this.context, this, 12, reqId)
    }
    setContentVisibility(false, true)
}

/**
 * Shows a loader on the main balance card and asks for the user's call number with mode 7. The
 * reply is matched through availableBalReqId, and mainBalanceView must be bound for the loader to
 * appear.
 */
private fun requestCallNumber() {
    AppLogger.logInfo(logTag, " In callGetNumberAPI")
    callNumberIcon =
        mainBalanceView?.findViewById<ImageView>(R.id.ivCallNumLoader)
    callNumberIcon?.visibility = View.VISIBLE

    ImageLoader.loadResourceImage(
        this.context,
        callNumberIcon,
        R.drawable.load_gif
    )
    ApiRequests.getInstance()
        .getAvalNumber(context, 7, this, availableBalReqId)
}


/**
 * O-Coins
 */
private fun requestOCoins(reqId: Int) {
    try {
        setLoaderVisible(true)
        ocoinsRequested = true
        ApiRequests.getInstance().getOcoinBalance(
            this.context,
            this,
            ocoinsRequestId,
            "getOCoinsBal",
            false,
            reqId
        )
    } catch (e: Exception) {
        AppLogger.logException(e)
    }

}

/**
 * Eye toggle
 */
private fun handleEyeToggle(tag: String?) {
    // The tag is the eye's current state. "hide" means the balance is masked, so a tap requests
    // the wallet balance under id 5002 and shows a loader in place of the eye. Any other tag masks
    // the balance again and shows the management label in place of the unit.
    if (tag == null || TextUtils.isEmpty(tag)) {
        return
    }
    val isOpen = "hide".equals(tag, ignoreCase = true)
    if (isOpen) { //show balance
        AnalyticsEvents.getInstance().sendClick(context, "Eye open")
        val progress =
            balanceCardView?.findViewById<ImageView>(R.id.ivProgressLoader)
        progress?.visibility = View.VISIBLE
        ImageLoader.loadResourceImage(this.context, progress, R.drawable.load_gif)
        balanceCardView?.findViewById<View>(R.id.imgEye)?.visibility = View.GONE
        // The tag changes to "show" before the reply arrives. onError2 puts "hide" back if the
        // request fails, so the next tap asks again.
        eyeIcon?.tag = "show"
        ApiRequests.getInstance()
            .getWalletBalance(this.context, "", this, 5002)
    } else {
        AnalyticsEvents.getInstance().sendClick(context, "Eye close")
        eyeIcon?.setImageResource(R.drawable.ic_eye_close)
        eyeIcon?.tag = "hide"

        val balanceTextView =
            balanceCardView?.findViewById<BalanceTextView>(R.id.tvBalanceAmount)
        val tvBalanceUnit =
            balanceCardView?.findViewById<TextView>(R.id.tvBalanceUnit)
        if (balanceTextView != null) {
            balanceTextView.setBalanceValue(context.getString(R.string.bal_disp_text))
        }

        tvBalanceUnit?.text = context.getString(R.string.l_dashboardbalancebalancemanagement)
    }

}

/**
 * Handles every reply by request id: 5002 for the wallet balance, 1 and 12 for the main balance,
 * ocoinsRequestId for coins, and availableBalReqId for the call number. Each branch first clears
 * its own loader. A failed status either shows its message or falls back to a default display, and
 * unknown ids are ignored.
 */
override fun onApiResponse(reqId: Int, response: Any?, isCached: Boolean, requestPayload: Any?) {
    val jsonObject = response as JSONObject
    try {
        if (5002 == reqId) {
            balanceCardView?.findViewById<View>(R.id.ivProgressLoader)?.visibility = View.GONE
            balanceCardView?.findViewById<View>(R.id.imgEye)?.visibility = View.VISIBLE
            // The loader and eye are restored before the status check, so a failed reply still
            // leaves the card usable.
            if (!AppUtils.isStatusSuccess(jsonObject)) {
                context.showSnackbar(jsonObject.optString("status_desc"))
                return
            }

            val balanceTextView =
                balanceCardView?.findViewById<BalanceTextView>(R.id.tvBalanceAmount)
            if (balanceTextView != null) {
                balanceTextView.setBalanceValue(
                    context.getString(
                        R.string.balance_text_template,
                        jsonObject.optString("balance")
                    )
                )
            }

            if (eyeIcon != null) {
                eyeIcon!!.setImageResource(R.drawable.ic_eye_open)
                eyeIcon!!.tag = "show"
            }

        } else if (reqId == 1 || reqId == 12) {
            AppLogger.logInfo(
                logTag, "Balance Response: " +
                        "reqId:$reqId, isCached: $isCached, Res: $response"
            )
            // The reply is stored as raw text in balancedata before showMainBalance runs, because
            // showMainBalance reads the cache and not this object.
            val balObject = JSONObject(jsonObject.toString())
            if (AppUtils.isStatusSuccess(balObject)) {
                SecurePrefs.getInstance(
                    this.context
                ).putString("balancedata", jsonObject.toString())
                context.updateMobileNumber(balObject.optString("mobileno"))
                showMainBalance(reqId, isCached)
            } else {
                binding.footerLayout!!.visibility = View.GONE
                binding.bodyLayout!!.findViewById<View>(R.id.tvColudError).visibility = View.VISIBLE
                binding.secondList!!.visibility = View.GONE
                // Unlocks the refresh icon so the user can retry after the error message.
                setRefreshing(true, true)
            }
        } else if (ocoinsRequestId == reqId) {
            val balObject = JSONObject(jsonObject.toString())

            if (AppUtils.isStatusSuccess(balObject)) {
                showOCoinsBalance(balObject.optString("ocoins_balance"))
                // The flag is cleared only on success. After a failed reply, the next coin tap
                // takes the mode-3 retry path.
                ocoinsRequested = false
            }
            setLoaderVisible(false)
        }else if(availableBalReqId == reqId){
            AppLogger.logInfo(logTag, "Available Bal Response: " +
                    "reqId:$reqId, isCached: $isCached, Res: $response")
            val balObject = JSONObject(jsonObject.toString())
            val tvCallNumber = mainBalanceView?.findViewById<TextView>(R.id.tvCallNumber)
            val footerCardTitle =
                mainBalanceView?.findViewById<TextView>(R.id.tvCardTitle)
            if (AppUtils.isStatusSuccess(balObject)) {
                callNumberIcon?.visibility = View.GONE
                mainBalanceView?.findViewById<View>(R.id.eyeContainer)?.visibility = View.GONE
                // On success the number appears underlined as a link, and its tap is handled in
                // onClick for card 19. showCallNumber then stops further lookups.
                callNumber = balObject!!.optString("number")
                tvCallNumber?.text = callNumber
                tvCallNumber?.paintFlags = tvCallNumber!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG

                if (TextUtils.isEmpty(cardTitle)) {
                    cardTitle = context.getString(R.string.l_CallNumber)
                }
                footerCardTitle?.visibility = View.VISIBLE
                footerCardTitle?.text = cardTitle
                showCallNumber = false
            } else {
                callNumberIcon?.visibility = View.GONE

                // On failure the card shows the L_CallNumber format with the last four digits of
                // the msisdn. For example, "959123456789" gives "6789". showCallNumber stays true
                // so the next tap retries.
                val number = AppUtils.getMsisdn(
                    context
                )

                if (tvCallNumber != null) {
                    tvCallNumber.text =
                        context.getString(R.string.L_CallNumber, number.substring(number.length - 4))
                }

                tvCallNumber?.paintFlags = tvCallNumber!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG

                showCallNumber = true
            }
            // Both outcomes apply the same margins, so the number sits in the same place whichever
            // text it shows.
            AppUtils.setMargins(tvCallNumber, context.resources.getDimensionPixelSize(R.dimen.tv_bal_refresh_to_top_dp), context.resources.getDimensionPixelSize(
                R.dimen.list_spacing), 0, 0)



        }
            } catch (e: Exception) {
        AppLogger.logException(e)
    }
    }


    /**
     * Error path for the same request ids. A balance error shows the cloud error and unlocks
     * refresh. An eye error restores the eye and sets its tag back to "hide". A coin error hides
     * the loader. Every error except the balance ones also shows the error text in a snackbar.
     */
    override fun onError2(reqId: Int, error: String?) {
        if (reqId == 1 || reqId == 12) {
            binding.footerLayout!!.visibility = View.GONE
            binding.secondList!!.visibility = View.GONE
            binding.bodyLayout!!.findViewById<View>(R.id.tvColudError).visibility = View.VISIBLE
            setRefreshing(true, true)
        } else {
            if (5002 == reqId) {
                balanceCardView?.findViewById<View>(R.id.ivProgressLoader)?.visibility = View.GONE
                balanceCardView?.findViewById<View>(R.id.imgEye)?.visibility = View.VISIBLE
                eyeIcon?.tag = "hide"
            } else if (ocoinsRequestId == reqId) {
                setLoaderVisible(false)
            }
            context.showSnackbar(error)
        }
    }

/**
 * ------------------------------------------------------------------
 * Button Actions
 * ------------------------------------------------------------------
 */
private fun onRefreshClick(): Boolean {
    // The refresh icon's tag is the lock that setRefreshing sets. When unlocked, it records the
    // refresh source in prefs, opens the refresh deep link and requests a fresh balance. When
    // locked, it shows the wait message with the remaining seconds. The return value is always
    // false.
    try {
        if (binding.iconImage!!.getTag(R.id.tagRefreshEnabled) as Boolean) {
            SecurePrefs.getInstance(this.context)
                .putInt("userbalance", 1)

            SecurePrefs.getInstance(this.context)
                .putString("userbalancefrom", "refreshicon")
            context.openDeepLink("Balance refresh")
            requestBalance(7)
        } else {
            context.showSnackbar(
                AppStringsManager.getInstance().getFormattedString(
                    context,
                    "ptaaxs",
                    R.string.plsaxs,
                    (remainingMillis / 1000).toString()
                )
            )
        }
    } catch (e: Exception) {
        AppLogger.logException(e)
    }

    return false
}


/**
 * Three header states, with shownText taking priority over empty. shownText shows the loading
 * animation, empty shows the waiting subtitle, and neither shows the refresh icon.
 */
private fun setContentVisibility(empty: Boolean, shownText: Boolean) {
    try {
        if (shownText) {
            binding.iconImage!!.visibility = View.GONE
            binding.subtitleText!!.visibility = View.GONE
            binding.menuImage!!.visibility = View.VISIBLE

            ImageLoader.loadResourceImage(
                this.context,
                binding.menuImage,
                R.drawable.load_gif
            )
        } else if (empty) {
            binding.menuImage!!.visibility = View.GONE
            binding.iconImage!!.visibility = View.GONE
            binding.subtitleText!!.visibility = View.VISIBLE
        } else {
            binding.menuImage!!.visibility = View.GONE
            binding.iconImage!!.visibility = View.VISIBLE
            binding.subtitleText!!.visibility = View.GONE
        }
    } catch (e: Exception) {
        AppLogger.logException(e)
    }

}

/**
 * Sets the refresh lock tag and the matching header state. Enabling also clears remainingMillis.
 * When disabled, showSubtitleText picks the waiting subtitle over the loading animation.
 */
private fun setRefreshing(enabled: Boolean, showSubtitleText: Boolean) {
    try {
        binding.iconImage!!.setTag(R.id.tagRefreshEnabled, enabled)
        if (enabled) {
            remainingMillis = 0L
            setContentVisibility(false, false)
        } else if (showSubtitleText) {
            setContentVisibility(true, false)
        } else {
            setContentVisibility(false, true)
        }
    } catch (e: Exception) {
        AppLogger.logException(e)
    }

}


/**
 * ------------------------------------------------------------------
 * Countdown Timer holder
 * ------------------------------------------------------------------
 */
private class BalanceCountDownTimer(
    millis: Long, private val owner: BalanceCardsView
) : CountDownTimer(millis, 1000) {
    /**
     * Every tick records the time left and locks the icon with the subtitle. The update is posted
     * to the main looper, so the views change on the UI thread even though the timer calls in
     * separately.
     */
    override fun onTick(millisUntilFinished: Long) {
        try {
            owner.remainingMillis = millisUntilFinished
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ owner.setRefreshing(false, true) }, 0L)
        } catch (e: Exception) {
            AppLogger.logException(e)
        }

    }

    /**
     * When the interval ends, the icon is unlocked, again through the main looper.
     */
    override fun onFinish() {
        try {
            //Refresh icon
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ owner.setRefreshing(true, false) }, 0L)
        } catch (e: Exception) {
            AppLogger.logException(e)
        }

    }
}

    /**
     * Replaces the short-link adapter each time, with the SIM filter applied, and scrolls back to
     * the first item. This object receives the item clicks in onItemClick.
     */
    private fun setupShortLinks(shortLinks: JSONArray?) {
        AppLogger.logInfo("TAG", "Home Section: setBalanceSectionsChild shortLinks::$shortLinks")

        binding.itemsList.visibility = View.VISIBLE
        binding.itemsList.isNestedScrollingEnabled = false
        val layoutManager =
            LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        binding.itemsList.layoutManager = layoutManager
        binding.itemsList.setHasFixedSize(true)
        val adapter = PromoAdapter3(context, 480)
        adapter.setOnItemClickListener(this)
        adapter.setItems(filterBySim(shortLinks))
        binding.itemsList.adapter = adapter
        adapter.notifyDataSetChanged()
        binding.itemsList.scrollToPosition(0)
    }

    /**
     * Keeps entries that have no simstatus, or whose simstatus equals AppUtils.getCachedIntValue()
     * as text. For example, with a cached value of 2, "2" is kept and "1" is dropped. Null entries
     * are skipped, and a null array gives an empty result.
     */
    private fun filterBySim(array: JSONArray?): JSONArray {
        val result = JSONArray()
        if (array == null) return result

        for (i in 0 until array.length()) {
            val obj = array.optJSONObject(i)
            if (obj != null) {
                if (!TextUtils.isEmpty(obj.optString("simstatus"))) {
                    if (obj.optString("simstatus").equals("" + AppUtils.getCachedIntValue(), ignoreCase = true)) {
                        result.put(obj)
                    }
                } else {
                    result.put(obj)
                }
            }
        }
        return result
    }

    /**
     * The adapter reports both section taps and item events to this object, so onSectionItemClick
     * and onClick receive them.
     */
    private fun setupSectionRecycler(): BalanceSectionsAdapter {
        val mSectionsAdapter = BalanceSectionsAdapter(context,this)

        val sectionsRecycler = binding.tertiaryList

        sectionsRecycler.isNestedScrollingEnabled = false
        sectionsRecycler.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        sectionsRecycler.adapter = mSectionsAdapter

        mSectionsAdapter.setItemListener(this)
        mSectionsAdapter.setClickListener(this)
        return mSectionsAdapter
    }

    // Index of the first section with the given type, 0 when none matches
    private fun findSectionIndex(sectionType: Int): Int {
        try {
            for (index in 0 until balanceSectionArray.length()) {
                val sectionObj = balanceSectionArray.getJSONObject(index)
                if (sectionObj != null && sectionType == sectionObj.optInt("sectype")) {
                    return index
                }
            }
        } catch (e: JSONException) {
            AppLogger.logException(e)
        }
        return 0
    }

    /**
     * Splits the coin section's links: entries with settingtype CARD_BUTTON go to a separate array
     * capped at two, and all others are sorted and shown as short links. When no plain links
     * remain, setupShortLinks is not called and the list keeps whatever it showed before. An entry
     * without settingtype throws, and only the entries read before it are kept.
     */
    private fun setupOCoinsItems(shortLinkArray: JSONArray?, position: Int) {
        var shortLinks = JSONArray()
        var btnArray = JSONArray()
        try {
            if (shortLinkArray != null && shortLinkArray.length() > 0) {
                for (j in 0 until shortLinkArray.length()) {
                    if ("CARD_BUTTON".equals(shortLinkArray.getJSONObject(j).getString("settingtype"), ignoreCase = true)) {
                        if (btnArray.length() < 2) {
                            btnArray.put(shortLinkArray.getJSONObject(j))
                        }
                    } else {
                        shortLinks.put(shortLinkArray.getJSONObject(j))
                    }
                }

            }
        } catch (e: JSONException) {
            AppLogger.logException(e)
        }

        if (shortLinks.length() > 0) {
            shortLinks = AppUtils.sortJsonArrayByKey(shortLinks, "order")
            setupShortLinks(shortLinks)
        }
        AppLogger.logInfo("BALANCE", "BALANCE: instantiateItem:  $position::$shortLinks")
    }

    /**
     * Styles one section card as selected or unselected and records it as selectedPosition. An
     * llType of -1 means the default unselected background. Nothing happens when the card has no
     * view holder, for example when it is scrolled off screen, and then selectedPosition does not
     * change either.
     */
    private fun setItemSelected(
        position: Int, llType: Int, txtColor: Int, isSelected: Boolean,
    ) {

        val viewHolder: RecyclerView.ViewHolder? = binding.tertiaryList.findViewHolderForAdapterPosition(position)
        if (viewHolder != null) {
            if (llType != -1) {
                viewHolder.itemView.findViewById<View>(R.id.llContainer)?.background = ContextCompat.getDrawable(context, llType)

            } else {
                viewHolder.itemView.findViewById<View>(R.id.llContainer)?.background = ContextCompat.getDrawable(context, R.drawable.bg_section_unselected)
            }

            val imgIcon = viewHolder.itemView.findViewById<ImageView>(R.id.imgIcon)

            if (isSelected) {
                viewHolder.itemView.findViewById<View>(R.id.selectedView)?.visibility = View.VISIBLE
                AppUtils.applyGradientToImage(context, imgIcon, R.color.gradient_start, R.color.color_FFFFFF, this.selectedSectionType)
            } else {
                viewHolder.itemView.findViewById<View>(R.id.selectedView)?.visibility = View.GONE
                AppUtils.applyGradientToImage(context, imgIcon, R.color.colorPrimaryDark, R.color.colorPrimaryDark, this.selectedSectionType)
            }
            this.selectedPosition = position
        }
    }

    /**
     * Opens the section's more-url in the in-app browser. It runs only off the operator and only
     * when moreurl is non-empty. !LANG! becomes "mm" for language code "2" and "en" otherwise. The
     * post data is callNumber encrypted with an Rc4Codec whose key comes from evenChars of the
     * stored oauth value.
     */
    private fun openMoreUrl(jsonObject: JSONObject?) {
        if (!AppUtils.isPelnoraOperator(
                context
            ) && jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("moreurl"))
        ) {

            val keyText: String = SecurePrefs.getInstance(this.context)
                .getString("oauth")

            val keyBytes = SignatureHelper().evenChars(keyText)
            val rc4Codec = Rc4Codec(keyBytes)
            var moreUrl = jsonObject.optString("moreurl")
            val lang = AppUtils.getLanguageCode(
                context
            )
            var temp = "en"
            if ("2".equals(
                    lang,
                    ignoreCase = true
                )
            ) {
                temp = "mm"
            }
            moreUrl = moreUrl!!.replace("!LANG!", temp)

            val requestOptions = BrowserConfig().apply {
                setUrl(moreUrl)
                setPageOptions(
                    AppUtils.buildPageOptions(
                        moreUrl,
                        false,
                        false,
                        true,
                        false,
                        null
                    )
                )
                setPostData(rc4Codec.encrypt(this@BalanceCardsView.callNumber))
            }

            context.showBrowserWithConfig(requestOptions, true)

        }
    }

    /**
     * Runs 500 ms after a section tap, and only for the wallet card. activate opens registration
     * and nompt opens chat. rejected or inprogress run the guidelines check with the level alert,
     * but only while the section is marked expanded.
     */
    private fun handleMainClick() {
        AppLogger.logInfo("Click test", "Click test In onClick mainview $selectedSectionType")
        try {
            if (20 == selectedSectionType) {
                val balanceType: String? = AppUtils.getBalanceSectionStatus(context)

                if ("activate".equals(balanceType, ignoreCase = true)) {

                    context.openCbmRegistration()
                      } else if ("nompt".equals(
                        balanceType,
                        ignoreCase = true
                    )
                ) {
                    context.openWctChat("")
                } else if (sectionExpanded && ("rejected".equals(balanceType, ignoreCase = true) || "inprogress".equals(
                        balanceType,
                        ignoreCase = true
                    ))
                ) {
                    val jsonObject = JSONObject()
                    jsonObject.put("mpt_level_alert", true)
                    context.verifyCbmGuidelines(jsonObject, true)
                }
            }
        } catch (e: JSONException) {
            AppLogger.logException(e)
        }

    }


}
