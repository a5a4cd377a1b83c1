/*
 * Builds a chat input bar: a text field with an emoji button and a send button, driven by a view
 * model. `init` must be called once the view is attached; it wires the focus, click and editor
 * listeners, starts two collectors on the view model's flows, and watches the soft keyboard. Focus
 * changes swap the emoji and send buttons, show or hide the keyboard, adjust the end padding and
 * notify the optional focus listener. Sending passes the text to the view model, invokes the
 * stored callback only for non-blank text, then clears the field.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.input

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.unwrappedContext
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerChatInputViewBinding
import com.zendevia.uikit.R as UiKitR
import com.zendevia.uikit.util.KeyboardUtils
import com.zendevia.utility.setOnSingleClick
import kotlinx.coroutines.launch

/**
 * A custom view representing the chat input, allowing users to send messages.
 */
internal class ChatInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this

    override val scope: DiScope = EmptyScope()

    /**
     * Inflated with attachToParent set to true, so the layout's views become children of this
     * FrameLayout.
     */
    private val binding = FwLivestreamPlayerChatInputViewBinding
        .inflate(LayoutInflater.from(context), this, true)

    /**
     * Both delegates are lazy; inside `init` they are first read after `bindDiToViewLifecycle` has
     * run.
     */
    private val viewModel: ChatInputViewModel by lazyViewModel()
    private val keyboardUtils: KeyboardUtils by lazyInject()

    private var emojiClickListener: OnEmojiClickListener? = null
    private var focusChangedListener: OnFocusChangedListener? = null
    private var onMessageSent: (() -> Unit)? = null

    @SuppressLint("ClickableViewAccessibility")
    fun init(
        onMessageSent: (() -> Unit)? = null
    ) {
        // Throws `IllegalArgumentException` when no lifecycle owner is found in the view tree, for
        // example when `init` runs before the view is attached.
        val lifecycleOwner: LifecycleOwner = requireNotNull(findViewTreeLifecycleOwner()) {
            "Cannot find LifecycleOwner"
        }

        bindDiToViewLifecycle()

        // Gaining focus hides the emoji button, shows send and opens the keyboard; losing focus
        // reverses this. The external listener is notified last, after layout and padding are
        // updated.
        binding.etChatInput.setOnFocusChangeListener { _, hasFocus ->
            binding.ivEmoji.isVisible = !hasFocus
            binding.tvSendMessage.isVisible = hasFocus

            if (hasFocus) {
                showKeyboard()
            } else {
                hideKeyboard()
            }

            updateChatInputFocusedPadding(binding.etChatInput, hasFocus)

            focusChangedListener?.onFocusChanged(hasFocus)
        }

        binding.tvSendMessage.setOnSingleClick { sendMessage() }

        binding.ivEmoji.setOnClickListener {
            emojiClickListener?.onClick()
        }

        // Fires on the IME send action or on an Enter key-down event. Returning true consumes the
        // event; every other action returns false and falls through to default handling.
        binding.etChatInput
            .setOnEditorActionListener { _, actionId, event ->
                if ((actionId == EditorInfo.IME_ACTION_SEND) ||
                    (event != null && event.action == KeyEvent.ACTION_DOWN &&
                            event.keyCode == KeyEvent.KEYCODE_ENTER)
                ) {
                    sendMessage(); true
                } else {
                    false
                }
            }

        this.onMessageSent = onMessageSent

        // Both collectors run in the owner's lifecycleScope, so they are cancelled when that
        // lifecycle is destroyed.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.actionFlow.collect { action ->
                when (action) {
                    ChatInputViewModel.Action.ShowEmptyMessageError -> {
                        Toast.makeText(
                            context,
                            R.string.fw_livestream_player__empty_message_error,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }

        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { uiState ->
                binding.root.isVisible = uiState.isVisible
                // With a null username the default string is put into the hint format instead, so
                // the hint always contains some name.
                val username = uiState.username ?: context.getString(
                    R.string.fw_livestream_player__default_username
                )
                binding.etChatInput.hint = context.getString(
                    R.string.fw_livestream_player__chat_input_hint,
                    username
                )
            }
        }

        // Throws `ClassCastException` if the unwrapped context is not an Activity.
        val activity = unwrappedContext as Activity

        // When the keyboard closes, clearing focus triggers the focus listener above. The field
        // collapses to one line only when empty, so typed text stays fully visible.
        keyboardUtils.observerKeyboardStateChanges(activity) { isOpen ->
            if (!isOpen) {
                clearFocus()

                toSingleLineIfNoText(binding.etChatInput)
            } else {
                toMultipleLines(binding.etChatInput)
            }
        }
    }

    /*
    Clears the focus of the chat input after a short delay
     */
    fun clearInputFocus() {
        // Clearing happens 100 ms later on the field's message queue, not immediately.
        binding.etChatInput.postDelayed({
            binding.etChatInput.clearFocus()
        }, CLEAR_FOCUS_DELAY)
    }

    /**
     * Pairs with the keyboard observer registered in `init`.
     */
    override fun onScopeUnBinding() {
        keyboardUtils.destroy()
    }

    fun setOnEmojiClickListener(listener: OnEmojiClickListener) {
        this.emojiClickListener = listener
    }

    fun setOnFocusChangeListener(listener: OnFocusChangedListener) {
        this.focusChangedListener = listener
    }

    private fun hideKeyboard() {
        val inputMethodManager = context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * The view model receives every text, including blank ones. For input "  " it is still called,
     * but `onMessageSent` is not. The field is cleared in both cases.
     */
    private fun sendMessage() {
        val text: String = binding.etChatInput.text?.toString().orEmpty()
        viewModel.onSendClicked(text)
        if (text.isNotBlank()) {
            onMessageSent?.invoke()
        }
        binding.etChatInput.text?.clear()
    }

    private fun showKeyboard() {
        val inputMethodManager = context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.showSoftInput(binding.etChatInput, 0)
    }

    private fun toMultipleLines(editText: EditText) {
        editText.ellipsize = null
        editText.isSingleLine = false
    }

    /**
     * Ellipsizing at the end applies only when the field is single-line; `toMultipleLines` resets
     * both settings.
     */
    private fun toSingleLineIfNoText(editText: EditText) {
        if (editText.text.isEmpty()) {
            editText.ellipsize = TextUtils.TruncateAt.END
            editText.isSingleLine = true
        }
    }

    /**
     * Updates the end padding of the chat input field based on its focus state.
     */
    private fun updateChatInputFocusedPadding(textView: AppCompatEditText, hasFocus: Boolean) {
        // Focused fields use the `fw__space_normal` end padding and unfocused ones use
        // `fw__padding_36`. Start, top and bottom padding are kept as they are.
        val paddingEnd = if (hasFocus) {
            textView.resources.getDimensionPixelSize(UiKitR.dimen.fw__space_normal)
        } else {
            textView.resources.getDimensionPixelSize(UiKitR.dimen.fw__padding_36)
        }

        textView.setPaddingRelative(
            textView.paddingStart,
            textView.paddingTop,
            paddingEnd,
            textView.paddingBottom
        )
    }

    /**
     * Declared as `fun interface` so callers can pass lambdas to the setters.
     */
    fun interface OnEmojiClickListener {
        fun onClick()
    }

    fun interface OnFocusChangedListener {
        fun onFocusChanged(hasFocus: Boolean)
    }

    companion object {
        /**
         * Delay in milliseconds, used by `clearInputFocus` through `postDelayed`.
         */
        private const val CLEAR_FOCUS_DELAY = 100L
    }
}
