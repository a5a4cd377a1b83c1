package com.zendevia.common.livestream

import com.zendevia.json.SerializedName
import java.io.Serializable

/**
 * What a multi-host player needs to join a livestream's channel.
 */
data class MultihostLivestreamProviderPayload(
    @SerializedName("token", order = 0)
    val token: String,
    @SerializedName("uid", order = 1)
    val uid: Int?,
) : Serializable {
    companion object {
        const val serialVersionUID = 1L
    }
}
