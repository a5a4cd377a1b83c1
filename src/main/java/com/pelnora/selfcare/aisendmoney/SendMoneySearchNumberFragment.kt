package com.pelnora.selfcare.aisendmoney

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.databinding.SendMoneyBinding
import app.wallet.WalletViewModel
import com.pelnora.selfcare.R
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.utils.AppUtils
import org.json.JSONObject

/**
 * First step of send money: the receiver's number is checked with the wallet (registered user or
 * not, under which name), then the amount screen (SendMoneyFragment) opens for it. The arguments
 * may carry a scanned "number" and "amount"; the amount is handed on.
 */
class SendMoneySearchNumberFragment : Parent() {

    private lateinit var binding: SendMoneyBinding
    private val viewModel: WalletViewModel by viewModels()
    private var number = ""

    companion object {
        /** Request code of the QR scan that fills the number. */
        val requestCode = 4040

        fun newInstance(bundle: Bundle): SendMoneySearchNumberFragment {
            val fragment = SendMoneySearchNumberFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observed for the page, not for each view: the model keeps its last answer, which the view made again on the
        // way back from the amount page would take for a new one.
        val retainedCheck = viewModel.checkResult.value
        viewModel.checkResult.observe(this) { if (it !== retainedCheck) openAmountEntry(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        AppUtils.toggleLanguage(mActivity)
        binding = SendMoneyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity.onConnectionChecked(false)
        mActivity.onLocaleChecked(false)
        binding.amountInput.setText(arguments?.getString("number").orEmpty())
        binding.backIcon.setOnClickListener { mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null) }
        binding.sendIcon.setOnClickListener { checkNumber() }
        val shownError = viewModel.errorResult.value
        viewModel.errorResult.observe(viewLifecycleOwner) { if (it !== shownError) mActivity.showSnackbar(it.message) }
    }

    private fun checkNumber() {
        number = AppUtils.normalizeMsisdnWithDialog(mActivity, binding.amountInput.text.toString(), true, -1)
        if (!TextUtils.isEmpty(number)) {
            viewModel.checkReceipt(mActivity, number)
        }
    }

    private fun openAmountEntry(user: JSONObject) {
        if (!AppUtils.isStatusSuccess(user)) {
            mActivity.showNewMessageDialog(getString(R.string.alert_sorry), user.optString("status_desc"))
            return
        }
        val bundle = Bundle()
        bundle.putString("msisdn", number)
        bundle.putString("name", user.optString("name"))
        bundle.putString("isreguser", user.optString("isreguser"))
        bundle.putString("imgurl", user.optString("imgurl"))
        bundle.putString("amount", arguments?.getString("amount"))
        mActivity.openFragment(SendMoneyFragment.newInstance(bundle), SendMoneyFragment::class.java.name)
    }
}
