/*
 * Supplies a `UniqueIdProvider` whose ids are random version 4 UUID strings.
 */
package com.zendevia.utility

import java.util.UUID

object UniqueIdProviderFactory {
    fun create(): UniqueIdProvider = object : UniqueIdProvider {
        override fun getUUID(): String = UUID.randomUUID().toString()
    }
}
