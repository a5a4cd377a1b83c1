/*
 * Declares entering PiP, with result and error callbacks that default to no-ops, and closing it.
 */
package com.zendevia.player.common.pip

import com.zendevia.error.player.PipEnterError

interface PipCommander {
    fun enterPip(
        isAutoEnter: Boolean,
        onPipChanged: (Boolean) -> Unit = {},
        onError: (PipEnterError) -> Unit = {},
    )

    fun closePip(feedElementId: String? = null)
}
