package com.zendevia.feed

/**
 * Feed result.
 */
internal sealed interface FeedResult {

    /**
     * Success.
     */
    object Success : FeedResult

    /**
     * Error.
     */
    sealed interface Error : FeedResult {

        /**
         * No internet connection error.
         */
        object NoInternetConnectionError : Error

        /**
         * General error.
         */
        class GeneralError(val e: Exception? = null) : Error
    }

    /**
     * No more feed elements.
     */
    object EndOfFeed : FeedResult
}
