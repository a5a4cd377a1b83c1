/*
 * A linear creative: its media files, its progress events, its duration, and one tracking URL per
 * playback event. An empty string means no URL for that event, and VastModel drops such entries
 * when it gathers URLs. The click URLs sit in videoClick.
 */
package com.zendevia.core.vastparser.vast

data class VastLinear(
    val mediaFiles: List<VastMediaFile> = emptyList(),
    val progressEvents: List<VastProgressEvent> = emptyList(),
    val duration: String = "",
    val start: String = "",
    val firstQuartile: String = "",
    val midpoint: String = "",
    val thirdQuartile: String = "",
    val complete: String = "",
    val mute: String = "",
    val unmute: String = "",
    val rewind: String = "",
    val pause: String = "",
    val resume: String = "",
    val creativeView: String = "",
    val adParameter: String = "",
    val fullscreen: String = "",
    val acceptInvitationLinear: String = "",
    val closeLinear: String = "",
    val exitFullscreen: String = "",
    val videoClick: VastVideoClick = VastVideoClick(),
)
