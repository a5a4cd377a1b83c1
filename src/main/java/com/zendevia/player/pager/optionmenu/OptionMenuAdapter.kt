/*
 * Renders the player's options menu as a RecyclerView list that shows one of two screens at a
 * time: a top-level menu of share, subtitle and live-caption rows, or a detail list of subtitle
 * and caption choices. setData replaces the item list and the screen type together.
 * getItemViewType maps that screen type to a layout id, and onCreateViewHolder turns the id into
 * the matching holder. Each holder's bind fills text and visibility from an
 * OptionMenuSelectionItem and wires taps to the listener passed into the constructor, so every
 * user action leaves the adapter through that one interface.
 */
package com.zendevia.player.pager.optionmenu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.player.pager.R
import com.zendevia.player.pager.databinding.FwPlayerPagerMenuSelectionItemBinding
import com.zendevia.player.pager.databinding.FwPlayerPagerSubtitleSelectionItemBinding
import com.zendevia.player.pager.optionmenu.internal.MoreOptionsType
import com.zendevia.player.pager.optionmenu.internal.OptionMenuScreenType
import com.zendevia.player.pager.optionmenu.internal.OptionMenuSelectionItem
import com.zendevia.utility.setOnSingleClick
import java.util.Locale

internal class OptionMenuAdapter(
    private val onMoreOptionItemClickListener: OnMoreOptionItemClickListener
) :
    RecyclerView.Adapter<OptionMenuAdapter.ViewHolder>() {

    /**
     * Filled only through setData, which copies the caller's entries into this list, so later
     * changes to the caller's list don't show until setData is called again.
     */
    private val items: MutableList<OptionMenuSelectionItem> = mutableListOf()
    /**
     * Applies to every row at once and is read by getItemViewType, so it must change together with
     * items; setData does both, and the setter is private.
     */
    var optionMenuScreenType: OptionMenuScreenType = OptionMenuScreenType.MENUS
        private set

    /**
     * The top-level rows report through onShareItemClick or onSubtitleItemClick, and the detail
     * rows report through the other four callbacks.
     */
    interface OnMoreOptionItemClickListener {
        fun onShareItemClick()
        fun onSubtitleItemClick()
        fun onSubtitleOff()
        fun onSubtitleDefault()
        fun onSubtitleChangeLanguage(language: String)
        fun onLiveCaptionOptionChanged(isChecked: Boolean)
    }

    /**
     * Common base so onCreateViewHolder can return either holder and onBindViewHolder can bind
     * without knowing which one it has; count is the list size at bind time.
     */
    abstract class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: OptionMenuSelectionItem, position: Int, count: Int)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], position, items.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // viewType is a layout resource id from getItemViewType, so each branch inflates exactly
        // the layout it is keyed on; attachToRoot is false because the RecyclerView adds the view
        // itself.
        val viewHolder = when (viewType) {
            R.layout.fw_player_pager__menu_selection_item -> {
                val binding = FwPlayerPagerMenuSelectionItemBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
                MenuSelectionViewHolder(binding)
            }

            R.layout.fw_player_pager__subtitle_selection_item -> {
                val binding = FwPlayerPagerSubtitleSelectionItemBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
                SubtitleSelectionViewHolder(binding)
            }

            else -> {
                // Reached only if getItemViewType returns an id not matched above.
                throw IllegalArgumentException("Invalid view type")
            }
        }
        return viewHolder
    }

    /**
     * Turns a language tag into a language name in the device's default locale. For "en-US", split
     * gives ["en", "US"], "en" becomes Locale("en"), and displayLanguage gives "English" on an
     * English device. Any region part after the first dash is dropped, and a null tag yields an
     * empty string.
     */
    private fun languageToDisplayName(language: String?): String {
        language ?: return ""

        val languageCode: String = Locale(language.split("-").getOrNull(0) ?: "").toString()
        return Locale(languageCode).displayLanguage
    }

    /**
     * position is ignored because every row on a screen shares one layout, so switching screens
     * needs setData with the new type to rebuild all rows.
     */
    override fun getItemViewType(position: Int): Int {
        return when (optionMenuScreenType) {
            OptionMenuScreenType.MENUS -> R.layout.fw_player_pager__menu_selection_item
            OptionMenuScreenType.SUBTITLE_DETAILS -> R.layout.fw_player_pager__subtitle_selection_item
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The screen type is stored before notifyDataSetChanged, so the full rebind that follows sees
     * the new view type at every position; a full notify fits because both the items and their
     * view type may change.
     */
    fun setData(data: List<OptionMenuSelectionItem>, optionMenuScreenType: OptionMenuScreenType) {
        items.clear()
        items.addAll(data)
        this.optionMenuScreenType = optionMenuScreenType
        notifyDataSetChanged()
    }

    inner class MenuSelectionViewHolder(private val binding: FwPlayerPagerMenuSelectionItemBinding) :
        ViewHolder(binding.root) {

        /**
         * position and count are not read here; the Share row checks the adapter's itemCount
         * instead.
         */
        override fun bind(item: OptionMenuSelectionItem, position: Int, count: Int) {
            val context = binding.root.context
            val resources = context.resources

            when (item.type) {
                MoreOptionsType.SHARE -> {
                    binding.tvOptionMenuSelectionTitle.text =
                        resources.getString(R.string.fw_player_pager__btn_share)
                    // Share has no value and no arrow, so both are hidden; the Subtitle and Live
                    // Caption branches make them visible again when a recycled view is reused.
                    binding.ivArrowRight.visibility = View.GONE
                    binding.tvOptionMenuSelectionResult.visibility = View.GONE

                    // Example: with Share as the only row, itemCount is 1 and the title is
                    // centered; with Share and Subtitle rows it is 2 and the title aligns to the
                    // start.
                    if (itemCount > 1) {
                        binding.tvOptionMenuSelectionTitle.textAlignment =
                            View.TEXT_ALIGNMENT_TEXT_START
                    } else {
                        binding.tvOptionMenuSelectionTitle.textAlignment =
                            View.TEXT_ALIGNMENT_CENTER
                    }
                    binding.root.setOnSingleClick {
                        onMoreOptionItemClickListener.onShareItemClick()
                    }
                }

                MoreOptionsType.SUBTITLE -> {
                    binding.tvOptionMenuSelectionTitle.text =
                        resources.getString(R.string.fw_player_pager__btn_subtitle)
                    binding.ivArrowRight.visibility = View.VISIBLE
                    binding.tvOptionMenuSelectionResult.visibility = View.VISIBLE
                    // A default flag wins over a language, and an empty language without the
                    // default flag shows Off; for example, isDefault false and language "fr" show
                    // the display name of French.
                    when {
                        item.isDefault -> {
                            binding.tvOptionMenuSelectionResult.text =
                                resources.getString(R.string.fw_player_pager__btn_default)
                        }

                        item.language.isNotEmpty() -> {
                            val displayName = languageToDisplayName(item.language)
                            binding.tvOptionMenuSelectionResult.text = displayName
                        }

                        else -> {
                            binding.tvOptionMenuSelectionResult.text =
                                resources.getString(R.string.fw_player_pager__btn_off)
                        }
                    }

                    binding.root.setOnSingleClick {
                        onMoreOptionItemClickListener.onSubtitleItemClick()
                    }
                }

                MoreOptionsType.LIVE_CAPTION -> {
                    binding.tvOptionMenuSelectionTitle.text =
                        resources.getString(R.string.fw_player_pager__btn_caption)
                    // The result view is shown here, since a recycled Share row leaves it hidden.
                    binding.ivArrowRight.visibility = View.VISIBLE
                    binding.tvOptionMenuSelectionResult.visibility = View.VISIBLE
                    binding.tvOptionMenuSelectionResult.text =
                        if (item.isEnabled) {
                            resources.getString(R.string.fw_player_pager__btn_on)
                        } else {
                            resources.getString(R.string.fw_player_pager__btn_off)
                        }
                    // This row reports through onSubtitleItemClick, the same callback as the
                    // Subtitle row.
                    binding.root.setOnSingleClick {
                        onMoreOptionItemClickListener.onSubtitleItemClick()
                    }
                }

                else -> {
                    // Do nothing
                }
            }
        }
    }

    inner class SubtitleSelectionViewHolder(private val binding: FwPlayerPagerSubtitleSelectionItemBinding) :
        ViewHolder(binding.root) {

        /**
         * Rows on this screen put plain click listeners on the title view rather than on the row
         * root.
         */
        override fun bind(item: OptionMenuSelectionItem, position: Int, count: Int) {
            val context = binding.root.context
            val resources = context.resources

            when (item.type) {
                MoreOptionsType.OFF -> {
                    binding.tvSubtitleSelectionTitle.text =
                        resources.getString(R.string.fw_player_pager__btn_off)
                    // Each bind replaces the previous listener, so a recycled view always reports
                    // the item it now shows.
                    binding.tvSubtitleSelectionTitle.setOnClickListener {
                        onMoreOptionItemClickListener.onSubtitleOff()
                    }
                }

                MoreOptionsType.DEFAULT -> {
                    binding.tvSubtitleSelectionTitle.text =
                        resources.getString(R.string.fw_player_pager__btn_default)
                    binding.tvSubtitleSelectionTitle.setOnClickListener {
                        onMoreOptionItemClickListener.onSubtitleDefault()
                    }
                }

                // The listener gets the raw language tag, such as "en-US", while the row shows
                // only the language name.
                MoreOptionsType.LANGUAGE -> {
                    val displayName = languageToDisplayName(item.language)
                    binding.tvSubtitleSelectionTitle.text = displayName

                    binding.tvSubtitleSelectionTitle.setOnClickListener {
                        onMoreOptionItemClickListener.onSubtitleChangeLanguage(item.language)
                    }
                }

                // The label names the state a tap switches to: with captions enabled the row reads
                // Off and a tap reports isChecked false, and with captions disabled it reads On
                // and reports true.
                MoreOptionsType.LIVE_CAPTION_OPTION -> {
                    binding.tvSubtitleSelectionTitle.text =
                        if (item.isEnabled) {
                            resources.getString(R.string.fw_player_pager__btn_off)
                        } else {
                            resources.getString(R.string.fw_player_pager__btn_on)
                        }
                    binding.tvSubtitleSelectionTitle.setOnClickListener {
                        onMoreOptionItemClickListener.onLiveCaptionOptionChanged(!item.isEnabled)
                    }
                }

                else -> {
                    // Do nothing
                }
            }
        }
    }
}
