/*
 * Shows a chat's pinned message in a container that can expand and collapse, with links made
 * clickable. The view inflates its layout on construction, but init() must be called once it is
 * attached: that call finds the lifecycle owner and starts two coroutines. One coroutine renders
 * each UiState from PinMessageViewModel (visibility, linkified text, line limit, arrow). The other
 * applies Expand or Collapse actions by rotating the arrow. Taps send a toggle request to the view
 * model only when there is something to expand or collapse.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.view.isGone
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewPinnedMessageBinding
import com.zendevia.player.pager.livestreamplayer.internal.utils.UrlParser

import kotlinx.coroutines.launch

internal class PinMessageView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet), ViewScopeComponent {

    companion object {
        private const val MIN_ALPHA = 0f
        private const val MAX_ALPHA = 1f
    }

    override val view: View = this
    override val scope: DiScope = EmptyScope()
    private val paramsHolder = ParametersHolder()
    private val binding: FwLivestreamPlayerViewPinnedMessageBinding

    /**
     * Built on first access, which happens in init(). The view must then be attached, or
     * requireNotNull throws.
     */
    private val viewModel: PinMessageViewModel by lazy {
        val diKey = createKey("", PinMessageViewModel::class.java)

        val factory = summonFactory(diKey, paramsHolder) as ViewModelProvider.Factory

        val provider = ViewModelProvider(
            owner = requireNotNull(view.findNearestViewModelStoreOwner()) { "Cannot find ViewModelStoreOwner" },
            factory,
        )

        // ViewModelProvider returns the instance already stored under this key, if any, so state
        // outlives this view while the owner lives.
        provider[diKey.getViewModelKey(scope.scopeId), PinMessageViewModel::class.java]
    }

    init {
        // Inflates with attachToRoot true, so the layout's root becomes this view's child.
        binding = FwLivestreamPlayerViewPinnedMessageBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun init() {
        // Throws IllegalArgumentException if called before the view is attached to a tree that has
        // a lifecycle owner.
        val lifecycleOwner = requireNotNull(view.findViewTreeLifecycleOwner()) { "Cannot find LifecycleOwner" }
        bindDiToViewLifecycle()

        binding.apply {
            // Resolves to this view's own listener, since the binding has none, so the whole
            // pinned area is the tap target.
            setOnClickListener { toggleExpansion() }

            // States and actions are collected in separate coroutines because each collect
            // suspends for as long as lifecycleScope is active.
            lifecycleOwner.lifecycleScope.launch {
                viewModel.uiStatesFlow.collect { state ->
                    renderUiState(binding = binding, state = state)
                }
            }

            lifecycleOwner.lifecycleScope.launch {
                viewModel.uiActionsFlow.collect { uiAction ->
                    handleUiAction(uiAction)
                }
            }

            container.isGone = true
        }
    }

    /**
     * [renderUiState] method for single [TextViewState] item
     */
    private fun renderUiState(view: TextView, state: TextViewState) {
        // These limits decide whether the text is cut, which is what checkIfMessageIsExpandable
        // reads later.
        view.maxLines = state.maxLines
        view.ellipsize = state.ellipsize
    }

    /**
     * [renderUiState] method for whole [UiState] item
     */
    private fun renderUiState(binding: FwLivestreamPlayerViewPinnedMessageBinding, state: UiState) {
        // Hidden when either flag is false.
        binding.container.isGone = !state.isVisible || !state.isMessageVisible

        updatePinnedMessageText(state.message)

        renderUiState(view = binding.tvMessage, state = state.textViewState)

        // Posted so the TextView has laid out the new text and line limit before its layout is
        // inspected.
        binding.ivUpArrow.post {
            val isExpandable = checkIfMessageIsExpandable()
            // For example, with the message collapsed and fully fitting, both conditions are false
            // and the arrow is fully transparent.
            binding.ivUpArrow.alpha = if (state.isExpanded || isExpandable) MAX_ALPHA else MIN_ALPHA
            rotateArrow(state.arrowRotation)
        }
    }

    private fun checkIfMessageIsExpandable(): Boolean {
        // The layout is null before the first measure, so the message counts as not expandable.
        val layout = binding.tvMessage.layout ?: return false
        val lastLine = layout.lineCount - 1

        return when {
            lastLine < 0 -> false
            // With maxLines 2 and text that needs 4 lines, lineCount is 2, lastLine is 1, and that
            // line reports ellipsized characters, so this returns true.
            layout.getEllipsisCount(lastLine) > 0 -> true
            else -> false
        }
    }

    private fun collapsePinnedMessage() {
        rotateArrow(ArrowRotation.DOWN)
    }

    private fun expandPinnedMessage() {
        rotateArrow(ArrowRotation.UP)
    }

    private fun handleUiAction(uiAction: UiAction) {
        when (uiAction) {
            UiAction.Expand -> expandPinnedMessage()
            UiAction.Collapse -> collapsePinnedMessage()
        }
    }

    private val isViewExpanded get() = viewModel.pinnedMessageUiState.isExpanded

    private fun rotateArrow(rotation: ArrowRotation) {
        binding.ivUpArrow.rotation = rotation.angle
    }

    private fun toggleExpansion() {
        // Ignores a tap only when collapsed with nothing cut off. An expanded message can always
        // be collapsed.
        if (!isViewExpanded && !checkIfMessageIsExpandable()) return
        viewModel.toggleViewExpansion()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun updatePinnedMessageText(message: String?) {
        // A null message clears the text and adds no spans.
        val spannableString = message?.let { messageStr ->
            SpannableStringBuilder(messageStr).also { spannable ->
                UrlParser(messageStr)
                    .getAllUrlsTextPositions().forEach { item ->
                        spannable.setSpan(
                            URLSpan(item.url), item.startIndex, item.endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                binding.tvMessage.setOnTouchListener(UrlSpanTouchListener(spannable))
            }
        }

        binding.tvMessage.text = spannableString
    }
}
