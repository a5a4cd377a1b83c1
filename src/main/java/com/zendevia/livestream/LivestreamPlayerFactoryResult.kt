/*
 * Result of choosing a livestream player: the created player, or one of several error kinds the
 * factory can report.
 */
package com.zendevia.livestream

sealed interface LivestreamPlayerFactoryResult {
    data class Success(val livestreamPlayer: LivestreamPlayer) : LivestreamPlayerFactoryResult
    sealed interface Error : LivestreamPlayerFactoryResult {
        object UnknownPayload : Error
        object InvalidPayload : Error
        object InvalidPlaybackUrl : Error
        object FetchSettingsError : Error
        object MissingModule : Error
    }
}
