/*
 * Models share failures as sealed error types whose every variant exposes a message, with a
 * default text so each can be built without arguments.
 */
package com.zendevia.error.sharecontent

import com.zendevia.error.FwError

sealed interface ShareContentError : FwError {
    val message: String

    data class EmptyShareUrl(
        override val message: String = "Share url is empty",
    ) : ShareContentError

    data class SharingFailed(
        override val message: String = "Failed to share feed item",
    ) : ShareContentError
}
