/*
 * A floating question card: a FrameLayout that inflates its own layout, resolves a
 * QuestionViewModel and KeyboardUtils from a DI scope, and renders the model's state. Once the
 * view is attached, init must be called; it binds the scope, sizes the card, wires text, send and
 * keyboard events into the view model, and starts two coroutines on the view tree's lifecycle
 * owner. One coroutine applies one-shot actions and the other applies state. User input flows to
 * the view model, and state comes back as prompt text, visibility and button flags. onLayout
 * captures the card's resting and centered positions and moves it between them by the last seen
 * isActive flag.
 */
package com.zendevia.player.common.widget.question.presentation

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.getUnwrappedContext
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.databinding.FwPlayerCommonViewQuestionBinding
import com.zendevia.player.common.widget.question.getQuestionFeatureScope
import com.zendevia.uikit.R
import com.zendevia.uikit.util.KeyboardUtils
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

@Suppress("UNUSED")
class QuestionView
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), ViewScopeComponent {
        // Returned as scope, so every lazy lookup below and the DI binding resolve against this
        // one feature scope for the view's life.
        private val questionFeatureScope = getQuestionFeatureScope()

        private val binding: FwPlayerCommonViewQuestionBinding =
            FwPlayerCommonViewQuestionBinding.inflate(
                LayoutInflater.from(
                    context,
                ),
                this,
                true,
            )

        // view model is taken from the nearest store owner, keyed by the scope id
        private val viewModel: QuestionViewModel by lazy {
            val key = createKey("", QuestionViewModel::class.java)
            val factory = summonFactory(key, ParametersHolder()) as ViewModelProvider.Factory
            // Throws when no owner is found in the hierarchy, so the first access must happen
            // while the view is attached.
            val storeOwner =
                requireNotNull(view.findNearestViewModelStoreOwner()) { "Cannot find ViewModelStoreOwner" }
            // Keying by scopeId gives views with distinct scopes distinct view models from the
            // same store owner, while a view with the same scope id reuses the existing one.
            ViewModelProvider(storeOwner, factory)
                .get(getViewModelKey(key, scope.scopeId), QuestionViewModel::class.java)
        }

        private val keyboardUtils: KeyboardUtils by lazy {
            val key = createKey("", KeyboardUtils::class.java)
            // A missing binding fails fast on first access with the type name, rather than
            // surfacing later as a null.
            val instance: KeyboardUtils? = scope.provideOrNull(key, ParametersHolder())
            checkNotNull(instance) { "No value found for type " + KeyboardUtils::class.java }
        }

        // These hold the last states passed to the callbacks and both start false, so a first
        // state with isVisible true fires onVisibilityChanged(true), while a first state with
        // false fires nothing.
        private var isVisible: Boolean = false
        private var isActive: Boolean = false

        // These are layout positions for the card, captured in onLayout, where 0 doubles as not
        // yet captured.
        private var centerY: Float = .0f
        private var initialY: Float = .0f

        private var initialX: Float = .0f
        private var centerX: Float = .0f

        override val view: View
            get() = this

        override val scope: DiScope
            get() = questionFeatureScope

        // Needs the view attached, since the lifecycle owner and store owner are looked up through
        // the view tree; calling it twice adds listeners and collectors again.
        fun init(
            widthFraction: Float = 1.0f,
            onOpened: (isActive: Boolean) -> Unit = {},
            onVisibilityChanged: (isVisible: Boolean) -> Unit = {},
        ) {
            val lifecycleOwner =
                requireNotNull(findViewTreeLifecycleOwner()) { "Cannot find LifecycleOwner" }

            // Runs before setupUi, which is the first code to touch the lazily resolved
            // keyboardUtils.
            bindDiToViewLifecycle()

            setupUi(widthFraction)

            // Actions and state are collected in separate coroutines; both end when the owner's
            // lifecycleScope is cancelled.
            lifecycleOwner.lifecycleScope.launch {
                viewModel.uiAction.collect {
                    when (it) {
                        QuestionUiAction.ClearAnswer -> binding.answer.text.clear()
                        QuestionUiAction.HideKeyboard -> hideKeyboard(this@QuestionView)
                    }
                }
            }

            lifecycleOwner.lifecycleScope.launch {
                viewModel.uiState.collect { uiModel ->

                    // call on visibilityChanged callback if visibleState has been changed
                    if (isVisible != uiModel.isVisible) {
                        onVisibilityChanged(uiModel.isVisible)
                    }
                    isVisible = uiModel.isVisible

                    // call on open callback if isActive state has been changed
                    if (isActive != uiModel.isActive) {
                        onOpened(uiModel.isActive)
                    }
                    isActive = uiModel.isActive

                    binding.root.isVisible = uiModel.isVisible

                    // A collapsed card replaces the prompt with the thanks string and hides input
                    // and send regardless of isSendVisible.
                    if (uiModel.isCollapsed) {
                        binding.prompt.setText(com.zendevia.player.common.R.string.fw_player_common__question_thanks)
                        binding.answer.isVisible = false
                        binding.send.isVisible = false
                    } else {
                        binding.prompt.text = uiModel.prompt
                        binding.answer.isVisible = true
                        binding.send.isVisible = uiModel.isSendVisible
                    }

                    // Applied in both branches, so the enabled state follows the model even while
                    // send is hidden.
                    binding.send.isEnabled = uiModel.isSendEnable
                }
            }
        }

        private fun setupUi(widthFraction: Float) {
            // Only fractions strictly between 0 and 1 resize the card; the default 1.0 and
            // out-of-range values keep the layout's width.
            if (widthFraction > 0.0f && widthFraction < 1.0f) {
                val displayWidth = resources.displayMetrics.widthPixels

                val marginLayoutParams = binding.container.layoutParams
                val horizontalMargins =
                    if (marginLayoutParams is ViewGroup.MarginLayoutParams) {
                        MarginLayoutParamsCompat.getMarginStart(marginLayoutParams) +
                            MarginLayoutParamsCompat.getMarginEnd(marginLayoutParams)
                    } else {
                        0
                    }

                // Example: a 1080 px display with start and end margins of 16 each and fraction
                // 0.5 gives (1080 - 32) * 0.5 = 524 px.
                binding.container.layoutParams.width =
                    ((displayWidth - horizontalMargins) * widthFraction).toInt()
            }

            // The cast throws ClassCastException if the unwrapped context is not an Activity, so
            // the view must live in an activity.
            val activity = getUnwrappedContext() as Activity
            keyboardUtils.observerKeyboardStateChanges(activity) {
                viewModel.onKeyboardVisibilityChanged(isVisible = it)
            }

            binding.send.setOnClickListener {
                viewModel.onSendClicked()
            }

            binding.answer.addTextChangedListener(object : TextWatcher {
                // Every edit, including the clear triggered by ClearAnswer, is reported to the
                // view model as the full current text.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = viewModel.onAnswerChanged(s.toString())

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
        }

        // Dims the whole view with a half-transparent black while active and clears it otherwise;
        // it is called only from onLayout.
        private fun updateOverlayColor(isActive: Boolean) {
            if (isActive) {
                binding.root.run {
                    setBackgroundResource(R.color.fw__gnt_black_50)
                }
            } else {
                binding.root.run {
                    setBackgroundColor(Color.TRANSPARENT)
                }
            }
        }

        // Moves the card between its captured resting and centered coordinates.
        private fun updatePosition(isActive: Boolean) {
            binding.container.y =
                if (isActive) centerY else initialY
            binding.container.x =
                if (isActive) centerX else initialX
        }

        override fun onLayout(
            changed: Boolean,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
        ) {
            super.onLayout(changed, left, top, right, bottom)
            // Because 0 marks not captured, a card whose resting y is 0 is read again on each
            // layout pass.
            if (initialY == 0f) {
                initialY = binding.container.y
            }

            // Centered y is half the card's resting y, so a card resting at y = 800 moves to 400
            // when active; on the first pass container.y is still the resting position, because
            // updatePosition runs afterwards.
            if (centerY == 0f) {
                val halfScreenSize = (binding.container.y / 2)
                centerY = halfScreenSize
            }

            if (initialX == 0f) {
                initialX = binding.container.x
            }

            // Waits for a measured width; for example, a 1080 px display and a 600 px card give
            // (1080 - 600) / 2 = 240.
            if (centerX == 0f && binding.container.width != 0) {
                val halfScreenWSize =
                    (resources.displayMetrics.widthPixels - binding.container.width) / 2f
                centerX = halfScreenWSize
            }

            // Position and overlay are refreshed only here, so an isActive change from the state
            // collector shows once the view lays out again.
            updatePosition(isActive)
            updateOverlayColor(isActive)
            binding.answer.forceLayout()
        }

        // Does nothing when no insets controller is available for the view.
        private fun hideKeyboard(view: View) =
            ViewCompat.getWindowInsetsController(view)?.hide(WindowInsetsCompat.Type.ime())

        // Releases the keyboard observer registered in setupUi when the DI scope unbinds.
        override fun onScopeUnBinding() {
            keyboardUtils.destroy()
        }

        // Only ACTION_DOWN is forwarded, and the view model's result decides whether the gesture
        // is consumed; other actions or a null event return false.
        override fun onTouchEvent(event: MotionEvent?): Boolean {
            return when (event?.action) {
                MotionEvent.ACTION_DOWN -> viewModel.onTouched()
                else -> false
            }
        }
    }
