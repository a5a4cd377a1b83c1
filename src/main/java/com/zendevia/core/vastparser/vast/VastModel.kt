/*
 * Walks the ads down to their linears each time a list is read and returns flat lists; nothing is
 * cached.
 */
package com.zendevia.core.vastparser.vast

/**
 * A parsed VAST document. The *Urls lists gather, over all ads, inline parts, creatives and
 * linears, the non-empty tracking URLs of one kind.
 */
data class VastModel(val items: List<VastAd> = emptyList()) {
    /**
     * Recomputed on every access. For example, two ads with one and two inline parts give three
     * entries.
     */
    private val inLines: List<VastInLine>
        get() = items.flatMap { it.items }

    private val linears: List<VastLinear>
        get() = inLines.flatMap { it.creatives }.flatMap { it.items }

    /**
     * Takes one field from each linear and drops empty strings, keeping ad, inline, creative and
     * linear order. For example, start values "a", "" and "b" give two URLs.
     */
    private fun linearUrls(url: (VastLinear) -> String): List<String> = linears.map(url).filter { it.isNotEmpty() }

    /**
     * Impression URLs come from the inline level, not from the linears.
     */
    val impressionUrls: List<String>
        get() = inLines.map { it.impression }.filter { it.isNotEmpty() }

    val startTrackingUrls: List<String> get() = linearUrls { it.start }
    val firstQuartileTrackingUrls: List<String> get() = linearUrls { it.firstQuartile }
    val midpointTrackingUrls: List<String> get() = linearUrls { it.midpoint }
    val thirdQuartileTrackingUrls: List<String> get() = linearUrls { it.thirdQuartile }
    val completeUrls: List<String> get() = linearUrls { it.complete }
    val muteUrls: List<String> get() = linearUrls { it.mute }
    val unmuteUrls: List<String> get() = linearUrls { it.unmute }
    val creativeViewUrls: List<String> get() = linearUrls { it.creativeView }
    val fullscreenUrls: List<String> get() = linearUrls { it.fullscreen }
    val clickThroughUrls: List<String> get() = linearUrls { it.videoClick.clickThrough }
    val clickTrackingUrls: List<String> get() = linearUrls { it.videoClick.clickTracking }

    /**
     * Unlike the URL lists, progress events are not filtered.
     */
    val progressEvents: List<VastProgressEvent>
        get() = linears.flatMap { it.progressEvents }
}
