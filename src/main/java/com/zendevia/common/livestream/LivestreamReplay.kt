package com.zendevia.common.livestream

import com.zendevia.json.SerializedName
import java.io.Serializable

/**
 * The recording of an ended livestream, and the second its playback starts at.
 */
data class LivestreamReplay(
    @SerializedName("url", order = 0)
    val replayUrl: String,
    @SerializedName("skipsTo", order = 1)
    val skipsTo: Int? = null,
) : Serializable {
    companion object {
        const val serialVersionUID = 1L
    }
}
