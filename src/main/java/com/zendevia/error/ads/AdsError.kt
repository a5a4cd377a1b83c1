package com.zendevia.error.ads

import com.zendevia.error.FwError

/**
 * Represents errors that can occur during ad operations within the application.
 * Implementations of this interface are expected to encapsulate specific error scenarios
 * related to ad loading or playback.
 */
sealed interface AdsError : FwError {
    /**
     * Carries only the video id, so two failures for the same id are equal as data class values.
     */
    data class VideoLoadFailed(val videoId: String) : AdsError

    data class PlaybackFailed(val message: String) : AdsError

    object ImaAdFailed : AdsError
}
