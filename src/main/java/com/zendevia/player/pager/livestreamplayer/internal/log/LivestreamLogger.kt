/*
 * Builds a log tag from "Livestream" and optional feature tags, for example ("replay", "actions")
 * gives "Livestream:replay:actions", and none gives "Livestream".
 */
package com.zendevia.player.pager.livestreamplayer.internal.log

import com.zendevia.logger.DefaultLogWriter

internal class LivestreamLogger(
    vararg featureTag: String
) : DefaultLogWriter {
    override val tag: String = if (featureTag.isEmpty()) TAG else "$TAG:${featureTag.joinToString(separator = ":")}"

    companion object {
        private const val TAG = "Livestream"
    }
}
