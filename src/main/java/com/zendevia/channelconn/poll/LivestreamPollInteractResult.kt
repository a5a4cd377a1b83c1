/*
 * Models a poll interaction outcome as either a success singleton or one of two failure kinds.
 */
package com.zendevia.channelconn.poll

public sealed interface LivestreamPollInteractResult {
    public object Success : LivestreamPollInteractResult
    public sealed interface Failure : LivestreamPollInteractResult {
        public object NoConnection : Failure
        public data class UnknownError(val cause: String) : Failure
    }
}
