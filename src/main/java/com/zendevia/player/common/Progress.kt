package com.zendevia.player.common

/**
 * Playback progress in milliseconds. current, max and buffer are the names the progress bars
 * and percentages read.
 */
data class Progress(
    val duration: Long,
    val currentPosition: Long,
    val bufferedPosition: Long
) {
    val current: Long get() = currentPosition
    val max: Long get() = duration
    val buffer: Long get() = bufferedPosition
}
