package com.zendevia.player.player

/**
 * One loop on the main thread that asks the playing player to report its progress.
 */
interface ProgressUpdateLooper {
    fun addPlayer(progressUpdater: ProgressUpdater)

    fun startLoop()

    /**
     * A player the loop can ask whether it plays and tell to report its progress.
     */
    interface ProgressUpdater {
        fun isPlaying(): Boolean

        fun updateProgress()
    }
}
