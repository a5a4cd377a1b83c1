/*
 * Makes a new random UUID string each time it is called.
 */
package com.zendevia.sessionmanager.internal

import java.util.UUID

internal class UUIDGenerator {
    fun generate(): String = UUID.randomUUID().toString()
}
