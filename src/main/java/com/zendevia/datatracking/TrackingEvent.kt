/*
 * Models each analytics or ad-tracking occurrence as a subtype of a sealed hierarchy, where each
 * subtype turns its own fields and an optional VAST model into a set of outgoing requests. A
 * caller builds an event, calls initialize with the VAST model (or null), and only then reads
 * requests, because initialize is the only place in these types that adds to that collection.
 * Subtypes fill requests in three ways: by copying tracking URLs out of the VastModel through
 * toRequests, through the addPixelRequest helper with an event name and optional fields, and
 * through addNabooRequest with an API path or URL. Playback events and visitor events each get
 * their own RequestCollection per instance, and getUniqueId combines the class name with the
 * playable id or a per-instance random id.
 */
package com.zendevia.datatracking

import com.zendevia.common.feed.FeedElement
import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.datatracking.internal.common.addNabooRequest
import com.zendevia.datatracking.internal.common.addPixelRequest
import com.zendevia.datatracking.internal.common.toRequests
import com.zendevia.datatracking.internal.request.Request
import com.zendevia.datatracking.internal.utility.RequestCollection
import com.zendevia.datatracking.internal.utility.serializeLayoutState
import com.zendevia.player.common.Playable
import com.zendevia.player.common.Progress
import com.zendevia.player.lifecycle.PlayerEvent
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sealed root, so a `when` over TrackingEvent must cover every nested subtype; adding a subtype
 * forces all exhaustive `when` expressions over it to be updated.
 */
sealed class TrackingEvent {

    abstract val playable: Playable?
    abstract val isRepeatable: Boolean

    /**
     * Exposed as a read-only Set here; the two sealed branches narrow it to a mutable
     * RequestCollection so their initialize overrides can add to it.
     */
    internal abstract val requests: Set<Request>

    /**
     * Base version adds nothing, so a subtype that does not override it keeps an empty request
     * set; callers must run it before reading requests.
     */
    open fun initialize(model: VastModel?) { /* NO-OP*/ }

    /**
     * Lazy and per instance: the random id is made on first use and then reused, so repeated
     * getUniqueId calls on one event agree, and the singleton objects keep one id for the life of
     * the process.
     */
    private val uuid: String by lazy { UUID.randomUUID().toString() }

    /**
     * Generates a unique id based on playable id if available or a uuid when playable id is null
     */
    fun getUniqueId(): String {
        // The class name and id are joined with no separator, so an OnVideoStartedPlaying whose
        // playable id is "abc" yields "OnVideoStartedPlayingabc"; events built from the same
        // playable share this id across instances.
        return this::class.simpleName + (playable?.id ?: uuid)
    }

    /**
     * Groups events tied to video playback; each instance starts with its own fresh
     * RequestCollection, so requests never leak between events.
     */
    sealed class PlaybackEvent : TrackingEvent() {
        /**
         * Declared in the class body, not the constructor, so data-class equality and hashCode of
         * the subtypes ignore it.
         */
        override val requests: RequestCollection = RequestCollection()

        /**
         * Sends one view-log request keyed by playable id, plus any VAST start tracking URLs.
         */
        data class OnVideoStartedPlaying(override val playable: Playable) : PlaybackEvent() {
            override val isRepeatable: Boolean = false

            companion object {
                /**
                 * Builds the per-video path, e.g. id "42" gives "/api/videos/42/views".
                 */
                private fun getEndPoint(id: String) = "/api/videos/$id/views"
            }

            // The view-log request is added even when model is null; only the VAST part depends on
            // the model.
            override fun initialize(model: VastModel?) {
                // log event
                addNabooRequest(getEndPoint(playable.id))

                // additionally send requests from vast data
                requests.addAll(model?.startTrackingUrls.toRequests())
            }
        }

        /**
         * The progress and mute flag take part in equality, but initialize uses only progress to
         * pick which VAST progress URLs to fire.
         */
        data class OnPlaybackProgress(
            override val playable: Playable,
            val progress: Progress,
            val isMuted: Boolean
        ) : PlaybackEvent() {
            override val isRepeatable: Boolean = true

            override fun initialize(model: VastModel?) {
                // Turns the current position into the "HH:MM:SS" text that VAST progress offsets
                // use, so the two can be compared as plain strings.
                val millis: String = progress.current.millisToTimePassed()
                // Keeps only progress events whose offset string equals the formatted position
                // exactly; an offset written in another form, such as a percentage or with
                // fractional seconds, never matches.
                val fwUrls = model?.progressEvents
                    ?.filter { event -> event.offset == millis }
                    ?.map { event -> event.url }

                // When no offset matches, an empty list reaches toRequests and no progress request
                // is added.
                requests.addAll(fwUrls.toRequests())
            }

            /**
             * Milliseconds are truncated to whole seconds, so every position within the same
             * second, e.g. 5000 through 5999 ms, gives "00:00:05".
             */
            private fun Long.millisToTimePassed(): String {
                // Whole hours first; minutes and seconds below subtract the parts already counted
                // so each field stays below 60.
                val hours = TimeUnit.MILLISECONDS.toHours(this)
                // Total minutes minus the minutes in the whole hours, e.g. 3,725,000 ms gives 62 -
                // 60 = 2.
                val minutes = TimeUnit.MILLISECONDS.toMinutes(this) -
                        TimeUnit.HOURS.toMinutes(hours)
                // Total seconds minus those already in minutes and hours, e.g. 3,725,000 ms gives
                // 3725 - 120 - 3600 = 5.
                val seconds = TimeUnit.MILLISECONDS.toSeconds(this) -
                        TimeUnit.MINUTES.toSeconds(minutes) -
                        TimeUnit.HOURS.toSeconds(hours)

                // %02d is a minimum width, so the example gives "01:02:05", and 100 or more hours
                // print three digits.
                return String.format("%02d:%02d:%02d", hours, minutes, seconds)
            }
        }

        /**
         * Maps a quartile progress event from the player to the matching list of VAST tracking
         * URLs.
         */
        data class OnPlaybackQuartile(
            override val playable: Playable,
            val event: PlayerEvent.OnProgress
        ) : PlaybackEvent() {
            override val isRepeatable: Boolean = true

            override fun initialize(model: VastModel?) {
                requests.addAll(getProperRequests(model))
            }

            private fun getProperRequests(model: VastModel?): List<Request> {
                // Used as an expression, so this `when` must cover every OnProgress subtype; the
                // last-90-percent case is mapped to the VAST complete URLs rather than a separate
                // list.
                return when (event) {
                    is PlayerEvent.OnProgress.OnFirstQuartile -> model?.firstQuartileTrackingUrls.toRequests()
                    is PlayerEvent.OnProgress.OnSecondQuartile -> model?.midpointTrackingUrls.toRequests()
                    is PlayerEvent.OnProgress.OnThirdQuartile -> model?.thirdQuartileTrackingUrls.toRequests()
                    is PlayerEvent.OnProgress.OnLast90PercentOfTheVideo -> model?.completeUrls.toRequests()
                }
            }
        }

        /**
         * Fires VAST complete URLs and a watch-video pixel; currentProgress takes part in equality
         * but is not sent.
         */
        data class PlaybackEnded(
            override val playable: Playable,
            val currentProgress: Long
        ) : PlaybackEvent() {

            override val isRepeatable: Boolean = true

            companion object {
                private const val EVENT_NAME = "engagement:watch_video"
            }

            override fun initialize(model: VastModel?) {
                // VAST URLs are added first and the pixel request after, so both come from the
                // same initialize call.
                requests.addAll(model?.completeUrls.toRequests())

                // Layout fields are optional: each is added only when serializeLayoutState returns
                // a non-null value, so the pixel may carry neither, one or both keys.
                addPixelRequest(EVENT_NAME) {
                    serializeLayoutState(playable.initialVideoPlayerLayoutState())?.let { add("initial_player_layout", it) }
                    serializeLayoutState(playable.currentVideoPlayerLayoutState())?.let { add("player_layout", it) }
                }
            }
        }

        /**
         * Reacts to a running count of watched videos but only at fixed milestones.
         */
        data class OnWatchedVideoCounterChanged(val counter: Int) : PlaybackEvent() {
            override val playable: Playable? = null
            override val isRepeatable: Boolean = true

            companion object {
                private const val WATCHED_10_VIDEOS_EVENT_TYPE =
                    "engagement:watch_10_videos_reached"
                private const val WATCHED_20_VIDEOS_EVENT_TYPE =
                    "engagement:watch_20_videos_reached"
                private const val WATCHED_30_VIDEOS_EVENT_TYPE =
                    "engagement:watch_30_videos_reached"
                private const val WATCHED_40_VIDEOS_EVENT_TYPE =
                    "engagement:watch_40_videos_reached"
            }

            override fun initialize(model: VastModel?) {
                // No else branch: only counts of exactly 10, 20, 30 or 40 add a pixel request, so
                // a count such as 15 or 50 leaves requests empty.
                when (counter) {
                    10 -> addPixelRequest(WATCHED_10_VIDEOS_EVENT_TYPE)
                    20 -> addPixelRequest(WATCHED_20_VIDEOS_EVENT_TYPE)
                    30 -> addPixelRequest(WATCHED_30_VIDEOS_EVENT_TYPE)
                    40 -> addPixelRequest(WATCHED_40_VIDEOS_EVENT_TYPE)
                }
            }
        }

        /**
         * Sends one interaction pixel carrying the same optional layout fields as PlaybackEnded
         * and no VAST URLs.
         */
        data class OnUserEngagedWithIntractableVideo(
            override val playable: Playable
        ) : PlaybackEvent() {

            override val isRepeatable: Boolean = true

            companion object {
                private const val EVENT_NAME = "engagement:interactable_engaged_view"
            }

            override fun initialize(model: VastModel?) {
                // Each layout key is added only if its state serializes to a non-null value.
                addPixelRequest(EVENT_NAME) {
                    serializeLayoutState(playable.initialVideoPlayerLayoutState())?.let { add("initial_player_layout", it) }
                    serializeLayoutState(playable.currentVideoPlayerLayoutState())?.let { add("player_layout", it) }
                }
            }
        }
    }

    /**
     * Groups user and session actions; like PlaybackEvent, each instance owns its own
     * RequestCollection that initialize fills.
     */
    sealed class VisitorEvent : TrackingEvent() {

        override val requests: RequestCollection = RequestCollection()

        companion object {
            // Public key shared by ThumbnailImpression and VideoClicked for the poster id in pixel
            // payloads.
            const val FIELD_VIDEO_POSTER_ID = "_video_poster_id"
        }

        /**
         * Singleton objects such as this one carry no data, so each initialize call adds one pixel
         * request with the event name only.
         */
        object SessionCreated : VisitorEvent() {
            private const val EVENT_NAME = "session:session_create"
            override val playable: Playable? = null
            override val isRepeatable: Boolean = true

            override fun initialize(model: VastModel?) {
                addPixelRequest(EVENT_NAME)
            }
        }

        object SessionResumed : VisitorEvent() {
            private const val EVENT_NAME = "session:session_resume"
            override val playable: Playable? = null
            override val isRepeatable: Boolean = true

            override fun initialize(model: VastModel?) {
                addPixelRequest(EVENT_NAME)
            }
        }

        object SessionPaused : VisitorEvent() {
            private const val EVENT_NAME = "session:session_pause"
            override val playable: Playable? = null
            override val isRepeatable: Boolean = true

            override fun initialize(model: VastModel?) {
                addPixelRequest(EVENT_NAME)
            }
        }

        object FeedCreationImpression : VisitorEvent() {
            private const val EVENT_NAME = "feed:create_feed_impression"
            override val playable: Playable? = null
            override val isRepeatable: Boolean = true

            override fun initialize(model: VastModel?) {
                addPixelRequest(EVENT_NAME)
            }
        }

        /**
         * The only session-style singleton that also sends a naboo request, to a fixed path, after
         * its pixel request.
         */
        object EmbedInstanceCreatedImpression : VisitorEvent() {
            private const val EVENT_NAME = "feed:create_embed_instance"
            override val playable: Playable? = null
            override val isRepeatable: Boolean = true
            private const val END_POINT = "/api/embed_instances"

            override fun initialize(model: VastModel?) {
                addPixelRequest(EVENT_NAME)

                addNabooRequest(END_POINT)
            }
        }

        /**
         * Reports which feed elements were shown, sending the same elements to two sinks with
         * different key spellings.
         */
        data class ThumbnailImpression(val feedElements: List<FeedElement>) : VisitorEvent() {
            override val playable: Playable? = null
            override val isRepeatable: Boolean = true

            companion object {
                private const val END_POINT: String = "/api/thumbnail_impressions"
                private const val VIDEO_POSTER_ID = "video_poster_id"
                private const val EVENT_NAME = "feed:create_thumbnail_impression"
                private const val FIELD_VIDEOS = "videos"
            }

            override fun initialize(model: VastModel?) {
                // An empty element list adds no request at all, so requests stays empty rather
                // than sending an empty "videos" array.
                if (feedElements.isEmpty()) return

                // The pixel payload uses underscore-prefixed keys ("_video_id",
                // "_video_poster_id"), while the naboo payload below uses the plain forms
                // "video_id" and "video_poster_id".
                val pixelVideos = extractVideoPropertyJsonArray("_video_id", FIELD_VIDEO_POSTER_ID)
                addPixelRequest(EVENT_NAME) { add(FIELD_VIDEOS, pixelVideos) }

                val nabooVideos = extractVideoPropertyJsonArray("video_id", VIDEO_POSTER_ID)
                addNabooRequest(END_POINT) { add(FIELD_VIDEOS, nabooVideos) }
            }

            /**
             * Builds one JSON object per feed element, in list order, with the given id and
             * poster-id key names and a fixed "variant" key.
             */
            private fun extractVideoPropertyJsonArray(videoIdKey: String, videoPosterIdKey: String) =
                JSONArray().apply {
                    feedElements.forEach {
                        // `run` makes the new JSONObject the receiver, so the unlabelled puts
                        // below write into it.
                        JSONObject().run {
                            put(videoIdKey, it.elementId)
                            put("variant", it.elementVariant)
                            put(videoPosterIdKey, it.elementVideoPosterId)
                            // The label is needed because `this` inside `run` is the JSONObject;
                            // `this@apply` reaches the enclosing JSONArray to append the finished
                            // object.
                            this@apply.put(this)
                        }
                    }
                }
        }

        /**
         * Livestream events have no playable, so getUniqueId falls back to the per-instance random
         * id.
         */
        sealed class Livestream : VisitorEvent() {
            override val playable: Playable? = null
            override val isRepeatable: Boolean = true

            /**
             * Each Livestream subtype sends one pixel with a fixed fullscreen layout followed by
             * the caller-supplied payload map.
             */
            data class StartActiveWatch(
                val livestreamPayload: Map<String, Any>
            ) : Livestream() {
                companion object {
                    const val EVENT_NAME = "livestream:start_active_watch"
                }

                override fun initialize(model: VastModel?) {
                    addPixelRequest(EVENT_NAME) {
                        // The fixed layout field is added before the payload map, so any key
                        // collision is resolved by how add treats a repeated key.
                        add("player_layout", "fullscreen")
                        add(livestreamPayload)
                    }
                }
            }

            data class SendChat(
                val livestreamPayload: Map<String, Any>
            ) : Livestream() {
                companion object {
                    const val EVENT_NAME = "livestream:send_chat"
                }

                override fun initialize(model: VastModel?) {
                    addPixelRequest(EVENT_NAME) {
                        add("player_layout", "fullscreen")
                        add(livestreamPayload)
                    }
                }
            }

            data class SendHeart(
                val livestreamPayload: Map<String, Any>
            ) : Livestream() {
                companion object {
                    const val EVENT_NAME = "livestream:click_heart"
                }

                override fun initialize(model: VastModel?) {
                    addPixelRequest(EVENT_NAME) {
                        add("player_layout", "fullscreen")
                        add(livestreamPayload)
                    }
                }
            }

            data class ClickedHighlightedProduct(
                val livestreamPayload: Map<String, Any>
            ) : Livestream() {
                companion object {
                    const val EVENT_NAME = "commerce:click_highlighted_product"
                }

                override fun initialize(model: VastModel?) {
                    addPixelRequest(EVENT_NAME) {
                        add("player_layout", "fullscreen")
                        add(livestreamPayload)
                    }
                }
            }
        }

        /**
         * The playable comes in through the constructor so each shopping event can tie itself to a
         * video or pass null.
         */
        sealed class Shopping(override val playable: Playable?) : VisitorEvent() {
            override val isRepeatable: Boolean = true

            companion object {
                private const val UNIT_URL_KEY: String = "unit_url"
                private const val DRAWER_STATE_KEY: String = "drawer_state"
            }

            /**
             * Product fields that several shopping events send in the same shape through toMap.
             */
            data class ProductPayload(
                val productId: String,
                val productName: String,
                val unitId: String,
                val unitAmount: Double,
                val currencyCode: String,
                val quantity: String,
                val variantOptions: Map<String, String>
            ) {
                companion object {
                    private const val PRODUCT_ID = "_product_id"
                    private const val PRODUCT_NAME = "product_name"
                    private const val UNIT_ID = "_unit_id"
                    private const val UNIT_AMOUNT = "unit_amount"
                    private const val CURRENCY_CODE = "currency_code"
                    private const val QUANTITY = "quantity"
                    private const val VARIANT_OPTIONS = "variant_options"
                }

                /**
                 * mapOf keeps insertion order, so the keys come out in the listed order; the id
                 * keys carry a leading underscore, the others do not.
                 */
                fun toMap(): Map<String, Any> {
                    return mapOf(
                        PRODUCT_ID to productId,
                        PRODUCT_NAME to productName,
                        UNIT_ID to unitId,
                        UNIT_AMOUNT to unitAmount,
                        CURRENCY_CODE to currencyCode,
                        QUANTITY to quantity,
                        VARIANT_OPTIONS to variantOptions,
                    )
                }
            }

            /**
             * The key string, not the enum name, is what goes into the payload, e.g. PARTIAL sends
             * "partial".
             */
            enum class EventTrackingDrawerState(val key: String) {
                FULL("full"), PARTIAL("partial")
            }

            /**
             * Sends layout, product fields, the custom-card flag and then the feed-item payload in
             * one pixel.
             */
            data class ClickProductCard(
                val feedItemPayload: Map<String, Any>,
                val productPayload: ProductPayload,
                val playableInstance: Playable?,
                val isCustomProductCard: Boolean
            ) : Shopping(playableInstance) {
                companion object {
                    const val EVENT_NAME = "commerce:click_product_card"
                    const val FIELD_IS_CUSTOM_PRODUCT_CARD = "is_custom_product_card"
                }

                override fun initialize(model: VastModel?) {
                    addPixelRequest(EVENT_NAME) {
                        add("player_layout", "fullscreen")
                        add(productPayload.toMap())
                        // Sent as a Boolean value, not as text.
                        add(FIELD_IS_CUSTOM_PRODUCT_CARD, isCustomProductCard)
                        add(feedItemPayload)
                    }
                }
            }

            data class CreateProductCardImpression(
                val feedItemPayload: Map<String, Any>,
                val productPayload: ProductPayload,
                val playableInstance: Playable?
            ) : Shopping(playableInstance) {
                companion object {
                    const val EVENT_NAME = "commerce:create_product_card_impression"
                }

                override fun initialize(model: VastModel?) {
                    addPixelRequest(EVENT_NAME) {
                        add("player_layout", "fullscreen")
                        add(productPayload.toMap())
                        add(feedItemPayload)
                    }
                }
            }

            data class ProductCardImpression(
                val feedItemPayload: Map<String, Any>,
                val productPayload: ProductPayload,
                val playableInstance: Playable?
            ) : Shopping(playableInstance) {
                companion object {
                    const val EVENT_NAME = "commerce:product_card_impression"
                }

                override fun initialize(model: VastModel?) {
                    addPixelRequest(EVENT_NAME) {
                        add("player_layout", "fullscreen")
                        add(productPayload.toMap())
                        add(feedItemPayload)
                    }
                }
            }

            /**
             * The only shopping event that also sends the unit URL and which call-to-action label
             * was tapped.
             */
            data class AddToCart(
                val feedItemPayload: Map<String, Any>,
                val productPayload: ProductPayload,
                val drawerState: EventTrackingDrawerState,
                val unitUrl: String,
                val ctaLabel: CtaLabel,
                val playableInstance: Playable?
            ) : Shopping(playableInstance) {

                companion object {
                    const val EVENT_NAME = "commerce:click_add_to_cart"
                    private const val CTA_LABEL = "cta_label"
                }

                /**
                 * Like the drawer state, the label is sent as its key string, e.g. SHOP_NOW sends
                 * "shop_now".
                 */
                enum class CtaLabel(val key: String) {
                    ADD_TO_CART("add_to_cart"),
                    SHOP_NOW("shop_now")
                }

                override fun initialize(model: VastModel?) {
                    addPixelRequest(EVENT_NAME) {
                        add(UNIT_URL_KEY, unitUrl)
                        add("player_layout", "fullscreen")
                        add(DRAWER_STATE_KEY, drawerState.key)
                        add(CTA_LABEL, ctaLabel.key)
                        add(productPayload.toMap())
                        add(feedItemPayload)
                    }
                }
            }

            data class ClickPdpLink(
                val feedItemPayload: Map<String, Any>,
                val productPayload: ProductPayload,
                val drawerState: EventTrackingDrawerState,
                val url: String?,
                val playableInstance: Playable?
            ) : Shopping(playableInstance) {
                companion object {
                    const val EVENT_NAME = "commerce:click_pdp_link"
                }

                override fun initialize(model: VastModel?) {
                    addPixelRequest(EVENT_NAME) {
                        add("player_layout", "fullscreen")
                        // A null url is sent as an empty string, so the unit_url key is present in
                        // every ClickPdpLink pixel.
                        add(Shopping.UNIT_URL_KEY, url ?: "")
                        add(DRAWER_STATE_KEY, drawerState.key)
                        add(productPayload.toMap())
                        add(feedItemPayload)
                    }
                }
            }

            data class DismissProductSummary(
                val feedItemPayload: Map<String, Any>,
                val productPayload: ProductPayload,
                val drawerState: EventTrackingDrawerState,
                val playableInstance: Playable?
            ) : Shopping(playableInstance) {
                companion object {
                    const val EVENT_NAME = "commerce:dismiss_product_summary"
                }

                override fun initialize(model: VastModel?) {
                    addPixelRequest(EVENT_NAME) {
                        add("player_layout", "fullscreen")
                        add(DRAWER_STATE_KEY, drawerState.key)
                        add(productPayload.toMap())
                        add(feedItemPayload)
                    }
                }
            }

            /**
             * A plain class, not a data class, so two instances with equal fields are not equal;
             * ClickShoppingBag below has the same shape.
             */
            class ClickShoppingCart(
                val feedItemPayload: Map<String, Any>,
                playable: Playable?
            ) : Shopping(playable) {
                companion object {
                    const val EVENT_NAME = "commerce:click_shopping_cart"
                }

                override fun initialize(model: VastModel?) {
                    addPixelRequest(EVENT_NAME) {
                        add("player_layout", "fullscreen")
                        add(feedItemPayload)
                    }
                }
            }

            class ClickShoppingBag(
                val feedItemPayload: Map<String, Any>,
                playable: Playable?
            ) : Shopping(playable) {
                companion object {
                    const val EVENT_NAME = "commerce:click_shopping_bag"
                }

                override fun initialize(model: VastModel?) {
                    addPixelRequest(EVENT_NAME) {
                        add("player_layout", "fullscreen")
                        add(feedItemPayload)
                    }
                }
            }
        }

        /**
         * Sends which video was tapped along with the ids visible in the viewport at that moment.
         */
        data class VideoClicked(
            val id: String,
            val variant: String,
            val videoPosterId: String,
            val viewPortIds: JSONArray,
            override val playable: Playable?
        ) : VisitorEvent() {
            override val isRepeatable: Boolean = true

            companion object {
                private const val EVENT_NAME = "feed:click_video"
                private const val FIELD_VIEWPORT_VIDEO_IDS = "_viewport_video_ids"
            }

            override fun initialize(model: VastModel?) {
                addPixelRequest(EVENT_NAME) {
                    add("_video_id", id)
                    add("variant", variant)
                    add(FIELD_VIDEO_POSTER_ID, videoPosterId)
                    // The viewport ids are passed through as the caller's JSONArray.
                    add(FIELD_VIEWPORT_VIDEO_IDS, viewPortIds)
                }
            }
        }

        /**
         * Sends a pixel, a naboo request to the caller-supplied trackUrl instead of a fixed path,
         * and the VAST click tracking and click-through URLs.
         */
        data class CtaClicked(
            val id: String,
            val actionUrl: String,
            val actionType: String,
            val trackUrl: String,
            override val playable: Playable?
        ) : VisitorEvent() {
            override val isRepeatable: Boolean = true

            companion object {
                private const val EVENT_NAME = "engagement:click_cta"
                private const val FIELD_ACTION_TYPE = "action_type"
                private const val FIELD_ACTION_URL = "action_url"
            }

            override fun initialize(model: VastModel?) {
                addPixelRequest(EVENT_NAME) {
                    add(FIELD_ACTION_TYPE, actionType)
                    add(FIELD_ACTION_URL, actionUrl)
                    add("_video_id", id)
                    // play_uid is the current wall-clock time in milliseconds, written as a
                    // decimal string.
                    add("play_uid", System.currentTimeMillis().toString())
                }

                // Same fields as the pixel, but with the unprefixed "video_id" key, matching the
                // naboo spelling used elsewhere in this file.
                addNabooRequest(trackUrl) {
                    add(FIELD_ACTION_TYPE, actionType)
                    add(FIELD_ACTION_URL, actionUrl)
                    add("video_id", id)
                    add("play_uid", System.currentTimeMillis().toString())
                }

                // The two converted lists are joined with + into one list, then added together.
                requests.addAll(model?.clickTrackingUrls.toRequests() + model?.clickThroughUrls.toRequests())
            }
        }

        /**
         * Sends a CTA impression to both the pixel sink and a fixed naboo path, each stamped with
         * the current time as play_uid.
         */
        data class CtaVisited(
            val variant: String,
            val id: String,
            override val playable: Playable?
        ) : VisitorEvent() {
            override val isRepeatable: Boolean = true

            companion object {
                private const val EVENT_NAME = "engagement:create_cta_impression"
                private const val END_POINT = "/api/cta_impressions"
            }

            override fun initialize(model: VastModel?) {
                addPixelRequest(EVENT_NAME) {
                    add("_video_id", id)
                    add("variant", variant)
                    add("play_uid", System.currentTimeMillis().toString())
                }

                addNabooRequest(END_POINT) {
                    add("video_id", id)
                    add("variant", variant)
                    add("play_uid", System.currentTimeMillis().toString())
                }
            }
        }

        /**
         * Sends one share pixel with the variant and video id.
         */
        data class ShareButtonClicked(
            val variant: String,
            val videoId: String,
            override val playable: Playable?
        ) : VisitorEvent() {
            override val isRepeatable: Boolean = true
            companion object {
                private const val EVENT_NAME = "engagement:click_share_video"
            }

            override fun initialize(model: VastModel?) {
                addPixelRequest(EVENT_NAME) {
                    add("variant", variant)
                    add("_video_id", videoId)
                    putParameter("_video_id", videoId)
                }
            }
        }

        /**
         * Reports a purchase; the fields are private, so outside code reads them only through the
         * requests this event builds.
         */
        class TrackPurchaseEvent(
            private val orderId: String,
            private val value: Double?,
            private val currencyCode: String?,
            private val countryCode: String?,
            private val additionalInfo: Map<String, String>,
        ) : VisitorEvent() {
            override val playable: Playable? = null
            override val isRepeatable: Boolean = true

            companion object {
                private const val EVENT_NAME = "user:purchase"
                private const val ORDER_ID = "order_id"
                private const val VALUE = "value"
                private const val CURRENCY = "currency"
                private const val COUNTRY = "country"
            }

            override fun initialize(model: VastModel?) {
                // The inherited initialize is the base no-op, so this call adds no requests.
                super.initialize(model)

                addPixelRequest(EVENT_NAME) {
                    add(ORDER_ID, orderId)
                    // Missing value, currency or country are sent as empty strings, so the keys
                    // are present in every purchase pixel, while a present value stays a Double.
                    add(VALUE, value ?: "")
                    add(CURRENCY, currencyCode ?: "")
                    add(COUNTRY, countryCode ?: "")
                    add(additionalInfo)
                }
            }
        }

        /**
         * Same requests as PlaybackEnded, with the same event name and layout fields, but declared
         * as a VisitorEvent.
         */
        data class OnVideoCompleted(override val playable: Playable) : VisitorEvent() {
            override val isRepeatable: Boolean = true

            companion object {
                private const val EVENT_NAME = "engagement:watch_video"
            }

            override fun initialize(model: VastModel?) {
                requests.addAll(model?.completeUrls.toRequests())

                addPixelRequest(EVENT_NAME) {
                    serializeLayoutState(playable.initialVideoPlayerLayoutState())?.let { add("initial_player_layout", it) }
                    serializeLayoutState(playable.currentVideoPlayerLayoutState())?.let { add("player_layout", it) }
                }
            }

        }

        /**
         * Chooses between the VAST mute and unmute URL lists by the flag.
         */
        data class OnVideoMute(override val playable: Playable, private val isMuted: Boolean) :
            VisitorEvent() {
            override val isRepeatable: Boolean = true

            override fun initialize(model: VastModel?) {
                requests.addAll(getProperRequests(model))
            }

            private fun getProperRequests(model: VastModel?): List<Request> {
                // true selects muteUrls and false selects unmuteUrls; with a null model both
                // branches give null.
                val events = if (isMuted) model?.muteUrls else model?.unmuteUrls
                return events.toRequests()
            }
        }

        /**
         * Declared inside VisitorEvent but extends PlaybackEvent, so it is a PlaybackEvent for
         * type checks and `when` branches.
         */
        data class OnVideoGoneFullscreen(
            override val playable: Playable
        ) : PlaybackEvent() {
            override val isRepeatable: Boolean = false

            override fun initialize(model: VastModel?) {
                requests.addAll(model?.fullscreenUrls.toRequests())
            }
        }

        /**
         * Also a PlaybackEvent despite its placement; it adds only the VAST impression URLs.
         */
        data class OnVideoImpression(override val playable: Playable) : PlaybackEvent() {
            override val isRepeatable: Boolean = false

            override fun initialize(model: VastModel?) {
                requests.addAll(model?.impressionUrls.toRequests())
            }
        }

        /**
         * Also a PlaybackEvent despite its placement; it adds only the VAST creative-view URLs.
         */
        data class OnVideoCreativeView(
            override val playable: Playable
        ) : PlaybackEvent() {
            override val isRepeatable: Boolean = false

            override fun initialize(model: VastModel?) {
                requests.addAll(model?.creativeViewUrls.toRequests())
            }
        }
    }
}
