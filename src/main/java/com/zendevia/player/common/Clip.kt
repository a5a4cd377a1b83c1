package com.zendevia.player.common

import java.io.Serializable

/**
 * Model used for storing a representation of a clip,
 * from which position to which position is clipped.
 * */
data class Clip(
    val startPositionInMillis: Long,
    val endPositionInMillis: Long
) : Serializable {

    companion object {
        internal const val serialVersionUID = 1L
        /**
         * Uses -1 for both ends to stand for no clip.
         */
        fun emptyClip() = Clip(-1, -1)
    }
}
