package com.zendevia.common.livestream

/**
 * A host of a multi-host livestream, by the uid of its video stream.
 */
data class LivestreamStreamer(val uid: Int)
