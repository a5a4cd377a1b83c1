/*
 * Loads loan offers through LoanViewModel, renders them in a list with an optional status card,
 * and activates the loan a user picks. The offers request starts in onCreateView, and its result
 * arrives through the LiveData observer set up in onViewCreated, then passes through
 * updateStatusViews, showLoanOffers and showLoanList. A row click opens a confirmation dialog. Its
 * request id 1 reaches onEvent, which posts the activation. The answer returns through
 * activationResult to handleActivationResult. The fields transId, selectedLoan and
 * activationPending carry state from one step to the next.
 */
package com.pelnora.selfcare.rfgaemtns.kyothone

import app.adapters.LoanAdapter
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.utils.AppUtils
import app.core.AnalyticsEvents
import app.core.AppStringsManager
import app.core.DeeplinkHandler
import app.databinding.RecyclerBinding
import ApiCallbacks.ActionListener
import com.pelnora.selfcare.utils.AppLogger
import models.ActivationResponse
import org.json.JSONException
import org.json.JSONObject
import viewmodels.LoanViewModel

/**
 * Shows the loan offers and starts a loan activation after the user confirms. It is the adapter's
 * click listener for loan rows and the action listener for the confirmation dialog. The host
 * activity must be an Pelnora that also implements Parent.ResultListener.
 */
class LoansFragment : Parent(), LoanAdapter.LoanClickListener, ActionListener {

    private val viewModel: LoanViewModel by viewModels()
    private var _binding: RecyclerBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    private val binding: RecyclerBinding
        get() = _binding!!
    /**
     * Assigned in onAttach by casting the context, so a host that is not a Pelnora fails there
     * with a ClassCastException.
     */
    private lateinit var activity: Pelnora
    /**
     * Set in onEvent just before activation; handleActivationResult reads its name and fee for the
     * analytics event.
     */
    private var selectedLoan: LoanModel? = null
    /**
     * Taken from the offers response in showLoanOffers and sent as "transid"; it stays empty if no
     * response with a non-null loan list has arrived yet.
     */
    private var transId: String = ""
    /**
     * Gates handleActivationResponse so only a result that follows an activateLoan call is
     * handled. LiveData replays its last value to a newly attached observer, so without this flag
     * a recreated view would show the result dialog and send analytics again.
     */
    private var activationPending = false
    /**
     * Called from onCreateView, before the observer exists. LiveData hands the latest value to an
     * observer when it starts, so an early result is not lost.
     */
    private fun requestLoanOffers() {
        try {
            viewModel.requestLoanOffers(activity)
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    private fun observeLoanOffers() {
        viewModel.loanOffers.observe(viewLifecycleOwner) { model ->
            handleLoanOffers(
                model
            )
        }
    }

    private fun handleLoanOffers(model: LoanOffersModel?) {
        AppLogger.logInfo("In handleLoansResponse", "Response::$model")
        updateStatusViews(model!!)
    }

    /**
     * Passes request id 1, this fragment as listener and the item as payload. onEvent matches that
     * id and reads the payload as the selected LoanModel.
     */
    private fun showConfirmDialog(item: LoanModel) {
        try {
            val title = item.confirmHeader
            val message =
                if (TextUtils.isEmpty(item.confirmDesc)) "" else item.confirmDesc
            activity.showSubMessageDialog(
                R.layout.dialog_status_with_desc,
                R.drawable.ic_warning,
                title,
                message,
                1,
                activity.getString(R.string.confirm),
                null,
                this,
                item,
                "",
                true
            )
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    private fun handleActivationResponse(response: ActivationResponse?) {
        // The flag is cleared before handling, so a repeated delivery of the same value is
        // ignored.
        if (!activationPending) return
        activationPending = false
        handleActivationResult(response!!)
    }

    private fun handleActivationResult(jsonObject: ActivationResponse) {
        try {
            // Only a statusCode equal to "0" (ignoring case) counts as success; any other value,
            // including null, takes the failure branch.
            val status = "0".equals(jsonObject.statusCode, ignoreCase = true)
            if (status) {
                AnalyticsEvents.getInstance().sendLoanEvent(
                    activity,
                    "KyoThone",
                    null,
                    selectedLoan!!.loanName,
                    selectedLoan!!.loanFee,
                    "Success"
                )
                val msg = jsonObject.message
                val title = getString(R.string.congratulations)
                activity.showMessageDialog(R.drawable.smile, "", msg, -1, title, "", activity, null)
                activity.markBalanceRefresh("loanactivation")
            } else {
                AnalyticsEvents.getInstance().sendLoanEvent(
                    activity,
                    "KyoThone",
                    null,
                    selectedLoan!!.loanName,
                    selectedLoan!!.loanFee,
                    "Fail"
                )
                val title = jsonObject.errorMessage
                val message = jsonObject.message
                // The failure dialog uses request id -1 and no payload, so onEvent does nothing
                // when it is dismissed.
                activity.showSubMessageDialog(
                    R.layout.dialog_status_with_desc,
                    R.drawable.close_image,
                    title,
                    message,
                    -1,
                    activity.getString(android.R.string.ok),
                    null,
                    this,
                    null,
                    "",
                    false
                )
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    private fun showLoanList(loans: ArrayList<LoanModel>, viewType: String?) {
        // A fresh layout manager and adapter are installed on each call, so a new response
        // replaces the whole list rather than merging into it.
        if (loans.size > 0) {
            binding.recycler.visibility = View.VISIBLE
            binding.emptyText.visibility = View.GONE

            binding.recycler.layoutManager = LinearLayoutManager(activity)
            binding.recycler.setHasFixedSize(false)

            // viewType is the response statusCode, forwarded from updateStatusViews.
            val adapter = LoanAdapter(activity, viewType)
            adapter.setLoans(loans)
            adapter.setClickListener(this)
            binding.recycler.adapter = adapter

        } else {
            binding.recycler.visibility = View.GONE
            binding.emptyText.visibility = View.VISIBLE
        }
    }

    private fun showLoanOffers(viewType: String, obj: LoanOffersModel) {
        val loans = obj.loanList
        // With no loan list, the card and list are hidden and the response's statusDesc is shown
        // as the empty-state text.
        if (loans != null) {
            transId = obj.transID
            binding.includedItem.bind(obj)

            AppLogger.logInfo("Loan List::", loans.toString())
            binding.includedItem.actionButton.setOnClickListener { v ->
                openRedirectUrl(obj, v)
            }

            showLoanList(loans, viewType)
        } else {
            binding.progress.visibility = View.GONE
            binding.recycler.visibility = View.GONE
            binding.includedItem.root.visibility = View.GONE
            binding.emptyText.visibility = View.VISIBLE
            binding.emptyText.text = obj.statusDesc
        }
    }

    private fun openRedirectUrl(model: LoanOffersModel, view: View) {
        val result = JSONObject()
        try {
            // A JSONException is only logged, and the handler below is still called with whatever
            // the object then holds.
            result.put("url", model.redirectUrl)
        } catch (e: JSONException) {
            AppLogger.logException(e)
        }

        DeeplinkHandler.getInstance(mActivity).handleBannerClick(result, 1, false)
    }

    private fun updateStatusViews(obj: LoanOffersModel) {
        // Hide progress
        binding.progress.visibility = View.GONE

        val viewType = obj.statusCode
        // Status "0" hides the status card. Otherwise the card shows, and each part hides when its
        // text is empty. For example, an empty btnText with statusDesc "x" keeps the container
        // visible, hides the button and shows the status text.
        if ("0".equals(viewType, ignoreCase = true)) {
            binding.includedItem.root.visibility = View.GONE
        } else {
            binding.includedItem.root.visibility = View.VISIBLE
            // The container hides only when both the button text and the description are empty.
            if (TextUtils.isEmpty(obj.btnText) && TextUtils.isEmpty(obj.statusDesc)) {
                binding.includedItem.buttonContainer.visibility = View.GONE
            } else {
                binding.includedItem.buttonContainer.visibility = View.VISIBLE
            }

            if (TextUtils.isEmpty(obj.btnText)) {
                binding.includedItem.actionButton.visibility = View.GONE
            } else {
                binding.includedItem.actionButton.visibility = View.VISIBLE
                binding.includedItem.actionButton.paintFlags =
                    binding.includedItem.actionButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }

            if (TextUtils.isEmpty(obj.statusDesc)) {
                binding.includedItem.statusText.visibility = View.GONE
            } else {
                binding.includedItem.statusText.visibility = View.VISIBLE
            }
        }
        showLoanOffers(viewType!!, obj)
    }

    // LoanClickListener implementation
    override fun onLoanClick(item: LoanModel?) {
        if (item != null) {
            showConfirmDialog(item)
        }
    }

    // ActionListener implementation
    override fun onEvent(requestId: Int, `object`: Any?) {
        // Request 1 comes from the loan confirmation dialog
        if (requestId == 1) {
            try {
                // If the payload is not a LoanModel, the cast throws, the exception is logged and
                // no activation is sent. After the cast, `object` is smart-cast, which allows
                // `.offerId` below.
                selectedLoan = `object` as LoanModel
                val activationRequest = JSONObject()
                activationRequest.put("lang", "" + AppUtils.getLanguageCode(context))
                activationRequest.put("channel", "ODP")
                activationRequest.put("transid", transId)
                activationRequest.put("offerid", `object`.offerId)

                // Set before the call so that the result, whenever the observer receives it,
                // passes the gate in handleActivationResponse.
                activationPending = true
                viewModel.activateLoan(activity, activationRequest.toString())
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
        }
    }

    override fun onStatusEvent(requestId: Int, `object`: Any?) {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as Pelnora
        // The host must also implement Parent.ResultListener; the toolbar updates go through it.
        listener = context as Parent.ResultListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        AppUtils.toggleLanguage(mActivity)
        _binding = RecyclerBinding.inflate(inflater, container, false)
        requestLoanOffers()
        // Exposes this fragment to the layout's data-binding expressions.
        binding.handler = this@LoansFragment
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so that it is not held after the view is destroyed; later access
        // through binding throws.
        _binding = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // This repeats the toolbar setup from onViewCreated when the fragment is shown again after
        // a hide/show transaction, because onViewCreated does not run again in that case.
        if (!hidden) {
            listener.updateToolbar(
                R.color.colorPrimary,
                true,
                false,
                AppStringsManager.getInstance().getStringOrResource(mActivity, "kyothone", R.string.kyothone),
                R.drawable.circle_icon
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            listener.updateToolbar(
                R.color.colorPrimary,
                true,
                false,
                AppStringsManager.getInstance().getStringOrResource(mActivity, "kyothone", R.string.kyothone),
                R.drawable.circle_icon
            )
            observeLoanOffers()
            // Both observers are tied to viewLifecycleOwner. They are removed with the view and
            // added again for a new one, which is why replayed values must be gated.
            viewModel.activationResult.observe(viewLifecycleOwner) { response ->
                handleActivationResponse(
                    response
                )
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    companion object
}
