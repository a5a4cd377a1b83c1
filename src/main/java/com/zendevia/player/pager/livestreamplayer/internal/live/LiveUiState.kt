/*
 * Groups boolean flags, mostly visibility switches plus swipe and keep-screen-on settings, into
 * one value whose properties are all read-only.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

/**
 * Every flag defaults to false except isSwipeAllowed, which defaults to true. A state built with
 * no arguments therefore hides every listed element but still permits swiping. Changes are made by
 * copy, and equality compares all nineteen flags.
 */
internal data class LiveUiState(
    val isLoaderVisible: Boolean = false,
    val isErrorVisible: Boolean = false,
    val isEnterBtnVisible: Boolean = false,
    val isTitleVisible: Boolean = false,
    val isViewerCountVisible: Boolean = false,
    val isShareBtnVisible: Boolean = false,
    val isHighlightedProductsVisible: Boolean = false,
    val isHeartVisible: Boolean = false,
    val isChatInputVisible: Boolean = false,
    val isChatMessagesVisible: Boolean = false,
    val isUpdateNameVisible: Boolean = false,
    val isBottomButtonsVisible: Boolean = false,
    val isPinnedMessageVisible: Boolean = false,
    val isShoppingBagVisible: Boolean = false,
    val isPollVisible: Boolean = false,
    val isQuestionVisible: Boolean = false,
    val isSwipeAllowed: Boolean = true,
    val keepScreenOn: Boolean = false,
    val isLiveCaptionVisible: Boolean = false
)
