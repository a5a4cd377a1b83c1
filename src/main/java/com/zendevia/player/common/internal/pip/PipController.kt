/*
 * The write side of picture-in-picture state: callers report whether PiP is active, its config and
 * the player's fullscreen status and content, and read flows for permission and enter, close and
 * resume events; pipFeatureModule binds it to the same PipHelper as PipObservable.
 */
package com.zendevia.player.common.internal.pip

import android.app.PictureInPictureParams

import com.zendevia.player.common.pip.model.PipConfig

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface PipController {

    fun updateIsInPipMode(isInPipMode: Boolean)

    fun updatePipConfig(pipConfig: PipConfig)

    fun resetPipConfig()

    fun updatePlayerStatus(isFullScreen: Boolean, contentId: String)

    val isPipAllowedStateFlow: StateFlow<Boolean>

    val enterPipEventFlow: SharedFlow<Boolean>

    val closePipEventFlow: SharedFlow<Boolean>

    val resumePlayerEventFlow: SharedFlow<Boolean>

    /**
     * The platform parameters handed to Android when entering picture-in-picture.
     */
    val pipParams: PictureInPictureParams
}
