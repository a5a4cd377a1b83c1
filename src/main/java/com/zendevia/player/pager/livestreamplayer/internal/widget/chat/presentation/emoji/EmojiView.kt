/*
 * Horizontal RecyclerView that shows a fixed row of emoji and sends the tapped one as a chat
 * message through EmojiViewModel. The list goes into the inner Adapter on construction, but init
 * must then be called to hand over the send callback and to start collecting the view model's
 * actions, which show a toast for an empty message. A tap sends the emoji, hides the whole row and
 * then calls the callback.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerItemChatEmojiBinding
import kotlinx.coroutines.launch

internal class EmojiView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RecyclerView(context, attrs), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = EmptyScope()

    /**
     * Resolved lazily, so it is first created when init's collector or a tap reads it.
     */
    private val viewModel: EmojiViewModel by lazyViewModel()

    private val emojiAdapter = Adapter()

    /**
     * Fixed set of five emoji; the init block copies it into the adapter once and nothing else
     * changes it.
     */
    private val emojiList: List<EmojiItem> = listOf(
        EmojiItem("\u2764\ufe0f"),
        EmojiItem("\ud83d\udc4f"),
        EmojiItem("\ud83d\ude0d"),
        EmojiItem("\ud83d\udc4b"),
        EmojiItem("\ud83c\udf89\ufe0f")
    )

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = emojiAdapter

        emojiAdapter.submitList(emojiList)
    }

    /**
     * The collector below lives in the owner's lifecycleScope, so actions are no longer handled
     * once that owner is destroyed.
     */
    fun init(
        onEmojiSent: (() -> Unit)? = null
    ) {
        // findViewTreeLifecycleOwner checks this view and then its parents, so this throws when
        // the view is detached or no ancestor has an owner set.
        val lifecycleOwner: LifecycleOwner = findViewTreeLifecycleOwner()
            ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        // Binding happens before the coroutine below first reads viewModel.
        bindDiToViewLifecycle()

        // Stored on the adapter and read only in onCreateViewHolder, so holders created before
        // this line keep the callback they were given then.
        emojiAdapter.onEmojiSent = onEmojiSent

        lifecycleOwner.lifecycleScope.launch {
            viewModel.actionFlow.collect { action ->
                when (action) {
                    EmojiViewModel.Action.ShowEmptyMessageError -> Toast.makeText(
                        context,
                        R.string.fw_livestream_player__empty_message_error,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Keeps a private copy of the items filled by submitList; positions index straight into it.
     */
    internal inner class Adapter : RecyclerView.Adapter<Adapter.EmojiViewHolder>() {

        private val items: MutableList<EmojiItem> = mutableListOf()

        internal inner class EmojiViewHolder(
            private val binding: FwLivestreamPlayerItemChatEmojiBinding,
            private val onEmojiSent: (() -> Unit)? = null
        ) : ViewHolder(binding.root) {

            fun bind(item: EmojiItem) {
                binding.tvEmoji.setText(item.emoji)

                // Order on tap: send through the view model, hide the emoji row, then notify the
                // caller.
                binding.tvEmoji.setOnClickListener {
                    viewModel.onSendClicked(item.emoji)
                    // this@EmojiView is the outer RecyclerView, not the tapped item, so every
                    // emoji disappears at once.
                    this@EmojiView.visibility = View.GONE
                    onEmojiSent?.invoke()
                }
            }
        }

        var onEmojiSent: (() -> Unit)? = null

        override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): EmojiViewHolder {
            val view = FwLivestreamPlayerItemChatEmojiBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return EmojiViewHolder(view, onEmojiSent)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Replaces every item and redraws all rows instead of diffing, which the lint suppression
         * acknowledges.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun submitList(items: List<EmojiItem>) {
            this.items.clear()
            this.items.addAll(items)
            notifyDataSetChanged()
        }
    }

    data class EmojiItem(val emoji: String)

    /**
     * Called when the DI scope is unbound; forwards teardown to the view model.
     */
    override fun onScopeUnBinding() {
        viewModel.destroy()
    }
}
