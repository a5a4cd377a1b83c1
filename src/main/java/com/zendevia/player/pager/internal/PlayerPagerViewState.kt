package com.zendevia.player.pager.internal

import com.zendevia.common.feed.FeedElement

/**
 * A sealed interface representing different player pager view states.
 */
internal sealed interface PlayerPagerViewState {

    /**
     * Represents the loading state of the player pager view.
     */
    object Loading : PlayerPagerViewState

    /**
     * Represents the state of playing the player.
     *
     * @property index The index of the player.
     */
    data class PlayPlayer(val index: Int) : PlayerPagerViewState

    /**
     * Represents the state of loading data into the player pager.
     *
     * @property feedElements The list of feed elements to load.
     * @property selectedPlayableIndex The index of the selected playable element.
     */
    data class LoadData(
        val feedElements: List<FeedElement>,
        val selectedPlayableIndex: Int,
    ) :
        PlayerPagerViewState

    /**
     * Represents the state of appending data into the player pager.
     *
     * @property feedElements The list of feed elements to append.
     */
    data class AppendData(
        val feedElements: List<FeedElement>
    ) : PlayerPagerViewState

    /**
     * Represents the state of dismissing the player.
     */
    object DismissPlayer : PlayerPagerViewState

    /**
     * Represents a failed state when loading video feeds.
     */
    object VideoFeedsLoadingFailed : PlayerPagerViewState
}
