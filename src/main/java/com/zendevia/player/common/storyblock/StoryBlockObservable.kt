/*
 * Reports story-block presentation and exposes its fullscreen state as a StateFlow.
 */
package com.zendevia.player.common.storyblock

import kotlinx.coroutines.flow.StateFlow

/**
 * Provides information about stories block presentation.
 */
interface StoryBlockObservable {

    fun isStoryBlock(): Boolean

    fun isStoryBlockFullScreenStateFlow(): StateFlow<Boolean>

    /**
     * Snapshot of the flow's current value, not a subscription.
     */
    fun isInFullscreen(): Boolean = isStoryBlockFullScreenStateFlow().value
}
