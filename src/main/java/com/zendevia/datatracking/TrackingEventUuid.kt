/*
 * Returns a new random version 4 UUID string on every call.
 */
package com.zendevia.datatracking

import java.util.UUID

internal object TrackingEventUuid : () -> String {
    override fun invoke(): String {
        return UUID.randomUUID().toString()
    }
}
