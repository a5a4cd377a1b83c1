/*
 * Displays a livestream chat as a bottom-anchored message list with a "missed messages" label
 * under it, and switches the view between a collapsed and an expanded height. Taps, upward scrolls
 * and label clicks go to ChatMessagesViewModel, mostly as UiAction values. The view reads those
 * actions back from actionsFlow and passes them on to onCollapse, onExpand or scrollToEnd. Three
 * coroutines started by init() collect the message list, the actions and the UI state, and render
 * height and label from that state. init() has to run once the view is attached, because both the
 * lifecycle owner and the ViewModelStoreOwner are looked up from the view tree.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerItemChatMessageBinding
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerMissedMessagesBinding
import com.zendevia.player.pager.livestreamplayer.internal.utils.OnRecyclerViewGestureTouchListener
import com.zendevia.uikit.R as UikitR
import com.zendevia.uikit.util.FadingEdgeLayout
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@Suppress("TooManyFunctions")
class ChatMessagesView(
    context: Context,
    attrs: AttributeSet? = null
) : FadingEdgeLayout(context, attrs), ViewScopeComponent {

    /**
     * Receives the new expanded flag each time a render applies expand() or collapse(), so it can
     * fire repeatedly with the same value.
     */
    interface ChatMessageUiStateChangeListener {
        fun onExpandedStateChanged(isExpanded: Boolean)
    }

    var onChatMessageStateChangeListener: ChatMessageUiStateChangeListener? = null

    /**
     * Invoked on every single tap on the list, after the Expand action has been sent.
     */
    interface ChatMessagesClickListener {
        fun onChatMessagesClick()
    }

    var onChatMessagesClickListener: ChatMessagesClickListener? = null

    /**
     * A list row; id is what DiffUtil uses to match rows across submissions, and a null iconRes
     * hides the icon.
     */
    data class MessageItem(
        val id: String,
        val username: String,
        val message: String,
        @DrawableRes
        val iconRes: Int? = null
    )

    @SuppressLint("VisibleForTests")
    override val scope: DiScope = EmptyScope()
    override val view: View = this

    private val messageAdapter = Adapter()
    private val onRecyclerViewGestureTouchListener: OnRecyclerViewGestureTouchListener

    /**
     * Resolved lazily on first access, so it must not be touched before the view has a
     * ViewModelStoreOwner in its tree; otherwise requireNotNull throws IllegalArgumentException.
     * The ViewModel is stored under a key that includes scope.scopeId, so views with different
     * scope ids get separate ViewModel instances from the same store owner.
     */
    internal val viewModel: ChatMessagesViewModel by lazy {
        val parametersHolder = ParametersHolder()
        val key = createKey(
            "",
            ChatMessagesViewModel::class.java
        )
        val factory = summonFactory(
            key = key,
            parametersHolder = parametersHolder
        ) as ViewModelProvider.Factory
        val viewModelStoreOwner = requireNotNull(view.findNearestViewModelStoreOwner()) {
            "Cannot find ViewModelStoreOwner"
        }
        ViewModelProvider(
            viewModelStoreOwner,
            factory
        ).get(
            key.getViewModelKey(scope.scopeId),
            ChatMessagesViewModel::class.java
        )
    }

    internal val recyclerView: RecyclerView
    private val missingMessagesBinding: FwLivestreamPlayerMissedMessagesBinding

    /**
     * The RecyclerView is added before the label so that, in this vertical layout, the label sits
     * below the list. stackFromEnd keeps a short list pinned to the bottom edge.
     */
    init {
        gravity = Gravity.START or Gravity.BOTTOM
        orientation = VERTICAL
        recyclerView = initRecyclerView()
        missingMessagesBinding = initMissingMessagesView()
        addView(recyclerView)
        addView(missingMessagesBinding.root)
        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.stackFromEnd = true
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = messageAdapter

        // The listener is only created here; it is attached to the RecyclerView in init() and
        // detached in onScopeUnBinding.
        onRecyclerViewGestureTouchListener = object : OnRecyclerViewGestureTouchListener(context) {
            override fun onScrollUp() {
                viewModel.onScrollUp()
            }

            override fun onSingleTap() {
                viewModel.sendUiAction(UiAction.Expand)
                onChatMessagesClickListener?.onChatMessagesClick()
            }
        }
    }

    /**
     * Disables vertical scrolling, resizes to 10% of the parent's height, notifies the listener,
     * then waits DEFAULT_DELAY_MS before re-scrolling. Under collectLatest a newer state can
     * cancel it during that wait.
     */
    private suspend fun collapse() {
        onRecyclerViewGestureTouchListener.enableVerticalScroll(enable = false)
        updateLayoutParams {
            height = getPercentageHeightFromParent(percentage = COLLAPSED_HEIGHT_PERCENTAGE)
        }
        onChatMessageStateChangeListener?.onExpandedStateChanged(false)
        scrollToLastVisibleChatMessage()
    }

    @SuppressLint("SetTextI18n")
    private suspend fun render(uiState: ChatMessageViewUiState) {
        if (uiState.isExpanded) {
            expand()
        } else {
            collapse()
        }
        render(uiState = uiState.missedMessagesViewUiState)
    }

    /**
     * Scrolls to the last position still visible after the resize so that the bottom of the
     * viewport stays in view; the delay lets the layout pass finish first.
     */
    private suspend fun scrollToLastVisibleChatMessage() {
        delay(DEFAULT_DELAY_MS)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        recyclerView.scrollToPosition(lastVisibleItemPosition)
    }

    /**
     * Compares the last adapter index with the last fully visible position after a layout delay.
     * Example: 20 items with position 15 fully visible gives 19 > 15, so the label is shown. With
     * no items, -1 is compared against the layout manager's no-position value and the result is
     * false.
     */
    private suspend fun shouldDrawMissingMessages(): Boolean {
        delay(DEFAULT_DELAY_MS)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val adapterSize = recyclerView.adapter?.itemCount?.minus(1) ?: 0
        return adapterSize > layoutManager.findLastCompletelyVisibleItemPosition()
    }

    /**
     * The label shows only when the state asks for it and unseen rows really exist below the
     * viewport. More than 9 uses the capped display value, exactly 1 uses the singular string, and
     * anything else (including 0) uses the plural with the number. When nothing is hidden the
     * missed count is cleared in the ViewModel.
     */
    private suspend fun render(uiState: MissedMessageViewUiState) {
        val shouldDraw = shouldDrawMissingMessages()
        with(missingMessagesBinding.root) {
            isVisible = uiState.isVisible && shouldDraw
            text = when {
                uiState.numberOfMissedMessages > MAX_NUMBER_DISPLAYED_FOR_MISSED_MESSAGES -> {
                    resources.getString(
                        R.string.fw_livestream_player__missed_messages,
                        resources.getString(R.string.fw_livestream_player__missed_messages_max_display_value)
                    )
                }

                uiState.numberOfMissedMessages == 1 -> {
                    resources.getString(
                        R.string.fw_livestream_player__missed_message,
                        uiState.numberOfMissedMessages.toString()
                    )
                }

                else -> {
                    resources.getString(
                        R.string.fw_livestream_player__missed_messages,
                        uiState.numberOfMissedMessages.toString()
                    )
                }
            }
        }
        if (!shouldDraw) {
            viewModel.onMarkAsReadMissingMessages()
        }
    }

    private fun expand() {
        onRecyclerViewGestureTouchListener.enableVerticalScroll(enable = true)
        updateLayoutParams {
            height = getPercentageHeightFromParent(percentage = EXPANDED_HEIGHT_PERCENTAGE)
        }
        onChatMessageStateChangeListener?.onExpandedStateChanged(true)
    }

    @Suppress("MagicNumber")
    private fun getPercentageHeightFromParent(percentage: Float): Int {
        // Casts the parent to View and uses its current height, so the result is 0 before the
        // parent has been laid out. Example: a 2000 px parent gives 500 px expanded and 200 px
        // collapsed.
        return (((parent as View).height) * percentage).toInt()
    }

    private fun initMissingMessagesView(): FwLivestreamPlayerMissedMessagesBinding {
        val missingMessagesBinding = FwLivestreamPlayerMissedMessagesBinding.inflate(
            LayoutInflater.from(context),
            this,
            false
        )
        missingMessagesBinding.root.layoutParams = LinearLayoutCompat.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = resources.getDimensionPixelSize(UikitR.dimen.fw__space_normal)
        }

        // Sends the current message count; scrollToEnd converts it to the last index by
        // subtracting one.
        missingMessagesBinding.root.setOnClickListener {
            val lastMessagePosition = viewModel.messagesFlow.value.size
            viewModel.sendUiAction(UiAction.ScrollToEnd(lastMessagePosition))
        }

        return missingMessagesBinding
    }

    private fun initRecyclerView(): RecyclerView {
        return RecyclerView(context).apply {
            // Zero height plus weight 1 lets the list take whatever vertical space the label
            // leaves.
            layoutParams = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0 // height is taken from the weight
            ).apply {
                weight = 1f
            }

            addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // UP is 1, the positive direction, so this is false only once the list can
                        // go no further toward its newest rows at the bottom. Reaching that point
                        // clears the missed count.
                        if (!recyclerView.canScrollVertically(UP)) {
                            viewModel.onMarkAsReadMissingMessages()
                        }
                    }
                }
            )
        }
    }

    /**
     * Does nothing while the user is dragging, so it never fights the finger, and does nothing for
     * an empty list.
     */
    internal fun scrollToEnd(numberOfMessages: Int) {
        if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
            if (numberOfMessages > 0) {
                recyclerView.smoothScrollToPosition(numberOfMessages - 1)
                viewModel.onMarkAsReadMissingMessages()
            }
        }
    }

    /**
     * The scroll is posted after a delay because ListAdapter applies the diff asynchronously;
     * scrolling right away could target a position that does not exist yet.
     */
    internal fun submitList(list: List<MessageItem>, autoScroll: Boolean) {
        messageAdapter.submitList(list)
        if (autoScroll) {
            postDelayed(
                { scrollToEnd(list.size) },
                SCROLL_TO_END_DELAY_MS
            )
        }
    }

    /**
     * Pairs with addOnItemTouchListener at the end of init().
     */
    override fun onScopeUnBinding() {
        recyclerView.removeOnItemTouchListener(onRecyclerViewGestureTouchListener)
    }

    fun collapseView() {
        viewModel.sendUiAction(UiAction.Collapse)
    }

    /**
     * Binds DI before the collectors start. collectLatest on the UI state cancels a suspended
     * render when a newer state arrives, so only the latest state finishes. Each call launches
     * another set of collectors and adds the touch listener again, so it is meant to run once per
     * attachment.
     */
    fun init() {
        val lifecycleOwner = requireNotNull(view.findViewTreeLifecycleOwner()) {
            "Cannot find LifecycleOwner"
        }
        bindDiToViewLifecycle()

        lifecycleOwner.lifecycleScope.launch {
            viewModel.messagesFlow.collect { messages ->
                submitList(
                    list = messages,
                    autoScroll = viewModel.isAutoScrollable()
                )
            }
        }

        lifecycleOwner.lifecycleScope.launch {
            viewModel.actionsFlow.collect { action ->
                when (action) {
                    is UiAction.ScrollToEnd -> scrollToEnd(numberOfMessages = action.numberOfMessages)
                    // Collapse and Expand coming back through this flow are handed to the
                    // ViewModel, which is expected to change the UI state collected below.
                    UiAction.Collapse -> viewModel.onCollapse()
                    UiAction.Expand -> viewModel.onExpand()
                }
            }
        }

        lifecycleOwner.lifecycleScope.launch {
            viewModel.chatMessageUiStateFlow.collectLatest { uiState ->
                recyclerView.isVisible = uiState.isVisible
                render(uiState = uiState)
            }
        }

        recyclerView.addOnItemTouchListener(onRecyclerViewGestureTouchListener)
    }

    class MessageViewHolder(
        private val binding: FwLivestreamPlayerItemChatMessageBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: MessageItem) {
            binding.tvUserName.text = item.username
            binding.tvMessage.text = item.message
            // Views are recycled, so visibility must be reset for rows without an icon as well.
            binding.ivIcon.isVisible = item.iconRes != null
            item.iconRes?.let { binding.ivIcon.setImageResource(it) }
        }
    }

    class Adapter : ListAdapter<MessageItem, MessageViewHolder>(MessageDiffCallback()) {

        @SuppressLint("NotifyDataSetChanged")
        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
            val item = getItem(position)
            holder.bind(item)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
            val binding = FwLivestreamPlayerItemChatMessageBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return MessageViewHolder(binding)
        }
    }

    class MessageDiffCallback : DiffUtil.ItemCallback<MessageItem>() {

        /**
         * Rows are the same item when their ids match, even if the text changed.
         */
        override fun areItemsTheSame(oldItem: MessageItem, newItem: MessageItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: MessageItem, newItem: MessageItem): Boolean {
            // Uses data-class equality, so any field change rebinds the row.
            return oldItem == newItem
        }
    }

    companion object {
        /**
         * EXPANDED and COLLAPSED are fractions of the parent's height;
         * MAX_NUMBER_DISPLAYED_FOR_MISSED_MESSAGES is the largest count shown as a plain number.
         */
        private const val UP = 1
        private const val EXPANDED_HEIGHT_PERCENTAGE = 0.25f
        private const val COLLAPSED_HEIGHT_PERCENTAGE = 0.1f
        private const val DEFAULT_DELAY_MS = 250L
        private const val SCROLL_TO_END_DELAY_MS = 100L
        private const val MAX_NUMBER_DISPLAYED_FOR_MISSED_MESSAGES = 9
    }
}
