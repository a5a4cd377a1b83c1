/*
 * Models a heart send outcome as either a success singleton or one of two failure kinds.
 */
package com.zendevia.channelconn.heart

public sealed interface LivestreamHeartSendResult {
    public object Success : LivestreamHeartSendResult
    public sealed interface Failure : LivestreamHeartSendResult {
        public object NoConnection : Failure
        public data class UnknownError(val cause: String) : Failure
    }
}
