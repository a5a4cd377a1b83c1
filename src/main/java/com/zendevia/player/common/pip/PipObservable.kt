/*
 * The read side of picture-in-picture state, bound by pipFeatureModule to the same PipHelper as
 * PipController.
 */
package com.zendevia.player.common.pip

import kotlinx.coroutines.flow.StateFlow

interface PipObservable {

    val embedInstanceId: String

    fun isInPipMode(contentId: String?): Boolean

    val isInPipModeStateFlow: StateFlow<Boolean>

    val isPipAllowedStateFlow: StateFlow<Boolean>

    val contentId: String?
}
