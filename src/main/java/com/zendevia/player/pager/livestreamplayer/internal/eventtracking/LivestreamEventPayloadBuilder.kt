/*
 * Builds the flat key/value map attached to livestream tracking events from a Livestream, the
 * current playback position, an active flag and an optional highlighted product. build fills six
 * fixed keys, turning the status enum into its payload string through toPayloadValue, and adds a
 * nested JSON object only when a product is highlighted.
 */
package com.zendevia.player.pager.livestreamplayer.internal.eventtracking

import com.zendevia.common.feed.Livestream
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.common.livestream.LivestreamStatus
import org.json.JSONObject

internal object LivestreamEventPayloadBuilder {
    private const val VIDEO_ID = "_video_id"
    private const val LIVESTREAM_ID = "_live_stream_id"
    private const val IS_ACTIVE = "is_active"
    private const val ELAPSED_TIME = "elapsed_time"
    private const val LIVESTREAM_STATUS = "live_stream_status"
    private const val VARIANT = "variant"
    private const val HIGHLIGHTED_ENTITY = "highlighted_entity"
    private const val HIGHLIGHTED_ENTITY_ID = "_entitiy_id"
    private const val HIGHLIGHTED_ENTITY_TYPE = "entity_type"
    private const val TYPE_PRODUCT = "product"

    private const val ACTIVE_PAYLOAD_VALUE = "active"
    private const val COMPLETED_PAYLOAD_VALUE = "complete"
    private const val DISABLED_PAYLOAD_VALUE = "disable"
    private const val ERRORED_PAYLOAD_VALUE = "errored"
    private const val EXPIRED_PAYLOAD_VALUE = "expired"
    private const val IDLE_PAYLOAD_VALUE = "idle"
    private const val PAUSED_PAYLOAD_VALUE = "pause"
    private const val REPLAY_PAYLOAD_VALUE = "replay"

    fun build(
        livestream: Livestream,
        currentSeekTime: Double,
        isActive: Boolean,
        highlightedEntity: LivestreamProduct?
    ): Map<String, Any> {
        // Elapsed time is stored as its string form, so 12.5 becomes "12.5", and a null variant
        // goes through orEmpty so the map holds no null values.
        val payload = mutableMapOf<String, Any>(
            VIDEO_ID to livestream.trailer.elementId,
            LIVESTREAM_ID to livestream.elementId,
            IS_ACTIVE to isActive,
            ELAPSED_TIME to currentSeekTime.toString(),
            LIVESTREAM_STATUS to livestream.status.toPayloadValue(),
            VARIANT to livestream.elementVariant.orEmpty(),
        )
        // With no highlighted product the key is left out rather than set to null, so the map has
        // six entries, or seven when a product is given.
        if (highlightedEntity != null) {
            payload[HIGHLIGHTED_ENTITY] = highlightedEntity.toJson()
        }
        return payload
    }

    /**
     * Nests the product id under a fixed entity type of "product", so any highlighted entity is
     * reported as a product.
     */
    private fun LivestreamProduct.toJson(): JSONObject {
        return JSONObject().apply {
            put(HIGHLIGHTED_ENTITY_ID, id)
            put(HIGHLIGHTED_ENTITY_TYPE, TYPE_PRODUCT)
        }
    }

    /**
     * The when has no else branch, so adding a LivestreamStatus value breaks compilation until it
     * is mapped here; several strings differ from the enum name, e.g. COMPLETED gives "complete"
     * and PAUSED gives "pause".
     */
    private fun LivestreamStatus.toPayloadValue(): String {
        return when (this) {
            LivestreamStatus.ACTIVE -> ACTIVE_PAYLOAD_VALUE
            LivestreamStatus.COMPLETED -> COMPLETED_PAYLOAD_VALUE
            LivestreamStatus.DISABLED -> DISABLED_PAYLOAD_VALUE
            LivestreamStatus.ERRORED -> ERRORED_PAYLOAD_VALUE
            LivestreamStatus.EXPIRED -> EXPIRED_PAYLOAD_VALUE
            LivestreamStatus.IDLE -> IDLE_PAYLOAD_VALUE
            LivestreamStatus.PAUSED -> PAUSED_PAYLOAD_VALUE
            LivestreamStatus.REPLAY -> REPLAY_PAYLOAD_VALUE
        }
    }
}
