package com.zendevia.core.vastparser.vast

/**
 * A progress tracking URL and the offset ("HH:MM:SS") it fires at.
 */
data class VastProgressEvent(val offset: String, val url: String)
