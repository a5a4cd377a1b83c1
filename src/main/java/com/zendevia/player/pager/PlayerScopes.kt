/*
 * Builds the dependency scopes of the player screen. embedBindings registers what one embedding
 * owns, and playerScope layers a scope on the player core module holding sharing, story block,
 * feed loading, orchestration and the view models. The three activity scope functions choose the
 * shape for each entry point: a feed view player with no embedding bindings of its own, a link
 * player that adds the whole embedding, and a story block player that adds only the compact state
 * and the activity view model. Nullable view options fall back to PlayerOption defaults
 * throughout.
 */
package com.zendevia.player.pager

import android.app.Activity
import android.content.Context
import com.zendevia.ads.AdSettingsRepository
import com.zendevia.ads.AdsRepository
import com.zendevia.ads.internal.DefaultAdSettingsRepository
import com.zendevia.ads.internal.DefaultAdsRepository
import com.zendevia.common.AUTO_PLAY_ON_COMPLETE_QUALIFIER
import com.zendevia.common.PlayerMode
import com.zendevia.common.di.ParentScopeHolder
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.getPlayerCoreScopedModule
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.di.android.viewModel
import com.zendevia.di.functions.scope
import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DiScope
import com.zendevia.error.FwErrorObservable
import com.zendevia.error.FwErrorReporter
import com.zendevia.error.internal.FwErrorHub
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.fullscreen.FullscreenStateController
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.feed.fullscreen.internal.FullscreenState
import com.zendevia.feed.internal.DefaultFeedRepository
import com.zendevia.feed.internal.log.FeedLogger
import com.zendevia.feed.websocket.FeedWebSocketService
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.ShareContentHelper
import com.zendevia.player.common.internal.log.PlayerLogger
import com.zendevia.player.common.share.ShareCurrentContentUseCase
import com.zendevia.player.common.share.ShareResourceProvider
import com.zendevia.player.common.analytics.AnalyticsEventsMapper
import com.zendevia.player.common.internal.storyblock.StoryBlockHelper
import com.zendevia.player.common.storyblock.StoryBlockCommander
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockEnteredLivestreamController
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.pager.internal.PlayerActivityViewModel
import com.zendevia.player.pager.internal.PlayerFeedElementRepository
import com.zendevia.player.pager.internal.PlayerPagerViewModel
import com.zendevia.player.pager.internal.lazy.DefaultLazyLoader
import com.zendevia.player.pager.internal.lazy.LazyLoader
import com.zendevia.player.pager.internal.log.PlayerFeedElementRepositoryLogger
import com.zendevia.player.pager.internal.log.PlayerPagerLogger
import com.zendevia.viewoptions.LogoConfig
import com.zendevia.viewoptions.PlayerOption
import com.zendevia.viewoptions.ViewOptions

/** How many elements after the current one the pager loads ahead. */
private const val FIRST_NEXT_ITEM_SIZE = 3

/**
 * What every embedding (feed view, story block, a player opened from a link) binds: its view
 * options and their values, its feed and ads, its error hub, fullscreen state and parent holder.
 */
internal fun DiModule.embedBindings(embedInstanceId: String, viewOptions: ViewOptions) {
    singleProvide<ViewOptions> { viewOptions }
    singleProvide<String>("embedInstanceId") { embedInstanceId }
    // A missing feed resource becomes Discovery; FeedResourceInfoProvider reads this binding, not
    // the raw option.
    singleProvide<FeedResource> { viewOptions.baseOption.feedResource ?: FeedResource.Discovery }
    singleProvide { FeedResourceInfoProvider(provide<FeedResource>()) }
    singleProvide<FeedRepository> { DefaultFeedRepository(provide(), provide(), provide(), provide()) }
    singleProvide<AdSettingsRepository> { DefaultAdSettingsRepository(provide(), provide(), provide()) }
    singleProvide<AdsRepository> { DefaultAdsRepository(provide(), provide("REDIRECT_COUNT_QUALIFIER"), provide()) }
    // One hub behind both interfaces, so errors sent through FwErrorReporter reach observers of
    // FwErrorObservable in the same embedding; it is created when embedBindings runs, not inside a
    // provider.
    val errorHub = FwErrorHub()
    singleProvide<FwErrorObservable> { errorHub }
    singleProvide<FwErrorReporter> { errorHub }
    // Same pattern: controller and holder are one FullscreenState, so a change made through the
    // controller is what the holder reports.
    val fullscreenState = FullscreenState()
    singleProvide<FullscreenStateController> { fullscreenState }
    singleProvide<FullscreenStateHolder> { fullscreenState }
    singleProvide { ParentScopeHolder() }
    // Each nullable option falls back to its PlayerOption default; for example a null
    // enablePipMode binds DEFAULT_ENABLE_PIP_MODE under ENABLE_PIP_MODE_QUALIFIER.
    singleProvide<PlayerMode> { viewOptions.playerOption.playerMode ?: PlayerOption.DEFAULT_PLAYER_MODE }
    singleProvide<LogoConfig> { viewOptions.playerOption.logoConfig ?: PlayerOption.DEFAULT_LOGO_CONFIG }
    singleProvide<Boolean>("ENABLE_PIP_MODE_QUALIFIER") {
        viewOptions.playerOption.enablePipMode ?: PlayerOption.DEFAULT_ENABLE_PIP_MODE
    }
    // Looked up with this same qualifier by PlayerSharedViewModel and PlayerPagerViewModel in
    // playerScope.
    singleProvide<Boolean>(AUTO_PLAY_ON_COMPLETE_QUALIFIER) {
        viewOptions.playerOption.autoPlayOnComplete ?: PlayerOption.DEFAULT_AUTO_PLAY_ON_COMPLETE
    }
}

/**
 * A scope holding the player: its engines (player core module) and the state every page shares,
 * the pager's feed and view models. [isStoryBlock] tells the pages they play inside a story block.
 */
internal fun playerScope(activity: Context, isStoryBlock: Boolean, bindings: DiModule.() -> Unit = {}): DiScope =
    scope(getPlayerCoreScopedModule()).apply {
        // Read from the new scope before entering module; FeedWebSocketService and
        // PlayerOrchestrator are built with it, which ties them to this scope.
        val scopeId = scopeId
        module {
            // Caller bindings go first: deepLinkPlayerActivityScope adds the whole embedding here,
            // while the feed view variant passes the empty default, so values such as ViewOptions
            // and embedInstanceId must then resolve from outside this module.
            bindings()
            // The activity argument must be an Activity for this cast to succeed.
            singleProvide { ShareResourceProvider(activity as Activity) }
            singleProvide { ShareContentHelper(activity) }
            singleProvide {
                ShareCurrentContentUseCase(
                    provide(), provide(), provide(), PlayerLogger("Share"), provide(), provide(), provide(), provide(),
                    provide("embedInstanceId"),
                )
            }
            // One StoryBlockHelper built with isStoryBlock sits behind three interfaces, so
            // commands through StoryBlockCommander change what StoryBlockObservable reports.
            val storyBlockHelper = StoryBlockHelper(isStoryBlock)
            singleProvide<StoryBlockObservable> { storyBlockHelper }
            singleProvide<StoryBlockCommander> { storyBlockHelper }
            singleProvide<StoryBlockEnteredLivestreamController> { storyBlockHelper }
            singleProvide { AudioStateObservable(provide("MUTE_ON_LAUNCH_QUALIFIER"), provide()) }
            singleProvide { FeedWebSocketService(scopeId, FeedLogger("WebSocket")) }
            // Bound as LazyLoader, so callers see only firstChunk and nextFeedElement and the
            // look-ahead count stays inside DefaultLazyLoader.
            singleProvide<LazyLoader> { DefaultLazyLoader(FIRST_NEXT_ITEM_SIZE, provide(), provide(), provide()) }
            singleProvide { PlayerFeedElementRepositoryLogger() }
            singleProvide { PlayerPagerLogger() }
            singleProvide { PlayerFeedElementRepository(provide(), provide(), provide(), provide(), provide()) }
            // Resolves through the concrete binding instead of building a second repository, so
            // users of either type reach the same repository.
            singleProvide<BasicFeedElementRepository> { provide<PlayerFeedElementRepository>() }
            singleProvide { AnalyticsEventsMapper() }
            singleProvide { PlayerOrchestrator(scopeId, provide(), null, provide(), provide()) }
            // Bound as a plain provider rather than through viewModel, which lets
            // PlayerActivityViewModel take it as a constructor dependency.
            singleProvide {
                PlayerSharedViewModel(
                    provide(), provide(), provide(), provide(), provide(),
                    provide(AUTO_PLAY_ON_COMPLETE_QUALIFIER), provide(), provide(),
                    provide("embedInstanceId"), provide(),
                )
            }
            viewModel { PlayerActivityViewModel(provide()) }
            viewModel {
                PlayerPagerViewModel(
                    provide(), provide(AUTO_PLAY_ON_COMPLETE_QUALIFIER), provide(), provide(), provide(),
                    provide<ViewOptions>().playerOption.showMuteButton ?: PlayerOption.DEFAULT_SHOW_MUTE_BUTTON,
                    provide(), provide(),
                )
            }
        }
    }

/** The player screen of a feed view: a child of the feed view's scope. */
internal fun feedViewPlayerActivityScope(context: Context, embedInstanceId: String): DiScope =
    playerScope(context, isStoryBlock = false)

/** The player screen of a link (FireworkSdk.startPlayer): it holds the whole embedding itself. */
internal fun deepLinkPlayerActivityScope(context: Context, embedInstanceId: String, viewOptions: ViewOptions): DiScope =
    playerScope(context, isStoryBlock = false) { embedBindings(embedInstanceId, viewOptions) }

/**
 * The full screen player of a story block: a child of the story block's scope, whose player state
 * it shares; only the compact state differs.
 */
internal fun storyBlockPlayerActivityScope(embedInstanceId: String): DiScope = scope {
    // false marks this player as full screen, not compact. Everything else, including the
    // PlayerSharedViewModel that PlayerActivityViewModel needs, has to resolve from outside this
    // scope.
    singleProvide { StoryBlockCompactStateProvider(false) }
    viewModel { PlayerActivityViewModel(provide()) }
}
