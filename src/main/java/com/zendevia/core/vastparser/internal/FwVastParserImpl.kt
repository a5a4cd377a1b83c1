/*
 * Turns a VAST XML string into a tree of immutable VastModel, VastAd, VastInLine, VastCreative and
 * VastLinear values using a single XmlPullParser cursor. parseVast finds the root element and
 * hands the parser to a chain of overloaded parse methods, one per level. Each is called while the
 * parser sits on its element's start tag. Each level loops over events, passes nested elements to
 * the next level down and collects text and attributes into locals. It stops on its own end tag
 * and leaves the caller to step past it, then writes the gathered values with copy onto the empty
 * instance it was given.
 */
package com.zendevia.core.vastparser.internal

import com.zendevia.core.vastparser.vast.VastAd
import com.zendevia.core.vastparser.vast.VastCreative
import com.zendevia.core.vastparser.vast.VastInLine
import com.zendevia.core.vastparser.vast.VastLinear
import com.zendevia.core.vastparser.vast.VastMediaFile
import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.core.vastparser.vast.VastProgressEvent
import com.zendevia.core.vastparser.vast.VastVideoClick
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParser.END_DOCUMENT
import org.xmlpull.v1.XmlPullParser.END_TAG
import org.xmlpull.v1.XmlPullParser.START_TAG
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Only the factory is kept between calls; each parseVast builds a fresh pull parser, and all other
 * parse state lives in locals.
 */
internal class FwVastParserImpl() : FwVastParser {

    /**
     * With namespace awareness on, parser.name yields local names, which is what the tag constants
     * below are compared against.
     */
    private val factory: XmlPullParserFactory = XmlPullParserFactory.newInstance().apply {
        isNamespaceAware = true
    }

    /**
     * Skips prolog events to reach the first start tag, then returns null if that element is not
     * VAST or if the document holds no element at all. XML syntax errors surface as
     * XmlPullParserException from next() and are not caught here.
     */
    override fun parseVast(xml: String): VastModel? {
        val parser = factory.newPullParser().apply {
            setInput(StringReader(xml))
        }
        var eventType = parser.eventType
        while (eventType != END_DOCUMENT) {
            if (eventType == START_TAG) {
                // Only a document whose root element is VAST is parsed
                return if (parser.name == VAST_TAG) {
                    val model = VastModel()
                    parse(model, parser)
                } else {
                    null
                }
            }
            eventType = parser.next()
        }
        return null
    }

    /**
     * Entered on the VAST start tag. Each Ad start tag met before the closing VAST tag becomes one
     * VastAd, in document order, and a VAST with no Ad elements yields an empty items list.
     */
    private fun parse(model: VastModel, parser: XmlPullParser): VastModel {
        var eventType = parser.eventType
        val items = mutableListOf<VastAd>()
        while (eventType != END_DOCUMENT) {
            when {
                eventType == START_TAG && parser.name == AD_TAG -> items.add(
                    parse(
                        VastAd(),
                        parser
                    )
                )

                eventType == END_TAG && parser.name == VAST_TAG -> break
            }
            eventType = parser.next()
        }
        return model.copy(items = items)
    }

    private fun parse(ad: VastAd, parser: XmlPullParser): VastAd {
        var eventType = parser.eventType
        // Attributes are read before the loop, while the parser still sits on the Ad start tag;
        // after next() they would belong to another event.
        val id = parser.getAttributeValue(null, ID_ATTRIBUTE) ?: ""
        // A missing sequence gives 0, while a non-numeric one such as "1.5" makes toInt throw
        // NumberFormatException, which propagates out of parseVast.
        val sequence = parser.getAttributeValue(null, SEQUENCE_ATTRIBUTE)?.toInt() ?: 0
        val inLine = mutableListOf<VastInLine>()
        while (eventType != END_DOCUMENT) {
            when {
                // Several InLine children each become an entry; other children are stepped over
                // without being recorded.
                eventType == START_TAG && parser.name == IN_LINE_TAG -> inLine.add(
                    parse(
                        VastInLine(),
                        parser
                    )
                )

                // Breaking on the Ad end tag leaves the parser there, so the caller's next()
                // resumes right after this Ad.
                eventType == END_TAG && parser.name == AD_TAG -> break
            }
            eventType = parser.next()
        }
        return ad.copy(
            id = id,
            sequence = sequence,
            items = inLine
        )
    }

    /**
     * Entered on the InLine start tag. nextText moves the parser to the element's end tag and
     * throws XmlPullParserException if the element holds a child element. A repeated element such
     * as Impression keeps only its last text.
     */
    private fun parse(inLine: VastInLine, parser: XmlPullParser): VastInLine {
        var eventType = parser.eventType
        var adSystem = ""
        var adTitle = ""
        var description = ""
        var error = ""
        var impression = ""
        val creatives = mutableListOf<VastCreative>()
        while (eventType != END_DOCUMENT) {
            if (eventType == START_TAG) {
                when (parser.name) {
                    AD_SYSTEM_TAG -> adSystem = parser.nextText() ?: ""
                    AD_TITLE_TAG -> adTitle = parser.nextText() ?: ""
                    DESCRIPTION_TAG -> description = parser.nextText() ?: ""
                    ERROR_TAG -> error = parser.nextText() ?: ""
                    IMPRESSION_TAG -> impression = parser.nextText() ?: ""
                    // Each Creatives wrapper becomes one VastCreative, whose parse returns with
                    // the parser on the Creatives end tag.
                    AD_CREATIVES_TAG -> creatives.add(parse(VastCreative(), parser))
                }
            }

            // eventType is not refreshed after nextText or the nested parse, so the end tags those
            // leave the parser on are never tested here; next() below steps past them.
            if (eventType == END_TAG && parser.name == IN_LINE_TAG) {
                break
            }
            eventType = parser.next()
        }
        return inLine.copy(
            adSystem = adSystem,
            adTitle = adTitle,
            description = description,
            error = error,
            impression = impression,
            creatives = creatives
        )
    }

    /**
     * Entered on the Creatives start tag, not on a single Creative, and runs until the Creatives
     * end tag. Each Creative start tag overwrites id, adID and sequence, so with two Creative
     * elements the second one's attributes are kept, while every Linear inside either is appended
     * to one list.
     */
    private fun parse(creative: VastCreative, parser: XmlPullParser): VastCreative {
        var eventType = parser.eventType
        var id = ""
        var adID = ""
        var sequence = 0
        var universalAdId = ""
        var idRegistry = ""
        val linear = mutableListOf<VastLinear>()
        while (eventType != END_DOCUMENT) {
            if (eventType == START_TAG) {
                when (parser.name) {
                    AD_CREATIVE_TAG -> {
                        id = parser.getAttributeValue(null, ID_ATTRIBUTE) ?: ""
                        adID = parser.getAttributeValue(null, AD_ID_ATTRIBUTE) ?: ""
                        sequence =
                            parser.getAttributeValue(null, SEQUENCE_ATTRIBUTE)?.toInt() ?: 0
                    }

                    // UniversalAdId is read from its idValue and idRegistry attributes only; its
                    // text content is not read.
                    UNIVERSAL_AD_ID_TAG -> {
                        universalAdId =
                            parser.getAttributeValue(null, UNIVERSAL_AD_ID_ATTRIBUTE) ?: ""
                        idRegistry =
                            parser.getAttributeValue(null, UNIVERSAL_AD_ID_REGISTRY_ATTRIBUTE) ?: ""
                    }

                    LINEAR_TAG -> linear.add(parse(VastLinear(), parser))
                }
            }

            if (eventType == END_TAG && parser.name == AD_CREATIVES_TAG) {
                break
            }
            eventType = parser.next()
        }
        return creative.copy(
            id = id,
            sequence = sequence,
            adID = adID,
            universalAdId = universalAdId,
            idRegistry = idRegistry,
            items = linear
        )
    }

    /**
     * Entered on the Linear start tag and ends on the Linear end tag. Single-valued fields keep
     * the last text seen for their element or tracking event; only media files and progress
     * tracking events accumulate, in document order.
     */
    private fun parse(linear: VastLinear, parser: XmlPullParser): VastLinear {
        var eventType = parser.eventType
        var duration = ""
        var start = ""
        var firstQuartile = ""
        var midpoint = ""
        var thirdQuartile = ""
        var complete = ""
        var mute = ""
        var unmute = ""
        var rewind = ""
        var pause = ""
        var resume = ""
        var creativeView = ""
        var adParameter = ""
        var fullscreen = ""
        var acceptInvitationLinear = ""
        var closeLinear = ""
        var exitFullscreen = ""
        var clickThrough = ""
        var clickTracking = ""
        var customClick = ""
        val mediaFiles = mutableListOf<VastMediaFile>()
        val progressEvents = mutableListOf<VastProgressEvent>()
        while (eventType != END_DOCUMENT) {
            if (eventType == START_TAG) {
                when (parser.name) {
                    DURATION_TAG -> duration = parser.nextText() ?: ""
                    AD_PARAMETERS_TAG -> adParameter = parser.nextText() ?: ""

                    // All attributes are read before nextText, because that call moves the parser
                    // off the start tag. toInt throws NumberFormatException on a value like
                    // "1500.5", and toBoolean gives true only for "true" in any letter case, so
                    // "1" becomes false.
                    MEDIA_FILE_TAG -> {
                        val id = parser.getAttributeValue(null, ID_ATTRIBUTE) ?: ""
                        val delivery = parser.getAttributeValue(null, DELIVERY_ATTRIBUTE) ?: ""
                        val type = parser.getAttributeValue(null, TYPE_ATTRIBUTE) ?: ""
                        val bitrate = parser.getAttributeValue(null, BITRATE_ATTRIBUTE)?.toInt() ?: 0
                        val width = parser.getAttributeValue(null, WIDTH_ATTRIBUTE)?.toInt() ?: 0
                        val height = parser.getAttributeValue(null, HEIGHT_ATTRIBUTE)?.toInt() ?: 0
                        val scalable = parser.getAttributeValue(null, SCALABLE_ATTRIBUTE)?.toBoolean() ?: false
                        val maintainAspectRatio =
                            parser.getAttributeValue(null, MAINTAIN_ASPECT_RATIO_ATTRIBUTE)?.toBoolean() ?: false

                        // The element text is kept exactly as read, including any surrounding
                        // whitespace, since no trim is applied.
                        val text = parser.nextText() ?: ""
                        val mediaFile = VastMediaFile(
                            id,
                            delivery,
                            type,
                            bitrate,
                            width,
                            height,
                            scalable,
                            maintainAspectRatio,
                            text
                        )
                        mediaFiles.add(mediaFile)
                    }

                    // offset is used only for progress events. An event value outside the listed
                    // ones, or a missing one that defaults to "", matches no branch and its
                    // tracking text is dropped.
                    TRACKING_TAG -> {
                        val event = parser.getAttributeValue(null, EVENT_ATTRIBUTE) ?: ""
                        val offset = parser.getAttributeValue(null, OFFSET_ATTRIBUTE) ?: ""
                        val text = parser.nextText() ?: ""

                        when (event) {
                            START_EVENT -> start = text
                            FIRST_QUARTILE_EVENT -> firstQuartile = text
                            // Progress is the only tracking event that keeps every occurrence, so
                            // two entries with offsets 00:00:05 and 00:00:10 give a two-element
                            // list.
                            PROGRESS_EVENT -> {
                                val progressEvent = VastProgressEvent(offset, text)
                                progressEvents.add(progressEvent)
                            }

                            MIDPOINT_EVENT -> midpoint = text
                            THIRD_QUARTILE_EVENT -> thirdQuartile = text
                            COMPLETE_EVENT -> complete = text
                            MUTE_EVENT -> mute = text
                            UNMUTE_EVENT -> unmute = text
                            REWIND_EVENT -> rewind = text
                            PAUSE_EVENT -> pause = text
                            RESUME_EVENT -> resume = text
                            CREATIVE_VIEW_EVENT -> creativeView = text
                            FULLSCREEN_EVENT -> fullscreen = text
                            ACCEPT_INVITATION_EVENT -> acceptInvitationLinear = text
                            CLOSE_LINEAR_EVENT -> closeLinear = text
                            EXIT_FULLSCREEN_EVENT -> exitFullscreen = text
                        }
                    }

                    // Each ClickThrough, ClickTracking or CustomClick occurrence overwrites the
                    // previous one, so only the last text of each survives.
                    CLICK_THROUGH_TAG -> clickThrough = parser.nextText() ?: ""
                    CLICK_TRACKING_TAG -> clickTracking = parser.nextText() ?: ""
                    CUSTOM_CLICK_TAG -> customClick = parser.nextText() ?: ""
                }
            }

            if (eventType == END_TAG && parser.name == LINEAR_TAG) {
                break
            }
            eventType = parser.next()
        }
        // The three click values are grouped into one VastVideoClick, with the last CustomClick
        // text passed as customClicks.
        return linear.copy(
            mediaFiles = mediaFiles,
            progressEvents = progressEvents,
            duration = duration,
            start = start,
            firstQuartile = firstQuartile,
            midpoint = midpoint,
            thirdQuartile = thirdQuartile,
            complete = complete,
            mute = mute,
            unmute = unmute,
            rewind = rewind,
            pause = pause,
            resume = resume,
            creativeView = creativeView,
            adParameter = adParameter,
            fullscreen = fullscreen,
            acceptInvitationLinear = acceptInvitationLinear,
            closeLinear = closeLinear,
            exitFullscreen = exitFullscreen,
            videoClick = VastVideoClick(
                clickThrough = clickThrough,
                clickTracking = clickTracking,
                customClicks = customClick
            )
        )
    }

    /**
     * Names are compared with plain string equality, so matching is case-sensitive: an element
     * named linear or an event named Start is ignored.
     */
    companion object {
        private const val VAST_TAG = "VAST"
        private const val AD_TAG = "Ad"
        private const val AD_SYSTEM_TAG = "AdSystem"
        private const val AD_TITLE_TAG = "AdTitle"
        private const val DESCRIPTION_TAG = "Description"
        private const val ERROR_TAG = "Error"
        private const val IMPRESSION_TAG = "Impression"
        private const val AD_CREATIVES_TAG = "Creatives"
        private const val AD_CREATIVE_TAG = "Creative"
        private const val IN_LINE_TAG = "InLine"
        private const val UNIVERSAL_AD_ID_TAG = "UniversalAdId"
        private const val LINEAR_TAG = "Linear"
        private const val DURATION_TAG = "Duration"
        private const val AD_PARAMETERS_TAG = "AdParameters"
        private const val MEDIA_FILE_TAG = "MediaFile"
        private const val TRACKING_TAG = "Tracking"
        private const val CLICK_THROUGH_TAG = "ClickThrough"
        private const val CLICK_TRACKING_TAG = "ClickTracking"
        private const val CUSTOM_CLICK_TAG = "CustomClick"

        private const val ID_ATTRIBUTE = "id"
        private const val SEQUENCE_ATTRIBUTE = "sequence"
        private const val AD_ID_ATTRIBUTE = "AdID"
        private const val UNIVERSAL_AD_ID_ATTRIBUTE = "idValue"
        private const val UNIVERSAL_AD_ID_REGISTRY_ATTRIBUTE = "idRegistry"
        private const val WIDTH_ATTRIBUTE = "width"
        private const val HEIGHT_ATTRIBUTE = "height"
        private const val SCALABLE_ATTRIBUTE = "scalable"
        private const val MAINTAIN_ASPECT_RATIO_ATTRIBUTE = "maintainAspectRatio"
        private const val BITRATE_ATTRIBUTE = "bitrate"
        private const val DELIVERY_ATTRIBUTE = "delivery"
        private const val TYPE_ATTRIBUTE = "type"
        private const val EVENT_ATTRIBUTE = "event"
        private const val OFFSET_ATTRIBUTE = "offset"

        private const val START_EVENT = "start"
        private const val FIRST_QUARTILE_EVENT = "firstQuartile"
        private const val MIDPOINT_EVENT = "midpoint"
        private const val THIRD_QUARTILE_EVENT = "thirdQuartile"
        private const val COMPLETE_EVENT = "complete"
        private const val MUTE_EVENT = "mute"
        private const val UNMUTE_EVENT = "unmute"
        private const val REWIND_EVENT = "rewind"
        private const val PAUSE_EVENT = "pause"
        private const val RESUME_EVENT = "resume"
        private const val CREATIVE_VIEW_EVENT = "creativeView"
        private const val FULLSCREEN_EVENT = "fullscreen"
        private const val ACCEPT_INVITATION_EVENT = "acceptInvitationLinear"
        private const val CLOSE_LINEAR_EVENT = "closeLinear"
        private const val EXIT_FULLSCREEN_EVENT = "exitFullscreen"
        private const val PROGRESS_EVENT = "progress"
    }
}
