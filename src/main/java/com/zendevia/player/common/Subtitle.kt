package com.zendevia.player.common

import java.io.Serializable

/**
 * One subtitle track of a playable: its key, its locale (for example "en-US") and the URL of its
 * VTT file.
 */
data class Subtitle(
    val key: String,
    val locale: String,
    val url: String
) : Serializable
