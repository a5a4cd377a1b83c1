package com.zendevia.error.storyblock

import com.zendevia.error.FwError

/**
 * Represents errors that can occur within a story block context in the application.
 * Implementations of this interface are expected to encapsulate specific error scenarios
 * related to loading and display of story blocks.
 */
sealed interface StoryBlockError : FwError {
    /**
     * Specifies that the SDK failed to initialize.
     *
     * @property message the optional detail message
     */
    data class InitializationFailed(val message: String? = null) : StoryBlockError

    /**
     * Specifies that the SDK failed to destroy.
     *
     * @property message the optional detail message
     */
    data class DestructionFailed(val message: String? = null) : StoryBlockError

    /**
     * Specifies that the SDK failed to load content.
     *
     * @property message the optional detail message
     * @property cause the cause of the error
     */
    data class LoadingFailed(val cause: Cause, val message: String? = null) : StoryBlockError

    /**
     * Represents the cause of the error.
     *
     * @property NO_INTERNET_CONNECTION the error occurred due to the lack of internet connection
     * @property UNKNOWN an unknown error occurred
     */
    enum class Cause {
        /**
         * Callers can tell a missing connection apart from every other loading failure.
         */
        NO_INTERNET_CONNECTION,
        /**
         * Used for any loading failure that is not a missing connection.
         */
        UNKNOWN,
    }
}
