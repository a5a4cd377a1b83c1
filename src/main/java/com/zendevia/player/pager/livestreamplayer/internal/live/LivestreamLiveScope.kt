/*
 * Assembles the dependency scope of a live livestream page. livestreamLiveScope adds the shared
 * page bindings, then liveRepositories, then the widget view models in live mode, and finally the
 * LiveViewModel. Every channel data source is looked up with channelParameters built from the same
 * livestream id, whether it is used by a repository or by the view model, so all of them are keyed
 * to this one livestream. The repositories registered here are the live implementations of the
 * widget interfaces whose replay implementations LivestreamReplayScope registers, which lets the
 * same widget view models serve both kinds of page.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.announcement.LivestreamAnnouncementDataSource
import com.zendevia.channelconn.chat.LivestreamChatDataSource
import com.zendevia.channelconn.heart.LivestreamHeartDataSource
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageDataSource
import com.zendevia.channelconn.poll.LivestreamPollDataSource
import com.zendevia.channelconn.product.LivestreamProductDataSource
import com.zendevia.channelconn.question.LivestreamQuestionDataSource
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.channelconn.streamer.LivestreamStreamerDataSource
import com.zendevia.channelconn.username.LivestreamUsernameDataSource
import com.zendevia.channelconn.viewercount.LivestreamViewerCountDataSource
import com.zendevia.di.android.viewModel
import com.zendevia.di.functions.scope
import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.internal.channelParameters
import com.zendevia.player.pager.livestreamplayer.internal.livestreamPageBindings
import com.zendevia.player.pager.livestreamplayer.internal.livestreamWidgetViewModels
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.domain.AnnouncementRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain.HeartRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.domain.ViewerCountRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.SoldOutProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.UpdateProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.live.streamer.domain.ActiveStreamersRepository
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.data.HeartRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.data.ViewerCountRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.data.HighlightProductEventsRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.data.SoldOutProductEventsRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.data.UpdateProductEventsRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.live.streamer.data.ActiveStreamersRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.username.data.UsernameRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.announcement.data.AnnouncementRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.ChatMessagesRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.poll.data.PollEventsRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.question.data.QuestionEventsRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.live.analytics.LivestreamEventsMapper
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamEventPayloadBuilder

/**
 * The scope of a live page: its channel (every data source of this livestream shares one channel
 * on the SDK's websocket), the live repositories of its widgets and the page's view models.
 */
internal fun livestreamLiveScope(livestreamId: String): DiScope = scope {
    // The replay and trailer scopes add these same page bindings, so whatever they provide is
    // common to all three kinds of page.
    livestreamPageBindings(livestreamId)
    liveRepositories(livestreamId)
    // isReplay = false sets up the widget view models for a live page; the replay scope passes
    // true.
    livestreamWidgetViewModels(livestreamId, isReplay = false)
    viewModel {
        // Only the status data source and the websocket controller are resolved here with channel
        // parameters. The repositories come from liveRepositories, resolved by type. The events
        // mapper and the payload builder are objects passed in directly rather than resolved. The
        // embed instance id comes from the binding registered under the "embedInstanceId" name.
        LiveViewModel(
            livestreamId = livestreamId,
            playerSharedViewModel = provide(),
            livestreamStatusDataSource = provide<LivestreamStatusDataSource>(params = channelParameters(livestreamId)),
            livestreamWebSocketController = provide<LivestreamWebSocketController>(params = channelParameters(livestreamId)),
            updateProductEventsRepository = provide(),
            activeStreamersRepository = provide(),
            usernameRepository = provide(),
            soldOutProductEventsRepository = provide(),
            highlightProductEventsRepository = provide(),
            logger = provide(),
            eventTracker = provide(),
            livestreamEventsMapper = LivestreamEventsMapper,
            livestreamEventPayloadBuilder = LivestreamEventPayloadBuilder,
            timeHelper = provide(),
            hostAppAnalyticsReporter = provide(),
            subtitleHelper = provide(),
            storyBlockCompactStateProvider = provide(),
            storyBlockObservable = provide(),
            fullscreenStateHolder = provide(),
            storyBlockEnteredLivestreamsController = provide(),
            qosReporter = provide(),
            audioStateObservable = provide(),
            feedElementRepository = provide(),
            pipObservable = provide(),
            embedInstanceId = provide("embedInstanceId"),
        )
    }
}

/**
 * Registers the live repositories of the widgets; each lambda builds its repository on a channel
 * data source for this livestream.
 */
private fun DiModule.liveRepositories(livestreamId: String) {
    // Built once and reused for every data source lookup below, so all of them get identical
    // channel parameters.
    val channel = channelParameters(livestreamId)
    // Chat is built on two data sources of the same channel, one for chat and one for pinned
    // messages.
    singleProvide<ChatMessagesRepository> {
        ChatMessagesRepositoryLiveImpl(
            provide<LivestreamChatDataSource>(params = channel),
            provide<LivestreamPinMessageDataSource>(params = channel)
        )
    }
    // The username and heart repositories also take the livestream id and one more dependency
    // resolved from the scope by type.
    singleProvide<UsernameRepository> {
        UsernameRepositoryImpl(livestreamId, provide<LivestreamUsernameDataSource>(params = channel), provide())
    }
    singleProvide<HeartRepository> {
        HeartRepositoryImpl(livestreamId, provide<LivestreamHeartDataSource>(params = channel), provide())
    }
    singleProvide<AnnouncementRepository> {
        AnnouncementRepositoryLiveImpl(provide<LivestreamAnnouncementDataSource>(params = channel))
    }
    singleProvide<ViewerCountRepository> {
        ViewerCountRepositoryImpl(provide<LivestreamViewerCountDataSource>(params = channel))
    }
    // The highlight, sold out and update product repositories each look up a
    // LivestreamProductDataSource with the same parameters, so all three product event streams
    // read from one kind of source.
    singleProvide<HighlightProductEventsRepository> {
        HighlightProductEventsRepositoryLiveImpl(provide<LivestreamProductDataSource>(params = channel))
    }
    singleProvide<SoldOutProductEventsRepository> {
        SoldOutProductEventsRepositoryLiveImpl(provide<LivestreamProductDataSource>(params = channel))
    }
    singleProvide<UpdateProductEventsRepository> {
        UpdateProductEventsRepositoryImpl(provide<LivestreamProductDataSource>(params = channel))
    }
    // The active streamers reach the LiveViewModel through its activeStreamersRepository argument.
    singleProvide<ActiveStreamersRepository> {
        ActiveStreamersRepositoryImpl(provide<LivestreamStreamerDataSource>(params = channel))
    }
    // The poll and question repositories implement interfaces from the common widget package and
    // each take one more dependency resolved by type.
    singleProvide<PollEventsRepository> {
        PollEventsRepositoryLiveImpl(provide<LivestreamPollDataSource>(params = channel), provide())
    }
    singleProvide<QuestionEventsRepository> {
        QuestionEventsRepositoryLiveImpl(provide<LivestreamQuestionDataSource>(params = channel), provide())
    }
}
