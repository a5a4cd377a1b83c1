package com.zendevia.error

/**
 * Where the SDK's components report errors meant for the host app.
 */
interface FwErrorReporter {
    fun report(error: FwError)
}
