/*
 * Wraps the poll answers in one object whose list is serialized under the key polls_interacted.
 */
package com.zendevia.player.common.widget.poll.data.model

import com.zendevia.json.SerializedName
import java.io.Serializable

internal data class PollsInteracted(
    @SerializedName("polls_interacted", order = 0)
    val polls: List<PollInteracted>,
) : Serializable {
    companion object {
        const val serialVersionUID: Long = 1
    }
}
