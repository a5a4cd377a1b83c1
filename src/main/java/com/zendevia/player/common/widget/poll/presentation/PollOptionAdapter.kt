/*
 * Shows poll options in a RecyclerView, optionally with a tally percentage and a bar whose width
 * grows with each option's share of the total. setData replaces the whole list and the tally
 * settings, then redraws every row. Each bind reads the adapter's shared isTally and total. Clicks
 * reach onItemClicked only while no option is marked selected, so once a selected answer is shown,
 * further taps are ignored.
 */
package com.zendevia.player.common.widget.poll.presentation

import android.animation.LayoutTransition
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.player.common.databinding.FwPlayerCommonItemPollOptionBinding
import java.util.Locale

internal class PollOptionAdapter(
    private val localeProvider: LocaleProvider,
    private val onItemClicked: (Int) -> Unit,
) : RecyclerView.Adapter<PollOptionAdapter.PollOptionViewHolder>() {

    private val items = mutableListOf<PollOptionUiState>()
    private var isTally = false
    private var total = 0

    /**
     * Copies the entries into the adapter's own list, so later additions or removals in the
     * caller's list are not shown until setData runs again.
     */
    fun setData(data: List<PollOptionUiState>, isTally: Boolean, total: Int) {
        this.items.clear()
        this.items.addAll(data)
        this.isTally = isTally
        this.total = total
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollOptionViewHolder {
        val binding = FwPlayerCommonItemPollOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PollOptionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PollOptionViewHolder, position: Int) {
        // The position is the one captured at bind time, while the selection check reads items at
        // the moment of the tap.
        holder.bind(items[position], isTally, total) {
            if (items.none { it.isSelected }) {
                onItemClicked(position)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    inner class PollOptionViewHolder(private val binding: FwPlayerCommonItemPollOptionBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: PollOptionUiState, isTally: Boolean, total: Int, onClicked: () -> Unit) {
            binding.text.text = item.text
            binding.option.isSelected = item.isSelected
            if (isTally) {
                binding.tally.visibility = View.VISIBLE
                updateTallyPercentage(binding.tally, localeProvider.locale, item.tally, total)
                updateTallyWidth(binding.option, binding.container, item.tally, total)
            } else {
                // Without tally, the bar goes back to full width, which undoes any width an
                // earlier tally bind left on this recycled holder.
                binding.tally.visibility = View.GONE
                binding.option.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            binding.container.setOnClickListener {
                onClicked()
            }
        }

        private fun updateTallyPercentage(view: TextView, locale: Locale, tally: Int, total: Int) {
            // For example, a tally of 1 out of a total of 3 gives 33.33, formatted as 33%. A total
            // of 0 skips the division and shows 0%.
            val percentage = if (total != 0) {
                "%.0f%%".format(locale, tally.toFloat() / total * 100)
            } else {
                "%d%%".format(locale, 0)
            }
            view.text = percentage
        }

        private fun updateTallyWidth(optionView: ViewGroup, container: ViewGroup, tally: Int, total: Int) {
            val containerWidth = container.measuredWidth

            // Defers layout if width is not yet calculated
            if (containerWidth == 0) {
                // Retries after the view's queued work runs, and keeps posting again for as long
                // as the container still measures 0.
                optionView.post { updateTallyWidth(optionView, container, tally, total) }
                return
            }

            // Animates the width change
            optionView.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

            // Calculates width based on container
            val optionViewLayoutParams = optionView.layoutParams as? ViewGroup.MarginLayoutParams
            val optionViewStartingWidth = containerWidth - (optionViewLayoutParams?.leftMargin ?: 0) - (optionViewLayoutParams?.rightMargin ?: 0)
            // Set it to statically equal to half of the poll width
            val optionViewWidth = optionViewStartingWidth / 2
            val optionViewBaseWidth = optionViewWidth
            // For example, a container of 400 with 20 px margins on each side gives 360, halved to
            // 180. A tally of 1 out of 4 adds 45, so the width is 225. A total of 0 gives the full
            // 360.
            val optionViewMaxWidth = if (total != 0) optionViewWidth * tally / total else optionViewWidth
            optionView.layoutParams.width = optionViewBaseWidth + optionViewMaxWidth
            optionView.requestLayout()
        }
    }
}
