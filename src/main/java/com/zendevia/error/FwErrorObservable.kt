package com.zendevia.error

/**
 * Where the host app's error listeners are registered.
 */
interface FwErrorObservable {
    fun addListener(listener: FwErrorListener)

    fun removeListener(listener: FwErrorListener)
}
