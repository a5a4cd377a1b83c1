/*
 * Shows the view model's highlighted products in a reversed RecyclerView and slides the view in
 * whenever the list goes from empty to non-empty. init binds the DI scope to the view's lifecycle,
 * stores the caller's click callback, sets up the list, and then collects the view model's actions
 * and UI state in the lifecycle scope of the view tree's owner. Product clicks reach the caller
 * only as OnProductClicked actions from the view model. The view must already be attached to a
 * tree that has a LifecycleOwner when init runs.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.common.product.Product
import com.zendevia.imageloading.ImageLoader
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewHighlightedProductsBinding
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.highlightedProductsScope
import kotlinx.coroutines.launch

internal class HighlightProductsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {
    override val view: ViewGroup = this
    override val scope: DiScope = highlightedProductsScope
    private val viewModel: HighlightProductsViewModel by lazyViewModel()
    private val binding =
        FwLivestreamPlayerViewHighlightedProductsBinding.inflate(LayoutInflater.from(context), this, true)
    private val imageLoader: ImageLoader by lazyInject()
    private val highlightProductsAdapter: HighlightProductsAdapter = HighlightProductsAdapter(imageLoader)
    private var onProductClickedListener: ((Product) -> Unit)? = null

    /**
     * The callback is stored before observation starts, so the first collected click action
     * already has a listener to call.
     */
    fun init(onProductClicked: (Product) -> Unit) {
        bindDiToViewLifecycle()
        onProductClickedListener = onProductClicked
        initializeRecyclerView()
        observeViewModel()
    }

    // Places the view just outside its leading edge and slides it back into place.
    private fun animateIn(onAnimationEnded: () -> Unit = {}) {
        // In RTL the target is minus its own width, which is left of the parent. Otherwise it is
        // the parent's width, which is right of it. For example, with a parent 1080 px wide, x
        // starts at 1080.
        val target: Float = if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            -1f * this.width
        } else {
            (this.parent as ViewGroup).width.toFloat()
        }
        x = target
        // Setting x changes translationX. Animating translationX back to 0 returns the view to its
        // laid-out position.
        animateX(0f, onAnimationEnded = onAnimationEnded)
    }

    private fun animateX(targetX: Float, duration: Long = ANIMATION_DURATION, onAnimationEnded: () -> Unit = {}) {
        animate()
            .translationX(targetX)
            .setListener(object : AnimationListener() {
                // The view property animator reports the end through the single-argument
                // onAnimationEnd, so this override carries the callback.
                override fun onAnimationEnd(animation: Animator) {
                    onAnimationEnded()
                }
            })
            .setDuration(duration)
            .start()
    }

    private fun initializeRecyclerView() {
        binding.highlightProductsView.apply {
            layoutManager = LinearLayoutManager(context).apply {
                // With the default vertical orientation, items are laid out from the bottom up.
                reverseLayout = true
            }
            adapter = highlightProductsAdapter
        }
    }

    private fun observeViewModel() {
        // Calling init before the view is attached throws here.
        val lifecycleOwner = findViewTreeLifecycleOwner()
            ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        // Each flow gets its own coroutine because collect suspends until the scope is cancelled,
        // so one collector would block the other.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.actions.collect { action ->
                if (action is UiAction.OnProductClicked) {
                    onProductClickedListener?.invoke(action.product)
                }
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect {
                renderUiState(it)
            }
        }
    }

    private fun renderUiState(state: HighlightProductsState) {
        // This is evaluated before submitList, so it compares against the list shown so far. Going
        // back to empty does not animate the view out.
        val shouldAnimateIn = highlightProductsAdapter.currentList.isEmpty() && state.highlightedItems.isNotEmpty()
        highlightProductsAdapter.submitList(state.highlightedItems.toList())
        if (shouldAnimateIn) {
            animateIn()
        }
    }

    companion object {
        private const val ANIMATION_DURATION = 100L
    }

    /**
     * The no-op defaults let a subclass override only the callback it needs.
     */
    abstract class AnimationListener : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) = Unit

        override fun onAnimationEnd(animation: Animator) = Unit

        override fun onAnimationCancel(animation: Animator) = Unit

        override fun onAnimationRepeat(animation: Animator) = Unit
    }
}
