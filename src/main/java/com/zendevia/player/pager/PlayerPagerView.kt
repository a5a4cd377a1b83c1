/*
 * Hosts a ViewPager2 of player pages and connects it to a page view model, a shared player view
 * model, PiP state and a locale source taken from the DI scope. initialize must run first: it
 * binds the DI scope to the owner's lifecycle, builds the adapter and page callback, then calls
 * observe(), which registers the callback and starts four collectors in the owner's
 * lifecycleScope. The collectors feed view state into the adapter and progress bar and turn shared
 * actions into pager moves, swipe locks and view model calls. destroy(), also run on detach,
 * cancels those collectors, and a later attach restarts them if initialize already ran.
 */
package com.zendevia.player.pager

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.pager.databinding.FwPlayerPagerWidgetVideoPagerBinding
import com.zendevia.player.pager.internal.PlayerPagerViewModel
import com.zendevia.player.pager.internal.adapter.ViewPagerAdapter
import com.zendevia.player.pager.internal.log.PlayerPagerLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A pager view that shows the player items.
 */
class PlayerPagerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = EmptyScope()

    internal var adapter: ViewPagerAdapter? = null
    internal var onCloseClickListener: (() -> Unit)? = null
    /**
     * Inflated with attachToParent set to true, so the pager layout becomes this view's child
     * during construction, before initialize runs.
     */
    internal val binding = FwPlayerPagerWidgetVideoPagerBinding.inflate(LayoutInflater.from(context), this, true)

    private val viewModel: PlayerPagerViewModel by lazyViewModel()
    private val playerSharedViewModel: PlayerSharedViewModel by lazyInject()
    private val logger: PlayerPagerLogger by lazyInject()
    private val pipObservable: PipObservable by lazyInject()
    /**
     * Gates both the view model teardown in destroy() and the re-observe in onAttachedToWindow, so
     * neither happens for a view that was never initialized.
     */
    private val isInitialized = AtomicBoolean(false)
    private val localeProvider: LocaleProvider by lazyInject()
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Entries are nullable because launch is skipped when lifecycleOwner is null, and that null
     * result is still added.
     */
    private val observerJobs = mutableListOf<Job?>()
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Unbinds the DI scope when the owning lifecycle reaches ON_DESTROY; destroy() removes this
     * observer again.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY)
            unbindDi()
    }

    /**
     * Initialize the player view.
     *
     * @param lifecycleOwner The lifecycle owner. This is usually the activity or fragment that the view is attached to.
     * @param fragmentManager The fragment manager. This is usually the fragment manager of the activity or fragment that the view is attached to.
     * @param parentScopeId The id of the parent dependency injection scope.
     */
    fun initialize(lifecycleOwner: LifecycleOwner, fragmentManager: FragmentManager, parentScopeId: String, startIndex: Int,  onCloseClicked: () -> Unit) {
        // Stored first because every collector launched by observe() runs in this owner's
        // lifecycleScope.
        this.lifecycleOwner = lifecycleOwner
        customBindDiToLifecycle(parentScopeId, lifecycleOwner)

        // Keeps up to three pages on each side of the current one built off screen.
        binding.pager.offscreenPageLimit = 3
        onCloseClickListener = onCloseClicked

        // scope.scopeId is read here only after customBindDiToLifecycle has called bindDi.
        adapter = ViewPagerAdapter(fragmentManager, lifecycleOwner.lifecycle, scope.scopeId)
        binding.pager.adapter = adapter
        // Created once but registered only in observe(), so the same instance is registered again
        // after each detach and re-attach.
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Runs before currentElementId is read on the next line, so the shared view model
                // receives the id read after this update.
                viewModel.onPlayingNewPlayable(position)
                // Notify the player shared view model about the current visible element.
                playerSharedViewModel.setVisibleElement(viewModel.currentElementId)
            }
        }
        observe()
        // Called after observe(), so the state and action collectors are already launched.
        viewModel.onCreate(startIndex)
        // Set last: a detach before this point skips viewModel.onDestroy and the re-observe on
        // attach.
        isInitialized.set(true)
    }

    private fun customBindDiToLifecycle(scopeId: String, lifecycleOwner: LifecycleOwner?) {
        bindDi(scopeId)
        // With a null owner the scope is still bound, but nothing will unbind it on ON_DESTROY.
        lifecycleOwner?.lifecycle?.apply {
            addObserver(lifecycleObserver)
        }
    }

    /**
     * Scrolls the pager's inner RecyclerView to the current element index when the locale direction is RTL.
     */
    internal fun fixPagerPosition() {
        // The scroll position is only repaired for RTL content.
        if (TextUtils.getLayoutDirectionFromLocale(localeProvider.getLocale()) == View.LAYOUT_DIRECTION_RTL) {
            logger.i("The RTL Pager in PiP mode hack triggered!")
            // ViewPager2 holds its pages in an inner RecyclerView; scrollToPosition jumps to the
            // current index with no animation.
            binding.pager.children.forEach { view ->
                if (view is RecyclerView) {
                    view.scrollToPosition(viewModel.currentElementIndex)
                }
            }
        }
    }

    private fun observeActions() {
        // The job is kept so destroy() can cancel it; without an owner nothing is launched.
        observerJobs += lifecycleOwner?.lifecycleScope?.launch {
            viewModel.actionsFlow.collect { action ->
                when (action) {
                    PlayerPagerViewModel.Action.DismissPlayer -> {
                        // Only a PlayerActivity context is sent to the back and finished; any
                        // other context makes DismissPlayer a no-op.
                        val activity = context as? PlayerActivity
                        activity?.moveTaskToBack(false)
                        activity?.finish()
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun observePipChanges() {
        observerJobs += lifecycleOwner?.lifecycleScope?.launch {
            // Only a false value acts; entering PiP does nothing here.
            pipObservable.isInPipModeStateFlow.collect {
                if (!it) {
                    // After leaving PiP mode, wait briefly and then re-center the pager.
                    delay(FULLSCREEN_RTL_RECENTER_DELAY)
                    fixPagerPosition()
                }
            }
        }
    }

    private fun observePlayerSharedViewModelActions() {
        observerJobs += lifecycleOwner?.lifecycleScope?.launch {
            // Swipe locks set isUserInputEnabled at once, while ShoppingOpen and ShoppingClose
            // change it only after ENABLE_SWIPING_DELAY.
            playerSharedViewModel.actionFlow.collect { action ->
                when (action) {
                    is PlayerSharedViewModel.Action.Close -> onCloseClickListener?.invoke()
                    is PlayerSharedViewModel.Action.GotoNext -> viewModel.onNextClicked()
                    is PlayerSharedViewModel.Action.GotoPrevious -> viewModel.onPrevClicked()
                    is PlayerSharedViewModel.Action.LockSwipe -> binding.pager.isUserInputEnabled = false
                    is PlayerSharedViewModel.Action.UnlockSwipe -> {
                        binding.pager.isUserInputEnabled = true
                    }

                    is PlayerSharedViewModel.Action.NotifyStoryBlockFullscreenChanged -> {
                        // Only the switch into fullscreen triggers the RTL scroll repair.
                        if (action.isFullscreen)
                            fixPagerPosition()
                    }

                    is PlayerSharedViewModel.Action.VideoFailedToLoad -> {
                        viewModel.onVideoFailedToLoad(action.feedElementId)
                    }
                    is PlayerSharedViewModel.Action.VideoEnded -> viewModel.onVideoEnded()
                    is PlayerSharedViewModel.Action.ShoppingOpen -> shoppingDelayedPagerFreeze(true)
                    is PlayerSharedViewModel.Action.ShoppingClose -> shoppingDelayedPagerFreeze(false)
                    is PlayerSharedViewModel.Action.VideoFeedLoadingFailed -> {
                        binding.progress.isVisible = false
                    }
                    else -> { // no-op
                    }
                }
            }
        }
    }

    private fun observeState() {
        observerJobs += lifecycleOwner?.lifecycleScope?.launch {
            viewModel.viewStateFlow.collect { state ->
                if (!state.isLoading && state.isError) {
                    playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.VideoPagerLoadingFailed)
                } else {
                    binding.progress.isVisible = state.isLoading
                    // The current page is moved in the callback passed to setItems. For example,
                    // with currentItem 0 and currentIndex 4 it jumps to page 4 without animation;
                    // if they already match, no jump is made.
                    adapter?.setItems(state.pagerItems) {
                        if (binding.pager.currentItem != state.currentIndex)
                            binding.pager.setCurrentItem(state.currentIndex, false)
                    }
                    playerSharedViewModel.setFeedElementsSize(state.pagerItems.size)
                    // Sent on every emitted state that is not loading and has items, so it can be
                    // sent more than once.
                    if (!state.isLoading && state.pagerItems.isNotEmpty())
                        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.VideoPagerLoaded)
                }
            }
        }
    }

    /**
     * If shopping is open we want to temporary disable user swiping on a pager completely.
     */
    internal fun shoppingDelayedPagerFreeze(isShoppingOpened: Boolean) {
        // This job is not kept in observerJobs, so destroy() does not cancel it. For example,
        // ShoppingOpen disables swiping 300 ms later, and ShoppingClose enables it again after the
        // same delay.
        lifecycleOwner?.lifecycleScope?.launch {
            delay(ENABLE_SWIPING_DELAY)
            binding.pager.isUserInputEnabled = !isShoppingOpened
        }
    }

    fun destroy() {
        // Cleared as well as cancelled so the isEmpty check in onAttachedToWindow lets observe()
        // run again.
        observerJobs.forEach { it?.cancel() }
        observerJobs.clear()
        // Unregistered here, while the callback object is kept for observe() to register again.
        pageChangeCallback?.let { binding.pager.unregisterOnPageChangeCallback(it) }
        if (isInitialized.get()) {
            onCloseClickListener = null
            viewModel.onDestroy()
        }
        // Removes the observer added in customBindDiToLifecycle.
        lifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts what destroy() stopped when the view comes back after a detach.
        if (isInitialized.get() && observerJobs.isEmpty()) observe()
    }

    // Registers the page callback and starts the collectors that destroy() stops.
    private fun observe() {
        pageChangeCallback?.let { binding.pager.registerOnPageChangeCallback(it) }
        observeState()
        observeActions()
        observePlayerSharedViewModelActions()
        observePipChanges()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching from the window ends the view's session; attached again, an initialized view
        // observes again (onAttachedToWindow).
        destroy()
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Only when the bounds changed while in PiP; fixPagerPosition still acts only for an RTL
        // locale.
        if (changed && pipObservable.isInPipModeStateFlow.value) {
            fixPagerPosition()
        }
    }

    companion object {
        /**
         * Both values are milliseconds passed to delay.
         */
        private const val ENABLE_SWIPING_DELAY = 300L
        private const val FULLSCREEN_RTL_RECENTER_DELAY = 200L
    }
}
