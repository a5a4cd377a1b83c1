package com.zendevia.utility

interface UniqueIdProvider {
    /**
     * A new random id on every call.
     */
    fun getUUID(): String
}
