package com.zendevia.common.livestream

import com.zendevia.json.SerializedName
import java.io.Serializable

/**
 * Which streaming service carries a livestream, with the join data of a multi-host stream.
 */
data class LivestreamProviderInfo(
    @SerializedName("name", order = 0)
    val name: LivestreamProvider,
    @SerializedName("payload", order = 1)
    val payload: MultihostLivestreamProviderPayload? = null,
) : Serializable {
    companion object {
        const val serialVersionUID = 1L
    }
}
