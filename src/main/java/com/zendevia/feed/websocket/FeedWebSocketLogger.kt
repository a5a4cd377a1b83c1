/*
 * Log writer whose tag is fixed, unlike FeedLogger, which joins feature tags.
 */
package com.zendevia.feed.websocket

import com.zendevia.logger.DefaultLogWriter

internal class FeedWebSocketLogger : DefaultLogWriter {

    override val tag: String =
        TAG

    companion object {
        private const val TAG = "Feed:WebSocket"
    }
}
