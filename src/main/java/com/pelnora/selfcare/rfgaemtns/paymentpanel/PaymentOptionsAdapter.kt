/*
 * Shows the payment options as list rows and reports taps to a single listener. The caller fills
 * the rows with setItems and the wallet balance with setBalance; neither one calls a notify
 * method, so the RecyclerView is not refreshed by them. Each row is styled by its code: the MPT
 * row shows the balance and a status line, the OTHERS row shows an arrow and a bold name without
 * select controls, and every other row shows an add icon with select controls. Row taps report the
 * item, balance and position, and taps on detailTwo and detailThree report a select or an
 * unselect.
 */
package com.pelnora.selfcare.rfgaemtns.paymentpanel

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelnora.selfcare.R
import com.pelnora.selfcare.rfgaemtns.paymentpanel.model.PaymentOptionsData
import com.pelnora.selfcare.utils.AppUtils
import com.pelnora.selfcare.utils.ImageLoader
import app.databinding.FormBinding

class PaymentOptionsAdapter(private val context: Context) :
    RecyclerView.Adapter<PaymentOptionsAdapter.PaymentOptionViewHolder>() {

    /**
     * setItems replaces this list by reference and getItems returns the same instance, so changes
     * made outside show up here.
     */
    private var items: ArrayList<PaymentOptionsData> = ArrayList()
    /**
     * Holds the binding most recently inflated by onCreateViewHolder, not the binding of any one
     * row.
     */
    private lateinit var itemBinding: FormBinding
    /**
     * Null until setOnItemClickListener is called; every click handler does nothing while it is
     * null.
     */
    private var listener: OnPaymentOptionListener? = null
    private var mptBinding: FormBinding? = null
    /**
     * The M-Pitesan wallet's balance as setBalance last gave it (0 till then), which the MPT row's
     * balance text and onItemClick report.
     */
    private var balance: Int = 0

    /**
     * Only stores the value; rows that are already bound keep showing the old balance until they
     * are bound again.
     */
    fun setBalance(balance: Int) {
        this.balance = balance
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getItem(position: Int): PaymentOptionsData {
        return items[position]
    }

    fun getItems(): ArrayList<PaymentOptionsData> {
        return items
    }

    override fun onBindViewHolder(holder: PaymentOptionViewHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * Binds the row from the current list and passes the holder along, so row taps report this
     * same holder.
     */
    fun bindItem(holder: PaymentOptionViewHolder, position: Int) {
        holder.bindData(items[position], position, holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentOptionViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Inflated against the parent without attaching, so the row's root layout params from XML are applied.
        itemBinding = FormBinding.inflate(layoutInflater, parent, false)
        return PaymentOptionViewHolder(itemBinding)
    }

    fun setItems(items: ArrayList<PaymentOptionsData>) {
        this.items = items
    }

    inner class PaymentOptionViewHolder : RecyclerView.ViewHolder {

        val binding: FormBinding
        /**
         * The bottom anchor that the inflated layout gave detailOne, which is restored when a row
         * has a discount label.
         */
        private val nameBottomToBottom: Int

        constructor(binding: FormBinding) : super(binding.root) {
            this.binding = binding
            this.nameBottomToBottom =
                (binding.detailOne.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom
        }

        fun bindData(item: PaymentOptionsData, position: Int, holder: PaymentOptionViewHolder) {
            // iconTwo is hidden on every bind, whatever the code.
            this.binding.iconTwo.visibility = View.GONE
            // Code checks ignore case; each branch sets labelTwo, detailThree, detailTwo and the
            // name's weight because a recycled holder keeps the settings of the row it showed
            // before.
            if ("MPT".equals(item.code, true)) {

                this.binding.labelTwo.visibility = View.VISIBLE
                // Fills the text from the item's balMsg and the adapter-wide balance; for example,
                // a balance of 1500 is inserted as "1500".
                this.binding.labelTwo.text = context.getString(R.string.details_txt,
                    item.balMsg, balance.toString())
                // detailThree's text is set only when this profile check fails; otherwise it keeps
                // whatever text the layout or an earlier bind left.
                if (!AppUtils.isMptProfileStatusZero(context))
                    this.binding.detailThree.text =
                        context.getString(R.string.details_txt_mpt_inactive)
                mptBinding = itemBinding
                this.binding.detailThree.visibility = View.VISIBLE
                this.binding.detailTwo.visibility = View.VISIBLE
                this.binding.detailOne.setTypeface(this.binding.detailOne.typeface, Typeface.NORMAL)
            } else if ("OTHERS".equals(item.code, true)) {
                this.binding.labelTwo.visibility = View.GONE
                this.binding.closeIcon.setImageResource(R.drawable.ic_arrow_foward)
                this.binding.detailThree.visibility = View.GONE
                this.binding.detailTwo.visibility = View.GONE
                this.binding.detailOne.setTypeface(this.binding.detailOne.typeface, Typeface.BOLD)
            } else {
                this.binding.labelTwo.visibility = View.GONE
                this.binding.closeIcon.setImageResource(R.drawable.ic_add_yellow)
                this.binding.detailThree.visibility = View.VISIBLE
                this.binding.detailTwo.visibility = View.VISIBLE
                this.binding.detailOne.setTypeface(this.binding.detailOne.typeface, Typeface.NORMAL)
            }
            // Only the last row hides its separator; other rows show it again.
            if (items.size - 1 == position)
                this.binding.separator.visibility = View.INVISIBLE
            else
                this.binding.separator.visibility = View.VISIBLE
            // The params object is edited in place and then set back, so the view lays out again
            // with the changed anchor.
            val detailParams = this.binding.detailOne.layoutParams as ConstraintLayout.LayoutParams
            // A null or empty discMsg counts as no discount.
            if (!TextUtils.isEmpty(item.discMsg)) {
                this.binding.labelThree.visibility = View.VISIBLE
                // With a discount label the name gets its original anchor back, undoing an earlier
                // re-anchor on this recycled view.
                detailParams.bottomToBottom = nameBottomToBottom
                this.binding.detailOne.layoutParams = detailParams
            } else {
                this.binding.labelThree.visibility = View.GONE
                // Without a discount label the name is re-anchored to the row layout
                detailParams.bottomToBottom = R.id.constraintOne
                this.binding.detailOne.layoutParams = detailParams
            }
            this.binding.labelThree.text = item.discMsg
            this.binding.detailOne.text = item.name
            ImageLoader.loadImageWithError(
                context,
                item.icon,
                this.binding.iconOne,
                R.drawable.ic_no_data_pelnora
            )

            // Listeners are replaced on each bind so they capture the item shown now; detailThree
            // reports false and detailTwo reports true.
            this.binding.detailThree.setOnClickListener { v -> onUnselectClick(item, v) }

            this.binding.detailTwo.setOnClickListener { v -> onSelectClick(item, v) }

            this.binding.buttonRow.setOnClickListener { v -> onDetailsClick(item, holder, v) }
        }

        private fun onUnselectClick(item: PaymentOptionsData, v: View) {
            listener?.onOptionSelected(item, false)
        }

        private fun onSelectClick(item: PaymentOptionsData, v: View) {
            listener?.onOptionSelected(item, true)
        }

        private fun onDetailsClick(
            item: PaymentOptionsData,
            holder: PaymentOptionViewHolder,
            v: View
        ) {
            // The balance and bindingAdapterPosition are read at tap time, not at bind time; the
            // position is RecyclerView.NO_POSITION (-1) if the holder is no longer bound to an
            // item.
            listener?.onItemClick(item, balance, holder, bindingAdapterPosition)
        }
    }

    interface OnPaymentOptionListener {
        fun onItemClick(item: PaymentOptionsData, balance: Int,
                        holder: PaymentOptionViewHolder, position: Int)

        fun onOptionSelected(item: PaymentOptionsData, isChecked: Boolean)
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun setOnItemClickListener(listener: OnPaymentOptionListener) {
        this.listener = listener
    }

}
