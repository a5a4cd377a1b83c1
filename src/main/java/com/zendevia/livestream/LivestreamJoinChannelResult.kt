/*
 * Outcome of joining a livestream channel: Success or one of three Error cases, which a when can
 * match exhaustively.
 */
package com.zendevia.livestream

sealed interface LivestreamJoinChannelResult {

    object Success : LivestreamJoinChannelResult

    sealed interface Error : LivestreamJoinChannelResult {

        object WrongState : LivestreamJoinChannelResult.Error

        object ErrorJoining : LivestreamJoinChannelResult.Error

        object AlreadyJoined : LivestreamJoinChannelResult.Error
    }
}
