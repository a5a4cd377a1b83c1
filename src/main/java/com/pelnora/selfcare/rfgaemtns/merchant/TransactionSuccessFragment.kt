package com.pelnora.selfcare.rfgaemtns.merchant

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnora.selfcare.R
import com.pelnora.selfcare.rfgaemtns.Parent

/**
 * A short success screen that moves on to MerchantTransactionStatus after a fixed delay.
 */
class TransactionSuccessFragment : Parent() {

    companion object Factory {
        fun create(bundle: Bundle): TransactionSuccessFragment {
            val fragment = TransactionSuccessFragment()
            fragment.responseBundle = bundle
            fragment.setArguments(bundle)
            return fragment
        }
    }

    /**
     * This is a plain field, not saved state; after recreation it is empty unless create() runs
     * again.
     */
    var responseBundle = Bundle()
    
    private fun openTransactionStatus() {
        activity.openFragment(
            MerchantTransactionStatus.create(responseBundle),
            MerchantTransactionStatus::class.java.name
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result is discarded, so this line has no effect.
        getArguments()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_transaction_success, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity.onConnectionChecked(false)
        activity.onLocaleChecked(false)
        // This runs 1500 ms later with no cancel, so it can fire after the view is destroyed.
        Handler(Looper.getMainLooper())
            .postDelayed({ this.openTransactionStatus() }, 1500)
    }
}
