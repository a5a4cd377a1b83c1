/*
 * Assembles the dependency scope of a replay page. Two repositories hold the recorded actions and
 * chat messages, each built from the livestream id and an API object over a dependency resolved
 * from the scope. The chat, username, announcement and product repositories of the widgets are
 * built on top of them. The ReplayViewModel drives the two repositories through use cases that
 * load, proceed and reset playback.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.android.viewModel
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamEventPayloadBuilder
import com.zendevia.player.pager.livestreamplayer.internal.livestreamPageBindings
import com.zendevia.player.pager.livestreamplayer.internal.livestreamWidgetViewModels
import com.zendevia.player.pager.livestreamplayer.internal.replay.analytics.ReplayEventsMapper
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayActionsApi
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayActionsRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages.LivestreamReplayMessagesApi
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages.LivestreamReplayMessagesRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.LoadReplayCachesUseCase
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.ProceedReplayEventsPositionUseCase
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.ResetReplayEventsToPositionUseCase
import com.zendevia.player.pager.livestreamplayer.internal.replay.widget.announcement.data.AnnouncementRepositoryReplayImpl
import com.zendevia.player.pager.livestreamplayer.internal.replay.widget.chat.data.ChatMessagesRepositoryReplayImpl
import com.zendevia.player.pager.livestreamplayer.internal.replay.widget.username.data.UsernameRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.domain.AnnouncementRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.data.HighlightProductEventsRepositoryReplayImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.data.SoldOutProductEventsRepositoryReplayImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.SoldOutProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository

/**
 * The scope of a replay page: the recorded actions and chat messages of the livestream, read from
 * the server once and played back as the video position moves, the repositories of its widgets
 * built on them, and the page's view models.
 */
internal fun livestreamReplayScope(livestreamId: String): DiScope = scope {
    // Same page bindings as the live and trailer scopes.
    livestreamPageBindings(livestreamId)
    // The actions and messages repositories are the two sources that the widget repositories and
    // the replay use cases below read from.
    singleProvide<LivestreamReplayActionsRepository> {
        LivestreamReplayActionsRepositoryImpl(livestreamId, LivestreamReplayActionsApi(provide()))
    }
    singleProvide<LivestreamReplayMessagesRepository> {
        LivestreamReplayMessagesRepositoryImpl(livestreamId, LivestreamReplayMessagesApi(provide()))
    }
    // Both arguments resolve by type, the messages repository first and the actions repository
    // second. The actions supply the pinned message, and sending a chat message always returns
    // ConnectionError.
    singleProvide<ChatMessagesRepository> { ChatMessagesRepositoryReplayImpl(provide(), provide()) }
    // This UsernameRepositoryImpl is the replay class from the replay package and takes no
    // arguments, unlike the live class of the same name.
    singleProvide<UsernameRepository> { UsernameRepositoryImpl() }
    // Announcements take the livestream id and one dependency resolved by type.
    singleProvide<AnnouncementRepository> { AnnouncementRepositoryReplayImpl(livestreamId, provide()) }
    singleProvide<HighlightProductEventsRepository> { HighlightProductEventsRepositoryReplayImpl(provide()) }
    singleProvide<SoldOutProductEventsRepository> { SoldOutProductEventsRepositoryReplayImpl(provide()) }
    // isReplay = true sets up the shared widget view models for a replay; the live scope passes
    // false.
    livestreamWidgetViewModels(livestreamId, isReplay = true)
    viewModel {
        // The two repositories are resolved once, and the same pair is handed to all three use
        // cases, so loading, proceeding and resetting act on the same two objects.
        val actions = provide<LivestreamReplayActionsRepository>()
        val messages = provide<LivestreamReplayMessagesRepository>()
        // Unlike LiveViewModel, this gets no websocket controller or status source; its product
        // events come from the highlight and sold out repositories only.
        ReplayViewModel(
            livestreamId = livestreamId,
            loadReplayCachesUseCase = LoadReplayCachesUseCase(actions, messages),
            proceedReplayEventsPositionUseCase = ProceedReplayEventsPositionUseCase(actions, messages),
            resetReplayEventsToPositionUseCase = ResetReplayEventsToPositionUseCase(actions, messages),
            soldOutProductEventsRepository = provide(),
            highlightProductEventsRepository = provide(),
            logger = provide(),
            eventTracker = provide(),
            replayEventsMapper = ReplayEventsMapper,
            livestreamEventPayloadBuilder = LivestreamEventPayloadBuilder,
            timeHelper = provide(),
            storyBlockCompactStateProvider = provide(),
            storyBlockObservable = provide(),
            feedElementRepository = provide(),
        )
    }
}
