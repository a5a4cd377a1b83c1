/*
 * Runs a mobile top-up screen: it fills the number field from the activity's stored number,
 * matches the number's prefix against an operator list fetched by getFastTopUpDetails, and shows
 * that operator's denominations as a three-column grid or as a list. The details answer comes back
 * through onApiResponse into handleTopupDetails, which fills offerArray and topupConfig. After
 * that, every edit of the number field reruns updateTopupState. That method keeps
 * selectedPosition, operatorName, billerCode and the amount bounds up to date, and the amount
 * watcher and onClick read them. A pick is paid either through the activity's payment panel, which
 * comes back into openPaymentFlow, or through the mpin dialog, whose value goes through onEvent
 * into requestTopup. Their answers return to onApiResponse and end in a receipt, a dialog or an
 * error message, while a 16-character voucher can be validated separately and banners and a timed
 * message strip run alongside.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack.topup

import app.adapters.SelectableAdapter
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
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
import android.view.animation.Interpolator
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ApiCallbacks.ActionCallback
import ApiCallbacks.ActionListener
import ApiCallbacks.CallbackListener
import com.pelnora.selfcare.controls.CustomEditText
import com.pelnora.selfcare.controls.CustomTextView
import com.pelnora.selfcare.controls.FixedSpeedScroller
import com.pelnora.selfcare.dialogfragments.NonOLoginLuckyBoxDialog
import com.pelnora.selfcare.dotsindicator.AnimatedDotsIndicator
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.rfgaemtns.packs.TransactionReceipt
import com.pelnora.selfcare.rfgaemtns.paymentpanel.PaymentPanelFragment
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.NonOPacksMpinDialog
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import com.pelnora.selfcare.utils.ImageLoader
import com.pelnora.selfcare.utils.OperatorLookup
import com.pelnora.selfcare.vsp.AutoScrollViewPager
import androidx.core.content.ContextCompat
import appsupport.AppConfig
import app.core.AnalyticsEvents
import app.core.ApiRequests
import app.core.AppStringsManager
import app.core.DeeplinkHandler
import app.core.Rc4Codec
import app.core.SecurePrefs
import app.core.SignatureHelper
import app.databinding.MainScreenBinding2
import app.databinding.SearchBarBinding
import androidx.core.view.animation.PathInterpolatorCompat
import app.network.ApiRequest
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.slider.ImageBannerAdapter
import app.adapters.TabSelectorAdapter
import android.text.TextUtils
import java.lang.reflect.Field
import java.util.Locale

/**
 * The fragment passes itself as the listener to ApiRequests, ApiRequest, the amount adapter, the
 * banner adapter, dialogs and the payment panel, so each result reaches one of its override
 * methods, and the request id tells the results apart.
 */
class TopupFast : Parent(), View.OnClickListener, CallbackListener, ActionListener, ActionCallback {

    companion object {
        /**
         * pinRequestCode goes out with voucher validation and voucherRequestCode with the camera
         * scan; the getters below expose both read-only so result handlers elsewhere can match
         * them.
         */
        private const val pinRequestCode: Int = 109

        private const val voucherRequestCode: Int = 108
        val voucherRequestId: Int
            get() = voucherRequestCode
        val pinRequestId: Int
            get() = pinRequestCode

        fun newInstance(): TopupFast = TopupFast()
    }

    /**
     * Time of the last accepted click; it starts at 0 so the first click always clears the 500 ms
     * gap checked in onClick.
     */
    private var lastClickTime: Long = 0

    private var amountSelector: TabSelectorAdapter? = null
    /**
     * setupAmountList rebuilds this for the current operator, and its items are objects with a
     * normal_price key. The amount watcher selects position i when the typed amount equals
     * denominations[i], so it relies on display_denominations and denominations listing the
     * amounts in the same order.
     */
    private var amountAdapter: SelectableAdapter? = null
    /**
     * Inclusive bounds read from the selected operator's minval and maxval: with 1000 and 50000,
     * typing 1000 or 50000 enables the amount button and 999 disables it. Both stay 0 until
     * setupAmountList first parses them.
     */
    private var minAmount: Int = 0
    private var maxAmount: Int = 0

    /**
     * onApiResponse and onError2 branch on these ids, and onEvent branches on the dialog ids, so
     * each answer reaches its own handler.
     */
    private val topupDetailsRequestId = 100
    private val topupRequestId = 101


    /**
     * Used twice, first as the requestId of the mpin dialog and then as the API request id in
     * requestTopup. A topup sent after the mpin dialog is therefore answered through
     * handleLuckyBoxResult, not handleTopupResult.
     */
    private val offerRequestId = 104
    private val alertRequestId = 105
    private val rechargeRequestId = 106
    private val registerRequestId = 107

    /**
     * Serves as the fallback display time in milliseconds for the message strip in showBanner, and
     * as the value passed to startAutoScroll for the banner pager.
     */
    private var shimmerDelay: Int = 3000
    /**
     * Index into offerArray of the operator detected for the typed number, with -1 meaning none.
     * loadBillerInfo and the list setup check for -1, and in updateTopupState position 0 gets the
     * grid while other positions get the plain list.
     */
    private var selectedPosition: Int = -1

    /**
     * onClick, requestTopup and updateTopupButtons compare this with a fixed operator name
     * literal. The result picks the payment panel or the mpin dialog, and one of the two request
     * shapes.
     */
    private var operatorName: String = ""
    /**
     * Starts true, but onCreateView replaces it with the argument value, defaulting to false,
     * whenever arguments exist, so true survives only without an arguments bundle. It decides the
     * left toolbar icon in setupHistoryIcon and the answer of shouldRefresh.
     */
    private var isDeeplink: Boolean = true

    /**
     * True until the details request answers or fails. While it is true, updateTopupState keeps
     * bottomLayout with the placeholder in view; afterwards it shows contentLayout.
     */
    private var isLoading: Boolean = true

    /**
     * Operator list from the details response, sorted by its order key. It is null until the first
     * successful response, so earlier lookups pass null to detectOperator.
     */
    private var offerArray: JSONArray? = null
    private var bannerAdapter: ImageBannerAdapter? = null
    private var bannerPageListener: ViewPager.OnPageChangeListener? = null
    /**
     * Comma split of the operator's denominations string, e.g. "1000,3000" gives ["1000","3000"].
     * The amount watcher strips non-digits from each entry before comparing it with the typed
     * amount.
     */
    private var denominations: Array<String> = arrayOf()
    /**
     * Copied from the selected operator's billercode by loadBillerInfo; it is sent encoded in the
     * second request shape of requestTopup.
     */
    private var billerCode: String = ""
    /**
     * Amount picked from the denomination grid after normalizing, e.g. "3,000 Ks" becomes "3000";
     * requestTopup sends this value.
     */
    private var selectedAmount: String = "0"
    private lateinit var mBinding: MainScreenBinding2
    /**
     * coins_text from the details response; the payment request gets a coins field only when this
     * is non-empty.
     */
    private var coinsText: String? = null
    /**
     * Stored number after loadDefaultMobile normalizes it; a click on the toolbar title puts it
     * back into the number field.
     */
    private var defaultMobile: String = ""

    /**
     * The hide action of the latest message strip, kept so a newer message or onPause can cancel
     * it before it fires.
     */
    private var hideToastRunnable: Runnable? = null

    private var mainHandler: Handler? = Handler(Looper.getMainLooper())
    private val amountSelectRunnable = Runnable {
        try {
            amountSelector?.setSelectedIndex(selectedPosition)
        } catch (e: Exception) {
            AppLogger.logExceptionWithContext(mActivity, e)
        }
    }
    /**
     * The full successful details response, passed to matchFragmentCategory to get the expected
     * number length for the detected operator.
     */
    private var topupConfig: JSONObject? = null

    /**
     * Set when onClick starts the voucher scan; from then on onRetry leaves the voucher field and
     * its button untouched.
     */
    private var fromPaymentFlow: Boolean = false
    /**
     * Loading placeholder that setupViews adds to bottomLayout. refreshAmountList and onError2
     * remove it and then set this to null, so each placeholder is removed at most once.
     */
    private var shimmerView: View? = null
    /**
     * setupViews assigns this before it creates the placeholder, and the removal code touches it
     * only while shimmerView is non-null, so it is never read unassigned.
     */
    private lateinit var llShimmerLayout: LinearLayout

    override fun onArgumentsReady(bundle: Bundle?) {
        super.onArgumentsReady(bundle)
        AppLogger.logInfo("REFRESH TOPUP", "REFRESH PAGE TOPUP: $bundle")
    }

    /**
     * When a local broadcast reports topup success or failure, this clears the voucher field, and
     * the voucher watcher then hides its action button. The receiver is registered in onCreate, so
     * the try also covers a broadcast that arrives before mBinding is inflated.
     */
    private val topupResultReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(getContext: Context, intent: Intent) {
            try {
                val action = intent.action
                if ("com.pelnora.selfcare.pp.topup".equals(action, ignoreCase = true) ||
                    "com.pelnora.selfcare.pp.topup.fail".equals(action, ignoreCase = true)
                ) {
                    AppLogger.logInfo("TopUpResult", "TopUp Result onReceive success/fail::")
                    mBinding.filterInput.setText("")
                }
            } catch (e: Exception) {
                AppLogger.logExceptionWithContext(mActivity, e)
            }
        }
    }


    /**
     * A non-empty result fills the voucher field and puts the cursor at its end. An empty result
     * shows an error dialog instead, with the intent's status_desc, a retry label looked up by key
     * with a resource fallback, and the payment panel's request id.
     */
    override fun onTextResult(aRequestID: Int, result: String, intent: Intent?) {
        if (!TextUtils.isEmpty(result)) {
            mBinding.filterInput.setText(result)
            mBinding.filterInput.setSelection(result.length)
        }
        if (TextUtils.isEmpty(result)) {
            val errorDesc: String? = intent?.getStringExtra("status_desc")
            mActivity.showMoaDialog(
                2131558991,
                -111,
                "",
                errorDesc,
                PaymentPanelFragment.getRequestId(),
                AppStringsManager.getInstance().getStringOrResource(
                    mActivity,
                    "tryagain",
                    2131952847
                ),
                "",
                this,
                null,
                false
            )
        }
    }


    /**
     * The result is cast to JSONArray, so null or any other type falls into the catch and is
     * logged. A non-empty array goes to the banner pager, and an empty one hides the header.
     */
    override fun onDataLoaded(
        results: Any?,
        requestId: Int,
        isMOMO: Boolean,
        title: String?,
        returnObj: Any?,
        resultObject: Any?
    ) {
        try {
            val bannerArray = results as JSONArray
            if (bannerArray.length() > 0) {
                showBannerList(bannerArray)
            } else {
                mBinding.headerBinding.root.setVisibility(View.GONE)
            }
        } catch (e: Exception) {
            AppLogger.logExceptionWithContext(mActivity, e)
        }
    }


    override fun onStatusEvent(aRequestId: Int, aObject: Any?) {

    }

    override fun onDataError(errorCode: String?, requestId: Int, returnObject: JSONObject?) {
        mBinding.headerBinding.root.setVisibility(View.GONE)
    }

    /**
     * For the details request this does what a failed status does in handleTopupDetails, and also
     * ends loading and drops the placeholder, so updateTopupState shows contentLayout instead of
     * the placeholder.
     */
    override fun onError2(aRequestId: Int, errorCode: String?) {
        super.onError2(aRequestId, errorCode)
        hideLoader()
        if (aRequestId == topupDetailsRequestId) {
            isLoading = false
            if (shimmerView != null) {
                llShimmerLayout.removeView(shimmerView)
                shimmerView = null
            }
            mBinding.tabLayout.setVisibility(View.GONE)
            mBinding.labelTwo.setVisibility(View.VISIBLE)
        }
    }

    /**
     * hideLoader runs for every response. For details, isLoading is cleared before
     * handleTopupDetails because the updateTopupState run it posts reads isLoading only when it
     * fires.
     */
    override fun onApiResponse(
        requestId: Int,
        results: Any?,
        isCachedData: Boolean,
        returnObject: Any?
    ) {
        super.onApiResponse(requestId, results, isCachedData, returnObject)
        hideLoader()
        if (requestId == topupDetailsRequestId) {
            AppLogger.logInfo("onFinish", "OnFinish Topup Details::$results")
            isLoading = false
            handleTopupDetails(results)
        } else if (requestId == topupRequestId) {
            handleTopupResult(results)
        } else if (requestId == offerRequestId) {
            handleLuckyBoxResult(results)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the view exists and kept until onDestroy, so results broadcast while
        // the fragment is hidden still clear the voucher field.
        registerReceiver()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AppUtils.toggleLanguage(mActivity)
        mActivity.onConnectionChecked(false)
        mBinding = DataBindingUtil.inflate(inflater, 2131558644, container, false)


        if (arguments != null) {
            // Read only when arguments exist; a missing key gives false.
            isDeeplink = requireArguments().getBoolean("isDeeplink", false)
        }

        return mBinding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup and the first details request run 150 ms after the view is created, not inside
        // onViewCreated itself.
        Handler(Looper.getMainLooper()).postDelayed({
            delayedInit()
        }, 150L)
    }

    /**
     * Views and text watchers are set up from the stored config before the details request goes
     * out, so they exist when the response triggers updateTopupState.
     */
    private fun delayedInit() {
        setupViews(readChangePnConfig())

        // The first load passes 3 and true, and onRefresh passes 7 and false with the same request
        // id, so both answers take the same path through onApiResponse.
        ApiRequests.getInstance().getFastTopUpDetails(mActivity, 3, this, topupDetailsRequestId, true)

    }

    private fun setupViews(configObj: JSONObject?) {
        // The header is shown only when the AppUtils operator check passes.
        val isOperatorVisible = AppUtils.isPelnoraOperator(mActivity)
        if (!isOperatorVisible) {
            mBinding.headerBinding.root.setVisibility(View.GONE)
        } else {
            mBinding.headerBinding.root.setVisibility(View.VISIBLE)
        }

        mBinding.swipeRefresh
            .setColorSchemeResources(
                2131099783,
                2131099783,
                2131099783,
                2131099783,
                2131099783
            )

        mBinding.swipeRefresh.setOnRefreshListener { this.onRefresh() }
        mBinding.itemBinding.labelText.setText(
            AppStringsManager.getInstance().getStringOrResource(mActivity, "topuptitle", 2131952833)
        )
        mBinding.toolbarBinding.title.setOnClickListener { view -> this.restoreDefaultMobile(view) }
        AppUtils.setHintSize(mBinding.searchBarBinding.inputField, 23F)
        llShimmerLayout = mBinding.bottomLayout
        if (AppConfig.shimmerEnabled) {
            // Checking the first child's id keeps a second setupViews run from adding another
            // placeholder; the id is set right after addView so that later runs can see it.
            val firstChild = llShimmerLayout.getChildAt(0)
            val shimmerAlreadyAdded = firstChild != null && firstChild.id == 2131362587

            if (!shimmerAlreadyAdded && mActivity != null) {
                shimmerView = LayoutInflater.from(mActivity)
                    .inflate(2131558821, llShimmerLayout, false)
                llShimmerLayout.addView(shimmerView)
                shimmerView?.id = 2131362587
            }
        }
        setupTextWatchers()
        // Fills the number field and posts updateTopupState. The setText on the number field
        // further down fires the number watcher again, so the state is worked out once more.
        loadDefaultMobile()
        try {

            setupHistoryIcon()
            mBinding.itemBinding.rightIcon.setImageResource(2131231423)
            mBinding.itemBinding.rightIcon.setPadding(15, 15, 15, 15)
            mBinding.footnoteText.setOnClickListener(this)
            mBinding.footnoteText.setVisibility(View.GONE)

            mBinding.labelOne.setOnClickListener(this)
            mBinding.actionText.setOnClickListener(this)
            mBinding.searchBarBinding.rightIcon.setOnClickListener(this)
            mBinding.imageView.setOnClickListener(this)
            mBinding.searchBarBinding.inputField.setText(defaultMobile)
            showBanner(configObj)
        } catch (e: Exception) {
            AppLogger.logExceptionWithContext(mActivity, e)
        }
    }

    /**
     * Refills the number field with the stored number and puts the cursor after its last
     * character; the view argument is not used.
     */
    private fun restoreDefaultMobile(view: View) {
        val inputField: CustomEditText = mBinding.searchBarBinding.inputField
        inputField.setText(defaultMobile)
        val text: CharSequence? = mBinding.searchBarBinding.inputField.text
        inputField.setSelection(text!!.length)
    }

    /**
     * Clears the amount and voucher fields and disables the swipe gesture so a second pull cannot
     * start while the request runs, then reloads the details. hideLoader re-enables the gesture
     * through stopRefresh 5 seconds after the answer or the error.
     */
    private fun onRefresh() {
        mBinding.searchInput.setText("")
        mBinding.filterInput.setText("")
        mBinding.swipeRefresh.setEnabled(false)
        mBinding.swipeRefresh.setRefreshing(true)
        ApiRequests.getInstance().getFastTopUpDetails(mActivity, 7, this, topupDetailsRequestId, false)
    }

    /**
     * Closes the activity's loading dialog at once, but stops the pull-to-refresh spinner only
     * 5000 ms later.
     */
    private fun hideLoader() {
        try {
            mActivity.hideLoadingDialog()
            Handler(Looper.getMainLooper()).postDelayed({ stopRefresh() }, 5000L)
        } catch (e: Exception) {
            AppLogger.logExceptionWithContext(mActivity, e)
        }
    }

    private fun stopRefresh() {
        if (mBinding.swipeRefresh != null) {
            mBinding.swipeRefresh.setRefreshing(false)
            mBinding.swipeRefresh.setEnabled(true)
        }
    }

    private fun registerReceiver() {
        try {
            val filter = IntentFilter()
            filter.addAction("com.pelnora.selfcare.pp.topup")
            filter.addAction("com.pelnora.selfcare.pp.topup.fail")
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(topupResultReceiver, filter)
        } catch (e: Exception) {
            AppLogger.logExceptionWithContext(mActivity, e)
        }
    }

    /**
     * Reads the topup object of the stored config, with an empty object when it is missing.
     * Language code "2" picks displaytext_mm and any other code picks displaytext_en. A
     * displaytime of "abc" fails toIntOrNull and falls back to 3000, and a missing key gives 3000
     * through the "3000" default. The strip appears 1200 ms later.
     */
    private fun showBanner(configObj: JSONObject?) {
        val defaultText: String = getString(2131951842)
        val timeDefault = shimmerDelay.toString()
        val shimmerObj: JSONObject = configObj?.optJSONObject("topup") ?: JSONObject()
        val displayText =
            if ("2".equals(AppUtils.getLanguageCode(context), ignoreCase = true))
                AppUtils.optTrimmedString(shimmerObj, "displaytext_mm", defaultText)
            else
                AppUtils.optTrimmedString(shimmerObj, "displaytext_en", defaultText)
        val messageDelayStr: String = AppUtils.optTrimmedString(shimmerObj, "displaytime", timeDefault)
        val messageDelay = messageDelayStr.toIntOrNull() ?: timeDefault.toInt()
        val bgColor = AppUtils.optTrimmedString(shimmerObj, "displaybgcolor", "#FFD100")
        val textColor = AppUtils.optTrimmedString(shimmerObj, "displaytextcolor", "#FFFFFF")
        Handler(Looper.getMainLooper()).postDelayed({
            showMessageDelayed(displayText, messageDelay, bgColor, textColor)
        }, 1200L)
    }

    /**
     * The !! operators hold for calls from showBanner, because each value there comes from
     * optTrimmedString with a non-null default.
     */
    private fun showMessageDelayed(message: String?, displayTime: Int, backgroundColor: String?, textColor: String?) {
        showMessageBanner(
            message!!,
            displayTime,
            backgroundColor!!,
            textColor!!
        )
    }

    /**
     * The enabled state and the background change together, so a disabled button also looks
     * disabled; onRetry sets the same disabled background directly.
     */
    private fun setButtonEnabled(topUpButton: CustomTextView, enable: Boolean) {
        if (enable) {
            topUpButton.setEnabled(true)
            topUpButton.setBackgroundResource(2131230957)
        } else {
            topUpButton.setEnabled(false)
            topUpButton.setBackgroundResource(2131230955)
        }
    }

    private fun setupTextWatchers() {
        mBinding.filterInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            // While the voucher field has any text its action button is visible; an empty field
            // hides it.
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                val isEmptyVoucher = TextUtils.isEmpty(sequence.toString())
                if (!isEmptyVoucher) {
                    mBinding.actionText.setVisibility(View.VISIBLE)
                } else {
                    mBinding.actionText.setVisibility(View.GONE)
                }
            }

            // The button is enabled only at exactly 16 trimmed characters and disabled below that:
            // 15 disables it and 16 enables it. At 17 neither branch runs, so the button keeps its
            // last state, and onClick still requires length 16 before it validates.
            override fun afterTextChanged(editable: Editable?) {
                try {
                    val isEmptyVoucher = TextUtils.isEmpty(editable.toString())
                    if (!isEmptyVoucher && editable.toString().trim().length == 16) {
                        mBinding.actionText.setVisibility(View.VISIBLE)
                        setButtonEnabled(mBinding.actionText, true)
                    } else if (editable.toString().trim().length < 16) {
                        setButtonEnabled(mBinding.actionText, false)
                    }
                } catch (e: Exception) {
                    AppLogger.logExceptionWithContext(mActivity, e)
                }
            }
        })

        mBinding.searchBarBinding.inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit posts its own updateTopupState run 100 ms later, so a fast burst of edits
            // queues one run per edit.
            override fun afterTextChanged(editable: Editable?) {
                updateTopupState()
            }
        })

        mBinding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            // The amount button shows only when the operator check passes and the field has text.
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                val isPelnora = AppUtils.isPelnoraOperator(mActivity)
                if (isPelnora && !TextUtils.isEmpty(sequence.toString())) {
                    mBinding.labelOne.setVisibility(View.VISIBLE)
                } else {
                    mBinding.labelOne.setVisibility(View.GONE)
                }
            }

            // The whole method does nothing unless the operator check passes. Commas are stripped
            // first, so "3,000" becomes "3000" for both the range check and the grid match. With
            // denominations ["1000","3000"], position 1 is selected, and return ends the method at
            // the first match. An empty field only clears the selection.
            override fun afterTextChanged(editable: Editable?) {
                try {
                    val rawAmount = Regex("[,]").replace(editable.toString(), "")
                    val amount = AppUtils.parseAmountToInt(rawAmount)

                    if (AppUtils.isPelnoraOperator(mActivity)) {
                        if (!TextUtils.isEmpty(rawAmount)) {
                            mBinding.labelOne.setVisibility(View.VISIBLE)
                            if (amount <= maxAmount && minAmount <= amount) {
                                setButtonEnabled(mBinding.labelOne, true)
                            } else {
                                setButtonEnabled(mBinding.labelOne, false)
                            }
                        } else {
                            setButtonEnabled(mBinding.labelOne, false)
                        }


                        if (amountAdapter != null && rawAmount.length > 0) {
                            amountAdapter!!.clearSelection()
                            amountAdapter!!.notifyDataSetChanged()
                            for (i in denominations.indices) {
                                try {
                                    val cleanDenom =
                                        Regex("[^0-9]").replace(denominations[i], "")
                                    if (rawAmount == cleanDenom) {
                                        amountAdapter!!.setSelectedPosition(i)
                                        return
                                    }
                                } catch (e: JSONException) {
                                    AppLogger.logExceptionWithContext(mActivity, e)
                                }
                            }
                        } else if (amountAdapter != null) {
                            amountAdapter!!.clearSelection()
                            amountAdapter!!.notifyDataSetChanged()
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.logExceptionWithContext(mActivity, e)
                }
            }
        })
    }

    /**
     * An empty icon URL shows the fallback drawable directly; otherwise the image loader gets the
     * same drawable as its error image. textColor goes through Color.parseColor, which throws
     * IllegalArgumentException for text that is not a colour.
     */
    private fun setOperatorInfo(rOperatorIconUrl: String, rOperatorName: String, textColor: String) {
        val noIcon = TextUtils.isEmpty(rOperatorIconUrl)

        if (noIcon) {
            mBinding.searchBarBinding.leftIcon.setImageDrawable(ContextCompat.getDrawable(mActivity, 2131231458))
        } else {
            ImageLoader.loadImageWithError(
                mActivity,
                rOperatorIconUrl,
                mBinding.searchBarBinding.leftIcon,
                2131231458
            )
        }

        mBinding.searchBarBinding.subtitleText.text = rOperatorName
        mBinding.searchBarBinding.subtitleText.setTextColor(Color.parseColor(textColor))
    }

    /**
     * Does nothing until offerArray exists and an operator is selected. It copies the biller code
     * for later requests and shows the operator's icon, its title inside a formatted string, and
     * op_theme_bg as the text colour.
     */
    private fun loadBillerInfo() {
        if (offerArray != null && selectedPosition != -1) {
            val selectedBiller = offerArray!!.optJSONObject(selectedPosition)
            billerCode = selectedBiller.optString("billercode")
            val operatorTitle = selectedBiller.optString("title")
            val iconUrl = selectedBiller.optString("icon")
            val displayText = getString(2131952393, operatorTitle)
            val textColorHex = selectedBiller.optString("op_theme_bg")
            setOperatorInfo(iconUrl, displayText, textColorHex)
        }
    }

    private fun updateTopupState() {
        // All the work runs 100 ms later on the main thread and reads the number field as it is
        // then, not as it was at the edit.
        Handler(Looper.getMainLooper()).postDelayed({
            // Each run resets both buttons and clears the amount field. Clearing the amount fires
            // the amount watcher, which disables the amount button and clears the grid selection.
            setButtonEnabled(mBinding.labelOne, false)
            setButtonEnabled(mBinding.footnoteText, false)
            mBinding.footnoteText.setVisibility(View.GONE)
            mBinding.searchInput.setText("")
            var enteredNumber: String = mBinding.searchBarBinding.inputField.text?.toString()?.trim() ?: ""
            // The right icon shows only when the operator check passes and the entered number,
            // after toLocalNumber, equals the account's own number converted the same way.
            val isOwnNumberEntered = AppUtils.isPelnoraOperator(
                activity
            ) && AppUtils.toLocalNumber(
                mActivity,
                enteredNumber
            ) == AppUtils.toLocalNumber(mActivity, AppUtils.getMsisdn(mActivity))

            if (isOwnNumberEntered) {
                mBinding.itemBinding.rightIcon.setVisibility(View.VISIBLE)
            } else {
                mBinding.itemBinding.rightIcon.setVisibility(View.GONE)
            }
            // Strip the country code or leading zero before the operator lookup
            if (enteredNumber.startsWith("0959")) {
                // "0959" is tested before the plain "0" case because it also starts with "0". For
                // example, "09591234" loses three characters and becomes "91234", "0912345" loses
                // one and becomes "912345", and "9591234" loses two and becomes "91234".
                enteredNumber = enteredNumber.substring(3)
            } else if (enteredNumber.startsWith("0")) {
                enteredNumber = enteredNumber.substring(1)
            } else if (enteredNumber.startsWith("959")) {
                enteredNumber = enteredNumber.substring(2)
            }
            AppLogger.logInfo("Mobile Number", "Mobile Number NOW::$enteredNumber")
            var isValidOperator = false
            var mobileLength = 0
            // The lookup needs at least three characters. Shorter input resets the operator area
            // to the fallback icon, a placeholder label and a fixed text colour.
            if (enteredNumber.length > 2) {
                val operatorResponse: JSONObject? = OperatorLookup.companion.detectOperator(enteredNumber, offerArray)
                // A response with one key or fewer counts as no match: isValidOperator stays false
                // and selectedPosition keeps the value from the previous lookup.
                if (operatorResponse != null && operatorResponse.length() > 1) {
                    operatorName = operatorResponse.getString("operatorName")
                    selectedPosition = operatorResponse.getInt("operatorPosition")
                    isValidOperator = operatorResponse.getBoolean("isvalidOperator")
                    if (isValidOperator) {
                        // mobileLength stays 0 unless the operator is valid, and the check below
                        // needs it to be non-zero, so amounts appear only when the stripped number
                        // has exactly that length. With mobileLength 9, for example, an
                        // 8-character number keeps them hidden.
                        mobileLength = AppUtils.matchFragmentCategory(enteredNumber, topupConfig)
                        loadBillerInfo()
                    }
                }
            } else {
                setOperatorInfo(
                    "",
                    getString(2131952393, getString(2131952502)),
                    "#898989"
                )
            }

            AppLogger.logInfo(
                "Topup Fast",
                "Mobile Length::" + enteredNumber.length + "::fragLength::" + mobileLength
            )

            if (isValidOperator && enteredNumber.length == mobileLength && mobileLength != 0) {
                if (AppUtils.isPelnoraOperator(activity)) {
                    mBinding.contentLayout.setVisibility(View.GONE)
                    // Position 0 shows the footer and the grid. The exception is a failed
                    // profile-status check together with an operator name other than the literal,
                    // which opens the registration prompt instead. Other positions use the list,
                    // or the prompt when the profile-status check fails.
                    if (selectedPosition == 0) {
                        if (!AppUtils.isMptProfileStatusZero(mActivity) && "Pelnora" != operatorName) {
                            if (bannerAdapter != null) {
                                mBinding.footerBinding.pager.stopAutoScroll()
                            }

                            promptRegistration()
                        } else {
                            mBinding.footerLayout.setVisibility(View.VISIBLE)
                            mBinding.secondaryCard.setVisibility(View.VISIBLE)
                            mBinding.listView.setVisibility(View.GONE)
                            // Skipped on the first match because amountAdapter is still null;
                            // refreshAmountList below builds the adapter either way.
                            if (amountAdapter != null && selectedPosition != -1) {
                                setupAmountList(
                                    selectedPosition,
                                    mBinding.recyclerView
                                )
                            }
                        }
                    } else {
                        if (bannerAdapter != null) {
                            mBinding.footerBinding.pager.stopAutoScroll()
                        }
                        if (!AppUtils.isMptProfileStatusZero(mActivity)) {

                            promptRegistration()
                        } else {
                            mBinding.footerLayout.setVisibility(View.GONE)
                            mBinding.listView.setVisibility(View.VISIBLE)
                            if (amountAdapter != null && selectedPosition != -1) {
                                setupAmountList(selectedPosition, mBinding.listView)
                                mBinding.footnoteText.setVisibility(View.GONE)
                            }
                        }
                    }
                } else {
                    // When the operator check fails, any valid operator gets the list view, with
                    // the header hidden and the banner stopped.
                    mBinding.footerLayout.setVisibility(View.GONE)
                    mBinding.listView.setVisibility(View.VISIBLE)
                    mBinding.headerBinding.root.setVisibility(View.GONE)
                    if (bannerAdapter != null) {
                        mBinding.footerBinding.pager.stopAutoScroll()
                    }
                }
                // Runs for every valid full-length number, even after the registration prompt. It
                // rebuilds the amounts into recyclerView or listView, chosen only by the operator
                // check.
                refreshAmountList()
            } else {
                AppLogger.logInfo("Topup Fast", "isShimmer val::$isLoading")
                if (bannerAdapter != null) {
                    mBinding.footerBinding.pager.stopAutoScroll()
                }
                // The number is not a complete valid one. While the details are still loading the
                // placeholder stays in view; otherwise the normal content shows. Both amount
                // containers are hidden in either case.
                if (isLoading) {
                    mBinding.bottomLayout.setVisibility(View.VISIBLE)
                    mBinding.contentLayout.setVisibility(View.GONE)
                } else {
                    mBinding.bottomLayout.setVisibility(View.GONE)
                    mBinding.contentLayout.setVisibility(View.VISIBLE)
                }
                mBinding.footerLayout.setVisibility(View.GONE)
                mBinding.listView.setVisibility(View.GONE)
            }
        }, 100L)
    }

    /**
     * Removes the placeholder the first time a number matches, then builds the amounts into the
     * container that the operator check picks.
     */
    private fun refreshAmountList() {
        if (shimmerView != null) {
            llShimmerLayout.removeView(shimmerView)
            shimmerView = null
        }

        if (!AppUtils.isPelnoraOperator(mActivity)) {
            setupAmountList(selectedPosition, mBinding.listView)
            mBinding.footnoteText.setVisibility(View.GONE)
        } else {
            setupAmountList(selectedPosition, mBinding.recyclerView)
        }
    }

    /**
     * Clears the old adapter's selection and detaches it, then reads minval and maxval with toInt.
     * A non-numeric value throws NumberFormatException, which the outer catch logs, and the rest
     * of the setup is skipped. Each display denomination is wrapped as a normal_price object, the
     * key that onClick reads back. An empty list hides the view instead of creating an adapter.
     */
    private fun setupAmountList(itemPosition: Int, recyclerView: RecyclerView) {
        try {
            if (itemPosition != -1) {
                amountAdapter?.clearSelection()
            }

            recyclerView.setAdapter(null)
            amountAdapter?.setSelectedPosition(-1)
            mBinding.searchInput.setVisibility(View.VISIBLE)
            val gridLayoutManager: LinearLayoutManager = GridLayoutManager(mActivity, 3)
            gridLayoutManager.orientation = RecyclerView.VERTICAL

            if (offerArray != null) {
                val operatorObj = offerArray!!.getJSONObject(itemPosition)
                minAmount = operatorObj.getJSONObject("data").getString("minval").toInt()
                maxAmount = operatorObj.getJSONObject("data").getString("maxval").toInt()

                val displayAmounts = JSONArray()
                val denominationJsonArray =
                    operatorObj.getJSONObject("data").getJSONArray("display_denominations")
                val denomDataStr = operatorObj.getJSONObject("data").getString("denominations")
                denominations = denomDataStr.split(",").toTypedArray()

                try {
                    if (denominationJsonArray.length() > 0) {
                        for (i in 0 until denominationJsonArray.length()) {
                            displayAmounts.put(
                                JSONObject().put(
                                    "normal_price",
                                    denominationJsonArray.get(i)
                                )
                            )
                        }

                        val adapter = SelectableAdapter(mActivity)
                        adapter.setItems(displayAmounts)
                        adapter.setClickListener(this)
                        amountAdapter = adapter
                        recyclerView.setLayoutManager(gridLayoutManager)
                        recyclerView.setAdapter(amountAdapter)
                    } else {
                        recyclerView.setVisibility(View.GONE)
                    }
                } catch (e: Exception) {
                    AppLogger.logExceptionWithContext(mActivity, e)
                }
            }
        } catch (e: Exception) {
            AppLogger.logExceptionWithContext(mActivity, e)
        }
    }

    /**
     * When the operator check passes, the activity's stored number goes through toLocalNumber;
     * otherwise a missing leading zero is added, so "912345" becomes "0912345". The result goes to
     * the toolbar and the number field before the state is worked out again.
     */
    private fun loadDefaultMobile() {
        defaultMobile = mActivity.getNVal()
        if (AppUtils.isPelnoraOperator(mActivity)) {
            defaultMobile = AppUtils.toLocalNumber(mActivity, mActivity.getNVal())
        } else if (!mActivity.getNVal().startsWith("0")) {
            defaultMobile = "0" + mActivity.getNVal()
        }
        mBinding.toolbarBinding.title.setText(defaultMobile)
        mBinding.searchBarBinding.inputField.setText(defaultMobile)
        updateTopupState()
    }

    private fun setupBanner(viewPager: AutoScrollViewPager, bannerArray: JSONArray, dotsIndicator: AnimatedDotsIndicator) {
        bannerAdapter = ImageBannerAdapter(mActivity)
        bannerAdapter!!.setItems(bannerArray)
        viewPager.setAdapter(bannerAdapter)
        bannerAdapter!!.setOnItemClickListener(this)
        val length = bannerArray.length()
        // A single banner disables paging, hides the dots and never starts auto-scroll. With more
        // banners, the pager starts at the adapter's start position and auto-scrolls.
        if (length == 1) {
            viewPager.setPagingEnabled(false)
            dotsIndicator.setVisibility(View.GONE)
        } else {
            viewPager.setCurrentItem(bannerAdapter!!.getStartPosition(), false)
            viewPager.startAutoScroll(shimmerDelay)
            dotsIndicator.setVisibility(View.VISIBLE)
            dotsIndicator.setDotCount(length, 1)
        }
        // The previous page listener is removed before a new one is added, so reloading banners
        // does not leave several listeners moving the dots.
        bannerPageListener?.let { viewPager.removeOnPageChangeListener(it) }
        bannerPageListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // position modulo the count keeps the dot index in range for any page, so with 3
                // banners page 7 selects dot 1. showBannerList is only reached with a non-empty
                // array, so the count is never zero here.
                val currentIndex = position % bannerArray.length()
                dotsIndicator.selectDot(currentIndex, 1)
                AppLogger.logInfo(
                    "BANNERS",
                    "BANNERS: AUTOSCROLL PAGE run BANNER onPageSelected Topup: $position"
                )
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }
        viewPager.addOnPageChangeListener(bannerPageListener!!)

        //Set Banner Slider Scroller Duration
        try {
            // Reflection replaces the pager's private mScroller field with a FixedSpeedScroller
            // built on this interpolator. If the field cannot be found or set, the exception is
            // logged and the pager keeps its own scroller.
            val autoDurationScroller: Interpolator =
                PathInterpolatorCompat.create(0.00f, 0.00f, 0.00f, 0.00f)
            val scrollerField: Field = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            scrollerField.set(
                viewPager, FixedSpeedScroller(
                    viewPager.getContext(),
                    autoDurationScroller
                )
            )
        } catch (e: Exception) {
            AppLogger.logExceptionWithContext(mActivity, e)
        }
    }

    /**
     * The alert and recharge ids pass the attached object to the deeplink handler. The offer id
     * treats the object's text as the mpin and reuses the same id for the request, and the
     * register id calls openCbmRegistration.
     */
    override fun onEvent(aRequestId: Int, aObject: Any?) {
        if (aRequestId == alertRequestId) {
            val obj = aObject as JSONObject
            DeeplinkHandler.getInstance(mActivity).handleBannerClick(
                obj,
                1,
                false
            )
        } else if (aRequestId == offerRequestId) {
            requestTopup(aObject.toString(), aRequestId)
        } else if (aRequestId == rechargeRequestId) {
            val obj = aObject as JSONObject
            DeeplinkHandler.getInstance(mActivity).handleBannerClick(
                obj,
                1,
                false
            )
        } else if (aRequestId == registerRequestId) {
            mActivity.openCbmRegistration()
        }
    }

    override fun onClick(v: View?) {
        try {
            AppLogger.logInfo("Multiple Clicks", "Multiple Clicks: Top up Fast")
            //  preventing double, using threshold of 500 ms
            if (System.currentTimeMillis() - lastClickTime < 500L) {
                AppLogger.logInfo("TAG", "onClick in less than 500 millis failed: ")
                return
            }
            // Only accepted clicks update the time. With clicks at 1000, 1400 and 1800 ms, the
            // middle one is dropped after a 400 ms gap and the last passes, 800 ms after 1000.
            lastClickTime = System.currentTimeMillis()
            AppUtils.hideKeyboard(mActivity, mBinding.searchBarBinding.inputField)

            // Branches on the clicked view's id; a null view gives a null id and matches no
            // branch.
            val id: Int? = v?.id
            if (id == 2131362677) {
                // This view's tag holds JSON text, which is parsed and handed to the activity's
                // dispatchCallback.
                val obj = JSONObject(v!!.tag.toString())
                mActivity.dispatchCallback(obj, 1, false)
            } else if (id == 2131362551) {
                mActivity.openTopUpHistory()
            } else if (id == 2131362196) {
                // The view's tag is read as an Int index into amountAdapter's items. normal_price
                // is lowercased and stripped of "ks" and commas, so "3,000 Ks" becomes "3000".
                // Putting it in the amount field fires the amount watcher, which selects the
                // matching grid cell.
                val normalPrice: String = amountAdapter!!.getItems().getJSONObject(v!!.tag as Int).optString("normal_price")
                selectedAmount = normalPrice.lowercase(Locale.getDefault())
                    .replace("ks", "")
                    .replace(",", "")
                    .trim()
                val amountInput: CustomEditText = mBinding.searchInput
                amountInput.setText(selectedAmount)
                amountInput.setFocusableInTouchMode(true)
                amountInput.requestFocus()
                amountInput.setSelection(selectedAmount.length)
                updateTopupButtons()
            } else if (id == 2131362757) {
                requestContactsPermission()
            } else if (id == 2131362793) {
                mActivity.onKeyDown(4, null)
            } else if (id == 2131364460) {
                val voucherNumber = mBinding.filterInput.text.toString()
                // Validation needs exactly 16 characters as typed, without trimming, and
                // pinRequestCode goes with the number and voucher.
                if (!TextUtils.isEmpty(voucherNumber) && voucherNumber.length == 16) {
                    val transactionMobile = mBinding.searchBarBinding.inputField.text.toString()
                    mActivity.validateVoucher(transactionMobile, voucherNumber, pinRequestCode)
                }
            } else if (id == 2131363911) {
                val obj = JSONObject()
                // An operator name other than the literal goes through the mpin dialog. The
                // literal name goes through the payment panel when the operator check passes, and
                // with a failed check nothing happens.
                if ("Pelnora" != operatorName) {
                    showMpinDialog()
                } else if (AppUtils.isPelnoraOperator(mActivity)) {
                    val mobile: String = mBinding.searchBarBinding.inputField.text.toString()
                    // Spaces, "ks" and commas are removed after lowercasing, so "3,000 Ks" is sent
                    // as "3000".
                    val amount = mBinding.searchInput.text.toString()
                        .lowercase(Locale.getDefault()).replace(" ", "")
                        .replace("ks", "").replace(",", "")

                    obj.put("mobile", mobile)
                    obj.put("amount", amount)
                    obj.put("lang", mActivity.getLanguage())
                    obj.put("channel", "ODP")
                    obj.put("type", "TOPUP")
                    if (!TextUtils.isEmpty(coinsText)) {
                        obj.put("coins", coinsText)
                    }

                    val bundle = Bundle()
                    bundle.putInt("packType", 4)
                    var offerIcon: String? = null
                    if (offerArray != null) {
                        val selectedOffer = offerArray!!.optJSONObject(selectedPosition)
                        if (selectedOffer != null) {
                            offerIcon = selectedOffer.optString("icon")
                        }
                    }
                    bundle.putString("image_icon", offerIcon)
                    bundle.putString("requestOffer", obj.toString())
                    mActivity.openPaymentPanel(bundle, this)
                }
            } else if (id == 2131363290) {
                showMpinDialog()
            } else if (id == 2131362828) {
                // Marks the payment flow so onRetry keeps the voucher text, then starts the camera
                // with the number after toLocalNumber.
                fromPaymentFlow = true
                val scanMobile =
                    AppUtils.toLocalNumber(mActivity, mBinding.searchBarBinding.inputField.text.toString())
                mActivity.requestCameraThenRun(voucherRequestCode, scanMobile)
            }
        } catch (e: Exception) {
            AppLogger.logExceptionWithContext(mActivity, e)
        }
    }

    /**
     * The dialog gets offerRequestId in its bundle and this fragment as its listener, so the
     * entered value comes back through onEvent and then goes to requestTopup.
     */
    @Throws(JSONException::class)
    private fun showMpinDialog() {
        val billerObj = JSONObject()
        billerObj.put("amount", selectedAmount)
        billerObj.put("lang", mActivity.getLanguage())
        billerObj.put("channel", "ODP")
        billerObj.put("billercode", billerCode)
        billerObj.put("packType", 4)

        val bundle = Bundle()
        bundle.putInt("requestId", offerRequestId)
        val fragment: NonOPacksMpinDialog = NonOPacksMpinDialog.newInstance(bundle)
        fragment.setListener(this)
        fragment.show(mActivity.getSupportFragmentManager(), "verifympin")
    }

    /**
     * The receiver is the number field as typed. If it is not in the AppUtils number list and the
     * operator name is the literal, fields are encoded with a codec built from
     * signatureHelper.oddChars of the stored oauth value and sent to the first endpoint. Otherwise
     * evenChars builds the codec, the biller code is added and the second endpoint is used. lang,
     * channel and campsrc are always sent unencoded, and the answer arrives in onApiResponse under
     * the given id.
     */
    private fun requestTopup(mpin: String, requestId: Int) {
        val receiver = mBinding.searchBarBinding.inputField.text.toString()
        val requestObj = JSONObject()
        if (!AppUtils.isNumberInList(receiver, mActivity) && "Pelnora" == operatorName) {
            val signatureHelper = SignatureHelper()
            val oauth = SecurePrefs.getInstance(mActivity).getString("oauth")
            val codec = Rc4Codec(signatureHelper.oddChars(oauth))
            requestObj.put("lang", AppUtils.getLanguageCode(mActivity))
            requestObj.put("channel", "ODP")
            requestObj.put("receiverid", codec.encrypt(receiver))
            requestObj.put("mpin", codec.encrypt(mpin))
            requestObj.put("amount", codec.encrypt(selectedAmount))
            requestObj.put("campsrc", mActivity.getCampaignSource())
        } else {
            val signatureHelper = SignatureHelper()
            val oauth = SecurePrefs.getInstance(mActivity).getString("oauth")
            val codec = Rc4Codec(signatureHelper.evenChars(oauth))
            requestObj.put("lang", AppUtils.getLanguageCode(mActivity))
            requestObj.put("channel", "ODP")
            requestObj.put("rechargeReceiver", codec.encrypt(receiver))
            requestObj.put("billercode", codec.encrypt(billerCode))
            requestObj.put("mpin", codec.encrypt(mpin))
            requestObj.put("amount", codec.encrypt(selectedAmount))
            requestObj.put("campsrc", mActivity.getCampaignSource())
        }
        AppLogger.logInfo("TopupFast", "TopupFast initNonPelnoRaTopup")
        val apiRequest = ApiRequest(mActivity, this)
        apiRequest.setResponseObject(requestObj)
        if (!AppUtils.isNumberInList(receiver, mActivity) && "Pelnora" == operatorName) {
            apiRequest.sendRequest(requestId, "topupooredoorecharge", requestObj.toString())
            return
        }
        apiRequest.sendRequest(requestId, "topupothernetworknumber", requestObj.toString())
    }

    /**
     * Called after a grid pick. For the literal operator it enables the amount button when the
     * operator check passes and the footnote button when it fails. For any other operator it
     * clears the amount field, which leaves selectedAmount as the picked value, and enables the
     * footnote button.
     */
    private fun updateTopupButtons() {
        if ("Pelnora" == operatorName) {
            if (AppUtils.isPelnoraOperator(mActivity)) {
                mBinding.footerLayout.setVisibility(View.VISIBLE)
                mBinding.labelOne.setVisibility(View.VISIBLE)
                setButtonEnabled(mBinding.labelOne, true)
            } else {
                mBinding.footnoteText.setVisibility(View.VISIBLE)
                setButtonEnabled(mBinding.footnoteText, true)
            }
        } else {
            mBinding.searchInput.setText("")
            mBinding.footnoteText.setVisibility(View.VISIBLE)
            setButtonEnabled(mBinding.footnoteText, true)
        }
    }

    /**
     * Asks for contact access. If it is granted, onPermissionResult opens a contact picker and
     * onContactPicked fills the number field, whose watcher then reruns updateTopupState.
     */
    private fun requestContactsPermission() {
        val permissionsToRequest = arrayOf("android.permission.READ_CONTACTS")
        mActivity.permissionLauncher.launch(permissionsToRequest) { resultMap ->
            this.onPermissionResult(
                resultMap
            )
        }
    }

    private fun onPermissionResult(resultMap: Map<String, Boolean>) {
        if (mActivity.allPermissionsGranted(resultMap)) {
            // The fully qualified name selects the app.core ImageLoader, not the imported utils
            // ImageLoader; a null intent opens nothing.
            val pickIntent: Intent? = app.core.ImageLoader.getInstance().createContactPickIntent(mActivity)
            if (pickIntent != null) {
                mActivity.activityLauncher.launch(pickIntent) { result -> this.onContactPicked(result) }
            }
        } else {
            mActivity.showSnackbarResource(2131952786)
        }
    }

    private fun onContactPicked(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            app.core.ImageLoader.getInstance()
                .fillNumberField(result.data, mBinding.searchBarBinding.inputField, mActivity, true)
        }
    }

    /**
     * The bid value is parsed with toInt, so an empty or non-numeric value throws
     * NumberFormatException, which is caught and logged.
     */
    private fun fetchItemDetails(itemId: String?) {
        if (itemId != null) {
            try {
                mActivity.showBanner(
                    1, itemId.toInt(),
                    null, this, true, true, false
                )
            } catch (e: Exception) {
                AppLogger.logExceptionWithContext(mActivity, e)
            }
        }
    }

    /**
     * A successful status marks the balance for refresh; the receipt or the error is shown in both
     * cases.
     */
    private fun handleTopupResult(results: Any?) {
        val responseObj = JSONObject(results.toString())
        if (AppUtils.isStatusSuccess(responseObj)) {
            mActivity.markBalanceRefresh("topup")
        }
        handleReceipt(responseObj)
    }

    /**
     * Status "0" opens the payload dialog. Status "60019" shows an alert whose title falls back to
     * a string resource when empty; its button sends the response through onEvent under
     * alertRequestId to the deeplink handler. Any other status shows status_desc as an error.
     */
    private fun handleLuckyBoxResult(results: Any?) {
        val responseObj = JSONObject(results.toString())
        val statusCode = responseObj.optString("status_code")
        if (statusCode == "0") {
            if (!"null".equals(responseObj) && responseObj.length() > 0) {
                val dialog = NonOLoginLuckyBoxDialog.newInstance()
                dialog.setPayload(responseObj)
                dialog.show(mActivity.getSupportFragmentManager(), "dialog")
            }
        } else if (statusCode == "60019") {
            val titleText = responseObj.optString("title")
            val finalTitle =
                if (titleText.length == 0) getString(2131952104) else titleText

            mActivity.showMoaDialog(
                2131559033,
                2131231253,
                finalTitle,
                responseObj.optString("txn_desc"),
                alertRequestId,
                responseObj.optString("btn_txt"),
                "",
                this,
                responseObj,
                true
            )
        } else {
            val errorMsg = responseObj.optString("status_desc")
            showError(errorMsg)
        }
    }

    private fun handleTopupDetails(results: Any?) {
        val responseObj = JSONObject(results.toString())
        val isSuccess: Boolean = AppUtils.isStatusSuccess(responseObj)
        if (isSuccess) {
            topupConfig = responseObj

            val detailsId = responseObj.optString("bid")
            coinsText = responseObj.optString("coins_text")
            val searchHints = responseObj.optString("searchhints")
            if (!TextUtils.isEmpty(searchHints)) {
                // Stored only when non-empty, so an empty value leaves any earlier hints in place.
                SecurePrefs.getInstance(mActivity).putString("searchhints", searchHints)
            }
            offerArray = AppUtils.sortJsonArrayByKey(responseObj.getJSONArray("data"), "order")

            // updateTopupState is posted and runs 100 ms later, so loadBillerInfo on the next line
            // still uses the previous selectedPosition; the posted run reloads the biller info
            // itself when it finds a valid operator.
            updateTopupState()
            loadBillerInfo()

            fetchItemDetails(detailsId)
            mBinding.tabLayout.setVisibility(View.VISIBLE)
            mBinding.labelTwo.setVisibility(View.GONE)
        } else {
            mBinding.tabLayout.setVisibility(View.GONE)
            mBinding.labelTwo.setVisibility(View.VISIBLE)
        }
    }

    /**
     * A receipt object opens TransactionReceipt under its class name as the tag; without one,
     * status_desc is shown as an error.
     */
    private fun handleReceipt(responseObj: JSONObject) {
        val receiptObj = responseObj.optJSONObject("receipt")
        if (receiptObj != null) {
            mActivity.openFragment(
                TransactionReceipt.newInstance(receiptObj, "", 4),
                TransactionReceipt::class.java.name
            )
        } else {
            val errorMsg = responseObj.optString("status_desc")
            showError(errorMsg)
        }
    }

    /**
     * An empty stored value gives null, which showBanner treats as an empty topup section with
     * every value at its default.
     */
    private fun readChangePnConfig(): JSONObject? {
        val changePnConfigStr = SecurePrefs.getInstance(mActivity).getString("changepnconfig")
        if (!TextUtils.isEmpty(changePnConfigStr)) {
            return JSONObject(changePnConfigStr)
        }
        return null
    }

    /**
     * Looks up the footer position for a fixed key and highlights that tab; -1 means there is no
     * tab to highlight.
     */
    private fun redirectToTopup(isVisible: Boolean) {
        if (isVisible) {
            try {
                val cardPosition: Int =
                    mActivity.getFooterIndexInDeeplink("ALL##REDIRECT##TOPUP")
                if (cardPosition != -1) {
                    mActivity.highlightTab(cardPosition)
                }
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
        }
    }

    /**
     * In deeplink mode the left icon is hidden; otherwise it is shown, takes clicks and the
     * activity footer is hidden.
     */
    private fun setupHistoryIcon() {
        mBinding.itemBinding.rightIcon.setOnClickListener(this)
        if (isDeeplink) {
            mBinding.itemBinding.leftIcon.setVisibility(View.GONE)
        } else {
            mBinding.itemBinding.leftIcon.setVisibility(View.VISIBLE)
            mBinding.itemBinding.leftIcon.setOnClickListener(this)
            mActivity.toggleFooter(false)
        }
    }

    /**
     * Shows the footer banner area with its title texts hidden and hides the header, so the two
     * never show together.
     */
    private fun showBannerList(bannerArray: JSONArray) {
        val tvTempTitle: View = mBinding.footerBinding.titleText
        val tvMoreText: View = mBinding.footerBinding.subtitleText
        tvMoreText.setVisibility(View.GONE)
        tvTempTitle.setVisibility(View.GONE)
        val viewPager: AutoScrollViewPager = mBinding.footerBinding.pager
        val dotsIndicator: AnimatedDotsIndicator = mBinding.footerBinding.dotsIndicator
        mBinding.footerBinding.root.setVisibility(View.VISIBLE)
        mBinding.headerBinding.root.setVisibility(View.GONE)
        setupBanner(viewPager, bannerArray, dotsIndicator)
    }

    /**
     * The empty fallback Runnable gives removeCallbacks a non-null argument when no hide was ever
     * posted. The strip is then hidden at once instead of waiting for the timer.
     */
    private fun stopMessageTimer() {
        mainHandler?.removeCallbacks(hideToastRunnable ?: Runnable { })
        mBinding.searchBarBinding.container.setVisibility(View.INVISIBLE)
    }

    private fun showMessageBanner(message: String, displayTime: Int, backgroundColor: String, textColor: String) {
        try {
            AppLogger.logInfo(
                "",
                "message $message displayTime $displayTime backgroundColor $backgroundColor textColor $textColor"
            )
            mBinding.searchBarBinding.container.setVisibility(View.VISIBLE)
            // Cancelling the pending hide first stops an older timer from hiding this new message
            // early.
            mainHandler?.removeCallbacks(hideToastRunnable ?: Runnable { })
            val tintList = ColorStateList.valueOf(Color.parseColor(backgroundColor))
            val searchBar: SearchBarBinding = mBinding.searchBarBinding
            searchBar.titleText.text = message
            // Colour errors in this inner block are logged, and the hide timer below is still
            // posted.
            try {
                searchBar.titleText.setTextColor(Color.parseColor(textColor))
                searchBar.titleText.setBackgroundTintList(tintList)
                searchBar.dividerTop.setBackgroundTintList(tintList)
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
            val runnable = Runnable {
                mBinding.searchBarBinding.container.setVisibility(View.INVISIBLE)
            }
            hideToastRunnable = runnable
            mainHandler?.postDelayed(runnable, displayTime.toLong())
        } catch (e: Exception) {
            AppLogger.logExceptionWithContext(mActivity, e)
        }
    }

    /**
     * Clears the amount field and resets both buttons to the disabled background. The voucher
     * field is cleared only when the voucher scan has not been started.
     */
    override fun onRetry() {
        super.onRetry()
        if (!fromPaymentFlow) {
            mBinding.filterInput.setText("")
            mBinding.actionText.setBackgroundResource(2131230955)
        }
        mBinding.searchInput.setText("")
        mBinding.labelOne.setBackgroundResource(2131230955)
    }

    /**
     * Reports isDeeplink as the refresh flag to the parent.
     */
    override fun shouldRefresh(): Boolean {
        return isDeeplink
    }

    @Throws(JSONException::class)
    fun openPaymentFlow(
        selectedNativeJSONObject: JSONObject?,
        isNativeFlow: Boolean,
        selectedPaymentOption: String,
        requestedAPIObject: JSONObject,
        reqFrom: Int
    ) {
        // A null argument becomes the text "null", which the JSONObject constructor rejects with
        // the declared JSONException.
        val responseOb = JSONObject(selectedNativeJSONObject.toString())
        val recipientNumber: String = responseOb.optString("bmsisdn").toString()
        val mptMobile: String = requestedAPIObject.optString("mptMobile")
        val mpin: String = requestedAPIObject.optString("mpin")
        val signatureHelper = SignatureHelper()
        val oauth = SecurePrefs.getInstance(mActivity).getString("oauth")
        // The recipient, the requested object's mobile and mpin, and the amount are encoded with
        // the oddChars codec; orderid goes out plain. topupRequestId routes the answer to
        // handleTopupResult.
        val codec = Rc4Codec(signatureHelper.oddChars(oauth))

        val requestObj = JSONObject()
        requestObj.put("lang", AppUtils.getLanguageCode(mActivity))
        requestObj.put("channel", "ODP")
        requestObj.put("receiverid", codec.encrypt(recipientNumber))
        requestObj.put("mpitesanno", codec.encrypt(mptMobile))
        requestObj.put("mpin", codec.encrypt(mpin))
        requestObj.put("amount", codec.encrypt(responseOb.optString("amount")))
        requestObj.put("orderid", responseOb.optString("orderid"))
        requestObj.put("campsrc", mActivity.getCampaignSource())
        AppLogger.logInfo("TopUpFast", "TopUpFast JSON")

        val apiRequest = ApiRequest(mActivity, this)
        apiRequest.setResponseObject(requestObj)
        apiRequest.sendRequest(topupRequestId, "topupooredoompt", requestObj.toString())
    }

    /**
     * When the fragment is shown again, it reloads the stored number, resets the fields, shows the
     * message strip again, restarts banner scrolling and highlights its tab. When it is hidden,
     * only banner scrolling stops.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        AppLogger.logInfo("TopUpFast", "TopUpFast onHiddenChanged(): $hidden")
        if (!hidden) {
            mActivity.onConnectionChecked(false)
            AnalyticsEvents.getInstance().sendPageview(mActivity, "Topup")
            loadDefaultMobile()
            onRetry()
            setupHistoryIcon()
            showBanner(readChangePnConfig())
            if (bannerAdapter != null) {
                mBinding.footerBinding.pager.startAutoScroll(shimmerDelay)
            }
            redirectToTopup(true)
            return
        }

        if (bannerAdapter != null) {
            mBinding.footerBinding.pager.stopAutoScroll()
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancels the pending hide and hides the strip at once, so no hide fires while the
        // fragment is paused.
        stopMessageTimer()
        AppLogger.logInfo("TopUpFast", "TopUpFast onPause")
        if (bannerAdapter != null) {
            mBinding.footerBinding.pager.stopAutoScroll()
        }
    }

    override fun onResume() {
        super.onResume()
        // Only a visible fragment counts a page view and restarts scrolling, so a fragment resumed
        // while hidden leaves that to onHiddenChanged.
        if (isVisible) {
            AnalyticsEvents.getInstance().sendPageview(mActivity, "Topup")
            if (bannerAdapter != null) {
                mBinding.footerBinding.pager.startAutoScroll(shimmerDelay)
            }
            redirectToTopup(true)
        }
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
            // Unregisters the receiver registered in onCreate; failures are logged.
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(topupResultReceiver)
        } catch (e: Exception) {
            AppLogger.logExceptionWithContext(mActivity, e)
        }
    }

    /**
     * Shows the message under a fixed title resource through the activity.
     */
    private fun showError(errMsg: String) {
        val titleText: String = getString(2131951953)
        mActivity.showTitledMessage(titleText, errMsg)
    }

    /**
     * The dialog uses registerRequestId, so its button reaches onEvent and opens
     * openCbmRegistration. Both texts are looked up by key, with a resource fallback.
     */
    private fun promptRegistration() {
        val registerPayload: String = AppStringsManager.getInstance()
            .getStringOrResource(
                mActivity,
                "tpwntprm",
                2131952839
            )
        val registerValue: String = AppStringsManager.getInstance()
            .getStringOrResource(
                mActivity,
                "register_now",
                2131952637
            )

        mActivity.showMoaDialog(
            2131559008,
            2131231471,
            "", registerPayload,
            registerRequestId,
            registerValue,
            "",
            this,
            null,
            true
        )
    }
}
