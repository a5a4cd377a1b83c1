/*
 * Turns a messages response object into a LivestreamChatMessages page. The entries array becomes
 * chat messages, and only entries whose status is approved are kept. The next_page object supplies
 * the since cursor. A missing array gives an empty list, and a missing next_page gives null. A
 * required field that is absent or has the wrong type throws, which fails the whole page.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages

import com.zendevia.common.livestream.LivestreamChatMessage
import com.zendevia.common.toList
import org.json.JSONObject

internal object LivestreamReplayMessagesDeserializer {

    internal fun deserialize(responseJson: JSONObject): LivestreamChatMessages {
        val entries = deserializeEntries(responseJson)
        val nextPage = deserializeNextPage(responseJson)
        return LivestreamChatMessages(
            entries = entries,
            since = nextPage
        )
    }

    private fun deserializeEntries(obj: JSONObject): List<LivestreamChatMessage> {
        // Each element is cast to JSONObject, so a non-object element throws; the nulls returned
        // for non-approved entries are dropped.
        return obj.optJSONArray(ENTRIES_KEY)?.toList()?.mapNotNull {
            deserializeChatMessage(it as JSONObject)
        } ?: emptyList()
    }

    private fun deserializeChatMessage(obj: JSONObject): LivestreamChatMessage? {
        // getString throws if status is missing; the other fields are read only for approved
        // entries.
        val status = obj.getString(STATUS_KEY)
        return when (status) {
            STATUS_APPROVED -> {
                val id = obj.getString(ID_KEY)
                val elapsedTime = obj.getDouble(ELAPSED_TIME_KEY)
                val username = obj.getString(USERNAME_KEY)
                val userType = obj.getString(USER_TYPE_KEY)
                val text = obj.getString(TEXT_KEY)
                LivestreamChatMessage(
                    id = id,
                    elapsedTime = elapsedTime,
                    username = username,
                    userType = userType,
                    text = text
                )
            }

            else -> null
        }
    }

    private fun deserializeNextPage(obj: JSONObject?): Double? {
        return obj?.optJSONObject(NEXT_PAGE_KEY)?.let {
            deserializeSince(it)
        }
    }

    private fun deserializeSince(obj: JSONObject): Double {
        // optDouble returns NaN when since is absent or not numeric, so an empty next_page gives
        // NaN rather than null.
        return obj.optDouble(SINCE_KEY)
    }

    private const val ENTRIES_KEY = "entries"
    private const val NEXT_PAGE_KEY = "next_page"
    private const val SINCE_KEY = "since"
    private const val ELAPSED_TIME_KEY = "elapsed_time"
    private const val USERNAME_KEY = "username"
    private const val TEXT_KEY = "text"
    private const val USER_TYPE_KEY = "user_type"
    private const val STATUS_KEY = "status"
    private const val ID_KEY = "id"
    private const val STATUS_APPROVED = "approved"
}
