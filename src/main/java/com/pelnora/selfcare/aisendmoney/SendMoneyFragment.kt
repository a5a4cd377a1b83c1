/*
 * Collects an amount and a reason for the number and name passed in its arguments, checks the
 * amount against limits from the view model and then opens SendMoneyPinEntry with them. On view
 * creation it attaches two input watchers, fills the header and avatar from the arguments,
 * requests data through WalletViewModel and observes its result and error LiveData. A result sets
 * minAmount, maxAmount, the optional notes and the reason chips. The watchers and chip clicks keep
 * the amount grouped with commas, the matching chip highlighted and the submit background current.
 * Submitting checks both fields and the range before opening the next fragment.
 */
package com.pelnora.selfcare.aisendmoney

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.viewModels
import app.core.AnalyticsEvents
import app.core.TypefaceCache
import app.databinding.SendMoneyBinding2
import app.wallet.WalletViewModel
import v4.ApiError
import ApiCallbacks.ResponseListener
import com.pelnora.selfcare.R
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import com.pelnora.selfcare.utils.ImageLoader
import java.text.NumberFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own click listener for the toolbar icon, the footer and every reason chip, choosing
 * the action by view id in onClick.
 */
@SuppressLint("UnsafeOptInUsageError")
class SendMoneyFragment : Parent(), View.OnClickListener, ResponseListener {

    private lateinit var binding: SendMoneyBinding2
    /**
     * Set in bindArguments from the isreguser argument. A missing argument becomes the text
     * "null", which matches neither "Y" nor "N". It must be set before a response is handled,
     * because reading an unset lateinit throws.
     */
    private lateinit var isregUser: String

    /**
     * Both limits stay 0.0 until a response carries minamt or maxamt, so until then only an amount
     * of exactly 0 passes the check in onClick.
     */
    private var minAmount = 0.0
    private var maxAmount  = 0.0
    private var userName: String? = null
    private var msisdn: String? = null

    private val viewModel: WalletViewModel by viewModels()
    /**
     * Last list given to showReasons, kept so the reason watcher can redraw the chips with the
     * current selection.
     */
    private var reasons: Array<String> = arrayOf()

    companion object Factory {
        // Stores the bundle as arguments. bindArguments reads the keys imgurl, isreguser, name,
        // amount and msisdn from it.
        fun newInstance(bundle: Bundle): SendMoneyFragment {
            val fragment = SendMoneyFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        AppUtils.toggleLanguage(mActivity)
        binding = SendMoneyBinding2.inflate(inflater, container, false)
        return binding.getRoot()
    }

    override fun onHiddenChanged(isHidden: Boolean) {
        super.onHiddenChanged(isHidden)
        // When the fragment becomes visible again, repeats the two activity calls made in
        // onViewCreated.
        if (isHidden == false) {
            mActivity.onConnectionChecked(false)
            mActivity.onLocaleChecked(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity.onConnectionChecked(false)
        mActivity.onLocaleChecked(false)
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Order matters here. The watchers go on first, so the amount set from arguments in
        // bindArguments is already grouped and the button state refreshed. bindArguments runs
        // before the observers, so isregUser is set when a response arrives.
        setupTextWatchers()
        bindArguments()
        requestConfig()
        observeViewModel()
        AnalyticsEvents.getInstance().sendPageview(
            mActivity,
            "send money amount input"
        )
    }

    private fun requestConfig() {
        viewModel.fetchHistory(mActivity, 3);
    }

    private fun observeViewModel() {
        // Both observers are bound to the view lifecycle, so responses stop reaching the binding
        // once the view is destroyed.
        viewModel.historyResult.observe(viewLifecycleOwner) {
            handleConfigResponse(it)
        }
        viewModel.errorResult.observe(viewLifecycleOwner) {
            handleResponseError(it)
        }
    }
    /**
     * Copies each element with getString, keeping the array's order.
     */
    private fun parseReasons(array: JSONArray): Array<String> {
        return Array(array.length()) { index ->
            array.getString(index)
        }
    }
    private fun handleConfigResponse(configResponse: JSONObject?) {
        AppLogger.logInfo(
            "observeViewModel", "observeViewModel configResponse::" +
                    configResponse
        )
        // contactsList is hidden in both branches, whether or not a response object came back.
        if (configResponse != null) {
            binding.contactsList.visibility = View.GONE

            // An empty or absent minamt keeps the previous limit; for example "100" sets minAmount
            // to 100.0.
            var value = configResponse.optString("minamt")
            if (!TextUtils.isEmpty(value)) {
                minAmount = value.toDouble()
            }

            value = configResponse.optString("maxamt")
            if (!TextUtils.isEmpty(value)) {
                maxAmount = value.toDouble()
            }

            val reasonsArray = configResponse.optJSONArray("reasons")

            // Notes are bound only when isreguser is "N", compared without case.
            if( "N".equals(isregUser, true)){
                bindNotes(configResponse);
            }
            AppLogger.logInfo(
                "observeViewModel",
                "observeViewModel Reasons::" + reasonsArray
            )
            // An absent or empty reasons array leaves the chips and the divider as they were.
            if (reasonsArray != null && reasonsArray.length() > 0) {
                binding.divider.visibility = View.GONE
                showReasons(parseReasons(reasonsArray))
            }
        } else {
            binding.contactsList.visibility = View.GONE
        }
    }

    private fun handleResponseError(errorResponse: ApiError) {
        binding.divider.visibility = View.GONE

        // Code -2000 shows a snackbar. Code -1000 shows a snackbar and then calls initScreen, and
        // any exception from that is only logged. Any other code shows the error's message in a
        // dialog.
        when (errorResponse.code) {
            -2000 -> {
                mActivity.showSnackbarResource(R.string.no_record_found)
            }
            -1000 -> {
                try {
                    mActivity.showSnackbarResource(R.string.action_retry_message)
                    mActivity.initScreen()
                } catch (e: Exception) {
                    AppLogger.logException(e)
                }
            }
            else -> {
                mActivity.showNewMessageDialog(getString(R.string.alert_sorry), errorResponse.message)
            }
        }
    }

    private fun setupTextWatchers() {
        binding.contactInput.addTextChangedListener(object : TextWatcher {
            // Last text this watcher wrote. An edit that leaves exactly this text is not
            // reformatted again.
            private var lastText: String = ""
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // Remove the listener to prevent infinite loop
                if (editable.toString() != lastText) {
                    binding.contactInput.removeTextChangedListener(this)
                    // Parse the input
                    val originalString = editable.toString()
                    val cleanString = Regex(",").replace(originalString, "")
                    // An empty field, or text that is no number (e.g. "." or "1500 Ks"), is left
                    // as typed, so the listener is only re-added and the button state refreshed.
                    if (cleanString.toDoubleOrNull() != null) {
                        val number = cleanString.toDouble()
                        // Format the number with commas
                        val formatter = NumberFormat.getNumberInstance(Locale.US)
                        val formattedString = formatter.format(number)

                        // Update the last text and set the formatted string
                        lastText = formattedString
                        binding.contactInput.setText(formattedString)
                        // Moves the cursor to the end of the reformatted text, whose length
                        // differs from what was typed once commas are added.
                        binding.contactInput.setSelection(formattedString.length)
                    }

                    // Re-add the listener

                    binding.contactInput.addTextChangedListener(this)
                }
                // Runs on every edit, including ones skipped above, so the button always reflects
                // the current contents of both fields.
                updateSubmitButton()
            }
        })

        binding.extraInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                try {
                    AppLogger.logInfo(
                        "SendMoneyFragment",
                        "etAmt afterTextChange case1"
                    )
                    val etext: String = s.toString()
                    AppLogger.logInfo(
                        "SendMoneyFragment",
                        "etAmt afterTextChange case2::" + etext
                    )
                    // Redrawing after each non-empty edit highlights the chip whose text matches
                    // the input, ignoring case, and clears any old highlight. An empty field
                    // leaves the chips as last drawn.
                    if (!TextUtils.isEmpty(etext)) {
                        showReasons(reasons)
                    }
                    updateSubmitButton()
                } catch (e: Exception) {
                    AppLogger.logExceptionWithContext(mActivity, e)
                }
            }
        })
    }

    /**
     * Title and text come from the notes object. The text is rendered as HTML in legacy mode, and
     * an empty text keeps whatever infoText already held.
     */
    private fun bindNotes(reasonsResponse: JSONObject) {
        val jObjNote = reasonsResponse.optJSONObject("notes")
        if (jObjNote != null) {
            binding.noteText.text = jObjNote.optString("title")
            val text = jObjNote.optString("text")
            if (!TextUtils.isEmpty(text)) {
                binding.infoText.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }
    }

    private fun showReasons(reasons: Array<String>) {
        this.reasons = reasons
        // Clears old chips first, so repeated calls rebuild the row instead of appending to it.
        binding.chipsLayout.removeAllViews()

        val inflater = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        for (i in reasons.indices) {
            // Inflated without a parent, so the item root's own layout attributes are not applied
            // and chipsLayout supplies default layout params on addView.
            val view: View = inflater.inflate(R.layout.reasons_item_view, null)
            val textView = view.findViewById<TextView>(R.id.option_text)
            textView.text = reasons[i]

            val value = binding.extraInput.text.toString()
            // Only the chip equal to the current reason text gets the selected background, white
            // text and heading font. Views are fresh on each call, so the others need only the
            // normal background.
            if (reasons[i].equals(value, true)) {
                textView.background = ContextCompat.getDrawable(
                    mActivity,
                    R.drawable.option_panel_selected_bg
                )
                textView.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite))
                textView.typeface = TypefaceCache.getInstance(mActivity).headingFont
            } else {
                textView.background = ContextCompat.getDrawable(
                    mActivity,
                    R.drawable.option_panel_normal_bg
                )
            }

            // The tag carries the reason text that onClick copies into extraInput.
            view.tag = reasons[i]
            view.setOnClickListener(this)
            binding.chipsLayout.addView(view)
        }
    }

    private fun bindArguments() {
        val imgUrl = arguments?.getString("imgurl")
        // Calling toString on a null result yields "null" rather than throwing, so isregUser is
        // always initialised here.
        isregUser = arguments?.getString("isreguser").toString()
        userName = arguments?.getString("name")
        val strAmt = arguments?.getString("amount")
        msisdn = arguments?.getString("msisdn")
        // The name is shown only for a "Y" user with a non-empty name. Otherwise the number is
        // shown in the mono font, even when it is empty.
        if (!TextUtils.isEmpty(userName) && "Y".equals(isregUser, true)) {
            binding.headerText.text = userName
        } else {
            binding.headerText.text = msisdn
            binding.headerText.typeface =
                TypefaceCache.getInstance(mActivity).monoFont
        }

        // Setting the amount here goes through the watcher added earlier, so an argument of "1500"
        // appears as "1,500".
        if (!TextUtils.isEmpty(strAmt)) {
            binding.contactInput.setText(strAmt)
        }
        if (!TextUtils.isEmpty(msisdn)) {
            // A "Y" user sees the number repeated here. Anyone else sees add_num_title styled as a
            // link at 12sp.
            if ("Y".equals(isregUser, true)) {
                binding.actionText.text = msisdn
            } else {
                binding.actionText.text = getString(R.string.add_num_title)
                binding.actionText.setBackgroundDrawable(
                    ContextCompat.getDrawable(
                        mActivity,
                        R.drawable.link_btn_bg
                    )
                )
                binding.actionText.setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.greyMedium
                    )
                )
                binding.actionText.typeface = TypefaceCache.getInstance(
                    mActivity
                ).buttonFont
                binding.actionText.textSize = 12F
            }
        }
        // With an image URL, the placeholder appears if loading fails. Without one, a "Y" user
        // gets initials from the name and anyone else gets the fallback image.
        if (!TextUtils.isEmpty(imgUrl)) {
            binding.iconImage.visibility = View.VISIBLE
            binding.captionText.visibility = View.GONE
            ImageLoader.loadImageWithError(
                mActivity,
                imgUrl,
                binding.iconImage,
                R.drawable.contacts_placeholder
            )
        } else {
            if ("Y".equals(isregUser, true)) {
                binding.iconImage.visibility = View.GONE
                binding.captionText.visibility = View.VISIBLE
                binding.captionText.text = AppUtils.getInitials(userName)
            } else {
                val icon = binding.iconImage
                icon.visibility = View.VISIBLE
                // The fallback icon is resized from a base of 40, scaled to the screen width,
                // before the image loads.
                icon.layoutParams.width = AppUtils.scaleForScreenWidth(40, mActivity)
                icon.layoutParams.height = AppUtils.scaleForScreenWidth(40, mActivity)
                binding.captionText.visibility = View.GONE
                ImageLoader.loadResourceImage(
                    mActivity,
                    binding.iconImage,
                    R.drawable.noimage
                )
            }
        }

        val header = binding.toolbar
        header.label.text = getString(R.string.amount_label)
        header.icon.setOnClickListener(this)
        binding.footerText.setOnClickListener(this)
    }

    /**
     * Only the footer background changes and the view stays clickable, so onClick repeats both
     * emptiness checks itself.
     */
    private fun updateSubmitButton() {
        val strAmt = binding.contactInput.text.toString()
        val strNotes = binding.extraInput.text.toString()
        if(!TextUtils.isEmpty(strAmt) && !TextUtils.isEmpty(strNotes) ){
            binding.footerText.background = ContextCompat.getDrawable(mActivity,R.drawable.button_background_yellow)
        }else{
            binding.footerText.background = ContextCompat.getDrawable(mActivity, R.drawable.button_background_disabled)
        }
    }
    override fun onClick(view: View?) {
        if (view == null) {
            return
        }
        when (view.id) {
            R.id.icon_6 -> {
                // Sends a back key press to the activity with no event object.
                mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null)
            }
            R.id.next -> {
                val strAmt = binding.contactInput.text.toString()
                val strNotes = binding.extraInput.text.toString()
                // The amount is checked before the reason, so when both are empty only the amount
                // error shows.
                if (TextUtils.isEmpty(strAmt)) {
                    mActivity.showNewMessageDialog(getString(R.string.alert_sorry), getString(R.string.enter_amt_error))
                    return
                }else if (TextUtils.isEmpty(strNotes)) {
                    mActivity.showNewMessageDialog(getString(R.string.alert_sorry), getString(R.string.enter_reason_error))
                    return
                }
                if(!TextUtils.isEmpty(strAmt) && !TextUtils.isEmpty(strNotes) ){
                    // Commas added by the watcher are stripped before parsing; for example "1,500"
                    // becomes 1500.0.
                    var strTmpAmt = Regex(",").replace(strAmt, "")
                    // Text that is no number becomes NaN, which fails the range check below.
                    var dAmt = strTmpAmt.toDoubleOrNull() ?: Double.NaN
                    // Both bounds are inclusive. With minamt 100 and maxamt 500000, 100 and 500000
                    // pass and 99.5 fails. The message shows the limits as Double text, such as
                    // "100.0".
                    if(!(dAmt >= minAmount && dAmt <= maxAmount)){
                        // Clearing the field goes through the amount watcher, which sets the
                        // disabled background.
                        binding.contactInput.setText("")
                        mActivity.showNewMessageDialog(getString(R.string.alert_sorry),  getString(R.string.send_amount_valid_msg, minAmount.toString(), maxAmount.toString()))
                        return
                    }
                    val bundle = Bundle()
                    bundle.putString("msisdn", msisdn)
                    // The amount is passed as shown, still grouped (for example "1,500"), not as
                    // the parsed value.
                    bundle.putString("amount", binding.contactInput.text.toString())
                    bundle.putString("name", userName)
                    bundle.putString("isreguser", isregUser)
                    mActivity.openFragment(
                        SendMoneyPinEntry.newInstance(bundle),
                        SendMoneyPinEntry::class.java.name
                    )
                }
            }
            R.id.option -> {
                val reason = view.tag.toString()
                AppLogger.logInfo(
                    "SendMoneyFragment",
                    "SendMoneyFragment Selected Reason::$reason"
                )
                // Setting the text fires the reason watcher, which redraws the chips with this one
                // highlighted. Focus and the cursor then move to the end of the field.
                if (!TextUtils.isEmpty(reason)) {
                    val editText = binding.extraInput
                    editText.setText(reason)
                    editText.isFocusableInTouchMode = true
                    editText.requestFocus()
                    editText.setSelection(reason.length)
                    updateSubmitButton()
                }
            }
        }
    }
}
