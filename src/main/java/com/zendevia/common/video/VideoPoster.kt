/*
 * Identifies a poster image for a video; only id is required, while format and url may be null.
 */
package com.zendevia.common.video

import com.zendevia.json.SerializedName
import java.io.Serializable

data class VideoPoster(

	@SerializedName("id", order = 0)
	val id: String,

	@SerializedName("format", order = 1)
	val format: String?,

	@SerializedName("url", order = 2)
	val url: String?

) : Serializable {

	companion object {
		const val serialVersionUID: Long = 1L
	}
}
