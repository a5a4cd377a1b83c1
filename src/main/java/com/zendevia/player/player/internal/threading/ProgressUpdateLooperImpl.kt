/*
 * Runs a repeating 200 ms tick on the main thread that asks the first registered updater reporting
 * playback to update its progress. Updaters are held by weak reference, so registering one does
 * not keep it alive, and the tick starts as soon as an instance is built.
 */
package com.zendevia.player.player.internal.threading

import android.os.Handler
import android.os.Looper
import com.zendevia.player.player.ProgressUpdateLooper
import com.zendevia.player.player.ProgressUpdateLooper.ProgressUpdater
import java.lang.ref.WeakReference

internal class ProgressUpdateLooperImpl : ProgressUpdateLooper {
    private val handler = Handler(Looper.getMainLooper())
    private val updateProgressRunnable = Runnable { startLoop() }
    private var players: MutableSet<WeakReference<ProgressUpdater>> = mutableSetOf()

    init {
        startLoop()
    }

    override fun addPlayer(progressUpdater: ProgressUpdater) {
        players.add(WeakReference(progressUpdater))
    }

    override fun startLoop() {
        // Clearing the pending post first keeps only one tick queued when startLoop is also called
        // from outside the loop.
        handler.removeCallbacks(updateProgressRunnable)
        val player = players.firstOrNull {
            it.get()?.isPlaying()?: false
        }

        player?.get()?.also(ProgressUpdater::updateProgress)

        handler.postDelayed(updateProgressRunnable, DELAY_IN_MILLIS)
    }

    companion object {
        private const val DELAY_IN_MILLIS = 200L
    }
}
