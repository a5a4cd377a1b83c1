package com.zendevia.channelconn.username

/**
 * Represents the result of a username update request.
 */
sealed interface LivestreamUsernameUpdateResult {

    /**
     * Indicates a successful username update request.
     *
     * @param newUsername The new username after the update.
     */
    data class Success(val newUsername: String) : LivestreamUsernameUpdateResult

    /**
     * Indicates a failed username update request.
     */
    sealed interface Failure : LivestreamUsernameUpdateResult {

        /**
         * Indicates the connection is currently inactive which prevents any username updates.
         */
        object NoConnection : Failure

        /**
         * Indicates an unexpected error occurred regarding a username update.
         */
        data class UnknownError(val cause: String) : Failure
    }
}
