/*
 * Fragment and layout helpers for the player screen: reading a required video id from fragment
 * arguments, and switching a player container between a 9:16 constrained fit layout and a
 * full-screen layout with a matching resize mode.
 */
package com.zendevia.player.common

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.fragment.app.Fragment
import com.zendevia.common.PlayerMode
import com.zendevia.common.ResizeMode
import com.zendevia.player.common.videoPlayer.VideoPlayerView

internal const val VIDEO_ID_ARG = "VIDEO_ID_ARG"

/**
 * Falls back to VIDEO_ID_ARG when no key is given; a missing value or a missing arguments bundle
 * throws instead of returning null.
 */
internal fun Fragment.getVideoId(key: String? = null): String {
    val moduleKey = key ?: VIDEO_ID_ARG
    return arguments?.getString(moduleKey)
        ?: throw IllegalArgumentException("Cannot proceed without video/livestream id with this key: $moduleKey!")
}

internal fun ConstraintLayout.makeFitMode() {
    (layoutParams as ConstraintLayout.LayoutParams).apply {
        // Zero size means match constraints, so the parent constraints and ratio set the size;
        // with "H,9:16" height follows width, so 900 px wide gives 1600 px tall.
        width = 0
        height = 0
        topToTop = PARENT_ID
        bottomToBottom = PARENT_ID
        startToStart = PARENT_ID
        endToEnd = PARENT_ID
        dimensionRatio = "H,9:16"
    }.apply {
        // Reassigning the params makes the view apply the changed values.
        layoutParams = this
    }
}

internal fun ConstraintLayout.makeFullScreen() {
    (layoutParams as ConstraintLayout.LayoutParams).apply {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
    }.apply {
        layoutParams = this as ConstraintLayout.LayoutParams
    }
}

internal fun VideoPlayerView.setPlayerMode(mode: PlayerMode, playerContainer: ConstraintLayout) {
    if (mode == PlayerMode.FIT_MODE) {
        setResizeMode(ResizeMode.FIT)
        playerContainer.apply {
            clipToOutline = true
            makeFitMode()
        }
    } else {
        setResizeMode(ResizeMode.ZOOM)
        playerContainer.apply {
            clipToOutline = false
            makeFullScreen()
        }
    }
}
