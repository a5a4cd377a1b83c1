/*
 * Exposes the wrapped Phoenix channel's params as a read-write payload, storing nothing beyond the
 * channel.
 */
package com.zendevia.network.websocket.internal.client.model

import org.phoenixframework.Channel

internal data class Subscription(
    val channel: Channel,
) {
    var payload
        get() = channel.params
        set(value) {
            channel.params = value
        }
}
