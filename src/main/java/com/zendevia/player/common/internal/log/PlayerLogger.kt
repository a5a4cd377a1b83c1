package com.zendevia.player.common.internal.log

import com.zendevia.logger.DefaultLogWriter
import com.zendevia.logger.LogTarget

/**
 * Logger with 'Player' tag.
 * Appends the given feature tags if at least one param is passed to constructor.
 * Format "Player:param1:param2"
 */
class PlayerLogger(
    vararg featureTag: String
) : DefaultLogWriter {
    /**
     * With no feature tags the tag is just "Player"; PlayerLogger("Feed", "Ad") gives
     * "Player:Feed:Ad".
     */
    override val tag: String = if (featureTag.isEmpty()) {
        TAG
    } else {
        "$TAG:${featureTag.joinToString(":")}"
    }

    companion object {
        private const val TAG = "Player"
    }
}
