package com.zendevia.player.pager.livestreamplayer.internal

import com.zendevia.di.android.viewModel
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.functions.parametersOf
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.playerPageBindings
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.shopping.shoppingPageBindings
import com.zendevia.player.pager.livestreamplayer.internal.utils.TimeHelper
import com.zendevia.uikit.util.KeyboardUtils
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain.HeartRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.presentation.AnnouncementViewModel
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.presentation.HeartViewModel
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji.EmojiViewModel
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.input.ChatInputViewModel
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage.PinMessageViewModel
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessagesViewModel
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.presentation.UpdateUsernameViewModel
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain.usecase.SendHeartUseCase
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.usecase.UpdateUsernameUseCase

internal const val FEED_ELEMENT_ID_QUALIFIER = "feedElementId"

/**
 * The parameters a channel data source is asked with: the livestream whose channel it reads.
 */
internal fun channelParameters(livestreamId: String): ParametersHolder =
    parametersOf(DiParameter(livestreamId, FEED_ELEMENT_ID_QUALIFIER))

/**
 * What every livestream page (live, replay, trailer) gives its widgets: the player controls'
 * options, the id of its livestream, the livestream logger, the page's time helper, the
 * keyboard helper and the page's shopping state (its shopping overlay). The activity scope above
 * gives the feed, the player orchestrator, the shared view model and the story block state.
 */
internal fun DiModule.livestreamPageBindings(livestreamId: String) {
    playerPageBindings()
    shoppingPageBindings()
    singleProvide<String>(FEED_ELEMENT_ID_QUALIFIER) { livestreamId }
    singleProvide<LivestreamLogger> { LivestreamLogger() }
    singleProvide<TimeHelper> { TimeHelper() }
    singleProvide<KeyboardUtils> { KeyboardUtils() }
}

/**
 * The view models of the chat, heart, announcement and username widgets, which take them from
 * their page's scope; the repositories behind them are the page's (live or replay).
 */
internal fun DiModule.livestreamWidgetViewModels(livestreamId: String, isReplay: Boolean) {
    viewModel { ChatInputViewModel(provide(), provide(), provide()) }
    viewModel { EmojiViewModel(provide(), provide()) }
    viewModel { PinMessageViewModel(provide()) }
    viewModel { ChatMessagesViewModel(livestreamId, provide(), provide(), isReplay, provide()) }
    viewModel { AnnouncementViewModel(provide()) }
    viewModel {
        val heartRepository = provide<HeartRepository>()
        HeartViewModel(heartRepository, SendHeartUseCase(livestreamId, heartRepository, provide(), provide()))
    }
    viewModel {
        val usernameRepository = provide<UsernameRepository>()
        UpdateUsernameViewModel(usernameRepository, UpdateUsernameUseCase(livestreamId, usernameRepository, provide()), provide())
    }
}
