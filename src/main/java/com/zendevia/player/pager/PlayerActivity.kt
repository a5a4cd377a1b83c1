/*
 * Runs a full-screen player pager whose dependencies come from a DI scope chosen by how the screen
 * was opened. Both onCreate and onNewIntent pass the intent to initPlayerPager, which reads the
 * extras, binds a scope for the entry point, gets the pager and shared view models, and starts
 * collecting their action flows. Those actions toggle the loader, replace the PlayerPagerFragment
 * or close the screen. The scope, embedInstanceId, view-model references and collector jobs are
 * shared across lifecycle callbacks. onDestroy undoes the fullscreen, story-block and scope state
 * that initialization set up.
 */
package com.zendevia.player.pager

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.PlayerMode
import com.zendevia.common.SdkStateHolder
import com.zendevia.common.di.ParentScopeHolder
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.common.toggleKeepScreenOn
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.common.provide
import com.zendevia.di.common.provideOrNull
import com.zendevia.di.scope.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.feed.fullscreen.FullscreenStateController
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.pip.PipSupportFragmentActivity
import com.zendevia.player.common.storyblock.StoryBlockCommander
import com.zendevia.player.pager.databinding.FwPlayerPagerActivityPlayerBinding
import com.zendevia.player.pager.internal.PlayerActivityViewModel
import com.zendevia.player.pager.optionmenu.OptionMenuSheetDialogFragment
import com.zendevia.viewoptions.ViewOptions
import java.io.Serializable
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class PlayerActivity : PipSupportFragmentActivity() {

    private lateinit var binding: FwPlayerPagerActivityPlayerBinding
    /**
     * Stays null when onCreate finishes early, which is why every use goes through a safe call.
     */
    private var viewModel: PlayerActivityViewModel? = null
    private var playerSharedViewModel: PlayerSharedViewModel? = null

    /**
     * Holds the id from the last handled intent, so initPlayerPager can tell when a new intent
     * targets a different instance.
     */
    private var embedInstanceId: String? = null

    /**
     * Returns an empty string until the first intent has been handled.
     */
    override fun getEmbedInstanceId(): String = embedInstanceId.orEmpty()

    /**
     * Starts as an EmptyScope and is replaced by bindDiScopeForEntryPoint with a scope built for
     * the entry point.
     */
    override var scope: DiScope = EmptyScope()

    /**
     * Holds the flow collectors started by initPlayerPager, which cancels them before starting new
     * ones so a repeated intent does not add a second collector per flow.
     */
    private val uiActionJobs: MutableList<Job> = mutableListOf()

    private val localeProvider: LocaleProvider by lazyInject()

    /**
     * Runs before onCreate, so the locale provider is resolved here lazily, and the activity's
     * resources follow its locale and layout direction.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(updatedLocaleContext(newBase))
    }

    override fun isPipEnabledBySdk(): Boolean {
        // The answer comes from a Boolean the scope provides under this qualifier string.
        return scope.provide<Boolean>("ENABLE_PIP_MODE_QUALIFIER")
    }

    /**
     * The dispatcher handles the back press first, and only after that is the shared view model
     * told.
     */
    override fun onBackPressed() {
        onBackPressedDispatcher.onBackPressed()
        playerSharedViewModel?.onEvent(PlayerSharedViewModel.UiEvent.OnBackButtonPressed)
    }

    /**
     * When either guard finishes the activity, binding is never inflated and initPlayerPager never
     * runs, so the other callbacks repeat the same checks before touching that state.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!SdkStateHolder.isSdkInitialized()) {
            finish()
            return
        }

        if (isRecreatedAfterProcessDeath) {
            finish()
            return
        }
        binding = FwPlayerPagerActivityPlayerBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        initPlayerPager(intent)

        // Each resume-player event is forwarded to the shared view model while the lifecycle is at
        // least CREATED.
        lifecycleScope.launchWhenCreated {
            resumePlayerEventFlow.collect {
                playerSharedViewModel?.onEvent(PlayerSharedViewModel.UiEvent.OnResumePlayer)
            }
        }

        // Paired with the toggleKeepScreenOn(false) call in onDestroy.
        toggleKeepScreenOn(true)
    }

    override fun onDestroy() {
        // The guards return before any teardown, because nothing was initialized when onCreate
        // exited early.
        if (!SdkStateHolder.isSdkInitialized()) {
            super.onDestroy()
            return
        }
        if (isRecreatedAfterProcessDeath) {
            super.onDestroy()
            return
        }
        val launchedFrom: EntryPoint? = intent.getSerializableExtraCompat(LAUNCH_MODE_ARG)
        // The shared view model is destroyed unless the activity came from a story block and is
        // really finishing. For example, STORY_BLOCK during a configuration change destroys it,
        // while STORY_BLOCK with isFinishing only reports that fullscreen has ended.
        if (launchedFrom != EntryPoint.STORY_BLOCK || !isFinishing) {
            playerSharedViewModel?.destroy()
        } else {
            getStoryBlockCommander()?.onStoryBlockFullScreenChanged(false)
        }

        // Only when the scope provides a ParentScopeHolder with a scope is this scope detached
        // from its parent and its modules cleared.
        getParentScopeHolder()?.scope?.let {
            scope.parentScope = null
            scope.modules.clear()
        }
        // Clears the fullscreen owner that initPlayerPager set to embedInstanceId.
        getFullscreenStateController()?.setFullscreen(null)
        toggleKeepScreenOn(false)
        super.onDestroy()
    }

    /**
     * A null intent is ignored. A valid one re-runs initialization, which may rebind DI to a
     * different instance.
     */
    override fun onNewIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        if (!SdkStateHolder.isSdkInitialized()) {
            finish()
            return
        }

        if (isRecreatedAfterProcessDeath) {
            finish()
            return
        }
        initPlayerPager(intent)
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        if (!SdkStateHolder.isSdkInitialized()) {
            finish()
            return
        }

        if (isRecreatedAfterProcessDeath) {
            finish()
            return
        }
        // Runs on every resume, not once in onCreate, so the bars are hidden again whenever the
        // activity comes back to the foreground.
        hideSystemNavigationUI()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (!SdkStateHolder.isSdkInitialized()) {
            finish()
            return
        }

        if (isRecreatedAfterProcessDeath) {
            finish()
            return
        }
        // If the mode changes while the lifecycle is only CREATED and not started, the story-block
        // and fullscreen state is cleared and the activity finishes.
        if (lifecycle.currentState == Lifecycle.State.CREATED) {
            getStoryBlockCommander()?.onStoryBlockFullScreenChanged(false)
            getFullscreenStateController()?.setFullscreen(null)
            finish()
        }
    }

    private fun hideSystemNavigationUI() {
        // Draws edge to edge, hides the status and navigation bars, and lets a swipe show them
        // briefly.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val windowInsetsController = WindowInsetsControllerCompat(window, binding.mainContainer)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    /**
     * The order matters: the old DI is unbound, the new scope is bound, and only then are view
     * models and flows resolved from it.
     */
    private fun initPlayerPager(intent: Intent) {
        // Throws IllegalArgumentException when the intent lacks the embed instance id.
        val currentEmbedInstanceId = requireNotNull(
            intent.getStringExtra(EMBED_INSTANCE_ID_ARG),
        ) { "Cannot proceed without EmbedInstanceId!" }

        val launchMode: EntryPoint? = intent.getSerializableExtraCompat(LAUNCH_MODE_ARG)
        if (launchMode == EntryPoint.STORY_BLOCK) {
            getStoryBlockCommander()?.onStoryBlockFullScreenChanged(true)
        }
        val currentIndex = intent.getIntExtra(SELECTED_INDEX, 0)
        // If the screen already showed a different, non-blank instance, the old DI binding is
        // released before the new one is made.
        if (!embedInstanceId.isNullOrBlank() && currentEmbedInstanceId != embedInstanceId) {
            unbindDi()
        }
        // launchMode!! throws if the intent carries no entry-point extra.
        bindDiScopeForEntryPoint(intent, launchMode!!, currentEmbedInstanceId)
        this.embedInstanceId = currentEmbedInstanceId
        getFullscreenStateController()?.setFullscreen(embedInstanceId)
        // The ViewModelProvider key adds the scope id, so each scope gets its own
        // PlayerActivityViewModel inside this activity's store.
        val viewModelKey = createKey("", PlayerActivityViewModel::class.java)
        viewModel = ViewModelProvider(
            this,
            summonFactory(viewModelKey, ParametersHolder()) as ViewModelProvider.Factory,
        ).get(
            viewModelKey.getViewModelKey(scope.scopeId),
            PlayerActivityViewModel::class.java,
        )

        val sharedPlayerViewModel = scope.provide<PlayerSharedViewModel>()
        playerSharedViewModel = sharedPlayerViewModel
        // init() is called on every intent, including repeated intents for the same scope.
        sharedPlayerViewModel.init()

        uiActionJobs.forEach { it.cancel() }
        uiActionJobs.add(
            lifecycleScope.launch {
                viewModel?.actionsFlow?.collect {
                    handleViewModelAction(it)
                }
            },
        )
        // The player mode is read once per intent and captured for every OpenMore action this
        // collector handles.
        val playerMode = scope.provide<PlayerMode>()
        uiActionJobs.add(
            lifecycleScope.launch {
                playerSharedViewModel?.actionFlow?.collect { action ->
                    when (action) {
                        is PlayerSharedViewModel.Action.OpenMore -> OptionMenuSheetDialogFragment.newInstance(
                            parentScopeId = scope.scopeId,
                            feedElement = action.feedElement,
                            playerMode = playerMode,
                        ).show(supportFragmentManager, null)

                        is PlayerSharedViewModel.Action.UpdatePlayerStatus ->
                            updatePlayerState(action.isPlaying, action.contentId)

                        is PlayerSharedViewModel.Action.NotifyFullScreenClicked -> {
                            // Only the story-block entry reacts to a fullscreen click: it finishes
                            // and then notifies the commander with true.
                            if (launchMode == EntryPoint.STORY_BLOCK) {
                                finish()
                                getStoryBlockCommander()?.onStoryBlockFullScreenChanged(true)
                            }
                        }

                        else -> Unit // no-op
                    }
                }
            },
        )
        // Starts the pager view model at the selected index, which is 0 when the intent omits it.
        viewModel?.onEvent(PlayerActivityViewModel.UiEvent.OnCreated(currentIndex))
    }

    internal fun handleViewModelAction(action: PlayerActivityViewModel.UiAction) {
        when (action) {
            is PlayerActivityViewModel.UiAction.ShowPlayer -> showPlayer(action.index)
            // The loader and the pager container are always shown one at a time.
            PlayerActivityViewModel.UiAction.ShowLoader -> {
                binding.container.visibility = View.GONE
                binding.loader.visibility = View.VISIBLE
            }

            PlayerActivityViewModel.UiAction.HideLoader -> {
                binding.container.visibility = View.VISIBLE
                binding.loader.visibility = View.GONE
            }

            // Fullscreen is cleared before finishing, so it does not rely on onDestroy to do it.
            PlayerActivityViewModel.UiAction.Close -> {
                getFullscreenStateController()?.setFullscreen(null)
                finish()
            }

            else -> Unit
        }
    }

    private fun showPlayer(index: Int) {
        if (!SdkStateHolder.isSdkInitialized()) {
            finish()
            return
        }
        if (isRecreatedAfterProcessDeath) {
            finish()
            return
        }
        // Guards against a call arriving before any intent has set the instance id.
        if (embedInstanceId == null) return

        // Any existing pager fragment is removed in its own commit before the new one is added, so
        // only one pager sits in the container.
        supportFragmentManager.fragments
            .filterIsInstance<PlayerPagerFragment>().firstOrNull()?.let { fragment ->
                supportFragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commit()
            }

        val playerPagerFragment = PlayerPagerFragment.newInstance(index = index)
        supportFragmentManager.beginTransaction()
            .add(R.id.container, playerPagerFragment, null)
            .commit()
    }

    private fun updatedLocaleContext(context: Context): Context {
        val configuration = context.resources.configuration
        // The configuration from the incoming context's resources gets the provider's locale and
        // layout direction, and a context built from it is returned.
        configuration.setLocale(localeProvider.locale)
        configuration.setLayoutDirection(localeProvider.locale)
        return context.createConfigurationContext(configuration)
    }

    private fun bindDiScopeForEntryPoint(intent: Intent, launchMode: EntryPoint, embedInstanceId: String) {
        when (launchMode) {
            // Feed-view and story-block entries build their scope first and then bind it under the
            // parent scope id from the intent.
            EntryPoint.FEED_VIEW -> {
                val diParentScopeId = requireNotNull(
                    intent.getStringExtra("DI_PARENT_SCOPE_ID_ARG"),
                ) { "Cannot proceed without DI Parent Scope ID!" }
                this.scope = feedViewPlayerActivityScope(this, embedInstanceId)
                this.bindDi(diParentScopeId)
            }

            // The deep link binds to the parent only long enough to read its ViewOptions, unbinds,
            // and then builds its own scope from those options.
            EntryPoint.DEEP_LINK -> {
                val diParentScopeId = requireNotNull(
                    intent.getStringExtra("DI_PARENT_SCOPE_ID_ARG"),
                ) { "Cannot proceed without DI Parent Scope ID!" }
                bindDi(diParentScopeId)
                val viewOptions: ViewOptions = scope.provide()
                unbindDi()
                this.scope = deepLinkPlayerActivityScope(this, embedInstanceId, viewOptions = viewOptions)
                // the deep link scope is bound without an explicit parent scope id
                this.bindDi()
            }

            EntryPoint.STORY_BLOCK -> {
                val diParentScopeId = requireNotNull(
                    intent.getStringExtra("DI_PARENT_SCOPE_ID_ARG"),
                ) { "Cannot proceed without DI Parent Scope ID!" }
                this.scope = storyBlockPlayerActivityScope(embedInstanceId)
                this.bindDi(diParentScopeId)
            }
        }
    }

    /**
     * API 33 and newer use the typed overload. Older APIs cast with as?, so a value of another
     * type yields null.
     */
    private inline fun <reified T : Serializable> Intent.getSerializableExtraCompat(key: String): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getSerializableExtra(key, T::class.java)
        } else {
            @Suppress("DEPRECATION")
            getSerializableExtra(key) as? T
        }

    /**
     * This lookup and the next two return null when the current scope has no such binding, and
     * every caller handles that with a safe call.
     */
    private fun getFullscreenStateController() = scope.provideOrNull<FullscreenStateController>()

    private fun getParentScopeHolder() = scope.provideOrNull<ParentScopeHolder>()

    internal fun getStoryBlockCommander() = scope.provideOrNull<StoryBlockCommander>()

    /**
     * Passed as a Serializable extra and read back with getSerializableExtraCompat.
     */
    internal enum class EntryPoint { FEED_VIEW, DEEP_LINK, STORY_BLOCK }

    companion object {

        private const val SELECTED_INDEX = "selected_index"
        private const val EMBED_INSTANCE_ID_ARG = "embed_instance_id_arg"
        private const val LAUNCH_MODE_ARG = "launch_mode_arg"

        /**
         * Builds the only intent shape initPlayerPager accepts: a parent scope id, an embed
         * instance id, an entry point and an index.
         */
        fun getIntent(
            context: Context,
            parentScopeId: String,
            embedInstanceId: String,
            entryPoint: EntryPoint,
            selectedIndex: Int,
        ): Intent {
            return Intent(context, PlayerActivity::class.java).apply {
                // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not
                // an activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                putExtra(EMBED_INSTANCE_ID_ARG, embedInstanceId)
                putExtra(SELECTED_INDEX, selectedIndex)
                putExtra(LAUNCH_MODE_ARG, entryPoint)
            }
        }
    }
}
