/*
 * Runs one delayed callback at a time on the main thread. startRecord first cancels whatever is
 * pending, then launches a coroutine that waits the given milliseconds and calls the listener if
 * its job is still active.
 */
package com.zendevia.uikit.util.impressions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ImpressionTimer {

    private val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var notifyImpressionsJob: Job? = null
    private var listener: Listener? = null

    fun cancelRecord() {
        listener = null
        notifyImpressionsJob?.cancel()
        // Cancels every child of the shared scope, not just the tracked job. The scope itself
        // stays open, so later startRecord calls can still launch.
        uiScope.coroutineContext.cancelChildren()
    }

    fun startRecord(duration: Long, listener: Listener) {
        cancelRecord()
        this.listener = listener
        notifyImpressionsJob = uiScope.launch {
            delay(duration)
            if (notifyImpressionsJob?.isActive == true) {
                listener.onReachedTime()
            }
        }
    }

    fun interface Listener {
        fun onReachedTime()
    }
}
