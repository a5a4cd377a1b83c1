/*
 * Shows a poll as a FrameLayout that inflates its layout on construction and is driven by a view
 * model's UI state. `init` must be called once the view is attached: it records the permanence
 * flag, binds DI, sizes the container, attaches the option list, then collects UI state on the
 * host lifecycle to update visibility, prompt and options. Prompt clicks, option clicks and expand
 * requests go back to the view model.
 */
package com.zendevia.player.common.widget.poll.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonViewPollBinding
import com.zendevia.player.common.widget.poll.pollFeatureScope
import kotlinx.coroutines.launch

internal class PollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent {

    /**
     * see [ViewScopeComponent]
     */
    override val view: View
        get() = this

    /**
     * see [ViewScopeComponent]
     */
    override val scope: DiScope by lazy {
        // Evaluated on first access only, so it keeps whatever `inflatedAsPermanent` holds at that
        // moment.
        pollFeatureScope(isPermanent = inflatedAsPermanent)
    }

    private val binding = FwPlayerCommonViewPollBinding.inflate(LayoutInflater.from(context), this, true)

    private val viewModel: PollViewModel by lazyViewModel()

    private val localeProvider: LocaleProvider by lazyInject()

    /**
     * Assigned in `setupUi`, which `init` runs before starting collection, so the collector always
     * sees it set.
     */
    private lateinit var pollOptionAdapter: PollOptionAdapter
    private var inflatedAsPermanent = false

    /**
     * call after this view is added to a view-hierarchy
     */
    fun init(
        widthPercentage: Float = 1f,
        isPermanent: Boolean,
        onVisibilityChanged: (Boolean) -> Unit = {},
    ) {
        // Fails when the view is not yet in a hierarchy with a lifecycle owner.
        val lifecycleOwner = findViewTreeLifecycleOwner() ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        inflatedAsPermanent = isPermanent
        bindDiToViewLifecycle()
        setupUi(widthPercentage)
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { uiState ->
                if ((binding.root.visibility == VISIBLE) != uiState.isVisible) {
                    onVisibilityChanged(uiState.isVisible)
                }
                binding.root.visibility = if (uiState.isVisible) VISIBLE else GONE
                // A tally state swaps the prompt for a fixed thank-you text.
                if (uiState.isTally) {
                    binding.prompt.setText(R.string.fw_player_common__poll_thanks)
                } else {
                    binding.prompt.text = uiState.prompt
                }
                pollOptionAdapter.setData(
                    uiState.options,
                    uiState.isTally,
                    uiState.total
                )
                // Collapsing hides only the options list and leaves the prompt showing.
                binding.optionsRecyclerView.visibility = if (uiState.isCollapsed) View.GONE else View.VISIBLE
            }
        }
    }

    private fun setupUi(widthPercentage: Float) {
        // Only fractions strictly between 0 and 1 resize the container. For example, a 1080 px
        // screen with 16 px margins on each side at 0.5 gives (1080 - 32) * 0.5 = 524 px.
        if (widthPercentage > 0f && widthPercentage < 1f) {
            val width = resources.displayMetrics.widthPixels
            val startMargin = (binding.container.layoutParams as? MarginLayoutParams)?.marginStart ?: 0
            val endMargin = (binding.container.layoutParams as? MarginLayoutParams)?.marginEnd ?: 0
            binding.container.layoutParams.width = ((width- startMargin - endMargin) * widthPercentage).toInt()
        }
        pollOptionAdapter = PollOptionAdapter(localeProvider) { viewModel.onPollOptionClicked(it) }
        with (binding.optionsRecyclerView) {
            layoutManager = LinearLayoutManager(context)
            adapter = pollOptionAdapter
        }
        binding.prompt.setOnClickListener { viewModel.onPromptClicked() }
    }

    /**
     * Forwards the request to the view model, and any change reaches the view through the
     * collected UI state.
     */
    fun requestExpand() {
        viewModel.onExpandRequested()
    }
}
