package com.zendevia.common.video

import com.zendevia.json.SerializedName
import java.io.Serializable

/**
 * The label a video carries on its thumbnail, such as "new".
 */
data class Badge(
    @SerializedName("text", order = 0)
    val text: String,
) : Serializable {
    override fun toString(): String = text

    companion object {
        const val serialVersionUID = 1L
    }
}
