package com.zendevia.storyblock.internal.log

import com.zendevia.logger.DefaultLogWriter

/**
 * Logger of the story block, tagged "StoryBlock".
 */
internal class StoryBlockLogger : DefaultLogWriter {
    override val tag: String = "StoryBlock"
}
