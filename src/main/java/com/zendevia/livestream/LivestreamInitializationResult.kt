/*
 * Result of initializing a livestream player: a view on success, or an engine exception or
 * wrong-state error.
 */
package com.zendevia.livestream

import android.view.View

sealed interface LivestreamInitializationResult {
    data class Success(val livestreamView: View) : LivestreamInitializationResult
    sealed interface Error : LivestreamInitializationResult {
        data class EngineFailed(val exception: Exception) : Error
        object WrongState : Error
    }
}
