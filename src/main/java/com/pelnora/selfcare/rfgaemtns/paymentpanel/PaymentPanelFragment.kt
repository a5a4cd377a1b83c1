package com.pelnora.selfcare.rfgaemtns.paymentpanel

import ApiCallbacks.ActionListener
import ApiCallbacks.ActionListener2
import ApiCallbacks.ItemListener
import ApiCallbacks.ResponseListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ApiRequests
import app.core.SecurePrefs
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import app.core.AppStringsManager
import app.core.PackActivationHandler
import com.pelnora.selfcare.dialogfragments.GiftBPartyDialog
import com.pelnora.selfcare.dialogfragments.mpitesan.model.MPitesanOTPPinDialogModel
import com.pelnora.selfcare.dialogfragments.mpitesan.ui.MpitesanOTPPINDialog
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.rfgaemtns.paymentpanel.model.PaymentOptionsData
import com.pelnora.selfcare.utils.AppUtils
import org.json.JSONObject
import paymentpanel.viewmodel.PaymentPanelViewModel

/**
 * The payment panel (Pelnora.openPaymentPanel): the backend's payment options, one chosen, its eligibility
 * check, which gives the order. The M-Pitesan option then asks for the PIN (MpitesanOTPPINDialog under the
 * panel's PIN request code, which answers the PIN and the wallet number) and pays the order; the payment's status is
 * asked when the option's count-down (topup_shake_back_sec, PaymentCountDownTimer) ends. With any other
 * option the opener buys with the order (a build-your-own pack through PackActivationHandler.startByopPurchase,
 * others through ItemListener.onItemSuccess). Arguments as the openers give them: packType (the check's
 * action), requestOffer, isGiftClicked, giftingnum. A gift whose opener names no friend (a pack row's gift, the
 * build-your-own tab's) asks the friend's number with GiftBPartyDialog, as the build-your-own screen asks it.
 */
class PaymentPanelFragment : Parent(), PaymentOptionsAdapter.OnPaymentOptionListener, ActionListener, ResponseListener, ActionListener2 {

    private var callback: Any? = null
    private lateinit var viewModel: PaymentPanelViewModel
    private lateinit var adapter: PaymentOptionsAdapter
    private var requestOffer = JSONObject()
    private var orderJson: JSONObject? = null
    private var transactionId = ""
    private var selected: PaymentOptionsData? = null
    private var packType = 1
    private var bpartyNumber = ""
    private var isGift = false

    fun setListener(listener: Any?) {
        callback = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: Bundle()
        requestOffer = JSONObject(args.getString("requestOffer") ?: "{}")
        packType = args.getInt("packType", 1)
        isGift = args.getBoolean("isGiftClicked")
        if (isGift) bpartyNumber = args.getString("giftingnum") ?: ""
        viewModel = ViewModelProvider(this)[PaymentPanelViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_payment_panel, container, false)
        adapter = PaymentOptionsAdapter(activity)
        adapter.setOnItemClickListener(this)
        val list = view.findViewById<RecyclerView>(R.id.paymentOptions)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.getPaymentOptionsLiveData().observe(viewLifecycleOwner) { model ->
            if (model == null) return@observe
            if (!"0".equals(model.statusCode, true)) {
                activity.showMessage(model.statusDesc)
                return@observe
            }
            view.findViewById<TextView>(R.id.panelTitle).text = model.header
            adapter.setItems(ArrayList(model.options.sortedWith(PaymentOrderComparator())))
            adapter.notifyDataSetChanged()
            ApiRequests.getInstance().getWalletBalance(activity, "", this, getCode())
        }
        viewModel.getEligibilityLiveData().observe(viewLifecycleOwner) { answer -> if (answer != null) onEligibility(answer.statusCode, answer.statusDesc, answer.orderID) }
        viewModel.getMptPaymentLiveData().observe(viewLifecycleOwner) { answer ->
            if (answer == null) return@observe
            activity.dismissDialog()
            val result = JSONObject().put("status_code", answer.statusCode).put("status_desc", answer.statusDesc)
            val option = selected
            if (AppUtils.isStatusSuccess(result) && option != null) {
                activity.showMessage(answer.statusDesc)
                PaymentCountDownTimer(option.code, this, option.topupShakeBackSec * 1000L).start()
            } else onPaymentStatus(result)
        }
        viewModel.getErrorLiveData().observe(viewLifecycleOwner) { error -> if (error != null) { activity.dismissDialog(); activity.showMessage(error.message) } }
        // As NewPackages refreshes them: the cached options while their refresh time stands, else fresh ones.
        val cacheType = if (AppUtils.getValueSyncState(activity, "payoptions_refresh_time") != 3
            || SecurePrefs.getInstance(activity).getBoolean("is_pmt_optns_refresh_required")) 7 else 3
        viewModel.fetchPaymentOptions(activity, cacheType, "2")
    }

    override fun onItemClick(item: PaymentOptionsData, balance: Int, holder: PaymentOptionsAdapter.PaymentOptionViewHolder, position: Int) {
        choose(item)
    }

    override fun onOptionSelected(item: PaymentOptionsData, isChecked: Boolean) {
        if (isChecked) choose(item)
    }

    /** The chosen option's eligibility check, which answers the order id. */
    private fun choose(item: PaymentOptionsData) {
        selected = item
        if (isGift && bpartyNumber.isEmpty()) {
            GiftBPartyDialog.newInstance(Bundle()).also { it.setListener(this) }.show(activity.supportFragmentManager, "dialog")
            return
        }
        activity.showLoadingDialog(activity)
        viewModel.checkEligibility(activity, requestOffer, item, packType, bpartyNumber, requestOffer.optString("campsrc"))
    }

    private fun onEligibility(statusCode: String, statusDesc: String, orderId: String) {
        activity.dismissDialog()
        val answer = JSONObject().put("status_code", statusCode).put("status_desc", statusDesc).put("orderid", orderId)
        val option = selected ?: return
        (callback as? ItemListener)?.onItemResult(getRequestId(), answer, option.code, requestOffer)
        if (!AppUtils.isStatusSuccess(answer)) {
            activity.showMessage(statusDesc)
            return
        }
        transactionId = orderId
        orderJson = JSONObject(requestOffer.toString()).put("orderid", orderId).put("payoption", option.code)
        if ("MPT".equals(option.code, true)) {
            MpitesanOTPPINDialog.newInstance(MPitesanOTPPinDialogModel(
                AppStringsManager.getInstance().getStringOrResource(activity, "pe4dp", R.string.pe4dp), 4,
                AppStringsManager.getInstance().getStringOrResource(activity, "forgotpin", R.string.forgotpin)),
                this, getMpinRequestCode(), 2).show(activity.supportFragmentManager, MpitesanOTPPINDialog::class.java.name)
        } else if (packType == 2 && callback is PackActivationHandler) {
            // A build-your-own pack (BYOPNew, AppUtils.launchByopPurchase) is bought with the order by the opener's BYOP purchase.
            (callback as PackActivationHandler).startByopPurchase(orderJson, bpartyNumber, null, bpartyNumber.isEmpty(),
                requestOffer.optString("campsrc"), "paymentpanel")
        } else {
            (callback as? ItemListener)?.onItemSuccess(getRequestId(), answer, null, orderJson)
        }
    }

    /** The friend's number GiftBPartyDialog took: the chosen option's check follows for that number. */
    override fun onNumberSubmitted(data: String?, msisdn: String) {
        bpartyNumber = msisdn
        selected?.let { choose(it) }
    }

    /** The PIN dialog's PIN and wallet number: the order is paid from that wallet. */
    override fun onEvent(requestId: Int, result: Any?) {
        if (requestId != getMpinRequestCode() || result !is JSONObject) return
        activity.showLoadingDialog(activity)
        viewModel.makeMptPayment(activity, result.opt("mpin").toString(), transactionId, orderJson, bpartyNumber,
            result.optString("mptMobile"), packType)
    }

    override fun onStatusEvent(requestId: Int, error: Any?) {
    }

    /** The payment's status, asked when the count-down ends (2009 and the partner wallets' 2010, 2011); the wallet's balance (getCode). */
    override fun onApiResponse(requestId: Int, response: Any?, fromCache: Boolean, extra: Any?) {
        if (requestId == getCode()) {
            if (response is JSONObject && AppUtils.isStatusSuccess(response)) {
                adapter.setBalance(response.optDouble("balance", 0.0).toInt())
                adapter.notifyDataSetChanged()
            }
        } else if (response is JSONObject) onPaymentStatus(response)
    }

    override fun onError2(requestId: Int, error: String?) {
        if (requestId != getCode()) activity.showMessage(error)
    }

    private fun onPaymentStatus(result: JSONObject) {
        if (AppUtils.isStatusSuccess(result)) activity.markBalanceRefresh("paymentpanel")
        activity.showMessage(result.optString("status_desc"))
        (callback as? ItemListener)?.onItemResult(getRequestId(), result, selected?.code, orderJson)
    }

    companion object {
        private const val WALLET_BALANCE_REQUEST = 2012

        /** Request code under which the panel asks the M-Pitesan PIN dialog for the PIN. */
        private const val MPIN_REQUEST = 2013

        private const val PAYMENT_REQUEST = 2014

        /** The panel's own request id: its results to the opener, and the opener's retry dialogs. */
        private const val PANEL_REQUEST = 2018

        @JvmStatic
        fun newInstance(args: Bundle?, listener: Any?): PaymentPanelFragment {
            val fragment = PaymentPanelFragment()
            fragment.arguments = args
            fragment.setListener(listener)
            return fragment
        }

        fun getCode(): Int = WALLET_BALANCE_REQUEST

        fun getMpinRequestCode(): Int = MPIN_REQUEST

        /** Request id under which the panel's payment OTP is verified (VerifyMobileOTPBalanceTransferDialog). */
        fun getPaymentRequestId(): Int = PAYMENT_REQUEST

        @JvmStatic
        fun getRequestId(): Int = PANEL_REQUEST

        @JvmStatic
        fun getActivityOf(fragment: PaymentPanelFragment): Pelnora = fragment.activity

        @JvmStatic
        fun getOrderJson(fragment: PaymentPanelFragment): JSONObject? = fragment.orderJson

        @JvmStatic
        fun getTransactionId(fragment: PaymentPanelFragment): String = fragment.transactionId
    }
}
