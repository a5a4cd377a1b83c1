/*
 * Hosts one livestream inside a pager. The fragment reads the livestream id from its arguments and
 * loads the livestream from a repository in its DI scope. It then builds the overlay widgets and
 * renders the view model's state and action flows. A start action gets a player from the
 * orchestrator, initializes it, attaches its view, wires the close and mute controls, starts
 * transcription and joins the channel, then reports the join result to the view model. A stop
 * action or view destruction tears the player down. The livestreamPlayer field and the binding
 * exist only while a view exists, and lifecycle callbacks return early when the scope has no
 * parent.
 */
package com.zendevia.player.pager.livestreamplayer.live

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.PlayerMode
import com.zendevia.common.feed.Livestream
import com.zendevia.common.isTalkbackEnabled
import com.zendevia.common.toggleKeepScreenOn
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.scope.lazyInject
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.error.FwErrorReporter
import com.zendevia.error.livestream.LivestreamError
import com.zendevia.livestream.LivestreamInitializationResult
import com.zendevia.livestream.LivestreamJoinChannelResult
import com.zendevia.livestream.LivestreamLeaveChannelResult
import com.zendevia.livestream.LivestreamMultihostController
import com.zendevia.livestream.LivestreamPlayer
import com.zendevia.livestream.LivestreamPlayerFactoryResult
import com.zendevia.livestream.LivestreamStateObservable
import com.zendevia.logger.LogTarget
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.layoutManager.PreviousNextVideoLayoutManager
import com.zendevia.player.common.makeFitMode
import com.zendevia.player.common.makeFullScreen
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.widget.close.CloseView
import com.zendevia.player.common.widget.livebadge.LiveBadgeView
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentLiveBinding
import com.zendevia.player.pager.livestreamplayer.internal.live.LiveUiAction
import com.zendevia.player.pager.livestreamplayer.internal.live.LiveUiState
import com.zendevia.player.pager.livestreamplayer.internal.live.LiveViewModel
import com.zendevia.player.pager.livestreamplayer.internal.live.LivestreamPlayerView
import com.zendevia.player.pager.livestreamplayer.internal.live.livestreamLiveScope
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessagesView
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.presentation.HeartView
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.uikit.toPlayable
import com.zendevia.uikit.util.KeyboardUtils
import com.zendevia.utility.setOnSingleClick
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Passes itself to PreviousNextVideoLayoutManager as the click listener, and both callbacks
 * forward straight to the view model.
 */
class LiveFragment :
    ScopeAwareFragment(),
    PreviousNextVideoLayoutManager.OnPreviousNextVideoClickListener {

    /**
     * Built from livestreamId on first access, so nothing may read it before onCreate assigns the
     * id; reading it earlier throws for the uninitialized lateinit.
     */
    override val scope: DiScope by lazy {
        livestreamLiveScope(livestreamId)
    }
    /**
     * Resolved by the "embedInstanceId" qualifier and used only to initialize the PiP-aware
     * container.
     */
    private val embedInstanceId: String by lazyInject("embedInstanceId")

    private val viewModel: LiveViewModel by lazyViewModel()
    private val playerSharedViewModel: PlayerSharedViewModel by lazyInject()
    private val playerOrchestrator: PlayerOrchestrator by lazyInject()
    private val isMuteButtonVisible: Boolean by lazyInject("MUTE_BUTTON_VISIBILITY_QUALIFIER")

    private val playerMode: PlayerMode by lazyInject()

    private val logger: LivestreamLogger by lazyInject()
    private val errorReporter: FwErrorReporter by lazyInject()

    /**
     * Null until getLivestreamPlayer succeeds, and set back to null by stopLivestreamPlayer and
     * onDestroyView; while set, later start requests reuse this instance instead of asking the
     * orchestrator again.
     */
    private var livestreamPlayer: LivestreamPlayer? = null

    private var _binding: FwLivestreamPlayerFragmentLiveBinding? = null

    /**
     * Throws NullPointerException outside the window between onCreateView and onDestroyView, and
     * so does every getter below that goes through it.
     */
    internal val binding: FwLivestreamPlayerFragmentLiveBinding
        get() = _binding!!

    private var keyboardUtils: KeyboardUtils? = null

    /**
     * Holds the latest start request; a new start cancels it before launching another, so only one
     * player fetch runs at a time.
     */
    private var getPlayerJob: Job? = null

    /**
     * Runs the transcription collection for the current player and is cancelled and cleared in
     * stopLivestreamPlayer.
     */
    private var transcriptionJob: Job? = null

    /**
     * Assigned in initViews, which onViewCreated skips when initialization is skipped, so it can
     * stay unassigned.
     */
    internal lateinit var previousNextVideoLayoutManager: PreviousNextVideoLayoutManager

    /**
     * Starts disabled. It is enabled when the shopping overlay is shown or product details open,
     * and disabled when the overlay is dismissed; while enabled, back presses go to the overlay
     * instead of the default handling.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            shoppingOverlay.backButtonPressed()
        }
    }

    /**
     * Must be assigned before super.onCreate, because the lazy scope reads it.
     */
    private lateinit var livestreamId: String

    /**
     * Assigned in onCreate only when initialization is not skipped; view setup and PiP handling
     * read it and run after the same check.
     */
    private lateinit var livestream: Livestream

    private val audioStateObservable: AudioStateObservable by lazyInject()

    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider by lazyInject()

    /**
     * The launch is bound to the view lifecycle owner, so it is skipped while no view exists.
     * It is added in onCreate and removed in onDetach.
     */
    private val accessibilityStateChangeListener =
        AccessibilityManager.TouchExplorationStateChangeListener { isEnabled ->
            viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch {
                applyTalkbackMode(isEnabled)
            }
        }

    // No parent scope means the DI setup was skipped for this fragment
    private val initializationSkipped: Boolean
        get() = scope.parentScope == null

    /**
     * Returns at once if a player already exists. On Success the field is set; on any error it
     * stays null, so the caller's null check ends the start. Only MissingModule is reported to the
     * error reporter and logged externally; the other four errors are logged as warnings only.
     */
    private suspend fun getLivestreamPlayer(livestream: Livestream) {
        if (livestreamPlayer != null) return
        val result = playerOrchestrator.getLivestreamPlayer(livestream)
        when (result) {
            is LivestreamPlayerFactoryResult.Success -> {
                livestreamPlayer = result.livestreamPlayer
            }

            LivestreamPlayerFactoryResult.Error.MissingModule -> {
                errorReporter.report(LivestreamError.MissingLivestreamInitializer.INSTANCE)
                logger.e("Livestream module is missing!", LogTarget.EXTERNAL)
            }

            LivestreamPlayerFactoryResult.Error.FetchSettingsError,
            LivestreamPlayerFactoryResult.Error.InvalidPayload,
            LivestreamPlayerFactoryResult.Error.UnknownPayload,
            LivestreamPlayerFactoryResult.Error.InvalidPlaybackUrl -> {
                logger.w("Error initializing livestream! $result")
            }
        }
    }

    /**
     * Like livestreamPlayerView below, this resolves through the binding on each access, so it is
     * valid only while the view exists.
     */
    private val shoppingOverlay: ShoppingOverlay
        get() = binding.shoppingOverlay

    private val livestreamPlayerView: LivestreamPlayerView
        get() = binding.livestreamPlayerView

    /**
     * Receives each action from the view model's uiAction flow. Any action type not listed here is
     * ignored.
     */
    internal fun handleUiAction(uiAction: LiveUiAction) {
        when (uiAction) {
            is LiveUiAction.StartLivestreamPlayer -> {
                // Muting happens before the player is requested, in the same call, so the audio
                // state is already muted when the mute toggle is bound to the new player.
                if (uiAction.startMuted) {
                    audioStateObservable.mute()
                }
                startLivestreamPlayer(uiAction.livestream)
            }
            LiveUiAction.StopLivestreamPlayer -> stopLivestreamPlayer()

            is LiveUiAction.PrepareShopping -> {
                // Uses the livestream loaded in onCreate, and ties the overlay to this fragment's
                // lifecycle and child fragment manager.
                shoppingOverlay.prepare(
                    livestream,
                    uiAction.products,
                    parentLifecycle = lifecycle,
                    fragmentManager = childFragmentManager
                )
            }

            is LiveUiAction.RequestShoppingHydration -> {
                shoppingOverlay.requestHydration()
            }

            is LiveUiAction.UpdateShoppingProducts -> {
                shoppingOverlay.updateProducts(uiAction.products)
            }

            is LiveUiAction.ToggleProductSoldOut -> {
                toggleProductSoldOut(
                    uiAction.productInternalId,
                    uiAction.isSoldOut
                )
            }

            is LiveUiAction.ShowShoppingOverlay -> {
                shoppingOverlay.openProductList()
            }

            is LiveUiAction.ShowShoppingProductDetails -> {
                shoppingOverlay.showProductDetails(uiAction.product)
                // Opening details directly enables back handling here, alongside the overlay's own
                // shown listener.
                onBackPressedCallback.isEnabled = true
            }

            else -> Unit
        }
    }

    companion object {
        private const val LIVESTREAM_ID_ARG = "livestream_id_key"

        /**
         * The parent scope id is stored under the key the scope setup reads, and the livestream id
         * goes under LIVESTREAM_ID_ARG, which onCreate requires; a fragment created without both
         * will fail or skip initialization.
         */
        fun newInstance(parentScopeId: String, livestreamId: String): LiveFragment {
            return LiveFragment().apply {
                arguments = Bundle()
                    .apply {
                        putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                        putString(LIVESTREAM_ID_ARG, livestreamId)
                    }
            }
        }
    }

    /**
     * The previous/next manager is created first so the lateinit is set before anything else runs.
     * Most of the init helpers return early in the compact story block view, leaving those widgets
     * unconfigured there.
     */
    private fun initViews(binding: FwLivestreamPlayerFragmentLiveBinding) {
        initPreviousNextVideoLayoutManager()
        initPipAwareContainer()
        initTitleBar(binding)
        initAnnouncement(binding)
        initChatComponents(binding)
        initShopping()
        initHeart(binding)
        initHighlightedProducts(binding)
        initChatMessageView()
        initPollView(binding)
        initQuestionView(binding)

        binding.btnEnterLivestream.init {
            viewModel.onEnterLivestreamClicked()
        }
        binding.shoppingBag.setOnSingleClick {
            viewModel.onShoppingBagClicked()
        }
        enableClosingKeyboardWhenTapOutsideInput()
    }

    /**
     * The repeat-mode and talkback lambdas are passed rather than values, so the manager reads the
     * current state each time it calls them.
     */
    private fun initPreviousNextVideoLayoutManager() {
        previousNextVideoLayoutManager = PreviousNextVideoLayoutManager(
            this,
            livestream.elementId,
            null,
            { playerSharedViewModel.getRepeatMode() },
            { requireContext().isTalkbackEnabled() },
            binding.previousNextVideoLayout,
            this
        )
    }

    /**
     * Queried on each call rather than cached, so every init helper sees the provider's current
     * answer.
     */
    private fun isInCompactStoryBlockView(): Boolean {
        return storyBlockCompactStateProvider.isInCompactStoryBlockView()
    }

    private fun initPollView(binding: FwLivestreamPlayerFragmentLiveBinding) {
        if (isInCompactStoryBlockView()) return
        // The poll is non-permanent, and each visibility change is reported to the view model,
        // which can feed it back through uiState.
        binding.pollView.init(isPermanent = false) { isVisible ->
            viewModel.onPollVisibilityChanged(isVisible)
        }
    }

    private fun initQuestionView(binding: FwLivestreamPlayerFragmentLiveBinding) {
        if (isInCompactStoryBlockView()) return
        binding.questionView.init { isVisible ->
            viewModel.onQuestionVisibilityChanged(isVisible)
        }
    }

    private fun initAnnouncement(binding: FwLivestreamPlayerFragmentLiveBinding) {
        binding.announcement.init()
    }

    private fun initHighlightedProducts(binding: FwLivestreamPlayerFragmentLiveBinding) {
        if (isInCompactStoryBlockView()) return
        binding.highlightProducts.init {
            viewModel.onHighlightedProductClicked(it)
        }
    }

    /**
     * Expanding the message list shows the touch catcher, so the next tap outside collapses the
     * list and hides the catcher again.
     */
    private fun initChatMessageView() {
        if (isInCompactStoryBlockView()) return
        binding.messageListView.onChatMessageStateChangeListener = object :
            ChatMessagesView.ChatMessageUiStateChangeListener {
            override fun onExpandedStateChanged(isExpanded: Boolean) {
                if (isExpanded) {
                    binding.keyboardTouchCatcher.isVisible = true
                }
            }
        }
    }

    /**
     * Success attaches the returned engine view to the scene. WrongState is only logged, while
     * EngineFailed is also reported and logged externally; in both error cases
     * startLivestreamPlayer still goes on to join the channel.
     */
    private fun initLivestreamPlayer(livestreamPlayer: LivestreamPlayer) {
        when (val result = livestreamPlayer.initialize(playerMode)) {
            is LivestreamInitializationResult.Success -> {
                setupLivestreamPlayerView(result.livestreamView, null)
            }

            LivestreamInitializationResult.Error.WrongState -> {
                logger.w("Wrong Livestream state!")
            }

            is LivestreamInitializationResult.Error.EngineFailed -> {
                errorReporter.report(LivestreamError.EngineFailed.INSTANCE)
                logger.e("Livestream engine initialization failed!", LogTarget.EXTERNAL)
            }
        }
    }

    /**
     * Called with a null debug text by its only caller. In FIT_MODE the container is only clipped
     * to its outline; in any other mode it is made full screen.
     */
    private fun setupLivestreamPlayerView(view: View, debugText: String? = null) {
        livestreamPlayerView.hideProgress()
        livestreamPlayerView.addToScene(view)
        livestreamPlayerView.setDebugText(debugText)
        livestreamPlayerView.isVisible = true
        binding.container.apply {
            when (playerMode) {
                PlayerMode.FIT_MODE -> setClipToOutline(true)
                else -> makeFullScreen()
            }
        }
    }

    /**
     * Runs in the view lifecycle scope, so destroying the view cancels it. Nothing happens if no
     * player can be obtained, or if the player is already streaming or initializing. A player that
     * needs URL validation with a null playbackUrl is reported and never initialized. Otherwise
     * the order is: close view, engine init, current streamers, transcription, mute toggle, and
     * then joinChannel, whose result goes to the view model.
     */
    private fun startLivestreamPlayer(livestream: Livestream) {
        getPlayerJob?.cancel()
        getPlayerJob = viewLifecycleOwner.lifecycleScope.launch {
            getLivestreamPlayer(livestream)
            val livestreamPlayer = livestreamPlayer ?: return@launch

            if (!livestreamPlayer.isStreaming && !livestreamPlayer.isInitializing) {
                when {
                    livestreamPlayer.isPlaybackUrlValidationRequired && livestream.playbackUrl == null -> {
                        logger.e("Invalid Livestream playback url!", LogTarget.EXTERNAL)
                        errorReporter.report(LivestreamError.InvalidPlaybackUrl.INSTANCE)
                    }

                    else -> {
                        initCloseView(livestreamPlayer)
                        initLivestreamPlayer(livestreamPlayer)
                        (livestreamPlayer as? LivestreamMultihostController)?.updateActiveStreamers(
                            viewModel.activeStreamers.value
                        )
                        // Kept in its own job so stopLivestreamPlayer can cancel it without
                        // touching the start job.
                        transcriptionJob = viewLifecycleOwner.lifecycleScope.launch {
                            collectTranscriptionStrings(livestreamPlayer, this@LiveFragment)
                        }
                        binding.titleBar.muteToggle.init(
                            muteController = livestreamPlayer,
                            playable = livestream.toPlayable(),
                            audioStateObservable = audioStateObservable
                        )

                        // All three join errors go to onLivestreamStartFailed with the exact
                        // result, including AlreadyJoined.
                        when (val result = livestreamPlayer.joinChannel()) {
                            is LivestreamJoinChannelResult.Success -> {
                                viewModel.onLivestreamStarted()
                            }
                            LivestreamJoinChannelResult.Error.WrongState,
                            LivestreamJoinChannelResult.Error.ErrorJoining,
                            LivestreamJoinChannelResult.Error.AlreadyJoined -> {
                                viewModel.onLivestreamStartFailed(result)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a player. If a player exists but is not initialized, the method also
     * returns early, the field keeps its reference and the transcription job keeps running.
     */
    private fun stopLivestreamPlayer() {
        val livestreamPlayer = livestreamPlayer ?: return

        if (!livestreamPlayer.isInitialized) return

        // The scene is cleared and the player destroyed for every leave result, before the
        // reference below is dropped.
        when (livestreamPlayer.leaveChannel()) {
            LivestreamLeaveChannelResult.Success,
            LivestreamLeaveChannelResult.Error.NotJoined,
            LivestreamLeaveChannelResult.Error.WrongState -> {
                livestreamPlayerView.clearScene()
                livestreamPlayer.destroy()
            }
        }
        // Clearing the field makes the next StartLivestreamPlayer action request a fresh player
        // from the orchestrator.
        transcriptionJob?.cancel()
        transcriptionJob = null
        this.livestreamPlayer = null
    }

    /**
     * Both the text input and the emoji panel report sends to the view model. Any focus change on
     * the input hides the emoji panel, and the emoji button toggles it.
     */
    private fun initChatComponents(binding: FwLivestreamPlayerFragmentLiveBinding) {
        if (isInCompactStoryBlockView()) return
        binding.chatInput.init {
            viewModel.onChatMessageSent()
        }
        binding.emojiView.init {
            viewModel.onChatMessageSent()
        }
        binding.messageListView.init()
        binding.chatInput.setOnFocusChangeListener { hasFocus ->
            viewModel.onChatInputFocusChanged(hasFocus)
            binding.emojiView.isVisible = false
        }
        binding.chatInput.setOnEmojiClickListener {
            binding.emojiView.isVisible = !this.binding.emojiView.isVisible
        }
        binding.updateUsername.init()
        binding.pinnedMessage.init()
    }

    // region close view
    private fun initCloseView(livestreamStateObservable: LivestreamStateObservable) {
        // Close goes to this fragment's view model and fullscreen to the shared view model; the
        // player is passed as the state source the close view observes.
        binding.titleBar.close.init(
            onCloseClickListener = {
                viewModel.onCloseClicked()
            },
            onFullscreenClickListener = {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnFullScreenClicked)
            },
            playbackSource = CloseView.PlaybackSource.Livestream(livestreamStateObservable)
        )
    }

    // endregion

    private fun initHeart(binding: FwLivestreamPlayerFragmentLiveBinding) {
        if (isInCompactStoryBlockView()) return
        val params = HeartView.Params(200, 500)
        binding.heart.init(params) {
            viewModel.onHeartSent()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun enableClosingKeyboardWhenTapOutsideInput() {
        if (isInCompactStoryBlockView()) return
        // Returning false leaves the touch unconsumed. On ACTION_DOWN the catcher drops input
        // focus, collapses the messages and hides itself until the keyboard or an expanded list
        // shows it again.
        binding.keyboardTouchCatcher.setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                binding.chatInput.clearInputFocus()
                binding.messageListView.collapseView()
                binding.keyboardTouchCatcher.isGone = true
            }

            false
        }
        // keyboardUtils is assigned in onViewCreated before initViews runs, so this observer is
        // registered whenever this line is reached.
        keyboardUtils?.observerKeyboardStateChanges(requireActivity()) { isVisible ->
            if (isVisible) binding.keyboardTouchCatcher.isVisible = true
        }
    }

    /**
     * Applies every visibility flag on each emission, so each widget always matches the latest
     * state and none keeps an old value.
     */
    internal fun renderUiState(
        binding: FwLivestreamPlayerFragmentLiveBinding,
        uiState: LiveUiState
    ) {
        binding.btnEnterLivestream.isVisible = uiState.isEnterBtnVisible
        binding.titleBar.viewerCount.isVisible = uiState.isTitleVisible
        binding.heart.isVisible = uiState.isHeartVisible
        binding.chatInput.isVisible = uiState.isChatInputVisible
        binding.messageListView.isVisible = uiState.isChatMessagesVisible
        binding.pinnedMessage.isVisible = uiState.isPinnedMessageVisible
        binding.updateUsername.isVisible = uiState.isUpdateNameVisible
        binding.highlightProducts.isVisible = uiState.isHighlightedProductsVisible
        binding.pollView.isVisible = uiState.isPollVisible
        binding.questionView.isVisible = uiState.isQuestionVisible
        binding.shoppingBag.isVisible = uiState.isShoppingBagVisible
        binding.bottomButtonsContainer.isVisible = uiState.isBottomButtonsVisible

        // Reads the fragment's binding, which is the same object onViewCreated passes in.
        this.binding.previousNextVideoLayout.nextVideoContainer.isVisible = uiState.isSwipeAllowed
        this.binding.previousNextVideoLayout.prevVideoContainer.isVisible = uiState.isSwipeAllowed

        binding.liveTranscriptionView.isVisible = uiState.isLiveCaptionVisible

        // Skipped while the fragment has no activity.
        activity?.toggleKeepScreenOn(uiState.keepScreenOn)
    }

    /**
     * FIT_MODE sets the player to fit, clips the container and applies fit layout; any other mode
     * becomes full bleed with no clipping and full-screen layout.
     */
    private fun setPlayerMode(playerMode: PlayerMode, container: ConstraintLayout) {
        if (playerMode == PlayerMode.FIT_MODE) {
            livestreamPlayer?.setPlayerMode(playerMode)
            container.clipToOutline = true
            container.makeFitMode()
        } else {
            livestreamPlayer?.setPlayerMode(PlayerMode.FULL_BLEED_MODE)
            container.clipToOutline = false
            container.makeFullScreen()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as FragmentActivity).onBackPressedDispatcher.addCallback(onBackPressedCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing id throws IllegalArgumentException with this message.
        livestreamId = requireNotNull(arguments?.getString(LIVESTREAM_ID_ARG)) {
            "Cannot proceed without livestream id!"
        }
        super.onCreate(savedInstanceState)

        // When the scope has no parent, onCreate stops here: livestream stays unassigned and no
        // accessibility listener is added.
        if (initializationSkipped) return

        // Throws IllegalStateException if the scope cannot provide the repository.
        val repository = scope.provideOrNull<BasicFeedElementRepository>(
            createKey("", BasicFeedElementRepository::class.java),
            ParametersHolder()
        ) ?: error("No value found for type ${BasicFeedElementRepository::class.java}")
        // The cast throws ClassCastException if the element with this id is not a Livestream.
        livestream = repository.getFeedElementById(livestreamId) as Livestream

        setupAccessibilityListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflater passed in is ignored, and the view is inflated without the container as
        // parent.
        _binding = FwLivestreamPlayerFragmentLiveBinding.inflate(LayoutInflater.from(context))
        return binding.root
    }

    /**
     * Returns before any setup when initialization is skipped. keyboardUtils must be set before
     * initViews, which registers the keyboard observer with it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (initializationSkipped) return

        keyboardUtils = scope.provideOrNull<KeyboardUtils>(
            createKey("", KeyboardUtils::class.java),
            ParametersHolder()
        ) ?: error("No value found for type ${KeyboardUtils::class.java}")

        initViews(binding)

        playerSharedViewModel.onUpdateFeedElementState()

        // lifecycleScope dispatches on the immediate main dispatcher, so these collectors
        // subscribe before viewModel.onViewCreated at the end runs.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { uiState ->
                renderUiState(binding, uiState)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiAction.collect { uiAction ->
                handleUiAction(uiAction)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels an unfinished update when a newer last feed item arrives.
            playerSharedViewModel.lastFeedItemFlow.collectLatest { lastFeedItem ->
                updateArrowsAndPlayerBehavior(lastFeedItem)
            }
        }

        // Only players that are also LivestreamMultihostController receive streamer updates; with
        // no player the values are dropped here, and startLivestreamPlayer pushes the current
        // value itself.
        viewModel.activeStreamers.onEach { streamers ->
            (livestreamPlayer as? LivestreamMultihostController)?.updateActiveStreamers(streamers)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.onViewCreated()
    }

    /**
     * Pairs with removeAccessibilityListener in onDetach. Both use the same listener instance, so
     * the removal matches this registration.
     */
    private fun setupAccessibilityListener() {
        val accessibilityManager =
            requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityManager.addTouchExplorationStateChangeListener(
            accessibilityStateChangeListener
        )
    }

    private fun removeAccessibilityListener() {
        val accessibilityManager =
            requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityManager.removeTouchExplorationStateChangeListener(
            accessibilityStateChangeListener
        )
    }

    private fun initPipAwareContainer() {
        if (isInCompactStoryBlockView()) return
        // Skipped in the compact story block view, like the other overlay widgets.
        binding.pipAwareContainer.init(embedInstanceId)
    }

    private fun initTitleBar(binding: FwLivestreamPlayerFragmentLiveBinding) {
        binding.titleBar.muteToggle.isVisible = isMuteButtonVisible
        // A null caption is shown as an empty title.
        binding.titleBar.title.setTitle(livestream.elementCaption.orEmpty())
        binding.titleBar.more.init(livestream.elementLogo)
        binding.titleBar.more.setOnClickListener { viewModel.onMoreClicked() }
        binding.titleBar.liveBadge.setBadgeType(LiveBadgeView.BadgeType.Live)
        binding.titleBar.viewerCount.init()
    }

    private fun initShopping() {
        // The overlay gets this fragment's scope id. Its shown and dismiss callbacks below keep
        // the back callback enabled exactly while it is open.
        shoppingOverlay.setParentScopeId(scope.scopeId)
        shoppingOverlay.setOnShoppingEventListener { event ->
            viewModel.onShoppingEvent(event, livestream)
        }

        shoppingOverlay.setOnDismissListener {
            onBackPressedCallback.isEnabled = false
        }

        shoppingOverlay.setOnShownListener {
            onBackPressedCallback.isEnabled = true
        }
    }

    override fun onStart() {
        super.onStart()
        if (initializationSkipped) return
        viewModel.onStart()
    }

    /**
     * Pause stops in the compact story block view and stop stops otherwise, so one pause-then-stop
     * cycle calls onStopped once if the compact state does not change in between.
     */
    override fun onPause() {
        super.onPause()
        if (initializationSkipped) return

        if (isInCompactStoryBlockView()) {
            viewModel.onStopped()
        }
    }

    override fun onStop() {
        super.onStop()
        if (initializationSkipped) return

        if (!isInCompactStoryBlockView()) {
            viewModel.onStopped()
        }
    }

    private fun toggleProductSoldOut(productInternalId: String, isSoldOut: Boolean) {
        binding.shoppingOverlay.toggleProductSoldOut(productInternalId, isSoldOut)
    }

    override fun onPreviousVideoClicked() {
        viewModel.onPreviousClicked()
    }

    override fun onNextVideoClicked() {
        viewModel.onNextClicked()
    }

    /**
     * The player is destroyed with the view and the field is cleared. The binding is
     * nulled last because the calls above read it.
     */
    override fun onDestroyView() {
        // Unlike stopLivestreamPlayer, no leaveChannel call is made here and the scene is not
        // cleared. The start and transcription jobs end with the view lifecycle scope.
        livestreamPlayer?.destroy()
        livestreamPlayer = null
        binding.liveTranscriptionView.destroy()
        keyboardUtils?.destroy()
        shoppingOverlay.destroy()
        _binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        // Runs before super.onDetach while the context is still available; the back callback is
        // removed after it.
        removeAccessibilityListener()
        super.onDetach()
        onBackPressedCallback.remove()
    }

    /**
     * Only acts for the visible element in a non-full-bleed mode. For example, with FIT_MODE,
     * entering PiP switches the player and container to full bleed, and leaving PiP calls
     * setPlayerMode with FIT_MODE again to restore clipping and fit layout.
     */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        if (initializationSkipped) return
        val visibleItemId = playerSharedViewModel.visibleElementId.value
        if (visibleItemId != livestream.elementId) return
        // A full-bleed configuration already matches the PiP layout, so no change is needed either
        // way.
        if (playerMode == PlayerMode.FULL_BLEED_MODE) return
        if (isInPictureInPictureMode) {
            setPlayerMode(PlayerMode.FULL_BLEED_MODE, binding.container)
        } else {
            setPlayerMode(playerMode, binding.container)
        }
    }
}
