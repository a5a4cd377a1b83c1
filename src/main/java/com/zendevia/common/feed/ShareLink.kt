/*
 * Holds one share link string, read and written under the JSON key shareLink, and is
 * Java-serializable.
 */
package com.zendevia.common.feed

import com.zendevia.json.SerializedName
import java.io.Serializable

data class ShareLink(
    @SerializedName("shareLink", order = 0)
    val shareLink: String,
) : Serializable {

    companion object {
        const val serialVersionUID = 1L
    }
}
