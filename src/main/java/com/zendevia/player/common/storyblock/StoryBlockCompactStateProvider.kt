package com.zendevia.player.common.storyblock

/**
 * Tells a player page whether it is shown in a compact (not full screen) story block.
 */
class StoryBlockCompactStateProvider(private val isCompact: Boolean) {
    fun isInCompactStoryBlockView(): Boolean = isCompact
}
