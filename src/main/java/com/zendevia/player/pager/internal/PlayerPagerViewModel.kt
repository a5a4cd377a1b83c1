/*
 * Backs a paged player: it turns the repository's feed elements into pager items and combines them
 * with loading, error and current-index flags into one view state. onCreate loads the feed around
 * the selected index first. Clicks, playback end and page changes then move the playing index
 * through the repository, whose flows feed viewStateFlow back. The repository is the shared source
 * of position and content. Dismissal is sent as a one-shot Action on actionsFlow.
 */
package com.zendevia.player.pager.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.feed.BeforeVideoAd
import com.zendevia.common.feed.BetweenVideoAd
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.livestream.LivestreamProvider
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.livestream.LivestreamPlayerFactory
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.pager.PagerItem
import com.zendevia.player.pager.internal.log.PlayerPagerLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

internal class PlayerPagerViewModel(
    private val playerFeedElementRepository: PlayerFeedElementRepository,
    private val autoPlayOnComplete: Boolean,
    private val storyBlockObservable: StoryBlockObservable,
    private val audioStateObservable: AudioStateObservable,
    private val playerSharedViewModel: PlayerSharedViewModel,
    private val showMuteButton: Boolean,
    private val livestreamPlayerFactory: LivestreamPlayerFactory,
    private val logger: PlayerPagerLogger
) : ViewModel() {
    sealed interface Action {
        object DismissPlayer : Action
    }

    /**
     * Has no replay or buffer, so a DismissPlayer emitted while nothing collects is dropped rather
     * than delivered later.
     */
    private val _actionsFlow: MutableSharedFlow<Action> = MutableSharedFlow()
    val actionsFlow: Flow<Action> = _actionsFlow

    private val isLoadingFlow = MutableStateFlow(false)
    /**
     * Keeps the whole error result, but the view state only exposes whether it is non-null, and
     * nothing in this class sets it back to null.
     */
    private val isErrorFlow = MutableStateFlow<PlayerFeedResult.Error?>(null)

    data class State(
        val pagerItems: List<PagerItem> = emptyList(),
        val currentIndex: Int = 0,
        val isLoading: Boolean = false,
        val isError: Boolean = false
    )

    /**
     * Emits nothing new until all four sources have produced a value, so collectors see the
     * default State() until then. WhileSubscribed stops the upstream combine once the last
     * collector leaves.
     */
    val viewStateFlow: StateFlow<State> =
        combine(
            isLoadingFlow,
            isErrorFlow,
            playerFeedElementRepository.playerFeedElementsFlow,
            playerFeedElementRepository.currentIndexFlow
        ) { isLoading, isError, contents, currentIndex ->
            State(
                pagerItems = contents.map { it.toPagerItem() },
                currentIndex = currentIndex,
                isLoading = isLoading,
                isError = isError != null
            )
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            State()
        )

    /**
     * Ads and videos take their id from the element's own hashCode, while livestreams get ids from
     * their elementId plus a suffix.
     */
    private fun FeedElement.toPagerItem(): PagerItem =
        when (this) {
            is BeforeVideoAd -> PagerItem(hashCode().toLong(), PagerItem.ItemType.BEFORE_AD, this)
            is BetweenVideoAd -> PagerItem(hashCode().toLong(), PagerItem.ItemType.BETWEEN_AD, this)
            is Video -> PagerItem(hashCode().toLong(), PagerItem.ItemType.VIDEO, this)
            is Livestream -> toPagerItem()
        }

    /**
     * Each livestream item id adds a LIVE, REPLAY or TRAILER suffix, so the same stream gets a
     * different id whenever its chosen type changes.
     */
    private fun Livestream.toPagerItem(): PagerItem =
        when (this.status) {
            LivestreamStatus.ACTIVE,
            LivestreamStatus.PAUSED -> {
                // && binds tighter than ||, so this reads (Agora and a multi-host player exists)
                // or a replay exists. A non-Agora ACTIVE stream with a replay goes live, while an
                // Agora stream with no multi-host player and no replay shows the trailer.
                if (
                    providerInfo.name == LivestreamProvider.AGORA &&
                    livestreamPlayerFactory.hasMultiHostLivestreamPlayer() ||
                    replay != null
                ) {
                    toLivePagerItem()
                } else {
                    toTrailerPagerItem()
                }
            }
            LivestreamStatus.REPLAY ->
                if (replay?.replayUrl.isNullOrEmpty()) {
                    logger.e("Something went wrong with Livestream - no replay url")
                    toTrailerPagerItem()
                } else {
                    toReplayPagerItem()
                }
            LivestreamStatus.DISABLED,
            LivestreamStatus.ERRORED,
            LivestreamStatus.EXPIRED -> {
                // filtered out in the repository
                throw IllegalStateException("Player cannot handle $this state and it should have been filtered out in the feed repository")
            }
            LivestreamStatus.IDLE,
            LivestreamStatus.COMPLETED -> {
                toTrailerPagerItem()
            }
        }

    val currentElementId: String
        get() = playerFeedElementRepository.currentElement?.elementId ?: ""

    val currentElementIndex: Int
        get() = playerFeedElementRepository.playingIndex

    private fun dismiss() {
        viewModelScope.launch {
            _actionsFlow.emit(Action.DismissPlayer)
        }
    }

    private fun goToNextVideo() {
        // Does nothing at the last element; unlike the end-of-feed path, it never wraps or
        // dismisses.
        if (playerFeedElementRepository.hasNext()) {
            viewModelScope.launch {
                playerFeedElementRepository.setPlayingIndex(playerFeedElementRepository.playingIndex + 1)
            }
        }
    }

    private fun goToNextVideoOrHandleEndOfFeed() {
        // Order matters: a following element always wins, a story block wraps to the first element
        // at the end, and any other player is closed.
        when {
            playerFeedElementRepository.hasNext() -> {
                playerFeedElementRepository.setPlayingIndex(playerFeedElementRepository.playingIndex + 1)
            }
            storyBlockObservable.isStoryBlock() -> {
                playerFeedElementRepository.setPlayingIndex(0)
            }
            else -> {
                dismiss()
            }
        }
    }

    private fun goToPrevVideo() {
        if (playerFeedElementRepository.hasPrev()) {
            playerFeedElementRepository.setPlayingIndex(playerFeedElementRepository.playingIndex - 1)
        }
    }

    private fun setPlayerSound() {
        // Without a mute button the user could not unmute, so audio is forced on.
        if (!showMuteButton) audioStateObservable.unMute()
    }

    private fun Livestream.toLivePagerItem(): PagerItem =
        PagerItem(
            (elementId + "LIVE").hashCode().toLong(),
            PagerItem.ItemType.LIVE,
            this
        )

    private fun Livestream.toReplayPagerItem(): PagerItem =
        PagerItem(
            (elementId + "REPLAY").hashCode().toLong(),
            PagerItem.ItemType.REPLAY,
            this
        )

    private fun Livestream.toTrailerPagerItem(): PagerItem =
        PagerItem(
            (elementId + "TRAILER").hashCode().toLong(),
            PagerItem.ItemType.TRAILER,
            this
        )

    fun onCreate(selectedIndex: Int) {
        setPlayerSound()
        viewModelScope.launch {
            // Loading stays true for the whole getFeeds call. Success leaves the content to the
            // repository flows, and only an error is recorded here.
            isLoadingFlow.value = true
            when (val result = playerFeedElementRepository.getFeeds(selectedIndex)) {
                is PlayerFeedResult.Error -> {
                    isErrorFlow.value = result
                }
                else -> {
                    // Nothing
                }
            }
            isLoadingFlow.value = false
        }
    }

    fun onDestroy() {
        // No close event is sent when there is no current element.
        playerFeedElementRepository.currentElement?.let {
            playerSharedViewModel.onEvent(
                PlayerSharedViewModel.UiEvent.OnPlayerClosed(
                    feedElement = it
                )
            )
        }
    }

    fun onNextClicked() {
        goToNextVideo()
    }

    fun onPlayingNewPlayable(index: Int) {
        // The index is set synchronously, and the getNextFeeds call runs afterwards in its own
        // coroutine.
        playerFeedElementRepository.setPlayingIndex(index)

        viewModelScope.launch {
            playerFeedElementRepository.getNextFeeds()
        }
    }

    fun onPrevClicked() {
        goToPrevVideo()
    }

    fun onVideoEnded() {
        // Without autoplay, playback stays on the ended element unless it is the last one, in
        // which case the player is dismissed.
        if (autoPlayOnComplete) {
            goToNextVideoOrHandleEndOfFeed()
        } else if (!playerFeedElementRepository.hasNext()) {
            dismiss()
        }
    }

    fun onVideoFailedToLoad(feedElementId: String) {
        // Only removes the element through the repository; the pager list updates through
        // playerFeedElementsFlow.
        playerFeedElementRepository.removeFeedElement(feedElementId)
    }
}
