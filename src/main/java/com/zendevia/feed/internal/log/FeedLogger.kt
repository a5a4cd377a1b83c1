/*
 * Builds the log tag for feed code from the base tag plus any feature tags given at construction.
 */
package com.zendevia.feed.internal.log

import com.zendevia.logger.DefaultLogWriter

/**
 * Feed logger.
 */
internal class FeedLogger(
    vararg featureTag: String
) : DefaultLogWriter {

    override val tag: String =
        if (featureTag.isEmpty()) {
            TAG
        } else {
            // Feature tags "A" and "B" yield "Feed:A:B".
            listOf(TAG, *featureTag).joinToString(separator = ":")
        }

    companion object {
        private const val TAG = "Feed"
    }
}
