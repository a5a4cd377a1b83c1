package com.zendevia.player.common

import com.zendevia.common.player.PlayerUiOption
import com.zendevia.di.android.viewModel
import com.zendevia.di.functions.module
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.internal.log.PlayerLogger
import com.zendevia.player.common.widget.playpause.PlayButtonViewModel
import com.zendevia.player.common.widget.poll.data.PollEventsRepositoryVideoImpl
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.common.widget.question.data.QuestionEventsRepositoryVideoImpl
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.shopping.shoppingPageBindings
import com.zendevia.viewoptions.PlayerOption
import com.zendevia.viewoptions.ViewOptions

/**
 * What the controls of any player page resolve from the page's scope: the player UI options and
 * button visibility from the view options of the player's scope above it.
 */
fun DiModule.playerPageBindings() {
    singleProvide<PlayerUiOption>("PLAYER_UI_OPTIONS") { provide<ViewOptions>().playerOption.playerUiOption }
    singleProvide<Boolean>("MUTE_BUTTON_VISIBILITY_QUALIFIER") {
        provide<ViewOptions>().playerOption.showMuteButton ?: PlayerOption.DEFAULT_SHOW_MUTE_BUTTON
    }
    singleProvide<Boolean>("PLAY_PAUSE_BUTTON_VISIBILITY_QUALIFIER") {
        provide<ViewOptions>().playerOption.showPlayPauseButtonInReplay ?: PlayerOption.DEFAULT_SHOW_PLAY_PAUSE_BUTTON_IN_REPLAY
    }
    viewModel {
        val playback = provide<PlayerUiOption>("PLAYER_UI_OPTIONS").playbackButtonOption
        PlayButtonViewModel(provide("PLAY_PAUSE_BUTTON_VISIBILITY_QUALIFIER"), playback.playIcon, playback.pauseIcon)
    }
}

/**
 * What the widgets of a video page (a video or an ad before it) resolve from the page's scope:
 * the controls' options, the id of its feed element, the poll and question of the video, and the
 * page's shopping state.
 */
fun videoPageModule(videoId: String): DiModule = module {
    playerPageBindings()
    singleProvide<String>("feedElementId") { videoId }
    singleProvide<PollEventsRepository> {
        PollEventsRepositoryVideoImpl(videoId, provide(), provide(), provide(), PlayerLogger("Poll"))
    }
    singleProvide<QuestionEventsRepository> {
        QuestionEventsRepositoryVideoImpl(videoId, provide(), provide(), provide())
    }
    shoppingPageBindings()
}
