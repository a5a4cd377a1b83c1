/*
 * Runs a pack search for one mobile number. The user types a word and presses the keyboard's
 * search action, and the word goes out as a JSON request. The reply is drawn as titled sections of
 * packs inside the buttonRow container. The number and operator icon come from the arguments that
 * newInstance sets, and onViewCreated reads them, so requests and tap handling depend on that step
 * having run. Replies reach handleResults through onApiResponse, and a tapped pack either opens
 * its offer url through handleOfferClick or is sent to BuyPackRequests for an eligibility check.
 */
package com.pelnora.selfcare.rfgaemtns.packs

import androidx.core.text.HtmlCompat
import app.adapters.VipAdapter
import app.core.SecurePrefs
import app.databinding.EditFormBinding3
import app.network.ApiRequest
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.BulletSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnora.selfcare.R
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.rfgaemtns.topupbuypack.BuyPackRequests
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import ApiCallbacks.ItemListener
import ApiCallbacks.ResponseListener
import org.json.JSONArray
import org.json.JSONObject

/**
 * The fragment is its own response, click and item listener, so network replies, pack taps and
 * offer callbacks all come back to this instance.
 */
class SearchPacksFragment : Parent(), ResponseListener,
    View.OnClickListener, ItemListener {

    // 🔹 UI
    private lateinit var binding: EditFormBinding3

    // 🔹 Data
    private var mobile: String = ""
    /**
     * Stays empty until onViewCreated reads the arguments, and is passed unchanged to every
     * handleOfferClick call.
     */
    private var operatorIcon: String = ""
    /**
     * Sent as the page title with each handleOfferClick call from this screen.
     */
    private var pageTitle: String = "Buypacks - Search"

    /**
     * onApiResponse never checks the request id, so any reply with non-null results is treated as
     * search results.
     */
    private val searchRequestId = 1

    // 🔹 UI containers
    private lateinit var llDynamicLayout: LinearLayout

    companion object {
        /**
         * Lets Java callers reach newInstance on the class itself, without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(mobile: String, operatorIcon: String): SearchPacksFragment {
            return SearchPacksFragment().apply {
                arguments = Bundle().apply {
                    // These two keys must match the keys read in onViewCreated, or the fields fall
                    // back to the text "null".
                    putString("mobile", mobile)
                    putString("operatoricon", operatorIcon)
                }
            }
        }
    }

    /* ---------------------------
       Lifecycle
       --------------------------- */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is kept in a lateinit field, so every later method relies on onCreateView
        // having run first.
        binding = EditFormBinding3.inflateView(inflater)

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any drawn sections or loading view and hides the container.
        binding.buttonRow.apply {
            removeAllViews()
            visibility = View.GONE
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Repeats the two activity calls from onViewCreated each time the fragment is shown again
        // after being hidden.
        if (!hidden) {
            mActivity.onConnectionChecked(false)
            mActivity.onLocaleChecked(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mActivity.onConnectionChecked(false)
        mActivity.onLocaleChecked(false)

        // This is another reference to buttonRow, so the loading view added here is removed by
        // clearSearchResults or by handleResults.
        llDynamicLayout = binding.buttonRow

        arguments?.let {
            // On a nullable String, toString turns a missing key into the text "null", not an
            // empty string.
            mobile = it.getString("mobile").toString()
            operatorIcon = it.getString("operatoricon").toString()
        }

        binding.inputField.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Both ends are trimmed, so "  20MB " becomes "20MB", and a field holding only
                // spaces sends no request.
                val word = binding.inputField.text
                    ?.trimStart()
                    ?.trimEnd()
                    .toString()

                if (word.isNotEmpty()) {
                    // Old sections are cleared first, which leaves the loading view as the only
                    // child while the request runs.
                    clearSearchResults()

                    val loadingView = LayoutInflater.from(context)
                        .inflate(R.layout.loadingview, llDynamicLayout, false)

                    llDynamicLayout.addView(loadingView)
                    searchPacks(word)
                }
            }
            // Returning false tells the framework this listener did not consume the editor action.
            false
        }

        binding.inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The clear icon shows only while the field holds text.
                if (s == null || s.isEmpty()) {
                    binding.clearIcon.visibility = View.GONE
                } else {
                    binding.clearIcon.visibility = View.VISIBLE
                }
            }
        })

        binding.clearIcon.setOnClickListener {
            // Clearing the Editable also fires afterTextChanged, which hides the icon too.
            binding.inputField.text!!.clear()
            binding.clearIcon.visibility = View.GONE
            clearSearchResults()
            // Unlike the search action, this shows cardContainer again after clearSearchResults
            // has hidden it.
            binding.cardContainer.visibility = View.VISIBLE
        }

        binding.backIcon.setOnClickListener {
            // Hands a back key code with a null event to the activity's own key handling.
            mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        }

        loadHints()
    }

    /* ---------------------------
       Network
       --------------------------- */

    private fun searchPacks(word: String) {
        try {
            val data = JSONObject().apply {
                // The body carries the language code, a fixed channel value, the target number and
                // the trimmed search word.
                put("lang", AppUtils.getLanguageCode(mActivity))
                put("channel", "ODP")
                put("entered_mobileno", mobile)
                put("search_text", word)
            }
            // The reply comes back later through onApiResponse, or through onError2, tagged with
            // searchRequestId.
            ApiRequest(mActivity, this)
                .sendRequest(searchRequestId, "searchooredoopacks", data.toString())
        } catch (e: Exception) {
            // A failure while building or sending is only logged here.
            AppLogger.logException(e)
        }
    }

    /* ---------------------------
       Helpers
       --------------------------- */

    private fun clearSearchResults() {
        // Empties buttonRow, loading view included, and hides both the label and the card area.
        binding.labelText.visibility = View.GONE
        binding.cardContainer.visibility = View.GONE
        binding.buttonRow.removeAllViews()
    }

    private fun handleResults(results: Any) {
        // The reply is parsed from its string form, and text that is not a JSON object makes the
        // JSONObject constructor throw JSONException.
        val jObject = JSONObject(results.toString())
        // Status_code "0" renders results, and "1" or a "0" with no items shows labelText. Any
        // other code leaves the loading view in place.
        if (jObject.optString("status_code").equals("0", ignoreCase = true)) {

            if (jObject.has("data")) {
                val jObjectData = jObject.optJSONObject("data")
                val itemsArray = jObjectData?.optJSONArray("items")

                // The outer items array holds sections, and each section holds its own inner items
                // array of packs.
                if (itemsArray != null && itemsArray.length() > 0) {
                    binding.cardContainer.visibility = View.GONE
                    binding.buttonRow.visibility = View.VISIBLE
                    binding.buttonRow.removeAllViews()

                    for (i in 0 until itemsArray.length()) {
                        val sectionObj = itemsArray.optJSONObject(i)
                        // Declared as var because the gift filter below may swap it for the
                        // filtered copy.
                        var packsArray = sectionObj.optJSONArray("items")
                        val filteredArray = JSONArray()
                        if (packsArray != null && packsArray.length() > 0) {
                            // For a number other than the user's own, keep only gift packs
                            if (!mActivity.toLocalNumber(mActivity.msisdn).equals(
                                    mActivity.toLocalNumber(
                                        mobile
                                    )
                                )
                            ) {
                                // Packs with no offerinfo object are dropped too, so of three
                                // packs where only the second has isgift true, just that one
                                // remains.
                                for (j in 0 until packsArray.length()) {
                                    val packObj = packsArray.optJSONObject(j)
                                    val offerInfo = packObj.optJSONObject("offerinfo")

                                    if (offerInfo != null && offerInfo.optBoolean("isgift", false)) {
                                        filteredArray.put(packObj)
                                    }
                                }
                                packsArray = filteredArray
                            }

                            val inflater = LayoutInflater.from(context)
                            // Each section gets its own vipgrid layout, which is attached to
                            // buttonRow only if the section still has packs.
                            val searchPackBinding = inflater.inflate(
                                R.layout.vipgrid, binding.buttonRow, false
                            )

                            val sectionTitle =
                                searchPackBinding.findViewById<TextView>(R.id.statement)
                            val packsRecyclerView =
                                searchPackBinding.findViewById<RecyclerView>(R.id.vipgrid)

                            // A section emptied by the filter adds no view, so buttonRow can end
                            // up empty while labelText stays hidden.
                            if (packsArray.length() == 0) {
                                sectionTitle.visibility = View.GONE
                            } else {
                                sectionTitle.text = sectionObj.optString("title")
                                packsRecyclerView.layoutManager = LinearLayoutManager(context)

                                // The adapter gets this fragment as its click listener, so pack
                                // taps come back to this instance.
                                val packsAdapter =
                                    VipAdapter(packsArray, mActivity).apply {
                                        setClickListener(this@SearchPacksFragment)
                                    }
                                packsRecyclerView.adapter = packsAdapter

                                binding.buttonRow.addView(searchPackBinding)
                            }
                        }
                    }
                } else {
                    // A success code with a missing or empty items array counts as no results.
                    clearSearchResults()
                    binding.labelText.visibility = View.VISIBLE
                }
            } else {
                clearSearchResults()
                binding.labelText.visibility = View.VISIBLE
            }
        } else if ("1".equals(jObject.optString("status_code"), ignoreCase = true)) {
            clearSearchResults()
            binding.cardContainer.visibility = View.GONE
            binding.labelText.visibility = View.VISIBLE
        }
    }

    private fun loadHints() {
        val hintData =
            SecurePrefs.getInstance(mActivity).getString("searchhints")

        // Hints stored under searchhints are treated as HTML and take the place of the built-in
        // list.
        if (!TextUtils.isEmpty(hintData)) {
            binding.errorText.text =
                HtmlCompat.fromHtml(hintData, HtmlCompat.FROM_HTML_MODE_LEGACY)
            return
        }

        // Every entry but the last ends in a newline, so each bullet lands on its own line.
        val hintsList = listOf("20MB\n", "200 min Onnet\n", "Oomanji\n", "Don Don Don")

        val hintBuilder = StringBuilder()
        hintBuilder.append("Try typing\n")
        hintsList.forEach { hintBuilder.append(it) }

        val hintText = hintBuilder.toString()
        val spannable = SpannableString(hintText)

        // Bullets start after "Try typing\n"
        var start = 11
        // "Try typing\n" is 11 characters, so the first item "20MB\n" covers 11 to 16, and the
        // next item starts at 16.
        for (item in hintsList) {
            spannable.setSpan(
                BulletSpan(20),
                start,
                start + item.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            start += item.length
        }
        binding.errorText.text = spannable
    }

    /* ---------------------------
       Callbacks
       --------------------------- */

    override fun onApiResponse(
        requestId: Int,
        results: Any?,
        isCachedData: Boolean,
        returnObject: Any?
    ) {
        super.onApiResponse(requestId, results, isCachedData, returnObject)
        // A null result is ignored and leaves the screen as it was, loading view included.
        if (results != null) {
            handleResults(results)
        }
    }

    override fun onItemResult(
        requestId: Int,
        result: JSONObject,
        mobile: String,
        returnObject: Any?
    ) {
        if (returnObject != null) {
            // The action object is rebuilt from the string form of returnObject before being
            // passed on.
            val actionObj = JSONObject(returnObject.toString())
            AppUtils.handleOfferType(mActivity, result, actionObj, mobile)
        }
    }

    override fun onItemSuccess(
        requestId: Int,
        result: JSONObject,
        intent: Intent?,
        returnObject: Any?
    ) {
        if (returnObject != null) {
            val actionObj = JSONObject(returnObject.toString())
            // The last argument is false here, while a pack tap with a url passes true.
            AppUtils.handleOfferClick(
                actionObj,
                mActivity,
                mobile,
                operatorIcon,
                "",
                pageTitle,
                false
            )
        }
    }

    override fun onError2(requestId: Int, errorMsg: String?) {
        super.onError2(requestId, errorMsg)
        // The error text is shown to the user as a snackbar.
        mActivity.showSnackbar(errorMsg)
    }

    override fun onClick(view: View?) {
        // The tapped view's tag must be the pack JSONObject, since a null view or any other tag
        // makes this cast throw.
        val packObj = view?.tag as JSONObject
        val offerInfo = packObj.optJSONObject("offerinfo")
        val offerUrl = offerInfo?.optString("url")

        AppLogger.logInfo("SearchPackFragment", "SearchPackFragment offerInfo::$offerInfo")

        if (offerInfo != null) {
            // A url holding the literal text "null" is treated as missing, the same as an empty
            // one.
            if ("null" != offerUrl && !TextUtils.isEmpty(offerUrl)) {
                AppUtils.handleOfferClick(
                    offerInfo, mActivity, mobile,
                    operatorIcon, "", pageTitle, true
                )
            } else {
                // Adds offerid and price keys copied from offid and amount, which changes the
                // pack's own offerinfo object.
                offerInfo.put("offerid", offerInfo.optString("offid"))
                offerInfo.put("price", offerInfo.optString("amount"))

                var buySelf = mobile
                // When isNumberInList is true for this number, an empty string is passed to the
                // eligibility check in place of the number.
                if (AppUtils.isNumberInList(mobile, mActivity)) {
                    buySelf = ""
                }
                BuyPackRequests.verifyOfferEligibility(
                    mActivity,
                    offerInfo, buySelf, this
                )
            }
        }
    }
}
