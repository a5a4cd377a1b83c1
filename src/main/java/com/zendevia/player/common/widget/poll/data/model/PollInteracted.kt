/*
 * Records the option a user picked in one poll, serialized as id and selected_option.
 */
package com.zendevia.player.common.widget.poll.data.model

import com.zendevia.json.SerializedName
import java.io.Serializable

internal data class PollInteracted(
    @SerializedName("id", order = 0)
    val id: String,
    @SerializedName("selected_option", order = 1)
    val selectedOption: String,
) : Serializable {

    companion object {
        const val serialVersionUID: Long = 1
    }

    /**
     * Equality ignores selectedOption, so sets treat two records with the same id as duplicates.
     */
    override fun equals(other: Any?): Boolean = other is PollInteracted && other.id == id

    override fun hashCode(): Int = id.hashCode()
}
