/*
 * Shows a success screen briefly, then opens MerchantTransactionStatus built from the same bundle.
 * A main-thread handler runs openStatusRunnable 1500 ms after it is posted, and onStop removes the
 * runnable, so leaving the screen early stops the hand-off and coming back restarts the full
 * delay.
 */
package com.pelnora.selfcare.rfgaemtns.merchant

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnora.selfcare.R
import com.pelnora.selfcare.rfgaemtns.Parent

class TransactionSuccessFragment : Parent() {

    companion object Factory {
        fun create(bundle: Bundle): TransactionSuccessFragment {
            val fragment = TransactionSuccessFragment()
            // responseBundle and the arguments are the same Bundle object here, and no parsing
            // happens; MerchantTransactionStatus.create reads "response" from it later.
            fragment.responseBundle = bundle
            fragment.setArguments(bundle)
            return fragment
        }
    }

    /**
     * This is a plain field, not saved state; after recreation it is refilled from the
     * arguments in onCreate().
     */
    var responseBundle = Bundle()

    private val successHandler = Handler(Looper.getMainLooper())
    private val openStatusRunnable = Runnable { this.openTransactionStatus() }
    
    private fun openTransactionStatus() {
        // activity is Parent's host field. The bundle passed on still holds the "response" string
        // for the status screen to parse.
        activity.openFragment(
            MerchantTransactionStatus.create(responseBundle),
            MerchantTransactionStatus::class.java.name
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are copied back into responseBundle.
        getArguments()?.let { responseBundle = it }
    }

    override fun onStart() {
        super.onStart()
        // Removing first keeps at most one run pending, even after the post in onViewCreated. For
        // example, if onStart comes 200 ms after the view is made, that earlier post is dropped
        // and the hand-off fires once, 1500 ms after onStart.
        successHandler.removeCallbacks(openStatusRunnable)
        successHandler.postDelayed(openStatusRunnable, 1500)
    }

    override fun onStop() {
        successHandler.removeCallbacks(openStatusRunnable)
        super.onStop()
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
        // This runs 1500 ms later; it is cancelled in onStop and posted again in onStart.
        successHandler
            .postDelayed(openStatusRunnable, 1500)
    }
}
