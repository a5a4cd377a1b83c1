package com.zendevia.common.cta

import com.zendevia.json.SerializedName
import java.io.Serializable

/**
 * The call-to-action button of a video: its label, where it leads, and the URL that counts a click.
 */
data class CallToAction(
    @SerializedName("type", order = 0)
    val type: String,
    @SerializedName("subtitle", order = 1)
    val subtitle: String?,
    @SerializedName("url", order = 2)
    val actionUrl: String,
    @SerializedName("trackUrl", order = 3)
    val trackUrl: String? = null,
) : Serializable {
    companion object {
        const val serialVersionUID = 1L
    }
}
