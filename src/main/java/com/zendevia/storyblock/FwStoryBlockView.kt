/*
 * Embeds a story-block video player in a layout and ties it to a dependency scope, a view model
 * and a fullscreen activity. The host calls init once, which builds a fresh scope and resolves
 * shared collaborators from it, then starts collectors on uiScope and launches loading on the view
 * model. Load states from the view model drive the loader and, on Ready, swap in a new
 * PlayerPagerView and start handling shared player actions such as fullscreen and the options
 * sheet. Public controls (play, pause, viewport events, destroy) check SDK state and the
 * isInitialized/isDestroyed flags, and most of them return early with an error or log. destroy
 * cancels the coroutine scopes, and either unbinds the scope or hands it to ParentScopeHolder if
 * this embed is still shown fullscreen.
 */
package com.zendevia.storyblock

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewModelScope
import com.zendevia.common.PlayerMode
import com.zendevia.common.SdkStateHolder
import com.zendevia.common.di.ParentScopeHolder
import com.zendevia.common.getCurrentLocale
import com.zendevia.common.getUnwrappedContext
import com.zendevia.common.locale.LocaleController
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.error.FwErrorListener
import com.zendevia.error.FwErrorObservable
import com.zendevia.error.sdk.SdkLevelError
import com.zendevia.error.storyblock.StoryBlockError
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.logger.LogTarget
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.widget.more.MoreOptionsViewHelper
import com.zendevia.player.pager.PlayerActivity
import com.zendevia.player.pager.PlayerPagerFragment
import com.zendevia.player.pager.PlayerPagerView
import com.zendevia.player.pager.optionmenu.OptionMenuSheetDialogFragment
import com.zendevia.storyblock.databinding.FwStoryBlockStoryblockViewBinding
import com.zendevia.storyblock.internal.StoryBlockState
import com.zendevia.storyblock.internal.StoryBlockViewModel
import com.zendevia.storyblock.internal.createStoryBlockScope
import com.zendevia.storyblock.internal.loadStoryBlock
import com.zendevia.storyblock.internal.log.StoryBlockLogger
import com.zendevia.viewoptions.ViewOptions
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class FwStoryBlockView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs),
    ViewScopeComponent {

    /**
     * PLAYER_FRAGMENT_TAG is the tag looked up to find the PlayerPagerFragment when toggling
     * accessibility. The two defaults feed both the constructor-time scope and the optional
     * parameters of init.
     */
    companion object {
        private const val PLAYER_FRAGMENT_TAG = "PLAYER_FRAGMENT_TAG"
        private const val DEFAULT_PAUSE_WHEN_NOT_VISIBLE = true
        private const val DEFAULT_SHOW_LIVESTREAM_COUNT_DOWN = false
    }

    /**
     * Exposes this view to ViewScopeComponent as the view the scope is attached to.
     */
    override val view: View = this

    /**
     * Identifies this embed in PiP and fullscreen checks and is returned by getFeedId.
     * initInternal replaces it, so the value read before init differs from the one read after.
     */
    private var embedInstanceId = UUID.randomUUID().toString()

    /**
     * Starts as default options and is overwritten with the caller's options in initInternal.
     */
    private var viewOptions = ViewOptions.Builder().build()

    /**
     * Builds a scope at construction time from the default options. The Activity assertion throws
     * a NullPointerException if the context doesn't unwrap to an Activity. initInternal replaces
     * this scope with one built from the caller's settings.
     */
    override var scope: DiScope = createStoryBlockScope(
        context = getActivity()!!,
        viewOptions = viewOptions,
        embedInstanceId = embedInstanceId,
        showLiveStreamCountdown = DEFAULT_SHOW_LIVESTREAM_COUNT_DOWN,
    )

    /**
     * Inflates the layout and attaches it to this FrameLayout. Its container holds the pager view,
     * and its loader and pipCover are toggled by the collectors.
     */
    private val binding = FwStoryBlockStoryblockViewBinding.inflate(
        LayoutInflater.from(context),
        this,
        true,
    )
    /**
     * Assigned in initInternal. Reading it earlier, for example through setOnErrorListener or
     * removeOnErrorListener, throws UninitializedPropertyAccessException.
     */
    private lateinit var clientErrorObservable: FwErrorObservable

    /**
     * All of these lateinit fields are set during init, with lifecycleOwner assigned before
     * initInternal runs. destroy reads viewModel, sharedViewModel, fullscreenStateHolder and
     * parentScopeHolder only after checking isInitialized.
     */
    private lateinit var fragmentManager: FragmentManager
    private lateinit var viewModel: StoryBlockViewModel
    private lateinit var sharedViewModel: PlayerSharedViewModel
    private lateinit var parentScopeHolder: ParentScopeHolder
    private lateinit var fullscreenStateHolder: FullscreenStateHolder
    private lateinit var lifecycleOwner: LifecycleOwner

    /**
     * Runs every UI collector on the main thread. The SupervisorJob keeps one failing collector
     * from cancelling the others. destroy cancels the whole scope.
     */
    private val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var playerPagerView: PlayerPagerView? = null

    /**
     * Both flags only ever go from false to true, so an instance can be initialized once and
     * destroyed once.
     */
    private val isInitialized = AtomicBoolean(false)
    private val isDestroyed = AtomicBoolean(false)

    private var feedLoadListener: FeedLoadListener? = null

    private val playerMode: PlayerMode by lazyInject()

    /**
     * Controls whether window attach and detach call onViewportEntered and onViewportLeft. It is
     * overwritten by init.
     */
    private var pauseWhenNotVisible = DEFAULT_PAUSE_WHEN_NOT_VISIBLE

    private val moreOptionsViewHelper: MoreOptionsViewHelper by lazyInject()

    private val playerOrchestrator: PlayerOrchestrator by lazyInject()

    private val basicFeedElementRepository: BasicFeedElementRepository by lazyInject()

    private val localeController: LocaleController by lazyInject()

    private val logger: StoryBlockLogger by lazyInject()

    private var errorListener: FwErrorListener? = null

    private val pipObservable: PipObservable by lazyInject()

    /**
     * Order matters here. The old scope is unbound before the new one is created and bound, and
     * every collaborator below is resolved from the new scope. fragmentManager is assigned before
     * any collector that reads it is started.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initInternal(
        fragmentManager: FragmentManager,
        viewOptions: ViewOptions,
        showLiveStreamCountdown: Boolean,
    ) {
        // The locale is pushed only when one is found; a null locale leaves the controller
        // unchanged.
        val locale = getCurrentLocale()
        if (locale != null) {
            localeController.setLocale(locale)
        }
        unbindDi()
        embedInstanceId = UUID.randomUUID().toString()
        this.viewOptions = viewOptions
        scope =
            createStoryBlockScope(
                context = getActivity()!!,
                viewOptions = viewOptions,
                embedInstanceId = embedInstanceId,
                showLiveStreamCountdown = showLiveStreamCountdown,
            )
        bindDi()
        this.fragmentManager = fragmentManager
        // Each lookup uses an unnamed key and throws IllegalStateException via error() if the
        // scope has no binding for the type.
        clientErrorObservable = (
            scope.provideOrNull(createKey("", FwErrorObservable::class.java), ParametersHolder())
                ?: error("No value found for type ${FwErrorObservable::class.java}")
            ) as FwErrorObservable
        sharedViewModel = (
            scope.provideOrNull(createKey("", PlayerSharedViewModel::class.java), ParametersHolder())
                ?: error("No value found for type ${PlayerSharedViewModel::class.java}")
            ) as PlayerSharedViewModel
        // The shared view model is initialized before any of its flows are collected below.
        sharedViewModel.init()
        parentScopeHolder = (
            scope.provideOrNull(createKey("", ParentScopeHolder::class.java), ParametersHolder())
                ?: error("No value found for type ${ParentScopeHolder::class.java}")
            ) as ParentScopeHolder
        fullscreenStateHolder = (
            scope.provideOrNull(createKey("", FullscreenStateHolder::class.java), ParametersHolder())
                ?: error("No value found for type ${FullscreenStateHolder::class.java}")
            ) as FullscreenStateHolder
        // The cover is shown only when PiP is active for this embed. For example, with two story
        // blocks and PiP started from the one whose id matches pipObservable.embedInstanceId, only
        // that block shows the cover and pauses. The other block hides its cover. The touch
        // blocker and background are reapplied on every emission.
        uiScope.launch {
            pipObservable.isInPipModeStateFlow.collect { isInPipMode ->
                binding.pipCover.apply {
                    visibility = if (
                        isInPipMode
                        && pipObservable.embedInstanceId == embedInstanceId
                    ) {
                        sharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPausePlayer)
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                blockGesturesWhenPipCoverShown()
                applyRoundedCornersToPipCoverIfNeeded()
            }
        }
        // Pauses any video that starts while this embed is in PiP, so playback doesn't continue
        // under the cover.
        sharedViewModel.actionFlow
            .filterIsInstance<PlayerSharedViewModel.Action.NewVideoStartedPlaying>()
            .onEach {
                if (pipObservable.isInPipMode(embedInstanceId)) {
                    sharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPausePlayer)
                }
            }
            .launchIn(uiScope)
        // Turns pager accessibility off while the more-options UI is visible and back on when it
        // hides.
        uiScope.launch {
            moreOptionsViewHelper.isMorOptionsVisibleFlow.collect { isOptionsVisible ->
                enableAccessibilityInPlayerPagerFragment(!isOptionsVisible)
            }
        }
        // The view model is stored in the nearest ViewModelStoreOwner under a key that includes
        // the scope id, so each new scope gets its own StoryBlockViewModel. requireNotNull throws
        // IllegalArgumentException when no owner is found.
        val viewModelKey = createKey("", StoryBlockViewModel::class.java)
        val viewModelFactory = summonFactory(viewModelKey, ParametersHolder()) as ViewModelProvider.Factory
        val viewModelStoreOwner: ViewModelStoreOwner = requireNotNull(view.findNearestViewModelStoreOwner()) {
            "Cannot find ViewModelStoreOwner"
        }
        viewModel = ViewModelProvider(viewModelStoreOwner, viewModelFactory)
            .get(viewModelKey.getViewModelKey(scope.scopeId), StoryBlockViewModel::class.java)
        // The load-state collector is started before loading is launched. Loading runs in the view
        // model's scope, which destroy cancels.
        subscribeToViewModelActions(fragmentManager)
        viewModel.viewModelScope.launch {
            viewModel.loadStoryBlock()
        }
    }

    /**
     * Resolves PlayerMode from the current scope; this local shadows the injected field. It then
     * collects shared actions without returning while the flow stays active. A failed feed load
     * hides the loader, both fullscreen actions open the player activity, OpenMore shows the
     * option sheet, and all other actions are ignored.
     */
    private suspend fun subscribeToSharedActions() {
        val playerMode = (
            scope.provideOrNull(createKey("", PlayerMode::class.java), ParametersHolder())
                ?: error("No value found for type ${PlayerMode::class.java}")
            ) as PlayerMode
        sharedViewModel.actionFlow.collect { action ->
            when (action) {
                PlayerSharedViewModel.Action.VideoFeedLoadingFailed -> {
                    binding.loader.visibility = View.GONE
                }

                is PlayerSharedViewModel.Action.OpenFullscreenStoryBlock,
                is PlayerSharedViewModel.Action.NotifyFullScreenClicked,
                -> {
                    openFullscreen()
                }

                is PlayerSharedViewModel.Action.OpenMore -> {
                    // The sheet receives this scope's id as its parent and the feed element
                    // carried by the action.
                    val optionMenuSheetDialogFragment =
                        OptionMenuSheetDialogFragment.newInstance(
                            parentScopeId = scope.scopeId,
                            feedElement = action.feedElement,
                            playerMode = playerMode,
                        )
                    showOpenMoreDialog(optionMenuSheetDialogFragment)
                }

                else -> {}
            }
        }
    }

    /**
     * Runs under the instance lock, like init, so the two don't interleave. The pager view, error
     * listener and feed listener are removed even when the view was never initialized. The
     * not-initialized check comes after that cleanup and returns before the lateinit collaborators
     * are touched.
     */
    fun destroy() {
        synchronized(this) {
            if (!SdkStateHolder.isSdkInitialized()) {
                errorListener?.onFwError(
                    error = SdkLevelError.SdkNotInitialized,
                )
                return
            }
            if (isDestroyed.get()) {
                errorListener?.onFwError(
                    error = StoryBlockError.DestructionFailed(
                        message = "StoryBlockView is already destroyed!",
                    ),
                )
                logger.e(
                    "StoryBlockView is already destroyed!",
                    LogTarget.EXTERNAL,
                )
                return
            }
            removeCurrentPlayerPagerView()
            errorListener?.let {
                clientErrorObservable.removeListener(it)
            }
            feedLoadListener = null
            if (!isInitialized.get()) {
                errorListener?.onFwError(
                    error = StoryBlockError.DestructionFailed(
                        message = "StoryBlockView is not initialized!",
                    ),
                )
                logger.e(
                    "StoryBlockView is not initialized!",
                    LogTarget.EXTERNAL,
                )
                return
            }
            viewModel.viewModelScope.cancel()
            sharedViewModel.destroy()
            uiScope.cancel()
            // While fullscreen is open for this embed id, the scope is passed to ParentScopeHolder
            // instead of being unbound.
            if (fullscreenStateHolder.isFullscreen(embedInstanceId)) {
                parentScopeHolder.setScope(scope)
            } else {
                unbindDi()
            }
            isDestroyed.set(true)
        }
    }

    /**
     * Each guard returns early. A missing SDK is reported to the error listener, while an
     * uninitialized or destroyed view only logs a warning. When all checks pass, it resumes
     * playback and reports that the story block is attached.
     */
    fun onViewportEntered() {
        if (!SdkStateHolder.isSdkInitialized()) {
            errorListener?.onFwError(
                error = SdkLevelError.SdkNotInitialized,
            )
            return
        }
        if (!isInitialized.get()) {
            logger.w(
                "StoryBlockView is not initialized!",
                LogTarget.EXTERNAL,
            )
            return
        }
        if (isDestroyed.get()) {
            logger.w(
                "StoryBlockView is destroyed!",
                LogTarget.EXTERNAL,
            )
            return
        }
        viewModel.sharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnResumePlayer)
        sharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnStoryBlockAttached)
    }

    /**
     * Uses the same guards as onViewportEntered, then pauses the player and reports that the story
     * block is detached.
     */
    fun onViewportLeft() {
        if (!SdkStateHolder.isSdkInitialized()) {
            errorListener?.onFwError(
                error = SdkLevelError.SdkNotInitialized,
            )
            return
        }
        if (!isInitialized.get()) {
            logger.w(
                "StoryBlockView is not initialized!",
                LogTarget.EXTERNAL,
            )
            return
        }
        if (isDestroyed.get()) {
            logger.w(
                "StoryBlockView is destroyed!",
                LogTarget.EXTERNAL,
            )
            return
        }
        viewModel.feedElementRepository.currentElement?.run {
            elementIsAd
        }
        viewModel.sharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPausePlayer)
        sharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnStoryBlockDetached)
    }

    /**
     * Unlike the viewport methods, this doesn't check isDestroyed.
     */
    fun pause() {
        if (!SdkStateHolder.isSdkInitialized()) {
            errorListener?.onFwError(
                error = SdkLevelError.SdkNotInitialized,
            )
            return
        }
        if (!isInitialized.get()) {
            logger.w(
                "StoryBlockView is not initialized!",
                LogTarget.EXTERNAL,
            )
            return
        }
        // Ads are not paused; a missing current element still pauses
        if (viewModel.feedElementRepository.currentElement?.elementIsAd != true) {
            viewModel.sharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPausePlayer)
        }
    }

    /**
     * Checks only the SDK state before sending the resume event.
     */
    fun play() {
        if (!SdkStateHolder.isSdkInitialized()) {
            errorListener?.onFwError(
                error = SdkLevelError.SdkNotInitialized,
            )
            return
        }
        viewModel.sharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnResumePlayer)
    }

    /**
     * Creates a pager that starts at index 0 and ignores close clicks, parented to this view's
     * scope. It relies on lifecycleOwner having been set by init. The pager fills the container.
     */
    private fun addCurrentPlayerPagerView(fragmentManager: FragmentManager) {
        val playerPagerView = PlayerPagerView(context)
        playerPagerView.initialize(
            lifecycleOwner = lifecycleOwner,
            fragmentManager = fragmentManager,
            parentScopeId = scope.scopeId,
            startIndex = 0,
            onCloseClicked = { /* no op */ },
        )
        this@FwStoryBlockView.playerPagerView = playerPagerView
        binding.container.addView(
            playerPagerView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
            ),
        )
    }

    /**
     * FIT_MODE uses the drawable background; every other mode gets the flat cover color.
     */
    internal fun applyRoundedCornersToPipCoverIfNeeded() {
        val pipCover = binding.pipCover
        if (playerMode == PlayerMode.FIT_MODE) {
            pipCover.background = ContextCompat.getDrawable(
                context,
                com.zendevia.uikit.R.drawable.fw__bg_pip_cover,
            )
        } else {
            pipCover.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    com.zendevia.uikit.R.color.fw__bg_pip_cover_color,
                ),
            )
        }
    }

    /**
     * Replaces any earlier touch listener on the cover, so calling it repeatedly is harmless.
     */
    @SuppressLint("ClickableViewAccessibility")
    internal fun blockGesturesWhenPipCoverShown() {
        // Consume every touch so the player underneath the PiP cover can't be used
        binding.pipCover.setOnTouchListener { _, _ ->
            true
        }
    }

    /**
     * Does nothing if no fragment has the tag or the tagged fragment isn't a PlayerPagerFragment.
     */
    internal fun enableAccessibilityInPlayerPagerFragment(enable: Boolean) {
        (fragmentManager.findFragmentByTag(PLAYER_FRAGMENT_TAG) as? PlayerPagerFragment)?.let { playerPagerFragment ->
            playerPagerFragment.enableAccessibility(enable)
        }
    }

    /**
     * Returns null when the unwrapped context isn't an Activity. Scope creation asserts non-null
     * on this result.
     */
    private fun getActivity(): Activity? {
        val unwrappedContext = getUnwrappedContext()
        return if (unwrappedContext is Activity) unwrappedContext else null
    }

    /**
     * Returns the current embed instance id, which is regenerated on init.
     */
    fun getFeedId(): String {
        return embedInstanceId
    }

    /**
     * Runs under the instance lock. Each failed guard reports to the error listener, and the
     * destroyed and initialized cases also log. The flag is set only after initInternal returns,
     * so an exception thrown inside initInternal leaves the view uninitialized.
     */
    fun init(
        fragmentManager: FragmentManager,
        lifecycleOwner: LifecycleOwner,
        viewOptions: ViewOptions,
        pauseWhenNotVisible: Boolean = DEFAULT_PAUSE_WHEN_NOT_VISIBLE,
        showLiveStreamCountdown: Boolean = DEFAULT_SHOW_LIVESTREAM_COUNT_DOWN,
    ) {
        synchronized(this) {
            if (!SdkStateHolder.isSdkInitialized()) {
                errorListener?.onFwError(
                    error = SdkLevelError.SdkNotInitialized,
                )
                return
            }
            if (isDestroyed.get()) {
                errorListener?.onFwError(
                    error = StoryBlockError.InitializationFailed(
                        message = "StoryBlockView is already destroyed! Create a new instance if you need a change.",
                    ),
                )
                logger.e(
                    "StoryBlockView is already destroyed! Create a new instance if you need a change.",
                    LogTarget.EXTERNAL,
                )
                return
            }
            if (isInitialized.get()) {
                errorListener?.onFwError(
                    error = StoryBlockError.InitializationFailed(
                        message = "StoryBlockView is already initialized! Create a new instance if you need a change.",
                    ),
                )
                logger.e(
                    "StoryBlockView is already initialized! Create a new instance if you need a change.",
                    LogTarget.EXTERNAL,
                )
                return
            }
            this.pauseWhenNotVisible = pauseWhenNotVisible
            this.lifecycleOwner = lifecycleOwner
            removeCurrentPlayerPagerView()
            initInternal(
                fragmentManager = fragmentManager,
                viewOptions = viewOptions,
                showLiveStreamCountdown = showLiveStreamCountdown,
            )
            isInitialized.set(true)
        }
    }

    /**
     * When pauseWhenNotVisible is true, attaching to the window resumes through onViewportEntered,
     * which still returns early before init.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (pauseWhenNotVisible) {
            onViewportEntered()
        }
    }

    /**
     * When pauseWhenNotVisible is true, detaching from the window pauses through onViewportLeft.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (pauseWhenNotVisible) {
            onViewportLeft()
        }
    }

    /**
     * Opens the player activity with this scope's id and embed id, starting at the repository's
     * current element index.
     */
    fun openFullscreen() {
        if (!SdkStateHolder.isSdkInitialized()) {
            errorListener?.onFwError(
                error = SdkLevelError.SdkNotInitialized,
            )
            return
        }
        playerOrchestrator.reSyncRequiresOnClose()
        context.startActivity(
            PlayerActivity.getIntent(
                context = context,
                parentScopeId = scope.scopeId,
                embedInstanceId = embedInstanceId,
                entryPoint = PlayerActivity.EntryPoint.STORY_BLOCK,
                selectedIndex = basicFeedElementRepository.currentElementIndex,
            ),
        )
    }

    /**
     * Removes the listener from the observable only; errorListener keeps its reference.
     */
    fun removeOnErrorListener(listener: FwErrorListener) {
        clientErrorObservable.removeListener(listener)
    }

    /**
     * Passing null stops load-state callbacks; destroy also clears this.
     */
    fun setFeedLoadListener(feedLoadListener: FeedLoadListener?) {
        this.feedLoadListener = feedLoadListener
    }

    /**
     * Unregisters any previous listener before adding the new one, so this view keeps at most one
     * listener registered at a time.
     */
    fun setOnErrorListener(listener: FwErrorListener) {
        this.errorListener?.let {
            clientErrorObservable.removeListener(it)
        }
        clientErrorObservable.addListener(listener)
        this.errorListener = listener
    }

    /**
     * Destroys the tracked pager view, if any, then clears every child of the container.
     */
    private fun removeCurrentPlayerPagerView() {
        playerPagerView?.let {
            it.destroy()
        }
        binding.container.removeAllViews()
    }

    /**
     * Removing before adding keeps the container to a single pager after repeated Ready states.
     */
    internal fun replaceCurrentPlayerPagerView(fragmentManager: FragmentManager) {
        removeCurrentPlayerPagerView()
        addCurrentPlayerPagerView(fragmentManager)
    }

    /**
     * Adds the sheet into the container view with no tag and commits the transaction.
     */
    private fun showOpenMoreDialog(openMoreDialog: OptionMenuSheetDialogFragment) {
        fragmentManager
            .beginTransaction()
            .add(
                R.id.container,
                openMoreDialog,
                null,
            ).commit()
    }

    /**
     * Idle and Preparing only toggle the loader. Ready hides the loader, rebuilds the pager and
     * then starts the shared-action collector inside this same coroutine. Empty, Loaded and
     * Loading are forwarded to the feed load listener when one is set.
     */
    private fun subscribeToViewModelActions(fragmentManager: FragmentManager) {
        uiScope.launch {
            viewModel.loadStateFlow
                .collect { loadState ->
                    when (loadState) {
                        StoryBlockState.Idle -> {
                            binding.loader.visibility = View.GONE
                        }

                        StoryBlockState.Preparing -> {
                            binding.loader.visibility = View.VISIBLE
                        }

                        StoryBlockState.Ready -> {
                            binding.loader.visibility = View.GONE
                            replaceCurrentPlayerPagerView(fragmentManager)
                            subscribeToSharedActions()
                        }

                        StoryBlockState.Empty -> {
                            feedLoadListener?.onFeedLoadStateChanged(
                                state = FeedLoadState.EmptyFeed,
                            )
                        }

                        StoryBlockState.Loaded -> {
                            feedLoadListener?.onFeedLoadStateChanged(
                                state = FeedLoadState.FeedLoaded,
                            )
                        }

                        StoryBlockState.Loading -> {
                            feedLoadListener?.onFeedLoadStateChanged(
                                state = FeedLoadState.Loading,
                            )
                        }
                    }
                }
        }
    }
}
