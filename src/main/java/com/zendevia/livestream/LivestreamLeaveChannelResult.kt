/*
 * Outcome of leaving a livestream channel: Success, or an Error for a wrong state or no joined
 * channel.
 */
package com.zendevia.livestream

sealed interface LivestreamLeaveChannelResult {

    object Success : LivestreamLeaveChannelResult

    sealed interface Error : LivestreamLeaveChannelResult {

        object WrongState : LivestreamLeaveChannelResult.Error

        object NotJoined : LivestreamLeaveChannelResult.Error
    }
}
