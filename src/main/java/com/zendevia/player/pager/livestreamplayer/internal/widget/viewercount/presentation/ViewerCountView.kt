/*
 * Custom FrameLayout that shows a livestream viewer count as short localized text. After init is
 * called on an attached view, it binds its DI scope and collects the view model's uiState on the
 * lifecycle owner's scope. Each state sets the label's visibility and passes the count to
 * setCount. setCount picks a plain, thousands or millions string resource, and formatWithoutZero
 * prints scaled values with at most one decimal digit.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewViewerCountBinding
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.getViewerCountFeatureScope
import java.util.Locale
import kotlin.math.floor
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class ViewerCountView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs),
    ViewScopeComponent {

    override val view: View = this

    override val scope: DiScope = getViewerCountFeatureScope()

    private val viewModel by lazyViewModel<ViewerCountViewModel>()

    // attachToParent is true, so the inflated layout becomes this view's child during
    // construction.
    private val binding = FwLivestreamPlayerViewViewerCountBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    // Whole values are printed without a fractional digit, others with one.
    private fun formatWithoutZero(value: Float, locale: Locale): String {
        // Example: 2.0 prints "2", 2.5 prints "2.5"; the value is rounded to one digit first, so
        // 12.04 prints "12".
        val rounded = Math.round(value * 10) / 10f
        return if (rounded == floor(x = rounded)) {
            String.format(locale, "%.0f", rounded)
        } else {
            String.format(locale, "%.1f", rounded)
        }
    }

    private fun setCount(locale: Locale, viewerCount: Int) {
        val floatCount = viewerCount.toFloat()
        val textView = binding.count
        when {
            // Counts below 1000, negative ones included, are printed as a full integer.
            floatCount < THOUSAND -> {
                textView.text =
                    context.getString(
                        R.string.fw_livestream_player__viewer_count,
                        String.format(locale, "%d", viewerCount)
                    )
            }

            // Counts that stay below 1000.0 thousands after rounding are shown in thousands, e.g.
            // 12300 becomes "12.3" in the k string.
            Math.round(floatCount / THOUSAND * 10) < THOUSAND * 10 -> {
                textView.text =
                    context.getString(
                        R.string.fw_livestream_player__viewer_count_k,
                        formatWithoutZero(floatCount / THOUSAND, locale)
                    )
            }

            else -> {
                // Reached once the count rounds to 1000.0 thousands: 999950 gives 9999.5 tenths,
                // which rounds to 10000, so it shows as 1 in the m string instead of 1000 in the k
                // string.
                textView.text =
                    context.getString(
                        R.string.fw_livestream_player__viewer_count_m,
                        formatWithoutZero(floatCount / MILLION, locale)
                    )
            }
        }
    }

    fun init() {
        // Throws IllegalArgumentException when the view tree has no lifecycle owner, so init must
        // run after the view is attached.
        val lifecycleOwner = requireNotNull(findViewTreeLifecycleOwner()) {
            "Cannot find LifecycleOwner"
        }
        // Runs before the launched block first reads the lazily created viewModel.
        bindDiToViewLifecycle()

        lifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels an unfinished handler when a newer state arrives; collection
            // stops when the owner's lifecycleScope is cancelled.
            viewModel.uiState.collectLatest { uiState ->
                binding.count.isVisible = uiState.isViewerCountVisible
                setCount(uiState.locale, uiState.viewerCount)
            }
        }
    }

    companion object {
        private const val THOUSAND = 1000.0f
        private const val MILLION = THOUSAND * THOUSAND
    }
}
