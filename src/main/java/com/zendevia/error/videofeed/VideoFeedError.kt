/*
 * Models video feed load failures, split into first-page and next-page cases; every variant must
 * carry a Cause, while its message stays optional and defaults to null.
 */
package com.zendevia.error.videofeed

import com.zendevia.error.FwError

sealed interface VideoFeedError : FwError {
    val cause: Cause

    data class LoadingFirstPageFailed(
        val message: String? = null,
        override val cause: Cause,
    ) : VideoFeedError

    data class LoadingNextPageFailed(
        val message: String? = null,
        override val cause: Cause,
    ) : VideoFeedError

    enum class Cause {
        NO_INTERNET_CONNECTION,
        UNKNOWN,
    }
}
