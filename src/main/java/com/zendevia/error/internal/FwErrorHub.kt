/*
 * Fans reported errors out to the host app: FwErrorHub is both the registry the app adds listeners
 * to and the reporter SDK components call, and both sides share one listener set.
 */
package com.zendevia.error.internal

import com.zendevia.error.FwError
import com.zendevia.error.FwErrorListener
import com.zendevia.error.FwErrorObservable
import com.zendevia.error.FwErrorReporter
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Passes each reported error to every listener registered at that moment.
 */
internal class FwErrorHub : FwErrorObservable, FwErrorReporter {
    /**
     * A copy-on-write set drops duplicate registrations, and report iterates a snapshot, so a
     * listener may remove itself during its own callback.
     */
    private val listeners = CopyOnWriteArraySet<FwErrorListener>()

    override fun addListener(listener: FwErrorListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: FwErrorListener) {
        listeners.remove(listener)
    }

    override fun report(error: FwError) {
        listeners.forEach { it.onFwError(error) }
    }
}
