/*
 * Errors raised by the player that the host app can receive.
 */
package com.zendevia.error.player

import com.zendevia.error.FwError

sealed interface PlayerError : FwError {
    object FailedToEnterPip : PlayerError
}
