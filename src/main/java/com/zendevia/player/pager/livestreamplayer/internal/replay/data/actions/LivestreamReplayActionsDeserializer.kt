/*
 * Turns one JSON page of livestream replay actions into a LivestreamReplayActions that holds the
 * parsed entries and the optional cursor for the next page. deserialize runs two independent
 * readers. One maps each object in "entries" through deserializeAction, which switches on
 * "action_type" to build the matching LivestreamReplayAction, and drops unknown types or actions
 * whose required payload is absent by returning null. The other reads "since" from the "next_page"
 * object. Entity payloads are reduced to product entities only, and the object keeps no state
 * between calls.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.common.toList
import org.json.JSONObject

internal object LivestreamReplayActionsDeserializer {
    private const val ENTRIES_KEY = "entries"
    private const val ACTION_ID_KEY = "action_id"
    private const val ACTION_TYPE_KEY = "action_type"
    private const val ELAPSED_TIME_KEY = "elapsed_time"
    private const val PAYLOAD_KEY = "payload"
    private const val MESSAGE_TEXT_KEY = "text"
    private const val PIN_MESSAGE_ACTION_TYPE = "pin_message"
    private const val UNPIN_MESSAGE_ACTION_TYPE = "unpin_message"
    private const val ENABLE_ENTITY_ACTION_TYPE = "enable_entity"
    private const val DISABLE_ENTITY_ACTION_TYPE = "disable_entity"
    private const val STREAMER_JOIN_ACTION_TYPE = "streamer_join"
    private const val STREAMER_LEAVE_ACTION_TYPE = "streamer_leave"
    private const val COMPLETE_LIVE_STREAM_ACTION_TYPE = "complete_live_stream"
    private const val HIGHLIGHT_ENTITY_ACTION_TYPE = "highlight_entity"
    private const val UNHIGHLIGHT_ENTITY_ACTION_TYPE = "unhighlight_entity"
    private const val ENTITY_ID_KEY = "entity_id"
    private const val ENTITY_TYPE_KEY = "entity_type"
    private const val ENTITY_TYPE_PRODUCT_VALUE = "product"
    private const val NEXT_PAGE_KEY = "next_page"
    private const val SINCE_KEY = "since"
    private const val KEY_ENTITIES = "entities"

    /**
     * When "next_page" is absent, since comes back null, and the repository takes that as the last
     * page.
     */
    internal fun deserialize(responseJson: JSONObject): LivestreamReplayActions {
        val entries = deserializeEntries(responseJson)
        val since = deserializeNextPage(responseJson)

        return LivestreamReplayActions(entries, since)
    }

    private fun deserializeEntries(json: JSONObject): List<LivestreamReplayAction> {
        // A missing "entries" array yields an empty list, and entries that map to null are
        // filtered out instead of failing the page.
        return ((json.optJSONArray(ENTRIES_KEY)?.toList() as? List<JSONObject>)
            ?.mapNotNull(::deserializeAction)) ?: emptyList()
    }

    private fun deserializeNextPage(json: JSONObject?): Double? {
        return json?.optJSONObject(NEXT_PAGE_KEY)?.deserializeSince()
    }

    private fun JSONObject.deserializeSince() = optDouble(SINCE_KEY)

    private fun deserializeAction(json: JSONObject): LivestreamReplayAction? {
        // getString and getDouble throw JSONException when a key is absent, so an entry without an
        // id, time or type fails the whole deserialize call instead of being skipped.
        val actionId = json.getString(ACTION_ID_KEY)
        val elapsedTime = json.getDouble(ELAPSED_TIME_KEY)
        val payload = json.optJSONObject(PAYLOAD_KEY)

        // Any type string not matched below returns null, so that entry is silently left out of
        // the page.
        return when (json.getString(ACTION_TYPE_KEY)) {
            PIN_MESSAGE_ACTION_TYPE -> {
                // A pin needs a payload; if the payload has no "text" key, getString throws.
                val pinMessageText = when (payload) {
                    null -> return null
                    else -> deserializeMessageText(payload)
                }

                LivestreamReplayAction.PinMessage(actionId, elapsedTime, pinMessageText)
            }

            UNPIN_MESSAGE_ACTION_TYPE -> {
                LivestreamReplayAction.UnpinMessage(actionId, elapsedTime)
            }

            ENABLE_ENTITY_ACTION_TYPE -> {
                // The action is dropped when the payload is missing or its entity type is not
                // "product".
                val entity = payload?.deserializeLivestreamEntity() ?: return null

                LivestreamReplayAction.EnableEntity(actionId, elapsedTime, entity)
            }

            DISABLE_ENTITY_ACTION_TYPE -> {
                val entity = payload?.deserializeLivestreamEntity() ?: return null

                LivestreamReplayAction.DisableEntity(actionId, elapsedTime, entity)
            }

            STREAMER_JOIN_ACTION_TYPE -> {
                LivestreamReplayAction.StreamerJoin(actionId, elapsedTime)
            }

            STREAMER_LEAVE_ACTION_TYPE -> {
                LivestreamReplayAction.StreamerLeave(actionId, elapsedTime)
            }

            COMPLETE_LIVE_STREAM_ACTION_TYPE -> {
                LivestreamReplayAction.CompleteLivestream(actionId, elapsedTime)
            }

            HIGHLIGHT_ENTITY_ACTION_TYPE -> {
                when (payload) {
                    null -> return null
                    else -> createHighlightEntity(actionId, elapsedTime, payload)
                }
            }

            UNHIGHLIGHT_ENTITY_ACTION_TYPE -> {
                when (payload) {
                    null -> return null
                    else -> createUnHighlightEntity(actionId, elapsedTime, payload)
                }
            }

            else -> return null
        }
    }

    /**
     * More than one product in "entities" gives a multi-highlight; exactly one is used as the single
     * entity, and with none the entity fields on the payload itself are read.
     */
    private fun createHighlightEntity(
        actionId: String,
        elapsedTime: Double,
        payload: JSONObject,
    ): LivestreamReplayAction? {
        // Non-product entries are removed before counting. For example, two products plus one
        // other type gives a size of 2 and a multi-highlight, while one product plus one other
        // type gives a size of 1 and a single highlight.
        val entities = payload
            .optJSONArray(KEY_ENTITIES)
            ?.toList()
            ?.mapNotNull { (it as JSONObject).toEntity() }
        return if (entities != null && entities.size > 1) {
            LivestreamReplayAction.MultiHighlightEntity(actionId, elapsedTime, entities!!)
        } else {
            // An empty or absent "entities" list falls back to the payload's own entity fields,
            // and the action is dropped if those are not a product either.
            LivestreamReplayAction.HighlightEntity(
                actionId,
                elapsedTime,
                entities?.singleOrNull() ?: payload.toEntity() ?: return null
            )
        }
    }

    /**
     * Follows the same counting and fallback rules as createHighlightEntity, producing the
     * unhighlight variants.
     */
    private fun createUnHighlightEntity(
        actionId: String,
        elapsedTime: Double,
        payload: JSONObject,
    ): LivestreamReplayAction? {
        val entities = payload
            .optJSONArray(KEY_ENTITIES)
            ?.toList()
            ?.mapNotNull { (it as JSONObject).toEntity() }

        return if (entities != null && entities.count() > 1) {
            LivestreamReplayAction.MultiUnhighlightEntity(actionId, elapsedTime, entities)
        } else {
            LivestreamReplayAction.UnhighlightEntity(
                actionId,
                elapsedTime,
                entities?.singleOrNull() ?: payload.toEntity() ?: return null
            )
        }
    }


    /**
     * Returns null for non-product types so callers' mapNotNull can filter them out; a non-string
     * id or type makes the cast throw.
     */
    private fun JSONObject.toEntity(): LivestreamEntity.ProductEntity? {
        val entityId = get(ENTITY_ID_KEY) as String
        return if (get(ENTITY_TYPE_KEY) as String == ENTITY_TYPE_PRODUCT_VALUE)
            LivestreamEntity.ProductEntity(entityId) else null
    }

    /**
     * Applies the same product-only rule as toEntity, but reads the fields through getString.
     */
    private fun JSONObject.deserializeLivestreamEntity(): LivestreamEntity? {
        val entityId = getString(ENTITY_ID_KEY)

        return when (getString(ENTITY_TYPE_KEY)) {
            ENTITY_TYPE_PRODUCT_VALUE -> LivestreamEntity.ProductEntity(entityId)
            else -> null
        }
    }

    private fun deserializeMessageText(json: JSONObject) = json.getString(MESSAGE_TEXT_KEY)
}
