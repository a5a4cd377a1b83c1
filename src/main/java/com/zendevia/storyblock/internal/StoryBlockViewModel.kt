package com.zendevia.storyblock.internal

import android.content.Context
import androidx.lifecycle.ViewModel
import com.zendevia.di.android.viewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.error.FwErrorReporter
import com.zendevia.error.storyblock.StoryBlockError
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedResult
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.pager.embedBindings
import com.zendevia.player.pager.internal.PlayerFeedElementRepository
import com.zendevia.player.pager.playerScope
import com.zendevia.storyblock.internal.log.StoryBlockLogger
import com.zendevia.viewoptions.ViewOptions
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Load states of a story block, in the order they come. */
internal sealed interface StoryBlockState {
    object Idle : StoryBlockState
    object Preparing : StoryBlockState
    object Loading : StoryBlockState
    object Loaded : StoryBlockState
    object Empty : StoryBlockState
    object Ready : StoryBlockState
}

/**
 * Loads the story block's feed and tells the view when its player can be shown; the player pager
 * itself then plays the loaded elements.
 */
internal class StoryBlockViewModel(
    internal val feedRepository: FeedRepository,
    val feedElementRepository: PlayerFeedElementRepository,
    val sharedViewModel: PlayerSharedViewModel,
    private val errorReporter: FwErrorReporter,
    private val logger: StoryBlockLogger,
) : ViewModel() {
    private val _loadStateFlow = MutableSharedFlow<StoryBlockState>(replay = 1, extraBufferCapacity = 8)
    val loadStateFlow: SharedFlow<StoryBlockState> = _loadStateFlow

    internal suspend fun emit(state: StoryBlockState) = _loadStateFlow.emit(state)

    internal fun reportLoadingFailed(result: FeedResult.Error) {
        val cause = if (result is FeedResult.Error.NoInternetConnectionError) {
            StoryBlockError.Cause.NO_INTERNET_CONNECTION
        } else {
            StoryBlockError.Cause.UNKNOWN
        }
        val message = (result as? FeedResult.Error.GeneralError)?.e?.message
        logger.e("Story block feed failed to load: $message")
        errorReporter.report(StoryBlockError.LoadingFailed(cause, message))
        sharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.VideoPagerLoadingFailed)
    }
}

/**
 * Preparing, Loading, then Empty for a feed without elements, Loaded and Ready when it has some;
 * a failure is reported to the error listener and leaves the block Idle.
 */
internal suspend fun StoryBlockViewModel.loadStoryBlock() {
    emit(StoryBlockState.Preparing)
    emit(StoryBlockState.Loading)
    val result = feedRepository.getFeedElements()
    if (result is FeedResult.Error) {
        reportLoadingFailed(result)
        emit(StoryBlockState.Idle)
        return
    }
    feedElementRepository.getFeeds(0)
    if (feedElementRepository.getFirstFeedElement() == null) {
        emit(StoryBlockState.Empty)
        emit(StoryBlockState.Idle)
    } else {
        emit(StoryBlockState.Loaded)
        emit(StoryBlockState.Ready)
    }
}

/**
 * The scope of a story block: its embedding and the player it plays inline (compact), with the
 * story block's view model; its full screen player is a child of it.
 */
internal fun createStoryBlockScope(
    context: Context,
    viewOptions: ViewOptions,
    embedInstanceId: String,
    showLiveStreamCountdown: Boolean,
): DiScope = playerScope(context, isStoryBlock = true) {
    embedBindings(embedInstanceId, viewOptions)
    singleProvide<Boolean>("IS_STORY_BLOCK_SCOPE_QUALIFIER") { true }
    singleProvide<Boolean>("SHOW_LIVESTREAM_COUNT_DOWN_QUALIFIER") { showLiveStreamCountdown }
    singleProvide { StoryBlockCompactStateProvider(true) }
    singleProvide { StoryBlockLogger() }
    viewModel { StoryBlockViewModel(provide(), provide(), provide(), provide(), provide()) }
}
