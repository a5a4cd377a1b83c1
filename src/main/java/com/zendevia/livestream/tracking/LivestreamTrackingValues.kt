package com.zendevia.livestream.tracking

/**
 * A sealed interface defining the common properties for all livestream tracking events.
 */
sealed interface LivestreamTrackingValues {
    /**
     * Every event subtype must carry these three values, so code handling the sealed interface can
     * read them without checking which event it holds.
     */
    val livestreamId: String
    /**
     * Milliseconds, whereas startup time is reported in whole seconds and buffering time as a Long
     * with no stated unit.
     */
    val elapsedTimeInMillis: Long
    /**
     * A plain string, so the compiler does not restrict it to a fixed set of values.
     */
    val provider: String

    /**
     * Contains data about the startup performance of the video stream.
     * @param startupSeconds The time it took for the stream to start in seconds.
     */
    data class StartupTimeValues(
        val startupSeconds: Int,
        override val livestreamId: String,
        override val elapsedTimeInMillis: Long,
        override val provider: String
    ) : LivestreamTrackingValues

    /**
     * Contains data about video resolution and bitrate.
     */
    data class ResolutionValues(
        val width: Int,
        val height: Int,
        val bitrate: Int,
        override val livestreamId: String,
        override val elapsedTimeInMillis: Long,
        override val provider: String
    ) : LivestreamTrackingValues

    /**
     * Contains data about time spent buffering.
     * @param totalTimeSpentBuffering The total time spent in a buffering state.
     */
    data class BufferRatioValues(
        val totalTimeSpentBuffering: Long,
        override val livestreamId: String,
        override val elapsedTimeInMillis: Long,
        override val provider: String
    ) : LivestreamTrackingValues

    /**
     * Contains data about a playback error.
     */
    data class ErrorValues(
        val errorCode: Int,
        val errorMessage: String,
        override val livestreamId: String,
        override val elapsedTimeInMillis: Long,
        override val provider: String
    ) : LivestreamTrackingValues
}
