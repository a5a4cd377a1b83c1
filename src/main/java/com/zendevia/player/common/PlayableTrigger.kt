package com.zendevia.player.common

import android.os.Looper

/**
 * Work a player runs when playback reaches a position of a playable: triggerJob gets the
 * payload on the given looper, once or on every pass.
 */
data class PlayableTrigger(
    val payload: String,
    val triggerPositionInMillis: Long,
    val oneTimeTrigger: Boolean,
    val looper: Looper,
    val triggerJob: (String) -> Unit
)
