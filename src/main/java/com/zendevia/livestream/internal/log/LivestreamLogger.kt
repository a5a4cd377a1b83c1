package com.zendevia.livestream.internal.log

import com.zendevia.logger.DefaultLogWriter

/**
 * Log writer of the livestream player plumbing.
 */
internal class LivestreamLogger : DefaultLogWriter {
    override val tag: String = "Livestream:Player"
}
