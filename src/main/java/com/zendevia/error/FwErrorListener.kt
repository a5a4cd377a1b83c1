/*
 * Callback the host app implements to receive each error the SDK reports.
 */
package com.zendevia.error

fun interface FwErrorListener {
    fun onFwError(error: FwError)
}
