/*
 * Lets the user enter or pick a phone number, works out the number's operator from a fetched
 * operator list, and shows that operator's packs in a child fragment. After a 100 ms post in
 * onViewCreated, setupViews attaches the text watcher and schedules the banner, loadMsisdn fills
 * in the user's own number, and the packs request is sent. The response fills packsArray and
 * responseJson. From then on every edit runs loadOperatorFromNumber, which sets operatorPosition
 * and isValidOperator and calls loadPacks to choose the child fragment. The banner uses
 * refreshHandler and hideRunnable, so each new banner cancels the earlier pending hide.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack

import app.adapters.PriceListAdapter
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import appsupport.AppConfig
import ApiCallbacks.ActionListener
import ApiCallbacks.CallbackListener
import com.pelnora.selfcare.R
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.rfgaemtns.paymentpanel.PaymentPanelFragment
import com.pelnora.selfcare.rfgaemtns.topupbuypack.BuyPacksPelnora
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.nonlogin.NonOLoginOPacks
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.nonlogin.NonPelnoraPacksFragment
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import com.pelnora.selfcare.utils.ImageLoader
import com.pelnora.selfcare.utils.OperatorLookup
import android.text.TextUtils as TextUtil
import app.core.ApiRequests
import app.core.AppStringsManager
import app.core.SecurePrefs
import app.databinding.TopupBuypackBinding
import org.json.JSONArray
import org.json.JSONObject
import androidx.core.content.ContextCompat
import java.util.Locale

/**
 * Registers itself as the listener for clicks, API callbacks, dialog actions and price-list
 * selections. Only the API response, dialog event, text result and error callbacks do any work.
 */
class BuyPacksContainer : Parent(), View.OnClickListener, CallbackListener,
    ActionListener, PriceListAdapter.SelectionListener {
    /**
     * Assigned in onCreateView. Any access before that throws, because it is lateinit.
     */
    private lateinit var rBinding: TopupBuypackBinding
    private var tabId: Int = 0
    /**
     * Operator entries from the response's "data" array, sorted by "order" and indexed by
     * operatorPosition. It stays null until a successful response arrives, and until then
     * loadOperatorFromNumber never calls loadPacks.
     */
    private var packsArray: JSONArray? = null
    /**
     * The full successful response. matchFragmentCategory reads it to find the expected number
     * length for a prefix.
     */
    private var responseJson: JSONObject? = null
    /**
     * Set only when the operator lookup returns an object with more than one key, so a value from
     * earlier input can remain.
     */
    private var isValidOperator: Boolean = false
    /**
     * Placeholder view added to the footer while the packs request runs. onApiResponse removes it
     * and sets this field back to null.
     */
    private var shimmerView: View? = null
    /**
     * Initialised only when AppConfig.shimmerEnabled is true. onApiResponse touches it only while
     * shimmerView is non-null, which happens only in that branch.
     */
    private lateinit var llShimmerLayout: LinearLayout
    /**
     * Starts as true, but onCreate overwrites it whenever arguments exist. The bundle from
     * newInstance has no "isDeeplink" key, so that path gives false. It controls the back icon and
     * shouldRefresh.
     */
    private var isDeeplink = true
    /**
     * Sent with the packs request and matched in onApiResponse to pick out that response.
     */
    private val packsRequestId = 777
    /**
     * Request id of the register dialog. onEvent opens registration only for this id.
     */
    private val registerRequestCode = 107
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The user's own number in display form. Tapping the top-bar title puts it back into the
     * input.
     */
    private var msisdn = ""

    /**
     * Builds the display form of the user's number. A Pelnora-operator user gets
     * activity.toLocalNumber; anyone else gets a leading "0" added when missing, e.g. "912345678"
     * becomes "0912345678". Setting the input text fires textWatcher, so operator detection runs
     * again.
     */
    private fun loadMsisdn() {
        msisdn = activity.getNVal()
        AppLogger.logInfo("NUMBER","NUMBER LOGIN: $msisdn")
        if (AppUtils.isPelnoraOperator(activity)) {
            val localNumber = AppUtils.toLocalNumber(activity, activity.getNVal())
            msisdn = localNumber
        } else {
            if (!activity.getNVal().startsWith("0")) {
                msisdn = "0" + activity.getNVal()
            }
        }
        rBinding.topBarInclude!!.title.text = msisdn
        rBinding.buypackInclude.inputField.setText(msisdn)
        rBinding.buypackInclude.inputField.setTextLocale(Locale("en"))
    }

    /**
     * Reruns operator detection and child-fragment choice on every edit. It is attached in
     * setupViews, so text set before that does not trigger it.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            loadOperatorFromNumber()
        }
    }

    /**
     * refreshHandler and hideRunnable together hold the pending banner hide, so showBanner and
     * hideBanner can cancel it.
     */
    private var refreshHandler: Handler? = Handler(Looper.getMainLooper())
    private var hideRunnable: Runnable? = null
    /**
     * Shows the input and content area and hides the child-fragment container.
     */
    private fun showContent() {
        rBinding.contentLayout.visibility = View.VISIBLE
        rBinding.fragmentContainer.visibility = View.GONE
    }

    /**
     * The dialog gets this fragment as its listener, so its action comes back through onEvent with
     * registerRequestCode.
     */
    private fun showRegisterDialog() {
        activity.showMoaDialog(
            R.layout.custom_double_button, R.drawable.sad_cloud, "",
            AppStringsManager.getInstance().getStringOrResource(activity, "tpwntprm", 2131952839),
            registerRequestCode,
            AppStringsManager.getInstance().getStringOrResource(activity, "register_now", 2131952637), "", this, null, true
        )
    }


    /**
     * Cancels any pending hide, shows the banner, applies the colours, then schedules a new hide
     * after displayTime ms. An invalid text colour is caught by the inner block so the message
     * still shows. Other exceptions are logged with context.
     */
    private fun showBanner(message: String, displayTime: Int, bgColor: String, txtColor: String) {
        try {
            AppLogger.logInfo("","message $message displayTime $displayTime backgroundColor $bgColor textColor $txtColor")
            rBinding.buypackInclude.container.visibility = View.VISIBLE
            // When hideRunnable is null, a fresh empty Runnable is passed, which matches nothing,
            // so no callback is removed.
            refreshHandler?.removeCallbacks(hideRunnable ?: Runnable {})

            val color = ColorStateList.valueOf(Color.parseColor(bgColor))
            rBinding.buypackInclude.apply {
                titleText.text = message
                try {
                    titleText.setTextColor(Color.parseColor(txtColor))
                    titleText.backgroundTintList = color
                    dividerBottom.backgroundTintList = color
                } catch (e: Exception) {
                    AppLogger.logException(e)
                }
            }
            // The hide uses INVISIBLE rather than GONE, so the banner keeps its layout space after
            // it disappears.
            hideRunnable = Runnable { rBinding.buypackInclude.container.visibility = View.INVISIBLE }
            refreshHandler?.postDelayed(hideRunnable ?: Runnable { }, displayTime.toLong())
        } catch (e: Exception) {
            AppLogger.logExceptionWithContext(activity, e)
        }
    }

    /**
     * Called from onPause: cancels the scheduled hide and hides the banner at once.
     */
    private fun hideBanner() {
        refreshHandler?.removeCallbacks(
            hideRunnable ?: Runnable { }
        )
        rBinding.buypackInclude.container.visibility = View.INVISIBLE
    }

    /**
     * Reads the config JSON stored under "changepnconfig". An empty value gives null; a malformed
     * value makes the JSONObject constructor throw JSONException.
     */
    private fun getConfigObject(): JSONObject? {
        val json =
            SecurePrefs.getInstance(activity).getString("changepnconfig")
        return if (TextUtil.isEmpty(json)) null else JSONObject(json)
    }

    /**
     * For a deeplink the back icon is hidden. Otherwise the icon is shown and sends key code 4,
     * which is KeyEvent.KEYCODE_BACK, to the activity's onKeyDown.
     */
    private fun updateNavigation() {
        if (isDeeplink) {
            rBinding.numberInclude.leftIcon.visibility = View.GONE
            activity.onLocaleChecked(true)
        } else {
            rBinding.numberInclude.leftIcon.visibility = View.VISIBLE
            activity.onLocaleChecked(false)
            rBinding.numberInclude.leftIcon.setOnClickListener { activity.onKeyDown(4, null) }
        }
    }

    /**
     * Recorded from the activity's current main tab and sub tab in onArgumentsReady.
     */
    private var selectedTabId = -1
    private var lastSubTab = ""

    /**
     * Runs only while the given fragment is visible. It asks the activity for the footer index of
     * the buy-packs redirect key and highlights that tab; -1 means no match, and nothing is
     * highlighted.
     */
    private fun openBuypackRedirect(frag: Parent) {
        try {
            if (frag.isVisible) {
                val selectedMainTabId =
                    frag.activity.getFooterIndexInDeeplink("ALL##REDIRECT##BUYPACKSV1")
                if (selectedMainTabId != -1) {
                    frag.activity.highlightTab(selectedMainTabId)
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Removes any fragment tagged with the new fragment's class name, then replaces the
     * container's content. The two transactions are committed one after the other, so the removal
     * is queued before the replacement.
     */
    private fun showChildFragment(frag: Parent) {
        val oldFrag = childFragmentManager.findFragmentByTag(frag.javaClass.name)
        val transaction = childFragmentManager.beginTransaction()
        if (oldFrag != null) {
            transaction.remove(oldFrag).commit()
        }
        childFragmentManager.beginTransaction().replace(rBinding.fragmentContainer.id, frag).commit()
    }

    /**
     * Parses the result as text. On success it stores the response, sorts the operators, reruns
     * detection and shows the child container. On failure it shows a snackbar with "status_desc"
     * and the title text. A success response without a "data" array makes getJSONArray throw.
     */
    private fun handleSearchResponse(results: Any?) {
        val json = JSONObject(results.toString())
        if (AppUtils.isStatusSuccess(json)) {
            responseJson = json
            val searchhintsJSONArray = json.optString("searchhints")
            // Only a non-empty hints string overwrites the stored value, so hints saved earlier
            // are kept otherwise.
            if (!TextUtil.isEmpty(searchhintsJSONArray)) SecurePrefs.getInstance(activity)
                .putString("searchhints", searchhintsJSONArray)
            packsArray = AppUtils.sortJsonArrayByKey(json.getJSONArray("data"), "order")
            loadOperatorFromNumber()
            rBinding.titleText.visibility = View.GONE
            rBinding.fragmentContainer.visibility = View.VISIBLE
        } else {
            activity.showInfoSnackbar(getString(2131952207), json.optString("status_desc"))
            rBinding.titleText.visibility = View.VISIBLE
            rBinding.fragmentContainer.visibility = View.GONE
        }
    }

    /**
     * Asks for READ_CONTACTS. When it is granted, opens the contact picker; on RESULT_OK the
     * picked number is written into the input, which fires textWatcher. When it is denied, shows a
     * snackbar instead.
     */
    private fun requestContactPermission() {
        val perms = arrayOf(Manifest.permission.READ_CONTACTS)
        activity.permissionLauncher.launch(perms) { status ->
            if (activity.allPermissionsGranted(status)) {
                val intent = app.core.ImageLoader.getInstance().createContactPickIntent(activity)
                intent?.let {
                    activity.activityLauncher.launch(it) { res ->
                        if (res.resultCode == Activity.RESULT_OK) {
                            app.core.ImageLoader.getInstance().fillNumberField(
                                res.data,
                                rBinding.buypackInclude.inputField,
                                activity,
                                true
                            )
                        }
                    }
                }
            } else {
                activity.showSnackbarResource(R.string.please_allow_permission)
            }
        }
    }

    /**
     * Core detection step: normalises the typed number, looks up its operator in packsArray, and
     * updates the subtitle, the layout and the child fragment. It runs from textWatcher,
     * setupViews, the packs response and the delayed post in onArgumentsReady.
     */
    private fun loadOperatorFromNumber() {
        val pelnoraOp = AppUtils.isPelnoraOperator(activity)
        // Both branches hide the icon. For a Pelnora-operator user on operator 0 with a complete
        // number, loadPacks shows it again.
        if (!pelnoraOp) {
            rBinding.numberInclude.rightIcon.visibility = View.GONE
        } else {
            rBinding.numberInclude.rightIcon.visibility = View.GONE
        }
        var number = ""
        var numLength = 0
        if (rBinding.buypackInclude.inputField.text != null) {
            number = rBinding.buypackInclude.inputField.text.toString().trim()
        }
        // Strip the leading 0 or the 95 country code so the number starts at its leading 9
        if (number.startsWith("0959")) {
            // For example, "0959123" becomes "9123", "0912345678" becomes "912345678", and
            // "959123" becomes "9123".
            number = number.substring(3)
        } else if (number.startsWith("0")) {
            number = number.substring(1)
        } else if (number.startsWith("959")) {
            number = number.substring(2)
        }

        // With three or more digits the lookup runs. Shorter input resets the icon and subtitle to
        // the grey default but leaves operatorPosition as it was, so loadPacks can still run with
        // the earlier operator.
        if (number.length > 2) {
            var res =
                OperatorLookup.companion.detectOperator(number, packsArray)
            // A lookup result with one key or fewer leaves operatorPosition and isValidOperator
            // unchanged.
            if (res != null && res.length() > 1) {
                operatorPosition = res.getInt("operatorPosition")
                isValidOperator = res.getBoolean("isvalidOperator")
                if (isValidOperator) {
                    // The expected length for this number's prefix. If the operator is invalid,
                    // numLength stays 0, and both the check below and loadPacks then treat the
                    // number as incomplete.
                    var fragmentValue = AppUtils.matchFragmentCategory(number, responseJson)
                    numLength = fragmentValue
                    applyOperatorFromList()
                }
            }
        } else {
            setOperatorInfo("", getString(2131952393, getString(R.string.cancel)), "#898989")
        }
        // A complete number shows the child container, otherwise the content area. For example,
        // "912345678" with numLength 9 and a valid operator shows the container.
        if (packsArray != null && operatorPosition != -1) {
            if (isValidOperator && number.length == numLength) {
                rBinding.contentLayout.visibility = View.GONE
                rBinding.fragmentContainer.visibility = View.VISIBLE
            } else {
                rBinding.contentLayout.visibility = View.VISIBLE
                rBinding.fragmentContainer.visibility = View.GONE
            }
            loadPacks(number, numLength)
        }
    }

    /**
     * The listener is attached before the first detection call. Everything here runs inside the
     * post from onViewCreated, and any exception is logged rather than thrown.
     */
    private fun setupViews(configObj: JSONObject?) {
        try {
            rBinding.buypackInclude.inputField.addTextChangedListener(textWatcher)
            rBinding.buypackInclude.rightIcon.setOnClickListener(this)
            AppUtils.setHintSize(rBinding.buypackInclude.inputField, 23f)
            loadOperatorFromNumber()
            scheduleBanner(configObj)
            // Adds the shimmer only when the footer's first child is not already a shimmer, so
            // repeated setup does not stack placeholders.
            if (AppConfig.shimmerEnabled) {
                llShimmerLayout = rBinding.footerLayout
                val firstChild = llShimmerLayout.getChildAt(0)
                addShimmerView(firstChild?.id == R.id.shimmer_view)
            }

            // Tapping the title puts the user's own number back and moves the cursor to its end.
            rBinding.topBarInclude!!.title.setOnClickListener {
                rBinding.buypackInclude.inputField.setText(msisdn)
                rBinding.buypackInclude.inputField.setSelection(rBinding.buypackInclude.inputField.text!!.length)
            }

            rBinding.numberInclude.labelText.text =
                AppStringsManager.getInstance().getStringOrResource(activity, "buypacktitle", 2131951744)
            rBinding.numberInclude.rightIcon.setImageResource(R.drawable.searchicon)
            updateNavigation()
            // Passes the current trimmed input, and the icon of the last applied operator, to the
            // activity's pack search.
            rBinding.numberInclude.rightIcon.setOnClickListener {
                var mobileNo = ""
                if (rBinding.buypackInclude.inputField.text != null) {
                    mobileNo =
                        rBinding.buypackInclude.inputField.text.toString().trim()
                }
                activity.openSearchPacks(mobileNo, operatorIconUrl)
            }
        } catch (e: Exception) {
            AppLogger.logExceptionWithContext(activity, e)
        }
    }

    /**
     * Language code "2" picks "displaytext_mm"; any other code picks "displaytext_en". Both fall
     * back to R.string.btnp. A non-numeric "displaytime" such as "abc" falls back to 3000 ms. The
     * show is posted on a new Handler after 1200 ms, so hideBanner cannot cancel a show that is
     * still pending.
     */
    private fun scheduleBanner(configObj: JSONObject?) {
        val defBanner = getString(R.string.btnp)
        val buypackObj = configObj?.optJSONObject("buypack") ?: JSONObject()
        val msg = if ("2".equals(AppUtils.getLanguageCode(context), ignoreCase = true)) {
            AppUtils.optTrimmedString(buypackObj, "displaytext_mm", defBanner)
        } else {
            AppUtils.optTrimmedString(buypackObj, "displaytext_en", defBanner)
        }
        val displayTimeStr = AppUtils.optTrimmedString(buypackObj, "displaytime", "3000")
        val displayTime = displayTimeStr.toIntOrNull() ?: Integer.parseInt("3000")
        val bg = AppUtils.optTrimmedString(buypackObj, "displaybgcolor", "#FFD100")
        val txt = AppUtils.optTrimmedString(buypackObj, "displaytextcolor", "#ffffff")
        Handler(Looper.getMainLooper()).postDelayed(
            { showBanner(msg, displayTime, bg, txt) },
            1200
        )
    }

    /**
     * -1 means no operator detected yet. operatorId and operatorIconUrl are filled in by
     * applyOperatorFromList.
     */
    private var operatorPosition = -1
    private var operatorId = ""
    private var operatorIconUrl = ""
    /**
     * An empty icon URL uses the default phone drawable; otherwise the image is loaded with that
     * drawable as the error fallback. Color.parseColor throws on an empty or invalid colour
     * string.
     */
    private fun setOperatorInfo(opIcon: String, title: String, opThemeBg: String) {
        if (TextUtil.isEmpty(opIcon)) {
            rBinding.buypackInclude.leftIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    activity,
                    R.drawable.phone_black_18dp
                )
            )

        } else {
            ImageLoader.loadImageWithError(
                activity,
                opIcon,
                rBinding.buypackInclude.leftIcon,
                R.drawable.phone_black_18dp
            )
        }
        rBinding.buypackInclude.subtitleText.text = title
        rBinding.buypackInclude.subtitleText.setTextColor(Color.parseColor(opThemeBg))
    }

    /**
     * Copies the detected operator's id, icon and theme colour from packsArray and shows its title
     * in the subtitle.
     */
    private fun applyOperatorFromList() {
        if (packsArray != null && operatorPosition != -1) {
            val operatorObj = packsArray!!.optJSONObject(operatorPosition)
            operatorId = operatorObj.optString("opid")
            val title = operatorObj.optString("title")
            val opIcon = operatorObj.optString("icon")
            operatorIconUrl = opIcon
            val opThemeBg = operatorObj.optString("op_theme_bg")
            setOperatorInfo(opIcon, getString(2131952393, title), opThemeBg)
        }
    }

    /**
     * Inflates the shimmer layout into the footer and gives it the id R.id.shimmer_view, which is
     * the id setupViews checks for.
     */
    private fun addShimmerView(contains: Boolean) {
        if (!contains && activity != null) {
            shimmerView?.visibility = View.VISIBLE
            val inflater = LayoutInflater.from(activity)
            shimmerView = inflater.inflate(R.layout.shimmer_layout, llShimmerLayout, false)
            llShimmerLayout.addView(shimmerView)
            shimmerView?.id = R.id.shimmer_view
        }
    }

    /**
     * Handles only the packs request. The shimmer is removed before the response is parsed, so it
     * goes away for both success and failure statuses.
     */
    override fun onApiResponse(
        requestId: Int,
        results: Any?,
        isCachedData: Boolean,
        returnObject: Any?
    ) {
        super.onApiResponse(requestId, results, isCachedData, returnObject)
        if (requestId == packsRequestId) {
            if (shimmerView != null) {
                llShimmerLayout.removeView(shimmerView)
                shimmerView = null
            }
            handleSearchResponse(results)
        }
    }

    /**
     * Reports isDeeplink to Parent's refresh logic.
     */
    override fun shouldRefresh(): Boolean {
        return isDeeplink
    }

    /**
     * With no bundle nothing happens. With no selected sub tab and main tab 0, it clears the
     * pending flag. If the active tabs equal the selected ones, it posts a 1 s number check and
     * returns early. Otherwise it may post the deeplink check, records the tabs and posts a 1 s
     * redetection. The final deeplink block runs after the pending-flag branch and the
     * non-returning path.
     */
    override fun onArgumentsReady(bundle: Bundle?) {
        super.onArgumentsReady(bundle)
        if (activity != null) {
            AppLogger.logInfo(
                "TAB CLICKED",
                "TAB CLICKED: refreshPage(): selected main Tab: " + activity.getSelectedMainTab() + ", activeTabId: " + activity.getActiveTabId() + ", selected sub Tab: " + activity.getSelectedSubTab() + ", activeSubTabId: " + activity.getActiveSubTabId()
            )
            if (bundle != null) {
                if (TextUtil.isEmpty(activity.getSelectedSubTab()) && activity.getSelectedMainTab() == 0) {
                    activity.setPendingFlag(false)
                } else {
                    if (activity.getActiveTabId() == activity.getSelectedMainTab() && activity.getActiveSubTabId() == activity.getSelectedSubTab()) {
                        if (activity.getActiveTabId() == activity.getSelectedMainTab() && activity.getActiveSubTabId() == activity.getSelectedSubTab()) {
                            // After 1 s, compares the user's number and the input, both passed
                            // through activity.toLocalNumber. It reloads the user's number only
                            // when they differ, which leaves a number the user has already typed
                            // in place when the two match.
                            mainHandler.postDelayed({
                                val text: Editable? = rBinding.buypackInclude.inputField.text
                                val mobileNoValue = text.toString()
                                val mobileNoValueformatted = activity.toLocalNumber(activity.getNVal())
                                val mobileNoValueEdittext =
                                    activity.toLocalNumber(mobileNoValue)
                                if (!mobileNoValueformatted.equals(mobileNoValueEdittext)) {
                                    loadMsisdn()
                                }
                            }, 1000)
                            // Returning here skips recording the tabs, the delayed redetection and
                            // the deeplink block below.
                            return
                        }
                    } else if (bundle.containsKey("isDeeplink") && bundle.getBoolean(
                            "isDeeplink",
                            false
                        )
                    ) {
                        mainHandler.postDelayed({
                            val text: Editable? = rBinding.buypackInclude.inputField.text
                            val mobileNoValue = text.toString()
                            val mobileNoValueformatted =
                                activity.toLocalNumber(activity.getNVal())
                            val mobileNoValueEdittext =
                                activity.toLocalNumber(mobileNoValue)
                            if (!mobileNoValueformatted.equals(mobileNoValueEdittext)) {
                                loadMsisdn()
                            }
                        }, 1000)
                    }
                    // Records the tabs now being shown; the posted detection then picks up any
                    // change to the input.
                    lastSubTab = activity.getSelectedSubTab()
                    selectedTabId = activity.getSelectedMainTab()
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({ loadOperatorFromNumber() }, 1000)
                }
                if (bundle.containsKey("isDeeplink") && bundle.getBoolean(
                        "isDeeplink",
                        false
                    )
                ) {
                    mainHandler.postDelayed({
                        val text: Editable? = rBinding.buypackInclude.inputField.text
                        val mobileNoValue = text.toString()
                        val mobileNoValueformatted =
                            activity.toLocalNumber(activity.getNVal())
                        val mobileNoValueEdittext =
                            activity.toLocalNumber(mobileNoValue)
                        if (!mobileNoValueformatted.equals(mobileNoValueEdittext)) {
                            loadMsisdn()
                        }
                    }, 1000)
                }
            }
        }
    }

    /**
     * Only the register dialog's action is handled, and it opens registration; other request ids
     * are ignored.
     */
    override fun onEvent(requestId: Int, data: Any?) {
        if (requestId == registerRequestCode) {
            activity.openCbmRegistration()
        }
    }

    override fun onStatusEvent(requestId: Int, data: Any?) {
        // No implementation needed
    }

    /**
     * "Complete" means a valid operator, a non-zero expected length and an input of exactly that
     * length. For a Pelnora-operator user, operator 0 gets BuyPacksPelnora and the search icon,
     * and other operators get NonPelnoraPacksFragment. For anyone else, operator 0 gets
     * NonOLoginOPacks and the rest get NonPelnoraPacksFragment. Incomplete input shows the content
     * area.
     */
    fun loadPacks(mobileNo: String, length: Int) {
        if (packsArray != null) {
            // An operatorPosition outside the array gives null here, and then nothing changes.
            val operatorObj: JSONObject? = packsArray!!.optJSONObject(operatorPosition)
            if (operatorObj != null) {
                val billerCode = operatorObj.optString("datapackbillercode")
                val opThemeBg = operatorObj.optString("op_theme_bg")
                val opPackBg = operatorObj.optString("op_pack_bg")
                val opPackStroke = operatorObj.optString("op_pack_stroke")

                if (AppUtils.isPelnoraOperator(activity)) {
                    if (operatorPosition == 0) {
                        if (isValidOperator && mobileNo.length == length && length != 0) {
                            rBinding.numberInclude.rightIcon.visibility = View.VISIBLE
                            val icon = operatorObj.optString("icon")
                            showChildFragment(BuyPacksPelnora.newInstance(0, mobileNo, icon))
                        } else {
                            showContent()
                        }
                    } else {
                        rBinding.numberInclude.rightIcon.visibility = View.GONE
                        // This registration check runs before the completeness check, so it also
                        // applies to partial numbers and runs again on every edit while the
                        // condition holds.
                        if (!AppUtils.isMptProfileStatusZero(activity) && !AppUtils.isNumberInList(mobileNo, activity)) {
                            showContent()
                            showRegisterDialog()
                            return
                        }
                        if (isValidOperator && mobileNo.length == length && length != 0) {
                            showChildFragment(
                                NonPelnoraPacksFragment.newInstance(
                                    mobileNo, operatorId, billerCode,
                                    opThemeBg,
                                    opPackBg,
                                    opPackStroke
                                )
                            )
                        } else {
                            showContent()
                        }
                    }
                } else {
                    if (operatorPosition == 0) {
                        if (isValidOperator && mobileNo.length == length && length != 0) {
                            val packsFragment = NonOLoginOPacks.newInstance(mobileNo, 0)
                            showChildFragment(packsFragment)
                        } else {
                            showContent()
                        }
                    } else {
                        if (isValidOperator && mobileNo.length == length && length != 0) {
                            val e = NonPelnoraPacksFragment.newInstance(
                                mobileNo, operatorId, billerCode,
                                opThemeBg,
                                opPackBg,
                                opPackStroke
                            )
                            showChildFragment(e)
                        } else {
                            showContent()
                        }
                    }
                }
            }
        }
    }

    /**
     * Only R.id.img_right is handled, and it starts the contact pick. A null view throws, and the
     * exception is caught and logged.
     */
    override fun onClick(v: View?) {
        try {
            when (v!!.id) {
                R.id.img_right -> requestContactPermission()
            }
        } catch (e: Exception) {
            AppLogger.logExceptionWithContext(activity, e)
        }
    }

    /**
     * getBoolean without a default returns false when "isDeeplink" is absent, which is the case
     * for bundles built by newInstance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            tabId = requireArguments().getInt("tabId", 0)
            selectedTabId = requireArguments().getInt("tabId", 0)
            isDeeplink = requireArguments().getBoolean("isDeeplink")
        }
    }

    /**
     * The language is toggled before inflating, so the layout inflates after that call. The
     * binding is created here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AppUtils.toggleLanguage(activity)
        rBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_topup_buy_packs, container, false)
        return rBinding.root
    }

    /**
     * Resets the activity header to white with an empty title when this fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        activity.updateHeader(
            R.color.colorUniqueWhite,
            R.color.colorUniqueWhite, false,
            "",
            false
        )
    }

    /**
     * When the fragment is shown again, it reschedules the banner from freshly read config,
     * restores navigation and highlights the footer tab.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            activity.onConnectionChecked(false)
            scheduleBanner(getConfigObject())
            updateNavigation()
            openBuypackRedirect(this)
        }
    }

    /**
     * A show already posted by scheduleBanner runs on its own Handler, so it can still display the
     * banner after this call.
     */
    override fun onPause() {
        super.onPause()
        hideBanner()
    }

    /**
     * Highlights the buy-packs footer tab, if this fragment is visible.
     */
    override fun onResume() {
        super.onResume()
        AppLogger.logInfo("onresume","onResume():  BuyPacks: " + isVisible)
        openBuypackRedirect(this)
    }

    /**
     * The posted order matters: setupViews attaches the watcher and adds the shimmer before
     * loadMsisdn sets the text and before the request is sent.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainHandler.postDelayed({
            setupViews(getConfigObject())
            activity.onConnectionChecked(false)
            loadMsisdn()
            ApiRequests.getInstance()
                .getFastTopUpDetails(activity, 3, this, packsRequestId, true)
            rBinding.root.requestLayout()
            rBinding.root.invalidate()
        }, 100)
    }

    override fun onItemSelected(obj: JSONObject) {
        // No implementation needed
    }

    /**
     * Only an empty result opens the retry dialog. It shows the intent's "status_desc" and uses
     * PaymentPanelFragment's request id; a non-empty result is ignored.
     */
    override fun onTextResult(requestId: Int, result: String, callerObject: Intent?) {
        if (TextUtil.isEmpty(result)) {
            val message = callerObject?.getStringExtra("status_desc")
            activity.showMoaDialog(
                2131558991,
                -111, "", message,
                PaymentPanelFragment.getRequestId(),
                AppStringsManager.getInstance().getStringOrResource(activity, "tryagain", 2131952847), "", this, null, false
            )
        }
    }

    /**
     * On any error, both the content area and the child container are hidden and only the title
     * text is shown.
     */
    override fun onError2(requestId: Int, errorCode: String?) {
        super.onError2(requestId, errorCode)
        rBinding.titleText.visibility = View.VISIBLE
        rBinding.fragmentContainer.visibility = View.GONE
        rBinding.contentLayout.visibility = View.GONE
    }

    companion object {
        /**
         * Puts only "tabId" into the arguments, so onCreate sets isDeeplink to false.
         */
        fun newInstance(tabId: Int): BuyPacksContainer {
            val frag = BuyPacksContainer()
            val args = Bundle()
            args.putInt("tabId", tabId)
            frag.arguments = args
            return frag
        }
    }
}
